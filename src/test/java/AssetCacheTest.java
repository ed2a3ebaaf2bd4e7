/*
 * Checks AssetCache through its subclasses Player2, Enemy and Door: how setAnimation and nextFrame
 * move the position, where box edges fall for the current frame, when overlaps counts a hit, and
 * that sprites of one path share parsed data until clear empties the cache.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * t0.sprite: frame 0 is 16x24 with box 1 at -6,-20 (12x20); frame 1 has box 1 at -5,-18 (10x18)
 * and an empty box 2. Animation 0 shows frames 0,1,0, animation 1 frames 1,0. t1.sprite is one
 * 8x8 frame. No test draws, so the atlas is null.
 */
public class AssetCacheTest {

	private static final String T0 = "/t0.sprite";

	@Test
	public void setAnimationKeepsTheCurrentOneAndRestartsAnother() {
		Player2 player = new Player2(T0, null);
		player.nextFrame();
		// After one step the position is 1, and animation 0 is already current, so the position is
		// kept.
		player.setAnimation(0);
		assertEquals(1, player.getFrame());
		// Animation 1 differs from the current one, so it starts again at position 0.
		player.setAnimation(1);
		assertEquals(1, player.getAnimation());
		assertEquals(0, player.getFrame());
	}

	@Test
	public void nextFrameWrapsToFrameZero() {
		Enemy enemy = new Enemy(T0, null);
		enemy.nextFrame();
		enemy.nextFrame();
		// Animation 0 lists three frames (0,1,0), so two steps reach position 2 and the third
		// wraps to 0.
		assertEquals(2, enemy.getFrame());
		enemy.nextFrame();
		assertEquals(0, enemy.getFrame());
	}

	@Test
	public void boxEdgesAreRelativeToTheAnchorOfTheCurrentFrame() {
		Enemy enemy = new Enemy(T0, null);
		enemy.setPos(100, 50);
		// Box 1 of frame 0 sits at -6,-20 from the anchor: 100-6 = 94 and 50-20 = 30.
		assertEquals(94, enemy.getLeftEdge(enemy.getPosX(), 1));
		assertEquals(30, enemy.getTopEdge(enemy.getPosY(), 1));
		assertEquals(12, enemy.getBoxWidth(1));
		assertEquals(20, enemy.getBoxHeight(1));
		enemy.nextFrame();
		// Position 1 of animation 0 shows frame 1, whose box 1 is at -5,-18: 95 and 32.
		assertEquals(95, enemy.getLeftEdge(enemy.getPosX(), 1));
		assertEquals(32, enemy.getTopEdge(enemy.getPosY(), 1));
	}

	@Test
	public void overlapsCountsTouchingEdgesButNotAnEmptyBox() {
		// Box 1 at anchor 100,50 spans x 94..106 and y 30..50.
		Door door = new Door(T0, null);
		// Each pair is one hit and one miss at an edge: the box ends at x 106, begins at x 94,
		// ends at y 50 and begins at y 30, and a rectangle ending at 94 (90+4) or at 30 (25+5)
		// still meets it.
		assertTrue(door.overlaps(100, 50, 106, 40, 5, 5, 1, 1));
		assertFalse(door.overlaps(100, 50, 107, 40, 5, 5, 1, 1));
		assertTrue(door.overlaps(100, 50, 90, 40, 4, 5, 1, 1));
		assertFalse(door.overlaps(100, 50, 90, 40, 3, 5, 1, 1));
		assertTrue(door.overlaps(100, 50, 100, 50, 5, 5, 1, 1));
		assertFalse(door.overlaps(100, 50, 100, 51, 5, 5, 1, 1));
		assertTrue(door.overlaps(100, 50, 100, 25, 5, 5, 1, 1));
		assertFalse(door.overlaps(100, 50, 100, 25, 5, 4, 1, 1));
		door.nextFrame();
		// Frame 1's box 2 is empty, so even a rectangle over the whole area misses.
		assertFalse(door.overlaps(100, 50, 0, 0, 200, 100, 2, 1));
	}

	@Test
	public void spritesOfOnePathShareTheParsedDataUntilClear() throws Exception {
		// frames is private, so it is read by reflection to compare the arrays by identity.
		Field frames = AssetCache.class.getDeclaredField("frames");
		frames.setAccessible(true);
		Player2 player = new Player2(T0, null);
		Enemy enemy = new Enemy(T0, null);
		Door other = new Door("/t1.sprite", null);
		assertSame(frames.get(player), frames.get(enemy));
		assertNotSame(frames.get(player), frames.get(other));
		assertEquals(8, other.getFrameWidth(0));
		AssetCache.clear();
		// After clear, the new Enemy parses the file again and gets new arrays, while the player
		// keeps the old ones.
		assertNotSame(frames.get(player), frames.get(new Enemy(T0, null)));
	}
}
