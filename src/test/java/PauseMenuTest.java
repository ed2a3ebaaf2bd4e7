import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {

	private static boolean active() {
		return (Boolean) GameDriver.get("active");
	}

	/** From the open pause menu, highlights the item and confirms it. */
	private static void pick(int item) {
		while (GameDriver.num("pauseCursor") != item)
			GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
	}

	@Test
	public void pauseMenuResumesShowsHelpTogglesMusicAndQuitsThroughItsConfirmation() {
		GameDriver.toPlay(2);
		assertTrue(active());
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertFalse(active());
		int frame = GameDriver.num("frameCount");
		int x = GameDriver.player().getPosX();
		GameDriver.press(54); // play is frozen while the menu is open
		assertEquals(x, GameDriver.player().getPosX());
		assertTrue(GameDriver.num("frameCount") > frame);

		pick(2); // help page, any key goes back
		assertEquals(2, GameDriver.num("pauseItem"));
		GameDriver.press(49);
		assertEquals(0, GameDriver.num("pauseItem"));

		pick(3); // music on/off
		assertEquals(3, GameDriver.num("pauseItem"));
		GameDriver.press(54);
		assertEquals(0, GameDriver.num("musicChoice"));
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertEquals(0, GameDriver.num("pauseItem"));

		pick(1); // resume, with the music now on
		GameDriver.waitFor("pauseItem", 1, 1000);
		assertTrue(active());
		GameDriver.sleep(300);
		assertTrue(GameDriver.get("musicPlayer") != null);

		GameDriver.press(GameDriver.SOFT_LEFT);
		pick(4); // quit asks first; back returns to the paused game
		GameDriver.waitForStage(18, 1000);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitForStage(9, 1000);
		assertFalse(active());
		pick(4);
		GameDriver.waitForStage(18, 1000);
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.waitForStage(3, 20000);
	}
}
