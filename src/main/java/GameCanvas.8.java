import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    private Player2[] enemies;
    private Player2[] bosses;
    private Projectile[] effects;
    private boolean actorLocked;

    private Door[] doorSprites1;

    private Door[] bossTypes;


    private static int[][] bestTimes;
    private static int[][] highScores;




    /**
     * Only effects with tileY 0 or 2 deal damage. The others just animate until their last frame
     * and then switch off.
     */
    private void updateTowers() {   // applies effect hits to the actors

        for (int k = this.effects.length - 1; k >= 0; k--) {
            switch (this.effects[k].tileY) {
                case 0:
                case 2: {

                    switch (this.effects[k].tileX) {
                        case 1: {
                            // animation plays once
                            if (this.effects[k].getFrame() == this.effects[k].getFrameCount() - 1) {
                                this.effects[k].tileX = 0;
                                this.effects[k].active = false;
                            }
                            // Damage is still dealt on the final frame, after the effect has been
                            // marked inactive above.
                            for (int j = 0; j < enemies.length; j++) {

                                // Each state accepts hits only in certain directions, so a hit
                                // that moves an actor out of that range stops repeat damage. For
                                // example, state 0 jumps to 4 and state 3 to 10 on death. State 4
                                // never changes direction, so it loses points on every update
                                // while it overlaps. actorLocked only shields state 0.
                                if ((this.enemies[j].keyState == 0 && this.enemies[j].direction < 3 && actorLocked == false
                                        || this.enemies[j].keyState == 1 && this.enemies[j].direction == 1
                                        || this.enemies[j].keyState == 2 && this.enemies[j].direction < 10
                                        || this.enemies[j].keyState == 3 && this.enemies[j].direction < 9
                                        || this.enemies[j].keyState == 4 && this.enemies[j].direction < 9)
                                        && this.effects[k].overlaps(this.effects[k].getVelX(), this.effects[k].getVelY(), this.enemies[j].getLeftEdge(this.enemies[j].getPosX(), 2), this.enemies[j].getTopEdge(this.enemies[j].getPosY(), 2), this.enemies[j].getBoxWidth(2), this.enemies[j].getBoxHeight(2), 2, 1)) {
                                    switch (this.enemies[j].keyState) {
                                        case 0: {

                                            // damage actor
                                            this.enemies[j].fallSpeed = this.enemies[j].xpPoints;
                                            this.enemies[j].xpPoints -= this.effects[k].hitWidth;
                                            this.getStatus();

                                            this.enemies[j].direction = 4;
                                            if (this.enemies[j].xpPoints <= 0) {    // actor hit death
                                                this.setNewAnim();
                                                this.enemies[j].direction = 5;
                                            }
                                            break;
                                        }
                                        case 1: {

                                            // damage actor
                                            this.enemies[j].xpPoints -= this.effects[k].hitWidth;
                                            if (this.enemies[j].xpPoints <= 0) {
                                                this.enemies[j].direction = 3;
                                            }
                                            break;
                                        }
                                        case 2: {


                                            switch (this.enemies[j].animFrame) {

                                                case 0:
                                                case 1: {

                                                    // Direction 9 marks an actor already hit, so a
                                                    // lasting overlap costs points once and resets ammo
                                                    // and coins once. Animation frames other than 0 and
                                                    // 1 take no damage here.
                                                    if (this.enemies[j].direction != 9) {

                                                        this.enemies[j].direction = 9;
                                                        this.enemies[j].ammo = 0;
                                                        this.enemies[j].coins = 0;
                                                        this.enemies[j].xpPoints -= this.effects[k].hitWidth;
                                                    }
                                                    break;
                                                }
                                            }
                                            if (this.enemies[j].xpPoints <= 0) {
                                                if (this.enemies[j].direction != 10) {
                                                    this.enemies[j].direction = 10;
                                                }
                                            }
                                            break;
                                        }
                                        case 3: {

                                            this.enemies[j].xpPoints -= this.effects[k].hitWidth;
                                            if (this.enemies[j].xpPoints <= 0) {
                                                if (this.enemies[j].direction != 10) {
                                                    this.enemies[j].direction = 10;
                                                }
                                            }
                                            break;
                                        }
                                        case 4: {
                                            this.enemies[j].xpPoints -= this.effects[k].hitWidth;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Advances even on the frame that deactivated the effect.
                            this.effects[k].nextFrame();
                            break;
                        }
                    }
                    break;
                }
                case 1:
                case 3:
                case 4:
                case 5: {
                    switch (this.effects[k].tileX) {
                        case 1: {
                            if (this.effects[k].getFrame() == this.effects[k].getFrameCount() - 1) {
                                this.effects[k].tileX = 0;
                                this.effects[k].active = false;
                            }

                            this.effects[k].nextFrame();
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

     private void spawnProjectile(byte templateIndex, byte variant, byte animation, int x, int y, int vx, int vy) {

        // reuse the first free slot, searching from the end
        for (int j = this.bossTypes.length - 1; j >= 0; j--) {
            if (this.bossTypes[j].state == 0) {

                // A fresh copy of the template replaces the slot, so no state carries over from
                // its previous use.
                this.bossTypes[j] = new Door(this.doorSprites1[templateIndex]);

                this.bossTypes[j].variant = variant;
                this.bossTypes[j].setAnimation(animation);
                this.bossTypes[j].state = 1;
                this.bossTypes[j].visible = true;

                this.bossTypes[j].setPos(x, y);
                // The new pickup starts at rest whatever motion is requested.
                this.bossTypes[j].velX = 0;
                this.bossTypes[j].velY = 0;
                break;
            }
        }
    }

    private int cameraX;
    private int bonus;
    /**
     * Only enemies[0] can collect pickups. State 1 animates and waits for a touch, state 2 applies
     * the effect, state 3 floats and then frees the slot.
     */
    private void updateProjectiles() {   // pickups touched by the first actor


        for (int k = this.bossTypes.length - 1; k >= 0; k--) {
            if (this.bossTypes[k].state != 0) {
                switch (this.bossTypes[k].kind) {
                    case 0: {

                        switch (this.bossTypes[k].state) {
                            case 1: {

                                this.bossTypes[k].nextFrame();
                                if (this.bossTypes[k].overlaps(this.bossTypes[k].getPosX(),
                                        this.bossTypes[k].getPosY(),
                                        this.enemies[0].getLeftEdge(this.enemies[0].getPosX(), 1),
                                        this.enemies[0].getTopEdge(this.enemies[0].getPosY(), 1),
                                        this.enemies[0].getBoxWidth(1),
                                        this.enemies[0].getBoxHeight(1), 0, 1)) {
                                    // The pickup takes effect on the next update, in state 2, not
                                    // on the touching frame.
                                    this.bossTypes[k].state = 2;
                                    this.bossTypes[k].visible = false;
                                }

                                break;
                            }
                            case 2: {

                                // heal the actor, capped at its maximum
                                this.enemies[0].xpPoints += this.bestTimes[this.bossTypes[k].variant][1];

                                if (this.enemies[0].xpPoints > this.bosses[0].xpPoints) {
                                    this.enemies[0].xpPoints = this.bosses[0].xpPoints;
                                }
                                this.bossTypes[k].state = 0;
                                this.bossTypes[k].visible = false;
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {

                        switch (this.bossTypes[k].state) {
                            case 1: {

                                this.bossTypes[k].nextFrame();
                                if (this.bossTypes[k].overlaps(this.bossTypes[k].getPosX(),
                                        this.bossTypes[k].getPosY(),
                                        this.enemies[0].getLeftEdge(this.enemies[0].getPosX(), 1),
                                        this.enemies[0].getTopEdge(this.enemies[0].getPosY(), 1),
                                        this.enemies[0].getBoxWidth(1),
                                        this.enemies[0].getBoxHeight(1), 0, 1)) {
                                    this.bossTypes[k].state = 2;
                                }

                                break;
                            }
                            case 2: {
                                    // add to the slot value, capped at the slot maximum
                                    this.slotValues[this.bossTypes[k].variant+1] +=
                                            (short) this.highScores[this.bossTypes[k].variant][1];
                                    if(this.slotValues[this.bossTypes[k].variant+1] >
                                            this.scoreValuesB[this.bossTypes[k].variant+1]) {
                                        this.slotValues[this.bossTypes[k].variant+1] =
                                                this.scoreValuesB[this.bossTypes[k].variant+1];
                                    }

                                // Switches to the next animation for the float-up display, placed
                                // one actor height above the actor.
                                this.bossTypes[k].setAnimation(this.bossTypes[k].getAnimation() + 1);
                                this.bossTypes[k].setPos(this.enemies[0].getPosX(),
                                        (this.enemies[0].getPosY() - this.enemies[0].getHeight()));
                                this.bossTypes[k].velX = 0;
                                // Rises 2 pixels per update until the last frame.
                                this.bossTypes[k].velY = -2;
                                this.bossTypes[k].state = 3;

                                break;
                            }
                            case 3: {    // float up from the actor until the animation ends

                                this.bossTypes[k].move(this.bossTypes[k].velX, this.bossTypes[k].velY);
                                this.bossTypes[k].nextFrame();

                                if (this.bossTypes[k].getFrame() == this.bossTypes[k].getFrameCount() - 1) {

                                    this.bossTypes[k].state = 0;
                                    this.bossTypes[k].visible = false;
                                }

                                break;
                            }
                        }
                        break;
                    }
                }
            }
            else{
                // Free slots are hidden on every update, whatever their last state.
                this.bossTypes[k].visible = false;
            }
        }
    }




    private boolean menuOpen = false;

    private byte fireMode = 0;
    public static boolean paused = false;

    private static int counter;




    public static int score;
    public static short bulletSpeed;
    public static short slotValues[] = new short[5];
    /**
     * Upper bound per slot, indexed the same as slotValues.
     */
    private static final short scoreValuesB[] = new short[]{
            -1,200,300,600,600
    };
    public static int slotCounts[] = new int[5];






}
