/*
 * Loads a scene from a stream of shorts and then replays it. load reads image and sprite tables,
 * runtime parameters, a list of drawing commands, screen bounds, floor segments and catch
 * rectangles; paint walks the stored command list and draws the scene shifted by m_nX and m_nY.
 * Commands between BEGIN_SOLID_IMAGE and END_SOLID_IMAGE are drawn once, at load time, into an
 * offscreen image and replaced by a single SOLID_IMAGE record. findFloor, isCatch and isExit
 * answer position queries against the loaded geometry. These methods all walk their arrays through
 * the static cursor l_shPtr and other static scratch fields shared by every Scene, so none of them
 * may run while another is in progress.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Scene
{
	/**
	 * Stored values at or above this are references into m_params: 32000 + i reads m_params[i],
	 * through nextShort in paint or through getNum for the floor enable flag.
	 */
	static final int PARAMS_BASE = 32000;
	static final short IMAGE = 0;
	static final short RECT = 1;
	static final short FILLRECT = 2;
	static final short LINE = 3;
	static final short SETCLIP = 4;
	static final short BEGIN_SOLID_IMAGE = 5;
	static final short END_SOLID_IMAGE = 6;
	static final short SPRITE = 7;

	/**
	 * Tag that load writes in place of a whole solid-image block; paint reads it as tag, x, y,
	 * transparency flag and index into m_solidImages, five shorts in all.
	 */
	static final short SOLID_IMAGE = 16;

	/**
	 * Scratch state for the offscreen image being built between BEGIN_SOLID_IMAGE and
	 * END_SOLID_IMAGE; a non-null l_imgSolidImage is what tells load it is inside such a block.
	 */
	private static int l_nImgX;
	private static int l_nImgY;
	private static int l_nImgW;
	private static int l_nImgH;
	private static boolean l_bTransparent;
	private static javax.microedition.lcdui.Image l_imgSolidImage;
	private static Graphics l_graph;
	protected javax.microedition.lcdui.Image[] l_solidImages;
	/**
	 * Y of the most recent overlap found by the three-argument isCatch, written before that catch
	 * is accepted or refused.
	 */
	static int m_nCatchY;

	/**
	 * Offset added to every position paint draws, except clip rectangles; solid images are only
	 * moved by it, never redrawn.
	 */
	public int m_nX = 0;
	public int m_nY = 0;

	/**
	 * Set by the first SETCLIP of a paint pass, which saves the clip then in force so it can be
	 * restored after the last command.
	 */
	protected boolean l_bUsedSetClip;
	protected int l_nClipX;
	protected int l_nClipY;
	protected int l_nClipWidth;
	protected int l_nClipHeight;
	public int m_nLeft = 0;
	public int m_nTop = 0;
	public int m_nRight = Game.SCREEN_WIDTH;
	public int m_nBottom = Game.SCREEN_HEIGHT;
	public int m_nExitX;
	public int m_nExitY;
	/**
	 * Zero means the scene has no exit; load fills the exit fields from the catch rectangle whose
	 * id equals GameProcess.EXIT_ID, the last one if there are several.
	 */
	public int m_nExitWidth = 0;
	public int m_nExitHeight;
	protected short m_shLength;
	/**
	 * Flat command records; after load, m_shLength is the count of used shorts, which can be less
	 * than the array length because solid-image blocks are collapsed.
	 */
	protected short[] m_data;
	public short m_shParamCount;
	public short[] m_params;
	public short m_shImageCount;
	public Image[] m_images;
	public short m_shFloorCount;
	/**
	 * Five shorts per floor: x, y, width, id and an enable flag that may be a parameter reference.
	 */
	public short[] m_floor;
	public static short m_shFoundFloorId;
	public short m_shCatchCount;
	/**
	 * Five shorts per catch rectangle: x, y, width, height, id.
	 */
	public short[] m_catch;
	public static short m_shFoundCatchId;
	public short m_shSpriteCount;
	public Image[] m_sprites;
	public javax.microedition.lcdui.Image[] m_solidImages;
	public short m_shSolidImageCount;
	static final int FRAME_OFFSET = 0;
	static final int FRAME_INDEX = 0;

	/**
	 * Scratch registers shared by all methods; l_shPtr is the read or write cursor into whichever
	 * array the current method walks.
	 */
	protected static short l_shX;
	protected static short l_shY;
	protected static short l_shW;
	protected static short l_shH;
	protected static short l_shPtr;
	protected static short l_shCounter;
	protected static short l_shInd;
	protected static short l_shFrame;

	public Scene()
	{
	}

	void load(DataInputStream dis)
		throws Throwable
	{
		// Drops the previous scene's solid images and any unfinished offscreen image, then
		// requests a collection and pauses briefly before new images are allocated.
		l_imgSolidImage = null;
		m_shSolidImageCount = 0;
		m_solidImages = null;
		System.gc();
		Thread.sleep(20L);
		m_shImageCount = dis.readShort();
		m_images = new Image[m_shImageCount];
		l_shPtr = 0;
		while(l_shPtr < m_shImageCount)
			m_images[l_shPtr++] = Image.get(dis.readShort());
		m_shSpriteCount = dis.readShort();
		m_sprites = new Image[m_shSpriteCount];
		l_shPtr = 0;
		while(l_shPtr < m_shSpriteCount)
			m_sprites[l_shPtr++] = Image.get(dis.readShort());
		m_shParamCount = dis.readShort();
		m_params = new short[m_shParamCount];
		l_shPtr = 0;
		while(l_shPtr < m_shParamCount)
			m_params[l_shPtr++] = dis.readShort();
		m_shLength = dis.readShort();
		m_data = new short[m_shLength];
		l_shPtr = 0;
		// l_shCounter counts shorts read from the stream, each command short included, against the
		// declared length, while l_shPtr counts shorts stored, so the two diverge inside
		// solid-image blocks.
		for(l_shCounter = 0; l_shCounter < m_shLength;)
		{
			short cmd = dis.readShort();
			// Inside a solid-image block each command is drawn straight into the offscreen
			// graphics with raw values (no parameter lookup, no scene offset), still honouring its
			// visible flag, and nothing is stored.
			if(l_imgSolidImage != null)
				switch(cmd)
				{
				case IMAGE:
					l_shCounter += 5;
					l_shInd = dis.readShort();
					l_shX = dis.readShort();
					l_shY = dis.readShort();
					if(dis.readShort() != 0)
						m_images[l_shInd].paint(l_graph, FRAME_INDEX, l_shX + FRAME_OFFSET, l_shY);
					break;

				case RECT:
					l_shCounter += 8;
					setColor(l_graph, dis);
					l_shX = dis.readShort();
					l_shY = dis.readShort();
					l_shW = dis.readShort();
					l_shH = dis.readShort();
					if(dis.readShort() != 0)
						l_graph.drawRect(l_shX, l_shY, l_shW, l_shH);
					break;

				case FILLRECT:
					l_shCounter += 8;
					setColor(l_graph, dis);
					l_shX = dis.readShort();
					l_shY = dis.readShort();
					l_shW = dis.readShort();
					l_shH = dis.readShort();
					if(dis.readShort() != 0)
						l_graph.fillRect(l_shX, l_shY, l_shW, l_shH);
					break;

				case LINE:
				{
					l_shCounter += 8;
					setColor(l_graph, dis);
					int nX = dis.readShort();
					int nY = dis.readShort();
					l_shW = dis.readShort();
					l_shH = dis.readShort();
					if(dis.readShort() != 0)
						l_graph.drawLine(nX, nY, nX + l_shW, nY + l_shH);
					break;
				}
				case SETCLIP:
					l_shCounter += 6;
					l_shX = dis.readShort();
					l_shY = dis.readShort();
					l_shW = dis.readShort();
					l_shH = dis.readShort();
					if(dis.readShort() != 0)
					{
						if(!l_bUsedSetClip)
						{
							l_nClipX = l_graph.getClipX();
							l_nClipY = l_graph.getClipY();
							l_nClipWidth = l_graph.getClipWidth();
							l_nClipHeight = l_graph.getClipHeight();
							l_bUsedSetClip = true;
						}
						l_graph.setClip(l_shX, l_shY, l_shW, l_shH);
					}
					break;

				case BEGIN_SOLID_IMAGE:
					l_shCounter += 6;
					// A nested begin is ignored: its five argument shorts are skipped.
					dis.skip(10L);
					break;

				case END_SOLID_IMAGE:
					l_shCounter++;
					// Fills the last short of the SOLID_IMAGE record written at BEGIN_SOLID_IMAGE
					// with the new image's index, which closes the block.
					m_data[l_shPtr++] = addSolidImage(l_imgSolidImage);
					l_imgSolidImage = null;
					break;

				case SPRITE:
					l_shCounter += 6;
					l_shInd = dis.readShort();
					l_shX = dis.readShort();
					l_shY = dis.readShort();
					l_shFrame = dis.readShort();
					if(dis.readShort() != 0)
						m_sprites[l_shInd].paint(l_graph, l_shFrame, l_shX, l_shY);
					break;
				}
			else
			{
				// Outside a block the command short is stored first and its arguments are copied
				// verbatim, so paint reads the same layout as the stream.
				m_data[l_shPtr++] = cmd;
				switch(cmd)
				{
				default:
					break;

				// Rewinds over the stored command short so the SOLID_IMAGE record replaces it. The
				// graphics is translated by the block's top-left corner so that commands in scene
				// coordinates land inside the image: in a block at (40, 60), a rect at (45, 70)
				// lands on image pixel (5, 10). The record is tag, x, y, 0 and a slot filled at
				// END_SOLID_IMAGE; paint reads the 0 back as the transparency flag.
				case BEGIN_SOLID_IMAGE:
					l_shCounter += 6;
					l_shPtr--;
					l_bTransparent = dis.readShort() != 0;
					l_nImgX = dis.readShort();
					l_nImgY = dis.readShort();
					l_nImgW = dis.readShort();
					l_nImgH = dis.readShort();
					l_imgSolidImage = Image.createEmptyImage(l_nImgW, l_nImgH, l_bTransparent);
					l_graph = l_imgSolidImage.getGraphics();
					l_graph.translate(-l_nImgX, -l_nImgY);
					m_data[l_shPtr++] = SOLID_IMAGE;
					m_data[l_shPtr++] = (short)l_nImgX;
					m_data[l_shPtr++] = (short)l_nImgY;
					m_data[l_shPtr++] = 0;
					break;

				case END_SOLID_IMAGE:
					l_shCounter++;
					break;

				// These cases fall through to share reads: RECT, FILLRECT and LINE copy two colour
				// shorts, then one, then four (eight shorts with the command), SPRITE copies five
				// and IMAGE four, and l_shCounter grows by the same totals.
				case RECT:
				case FILLRECT:
				case LINE:
					l_shCounter += 2;
					m_data[l_shPtr++] = dis.readShort();
					m_data[l_shPtr++] = dis.readShort();
					// fall through
				case SPRITE:
					l_shCounter++;
					l_shInd = (m_data[l_shPtr++] = dis.readShort());
					// fall through
				case IMAGE:
					l_shCounter += 5;
					l_shInd = (m_data[l_shPtr++] = dis.readShort());
					m_data[l_shPtr++] = dis.readShort();
					m_data[l_shPtr++] = dis.readShort();
					m_data[l_shPtr++] = dis.readShort();
					break;

				case SETCLIP:
					l_shCounter += 6;
					m_data[l_shPtr++] = dis.readShort();
					l_shY = m_data[l_shPtr++] = dis.readShort();
					m_data[l_shPtr++] = dis.readShort();
					l_shH = m_data[l_shPtr++] = dis.readShort();
					m_data[l_shPtr++] = dis.readShort();
					// Passes the clip's bottom edge, y plus height, to GameProcess; with several
					// SETCLIP commands the last one read wins.
					GameProcess.m_nFenceY = l_shY + l_shH;
					break;
				}
			}
		}

		// From here m_shLength is the stored length: a block made of BEGIN (6 shorts), one IMAGE
		// (5) and END (1) reads 12 shorts but leaves a 5-short SOLID_IMAGE record.
		m_shLength = l_shPtr;
		m_nLeft = dis.readShort();
		m_nTop = dis.readShort();
		// Right and bottom are stored as margins taken from the screen's width and height, the same
		// values the fields start with.
		m_nRight = Game.SCREEN_WIDTH - dis.readShort();
		m_nBottom = Game.SCREEN_HEIGHT - dis.readShort();
		m_shFloorCount = dis.readShort();
		m_floor = new short[m_shFloorCount * 5];
		l_shPtr = 0;
		while(l_shPtr < m_floor.length)
			m_floor[l_shPtr++] = dis.readShort();
		m_shCatchCount = dis.readShort();
		m_catch = new short[m_shCatchCount * 5];
		l_shPtr = 0;
		l_shCounter = 0;
		// l_shCounter cycles from 0 to 4 within each rectangle; on the fifth short, the id, the
		// four shorts before it are copied to the exit fields when the id is the exit id.
		while(l_shPtr < m_catch.length)
		{
			m_catch[l_shPtr++] = dis.readShort();
			if(l_shCounter++ == 4)
			{
				if(m_catch[l_shPtr - 1] == GameProcess.EXIT_ID)
				{
					m_nExitX = m_catch[l_shPtr - 5];
					m_nExitY = m_catch[l_shPtr - 4];
					m_nExitWidth = m_catch[l_shPtr - 3];
					m_nExitHeight = m_catch[l_shPtr - 2];
				}
				l_shCounter = 0;
			}
		}

		System.gc();
		Thread.sleep(20L);
	}

	/**
	 * Resolves parameter references, so stored values can change at runtime through m_params; for
	 * example, 32003 yields m_params[3].
	 */
	protected short nextShort()
	{
		short shRes = m_data[l_shPtr++];
		if(shRes >= PARAMS_BASE)
			return m_params[shRes - PARAMS_BASE];
		else
			return shRes;
	}

	protected int getNum(int num)
	{
		if(num >= PARAMS_BASE)
			return m_params[num - PARAMS_BASE];
		else
			return num;
	}

	protected void setColor(Graphics g)
	{
		// Packs two stored shorts into one colour, high half first; masking the low half keeps a
		// negative short from setting the high bits, so 0x00FF and 0x8000 give 0x00FF8000. Colours
		// bypass nextShort, so they cannot be parameters.
		g.setColor(m_data[l_shPtr++] << 16 | m_data[l_shPtr++] & 0xffff);
	}

	protected void setColor(Graphics g, DataInputStream dis)
		throws Exception
	{
		// Same packing, read directly from the stream while drawing into a solid image.
		g.setColor(dis.readShort() << 16 | dis.readShort() & 0xffff);
	}

	protected short addSolidImage(javax.microedition.lcdui.Image image)
	{
		// Grows the array in steps of four, copying the existing entries, and returns the slot the
		// image was stored in, which is the count before the increment.
		if(m_solidImages == null || m_shSolidImageCount == m_solidImages.length)
		{
			if(m_shSolidImageCount > 0)
			{
				l_solidImages = m_solidImages;
				m_solidImages = new javax.microedition.lcdui.Image[l_solidImages.length + 4];
				System.arraycopy(l_solidImages, 0, m_solidImages, 0, m_shSolidImageCount);
			} else
			{
				m_solidImages = new javax.microedition.lcdui.Image[4];
			}
			l_solidImages = null;
		}
		m_solidImages[m_shSolidImageCount] = image;
		return m_shSolidImageCount++;
	}

	/**
	 * Replays m_data from the start: values pass through nextShort, and any drawing command whose
	 * last short, the visible flag, is zero is skipped. A tag with no case here, such as a stored
	 * END_SOLID_IMAGE, advances only past the tag.
	 */
	void paint(Graphics g)
	{
		l_shPtr = 0;
		l_bUsedSetClip = false;
		while(l_shPtr < m_shLength)
			switch(m_data[l_shPtr++])
			{
			case RECT:
				setColor(g);
				l_shX = nextShort();
				l_shY = nextShort();
				l_shW = nextShort();
				l_shH = nextShort();
				if(nextShort() != 0)
					g.drawRect(l_shX + m_nX, l_shY + m_nY, l_shW, l_shH);
				break;

			case FILLRECT:
				setColor(g);
				l_shX = nextShort();
				l_shY = nextShort();
				l_shW = nextShort();
				l_shH = nextShort();
				if(nextShort() != 0)
					g.fillRect(l_shX + m_nX, l_shY + m_nY, l_shW, l_shH);
				break;

			case IMAGE:
				l_shInd = nextShort();
				l_shX = nextShort();
				l_shY = nextShort();
				if(nextShort() != 0)
					m_images[l_shInd].paint(g, FRAME_INDEX, l_shX + m_nX + FRAME_OFFSET, l_shY + m_nY);
				break;

			case LINE:
			{
				setColor(g);
				int nX = nextShort() + m_nX;
				int nY = nextShort() + m_nY;
				l_shW = nextShort();
				l_shH = nextShort();
				if(nextShort() != 0)
					g.drawLine(nX, nY, nX + l_shW, nY + l_shH);
				break;
			}
			case SETCLIP:
				l_shX = nextShort();
				l_shY = nextShort();
				l_shW = nextShort();
				l_shH = nextShort();
				if(nextShort() != 0)
				{
					if(!l_bUsedSetClip)
					{
						l_nClipX = g.getClipX();
						l_nClipY = g.getClipY();
						l_nClipWidth = g.getClipWidth();
						l_nClipHeight = g.getClipHeight();
						l_bUsedSetClip = true;
					}
					g.setClip(l_shX, l_shY, l_shW, l_shH);
				}
				break;

			case SPRITE:
				l_shInd = nextShort();
				l_shX = nextShort();
				l_shY = nextShort();
				l_shFrame = nextShort();
				if(nextShort() != 0)
					m_sprites[l_shInd].paint(g, l_shFrame, l_shX + m_nX, l_shY + m_nY);
				break;

			case SOLID_IMAGE:
				l_shX = nextShort();
				l_shY = nextShort();
				l_bTransparent = nextShort() != 0;
				l_shInd = nextShort();
				// Anchor 0 places the image's top-left corner at the given point.
				g.drawImage(m_solidImages[l_shInd], m_nX + l_shX, m_nY + l_shY, 0);
				break;
			}
		// Restores the clip saved at the first SETCLIP so later drawing with g is not confined.
		if(l_bUsedSetClip)
			g.setClip(l_nClipX, l_nClipY, l_nClipWidth, l_nClipHeight);
	}

	/**
	 * Returns the y of the nearest enabled floor strictly below the point whose span [x, x +
	 * width) contains nX, and stores its id in m_shFoundFloorId; when none qualifies it returns
	 * m_nBottom and the id stays -1. Example: from (10, 50), floors at y 80 and y 120 that both
	 * span x 10 give 80. Floors at or below m_nBottom are never chosen.
	 */
	public int findFloor(int nX, int nY)
	{
		int res = m_nBottom;
		l_shPtr = 0;
		m_shFoundFloorId = -1;
		for(l_shCounter = 0; l_shCounter < m_shFloorCount; l_shCounter++)
		{
			l_shX = m_floor[l_shPtr++];
			l_shY = m_floor[l_shPtr++];
			l_shW = m_floor[l_shPtr++];
			l_shInd = m_floor[l_shPtr++];
			l_shFrame = (short)getNum(m_floor[l_shPtr++]);
			if(l_shFrame != 0 && l_shX <= nX && nX < l_shX + l_shW && l_shY > nY && l_shY < res)
			{
				res = l_shY;
				m_shFoundFloorId = l_shInd;
			}
		}

		return res;
	}

	/**
	 * Tests the vertical segment from nY to nY + nYLen against each catch rectangle, inclusive at
	 * both ends in y and half-open in x. On overlap, m_nCatchY is nY if the segment starts inside
	 * the rectangle; otherwise it is the midpoint of the rectangle's top and the lower of segment
	 * end and rectangle bottom: top 100, height 20, nY 90, nYLen 15 gives (100 + 105) >> 1 = 102.
	 * Id 0 is accepted outright; any other id goes to GameProcess.acceptCatch, and a refusal moves
	 * on to the next rectangle.
	 */
	public boolean isCatch(int nX, int nY, int nYLen)
	{
		l_shPtr = 0;
		for(l_shCounter = 0; l_shCounter < m_shCatchCount; l_shCounter++)
		{
			l_shX = m_catch[l_shPtr++];
			l_shY = m_catch[l_shPtr++];
			l_shW = m_catch[l_shPtr++];
			l_shH = m_catch[l_shPtr++];
			// Written for every rectangle examined, so after a false result it holds the id of the
			// last rectangle checked.
			m_shFoundCatchId = m_catch[l_shPtr++];
			if(l_shX <= nX && nX < l_shX + l_shW && l_shY <= nY + nYLen && nY <= l_shY + l_shH)
			{
				if(nY >= l_shY)
				{
					m_nCatchY = nY;
				} else
				{
					l_shH = (short)Math.min(nY + nYLen, l_shY + l_shH);
					m_nCatchY = l_shY + l_shH >> 1;
				}
				if(m_shFoundCatchId == 0)
					return true;
				if(GameProcess.acceptCatch(m_shFoundCatchId))
					return true;
			}
		}

		return false;
	}

	/**
	 * Point version: half-open in both x and y, no catch y computed, same acceptance rule.
	 */
	public boolean isCatch(int nX, int nY)
	{
		l_shPtr = 0;
		for(l_shCounter = 0; l_shCounter < m_shCatchCount; l_shCounter++)
		{
			l_shX = m_catch[l_shPtr++];
			l_shY = m_catch[l_shPtr++];
			l_shW = m_catch[l_shPtr++];
			l_shH = m_catch[l_shPtr++];
			m_shFoundCatchId = m_catch[l_shPtr++];
			if(l_shX <= nX && nX < l_shX + l_shW && l_shY <= nY && nY < l_shY + l_shH)
			{
				if(m_shFoundCatchId == 0)
					return true;
				if(GameProcess.acceptCatch(m_shFoundCatchId))
					return true;
			}
		}

		return false;
	}

	/**
	 * Compares the given box with the exit rectangle, both passed as left, top, right, bottom;
	 * false whenever no exit was loaded.
	 */
	boolean isExit(int nX, int nY, int nWidth, int nHeight)
	{
		return m_nExitWidth != 0 && Game.intersectRect(nX, nY, nX + nWidth, nY + nHeight, m_nExitX, m_nExitY, m_nExitX + m_nExitWidth, m_nExitY + m_nExitHeight);
	}

	/**
	 * Releases images, commands and parameters; load must run again before paint is called.
	 */
	public void dispose()
	{
		m_images = null;
		m_data = null;
		m_params = null;
	}

}
