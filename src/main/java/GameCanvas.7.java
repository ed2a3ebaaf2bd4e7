import javax.microedition.lcdui.Canvas;

/**
 * Game screen. enemies[0] is the player and actors[0] its own animation slot, so pooled actors and
 * target loops start at index 1.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static GameMIDlet midlet;
    /**
     * Mask of the last direction handled by handleHeldInput. It is static, so it is shared by all
     * instances and kept across frames.
     */
    private static int keyMaskHeld = 0;
    private int cameraX;
    private int bonus;
    private boolean fireHeld = false;
    private boolean downHeld = false;
    private boolean bombHeld = false;
    public static boolean paused = false;
    public static int score;
    public static int hitCount;
    public static short[] slotValues = new short[5];
    public static byte mode;
    private Player2[] enemies;
    private boolean leftFireReady;
    private boolean introDone;
    private boolean spreadFireReady;
    private boolean laserFireReady;
    private boolean homingFireReady;
    private boolean confirmPending;
    private boolean resumeOnShow;
    private boolean loadedSave;
    private byte leftFireCooldown;
    private byte hintIndex;
    private byte rank;
    private byte laserFireCooldown;
    private byte homingFireCooldown;
    private byte difficultyLevel;
    private byte aiLevel;
    private byte bossPhase2;
    private Enemy[] layerSprites1;
    private Enemy[] actors;
    private Effect background;
    /**
     * One value per bomb arc step; the table length sets the latest step at which a bomb bursts.
     */
    private static final byte[] animFrames;
    private Projectile[] coinSprites;
    private Projectile[] effects;
    private Rect camera;
    private WorldController collider;


    /**
     * Keeps the current direction in savedDirection and the current animation in lives, then
     * starts hurtTimer at 4 and switches to this stance's animation. Stance 5 or any other value
     * keeps the old animation.
     */
    private void getStatus() {
        enemies[0].savedDirection = enemies[0].direction;
        enemies[0].lives = enemies[0].getAnimation();
        enemies[0].hurtTimer = 4;
        // Stances follow the keypad layout: 2 up, 8 down, 4 left, 6 right, the others diagonal.
        switch (enemies[0].getStance()) {
            case 1: enemies[0].setAnimation(70); break;  // up-left
            case 2: enemies[0].setAnimation(16); break;  // up
            case 3: enemies[0].setAnimation(52); break;  // up-right
            case 4: enemies[0].setAnimation(34); break;  // left
            case 6: enemies[0].setAnimation(25); break;  // right
            case 7: enemies[0].setAnimation(61); break;  // down-left
            case 8: enemies[0].setAnimation(7);  break;  // down
            case 9: enemies[0].setAnimation(43); break;  // down-right
        }
    }

    /**
     * Parameters run down, up, right, left, down-right, up-right, down-left, up-left, the same
     * order as the handle*Input methods. A stance outside 1-4 and 6-9 leaves the animation
     * unchanged.
     */
    private void setFacingAnimation(byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
        switch (enemies[0].getStance()) {
            case 3: enemies[0].setAnimation((int)upRightAnim);   break;  // up-right
            case 4: enemies[0].setAnimation((int)leftAnim);      break;  // left
            case 1: enemies[0].setAnimation((int)upLeftAnim);    break;  // up-left
            case 2: enemies[0].setAnimation((int)upAnim);        break;  // up
            case 8: enemies[0].setAnimation((int)downAnim);      break;  // down
            case 7: enemies[0].setAnimation((int)downLeftAnim);  break;  // down-left
            case 6: enemies[0].setAnimation((int)rightAnim);     break;  // right
            case 9: enemies[0].setAnimation((int)downRightAnim); break;  // down-right
        }
    }




    /**
     * Fixed per-stance set, each one above its match in getStatus (17 against 16, 8 against 7, and
     * so on).
     */
    private void setNewAnim() {
        switch (enemies[0].getStance()) {
            case 3: enemies[0].setAnimation(53); break; // up-right
            case 4: enemies[0].setAnimation(35); break; // left
            case 2: enemies[0].setAnimation(17); break; // up
            case 1: enemies[0].setAnimation(71); break; // up-left
            case 6: enemies[0].setAnimation(26); break; // right
            case 9: enemies[0].setAnimation(44); break; // down-right
            case 8: enemies[0].setAnimation(8);  break; // down
            case 7: enemies[0].setAnimation(62); break; // down-left
        }
    }

    // Turns the player toward a newly pressed direction and stops the motion on that axis.
    private void handleTapInput(byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
        // Straight directions answer to two key bits each, diagonals to one. Vertical keys zero
        // the vertical step (coins), horizontal keys zero the horizontal one (ammo), and
        // diagonals zero both. A later match in this list overrides the facing set by an earlier
        // one.
        if (wasKeyPressed(8192) || wasKeyPressed(256)) {         // DOWN
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)downAnim);
            enemies[0].setStance((byte)8);
        }
        if (wasKeyPressed(4096) || wasKeyPressed(4)) {            // UP
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)upAnim);
            enemies[0].setStance((byte)2);
        }
        if (wasKeyPressed(32768) || wasKeyPressed(64)) {          // RIGHT
            enemies[0].ammo = 0;
            enemies[0].setAnimation((int)rightAnim);
            enemies[0].setStance((byte)6);
        }
        if (wasKeyPressed(16384) || wasKeyPressed(16)) {          // LEFT
            enemies[0].ammo = 0;
            enemies[0].setAnimation((int)leftAnim);
            enemies[0].setStance((byte)4);
        }
        if (wasKeyPressed(512)) {                                 // DOWN-RIGHT
            enemies[0].ammo = 0;
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)downRightAnim);
            enemies[0].setStance((byte)9);
        }
        if (wasKeyPressed(8)) {                                   // UP-RIGHT
            enemies[0].ammo = 0;
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)upRightAnim);
            enemies[0].setStance((byte)3);
        }
        if (wasKeyPressed(128)) {                                 // DOWN-LEFT
            enemies[0].ammo = 0;
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)downLeftAnim);
            enemies[0].setStance((byte)7);
        }
        if (wasKeyPressed(2)) {                                   // UP-LEFT
            enemies[0].ammo = 0;
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)upLeftAnim);
            enemies[0].setStance((byte)1);
        }
    }

    /**
     * Mirrors handleTapInput on key release, with the same parameter order and the same step
     * resets, so the player is left facing the released direction.
     */
    private void handleReleaseInput(byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
        if (wasKeyReleased(8192) || wasKeyReleased(256)) {        // DOWN
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)downAnim);
            enemies[0].setStance((byte)8);
        }
        if (wasKeyReleased(4096) || wasKeyReleased(4)) {           // UP
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)upAnim);
            enemies[0].setStance((byte)2);
        }
        if (wasKeyReleased(32768) || wasKeyReleased(64)) {         // RIGHT
            enemies[0].ammo = 0;
            enemies[0].setAnimation((int)rightAnim);
            enemies[0].setStance((byte)6);
        }
        if (wasKeyReleased(16384) || wasKeyReleased(16)) {         // LEFT
            enemies[0].ammo = 0;
            enemies[0].setAnimation((int)leftAnim);
            enemies[0].setStance((byte)4);
        }
        if (wasKeyReleased(512)) {                                 // DOWN-RIGHT
            enemies[0].ammo = 0;
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)downRightAnim);
            enemies[0].setStance((byte)9);
        }
        if (wasKeyReleased(8)) {                                   // UP-RIGHT
            enemies[0].ammo = 0;
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)upRightAnim);
            enemies[0].setStance((byte)3);
        }
        if (wasKeyReleased(128)) {                                 // DOWN-LEFT
            enemies[0].ammo = 0;
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)downLeftAnim);
            enemies[0].setStance((byte)7);
        }
        if (wasKeyReleased(2)) {                                   // UP-LEFT
            enemies[0].ammo = 0;
            enemies[0].coins = 0;
            enemies[0].setAnimation((int)upLeftAnim);
            enemies[0].setStance((byte)1);
        }
    }

    // Moves the player while a direction is held; diagonals use the speed scaled by sin(45).
    private void handleHeldInput(byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
        // These checks run in order and do not exclude one another. With several directions held,
        // each one moves the player, and the last one checked sets the facing, the animation and
        // keyMaskHeld.
        if (isKeyHeld(8192) || isKeyHeld(256)) {
            keyMaskHeld = 8192;
            enemies[0].setStance((byte)8);
            enemies[0].coins = enemies[0].health;
            collider.clampActors(0, 0, enemies[0].coins, 0);
            enemies[0].setAnimation((int)downAnim);
            collider.resolveLeftCollisions(0, (byte)0, (byte)1);
        }
        if (isKeyHeld(4096) || isKeyHeld(4)) {
            keyMaskHeld = 4096;
            enemies[0].setStance((byte)2);
            enemies[0].coins = -enemies[0].health;
            collider.clampActors(0, 0, enemies[0].coins, 0);
            enemies[0].setAnimation((int)upAnim);
            collider.resolveRightCollisions(0, 0, 1);
        }
        if (isKeyHeld(32768) || isKeyHeld(64)) {
            keyMaskHeld = 32768;
            enemies[0].setStance((byte)6);
            enemies[0].ammo = enemies[0].health;
            collider.clampActors(0, enemies[0].ammo, 0, 0);
            enemies[0].setAnimation((int)rightAnim);
            collider.resolveTopCollisions(0, 0, 1);
        }
        if (isKeyHeld(16384) || isKeyHeld(16)) {
            keyMaskHeld = 16384;
            enemies[0].setStance((byte)4);
            enemies[0].ammo = -enemies[0].health;
            collider.clampActors(0, enemies[0].ammo, 0, 0);
            enemies[0].setAnimation((int)leftAnim);
            collider.resolveBottomCollisions(0, 0, 1);
        }
        if (isKeyHeld(512)) {
            keyMaskHeld = 512;
            enemies[0].setStance((byte)9);
            // The product is shifted right by 8 bits, treating the sine as fixed point; if sin(45)
            // returns 181, a speed of 4 gives 4 * 181 = 724, and 724 >> 8 = 2 units per axis.
            enemies[0].ammo = enemies[0].health * TrigTable.sin(45) >> 8;
            enemies[0].coins = enemies[0].health * TrigTable.sin(45) >> 8;
            collider.clampActors(0, enemies[0].ammo, enemies[0].coins, 0);
            enemies[0].setAnimation((int)downRightAnim);
            collider.resolveXCollisions(0, 1);
        }
        if (isKeyHeld(8)) {
            keyMaskHeld = 8;
            enemies[0].setStance((byte)3);
            enemies[0].ammo = enemies[0].health * TrigTable.sin(45) >> 8;
            // Unary minus binds before the shift, and >> rounds toward negative infinity, so a
            // negative step can be one unit larger than its positive twin: with a product of 724,
            // 724 >> 8 is 2 but -724 >> 8 is -3.
            enemies[0].coins = - (enemies[0].health * TrigTable.sin(45)) >> 8;
            collider.clampActors(0, enemies[0].ammo, enemies[0].coins, 0);
            enemies[0].setAnimation((int)upRightAnim);
            collider.resolveYCollisions(0, 1);
        }
        if (isKeyHeld(128)) {
            keyMaskHeld = 128;
            enemies[0].setStance((byte)7);
            enemies[0].ammo = - (enemies[0].health * TrigTable.sin(45)) >> 8;
            enemies[0].coins = enemies[0].health * TrigTable.sin(45) >> 8;
            collider.clampActors(0, enemies[0].ammo, enemies[0].coins, 0);
            enemies[0].setAnimation((int)downLeftAnim);
            collider.resolveXCollisionsFlipped(0, 1);
        }
        if (isKeyHeld(2)) {
            keyMaskHeld = 2;
            enemies[0].setStance((byte)1);
            enemies[0].ammo = - (enemies[0].health * TrigTable.sin(45)) >> 8;
            enemies[0].coins = - (enemies[0].health * TrigTable.sin(45)) >> 8;
            collider.clampActors(0, enemies[0].ammo, enemies[0].coins, 0);
            enemies[0].setAnimation((int)upLeftAnim);
            collider.resolveYCollisionsFlipped(0, 1);
        }
    }

    // A second press of the same direction while its timer still runs starts that direction's move.
    private void calculatePlayerPosDelta() {

        // Double-tap window, counted in calls to this method.
        byte cooldownRate = 5;
        // If this direction's timer has already run out, the press takes the else branch and
        // rearms, so a slow second press acts as a new first press.
        if (wasKeyPressed(8192) || wasKeyPressed(256)) {
            // Only the four straight directions also hide actors[0]; the diagonal moves leave it
            // as it is.
            if (introDone && hintIndex != 0) {
                enemies[0].setAnimation(6);
                enemies[0].setFrame(0);
                enemies[0].direction = 3;
                actors[0].alive = false;
                introDone = false;
                hintIndex = 0;
            } else {
                introDone = true;
                hintIndex = cooldownRate;
            }
        }
        if (wasKeyPressed(4096) || wasKeyPressed(4)) {
            if (leftFireReady && leftFireCooldown != 0) {
                enemies[0].setAnimation(15);
                enemies[0].setFrame(0);
                enemies[0].direction = 3;
                actors[0].alive = false;
                leftFireReady = false;
                leftFireCooldown = 0;
            } else {
                leftFireReady = true;
                leftFireCooldown = cooldownRate;
            }
        }
        if (wasKeyPressed(32768) || wasKeyPressed(64)) {
            if (spreadFireReady && rank != 0) {
                enemies[0].setAnimation(24);
                enemies[0].setFrame(0);
                enemies[0].direction = 3;
                actors[0].alive = false;
                spreadFireReady = false;
                rank = 0;
            } else {
                spreadFireReady = true;
                rank = cooldownRate;
            }
        }
        if (wasKeyPressed(16384) || wasKeyPressed(16)) {
            if (laserFireReady && laserFireCooldown != 0) {
                enemies[0].setAnimation(33);
                enemies[0].setFrame(0);
                enemies[0].direction = 3;
                actors[0].alive = false;
                laserFireReady = false;
                laserFireCooldown = 0;
            } else {
                laserFireReady = true;
                laserFireCooldown = cooldownRate;
            }
        }
        if (wasKeyPressed(512)) {
            if (homingFireReady && homingFireCooldown != 0) {
                enemies[0].setAnimation(42);
                enemies[0].setFrame(0);
                enemies[0].direction = 3;
                homingFireReady = false;
                homingFireCooldown = 0;
            } else {
                homingFireReady = true;
                homingFireCooldown = cooldownRate;
            }
        }
        if (wasKeyPressed(8)) {
            if (confirmPending && difficultyLevel != 0) {
                enemies[0].setAnimation(51);
                enemies[0].setFrame(0);
                enemies[0].direction = 3;
                confirmPending = false;
                difficultyLevel = 0;
            } else {
                confirmPending = true;
                difficultyLevel = cooldownRate;
            }
        }
        if (wasKeyPressed(128)) {
            if (resumeOnShow && aiLevel != 0) {
                enemies[0].setAnimation(60);
                enemies[0].setFrame(0);
                enemies[0].direction = 3;
                resumeOnShow = false;
                aiLevel = 0;
            } else {
                resumeOnShow = true;
                aiLevel = cooldownRate;
            }
        }
        if (wasKeyPressed(2)) {
            if (loadedSave && bossPhase2 != 0) {
                enemies[0].setAnimation(69);
                enemies[0].setFrame(0);
                enemies[0].direction = 3;
                loadedSave = false;
                bossPhase2 = 0;
            } else {
                loadedSave = true;
                bossPhase2 = cooldownRate;
            }
        }
        // Timers count down after the press checks, so the press tick itself is not counted. A
        // timer set to 5 reads 4, 3, 2 and 1 on the next four ticks, so only a second press within
        // those four ticks triggers the move.
        if (hintIndex > 0) {
            --hintIndex;
        }
        if (leftFireCooldown > 0) {
            --leftFireCooldown;
        }
        if (rank > 0) {
            --rank;
        }
        if (laserFireCooldown > 0) {
            --laserFireCooldown;
        }
        if (homingFireCooldown > 0) {
            --homingFireCooldown;
        }
        if (difficultyLevel > 0) {
            --difficultyLevel;
        }
        if (aiLevel > 0) {
            --aiLevel;
        }
        if (bossPhase2 > 0) {
            --bossPhase2;
        }
    }

    private void spawnProjectileSingle(byte imageID, byte correspondID, int x, int y, int frameX, int frameY) {
        // Slot 0 is never taken here because it belongs to setFrame and translate. The scan takes
        // the first free slot from the end; if no slot has originX 0, the projectile is not
        // spawned.
        for (int i = this.actors.length - 1; i >= 1; --i) {
            if (this.actors[i].originX == 0) {
                this.actors[i] = new Enemy(this.layerSprites1[imageID]);
                this.actors[i].setAnimation(correspondID);
                // originX is the slot state read by calculateDustPositionDelta: 0 free, 1 in
                // flight, 2 after a hit.
                this.actors[i].originX = 1;
                this.actors[i].alive = true;
                this.actors[i].setPos(x, y);
                this.actors[i].frameX = frameX;
                this.actors[i].frameY = frameY;
                this.actors[i].energy = 0;
                return;
            }
        }
    }

    /**
     * Drives only actors[0], which the pooled spawns skip.
     */
    private void setFrame(byte animation, int x, int y) {
        this.actors[0].setAnimation(animation);
        this.actors[0].setPos(x, y);
        this.actors[0].alive = true;
    }

    private void translate(int x, int y) {
        this.actors[0].alive = false;
        this.actors[0].setPos(x, y);
    }

    private void calculateDustPositionDelta() {
        for (int i = this.actors.length - 1; i >= 1; i--) {


            // A projectile outside the camera by more than the 50-unit margin frees its slot
            // before any other handling.
            if (!this.collider.overlapsCameraWithMargin(this.actors[i].getPosX(),
                    this.actors[i].getPosY(),
                    actors[i].anchorX,
                    actors[i].anchorY, 50)) {
                this.actors[i].originX = 0;
                this.actors[i].alive = false;
                continue;
            }


            switch(this.actors[i].originX) {
                case 0:
                    this.actors[i].alive = false;

                    break;
                case 1:
                    // originY picks the kind. Kind 0 only moves. Kinds 1 and 2 also animate and
                    // free their slot on the last frame. Kinds 3 and 4 animate with no end here.
                    switch (this.actors[i].originY) {
                        case 0:

                            this.actors[i].move(this.actors[i].frameX, this.actors[i].frameY);
                            break;
                        case 1:

                            this.actors[i].move(this.actors[i].frameX, this.actors[i].frameY);
                            this.actors[i].nextFrame();
                            if (this.actors[i].getFrame() == this.actors[i].getFrameCount() - 1) {
                                this.actors[i].originX = 0;
                                this.actors[i].alive = false;
                            }
                            break;
                        case 2:

                            this.actors[i].move(this.actors[i].frameX, this.actors[i].frameY);
                            this.actors[i].nextFrame();
                            if (this.actors[i].getFrame() == this.actors[i].getFrameCount() - 1) {
                                this.actors[i].originX = 0;
                                this.actors[i].alive = false;
                            }
                            break;
                        case 3:

                            this.actors[i].move(this.actors[i].frameX, this.actors[i].frameY);
                            this.actors[i].nextFrame();
                            break;
                        case 4:

                            this.actors[i].move(this.actors[i].frameX, this.actors[i].frameY);
                            this.actors[i].nextFrame();
                            break;
                    }
                    for (int enemyIndex = 1; enemyIndex < this.enemies.length; ++enemyIndex)
                    {
                        // Only targets in these combinations can be hit: keyState 1 with direction
                        // 1, keyState 2 with direction below 10, and keyState 3 or 4 with
                        // direction below 9. The loop starts at 1, so the player is never a
                        // target.
                        if (this.enemies[enemyIndex].keyState == 1 && this.enemies[enemyIndex].direction == 1
                                || this.enemies[enemyIndex].keyState == 2 && this.enemies[enemyIndex].direction < 10
                                || this.enemies[enemyIndex].keyState == 3 && this.enemies[enemyIndex].direction < 9
                                || this.enemies[enemyIndex].keyState == 4 && this.enemies[enemyIndex].direction < 9)
                        {
                            // One projectile tests every target, so it can hit several in the same
                            // tick.
                            if (this.actors[i].overlaps(this.actors[i].getPosX(),
                                    this.actors[i].getPosY(), this.enemies[enemyIndex].getLeftEdge(this.enemies[enemyIndex].getPosX(), 2),
                                    this.enemies[enemyIndex].getTopEdge(this.enemies[enemyIndex].getPosY(), 2),
                                    this.enemies[enemyIndex].getBoxWidth(2),
                                    this.enemies[enemyIndex].getBoxHeight(2), 2, 1))

                            {
                                // Kinds 0, 3 and 4 move to state 2 after a hit, jittered by up to
                                // 5 units. Kinds 1 and 2 stay in state 1, so they hit again on
                                // every tick they overlap a target. hitCount grows by 2, 10, 10, 6
                                // or 4, depending on the kind.
                                switch (this.actors[i].originY)
                                {
                                    case 0:

                                        this.actors[i].move(this.randomInRange(-5, 5), this.randomInRange(-5, 5));
                                        this.actors[i].originX = 2;
                                        this.hitCount += 2;
                                        break;
                                    case 1:
                                        if (this.actors[i].getFrame() == 1) {
                                            this.spawnEffect((byte)5, (byte)0, this.enemies[enemyIndex].getPosX() + this.randomInRange(-20, 20), this.enemies[enemyIndex].getPosY() + this.randomInRange(-20, 20), 0, 0);
                                        } else if (this.actors[i].getFrame() == 2) {

                                            this.spawnEffect((byte)5, (byte)0, this.enemies[enemyIndex].getPosX() + this.randomInRange(-20, 20), this.enemies[enemyIndex].getPosY() + this.randomInRange(-20, 20), 0, 0);
                                        } else if (this.actors[i].getFrame() == 3) {

                                            this.spawnEffect((byte)5, (byte)0, this.enemies[enemyIndex].getPosX() + this.randomInRange(-20, 20), this.enemies[enemyIndex].getPosY() + this.randomInRange(-20, 20), 0, 0);
                                        }
                                        this.hitCount += 10;
                                        break;
                                    case 2:


                                        this.hitCount += 10;
                                        break;
                                    case 3:

                                        this.actors[i].move(this.randomInRange(-5, 5), this.randomInRange(-5, 5));
                                        this.actors[i].originX = 2;
                                        this.hitCount += 6;
                                        break;
                                    case 4:

                                        this.actors[i].move(this.randomInRange(-5, 5), this.randomInRange(-5, 5));
                                        this.actors[i].originX = 2;
                                        this.hitCount += 4;
                                        break;
                                }
                                // Zeroing the per-tick move keeps the projectile where it hit.
                                this.actors[i].frameX = 0;
                                this.actors[i].frameY = 0;
                                switch(this.enemies[enemyIndex].keyState) {
                                    case 1:

                                        // Damage is the projectile's stage. For keyState 1,
                                        // xpPoints of zero or less sets direction 3. animFrame 2
                                        // to 4 also spawns effect 3 at the projectile. Other
                                        // animFrame values take damage without the direction
                                        // check.
                                        this.enemies[enemyIndex].xpPoints -= this.actors[i].stage;

                                        switch (this.enemies[enemyIndex].animFrame) {
                                            case 0:
                                                if (this.enemies[enemyIndex].xpPoints <= 0) {
                                                    this.enemies[enemyIndex].direction = 3;
                                                }
                                                break;
                                            case 1:
                                                if (this.enemies[enemyIndex].xpPoints <= 0) {
                                                    this.enemies[enemyIndex].direction = 3;
                                                }
                                                break;
                                            case 2:
                                                this.spawnEffect((byte)3, (byte)0, this.actors[i].getPosX(), this.actors[i].getPosY(), 0, 0);
                                                if (this.enemies[enemyIndex].xpPoints <= 0) {
                                                    this.enemies[enemyIndex].direction = 3;
                                                }
                                                break;
                                            case 3:
                                                this.spawnEffect((byte)3, (byte)0, this.actors[i].getPosX(), this.actors[i].getPosY(), 0, 0);
                                                if (this.enemies[enemyIndex].xpPoints <= 0) {
                                                    this.enemies[enemyIndex].direction = 3;
                                                }
                                                break;
                                            case 4:
                                                this.spawnEffect((byte)3, (byte)0, this.actors[i].getPosX(), this.actors[i].getPosY(), 0, 0);
                                                if (this.enemies[enemyIndex].xpPoints <= 0) {
                                                    this.enemies[enemyIndex].direction = 3;
                                                }
                                                break;
                                        }
                                        break;
                                    case 2:

                                        switch (this.enemies[enemyIndex].animFrame) {
                                            case 0:
                                            case 1:

                                                // For keyState 2, only animFrame 0 or 1 takes
                                                // damage, and only on the hit that first sets
                                                // direction 9. Every animFrame still gets direction
                                                // 10 once xpPoints is zero or less.
                                                if (this.enemies[enemyIndex].direction != 9) {
                                                    this.enemies[enemyIndex].direction = 9;
                                                    this.enemies[enemyIndex].ammo = 0;
                                                    this.enemies[enemyIndex].coins = 0;

                                                    this.enemies[enemyIndex].xpPoints -= this.actors[i].stage;
                                                }
                                                break;
                                        }
                                        if (this.enemies[enemyIndex].xpPoints <= 0 && this.enemies[enemyIndex].direction != 10) {
                                            this.enemies[enemyIndex].direction = 10;
                                        }
                                        break;
                                    case 3:

                                        this.enemies[enemyIndex].xpPoints -= this.actors[i].stage;
                                        if (this.enemies[enemyIndex].xpPoints <= 0 && this.enemies[enemyIndex].direction != 10) {
                                            this.enemies[enemyIndex].direction = 10;
                                        }
                                        break;
                                    case 4:

                                        // keyState 4 loses xpPoints with no direction change here.
                                        this.enemies[enemyIndex].xpPoints -= this.actors[i].stage;
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    switch (this.actors[i].originY) {
                        case 0:
                        case 3:
                        case 4:
                            this.actors[i].setAnimation((int)8);
                            // The last-frame test comes before nextFrame, so the slot is freed on
                            // the tick that starts at the final frame of animation 8.
                            if (this.actors[i].getAnimation() == 8 && this.actors[i].getFrame() == this.actors[i].getFrameCount() - 1) {
                                this.actors[i].originX = 0;
                                this.actors[i].alive = false;
                            }
                            this.actors[i].nextFrame();
                            break;
                    }
                    break;
            }
        }
        // actors[0] animates only while setFrame has it alive; translate hides it.
        if (this.actors[0].alive) {
            this.actors[0].nextFrame();
        }
    }


    // Throws a bomb from the given point if any are left.
    private void launchBomb(int x, int y, int loopCount, int totalFrames) {
        // mode holds the bombs left. At zero or below, no bomb is thrown and the count stays as it
        // is.
        if (GameCanvas.mode > 0) {
            // speed 2 is the in-flight state that updateBomb acts on. delay counts arc steps from
            // 0 and indexes animFrames.
            this.background.speed = 2;
            this.background.setAnimation(0);
            this.background.speed = 2;
            this.background.looping = true;
            this.background.setPos(x, y);
            this.background.loopCount = loopCount;
            this.background.totalFrames = totalFrames;
            this.background.resetOffset(-30);
            this.background.delay = 0;
            --GameCanvas.mode;
        }
    }



    // Moves a thrown bomb along its arc and bursts it against the enemies it reaches.
    private void updateBomb() {
        switch(this.background.speed) {
            case 2:
                // During the first five arc steps (delay 0 to 4), the bomb cannot burst.
                if (this.background.delay >= 5) {

                    for (int enemyIndex = 1; enemyIndex < this.enemies.length; ++enemyIndex) {
                        // Same target filter as for projectiles, except that keyState 2 needs a
                        // direction below 8 here instead of below 10.
                        if (this.enemies[enemyIndex].keyState == 1 && this.enemies[enemyIndex].direction == 1
                                || this.enemies[enemyIndex].keyState == 2 && this.enemies[enemyIndex].direction < 8
                                || this.enemies[enemyIndex].keyState == 3 && this.enemies[enemyIndex].direction < 9
                                || this.enemies[enemyIndex].keyState == 4 && this.enemies[enemyIndex].direction < 9)
                        {
                            // Bursts on contact with a target's box or on the last arc step, where
                            // delay equals animFrames.length - 1.
                            if (
                                    this.background.overlaps(this.background.getPosX(),
                                            this.background.getPosY(), this.enemies[enemyIndex].getLeftEdge(this.enemies[enemyIndex].getPosX(), 2), this.enemies[enemyIndex].getTopEdge(this.enemies[enemyIndex].getPosY(), 2), this.enemies[enemyIndex].getBoxWidth(2), this.enemies[enemyIndex].getBoxHeight(2), 2, 1) || this.background.delay == animFrames.length - 1 && this.background.speed != 0)
                            {
                                this.background.looping = false;
                                // speed 0 ends the flight, so later calls skip the switch.
                                this.background.speed = 0;

                                // Five bursts in a plus shape: the centre, then 32 units right,
                                // left, below and above. The centre is the bomb's vertical middle
                                // less its offset.
                                spawnEffect((byte)0, (byte)0, this.background.getPosX(), this.background.getPosY() - (this.background.getHeight() >> 1) - this.background.getOffsetY(), 0, 0);


                                spawnEffect((byte)0, (byte)0, this.background.getPosX() + 32, this.background.getPosY() - (this.background.getHeight() >> 1) - this.background.getOffsetY(), 0, 0);


                                spawnEffect((byte)0, (byte)0, this.background.getPosX() - 32, this.background.getPosY() - (this.background.getHeight() >> 1) - this.background.getOffsetY(), 0, 0);


                                spawnEffect((byte)0, (byte)0, this.background.getPosX(), this.background.getPosY() - (this.background.getHeight() >> 1) - this.background.getOffsetY() + 32, 0, 0);


                                spawnEffect((byte)0, (byte)0, this.background.getPosX(), this.background.getPosY() - (this.background.getHeight() >> 1) - this.background.getOffsetY() - 32, 0, 0);
                                // A burst also starts the camera counter at 6.
                                this.camera.active = true;
                                this.camera.counter = 6;
                            }
                        }
                    }
                }

                // Runs on every in-flight tick, including the one with the burst, so delay still
                // advances after it.
                this.background.shift(this.background.loopCount, this.background.totalFrames, animFrames[this.background.delay]);
                ++this.background.delay;
                this.background.nextFrame();
        }
    }

    /**
     * Unlike the projectile pool, slot 0 is usable here. The search runs from the end, and a full
     * pool drops the effect. The position goes in through setVelocity.
     */
    private void spawnEffect(byte template, byte animation, int x, int y, int dx, int dy) {
        for (int index = this.effects.length - 1; index >= 0; --index) {

            if (this.effects[index].tileX == 0) {

                this.effects[index] = new Projectile(this.coinSprites[template]);
                this.effects[index].setAnimation(animation);
                this.effects[index].tileX = 1;
                this.effects[index].active = true;
                this.effects[index].setVelocity(x, y);


                break;
            }
        }
    }
}
