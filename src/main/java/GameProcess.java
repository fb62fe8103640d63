/*
 * Runs the game on one background thread. It first loads resources in LOAD_STEPS steps and paints
 * a progress bar, then shows the main menu and, each frame, ticks the current level only while no
 * menu is open, a level exists and it is still being played. Painting, key events and the thread's
 * tick all hold this canvas's monitor, so the static level state (scene, cats, monsters and kinds)
 * is not changed halfway through a tick or a paint. Menus are Control objects made by
 * createControl, and commandAction switches on m_nControl to start, continue, pause or leave a
 * level. startLevel builds a level from the data pack and endLevel tears it down; winning a level
 * advances m_nLevel and saves level, difficulty and name to the record store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * The game's canvas and its thread: the loading screen, the menus and the levels
 */
public class GameProcess extends Canvas implements Runnable, CommandListener
{
	// Data pack: strings, levels and the monsters' frame sequences
	static final String DATA_PAK = "data.pak";
	/**
	 * Entry of the string table inside DATA_PAK, read in the last load step before any menu needs
	 * it.
	 */
	static final int STRINGS_FILE = 0;
	// Levels are LEVEL_FILE + level index
	static final int LEVEL_FILE = 1;
	/**
	 * Levels 0 to 2 sit at pack entries 1 to 3, and a won level whose index then reaches
	 * LEVEL_COUNT wraps back to 0 in tick.
	 */
	static final int LEVEL_COUNT = 3;
	// Frame sequences are FRSQ_FILE + monster kind
	static final int FRSQ_FILE = 10;
	/**
	 * Looped MIDI resource for a running level, opened through the class of Game.m_game.
	 */
	static final String MUSIC_FILE = "/music.mid";
	/**
	 * Record store holding the saved level, difficulty and name, written by save in that order and
	 * read back in the same order by the continue item.
	 */
	static final String RECORD_STORE = "save";
	// General image of the bitmap font
	static final int FONT_FILE = 1;

	// Strings
	static final int STR_MAIN_MENU = 0;
	/**
	 * First of the three difficulty names in the options group; m_nComplication, from 0 to 2,
	 * selects among them.
	 */
	static final int STR_COMPLICATION = 5;
	/**
	 * First of the two pause items; choosing item 1 leaves the level for the main menu, and
	 * anything else resumes.
	 */
	static final int STR_PAUSE = 8;
	static final int STR_NAME = 10;
	static final int STR_WON = 11;
	static final int STR_LOST = 12;
	static final int STR_END = 13;
	/**
	 * Characters of the bitmap font image FONT_FILE, passed together with it to Game.drawStringBmp
	 * for the level number.
	 */
	static final int STR_FONT_CHARS = 14;
	/**
	 * Start of ten strings that are copied into the name field's m_sPossibleChars for typing.
	 */
	static final int STR_POSSIBLE_CHARS = 15;
	// Help lines run to the end of the strings
	static final int STR_HELP = 25;

	// Controls
	static final int CONTROL_MAIN = 0;
	static final int CONTROL_NAME = 1;
	static final int CONTROL_OPTIONS = 2;
	static final int CONTROL_HELP = 3;
	/**
	 * Pause menu over a running level; while any control is open the run loop skips the tick.
	 */
	static final int CONTROL_PAUSE = 4;

	// Monster kinds
	static final int KIND_CAT = 0;
	/**
	 * startLevel makes it only on swimming levels, in addition to the land cat.
	 */
	static final int KIND_SWCAT = 1;
	static final int KIND_BROOM = 2;
	static final int KIND_MCAT = 3;
	static final int KIND_FISH = 4;
	/**
	 * Image entry for each kind, in kind order; createMonster adds Game.FLIP_IMAGE_ID to it.
	 */
	static final int[] KIND_FILE = {Monster.CAT_FILE, Monster.SWCAT_FILE, Monster.BROOM_FILE, Monster.MCAT_FILE, Monster.FISH_FILE};
	// Key bits of the cat for each game key, up to Game.KEY_ACTION
	static final int[] KEY_STATES = {0, Monster.CAT_STATE_KEY_UP, Monster.CAT_STATE_KEY_DOWN, Monster.CAT_STATE_KEY_LEFT, Monster.CAT_STATE_KEY_RIGHT, 0, 0, 0, 0, 0,
		Monster.CAT_STATE_KEY_UP | Monster.CAT_STATE_KEY_LEFT, Monster.CAT_STATE_KEY_UP | Monster.CAT_STATE_KEY_RIGHT,
		Monster.CAT_STATE_KEY_DOWN | Monster.CAT_STATE_KEY_LEFT, Monster.CAT_STATE_KEY_DOWN | Monster.CAT_STATE_KEY_RIGHT, Monster.CAT_STATE_KEY_UP};

	// Level states
	static final int LEVEL_PLAYED = 0;
	static final int LEVEL_WON = 1;
	static final int LEVEL_LOST = 2;
	/**
	 * Scene id of the exit; acceptCatch refuses it whatever its scene parameter says.
	 */
	static final short EXIT_ID = 100;

	/**
	 * Step 0 and step 2 preload graphics packs, step 1 the general images, steps 3 to 7 image sets
	 * 0 to 4, and step 8 the data pack and its strings; the bar grows by one ninth per step.
	 */
	static final int LOAD_STEPS = 9;
	/**
	 * Sleep in milliseconds after each frame, so there are at most 25 ticks a second.
	 */
	static final int TICK_TIME = 40;
	/**
	 * Base delay in milliseconds before a broom appears; startLevel passes it to Game.chooseNumber
	 * together with 2.
	 */
	static final int BROOM_SPAWN_TIME = 5000;

	/**
	 * Time stamped at the start of each frame before the tick; spawn and sit times set in
	 * startLevel are measured from it.
	 */
	static long m_lThisTickCount;
	/**
	 * Number of finished load steps, from 0 to LOAD_STEPS; paint draws the bar from it while there
	 * is no scene and no control.
	 */
	static int m_nLoaded;
	static String[] m_sStrings;
	/**
	 * The open menu, or null during play. While it is set it receives key presses, paints over
	 * everything and stops ticks.
	 */
	static Control m_control;
	/**
	 * Which CONTROL_ menu m_control is; commandAction switches on it.
	 */
	static int m_nControl;

	/**
	 * LEVEL_PLAYED while ticking. LEVEL_WON or LEVEL_LOST freezes the level and keeps the message
	 * on screen until a key is pressed.
	 */
	static int m_nCurrentLevelState;
	/**
	 * Difficulty from 0 to 2. It is saved with the level and indexes Monster.MCAT_SIT_TIME.
	 */
	static int m_nComplication;
	/**
	 * Index of the current level. It is advanced as soon as a level is won, so 0 after a win means
	 * the last level has been finished.
	 */
	static int m_nLevel;
	static String m_sName = "";
	/**
	 * Y of the fence line; soles are reset to it and the monster cat starts sitting on it.
	 */
	static int m_nFenceY;
	/**
	 * True on swimming levels, read from the level data; it picks m_swimCat over m_cat for
	 * movement, painting and the exit test.
	 */
	static boolean m_bSwim;
	static Scene m_scene;
	/**
	 * Always made for a level, even a swimming one, because setKeys writes the key bits only here.
	 */
	static Monster m_cat;
	/**
	 * Non-null only on swimming levels; it moves by the key bits kept on m_cat.
	 */
	static Monster m_swimCat;
	static Monster[] m_monsters;
	/**
	 * Kind of the m_monsters entry at the same index; tick dispatches on it.
	 */
	static int[] m_nKinds;
	/**
	 * MIDI player of the running level, or null; stopSound closes it and clears it.
	 */
	static javax.microedition.media.Player m_player;

	GameProcess()
	{
		setFullScreenMode(true);
	}

	void start()
	{
		// The thread executes run: loading first, then the frame loop.
		new Thread(this).start();
	}

	public void run()
	{
		try
		{
			// The counter is increased only after load returns, so the bar shows finished steps;
			// serviceRepaints waits until each step is painted.
			for (m_nLoaded = 0; m_nLoaded < LOAD_STEPS; )
			{
				load(m_nLoaded);
				m_nLoaded++;
				repaint();
				serviceRepaints();
			}

			// The main menu is built under the monitor so that paint and keyPressed, which are
			// synchronized, cannot run while m_control is being replaced.
			synchronized (this)
			{
				showMainMenu();
			}

			// Frames continue until Game.m_game becomes null. Each frame stamps the time, may
			// tick, paints and sleeps TICK_TIME.
			while (Game.m_game != null)
			{
				m_lThisTickCount = System.currentTimeMillis();

				synchronized (this)
				{
					// A null m_cat means there is no level, and a won or lost level stays frozen
					// until a key restarts it.
					if (m_control == null && m_cat != null && m_nCurrentLevelState == LEVEL_PLAYED)
						tick();
				}

				repaint();
				serviceRepaints();
				Thread.sleep(TICK_TIME);
			}
		}
		catch (Exception e)
		{
			// Any failure in loading or in the loop ends this thread, and with it the ticks and
			// repaints it drives.
			e.printStackTrace();
		}
	}

	/**
	 * Performs one numbered load step. Steps 0, 1, 2 and LOAD_STEPS - 1 are fixed; every other
	 * step preloads image set nStep - 3, so step 5 loads set 2.
	 */
	static void load(int nStep) throws Exception
	{
		switch (nStep)
		{
			case 0:
				Game.pakPreload("gr.pak");
				break;
			case 1:
				Image.preloadGeneral();
				break;
			case 2:
				Game.pakPreload("gr0.pak");
				break;
			case LOAD_STEPS - 1:
				Game.pakPreload(DATA_PAK);
				m_sStrings = Game.readStrings(Game.pakGetStream(DATA_PAK, STRINGS_FILE));
				break;
			default:
				Image.preload(nStep - 3);
				break;
		}
	}

	/**
	 * Advances one frame of the level: the active cat moves, then each monster moves by its kind,
	 * then the active cat's collision rectangle is tested against the exit. A touch reported by a
	 * monster cat or a fish sets LEVEL_LOST, the remaining monsters still move, and the exit test
	 * is skipped once the level is lost.
	 */
	static void tick()
	{
		if (m_bSwim)
			m_swimCat.swcat_process();
		else
			m_cat.cat_process();

		for (int i = 0; i < m_monsters.length; i++)
		{
			switch (m_nKinds[i])
			{
				case KIND_BROOM:
					m_monsters[i].broom_process();
					break;
				case KIND_MCAT:
					if (m_monsters[i].mcat_process())
						m_nCurrentLevelState = LEVEL_LOST;
					break;
				case KIND_FISH:
					if (m_monsters[i].fish_process())
					{
						// On a fish touch the swimming cat gets the shock state and frame
						// sequence; the flag passed is whether its current state is below
						// SWCAT_STATE_LEFT.
						m_swimCat.setStateEx(Monster.SWCAT_STATE_ELSHOCK, Monster.SWCAT_FRSQ_ELSHOCK,
							m_swimCat.getState(Monster.CAT_STATE) < Monster.SWCAT_STATE_LEFT);
						m_nCurrentLevelState = LEVEL_LOST;
					}
					break;
			}
		}

		// The collision rectangle is offset inside the sprite, so the exit test uses the rectangle
		// rather than the whole frame.
		Sprite l_sprite = (m_bSwim ? m_swimCat : m_cat).m_sprite;

		if (m_nCurrentLevelState == LEVEL_PLAYED && m_scene.isExit(l_sprite.m_nX + l_sprite.m_nCollisionRectX,
				l_sprite.m_nY + l_sprite.m_nCollisionRectY, l_sprite.m_nCollisionRectWidth, l_sprite.m_nCollisionRectHeight))
		{
			// The level index is advanced and saved at the moment of winning, so continue starts
			// the next level. Winning index 2 makes it 3, which equals LEVEL_COUNT and wraps to 0,
			// and paint then shows STR_END.
			m_nCurrentLevelState = LEVEL_WON;
			// After the last level the game starts again from the first
			if (++m_nLevel == LEVEL_COUNT)
				m_nLevel = 0;
			save();
		}

		// Music stops whenever play ends during this tick, whether by a win or a loss.
		if (m_nCurrentLevelState != LEVEL_PLAYED)
			stopSound();
	}

	/**
	 * Clears to black, then draws one of three screens: the open control, the loading bar while
	 * there is no scene, or the level. The level view draws the scene, soles on land levels, the
	 * active cat, the monsters, the level number and the name, then a message box once the level
	 * is over.
	 */
	protected synchronized void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);

		if (m_control != null)
			m_control.paint(g);
		else if (m_scene == null)
		{
			g.setColor(Game.PROGRESS_BORDER_COLOR);
			g.drawRect(Game.PROGRESS_X - 1, Game.PROGRESS_Y - 1, Game.PROGRESS_WIDTH + 1, Game.PROGRESS_HEIGHT + 1);
			g.setColor(Game.PROGRESS_COLOR);
			// Bar width follows finished steps: with a width of 90, after 3 of 9 steps it is 90 *
			// 3 / 9 = 30.
			g.fillRect(Game.PROGRESS_X, Game.PROGRESS_Y, Game.PROGRESS_WIDTH * m_nLoaded / LOAD_STEPS, Game.PROGRESS_HEIGHT);
		}
		else
		{
			m_scene.paint(g);

			if (!m_bSwim)
				Monster.soles_draw(g);

			(m_bSwim ? m_swimCat : m_cat).m_sprite.paint(g);

			for (int i = 0; i < m_monsters.length; i++)
				m_monsters[i].m_sprite.paint(g);

			// Level index 0 is drawn as 1.
			Game.drawStringBmp(g, String.valueOf(m_nLevel + 1), 2, 2, Graphics.LEFT | Graphics.TOP,
				Image.get(FONT_FILE), m_sStrings[STR_FONT_CHARS]);
			g.setColor(0xFFFFFF);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString(m_sName, Game.SCREEN_WIDTH - 2, 0, Graphics.RIGHT | Graphics.TOP);

			if (m_nCurrentLevelState != LEVEL_PLAYED)
			{
				g.setColor(0x000080);
				g.fillRect(4, 74, Game.SCREEN_WIDTH - 8, 28);
				g.setColor(0xFFFFFF);
				// A loss shows STR_LOST; a win shows STR_END when m_nLevel has wrapped to 0, which
				// happens after the last level, and STR_WON otherwise.
				g.drawString(m_sStrings[m_nCurrentLevelState == LEVEL_LOST ? STR_LOST : m_nLevel == 0 ? STR_END : STR_WON],
					Game.SCREEN_WIDTH >> 1, 82, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/**
	 * Sends a key to the open control, or to the finished level to restart or leave it, or to the
	 * pause menu on the menu key; any other key sets the cat's key bits.
	 */
	protected synchronized void keyPressed(int nKeyCode)
	{
		if (m_control != null)
			m_control.keyPressedEvent(nKeyCode);
		else if (m_cat == null)
			return;
		else if (m_nCurrentLevelState != LEVEL_PLAYED)
		{
			// The message of a won or lost level stays until a key
			if (m_nCurrentLevelState == LEVEL_WON && m_nLevel == 0)
			{
				// A win that left m_nLevel at 0 finished the last level, so the menu opens instead
				// of level 0. Otherwise startLevel replays a lost level or starts the next one,
				// because m_nLevel was already advanced.
				endLevel();
				showMainMenu();
			}
			else
				startLevel();
		}
		else if (Game.getGameKey(nKeyCode) == Game.KEY_MENU)
			createControl(CONTROL_PAUSE, Control.LIST, "", STR_PAUSE, 2);
		else
			setKeys(nKeyCode, Monster.TRUE);
	}

	protected synchronized void keyReleased(int nKeyCode)
	{
		// Releases clear bits even while a menu is open, as long as a level exists, so a key let
		// go during the pause does not stay held.
		if (m_cat != null)
			setKeys(nKeyCode, Monster.FALSE);
	}

	/**
	 * Maps a key code to a game key and sets or clears that key's KEY_STATES bits on m_cat. Game
	 * keys at or beyond KEY_STATES.length are dropped; a diagonal key sets two bits at once, so
	 * '3' gives UP | RIGHT in LandLevelTest.
	 */
	static void setKeys(int nKeyCode, int nValue)
	{
		int l_nKey = Game.getGameKey(nKeyCode);

		if (l_nKey < KEY_STATES.length)
			m_cat.setState(KEY_STATES[l_nKey], nValue);
	}

	/**
	 * Handles the open control's command according to m_nControl. BACK is ignored on the main
	 * menu, returns from options and help, and resumes on the pause menu; any command confirms the
	 * name field.
	 */
	public void commandAction(Command c, Displayable d)
	{
		boolean l_bBack = c.getCommandType() == Command.BACK;
		// Read first, because createControl and closeControl below replace m_control.
		int l_nSelected = m_control.m_nSelected;

		switch (m_nControl)
		{
			case CONTROL_MAIN:
				if (l_bBack)
					break;

				switch (l_nSelected)
				{
					case 0:
						// Name field with one empty item, given the ten typing strings from
						// STR_POSSIBLE_CHARS.
						createControl(CONTROL_NAME, Control.TEXT_FIELD, m_sStrings[STR_NAME], -1, 1);
						m_control.m_sPossibleChars = new String[10];
						System.arraycopy(m_sStrings, STR_POSSIBLE_CHARS, m_control.m_sPossibleChars, 0, 10);
						break;
					case 1:
						try
						{
							// Reads level, difficulty and name in the order save writes them; any
							// failure leaves the main menu open.
							DataInputStream dis = Game.rsGetStream(RECORD_STORE);
							m_nLevel = dis.readInt();
							m_nComplication = dis.readInt();
							m_sName = dis.readUTF();
							startLevel();
						}
						catch (Exception e)
						{
							// No save yet: the menu stays
						}
						break;
					case 2:
						// Options use the third main menu string as caption, with the current
						// difficulty both checked and selected.
						createControl(CONTROL_OPTIONS, Control.CHOICE_GROUP, m_sStrings[STR_MAIN_MENU + 2], STR_COMPLICATION, 3);
						m_control.m_bChecks[m_nComplication] = true;
						m_control.m_nSelected = m_nComplication;
						break;
					case 3:
						// Help shows every string from STR_HELP to the end of the table.
						createControl(CONTROL_HELP, Control.SCROLL_TEXT, m_sStrings[STR_MAIN_MENU + 3], STR_HELP, m_sStrings.length - STR_HELP);
						break;
					case 4:
						Game.quitApp();
						break;
				}
				break;

			case CONTROL_NAME:
				// A new game always starts at level 0 with whatever name was typed.
				m_sName = m_control.m_sItems[0];
				m_nLevel = 0;
				startLevel();
				break;

			case CONTROL_OPTIONS:
				if (l_bBack)
				{
					showMainMenu();
					break;
				}

				// The checked difficulty, and only it, stays checked
				for (int i = 0; i < m_control.m_nSize; i++)
					m_control.m_bChecks[i] = i == l_nSelected;

				m_nComplication = l_nSelected;
				// Options stay open after a choice; only BACK returns to the main menu.
				break;

			case CONTROL_HELP:
				// Any command returns from help to the main menu.
				showMainMenu();
				break;

			case CONTROL_PAUSE:
				// Closing first lets ticks resume when continue is chosen.
				closeControl();

				if (!l_bBack && l_nSelected == 1)
				{
					endLevel();
					showMainMenu();
				}
				break;
		}
	}

	/**
	 * Shows a full-screen menu of nCount strings from nFirst (an empty item when nFirst is negative)
	 */
	static void createControl(int nControl, int nType, String sCaption, int nFirst, int nCount)
	{
		// Any previous control is disposed first, so at most one is open.
		closeControl();

		Control l_control = new Control(nType, nCount, sCaption, Control.STYLE_ALLIGN_CENTER | Control.STYLE_DRAW_BACKGROUND,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFF00, 0xFFFFFF, 0xFFFF00, 0x4040C0);

		for (int i = 0; i < nCount; i++)
			l_control.append(nFirst < 0 ? "" : m_sStrings[nFirst + i]);

		// Sizes are computed from the appended items, then the control is stretched over the whole
		// screen.
		l_control.calcSizes();
		l_control.m_nWidth = Game.SCREEN_WIDTH;
		l_control.m_nHeight = Game.SCREEN_HEIGHT;
		l_control.m_imFone = Image.get(Control.MENU_FONE).m_images[0];
		// Commands come back to the game canvas, whose commandAction dispatches them.
		l_control.m_commandListener = Game.m_gameProcess;
		// Assigned only after setup, so paint and keys never see a half-built control.
		m_control = l_control;
		m_nControl = nControl;
	}

	static void showMainMenu()
	{
		// Five items whose order commandAction relies on: new game, continue, options, help and
		// exit.
		createControl(CONTROL_MAIN, Control.LIST, "", STR_MAIN_MENU, 5);
	}

	static void closeControl()
	{
		if (m_control != null)
			m_control.dispose();

		m_control = null;
	}

	/**
	 * Builds level m_nLevel from the data pack: the scene, then an int array giving the level
	 * kind, the cat's start and each monster's kind and position. Any previous level is torn down
	 * first. The menu is closed only after the level is built, so a failure before that leaves it
	 * open and prints the stack trace.
	 */
	static void startLevel()
	{
		endLevel();

		try
		{
			DataInputStream dis = Game.pakGetStream(DATA_PAK, LEVEL_FILE + m_nLevel);
			m_scene = new Scene();
			m_scene.load(dis);

			// Kind of the level (0 land, 1 swimming), the cat's start, then kind, x and y of each monster
			int[] l_nData = Game.readInts(dis);
			m_bSwim = l_nData[0] != 0;
			// The land cat is made on every level because it keeps the key bits.
			m_cat = createMonster(KIND_CAT, l_nData[1], l_nData[2]);

			if (m_bSwim)
				m_swimCat = createMonster(KIND_SWCAT, l_nData[1], l_nData[2]);
			else
			{
				Monster.m_imSoles = Image.get(Monster.SOLES_FILE);
				// Soles are reset to the fence line on each land level.
				Monster.soles_reset((short)m_nFenceY);
			}

			// Every three ints after the first three describe one monster: 9 ints give (9 - 3) / 3
			// = 2 monsters, read from indexes 3 to 5 and 6 to 8.
			m_monsters = new Monster[(l_nData.length - 3) / 3];
			m_nKinds = new int[m_monsters.length];

			for (int i = 0; i < m_monsters.length; i++)
			{
				Monster l_monster = m_monsters[i] = createMonster(m_nKinds[i] = l_nData[3 + i * 3], l_nData[4 + i * 3], l_nData[5 + i * 3]);

				switch (m_nKinds[i])
				{
					case KIND_BROOM:
						// Spawn is scheduled from the last frame's time plus an amount that
						// Game.chooseNumber derives from BROOM_SPAWN_TIME and 2.
						l_monster.m_lSpawnTime = m_lThisTickCount + Game.chooseNumber(BROOM_SPAWN_TIME, 2);
						break;
					case KIND_MCAT:
						// The monster cat sits on the fence before its first run
						l_monster.m_sprite.m_nY = m_nFenceY - l_monster.m_sprite.m_nFrH;
						// Sitting time depends on the difficulty, from 0 to 2.
						l_monster.m_lChangeStateTime = m_lThisTickCount + Monster.MCAT_SIT_TIME[m_nComplication];
						break;
					case KIND_FISH:
						l_monster.m_nState = Monster.FISH_STATE_UNDEFINED;
						break;
				}
			}

			// Set before the menu closes, so the next frame ticks the new level.
			m_nCurrentLevelState = LEVEL_PLAYED;
			closeControl();

			try
			{
				// The loop count -1 repeats the music without end.
				m_player = Manager.createPlayer(Game.m_game.getClass().getResourceAsStream(MUSIC_FILE), "audio/midi");
				m_player.setLoopCount(-1);
				m_player.start();
			}
			catch (Throwable thr)
			{
				// A phone that can't play stays silent
			}
		}
		catch (Throwable thr)
		{
			thr.printStackTrace();
		}
	}

	/**
	 * Makes a monster of a kind at x, y. Its image is the kind's flipped-image entry and frames
	 * take that image's frame size; its frame sequences come from pack entry FRSQ_FILE + kind as a
	 * count followed by that many int arrays. The monster starts on sequence 0.
	 */
	static Monster createMonster(int nKind, int nX, int nY) throws Exception
	{
		Image l_image = Image.get(Game.FLIP_IMAGE_ID + KIND_FILE[nKind]);
		Monster l_monster = new Monster(l_image, (short)l_image.m_nFrameWidth, (short)l_image.m_nFrameHeight);
		DataInputStream dis = Game.pakGetStream(DATA_PAK, FRSQ_FILE + nKind);

		l_monster.m_frSq = new int[dis.readShort()][];

		for (int i = 0; i < l_monster.m_frSq.length; i++)
			l_monster.m_frSq[i] = Game.readInts(dis);

		l_monster.m_sprite.setPosition(nX, nY);
		l_monster.setFrameSequence(0);
		return l_monster;
	}

	static void endLevel()
	{
		stopSound();
		Game.disposeArray(m_monsters, Game.ARRAY_MONSTER);
		// Both cats go through the same disposal; either may be null here, as m_swimCat is on land
		// levels.
		Game.disposeArray(new Monster[] {m_cat, m_swimCat}, Game.ARRAY_MONSTER);
		m_monsters = null;
		// A null m_cat stops ticks and in-game key handling until the next level.
		m_cat = m_swimCat = null;

		if (m_scene != null)
			m_scene.dispose();

		m_scene = null;
	}

	/**
	 * A floor id is accepted when the scene number at PARAMS_BASE + id is nonzero, so changing a
	 * parameter changes how that floor behaves.
	 */
	static boolean acceptFloor(short shId)
	{
		return m_scene.getNum(Scene.PARAMS_BASE + shId) != 0;
	}

	/**
	 * Same as acceptFloor, except that the exit id is always refused.
	 */
	static boolean acceptCatch(short shId)
	{
		return shId != EXIT_ID && acceptFloor(shId);
	}

	/**
	 * Writes level, difficulty and name in the order the continue item reads them; a failure only
	 * prints its stack trace.
	 */
	static void save()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(m_nLevel);
			dos.writeInt(m_nComplication);
			dos.writeUTF(m_sName);
			Game.rsSave(RECORD_STORE, baos);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A failed stop is ignored so that close still runs, and the field is cleared so that a second
	 * call does nothing.
	 */
	static void stopSound()
	{
		if (m_player == null)
			return;

		try
		{
			m_player.stop();
		}
		catch (Exception e)
		{
		}

		m_player.close();
		m_player = null;
	}
}
