/*
 * Checks that scene commands paint the expected pixels. paint packs command shorts into the byte
 * layout Scene.load reads, then loads and paints it into a fresh 20x20 image, and pixel reads one
 * colour back from that image.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SceneTest
{
	static final int BLUE = 0x0000FF;
	static final int RED = 0xFF0000;
	/**
	 * Command 2 fills in blue, its colour split into the high short 0x0000 and the low short
	 * 0x00FF, at x 0, y 5, size 10 by 5. The last value 1 turns it on, so pixel (5,7) falls inside
	 * the fill.
	 */
	static final short[] FILLRECT = {2, 0, 0xFF, 0, 5, 10, 5, 1};
	/**
	 * Command 3 draws in red 0xFF0000 from (0,0), moving 10 in x and 0 in y, and is turned on;
	 * pixel (5,0) lies on the line.
	 */
	static final short[] LINE = {3, 0xFF, 0, 0, 0, 10, 0, 1};

	@BeforeClass
	public static void startPhone() throws Exception
	{
		GameHarness.mainMenu();
	}

	/**
	 * Loads a scene of these commands (no images, sprites or params, no margins, floors or
	 * catches) and paints it into a 20x20 image
	 */
	static Image paint(short[][] commands) throws Throwable
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int nLength = 0;
		for (int i = 0; i < commands.length; i++)
			nLength += commands[i].length;
		// The six zero bytes are empty counts for images, sprites and params, in the order
		// PackGenerator.Scene writes them.
		dos.write(new byte[6]);
		// The count is of shorts across all commands, not of commands: {LINE, FILLRECT} gives 16.
		dos.writeShort(nLength);
		for (int i = 0; i < commands.length; i++)
			for (int j = 0; j < commands[i].length; j++)
				dos.writeShort(commands[i][j]);
		// Twelve zero bytes: four zero margins, then zero floors and zero holds.
		dos.write(new byte[12]);

		Scene scene = new Scene();
		Image image = Image.createImage(20, 20);
		// Loading and painting hold the game object's monitor, as StartTest does whenever it
		// changes game state.
		synchronized (GameHarness.m_game)
		{
			scene.load(new DataInputStream(new java.io.ByteArrayInputStream(baos.toByteArray())));
			scene.paint(image.getGraphics());
		}
		return image;
	}

	static int pixel(Image image, int x, int y)
	{
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Dropping alpha lets results compare with plain RGB constants; pixels nothing painted
		// read 0xFFFFFF, as disabledLineIsNotDrawn relies on.
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void fillRectDraws() throws Throwable
	{
		assertEquals(BLUE, pixel(paint(new short[][] {FILLRECT}), 5, 7));
	}

	@Test
	public void lineDrawsAndTheNextCommandToo() throws Throwable
	{
		Image image = paint(new short[][] {LINE, FILLRECT});
		assertEquals(RED, pixel(image, 5, 0));
		assertEquals(BLUE, pixel(image, 5, 7));
	}

	@Test
	public void disabledLineIsNotDrawn() throws Throwable
	{
		// Same line as LINE but with 0 in the last slot; the fill after it must still be drawn.
		Image image = paint(new short[][] {{3, 0xFF, 0, 0, 0, 10, 0, 0}, FILLRECT});
		assertEquals(0xFFFFFF, pixel(image, 5, 0));
		assertEquals(BLUE, pixel(image, 5, 7));
	}

	@Test
	public void solidImageBlockDrawsWhatItHolds() throws Throwable
	{
		// {5, 0, 0, 0, 20, 20} opens a solid image block and {6} closes it; the fill inside must
		// still reach the image.
		assertEquals(BLUE, pixel(paint(new short[][] {{5, 0, 0, 0, 20, 20}, FILLRECT, {6}}), 5, 7));
	}

	@Test
	public void lineInsideASolidImageBlockDraws() throws Throwable
	{
		Image image = paint(new short[][] {{5, 0, 0, 0, 20, 20}, LINE, FILLRECT, {6}, FILLRECT});
		assertEquals(RED, pixel(image, 5, 0));
		assertEquals(BLUE, pixel(image, 5, 7));
	}
}
