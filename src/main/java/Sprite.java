/*
 * Holds a screen position and a current frame of an Image, steps through its frames either in
 * order or through an explicit frame sequence, and tests its collision rectangle for overlap with
 * another sprite or a box. The frame count comes from the image's frame array, and the collision
 * rectangle defaults to the full frame size given to the constructor. paint draws whichever frame
 * setFrame, nextFrame or setFrameSequence selected last.
 */
import javax.microedition.lcdui.Graphics;

class Sprite
{

	int m_nX;
	int m_nY;
	int m_nCollisionRectX;
	int m_nCollisionRectY;
	int m_nCollisionRectWidth;
	int m_nCollisionRectHeight;
	int m_nCollidesCol;
	int m_nCollidesRow;
	int m_nFrW;
	int m_nFrH;
	int m_nFrameCount;
	int m_nCurrentSeqPos;
	int m_nCurrentFrame;
	Image m_image;
	int m_frameSequence[];
	boolean m_bIsUseFrameSequence;
	short m_shFrameOffsetLeft[];
	short m_shFrameOffsetTop[];

	Sprite(Image image, int nFrameW, int nFrameH)
		throws NullPointerException, IllegalArgumentException
	{
		m_image = image;
		m_shFrameOffsetLeft = image.m_shFrameOffsetLeft;
		m_shFrameOffsetTop = image.m_shFrameOffsetTop;
		m_nFrW = nFrameW;
		m_nFrH = nFrameH;
		// An image with no frames still counts as one frame, so the wrap test in nextFrame has a
		// nonzero bound.
		m_nFrameCount = image.m_images.length;
		if(m_nFrameCount == 0)
			m_nFrameCount = 1;
		m_nCollisionRectX = 0;
		m_nCollisionRectY = 0;
		m_nCollisionRectWidth = nFrameW;
		m_nCollisionRectHeight = nFrameH;
	}

	void dispose()
	{
		m_frameSequence = null;
		m_shFrameOffsetTop = null;
		m_shFrameOffsetLeft = null;
	}

	void setPosition(int x, int y)
	{
		m_nX = x;
		m_nY = y;
	}

	/**
	 * With a sequence active, the argument is a position in the sequence, not a frame number: with
	 * sequence {3, 5, 7}, setFrame(1) shows frame 5.
	 */
	final void setFrame(int nFrame)
		throws IndexOutOfBoundsException
	{
		if(m_bIsUseFrameSequence)
		{
			m_nCurrentSeqPos = nFrame;
			m_nCurrentFrame = m_frameSequence[m_nCurrentSeqPos];
		} else
		{
			m_nCurrentFrame = nFrame;
		}
	}

	final void setTransform(int nManipulation)
	{
	}

	void paint(Graphics g)
	{
		m_image.paint(g, m_nCurrentFrame, m_nX, m_nY);
	}

	/**
	 * Returns false when the step wraps back to the start, which lets a caller detect the end of
	 * an animation; with 3 frames, stepping from frame 1 returns true, then false on the return to
	 * frame 0.
	 */
	final boolean nextFrame()
	{
		boolean bHasFrames = true;
		if(m_bIsUseFrameSequence)
		{
			m_nCurrentSeqPos++;
			if(m_nCurrentSeqPos >= m_frameSequence.length)
			{
				m_nCurrentSeqPos = 0;
				bHasFrames = false;
			}
			m_nCurrentFrame = m_frameSequence[m_nCurrentSeqPos];
		} else
		{
			m_nCurrentFrame++;
			if(m_nCurrentFrame >= m_nFrameCount)
			{
				m_nCurrentFrame = 0;
				bHasFrames = false;
			}
		}
		return bHasFrames;
	}

	final int getFrameSequenceLength()
	{
		return m_frameSequence.length;
	}

	/**
	 * Passing null returns to plain frame order starting at frame 0; otherwise the sequence's
	 * first entry becomes the current frame.
	 */
	final void setFrameSequence(int[] frSq)
	{
		m_frameSequence = frSq;
		m_bIsUseFrameSequence = true;
		m_nCurrentSeqPos = 0;
		if(frSq == null)
		{
			m_bIsUseFrameSequence = false;
			m_nCurrentFrame = 0;
		} else
		{
			m_nCurrentFrame = m_frameSequence[m_nCurrentSeqPos];
		}
	}

	final void defineCollisionRectangle(int x, int y, int width, int height)
	{
		m_nCollisionRectX = x;
		m_nCollisionRectY = y;
		m_nCollisionRectWidth = width;
		m_nCollisionRectHeight = height;
	}

	/**
	 * Both collision rectangles are shifted by their sprite's position and compared as left, top,
	 * right, bottom.
	 */
	final boolean collidesWith(Sprite s, boolean pixelLevel)
	{
		int x2 = s.m_nX + s.m_nCollisionRectX;
		int y2 = s.m_nY + s.m_nCollisionRectY;
		int x1 = m_nX + m_nCollisionRectX;
		int y1 = m_nY + m_nCollisionRectY;
		return Game.intersectRect(x2, y2, x2 + s.m_nCollisionRectWidth, y2 + s.m_nCollisionRectHeight, x1, y1, x1 + m_nCollisionRectWidth, y1 + m_nCollisionRectHeight);
	}

	/**
	 * The given box is in the same coordinates as m_nX and m_nY.
	 */
	final boolean collidesWith(int x, int y, int width, int height)
	{
		int x1 = m_nX + m_nCollisionRectX;
		int y1 = m_nY + m_nCollisionRectY;
		return Game.intersectRect(x, y, x + width, y + height, x1, y1, x1 + m_nCollisionRectWidth, y1 + m_nCollisionRectHeight);
	}
}
