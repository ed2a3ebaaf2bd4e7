import javax.microedition.lcdui.Canvas;

/**
 * Canvas that also runs as a Runnable. The methods here build the sprite templates and the
 * fixed-size object pools that are copied from them.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean musicOn = true;
    private static ImageLoader imageLoader;
    private static int keyMaskBuffer = 0, keyMaskLast = 0, keyMaskHeld = 0, keyMaskReleased = 0;
    public static int score = 0;

    public static short[] slotValues = new short[5];
    public static byte mode = 0;
    public static int[] highScores2 = new int[5];

    private MapData gameMap;
    private static int ammoCount = 0;
    private Player2[] enemies, bosses;
    private int spriteCount;

    private Enemy[] layerSprites1, actors;
    private Effect background;

    private Projectile[] coinSprites, effects;
    private Enemy[] attackPatterns,bossUnits;

    //每组需要加载的精灵资源编号
    private final static byte animTable[][];

    //按精灵类型的默认数值, 地图数据为-1时使用
    private final static int[][] damageTable;

    private Door[] doorSprites1, bossTypes;

    /**
     * Fills the template table bosses, one slot per sprite type 0..21, but only for the types
     * listed in animTable[i]; every other slot stays null. i must be a valid row of animTable.
     * Each call starts a fresh table, dropping the previous templates.
     */
    private void initSpriteRes(int i) {
        System.out.println("===Now Init GameSpriteRes!===");
        bosses = new Player2[22];
        for (int index = 0; index < animTable[i].length; index++) {
            switch (animTable[i][index]) {
                case 0:
                    bosses[0] = new Player2("/Sprite/s0.sprite", stage.loadImage("/Sprite/s0.3pg", 0));
                    bosses[0].keyState = 0;
                    // weapon always equals the type index. damageTable rows are looked up by it,
                    // so keep the two equal when adding a type.
                    bosses[0].weapon = 0;
                    bosses[0].direction = 0;
                    // health is set only for some types. The rest keep whatever value a new
                    // Player2 starts with.
                    bosses[0].health = 6;
                    bosses[0].xpPoints = 500;
                    break;
                case 1:
                    bosses[1] = new Player2("/Sprite/s1.sprite", stage.loadImage("/Sprite/s1.3pg", 0));
                    bosses[1].keyState = 1;
                    bosses[1].animFrame = 2;
                    bosses[1].weapon = 1;
                    bosses[1].direction = 0;
                    bosses[1].xpPoints = 1000;
                    break;
                case 2:
                    bosses[2] = new Player2("/Sprite/s2.sprite", stage.loadImage("/Sprite/s2.3pg", 0));
                    bosses[2].keyState = 1;
                    bosses[2].animFrame = 3;
                    bosses[2].weapon = 2;
                    bosses[2].direction = 0;
                    bosses[2].xpPoints = 50;
                    break;
                case 3:
                    bosses[3] = new Player2("/Sprite/s3.sprite", stage.loadImage("/Sprite/s3.3pg", 0));
                    bosses[3].keyState = 1;
                    bosses[3].animFrame = 1;
                    bosses[3].weapon = 3;
                    bosses[3].direction = 0;
                    bosses[3].xpPoints = 50;
                    break;
                case 4:
                    bosses[4] = new Player2("/Sprite/s4.sprite", stage.loadImage("/Sprite/s4.3pg", 0));
                    bosses[4].keyState = 1;
                    bosses[4].animFrame = 0;
                    bosses[4].weapon = 4;
                    bosses[4].direction = 0;
                    bosses[4].xpPoints = 500;
                    // Type 4 is the only paused template here. initGameSprite gives paused sprites
                    // a shadow entry.
                    bosses[4].paused = true;
                    break;
                case 5:
                    bosses[5] = new Player2("/Sprite/s5.sprite", stage.loadImage("/Sprite/s5.3pg", 0));
                    bosses[5].keyState = 2;
                    bosses[5].animFrame = 0;
                    bosses[5].weapon = 5;
                    bosses[5].direction = 0;
                    bosses[5].health = 8;
                    bosses[5].xpPoints = 100;
                    break;
                case 6:
                    bosses[6] = new Player2("/Sprite/s6.sprite", stage.loadImage("/Sprite/s6.3pg", 0));
                    bosses[6].keyState = 2;
                    bosses[6].animFrame = 1;
                    bosses[6].weapon = 6;
                    bosses[6].direction = 0;
                    bosses[6].health = 4;
                    bosses[6].xpPoints = 100;
                    break;
                case 7:
                    bosses[7] = new Player2("/Sprite/s7.sprite", stage.loadImage("/Sprite/s7.3pg", 0));
                    bosses[7].keyState = 1;
                    bosses[7].animFrame = 2;
                    bosses[7].weapon = 7;
                    bosses[7].direction = 0;
                    bosses[7].xpPoints = 2000;
                    break;
                case 8:
                    bosses[8] = new Player2("/Sprite/s8.sprite", stage.loadImage("/Sprite/s8.3pg", 0));
                    bosses[8].keyState = 1;
                    bosses[8].animFrame = 4;
                    bosses[8].weapon = 8;
                    bosses[8].direction = 0;
                    bosses[8].xpPoints = 50;
                    break;
                case 9:
                    bosses[9] = new Player2("/Sprite/s9.sprite", stage.loadImage("/Sprite/s9.3pg", 0));
                    bosses[9].keyState = 1;
                    bosses[9].animFrame = 5;
                    bosses[9].weapon = 9;
                    bosses[9].direction = 0;
                    bosses[9].xpPoints = 3000;
                    break;
                case 10:
                    bosses[10] = new Player2("/Sprite/s10.sprite", stage.loadImage("/Sprite/s10.3pg", 0));
                    bosses[10].keyState = 1;
                    bosses[10].animFrame = 2;
                    bosses[10].weapon = 10;
                    bosses[10].direction = 0;
                    bosses[10].xpPoints = 5000;
                    break;
                case 11:
                    bosses[11] = new Player2("/Sprite/s11.sprite", stage.loadImage("/Sprite/s11.3pg", 0));
                    bosses[11].keyState = 1;
                    bosses[11].animFrame = 2;
                    bosses[11].weapon = 11;
                    bosses[11].direction = 0;
                    bosses[11].xpPoints = 5000;
                    break;
                case 12:
                    bosses[12] = new Player2("/Sprite/s12.sprite", stage.loadImage("/Sprite/s12.3pg", 0));
                    bosses[12].keyState = 1;
                    bosses[12].animFrame = 2;
                    bosses[12].weapon = 12;
                    bosses[12].direction = 0;
                    bosses[12].xpPoints = 1000;
                    break;
                case 13:
                    bosses[13] = new Player2("/Sprite/s13.sprite", stage.loadImage("/Sprite/s13.3pg", 0));
                    bosses[13].keyState = 3;
                    bosses[13].animFrame = 0;
                    bosses[13].weapon = 13;
                    bosses[13].direction = 0;
                    bosses[13].health = 2;
                    bosses[13].xpPoints = 1100;
                    break;
                case 14:
                    bosses[14] = new Player2("/Sprite/s14.sprite", stage.loadImage("/Sprite/s14.3pg", 0));
                    bosses[14].keyState = 3;
                    bosses[14].animFrame = 1;
                    bosses[14].weapon = 14;
                    bosses[14].direction = 0;
                    bosses[14].health = 2;
                    bosses[14].xpPoints = 1100;
                    break;
                case 15:
                    bosses[15] = new Player2("/Sprite/s15.sprite", stage.loadImage("/Sprite/s15.3pg", 0));
                    bosses[15].keyState = 4;
                    bosses[15].animFrame = 0;
                    bosses[15].weapon = 15;
                    bosses[15].direction = 0;
                    bosses[15].health = 2;
                    bosses[15].xpPoints = 50000;
                    break;
                case 16:
                    bosses[16] = new Player2("/Sprite/s16.sprite", stage.loadImage("/Sprite/s16.3pg", 0));
                    bosses[16].keyState = 3;
                    bosses[16].animFrame = 2;
                    bosses[16].weapon = 16;
                    bosses[16].direction = 0;
                    bosses[16].health = 2;
                    bosses[16].xpPoints = 1500;
                    break;
                case 17:
                    bosses[17] = new Player2("/Sprite/s17.sprite", stage.loadImage("/Sprite/s17.3pg", 0));
                    bosses[17].keyState = 3;
                    bosses[17].animFrame = 3;
                    bosses[17].weapon = 17;
                    bosses[17].direction = 0;
                    bosses[17].health = 2;
                    bosses[17].xpPoints = 1500;
                    break;
                case 18:
                    bosses[18] = new Player2("/Sprite/s18.sprite", stage.loadImage("/Sprite/s18.3pg", 0));
                    bosses[18].keyState = 4;
                    bosses[18].animFrame = 1;
                    bosses[18].weapon = 18;
                    bosses[18].direction = 0;
                    bosses[18].health = 8;
                    bosses[18].xpPoints = 30000;
                    break;
                case 19:
                    bosses[19] = new Player2("/Sprite/s19.sprite", stage.loadImage("/Sprite/s19.3pg", 0));
                    bosses[19].keyState = 4;
                    bosses[19].animFrame = 2;
                    bosses[19].weapon = 19;
                    bosses[19].direction = 0;
                    bosses[19].health = 2;
                    bosses[19].xpPoints = 20000;
                    break;
                case 20:
                    bosses[20] = new Player2("/Sprite/s20.sprite", stage.loadImage("/Sprite/s20.3pg", 0));
                    bosses[20].keyState = 4;
                    bosses[20].animFrame = 3;
                    bosses[20].weapon = 20;
                    bosses[20].direction = 0;
                    bosses[20].health = 8;
                    bosses[20].xpPoints = 50000;
                    break;
                case 21:
                    bosses[21] = new Player2("/Sprite/s21.sprite", stage.loadImage("/Sprite/s21.3pg", 0));
                    bosses[21].keyState = 4;
                    bosses[21].animFrame = 4;
                    bosses[21].weapon = 21;
                    bosses[21].direction = 0;
                    bosses[21].health = 2;
                    bosses[21].xpPoints = 50000;
                    break;
            }
        }
        System.out.println("===Init GameSpriteRes End!===");
    }

    /**
     * Needs bosses filled by initSpriteRes first. Reads extraImages[0] only after loadExtraImages has
     * run below. Replaces enemies and auxTiles with arrays sized to the map's sprite count.
     */
    private void initGameSprite() {
        System.out.println("===Now Init GameSprite!===");

        System.out.println(new StringBuffer().append("\u7cbe\u7075\u6570\u91cf\uff1a").append(gameMap.spriteCount).toString());
        spriteCount = gameMap.spriteCount;

        gameMap.loadExtraImages("/Shadow/sd");

        gameMap.auxTiles = new short[spriteCount][4];
        enemies = new Player2[spriteCount];


        // Starts at 1, so enemies[0] stays null and auxTiles[0] stays all zeros. Entry 0 of the
        // map's sprite list never becomes a sprite.
        for (int index = 1; index < enemies.length; index++) {
            // The type in column 0 picks a template from bosses, so every type a map uses must
            // appear in the animTable row passed to initSpriteRes. Types missing from that row
            // leave their bosses slot null, and null is what gets passed here.
            enemies[index] = new Player2(bosses[gameMap.spriteData[index][0]]);
            // The map position is shifted before use: x by half of getFrameWidth(0), y by the full
            // height of frame 0.
            enemies[index].setPos(gameMap.spriteData[index][1] + (enemies[index].getFrameWidth(0) >> 1),
                    gameMap.spriteData[index][2] + enemies[index].getFrameHeight(0));

            //地图数据为-1时使用默认数值
            if (gameMap.spriteData[index][3] != -1) {
                enemies[index].coinCount = gameMap.spriteData[index][3];
            } else {
                // damageTable is indexed by weapon, which initSpriteRes always sets equal to the
                // sprite type. Column 1 is the coin default, 2 the kill count, 3 the move speed
                // and 4 the tick.
                enemies[index].coinCount = damageTable[enemies[index].weapon][1];
            }
            if (gameMap.spriteData[index][4] != -1) {
                enemies[index].killCount = gameMap.spriteData[index][4];
            } else {
                enemies[index].killCount = damageTable[enemies[index].weapon][2];
            }

            if (gameMap.spriteData[index][5] != -1) {
                // The cast to byte keeps only the low 8 bits, so values outside -128..127 wrap.
                // The same holds for the table default below.
                enemies[index].moveSpeed = (byte) gameMap.spriteData[index][5];
            } else {
                enemies[index].moveSpeed = (byte) damageTable[enemies[index].weapon][3];
            }

            if (gameMap.spriteData[index][6] != -1) {
                // A map value is scaled as value * 10 + 10, so 0 gives 10 and 2 gives 30. The
                // damageTable default below is taken as is, so table values are already in final
                // units.
                enemies[index].tick = gameMap.spriteData[index][6] * 10 + 10;
            } else {
                enemies[index].tick = damageTable[enemies[index].weapon][4];
            }

            // Only paused sprites get a shadow: flag 1 plus the shadow image's top-left corner.
            // Column 3 is never written and stays 0.
            if (enemies[index].paused) {
                gameMap.auxTiles[index][0] = 1;
                // Centres the shadow on the sprite's x anchor, then moves it 10 further left. With
                // map x 100, getFrameWidth(0) 40 and shadow width 30: 100 + 20 - 15 - 10 = 95.
                gameMap.auxTiles[index][1] = (short) (gameMap.spriteData[index][1] + (enemies[index].getFrameWidth(
                        0) >> 1) - (gameMap.extraImages[0].getWidth() >> 1) - 10);
                // Puts the shadow's vertical middle on the sprite's bottom edge. With map y 50,
                // frame height 40 and shadow height 20: 50 + 40 - 10 = 80.
                gameMap.auxTiles[index][2] = (short) (gameMap.spriteData[index][2] + enemies[index].getFrameHeight(
                        0) - (gameMap.extraImages[0].getHeight() >> 1));
            } else {
                gameMap.auxTiles[index][0] = 0;
            }
        }
        System.out.println("===Init GameSprite End!===");
    }

    /**
     * Builds the player shot templates, each with originY equal to its slot. Then fills a pool of
     * 40 actors: slot 0 comes from template 5, the rest from template 0.
     */
    private void initActorShot() {
        System.out.println("===Now Init ActorShot!===");
        layerSprites1 = new Enemy[7];
        layerSprites1[0] = new Enemy("/ActorShot/as0.sprite", stage.loadImage("/ActorShot/as0.3pg", 0));
        layerSprites1[0].originY = 0;
        layerSprites1[0].originX = 0;
        layerSprites1[0].alive = false;
        layerSprites1[0].speed = 20;
        layerSprites1[0].stage = 40;


        layerSprites1[1] = new Enemy("/ActorShot/as1.sprite", stage.loadImage("/ActorShot/as1.3pg", 0));
        layerSprites1[1].originY = 1;
        layerSprites1[1].originX = 0;
        layerSprites1[1].alive = false;
        layerSprites1[1].speed = 0;
        layerSprites1[1].stage = 100;


        layerSprites1[2] = new Enemy("/ActorShot/as2.sprite", stage.loadImage("/ActorShot/as2.3pg", 0));
        layerSprites1[2].originY = 2;
        layerSprites1[2].originX = 0;
        layerSprites1[2].alive = false;
        layerSprites1[2].speed =0;
        layerSprites1[2].stage = 70;


        layerSprites1[3] = new Enemy("/ActorShot/as3.sprite", stage.loadImage("/ActorShot/as3.3pg", 0));
        layerSprites1[3].originY = 3;
        layerSprites1[3].originX = 0;
        layerSprites1[3].alive = false;
        layerSprites1[3].speed = 25;
        layerSprites1[3].stage = 50;


        layerSprites1[4] = new Enemy("/ActorShot/as4.sprite", stage.loadImage("/ActorShot/as4.3pg", 0));
        layerSprites1[4].originY = 4;
        layerSprites1[4].originX = 0;
        layerSprites1[4].alive = false;
        layerSprites1[4].speed = 25;
        layerSprites1[4].stage = 20;


        layerSprites1[5] = new Enemy("/ActorShot/as5.sprite", stage.loadImage("/ActorShot/as5.3pg", 0));
        // Template 5 is the only one with originY -1 and alive true. Only actors[0] is built from
        // it.
        layerSprites1[5].originY = -1;
        layerSprites1[5].alive = true;
        layerSprites1[5].speed = 0;
        actors = new Enemy[40];
        actors[0] = new Enemy(layerSprites1[5]);
        for (int index = 1; index < actors.length; index++) {
            actors[index] = new Enemy(layerSprites1[0]);
        }

        // The effect is given its fields first, and resetOffset(-30) is called last.
        background = new Effect("/ActorShot/as6.sprite", stage.loadImage("/ActorShot/as6.3pg", 0));
        background.speed = 0;
        background.looping = false;
        background.frameIndex = 16;
        background.resetOffset(-30);

        System.out.println("===Init ActorShot End!===");
    }

    private void initEnemyShot() {
        System.out.println("===Now Init EnemyShot!===");
        attackPatterns = new Enemy[6];
        attackPatterns[0] = new Enemy("/EnemyShot/es0.sprite", stage.loadImage("/EnemyShot/es0.3pg", 0));
        attackPatterns[0].originY = 0;
        attackPatterns[0].originX = 0;
        attackPatterns[0].alive = false;
        attackPatterns[0].speed = 6;
        attackPatterns[0].stage = 10;

        attackPatterns[1] = new Enemy("/EnemyShot/es1.sprite", stage.loadImage("/EnemyShot/es1.3pg", 0));
        attackPatterns[1].originY = 1;
        attackPatterns[1].originX = 0;
        attackPatterns[1].alive = false;
        attackPatterns[1].speed = 6;
        attackPatterns[1].stage = 0;

        attackPatterns[2] = new Enemy("/EnemyShot/es2.sprite", stage.loadImage("/EnemyShot/es2.3pg", 0));
        attackPatterns[2].originY = 2;
        attackPatterns[2].originX = 0;
        attackPatterns[2].alive = false;
        attackPatterns[2].speed = 10;
        attackPatterns[2].stage = 0;

        attackPatterns[3] = new Enemy("/EnemyShot/es3.sprite", stage.loadImage("/EnemyShot/es3.3pg", 0));
        attackPatterns[3].originY = 3;
        attackPatterns[3].originX = 0;
        attackPatterns[3].alive = false;
        attackPatterns[3].speed = 10;
        attackPatterns[3].stage = 0;

        // Templates 4 and 5 are built from template 1 rather than loaded from a resource, then
        // given their own originY and speed.
        attackPatterns[4] = new Enemy(attackPatterns[1]);
        attackPatterns[4].originY = 4;
        attackPatterns[4].originX = 0;
        attackPatterns[4].alive = false;
        attackPatterns[4].speed = 4;
        attackPatterns[4].stage = 0;


        attackPatterns[5] = new Enemy(attackPatterns[1]);
        attackPatterns[5].originY = 5;
        attackPatterns[5].originX = 0;
        attackPatterns[5].alive = false;
        attackPatterns[5].speed = 6;
        attackPatterns[5].stage = 0;

        // Pool of 20 enemy shots, all built from template 0.
        bossUnits = new Enemy[20];
        for (int index = 0; index < bossUnits.length; index++) {
            bossUnits[index] = new Enemy(attackPatterns[0]);
        }
        System.out.println("===Init EnemyShot End!===");
    }

    private void initEffect() {
        System.out.println("===Now Init Effect!===");
        coinSprites = new Projectile[6];
        coinSprites[0] = new Projectile("/Effect/ef0.sprite", stage.loadImage("/Effect/ef0.3pg", 0));
        coinSprites[0].tileY = 0;
        coinSprites[0].tileX = 0;
        coinSprites[0].active = false;
        coinSprites[0].hitWidth = 40;

        // Slot 1 is built from slot 0 instead of loading a resource, so both come from the ef0
        // files. tileY still matches the slot index.
        coinSprites[1] = new Projectile(coinSprites[0]);
        coinSprites[1].tileY = 1;
        coinSprites[1].tileX = 0;
        coinSprites[1].active = false;
        coinSprites[1].hitWidth = 0;

        coinSprites[2] = new Projectile("/Effect/ef1.sprite", stage.loadImage("/Effect/ef1.3pg", 0));
        coinSprites[2].tileY = 2;
        coinSprites[2].tileX = 0;
        coinSprites[2].active = false;
        coinSprites[2].hitWidth = 30;

        coinSprites[3] = new Projectile("/Effect/ef2.sprite", stage.loadImage("/Effect/ef2.3pg", 0));
        coinSprites[3].tileY = 3;
        coinSprites[3].tileX = 0;
        coinSprites[3].active = false;
        coinSprites[3].hitWidth = 0;

        coinSprites[4] = new Projectile("/Effect/ef3.sprite", stage.loadImage("/Effect/ef3.3pg", 0));
        coinSprites[4].tileY = 4;
        coinSprites[4].tileX = 0;
        coinSprites[4].active = false;
        coinSprites[4].hitWidth = 0;

        coinSprites[5] = new Projectile("/Effect/ef4.sprite", stage.loadImage("/Effect/ef4.3pg", 0));
        coinSprites[5].tileY = 5;
        coinSprites[5].tileX = 0;
        coinSprites[5].active = false;
        coinSprites[5].hitWidth = 0;


        // Pool of 20 effects, all built from slot 0, whose hitWidth is 40.
        effects = new Projectile[20];
        for (int index = 0; index < effects.length; index++) {
            effects[index] = new Projectile(coinSprites[0]);
        }
        System.out.println("===Init Effect End!===");
    }

    private void initItem() {
        System.out.println("===Now Init Item!===");
        doorSprites1 = new Door[2];
        doorSprites1[0] = new Door("/Item/i0.sprite", stage.loadImage("/Item/i0.3pg", 0));
        doorSprites1[0].kind = 0;
        doorSprites1[0].state = 0;
        doorSprites1[0].visible = false;

        doorSprites1[1] = new Door("/Item/i1.sprite", stage.loadImage("/Item/i1.3pg", 0));
        doorSprites1[1].kind = 1;
        doorSprites1[1].state = 0;
        doorSprites1[1].visible = false;
        bossTypes = new Door[5];

        // Pool of 5 items, all built from the kind 0 item.
        for (int index = 0; index < bossTypes.length; index++) {
            bossTypes[index] = new Door(doorSprites1[0]);
        }
        System.out.println("===Init Item End!===");
    }

}
