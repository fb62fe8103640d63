/*
 * Covers level index 1, with a monster cat on the fence, and index 2, a swimming level with fish.
 * Some tests save and continue through the menu, then let the game thread run until the level
 * state changes. Others hold the canvas monitor, build the level with startLevel and advance one
 * monster by hand. The difficulty picks the monster cat's sitting time and the fish speed.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class MonsterLevelTest
{
	@Before
	public void setUp() throws Exception
	{
		GameHarness.mainMenu();
	}

	/**
	 * Continues the saved level through the main menu
	 */
	static void continueLevel(int nLevel, int nComplication) throws Exception
	{
		GameProcess.m_nLevel = nLevel;
		GameProcess.m_nComplication = nComplication;
		GameProcess.m_sName = "t";
		// Saving first makes continue, DOWN then CENTRE, load exactly this level and difficulty.
		GameProcess.save();
		GameHarness.press(new int[] {GameHarness.DOWN, GameHarness.CENTRE});
		assertEquals(nLevel, GameProcess.m_nLevel);
	}

	static void waitForLevelState(final int nState) throws Exception
	{
		// Polls until the game thread sets the state, failing after twenty seconds.
		GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return GameProcess.m_nCurrentLevelState == nState; } });
	}

	static void step(Monster monster, int nKind)
	{
		// A zero frame time makes the call act at once; any kind other than MCAT or FISH runs as
		// the swimming cat.
		monster.m_lNextFrameTime = 0;

		if (nKind == GameProcess.KIND_MCAT)
			monster.mcat_process();
		else if (nKind == GameProcess.KIND_FISH)
			monster.fish_process();
		else
			monster.swcat_process();
	}

	@Test
	public void monsterCatTouchLosesAndTheLevelStartsAgain() throws Exception
	{
		continueLevel(1, 2);
		Monster mcat = GameProcess.m_monsters[0];
		// The monster cat starts with its feet on the fence line.
		assertEquals(GameProcess.m_nFenceY, mcat.m_sprite.m_nY + mcat.m_sprite.m_nFrH);
		// On difficulty 2 the game thread runs until the monster cat touches the cat.
		waitForLevelState(GameProcess.LEVEL_LOST);
		// 6, 76 lies inside the dark blue message box drawn from 4, 74.
		assertEquals(0x000080, GameHarness.pixel(GameHarness.screen(), 6, 76));

		// A key after a loss restarts the same level with new monsters.
		GameHarness.press(GameHarness.CENTRE);
		assertEquals(GameProcess.LEVEL_PLAYED, GameProcess.m_nCurrentLevelState);
		assertEquals(1, GameProcess.m_nLevel);
		assertNotSame(mcat, GameProcess.m_monsters[0]);
	}

	@Test
	public void swimmingToTheExitEndsTheGame() throws Exception
	{
		continueLevel(2, 0);
		synchronized (GameHarness.m_game)
		{
			// Monsters are removed under the monitor so that only reaching the exit can end the
			// level.
			GameProcess.m_monsters = new Monster[0];
			GameProcess.m_nKinds = new int[0];
		}
		// Right and down swim to the exit; winning the last level wraps the index to 0.
		GameHarness.m_game.keyPressed(GameHarness.RIGHT);
		GameHarness.m_game.keyPressed(GameHarness.DOWN);
		waitForLevelState(GameProcess.LEVEL_WON);
		GameHarness.m_game.keyReleased(GameHarness.RIGHT);
		GameHarness.m_game.keyReleased(GameHarness.DOWN);
		assertEquals(0, GameProcess.m_nLevel);

		// After the final win a key opens the main menu and the level is torn down.
		GameHarness.press(GameHarness.CENTRE);
		assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nControl);
		assertNull(GameProcess.m_scene);
	}

	@Test
	public void fishTouchShocksTheCatAndLoses() throws Exception
	{
		continueLevel(2, 0);
		Monster swimCat = GameProcess.m_swimCat;
		synchronized (GameHarness.m_game)
		{
			// The fish is placed two pixels from the cat, so the next tick reports a touch.
			swimCat.m_sprite.setPosition(60, 60);
			GameProcess.m_monsters[0].m_sprite.setPosition(62, 62);
		}
		waitForLevelState(GameProcess.LEVEL_LOST);
		assertEquals(Monster.SWCAT_STATE_ELSHOCK, swimCat.getState(Monster.CAT_STATE));
		assertSame(swimCat.m_frSq[Monster.SWCAT_FRSQ_ELSHOCK], swimCat.m_sprite.m_frameSequence);

		GameHarness.press(GameHarness.CENTRE);
		assertEquals(GameProcess.LEVEL_PLAYED, GameProcess.m_nCurrentLevelState);
		assertEquals(2, GameProcess.m_nLevel);
	}

	@Test
	public void monsterCatRunsAtTheCatTurnsAtWallsAndSitsForItsDifficulty() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			GameProcess.m_nLevel = 1;
			GameProcess.startLevel();
			Monster mcat = GameProcess.m_monsters[0];
			int nRight = GameProcess.m_scene.m_nRight - mcat.m_sprite.m_nFrW;

			// A past change time ends the sit, and the monster cat runs toward the cat, here to
			// the left.
			mcat.m_lChangeStateTime = 0;
			step(mcat, GameProcess.KIND_MCAT);
			assertEquals(Monster.MCAT_STATE_RUN_LEFT, mcat.m_nState);

			// Running right 3 pixels short of the limit, one step clamps it to the limit and turns
			// it left with negated speed; the far change time keeps it from sitting.
			mcat.m_nState = Monster.MCAT_STATE_RUN;
			mcat.m_nVx = Monster.MCAT_V;
			mcat.m_sprite.m_nX = nRight - 3;
			mcat.m_lChangeStateTime = Long.MAX_VALUE;
			step(mcat, GameProcess.KIND_MCAT);
			assertEquals(nRight, mcat.m_sprite.m_nX);
			assertEquals(Monster.MCAT_STATE_RUN_LEFT, mcat.m_nState);
			assertEquals(-Monster.MCAT_V, mcat.m_nVx);

			// The same at the left limit turns it back to the right.
			mcat.m_sprite.m_nX = GameProcess.m_scene.m_nLeft + 3;
			step(mcat, GameProcess.KIND_MCAT);
			assertEquals(GameProcess.m_scene.m_nLeft, mcat.m_sprite.m_nX);
			assertEquals(Monster.MCAT_STATE_RUN, mcat.m_nState);

			// On difficulty 2, each of twenty runs that time out sits facing left for less than
			// MCAT_SIT_TIME[2].
			GameProcess.m_nComplication = 2;
			for (int i = 0; i < 20; i++)
			{
				mcat.m_nState = Monster.MCAT_STATE_RUN_LEFT;
				mcat.m_nVx = -Monster.MCAT_V;
				mcat.m_lChangeStateTime = 0;
				step(mcat, GameProcess.KIND_MCAT);
				assertEquals(Monster.MCAT_STATE_SIT_LEFT, mcat.m_nState);
				assertTrue(mcat.m_lChangeStateTime - GameProcess.m_lThisTickCount < Monster.MCAT_SIT_TIME[2]);
			}
		}
	}

	@Test
	public void fishTakeTheirDifficultysSpeedAndBounceOffTheSidesAndTheFloorLine() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			GameProcess.m_nLevel = 2;
			GameProcess.m_nComplication = 2;
			GameProcess.startLevel();
			Monster fish = GameProcess.m_monsters[0];
			Scene scene = GameProcess.m_scene;
			// The first step of an undefined fish gives it difficulty 2's horizontal speed.
			step(fish, GameProcess.KIND_FISH);
			assertEquals(Monster.FISH_VX[2], Math.abs(fish.m_nVx));

			// no new heading while the fish bounce
			Game.l_random = new Random() { public int nextInt() { return 2; } };
			// One pixel inside the right limit and the floor line, a fish moving right 3 and up 2
			// would cross both; the step clamps it to both, reverses both speeds and turns it
			// left.
			fish.m_nVx = 3;
			fish.m_nVy = -2;
			fish.m_sprite.setPosition(scene.m_nRight - fish.m_sprite.m_nFrW - 1, scene.m_nTop + Monster.FISH_FLOOR + 1);
			step(fish, GameProcess.KIND_FISH);
			assertEquals(scene.m_nRight - fish.m_sprite.m_nFrW, fish.m_sprite.m_nX);
			assertEquals(scene.m_nTop + Monster.FISH_FLOOR, fish.m_sprite.m_nY);
			assertEquals(-3, fish.m_nVx);
			assertEquals(2, fish.m_nVy);
			assertEquals(Monster.FISH_STATE_SWIM_LEFT, fish.m_nState);

			// The same at the left side and the bottom reverses both speeds back.
			fish.m_sprite.setPosition(scene.m_nLeft + 1, scene.m_nBottom - fish.m_sprite.m_nFrH - 1);
			step(fish, GameProcess.KIND_FISH);
			// Restores real randomness for later tests.
			Game.l_random = new Random();
			assertEquals(scene.m_nLeft, fish.m_sprite.m_nX);
			assertEquals(scene.m_nBottom - fish.m_sprite.m_nFrH, fish.m_sprite.m_nY);
			assertEquals(3, fish.m_nVx);
			assertEquals(-2, fish.m_nVy);
		}
	}

	@Test
	public void swimmingCatFollowsTheKeysAndStaysInsideTheScene() throws Exception
	{
		synchronized (GameHarness.m_game)
		{
			GameProcess.m_nLevel = 2;
			GameProcess.startLevel();
			Monster swimCat = GameProcess.m_swimCat;
			Scene scene = GameProcess.m_scene;

			// The swimming cat reads the key bits kept on m_cat.
			GameProcess.m_cat.m_nState = Monster.CAT_STATE_KEY_LEFT | Monster.CAT_STATE_KEY_UP;
			step(swimCat, GameProcess.KIND_SWCAT);
			assertEquals(Monster.SWCAT_STATE_SWIM_LEFT, swimCat.getState(Monster.CAT_STATE));
			// One pixel inside the top-left corner, a left-up step is clamped to the corner.
			swimCat.m_sprite.setPosition(scene.m_nLeft + 1, scene.m_nTop + 1);
			step(swimCat, GameProcess.KIND_SWCAT);
			assertEquals(scene.m_nLeft, swimCat.m_sprite.m_nX);
			assertEquals(scene.m_nTop, swimCat.m_sprite.m_nY);

			GameProcess.m_cat.m_nState = Monster.CAT_STATE_KEY_RIGHT | Monster.CAT_STATE_KEY_DOWN;
			// The same at the bottom-right corner with right and down.
			swimCat.m_sprite.setPosition(scene.m_nRight - swimCat.m_sprite.m_nFrW - 1, scene.m_nBottom - swimCat.m_sprite.m_nFrH - 1);
			step(swimCat, GameProcess.KIND_SWCAT);
			assertEquals(scene.m_nRight - swimCat.m_sprite.m_nFrW, swimCat.m_sprite.m_nX);
			assertEquals(scene.m_nBottom - swimCat.m_sprite.m_nFrH, swimCat.m_sprite.m_nY);
		}
	}
}
