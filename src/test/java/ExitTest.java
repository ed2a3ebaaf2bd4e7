/*
 * Checks the exit flow from menu item 8: SOFT_RIGHT goes back to the menu list, and SOFT_LEFT
 * leads to the more-games page, where quitting ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitAsksThenOffersMoreGamesAndQuittingEndsTheMidlet() {
		GameDriver.toMenuList();
		GameDriver.choose(8);
		GameDriver.waitForStage(16, 3000);
		assertEquals(0, GameDriver.num("exitMenuPage"));
		GameDriver.press(GameDriver.SOFT_RIGHT); // back: stay in the game
		GameDriver.waitForStage(3, 2000);
		GameDriver.waitFor("menuPhase", 4, 2000);
		GameDriver.choose(8);
		GameDriver.waitForStage(16, 3000);
		GameDriver.press(GameDriver.SOFT_LEFT); // confirm leaving: the more-games page
		assertEquals(1, GameDriver.num("exitMenuPage"));
		GameDriver.display().keyPressed(GameDriver.SOFT_RIGHT); // quit without the platform request
		GameDriver.sleep(500);
		// The frame loop has stopped, and the emulator no longer holds this MIDlet as the current
		// one.
		assertFalse((Boolean) GameDriver.get("loopRunning"));
		assertNotSame(GameDriver.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
