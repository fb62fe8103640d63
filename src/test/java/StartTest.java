/*
 * Checks start-up and shared loading code. Each test begins from GameHarness.mainMenu, which
 * leaves every load step done and the main menu list showing. The tests cover menu keys, painting
 * the loading bar, looking up pack files, reading a stream fully, reloading level images, and the
 * mirrored frames and transparency of decoded images.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class StartTest
{
	@Before
	public void setUp() throws Exception
	{
		GameHarness.mainMenu();
	}

	@Test
	public void startLoadsThePacksAndShowsTheMainMenu() throws Exception
	{
		assertEquals(GameProcess.LOAD_STEPS, GameProcess.m_nLoaded);
		assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nControl);
		assertEquals(Control.LIST, GameProcess.m_control.m_nType);
		assertEquals("New game", GameProcess.m_control.m_sItems[0]);
		assertEquals("Exit", GameProcess.m_control.m_sItems[4]);
		// The menu's background must be the very first frame of the MENU_FONE image, not a copy.
		assertSame(Image.get(Control.MENU_FONE).m_images[0], GameProcess.m_control.m_imFone);
		assertNotNull(Image.get(Game.FLIP_IMAGE_ID + Monster.CAT_FILE));
		// The expected colour is the 4444 value 0xF236 that PackGenerator gives gr.pak's first
		// image, with each nibble widened to a byte.
		assertEquals(0x203060, GameHarness.pixel(GameHarness.screen(), 2, 2));
	}

	@Test
	public void loadingBarFillsWithTheSteps() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			// Removing the control and setting the step count to a third makes the screen show the
			// loading bar. Both fields are put back before the monitor is released.
			Control control = GameProcess.m_control;
			GameProcess.m_control = null;
			GameProcess.m_nLoaded = GameProcess.LOAD_STEPS / 3;
			int[] pixels = GameHarness.screen();
			GameProcess.m_nLoaded = GameProcess.LOAD_STEPS;
			GameProcess.m_control = control;

			// The filled width scales with steps done. For example, were the width 90 and the
			// steps 9, 90 * 3 / 9 = 30 pixels would be filled.
			int nFilled = Game.PROGRESS_WIDTH * (GameProcess.LOAD_STEPS / 3) / GameProcess.LOAD_STEPS;
			assertEquals(Game.PROGRESS_COLOR, GameHarness.pixel(pixels, Game.PROGRESS_X, Game.PROGRESS_Y));
			assertEquals(Game.PROGRESS_COLOR, GameHarness.pixel(pixels, Game.PROGRESS_X + nFilled - 1, Game.PROGRESS_Y + Game.PROGRESS_HEIGHT - 1));
			assertEquals(0, GameHarness.pixel(pixels, Game.PROGRESS_X + nFilled + 1, Game.PROGRESS_Y));
			assertEquals(Game.PROGRESS_BORDER_COLOR, GameHarness.pixel(pixels, Game.PROGRESS_X - 1, Game.PROGRESS_Y));
		}
	}

	@Test
	public void menuMovesAndWraps() throws Exception
	{
		// Five items: UP from item 0 wraps to 4, and '8' acts as down, wrapping 4 back to 0. Two
		// DOWNs then reach 2, and '2' acts as up to 1.
		GameHarness.press(GameHarness.UP);
		assertEquals(4, GameProcess.m_control.m_nSelected);
		GameHarness.press('8');
		assertEquals(0, GameProcess.m_control.m_nSelected);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		assertEquals(2, GameProcess.m_control.m_nSelected);
		GameHarness.press('2');
		assertEquals(1, GameProcess.m_control.m_nSelected);
	}

	@Test
	public void selectKeysOpenTheSelectedItem() throws Exception
	{
		int[] keys = {'5', GameHarness.CENTRE, GameHarness.RIGHT_SOFT};

		for (int i = 0; i < keys.length; i++)
		{
			// Two DOWNs select item 2, "Options"; each key in turn must open it. mainMenu resets
			// the menu between keys.
			GameHarness.press(new int[] {GameHarness.DOWN, GameHarness.DOWN, keys[i]});
			assertEquals(GameProcess.CONTROL_OPTIONS, GameProcess.m_nControl);
			GameHarness.mainMenu();
		}
	}

	@Test
	public void packFilesAreFoundByName() throws Exception
	{
		// Going by PackGenerator, this is data.pak file 14, frameSequences(1, {{0}}): a count of
		// 2, then {0} for the right side and {0 + 1} for the mirrored side.
		DataInputStream dis = Game.pakGetStream(GameProcess.DATA_PAK, GameProcess.FRSQ_FILE + GameProcess.KIND_FISH);
		assertEquals(2, dis.readShort());
		assertArrayEquals(new int[] {0}, Game.readInts(dis));
		assertArrayEquals(new int[] {1}, Game.readInts(dis));
		assertEquals("New game", Game.readStrings(Game.pakGetStream(GameProcess.DATA_PAK, GameProcess.STRINGS_FILE))[0]);
	}

	@Test
	public void packDataIsReadWholeFromAStreamThatGivesFewBytesACall() throws Exception
	{
		byte[] data = {1, 2, 3, 4, 5};
		java.io.InputStream in = new java.io.ByteArrayInputStream(data)
		{
			public synchronized int read(byte[] b, int off, int len)
			{
				// Each call returns at most 2 bytes, so the 5 bytes take reads of 2, 2 and 1;
				// Game.read must keep reading until its length is filled.
				return super.read(b, off, Math.min(len, 2));
			}
		};
		byte[] read = new byte[5];
		Game.read(new DataInputStream(in), read, 0, 5);
		assertArrayEquals(data, read);
	}

	@Test
	public void levelImagesLoadAgainAfterUnloading() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			// Unloads, then reloads gr0.pak and preloads images 0 to 4; the mirrored cat image
			// must come back.
			Image.unload(false);
			Game.pakPreload("gr0.pak");
			for (int i = 0; i <= 4; i++)
				Image.preload(i);
		}
		assertNotNull(Image.get(Game.FLIP_IMAGE_ID + Monster.CAT_FILE));
	}

	@Test
	public void imagesGetMirroredFramesAndTransparentGreen() throws Exception
	{
		// two frames of 2x1 pixels: red then green, and green then blue
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Width of all frames 4, height 1, frame size 2 by 1, then 3 palette entries in 4444:
		// 0x00F0 green, 0xFF00 red, 0xF00F blue.
		short[] header = {4, 1, 2, 1, 3, 0x00F0, (short)0xFF00, (short)0xF00F};
		for (int i = 0; i < header.length; i++)
			dos.writeShort(header[i]);
		// Each frame: x 0, y 0, width 2, height 1 as shorts, then one palette index per pixel.
		// This frame is indices 1 and 0, red then green.
		dos.write(new byte[] {0, 0, 0, 0, 0, 2, 0, 1, 1, 0});
		dos.write(new byte[] {0, 0, 0, 0, 0, 2, 0, 1, 0, 2});
		byte[] data = baos.toByteArray();

		Image plain = Image.createImage((short)5, new DataInputStream(new java.io.ByteArrayInputStream(data)));
		// Adding Game.FLIP_IMAGE_ID to the id yields the two frames followed by their mirrors, so
		// 4 instead of 2.
		Image flipped = Image.createImage((short)(Game.FLIP_IMAGE_ID + 5), new DataInputStream(new java.io.ByteArrayInputStream(data)));

		assertEquals(2, plain.m_images.length);
		assertEquals(4, flipped.m_images.length);
		// Red 0xF widens to 0xF0. Frame 2 mirrors frame 0 (red, clear to clear, red), and frame 3
		// mirrors frame 1 (clear, blue to blue, clear).
		assertArrayEquals(new int[] {0xFFF00000, 0x00000000}, pixels(flipped.m_images[0]));
		assertArrayEquals(new int[] {0x00000000, 0xFFF00000}, pixels(flipped.m_images[2]));
		assertArrayEquals(new int[] {0xFF0000F0, 0x00000000}, pixels(flipped.m_images[3]));
	}

	static int[] pixels(javax.microedition.lcdui.Image image)
	{
		int[] pixels = new int[2];
		image.getRGB(pixels, 0, 2, 0, 0, 2, 1);
		for (int i = 0; i < 2; i++)
			if ((pixels[i] >>> 24) == 0)
				pixels[i] = 0;
		return pixels;
	}
}
