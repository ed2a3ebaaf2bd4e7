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
     * screen, and states move on only by assigning state inside this method.
     */
    protected final void paint(Graphics graphics) {
        if (enabled) {
            // In buffered mode the masks gathered since the previous frame are copied into the
            // prev fields and the live masks cleared. A press or release is therefore latched into
            // one frame's snapshot and not seen again on the next frame.
            if (bufferedKeys) {
                prevPressedKeys = pressedKeys;
                prevReleasedKeys = releasedKeys;
                prevHeldKeys = heldKeys;
                pressedKeys = 0;
                releasedKeys = 0;
                lastPointerFlag = pointerFlag;
                updatePointer();
            } else {
                pollKeys();
                updatePointer();
            }
            frameCount++;
            switch (state) {
                case 0:
                    // logo sequence, each step ends on a key or after 30 frames
                    logoTimer++;
                    switch (logoStep) {
                        case 0:
                            if (!isKeyPressed(-1) && logoTimer < 30) {
                                break;
                            }
                            logoTimer = 0;
                            logoStep = 1;
                            break;
                        case 1:
                            if (!isKeyPressed(-1) && logoTimer < 30) {
                                break;
                            }
                            logoTimer = 0;
                            logoStep = 2;
                            break;
                        case 2:
                            if (!isKeyPressed(-1) && logoTimer < 30) {
                                break;
                            }
                            logoTimer = 0;
                            state = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    // Both checks run in the same frame. If keys from both groups are down at
                    // once, the second check overwrites soundChoice with 1. soundChoice 0 plays
                    // music in later loading steps; 1 keeps it stopped.
                    if (isKeyPressed(65536) || leftSoftPressed() || isKeyPressed(262144) || isKeyPressed(32)) {
                        loadStep = 0;
                        soundChoice = 0;
                        state = 0;
                    }
                    if (!isKeyPressed(131072) && !rightSoftPressed()) {
                        break;
                    }
                    loadStep = 0;
                    soundChoice = 1;
                    state = 0;
                    break;
                case 2:
                    // menu loading, one step per frame
                    loadStep++;
                    switch (loadStep) {
                        case 1:
                            MapData.prepare();
                            break;
                        case 3:
                            // The logo images are dropped and garbage collected before the menu
                            // images load, so both sets never need to be in memory at once.
                            if (logoImages != null) {
                                for (int n = 0; n < logoImages.length; n++) {
                                    if (logoImages[n] != null) {
                                        logoImages[n] = null;
                                    }
                                }
                                logoImages = null;
                            }
                            System.gc();
                            // releaseGame is set when leaving play for the menu. Level data is
                            // freed here once, and the flag is cleared so a later menu load does
                            // not repeat it.
                            if (releaseGame) {
                                releaseGameResources();
                                releaseGame = false;
                            }
                            break;
                        case 5:
                            loadTexts();
                            break;
                        case 7:
                            loadMenuImages();
                            break;
                        case 10:
                            pages[0] = firstPage;
                            for (int page = 1; page < pageTexts.length; page++) {
                                // Pages are wrapped to the canvas width minus a 10 px margin on
                                // each side. For example, a 240 px canvas gives a 220 px line
                                // width, and charWidth (one wide glyph) is the step used for
                                // wrapping.
                                pages[page] = TextRenderer.wrap(pageTexts[page], font, charWidth, canvasWidth - 20);
                            }
                            break;
                        case 15:
                            // level 0 means no saved progress, so only the first start option is
                            // offered. Any other level offers option 2.
                            if (level == 0) {
                                startOption = 1;
                                break;
                            }
                            startOption = 2;
                            break;
                        case 20:
                            {
                                frameTop = (short) (canvasHeight >> 1);
                                slideX = (short) canvasWidth;
                                menuImages[1].getHeight();
                                // A shift binds more loosely than a minus, so this is (canvasWidth
                                // - width) / 2, which centres the image. For example, a 240 px
                                // canvas and a 100 px image give x = 70.
                                titlePos[0] = (short) (canvasWidth - menuImages[5].getWidth() >> 1);
                                titlePos[1] = (short) (canvasHeight >> 3);
                                for (int n = 0; n < itemX.length; n++) {
                                    // Every menu item starts one button width left of the screen
                                    // edge, fully hidden, and slides in from there.
                                    itemX[n] = (short) (0 - menuImages[10].getWidth());
                                }
                                for (int n = 0; n < itemStep.length; n++) {
                                    itemStep[n] = 0;
                                }
                                buttonX = canvasWidth - menuImages[10].getWidth() >> 1;
                                buttonY = 110;
                                buttonW = menuImages[10].getWidth();
                                buttonH = menuImages[10].getHeight();
                                System.out.println(new StringBuffer(" X:").append(buttonX).append(" Y:")
                                        .append(buttonY).append(" W:").append(buttonW).append(" H:").append(buttonH)
                                        .toString());
                                break;
                            }
                        case 25:
                            // Music is restarted from the start of the file whenever the menu
                            // loads, but only if music was chosen at the sound prompt.
                            if (soundChoice == 0) {
                                stopSound();
                                loadSound("/Sound/game.mid", "audio/midi");
                                playSound();
                            } else {
                                pauseSound();
                                stopSound();
                            }
                            levelSelect = false;
                            selectTimer = 0;
                            menuCursor = 0;
                            menuStep = 0;
                            state = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    updateMenu();
                    break;
                case 4:
                    updatePreload();
                    break;
                case 5:
                    updatePanel();
                    break;
                case 6:
                    prepareMapScreen();
                    break;
                case 7:
                    {
                        // marker moves along the path, then the story text is typed out
                        if (moving) {
                            // The final path point gets a finer approach than the points leading
                            // to it.
                            if (pathIndex != levelPoints.length - 1) {
                                // Each frame covers a quarter of the remaining gap. Integer
                                // division stops moving the marker once the gap is under 4 px, so
                                // the ±3 tolerance below is what lets pathIndex advance. For
                                // example, a 40 px gap shrinks 40, 30, 23, 18, 14, 11, 9, 7, 6, 5,
                                // 4, 3 and then stays at 3.
                                markerX += (path[pathIndex][0] - markerX) / 4;
                                markerY += (path[pathIndex][1] - markerY) / 4;
                                if (markerX == path[pathIndex][0] || markerX == path[pathIndex][0] - 3
                                        || markerX == path[pathIndex][0] + 3 && markerY == path[pathIndex][1]
                                        || markerY == path[pathIndex][1] - 3 || markerY == path[pathIndex][1] + 3) {
                                    pathIndex++;
                                }
                            } else {
                                // Halving stalls at a 1 px gap, so this point uses a ±1 tolerance.
                                // For example, 9 becomes 5, 3, 2, 1.
                                markerX += (path[pathIndex][0] - markerX) / 2;
                                markerY += (path[pathIndex][1] - markerY) / 2;
                                if (markerX == path[pathIndex][0] || markerX == path[pathIndex][0] - 1
                                        || markerX == path[pathIndex][0] + 1 && markerY == path[pathIndex][1]
                                        || markerY == path[pathIndex][1] - 1 || markerY == path[pathIndex][1] + 1) {
                                    moving = false;
                                }
                            }
                            if (!isKeyPressed(262144) && !isKeyPressed(32) && !screenTapped()) {
                                break;
                            }
                            // Skipping snaps the marker straight to the current level's point and
                            // ends the movement on this frame.
                            markerX = levelPoints[level][0];
                            markerY = levelPoints[level][1];
                            moving = false;
                            break;
                        }
                        if (!textDone) {
                            // One character is typed per frame. After the sixth line, each new
                            // line scrolls the text up one lineHeight to keep the typing line in
                            // view.
                            charIndex++;
                            if (charIndex >= storyLines[lineIndex].length()) {
                                lineIndex++;
                                charIndex = 0;
                                if (lineIndex >= 6) {
                                    scrollY -= lineHeight;
                                }
                            }
                            // Past the last line, the index is clamped back to a full last line,
                            // so later drawing never reads beyond storyLines.
                            if (lineIndex >= storyLines.length) {
                                lineIndex = storyLines.length - 1;
                                charIndex = storyLines[lineIndex].length();
                                textDone = true;
                            }
                            break;
                        }
                        if (!closing) {
                            // scrollY stays between -(lines - 5) * lineHeight and 0, leaving at
                            // least five lines in view. For example, 8 lines at 20 px allow
                            // scrollY from -60 to 0.
                            if (scrollY > -(storyLines.length - 5) * lineHeight) {
                                canScrollDown = true;
                            } else {
                                canScrollDown = false;
                            }
                            if (scrollY < 0) {
                                canScrollUp = true;
                            } else {
                                canScrollUp = false;
                            }
                            if ((isKeyPressed(8192) || isKeyPressed(256)) && scrollY > -(storyLines.length - 5) * lineHeight) {
                                scrollY -= lineHeight;
                            }
                            if ((isKeyPressed(4096) || isKeyPressed(4)) && scrollY < 0) {
                                scrollY += lineHeight;
                            }
                            // These two touch areas stand for the up and down arrows. Each tap
                            // moves the text by one line, within the same limits as the keys.
                            if (isPointerIn(60, 165, 120, 65) && scrollY < 0) {
                                scrollY += lineHeight;
                            }
                            if (isPointerIn(60, 230, 120, 65) && scrollY > -(storyLines.length - 5) * lineHeight) {
                                scrollY -= lineHeight;
                            }
                            if (!isKeyPressed(65536) && !leftSoftPressed() && !isKeyPressed(262144)) {
                                break;
                            }
                            // On level 2 the first confirm opens the briefing dialog once. Only a
                            // second confirm starts closing the screen.
                            if (level == 2 && !briefingShown) {
                                showDialog(briefing, (short) 190);
                                briefingShown = true;
                                break;
                            }
                            closing = true;
                            break;
                        }
                        // The curtain closes 10 px per frame until it reaches half the canvas
                        // height, then snaps exactly to that value.
                        if (curtainPos < canvasHeight >> 1) {
                            curtainPos += 10;
                            break;
                        }
                        curtainPos = canvasHeight >> 1;
                        closing = false;
                        loadStep = 0;
                        stopSound();
                        state = 15;
                        break;
                    }
                case 8:
                    // level loading, one step per frame
                    loadStep++;
                    switch (loadStep) {
                        case 1:
                            if (freshStart) {
                                resetProgress();
                                freshStart = false;
                            }
                            if (levelSelect) {
                                prepareReplay();
                            }
                            loadStage();
                            break;
                        case 3:
                            prepareLevel();
                            if (!levelSelect) {
                                // Map numbers are one-based, while level and chosenLevel are
                                // zero-based.
                                loadMap(level + 1);
                                break;
                            }
                            loadMap(chosenLevel + 1);
                            break;
                        case 5:
                            {
                                Camera.log("===Now Init Camera===");
                                camera = new Camera(0, 0, canvasWidth, canvasHeight);
                                Camera.log("===Init Camera End!===");
                                break;
                            }
                        case 7:
                            if (!levelSelect) {
                                loadLevelObjects(level);
                                break;
                            }
                            loadLevelObjects(chosenLevel);
                            break;
                        case 11:
                            initEntities();
                            break;
                        case 13:
                            initExtraEntities();
                            break;
                        case 15:
                            initScenery();
                            break;
                        case 17:
                            initEffects();
                            break;
                        case 19:
                            initItems();
                            break;
                        case 21:
                            {
                                Camera.log("===Now Init Actor!===");
                                actors[0] = new Actor(actorTemplates[0]);
                                actors[0].visible = true;
                                // The spawn point is shifted by half the actor's width and its
                                // full height before it is passed to setPosition.
                                actors[0].setPosition(map.spawns[0][1] + (actors[0].getWidth(0) >> 1), map.spawns[0][2] + actors[0].getHeight(0));
                                if (!levelSelect) {
                                    if (level == 0) {
                                        actors[0].setAction(18);
                                        actors[0].setFacing((byte) 6);
                                    } else {
                                        actors[0].setAction(9);
                                        actors[0].setFacing((byte) 2);
                                    }
                                } else if (chosenLevel == 0) {
                                    actors[0].setAction(18);
                                    actors[0].setFacing((byte) 6);
                                } else {
                                    actors[0].setAction(9);
                                    actors[0].setFacing((byte) 2);
                                }
                                // The player carries health over from the previous level through
                                // savedHp.
                                actors[0].hp = savedHp;
                                weapon = 0;
                                stageFlag = false;
                                Camera.log("===Init Actor End!===");
                                break;
                            }
                        case 22:
                            {
                                Camera.log("===Now Init World===");
                                world = new World();
                                world.setMap(map);
                                world.setActors(actors);
                                world.setEntities(entities);
                                world.setScenery(scenery);
                                world.setExtraEntities(extraEntities);
                                world.setEffects(effects);
                                world.setItems(items);
                                world.setCamera(camera);
                                world.setMode(0);
                                world.phase = 0;
                                world.stopped = false;
                                world.blocked = false;
                                world.setLayout(map.layout, worldSetting, 40, 1, 20, 20);
                                Camera.log("===Init World End!===");
                                break;
                            }
                        case 25:
                            if (soundChoice == 0) {
                                stopSound();
                                loadSound("/Sound/game.mid", "audio/midi");
                                playSound();
                            } else {
                                pauseSound();
                                stopSound();
                            }
                            state = 9;
                            break;
                        default:
                            break;
                    }
                    break;
                case 9:
                    {
                        // playing; the left soft key opens the pause menu
                        if (running) {
                            // The camera is updated after every mover, so it follows this frame's
                            // positions. The goal check then sees the finished frame.
                            updatePlayer();
                            updateEntities();
                            updateExtraEntities();
                            updateScenery();
                            updateEffects();
                            updateItems();
                            updateCamera();
                            if (!levelSelect) {
                                checkLevelGoal(level);
                            } else {
                                checkLevelGoal(chosenLevel);
                            }
                            // The total is rebuilt from its three parts every frame, so only the
                            // parts need to be changed elsewhere.
                            totalScore = shotScore + killScore + bossScore;
                            if (!isKeyPressed(65536) && !leftSoftPressed()) {
                                break;
                            }
                            // Sound is stopped while paused and the pause menu opens on option 1.
                            // running stays false until the pause menu or exit prompt resumes
                            // play.
                            pauseSound();
                            stopSound();
                            running = false;
                            pauseIndex = 0;
                            pauseOption = 1;
                            paused = true;
                            break;
                        }
                        if (paused) {
                            updatePauseMenu();
                        }
                        break;
                    }
                case 10:
                    loadStep++;
                    switch (loadStep) {
                        case 5:
                            releaseGameResources();
                            break;
                        case 20:
                            loadMenuImages();
                            break;
                        case 25:
                            // A campaign run returns to the map screen. A level-select run returns
                            // to the menu loader, which needs loadStep reset.
                            if (!levelSelect) {
                                state = 6;
                                break;
                            }
                            loadStep = 0;
                            state = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 11:
                    {
                        // mission failed
                        if (!failShown) {
                            if (curtainPos < canvasHeight >> 1) {
                                curtainPos += 10;
                                break;
                            }
                            curtainPos = canvasHeight >> 1;
                            failShown = true;
                            break;
                        }
                        // Both key groups are checked in the same frame. The right soft key,
                        // checked second, always ends on the menu loader. releaseGame makes that
                        // loader free the level data.
                        if (isKeyPressed(65536) || leftSoftPressed() || isKeyPressed(262144) || isKeyPressed(32)) {
                            if (!levelSelect) {
                                releaseGame = true;
                                state = 6;
                            } else {
                                releaseGame = true;
                                loadStep = 0;
                                failShown = false;
                                state = 2;
                            }
                        }
                        if (!isKeyPressed(131072) && !rightSoftPressed()) {
                            break;
                        }
                        releaseGame = true;
                        loadStep = 0;
                        failShown = false;
                        state = 2;
                        break;
                    }
                case 12:
                    {
                        // mission complete, scores are counted up one after another
                        if (!winShown) {
                            if (curtainPos < canvasHeight >> 1) {
                                curtainPos += 10;
                                break;
                            }
                            curtainPos = canvasHeight >> 1;
                            countValue = 0;
                            winShown = true;
                            break;
                        }
                        switch (tallyStep) {
                            case 0:
                                // Each score counts up by one per frame, so a score of 500 takes
                                // 500 frames. A confirm key skips the rest of the current count.
                                if (countValue < shotScore) {
                                    countValue++;
                                } else {
                                    countValue = 0;
                                    tallyStep = 1;
                                }
                                if (!isKeyPressed(65536) && !leftSoftPressed() && !isKeyPressed(262144) && !isKeyPressed(32)) {
                                    break;
                                }
                                countValue = 0;
                                tallyStep = 1;
                                break;
                            case 1:
                                if (countValue < killScore) {
                                    countValue++;
                                } else {
                                    countValue = 0;
                                    tallyStep = 2;
                                }
                                if (!isKeyPressed(65536) && !leftSoftPressed() && !isKeyPressed(262144) && !isKeyPressed(32)) {
                                    break;
                                }
                                countValue = 0;
                                tallyStep = 2;
                                break;
                            case 2:
                                if (countValue < bossScore) {
                                    countValue++;
                                } else {
                                    countValue = 0;
                                    tallyStep = 3;
                                }
                                if (!isKeyPressed(65536) && !leftSoftPressed() && !isKeyPressed(262144) && !isKeyPressed(32)) {
                                    break;
                                }
                                countValue = 0;
                                tallyStep = 3;
                                break;
                            case 3:
                                if (countValue < totalScore) {
                                    countValue++;
                                } else {
                                    countValue = 0;
                                    tallyStep = 4;
                                }
                                if (!isKeyPressed(65536) && !leftSoftPressed() && !isKeyPressed(262144) && !isKeyPressed(32)) {
                                    break;
                                }
                                countValue = 0;
                                tallyStep = 4;
                                break;
                            case 4:
                                if (!isKeyPressed(65536) && !leftSoftPressed() && !isKeyPressed(262144) && !isKeyPressed(32)) {
                                    break;
                                }
                                loadStep = 0;
                                // Each cleared level awards 10 grenades, capped at 30. The cap
                                // keeps this byte far below its 127 limit.
                                if ((grenades += 10) > 30) {
                                    grenades = 30;
                                }
                                if (!levelSelect) {
                                    // Finishing level 4 ends the campaign. The record is saved and
                                    // level is set back to 0 before the ending loads.
                                    if (level == 4) {
                                        gameCompleted = true;
                                        saveRecord();
                                        level = 0;
                                        MapData.release();
                                        loadStep = 0;
                                        state = 13;
                                        break;
                                    }
                                    // Campaign order after a win: level 2 is followed by 1, 1 by
                                    // 0, 0 by 3 and 3 by 4. Health is saved so the next level
                                    // starts with what was left.
                                    if (level == 2) {
                                        level = 1;
                                        savedHp = (short) actors[0].hp;
                                        MapData.release();
                                        loadStep = 0;
                                        state = 10;
                                    } else if (level == 1) {
                                        level = 0;
                                        savedHp = (short) actors[0].hp;
                                        MapData.release();
                                        loadStep = 0;
                                        state = 10;
                                    } else if (level == 0) {
                                        level = 3;
                                        savedHp = (short) actors[0].hp;
                                        MapData.release();
                                        loadStep = 0;
                                        state = 10;
                                    } else if (level == 3) {
                                        level = 4;
                                        savedHp = (short) actors[0].hp;
                                        MapData.release();
                                        loadStep = 0;
                                        state = 10;
                                    }
                                    savedHp = (short) actors[0].hp;
                                    MapData.release();
                                }
                                loadStep = 0;
                                state = 10;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 13:
                    // ending loading
                    loadStep++;
                    switch (loadStep) {
                        case 1:
                            releaseGameResources();
                            break;
                        case 5:
                            loadEndImages();
                            break;
                        case 15:
                            // The image is placed so that a span twice its width is centred. For
                            // example, a 200 px image on a 240 px canvas gives x = -(400 - 240) /
                            // 2 = -80.
                            endImageX = (short) -((endImages[0].getWidth() << 1) - canvasWidth >> 1);
                            endImageY = (short) (canvasHeight - endImages[0].getHeight() >> 1);
                            break;
                        case 18:
                            endTextX = (short) ((canvasWidth >> 1) + 20);
                            endTextY = 280;
                            break;
                        case 25:
                            frameTop = (short) (canvasHeight >> 1);
                            endTimer = 0;
                            endStep = 0;
                            state = 14;
                            break;
                        default:
                            break;
                    }
                    break;
                case 14:
                    // endTimer counts frames within the current ending step and is reset when the
                    // text stops or leaves.
                    endTimer++;
                    switch (endStep) {
                        case 0:
                            if (frameTop > 80) {
                                frameTop -= 10;
                                break;
                            }
                            frameTop = 80;
                            endStep = 1;
                            break;
                        case 1:
                            // The text moves 4 px up and 2 px left per frame. From y = 280 it
                            // takes 70 frames to reach 0 and ends 140 px further left.
                            if (endTextY > 0) {
                                endTextY -= 4;
                                endTextX -= 2;
                                break;
                            }
                            endTextY = 0;
                            endTimer = 0;
                            endChars = 0;
                            endStep = 2;
                            break;
                        case 2:
                            // One character is revealed every 10 frames, and step 3 begins at
                            // frame 100. At most ten characters of endText are shown.
                            if (endChars < endText.length() && endTimer % 10 == 0) {
                                endChars++;
                            }
                            if (endTimer == 100) {
                                endStep = 3;
                            }
                            break;
                        case 3:
                            if (endTextY > -170) {
                                endTextY -= 4;
                                endTextX -= 2;
                                break;
                            }
                            endTextY = -170;
                            endTimer = 0;
                            endChars = 0;
                            endStep = 4;
                            break;
                        case 4:
                            if (frameTop < canvasWidth >> 1) {
                                frameTop += 10;
                                break;
                            }
                            frameTop = (short) (canvasWidth >> 1);
                            loadStep = 0;
                            state = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 15:
                    // Off a phone, the player stays on a notice screen until the left soft key
                    // returns to the menu. On a phone, level loading starts at once.
                    if (!GameMIDlet.onPhone) {
                        if (!isKeyPressed(65536) && !leftSoftPressed()) {
                            break;
                        }
                        state = 2;
                        break;
                    }
                    state = 8;
                    break;
                case 16:
                    updateSubMenu();
                    break;
                case 17:
                    updateMoreGames();
                    break;
                case 18:
                    // exit confirmation
                    if (isKeyPressed(65536)) {
                        running = true;
                        paused = false;
                        releaseGame = true;
                        loadStep = 0;
                        failShown = false;
                        state = 2;
                    }
                    if (isKeyPressed(131072)) {
                        pauseSound();
                        stopSound();
                        running = false;
                        pauseIndex = 0;
                        pauseOption = 1;
                        paused = true;
                        state = 9;
                    }
                    break;
                default:
                    break;
            }
        }
        if (vibrateOn) {
            graphics.setFont(font);
            draw: switch (state) {
                case 0:
                    {
                        fillScreen(graphics, 0);
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT. Every piece is laid out
                        // relative to the top-left corner of the centred logoImages[1].
                        graphics.setFont(TextRenderer.font);
                        switch (logoStep) {
                            case 0:
                                graphics.drawImage(logoImages[1], canvasWidth - logoImages[1].getWidth() >> 1,
                                        canvasHeight - logoImages[1].getHeight() >> 1, 20);
                                graphics.drawImage(logoImages[2], (canvasWidth - logoImages[1].getWidth() >> 1) + 13,
                                        (canvasHeight - logoImages[1].getHeight() >> 1) + 70, 20);
                                graphics.drawImage(logoImages[3], (canvasWidth - logoImages[1].getWidth() >> 1) + logoImages[2].getWidth() + 13,
                                        (canvasHeight - logoImages[1].getHeight() >> 1) + 80, 20);
                                graphics.drawImage(logoImages[4],
                                        (canvasWidth - logoImages[1].getWidth() >> 1) + logoImages[2].getWidth() + logoImages[3].getWidth() + 13,
                                        (canvasHeight - logoImages[1].getHeight() >> 1) + 80, 20);
                                break draw;
                            case 1:
                                // loadingFrame cycles 0, 1, 2, 3. Frame 3 matches no case and
                                // draws none of the three rotating pieces.
                                loadingFrame = loadingFrame > 2 ? 0 : loadingFrame + 1;
                                graphics.drawImage(logoImages[1], canvasWidth - logoImages[1].getWidth() >> 1,
                                        canvasHeight - logoImages[1].getHeight() >> 1, 20);
                                switch (loadingFrame) {
                                    case 0:
                                        graphics.drawImage(logoImages[5], (canvasWidth - logoImages[1].getWidth() >> 1) + 10,
                                                (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(logoImages[6],
                                                (canvasWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth() + 11,
                                                (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(logoImages[7],
                                                (canvasWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth()
                                                + logoImages[6].getWidth() + 12, (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                        break;
                                    case 1:
                                        graphics.drawImage(logoImages[7], (canvasWidth - logoImages[1].getWidth() >> 1) + 10,
                                                (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(logoImages[5],
                                                (canvasWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth() + 11,
                                                (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(logoImages[6],
                                                (canvasWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth()
                                                + logoImages[6].getWidth() + 12, (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                        break;
                                    case 2:
                                        graphics.drawImage(logoImages[6], (canvasWidth - logoImages[1].getWidth() >> 1) + 10,
                                                (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(logoImages[7],
                                                (canvasWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth() + 11,
                                                (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                        graphics.drawImage(logoImages[5],
                                                (canvasWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth()
                                                + logoImages[6].getWidth() + 12, (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                        break;
                                    default:
                                        break;
                                }
                                break draw;
                            case 2:
                                graphics.drawImage(logoImages[1], canvasWidth - logoImages[1].getWidth() >> 1,
                                        canvasHeight - logoImages[1].getHeight() >> 1, 20);
                                graphics.drawImage(logoImages[8], (canvasWidth - logoImages[1].getWidth() >> 1) + 10,
                                        (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                graphics.drawImage(logoImages[2], (canvasWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth() + 11,
                                        (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                graphics.drawImage(logoImages[9],
                                        (canvasWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth() + logoImages[6].getWidth() + 12,
                                        (canvasHeight - logoImages[1].getHeight() >> 1) + 72, 20);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                case 1:
                    paintSoundPrompt(graphics);
                    return;
                case 2:
                    paintLoading(graphics);
                    return;
                case 3:
                    paintMenu(graphics);
                    return;
                case 4:
                    paintLoading(graphics);
                    return;
                case 5:
                    paintPanel(graphics);
                    return;
                case 6:
                    return;
                case 7:
                    paintMap(graphics);
                    return;
                case 8:
                    paintLoading(graphics);
                    return;
                case 9:
                    {
                        fillScreen(graphics, 16777215);
                        world.paint(graphics);
                        // an object falls across the screen every 100 frames
                        if (frameCount % 100 == 0 && !dropActive) {
                            dropActive = true;
                            dropX = camera.getX() + randomRange(50, camera.getWidth());
                            dropY = 0;
                            dropVY = randomRange(5, 10);
                            // The horizontal speed is twice the vertical speed and negative, so
                            // the drop moves 2 px left for each 1 px down. It ends once it reaches
                            // camera.bottom.
                            dropVX = -2 * dropVY;
                        }
                        if (dropActive) {
                            dropX += dropVX;
                            dropY += dropVY;
                            graphics.drawImage(hudImages[6], dropX, dropY, 20);
                            if (dropY >= camera.bottom) {
                                dropActive = false;
                            }
                        }
                        drawNumber(graphics, 0 + (canvasWidth >> 1), 10, totalScore);
                        // health and shield bar
                        int barY = 0 + (canvasHeight - 150);
                        int hp = actors[0].hp;
                        int maxHp = actorTemplates[0].hp;
                        int shield = actors[0].shield;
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
                        graphics.drawImage(hudImages[1], 0 + grenadeX, 0 + canvasHeight - 30, 20);
                        graphics.drawImage(hudImages[4], 0 + grenadeX + hudImages[1].getWidth(), 0 + canvasHeight - 20, 20);
                        drawNumber(graphics, 0 + grenadeX + hudImages[1].getWidth() + 15, 0 + canvasHeight - 20, grenades);
                        graphics.drawImage(hudImages[2], 0 + weaponX, 0 + canvasHeight - 28, 20);
                        // The weapon sheet holds five equal rows, one per weapon index, matching
                        // the five ammo slots.
                        drawRegion(graphics, hudImages[3], 0 + weaponX + 4, 0 + canvasHeight - 28 + 5, 0, hudImages[3].getHeight() / 5 * weapon,
                                37, 14);
                        graphics.drawImage(hudImages[4], 0 + weaponX + hudImages[2].getWidth(), 0 + canvasHeight - 20, 20);
                        // Weapon 0 shows a fixed image in place of an ammo count.
                        if (weapon == 0) {
                            graphics.drawImage(hudImages[5], 0 + weaponX + hudImages[2].getWidth() + 15, 0 + canvasHeight - 20, 20);
                        } else {
                            drawNumber(graphics, 0 + weaponX + hudImages[2].getWidth() + 25, 0 + canvasHeight - 20, ammo[weapon]);
                        }
                        graphics.drawImage(hudImages[10], iconAX, iconAY, 20);
                        graphics.drawImage(hudImages[11], iconBX, iconBY, 20);
                        drawStripe(graphics, 4491400, 5609881, 5, 0 + canvasHeight - 2, 4);
                        // The pause menu is drawn over the finished game frame, so play stays
                        // visible behind it.
                        if (paused) {
                            paintPauseMenu(graphics);
                            return;
                        }
                        break;
                    }
                case 10:
                    paintLoading(graphics);
                    return;
                case 11:
                    {
                        drawCurtain(graphics, curtainPos);
                        if (failShown) {
                            graphics.setFont(font);
                            TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u4efb\u52a1\u5931\u8d25",
                                    0 + (canvasWidth - font.stringWidth("\u4efb\u52a1\u5931\u8d25") >> 1), 0 + (canvasHeight >> 1) + 10, 20);
                            TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u91cd\u65b0\u4efb\u52a1", 10,
                                    0 + canvasHeight - 2 - font.getHeight(), 20);
                            TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u8fd4\u56de\u83dc\u5355",
                                    0 + canvasWidth - 10 - font.stringWidth("\u8fd4\u56de\u83dc\u5355"),
                                    0 + canvasHeight - 2 - font.getHeight(), 20);
                        }
                        return;
                    }
                case 12:
                    {
                        drawCurtain(graphics, curtainPos);
                        if (winShown) {
                            fillScreen(graphics, 0);
                            drawBorder(graphics);
                            TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u4efb\u52a1\u6210\u529f",
                                    0 + (canvasWidth - font.stringWidth("\u4efb\u52a1\u6210\u529f") >> 1), 20, 20);
                            graphics.setFont(font);
                            // Rows already counted show their final value. Only the row being
                            // counted shows countValue.
                            switch (tallyStep) {
                                case 0:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, 20);
                                    drawNumber(graphics, 120, 50, countValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + canvasHeight - 7 - font.getHeight(), 20);
                                    break draw;
                                case 1:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, 20);
                                    drawNumber(graphics, 120, 50, shotScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, 20);
                                    drawNumber(graphics, 120, 80, countValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + canvasHeight - 7 - font.getHeight(), 20);
                                    break draw;
                                case 2:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, 20);
                                    drawNumber(graphics, 120, 50, shotScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, 20);
                                    drawNumber(graphics, 120, 80, killScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "BOSS\u5f97\u5206\uff1a", 20, 115, 20);
                                    drawNumber(graphics, 120, 110, countValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + canvasHeight - 7 - font.getHeight(), 20);
                                    break draw;
                                case 3:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, 20);
                                    drawNumber(graphics, 120, 50, shotScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, 20);
                                    drawNumber(graphics, 120, 80, killScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "BOSS\u5f97\u5206\uff1a", 20, 115, 20);
                                    drawNumber(graphics, 120, 110, bossScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6e38\u620f\u603b\u5206\uff1a", 20, 145, 20);
                                    drawNumber(graphics, 120, 140, countValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + canvasHeight - 7 - font.getHeight(), 20);
                                    break draw;
                                case 4:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, 20);
                                    drawNumber(graphics, 120, 50, shotScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, 20);
                                    drawNumber(graphics, 120, 80, killScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "BOSS\u5f97\u5206\uff1a", 20, 115, 20);
                                    drawNumber(graphics, 120, 110, bossScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6e38\u620f\u603b\u5206\uff1a", 20, 145, 20);
                                    drawNumber(graphics, 120, 140, totalScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5956\u52b1\u624b\u96f710\u679a\uff01", 20,
                                            175, 20);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u8fdb\u5165\u4e0b\u4e00\u5173", 10,
                                            0 + canvasHeight - 7 - font.getHeight(), 20);
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    }
                case 13:
                    paintLoading(graphics);
                    return;
                case 14:
                    paintEnding(graphics);
                    return;
                case 15:
                    if (!GameMIDlet.onPhone) {
                        fillScreen(graphics, 0);
                        drawBorder(graphics);
                        graphics.setFont(font);
                        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so this line sits just
                        // above the vertical centre.
                        TextRenderer.drawOutlined(graphics, 15654246, 11171618,
                                "\u8bf7\u4f7f\u7528\u624b\u673a\u8fd0\u884c\u6e38\u620f\uff01",
                                canvasWidth - cjkFont.stringWidth("\u8bf7\u4f7f\u7528\u624b\u673a\u8fd0\u884c\u6e38\u620f\uff01") >> 1,
                                canvasHeight >> 1, 36);
                        TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10, canvasHeight - cjkFont.getHeight() - 7, 20);
                        return;
                    }
                    break;
                case 16:
                    paintSubMenu(graphics);
                    break;
                case 17:
                    {
                        fillScreen(graphics, 0);
                        graphics.setFont(TextRenderer.font);
                        graphics.drawImage(menuImages[17], canvasWidth - menuImages[17].getWidth() >> 1, canvasHeight - menuImages[17].getHeight() >> 1,
                                20);
                        graphics.setColor(6728413);
                        graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f",
                                canvasWidth - TextRenderer.font.stringWidth("\u9000\u51fa\u9000\u51fa\u9000\u51fa") >> 1, 60, 20);
                        graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053",
                                canvasWidth - TextRenderer.font.stringWidth("\u9000\u51fa\u9000\u51fa\u9000\u51fa") >> 1, 75, 20);
                        graphics.drawString("wap.games.example", canvasWidth - TextRenderer.font.stringWidth("wap.games.example") >> 1, 90, 20);
                        graphics.drawString("\u786e\u5b9a", 10, canvasHeight - 7 - font.getHeight(), 20);
                        graphics.drawString("\u8fd4\u56de", canvasWidth - 10 - font.stringWidth("\u786e\u5b9a"),
                                canvasHeight - 7 - font.getHeight(), 20);
                        return;
                    }
                case 18:
                    {
                        fillScreen(graphics, 0);
                        graphics.setFont(TextRenderer.font);
                        graphics.drawImage(hudImages[13], canvasWidth - hudImages[13].getWidth() >> 1, canvasHeight - hudImages[13].getHeight() >> 1,
                                20);
                        graphics.setColor(6728413);
                        graphics.drawString("\u786e\u8ba4\u9000\u51fa\u6e38\u620f",
                                canvasWidth - TextRenderer.font.stringWidth("\u9000\u51fa\u9000\u51fa\u9000\u51fa") >> 1, 60, 20);
                        graphics.drawString("\u786e\u5b9a", 10, canvasHeight - 7 - font.getHeight(), 20);
                        graphics.drawString("\u8fd4\u56de", canvasWidth - 10 - font.stringWidth("\u786e\u5b9a"),
                                canvasHeight - 7 - font.getHeight(), 20);
                        return;
                    }
                default:
                    break;
            }
        }
    }
}
