import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean musicOn = true;
    private static boolean enabled = true;
    private static boolean vibrateOn = true;
    private static int frameCount;
    private Random random = new Random();
    private static final Font cjkFont = Font.getFont(64, 0, 8);
    private Font font = cjkFont;
    private int charWidth = font.stringWidth("\u6211");
    private int lineHeight = 20;
    private static int canvasWidth;
    private static int canvasHeight;
    private static Store store;
    private static long frameDelay = 80L;
    private static int heldKeys = 0;
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static int prevHeldKeys = 0;
    private static int prevPressedKeys = 0;
    private static int prevReleasedKeys = 0;
    private static boolean bufferedKeys = true;
    private boolean pointerFlag = false;
    private boolean dragFlag = false;
    private boolean lastPointerFlag = false;
    private byte subState = 0;
    private static byte state = 1;
    private static int loadingFrame = 0;
    private static byte logoStep;
    public byte soundChoice;
    public static boolean gameCompleted = false;
    public static byte level;
    public static int totalScore;
    public static int shotScore;
    public static int killScore;
    public static int bossScore;
    public static short savedHp;
    public static short[] ammo = new short[5];
    public static byte grenades;
    public static int[] slotValues = new int[5];
    private byte loadStep;
    private byte logoTimer;
    private Image[] logoImages;
    private static byte menuStep;
    private static byte startOption;
    private Image[] menuImages;
    private short slideX;
    private short[] titlePos = new short[2];
    private short[] itemX = new short[menuLabels.length];
    private byte[] itemStep = new byte[menuLabels.length];
    private int buttonX;
    private int buttonY;
    private int buttonW;
    private int buttonH;
    private boolean freshStart;
    private int curtainPos;
    private String[][] pages = new String[4][];
    private byte menuCursor;
    private short frameTop;
    private byte chosenLevel;
    private boolean levelSelect;
    private int selectTimer;
    private int markerX;
    private int markerY;
    private int pathIndex;
    private static final int[][] levelPoints;
    private int[][] path;
    private String briefing;
    private boolean moving;
    private boolean closing;
    private boolean briefingShown;
    private String[] storyLines;
    private int lineIndex;
    private int scrollY;
    private int charIndex;
    private boolean textDone;
    private boolean canScrollUp;
    private boolean canScrollDown;
    private Image[] hudImages;
    private int grenadeX;
    private int weaponX;
    private int dropX;
    private int dropY;
    private int dropVX;
    private int dropVY;
    private boolean dropActive;
    private int iconAX;
    private int iconAY;
    private int iconBX;
    private int iconBY;
    private boolean running;
    private boolean paused;
    private byte pauseIndex;
    private byte pauseOption;
    private boolean failShown;
    private boolean releaseGame;
    private boolean winShown;
    private int countValue;
    private byte tallyStep;
    private Image[] endImages;
    private byte endStep;
    private int endTimer;
    private short endImageX;
    private short endImageY;
    private short endTextX;
    private short endTextY;
    private byte endChars;
    private String endText;
    private MapData map;
    private Actor[] actors;
    private Actor[] actorTemplates;
    private int worldSetting;
    private Entity[] entities;
    private byte weapon;
    private Scenery scenery;
    private Effect[] effects;
    private Entity[] extraEntities;
    private boolean stageFlag;
    private Item[] items;
    private Camera camera;
    private World world;

    /**
     * Runs both halves of the game loop: while enabled is true the current state is advanced one
     * frame, then, while vibrateOn is true, the same state is drawn. Each state value owns one
     * screen, and states move on only by assigning nextStage inside this method.
     */
    protected final void paint(Graphics graphics) {
        if (enabled) {
            // In buffered mode the masks gathered since the previous frame are copied into the
            // prev fields and the live masks cleared. A press or release is therefore latched into
            // one frame's snapshot and not seen again on the next frame.
            if (firstRun) {
                bombCount = ammoCount;
                keyMaskLast = keyMaskReleased;
                keyMaskHeld = coinCount;
                ammoCount = 0;
                keyMaskReleased = 0;
                menuOpen = downHeld;
                clearPointerFlags();
            } else {
                clearKeys();
                clearPointerFlags();
            }
            frameCount++;
            switch (nextStage) {
                case 0:
                    // logo sequence, each step ends on a key or after 30 frames
                    animSpeed++;
                    switch (levelMode) {
                        case 0:
                            if (!wasKeyPressed(-1) && animSpeed < 30) {
                                break;
                            }
                            animSpeed = 0;
                            levelMode = 1;
                            break;
                        case 1:
                            if (!wasKeyPressed(-1) && animSpeed < 30) {
                                break;
                            }
                            animSpeed = 0;
                            levelMode = 2;
                            break;
                        case 2:
                            if (!wasKeyPressed(-1) && animSpeed < 30) {
                                break;
                            }
                            animSpeed = 0;
                            nextStage = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    // Both checks run in the same frame. If keys from both groups are down at
                    // once, the second check overwrites selection with 1. selection 0 plays
                    // music in later loading steps; 1 keeps it stopped.
                    if (wasKeyPressed(65536) || isLeftSoftTapped() || wasKeyPressed(262144) || wasKeyPressed(32)) {
                        animFrame2 = 0;
                        selection = 0;
                        nextStage = 0;
                    }
                    if (!wasKeyPressed(131072) && !isRightSoftTapped()) {
                        break;
                    }
                    animFrame2 = 0;
                    selection = 1;
                    nextStage = 0;
                    break;
                case 2:
                    // menu loading, one step per frame
                    animFrame2++;
                    switch (animFrame2) {
                        case 1:
                            MapData.loadGame();
                            break;
                        case 3:
                            // The logo images are dropped and garbage collected before the menu
                            // images load, so both sets never need to be in memory at once.
                            if (menuImages != null) {
                                for (int n = 0; n < menuImages.length; n++) {
                                    if (menuImages[n] != null) {
                                        menuImages[n] = null;
                                    }
                                }
                                menuImages = null;
                            }
                            System.gc();
                            // crouching is set when leaving play for the menu. Level data is
                            // freed here once, and the flag is cleared so a later menu load does
                            // not repeat it.
                            if (crouching) {
                                unloadGameAssets();
                                crouching = false;
                            }
                            break;
                        case 5:
                            loadBeginImages();
                            break;
                        case 7:
                            loadMenuImages();
                            break;
                        case 10:
                            pageLines[0] = contactLines;
                            for (int page = 1; page < helpTexts.length; page++) {
                                // Pages are wrapped to the canvas width minus a 10 px margin on
                                // each side. For example, a 240 px canvas gives a 220 px line
                                // width, and charWidth (one wide glyph) is the step used for
                                // wrapping.
                                pageLines[page] = TextRenderer.wrapText(helpTexts[page], font, charWidth, screenWidth - 20);
                            }
                            break;
                        case 15:
                            // difficulty 0 means no saved progress, so only the first start option is
                            // offered. Any other level offers option 2.
                            if (difficulty == 0) {
                                audioChoice = 1;
                                break;
                            }
                            audioChoice = 2;
                            break;
                        case 20:
                            {
                                animOffset = (short) (screenHeight >> 1);
                                mapWidth = (short) screenWidth;
                                spriteImages[1].getHeight();
                                // A shift binds more loosely than a minus, so this is (screenWidth
                                // - width) / 2, which centres the image. For example, a 240 px
                                // canvas and a 100 px image give x = 70.
                                menuOffsets[0] = (short) (screenWidth - spriteImages[5].getWidth() >> 1);
                                menuOffsets[1] = (short) (screenHeight >> 3);
                                for (int n = 0; n < itemX.length; n++) {
                                    // Every menu item starts one button width left of the screen
                                    // edge, fully hidden, and slides in from there.
                                    itemX[n] = (short) (0 - spriteImages[10].getWidth());
                                }
                                for (int n = 0; n < itemLevels.length; n++) {
                                    itemLevels[n] = 0;
                                }
                                screenX = screenWidth - spriteImages[10].getWidth() >> 1;
                                listTop = 110;
                                textW = spriteImages[10].getWidth();
                                textH = spriteImages[10].getHeight();
                                System.out.println(new StringBuffer(" X:").append(screenX).append(" Y:")
                                        .append(listTop).append(" W:").append(textW).append(" H:").append(textH)
                                        .toString());
                                break;
                            }
                        case 25:
                            // Music is restarted from the start of the file whenever the menu
                            // loads, but only if music was chosen at the sound prompt.
                            if (selection == 0) {
                                releaseMusic();
                                startMusic("/Sound/game.mid", "audio/midi");
                                resumeMusic();
                            } else {
                                pauseMusic();
                                releaseMusic();
                            }
                            hasSavedLevel = false;
                            bonusScore = 0;
                            animState = 0;
                            dirX = 0;
                            nextStage = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    updateGameState();
                    break;
                case 4:
                    initStage();
                    break;
                case 5:
                    updateScene();
                    break;
                case 6:
                    initLevelDecor();
                    break;
                case 7:
                    {
                        // marker moves along the path, then the story text is typed out
                        if (decorsReady) {
                            // The final path point gets a finer approach than the points leading
                            // to it.
                            if (pathIndex != dotOffsets.length - 1) {
                                // Each frame covers a quarter of the remaining gap. Integer
                                // division stops moving the marker once the gap is under 4 px, so
                                // the ±3 tolerance below is what lets pathIndex advance. For
                                // example, a 40 px gap shrinks 40, 30, 23, 18, 14, 11, 9, 7, 6, 5,
                                // 4, 3 and then stays at 3.
                                cameraX3 += (waypoints[pathIndex][0] - cameraX3) / 4;
                                cameraY2 += (waypoints[pathIndex][1] - cameraY2) / 4;
                                if (cameraX3 == waypoints[pathIndex][0] || cameraX3 == waypoints[pathIndex][0] - 3
                                        || cameraX3 == waypoints[pathIndex][0] + 3 && cameraY2 == waypoints[pathIndex][1]
                                        || cameraY2 == waypoints[pathIndex][1] - 3 || cameraY2 == waypoints[pathIndex][1] + 3) {
                                    pathIndex++;
                                }
                            } else {
                                // Halving stalls at a 1 px gap, so this point uses a ±1 tolerance.
                                // For example, 9 becomes 5, 3, 2, 1.
                                cameraX3 += (waypoints[pathIndex][0] - cameraX3) / 2;
                                cameraY2 += (waypoints[pathIndex][1] - cameraY2) / 2;
                                if (cameraX3 == waypoints[pathIndex][0] || cameraX3 == waypoints[pathIndex][0] - 1
                                        || cameraX3 == waypoints[pathIndex][0] + 1 && cameraY2 == waypoints[pathIndex][1]
                                        || cameraY2 == waypoints[pathIndex][1] - 1 || cameraY2 == waypoints[pathIndex][1] + 1) {
                                    decorsReady = false;
                                }
                            }
                            if (!wasKeyPressed(262144) && !wasKeyPressed(32) && !isScreenTapped()) {
                                break;
                            }
                            // Skipping snaps the marker straight to the current level's point and
                            // ends the movement on this frame.
                            cameraX3 = dotOffsets[difficulty][0];
                            cameraY2 = dotOffsets[difficulty][1];
                            decorsReady = false;
                            break;
                        }
                        if (!textDone) {
                            // One character is typed per frame. After the sixth line, each new
                            // line scrolls the text up one lineHeight to keep the typing line in
                            // view.
                            charIndex++;
                            if (charIndex >= creditLines[lineIndex].length()) {
                                lineIndex++;
                                charIndex = 0;
                                if (lineIndex >= 6) {
                                    scrollY -= lineHeight;
                                }
                            }
                            // Past the last line, the index is clamped back to a full last line,
                            // so later drawing never reads beyond creditLines.
                            if (lineIndex >= creditLines.length) {
                                lineIndex = creditLines.length - 1;
                                charIndex = creditLines[lineIndex].length();
                                textDone = true;
                            }
                            break;
                        }
                        if (!buttonPressed) {
                            // scrollY stays between -(lines - 5) * lineHeight and 0, leaving at
                            // least five lines in view. For example, 8 lines at 20 px allow
                            // scrollY from -60 to 0.
                            if (scrollY > -(creditLines.length - 5) * lineHeight) {
                                atBottom = true;
                            } else {
                                atBottom = false;
                            }
                            if (scrollY < 0) {
                                atTop = true;
                            } else {
                                atTop = false;
                            }
                            if ((wasKeyPressed(8192) || wasKeyPressed(256)) && scrollY > -(creditLines.length - 5) * lineHeight) {
                                scrollY -= lineHeight;
                            }
                            if ((wasKeyPressed(4096) || wasKeyPressed(4)) && scrollY < 0) {
                                scrollY += lineHeight;
                            }
                            // These two touch areas stand for the up and down arrows. Each tap
                            // moves the text by one line, within the same limits as the keys.
                            if (isPointerInRect(60, 165, 120, 65) && scrollY < 0) {
                                scrollY += lineHeight;
                            }
                            if (isPointerInRect(60, 230, 120, 65) && scrollY > -(creditLines.length - 5) * lineHeight) {
                                scrollY -= lineHeight;
                            }
                            if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144)) {
                                break;
                            }
                            // On level 2 the first confirm opens the briefing dialog once. Only a
                            // second confirm starts closing the screen.
                            if (difficulty == 2 && !exitRequested) {
                                loadWrappedText(controlsText, (short) 190);
                                exitRequested = true;
                                break;
                            }
                            buttonPressed = true;
                            break;
                        }
                        // The curtain closes 10 px per frame until it reaches half the canvas
                        // height, then snaps exactly to that value.
                        if (slideOffset < screenHeight >> 1) {
                            slideOffset += 10;
                            break;
                        }
                        slideOffset = screenHeight >> 1;
                        buttonPressed = false;
                        animFrame2 = 0;
                        releaseMusic();
                        nextStage = 15;
                        break;
                    }
                case 8:
                    // level loading, one step per frame
                    animFrame2++;
                    switch (animFrame2) {
                        case 1:
                            if (initialized) {
                                unloadAssets();
                                initialized = false;
                            }
                            if (hasSavedLevel) {
                                releaseMenuImages();
                            }
                            unloadBeginImages();
                            break;
                        case 3:
                            loadUiImages();
                            if (!hasSavedLevel) {
                                // Map numbers are one-based, while difficulty and alternateFrame are
                                // zero-based.
                                loadMap(difficulty + 1);
                                break;
                            }
                            loadMap(alternateFrame + 1);
                            break;
                        case 5:
                            {
                                Rect.log("===Now Init Camera===");
                                camera = new Rect(0, 0, screenWidth, screenHeight);
                                Rect.log("===Init Camera End!===");
                                break;
                            }
                        case 7:
                            if (!hasSavedLevel) {
                                initSpriteRes(difficulty);
                                break;
                            }
                            initSpriteRes(alternateFrame);
                            break;
                        case 11:
                            initGameSprite();
                            break;
                        case 13:
                            initActorShot();
                            break;
                        case 15:
                            initEnemyShot();
                            break;
                        case 17:
                            initEffect();
                            break;
                        case 19:
                            initItem();
                            break;
                        case 21:
                            {
                                Rect.log("===Now Init Actor!===");
                                enemies[0] = new Player2(bosses[0]);
                                enemies[0].invincible = true;
                                // The spawn point is shifted by half the actor's width and its
                                // full height before it is passed to setPosition.
                                enemies[0].setPos(gameMap.spriteData[0][1] + (enemies[0].getFrameWidth(0) >> 1), gameMap.spriteData[0][2] + enemies[0].getFrameHeight(0));
                                if (!hasSavedLevel) {
                                    if (difficulty == 0) {
                                        enemies[0].setAnimation(18);
                                        enemies[0].setStance((byte) 6);
                                    } else {
                                        enemies[0].setAnimation(9);
                                        enemies[0].setStance((byte) 2);
                                    }
                                } else if (alternateFrame == 0) {
                                    enemies[0].setAnimation(18);
                                    enemies[0].setStance((byte) 6);
                                } else {
                                    enemies[0].setAnimation(9);
                                    enemies[0].setStance((byte) 2);
                                }
                                // The player carries health over from the previous level through
                                // bulletSpeed.
                                enemies[0].xpPoints = bulletSpeed;
                                currentSlot = 0;
                                actorLocked = false;
                                Rect.log("===Init Actor End!===");
                                break;
                            }
                        case 22:
                            {
                                Rect.log("===Now Init World===");
                                collider = new WorldController();
                                collider.setLevel(gameMap);
                                collider.setActors(enemies);
                                collider.setHostiles(actors);
                                collider.setHero(background);
                                collider.setSentries(bossUnits);
                                collider.setPickups(effects);
                                collider.setTriggers(bossTypes);
                                collider.setCamera(camera);
                                collider.centerCamera(0);
                                collider.triggerCount = 0;
                                collider.triggered = false;
                                collider.pendingTrigger = false;
                                collider.allocateLayerTable(gameMap.topCount, spriteCount, 40, 1, 20, 20);
                                Rect.log("===Init World End!===");
                                break;
                            }
                        case 25:
                            if (selection == 0) {
                                releaseMusic();
                                startMusic("/Sound/game.mid", "audio/midi");
                                resumeMusic();
                            } else {
                                pauseMusic();
                                releaseMusic();
                            }
                            nextStage = 9;
                            break;
                        default:
                            break;
                    }
                    break;
                case 9:
                    {
                        // playing; the left soft key opens the pause menu
                        if (active) {
                            // The camera is updated after every mover, so it follows this frame's
                            // positions. The goal check then sees the finished frame.
                            updateGame();
                            calculateDustPositionDelta();
                            updateShots2();
                            updateBomb();
                            updateTowers();
                            updateProjectiles();
                            updateSprites();
                            if (!hasSavedLevel) {
                                spawnWave(difficulty);
                            } else {
                                spawnWave(alternateFrame);
                            }
                            // The total is rebuilt from its three parts every frame, so only the
                            // parts need to be changed elsewhere.
                            score = hitCount + healthPoints + bonus2;
                            if (!wasKeyPressed(65536) && !isLeftSoftTapped()) {
                                break;
                            }
                            // Sound is stopped while paused and the pause menu opens on option 1.
                            // active stays false until the pause menu or exit prompt resumes
                            // play.
                            pauseMusic();
                            releaseMusic();
                            active = false;
                            introStep = 0;
                            introPhase = 1;
                            canFire = true;
                            break;
                        }
                        if (canFire) {
                            updateMenu();
                        }
                        break;
                    }
                case 10:
                    animFrame2++;
                    switch (animFrame2) {
                        case 5:
                            unloadGameAssets();
                            break;
                        case 20:
                            loadMenuImages();
                            break;
                        case 25:
                            // A campaign run returns to the map screen. A level-select run returns
                            // to the menu loader, which needs animFrame2 reset.
                            if (!hasSavedLevel) {
                                nextStage = 6;
                                break;
                            }
                            animFrame2 = 0;
                            nextStage = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 11:
                    {
                        // mission failed
                        if (!failedShown) {
                            if (slideOffset < screenHeight >> 1) {
                                slideOffset += 10;
                                break;
                            }
                            slideOffset = screenHeight >> 1;
                            failedShown = true;
                            break;
                        }
                        // Both key groups are checked in the same frame. The right soft key,
                        // checked second, always ends on the menu loader. crouching makes that
                        // loader free the level data.
                        if (wasKeyPressed(65536) || isLeftSoftTapped() || wasKeyPressed(262144) || wasKeyPressed(32)) {
                            if (!hasSavedLevel) {
                                crouching = true;
                                nextStage = 6;
                            } else {
                                crouching = true;
                                animFrame2 = 0;
                                failedShown = false;
                                nextStage = 2;
                            }
                        }
                        if (!wasKeyPressed(131072) && !isRightSoftTapped()) {
                            break;
                        }
                        crouching = true;
                        animFrame2 = 0;
                        failedShown = false;
                        nextStage = 2;
                        break;
                    }
                case 12:
                    {
                        // mission complete, scores are counted up one after another
                        if (!needsRedraw) {
                            if (slideOffset < screenHeight >> 1) {
                                slideOffset += 10;
                                break;
                            }
                            slideOffset = screenHeight >> 1;
                            counterValue = 0;
                            needsRedraw = true;
                            break;
                        }
                        switch (bossPhase) {
                            case 0:
                                // Each score counts up by one per frame, so a score of 500 takes
                                // 500 frames. A confirm key skips the rest of the current count.
                                if (counterValue < hitCount) {
                                    counterValue++;
                                } else {
                                    counterValue = 0;
                                    bossPhase = 1;
                                }
                                if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144) && !wasKeyPressed(32)) {
                                    break;
                                }
                                counterValue = 0;
                                bossPhase = 1;
                                break;
                            case 1:
                                if (counterValue < healthPoints) {
                                    counterValue++;
                                } else {
                                    counterValue = 0;
                                    bossPhase = 2;
                                }
                                if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144) && !wasKeyPressed(32)) {
                                    break;
                                }
                                counterValue = 0;
                                bossPhase = 2;
                                break;
                            case 2:
                                if (counterValue < bonus2) {
                                    counterValue++;
                                } else {
                                    counterValue = 0;
                                    bossPhase = 3;
                                }
                                if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144) && !wasKeyPressed(32)) {
                                    break;
                                }
                                counterValue = 0;
                                bossPhase = 3;
                                break;
                            case 3:
                                if (counterValue < score) {
                                    counterValue++;
                                } else {
                                    counterValue = 0;
                                    bossPhase = 4;
                                }
                                if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144) && !wasKeyPressed(32)) {
                                    break;
                                }
                                counterValue = 0;
                                bossPhase = 4;
                                break;
                            case 4:
                                if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144) && !wasKeyPressed(32)) {
                                    break;
                                }
                                animFrame2 = 0;
                                // Each cleared level awards 10 grenades, capped at 30. The cap
                                // keeps this byte far below its 127 limit.
                                if ((mode += 10) > 30) {
                                    mode = 30;
                                }
                                if (!hasSavedLevel) {
                                    // Finishing level 4 ends the campaign. The record is saved and
                                    // difficulty is set back to 0 before the ending loads.
                                    if (difficulty == 4) {
                                        paused = true;
                                        saveHighScore();
                                        difficulty = 0;
                                        MapData.saveGame();
                                        animFrame2 = 0;
                                        nextStage = 13;
                                        break;
                                    }
                                    // Campaign order after a win: level 2 is followed by 1, 1 by
                                    // 0, 0 by 3 and 3 by 4. Health is saved so the next level
                                    // starts with what was left.
                                    if (difficulty == 2) {
                                        difficulty = 1;
                                        bulletSpeed = (short) enemies[0].xpPoints;
                                        MapData.saveGame();
                                        animFrame2 = 0;
                                        nextStage = 10;
                                    } else if (difficulty == 1) {
                                        difficulty = 0;
                                        bulletSpeed = (short) enemies[0].xpPoints;
                                        MapData.saveGame();
                                        animFrame2 = 0;
                                        nextStage = 10;
                                    } else if (difficulty == 0) {
                                        difficulty = 3;
                                        bulletSpeed = (short) enemies[0].xpPoints;
                                        MapData.saveGame();
                                        animFrame2 = 0;
                                        nextStage = 10;
                                    } else if (difficulty == 3) {
                                        difficulty = 4;
                                        bulletSpeed = (short) enemies[0].xpPoints;
                                        MapData.saveGame();
                                        animFrame2 = 0;
                                        nextStage = 10;
                                    }
                                    bulletSpeed = (short) enemies[0].xpPoints;
                                    MapData.saveGame();
                                }
                                animFrame2 = 0;
                                nextStage = 10;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 13:
                    // ending loading
                    animFrame2++;
                    switch (animFrame2) {
                        case 1:
                            unloadGameAssets();
                            break;
                        case 5:
                            loadEndImages();
                            break;
                        case 15:
                            // The image is placed so that a span twice its width is centred. For
                            // example, a 200 px image on a 240 px canvas gives x = -(400 - 240) /
                            // 2 = -80.
                            backgroundX = (short) -((cursorImages[0].getWidth() << 1) - screenWidth >> 1);
                            backgroundY = (short) (screenHeight - cursorImages[0].getHeight() >> 1);
                            break;
                        case 18:
                            creditsX = (short) ((screenWidth >> 1) + 20);
                            creditsY = 280;
                            break;
                        case 25:
                            animOffset = (short) (screenHeight >> 1);
                            endTimer = 0;
                            endPhase = 0;
                            nextStage = 14;
                            break;
                        default:
                            break;
                    }
                    break;
                case 14:
                    // endTimer counts frames within the current ending step and is reset when the
                    // text stops or leaves.
                    endTimer++;
                    switch (endPhase) {
                        case 0:
                            if (animOffset > 80) {
                                animOffset -= 10;
                                break;
                            }
                            animOffset = 80;
                            endPhase = 1;
                            break;
                        case 1:
                            // The text moves 4 px up and 2 px left per frame. From y = 280 it
                            // takes 70 frames to reach 0 and ends 140 px further left.
                            if (creditsY > 0) {
                                creditsY -= 4;
                                creditsX -= 2;
                                break;
                            }
                            creditsY = 0;
                            endTimer = 0;
                            creditsLen = 0;
                            endPhase = 2;
                            break;
                        case 2:
                            // One character is revealed every 10 frames, and step 3 begins at
                            // frame 100. At most ten characters of completeText are shown.
                            if (creditsLen < completeText.length() && endTimer % 10 == 0) {
                                creditsLen++;
                            }
                            if (endTimer == 100) {
                                endPhase = 3;
                            }
                            break;
                        case 3:
                            if (creditsY > -170) {
                                creditsY -= 4;
                                creditsX -= 2;
                                break;
                            }
                            creditsY = -170;
                            endTimer = 0;
                            creditsLen = 0;
                            endPhase = 4;
                            break;
                        case 4:
                            if (animOffset < screenWidth >> 1) {
                                animOffset += 10;
                                break;
                            }
                            animOffset = (short) (screenWidth >> 1);
                            animFrame2 = 0;
                            nextStage = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 15:
                    // Off a phone, the player stays on a notice screen until the left soft key
                    // returns to the menu. On a phone, level loading starts at once.
                    if (!GameMIDlet.running) {
                        if (!wasKeyPressed(65536) && !isLeftSoftTapped()) {
                            break;
                        }
                        nextStage = 2;
                        break;
                    }
                    nextStage = 8;
                    break;
                case 16:
                    updateMenuState();
                    break;
                case 17:
                    handleMenuAction();
                    break;
                case 18:
                    // exit confirmation
                    if (wasKeyPressed(65536)) {
                        active = true;
                        canFire = false;
                        crouching = true;
                        animFrame2 = 0;
                        failedShown = false;
                        nextStage = 2;
                    }
                    if (wasKeyPressed(131072)) {
                        pauseMusic();
                        releaseMusic();
                        active = false;
                        introStep = 0;
                        introPhase = 1;
                        canFire = true;
                        nextStage = 9;
                    }
                    break;
                default:
                    break;
            }
        }
        if (vibrateOn) {
            graphics.setFont(font);
            draw: switch (nextStage) {
                case 0:
                    {
                        clearScreen(graphics, 0);
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT. Every piece is laid out
                        // relative to the top-left corner of the centred menuImages[1].
                        graphics.setFont(TextRenderer.font);
                        switch (levelMode) {
                            case 0:
                                graphics.drawImage(menuImages[1], screenWidth - menuImages[1].getWidth() >> 1,
                                        screenHeight - menuImages[1].getHeight() >> 1, 20);
                                graphics.drawImage(menuImages[2], (screenWidth - menuImages[1].getWidth() >> 1) + 13,
                                        (screenHeight - menuImages[1].getHeight() >> 1) + 70, 20);
                                graphics.drawImage(menuImages[3], (screenWidth - menuImages[1].getWidth() >> 1) + menuImages[2].getWidth() + 13,
                                        (screenHeight - menuImages[1].getHeight() >> 1) + 80, 20);
                                graphics.drawImage(menuImages[4],
                                        (screenWidth - menuImages[1].getWidth() >> 1) + menuImages[2].getWidth() + menuImages[3].getWidth() + 13,
                                        (screenHeight - menuImages[1].getHeight() >> 1) + 80, 20);
                                break draw;
                            case 1:
                                // animFrame cycles 0, 1, 2, 3. Frame 3 matches no case and
                                // draws none of the three rotating pieces.
                                animFrame = animFrame > 2 ? 0 : animFrame + 1;
                                graphics.drawImage(menuImages[1], screenWidth - menuImages[1].getWidth() >> 1,
                                        screenHeight - menuImages[1].getHeight() >> 1, 20);
                                switch (animFrame) {
                                    case 0:
                                        graphics.drawImage(menuImages[5], (screenWidth - menuImages[1].getWidth() >> 1) + 10,
                                                (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(menuImages[6],
                                                (screenWidth - menuImages[1].getWidth() >> 1) + menuImages[5].getWidth() + 11,
                                                (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(menuImages[7],
                                                (screenWidth - menuImages[1].getWidth() >> 1) + menuImages[5].getWidth()
                                                + menuImages[6].getWidth() + 12, (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                        break;
                                    case 1:
                                        graphics.drawImage(menuImages[7], (screenWidth - menuImages[1].getWidth() >> 1) + 10,
                                                (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(menuImages[5],
                                                (screenWidth - menuImages[1].getWidth() >> 1) + menuImages[5].getWidth() + 11,
                                                (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(menuImages[6],
                                                (screenWidth - menuImages[1].getWidth() >> 1) + menuImages[5].getWidth()
                                                + menuImages[6].getWidth() + 12, (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                        break;
                                    case 2:
                                        graphics.drawImage(menuImages[6], (screenWidth - menuImages[1].getWidth() >> 1) + 10,
                                                (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(menuImages[7],
                                                (screenWidth - menuImages[1].getWidth() >> 1) + menuImages[5].getWidth() + 11,
                                                (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(menuImages[5],
                                                (screenWidth - menuImages[1].getWidth() >> 1) + menuImages[5].getWidth()
                                                + menuImages[6].getWidth() + 12, (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                        break;
                                    default:
                                        break;
                                }
                                break draw;
                            case 2:
                                graphics.drawImage(menuImages[1], screenWidth - menuImages[1].getWidth() >> 1,
                                        screenHeight - menuImages[1].getHeight() >> 1, 20);
                                graphics.drawImage(menuImages[8], (screenWidth - menuImages[1].getWidth() >> 1) + 10,
                                        (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                graphics.drawImage(menuImages[2], (screenWidth - menuImages[1].getWidth() >> 1) + menuImages[5].getWidth() + 11,
                                        (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                graphics.drawImage(menuImages[9],
                                        (screenWidth - menuImages[1].getWidth() >> 1) + menuImages[5].getWidth() + menuImages[6].getWidth() + 12,
                                        (screenHeight - menuImages[1].getHeight() >> 1) + 72, 20);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                case 1:
                    paintMusicPrompt(graphics);
                    return;
                case 2:
                    paintProgressBar(graphics);
                    return;
                case 3:
                    paintScreen(graphics);
                    return;
                case 4:
                    paintProgressBar(graphics);
                    return;
                case 5:
                    drawState(graphics);
                    return;
                case 6:
                    return;
                case 7:
                    drawIntro(graphics);
                    return;
                case 8:
                    paintProgressBar(graphics);
                    return;
                case 9:
                    {
                        clearScreen(graphics, 16777215);
                        collider.render(graphics);
                        // an object falls across the screen every 100 frames
                        if (frameCount % 100 == 0 && !fadeIn) {
                            fadeIn = true;
                            elapsedTicks = camera.getPosX() + randomInRange(50, camera.getWidth());
                            flyY = 0;
                            fadeLevel = randomInRange(5, 10);
                            // The horizontal speed is twice the vertical speed and negative, so
                            // the drop moves 2 px left for each 1 px down. It ends once it reaches
                            // camera.height.
                            flashTimer = -2 * fadeLevel;
                        }
                        if (fadeIn) {
                            elapsedTicks += flashTimer;
                            flyY += fadeLevel;
                            graphics.drawImage(digitImages[6], elapsedTicks, flyY, 20);
                            if (flyY >= camera.height) {
                                fadeIn = false;
                            }
                        }
                        drawScore(graphics, 0 + (screenWidth >> 1), 10, score);
                        // health and shield bar
                        int barY = 0 + (screenHeight - 150);
                        int hp = enemies[0].xpPoints;
                        int maxHp = bosses[0].xpPoints;
                        int shield = enemies[0].fallSpeed;
                        // This is an 8.8 fixed-point percentage, and maxHp must not be zero. For
                        // example, hp 75 and maxHp 150 give (75 << 8) / 150 = 128, then 128 * 100
                        // >> 8 = 50.
                        int hpPercent = (hp << 8) / maxHp * 100 >> 8;
                        // The shield is measured against maxHp, so a shield larger than maxHp
                        // would draw beyond the 100 px bar.
                        int shieldPercent = (shield << 8) / maxHp * 100 >> 8;
                        // Layers are drawn back to front: shadow, white frame, outline, empty
                        // track, shield, health, then two highlight strips on the health fill.
                        graphics.setColor(9277323);
                        graphics.fillRect(9, barY - 1, 11, 104);
                        graphics.setColor(16777215);
                        graphics.fillRect(8, barY - 2, 11, 104);
                        graphics.setColor(0);
                        graphics.drawRect(9, barY - 1, 8, 101);
                        graphics.setColor(4407877);
                        graphics.fillRect(10, barY, 7, 100);
                        graphics.setColor(52224);
                        graphics.fillRect(10, barY + 100 - shieldPercent, 7, shieldPercent);
                        graphics.setColor(16721664);
                        graphics.fillRect(10, barY + 100 - hpPercent, 7, hpPercent);
                        graphics.setColor(16738560);
                        graphics.fillRect(11, barY + 100 - hpPercent, 2, hpPercent);
                        graphics.setColor(16728320);
                        graphics.fillRect(13, barY + 100 - hpPercent, 1, hpPercent);
                        graphics.drawImage(digitImages[1], 0 + bgOffset, 0 + screenHeight - 30, 20);
                        graphics.drawImage(digitImages[4], 0 + bgOffset + digitImages[1].getWidth(), 0 + screenHeight - 20, 20);
                        drawScore(graphics, 0 + bgOffset + digitImages[1].getWidth() + 15, 0 + screenHeight - 20, mode);
                        graphics.drawImage(digitImages[2], 0 + fgOffset, 0 + screenHeight - 28, 20);
                        // The weapon sheet holds five equal rows, one per weapon index, matching
                        // the five ammo slots.
                        drawImageClipped(graphics, digitImages[3], 0 + fgOffset + 4, 0 + screenHeight - 28 + 5, 0, digitImages[3].getHeight() / 5 * currentSlot,
                                37, 14);
                        graphics.drawImage(digitImages[4], 0 + fgOffset + digitImages[2].getWidth(), 0 + screenHeight - 20, 20);
                        // Weapon 0 shows a fixed image in place of an ammo count.
                        if (currentSlot == 0) {
                            graphics.drawImage(digitImages[5], 0 + fgOffset + digitImages[2].getWidth() + 15, 0 + screenHeight - 20, 20);
                        } else {
                            drawScore(graphics, 0 + fgOffset + digitImages[2].getWidth() + 25, 0 + screenHeight - 20, slotValues[currentSlot]);
                        }
                        graphics.drawImage(digitImages[10], boundsX, boundsY, 20);
                        graphics.drawImage(digitImages[11], btnX2, btnY2, 20);
                        drawTriangleUp(graphics, 4491400, 5609881, 5, 0 + screenHeight - 2, 4);
                        // The pause menu is drawn over the finished game frame, so play stays
                        // visible behind it.
                        if (canFire) {
                            paintDialogs(graphics);
                            return;
                        }
                        break;
                    }
                case 10:
                    paintProgressBar(graphics);
                    return;
                case 11:
                    {
                        drawBars(graphics, slideOffset);
                        if (failedShown) {
                            graphics.setFont(font);
                            TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u4efb\u52a1\u5931\u8d25",
                                    0 + (screenWidth - font.stringWidth("\u4efb\u52a1\u5931\u8d25") >> 1), 0 + (screenHeight >> 1) + 10, 20);
                            TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u91cd\u65b0\u4efb\u52a1", 10,
                                    0 + screenHeight - 2 - font.getHeight(), 20);
                            TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u8fd4\u56de\u83dc\u5355",
                                    0 + screenWidth - 10 - font.stringWidth("\u8fd4\u56de\u83dc\u5355"),
                                    0 + screenHeight - 2 - font.getHeight(), 20);
                        }
                        return;
                    }
                case 12:
                    {
                        drawBars(graphics, slideOffset);
                        if (needsRedraw) {
                            clearScreen(graphics, 0);
                            drawBorder(graphics);
                            TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u4efb\u52a1\u6210\u529f",
                                    0 + (screenWidth - font.stringWidth("\u4efb\u52a1\u6210\u529f") >> 1), 20, 20);
                            graphics.setFont(font);
                            // Rows already counted show their final value. Only the row being
                            // counted shows counterValue.
                            switch (bossPhase) {
                                case 0:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, 20);
                                    drawScore(graphics, 120, 50, counterValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + screenHeight - 7 - font.getHeight(), 20);
                                    break draw;
                                case 1:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, 20);
                                    drawScore(graphics, 120, 50, hitCount);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, 20);
                                    drawScore(graphics, 120, 80, counterValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + screenHeight - 7 - font.getHeight(), 20);
                                    break draw;
                                case 2:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, 20);
                                    drawScore(graphics, 120, 50, hitCount);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, 20);
                                    drawScore(graphics, 120, 80, healthPoints);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "BOSS\u5f97\u5206\uff1a", 20, 115, 20);
                                    drawScore(graphics, 120, 110, counterValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + screenHeight - 7 - font.getHeight(), 20);
                                    break draw;
                                case 3:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, 20);
                                    drawScore(graphics, 120, 50, hitCount);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, 20);
                                    drawScore(graphics, 120, 80, healthPoints);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "BOSS\u5f97\u5206\uff1a", 20, 115, 20);
                                    drawScore(graphics, 120, 110, bonus2);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6e38\u620f\u603b\u5206\uff1a", 20, 145, 20);
                                    drawScore(graphics, 120, 140, counterValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + screenHeight - 7 - font.getHeight(), 20);
                                    break draw;
                                case 4:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, 20);
                                    drawScore(graphics, 120, 50, hitCount);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, 20);
                                    drawScore(graphics, 120, 80, healthPoints);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "BOSS\u5f97\u5206\uff1a", 20, 115, 20);
                                    drawScore(graphics, 120, 110, bonus2);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6e38\u620f\u603b\u5206\uff1a", 20, 145, 20);
                                    drawScore(graphics, 120, 140, score);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5956\u52b1\u624b\u96f710\u679a\uff01", 20,
                                            175, 20);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u8fdb\u5165\u4e0b\u4e00\u5173", 10,
                                            0 + screenHeight - 7 - font.getHeight(), 20);
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    }
                case 13:
                    paintProgressBar(graphics);
                    return;
                case 14:
                    renderScene(graphics);
                    return;
                case 15:
                    if (!GameMIDlet.running) {
                        clearScreen(graphics, 0);
                        drawBorder(graphics);
                        graphics.setFont(font);
                        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so this line sits just
                        // above the vertical centre.
                        TextRenderer.drawOutlined(graphics, 15654246, 11171618,
                                "\u8bf7\u4f7f\u7528\u624b\u673a\u8fd0\u884c\u6e38\u620f\uff01",
                                screenWidth - cjkFont.stringWidth("\u8bf7\u4f7f\u7528\u624b\u673a\u8fd0\u884c\u6e38\u620f\uff01") >> 1,
                                screenHeight >> 1, 36);
                        TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10, screenHeight - cjkFont.getHeight() - 7, 20);
                        return;
                    }
                    break;
                case 16:
                    paintExitMenu(graphics);
                    break;
                case 17:
                    {
                        clearScreen(graphics, 0);
                        graphics.setFont(TextRenderer.font);
                        graphics.drawImage(spriteImages[17], screenWidth - spriteImages[17].getWidth() >> 1, screenHeight - spriteImages[17].getHeight() >> 1,
                                20);
                        graphics.setColor(6728413);
                        graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f",
                                screenWidth - TextRenderer.font.stringWidth("\u9000\u51fa\u9000\u51fa\u9000\u51fa") >> 1, 60, 20);
                        graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053",
                                screenWidth - TextRenderer.font.stringWidth("\u9000\u51fa\u9000\u51fa\u9000\u51fa") >> 1, 75, 20);
                        graphics.drawString("wap.games.example", screenWidth - TextRenderer.font.stringWidth("wap.games.example") >> 1, 90, 20);
                        graphics.drawString("\u786e\u5b9a", 10, screenHeight - 7 - font.getHeight(), 20);
                        graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font.stringWidth("\u786e\u5b9a"),
                                screenHeight - 7 - font.getHeight(), 20);
                        return;
                    }
                case 18:
                    {
                        clearScreen(graphics, 0);
                        graphics.setFont(TextRenderer.font);
                        graphics.drawImage(digitImages[13], screenWidth - digitImages[13].getWidth() >> 1, screenHeight - digitImages[13].getHeight() >> 1,
                                20);
                        graphics.setColor(6728413);
                        graphics.drawString("\u786e\u8ba4\u9000\u51fa\u6e38\u620f",
                                screenWidth - TextRenderer.font.stringWidth("\u9000\u51fa\u9000\u51fa\u9000\u51fa") >> 1, 60, 20);
                        graphics.drawString("\u786e\u5b9a", 10, screenHeight - 7 - font.getHeight(), 20);
                        graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font.stringWidth("\u786e\u5b9a"),
                                screenHeight - 7 - font.getHeight(), 20);
                        return;
                    }
                default:
                    break;
            }
        }
    }
}
