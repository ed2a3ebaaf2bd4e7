/*
 * Starts a new game from the menu list and confirms through every screen into play, then checks
 * the first mission's level, controls dialog and full health.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void newGameRunsIntroCutsceneMissionMapAndLoadingIntoPlay() {
		GameDriver.toMenuList();
		GameDriver.choose(1);
		GameDriver.waitFor("menuPage", 1, 3000);
		String stages = GameDriver.pressUntilStage(GameDriver.FIRE, 9, 180000);
		// A pattern with no regex symbols must equal the visited-stage string exactly, so a
		// skipped or extra screen fails.
		assertTrue(stages, stages.matches("3 4 5 6 7 15 8 9"));
		assertEquals(2, GameCanvas.currentLevel);
		assertTrue("the controls dialog was shown on the first mission", (Boolean) GameDriver.get("briefingShown"));
		assertEquals(500, GameDriver.player().hitPoints);
	}
}
