import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画面 Canvas
 */
public final class GameCanvas extends Canvas implements Runnable {

    /*=========================================================================
     * Static Fields
     *=======================================================================*/

    /** 应用MIDlet引用 */
    private static GameMIDlet midlet;

    private static boolean musicOn = true;

    private static boolean enabled = true;

    private static boolean vibrateOn = true;

    /**
     * Instance initializers run in declaration order, so this field must stay above charWidth,
     * which measures a character with it when the object is built.
     */
    private Font font = cjkFont;

    /*=======================================================================
     * Instance Fields  —— 实例字段
     *=======================================================================*/

    /** 单个汉字宽度 */
    private int charWidth = font.stringWidth("我");

    /** 行高 */
    private int lineHeight = 20;

    /** 当前屏幕宽度 */
    private static int screenWidth;

    /** 当前屏幕高度 */
    private static int screenHeight;

    private static ImageLoader stage;

    /*=========================================================================
     * 按键状态
     *=======================================================================*/

    private static int keyMaskHeld = 0;
    private static int keyMaskPressed = 0;
    private static int keyMaskReleased = 0;
    private static int frameKeysHeld = 0;
    private static int frameKeysPressed = 0;
    private static int frameKeysReleased = 0;

    /** 是否接受按键输入 */
    private static boolean firstRun = true;

    /**
     * Last pointer x, updated on press, drag and release.
     */
    private int cameraX;
    /**
     * Last pointer y, updated with cameraX.
     */
    private int bonus;

    private boolean fireHeld = false;
    private boolean downHeld = false;
    private boolean bombHeld = false;

    /**
     * While false, every touch hit test fails.
     */
    private boolean menuOpen = false;

    /*=======================================================================
     * 游戏状态 —— game state
     *=======================================================================*/

    /** 退出菜单当前页 */
    private byte fireMode = 0;

    /**
     * Set to request a stage change; this class sets 3, 4, 6, 8, 16 and 17.
     */
    private static byte nextStage = 1;

    private static byte lastStage;

    public byte levelMode;

    public static boolean modeUnlocked = false;

    public static byte difficulty;

    public static int score;

    public static int hitCount;

    public static int healthPoints;

    public static int bonus2;

    public static short bulletSpeed;

    public static short[] slotValues = new short[5];

    public static byte mode;

    public static int[] highScores2 = new int[5];

    private static final short[] defaultSlots =
    {
        -1, 100, 150, 300, 300
    };

    private byte animFrame2;

    private Image[] menuImages;

    /**
     * Current main menu screen: 0 for the list, otherwise the chosen item.
     */
    private static byte dirX;

    /**
     * Selected main menu item, kept within 1 to 8.
     */
    private static byte audioChoice;

    private Image[] spriteImages;

    private short mapWidth;

    private byte itemCount;

    /** 选项闪烁状态 */
    private boolean blinkOn;

    /** 主菜单选项 */
    private static final String[] mainMenuTexts;

    /** 主菜单选项当前X坐标（用于滑入动画） */
    private short[] itemX = new short[mainMenuTexts.length];

    /** 主菜单选项滑入动画的步进索引 */
    private byte[] itemLevels = new byte[mainMenuTexts.length];

    /** 主菜单滑入动画的偏移表 */
    private static final short[] enemyRanges;

    private int screenX;

    private int listTop;

    private int textW;

    private int textH;

    private boolean fading;
    private boolean initialized;

    /**
     * Closing slide; grows by 10 per frame up to screenHeight / 2.
     */
    private int slideOffset;


    private String[][] pageLines = new String[4][];

    private byte pageIndex;

    /**
     * Scroll offset for pageLines, 0 or below.
     */
    private short bossHp;

    private boolean canScrollDown;

    private boolean canScrollUp;

    /**
     * Main menu phase, 0 to 5.
     */
    private byte animState;
    private short animOffset;
    private byte alternateFrame;

    private boolean hasSavedLevel;

    /**
     * Frame counter, reset when a phase starts.
     */
    private int bonusScore;

    private String loadingText;

    private String[] helpTexts2;


    private String[] creditLines;

    private int lineIndex;

    /**
     * Scroll offset for creditLines, 0 or below, moved in steps of lineHeight.
     */
    private int scrollY;

    private int charIndex;

    private boolean textDone;

    private boolean atTop;

    private boolean atBottom;

    /*=======================================================================
     * 输入处理——按键
     *=======================================================================*/

    protected final void keyPressed(int keyCode)
    {
        // 按键输入被禁用时清空状态
        if (firstRun != true)
        {
            // While input is disabled, every event wipes all three masks, so a key held across the
            // switch does not stay down.
            clearKeys();
            return;
        }

        // The query helpers read the snapshot fields, not these masks, so a press only counts once
        // these bits are copied there.
        int keyMask = keyCodeToMask(keyCode);
        ammoCount |= keyMask;
        coinCount |= keyMask;
    }

    protected final void keyReleased(int keyCode)
    {
        if (firstRun != true)
        {
            clearKeys();
            return;
        }

        int keyMask = keyCodeToMask(keyCode);
        keyMaskReleased |= keyMask;
        // Releasing clears only the held bit; the pressed bit is left as it is.
        coinCount &= (~keyMask);
    }

    /**
     * 查询某按键是否本帧被按下。
     */
    private static final boolean wasKeyPressed(int mask)
    {
        return (bombCount & mask) != 0;
    }

    /**
     * 查询某按键是否本帧被释放。
     */
    private static final boolean wasKeyReleased(int mask)
    {
        return (keyMaskLast & mask) != 0;
    }

    /**
     * 查询某按键是否当前仍被持续按住。
     */
    private static final boolean isKeyHeld(int mask)
    {
        return (keyMaskHeld & mask) != 0;
    }

    /**
     * 清空按键状态。
     */
    private static final void clearKeys()
    {
        coinCount = 0;
        ammoCount = 0;
        keyMaskReleased = 0;
    }

    /**
     * Each key code maps to its own bit, so several keys can be held at once. Unknown codes give
     * 0, which leaves the masks unchanged. Negative codes are matched by the value the device
     * reports. Callers pair 4096 with KEY_NUM2 for up and 8192 with KEY_NUM8 for down. They pair
     * 16384 with KEY_NUM4 for left, 32768 with KEY_NUM6 for right and 262144 with KEY_NUM5 for
     * select. 65536 is used for confirm and 131072 for back.
     */
    private static final int keyCodeToMask(int keyCode)
    {
        switch (keyCode)
        {
            case Canvas.KEY_NUM1:
                return 2;
            case Canvas.KEY_NUM2:
                return 4;
            case Canvas.KEY_NUM3:
                return 8;
            case Canvas.KEY_NUM4:
                return 16;
            case Canvas.KEY_NUM5:
                return 32;
            case Canvas.KEY_NUM6:
                return 64;
            case Canvas.KEY_NUM7:
                return 128;
            case Canvas.KEY_NUM8:
                return 256;
            case Canvas.KEY_NUM9:
                return 512;
            case Canvas.KEY_NUM0:
                return 1;
            case Canvas.KEY_STAR:
                return 2048;
            case Canvas.KEY_POUND:
                return 1024;
            case -1:
                return 4096;
            case -2:
                return 8192;
            case -3:
                return 16384;
            case -4:
                return 32768;
            case -5:
                return 262144;
            case -6:
                return 65536;
            case -7:
                return 131072;
            default:
                return 0;
        }
    }

    /*=======================================================================
     * 输入处理——触屏
     *=======================================================================*/

    /**
     * 触屏按下：记录坐标
     */
    protected final void pointerPressed(int x, int y)
    {
        System.out.println("pointerPressed\t\t" + x + "\t\t" + y + "\t\t");
        // cameraX and bonus hold the last pointer x and y for every hit test. downHeld, bombHeld
        // and fireHeld mark press, release and drag.
        downHeld = true;
        fireHeld = false;
        cameraX = x;
        bonus = y;
    }

    /**
     * 触屏松开：记录坐标
     */
    protected final void pointerReleased(int x, int y)
    {
        bombHeld = true;
        // Lifting the pointer ends any drag.
        fireHeld = false;
        cameraX = x;
        bonus = y;
    }

    /**
     * 触屏拖拽：更新坐标
     */
    protected final void pointerDragged(int x, int y)
    {
        fireHeld = true;
        cameraX = x;
        bonus = y;
    }

    /**
     * 清除所有触屏相关标志
     */
    private void clearPointerFlags()
    {
        fireHeld = downHeld = bombHeld = false;
    }

    /**
     * 判断触摸是否在屏幕左下角软键区域
     */
    private boolean isLeftSoftTapped()
    {
        // The left zone is a quarter of the width by an eighth of the height at the bottom left.
        // Example: on 240x320 it spans x 0 to 60 and y 280 to 320, and the exclusive test accepts
        // x 1 to 59 and y 281 to 319.
        if (isPointerInRect(0, 0 + screenHeight - (screenHeight >> 3),
                            screenWidth >> 2, screenHeight >> 3))
        {
            return true;
        }
        return false;
    }

    /**
     * 判断触摸是否在屏幕右下角软键区域
     */
    private boolean isRightSoftTapped()
    {
        // This mirrors the left zone at the bottom right; on 240x320 it spans x 180 to 240.
        if (isPointerInRect(0 + screenWidth - (screenWidth >> 2),
                            0 + screenHeight - (screenHeight >> 3),
                            screenWidth >> 2, screenHeight >> 3))
        {
            return true;
        }
        return false;
    }

    /**
     * 判断触摸是否在屏幕任意位置
     */
    private boolean isScreenTapped()
    {
        if (isPointerInRect(0, 0, screenWidth, screenHeight))
        {
            return true;
        }
        return false;
    }

    /**
     * 判断一个点是否在指定矩形区域内
     */
    private boolean isPointerInRect(int x, int y, int width, int height)
    {
        GameCanvas canvas = this;
        // Every hit test fails while menuOpen is false, so touch has no effect then. The test uses
        // the last recorded coordinates, whichever frame they were recorded in.
        if (canvas.menuOpen)
        {
            // 简单的点在矩形内检测
            if (canvas.cameraX > x && canvas.cameraX < x + width &&
                    canvas.bonus > y && canvas.bonus < y + height)
            {
                // Bounds are exclusive on all four sides, so a point exactly on an edge misses.
                return true;
            }
        }
        return false;
    }

    /*=======================================================================
     * 状态机更新
     *=======================================================================*/

    /**
     * 退出菜单的按键与触屏处理。
     */
    private void updateMenuState()
    {
        // Page 0 asks to confirm leaving, and page 1 offers the platform request. Back on page 0
        // returns to the main menu list in its select phase.
        switch (fireMode)
        {
            case 0:
                // MENU_CONFIRM
                if (wasKeyPressed(65536) || isLeftSoftTapped())
                {
                    fireMode = 1;
                }
                if (wasKeyPressed(131072) || isRightSoftTapped())
                {
                    dirX = 0;
                    animState = 4;
                    nextStage = 3;
                }
                break;
            case 1:
                // MENU_MORE_GAMES
                if (wasKeyPressed(65536) || isLeftSoftTapped())
                {
                    try
                    {
                        // If the request throws, the stack trace is printed and exitGame still runs.
                        midlet.platformRequest("http://games.portal.example/go/more");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    midlet.exitGame();
                }
                if (wasKeyPressed(131072) || isRightSoftTapped())
                {
                    midlet.exitGame();
                }
                break;
        }
    }

    /*=======================================================================
     * 退出菜单绘制
     * =======================================================================*/

    private void paintExitMenu(Graphics g)
    {
        switch (fireMode)
        {
            case 0:
                // MENU_CONFIRM
                clearScreen(g, 0);
                g.setFont(TextRenderer.font);
                g.drawImage(spriteImages[17], (screenWidth - spriteImages[17].getWidth()) >> 1,
                            (screenHeight - spriteImages[17].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                // This text is centred using the width of a fixed six-character measuring string
                // rather than its own width. That way every line on both pages shares one left
                // edge.
                g.drawString("确认退出游戏",
                             (screenWidth - TextRenderer.font.stringWidth(
                                 "\u9000\u51fa\u9000\u51fa\u9000\u51fa")) >> 1,
                             60, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawOutlined(g, 0xEEDD66, 0xAA7722, "确认", 2,
                                          screenHeight -
                                          TextRenderer.font.getHeight() - 2,
                                          Graphics.TOP | Graphics.LEFT);
                // The x comes from the width of another two-character label, leaving a 3-pixel
                // right margin.
                TextRenderer.drawOutlined(g, 0xEEDD66, 0xAA7722, "返回",
                                          (screenWidth -
                                           TextRenderer.font.stringWidth("退出")) -
                                          3,
                                          screenHeight -
                                          TextRenderer.font.getHeight() - 2,
                                          Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                // MENU_MORE_GAMES
                clearScreen(g, 0);
                g.setFont(TextRenderer.font);
                g.drawImage(spriteImages[17], (screenWidth - spriteImages[17].getWidth()) >> 1,
                            (screenHeight - spriteImages[17].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                g.drawString("更多精彩游戏",
                             (screenWidth - TextRenderer.font.stringWidth(
                                 "\u9000\u51fa\u9000\u51fa\u9000\u51fa")) >> 1,
                             60, Graphics.TOP | Graphics.LEFT);
                g.drawString("尽在游戏频道",
                             (screenWidth - TextRenderer.font.stringWidth(
                                 "\u9000\u51fa\u9000\u51fa\u9000\u51fa")) >> 1,
                             75, Graphics.TOP | Graphics.LEFT);
                g.drawString("wap.portal.example", (screenWidth - TextRenderer.font.stringWidth(
                                                  "wap.portal.example")) >> 1, 90,
                             Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawOutlined(g, 0xEEDD66, 0xAA7722, "确认", 2,
                                          screenHeight -
                                          TextRenderer.font.getHeight() - 2,
                                          Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawOutlined(g, 0xEEDD66, 0xAA7722, "退出",
                                          (screenWidth -
                                           TextRenderer.font.stringWidth("退出")) -
                                          3,
                                          screenHeight -
                                          TextRenderer.font.getHeight() - 2,
                                          Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /*=======================================================================
     * Game data management
     *=======================================================================*/

    /**
     * 属性初始化
     */
    private void resetGame()
    {
        // The fade-out at the end of dirX 3 repeats this reset except for difficulty and
        // initialized; keep the two in step.
        difficulty = 2;
        score = 0;
        hitCount = 0;
        healthPoints = 0;
        bonus2 = 0;
        bulletSpeed = 500;
        // The defaults are copied one element at a time, so later changes to slotValues leave
        // scoreValuesA untouched. Both arrays have 5 entries.
        for (int i1 = 0; i1 < slotValues.length; i1++)
        {
            slotValues[i1] = scoreValuesA[i1];
        }
        mode = 20;
        initialized = true;
    }

    /*=======================================================================
     * Helper methods
     *=======================================================================*/

    private void loadLogoImages()
    {
        // Loads eleven logo frames, /Logo/0.png to /Logo/10.png; a frame that fails to load stays
        // null.
        menuImages = new Image[11];
        for (int i1 = 0; i1 < menuImages.length; i1++)
        {
            try
            {
                menuImages[i1] = Image.createImage("/Logo/" + i1 + ".png");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Key-only counterpart of the exit pages. 65536 makes the platform request and quits, and
     * 131072 returns to the main menu list. There are no touch zones here.
     */
    private void handleMenuAction()
    {
        if (wasKeyPressed(65536))
        {
            try
            {
                midlet.platformRequest("http://games.portal.example/go/more");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            midlet.exitGame();
        }
        if (wasKeyPressed(131072))
        {
            dirX = 0;
            animState = 4;
            nextStage = 3;
        }
    }

    private void loadMenuImages()
    {
        // Entries 0 to 16 come from stage.loadImage. Entry 17 is a separate PNG used as the exit
        // menu panel and stays null if it fails to load.
        spriteImages = new Image[18];
        for (int i1 = 0; i1 < spriteImages.length - 1; i1++)
        {
            spriteImages[i1] = stage.loadImage("/Menu/m" + i1 + ".3pg", 0);
        }
        try
        {
            spriteImages[17] = Image.createImage("/Menu/m17.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void releaseMenuImages()
    {
        if (spriteImages != null)
        {
            for (int i1 = 0; i1 < spriteImages.length; i1++)
            {
                if (spriteImages[i1] != null)
                {
                    spriteImages[i1] = null;
                }
            }
            spriteImages = null;
        }
        // References are dropped first so the collection System.gc requests can reclaim the
        // images.
        System.gc();
    }

    /**
     * Runs once per frame. bonusScore counts frames and is reset when a phase starts, so each
     * phase times itself from zero. dirX picks the screen: 0 is the main menu, stepped through
     * phases 0 to 5 by animState. Any other value is the chosen item.
     */
    private void updateGameState()
    {
        bonusScore++;
        switch (dirX)
        {
            case 0:
                switch (animState)
                {
                    case 0:
                        // Phase 0 moves animOffset to -10 in one step. On the next frame it pins
                        // the value and enters phase 1.
                        if (animOffset > -10)
                        {
                            animOffset -= 10;
                            break;
                        }
                        animOffset = -10;
                        animState = 1;
                        break;
                    case 1:
                        // Phase 1 slides the title left by an eighth of image 1's width per frame
                        // until it reaches its rest x. Example: on a 240-pixel screen with a
                        // 160-pixel image, the step is 20 and the rest x is 240 - 160 + 20 = 100.
                        if (mapWidth > screenWidth - spriteImages[1].getWidth() +
                                (spriteImages[1].getWidth() >> 3))
                        {
                            mapWidth -= spriteImages[1].getWidth() >> 3;
                            break;
                        }
                        mapWidth = (short) (screenWidth - spriteImages[1].getWidth() +
                                            (spriteImages[1].getWidth() >> 3));
                        itemCount = 0;
                        bonusScore = 0;
                        animState = 2;
                        break;
                    case 2:
                        // Phase 2 blinks on odd frames and adds one item per odd frame. Frames 1,
                        // 3, 5 and 7 bring itemCount to 4, and frame 9 starts phase 3.
                        if (bonusScore % 2 == 0)
                        {
                            blinkOn = false;
                            break;
                        }
                        blinkOn = true;
                        if (itemCount < 4)
                        {
                            itemCount++;
                            break;
                        }
                        bonusScore = 0;
                        blinkOn = false;
                        animState = 3;
                        break;
                    case 3:
                        // Phase 3 slides the items in one frame apart, because item i only starts
                        // moving once bonusScore reaches i. Even items take their x straight from
                        // enemyRanges. Odd items mirror it from the right edge, and items 6 and 7
                        // both come from the left. Each step index is clamped at the last table
                        // entry. Indices up to 7 mean itemX and itemLevels need at least 8
                        // entries.
                        if (bonusScore >= 0)
                        {
                            itemLevels[0]++;
                            if (itemLevels[0] > enemyRanges.length - 1)
                            {
                                itemLevels[0] = (byte) (enemyRanges.length - 1);
                            }
                            itemX[0] = enemyRanges[itemLevels[0]];
                        }
                        if (bonusScore >= 1)
                        {
                            itemLevels[1]++;
                            if (itemLevels[1] > enemyRanges.length - 1)
                            {
                                itemLevels[1] = (byte) (enemyRanges.length - 1);
                            }
                            itemX[1] = (short) (screenWidth - enemyRanges[itemLevels[1]]);
                        }
                        if (bonusScore >= 2)
                        {
                            itemLevels[2]++;
                            if (itemLevels[2] > enemyRanges.length - 1)
                            {
                                itemLevels[2] = (byte) (enemyRanges.length - 1);
                            }
                            itemX[2] = enemyRanges[itemLevels[2]];
                        }
                        if (bonusScore >= 3)
                        {
                            itemLevels[3]++;
                            if (itemLevels[3] > enemyRanges.length - 1)
                            {
                                itemLevels[3] = (byte) (enemyRanges.length - 1);
                            }
                            itemX[3] = (short) (screenWidth - enemyRanges[itemLevels[3]]);
                        }
                        if (bonusScore >= 4)
                        {
                            itemLevels[4]++;
                            if (itemLevels[4] > enemyRanges.length - 1)
                            {
                                itemLevels[4] = (byte) (enemyRanges.length - 1);
                            }
                            itemX[4] = enemyRanges[itemLevels[4]];
                        }
                        if (bonusScore >= 5)
                        {
                            itemLevels[5]++;
                            if (itemLevels[5] > enemyRanges.length - 1)
                            {
                                itemLevels[5] = (byte) (enemyRanges.length - 1);
                            }
                            itemX[5] = (short) (screenWidth - enemyRanges[itemLevels[5]]);
                        }
                        if (bonusScore >= 6)
                        {
                            itemLevels[6]++;
                            if (itemLevels[6] > enemyRanges.length - 1)
                            {
                                itemLevels[6] = (byte) (enemyRanges.length - 1);
                                // The phase ends as soon as item 6 or item 7 reaches the last
                                // table entry.
                                animState = 4;
                            }
                            itemX[6] = enemyRanges[itemLevels[6]];
                        }
                        if (bonusScore >= 7)
                        {
                            itemLevels[7]++;
                            if (itemLevels[7] > enemyRanges.length - 1)
                            {
                                itemLevels[7] = (byte) (enemyRanges.length - 1);
                                animState = 4;
                            }
                            itemX[7] = enemyRanges[itemLevels[7]];
                        }
                        break;
                    case 4:
                        if ((wasKeyPressed(8192) || wasKeyPressed(256)))
                        {
                            // Down wraps 8 to 1 and up wraps 1 to 8, so the choice stays within 1
                            // to 8.
                            audioChoice = (byte) (audioChoice <
                                                  8 ? audioChoice + 1 : 1);
                        }
                        if ((wasKeyPressed(4096) || wasKeyPressed(4)))
                        {
                            audioChoice = (byte) (audioChoice > 1 ?
                                                  audioChoice - 1 : 8);
                        }
                        if (wasKeyPressed(262144) ||
                            wasKeyPressed(65536) || wasKeyPressed(32))
                        {
                            bonusScore = 0;
                            animState = 5;
                        }
                        GameCanvas canvas = this;
                        if (canvas.menuOpen)
                        {
                            for (int i1 = 0; i1 < mainMenuTexts.length; i1++)
                            {
                                // Rows are 20 pixels apart starting at listTop. Touching row i
                                // picks item i + 1 and confirms at once.
                                if (isPointerInRect(screenX, listTop + i1 * 20, textW, textH))
                                {
                                    audioChoice = (byte) (i1 + 1);
                                    bonusScore = 0;
                                    animState = 5;
                                    break;
                                }
                            }
                        }
                        break;
                    case 5:
                        // Phase 5 blinks the chosen item for frames 1 to 8, then acts on frame 9.
                        if (bonusScore < 9)
                        {
                            if (bonusScore % 2 == 0)
                            {
                                blinkOn = false;
                                break;
                            }
                            blinkOn = true;
                            break;
                        }
                        switch (audioChoice)
                        {
                            case 1:
                                resetGame();
                                MapData.saveGame();
                                loadWrappedText(loadingText, (short) 190);
                                bonusScore = 0;
                                break;
                            case 2:
                                difficulty = 2;
                                MapData.loadGame();
                                break;
                            case 3:
                                // Without the unlock flag, page 3 accepts only back.
                                if (paused)
                                {
                                    alternateFrame = 0;
                                    hasSavedLevel = true;
                                    loadWrappedText(wrappedLines[alternateFrame],
                                                    (short) 190);
                                    break;
                                }
                                hasSavedLevel = false;
                                break;
                            case 4:
                                nextStage = 17;
                                break;
                            case 5:
                                // Page 5 opens at the top of its text.
                                bossHp = 0;
                                break;
                        }
                        // animState stays at 5 while a page is shown; pages that lead back here
                        // set it to 4 themselves.
                        dirX = audioChoice;
                }
                return;
            case 1:
                // Page 1 reveals creditLines one character per frame. From the sixth line on, each
                // new line scrolls the text up by one lineHeight. creditLines needs at least one
                // line.
                if (textDone == false)
                {
                    charIndex++;
                    if (charIndex >= creditLines[lineIndex].length())
                    {
                        lineIndex++;
                        charIndex = 0;
                        if (lineIndex >= 6)
                        {
                            scrollY -= lineHeight;
                        }
                    }
                    // Once the index runs past the last line, it is pinned to the last line, shown
                    // in full, and the reveal stops.
                    if (lineIndex >= creditLines.length)
                    {
                        lineIndex = creditLines.length - 1;
                        charIndex = creditLines[lineIndex].length();
                        textDone = true;
                        return;
                    }
                }
                else
                {
                    if (fading == false)
                    {
                        // scrollY is kept between 0 and -(lines - 5) * lineHeight, which leaves 5
                        // lines in view. Example: 12 lines at 20 pixels gives a floor of -140.
                        // atBottom and atTop are true while scrolling down or up is still
                        // possible.
                        if (scrollY > -(creditLines.length - 5) * lineHeight)
                        {
                            atBottom = true;
                        }
                        else
                        {
                            atBottom = false;
                        }
                        if (scrollY < 0)
                        {
                            atTop = true;
                        }
                        else
                        {
                            atTop = false;
                        }
                        if ((wasKeyPressed(8192) ||
                             wasKeyPressed(256)) &&
                            scrollY > -(creditLines.length - 5) * lineHeight)
                        {
                            scrollY -= lineHeight;
                        }
                        if ((wasKeyPressed(4096) ||
                             wasKeyPressed(4)) && scrollY < 0)
                        {
                            scrollY += lineHeight;
                        }
                        // Touch zones span x 60 to 180. Touching y 165 to 230 scrolls up, and
                        // touching y 230 to 295 scrolls down.
                        if (isPointerInRect(60, 165, 120, 65) && scrollY < 0)
                        {
                            scrollY += lineHeight;
                        }
                        if (isPointerInRect(60, 230, 120, 65) &&
                            scrollY > -(creditLines.length - 5) * lineHeight)
                        {
                            scrollY -= lineHeight;
                        }
                        if (wasKeyPressed(65536) || isLeftSoftTapped() ||
                            wasKeyPressed(262144) ||
                            wasKeyPressed(32))
                        {
                            fading = true;
                        }
                    }
                    else
                    {
                        // Closing raises slideOffset by 10 per frame up to half the screen height
                        // before nextStage is set.
                        if (slideOffset < (screenHeight >> 1))
                        {
                            slideOffset += 10;
                            return;
                        }
                        slideOffset = screenHeight >> 1;
                        fading = false;
                        animFrame2 = 0;
                        nextStage = 4;
                        return;
                    }
                }
                break;
            case 2:
                nextStage = 6;
                return;
            case 3:
                if (paused == false)
                {
                    if (wasKeyPressed(131072) || isRightSoftTapped())
                    {
                        dirX = 0;
                        blinkOn = false;
                        animState = 4;
                        return;
                    }
                    break;
                }
                // This is the same reveal as page 1, but here bonusScore counts the characters
                // shown. It must be reset whenever new text is loaded.
                if (textDone == false)
                {
                    if (bonusScore >= creditLines[lineIndex].length())
                    {
                        lineIndex++;
                        bonusScore = 0;
                        if (lineIndex >= 6)
                        {
                            scrollY -= lineHeight;
                        }
                    }
                    if (lineIndex >= creditLines.length)
                    {
                        lineIndex = creditLines.length - 1;
                        bonusScore = creditLines[lineIndex].length();
                        textDone = true;
                        return;
                    }
                }
                else
                {
                    if (fading == false)
                    {
                        if (scrollY > -(creditLines.length - 5) * lineHeight)
                        {
                            atBottom = true;
                        }
                        else
                        {
                            atBottom = false;
                        }
                        if (scrollY < 0)
                        {
                            atTop = true;
                        }
                        else
                        {
                            atTop = false;
                        }
                        if ((wasKeyPressed(8192) ||
                             wasKeyPressed(256)) &&
                            scrollY > -(creditLines.length - 5) * lineHeight)
                        {
                            scrollY -= lineHeight;
                        }
                        if ((wasKeyPressed(4096) ||
                             wasKeyPressed(4)) && scrollY < 0)
                        {
                            scrollY += lineHeight;
                        }
                        if (isPointerInRect(60, 165, 120, 65) && scrollY < 0)
                        {
                            scrollY += lineHeight;
                        }
                        if (isPointerInRect(60, 230, 120, 65) &&
                            scrollY > -(creditLines.length - 5) * lineHeight)
                        {
                            scrollY -= lineHeight;
                        }
                        if (wasKeyPressed(16384) ||
                            wasKeyPressed(16))
                        {
                            // Left and right cycle wrappedLines through 0 to 4 with wrapping, so it
                            // needs 5 entries. Each switch restarts the reveal.
                            alternateFrame =
                                (byte) (alternateFrame > 0 ? alternateFrame - 1 : 4);
                            loadWrappedText(wrappedLines[alternateFrame], (short) 190);
                            bonusScore = 0;
                        }
                        if (wasKeyPressed(32768) ||
                            wasKeyPressed(64))
                        {
                            alternateFrame =
                                (byte) (alternateFrame < 4 ? alternateFrame + 1 : 0);
                            loadWrappedText(wrappedLines[alternateFrame], (short) 190);
                            bonusScore = 0;
                        }
                        if (wasKeyPressed(65536) ||
                            wasKeyPressed(262144) ||
                            wasKeyPressed(32) ||
                            isLeftSoftTapped())
                        {
                            fading = true;
                        }
                    }
                    else
                    {
                        if (slideOffset < (screenHeight >> 1))
                        {
                            slideOffset += 10;
                            return;
                        }
                        slideOffset = screenHeight >> 1;
                        fading = false;
                        animFrame2 = 0;
                        score = 0;
                        hitCount = 0;
                        healthPoints = 0;
                        bonus2 = 0;
                        bulletSpeed = 500;
                        for (int i1 = 0; i1 < slotValues.length; i1++)
                        {
                            slotValues[i1] = scoreValuesA[i1];
                        }
                        mode = 20;
                        nextStage = 8;
                        return;
                    }
                }
                break;
            case 5:
                // bossHp is the scroll offset of the current pageLines page. It runs from 0 down
                // to -(lines - 13) * lineHeight, with 13 lines in view. Example: a 20-line page at
                // 20 pixels per line floors at -140.
                if (bossHp > -(pageLines[pageIndex].length - 13) * lineHeight)
                {
                    canScrollDown = true;
                }
                else
                {
                    canScrollDown = false;
                }
                if (bossHp < 0)
                {
                    canScrollUp = true;
                }
                else
                {
                    canScrollUp = false;
                }
                if (wasKeyPressed(65536) ||
                    wasKeyPressed(32768) ||
                    wasKeyPressed(64) ||
                    isLeftSoftTapped())
                {
                    // Confirm and right step through pages 0 to 3 with wrapping, and any page
                    // change starts at the top.
                    pageIndex =
                        (byte) (pageIndex < 3 ? pageIndex + 1 : 0);
                    bossHp = 0;
                }
                if (wasKeyPressed(16384) || wasKeyPressed(16))
                {
                    pageIndex =
                        (byte) (pageIndex > 0 ? pageIndex - 1 : 3);
                    bossHp = 0;
                }
                if ((wasKeyPressed(8192) || wasKeyPressed(256)) &&
                    bossHp > -(pageLines[pageIndex].length - 13) * lineHeight)
                {
                    bossHp -= lineHeight;
                }
                if ((wasKeyPressed(4096) ||
                     wasKeyPressed(4)) && bossHp < 0)
                {
                    bossHp += lineHeight;
                }
                // The upper touch zone, y 10 to 160, scrolls up; the lower zone, y 160 to 310,
                // scrolls down.
                if (isPointerInRect(60, 10, 120, 150) && bossHp < 0)
                {
                    bossHp += lineHeight;
                }
                if (isPointerInRect(60, 160, 120, 150) &&
                    bossHp > -(pageLines[pageIndex].length - 13) * lineHeight)
                {
                    bossHp -= lineHeight;
                }
                if (wasKeyPressed(131072) || isRightSoftTapped())
                {
                    dirX = 0;
                    blinkOn = false;
                    animState = 4;
                    // The next visit starts on the first page.
                    pageIndex = 0;
                    return;
                }
                break;
            case 6:
                if (wasKeyPressed(131072) || isRightSoftTapped())
                {
                    dirX = 0;
                    blinkOn = false;
                    animState = 4;
                    return;
                }
                break;
            case 7:
                if (wasKeyPressed(16384) || wasKeyPressed(16) ||
                    wasKeyPressed(32768) || wasKeyPressed(64))
                {
                    // Any value at or below 0 becomes 1, and any other value becomes 0.
                    if (selection <= 0)
                    {
                        selection = 1;
                    }
                    else
                    {
                        selection = 0;
                    }
                }
                if (isPointerInRect(40, 40, 40, 40))
                {
                    selection = 0;
                }
                if (isPointerInRect(160, 40, 40, 40))
                {
                    selection = 1;
                }
                if (wasKeyPressed(65536) ||
                    wasKeyPressed(262144) ||
                    wasKeyPressed(32) ||
                    isLeftSoftTapped())
                {
                    // Choice 0 releases, then starts and resumes game.mid; choice 1 pauses, then
                    // releases. Either way the menu list comes back.
                    if (selection == 0)
                    {
                        releaseMusic();
                        startMusic("/Sound/game.mid", "audio/midi");
                        resumeMusic();
                    }
                    else
                    {
                        pauseMusic();
                        releaseMusic();
                    }
                    dirX = 0;
                    blinkOn = false;
                    animState = 4;
                }
                if (wasKeyPressed(131072) || isRightSoftTapped())
                {
                    dirX = 0;
                    blinkOn = false;
                    animState = 4;
                    return;
                }
                break;
            case 8:
                nextStage = 16;
                break;
        }
    }

    /**
     * Resets the reveal and scroll state so new text starts hidden, at the top. The text is
     * wrapped with font, charWidth and a fixed 190.
     */
    private void loadWrappedText(String s, short maxWidth)
    {
        charIndex = 0;
        lineIndex = 0;
        scrollY = 0;
        textDone = false;
        creditLines =
            TextRenderer.wrapText(s, font, charWidth, 190);
    }
}
