/*
 * Checks that choosing exit with UP then CENTRE, which wraps to the last main menu item, clears
 * Game.m_game and leaves level 2, difficulty 0 and the name in the record store.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitSavesAndClosesTheGame() throws Exception
	{
		GameHarness.mainMenu();
		GameProcess.m_nLevel = 2;
		GameProcess.m_sName = "Tom";

		GameHarness.press(new int[] {GameHarness.UP, GameHarness.CENTRE});

		assertNull(Game.m_game);
		DataInputStream dis = Game.rsGetStream(GameProcess.RECORD_STORE);
		assertEquals(2, dis.readInt());
		assertEquals(0, dis.readInt());
		assertEquals("Tom", dis.readUTF());
	}
}
