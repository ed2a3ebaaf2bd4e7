import javax.microedition.lcdui.Canvas;

/**
 * Canvas for the game screen, also run as a Runnable.
 */
public final class GameCanvas
    extends Canvas
    implements Runnable {

  private static ImageLoader stage;

  private int cameraX;
  private static GameMIDlet midlet;
  private boolean hasSavedLevel;
  /**
   * Width of one full-width character, measured once when the instance is built.
   */
  private int charWidth = font.stringWidth("我");
  public static short bulletSpeed;
  private static int screenWidth;
  private static int screenHeight;
  /**
   * Set to 11 when the state 5 animation finishes.
   */
  private static byte nextStage = 1;
  private boolean actorLocked;
  private static int frameCount;
  private int bonus;
  public static boolean paused = false;

  public static byte mode;

  /**
   * Selected slot, from 0 to 4. It falls back to 0 when the selected count runs out.
   */
  private byte currentSlot;
  private byte enemyDamage;

  private byte alternateFrame;
  private byte playerDamage2;
  private static boolean firstRun = true;

  private int boundsX;
  private int boundsY;

  private boolean fireHeld = false;
  private int btnX2;
  private int btnY2;
  private int hitRight;
  private int hitBottom;

  private Effect background;

  public static int score;
  public static byte difficulty;

  private int spriteCount;
  private WorldController collider;

  private static boolean enabled = true;

  /**
   * Mask of the last movement key matched while in state 2.
   */
  private static int keyMaskHeld = 0;

  private Player2[] enemies;

  private Enemy[] actors;

  /**
   * Counts for slots 1 to 4, indexed by currentSlot. Slot 0 is never checked or used up.
   */
  public static short[] slotValues = new short[5];

  /**
   * Per-frame update of entity 0, the one driven by keys and touch rectangles. Its state selects
   * the behaviour: 0 and 1 are two stances (only 1 fires a slot), 2 moves until a throw, 3 is a
   * timed double-speed move, 4 is hurt, and 5 is death. After that it handles slot cycling, the
   * hurt countdown, the trailing fallSpeed and contact with other sprites.
   */
  private void updateGame() {
        switch (this.enemies[0].direction) {
          case 0:
            this.actors[0].alive = false;
            // Animations come in blocks of 9, one per direction, in the order 8, 2, 6, 4, 9, 3, 7,
            // 1 (bases 0, 9, ..., 63), as the returns at the end of state 2 show. Inside a block,
            // offset 0 belongs to state 0, 1 to state 1, 2 and 5 to state 2, and 6 to state 3.
            // Offsets 3 and 4 are the second sets passed in states 0 and 1. The eight bytes passed
            // here must stay in that direction order.
            handleTapInput((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            handleReleaseInput((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            handleHeldInput((byte) 3, (byte) 12, (byte) 21, (byte) 30, (byte) 39, (byte) 48, (byte) 57, (byte) 66);

            // Either key toggles between states 0 and 1. dead records which of the two to return
            // to after states 2 and 3. The animation moves to the matching offset in the same
            // direction block (0 to 1, 9 to 10, ...).
            if (wasKeyPressed(262144) || wasKeyPressed(32)) {
              this.enemies[0].dead = true;
              this.enemies[0].direction = 1;
              switch (this.enemies[0].getAnimation()) {
                case 0:
                  this.enemies[0].setAnimation(1);
                  break;
                case 9:
                  this.enemies[0].setAnimation(10);
                  break;
                case 18:
                  this.enemies[0].setAnimation(19);
                  break;
                case 27:
                  this.enemies[0].setAnimation(28);
                  break;
                case 36:
                  this.enemies[0].setAnimation(37);
                  break;
                case 45:
                  this.enemies[0].setAnimation(46);
                  break;
                case 54:
                  this.enemies[0].setAnimation(55);
                  break;
                case 63:
                  this.enemies[0].setAnimation(64);
                  break;
                default:
                  break;
              }
            }

            // This is only allowed while background.speed is 0. Both state-0 offsets of a block
            // move to their state-2 ones: 0 to 2 and 3 to 5 for the first block.
            if ((wasKeyPressed(Canvas.UP) || isPointerInRect(this.btnX2, this.btnY2, this.hitRight, this.hitBottom)) && this.background.speed == 0) {
              this.enemies[0].direction = 2;
              switch (this.enemies[0].getAnimation()) {
                case 0:
                  this.enemies[0].setAnimation(2);
                  break;
                case 3:
                  this.enemies[0].setAnimation(5);
                  break;
                case 9:
                  this.enemies[0].setAnimation(11);
                  break;
                case 12:
                  this.enemies[0].setAnimation(14);
                  break;
                case 18:
                  this.enemies[0].setAnimation(20);
                  break;
                case 21:
                  this.enemies[0].setAnimation(23);
                  break;
                case 27:
                  this.enemies[0].setAnimation(29);
                  break;
                case 30:
                  this.enemies[0].setAnimation(32);
                  break;
                case 36:
                  this.enemies[0].setAnimation(38);
                  break;
                case 39:
                  this.enemies[0].setAnimation(41);
                  break;
                case 45:
                  this.enemies[0].setAnimation(47);
                  break;
                case 48:
                  this.enemies[0].setAnimation(50);
                  break;
                case 54:
                  this.enemies[0].setAnimation(56);
                  break;
                case 57:
                  this.enemies[0].setAnimation(59);
                  break;
                case 63:
                  this.enemies[0].setAnimation(65);
                  break;
                case 66:
                  this.enemies[0].setAnimation(68);
                  break;
                default:
                  break;
              }
            }

            calculatePlayerPosDelta();
            break;

          case 1:
            handleTapInput((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            handleReleaseInput((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            handleHeldInput((byte) 4, (byte) 13, (byte) 22, (byte) 31, (byte) 40, (byte) 49, (byte) 58, (byte) 67);

            if (wasKeyPressed(262144) || wasKeyPressed(32)) {
              this.enemies[0].dead = false;
              // Leaving state 1 hides the main shot sprite straight away.
              this.actors[0].alive = false;
              this.enemies[0].direction = 0;
              switch (this.enemies[0].getAnimation()) {
                case 1:
                  this.enemies[0].setAnimation(0);
                  break;
                case 10:
                  this.enemies[0].setAnimation(9);
                  break;
                case 19:
                  this.enemies[0].setAnimation(18);
                  break;
                case 28:
                  this.enemies[0].setAnimation(27);
                  break;
                case 37:
                  this.enemies[0].setAnimation(36);
                  break;
                case 46:
                  this.enemies[0].setAnimation(45);
                  break;
                case 55:
                  this.enemies[0].setAnimation(54);
                  break;
                case 64:
                  this.enemies[0].setAnimation(63);
                  break;
                default:
                  break;
              }
            }

            // Only state 1 fires the selected slot. The case number is the slot index into
            // slotValues.
            switch (this.currentSlot) {
              case 0:
                int heroX = this.enemies[0].getPosX();
                int heroY = this.enemies[0].getPosY();

                if (frameCount % 2 == 0) {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      // Slot 0 fires on even frames only and never draws on slotValues, so it is
                      // always available. Diagonal shots split speed 20 over both axes: about 20 ×
                      // 181 >> 8 = 14 down or right. Up or left gives -15, because the negative
                      // product is shifted.
                      spawnProjectileSingle((byte) 0, (byte) 7, heroX - 16, heroY - 9, -(20 * TrigTable.cos(45)) >> 8, -(20 * TrigTable.sin(45)) >> 8);

                      // setFrame on firing frames and translate on the other frames use the
                      // same per-direction offsets. If one table changes without the other, the
                      // sprite jumps between frames.
                      setFrame((byte) 7, heroX - 21, heroY - 11);
                      break;
                    case 2:
                      spawnProjectileSingle((byte) 0, (byte) 1, heroX + 5, heroY - 5, 0, -20);

                      setFrame((byte) 1, heroX + 6, heroY - 21);
                      break;
                    case 3:
                      spawnProjectileSingle((byte) 0, (byte) 5, heroX + 18, heroY - 9, 20 * TrigTable.cos(45) >> 8, -(20 * TrigTable.sin(45)) >> 8);

                      setFrame((byte) 5, heroX + 21, heroY - 11);
                      break;
                    case 4:
                      spawnProjectileSingle((byte) 0, (byte) 3, heroX - 10, heroY + 5, -20, 0);

                      setFrame((byte) 3, heroX - 30, heroY + 7);
                      break;
                    case 6:
                      spawnProjectileSingle((byte) 0, (byte) 2, heroX + 10, heroY + 5, 20, 0);

                      setFrame((byte) 2, heroX + 30, heroY + 7);
                      break;
                    case 7:
                      spawnProjectileSingle((byte) 0, (byte) 6, heroX - 8, heroY + 17, -(20 * TrigTable.cos(45)) >> 8, 20 * TrigTable.sin(45) >> 8);

                      setFrame((byte) 6, heroX - 13, heroY + 26);
                      break;
                    case 8:
                      spawnProjectileSingle((byte) 0, (byte) 0, heroX - 5, heroY + 5, 0, 20);

                      setFrame((byte) 0, heroX - 4, heroY + 29);
                      break;
                    case 9:
                      spawnProjectileSingle((byte) 0, (byte) 4, heroX + 10, heroY + 17, 20 * TrigTable.cos(45) >> 8, 20 * TrigTable.sin(45) >> 8);

                      setFrame((byte) 4, heroX + 13, heroY + 26);
                      break;
                  }
                } else if (this.actors[0].getFrame() == this.actors[0].getFrameCount() - 1) {
                  this.actors[0].alive = false;
                } else {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      translate(heroX - 21, heroY - 11);
                      break;
                    case 2:
                      translate(heroX + 6, heroY - 21);
                      break;
                    case 3:
                      translate(heroX + 21, heroY - 11);
                      break;
                    case 4:
                      translate(heroX - 30, heroY + 7);
                      break;
                    case 6:
                      translate(heroX + 30, heroY + 7);
                      break;
                    case 7:
                      translate(heroX - 13, heroY + 26);
                      break;
                    case 8:
                      translate(heroX - 4, heroY + 29);
                      break;
                    case 9:
                      translate(heroX + 13, heroY + 26);
                      break;
                  }
                }
                break;

              case 1:
                heroX = this.enemies[0].getPosX();
                heroY = this.enemies[0].getPosY();

                // Slot 1 fires only every ninth frame. Its shots are placed at a fixed distance
                // from the hero with zero velocity.
                if (frameCount % 9 == 0) {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      spawnProjectileSingle((byte) 1, (byte) 7, heroX - 62, heroY - 37, 0, 0);

                      setFrame((byte) 7, heroX - 21, heroY - 11);
                      break;
                    case 2:
                      spawnProjectileSingle((byte) 1, (byte) 1, heroX + 4 + 2, heroY - 41 - 5, 0, 0);

                      setFrame((byte) 1, heroX + 6, heroY - 21);
                      break;
                    case 3:
                      spawnProjectileSingle((byte) 1, (byte) 5, heroX + 62, heroY - 37, 0, 0);

                      setFrame((byte) 5, heroX + 21, heroY - 11);
                      break;
                    case 4:
                      spawnProjectileSingle((byte) 1, (byte) 3, heroX - 53 - 20 - 10 + 4, heroY + 53 - 31, 0, 0);

                      setFrame((byte) 3, heroX - 30, heroY + 7);
                      break;
                    case 6:
                      spawnProjectileSingle((byte) 1, (byte) 2, heroX + 53 + 20 + 10 - 4, heroY + 53 - 31, 0, 0);

                      setFrame((byte) 2, heroX + 30, heroY + 7);
                      break;
                    case 7:
                      spawnProjectileSingle((byte) 1, (byte) 6, heroX - 54 - 3, heroY + 81, 0, 0);

                      setFrame((byte) 6, heroX - 13, heroY + 26);
                      break;
                    case 8:
                      spawnProjectileSingle((byte) 1, (byte) 0, heroX - 6 + 2, heroY - 14 + 96 + 5, 0, 0);

                      setFrame((byte) 0, heroX - 4, heroY + 29);
                      break;
                    case 9:
                      spawnProjectileSingle((byte) 1, (byte) 4, heroX + 54 + 3, heroY + 81, 0, 0);

                      setFrame((byte) 4, heroX + 13, heroY + 26);
                      break;
                  }

                  // The volley fires before the count is checked. A slot holding n therefore gives
                  // n + 1 volleys, and only the volley after the count reaches 0 drops back to
                  // slot 0.
                  if (slotValues[this.currentSlot] > 0) {
                    --slotValues[this.currentSlot];
                  } else {
                    slotValues[this.currentSlot] = 0;
                    this.currentSlot = 0;
                  }
                } else if (this.actors[0].getFrame() == this.actors[0].getFrameCount() - 1) {
                  this.actors[0].alive = false;
                } else {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      translate(heroX - 21, heroY - 11);
                      break;
                    case 2:
                      translate(heroX + 6, heroY - 21);
                      break;
                    case 3:
                      translate(heroX + 21, heroY - 11);
                      break;
                    case 4:
                      translate(heroX - 30, heroY + 7);
                      break;
                    case 6:
                      translate(heroX + 30, heroY + 7);
                      break;
                    case 7:
                      translate(heroX - 13, heroY + 26);
                      break;
                    case 8:
                      translate(heroX - 4, heroY + 29);
                      break;
                    case 9:
                      translate(heroX + 13, heroY + 26);
                      break;
                  }
                }
                break;

              case 2:
                heroX = this.enemies[0].getPosX();
                heroY = this.enemies[0].getPosY();

                if (frameCount % 2 == 0) {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      spawnProjectileSingle((byte) 2, (byte) 7, heroX - 38, heroY - 37, -(8 * TrigTable.cos(45)) >> 8, -(8 * TrigTable.sin(45)) >> 8);

                      setFrame((byte) 7, heroX - 21, heroY - 11);
                      break;
                    case 2:
                      spawnProjectileSingle((byte) 2, (byte) 1, heroX + 4, heroY - 41, 0, -8);

                      setFrame((byte) 1, heroX + 6, heroY - 21);
                      break;
                    case 3:
                      spawnProjectileSingle((byte) 2, (byte) 5, heroX + 38, heroY - 37, 8 * TrigTable.cos(45) >> 8, -(8 * TrigTable.sin(45)) >> 8);

                      setFrame((byte) 5, heroX + 21, heroY - 11);
                      break;
                    case 4:
                      spawnProjectileSingle((byte) 2, (byte) 3, heroX - 24 - 20, heroY + 1, -8, 0);

                      setFrame((byte) 3, heroX - 30, heroY + 7);
                      break;
                    case 6:
                      spawnProjectileSingle((byte) 2, (byte) 2, heroX + 24 + 20, heroY + 1, 8, 0);

                      setFrame((byte) 2, heroX + 30, heroY + 7);
                      break;
                    case 7:
                      spawnProjectileSingle((byte) 2, (byte) 6, heroX - 30, heroY + 33, -(8 * TrigTable.cos(45)) >> 8, 8 * TrigTable.sin(45) >> 8);

                      setFrame((byte) 6, heroX - 13, heroY + 26);
                      break;
                    case 8:
                      spawnProjectileSingle((byte) 2, (byte) 0, heroX - 6, heroY - 14 + 48, 0, 8);

                      setFrame((byte) 0, heroX - 4, heroY + 29);
                      break;
                    case 9:
                      spawnProjectileSingle((byte) 2, (byte) 4, heroX + 30, heroY + 33, 8 * TrigTable.cos(45) >> 8, 8 * TrigTable.sin(45) >> 8);

                      setFrame((byte) 4, heroX + 13, heroY + 26);
                      break;
                  }

                  if (slotValues[this.currentSlot] > 0) {
                    --slotValues[this.currentSlot];
                  } else {
                    slotValues[this.currentSlot] = 0;
                    this.currentSlot = 0;
                  }
                } else if (this.actors[0].getFrame() == this.actors[0].getFrameCount() - 1) {
                  this.actors[0].alive = false;
                } else {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      translate(heroX - 21, heroY - 11);
                      break;
                    case 2:
                      translate(heroX + 6, heroY - 21);
                      break;
                    case 3:
                      translate(heroX + 21, heroY - 11);
                      break;
                    case 4:
                      translate(heroX - 30, heroY + 7);
                      break;
                    case 6:
                      translate(heroX + 30, heroY + 7);
                      break;
                    case 7:
                      translate(heroX - 13, heroY + 26);
                      break;
                    case 8:
                      translate(heroX - 4, heroY + 29);
                      break;
                    case 9:
                      translate(heroX + 13, heroY + 26);
                      break;
                  }
                }
                break;

              case 3:
                heroX = this.enemies[0].getPosX();
                heroY = this.enemies[0].getPosY();

                // Slot 3 fires on every frame. Even frames place the shot and the main shot sprite
                // and use up the count. Odd frames add a second shot with the ±3 offsets mirrored,
                // and leave the main shot sprite and its end check alone.
                if (frameCount % 2 == 0) {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      spawnProjectileSingle((byte) 3, (byte) 7, heroX - 28 + 3 + 17, heroY - 17 - 3 + 17, -(25 * TrigTable.cos(45)) >> 8, -(25 * TrigTable.sin(45)) >> 8);

                      setFrame((byte) 7, heroX - 21, heroY - 11);
                      break;
                    case 2:
                      spawnProjectileSingle((byte) 3, (byte) 1, heroX + 10, heroY - 5, 0, -25);

                      setFrame((byte) 1, heroX + 6, heroY - 21);
                      break;
                    case 3:
                      spawnProjectileSingle((byte) 3, (byte) 5, heroX + 28 - 3 - 17, heroY - 17 - 3 + 17, 25 * TrigTable.cos(45) >> 8, -(25 * TrigTable.sin(45)) >> 8);

                      setFrame((byte) 5, heroX + 21, heroY - 11);
                      break;
                    case 4:
                      spawnProjectileSingle((byte) 3, (byte) 3, heroX - 10, heroY + 3, -25, 0);

                      setFrame((byte) 3, heroX - 30, heroY + 7);
                      break;
                    case 6:
                      spawnProjectileSingle((byte) 3, (byte) 2, heroX + 10, heroY + 3, 25, 0);

                      setFrame((byte) 2, heroX + 30, heroY + 7);
                      break;
                    case 7:
                      spawnProjectileSingle((byte) 3, (byte) 6, heroX - 18 - 3 + 17, heroY + 29 - 3 - 17, -(25 * TrigTable.cos(45)) >> 8, 25 * TrigTable.sin(45) >> 8);

                      setFrame((byte) 6, heroX - 13, heroY + 26);
                      break;
                    case 8:
                      spawnProjectileSingle((byte) 3, (byte) 0, heroX - 7, heroY + 5, 0, 25);

                      setFrame((byte) 0, heroX - 4, heroY + 29);
                      break;
                    case 9:
                      spawnProjectileSingle((byte) 3, (byte) 4, heroX + 18 + 3 - 17, heroY + 29 - 3 - 17, 25 * TrigTable.cos(45) >> 8, 25 * TrigTable.sin(45) >> 8);

                      setFrame((byte) 4, heroX + 13, heroY + 26);
                      break;
                  }

                  if (slotValues[this.currentSlot] > 0) {
                    --slotValues[this.currentSlot];
                  } else {
                    slotValues[this.currentSlot] = 0;
                    this.currentSlot = 0;
                  }
                } else {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      spawnProjectileSingle((byte) 3, (byte) 7, heroX - 28 - 3 + 17, heroY - 17 + 3 + 17, -(25 * TrigTable.cos(45)) >> 8, -(25 * TrigTable.sin(45)) >> 8);
                      break;
                    case 2:
                      spawnProjectileSingle((byte) 3, (byte) 1, heroX + 4, heroY - 5, 0, -25);
                      break;
                    case 3:
                      spawnProjectileSingle((byte) 3, (byte) 5, heroX + 28 + 3 - 17, heroY - 17 + 3 + 17, 25 * TrigTable.cos(45) >> 8, -(25 * TrigTable.sin(45)) >> 8);
                      break;
                    case 4:
                      spawnProjectileSingle((byte) 3, (byte) 3, heroX - 10, heroY + 9, -25, 0);
                      break;
                    case 6:
                      spawnProjectileSingle((byte) 3, (byte) 2, heroX + 10, heroY + 9, 25, 0);
                      break;
                    case 7:
                      spawnProjectileSingle((byte) 3, (byte) 6, heroX - 18 + 3 + 17, heroY + 29 + 3 - 17, -(25 * TrigTable.cos(45)) >> 8, 25 * TrigTable.sin(45) >> 8);
                      break;
                    case 8:
                      spawnProjectileSingle((byte) 3, (byte) 0, heroX - 1, heroY + 5, 0, 25);
                      break;
                    case 9:
                      spawnProjectileSingle((byte) 3, (byte) 4, heroX + 18 - 3 - 17, heroY + 29 + 3 - 17, 25 * TrigTable.cos(45) >> 8, 25 * TrigTable.sin(45) >> 8);
                      break;
                  }
                }
                break;

              case 4:
                heroX = this.enemies[0].getPosX();
                heroY = this.enemies[0].getPosY();

                if (frameCount % 2 == 0) {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      // Four shots are fanned 20 degrees apart at speed 25, from base angle + 60
                      // down to the base. Angles are in degrees, with y growing downward.
                      // Direction 6 covers -30..30 around 0, direction 8 covers 60..120 around 90
                      // (down), and direction 2 covers 240..300 around 270 (up).
                      for (int j = 3; j >= 0; --j) {
                        spawnProjectileSingle((byte) 4, (byte) 7, heroX - 10, heroY, TrigTable.cos(195 + j * 20) * 25 >> 8, TrigTable.sin(195 + j * 20) * 25 >> 8);
                      }

                      setFrame((byte) 7, heroX - 21, heroY - 11);
                      break;
                    case 2:
                      for (int j = 3; j >= 0; --j) {
                        spawnProjectileSingle((byte) 4, (byte) 1, heroX + 6, heroY - 5, TrigTable.cos(240 + j * 20) * 25 >> 8, TrigTable.sin(240 + j * 20) * 25 >> 8);
                      }

                      setFrame((byte) 1, heroX + 6, heroY - 21);
                      break;
                    case 3:
                      for (int j = 3; j >= 0; --j) {
                        spawnProjectileSingle((byte) 4, (byte) 5, heroX + 10, heroY, TrigTable.cos(285 + j * 20) * 25 >> 8, TrigTable.sin(285 + j * 20) * 25 >> 8);
                      }

                      setFrame((byte) 5, heroX + 21, heroY - 11);
                      break;
                    case 4:
                      for (int j = 3; j >= 0; --j) {
                        spawnProjectileSingle((byte) 4, (byte) 3, heroX - 10, heroY + 5, TrigTable.cos(150 + j * 20) * 25 >> 8, TrigTable.sin(150 + j * 20) * 25 >> 8);
                      }

                      setFrame((byte) 3, heroX - 30, heroY + 7);
                      break;
                    case 6:
                      for (int j = 3; j >= 0; --j) {
                        spawnProjectileSingle((byte) 4, (byte) 2, heroX + 10, heroY + 5, TrigTable.cos(-30 + j * 20) * 25 >> 8, TrigTable.sin(-30 + j * 20) * 25 >> 8);
                      }

                      setFrame((byte) 2, heroX + 30, heroY + 7);
                      break;
                    case 7:
                      for (int j = 3; j >= 0; --j) {
                        spawnProjectileSingle((byte) 4, (byte) 6, heroX, heroY + 10, TrigTable.cos(105 + j * 20) * 25 >> 8, TrigTable.sin(105 + j * 20) * 25 >> 8);
                      }

                      setFrame((byte) 6, heroX - 13, heroY + 26);
                      break;
                    case 8:
                      for (int j = 3; j >= 0; --j) {
                        spawnProjectileSingle((byte) 4, (byte) 0, heroX - 4, heroY + 5, TrigTable.cos(60 + j * 20) * 25 >> 8, TrigTable.sin(60 + j * 20) * 25 >> 8);
                      }

                      setFrame((byte) 0, heroX - 4, heroY + 29);
                      break;
                    case 9:
                      for (int j = 3; j >= 0; --j) {
                        spawnProjectileSingle((byte) 4, (byte) 4, heroX, heroY + 10, TrigTable.cos(15 + j * 20) * 25 >> 8, TrigTable.sin(15 + j * 20) * 25 >> 8);
                      }

                      setFrame((byte) 4, heroX + 13, heroY + 26);
                      break;
                  }

                  if (slotValues[this.currentSlot] > 0) {
                    // Each volley uses 4 from the count, one per shot. A count that is not a
                    // multiple of 4 goes below 0 here, and the else branch sets it back to 0
                    // before leaving the slot.
                    slotValues[this.currentSlot] -= 4;
                  } else {
                    slotValues[this.currentSlot] = 0;
                    this.currentSlot = 0;
                  }
                } else if (this.actors[0].getFrame() == this.actors[0].getFrameCount() - 1) {
                  this.actors[0].alive = false;
                } else {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      translate(heroX - 21, heroY - 11);
                      break;
                    case 2:
                      translate(heroX + 6, heroY - 21);
                      break;
                    case 3:
                      translate(heroX + 21, heroY - 11);
                      break;
                    case 4:
                      translate(heroX - 30, heroY + 7);
                      break;
                    case 6:
                      translate(heroX + 30, heroY + 7);
                      break;
                    case 7:
                      translate(heroX - 13, heroY + 26);
                      break;
                    case 8:
                      translate(heroX - 4, heroY + 29);
                      break;
                    case 9:
                      translate(heroX + 13, heroY + 26);
                      break;
                  }
                }
                break;
            }

            if ((wasKeyPressed(Canvas.UP) || isPointerInRect(this.btnX2, this.btnY2, this.hitRight, this.hitBottom)) && this.background.speed == 0) {
              this.enemies[0].direction = 2;
              switch (this.enemies[0].getAnimation()) {
                case 1:
                  this.enemies[0].setAnimation(2);
                  break;
                case 4:
                  this.enemies[0].setAnimation(5);
                  break;
                case 10:
                  this.enemies[0].setAnimation(11);
                  break;
                case 13:
                  this.enemies[0].setAnimation(14);
                  break;
                case 19:
                  this.enemies[0].setAnimation(20);
                  break;
                case 22:
                  this.enemies[0].setAnimation(23);
                  break;
                case 28:
                  this.enemies[0].setAnimation(29);
                  break;
                case 31:
                  this.enemies[0].setAnimation(32);
                  break;
                case 37:
                  this.enemies[0].setAnimation(38);
                  break;
                case 40:
                  this.enemies[0].setAnimation(41);
                  break;
                case 46:
                  this.enemies[0].setAnimation(47);
                  break;
                case 49:
                  this.enemies[0].setAnimation(50);
                  break;
                case 55:
                  this.enemies[0].setAnimation(56);
                  break;
                case 58:
                  this.enemies[0].setAnimation(59);
                  break;
                case 64:
                  this.enemies[0].setAnimation(65);
                  break;
                case 67:
                  this.enemies[0].setAnimation(68);
                  break;
                default:
                  break;
              }
            }

            calculatePlayerPosDelta();
            break;

          case 2:
            this.actors[0].alive = false;
            int animIndex;
            // The throw fires three frames before the end of the animation, not on the last frame.
            // animIndex is read once here and reused by every movement branch below.
            if ((animIndex = this.enemies[0].getFrame()) == this.enemies[0].getFrameCount() - 3) {
              switch (this.enemies[0].getStance()) {
                case 1:
                  // After the throw, dead picks state 1 or state 0, along with the standing
                  // animation of that direction's block. Direction 1 uses block 63.
                  if (this.enemies[0].dead) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(64);
                  } else {
                    this.enemies[0].direction = 0;
                    this.enemies[0].setAnimation(63);
                  }

                  // The throw speed comes from background.frameIndex, split over both axes for
                  // diagonals in the same way as the shots.
                  launchBomb(this.enemies[0].getPosX() + 5, this.enemies[0].getPosY() - 5,
                             -(this.background.frameIndex * TrigTable.cos(45)) >> 8, -(this.background.frameIndex * TrigTable.sin(45)) >> 8);
                  break;

                case 2:
                  if (this.enemies[0].dead) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(10);
                  } else {
                    this.enemies[0].direction = 0;
                    this.enemies[0].setAnimation(9);
                  }

                  launchBomb(this.enemies[0].getPosX() - 5, this.enemies[0].getPosY() - 5,
                             0, -this.background.frameIndex);
                  break;

                case 3:
                  if (this.enemies[0].dead) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(46);
                  } else {
                    this.enemies[0].direction = 0;
                    this.enemies[0].setAnimation(45);
                  }

                  launchBomb(this.enemies[0].getPosX() - 5, this.enemies[0].getPosY() - 5,
                             this.background.frameIndex * TrigTable.cos(45) >> 8, -(this.background.frameIndex * TrigTable.sin(45)) >> 8);
                  break;

                case 4:
                  if (this.enemies[0].dead) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(28);
                  } else {
                    this.enemies[0].direction = 0;
                    this.enemies[0].setAnimation(27);
                  }

                  launchBomb(this.enemies[0].getPosX() - 12, this.enemies[0].getPosY() - 5,
                             -this.background.frameIndex, 0);
                  break;

                case 6:
                  if (this.enemies[0].dead) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(19);
                  } else {
                    this.enemies[0].direction = 0;
                    this.enemies[0].setAnimation(18);
                  }

                  launchBomb(this.enemies[0].getPosX() + 12, this.enemies[0].getPosY() - 5,
                             this.background.frameIndex, 0);
                  break;

                case 7:
                  if (this.enemies[0].dead) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(55);
                  } else {
                    this.enemies[0].direction = 0;
                    this.enemies[0].setAnimation(54);
                  }

                  launchBomb(this.enemies[0].getPosX() - 8, this.enemies[0].getPosY() - 5,
                             -(this.background.frameIndex * TrigTable.cos(45)) >> 8, this.background.frameIndex * TrigTable.sin(45) >> 8);
                  break;

                case 8:
                  if (this.enemies[0].dead) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(1);
                  } else {
                    this.enemies[0].direction = 0;
                    this.enemies[0].setAnimation(0);
                  }

                  launchBomb(this.enemies[0].getPosX() + 5, this.enemies[0].getPosY() - 5,
                             0, this.background.frameIndex);
                  break;

                case 9:
                  if (this.enemies[0].dead) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(37);
                  } else {
                    this.enemies[0].direction = 0;
                    this.enemies[0].setAnimation(36);
                  }

                  launchBomb(this.enemies[0].getPosX() + 8, this.enemies[0].getPosY() - 5,
                             this.background.frameIndex * TrigTable.cos(45) >> 8, this.background.frameIndex * TrigTable.sin(45) >> 8);
                  break;
              }
            } else {
              // move while held, keeping the current frame of the animation
              if (isKeyHeld(8192) || isKeyHeld(256)) {
                keyMaskHeld = 8192;
                // Direction codes follow a phone keypad layout: 8 is down (+dy), 2 up, 6 right
                // (+dx), 4 left, and 9, 3, 7, 1 are the diagonals, with 5 unused. Later checks in
                // this list overwrite direction, animation and keyMaskHeld. With two keys held,
                // both moves are applied but the last match sets what is shown.
                this.enemies[0].setStance((byte) 8);
                this.enemies[0].coins = this.enemies[0].health;
                this.collider.clampActors(0, 0, this.enemies[0].coins, 0);
                this.enemies[0].setAnimation(5);
                // Putting animIndex back after setAnimation keeps the progress toward the throw
                // frame tested above. Without it, changing direction in the middle of a throw
                // would restart the count. Every held and released branch below relies on this.
                this.enemies[0].setFrame(animIndex);
                // Each move is followed by the collider check for the same direction. The check
                // must match the step just taken.
                this.collider.resolveLeftCollisions(0, (byte) 0, (byte) 1);
              }

              if (isKeyHeld(4096) || isKeyHeld(4)) {
                keyMaskHeld = 4096;
                this.enemies[0].setStance((byte) 2);
                this.enemies[0].coins = -this.enemies[0].health;
                this.collider.clampActors(0, 0, this.enemies[0].coins, 0);
                this.enemies[0].setAnimation(14);
                this.enemies[0].setFrame(animIndex);
                this.collider.resolveRightCollisions(0, 0, 1);
              }

              if (isKeyHeld(32768) || isKeyHeld(64)) {
                keyMaskHeld = 32768;
                this.enemies[0].setStance((byte) 6);
                this.enemies[0].ammo = this.enemies[0].health;
                this.collider.clampActors(0, this.enemies[0].ammo, 0, 0);
                this.enemies[0].setAnimation(23);
                this.enemies[0].setFrame(animIndex);
                this.collider.resolveTopCollisions(0, 0, 1);
              }

              if (isKeyHeld(16384) || isKeyHeld(16)) {
                keyMaskHeld = 16384;
                this.enemies[0].setStance((byte) 4);
                this.enemies[0].ammo = -this.enemies[0].health;
                this.collider.clampActors(0, this.enemies[0].ammo, 0, 0);
                this.enemies[0].setAnimation(32);
                this.enemies[0].setFrame(animIndex);
                this.collider.resolveBottomCollisions(0, 0, 1);
              }

              if (isKeyHeld(512)) {
                keyMaskHeld = 512;
                this.enemies[0].setStance((byte) 9);
                // Diagonal steps scale speed by sin(45), read as 8-bit fixed point. If the table
                // holds sin × 256, as the >> 8 suggests (about 181 here), speed 4 gives dx = 4 ×
                // 181 >> 8 = 2. The negated forms shift a negative number, which rounds toward
                // minus infinity, so up and left diagonals move 3 where down and right move 2.
                this.enemies[0].ammo = this.enemies[0].health * TrigTable.sin(45) >> 8;
                this.enemies[0].coins = this.enemies[0].health * TrigTable.sin(45) >> 8;
                this.collider.clampActors(0, this.enemies[0].ammo, this.enemies[0].coins, 0);
                this.enemies[0].setAnimation(41);
                this.enemies[0].setFrame(animIndex);
                this.collider.resolveXCollisions(0, 1);
              }

              if (isKeyHeld(8)) {
                keyMaskHeld = 8;
                this.enemies[0].setStance((byte) 3);
                this.enemies[0].ammo = this.enemies[0].health * TrigTable.sin(45) >> 8;
                this.enemies[0].coins = -(this.enemies[0].health * TrigTable.sin(45)) >> 8;
                this.collider.clampActors(0, this.enemies[0].ammo, this.enemies[0].coins, 0);
                this.enemies[0].setAnimation(50);
                this.enemies[0].setFrame(animIndex);
                this.collider.resolveYCollisions(0, 1);
              }

              if (isKeyHeld(128)) {
                keyMaskHeld = 128;
                this.enemies[0].setStance((byte) 7);
                this.enemies[0].ammo = -(this.enemies[0].health * TrigTable.sin(45)) >> 8;
                this.enemies[0].coins = this.enemies[0].health * TrigTable.sin(45) >> 8;
                this.collider.clampActors(0, this.enemies[0].ammo, this.enemies[0].coins, 0);
                this.enemies[0].setAnimation(59);
                this.enemies[0].setFrame(animIndex);
                this.collider.resolveXCollisionsFlipped(0, 1);
              }

              if (isKeyHeld(2)) {
                keyMaskHeld = 2;
                this.enemies[0].setStance((byte) 1);
                this.enemies[0].ammo = -(this.enemies[0].health * TrigTable.sin(45)) >> 8;
                this.enemies[0].coins = -(this.enemies[0].health * TrigTable.sin(45)) >> 8;
                this.collider.clampActors(0, this.enemies[0].ammo, this.enemies[0].coins, 0);
                this.enemies[0].setAnimation(68);
                this.enemies[0].setFrame(animIndex);
                this.collider.resolveYCollisionsFlipped(0, 1);
              }

              // stop on release, keeping the current frame
              if (wasKeyReleased(8192) || wasKeyReleased(256)) {
                this.enemies[0].coins = 0;
                this.enemies[0].setAnimation(2);
                this.enemies[0].setFrame(animIndex);
              }
              if (wasKeyReleased(4096) || wasKeyReleased(4)) {
                this.enemies[0].coins = 0;
                this.enemies[0].setAnimation(11);
                this.enemies[0].setFrame(animIndex);
              }
              if (wasKeyReleased(32768) || wasKeyReleased(64)) {
                this.enemies[0].ammo = 0;
                this.enemies[0].setAnimation(20);
                this.enemies[0].setFrame(animIndex);
              }
              if (wasKeyReleased(16384) || wasKeyReleased(16)) {
                this.enemies[0].ammo = 0;
                this.enemies[0].setAnimation(29);
                this.enemies[0].setFrame(animIndex);
              }
              if (wasKeyReleased(512)) {
                this.enemies[0].ammo = 0;
                this.enemies[0].coins = 0;
                this.enemies[0].setAnimation(38);
                this.enemies[0].setFrame(animIndex);
              }

              if (wasKeyReleased(8)) {
                this.enemies[0].ammo = 0;
                this.enemies[0].coins = 0;
                this.enemies[0].setAnimation(47);
                this.enemies[0].setFrame(animIndex);
              }

              if (wasKeyReleased(128)) {
                this.enemies[0].ammo = 0;
                this.enemies[0].coins = 0;
                this.enemies[0].setAnimation(56);
                this.enemies[0].setFrame(animIndex);
              }

              if (wasKeyReleased(2)) {
                this.enemies[0].ammo = 0;
                this.enemies[0].coins = 0;
                this.enemies[0].setAnimation(65);
                this.enemies[0].setFrame(animIndex);
              }
            }
            break;

          case 3:
            this.actors[0].alive = false;
            // State 3 moves at twice the speed each frame, in the direction of its offset-6
            // animation. It returns to state 1 or 0 (by dead) only when that animation reaches its
            // last frame.
            switch (this.enemies[0].getAnimation()) {
              case 6:
                this.enemies[0].setStance((byte) 8);
                this.enemies[0].coins = this.enemies[0].health << 1;
                this.collider.clampActors(0, 0, this.enemies[0].coins, 0);
                this.collider.resolveLeftCollisions(0, (byte) 0, (byte) 1);
                if (this.enemies[0].dead) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(1);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].direction = 0;
                  this.enemies[0].setAnimation(0);
                }
                break;
              case 15:
                this.enemies[0].setStance((byte) 2);
                this.enemies[0].coins = -(this.enemies[0].health << 1);
                this.collider.clampActors(0, 0, this.enemies[0].coins, 0);
                this.collider.resolveRightCollisions(0, 0, 1);
                if (this.enemies[0].dead) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(10);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].direction = 0;
                  this.enemies[0].setAnimation(9);
                }
                break;
              case 24:
                this.enemies[0].setStance((byte) 6);
                this.enemies[0].ammo = this.enemies[0].health << 1;
                this.collider.clampActors(0, this.enemies[0].ammo, 0, 0);
                this.collider.resolveTopCollisions(0, 0, 1);
                if (this.enemies[0].dead) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(19);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].direction = 0;
                  this.enemies[0].setAnimation(18);
                }
                break;
              case 33:
                this.enemies[0].setStance((byte) 4);
                this.enemies[0].ammo = -(this.enemies[0].health << 1);
                this.collider.clampActors(0, this.enemies[0].ammo, 0, 0);
                this.collider.resolveBottomCollisions(0, 0, 1);
                if (this.enemies[0].dead) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(28);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].direction = 0;
                  this.enemies[0].setAnimation(27);
                }
                break;
              case 42:
                this.enemies[0].setStance((byte) 9);
                // Shifting by 7 instead of 8 doubles the diagonal step, which matches speed << 1
                // on the straight moves. With speed 4 the straight step is 8 and the diagonal step
                // is 4 × 181 >> 7 = 5 per axis.
                this.enemies[0].ammo = this.enemies[0].health * TrigTable.sin(45) >> 7;
                this.enemies[0].coins = this.enemies[0].health * TrigTable.sin(45) >> 7;
                this.collider.clampActors(0, this.enemies[0].ammo, this.enemies[0].coins, 0);
                this.collider.resolveXCollisions(0, 1);
                if (this.enemies[0].dead) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(37);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].direction = 0;
                  this.enemies[0].setAnimation(36);
                }
                break;
              case 51:
                this.enemies[0].setStance((byte) 3);
                this.enemies[0].ammo = this.enemies[0].health * TrigTable.sin(45) >> 7;
                this.enemies[0].coins = -(this.enemies[0].health * TrigTable.sin(45)) >> 7;
                this.collider.clampActors(0, this.enemies[0].ammo, this.enemies[0].coins, 0);
                this.collider.resolveYCollisions(0, 1);
                if (this.enemies[0].dead) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(46);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].direction = 0;
                  this.enemies[0].setAnimation(45);
                }
                break;
              case 60:
                this.enemies[0].setStance((byte) 7);
                this.enemies[0].ammo = -(this.enemies[0].health * TrigTable.sin(45)) >> 7;
                this.enemies[0].coins = this.enemies[0].health * TrigTable.sin(45) >> 7;
                this.collider.clampActors(0, this.enemies[0].ammo, this.enemies[0].coins, 0);
                this.collider.resolveXCollisionsFlipped(0, 1);
                if (this.enemies[0].dead) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(55);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].direction = 0;
                  this.enemies[0].setAnimation(54);
                }
                break;
              case 69:
                this.enemies[0].setStance((byte) 1);
                this.enemies[0].ammo = -(this.enemies[0].health * TrigTable.sin(45)) >> 7;
                this.enemies[0].coins = -(this.enemies[0].health * TrigTable.sin(45)) >> 7;
                this.collider.clampActors(0, this.enemies[0].ammo, this.enemies[0].coins, 0);
                this.collider.resolveYCollisionsFlipped(0, 1);
                if (this.enemies[0].dead) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].direction = 1;
                    this.enemies[0].setAnimation(64);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].direction = 0;
                  this.enemies[0].setAnimation(63);
                }
                break;
            }

            break;

          case 4:
            this.actors[0].alive = false;

            // shake sideways while the hurt timer runs
            if (this.enemies[0].hurtTimer > 0) {
              --this.enemies[0].hurtTimer;

              if (frameCount % 2 == 0) {
                this.enemies[0].setPos(this.enemies[0].getPosX() - 1, this.enemies[0].getPosY());
              } else {
                this.enemies[0].setPos(this.enemies[0].getPosX() + 1, this.enemies[0].getPosY());
              }

              calculatePlayerPosDelta();
              break;
            }

            // Recovery chooses state 1 or 0 by savedDirection, not by dead. It then arms hurtTimer for 6
            // more frames, counted down below while actorLocked is set.
            if (this.enemies[0].savedDirection == 1) {
              setFacingAnimation((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);

              this.enemies[0].direction = 1;
            } else {
              setFacingAnimation((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);

              this.enemies[0].direction = 0;
            }

            this.enemies[0].hurtTimer = 6;
            this.actorLocked = true;
            break;

          case 5:
            this.actors[0].alive = false;
            // The hero stays in state 5 until the animation reaches its last frame, then nextStage
            // is set to 11.
            if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
              nextStage = 11;
            }
            break;
        }

        // advance to the next slot that still has a value, else back to slot 0
        if (wasKeyPressed(2048) || isPointerInRect(this.boundsX, this.boundsY, this.hitRight, this.hitBottom)) {
          if (this.currentSlot < 4) {
            ++this.currentSlot;

            for (byte j = this.currentSlot; j <= 4; ++j) {
              if (slotValues[j] != 0) {
                this.currentSlot = j;
                break;
              }

              this.currentSlot = 0;
            }
          } else {
            this.currentSlot = 0;
          }

        }

        // This counts down the 6 frames armed when state 4 ends. actorLocked clears once hurtTimer
        // reaches 0.
        if (this.actorLocked) {
          if (this.enemies[0].hurtTimer > 0) {
            --this.enemies[0].hurtTimer;

            if (frameCount % 2 == 0) {
              this.enemies[0].invincible = true;
            } else {
              this.enemies[0].invincible = true;
            }
          } else {
            this.actorLocked = false;
            this.enemies[0].invincible = true;
          }
        }

        // fallSpeed trails xpPoints by 10 per frame after a hit. For example, 100 hit for 20 goes
        // 100, 90, 80. It stops at the first value not above xpPoints, so a hit of 15 leaves it at
        // 80 against 85.
        if (this.enemies[0].fallSpeed > this.enemies[0].xpPoints) {
          this.enemies[0].fallSpeed -= 10;
        }

        this.enemies[0].nextFrame();

        // Without a saved level the actor is refreshed with difficulty; otherwise it is refreshed
        // with alternateFrame.
        if (!this.hasSavedLevel) {
          this.collider.moveHero(0, (byte) 0, (byte) 2, difficulty);
        } else {
          this.collider.moveHero(0, (byte) 0, (byte) 2, this.alternateFrame);
        }

        // push the player back out of solid sprites and take damage on contact
        for (int i = 1; i < this.spriteCount; i++) {
          switch (this.enemies[i].keyState) {
            case 1:
              // Type 1 sprites block only while their state is 1. The hero is pushed back and
              // takes no damage.
              if (this.enemies[i].direction == 1 && this.enemies[0].
                  overlaps(this.enemies[0].getPosX(), this.enemies[0].getPosY(), this.enemies[i].getLeftEdge(this.enemies[i].getPosX(), 1), this.enemies[i].getTopEdge(this.enemies[i].getPosY(), 1), this.enemies[i].getBoxWidth(
                  1), this.enemies[i].getBoxHeight(1), 1, 1)) {
                this.enemies[0].move(-this.enemies[0].ammo, -this.enemies[0].coins);
              }
              break;
            case 3:
              if (this.enemies[i].direction < 10 && this.enemies[0].
                  overlaps(this.enemies[0].getPosX(), this.enemies[0].getPosY(), this.enemies[i].getLeftEdge(
                  this.enemies[i].getPosX(), 1), this.enemies[i].getTopEdge(this.enemies[i].getPosY(), 1), this.enemies[i].getBoxWidth(1), this.enemies[i].getBoxHeight(1), 1, 1)) {
                this.enemies[0].move(-this.enemies[0].ammo,
                                  -this.enemies[0].coins);
                // If the hero still overlaps after the step is undone, the other sprite moved into
                // it. The hero is pushed along that sprite's velocity plus one on each axis and
                // loses playerDamage2.
                if (this.enemies[0].
                    overlaps(this.enemies[0].getPosX(), this.enemies[0].getPosY(), this.enemies[i].getLeftEdge(
                    this.enemies[i].getPosX(), 1), this.enemies[i].getTopEdge(this.enemies[i].getPosY(), 1), this.enemies[i].getBoxWidth(1), this.enemies[i].getBoxHeight(1), 1, 1)) {
                  this.enemies[0].
                      move(this.enemies[i].ammo + 1, this.enemies[i].coins + 1);

                  // fallSpeed keeps the value from before the hit, so the trailing decrease at the
                  // top of the next update starts there. State 5 is set after state 4, so a hit
                  // that takes xpPoints to 0 or below goes straight to the death state.
                  this.enemies[0].fallSpeed = this.enemies[0].xpPoints;
                  this.enemies[0].xpPoints -= this.playerDamage2;
                  getStatus();
                  this.enemies[0].direction = 4;
                  if (this.enemies[0].xpPoints <= 0) {
                    setNewAnim();
                    this.enemies[0].direction = 5;
                  }
                }
              }

              break;
            case 4:
              // Type 4 sprites hurt only in actions 0, 2 or 4 and below state 10, and they use
              // enemyDamage. Their push adds 1 only on the y axis.
              if ( (this.enemies[i].animFrame == 0 || this.enemies[i].animFrame == 2 ||
                   this.enemies[i].animFrame == 4) && this.enemies[i].direction < 10
                  &&this.enemies[0].
                  overlaps(this.enemies[0].getPosX(), this.enemies[0].getPosY(), this.enemies[i].getLeftEdge(
                  this.enemies[i].getPosX(), 1), this.enemies[i].getTopEdge(this.enemies[i].getPosY(), 1), this.enemies[i].getBoxWidth(1), this.enemies[i].getBoxHeight(1), 1, 1)) {
                this.enemies[0].move(-this.enemies[0].ammo,
                                  -this.enemies[0].coins);
                if (this.enemies[0].
                    overlaps(this.enemies[0].getPosX(), this.enemies[0].getPosY(), this.enemies[i].getLeftEdge(
                    this.enemies[i].getPosX(), 1), this.enemies[i].getTopEdge(this.enemies[i].getPosY(), 1), this.enemies[i].getBoxWidth(1), this.enemies[i].getBoxHeight(1), 1, 1)) {
                  this.enemies[0].
                      move(this.enemies[i].ammo, this.enemies[i].coins + 1);

                  this.enemies[0].fallSpeed = this.enemies[0].xpPoints;
                  this.enemies[0].xpPoints -= this.enemyDamage;
                  getStatus();
                  this.enemies[0].direction = 4;

                  if (this.enemies[0].xpPoints <= 0) {
                    setNewAnim();
                    this.enemies[0].direction = 5;
                  }
                }
              }

              break;
          }

        }
  }

}
