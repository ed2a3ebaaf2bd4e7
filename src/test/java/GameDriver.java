import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in this JVM through MicroEmulator's headless launcher, drives it with key
 * events through the emulator's display and reads the canvas state.
 */
final class GameDriver {

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static GameMIDlet midlet;

	static synchronized void start() {
		if (midlet != null)
			return;
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", System.getProperty("rms", "memory"),
				"--appclassloader", "system", "GameMIDlet" });
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses and releases a key, each held long enough for the frame loop to see it. */
	static void press(int keyCode) {
		display().keyPressed(keyCode);
		sleep(250);
		display().keyReleased(keyCode);
		sleep(250);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of the running canvas, static or not, by its name in GameCanvas. */
	static Object get(String name) {
		try {
			Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(GameMIDlet.canvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(String name, Object value) {
		try {
			Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(GameMIDlet.canvas, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A number or flag (true is 1) of the canvas. */
	static int num(String name) {
		Object value = get(name);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		return ((Number) value).intValue();
	}

	static int stage() {
		return num("gameState");
	}

	/** Waits until the named field holds the value; fails with the value it holds at the end. */
	static void waitFor(String name, int value, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (num(name) != value) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(name + " stayed " + num(name) + ", expected " + value);
			sleep(40);
		}
	}

	static void waitForStage(int value, long ms) {
		waitFor("gameState", value, ms);
	}

	/** Touches the screen at x, y and lifts. */
	static void tap(int x, int y) {
		display().pointerPressed(x, y);
		sleep(250);
		display().pointerReleased(x, y);
		sleep(250);
	}

	/** Starts the game if needed (music off) and waits for the main menu's list. */
	static void toMenuList() {
		start();
		if (stage() == 1)
			press(SOFT_RIGHT);
		waitForStage(3, 20000);
		waitFor("menuPage", 0, 10000);
		waitFor("menuPhase", 4, 10000);
	}

	/** From the menu list, moves the highlight down to the item and confirms it. */
	static void choose(int item) {
		while (num("menuCursor") != item)
			press(DOWN);
		press(FIRE);
		waitFor("menuCursor", item, 1000);
		waitFor("menuPhase", 5, 1000);
	}

	/**
	 * Presses the key every 600 ms until the stage is reached; returns each stage seen on the way,
	 * in order, as sampled every 10 ms.
	 */
	static String pressUntilStage(final int key, int target, long ms) {
		final StringBuffer seen = new StringBuffer();
		Thread sampler = new Thread() {
			public void run() {
				int last = -1;
				while (!isInterrupted()) {
					int s = stage();
					if (s != last)
						seen.append(' ').append(last = s);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		sampler.start();
		long end = System.currentTimeMillis() + ms;
		while (stage() != target) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("stuck at stage " + stage() + " after" + seen);
			press(key);
			sleep(100);
		}
		sampler.interrupt();
		return seen.toString().trim();
	}

	/** From the menu list, loads a mission the way the campaign's loader does and waits for play. */
	static void toPlay(int level) {
		toMenuList();
		// what a new game sets: full health, the starting ammo and 20 grenades
		GameCanvas.playerLife = 500;
		System.arraycopy((short[]) get("startAmmo"), 0, GameCanvas.weaponAmmo, 0, 5);
		GameCanvas.grenadeCount = 20;
		GameCanvas.currentLevel = (byte) level;
		set("loadStep", Byte.valueOf((byte) 0));
		set("gameState", Byte.valueOf((byte) 8));
		waitForStage(9, 30000);
	}

	/** Every actor of the level: the player at 0, then the enemies, bosses and crates. */
	static Player2[] sprites() {
		return (Player2[]) get("enemies");
	}

	static Player2 player() {
		return sprites()[0];
	}

	/** The first soldier that is still alive. */
	static Player2 soldier() {
		Player2[] all = sprites();
		for (int i = 1; i < all.length; i++)
			if (all[i].category == 2 && all[i].state < 9)
				return all[i];
		return null;
	}

	/** Holds a key down for the given time, then lets it go. */
	static void hold(int keyCode, long ms) {
		display().keyPressed(keyCode);
		sleep(ms);
		display().keyReleased(keyCode);
		sleep(200);
	}

	/**
	 * Kills the level's boss with the player's own shots: the doors on the way are opened, the
	 * boss's health is cut to a few hits and the player, made hard to kill, keeps to a spot below
	 * it, facing up and firing.
	 */
	static void killBoss() {
		short[][] blocks = ((MapData) get("gameMap")).blockRects;
		for (int i = 0; i < blocks.length; i++)
			if (blocks[i][0] == 2)
				blocks[i][1] = 1;
		Player2 me = player();
		Player2[] all = sprites();
		Player2 boss = null;
		for (int i = 1; i < all.length; i++)
			if (all[i].category == 4)
				boss = all[i];
		boss.hitPoints = 100;
		hold(50, 100);
		press(53);
		long end = System.currentTimeMillis() + 60000;
		while (stage() == 9) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the boss lives on with " + boss.hitPoints);
			me.hitPoints = 30000;
			if (boss.state < 9 && me.state < 2)
				me.setPos(boss.getPosX(), boss.getPosY() + 70);
			sleep(100);
		}
	}
}
