import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A first run wins the first mission, which saves the campaign in the record store. A second run,
 * in a new JVM with the same store, picks Continue.
 */
public class ContinueTest {

	private static String saved() {
		return GameCanvas.currentLevel + " " + GameCanvas.playerLife + " " + GameCanvas.grenadeCount + " "
				+ GameCanvas.weaponAmmo[1] + " " + GameCanvas.weaponAmmo[2];
	}

	@Test
	public void continueAfterARestartBringsBackTheSavedMission() throws Exception {
		File home = Files.createTempDirectory("rms").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("rms", "file");
		GameDriver.toPlay(2);
		GameCanvas.weaponAmmo[2] = 77;
		GameDriver.killBoss();
		while (GameDriver.num("tallyPhase") < 4)
			GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitForStage(10, 1000);
		String expected = saved();

		Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Duser.home=" + home.getPath(), "-Drms=file",
				"-Djava.awt.headless=true", "ContinueTest").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(second.getInputStream(), "UTF-8"));
		String line, loaded = null;
		while ((line = out.readLine()) != null)
			if (line.startsWith("LOADED "))
				loaded = line.substring(7);
		second.waitFor();
		assertEquals(expected, loaded);
	}

	/** The second run: Continue from the menu, then report what came back. */
	public static void main(String[] args) {
		GameDriver.toMenuList();
		GameDriver.choose(2);
		GameDriver.waitForStage(7, 10000);
		System.out.println("LOADED " + saved());
		System.exit(0);
	}
}
