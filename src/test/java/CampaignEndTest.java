import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CampaignEndTest {

	@Test
	public void winningTheLastMissionEntersTheScoreShowsTheEndingAndUnlocksLevelSelect() {
		GameDriver.toPlay(4);
		GameCanvas.shotScore = 4321; // the shot score the campaign has gathered
		GameDriver.killBoss();
		GameDriver.waitForStage(12, 1000);
		int score = GameCanvas.score;
		// a full table: the score goes in at the top and the others move down one
		int[] table = { score - 10, score - 20, score - 30, score - 40, score - 50 };
		System.arraycopy(table, 0, GameCanvas.topScores, 0, 5);
		while (GameDriver.num("tallyPhase") < 4)
			GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitForStage(14, 5000); // the ending
		assertTrue("level select is unlocked", GameCanvas.levelSelectUnlocked);
		assertEquals("the score heads the high-score table", score, GameCanvas.topScores[0]);
		assertArrayEquals(new int[] { score, score - 10, score - 20, score - 30, score - 40 }, GameCanvas.topScores);
		GameDriver.waitForStage(3, 60000); // the ending returns to the menu
		GameDriver.waitFor("menuPhase", 4, 10000);

		GameDriver.choose(3);
		GameDriver.waitFor("menuPage", 3, 3000);
		GameDriver.waitFor("textDone", 1, 60000);
		GameDriver.press(54); // 6: the next mission in the list
		assertEquals(1, GameDriver.num("selectedLevel"));
		GameDriver.pressUntilStage(GameDriver.FIRE, 9, 60000);
		assertTrue((Boolean) GameDriver.get("playingChosenLevel"));
		assertTrue("the second mission's boss is loaded", ((Player2[]) GameDriver.get("spriteTemplates"))[18] != null);
	}
}
