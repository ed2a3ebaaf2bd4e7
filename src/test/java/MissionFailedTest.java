import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MissionFailedTest {

	/** Leaves the player to the enemies with one point of health. */
	private static void die() {
		GameDriver.player().hitPoints = 1;
		long end = System.currentTimeMillis() + 60000;
		while (GameDriver.stage() == 9) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the player survived");
			GameDriver.hold(50, 300); // walk up into the soldiers
		}
		GameDriver.waitForStage(11, 1000);
	}

	@Test
	public void deathShowsTheFailureScreenRetryReturnsToTheMissionAndBackToTheMenu() {
		GameDriver.toPlay(2);
		die();
		GameDriver.waitFor("failedShown", 1, 5000);
		GameDriver.press(GameDriver.FIRE); // retry
		GameDriver.waitForStage(7, 5000); // the mission's map, then the mission again
		assertEquals(2, GameCanvas.currentLevel);
		GameDriver.pressUntilStage(GameDriver.FIRE, 9, 120000);
		die();
		GameDriver.press(GameDriver.SOFT_RIGHT); // back
		GameDriver.waitForStage(3, 20000);
	}
}
