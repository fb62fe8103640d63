/*
 * Plays level index 0, a land level, in the running game. Some tests press keys and wait on the
 * game thread; others hold the canvas monitor, which stops ticks, and step the cat by hand.
 * Expected coordinates come from that level's layout and the cat's 16-pixel frame.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

public class LandLevelTest
{
	/**
	 * These bits also serve as masks for getState and setState, as in setState(DOWN, DOWN), which
	 * sets only the down bit.
	 */
	static final int UP = Monster.CAT_STATE_KEY_UP;
	static final int DOWN = Monster.CAT_STATE_KEY_DOWN;
	static final int RIGHT = Monster.CAT_STATE_KEY_RIGHT;

	@Before
	public void setUp() throws Exception
	{
		GameHarness.mainMenu();
	}

	/**
	 * Level 1 with the game thread held: the cat sits at x, y with these keys
	 */
	static Monster cat(int x, int y, int nKeys)
	{
		GameProcess.m_nLevel = 0;
		// Called under the held monitor, so no tick runs on the new level before its position and
		// keys are replaced.
		GameProcess.startLevel();
		Monster cat = GameProcess.m_cat;
		cat.m_sprite.setPosition(x, y);
		// Overwrites the whole state, so earlier key and motion bits are gone.
		cat.m_nState = nKeys;
		return cat;
	}

	static void step(Monster cat, int nTimes)
	{
		for (int i = 0; i < nTimes; i++)
		{
			// A zero frame time makes each call advance a frame instead of waiting for the clock.
			cat.m_lNextFrameTime = 0;
			cat.cat_process();
		}
	}

	static int state(Monster cat)
	{
		// The remainder by CAT_STATE_LEFT drops the facing, so one expected state covers both
		// directions.
		return cat.getState(Monster.CAT_STATE) % Monster.CAT_STATE_LEFT;
	}

	@Test
	public void catIsPlayedWithTheKeysToTheExitAndTheNextLevel() throws Exception
	{
		// CENTRE opens the name field, '8' types t, and CENTRE confirms and starts the first level
		// on the game thread.
		GameHarness.press(new int[] {GameHarness.CENTRE, '8', GameHarness.CENTRE});
		final int nStartX = GameProcess.m_cat.m_sprite.m_nX;
		GameHarness.m_game.keyPressed(GameHarness.RIGHT);
		GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return GameProcess.m_cat.m_sprite.m_nX > nStartX + 8; } });
		GameHarness.m_game.keyReleased(GameHarness.RIGHT);
		// Running right along the ground leaves soles.
		assertTrue(Monster.m_shSoleCount > 0);

		int[] pixels = GameHarness.screen();
		// The pixel at 4, 5 lies inside the level number drawn from 2, 2.
		assertEquals(0xF0F0F0, GameHarness.pixel(pixels, 4, 5));

		synchronized (GameHarness.m_game)
		{
			// Moved under the monitor so that no tick falls between the two coordinates; a held
			// '5' then carries the cat into the exit.
			GameProcess.m_cat.m_sprite.setPosition(112, 80);
		}
		GameHarness.m_game.keyPressed('5');
		GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return GameProcess.m_nCurrentLevelState == GameProcess.LEVEL_WON; } });
		GameHarness.m_game.keyReleased('5');

		DataInputStream dis = Game.rsGetStream(GameProcess.RECORD_STORE);
		// The win has already saved index 1 before any key is pressed.
		assertEquals(1, dis.readInt());
		assertEquals(1, GameProcess.m_nLevel);
		// A key after a win that is not the last starts the next level, which opens with a monster
		// cat, and the name t kept from the typing above.
		GameHarness.press(GameHarness.CENTRE);
		assertEquals(GameProcess.LEVEL_PLAYED, GameProcess.m_nCurrentLevelState);
		assertEquals(GameProcess.KIND_MCAT, GameProcess.m_nKinds[0]);
		assertEquals("t", GameProcess.m_sName);
	}

	@Test
	public void pauseHoldsTheLevelUntilResumeAndLeavesForTheMenu() throws Exception
	{
		// Starts a new game with the name field left empty.
		GameHarness.press(new int[] {GameHarness.CENTRE, GameHarness.CENTRE});
		GameHarness.m_game.keyPressed('6');
		// Right soft is the menu key here and opens pause while '6' is still held.
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertEquals(GameProcess.CONTROL_PAUSE, GameProcess.m_nControl);
		int nX = GameProcess.m_cat.m_sprite.m_nX;
		// No ticks run while paused, so the cat has not moved 300 ms later.
		Thread.sleep(300);
		assertEquals(nX, GameProcess.m_cat.m_sprite.m_nX);

		// CENTRE picks the first pause item and resumes, and the held '6' moves the cat on.
		GameHarness.press(GameHarness.CENTRE);
		assertNull(GameProcess.m_control);
		final int nPausedX = nX;
		GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return GameProcess.m_cat.m_sprite.m_nX > nPausedX; } });
		GameHarness.m_game.keyReleased('6');

		// Pause, DOWN to the second item, select: the level ends and the main menu opens.
		GameHarness.press(new int[] {GameHarness.RIGHT_SOFT, GameHarness.DOWN, GameHarness.CENTRE});
		assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nControl);
		assertNull(GameProcess.m_scene);
	}

	@Test
	public void keysSetAndClearTheCatsKeyBits() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			// keyPressed takes the same monitor again from inside this block. '3' sets up and
			// right, releasing it leaves only DOWN, and CENTRE sets only UP.
			Monster cat = cat(20, 144, 0);
			GameHarness.m_game.keyPressed('3');
			assertEquals(UP | RIGHT, cat.getState(Monster.CAT_STATE_KEY));
			GameHarness.m_game.keyPressed(GameHarness.DOWN);
			GameHarness.m_game.keyReleased('3');
			assertEquals(DOWN, cat.getState(Monster.CAT_STATE_KEY));
			GameHarness.m_game.keyReleased(GameHarness.DOWN);
			GameHarness.m_game.keyPressed(GameHarness.CENTRE);
			assertEquals(UP, cat.getState(Monster.CAT_STATE_KEY));
		}
	}

	@Test
	public void catRunsAndStopsAtTheWall() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			// Ten steps right from x 100 reach the right wall, where the cat sits and its
			// right-key bit is cleared.
			Monster cat = cat(100, 144, RIGHT);
			step(cat, 10);
			assertEquals(GameProcess.m_scene.m_nRight - 16, cat.m_sprite.m_nX);
			assertEquals(Monster.CAT_STATE_SIT, state(cat));
			assertEquals(0, cat.getState(RIGHT));
		}
	}

	@Test
	public void catJumpsAndLandsOnAHigherFloor() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			// Holding up from y 144 jumps, and twenty steps land it on the floor at 128, so the
			// 16-pixel cat's top is at 112.
			Monster cat = cat(20, 144, UP);
			step(cat, 20);
			assertEquals(Monster.CAT_STATE_SIT, state(cat));
			assertEquals(128 - 16, cat.m_sprite.m_nY);
		}
	}

	@Test
	public void catHangsOnAHoldAndJumpsOn() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			// From y 112 the jump catches a hold and hangs with its top at 72.
			Monster cat = cat(20, 112, UP);
			step(cat, 12);
			assertEquals(Monster.CAT_STATE_HANG, state(cat));
			assertEquals(72, cat.m_sprite.m_nY);

			// Up plus right jumps off the hold; once up is cleared, the cat lands with its top at
			// 80.
			cat.setState(Monster.CAT_STATE_KEY, UP | RIGHT);
			step(cat, 1);
			cat.setState(UP, 0);
			for (int i = 0; i < 30 && state(cat) == Monster.CAT_STATE_JUMP; i++)
				step(cat, 1);
			assertEquals(96 - 16, cat.m_sprite.m_nY);
		}
	}

	@Test
	public void catDropsThroughAFloorButASpecialFloorDecidesByItsParam() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			// A first step settles the sitting cat, then down drops it from 112 through the floor
			// to 144.
			Monster cat = cat(20, 112, 0);
			step(cat, 1);
			cat.setState(DOWN, DOWN);
			step(cat, 12);
			assertEquals(144, cat.m_sprite.m_nY);

			cat = cat(70, 80, 0);
			step(cat, 1);
			cat.setState(DOWN, DOWN);
			cat.m_lNextFrameTime = 0;
			// On the special floor at x 70 the cat stays at 80 while that floor's parameter is
			// zero; setting m_params[1] lets it drop to 144.
			assertFalse(cat.cat_process());
			step(cat, 12);
			assertEquals(80, cat.m_sprite.m_nY);

			GameProcess.m_scene.m_params[1] = 1;
			step(cat, 12);
			assertEquals(144, cat.m_sprite.m_nY);
		}
	}

	@Test
	public void specialCatchIsHeldByItsParamAndTheExitNever() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			// Jumping at x 66 catches the special hold and hangs at 52, but with m_params[2]
			// cleared the cat lands back at 80 instead.
			Monster cat = cat(66, 80, UP);
			step(cat, 12);
			assertEquals(Monster.CAT_STATE_HANG, state(cat));
			assertEquals(52, cat.m_sprite.m_nY);

			cat = cat(66, 80, UP);
			GameProcess.m_scene.m_params[2] = 0;
			step(cat, 30);
			assertEquals(Monster.CAT_STATE_SIT, state(cat));
			assertEquals(80, cat.m_sprite.m_nY);

			// The exit id is refused whatever its parameter.
			assertFalse(GameProcess.acceptCatch(GameProcess.EXIT_ID));
		}
	}

	@Test
	public void solesAreLeftOnlyOnTheFenceLine() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			// Starting on the fence line at x 40, four steps leave three soles stored relative to
			// m_shSoleCatY, the fence y minus 16; at y 112, off that line, no more are added.
			Monster cat = cat(40, 144, RIGHT);
			assertEquals(0, Monster.m_shSoleCount);
			step(cat, 4);
			assertEquals(3, Monster.m_shSoleCount);
			assertEquals(GameProcess.m_nFenceY - 16, Monster.m_shSoleCatY);

			GameProcess.m_cat.m_sprite.setPosition(0, 112);
			step(cat, 4);
			assertEquals(3, Monster.m_shSoleCount);
		}
	}

	@Test
	public void broomSweepsTheOldestSoleThenKicksTheCat() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			Monster cat = cat(20, 144, RIGHT);
			step(cat, 3);
			// Each sole packs its x in the low byte and its y offset from m_shSoleCatY above it;
			// nOldest is the entry just before m_shLastSole.
			int nNewest = Monster.m_shSoles[Monster.m_shLastSole];
			int nOldest = Monster.m_shSoles[Monster.m_shLastSole - 1];

			Monster broom = GameProcess.m_monsters[0];
			// A zero spawn time lets the broom act at once. Placed 2 pixels up and left of that
			// sole, it sweeps, then flies, leaving only the newest sole.
			broom.m_lSpawnTime = 0;
			broom.m_sprite.setPosition((nOldest & 0xFF) - 2, Monster.m_shSoleCatY + (nOldest >> 8) - 2);
			stepBroom(broom, 1);
			assertEquals(Monster.BROOM_STATE_SWEEP, broom.m_nState);
			stepBroom(broom, 4);
			assertEquals(Monster.BROOM_STATE_FLY, broom.m_nState);
			assertEquals(1, Monster.m_shSoleCount);
			assertEquals(nNewest, Monster.m_shSoles[Monster.m_shLastSole]);

			// With no soles left, the broom placed on the cat kicks it into a jump at CAT_KICK_VY.
			Monster.m_shSoleCount = 0;
			broom.m_sprite.setPosition(cat.m_sprite.m_nX, cat.m_sprite.m_nY);
			stepBroom(broom, 2);
			assertEquals(Monster.BROOM_STATE_KICK, broom.m_nState);
			assertEquals(Monster.CAT_STATE_JUMP, state(cat));
			assertEquals(Monster.CAT_KICK_VY, cat.m_nVy);
		}
	}

	static void stepBroom(Monster broom, int nTimes)
	{
		for (int i = 0; i < nTimes; i++)
		{
			broom.m_lNextFrameTime = 0;
			broom.broom_process();
		}
	}
}
