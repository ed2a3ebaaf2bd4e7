/*
 * Checks that a host pause drops the music player and leaves the choice at 1, the value the music
 * page uses for off, and that covering the canvas with another screen pauses play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LifecycleTest {

	@Test
	public void pauseAppStopsTheMusicAndHidingTheCanvasPausesPlay() {
		GameDriver.start();
		GameDriver.waitForStage(1, 5000);
		GameDriver.press(GameDriver.SOFT_LEFT); // music on
		GameDriver.toPlay(2);
		Player player = (Player) GameDriver.get("musicPlayer");
		assertEquals(Player.STARTED, player.getState());
		MIDletBridge.getMIDletAccess(GameDriver.midlet).pauseApp(); // as the host pauses it
		assertNull(GameDriver.get("musicPlayer"));
		// The choice reads 1 even though music was switched on before play.
		assertEquals(1, GameDriver.num("musicChoice"));

		assertTrue((Boolean) GameDriver.get("active"));
		Display display = Display.getDisplay(GameDriver.midlet);
		display.setCurrent(new Form("call")); // another screen hides the canvas
		GameDriver.sleep(300);
		display.setCurrent(GameMIDlet.canvas);
		GameDriver.sleep(300);
		// Once the canvas is shown again, play stays paused with the pause menu on item 0, still
		// at stage 9.
		assertFalse((Boolean) GameDriver.get("active"));
		assertEquals(0, GameDriver.num("pauseItem"));
		assertEquals(9, GameDriver.stage());
	}
}
