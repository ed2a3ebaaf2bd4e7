/*
 * Plays mission 2 and checks that the 5 key toggles firing, that shots fly and hurt a soldier,
 * that * and the weapon's touch button step the weapon slot, and that 0 throws a grenade only
 * while any are left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest {

	/**
	 * Index 0 is skipped; any later shot that is alive counts as in flight.
	 */
	private static boolean shotInFlight() {
		Enemy[] shots = (Enemy[]) GameDriver.get("actorShots");
		for (int i = 1; i < shots.length; i++)
			if (shots[i].alive)
				return true;
		return false;
	}

	/** Waits out a hit: while hurt (state 4) the player takes no keys, then it goes back. */
	private static void settle(Player2 me) {
		while (me.state == 4)
			GameDriver.sleep(20);
	}

	@Test
	public void fiveTogglesFireShotsHitStarSwitchesWeaponAndZeroThrowsAGrenade() {
		GameDriver.toPlay(2);
		Player2 me = GameDriver.player();
		// Raised so the enemies' fire cannot end the run while the test waits on its own shots.
		me.hitPoints = 30000;
		settle(me);
		GameDriver.press(53);
		settle(me);
		assertEquals("5 starts firing", 1, me.state);
		long end = System.currentTimeMillis() + 3000;
		while (!shotInFlight() && System.currentTimeMillis() < end)
			GameDriver.sleep(20);
		assertTrue("shots fly", shotInFlight());

		Player2 target = GameDriver.soldier();
		int hp = target.hitPoints;
		end = System.currentTimeMillis() + 15000;
		while (target.hitPoints == hp && System.currentTimeMillis() < end) {
			// Set again on each pass because the soldier keeps moving.
			me.setPos(target.getPosX(), target.getPosY() + 60); // below it, facing up
			GameDriver.hold(50, 60);
		}
		assertTrue("a shot hit the soldier", target.hitPoints < hp);

		// The live array is held, so the later reads see ammo that is spent while firing.
		short[] ammo = GameCanvas.weaponAmmo;
		GameDriver.press(42); // * : next weapon that has ammo
		assertEquals(1, GameDriver.num("currentSlot"));
		// Read after the switch while firing is still on, so one second is enough to see it drop.
		int rounds = ammo[1];
		GameDriver.sleep(1000);
		assertTrue("the second weapon spends its ammo", ammo[1] < rounds);
		// The +5 puts the touch inside the button; the slot goes from 1 to 2.
		GameDriver.tap(GameDriver.num("weaponButtonX") + 5, GameDriver.num("weaponButtonY") + 5);
		assertEquals("its touch button switches too", 2, GameDriver.num("currentSlot"));
		settle(me);
		GameDriver.press(53);
		settle(me);
		assertEquals("5 stops firing", 0, me.state);

		Player2[] all = GameDriver.sprites();
		for (int i = 1; i < all.length; i++)
			all[i].state = 11; // no target left for the grenade
		int grenades = GameCanvas.grenadeCount;
		GameDriver.press(48);
		assertEquals("0 throws a grenade", grenades - 1, GameCanvas.grenadeCount);
		GameDriver.sleep(2000); // it lands and bursts at the end of its arc
		// A grenade that has burst is back at state 0.
		assertEquals(0, ((Effect) GameDriver.get("grenade")).state);
		GameCanvas.grenadeCount = 0;
		GameDriver.press(48);
		assertEquals("none left, none thrown", 0, GameCanvas.grenadeCount);
		// Through all of this the game stays at stage 9, in play.
		assertEquals(9, GameDriver.stage());
	}
}
