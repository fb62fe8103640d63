import javax.microedition.lcdui.Graphics;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless emulator on the stubs/ phone, as the phone runs it,
 * and presses its keys
 */
class GameHarness
{
	static final int UP = -59;
	static final int DOWN = -60;
	static final int LEFT = -61;
	static final int RIGHT = -62;
	static final int LEFT_SOFT = -1;
	static final int RIGHT_SOFT = -4;
	static final int CENTRE = -26;

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static GameProcess m_game;

	/**
	 * Starts the game once in this test JVM and returns it at the main menu
	 */
	static GameProcess mainMenu() throws Exception
	{
		if (m_game == null)
		{
			Headless.main(new String[] {"--appclassloader", "system", "--device", "stubs/device.xml", "Game"});
			waitFor(new Condition() { public boolean holds() { return GameProcess.m_control != null; } });
			m_game = Game.m_gameProcess;
		}

		synchronized (m_game)
		{
			GameProcess.endLevel();
			GameProcess.showMainMenu();
		}
		return m_game;
	}

	static void waitFor(Condition condition) throws Exception
	{
		long lEnd = System.currentTimeMillis() + 20000;

		while (!condition.holds())
		{
			if (System.currentTimeMillis() > lEnd)
				throw new AssertionError("timed out");

			Thread.sleep(10);
		}
	}

	static void press(int nKeyCode)
	{
		m_game.keyPressed(nKeyCode);
		m_game.keyReleased(nKeyCode);
	}

	static void press(int[] nKeyCodes)
	{
		for (int i = 0; i < nKeyCodes.length; i++)
			press(nKeyCodes[i]);
	}

	/**
	 * Paints the game as the phone does and returns the screen's pixels
	 */
	static int[] screen()
	{
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		Graphics g = image.getGraphics();
		int[] pixels = new int[Game.SCREEN_WIDTH * Game.SCREEN_HEIGHT];

		m_game.paint(g);
		image.getRGB(pixels, 0, Game.SCREEN_WIDTH, 0, 0, Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
		return pixels;
	}

	static int pixel(int[] pixels, int x, int y)
	{
		return pixels[y * Game.SCREEN_WIDTH + x] & 0xFFFFFF;
	}
}
