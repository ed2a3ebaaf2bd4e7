import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayMoveTest {

	@Test
	public void keysMoveThePlayerWallsStopItTheCameraFollowsAndADoublePressRolls() {
		GameDriver.toPlay(2);
		Player2 me = GameDriver.player();
		me.hitPoints = 30000; // enemies may shoot meanwhile
		Rect camera = (Rect) GameDriver.get("camera");

		int x = me.getPosX();
		GameDriver.hold(54, 400);
		assertTrue("6 moves right", me.getPosX() > x);
		x = me.getPosX();
		GameDriver.hold(GameDriver.LEFT, 400);
		assertTrue("the left arrow moves left", me.getPosX() < x);
		int y = me.getPosY(), cameraY = camera.posY;
		GameDriver.hold(50, 1500);
		assertTrue("2 moves up", me.getPosY() < y);
		assertTrue("the camera follows", camera.posY < cameraY);
		x = me.getPosX();
		y = me.getPosY();
		GameDriver.hold(51, 400);
		assertTrue("3 moves up and right", me.getPosX() > x && me.getPosY() < y);

		GameDriver.hold(52, 3000);
		x = me.getPosX();
		GameDriver.hold(52, 800);
		// a hit shakes the player by a pixel; walking on would take it many pixels further
		assertTrue("the wall holds the player", Math.abs(me.getPosX() - x) <= 1);

		short[][] blocks = ((MapData) GameDriver.get("gameMap")).blockRects;
		short[] door = null;
		for (int i = 0; i < blocks.length && door == null; i++)
			if (blocks[i][0] == 2 && blocks[i][1] == 0)
				door = blocks[i];
		me.setPos(door[3] + (door[5] >> 1), door[4] + door[6] + 40);
		GameDriver.hold(50, 1500);
		assertTrue("a closed door holds the player", me.getPosY() > door[4] + door[6]);

		GameDriver.display().keyPressed(54);
		GameDriver.sleep(100);
		GameDriver.display().keyReleased(54);
		GameDriver.sleep(100);
		GameDriver.display().keyPressed(54);
		GameDriver.sleep(100);
		GameDriver.display().keyReleased(54);
		GameDriver.waitFor("gameState", 9, 10);
		assertEquals("a double press rolls", 3, me.state);

		// The camera stands at the map's bottom edge with the door in view, and walking up to
		// the door cannot push it any lower: the game runs on, the door still in view.
		MapData map = (MapData) GameDriver.get("gameMap");
		door[4] = (short) (map.mapHeight - 240);
		me.setPos(door[3] + (door[5] >> 1), map.mapHeight - 40);
		GameDriver.sleep(1500);
		GameDriver.hold(50, 1500);
		int frames = GameDriver.num("frameCount");
		GameDriver.sleep(300);
		assertTrue("the game runs on", GameDriver.num("frameCount") > frames);
		assertEquals(map.mapHeight - camera.height, camera.posY);
	}
}
