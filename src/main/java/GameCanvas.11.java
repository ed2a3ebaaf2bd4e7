import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	private static boolean vibrateOn = true;
	private static int frameCount;
	private Random random = new Random();
	private static int screenWidth;
	private static int screenHeight;
	private int currentShotX;
	private int currentShotY;
	private static int starOrigin = 0;
	public static boolean autoDemoEnabled = false;
	public static short[] shortValues = new short[5];
	public static byte valueIndex;
	public static int[] intValues = new int[5];
	private short animOffset;
	private int counter;
	private Image[] cursorImages;
	private byte endPhase;
	private short backgroundX;
	private short backgroundY;
	private short creditsX;
	private short creditsY;
	private byte creditsLen;
	private String completeText;
	private GameMap gameMap;
	private Player2[] enemies;
	private Player2[] bosses;
	private Enemy[] attackPatterns;
	private Enemy[] bossUnits;
	private Collider collider;
	private static final byte[][] patternOffsets;
	private static final byte[][] rotationOffsets;
	private static final short[][][] collisionTable;
	private byte enemiesRemaining;
	private byte enemyState;
	private byte bossState;
	private byte gameMode;

	// Returns an 8.8 fixed-point step vector pointing from (dx, dy) towards (dvx, dvy).
	private static int[] computeStepVector(int dx, int dy, int dvx, int dvy) {

		// The longer axis gets a step of exactly 256, one unit in 8.8, and the shorter axis is
		// scaled by the ratio. From (0,0) to (10,5) this gives (256, 128). Equal distances,
		// including the same point, give 256 on both axes.
		int width = java.lang.Math.abs(dx - dvx);
		int height = java.lang.Math.abs(dy - dvy);
		int width2;
		int height2;

		// Dividing only by the larger distance keeps the divisor above zero.
		if (width > height) {

			width2 = dx > dvx ? -(1 << 8) : 1 << 8;

			height2 = dy > dvy ?
					-(height << 8) / width :
					(height << 8) / width;
		} else if (width < height) {

			width2 = dx > dvx ?
					-(width << 8) / height :
					(width << 8) / height;

			height2 = dy > dvy ? -(1 << 8) : 1 << 8;
		} else {

			width2 = dx > dvx ? -(1 << 8) : 1 << 8;

			height2 = dy > dvy ? -(1 << 8) : 1 << 8;
		}
		int[] pt = new int[2];

		pt[0] = width2;

		pt[1] = height2;
		return pt;
	}

	/**
	 * Stance values form a 3x3 grid, 1 2 3 / 4 5 6 / 7 8 9, each mapping to a unit direction in
	 * 8.8 and to a row of the offset tables. Stance 5 or any other value leaves every offset zero,
	 * so both particles appear on the enemy with no velocity.
	 */
	private void applyEnemyDirection(int index) {
		byte dx = 0;
		byte dy = 0;
		byte ddx = 0;
		byte ddy = 0;
		int offsetX = 0;
		int offsetY = 0;
		int frameY = 0;
		switch (enemies[index].getStance()) {

		case 1:
			dx = animSequences[7][0];
			dy = animSequences[7][1];
			ddx = dirOffsetsB[7][0];
			ddy = dirOffsetsB[7][1];
			offsetX = -(1 << 8);
			offsetY = -(1 << 8);
			frameY = 7;
			break;

		case 2:
			dx = animSequences[1][0];
			dy = animSequences[1][1];
			ddx = dirOffsetsB[1][0];
			ddy = dirOffsetsB[1][1];
			offsetX = 0;
			offsetY = (-(1 << 8));
			frameY = 1;
			break;

	case 3:
		dx = animSequences[5][0];
		dy = animSequences[5][1];
		ddx = dirOffsetsB[5][0];
		ddy = dirOffsetsB[5][1];
		offsetX = 1 << 8;
		offsetY = -(1 << 8);
		frameY = 5;
		break;
	case 4:
		dx = animSequences[3][0];
		dy = animSequences[3][1];
		ddx = dirOffsetsB[3][0];
		ddy = dirOffsetsB[3][1];
		offsetX = -(1 << 8);
		offsetY = 0;
		frameY = 3;
		break;
	case 6:
		dx = animSequences[2][0];
		dy = animSequences[2][1];
		ddx = dirOffsetsB[2][0];
		ddy = dirOffsetsB[2][1];
		offsetX = 1 << 8;
		offsetY = 0;
		frameY = 2;
		break;
	case 7:
		dx = animSequences[6][0];
		dy = animSequences[6][1];
		ddx = dirOffsetsB[6][0];
		ddy = dirOffsetsB[6][1];
		offsetX = -(1 << 8);
		offsetY = 1 << 8;
		frameY = 6;
		break;
	case 8:
		dx = animSequences[0][0];
		dy = animSequences[0][1];
		ddx = dirOffsetsB[0][0];
		ddy = dirOffsetsB[0][1];
		offsetX = 0;
		offsetY = 1 << 8;
		frameY = 0;
		break;
	case 9:
		dx = animSequences[4][0];
		dy = animSequences[4][1];
		ddx = dirOffsetsB[4][0];
		ddy = dirOffsetsB[4][1];
		offsetX = 1 << 8;
		offsetY = 1 << 8;
		frameY = 4;
		break;
	default:
		break;
	}
	// Two particles are spawned at two different offsets from the enemy, sharing the same frame
	// and velocity.
	spawnParticle((byte) 1, (byte) frameY,
			enemies[index].getPosX() + dx, enemies[index].getPosY()
					+ dy, offsetX, offsetY, 0);

	spawnParticle((byte) 1, (byte) frameY,
			enemies[index].getPosX() + ddx, enemies[index].getPosY()
					+ ddy, offsetX, offsetY, 0);
}
	/**
	 * Takes the last free slot (originX 0 marks free, 1 in use) and builds it from template
	 * attackPatterns[p1]. If every slot is busy, nothing is spawned. flag and stage are 8.8
	 * direction parts scaled by the template speed: -256 with speed 3 gives a per-frame step of
	 * -3.
	 */
	private void spawnParticle(byte p1, byte inflationTimer, int x, int y, int flag, int stage, int knockbackStrength) {
		for (int i = bossUnits.length - 1; i >= 0; i--) {
			if (bossUnits[i].originX == 0) {

				bossUnits[i] = new Enemy(attackPatterns[p1]);

				bossUnits[i].setAnimation(inflationTimer);

				bossUnits[i].originX = 1;

				bossUnits[i].alive = true;

				bossUnits[i].setPos(x, y);

				bossUnits[i].frameX = (flag * bossUnits[i].speed) >> 8;

				bossUnits[i].frameY = (stage * bossUnits[i].speed) >> 8;

				// energy is the countdown that kinds 4 and 5 use in updateShots2 before bursting.
				bossUnits[i].energy = knockbackStrength;
				break;
			}
		}
	}

	/**
	 * Uses the same slot search as spawnParticle, but vx and vy are raw per-frame steps and energy
	 * starts at 0.
	 */
	private void spawnParticleAt(byte p1, byte p2, int x, int y, int vx, int vy) {
		for (int i = bossUnits.length - 1; i >= 0; i--) {
			if (bossUnits[i].originX == 0) {

				bossUnits[i] = new Enemy(attackPatterns[p1]);

				bossUnits[i].setAnimation(p2);

				bossUnits[i].originX = 1;
				bossUnits[i].alive = true;

				bossUnits[i].setPos(x, y);

				bossUnits[i].frameX = vx;

				bossUnits[i].frameY = vy;

				bossUnits[i].energy = 0;
				break;
			}
		}
	}

	private void updateShots2() {
		// Runs from the last slot down, so fragments spawned into lower free slots are updated in
		// this same pass. Those in higher slots first move on the next frame.
		for (int i = bossUnits.length - 1; i >= 0; i--) {

			// A unit that leaves the camera area plus margin is freed, whatever its kind.
			if (!collider.overlapsCameraWithMargin(
					bossUnits[i].getPosX(),
					bossUnits[i].getPosY(),
					bossUnits[i].anchorX,

					bossUnits[i].anchorY,
					bossUnits[i].anchorY << 1)) {

				bossUnits[i].originX = 0;
				bossUnits[i].alive = false;
			} else {

				switch (bossUnits[i].originX) {
				case 1:

					// originY selects the behaviour. Kind 0 damages the player, kinds 1 to 3
					// vanish on contact without damage, and kinds 4 and 5 count energy down and
					// then burst into eight fragments.
					switch (bossUnits[i].originY) {
					case 0:

						bossUnits[i].move(bossUnits[i].frameX,
								bossUnits[i].frameY);

						bossUnits[i].nextFrame();

						// Only player states below 3 can be hit.
						if (enemies[0].direction < 3) {

							if (bossUnits[i].overlaps(
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),

									enemies[0].getLeftEdge(enemies[0]
											.getPosX(), 2),

									enemies[0].getTopEdge(enemies[0]
											.getPosY(), 2),

									enemies[0].getBoxWidth(2),
									enemies[0].getBoxHeight(2),
									2, 1)) {

								bossUnits[i].originX = 0;

								bossUnits[i].alive = false;

								// fallSpeed keeps the value from before the hit. xpPoints drops by
								// the unit's stage, and a result at or below 0 switches the player
								// to state 5 instead of 4.
								enemies[0].fallSpeed = enemies[0].xpPoints;

								enemies[0].xpPoints -= bossUnits[i].stage;

								getStatus();

								enemies[0].direction = 4;

								if (enemies[0].xpPoints <= 0) {

									setNewAnim();

									enemies[0].direction = 5;

								}
							}
						}

						break;
					case 1:

						bossUnits[i].move(bossUnits[i].frameX,
								bossUnits[i].frameY);

						bossUnits[i].nextFrame();
						// Leaves a trail effect every third frame.
						if (frameCount % 3 == 0) {

							spawnEffect((byte) 4, (byte) 0,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									0, 0);
						}

						if (enemies[0].direction < 3) {

							if (bossUnits[i].overlaps(
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),

									enemies[0].getLeftEdge(enemies[0]
											.getPosX(), 2),

									enemies[0].getTopEdge(enemies[0]
											.getPosY(), 2),

									enemies[0].getBoxWidth(2),
									enemies[0].getBoxHeight(2),
									2, 1)) {

								spawnEffect((byte) 0, (byte) 0,
										bossUnits[i].getPosX(),
										bossUnits[i].getPosY(),
										0, 0);

								bossUnits[i].originX = 0;

								bossUnits[i].alive = false;
							}
						}

						break;
					case 2:
					case 3:
						bossUnits[i].move(bossUnits[i].frameX,
								bossUnits[i].frameY);
						bossUnits[i].nextFrame();
						if (enemies[0].direction < 3) {
							if (bossUnits[i].overlaps(
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),

									enemies[0].getLeftEdge(enemies[0]
											.getPosX(), 2),
									enemies[0].getTopEdge(enemies[0]
											.getPosY(), 2),
									enemies[0].getBoxWidth(2),
									enemies[0].getBoxHeight(2),
									2, 1)) {

								spawnEffect((byte) 0, (byte) 0,
										bossUnits[i].getPosX(),
										bossUnits[i].getPosY(),
										0, 0);

								bossUnits[i].originX = 0;

								bossUnits[i].alive = false;
							}
						}

						break;
					case 4:

						bossUnits[i].move(bossUnits[i].frameX,
								bossUnits[i].frameY);

						bossUnits[i].nextFrame();

						bossUnits[i].energy--;

						if (frameCount % 3 == 0) {

							spawnEffect((byte) 4, (byte) 0,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									0, 0);
						}

						if (bossUnits[i].energy == 0) {

							// The slot is freed before the burst, so one fragment may take slot i
							// itself. Later calls then read the position from that fragment, which
							// was placed at the same point.
							bossUnits[i].originX = 0;

							bossUnits[i].alive = false;

							spawnParticleAt((byte) 2, (byte) 0,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									0,
									attackPatterns[3].speed);

							spawnParticleAt((byte) 2, (byte) 1,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									0,
									-attackPatterns[3].speed);

							spawnParticleAt((byte) 2, (byte) 2,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									attackPatterns[3].speed,
									0);

							spawnParticleAt((byte) 2, (byte) 3,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									-attackPatterns[3].speed,
									0);

							// Diagonal fragments use 7/10 of the speed on each axis, close to
							// 1/sqrt(2), so they travel about as fast as the axis-aligned ones.
							// With speed 10, each diagonal axis gets 7.
							spawnParticleAt((byte) 2, (byte) 4,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									(attackPatterns[3].speed * 7) / 10,
									(attackPatterns[3].speed * 7) / 10);

							spawnParticleAt((byte) 2, (byte) 5,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),

									(attackPatterns[3].speed * 7) / 10,
									-(attackPatterns[3].speed * 7) / 10);
							spawnParticleAt((byte) 2, (byte) 6,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									-(attackPatterns[3].speed * 7) / 10,
									(attackPatterns[3].speed * 7) / 10);
							spawnParticleAt((byte) 2, (byte) 7,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									-(attackPatterns[3].speed * 7) / 10,
									-(attackPatterns[3].speed * 7) / 10);
						}
						break;
					case 5:

						bossUnits[i].move(bossUnits[i].frameX,
								bossUnits[i].frameY);
						bossUnits[i].nextFrame();
						bossUnits[i].energy--;
						if (frameCount % 3 == 0) {
							spawnEffect((byte) 4, (byte) 0,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									0, 0);
						}
						if (bossUnits[i].energy == 0) {
							bossUnits[i].originX = 0;
							bossUnits[i].alive = false;
							// Same burst as kind 4 but built from template 3. Both kinds take
							// their speed from attackPatterns[3].
							spawnParticleAt((byte) 3, (byte) 0,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									0,
									attackPatterns[3].speed);
							spawnParticleAt((byte) 3, (byte) 1,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									0,
									-attackPatterns[3].speed);
							spawnParticleAt((byte) 3, (byte) 2,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									attackPatterns[3].speed,
									0);
							spawnParticleAt((byte) 3, (byte) 3,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									-attackPatterns[3].speed,
									0);
							spawnParticleAt((byte) 3, (byte) 4,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									(attackPatterns[3].speed * 7) / 10,
									(attackPatterns[3].speed * 7) / 10);
							spawnParticleAt((byte) 3, (byte) 5,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									(attackPatterns[3].speed * 7) / 10,
									-(attackPatterns[3].speed * 7) / 10);
							spawnParticleAt((byte) 3, (byte) 6,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									-(attackPatterns[3].speed * 7) / 10,
									(attackPatterns[3].speed * 7) / 10);
							spawnParticleAt((byte) 3, (byte) 7,
									bossUnits[i].getPosX(),
									bossUnits[i].getPosY(),
									-(attackPatterns[3].speed * 7) / 10,
									-(attackPatterns[3].speed * 7) / 10);
						}
						break;
					}

					break;
				default:
					break;
				}
			}
		}

	}

	// Spawns the enemies of the current wave segment from the wave table.
	private void spawnWave(byte wave) {

		// Layout of collisionTable[wave][triggerCount]: [0] enemies to remove, [1] spawn interval
		// in frames, [2] spawns tried per interval, [3] most enemies alive at once, [4] to [6]
		// row-selection bounds, then 11-value spawn entries from index 7.
		if (collider.triggered) {

			// Setup runs once per trigger, and alarmOn is set again only when the segment's count
			// reaches zero.
			if (alarmOn) {
				alarmOn = false;

				enemiesRemaining = (byte) collisionTable[wave][collider.triggerCount][0];

				enemyState = (byte) collisionTable[wave][collider.triggerCount][4];

				bossState = (byte) collisionTable[wave][collider.triggerCount][5];

				gameMode = (byte) collisionTable[wave][collider.triggerCount][6];

				maxActive = (byte) collisionTable[wave][collider.triggerCount][3];

				activeSlots = new byte[maxActive][4];

				for (byte n = 0; n < activeSlots.length; n = (byte) (n + 1)) {

					activeSlots[n][0] = 0;
				}
				activeCount = 0;

				flyerCount = 0;
			}

			for (byte n = 0; n < activeSlots.length; n = (byte) (n + 1)) {

				if (activeSlots[n][0] == 1) {

					// An enemy whose direction reaches 11 has its row released here, matching the
					// free-slot test in spawnEnemy. Only keyState 2 and 3 entries are released.
					switch (enemies[activeSlots[n][1]].keyState) {
					case 2:
						if (enemies[activeSlots[n][1]].direction == 11) {

							activeCount--;
							activeSlots[n][0] = 0;
							enemiesRemaining--;
						}

						break;
					case 3:
						if (enemies[activeSlots[n][1]].direction == 11) {

							activeCount--;
							activeSlots[n][0] = 0;
							enemiesRemaining--;
							flyerCount--;
						}

						break;
					}
				}
			}

			// The interval must be nonzero. The end-of-segment check below runs only on spawn
			// frames, so clearing the trigger can lag the last removal by up to one interval.
			if (frameCount % collisionTable[wave][collider.triggerCount][1] == 0) {

				for (int n = 0; n < collisionTable[wave][collider.triggerCount][2]; n++) {

					// activeSlots has maxActive rows, so while activeCount is below maxActive a
					// free row exists for spawnEnemy to claim.
					if (activeCount < maxActive) {

						if (flyerCount == 0) {

							// While no flyer (keyState 3) is alive, rows are picked from
							// enemyState up to enemyState + bossState - 1; otherwise only from 0
							// to enemyState - 1. bossState, gameMode and, with a flyer alive,
							// enemyState must be nonzero or the modulo throws ArithmeticException.
							byte state = (byte) (enemyState + ((random
									.nextInt() >>> 1) % bossState));

							byte index = (byte) ((random.nextInt() >>> 1) % gameMode);

							// Each entry holds 11 values and each row holds gameMode entries.
							// State 1, gameMode 3 and index 2 give 7 + 33 + 22 = 62, so fields 62
							// to 72 are read.
							int offset = 7 + state
									* (gameMode * 11) + index * 11;
							spawnEnemy(
									(byte) collisionTable[wave][collider.triggerCount][offset],
									(byte) collisionTable[wave][collider.triggerCount][offset + 1],
									(byte) collisionTable[wave][collider.triggerCount][offset + 2],
									(byte) collisionTable[wave][collider.triggerCount][offset + 3],
									(byte) collisionTable[wave][collider.triggerCount][offset + 4],
									randomInRange(
											collisionTable[wave][collider.triggerCount][offset + 5],
											collisionTable[wave][collider.triggerCount][offset + 6])
											- gameMap.getMapLeftEdge(),
									randomInRange(
											collisionTable[wave][collider.triggerCount][offset + 7],
											collisionTable[wave][collider.triggerCount][offset + 8])
											- gameMap.getMapTopEdge(),
									randomInRange(
											collisionTable[wave][collider.triggerCount][offset + 9],
											collisionTable[wave][collider.triggerCount][offset + 10]),
									index);

						} else {

							byte state = (byte) ((random.nextInt() >>> 1) % enemyState);

							byte index = (byte) ((random.nextInt() >>> 1) % gameMode);

							int offset = 7 + state
									* (gameMode * 11) + index * 11;
							spawnEnemy(
									(byte) collisionTable[wave][collider.triggerCount][offset],
									(byte) collisionTable[wave][collider.triggerCount][offset + 1],
									(byte) collisionTable[wave][collider.triggerCount][offset + 2],
									(byte) collisionTable[wave][collider.triggerCount][offset + 3],
									(byte) collisionTable[wave][collider.triggerCount][offset + 4],
									randomInRange(
											collisionTable[wave][collider.triggerCount][offset + 5],
											collisionTable[wave][collider.triggerCount][offset + 6])
											- gameMap.getMapLeftEdge(),
									randomInRange(
											collisionTable[wave][collider.triggerCount][offset + 7],
											collisionTable[wave][collider.triggerCount][offset + 8])
											- gameMap.getMapTopEdge(),
									randomInRange(
											collisionTable[wave][collider.triggerCount][offset + 9],
											collisionTable[wave][collider.triggerCount][offset + 10]),
									index);

						}

					}
				}

				if (enemiesRemaining <= 0) {

					collider.triggered = false;

					collider.pendingTrigger = true;

					alarmOn = true;
				}

				return;

			}

		}
		return;
	}
	private boolean alarmOn;
	private byte maxActive;

	private byte[][] activeSlots;
	private byte activeCount;
	private byte flyerCount;

	private void spawnEnemy(byte p1, byte p2, byte inflationTimer,
			byte p3, byte p4, int x,
			int y, int p6, byte p7) {
		byte[] ob;

		// Slot 0 is never reused; it is the enemy that shots in updateShots2 test against.
		for (int i = enemies.length - 1; i >= 1; i--) {
			if (enemies[i].direction == 11) {
				enemies[i] = new Player2(bosses[p1]);
				enemies[i].invincible = true;

				enemies[i].direction = p2;

				enemies[i].setStance(inflationTimer);

				enemies[i].moveSpeed = p3;

				enemies[i].setAnimation((int) p4);

				enemies[i].setPos(x, y);

				ob = getDirectionOffsets(inflationTimer);

				// ammo and coins are health times the stance direction, so health 3 with stance 7
				// gives -3 and 3.
				enemies[i].ammo = enemies[i].health * ob[0];
				enemies[i].coins = enemies[i].health * ob[1];

				enemies[i].hurtTimer = p6;

				// randomInRange excludes the upper bound, so these land in 80 to 99.
				enemies[i].coinCount = randomInRange(80, 100);

				enemies[i].killCount = randomInRange(80, 100);

				// keyState 6 enemies get a tick of 20 to 29; all others get 5 to 9.
				if (enemies[i].keyState == 6) {

					enemies[i].tick = randomInRange(20, 30);

				} else {

					enemies[i].tick = randomInRange(5, 10);
				}

				// Records the enemy index, its keyState and the table index. keyState 3 counts as
				// a flyer, which changes row selection in spawnWave.
				for (byte n = 0; n < activeSlots.length; n = (byte) (n + 1)) {

					if (activeSlots[n][0] == 0) {

						activeSlots[n][0] = 1;

						activeSlots[n][1] = (byte) i;

						activeSlots[n][2] = enemies[i].keyState;

						if (activeSlots[n][2] == 3) {
							flyerCount++;
						}

						activeSlots[n][3] = p7;
						break;
					}
				}

				activeCount++;

				return;
			}
		}
	}
	private void spawnShot(byte p1, byte p2, byte p3, byte p4, byte p5,
			int p6, int x, int p7, int y) {
		byte[] ob;

		for (int i = enemies.length - 1; i >= 1; i--) {
			if (enemies[i].direction == 11) {

				// Always uses template 5 with stance 7, so ammo and coins come out as -health and
				// +health.
				enemies[i] = new Player2(bosses[5]);

				enemies[i].invincible = true;

				enemies[i].direction = 4;

				enemies[i].setStance((byte) 7);

				enemies[i].moveSpeed = 2;

				enemies[i].setAnimation(26);

				enemies[i].setPos(p6, x);

				ob = getDirectionOffsets((byte) 7);

				enemies[i].ammo = enemies[i].health * ob[0];
				enemies[i].coins = enemies[i].health * ob[1];

				enemies[i].hurtTimer = randomInRange(5, 10);

				enemies[i].coinCount = randomInRange(50, 150);

				enemies[i].killCount = randomInRange(50, 150);

				enemies[i].tick = randomInRange(5, 10);

				return;
			}
		}
	}

	/**
	 * Uses the same 3x3 stance grid as applyEnemyDirection, as unit steps. Stance 5 or any other
	 * value gives (0, 0).
	 */
	private static byte[] getDirectionOffsets(byte p1) {

		int offsetX = 0;
		int offsetY = 0;
		switch (p1) {

		case 1:
			offsetX = -1;
			offsetY = -1;
			break;

		case 2:
			offsetX = 0;
			offsetY = -1;
			break;

		case 3:
			offsetX = 1;
			offsetY = -1;
			break;
		case 4:
			offsetX = -1;
			offsetY = 0;
			break;
		case 6:
			offsetX = 1;
			offsetY = 0;
			break;
		case 7:
			offsetX = -1;
			offsetY = 1;
			break;
		case 8:
			offsetX = 0;
			offsetY = 1;
			break;
		case 9:
			offsetX = 1;
			offsetY = 1;
			break;
		default:
			break;
		}
		byte[] pt = new byte[2];

		pt[0] = (byte) offsetX;

		pt[1] = (byte) offsetY;
		return pt;
	}

	/**
	 * The result lies in [min, max), so randomInRange(5, 10) gives 5 to 9. max must exceed min,
	 * since max equal to min divides by zero. The unsigned shift keeps the dividend non-negative.
	 */
	private int randomInRange(int min, int max) {
		return (random.nextInt() >>> 1) % (max - min) + min;
	}

	private void renderScene(Graphics getGJ) {
		switch (endPhase) {

		case 0: {

			// The background is drawn twice side by side, so shifting backgroundX brings the
			// second copy into view.
			getGJ.drawImage(cursorImages[0], 0
					+ backgroundX, 0 + backgroundY,
					Graphics.TOP | Graphics.LEFT);

			getGJ.drawImage(cursorImages[0], 0
					+ backgroundX
					+ cursorImages[0].getWidth(), 0
					+ backgroundY, Graphics.TOP | Graphics.LEFT);

			drawBars(getGJ, animOffset);

			break;

		}

		case 1: {

			getGJ.drawImage(cursorImages[0], 0
					+ backgroundX, 0 + backgroundY,
					Graphics.TOP | Graphics.LEFT);

			getGJ.drawImage(cursorImages[0], 0
					+ backgroundX
					+ cursorImages[0].getWidth(), 0
					+ backgroundY, Graphics.TOP | Graphics.LEFT);
			drawBars(getGJ, animOffset);
			getGJ.drawImage(cursorImages[1],
					0 + creditsX + 97,

					0 + creditsY + 153, Graphics.TOP | Graphics.LEFT);

				getGJ.drawImage(cursorImages[2],
						0 + creditsX,

						0 + creditsY,

						Graphics.TOP | Graphics.LEFT);

				// Redraws the bars clipped to the bottom 80 pixels so they sit in front of the
				// credits images there. The clip is reset to the full screen afterwards.
				getGJ.setClip(0, 0 + screenHeight - 80,
						screenWidth, 80);

				drawBars(getGJ, animOffset);

				getGJ.setClip(0, 0, screenWidth, screenHeight);

			break;
		}
		case 2: {

			getGJ.drawImage(cursorImages[0], 0
					+ backgroundX, 0 + backgroundY,
					Graphics.TOP | Graphics.LEFT);

			getGJ.drawImage(cursorImages[0], 0
					+ backgroundX
					+ cursorImages[0].getWidth(), 0
					+ backgroundY, Graphics.TOP | Graphics.LEFT);
			drawBars(getGJ, animOffset);
			getGJ.drawImage(cursorImages[1],
					0 + creditsX + 97,

					0 + creditsY + 153, Graphics.TOP | Graphics.LEFT);

				getGJ.drawImage(cursorImages[2],
						0 + creditsX,

						0 + creditsY,

						Graphics.TOP | Graphics.LEFT);

				getGJ.setClip(0, 0 + screenHeight - 80,
						screenWidth, 80);

				drawBars(getGJ, animOffset);

				getGJ.setClip(0, 0, screenWidth, screenHeight);

			// Reveals completeText one character per slot, so creditsLen must not exceed its
			// length. Spacing is screenWidth / 8: a 240-pixel screen places characters 30 pixels
			// apart, starting at x 56.
			for (int i = 0; i < creditsLen; i++) {

				TextRenderer.drawOutlined(getGJ, 0xeedd66,
						0xaa7722, completeText
								.substring(i, i + 1),

						56 + (screenWidth >> 3) * i,

						0 + screenHeight - 60,
						Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
		case 3: {

			getGJ.drawImage(cursorImages[0], 0
					+ backgroundX, 0 + backgroundY,
					Graphics.TOP | Graphics.LEFT);

			getGJ.drawImage(cursorImages[0], 0
					+ backgroundX
					+ cursorImages[0].getWidth(), 0
					+ backgroundY, Graphics.TOP | Graphics.LEFT);
			drawBars(getGJ, animOffset);
			getGJ.drawImage(cursorImages[1],
					0 + creditsX + 97,

					0 + creditsY + 153, Graphics.TOP | Graphics.LEFT);

				getGJ.drawImage(cursorImages[2],
						0 + creditsX,

						0 + creditsY,

						Graphics.TOP | Graphics.LEFT);

				getGJ.setClip(0, 0 + screenHeight - 80,
						screenWidth, 80);

				drawBars(getGJ, animOffset);

				getGJ.setClip(0, 0, screenWidth, screenHeight);
			break;
		}
		case 4: {

			getGJ.drawImage(cursorImages[0], 0
					+ backgroundX, 0 + backgroundY,
					Graphics.TOP | Graphics.LEFT);

			getGJ.drawImage(cursorImages[0], 0
					+ backgroundX
					+ cursorImages[0].getWidth(), 0
					+ backgroundY, Graphics.TOP | Graphics.LEFT);
			drawBars(getGJ, animOffset);
			break;
		}
		default:
			break;
		}

	}

}
