import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class EnemiesTest {

	/** Shoots at the sprite from below until it leaves the states that take hits. */
	private static void shoot(Player2 target) {
		Player2 me = GameDriver.player();
		long end = System.currentTimeMillis() + 20000;
		while (target.state < 9 && System.currentTimeMillis() < end) {
			me.hitPoints = 30000;
			me.setPos(target.getPosX(), target.getPosY() + 50);
			if (me.state == 0)
				GameDriver.press(53); // fire, once a hit no longer holds the player
			GameDriver.sleep(60);
		}
	}

	/** The first pickup that is out, of the kind (0 heals, 1 gives ammo). */
	private static Door pickup(int kind) {
		Door[] items = (Door[]) GameDriver.get("items");
		for (int i = 0; i < items.length; i++)
			if (items[i].state == 1 && items[i].kind == kind)
				return items[i];
		return null;
	}

	@Test
	public void enemiesActAndHurtKillsScoreAndCratesDropHealthAndAmmo() throws Exception {
		GameDriver.toPlay(2);
		Player2 me = GameDriver.player();
		Player2[] all = GameDriver.sprites();
		int[] x = new int[all.length], y = new int[x.length];
		for (int i = 1; i < x.length; i++) {
			x[i] = all[i].getPosX();
			y[i] = all[i].getPosY();
		}
		long end = System.currentTimeMillis() + 40000;
		while (me.hitPoints == 500 && System.currentTimeMillis() < end)
			GameDriver.sleep(100);
		assertTrue("the enemies' fire hurts the player", me.hitPoints < 500);
		boolean moved = false;
		for (int i = 1; i < x.length; i++)
			moved |= all[i].getPosX() != x[i] || all[i].getPosY() != y[i];
		assertTrue("enemies move", moved);

		GameDriver.hold(50, 100); // face up
		shoot(GameDriver.soldier());
		end = System.currentTimeMillis() + 5000;
		while (GameCanvas.killScore == 0 && System.currentTimeMillis() < end)
			GameDriver.sleep(50); // the score comes at the end of the death
		assertTrue("a kill scores", GameCanvas.killScore > 0);

		for (int kind = 0; kind < 2; kind++) {
			for (int i = 1; i < all.length && pickup(kind) == null; i++)
				if (all[i].category == 1 && all[i].state == 1)
					shoot(all[i]); // crates break and drop what they hold
		}
		if (me.state == 1)
			GameDriver.press(53); // hold fire
		me.hitPoints = 100;
		for (int i = 1; i < 5; i++)
			GameCanvas.weaponAmmo[i] = 0;
		Door heal = pickup(0), ammo = pickup(1);
		me.setPos(heal.getPosX(), heal.getPosY());
		GameDriver.sleep(500);
		me.setPos(ammo.getPosX(), ammo.getPosY());
		GameDriver.sleep(500);
		assertTrue("the heal item heals", me.hitPoints > 100);
		int rounds = 0;
		for (int i = 1; i < 5; i++)
			rounds += GameCanvas.weaponAmmo[i];
		assertTrue("the ammo item gives ammo", rounds > 0);

		// A crate of frame 0 leaves its wreck on the ground: it is drawn beneath what stands in view.
		int wreck = 1;
		while (all[wreck].category != 1 || all[wreck].state != 4)
			wreck++;
		all[wreck].variant = 0;
		int beneath = all[wreck].getPosY() - ((Rect) GameDriver.get("camera")).height;
		Field layers = WorldController.class.getDeclaredField("drawOrder");
		layers.setAccessible(true);
		boolean keyed = false;
		end = System.currentTimeMillis() + 2000;
		while (!keyed && System.currentTimeMillis() < end) {
			int[][] rows = (int[][]) layers.get(GameDriver.get("collider"));
			for (int i = 0; i < rows.length; i++)
				keyed |= rows[i][0] == 1 && rows[i][1] == wreck && rows[i][2] == beneath;
			GameDriver.sleep(20);
		}
		assertTrue("the wreck is keyed beneath", keyed);
	}
}
