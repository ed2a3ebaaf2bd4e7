import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionCompleteTest {

	@Test
	public void killingTheBossTalliesAwardsGrenadesSavesAndLeadsToTheNextMission() {
		GameDriver.toPlay(2);
		GameDriver.killBoss();
		GameDriver.waitForStage(12, 1000);
		int grenades = GameCanvas.grenadeCount;
		assertTrue("the boss score counts", GameCanvas.bossScore > 0);
		// the four counts run one after the other (shot, kill, boss, total), one point a frame
		GameDriver.waitFor("needsRedraw", 1, 5000);
		int phase = GameDriver.num("tallyPhase");
		int counted = GameDriver.num("counterValue");
		GameDriver.sleep(300);
		assertTrue("the count runs", GameDriver.num("counterValue") > counted || GameDriver.num("tallyPhase") > phase);
		while (GameDriver.num("tallyPhase") < 4) {
			phase = GameDriver.num("tallyPhase");
			GameDriver.press(GameDriver.FIRE); // a confirm skips the rest of a count
			assertTrue(GameDriver.num("tallyPhase") > phase);
		}
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitForStage(10, 1000);
		assertEquals(grenades + 10, GameCanvas.grenadeCount);
		assertEquals("mission 2 follows mission 1", 1, GameCanvas.currentLevel);

		// what was saved comes back from the record store
		GameCanvas.currentLevel = 0;
		GameCanvas.grenadeCount = 0;
		MapData.loadGame();
		assertEquals(1, GameCanvas.currentLevel);
		assertEquals(grenades + 10, GameCanvas.grenadeCount);
		GameDriver.waitForStage(7, 10000); // the campaign goes on to the mission map
	}
}
