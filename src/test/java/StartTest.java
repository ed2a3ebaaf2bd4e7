/*
 * Declines sound with the right soft key, then expects choice 1, the menu reaching phase 4, and no
 * music player at all.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {

	@Test
	public void soundPromptThenLogosThenMainMenu() {
		GameDriver.start();
		GameDriver.waitForStage(1, 5000);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		assertEquals(1, GameDriver.num("musicChoice"));
		GameDriver.waitForStage(3, 20000);
		GameDriver.waitFor("menuPhase", 4, 10000);
		assertNull(GameDriver.get("musicPlayer"));
	}
}
