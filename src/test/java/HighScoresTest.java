/*
 * Saves a known high-score table, spoils it in memory, then opens the high-score page to check
 * that the menu reloaded the saved values.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class HighScoresTest {

	@Test
	public void highScoresPageShowsTheSavedTable() {
		GameDriver.start();
		GameDriver.waitForStage(1, 5000);
		MapData.loadGame(); // a first run creates the record store
		int[] saved = { 9000, 7000, 5000, 3000, 1000 };
		System.arraycopy(saved, 0, GameCanvas.topScores, 0, 5);
		MapData.saveGame();
		// With the first and last entries zeroed, only a reload can make the table equal saved
		// again.
		GameCanvas.topScores[0] = GameCanvas.topScores[4] = 0;
		GameDriver.toMenuList(); // the menu loads the saved game
		GameDriver.choose(6);
		GameDriver.waitFor("menuPage", 6, 3000);
		assertArrayEquals(saved, GameCanvas.topScores);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitFor("menuPage", 0, 2000);
	}
}
