import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Enemy attack helpers that turn an actor toward the player or fire at it from an offset of the
 * actor's position. Facing uses keypad codes 1-9 without 5. Projectile direction indices and
 * offset-table rows use the order 8, 2, 6, 4, 9, 3, 7, 1 as 0 to 7.
 */
public final class GameCanvas extends Canvas implements Runnable {
	private static GameMIDlet midlet;
	private static boolean soundEnabled = true;
	private static boolean vibraEnabled = true;
	private Random random = new Random();
	private Font font = defaultFont;
	private byte delayRange = 30;
	public static boolean active = false;
	public static int counter;
	public static short selectedValue;
	public static short[] shortTable = new short[5];
	public static byte mode;
	public static int[] intTable = new int[5];
	private int state;
	// actors[0] is the player; the others aim at it
	private Actor[] actors;
	private ProjectileType[] projectileTypes;
	/**
	 * Rows of aimedShotOffsets[variant] and arrowOffsets follow the five-way order 8, 6, 4, 9, 7.
	 * Each row is {x, y}.
	 */
	private static final byte[][][] aimedShotOffsets;
	private static final byte[][] arrowOffsets;
	private static final byte[][] throwOffsets;
	/**
	 * Rows of shotOffsets, spellOffsets and beamOffsets follow the order 8, 2, 6, 4, 9, 3, 7, 1.
	 * Each row is {x, y}.
	 */
	private static final byte[][] shotOffsets;
	private static final byte[][] spellOffsets;
	private static final byte[][] beamOffsets;

	/**
	 * Five-way facing: 1, 2 and 4 collapse to 4, and 3 and 6 collapse to 6. The stored direction
	 * is therefore only ever 4, 6, 7, 8 or 9, which are the cases fireAimedFromFiveWay and
	 * fireArrow handle.
	 */
	private void faceTowardFiveWay(int index, int dx, int dy, byte frameDir8, byte frameDir6, byte frameDir4, byte frameDir9, byte frameDir7) {
		switch (directionOf(dx, dy)) {
			case 1:
			case 2:
			case 4:
				enemies[index].setAnimation((int) frameDir4);
				enemies[index].setStance((byte) 4);
				return;
			case 3:
			case 6:
				enemies[index].setAnimation((int) frameDir6);
				enemies[index].setStance((byte) 6);
				return;
			case 7:
				enemies[index].setAnimation((int) frameDir7);
				enemies[index].setStance((byte) 7);
				break;
			case 8:
				enemies[index].setAnimation((int) frameDir8);
				enemies[index].setStance((byte) 8);
				return;
			case 9:
				enemies[index].setAnimation((int) frameDir9);
				enemies[index].setStance((byte) 9);
				return;
			default:
				break;
		}
	}

	/**
	 * Same collapse as faceTowardFiveWay, except that 2 maps to 6 instead of 4. Fixed frame
	 * numbers replace the frame arguments.
	 */
	private void faceTowardFiveWayDefault(int index, int dx, int dy, byte frameDir8, byte frameDir6, byte frameDir4, byte frameDir9, byte frameDir7) {
		switch (directionOf(dx, dy)) {
			case 1:
			case 4:
				enemies[index].setAnimation(11);
				enemies[index].setStance((byte) 4);
				return;
			case 2:
			case 3:
			case 6:
				enemies[index].setAnimation(6);
				enemies[index].setStance((byte) 6);
				return;
			case 7:
				enemies[index].setAnimation(21);
				enemies[index].setStance((byte) 7);
				break;
			case 8:
				enemies[index].setAnimation(1);
				enemies[index].setStance((byte) 8);
				return;
			case 9:
				enemies[index].setAnimation(16);
				enemies[index].setStance((byte) 9);
				return;
			default:
				break;
		}
	}

	private void fireAimedFromFiveWay(int index, int[] params, byte variant, int targetOffsetX, int targetOffsetY) {
		byte offsetX = 0;
		byte offsetY = 0;
		switch (enemies[index].getStance()) {
			case 4:
				offsetX = bodyOffsets[variant][2][0];
				offsetY = bodyOffsets[variant][2][1];
				break;
			case 6:
				offsetX = bodyOffsets[variant][1][0];
				offsetY = bodyOffsets[variant][1][1];
				break;
			case 7:
				offsetX = bodyOffsets[variant][4][0];
				offsetY = bodyOffsets[variant][4][1];
				break;
			case 8:
				offsetX = bodyOffsets[variant][0][0];
				offsetY = bodyOffsets[variant][0][1];
				break;
			case 9:
				offsetX = bodyOffsets[variant][3][0];
				offsetY = bodyOffsets[variant][3][1];
				break;
			default:
				break;
		}
		// The target is the player's position raised by half its height; for example, height 32
		// aims at y - 16. The start point matches the spawn point on the next line, so the shot
		// leaves along the aimed line.
		int[] velocity = computeStepVector(enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, enemies[0].getPosX() + targetOffsetX, enemies[0].getPosY() - (enemies[0].getHeight() >> 1) + targetOffsetY);
		spawnParticle((byte) 0, (byte) 0, enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, velocity[0], velocity[1], 0);
	}

	private void fireArrow(int index, byte variant) {
		byte offsetX = 0;
		byte offsetY = 0;
		int stepX = 0;
		int stepY = 0;
		int direction = 0;
		// stepY is only ever 0 or 1. Any stored direction other than 4, 6, 7, 8 or 9 leaves the
		// offset and step at zero, so the arrow spawns at the actor with no velocity.
		switch (enemies[index].getStance()) {
			case 4:
				offsetX = headOffsets[2][0];
				offsetY = headOffsets[2][1];
				stepX = -1;
				stepY = 0;
				direction = 3;
				break;
			case 6:
				offsetX = headOffsets[1][0];
				offsetY = headOffsets[1][1];
				stepX = 1;
				stepY = 0;
				direction = 2;
				break;
			case 7:
				offsetX = headOffsets[4][0];
				offsetY = headOffsets[4][1];
				stepX = -1;
				stepY = 1;
				direction = 6;
				break;
			case 8:
				offsetX = headOffsets[0][0];
				offsetY = headOffsets[0][1];
				stepX = 0;
				stepY = 1;
				direction = 0;
				break;
			case 9:
				offsetX = headOffsets[3][0];
				offsetY = headOffsets[3][1];
				stepX = 1;
				stepY = 1;
				direction = 4;
				break;
			default:
				break;
		}
		// Velocity is the type-3 speed applied per axis without normalising. For example, speed 4
		// on a diagonal gives (4, 4), a length of about 5.7.
		spawnParticleAt((byte) 3, (byte) direction, enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, attackPatterns[3].speed * stepX, attackPatterns[3].speed * stepY);
	}

	private void fireDownward(int index, int[] params, int dx, int dy, boolean alternate) {
		// Within 50 horizontally of the player the actor uses the centre frame; a difference of
		// exactly 50 already counts as a side. Alternate frames are 8 higher (9-11 versus 1-3).
		if (enemies[index].getPosX() - enemies[0].getPosX() >= 50) {
			if (!alternate) {
				enemies[index].setAnimation(3);
			} else {
				enemies[index].setAnimation(11);
			}
		} else if (enemies[index].getPosX() - enemies[0].getPosX() <= -50) {
			if (!alternate) {
				enemies[index].setAnimation(2);
			} else {
				enemies[index].setAnimation(10);
			}
		} else if (!alternate) {
			enemies[index].setAnimation(1);
		} else {
			enemies[index].setAnimation(9);
		}
		// The same fixed offset (1, 68) is used both as the aiming origin and as the spawn point.
		int[] velocity = computeStepVector(enemies[index].getPosX() + 1, enemies[index].getPosY() + 68, enemies[0].getPosX(), enemies[0].getPosY() - (enemies[0].getHeight() >> 1));
		spawnParticle((byte) 0, (byte) 0, enemies[index].getPosX() + 1, enemies[index].getPosY() + 68, velocity[0], velocity[1], 0);
	}

	private void throwTowardPlayer(int index, int dx, int dy, int[] params, boolean alternate) {
		int direction = 0;
		// The >>>1 clears the sign bit so that % 4 gives 0 to 3. A negative nextInt() with a plain
		// % would give a negative pose, no case would match, and the offset would stay {0, 0}.
		byte pose = (byte) ((random.nextInt() >>> 1) % 4);
		// Converts the keypad code into the 0-7 projectile direction index, in the order 8, 2, 6,
		// 4, 9, 3, 7, 1.
		switch (directionOf(dx, dy)) {
			case 1:
				direction = 7;
				break;
			case 2:
				direction = 1;
				break;
			case 3:
				direction = 5;
				break;
			case 4:
				direction = 3;
				break;
			case 6:
				direction = 2;
				break;
			case 7:
				direction = 6;
				break;
			case 8:
				direction = 0;
				break;
			case 9:
				direction = 4;
				break;
			default:
				break;
		}
		byte[] offset;
		// The pose is random and independent of facing. Alternate frames are 8 higher (12-15
		// versus 4-7), and both frame sets share the same animOffsets rows.
		if (!alternate) {
			byte[] chosen = new byte[2];
			switch (pose) {
				case 0:
					enemies[index].setAnimation(4);
					chosen[0] = animOffsets[0][0];
					chosen[1] = animOffsets[0][1];
					break;
				case 1:
					enemies[index].setAnimation(5);
					chosen[0] = animOffsets[1][0];
					chosen[1] = animOffsets[1][1];
					break;
				case 2:
					enemies[index].setAnimation(6);
					chosen[0] = animOffsets[2][0];
					chosen[1] = animOffsets[2][1];
					break;
				case 3:
					enemies[index].setAnimation(7);
					chosen[0] = animOffsets[3][0];
					chosen[1] = animOffsets[3][1];
					break;
				default:
					break;
			}
			offset = chosen;
		} else {
			byte[] chosen = new byte[2];
			switch (pose) {
				case 0:
					enemies[index].setAnimation(12);
					chosen[0] = animOffsets[0][0];
					chosen[1] = animOffsets[0][1];
					break;
				case 1:
					enemies[index].setAnimation(13);
					chosen[0] = animOffsets[1][0];
					chosen[1] = animOffsets[1][1];
					break;
				case 2:
					enemies[index].setAnimation(14);
					chosen[0] = animOffsets[2][0];
					chosen[1] = animOffsets[2][1];
					break;
				case 3:
					enemies[index].setAnimation(15);
					chosen[0] = animOffsets[3][0];
					chosen[1] = animOffsets[3][1];
					break;
				default:
					break;
			}
			offset = chosen;
		}
		int[] velocity = computeStepVector(enemies[index].getPosX() + offset[0], enemies[index].getPosY() + offset[1], enemies[0].getPosX(), enemies[0].getPosY() - (enemies[0].getHeight() >> 1));
		spawnParticle((byte) 1, (byte) direction, enemies[index].getPosX() + offset[0], enemies[index].getPosY() + offset[1], velocity[0], velocity[1], 0);
	}

	private int randomDelay(int index) {
		// With offset 30 this gives tick plus 0 to 29. offset must stay positive,
		// because zero makes % throw ArithmeticException.
		return enemies[index].tick + (random.nextInt() >>> 1) % offset;
	}

	private int shortDelay(int index) {
		// With offset 30 the fixed delays come to tick + 50, 60, 80 and 130. Each is
		// above randomDelay's maximum of tick + 29.
		return enemies[index].tick + offset + 20;
	}

	private int mediumDelay(int index) {
		return enemies[index].tick + offset + 30;
	}

	private int longDelay(int index) {
		return enemies[index].tick + offset + 50;
	}

	private int veryLongDelay(int index) {
		return enemies[index].tick + offset + 100;
	}

	/**
	 * Returns the same value as longDelay, just as secondVeryLongDelay matches veryLongDelay.
	 */
	private int secondLongDelay(int index) {
		return enemies[index].tick + offset + 50;
	}

	private int secondVeryLongDelay(int index) {
		return enemies[index].tick + offset + 100;
	}

	/**
	 * The frame parameters come in the same 8, 2, 6, 4, 9, 3, 7, 1 order as the offset tables.
	 */
	private void faceTowardEightWay(int index, int dx, int dy, byte frameDir8, byte frameDir2, byte frameDir6, byte frameDir4, byte frameDir9, byte frameDir3, byte frameDir7, byte frameDir1) {
		switch (directionOf(dx, dy)) {
			case 1:
				enemies[index].setAnimation((int) frameDir1);
				enemies[index].setStance((byte) 1);
				break;
			case 2:
				enemies[index].setAnimation((int) frameDir2);
				enemies[index].setStance((byte) 2);
				return;
			case 3:
				enemies[index].setAnimation((int) frameDir3);
				enemies[index].setStance((byte) 3);
				return;
			case 4:
				enemies[index].setAnimation((int) frameDir4);
				enemies[index].setStance((byte) 4);
				return;
			case 6:
				enemies[index].setAnimation((int) frameDir6);
				enemies[index].setStance((byte) 6);
				return;
			case 7:
				enemies[index].setAnimation((int) frameDir7);
				enemies[index].setStance((byte) 7);
				return;
			case 8:
				enemies[index].setAnimation((int) frameDir8);
				enemies[index].setStance((byte) 8);
				return;
			case 9:
				enemies[index].setAnimation((int) frameDir9);
				enemies[index].setStance((byte) 9);
				return;
			default:
				break;
		}
	}

	/**
	 * An actor whose direction is outside 1-9, or is 5, keeps its current frame.
	 */
	private void updateFacingFrame(int index, byte frameDir8, byte frameDir2, byte frameDir6, byte frameDir4, byte frameDir9, byte frameDir3, byte frameDir7, byte frameDir1) {
		switch (enemies[index].getStance()) {
			case 1:
				enemies[index].setAnimation((int) frameDir1);
				break;
			case 2:
				enemies[index].setAnimation((int) frameDir2);
				return;
			case 3:
				enemies[index].setAnimation((int) frameDir3);
				return;
			case 4:
				enemies[index].setAnimation((int) frameDir4);
				return;
			case 6:
				enemies[index].setAnimation((int) frameDir6);
				return;
			case 7:
				enemies[index].setAnimation((int) frameDir7);
				return;
			case 8:
				enemies[index].setAnimation((int) frameDir8);
				return;
			case 9:
				enemies[index].setAnimation((int) frameDir9);
				return;
			default:
				break;
		}
	}

	/**
	 * Direction 8 always gets frame 2, whatever frameDir8 holds.
	 */
	private void updateFacingFrameFixedDown(int index, byte frameDir8, byte frameDir2, byte frameDir6, byte frameDir4, byte frameDir9, byte frameDir3, byte frameDir7, byte frameDir1) {
		switch (enemies[index].getStance()) {
			case 1:
				enemies[index].setAnimation((int) frameDir1);
				break;
			case 2:
				enemies[index].setAnimation((int) frameDir2);
				return;
			case 3:
				enemies[index].setAnimation((int) frameDir3);
				return;
			case 4:
				enemies[index].setAnimation((int) frameDir4);
				return;
			case 6:
				enemies[index].setAnimation((int) frameDir6);
				return;
			case 7:
				enemies[index].setAnimation((int) frameDir7);
				return;
			case 8:
				enemies[index].setAnimation(2);
				return;
			case 9:
				enemies[index].setAnimation((int) frameDir9);
				return;
			default:
				break;
		}
	}

	/**
	 * Uses fixed frames and ignores its frame arguments. It also never stores a direction, so
	 * direction-based code afterwards still sees the previous one.
	 */
	private void faceTowardEightWayDefault(int index, int dx, int dy, byte frameDir8, byte frameDir2, byte frameDir6, byte frameDir4, byte frameDir9, byte frameDir3, byte frameDir7, byte frameDir1) {
		switch (directionOf(dx, dy)) {
			case 1:
				enemies[index].setAnimation(31);
				break;
			case 2:
				enemies[index].setAnimation(7);
				return;
			case 3:
				enemies[index].setAnimation(23);
				return;
			case 4:
				enemies[index].setAnimation(15);
				return;
			case 6:
				enemies[index].setAnimation(11);
				return;
			case 7:
				enemies[index].setAnimation(27);
				return;
			case 8:
				enemies[index].setAnimation(3);
				return;
			case 9:
				enemies[index].setAnimation(19);
				return;
			default:
				break;
		}
	}

	private void updateFacingFrameSecond(int index, byte frameDir8, byte frameDir2, byte frameDir6, byte frameDir4, byte frameDir9, byte frameDir3, byte frameDir7, byte frameDir1) {
		switch (enemies[index].getStance()) {
			case 1:
				enemies[index].setAnimation((int) frameDir1);
				break;
			case 2:
				enemies[index].setAnimation((int) frameDir2);
				return;
			case 3:
				enemies[index].setAnimation((int) frameDir3);
				return;
			case 4:
				enemies[index].setAnimation((int) frameDir4);
				return;
			case 6:
				enemies[index].setAnimation((int) frameDir6);
				return;
			case 7:
				enemies[index].setAnimation((int) frameDir7);
				return;
			case 8:
				enemies[index].setAnimation((int) frameDir8);
				return;
			case 9:
				enemies[index].setAnimation((int) frameDir9);
				return;
			default:
				break;
		}
	}

	private void updateFacingFrameThird(int index, byte frameDir8, byte frameDir2, byte frameDir6, byte frameDir4, byte frameDir9, byte frameDir3, byte frameDir7, byte frameDir1) {
		switch (enemies[index].getStance()) {
			case 1:
				enemies[index].setAnimation((int) frameDir1);
				break;
			case 2:
				enemies[index].setAnimation((int) frameDir2);
				return;
			case 3:
				enemies[index].setAnimation((int) frameDir3);
				return;
			case 4:
				enemies[index].setAnimation((int) frameDir4);
				return;
			case 6:
				enemies[index].setAnimation((int) frameDir6);
				return;
			case 7:
				enemies[index].setAnimation((int) frameDir7);
				return;
			case 8:
				enemies[index].setAnimation((int) frameDir8);
				return;
			case 9:
				enemies[index].setAnimation((int) frameDir9);
				return;
			default:
				break;
		}
	}

	// Maps a vector to a keypad-style direction code (1-9 without 5),
	// comparing the slope dy/dx scaled by 256 against fixed thresholds.
	private static byte directionOf(int dx, int dy) {
		if (dx != 0) {
			// Integer division truncates toward zero. Example: dx=10, dy=5 gives 1280/10 = 128,
			// between 92 and 706, so 9; dx=-10, dy=5 gives -128, so 7; dx=10, dy=30 gives 768, so
			// 8.
			int slope = (dy << 8) / dx;
			if (dy > 0) {
				if (slope > 0 && slope <= 92) {
					return 6;
				}
				if (slope > 92 && slope <= 706) {
					return 9;
				}
				if (slope > 706) {
					return 8;
				}
				if (slope < -706) {
					return 8;
				}
				if (slope >= -706 && slope <= -92) {
					return 7;
				}
				if (slope > -92 && slope < 0) {
					return 4;
				}
			} else {
				// Here dy is zero or negative. Zero means a purely horizontal vector, which is
				// answered from the sign of dx before the slope is looked at.
				if (dy >= 0) {
					if (dx > 0) {
						return 6;
					}
					return 4;
				}
				if (slope > 0 && slope <= 92) {
					return 4;
				}
				if (slope > 92 && slope <= 706) {
					return 1;
				}
				if (slope > 706) {
					return 2;
				}
				if (slope < -706) {
					return 2;
				}
				if (slope >= -706 && slope <= -92) {
					return 3;
				}
				if (slope > -92 && slope < 0) {
					return 6;
				}
			}
			return 9;
		}
		// A vertical vector, and also the zero vector, yields 8. Code 5 is never returned.
		if (dy >= 0) {
			return 8;
		}
		return 2;
	}

	private void fireShot(int index, int[] params) {
		byte offsetX = 0;
		byte offsetY = 0;
		// An unhandled direction leaves the offset at zero, and the shot is still fired from the
		// actor's own position.
		switch (enemies[index].getStance()) {
			case 1:
				offsetX = ringOffsets[7][0];
				offsetY = ringOffsets[7][1];
				break;
			case 2:
				offsetX = ringOffsets[1][0];
				offsetY = ringOffsets[1][1];
				break;
			case 3:
				offsetX = ringOffsets[5][0];
				offsetY = ringOffsets[5][1];
				break;
			case 4:
				offsetX = ringOffsets[3][0];
				offsetY = ringOffsets[3][1];
				break;
			case 6:
				offsetX = ringOffsets[2][0];
				offsetY = ringOffsets[2][1];
				break;
			case 7:
				offsetX = ringOffsets[6][0];
				offsetY = ringOffsets[6][1];
				break;
			case 8:
				offsetX = ringOffsets[0][0];
				offsetY = ringOffsets[0][1];
				break;
			case 9:
				offsetX = ringOffsets[4][0];
				offsetY = ringOffsets[4][1];
				break;
			default:
				break;
		}
		int[] velocity = computeStepVector(enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, enemies[0].getPosX(), enemies[0].getPosY() - (enemies[0].getHeight() >> 1));
		spawnParticle((byte) 0, (byte) 0, enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, velocity[0], velocity[1], 0);
	}

	private void fireSpell(int index, int[] params) {
		byte offsetX = 0;
		byte offsetY = 0;
		int direction = 0;
		// The direction index follows the same 8, 2, 6, 4, 9, 3, 7, 1 order as the offset rows.
		switch (enemies[index].getStance()) {
			case 1:
				offsetX = effectTable[7][0];
				offsetY = effectTable[7][1];
				direction = 7;
				break;
			case 2:
				offsetX = effectTable[1][0];
				offsetY = effectTable[1][1];
				direction = 1;
				break;
			case 3:
				offsetX = effectTable[5][0];
				offsetY = effectTable[5][1];
				direction = 5;
				break;
			case 4:
				offsetX = effectTable[3][0];
				offsetY = effectTable[3][1];
				direction = 3;
				break;
			case 6:
				offsetX = effectTable[2][0];
				offsetY = effectTable[2][1];
				direction = 2;
				break;
			case 7:
				offsetX = effectTable[6][0];
				offsetY = effectTable[6][1];
				direction = 6;
				break;
			case 8:
				offsetX = effectTable[0][0];
				offsetY = effectTable[0][1];
				direction = 0;
				break;
			case 9:
				offsetX = effectTable[4][0];
				offsetY = effectTable[4][1];
				direction = 4;
				break;
			default:
				break;
		}
		int[] velocity = computeStepVector(enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, enemies[0].getPosX(), enemies[0].getPosY() - (enemies[0].getHeight() >> 1));
		spawnParticle((byte) 1, (byte) direction, enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, velocity[0], velocity[1], 0);
	}

	private void fireBeam(int index) {
		byte offsetX = 0;
		byte offsetY = 0;
		int velocityX = 0;
		int velocityY = 0;
		int direction = 0;
		// Each axis gets ±256, so diagonal beams have a length of about 362. Any other direction
		// leaves offset and velocity at zero, and the beam spawns motionless at the actor.
		switch (enemies[index].getStance()) {
			case 1:
				offsetX = colorTable[7][0];
				offsetY = colorTable[7][1];
				velocityX = -256;
				velocityY = -256;
				direction = 7;
				break;
			case 2:
				offsetX = colorTable[1][0];
				offsetY = colorTable[1][1];
				velocityX = 0;
				velocityY = -256;
				direction = 1;
				break;
			case 3:
				offsetX = colorTable[5][0];
				offsetY = colorTable[5][1];
				velocityX = 256;
				velocityY = -256;
				direction = 5;
				break;
			case 4:
				offsetX = colorTable[3][0];
				offsetY = colorTable[3][1];
				velocityX = -256;
				velocityY = 0;
				direction = 3;
				break;
			case 6:
				offsetX = colorTable[2][0];
				offsetY = colorTable[2][1];
				velocityX = 256;
				velocityY = 0;
				direction = 2;
				break;
			case 7:
				offsetX = colorTable[6][0];
				offsetY = colorTable[6][1];
				velocityX = -256;
				velocityY = 256;
				direction = 6;
				break;
			case 8:
				offsetX = colorTable[0][0];
				offsetY = colorTable[0][1];
				velocityX = 0;
				velocityY = 256;
				direction = 0;
				break;
			case 9:
				offsetX = colorTable[4][0];
				offsetY = colorTable[4][1];
				velocityX = 256;
				velocityY = 256;
				direction = 4;
				break;
			default:
				break;
		}
		spawnParticle((byte) 2, (byte) direction, enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, velocityX, velocityY, 0);
	}
}
