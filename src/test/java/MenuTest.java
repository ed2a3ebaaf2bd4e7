/*
 * Drives the main menu with keys and a touch: the cursor wraps over items 1 to 8, a tap opens the
 * high-score row, help steps and scrolls through four pages, the music choice starts and drops the
 * player, the more-games page returns to the list, and level select refuses to start while it is
 * locked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** The main menu's pages, driven with keys (and touch) through the running MIDlet. */
public class MenuTest {

	/**
	 * Waiting for both page 0 and phase 4 leaves the list ready for the next key.
	 */
	private static void back() {
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitFor("menuPage", 0, 2000);
		GameDriver.waitFor("menuPhase", 4, 2000);
	}

	@Test
	public void upAndDownWrapAroundTheEightItemsAndATouchPicksARow() {
		GameDriver.toMenuList();
		// The cursor is moved to item 1 so that the next UP shows the wrap to item 8.
		while (GameDriver.num("menuCursor") != 1)
			GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.UP);
		assertEquals(8, GameDriver.num("menuCursor"));
		GameDriver.press(56); // 8 is down too
		assertEquals(1, GameDriver.num("menuCursor"));
		GameDriver.press(56);
		assertEquals(2, GameDriver.num("menuCursor"));
		// Row 6 (index 5) of the list: high scores
		GameDriver.tap(GameDriver.num("screenX") + 5, GameDriver.num("listTop") + 5 * 20 + 5);
		// The tap lands 5 px into the sixth row when rows are 20 px apart (listTop + 105), which
		// opens page 6.
		GameDriver.waitFor("menuPage", 6, 3000);
		back();
	}

	@Test
	public void helpHasFourPagesThatStepAndScroll() {
		GameDriver.toMenuList();
		GameDriver.choose(5);
		GameDriver.waitFor("menuPage", 5, 3000);
		assertEquals(0, GameDriver.num("pageIndex"));
		GameDriver.press(54); // 6: next page
		assertEquals(1, GameDriver.num("pageIndex"));
		GameDriver.press(52); // 4: previous page
		GameDriver.press(52); // wraps to the last page
		// From page 1 the first 4 goes to page 0 and the second wraps to page 3, the last of four.
		assertEquals(3, GameDriver.num("pageIndex"));
		String[][] pages = (String[][]) GameDriver.get("pageLines");
		assertEquals(4, pages.length);
		// Starting at page 0 means all four pages are compared.
		int longest = 0;
		for (int i = 1; i < 4; i++)
			if (pages[i].length > pages[longest].length)
				longest = i;
		assertTrue("a help page is longer than the 13 lines in view", pages[longest].length > 13);
		// SOFT_LEFT steps the page until the longest one shows, since only a page over 13 lines
		// can scroll.
		while (GameDriver.num("pageIndex") != longest)
			GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.press(56); // 8 scrolls down one line
		// One line down moves the text up by one line height, so the offset is negative.
		assertEquals(-GameDriver.num("lineHeight"), GameDriver.num("pageScroll"));
		GameDriver.press(50); // 2 scrolls back up
		assertEquals(0, GameDriver.num("pageScroll"));
		back();
		assertEquals(0, GameDriver.num("pageIndex"));
	}

	@Test
	public void musicChoiceTogglesAndHolds() {
		GameDriver.toMenuList();
		GameDriver.choose(7);
		GameDriver.waitFor("menuPage", 7, 3000);
		// The choice starts at 1 (off); 0 means on.
		assertEquals(1, GameDriver.num("musicChoice"));
		GameDriver.press(54); // 6 flips the choice to on
		assertEquals(0, GameDriver.num("musicChoice"));
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.waitFor("menuPage", 0, 2000);
		Player player = (Player) GameDriver.get("musicPlayer");
		// Leaving the page with the choice on leaves a started player.
		assertEquals(Player.STARTED, player.getState());
		assertEquals(0, GameDriver.num("musicChoice"));
		GameDriver.choose(7);
		GameDriver.waitFor("menuPage", 7, 3000);
		GameDriver.press(52); // 4 flips it back to off
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("menuPage", 0, 2000);
		// FIRE confirms the page as SOFT_LEFT did, and with music off the player is dropped.
		assertNull(GameDriver.get("musicPlayer"));
		assertEquals(1, GameDriver.num("musicChoice"));
	}

	@Test
	public void moreGamesPageGoesBackToTheMenu() {
		GameDriver.toMenuList();
		GameDriver.choose(4);
		// More games is stage 17, a stage of its own, not a menu page.
		GameDriver.waitForStage(17, 3000);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitForStage(3, 2000);
		GameDriver.waitFor("menuPhase", 4, 2000);
	}

	@Test
	public void levelSelectIsRefusedUntilTheCampaignIsDone() {
		GameDriver.toMenuList();
		assertFalse((Boolean) GameDriver.get("levelSelectUnlocked"));
		GameDriver.choose(3);
		GameDriver.waitFor("menuPage", 3, 3000);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.SOFT_LEFT);
		// While locked, neither FIRE nor SOFT_LEFT leaves the menu: the stage is still 3 and the
		// page still 3.
		assertEquals(3, GameDriver.stage());
		assertEquals(3, GameDriver.num("menuPage"));
		back();
	}
}
