import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionCompleteTest {

	@Test
	public void killingTheBossTalliesAwardsGrenadesSavesAndLeadsToTheNextMission() {
		GameDriver.toPlay(2);
		GameDriver.killBoss();
		GameDriver.waitForStage(12, 1000);
		int grenades = GameCanvas.mode;
		assertTrue("the boss score counts", GameCanvas.bonus2 > 0);
		// the four counts run one after the other (shot, kill, boss, total), one point a frame
		GameDriver.waitFor("needsRedraw", 1, 5000);
		int phase = GameDriver.num("bossPhase");
		int counted = GameDriver.num("counterValue");
		GameDriver.sleep(300);
		assertTrue("the count runs", GameDriver.num("counterValue") > counted || GameDriver.num("bossPhase") > phase);
		while (GameDriver.num("bossPhase") < 4) {
			phase = GameDriver.num("bossPhase");
			GameDriver.press(GameDriver.FIRE); // a confirm skips the rest of a count
			assertTrue(GameDriver.num("bossPhase") > phase);
		}
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitForStage(10, 1000);
		assertEquals(grenades + 10, GameCanvas.mode);
		assertEquals("mission 2 follows mission 1", 1, GameCanvas.difficulty);

		// what was saved comes back from the record store
		GameCanvas.difficulty = 0;
		GameCanvas.mode = 0;
		MapData.loadGame();
		assertEquals(1, GameCanvas.difficulty);
		assertEquals(grenades + 10, GameCanvas.mode);
		GameDriver.waitForStage(7, 10000); // the campaign goes on to the mission map
	}
}
