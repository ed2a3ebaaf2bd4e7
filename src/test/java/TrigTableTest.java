/*
 * Tests that TrigTable gives sine and cosine of whole degrees scaled to 256, folding any quadrant
 * or negative angle, and sorts arrays largest first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrigTableTest {

	@Test
	public void sinFoldsEveryQuadrantAndNegativeAngles() {
		assertEquals(256, TrigTable.sin(90));
		assertEquals(87, TrigTable.sin(160));
		assertEquals(-127, TrigTable.sin(210));
		assertEquals(-87, TrigTable.sin(340));
		assertEquals(0, TrigTable.sin(360));
		// Minus 200 degrees folds to 160, so it equals sin(160).
		assertEquals(87, TrigTable.sin(-200));
		assertEquals(-256, TrigTable.sin(-90));
	}

	@Test
	public void cosIsSinShiftedByNinety() {
		assertEquals(256, TrigTable.cos(0));
		assertEquals(-256, TrigTable.cos(180));
		assertEquals(TrigTable.sin(135), TrigTable.cos(45));
	}

	@Test
	public void sortDescendingOrdersTheWholeArray() {
		int[] scores = { 5, 90, 0, 90, 12 };
		// With -1 as the second argument the whole array is sorted, equal values kept side by
		// side.
		TrigTable.sortDescending(scores, -1);
		assertArrayEquals(new int[] { 90, 90, 12, 5, 0 }, scores);
	}
}
