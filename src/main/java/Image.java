/*
 * Loads paletted, multi-frame sprite images from pak resources into a static table keyed by short
 * IDs, and draws their frames. preloadGeneral fills the table from gr.pak, and preload, called
 * with stages 0 to 4, then widens the table and appends pack images after the general ones.
 * createImage decodes each entry's stream into per-frame MIDP images and draw offsets, reusing the
 * static m_pal and m_buf arrays. get finds an image by ID, paint draws one frame, and unload drops
 * either all entries or only the pack-loaded ones.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

class Image
{
	void dispose()
	{
		for (int i = 0; i < m_images.length; i++)
			m_images[i] = null;

		m_images = null;
		m_shFrameOffsetLeft = null;
		m_shFrameOffsetTop = null;
	}

	/**
	 * Frames from nFrameCount upward are the mirrored copies, which exist only for flipped IDs.
	 * MIDP treats anchor 0 as top-left, so the offsets move the frame's top-left corner.
	 */
	void paint(Graphics g, int frame, int x, int y)
	{
		g.drawImage(m_images[frame],
			x + m_shFrameOffsetLeft[frame],
			y + m_shFrameOffsetTop[frame],
			0);
	}

	static void preloadGeneral() throws Exception
	{
		// The pak is opened and read in full, then released, so every entry is decoded before
		// gr.pak is unloaded.
		Game.pakBeginPassing("gr.pak");

		m_nGeneralImagesCount = Game.m_shObjNames.length;
		m_shImageID = new short[m_nGeneralImagesCount];
		m_imImages = new Image[m_nGeneralImagesCount];

		for (int i = 0; i < m_nGeneralImagesCount; i++)
			m_imImages[i] = createImage(m_shImageID[i] = Game.m_shCurrentFileName, Game.pakGetCurrentStream());

		Game.pakEndPassing();
		Game.pakUnload("gr.pak");
	}

	static int m_nGraphPackCount = -1;

	/**
	 * Progress of a staged preload, kept in statics so that it carries over from one preload call
	 * to the next.
	 */
	private static int		l_nImageCount,
							l_nCount,
							l_nPak,
							l_nImage,
							l_nEnd;
	private static boolean	l_bOpen;
	private static short	l_shId;

	static int[]			m_buf;
	static int[]			m_pal;

	static Image[]			m_imImages;
	static short[]			m_shImageID;
	static int				m_nGeneralImagesCount;

	static void preload(int nIteration) throws Exception
	{
		switch (nIteration)
		{
			case 0:
				// The -1 marker makes this probe run once, and later calls keep its count; if
				// gr0.pak can't be read, the count stays 0 and every later call returns here.
				if (m_nGraphPackCount == -1)
				{
					m_nGraphPackCount = 0;
					l_nImageCount = 0;
					try
					{
						DataInputStream dis = new DataInputStream(Game.m_game.getClass().getResourceAsStream("/gr" + m_nGraphPackCount + ".pak"));
						l_nImageCount += dis.readInt();
						dis.close();
						m_nGraphPackCount++;
					}
					catch (Throwable thr)
					{
					}
				}

				if (m_nGraphPackCount == 0 || l_nImageCount == 0)
					return;

				l_nPak = 0;
				// Copies the general entries into the larger arrays, counting down from
				// m_nGeneralImagesCount - 1 to 0.
				l_nImage = m_nGeneralImagesCount;

				Image[] imImages = m_imImages;
				short[] shImageID = m_shImageID;

				m_imImages = new Image[l_nImageCount + m_nGeneralImagesCount];
				m_shImageID = new short[l_nImageCount + m_nGeneralImagesCount];

				while (--l_nImage >= 0)
				{
					m_imImages[l_nImage] = imImages[l_nImage];
					m_shImageID[l_nImage] = shImageID[l_nImage];
				}

				// The next free slot: pack images go right after the general ones.
				l_nImage = m_nGeneralImagesCount;
				break;
			case 1:
				l_nEnd = l_nImageCount >> 2;
			case 2:
				l_nEnd = l_nImageCount >> 1;
			case 3:
				l_nEnd = l_nImageCount - (l_nImageCount >> 2);
			case 4:
				l_nEnd = l_nImageCount;
				l_nEnd += m_nGeneralImagesCount;

				// Each pack is opened once and read entry by entry until it runs out or l_nImage
				// passes l_nEnd. It is then closed and unloaded.
				while (l_nPak < m_nGraphPackCount)
				{
					if (!l_bOpen)
					{
						Game.pakBeginPassing("gr" + l_nPak + ".pak");
						l_nCount = Game.m_shObjNames.length;
						l_bOpen = true;
					}

					while (--l_nCount >= 0)
					{
						m_shImageID[l_nImage] = Game.m_shCurrentFileName;
						m_imImages[l_nImage] = createImage(m_shImageID[l_nImage], Game.pakGetCurrentStream());

						// Collects garbage and waits 20 ms after each decoded image, so a pack of
						// 50 entries takes at least one second.
						System.gc();
						Thread.currentThread().sleep(20);

						l_nImage++;

						if (l_nImage > l_nEnd)
							break;
					}

					Game.pakEndPassing();
					Game.pakUnload("gr" + l_nPak + ".pak");

					l_bOpen = false;
					l_nPak++;
				}

				break;
		}

		if (nIteration == 4)
			System.gc();
	}

	static Image get(int nImageNum)
	{
		int i = m_shImageID.length;

		// Searches from the last slot, so for a duplicate ID the highest index wins. An ID that is
		// absent leaves i at -1, and the array access then throws.
		while (--i >= 0 && nImageNum != m_shImageID[i])
			;

		return m_imImages[i];
	}

	static javax.microedition.lcdui.Image createEmptyImage(int nWidth, int nHeight, boolean bTransparent)
	{
		return javax.microedition.lcdui.Image.createImage(nWidth, nHeight);
	}

	static void unload(boolean bGeneral)
	{
		// With bGeneral false, the first m_nGeneralImagesCount entries from gr.pak are kept.
		for (int i = bGeneral ? 0 : m_nGeneralImagesCount; i < m_imImages.length; i++)
		{
			if (m_imImages[i] != null)
			{
				m_imImages[i].dispose();
				m_imImages[i] = null;
			}

			// A -1 ID keeps get from matching a freed slot by its old ID.
			m_shImageID[i] = -1;
		}

		System.gc();

		try { Thread.currentThread().sleep(50); } catch (Exception e) { }
	}

	static Image createImage(short nImageNum, DataInputStream dis) throws Exception
	{
		Image imgRes = new Image();
		// IDs at or above Game.FLIP_IMAGE_ID also get a horizontally mirrored copy of each frame.
		boolean bFlip = nImageNum >= Game.FLIP_IMAGE_ID;

		// read the image data
		imgRes.m_nWidth = dis.readShort();
		imgRes.m_nHeight = dis.readShort();

		int nFrameW = imgRes.m_nFrameWidth = dis.readShort();
		int nFrameH = imgRes.m_nFrameHeight = dis.readShort();

		// read palette
		int nClrPalCount = dis.readShort();
		m_pal = new int[nClrPalCount];
		boolean bTransp = false;

		for (int i = 0; i < nClrPalCount; i++)
		{
			// Each palette entry holds alpha in its top nibble and RGB in the low 12 bits. If any
			// entry's alpha nibble is not 0xF, the whole image is built with alpha.
			int n4444 = dis.readShort();
			// For example, 0xF84 expands to 0xFFF08040. The key 0x0F0 becomes 0xFF00F000, then
			// 0x0000F000 once its alpha is cleared.
			m_pal[i] = n4444 & 0xFFF;

			if ((n4444 & (0xF << 12)) != (0xF << 12))
				bTransp = true;

			// expand the 4-bit RGB channels to 8 bits each, fully opaque
			m_pal[i] = 0xFF000000 |
				(((((m_pal[i] & (0xF << 8)) >> 4) << 16) |
					((m_pal[i] & (0xF << 4)) << 8) |
					((0xF & m_pal[i]) << 4)));

			// pure green marks transparent pixels
			if ((n4444 & 0xFFF) == 0x0F0)
				m_pal[i] = (0x00FFFFFF) & m_pal[i];
		}

		// frame count
		int nFrameCount = imgRes.m_nWidth / nFrameW;

		// create arrays needed
		imgRes.m_shFrameOffsetLeft	= new short[bFlip ? (nFrameCount << 1) : nFrameCount];
		// Flipped images get twice the slots. Frame n's mirror sits at n + nFrameCount, so 3
		// frames fill slots 0-2 and their mirrors fill 3-5.
		imgRes.m_shFrameOffsetTop	= new short[bFlip ? (nFrameCount << 1) : nFrameCount];
		imgRes.m_images				= new javax.microedition.lcdui.Image[bFlip ? (nFrameCount << 1) : nFrameCount];

		// create all frames
		for (int nCurFrame = 0; nCurFrame < nFrameCount; nCurFrame++)
		{
			imgRes.m_shFrameOffsetLeft[nCurFrame]	= dis.readShort();
			imgRes.m_shFrameOffsetTop[nCurFrame]	= dis.readShort();

			if (bFlip)
			{
				imgRes.m_shFrameOffsetLeft[nCurFrame + nFrameCount] = imgRes.m_shFrameOffsetLeft[nCurFrame];
				imgRes.m_shFrameOffsetTop[nCurFrame + nFrameCount] = imgRes.m_shFrameOffsetTop[nCurFrame];
			}

			// Each frame's stored size replaces the grid frame size. A zero width or height means
			// no pixel bytes follow, and the slot stays null.
			nFrameW = dis.readShort();
			nFrameH = dis.readShort();

			if (nFrameW != 0 && nFrameH != 0)
			{
				int nImageSize = nFrameW * nFrameH;

				m_buf = new int[nImageSize];

				for (int i = 0; i < nImageSize; i++)
				{
					// One unsigned byte per pixel indexes the palette, so the data for a 10x4
					// frame is 40 bytes.
					int nColorIdx = dis.readUnsignedByte();
					m_buf[i] = m_pal[nColorIdx];
				}

				// Alpha takes effect only when bTransp is set, so the cleared green key is
				// transparent only then.
				imgRes.m_images[nCurFrame] = javax.microedition.lcdui.Image.createRGBImage(m_buf, nFrameW, nFrameH, bTransp);

				if (bFlip)
					imgRes.m_images[nCurFrame + nFrameCount] = javax.microedition.lcdui.Image.createImage(imgRes.m_images[nCurFrame], 0, 0, nFrameW, nFrameH, Sprite.TRANS_MIRROR);
			}
			else
				imgRes.m_images[nCurFrame] = null;
		}

		return imgRes;
	}

	/**
	 * Mirrors each row in place by swapping pixel p with pixel width-1-p. For width 5, the pairs
	 * are (2,2), (1,3) and (0,4); for width 4, they are (1,2) and (0,3).
	 */
	static void reverseImageBuffer(int[] buf, int nWidth, int nHeight)
	{
		int nStart = 0;

		for (int y = 0; y < nHeight; y++)
		{
			int nPtr = (nWidth - 1) >> 1;

			while (nPtr >= 0)
			{
				int nVal = buf[nStart + nPtr];
				buf[nStart + nPtr] = buf[nStart + nWidth - nPtr - 1];
				buf[nStart + nWidth - nPtr - 1] = nVal;
				nPtr--;
			}

			nStart += nWidth;
		}
	}

	public short[]		m_shFrameOffsetLeft;
	public short[]		m_shFrameOffsetTop;

	javax.microedition.lcdui.Image[] m_images;

	/**
	 * The frame count is m_nWidth divided by m_nFrameWidth, for example 96/32 = 3.
	 */
	int m_nWidth;
	int m_nHeight;
	int m_nFrameWidth;
	int m_nFrameHeight;
}
