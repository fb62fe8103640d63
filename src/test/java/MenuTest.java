/*
 * Works the menus by key presses on the running game, each test starting at the main menu. The
 * item order is the one commandAction follows, and UP wraps from the first item to the last, so UP
 * twice reaches help.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
	@Before
	public void setUp() throws Exception
	{
		GameHarness.mainMenu();
	}

	/**
	 * Returns the name field's only item after the keys.
	 */
	static String typed(int[] keys)
	{
		GameHarness.press(keys);
		return GameProcess.m_control.m_sItems[0];
	}

	@Test
	public void newGameAsksTheNameAndStartsLevelOne() throws Exception
	{
		GameHarness.press(GameHarness.CENTRE);
		assertEquals(Control.TEXT_FIELD, GameProcess.m_control.m_nType);
		// '8' types t, then three '6' presses within a second cycle to o.
		assertEquals("to", typed(new int[] {'8', '6', '6', '6'}));
		GameHarness.press(GameHarness.CENTRE);

		assertNull(GameProcess.m_control);
		assertEquals(0, GameProcess.m_nLevel);
		assertEquals("to", GameProcess.m_sName);
		assertNotNull(GameProcess.m_scene);
		assertEquals(GameProcess.LEVEL_PLAYED, GameProcess.m_nCurrentLevelState);
	}

	@Test
	public void nameFieldTypesCyclesRecasesAndErases() throws Exception
	{
		GameHarness.press(GameHarness.CENTRE);
		// the same key again within a second cycles its letters and wraps to the first
		assertEquals("c", typed(new int[] {'2', '2', '2'}));
		assertEquals("a", typed(new int[] {'2', '2'}));
		// another key starts a new letter, '5' types and does not confirm
		assertEquals("aj", typed(new int[] {'5'}));
		// '#' recases the last letter within a second and the letters after it
		assertEquals("aJ", typed(new int[] {'#'}));
		// After waiting past a second, '3' starts a new letter in the case set by '#', giving D.
		Thread.sleep(1300);
		assertEquals("aJD", typed(new int[] {'3'}));
		// after a second the same key starts a new letter
		Thread.sleep(1300);
		assertEquals("aJDD", typed(new int[] {'3'}));
		// left soft erases, and an empty field stays empty
		assertEquals("", typed(new int[] {GameHarness.LEFT_SOFT, GameHarness.LEFT_SOFT, GameHarness.LEFT_SOFT, GameHarness.LEFT_SOFT, GameHarness.LEFT_SOFT}));
		// Erasing never leaves the name field.
		assertEquals(GameProcess.CONTROL_NAME, GameProcess.m_nControl);
	}

	@Test
	public void optionsKeepOneDifficultyChecked() throws Exception
	{
		// Reset so that options open with the first difficulty checked.
		GameProcess.m_nComplication = 0;
		GameHarness.press(new int[] {GameHarness.DOWN, GameHarness.DOWN, GameHarness.CENTRE});
		assertEquals(Control.CHOICE_GROUP, GameProcess.m_control.m_nType);
		assertArrayEquals(new boolean[] {true, false, false}, GameProcess.m_control.m_bChecks);

		// DOWN, DOWN, CENTRE checks the third difficulty and sets the difficulty to 2, and the
		// options stay open.
		GameHarness.press(new int[] {GameHarness.DOWN, GameHarness.DOWN, GameHarness.CENTRE});
		assertArrayEquals(new boolean[] {false, false, true}, GameProcess.m_control.m_bChecks);
		assertEquals(2, GameProcess.m_nComplication);
		// selecting the checked one again keeps it checked
		GameHarness.press(GameHarness.CENTRE);
		assertArrayEquals(new boolean[] {false, false, true}, GameProcess.m_control.m_bChecks);

		// Left soft is BACK; reopening options shows the kept choice checked and selected.
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nControl);
		GameHarness.press(new int[] {GameHarness.DOWN, GameHarness.DOWN, GameHarness.CENTRE});
		assertArrayEquals(new boolean[] {false, false, true}, GameProcess.m_control.m_bChecks);
		assertEquals(2, GameProcess.m_control.m_nSelected);
	}

	@Test
	public void helpScrollsToItsLastLineAndBack() throws Exception
	{
		GameHarness.press(new int[] {GameHarness.UP, GameHarness.UP, GameHarness.CENTRE});
		assertEquals(Control.SCROLL_TEXT, GameProcess.m_control.m_nType);
		// One paint lets the control work out how many lines fit.
		GameHarness.screen();
		int nVisible = GameProcess.m_control.m_nVisibleItemsCount;
		int nLines = GameProcess.m_control.m_nSize;
		assertTrue(nVisible < nLines);

		// One DOWN per line overshoots, yet the top line stops at the line count minus the visible
		// lines.
		for (int i = 0; i < nLines; i++)
			GameHarness.press(GameHarness.DOWN);
		assertEquals(nLines - nVisible, GameProcess.m_control.m_nTopLine);

		// '2' scrolls back the same way and stops at 0.
		for (int i = 0; i < nLines; i++)
			GameHarness.press('2');
		assertEquals(0, GameProcess.m_control.m_nTopLine);

		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nControl);
	}

	@Test
	public void continueStartsTheSavedLevelAndStaysWithNoSave() throws Exception
	{
		try
		{
			// Removing the store leaves continue with no save; the exception when the store does
			// not exist is ignored.
			RecordStore.deleteRecordStore(GameProcess.RECORD_STORE);
		}
		catch (Exception e)
		{
		}
		// With no record, continue keeps the menu with item 1 selected and no scene.
		GameHarness.press(new int[] {GameHarness.DOWN, GameHarness.CENTRE});
		assertEquals(GameProcess.CONTROL_MAIN, GameProcess.m_nControl);
		assertEquals(1, GameProcess.m_control.m_nSelected);
		assertNull(GameProcess.m_scene);

		GameProcess.m_nLevel = 1;
		GameProcess.m_nComplication = 2;
		GameProcess.m_sName = "Tom";
		// Fields are cleared after saving, so the values asserted after continue come from the
		// record.
		GameProcess.save();
		GameProcess.m_nLevel = GameProcess.m_nComplication = 0;
		GameProcess.m_sName = "";

		GameHarness.press(GameHarness.CENTRE);
		assertNull(GameProcess.m_control);
		assertEquals(1, GameProcess.m_nLevel);
		assertEquals(2, GameProcess.m_nComplication);
		assertEquals("Tom", GameProcess.m_sName);
		// Level index 1 begins with a monster cat.
		assertEquals(GameProcess.KIND_MCAT, GameProcess.m_nKinds[0]);
	}
}
