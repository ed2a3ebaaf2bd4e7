import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * The main game screen. Because it is a Runnable, an instance can also be handed to a Thread.
 */
public final class GameCanvas extends Canvas
        implements Runnable {
    private static GameMIDlet midlet;
    private static boolean musicOn = true;
    private static boolean enabled = true;
    private static boolean vibrateOn = true;
    private static int frameCount;
    private Random random = new Random();
    /**
     * In MIDP terms, 64, 0 and 8 are FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL.
     */
    private static final Font cjkFont = Font.getFont(64, 0, 8);
    private Font font = cjkFont;
    /**
     * This is the width of one CJK ideograph in that font, measured once when the canvas is built.
     */
    private int charWidth = font.stringWidth("\u6211");
    private int lineHeight = 20;
    private static int screenWidth;
    private static int screenHeight;
    private static ImageLoader stage;
    private static long frameDelay = 80L;
    private static int coinCount = 0;
    private static int ammoCount = 0;
    private static int keyMaskReleased = 0;
    private static int keyMaskHeld = 0;
    private static int bombCount = 0;
    private static int keyMaskLast = 0;
    private int cameraX;
    private int bonus;
    private static byte nextStage = 1;
    public static boolean paused = false;
    public static int score;
    public static int healthPoints;
    public static int bonus2;
    public static short bulletSpeed;
    public static short[] slotValues = new short[5];
    public static byte mode;
    public static int[] highScores2 = new int[5];
    private byte bossPhase;
    private MapData gameMap;
    /**
     * Slot 0 is the actor every other entry measures dx and dy against. Slots 1 to spriteCount - 1
     * are the ones updated each frame.
     */
    private Player2[] enemies;
    /**
     * In updateSprites this array is read only as templates: the xpPoints in slots 15 and 18 to 21
     * set each boss's phase threshold.
     */
    private Player2[] bosses;
    private int spriteCount;
    private byte playerDamage;
    private Enemy[] attackPatterns;
    private boolean actorLocked;
    /**
     * In updateSprites this array is used only through its length, to bound a random pick, so it
     * must be non-empty.
     */
    private static int[][] highScores;
    /**
     * In updateSprites this array is used only through its length, to bound a random pick, so it
     * must be non-empty.
     */
    private static int[][] bestTimes;
    private WorldController collider;
    /**
     * The circling state in angle, angleStep and radius is shared by every circling actor.
     */
    private int angle;
    private int angleStep;
    private int radius;
    /**
     * Shared by all bosses: it serves both as the falling-shot counter and as the spread-mode
     * selector.
     */
    private byte inputState;

    // Per-frame update of the enemies and bosses: picks their movement, attack and death states.
    // Actors that leave the active area lose their active flag at the end of the loop body.
    private void updateSprites()
    {
        // There is one array for the whole call. computeStepVector replaces it. The helpers that
        // take stepVec get whichever array is current at that moment, or this {0, 0} if nothing
        // has been computed yet in this call.
        int[] stepVec = new int[2];
        // Entry 0 is the actor that every dx and dy below is measured from, and the one that
        // strikes damage. It is never advanced here, so the loop starts at 1. If spriteCount is 1
        // or less, nothing runs.
        for (int idx = 1; idx < spriteCount; idx++) {
            // An actor is updated if it overlaps the camera area with a margin. It is also
            // updated, even off-camera, in these states: keyState 2 types 0 and 1 while moveSpeed
            // is 2, keyState 3 while moveSpeed is 1, and keyState 4 once onGround is set. Line 100
            // sets onGround on the actor's first update, so a keyState 4 actor stays active from
            // then on.
            if (collider.overlapsCameraWithMargin(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[idx].getCenterX(), enemies[idx].getCenterY(), enemies[idx].getCenterY())
                || enemies[idx].keyState == 2 && enemies[idx].animFrame == 0 && enemies[idx].moveSpeed == 2
                || enemies[idx].keyState == 2 && enemies[idx].animFrame == 1 && enemies[idx].moveSpeed == 2
                || enemies[idx].keyState == 3 && enemies[idx].moveSpeed == 1
                || enemies[idx].keyState == 4 && enemies[idx].onGround) {
                // Set on every update. Most branches below end in continue, so this flag stays set
                // for the rest of the frame. A branch that makes the actor hittable must clear it
                // itself with invincible = false, or leave through break states.
                enemies[idx].invincible = true;
                // First-update setup. Direction 0 means the actor has not run yet, so it moves to
                // state 1 before the behaviour switch reads it. The extra resets happen only on
                // that first pass.
                switch (enemies[idx].keyState) {
                    case 1:
                        if (enemies[idx].direction == 0) {
                            enemies[idx].direction = 1;
                        }
                        break;

                    case 2:
                        if (enemies[idx].direction == 0) {
                            enemies[idx].direction = 1;
                            switch (enemies[idx].animFrame) {
                                case 0:
                                    if (enemies[idx].moveSpeed == 1) {
                                        // keyState 2 type 0 starting in moveSpeed 1 begins at
                                        // runSpeed 0, the approach sub-state.
                                        enemies[idx].runSpeed = 0;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                        break;

                    case 3:
                        if (enemies[idx].direction == 0) {
                            enemies[idx].direction = 1;
                        }
                        break;

                    case 4:
                        if (enemies[idx].direction == 0) {
                            enemies[idx].direction = 1;
                            // keyState 4 starts in moveSpeed 0, its first phase, and sets
                            // onGround, which keeps it in the always-active set at line 62.
                            enemies[idx].onGround = true;
                            enemies[idx].moveSpeed = 0;
                        }
                        break;

                    default:
                        break;
                }
                // Labelled so that a finished one-shot sequence can leave with break states and
                // reach the invincible reset at the bottom of the loop. Every other path uses
                // continue and skips that reset.
                states: switch (enemies[idx].keyState) {
                    case 1:
                        // The animation advances before the checks, so the getFrame() tests below
                        // see this frame's index.
                        enemies[idx].nextFrame();
                        switch (enemies[idx].animFrame) {
                            // animFrame 0 to 4 act only once direction is 3. Each plays stance 1
                            // to its last frame under variant 1, then takes stance 2 and direction
                            // 4, so the sequence runs once.
                            case 0:
                                if (enemies[idx].direction == 3) {
                                    enemies[idx].setAnimation(1);
                                    if (enemies[idx].getAnimation() == 1 && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                        enemies[idx].setAnimation(2);
                                        enemies[idx].direction = 4;
                                        if (enemies[idx].weapon == 4) {
                                            // weapon 4 writes 2 into this actor's row of
                                            // gameMap.auxTiles. The row is indexed by the actor's
                                            // slot, so auxTiles needs a row for every slot below
                                            // spriteCount.
                                            gameMap.auxTiles[idx][0] = 2;
                                        }
                                    }
                                }
                                // This is a continue, unlike types 1 and 2, so this actor keeps
                                // the invincible flag after finishing.
                                continue;

                            case 1:
                                if (enemies[idx].direction == 3) {
                                    enemies[idx].setAnimation(1);
                                    // One effect spawns 60 units up the y axis on every frame of
                                    // the sequence.
                                    spawnEffect((byte) 2, (byte) 1, enemies[idx].getPosX(), enemies[idx].getPosY() - 60, 0, 0);
                                    if (enemies[idx].getAnimation() == 1 && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                        enemies[idx].setAnimation(2);
                                        enemies[idx].direction = 4;
                                        // Leaving with break states lets the reset at the bottom
                                        // of the loop clear invincible.
                                        break states;
                                    }
                                }
                                continue;

                            case 2:
                                if (enemies[idx].direction == 3) {
                                    enemies[idx].setAnimation(1);
                                    // Three effects, one to each side and one just along +y, every
                                    // third frame.
                                    if (frameCount % 3 == 0) {
                                        spawnEffect((byte) 3, (byte) 0, enemies[idx].getPosX() - 30, enemies[idx].getPosY(), 0, 0);
                                        spawnEffect((byte) 3, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), 0, 0);
                                        spawnEffect((byte) 3, (byte) 0, enemies[idx].getPosX(), enemies[idx].getPosY() + 5, 0, 0);
                                    }
                                    if (enemies[idx].getAnimation() == 1 && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                        enemies[idx].direction = 4;
                                        enemies[idx].setAnimation(2);
                                        break states;
                                    }
                                }
                                continue;

                            case 3:
                                if (enemies[idx].direction == 3) {
                                    enemies[idx].setAnimation(1);
                                    if (enemies[idx].getAnimation() == 1 && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                        enemies[idx].direction = 4;
                                        // Cleared here because the continue below skips the reset
                                        // at the bottom of the loop.
                                        enemies[idx].invincible = false;
                                        // (nextInt() >>> 1) clears the sign bit, so the remainder
                                        // falls in 0..length-1. bestTimes must be non-empty. The
                                        // byte cast holds the pick only while the length stays
                                        // below 128.
                                        byte pick = (byte) ((random.nextInt() >>> 1) % bestTimes.length);
                                        spawnProjectile((byte) 0, pick, pick, enemies[idx].getPosX(), enemies[idx].getPosY(), 0, 0);
                                    }
                                }
                                continue;

                            case 4:
                                if (enemies[idx].direction == 3) {
                                    enemies[idx].setAnimation(1);
                                    if (enemies[idx].getAnimation() == 1 && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                        enemies[idx].direction = 4;
                                        enemies[idx].invincible = false;
                                        // Same pick rule, this time over highScores. The third
                                        // argument is twice the pick, so pick 2 passes 4.
                                        byte pick = (byte) ((random.nextInt() >>> 1) % highScores.length);
                                        spawnProjectile((byte) 1, pick, (byte) (pick << 1), enemies[idx].getPosX(), enemies[idx].getPosY(), 0, 0);
                                    }
                                }
                                continue;

                            case 5:
                                // Type 5 cycles through its states. Direction 1 waits out
                                // hurtTimer. Direction 2 plays the firing stance and shoots on its
                                // last frame, then returns to 1 with a 200-frame wait. Direction 3
                                // is the death sequence.
                                switch (enemies[idx].direction) {
                                    case 1:
                                        if (enemies[idx].hurtTimer > 0) {
                                            enemies[idx].hurtTimer--;
                                        } else {
                                            enemies[idx].setAnimation(1);
                                            enemies[idx].direction = 2;
                                        }
                                        // This check runs after the cooldown step, so a kill
                                        // overrides that frame's switch to direction 2.
                                        if (enemies[idx].xpPoints <= 0) {
                                            enemies[idx].direction = 3;
                                            enemies[idx].setAnimation(2);
                                        }
                                        continue;

                                    case 2:
                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                            // One shot per cycle, on the last frame of stance 1,
                                            // offset 45 along -x and 13 along +y.
                                            spawnShot((byte) 5, (byte) 4, (byte) 7, (byte) 2, (byte) 26, enemies[idx].getPosX() - 45, enemies[idx].getPosY() + 13, 5, 10);
                                            enemies[idx].hurtTimer = 200;
                                            enemies[idx].direction = 1;
                                            enemies[idx].setAnimation(0);
                                        }
                                        if (enemies[idx].xpPoints <= 0) {
                                            enemies[idx].direction = 3;
                                            enemies[idx].setAnimation(2);
                                        }
                                        continue;

                                    case 3:
                                        if (frameCount % 2 == 0) {
                                            // random.nextInt() % n keeps the sign of nextInt, so
                                            // the offset lies in -(n-1)..n-1 around the actor. For
                                            // example, centerX 40 gives n = 20 and an x offset of
                                            // -19..19. getCenterX() and getCenterY() must both be
                                            // at least 2, or the divisor is 0 and % throws
                                            // ArithmeticException.
                                            spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getCenterX() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getCenterY() >> 1), 0, 0);
                                        }
                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                            enemies[idx].direction = 4;
                                            enemies[idx].setAnimation(3);
                                            // This is a break states rather than a continue, so
                                            // invincible is reset at the bottom once the death
                                            // sequence ends.
                                            break states;
                                        }
                                        continue;

                                    default:
                                        continue;
                                }

                            default:
                                continue;
                        }

                    // keyState 2 types 0 and 1 share one state scheme in direction. 1 sets up, 3
                    // idles for hurtTimer frames, 4 moves by (ammo, coins) each frame, 6 plays an
                    // attack, 9 jitters, 10 plays death and 11 is dead. This method never sets 9
                    // or 10 for these actors; it only plays them out.
                    case 2:
                        enemies[idx].nextFrame();
                        switch (enemies[idx].animFrame) {
                            case 0:
                                // moveSpeed picks the behaviour. 0 stands and attacks. 1
                                // approaches, with runSpeed as a sub-state. 2 finishes a move and
                                // then drops back to 0 or 1.
                                switch (enemies[idx].moveSpeed) {
                                    case 0: {
                                        int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                                        int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                                        switch (enemies[idx].direction) {
                                            case 1:
                                                enemies[idx].direction = 3;
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                continue;

                                            case 3:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    // The eight sprite indices in these calls are one
                                                    // per facing. For type 0 they step by 4, with offset
                                                    // 0 for idle, 1 for attack, 2 for move and 3 for
                                                    // strike. The hit and death animations use 32 and 33
                                                    // in steps of 2.
                                                    faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                    continue;
                                                }
                                                // hurtTimer is left at 0 here, and the attack in
                                                // direction 6 draws the next idle length when it
                                                // ends.
                                                enemies[idx].direction = 6;
                                                continue;

                                            case 6:
                                                updateFacingFrame(idx, (byte) 1, (byte) 5, (byte) 9, (byte) 13, (byte) 17, (byte) 21, (byte) 25, (byte) 29);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    fireShot(idx, stepVec);
                                                    enemies[idx].direction = 3;
                                                    enemies[idx].hurtTimer = randomDelay(idx);
                                                }
                                                continue;

                                            case 9:
                                                updateFacingFrameSecond(idx, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                if (frameCount % 2 == 0) {
                                                    // Alternating -1 and +1 on successive frames shakes
                                                    // the actor in place; every two frames sum to no
                                                    // movement.
                                                    enemies[idx].move(-1, 0);
                                                } else {
                                                    enemies[idx].move(1, 0);
                                                }
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 3;
                                                    enemies[idx].hurtTimer = 50;
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 11;
                                                    enemies[idx].invincible = false;
                                                    // Kill reward: healthPoints grows by 50 for this
                                                    // type, 80 for type 1 and 120 for keyState 3. It is
                                                    // added once, because direction then moves on to 11.
                                                    healthPoints += 50;
                                                }
                                                continue;

                                            case 11:
                                                // A dead actor stays in this state and clears
                                                // invincible on every frame. The continue skips the
                                                // reset at the bottom.
                                                enemies[idx].invincible = false;
                                                continue;

                                            default:
                                                continue;
                                        }
                                    }

                                    case 1: {
                                        int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                                        int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                                        // runSpeed is the approach sub-state. 0 walks toward entry
                                        // 0, 1 plays the attack in place, and 2 closes in for a
                                        // strike and then backs off.
                                        switch (enemies[idx].runSpeed) {
                                            case 0:
                                                switch (enemies[idx].direction) {
                                                    case 1:
                                                        enemies[idx].direction = 3;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        continue;

                                                    case 3:
                                                        if (enemies[idx].hurtTimer > 0) {
                                                            enemies[idx].hurtTimer--;
                                                            faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                            continue;
                                                        }
                                                        // Here coinCount and killCount act as the x and y
                                                        // reach. Inside that box the actor stops approaching
                                                        // and picks runSpeed 1 or 2. hurtTimer is already 0,
                                                        // so on the next frame direction 3 acts on the new
                                                        // runSpeed at once.
                                                        if (Math.abs(dx) <= enemies[idx].coinCount && Math.abs(dy) <= enemies[idx].killCount) {
                                                            // (nextInt() >>> 1) % 2 + 1 yields 1 or 2 with equal
                                                            // odds.
                                                            enemies[idx].runSpeed = (byte) ((random.nextInt() >>> 1) % 2 + 1);
                                                            enemies[idx].direction = 3;
                                                            continue;
                                                        }
                                                        updateFacingFrameFixedDown(idx, (byte) 2, (byte) 6, (byte) 10, (byte) 14, (byte) 18, (byte) 22, (byte) 26, (byte) 30);
                                                        enemies[idx].direction = 4;
                                                        // stepVec points toward entry 0. Multiplying by
                                                        // health and shifting by 8 treats its parts as
                                                        // scaled by 256. For example, stepVec[0] = 128 and
                                                        // health 4 give 512 >> 8 = 2 units per frame.
                                                        stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY());
                                                        enemies[idx].ammo = stepVec[0] * enemies[idx].health >> 8;
                                                        enemies[idx].coins = stepVec[1] * enemies[idx].health >> 8;
                                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                                            // This is the number of frames to close the larger
                                                            // gap down to the reach, plus one. For example, dx
                                                            // 100, coinCount 20 and ammo 4 give 80 / 4 + 1 = 21.
                                                            // ammo is the divisor here, so it must be non-zero.
                                                            enemies[idx].hurtTimer = (Math.abs(dx) - enemies[idx].coinCount) / Math.abs(enemies[idx].ammo) + 1;
                                                            continue;
                                                        }
                                                        enemies[idx].hurtTimer = (Math.abs(dy) - enemies[idx].killCount) / Math.abs(enemies[idx].coins) + 1;
                                                        continue;

                                                    case 4:
                                                        if (enemies[idx].hurtTimer > 0) {
                                                            enemies[idx].hurtTimer--;
                                                            enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                            continue;
                                                        }
                                                        enemies[idx].direction = 3;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        continue;

                                                    case 9:
                                                        updateFacingFrameSecond(idx, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                        if (frameCount % 2 == 0) {
                                                            enemies[idx].move(-1, 0);
                                                        } else {
                                                            enemies[idx].move(1, 0);
                                                        }
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 3;
                                                            // Only this branch uses tick plus 0..9 as the next
                                                            // idle length instead of randomDelay.
                                                            enemies[idx].hurtTimer = enemies[idx].tick + (random.nextInt() >>> 1) % 10;
                                                        }
                                                        continue;

                                                    case 10:
                                                        updateFacingFrameThird(idx, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 11;
                                                            enemies[idx].invincible = false;
                                                            healthPoints += 50;
                                                        }
                                                        continue;

                                                    case 11:
                                                        enemies[idx].invincible = false;
                                                        continue;

                                                    default:
                                                        continue;
                                                }

                                            case 1:
                                                switch (enemies[idx].direction) {
                                                    case 1:
                                                        enemies[idx].direction = 3;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        continue;

                                                    case 3:
                                                        if (enemies[idx].hurtTimer > 0) {
                                                            enemies[idx].hurtTimer--;
                                                            faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                            continue;
                                                        }
                                                        enemies[idx].direction = 6;
                                                        continue;

                                                    case 6:
                                                        updateFacingFrame(idx, (byte) 1, (byte) 5, (byte) 9, (byte) 13, (byte) 17, (byte) 21, (byte) 25, (byte) 29);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            fireShot(idx, stepVec);
                                                            // After the in-place attack the actor goes back to
                                                            // approaching.
                                                            enemies[idx].runSpeed = 0;
                                                            enemies[idx].direction = 3;
                                                        }
                                                        continue;

                                                    case 9:
                                                        updateFacingFrameSecond(idx, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                        if (frameCount % 2 == 0) {
                                                            enemies[idx].move(-1, 0);
                                                        } else {
                                                            enemies[idx].move(1, 0);
                                                        }
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 3;
                                                            enemies[idx].hurtTimer = randomDelay(idx);
                                                        }
                                                        continue;

                                                    case 10:
                                                        updateFacingFrameThird(idx, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 11;
                                                            enemies[idx].invincible = false;
                                                            healthPoints += 50;
                                                        }
                                                        continue;

                                                    case 11:
                                                        enemies[idx].invincible = false;
                                                        continue;

                                                    default:
                                                        continue;
                                                }

                                            case 2:
                                                switch (enemies[idx].direction) {
                                                    case 1:
                                                        enemies[idx].direction = 2;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        continue;

                                                    case 3:
                                                        if (enemies[idx].hurtTimer > 0) {
                                                            enemies[idx].hurtTimer--;
                                                            faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                            continue;
                                                        }
                                                        updateFacingFrameFixedDown(idx, (byte) 2, (byte) 6, (byte) 10, (byte) 14, (byte) 18, (byte) 22, (byte) 26, (byte) 30);
                                                        enemies[idx].direction = 4;
                                                        stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY());
                                                        enemies[idx].ammo = stepVec[0] * enemies[idx].health >> 8;
                                                        enemies[idx].coins = stepVec[1] * enemies[idx].health >> 8;
                                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                                            // Unlike runSpeed 0, this aims 5 units short of
                                                            // entry 0 and adds no extra frame. For example, dx
                                                            // 45 and ammo 4 give 40 / 4 = 10 frames.
                                                            enemies[idx].hurtTimer = (Math.abs(dx) - 5) / Math.abs(enemies[idx].ammo);
                                                        } else {
                                                            enemies[idx].hurtTimer = (Math.abs(dy) - 5) / Math.abs(enemies[idx].coins);
                                                        }
                                                        // Saves the current variant so it can be restored as
                                                        // the stance after the strike. It then stores a
                                                        // return trip at twice the approach speed, in the
                                                        // opposite direction, for half the approach frames,
                                                        // so the actor covers about the same distance back.
                                                        // For example, ammo 3 for 20 frames out becomes -6
                                                        // for 10 frames back.
                                                        enemies[idx].lives = enemies[idx].getAnimation();
                                                        enemies[idx].centerX = -enemies[idx].ammo << 1;
                                                        enemies[idx].centerY = -enemies[idx].coins << 1;
                                                        enemies[idx].jumpVelocity = enemies[idx].hurtTimer >> 1;
                                                        continue;

                                                    case 4:
                                                        if (enemies[idx].hurtTimer > 0) {
                                                            enemies[idx].hurtTimer--;
                                                            enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                            continue;
                                                        }
                                                        // On arrival the actor faces entry 0 and strikes in
                                                        // place. Zeroing ammo and coins stops any drift
                                                        // during direction 7.
                                                        faceTowardEightWayDefault(idx, dx, dy, (byte) 3, (byte) 7, (byte) 11, (byte) 15, (byte) 19, (byte) 23, (byte) 27, (byte) 31);
                                                        enemies[idx].direction = 7;
                                                        enemies[idx].ammo = 0;
                                                        enemies[idx].coins = 0;
                                                        continue;

                                                    case 5:
                                                        if (enemies[idx].hurtTimer > 0) {
                                                            enemies[idx].hurtTimer--;
                                                            enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                            continue;
                                                        }
                                                        // The return trip is done, so the actor goes back to
                                                        // approaching with a fresh idle.
                                                        enemies[idx].runSpeed = 0;
                                                        enemies[idx].direction = 3;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        continue;

                                                    case 7:
                                                        // A strike can land only from animation frame 4 on,
                                                        // only while entry 0's direction is below 3, and
                                                        // only while actorLocked is clear. A hit sets entry
                                                        // 0's direction to 4 or 5, which fails this test for
                                                        // the rest of the strike, so one strike deals damage
                                                        // once.
                                                        if (enemies[idx].getFrame() >= 4
                                                            && enemies[0].direction < 3
                                                            && !actorLocked
                                                            && enemies[idx].overlaps(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getLeftEdge(enemies[0].getPosX(), 2), enemies[0].getTopEdge(enemies[0].getPosY(), 2), enemies[0].getBoxWidth(2), enemies[0].getBoxHeight(2), 0, 1)) {
                                                            // fallSpeed keeps entry 0's xpPoints from before
                                                            // this hit.
                                                            enemies[0].fallSpeed = enemies[0].xpPoints;
                                                            enemies[0].xpPoints -= playerDamage;
                                                            getStatus();
                                                            enemies[0].direction = 4;
                                                            // Damage that takes xpPoints to 0 or below sends
                                                            // entry 0 to direction 5 instead of 4.
                                                            if (enemies[0].xpPoints <= 0) {
                                                                setNewAnim();
                                                                enemies[0].direction = 5;
                                                            }
                                                        }
                                                        // At the end of the strike, the return velocity and
                                                        // duration saved at setup are loaded, and the saved
                                                        // stance is restored.
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 5;
                                                            enemies[idx].ammo = enemies[idx].centerX;
                                                            enemies[idx].coins = enemies[idx].centerY;
                                                            enemies[idx].hurtTimer = enemies[idx].jumpVelocity;
                                                            enemies[idx].setAnimation(enemies[idx].lives);
                                                        }
                                                        continue;

                                                    case 9:
                                                        updateFacingFrameSecond(idx, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                        if (frameCount % 2 == 0) {
                                                            enemies[idx].move(-1, 0);
                                                        } else {
                                                            enemies[idx].move(1, 0);
                                                        }
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 3;
                                                            enemies[idx].hurtTimer = randomDelay(idx);
                                                        }
                                                        continue;

                                                    case 10:
                                                        updateFacingFrameThird(idx, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 11;
                                                            enemies[idx].invincible = false;
                                                            healthPoints += 50;
                                                        }
                                                        continue;

                                                    case 11:
                                                        enemies[idx].invincible = false;
                                                        continue;

                                                    default:
                                                        continue;
                                                }

                                            default:
                                                continue;
                                        }
                                    }

                                    case 2:
                                        switch (enemies[idx].direction) {
                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    continue;
                                                }
                                                enemies[idx].direction = 3;
                                                // Leaving moveSpeed 2 takes 0 or 1 with even odds,
                                                // which removes the actor from the off-camera set at
                                                // line 62.
                                                enemies[idx].moveSpeed = (byte) ((random.nextInt() >>> 1) % 2);
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                continue;

                                            case 9:
                                                updateFacingFrameSecond(idx, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                if (frameCount % 2 == 0) {
                                                    enemies[idx].move(-1, 0);
                                                } else {
                                                    enemies[idx].move(1, 0);
                                                }
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 3;
                                                    // A hit during moveSpeed 2 sends the actor to
                                                    // approach mode, starting from runSpeed 0.
                                                    enemies[idx].moveSpeed = 1;
                                                    enemies[idx].runSpeed = 0;
                                                    enemies[idx].hurtTimer = randomDelay(idx);
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 11;
                                                    enemies[idx].invincible = false;
                                                    healthPoints += 50;
                                                }
                                                continue;

                                            case 11:
                                                enemies[idx].invincible = false;
                                                continue;

                                            default:
                                                continue;
                                        }

                                    default:
                                        continue;
                                }

                            // Type 1 uses the same scheme, with sprite indices stepping by 5:
                            // offset 0 idle, 1 attack, 2 move, 3 hit and 4 death.
                            case 1: {
                                int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                                int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                                switch (enemies[idx].moveSpeed) {
                                    case 0:
                                        switch (enemies[idx].direction) {
                                            case 1:
                                                enemies[idx].direction = 3;
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                continue;

                                            case 3:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20, (byte) 25, (byte) 30, (byte) 35);
                                                    continue;
                                                }
                                                enemies[idx].direction = 6;
                                                // The value drawn here is the idle that follows the
                                                // attack, because direction 6 does not change
                                                // hurtTimer in this mode.
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                continue;

                                            case 6:
                                                updateFacingFrame(idx, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21, (byte) 26, (byte) 31, (byte) 36);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    fireSpell(idx, stepVec);
                                                    enemies[idx].direction = 3;
                                                }
                                                continue;

                                            case 9:
                                                updateFacingFrameSecond(idx, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23, (byte) 28, (byte) 33, (byte) 38);
                                                if (frameCount % 2 == 0) {
                                                    enemies[idx].move(-1, 0);
                                                } else {
                                                    enemies[idx].move(1, 0);
                                                }
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 3;
                                                    enemies[idx].hurtTimer = randomDelay(idx);
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 11;
                                                    enemies[idx].invincible = false;
                                                    // The kill reward for type 1 is 80.
                                                    healthPoints += 80;
                                                }
                                                continue;

                                            case 11:
                                                enemies[idx].invincible = false;
                                                continue;

                                            default:
                                                continue;
                                        }

                                    case 1:
                                        switch (enemies[idx].runSpeed) {
                                            case 0:
                                                switch (enemies[idx].direction) {
                                                    case 1:
                                                        enemies[idx].direction = 3;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        continue;

                                                    case 3:
                                                        if (enemies[idx].hurtTimer > 0) {
                                                            enemies[idx].hurtTimer--;
                                                            faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20, (byte) 25, (byte) 30, (byte) 35);
                                                            continue;
                                                        }
                                                        if (Math.abs(dx) <= enemies[idx].coinCount && Math.abs(dy) <= enemies[idx].killCount) {
                                                            // Within reach, type 1 always takes runSpeed 1 and
                                                            // restarts at direction 1, so it idles once more
                                                            // before attacking. Type 0 picks at random and skips
                                                            // that idle.
                                                            enemies[idx].runSpeed = 1;
                                                            enemies[idx].direction = 1;
                                                            continue;
                                                        }
                                                        updateFacingFrameFixedDown(idx, (byte) 2, (byte) 7, (byte) 12, (byte) 17, (byte) 22, (byte) 27, (byte) 32, (byte) 37);
                                                        enemies[idx].direction = 4;
                                                        stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY());
                                                        enemies[idx].ammo = stepVec[0] * enemies[idx].health >> 8;
                                                        enemies[idx].coins = stepVec[1] * enemies[idx].health >> 8;
                                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                                            enemies[idx].hurtTimer = (Math.abs(dx) - enemies[idx].coinCount) / Math.abs(enemies[idx].ammo) + 1;
                                                            continue;
                                                        }
                                                        enemies[idx].hurtTimer = (Math.abs(dy) - enemies[idx].killCount) / Math.abs(enemies[idx].coins) + 1;
                                                        continue;

                                                    case 4:
                                                        if (enemies[idx].hurtTimer > 0) {
                                                            enemies[idx].hurtTimer--;
                                                            enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                            continue;
                                                        }
                                                        // The approach is finished, so the actor returns to
                                                        // runSpeed 0 with a fresh idle.
                                                        enemies[idx].runSpeed = 0;
                                                        enemies[idx].direction = 3;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        continue;

                                                    case 9:
                                                        updateFacingFrameSecond(idx, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23, (byte) 28, (byte) 33, (byte) 38);
                                                        if (frameCount % 2 == 0) {
                                                            enemies[idx].move(-1, 0);
                                                        } else {
                                                            enemies[idx].move(1, 0);
                                                        }
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 3;
                                                            enemies[idx].hurtTimer = randomDelay(idx);
                                                        }
                                                        continue;

                                                    case 10:
                                                        updateFacingFrameThird(idx, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 11;
                                                            enemies[idx].invincible = false;
                                                            healthPoints += 80;
                                                        }
                                                        continue;

                                                    case 11:
                                                        enemies[idx].invincible = false;
                                                        continue;

                                                    default:
                                                        continue;
                                                }

                                            case 1:
                                                switch (enemies[idx].direction) {
                                                    case 1:
                                                        enemies[idx].direction = 3;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        continue;

                                                    case 3:
                                                        if (enemies[idx].hurtTimer > 0) {
                                                            enemies[idx].hurtTimer--;
                                                            faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20, (byte) 25, (byte) 30, (byte) 35);
                                                            continue;
                                                        }
                                                        enemies[idx].direction = 6;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        continue;

                                                    case 6:
                                                        updateFacingFrame(idx, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21, (byte) 26, (byte) 31, (byte) 36);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            fireSpell(idx, stepVec);
                                                            enemies[idx].direction = 3;
                                                            enemies[idx].hurtTimer = randomDelay(idx);
                                                        }
                                                        continue;

                                                    case 9:
                                                        updateFacingFrameSecond(idx, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23, (byte) 28, (byte) 33, (byte) 38);
                                                        if (frameCount % 2 == 0) {
                                                            enemies[idx].move(-1, 0);
                                                        } else {
                                                            enemies[idx].move(1, 0);
                                                        }
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 3;
                                                            enemies[idx].hurtTimer = randomDelay(idx);
                                                        }
                                                        continue;

                                                    case 10:
                                                        updateFacingFrameThird(idx, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].direction = 11;
                                                            enemies[idx].invincible = false;
                                                            healthPoints += 80;
                                                        }
                                                        continue;

                                                    case 11:
                                                        enemies[idx].invincible = false;
                                                        continue;

                                                    default:
                                                        continue;
                                                }

                                            default:
                                                continue;
                                        }

                                    case 2:
                                        switch (enemies[idx].direction) {
                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    continue;
                                                }
                                                enemies[idx].moveSpeed = (byte) ((random.nextInt() >>> 1) % 2);
                                                enemies[idx].direction = 3;
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                continue;

                                            case 9:
                                                updateFacingFrameSecond(idx, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23, (byte) 28, (byte) 33, (byte) 38);
                                                if (frameCount % 2 == 0) {
                                                    enemies[idx].move(-1, 0);
                                                } else {
                                                    enemies[idx].move(1, 0);
                                                }
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 3;
                                                    enemies[idx].moveSpeed = 1;
                                                    enemies[idx].runSpeed = 0;
                                                    enemies[idx].hurtTimer = randomDelay(idx);
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 11;
                                                    enemies[idx].invincible = false;
                                                    healthPoints += 80;
                                                }
                                                continue;

                                            case 11:
                                                enemies[idx].invincible = false;
                                                continue;

                                            default:
                                                continue;
                                        }

                                    default:
                                        continue;
                                }
                            }

                            default:
                                continue;
                        }

                    // keyState 3 covers animFrame 0 to 3 with one scheme. Its sprite indices start
                    // at 2 and step by 3: 2 idle, 3 attack, 4 death.
                    case 3:
                        enemies[idx].nextFrame();
                        switch (enemies[idx].animFrame) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                switch (enemies[idx].moveSpeed) {
                                    case 0: {
                                        int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                                        int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                                        switch (enemies[idx].direction) {
                                            case 1:
                                                enemies[idx].direction = 3;
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                continue;

                                            case 3:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    faceTowardEightWay(idx, dx, dy, (byte) 2, (byte) 5, (byte) 8, (byte) 11, (byte) 14, (byte) 17, (byte) 20, (byte) 23);
                                                    continue;
                                                }
                                                enemies[idx].direction = 6;
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                continue;

                                            case 6:
                                                updateFacingFrame(idx, (byte) 3, (byte) 6, (byte) 9, (byte) 12, (byte) 15, (byte) 18, (byte) 21, (byte) 24);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    // At the end of the attack, types 0 and 1 fire a
                                                    // volley and types 2 and 3 call applyEnemyDirection.
                                                    if (enemies[idx].animFrame == 0 || enemies[idx].animFrame == 1) {
                                                        fireBeam(idx);
                                                    }
                                                    if (enemies[idx].animFrame == 2 || enemies[idx].animFrame == 3) {
                                                        applyEnemyDirection(idx);
                                                    }
                                                    enemies[idx].direction = 3;
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 4, (byte) 7, (byte) 10, (byte) 13, (byte) 16, (byte) 19, (byte) 22, (byte) 25);
                                                if (frameCount % 3 == 0) {
                                                    spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getCenterX() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getCenterY() >> 1), 0, 0);
                                                }
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 11;
                                                    enemies[idx].invincible = false;
                                                    // The kill reward for keyState 3 is 120, and death
                                                    // effects appear every third frame.
                                                    healthPoints += 120;
                                                }
                                                continue;

                                            case 11:
                                                enemies[idx].invincible = false;
                                                continue;

                                            default:
                                                continue;
                                        }
                                    }

                                    case 1: {
                                        int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                                        int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                                        switch (enemies[idx].direction) {
                                            case 1:
                                                enemies[idx].direction = 3;
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                continue;

                                            case 3:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    faceTowardEightWay(idx, dx, dy, (byte) 2, (byte) 5, (byte) 8, (byte) 11, (byte) 14, (byte) 17, (byte) 20, (byte) 23);
                                                    continue;
                                                }
                                                enemies[idx].direction = 6;
                                                continue;

                                            // While moving, the animation changes to 1 at stance
                                            // 2 and back to 0 at stance 8.
                                            case 4:
                                                if (enemies[idx].getStance() == 2) {
                                                    enemies[idx].setAnimation(1);
                                                } else if (enemies[idx].getStance() == 8) {
                                                    enemies[idx].setAnimation(0);
                                                }
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    continue;
                                                }
                                                enemies[idx].runSpeed = 0;
                                                enemies[idx].direction = 3;
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                continue;

                                            case 6:
                                                updateFacingFrame(idx, (byte) 3, (byte) 6, (byte) 9, (byte) 12, (byte) 15, (byte) 18, (byte) 21, (byte) 24);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    if (enemies[idx].animFrame == 0 || enemies[idx].animFrame == 1) {
                                                        fireBeam(idx);
                                                    }
                                                    if (enemies[idx].animFrame == 2 || enemies[idx].animFrame == 3) {
                                                        applyEnemyDirection(idx);
                                                    }
                                                    enemies[idx].direction = 3;
                                                    enemies[idx].hurtTimer = randomDelay(idx);
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 4, (byte) 7, (byte) 10, (byte) 13, (byte) 16, (byte) 19, (byte) 22, (byte) 25);
                                                if (frameCount % 3 == 0) {
                                                    spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getCenterX() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getCenterY() >> 1), 0, 0);
                                                }
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 11;
                                                    enemies[idx].invincible = false;
                                                    healthPoints += 120;
                                                }
                                                continue;

                                            case 11:
                                                enemies[idx].invincible = false;
                                                continue;

                                            default:
                                                continue;
                                        }
                                    }

                                    default:
                                        continue;
                                }

                            default:
                                continue;
                        }

                    // keyState 4 is the boss set. animFrame picks one of five bosses, and
                    // moveSpeed is the phase: 0 first, 1 after xpPoints drops to a quarter of the
                    // template. Unlike the other types, the movement switch exits with plain
                    // break, so the attack timers after it run on every frame whatever the
                    // direction.
                    case 4: {
                        enemies[idx].nextFrame();
                        int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                        int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                        switch (enemies[idx].animFrame) {
                            case 0:
                                switch (enemies[idx].moveSpeed) {
                                    case 0:
                                        // The cycle runs as follows. Direction 1 draws a wait.
                                        // Direction 2 counts it down, then with even odds either
                                        // shoots (going to 3) or starts a vertical sweep (going to
                                        // 4). Direction 3 waits again and returns to 1.
                                        bossMove: switch (enemies[idx].direction) {
                                            case 1:
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                enemies[idx].direction = 2;
                                                break;

                                            case 2: {
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    // This leaves only bossMove, so the attack timers
                                                    // below still run this frame.
                                                    break;
                                                }
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                // (nextInt() >>> 1) % 2 is 0 or 1 with equal odds.
                                                switch ((random.nextInt() >>> 1) % 2) {
                                                    case 0:
                                                        faceTowardFiveWay(idx, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20);
                                                        enemies[idx].direction = 3;
                                                        break bossMove;

                                                    case 1:
                                                        faceTowardFiveWayDefault(idx, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                        enemies[idx].ammo = 0;
                                                        enemies[idx].coins = enemies[idx].health;
                                                        enemies[idx].direction = 4;
                                                        break bossMove;

                                                    default:
                                                        break bossMove;
                                                }
                                            }

                                            case 3:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    break;
                                                }
                                                enemies[idx].direction = 1;
                                                break;

                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    // The sweep moves along +y at health units per
                                                    // frame. Direction 4 turns to 5 when posY reaches
                                                    // 200 or its timer runs out. Direction 5 turns back
                                                    // to 4 at posY 0, and ends the sweep at direction 1
                                                    // when its timer runs out.
                                                    if (enemies[idx].getPosY() >= 200) {
                                                        faceTowardFiveWayDefault(idx, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                        enemies[idx].ammo = 0;
                                                        enemies[idx].coins = -enemies[idx].health;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        enemies[idx].direction = 5;
                                                    }
                                                    break;
                                                }
                                                faceTowardFiveWayDefault(idx, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                enemies[idx].ammo = 0;
                                                enemies[idx].coins = -enemies[idx].health;
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                enemies[idx].direction = 5;
                                                break;

                                            case 5:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    if (enemies[idx].getPosY() <= 0) {
                                                        faceTowardFiveWayDefault(idx, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                        enemies[idx].ammo = 0;
                                                        enemies[idx].coins = enemies[idx].health;
                                                        enemies[idx].hurtTimer = randomDelay(idx);
                                                        enemies[idx].direction = 4;
                                                    }
                                                    break;
                                                }
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                enemies[idx].direction = 1;
                                                break;

                                            default:
                                                break;
                                        }
                                        // Volley: every longDelay(idx) frames, 1 to 3 shots
                                        // start, one every 10 ticks, so the first comes at tick
                                        // 10. A trigger during a running volley restarts the
                                        // count. longDelay(idx) must be non-zero.
                                        if (frameCount % longDelay(idx) == 0) {
                                            enemies[idx].shotTick = 0;
                                            enemies[idx].shooting = true;
                                            // (nextInt() >>> 1) % 3 is 0..2, so the volley has 1
                                            // to 3 shots.
                                            enemies[idx].shotsLeft = (byte) (1 + (random.nextInt() >>> 1) % 3);
                                        }
                                        if (enemies[idx].shooting) {
                                            enemies[idx].shotTick++;
                                            if (enemies[idx].shotTick % 10 == 0) {
                                                fireArrow(idx, (byte) 3);
                                                enemies[idx].shotsLeft--;
                                            }
                                            if (enemies[idx].shotsLeft == 0) {
                                                enemies[idx].shooting = false;
                                            }
                                        }
                                        // There are two missile streams with independent periods:
                                        // type 0 on shortDelay and type 1 on mediumDelay. Each fires at
                                        // ticks 10, 30 and 50, as far as burstCount allows, with
                                        // offsets of 30..50, 0 and -30..-50. It always stops at
                                        // tick 50, even when burstCount is 1.
                                        if (frameCount % shortDelay(idx) == 0) {
                                            enemies[idx].burstTick = 0;
                                            enemies[idx].bursting = true;
                                            enemies[idx].burstCount = (byte) (1 + (random.nextInt() >>> 1) % 3);
                                        }
                                        if (enemies[idx].bursting) {
                                            enemies[idx].burstTick++;
                                            if (enemies[idx].burstTick == 10) {
                                                if (enemies[idx].burstCount >= 1) {
                                                    fireAimedFromFiveWay(idx, stepVec, (byte) 0, randomInRange(30, 50), randomInRange(30, 50));
                                                }
                                            } else if (enemies[idx].burstTick == 30) {
                                                if (enemies[idx].burstCount >= 2) {
                                                    fireAimedFromFiveWay(idx, stepVec, (byte) 0, 0, 0);
                                                }
                                            } else if (enemies[idx].burstTick == 50) {
                                                if (enemies[idx].burstCount >= 3) {
                                                    fireAimedFromFiveWay(idx, stepVec, (byte) 0, -randomInRange(30, 50), -randomInRange(30, 50));
                                                }
                                                enemies[idx].bursting = false;
                                            }
                                        }
                                        // This is the type 1 stream, with the same schedule as the
                                        // type 0 stream above.
                                        if (frameCount % mediumDelay(idx) == 0) {
                                            enemies[idx].altBurstTick = 0;
                                            enemies[idx].altBursting = true;
                                            enemies[idx].altBurstCount = (byte) (1 + (random.nextInt() >>> 1) % 3);
                                        }
                                        if (enemies[idx].altBursting) {
                                            enemies[idx].altBurstTick++;
                                            if (enemies[idx].altBurstTick == 10) {
                                                if (enemies[idx].altBurstCount >= 1) {
                                                    fireAimedFromFiveWay(idx, stepVec, (byte) 1, randomInRange(30, 50), randomInRange(30, 50));
                                                }
                                            } else if (enemies[idx].altBurstTick == 30) {
                                                if (enemies[idx].altBurstCount >= 2) {
                                                    fireAimedFromFiveWay(idx, stepVec, (byte) 1, 0, 0);
                                                }
                                            } else if (enemies[idx].altBurstTick == 50) {
                                                if (enemies[idx].altBurstCount >= 3) {
                                                    fireAimedFromFiveWay(idx, stepVec, (byte) 1, -randomInRange(30, 50), -randomInRange(30, 50));
                                                }
                                                enemies[idx].altBursting = false;
                                            }
                                        }
                                        // The phase changes at a quarter of the template's
                                        // xpPoints in bosses[15]: a template of 400 switches at
                                        // 100. The other bosses use bosses[18], [19], [20] and
                                        // [21] in the same way. The new phase begins on the next
                                        // frame.
                                        if (enemies[idx].xpPoints <= bosses[15].xpPoints >> 2) {
                                            enemies[idx].moveSpeed = 1;
                                            enemies[idx].direction = 1;
                                        }
                                        continue;

                                    case 1:
                                        switch (enemies[idx].direction) {
                                            case 1:
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                enemies[idx].direction = 2;
                                                break;

                                            case 2:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    break;
                                                }
                                                enemies[idx].hurtTimer = randomDelay(idx);
                                                faceTowardFiveWay(idx, dx, dy, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23);
                                                enemies[idx].direction = 3;
                                                break;

                                            case 3:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    break;
                                                }
                                                enemies[idx].direction = 1;
                                                break;

                                            // Death: 50 frames of shaking, with an effect on even
                                            // frames. After that, the kill bonus is added to
                                            // bonus2, bossPhase resets and nextStage becomes 12.
                                            case 10:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    if (frameCount % 2 == 0) {
                                                        enemies[idx].move(-1, 0);
                                                        spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getCenterX() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getCenterY() >> 1), 0, 0);
                                                        break;
                                                    }
                                                    enemies[idx].move(1, 0);
                                                    break;
                                                }
                                                // The bonus is 1500 here; the later bosses give
                                                // 2000, 3500, 4200 and 5000.
                                                bonus2 += 1500;
                                                bossPhase = 0;
                                                nextStage = 12;
                                                break;

                                            default:
                                                break;
                                        }
                                        // A dying boss stops attacking and skips the death check
                                        // that would otherwise reset its timer.
                                        if (enemies[idx].direction != 10) {
                                            if (frameCount % longDelay(idx) == 0) {
                                                enemies[idx].shotTick = 0;
                                                enemies[idx].shooting = true;
                                                // Phase 1 volleys are longer: 3 to 5 shots.
                                                enemies[idx].shotsLeft = (byte) (3 + (random.nextInt() >>> 1) % 3);
                                            }
                                            if (enemies[idx].shooting) {
                                                enemies[idx].shotTick++;
                                                if (enemies[idx].shotTick % 10 == 0) {
                                                    fireArrow(idx, (byte) 3);
                                                    enemies[idx].shotsLeft--;
                                                }
                                                if (enemies[idx].shotsLeft == 0) {
                                                    enemies[idx].shooting = false;
                                                }
                                            }
                                            // Phase 1 shortens this missile period by 20 frames,
                                            // so shortDelay(idx) must be greater than 20 here, or the
                                            // modulus is 0. Up to six missiles follow, at ticks 5
                                            // to 30, one every 5 ticks, with 3 to 6 allowed.
                                            if (frameCount % (shortDelay(idx) - 20) == 0) {
                                                enemies[idx].burstTick = 0;
                                                enemies[idx].bursting = true;
                                                enemies[idx].burstCount = (byte) (3 + (random.nextInt() >>> 1) % 4);
                                            }
                                            if (enemies[idx].bursting) {
                                                enemies[idx].burstTick++;
                                                if (enemies[idx].burstTick == 5) {
                                                    if (enemies[idx].burstCount >= 1) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 0, randomInRange(50, 80), randomInRange(50, 80));
                                                    }
                                                } else if (enemies[idx].burstTick == 10) {
                                                    if (enemies[idx].burstCount >= 2) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 0, randomInRange(30, 50), randomInRange(30, 50));
                                                    }
                                                } else if (enemies[idx].burstTick == 15) {
                                                    if (enemies[idx].burstCount >= 3) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 0, 0, 0);
                                                    }
                                                } else if (enemies[idx].burstTick == 20) {
                                                    if (enemies[idx].burstCount >= 4) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 0, -randomInRange(30, 50), -randomInRange(30, 50));
                                                    }
                                                } else if (enemies[idx].burstTick == 25) {
                                                    if (enemies[idx].burstCount >= 5) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 0, -randomInRange(50, 80), randomInRange(50, 80));
                                                    }
                                                } else if (enemies[idx].burstTick == 30) {
                                                    if (enemies[idx].burstCount >= 6) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 0, 0, 0);
                                                    }
                                                    enemies[idx].bursting = false;
                                                }
                                            }
                                            // Same 20-frame shortening for the second stream, so
                                            // mediumDelay(idx) must be greater than 20 here.
                                            if (frameCount % (mediumDelay(idx) - 20) == 0) {
                                                enemies[idx].altBurstTick = 0;
                                                enemies[idx].altBursting = true;
                                                enemies[idx].altBurstCount = (byte) (3 + (random.nextInt() >>> 1) % 4);
                                            }
                                            if (enemies[idx].altBursting) {
                                                enemies[idx].altBurstTick++;
                                                if (enemies[idx].altBurstTick == 5) {
                                                    if (enemies[idx].altBurstCount >= 1) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 1, randomInRange(50, 80), randomInRange(50, 80));
                                                    }
                                                } else if (enemies[idx].altBurstTick == 10) {
                                                    if (enemies[idx].altBurstCount >= 2) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 1, randomInRange(30, 50), randomInRange(30, 50));
                                                    }
                                                } else if (enemies[idx].altBurstTick == 15) {
                                                    if (enemies[idx].altBurstCount >= 3) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 1, 0, 0);
                                                    }
                                                } else if (enemies[idx].altBurstTick == 20) {
                                                    if (enemies[idx].altBurstCount >= 4) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 1, -randomInRange(30, 50), -randomInRange(30, 50));
                                                    }
                                                } else if (enemies[idx].altBurstTick == 25) {
                                                    if (enemies[idx].altBurstCount >= 5) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 1, -randomInRange(50, 80), randomInRange(50, 80));
                                                    }
                                                } else if (enemies[idx].altBurstTick == 30) {
                                                    if (enemies[idx].altBurstCount >= 6) {
                                                        fireAimedFromFiveWay(idx, stepVec, (byte) 1, 0, 0);
                                                    }
                                                    enemies[idx].altBursting = false;
                                                }
                                            }
                                            // The 50 set in hurtTimer is the length of the death
                                            // shake.
                                            if (enemies[idx].xpPoints <= 0) {
                                                enemies[idx].direction = 10;
                                                enemies[idx].hurtTimer = 50;
                                            }
                                        }
                                        continue;

                                    default:
                                        continue;
                                }

                            case 1:
                                switch (enemies[idx].moveSpeed) {
                                    case 0:
                                        switch (enemies[idx].direction) {
                                            case 1: {
                                                int lift = randomInRange(100, 150);
                                                // This aims at entry 0's posY minus a random
                                                // 100..150, rather than at entry 0 itself.
                                                stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY() - lift);
                                                enemies[idx].ammo = stepVec[0] * enemies[idx].health >> 8;
                                                enemies[idx].coins = stepVec[1] * enemies[idx].health >> 8;
                                                // The +1 keeps the divisor non-zero when the x step
                                                // rounds to 0. It also shortens the run: dx 120 with
                                                // ammo 3 gives 120 / 4 = 30 frames.
                                                enemies[idx].hurtTimer = Math.abs(dx) / (Math.abs(enemies[idx].ammo) + 1);
                                                enemies[idx].direction = 2;
                                                break;
                                            }

                                            case 2:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    break;
                                                }
                                                enemies[idx].hurtTimer = veryLongDelay(idx);
                                                // radius, angleStep and angle are fields, not
                                                // per-actor state, so every circling actor shares
                                                // them. nextInt() % 10 keeps the sign of nextInt, so
                                                // the step is -9..9: the circle can run either way,
                                                // and a step of 0 holds still.
                                                radius = randomInRange(3, 5);
                                                angleStep = random.nextInt() % 10;
                                                enemies[idx].direction = 4;
                                                break;

                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    // Taking angle % 360 before adding keeps the angle
                                                    // bounded. For example, 355 with step 9 gives 364,
                                                    // and the next frame gives 364 % 360 + 9 = 13.
                                                    angle = angle % 360 + angleStep;
                                                    // The TrigTable value times radius is shifted down by 8,
                                                    // which treats TrigTable results as scaled by 256. For
                                                    // example, radius 4 and a value of 256 move 4 units
                                                    // this frame.
                                                    enemies[idx].move(radius * TrigTable.cos(angle) >> 8, radius * TrigTable.sin(angle) >> 8);
                                                    break;
                                                }
                                                enemies[idx].direction = 1;
                                                break;

                                            default:
                                                break;
                                        }
                                        // Every 50 frames the approach restarts if entry 0 is at
                                        // least coinCount ahead along +x or killCount along +y. dx
                                        // and dy are signed here, so a target that far the other
                                        // way does not restart it.
                                        if (frameCount % 50 == 0 && (dx >= enemies[idx].coinCount || dy >= enemies[idx].killCount)) {
                                            enemies[idx].direction = 1;
                                        }
                                        if (frameCount % longDelay(idx) == 0) {
                                            enemies[idx].shotTick = 0;
                                            enemies[idx].shooting = true;
                                            enemies[idx].shotsLeft = (byte) (1 + (random.nextInt() >>> 1) % 3);
                                        }
                                        if (enemies[idx].shooting) {
                                            enemies[idx].shotTick++;
                                            if (enemies[idx].shotTick % 10 == 0) {
                                                throwTowardPlayer(idx, dx, dy, stepVec, false);
                                                enemies[idx].shotsLeft--;
                                            }
                                            if (enemies[idx].shotsLeft == 0) {
                                                enemies[idx].shooting = false;
                                            }
                                        }
                                        // Spray: a 20-frame countdown that calls fireDownward on
                                        // frames divisible by 4, about five sprays, then returns
                                        // to stance 0.
                                        if (frameCount % shortDelay(idx) == 0) {
                                            enemies[idx].burstTick = 20;
                                            enemies[idx].bursting = true;
                                        }
                                        if (enemies[idx].bursting) {
                                            if (enemies[idx].burstTick > 0) {
                                                enemies[idx].burstTick--;
                                                if (frameCount % 4 == 0) {
                                                    fireDownward(idx, stepVec, 0, 0, false);
                                                }
                                            } else {
                                                enemies[idx].setAnimation(0);
                                                enemies[idx].bursting = false;
                                            }
                                        }
                                        // This boss's phase threshold comes from bosses[18].
                                        if (enemies[idx].xpPoints <= bosses[18].xpPoints >> 2) {
                                            enemies[idx].moveSpeed = 1;
                                            enemies[idx].direction = 1;
                                        }
                                        continue;

                                    case 1:
                                        switch (enemies[idx].direction) {
                                            case 1: {
                                                int lift = randomInRange(100, 150);
                                                stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY() - lift);
                                                enemies[idx].ammo = stepVec[0] * enemies[idx].health >> 8;
                                                enemies[idx].coins = stepVec[1] * enemies[idx].health >> 8;
                                                enemies[idx].hurtTimer = Math.abs(dx) / (Math.abs(enemies[idx].ammo) + 1);
                                                enemies[idx].direction = 2;
                                                break;
                                            }

                                            case 2:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    break;
                                                }
                                                enemies[idx].hurtTimer = veryLongDelay(idx);
                                                radius = randomInRange(3, 5);
                                                angleStep = random.nextInt() % 10;
                                                enemies[idx].direction = 4;
                                                break;

                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    angle = angle % 360 + angleStep;
                                                    enemies[idx].move(radius * TrigTable.cos(angle) >> 8, radius * TrigTable.sin(angle) >> 8);
                                                    break;
                                                }
                                                enemies[idx].direction = 1;
                                                break;

                                            case 10:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    if (frameCount % 2 == 0) {
                                                        enemies[idx].move(-1, 0);
                                                        spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getCenterX() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getCenterY() >> 1), 0, 0);
                                                        break;
                                                    }
                                                    enemies[idx].move(1, 0);
                                                    break;
                                                }
                                                bonus2 += 2000;
                                                bossPhase = 0;
                                                nextStage = 12;
                                                break;

                                            default:
                                                break;
                                        }
                                        if (enemies[idx].direction != 10) {
                                            // Phase 1 checks every 30 frames instead of every 50,
                                            // so this boss re-approaches more often.
                                            if (frameCount % 30 == 0 && (dx >= enemies[idx].coinCount || dy >= enemies[idx].killCount)) {
                                                enemies[idx].direction = 1;
                                            }
                                            if (frameCount % longDelay(idx) == 0) {
                                                enemies[idx].shotTick = 0;
                                                enemies[idx].shooting = true;
                                                enemies[idx].shotsLeft = (byte) (1 + (random.nextInt() >>> 1) % 3);
                                            }
                                            if (enemies[idx].shooting) {
                                                enemies[idx].shotTick++;
                                                if (enemies[idx].shotTick % 10 == 0) {
                                                    throwTowardPlayer(idx, dx, dy, stepVec, true);
                                                    enemies[idx].shotsLeft--;
                                                }
                                                if (enemies[idx].shotsLeft == 0) {
                                                    enemies[idx].shooting = false;
                                                }
                                            }
                                            // The phase 1 spray runs for 30 frames, firing on
                                            // every third frame (about ten sprays), and ends in
                                            // stance 8.
                                            if (frameCount % secondLongDelay(idx) == 0) {
                                                enemies[idx].burstTick = 30;
                                                enemies[idx].bursting = true;
                                            }
                                            if (enemies[idx].bursting) {
                                                if (enemies[idx].burstTick > 0) {
                                                    enemies[idx].burstTick--;
                                                    if (frameCount % 3 == 0) {
                                                        fireDownward(idx, stepVec, 0, 0, true);
                                                    }
                                                } else {
                                                    enemies[idx].setAnimation(8);
                                                    enemies[idx].bursting = false;
                                                }
                                            }
                                            if (enemies[idx].xpPoints <= 0) {
                                                enemies[idx].direction = 10;
                                                enemies[idx].hurtTimer = 50;
                                            }
                                        }
                                        continue;

                                    default:
                                        continue;
                                }

                            case 2:
                                switch (enemies[idx].moveSpeed) {
                                    case 0:
                                        switch (enemies[idx].direction) {
                                            case 1:
                                                // This is a horizontal run toward entry 0 at health
                                                // units per frame, and the +14 sets where it stops.
                                                // For example, with health 4, dx 86 gives 100 / 4 =
                                                // 25 frames and dx -86 gives -72 / -4 = 18. With dx
                                                // near 0 the result is 0 or negative (dx 0 gives 14
                                                // / -4 = -3), so direction 4 ends on the next frame.
                                                if (dx <= 0) {
                                                    enemies[idx].ammo = -enemies[idx].health;
                                                    enemies[idx].hurtTimer = (dx + 14) / enemies[idx].ammo;
                                                } else {
                                                    enemies[idx].ammo = enemies[idx].health;
                                                    enemies[idx].hurtTimer = (dx + 14) / enemies[idx].ammo;
                                                }
                                                enemies[idx].setAnimation(1);
                                                enemies[idx].direction = 4;
                                                break;

                                            case 2:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    break;
                                                }
                                                enemies[idx].setAnimation(3);
                                                // inputState is a single field shared by every actor
                                                // and by two uses. Here it counts the falling shots
                                                // still to drop (2 or 3, one every 20 frames). In
                                                // the spread attacks it selects the fire mode.
                                                inputState = (byte) randomInRange(2, 3);
                                                enemies[idx].direction = 6;
                                                break;

                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    break;
                                                }
                                                enemies[idx].setAnimation(0);
                                                // There is a 10-frame pause after each run before
                                                // the falling shots start.
                                                enemies[idx].hurtTimer = 10;
                                                enemies[idx].direction = 2;
                                                break;

                                            case 6:
                                                // This gates on the global frameCount, so the first
                                                // drop comes anywhere from 1 to 20 frames after
                                                // entering direction 6.
                                                if (inputState > 0) {
                                                    if (frameCount % 20 == 0) {
                                                        inputState--;
                                                        // The shot speed comes from attackPatterns[3], so
                                                        // that entry must exist.
                                                        spawnParticleAt((byte) 3, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY() + 44, 0, attackPatterns[3].speed);
                                                    }
                                                    break;
                                                }
                                                enemies[idx].setAnimation(0);
                                                enemies[idx].direction = 1;
                                                break;

                                            default:
                                                break;
                                        }
                                        // Three-shot fans fire at ticks 10, 20, 30 and 50,
                                        // stepping from left of the boss to its right, as far as
                                        // burstCount (1 to 4) allows. The burst always ends at
                                        // tick 50. Each fan uses x velocities -256, 0 and 256 with
                                        // a y velocity of 256.
                                        if (frameCount % shortDelay(idx) == 0) {
                                            enemies[idx].burstTick = 0;
                                            enemies[idx].bursting = true;
                                            enemies[idx].burstCount = (byte) (1 + (random.nextInt() >>> 1) % 4);
                                        }
                                        if (enemies[idx].bursting) {
                                            enemies[idx].burstTick++;
                                            if (enemies[idx].burstTick == 10) {
                                                if (enemies[idx].burstCount >= 1) {
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 67, enemies[idx].getPosY(), -256, 256, 0);
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 62, enemies[idx].getPosY(), 0, 256, 0);
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 57, enemies[idx].getPosY(), 256, 256, 0);
                                                }
                                            } else if (enemies[idx].burstTick == 20) {
                                                if (enemies[idx].burstCount >= 2) {
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 47, enemies[idx].getPosY(), -256, 256, 0);
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 42, enemies[idx].getPosY(), 0, 256, 0);
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 37, enemies[idx].getPosY(), 256, 256, 0);
                                                }
                                            } else if (enemies[idx].burstTick == 30) {
                                                if (enemies[idx].burstCount >= 3) {
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 5, enemies[idx].getPosY(), -256, 256, 0);
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 10, enemies[idx].getPosY(), 0, 256, 0);
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), 256, 256, 0);
                                                }
                                            } else if (enemies[idx].burstTick == 50) {
                                                if (enemies[idx].burstCount >= 4) {
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 25, enemies[idx].getPosY(), -256, 256, 0);
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), 0, 256, 0);
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 35, enemies[idx].getPosY(), 256, 256, 0);
                                                }
                                                enemies[idx].bursting = false;
                                            }
                                        }
                                        // The phase change also adds 2 to health. Health is the
                                        // per-frame speed in this boss's run formulas, so for
                                        // example 3 becomes 5.
                                        if (enemies[idx].xpPoints <= bosses[19].xpPoints >> 2) {
                                            enemies[idx].moveSpeed = 1;
                                            // Phase 1 starts in direction 3, which waits for the
                                            // action animation of stance 2 to end before the first
                                            // run.
                                            enemies[idx].direction = 3;
                                            enemies[idx].setAnimation(2);
                                            enemies[idx].health += 2;
                                        }
                                        continue;

                                    case 1:
                                        switch (enemies[idx].direction) {
                                            case 1:
                                                if (dx <= 0) {
                                                    enemies[idx].ammo = -enemies[idx].health;
                                                    enemies[idx].hurtTimer = (dx + 14) / enemies[idx].ammo;
                                                } else {
                                                    enemies[idx].ammo = enemies[idx].health;
                                                    enemies[idx].hurtTimer = (dx + 14) / enemies[idx].ammo;
                                                }
                                                enemies[idx].direction = 4;
                                                enemies[idx].setAnimation(5);
                                                break;

                                            case 2:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    break;
                                                }
                                                enemies[idx].setAnimation(7);
                                                inputState = (byte) randomInRange(3, 5);
                                                enemies[idx].direction = 6;
                                                break;

                                            case 3:
                                                // The end of this animation is detected with
                                                // getFrameCount().
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].direction = 1;
                                                }
                                                break;

                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    break;
                                                }
                                                enemies[idx].setAnimation(4);
                                                enemies[idx].hurtTimer = 10;
                                                enemies[idx].direction = 2;
                                                break;

                                            case 6:
                                                if (inputState > 0) {
                                                    // In phase 1 the drops come every 10 frames, and
                                                    // there are 3 to 5 of them.
                                                    if (frameCount % 10 == 0) {
                                                        inputState--;
                                                        spawnParticleAt((byte) 3, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY() + 44, 0, attackPatterns[3].speed);
                                                    }
                                                    break;
                                                }
                                                enemies[idx].setAnimation(4);
                                                enemies[idx].direction = 1;
                                                break;

                                            case 10:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    if (frameCount % 2 == 0) {
                                                        enemies[idx].move(-1, 0);
                                                        spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getCenterX() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getCenterY() >> 1), 0, 0);
                                                        break;
                                                    }
                                                    enemies[idx].move(1, 0);
                                                    break;
                                                }
                                                bonus2 += 3500;
                                                bossPhase = 0;
                                                nextStage = 12;
                                                break;

                                            default:
                                                break;
                                        }
                                        if (enemies[idx].direction != 10) {
                                            // In phase 1 this boss always fires all four fans
                                            // (burstCount is fixed at 4), at ticks 10, 15, 20 and
                                            // 30. secondLongDelay(idx) must be greater than 20.
                                            if (frameCount % (secondLongDelay(idx) - 20) == 0) {
                                                enemies[idx].burstTick = 0;
                                                enemies[idx].bursting = true;
                                                enemies[idx].burstCount = 4;
                                            }
                                            if (enemies[idx].bursting) {
                                                enemies[idx].burstTick++;
                                                if (enemies[idx].burstTick == 10) {
                                                    if (enemies[idx].burstCount >= 1) {
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 67, enemies[idx].getPosY(), -256, 256, 0);
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 62, enemies[idx].getPosY(), 0, 256, 0);
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 57, enemies[idx].getPosY(), 256, 256, 0);
                                                    }
                                                } else if (enemies[idx].burstTick == 15) {
                                                    if (enemies[idx].burstCount >= 2) {
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 47, enemies[idx].getPosY(), -256, 256, 0);
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 42, enemies[idx].getPosY(), 0, 256, 0);
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 37, enemies[idx].getPosY(), 256, 256, 0);
                                                    }
                                                } else if (enemies[idx].burstTick == 20) {
                                                    if (enemies[idx].burstCount >= 3) {
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 5, enemies[idx].getPosY(), -256, 256, 0);
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 10, enemies[idx].getPosY(), 0, 256, 0);
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), 256, 256, 0);
                                                    }
                                                } else if (enemies[idx].burstTick == 30) {
                                                    if (enemies[idx].burstCount >= 4) {
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 25, enemies[idx].getPosY(), -256, 256, 0);
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), 0, 256, 0);
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 35, enemies[idx].getPosY(), 256, 256, 0);
                                                    }
                                                    enemies[idx].bursting = false;
                                                }
                                            }
                                            if (enemies[idx].xpPoints <= 0) {
                                                enemies[idx].direction = 10;
                                                enemies[idx].hurtTimer = 50;
                                            }
                                        }
                                        continue;

                                    default:
                                        continue;
                                }

                            case 3:
                                switch (enemies[idx].moveSpeed) {
                                    case 0:
                                        switch (enemies[idx].direction) {
                                            case 1: {
                                                int lift = randomInRange(100, 150);
                                                stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY() - lift);
                                                enemies[idx].ammo = stepVec[0] * enemies[idx].health >> 8;
                                                enemies[idx].coins = stepVec[1] * enemies[idx].health >> 8;
                                                // The divisor is guarded: this uses whichever step
                                                // is non-zero. When both round to 0, hurtTimer is 0
                                                // and circling starts on the next frame.
                                                if (enemies[idx].ammo != 0) {
                                                    enemies[idx].hurtTimer = Math.abs(dx) / Math.abs(enemies[idx].ammo);
                                                } else if (enemies[idx].coins != 0) {
                                                    enemies[idx].hurtTimer = Math.abs(dy) / Math.abs(enemies[idx].coins);
                                                } else {
                                                    enemies[idx].hurtTimer = 0;
                                                }
                                                enemies[idx].direction = 2;
                                                break;
                                            }

                                            case 2:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    break;
                                                }
                                                enemies[idx].hurtTimer = veryLongDelay(idx);
                                                radius = randomInRange(5, 7);
                                                // The step is -4..14, so most draws run forward.
                                                // radius 5..7 gives a wider circle than the
                                                // animFrame 1 boss uses.
                                                angleStep = random.nextInt() % 10 + 5;
                                                enemies[idx].direction = 4;
                                                break;

                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    angle = angle % 360 + angleStep;
                                                    enemies[idx].move(radius * TrigTable.cos(angle) >> 8, radius * TrigTable.sin(angle) >> 8);
                                                    break;
                                                }
                                                enemies[idx].direction = 1;
                                                break;

                                            default:
                                                break;
                                        }
                                        if (frameCount % 50 == 0 && (dx >= enemies[idx].coinCount || dy >= enemies[idx].killCount)) {
                                            enemies[idx].direction = 1;
                                        }
                                        // Twin shot: every longDelay + 50 frames, stance 2
                                        // plays. shooting stays set until that animation reaches
                                        // its last frame, and only then do two projectiles spawn,
                                        // 40 units to each side.
                                        if (frameCount % (longDelay(idx) + 50) == 0) {
                                            enemies[idx].shotTick = 0;
                                            enemies[idx].shooting = true;
                                            enemies[idx].setAnimation(2);
                                        }
                                        if (enemies[idx].shooting && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                            spawnParticle((byte) 4, (byte) 0, enemies[idx].getPosX() - 40, enemies[idx].getPosY() + 24, 0, 256, 20);
                                            spawnParticle((byte) 4, (byte) 0, enemies[idx].getPosX() + 40, enemies[idx].getPosY() + 24, 0, 256, 20);
                                            enemies[idx].setAnimation(0);
                                            enemies[idx].shooting = false;
                                        }
                                        // Two modes. inputState 0 fires paired straight shots
                                        // every 5 ticks until the 5..14 in shotsLeft are used up.
                                        // inputState 1 fires two five-shot fans every 10 ticks.
                                        if (frameCount % secondVeryLongDelay(idx) == 0) {
                                            enemies[idx].burstTick = 0;
                                            enemies[idx].bursting = true;
                                            enemies[idx].shotsLeft = (byte) (5 + (random.nextInt() >>> 1) % 10);
                                            inputState = (byte) ((random.nextInt() >>> 1) % 2);
                                            enemies[idx].setAnimation(1);
                                        }
                                        if (enemies[idx].bursting) {
                                            enemies[idx].burstTick++;
                                            if (inputState == 0) {
                                                if (enemies[idx].burstTick % 5 == 0) {
                                                    if (enemies[idx].shotsLeft > 0) {
                                                        enemies[idx].shotsLeft--;
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 28, enemies[idx].getPosY() + 27, 0, 512, 0);
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 28, enemies[idx].getPosY() + 27, 0, 512, 0);
                                                    } else {
                                                        // Mode 0 ends here, once shotsLeft reaches 0.
                                                        enemies[idx].bursting = false;
                                                    }
                                                }
                                            } else if (enemies[idx].burstTick % 10 == 0) {
                                                for (int shot = 0; shot < 5; shot++) {
                                                    // The fan angles are 60, 75, 90, 105 and 120. The <<
                                                    // 1 doubles the TrigTable value, the same doubling as the
                                                    // 512 used by the straight shots.
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 28, enemies[idx].getPosY() + 27, TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 28, enemies[idx].getPosY() + 27, TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                }
                                            }
                                        }
                                        // This boss's phase threshold comes from bosses[20].
                                        if (enemies[idx].xpPoints <= bosses[20].xpPoints >> 2) {
                                            enemies[idx].moveSpeed = 1;
                                            enemies[idx].direction = 1;
                                            enemies[idx].setAnimation(3);
                                        }
                                        continue;

                                    case 1:
                                        switch (enemies[idx].direction) {
                                            case 1: {
                                                int lift = randomInRange(100, 150);
                                                stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY() - lift);
                                                enemies[idx].ammo = stepVec[0] * enemies[idx].health >> 8;
                                                enemies[idx].coins = stepVec[1] * enemies[idx].health >> 8;
                                                if (enemies[idx].ammo != 0) {
                                                    enemies[idx].hurtTimer = Math.abs(dx) / Math.abs(enemies[idx].ammo);
                                                } else if (enemies[idx].coins != 0) {
                                                    enemies[idx].hurtTimer = Math.abs(dy) / Math.abs(enemies[idx].coins);
                                                } else {
                                                    enemies[idx].hurtTimer = 0;
                                                }
                                                enemies[idx].direction = 2;
                                                break;
                                            }

                                            case 2:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    break;
                                                }
                                                enemies[idx].hurtTimer = veryLongDelay(idx);
                                                radius = randomInRange(5, 7);
                                                angleStep = random.nextInt() % 10 + 5;
                                                enemies[idx].direction = 4;
                                                break;

                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    angle = angle % 360 + angleStep;
                                                    enemies[idx].move(radius * TrigTable.cos(angle) >> 8, radius * TrigTable.sin(angle) >> 8);
                                                    break;
                                                }
                                                enemies[idx].direction = 1;
                                                break;

                                            case 10:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    if (frameCount % 2 == 0) {
                                                        enemies[idx].move(-1, 0);
                                                        spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getCenterX() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getCenterY() >> 1), 0, 0);
                                                        break;
                                                    }
                                                    enemies[idx].move(1, 0);
                                                    break;
                                                }
                                                bonus2 += 4200;
                                                bossPhase = 0;
                                                nextStage = 12;
                                                break;

                                            default:
                                                break;
                                        }
                                        if (enemies[idx].direction != 10) {
                                            if (frameCount % 50 == 0 && (dx >= enemies[idx].coinCount || dy >= enemies[idx].killCount)) {
                                                enemies[idx].direction = 1;
                                            }
                                            if (frameCount % (longDelay(idx) + 50) == 0) {
                                                enemies[idx].shotTick = 0;
                                                enemies[idx].shooting = true;
                                                enemies[idx].setAnimation(5);
                                            }
                                            if (enemies[idx].shooting && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                spawnParticle((byte) 4, (byte) 0, enemies[idx].getPosX() - 40, enemies[idx].getPosY() + 24, 0, 256, 20);
                                                spawnParticle((byte) 4, (byte) 0, enemies[idx].getPosX() + 40, enemies[idx].getPosY() + 24, 0, 256, 20);
                                                enemies[idx].setAnimation(3);
                                                enemies[idx].shooting = false;
                                            }
                                            if (frameCount % secondVeryLongDelay(idx) == 0) {
                                                enemies[idx].burstTick = 0;
                                                enemies[idx].bursting = true;
                                                enemies[idx].shotsLeft = (byte) (5 + (random.nextInt() >>> 1) % 10);
                                                inputState = (byte) ((random.nextInt() >>> 1) % 2);
                                                enemies[idx].setAnimation(4);
                                            }
                                            if (enemies[idx].bursting) {
                                                enemies[idx].burstTick++;
                                                if (inputState == 0) {
                                                    if (enemies[idx].burstTick % 5 == 0) {
                                                        if (enemies[idx].shotsLeft > 0) {
                                                            enemies[idx].shotsLeft--;
                                                            spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 28, enemies[idx].getPosY() + 27, 0, 512, 0);
                                                            spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 28, enemies[idx].getPosY() + 27, 0, 512, 0);
                                                        } else {
                                                            enemies[idx].bursting = false;
                                                        }
                                                    }
                                                } else if (enemies[idx].burstTick % 10 == 0) {
                                                    for (int shot = 0; shot < 5; shot++) {
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 28, enemies[idx].getPosY() + 27, TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                        spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 28, enemies[idx].getPosY() + 27, TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                    }
                                                }
                                            }
                                            if (enemies[idx].xpPoints <= 0) {
                                                enemies[idx].direction = 10;
                                                enemies[idx].hurtTimer = 50;
                                            }
                                        }
                                        continue;

                                    default:
                                        continue;
                                }

                            case 4:
                                switch (enemies[idx].moveSpeed) {
                                    case 0:
                                        switch (enemies[idx].direction) {
                                            case 1:
                                                if (dx <= 0) {
                                                    enemies[idx].ammo = -enemies[idx].health;
                                                    // This is the same run as the animFrame 2 boss, with
                                                    // an offset of 4. For example, health 5 and dx 96
                                                    // give 100 / 5 = 20 frames.
                                                    enemies[idx].hurtTimer = (dx + 4) / enemies[idx].ammo;
                                                } else {
                                                    enemies[idx].ammo = enemies[idx].health;
                                                    enemies[idx].hurtTimer = (dx + 4) / enemies[idx].ammo;
                                                }
                                                enemies[idx].setAnimation(0);
                                                enemies[idx].direction = 4;
                                                break;

                                            case 2:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    break;
                                                }
                                                // The stance follows where entry 0 is: more than 50
                                                // ahead on +x gives 2, more than 50 the other way
                                                // gives 3, and otherwise 1. The variant switch below
                                                // has cases 1 to 3 in this phase and 5 to 7 in phase
                                                // 1, the same numbers as the stances set here and at
                                                // line 2003.
                                                if (dx > 50) {
                                                    enemies[idx].setAnimation(2);
                                                } else if (dx < -50) {
                                                    enemies[idx].setAnimation(3);
                                                } else {
                                                    enemies[idx].setAnimation(1);
                                                }
                                                inputState = (byte) randomInRange(2, 3);
                                                enemies[idx].direction = 6;
                                                break;

                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    break;
                                                }
                                                enemies[idx].setAnimation(1);
                                                enemies[idx].hurtTimer = 10;
                                                enemies[idx].direction = 2;
                                                break;

                                            case 6:
                                                if (inputState > 0) {
                                                    if (frameCount % 20 == 0) {
                                                        inputState--;
                                                        // Each variant drops its shot from a different
                                                        // point: 1 near the centre with no x velocity, 2
                                                        // from 60 units along +x moving +x, and 3 from 50
                                                        // units along -x moving -x. Each passes a random
                                                        // 10..20 as the last argument.
                                                        switch (enemies[idx].getAnimation()) {
                                                            case 1:
                                                                spawnParticle((byte) 5, (byte) 0, enemies[idx].getPosX() + 4, enemies[idx].getPosY() + 13, 0, 256, randomInRange(10, 20));
                                                                break;

                                                            case 2:
                                                                spawnParticle((byte) 5, (byte) 4, enemies[idx].getPosX() + 60, enemies[idx].getPosY(), 256, 256, randomInRange(10, 20));
                                                                break;

                                                            case 3:
                                                                spawnParticle((byte) 5, (byte) 6, enemies[idx].getPosX() - 50, enemies[idx].getPosY(), -256, 256, randomInRange(10, 20));
                                                                break;

                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                enemies[idx].setAnimation(1);
                                                enemies[idx].direction = 1;
                                                break;

                                            default:
                                                break;
                                        }
                                        // These are the same two spread modes as the animFrame 3
                                        // boss, but the firing points depend on the variant.
                                        if (frameCount % secondVeryLongDelay(idx) == 0) {
                                            enemies[idx].burstTick = 0;
                                            enemies[idx].bursting = true;
                                            enemies[idx].shotsLeft = (byte) (5 + (random.nextInt() >>> 1) % 10);
                                            inputState = (byte) ((random.nextInt() >>> 1) % 2);
                                        }
                                        if (enemies[idx].bursting) {
                                            enemies[idx].burstTick++;
                                            if (inputState == 0) {
                                                if (enemies[idx].burstTick % 5 == 0) {
                                                    if (enemies[idx].shotsLeft > 0) {
                                                        enemies[idx].shotsLeft--;
                                                        switch (enemies[idx].getAnimation()) {
                                                            case 1:
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY(), 0, 512, 0);
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), 0, 512, 0);
                                                                break;

                                                            case 2:
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), 435, 256, 0);
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 56, enemies[idx].getPosY() - 21, 435, 256, 0);
                                                                break;

                                                            case 3:
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 50, enemies[idx].getPosY() - 21, -435, 256, 0);
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 22, enemies[idx].getPosY(), -435, 256, 0);
                                                                break;

                                                            default:
                                                                break;
                                                        }
                                                    } else {
                                                        enemies[idx].bursting = false;
                                                    }
                                                }
                                            } else if (enemies[idx].burstTick % 10 == 0) {
                                                switch (enemies[idx].getAnimation()) {
                                                    case 1:
                                                        for (int shot = 0; shot < 5; shot++) {
                                                            spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY(), TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                            spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                        }
                                                        break;

                                                    case 2:
                                                        for (int shot = 0; shot < 5; shot++) {
                                                            spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), TrigTable.cos(shot * 15) << 1, TrigTable.sin(shot * 15) << 1, 0);
                                                            spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 56, enemies[idx].getPosY() - 21, TrigTable.cos(shot * 15) << 1, TrigTable.sin(shot * 15) << 1, 0);
                                                        }
                                                        break;

                                                    case 3:
                                                        for (int shot = 0; shot < 5; shot++) {
                                                            spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 50, enemies[idx].getPosY() - 21, TrigTable.cos(120 + shot * 15) << 1, TrigTable.sin(120 + shot * 15) << 1, 0);
                                                            spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 22, enemies[idx].getPosY(), TrigTable.cos(120 + shot * 15) << 1, TrigTable.sin(120 + shot * 15) << 1, 0);
                                                        }
                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                        // This boss's phase threshold comes from bosses[21]. Like
                                        // the animFrame 2 boss, it gains 2 health, which speeds up
                                        // its runs.
                                        if (enemies[idx].xpPoints <= bosses[21].xpPoints >> 2) {
                                            enemies[idx].moveSpeed = 1;
                                            enemies[idx].direction = 1;
                                            enemies[idx].setAnimation(5);
                                            enemies[idx].health += 2;
                                        }
                                        continue;

                                    case 1:
                                        switch (enemies[idx].direction) {
                                            case 1:
                                                if (dx <= 0) {
                                                    enemies[idx].ammo = -enemies[idx].health;
                                                    enemies[idx].hurtTimer = (dx + 4) / enemies[idx].ammo;
                                                } else {
                                                    enemies[idx].ammo = enemies[idx].health;
                                                    enemies[idx].hurtTimer = (dx + 4) / enemies[idx].ammo;
                                                }
                                                enemies[idx].setAnimation(4);
                                                enemies[idx].direction = 4;
                                                break;

                                            case 2:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    break;
                                                }
                                                if (dx > 50) {
                                                    enemies[idx].setAnimation(6);
                                                } else if (dx < -50) {
                                                    enemies[idx].setAnimation(7);
                                                } else {
                                                    enemies[idx].setAnimation(5);
                                                }
                                                inputState = (byte) randomInRange(2, 3);
                                                enemies[idx].direction = 6;
                                                break;

                                            case 4:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    enemies[idx].move(enemies[idx].ammo, enemies[idx].coins);
                                                    break;
                                                }
                                                enemies[idx].setAnimation(5);
                                                enemies[idx].hurtTimer = 10;
                                                enemies[idx].direction = 2;
                                                break;

                                            case 6:
                                                if (inputState > 0) {
                                                    if (frameCount % 20 == 0) {
                                                        inputState--;
                                                        switch (enemies[idx].getAnimation()) {
                                                            case 5:
                                                                spawnParticle((byte) 5, (byte) 0, enemies[idx].getPosX() + 4, enemies[idx].getPosY() + 13, 0, 256, randomInRange(10, 20));
                                                                break;

                                                            case 6:
                                                                spawnParticle((byte) 5, (byte) 4, enemies[idx].getPosX() + 60, enemies[idx].getPosY(), 256, 256, randomInRange(10, 20));
                                                                break;

                                                            case 7:
                                                                spawnParticle((byte) 5, (byte) 6, enemies[idx].getPosX() - 50, enemies[idx].getPosY(), -256, 256, randomInRange(10, 20));
                                                                break;

                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                enemies[idx].setAnimation(5);
                                                enemies[idx].direction = 1;
                                                break;

                                            case 10:
                                                if (enemies[idx].hurtTimer > 0) {
                                                    enemies[idx].hurtTimer--;
                                                    if (frameCount % 2 == 0) {
                                                        enemies[idx].move(-1, 0);
                                                        spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getCenterX() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getCenterY() >> 1), 0, 0);
                                                        break;
                                                    }
                                                    enemies[idx].move(1, 0);
                                                    break;
                                                }
                                                bonus2 += 5000;
                                                bossPhase = 0;
                                                nextStage = 12;
                                                break;

                                            default:
                                                break;
                                        }
                                        if (enemies[idx].direction != 10) {
                                            // Phase 1 uses a fixed 60-frame period for the spread
                                            // instead of secondVeryLongDelay.
                                            if (frameCount % 60 == 0) {
                                                enemies[idx].burstTick = 0;
                                                enemies[idx].bursting = true;
                                                enemies[idx].shotsLeft = (byte) (5 + (random.nextInt() >>> 1) % 10);
                                                inputState = (byte) ((random.nextInt() >>> 1) % 2);
                                            }
                                            if (enemies[idx].bursting) {
                                                enemies[idx].burstTick++;
                                                if (inputState == 0) {
                                                    if (enemies[idx].burstTick % 5 == 0) {
                                                        if (enemies[idx].shotsLeft > 0) {
                                                            enemies[idx].shotsLeft--;
                                                            switch (enemies[idx].getAnimation()) {
                                                                case 5:
                                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY(), 0, 512, 0);
                                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), 0, 512, 0);
                                                                    break;

                                                                case 6:
                                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), 435, 256, 0);
                                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 56, enemies[idx].getPosY() - 21, 435, 256, 0);
                                                                    break;

                                                                case 7:
                                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 50, enemies[idx].getPosY() - 21, -435, 256, 0);
                                                                    spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 22, enemies[idx].getPosY(), -435, 256, 0);
                                                                    break;

                                                                default:
                                                                    break;
                                                            }
                                                        } else {
                                                            enemies[idx].bursting = false;
                                                        }
                                                    }
                                                } else if (enemies[idx].burstTick % 10 == 0) {
                                                    switch (enemies[idx].getAnimation()) {
                                                        case 5:
                                                            for (int shot = 0; shot < 5; shot++) {
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY(), TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                            }
                                                            break;

                                                        case 6:
                                                            for (int shot = 0; shot < 5; shot++) {
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), TrigTable.cos(shot * 15) << 1, TrigTable.sin(shot * 15) << 1, 0);
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() + 56, enemies[idx].getPosY() - 21, TrigTable.cos(shot * 15) << 1, TrigTable.sin(shot * 15) << 1, 0);
                                                            }
                                                            break;

                                                        case 7:
                                                            for (int shot = 0; shot < 5; shot++) {
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 50, enemies[idx].getPosY() - 21, TrigTable.cos(120 + shot * 15) << 1, TrigTable.sin(120 + shot * 15) << 1, 0);
                                                                spawnParticle((byte) 0, (byte) 0, enemies[idx].getPosX() - 22, enemies[idx].getPosY(), TrigTable.cos(120 + shot * 15) << 1, TrigTable.sin(120 + shot * 15) << 1, 0);
                                                            }
                                                            break;

                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                            if (enemies[idx].xpPoints <= 0) {
                                                enemies[idx].direction = 10;
                                                enemies[idx].hurtTimer = 50;
                                            }
                                        }
                                        continue;

                                    default:
                                        continue;
                                }

                            default:
                                continue;
                        }
                    }

                    default:
                        continue;
                }
            }
            // Only two paths reach this line: a branch that leaves the state switch with break
            // states, or an actor that fails the activation test at the top. Every continue inside
            // the switch skips it. Those actors keep the invincible flag set at the start of the
            // update unless their branch clears it itself.
            enemies[idx].invincible = false;
        }
    }
}
