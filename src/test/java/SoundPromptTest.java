/*
 * Answers the sound prompt with the left soft key, then expects choice 0 and a started music
 * player once the menu appears.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundPromptTest {

	@Test
	public void leftSoftKeyTurnsTheMusicOnAndTheMidiPlaysAtTheMenu() {
		GameDriver.start();
		GameDriver.waitForStage(1, 5000);
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertEquals(0, GameDriver.num("musicChoice"));
		// The long wait covers the logos shown between prompt and menu.
		GameDriver.waitForStage(3, 20000);
		Player player = (Player) GameDriver.get("musicPlayer");
		assertEquals(Player.STARTED, player.getState());
	}
}
