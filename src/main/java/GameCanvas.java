import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Canvas that also drives its own frame loop. The constructor starts a thread on this instance,
 * and run repaints it at a fixed rate.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Static fields outlive any single canvas. Settings, counters and inputEnabled carry over if a new
     * GameCanvas is created in the same VM.
     */
    private static GameMIDlet midlet;
    private static boolean loopRunning = true;
    private static boolean updateEnabled = true;
    private static boolean drawEnabled = true;
    private static int frameCount;
    private Random random = new Random();
    /**
     * Built once and shared by every instance. Face, style and size are the MIDP constants, so any
     * other constant set must still be a valid Font.getFont combination.
     */
    private static final Font cjkFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font font = cjkFont;
    /**
     * Field initializers run in declaration order, so font must stay above this line or the width
     * would be measured on null. This is the width of one full-width CJK character, measured once
     * at construction.
     */
    private int charWidth = font.stringWidth("\u6211");
    private int lineHeight = 20;
    private static int screenWidth;
    private static int screenHeight;
    private static ImageLoader imageLoader;
    private static long frameDelay = 80L;
    private static int keyMaskDown = 0;
    private static int keyMaskPressed = 0;
    private static int keyMaskReleased = 0;
    private static int keyMaskHeld = 0;
    private static int keyMaskPressedLast = 0;
    private static int keyMaskReleasedLast = 0;
    private static boolean inputEnabled = true;
    private int pointerX;
    private int pointerY;
    private boolean pointerMoved = false;
    private boolean pointerDown = false;
    private boolean pointerUp = false;
    private boolean pointerTapped = false;
    private byte exitMenuPage = 0;
    /**
     * Byte fields hold only -128..127. A stage, musicChoice or delaySpread past 127 wraps around to a
     * negative value.
     */
    private static byte gameState = 1;
    private static int logoFrame = 0;
    private static byte logoStep;
    public byte musicChoice;
    private byte delaySpread = 30;
    public static boolean levelSelectUnlocked = false;
    public static byte currentLevel;
    public static int score;
    public static int shotScore;
    public static int killScore;
    public static int bossScore;
    public static short playerLife;
    /**
     * This array and topScores both have fixed length 5, so any slot index must stay in 0..4.
     */
    public static short[] weaponAmmo = new short[5];
    public static byte grenadeCount;
    public static int[] topScores = new int[5];
    /**
     * Entry 0 is -1 in both tables. From entry 1 on, every value in maxAmmo is twice the one
     * in startAmmo, for example 150 and 300.
     */
    private static final short[] startAmmo = {-1, 100, 150, 300, 300};
    private static final short[] maxAmmo = {-1, 200, 300, 600, 600};
    private byte loadStep;
    private byte logoTimer;
    private Image[] logoImages;
    private static byte menuPage;
    private static byte menuCursor;
    private Image[] menuArt;
    private short titleX;
    private short[] menuOffsets = new short[2];
    private byte itemCount;
    /**
     * A static final with no initializer here must be assigned exactly once in a static
     * initializer, or the class does not compile.
     */
    private static final short[] menuPositions;
    private static final byte[][] menuLayout;
    private boolean blinkOn;
    /**
     * mainMenuTexts is static final and set during class initialization, which finishes before any
     * instance initializer runs. That is why this forward reference already sees its final length.
     */
    private short[] itemX = new short[mainMenuTexts.length];
    /**
     * This array has the same length as itemX, so both stay the same size as mainMenuTexts.
     */
    private byte[] itemSlideStep = new byte[mainMenuTexts.length];
    private static final String[] mainMenuTexts;
    private static final short[] itemSlideX;
    private int screenX;
    private int listTop;
    private int textW;
    private int textH;
    private boolean fading;
    private boolean initialized;
    private int slideOffset;
    private int barBottom;
    private final String[] contactLines = {
        "示例游戏",
        "工作室",
        "客服电话：",
        "000-00000000",
        "客服邮箱：",
        "service@studio.example"
    };
    /**
     * There are four entries, the same as the four rows of pageLines, and entry 0 is empty. Inside
     * each text, '@' separates the individual items.
     */
    private final String[] helpTexts = {
        "",
        "游戏说明：@　　恐怖组织在一座小岛上，研究生产一种威力极强的生化武器，以达到他们称霸一方的野心。为了粉碎恐怖组织称霸的野心，国际联合反恐小组派出了一名代号为“夜鹰”的最顶尖的特种兵来执行一次大胆的拯救行动。",
        "按键说明：@　　方向键上／数字键２：向上移动@　　方向键下／数字键８：向下移动@　　方向键左／数字键４：向左移动@　　方向键右／数字键６：向右移动@　　数字键１：向左上移动@　　数字键３：向右上移动@　　数字键７：向左下移动@　　数字键９：向右下移动@　　确定键／数字键５：开启（关闭）射击@　　数字键＊：切换武器@　　数字键０：投掷手雷@　　方向键连按2次：翻滚（如33）",
        "武器介绍：@M16-A：常规武器，子弹无数量限制。@火焰喷射器：持续性的伤害是它的特点，但是射程较近。@喷子：强大的杀伤力带给它无与伦比的威力，但是射程较近。@转轮机枪：高射速让它傲立于武器的射速榜首，再加上不弱的杀伤力使它成为了骇人的杀手，缺点是弹药消耗过快。@霰弹枪：论威力它只能排在倒数第二位，但是超广的射击范围是其他武器所不及的。@面包：可恢复生命20%。@烤鸡：可恢复生命50%。@奶酪：可恢复生命30%。"
    };
    /**
     * Only the outer array exists at construction. Each of the four rows is null until it is
     * assigned.
     */
    private String[][] pageLines = new String[4][];
    private byte pageIndex;
    private short pageScroll;
    private boolean canScrollDown;
    private boolean canScrollUp;
    private byte menuPhase;
    private short animOffset;
    private byte selectedLevel;
    private boolean playingChosenLevel;
    private int menuTimer;
    private byte cutscenePhase;
    private Image[] cartoonImages;
    private Player2 boat0;
    private Player2 boat1;
    private Player2 helicopterSprite;
    private Player2 cargoSprite;
    private Player2 boatEffect;
    private Player2 cargoEffect;
    private Player2[] effectPool;
    private int bgX1;
    private int bgX2;
    private int fgX1;
    private int fgX2;
    private int frameIndex;
    private int[][] pathPoints;
    private int[][] convoyPath;
    private String[] messageLines;
    private int boardX;
    private int boardY;
    private int crosshairX;
    private int crosshairY;
    private int pathIndex;
    private static final int[][] levelPoints;
    private int[][] waypoints;
    private String loadingText;
    private String[] wrappedLines;
    private String controlsText;
    private boolean crosshairMoving;
    private boolean buttonPressed;
    private boolean briefingShown;
    private String[] creditLines;
    private int lineIndex;
    private int scrollY;
    private int charIndex;
    private boolean textDone;
    private boolean atTop;
    private boolean atBottom;
    private Image[] boardImages;
    private Image[] uiImages;
    private int grenadeHudX;
    private int weaponHudX;
    private int dropX;
    private int dropY;
    private int dropStepX;
    private int dropStepY;
    private boolean dropFalling;
    private int weaponButtonX;
    private int weaponButtonY;
    private int throwButtonX;
    private int throwButtonY;
    private int buttonWidth;
    private int buttonHeight;
    private boolean active;
    private boolean pauseMenuOpen;
    private byte pauseItem;
    private byte pauseCursor;
    private static final String[] menuItems;
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    private int cursorWidth;
    private int cursorHeight;
    private static final short[][] cursorPositions;
    private static final short[][] bossStats;
    private boolean failedShown;
    private boolean freeLevelAssets;
    private boolean needsRedraw;
    private int counterValue;
    private byte tallyPhase;
    private Image[] endImages;
    private byte endPhase;
    private int endTimer;
    private short backgroundX;
    private short backgroundY;
    private short creditsX;
    private short creditsY;
    private byte completeTextShown;
    private String completeText;
    private static final int[] levelCounts;
    private MapData gameMap;
    private Player2[] enemies;
    private Player2[] spriteTemplates;
    private int spriteCount;
    private boolean tapArmedUp;
    private boolean tapArmedDown;
    private boolean tapArmedRight;
    private boolean tapArmedLeft;
    private boolean tapArmedDownRight;
    private boolean tapArmedUpRight;
    private boolean tapArmedDownLeft;
    private boolean tapArmedUpLeft;
    private byte tapTimerUp;
    private byte tapTimerDown;
    private byte tapTimerRight;
    private byte tapTimerLeft;
    private byte tapTimerDownRight;
    private byte tapTimerUpRight;
    private byte tapTimerDownLeft;
    private byte tapTimerUpLeft;
    private Enemy[] actorShotTemplates;
    private Enemy[] actorShots;
    private byte currentSlot;
    private Effect grenade;
    private static final byte[] grenadeArcSteps;
    private Projectile[] effectTemplates;
    private Projectile[] effects;
    private byte strikeDamage;
    private byte flyerContactDamage;
    private Enemy[] enemyShotTemplates;
    private Enemy[] enemyShots;
    private byte bossContactDamage;
    private static final byte[][] animTable;
    private static final int[][] damageTable;
    private boolean actorLocked;
    private Door[] itemTemplates;
    private Door[] items;
    /**
     * There is no initializer here, so this field and bestTimes are null until something assigns
     * them.
     */
    private static int[][] highScores;
    private static int[][] bestTimes;
    private Rect camera;
    private WorldController collider;
    private int angle;
    private int angleStep;
    private int radius;
    private byte inputState;
    private static final byte[][][] bodyOffsets;
    private static final byte[][] headOffsets;
    private static final byte[][] animOffsets;
    private static final byte[][] ringOffsets;
    private static final byte[][] spellOffsets;
    private static final byte[][] beamOffsets;
    private static final byte[][] twinShotOffsetsA;
    private static final byte[][] twinShotOffsetsB;
    private static final short[][][] waveTable;
    private byte enemiesRemaining;
    private byte baseRows;
    private byte extraRows;
    private byte entriesPerRow;
    private boolean waveSetupPending;
    private byte maxActive;
    private byte[][] activeSlots;
    private byte activeCount;
    private byte flyerCount;
    private Player musicPlayer;
    /**
     * This is null until it is obtained from a Player, so any volume change before then has
     * nothing to act on.
     */
    private VolumeControl volumeControl;
    private static byte musicVolume;
    private boolean musicStarted;

    static {
        // 标题字 m6..m9 的横向位置, 以及每个字上闪光 m15 的偏移
        menuPositions = new short[] { 0, 30, 60, 90 };
        menuLayout = new byte[][] { { 18, -4 }, { 18, -4 }, { 18, -4 }, { 18, -4 } };
        mainMenuTexts = new String[] { "新游戏", "继续游戏", "选择关卡", "更多游戏", "游戏帮助", "高分榜", "音乐设置", "退出游戏" };
        // 菜单项滑入的横坐标, 最后一项是屏幕中心
        itemSlideX = new short[] { -60, 0, 60, 100, 120 };
        // 任务地图上五个任务点的位置(相对地图左上角)
        levelPoints = new int[][] { { 40, 40 }, { 90, 70 }, { 140, 50 }, { 160, 110 }, { 100, 110 } };
        menuItems = new String[] { "继续游戏", "游戏帮助", "音乐设置", "返回菜单" };
        cursorPositions = new short[][] { { 96, 70 }, { 96, 130 }, { 96, 190 }, { 96, 250 } };
        bossStats = new short[][] { { 30, 60 }, { 30, 120 }, { 30, 180 }, { 30, 240 } };
        // 地图1-4的图块数量(地板, 竖墙, 横墙); 地图5用地图4的图块
        levelCounts = new int[] { 3, 3, 3, 3 };
        // 手雷抛物线每步的高度变化
        grenadeArcSteps = new byte[] { -8, -6, -4, -2, 0, 2, 4, 6, 8 };
        // 每关载入的精灵类型: 主角, 血包箱, 两种士兵(5 也是 spawnShot 的模板), 弹药箱, 本关BOSS
        animTable = new byte[][] {
                { 0, 2, 5, 6, 8, 19 },
                { 0, 2, 5, 6, 8, 18 },
                { 0, 2, 5, 6, 8, 15 },
                { 0, 2, 5, 6, 8, 20 },
                { 0, 2, 5, 6, 8, 21 } };
        // 每种精灵的默认值(地图数据为-1时): 类型, rangeX, rangeY(士兵接近的横纵距离), 移动方式, 计时
        damageTable = new int[][] {
                { 0, 0, 0, 0, 20 }, { 1, 0, 0, 0, 30 }, { 2, 0, 0, 0, 30 }, { 3, 0, 0, 0, 30 },
                { 4, 0, 0, 0, 30 }, { 5, 60, 60, 1, 20 }, { 6, 80, 80, 0, 30 }, { 7, 0, 0, 0, 30 },
                { 8, 0, 0, 0, 30 }, { 9, 0, 0, 0, 30 }, { 10, 0, 0, 0, 30 }, { 11, 0, 0, 0, 30 },
                { 12, 0, 0, 0, 30 }, { 13, 60, 60, 1, 20 }, { 14, 60, 60, 1, 20 }, { 15, 100, 100, 0, 20 },
                { 16, 60, 60, 1, 20 }, { 17, 60, 60, 1, 20 }, { 18, 100, 100, 0, 20 }, { 19, 100, 100, 0, 20 },
                { 20, 100, 100, 0, 20 }, { 21, 100, 100, 0, 20 } };
        // 敌人子弹的出发点(相对精灵锚点, 锚点在脚下中间): 五方向 8,6,4,9,7; 八方向 8,2,6,4,9,3,7,1
        // BOSS 左右两路导弹
        bodyOffsets = new byte[][][] {
                { { -10, -4 }, { 20, -24 }, { -24, -24 }, { 16, -8 }, { -20, -8 } },
                { { 10, -4 }, { 24, -16 }, { -20, -16 }, { 20, -4 }, { -16, -4 } } };
        // BOSS 炮弹
        headOffsets = new byte[][] { { 0, -8 }, { 24, -30 }, { -24, -30 }, { 18, -12 }, { -18, -12 } };
        // BOSS 投掷的四个姿势
        animOffsets = new byte[][] { { -16, -32 }, { 16, -32 }, { -8, -40 }, { 8, -40 } };
        // 士兵的枪口
        ringOffsets = new byte[][] { { 3, -6 }, { -3, -22 }, { 10, -14 }, { -10, -14 }, { 8, -8 }, { 8, -20 }, { -8, -8 }, { -8, -20 } };
        spellOffsets = ringOffsets;
        // 车辆的炮口, 以及左右两门炮
        beamOffsets = new byte[][] { { 0, -2 }, { 0, -22 }, { 16, -12 }, { -16, -12 }, { 12, -4 }, { 12, -20 }, { -12, -4 }, { -12, -20 } };
        twinShotOffsetsA = new byte[][] { { -8, -2 }, { -8, -22 }, { 16, -16 }, { -16, -16 }, { 6, -2 }, { 6, -22 }, { -16, -10 }, { -16, -14 } };
        twinShotOffsetsB = new byte[][] { { 8, -2 }, { 8, -22 }, { 16, -8 }, { -16, -8 }, { 16, -10 }, { 16, -14 }, { -6, -2 }, { -6, -22 } };
        // 道具: 血包(面包, 烤鸡, 奶酪)的回血量, 子弹箱给武器1-4的子弹数(第1列)
        bestTimes = new int[][] { { 0, 100 }, { 0, 250 }, { 0, 150 } };
        highScores = new int[][] { { 0, 50 }, { 0, 75 }, { 0, 150 }, { 0, 150 } };
        // 每关的敌人波次, 每扇门一段: 击杀数, 间隔帧, 每次个数, 同时最多, 行起点, 行数, 每行条数;
        // 每条: 模板, 状态(4 走进来), 朝向, 移动方式(2), 动画, x 范围, y 范围, 行走帧数范围
        // 新敌人只能放进已死敌人的位置, 所以要先打死地图上的士兵
        // 关卡1-4 (地图2-5) 都向上走: 门在 y 944 和 464, 敌人从门下向下走出
        short[][] upward = {
                { 4, 15, 1, 2, 0, 1, 2, 5, 4, 8, 2, 2, 40, 201, 1010, 1041, 4, 10, 6, 4, 8, 2, 2, 40, 201, 1010, 1041, 4, 10 },
                { 5, 15, 1, 3, 0, 1, 2, 5, 4, 8, 2, 2, 40, 201, 530, 561, 4, 10, 6, 4, 8, 2, 2, 40, 201, 530, 561, 4, 10 } };
        waveTable = new short[][][] {
                { // 关卡0 (地图1, 向右走): 门在 x 464 和 944, 敌人从门边向左走出
                        { 4, 15, 1, 2, 0, 1, 2, 5, 4, 4, 2, 14, 400, 431, 60, 281, 4, 10, 6, 4, 4, 2, 17, 400, 431, 60, 281, 4, 10 },
                        { 5, 15, 1, 3, 0, 1, 2, 5, 4, 4, 2, 14, 880, 911, 60, 281, 4, 10, 6, 4, 4, 2, 17, 880, 911, 60, 281, 4, 10 } },
                upward, upward, upward, upward };
        // 音乐音量 (VolumeControl 的 0..100), 全音量
        musicVolume = 100;
    }

    public GameCanvas(GameMIDlet parent) {
        // Each row is one {x, y} pair, 38 rows in all. The last two rows are identical, so
        // stepping onto the final row does not move the point.
        pathPoints = new int[38][];
        pathPoints[0] = new int[] { -40, 160 };
        pathPoints[1] = new int[] { -20, 160 };
        pathPoints[2] = new int[] { 0, 160 };
        pathPoints[3] = new int[] { 20, 160 };
        pathPoints[4] = new int[] { 40, 160 };
        pathPoints[5] = new int[] { 60, 160 };
        pathPoints[6] = new int[] { 80, 160 };
        pathPoints[7] = new int[] { 100, 160 };
        pathPoints[8] = new int[] { 120, 160 };
        pathPoints[9] = new int[] { 140, 160 };
        pathPoints[10] = new int[] { 160, 160 };
        pathPoints[11] = new int[] { 180, 165 };
        pathPoints[12] = new int[] { 200, 170 };
        pathPoints[13] = new int[] { 220, 175 };
        pathPoints[14] = new int[] { 240, 180 };
        pathPoints[15] = new int[] { 220, 185 };
        pathPoints[16] = new int[] { 200, 190 };
        pathPoints[17] = new int[] { 180, 195 };
        pathPoints[18] = new int[] { 170, 195 };
        pathPoints[19] = new int[] { 160, 195 };
        pathPoints[20] = new int[] { 150, 195 };
        pathPoints[21] = new int[] { 140, 195 };
        pathPoints[22] = new int[] { 130, 195 };
        pathPoints[23] = new int[] { 120, 195 };
        pathPoints[24] = new int[] { 110, 195 };
        pathPoints[25] = new int[] { 100, 195 };
        pathPoints[26] = new int[] { 95, 195 };
        pathPoints[27] = new int[] { 90, 195 };
        pathPoints[28] = new int[] { 85, 195 };
        pathPoints[29] = new int[] { 80, 195 };
        pathPoints[30] = new int[] { 84, 195 };
        pathPoints[31] = new int[] { 88, 195 };
        pathPoints[32] = new int[] { 92, 195 };
        pathPoints[33] = new int[] { 94, 195 };
        pathPoints[34] = new int[] { 96, 195 };
        pathPoints[35] = new int[] { 98, 195 };
        pathPoints[36] = new int[] { 100, 195 };
        pathPoints[37] = new int[] { 100, 195 };
        // Rows differ in length. Rows 0 to 6 hold four ints, and rows 7 to 22 hold six with -500,
        // -500 in the middle. Code reading a row must go by its length, not assume one fixed
        // shape.
        convoyPath = new int[23][];
        convoyPath[0] = new int[] { 100, 195, 250, 120 };
        convoyPath[1] = new int[] { 100, 195, 230, 130 };
        convoyPath[2] = new int[] { 100, 195, 210, 140 };
        convoyPath[3] = new int[] { 100, 195, 190, 150 };
        convoyPath[4] = new int[] { 100, 195, 170, 160 };
        convoyPath[5] = new int[] { 100, 195, 150, 170 };
        convoyPath[6] = new int[] { 100, 195, 130, 180 };
        convoyPath[7] = new int[] { 90, 195, -500, -500, 100, 180 };
        convoyPath[8] = new int[] { 80, 195, -500, -500, 120, 170 };
        convoyPath[9] = new int[] { 70, 195, -500, -500, 140, 160 };
        convoyPath[10] = new int[] { 60, 195, -500, -500, 160, 150 };
        convoyPath[11] = new int[] { 50, 195, -500, -500, 180, 140 };
        convoyPath[12] = new int[] { 40, 195, -500, -500, 200, 140 };
        convoyPath[13] = new int[] { 30, 195, -500, -500, 220, 150 };
        convoyPath[14] = new int[] { 20, 195, -500, -500, 240, 160 };
        convoyPath[15] = new int[] { 10, 195, -500, -500, 260, 170 };
        convoyPath[16] = new int[] { 0, 195, -500, -500, 280, 180 };
        convoyPath[17] = new int[] { -10, 195, -500, -500, 300, 190 };
        convoyPath[18] = new int[] { -20, 195, -500, -500, 320, 200 };
        convoyPath[19] = new int[] { -30, 195, -500, -500, 340, 210 };
        convoyPath[20] = new int[] { -40, 195, -500, -500, 360, 220 };
        convoyPath[21] = new int[] { -50, 195, -500, -500, 380, 230 };
        convoyPath[22] = new int[] { -60, 195, -500, -500, 400, 240 };
        messageLines = new String[] { "\u6307\u6325\u4e2d\u5fc3\uff1a\u591c\u9e70\uff0c\u4f60\u8fd9\u6b21\u7684\u4efb\u52a1\u5341\u5206\u7684\u8270\u5de8\u4e14\u5371\u9669\uff0c\u800c\u4e14\u53ea\u6709\u4f60\u4e00\u4e2a\u4eba\u6765\u6267\u884c\uff0c\u4eba\u591a\u53cd\u800c\u4f1a\u66b4\u9732\u6211\u4eec\uff0c\u603b\u90e8\u5df2\u7ecf\u6d3e\u4e86\u51e0\u4e2a\u4f6f\u653b\u5c0f\u7ec4\u505a\u5047\u767b\u5f55\u6765\u8ff7\u60d1\u654c\u4eba\uff0c\u4ee5\u51cf\u8f7b\u4f60\u767b\u9646\u65f6\u7684\u538b\u529b\uff0c\u5230\u4e86\u5c9b\u4e0a\u540e\u5c31\u53ea\u6709\u9760\u4f60\u81ea\u5df1\u4e86\uff0c\u795d\u4f60\u597d\u8fd0\uff01", "\u6ce8\u610f\uff01\uff01\u6211\u4eec\u7684\u96f7\u8fbe\u4fa6\u6d4b\u5230\u6709\u98de\u5f39\u5411\u4f60\u7684\u65b9\u4f4d\u98de\u8fc7\u6765\uff0c\u770b\u6765\u4f60\u5df2\u7ecf\u88ab\u53d1\u73b0\u4e86\uff0c\u5b83\u901f\u5ea6\u5f88\u5feb\uff0c\u5c0f\u5fc3\uff01\uff01" };
        loadingText = "\u884c\u52a8\u6982\u8ff0\uff1a\u3000@\u3000\u3000\u6050\u6016\u7ec4\u7ec7\u5728\u4e00\u5ea7\u5c0f\u5c9b\u4e0a\uff0c\u7814\u7a76\u751f\u4ea7\u4e00\u79cd\u5a01\u529b\u6781\u5f3a\u7684\u751f\u5316\u6b66\u5668\uff0c\u4ee5\u8fbe\u5230\u4ed6\u4eec\u79f0\u9738\u4e00\u65b9\u7684\u91ce\u5fc3\u3002\u4e3a\u4e86\u7c89\u788e\u6050\u6016\u7ec4\u7ec7\u79f0\u9738\u7684\u91ce\u5fc3\uff0c\u56fd\u9645\u8054\u5408\u53cd\u6050\u5c0f\u7ec4\u6d3e\u51fa\u4e86\u4e00\u540d\u4ee3\u53f7\u4e3a\u201c\u591c\u9e70\u201d\u7684\u6700\u9876\u5c16\u7684\u7279\u79cd\u5175\u6765\u6267\u884c\u4e00\u6b21\u5927\u80c6\u7684\u62ef\u6551\u884c\u52a8\u3002";
        wrappedLines = new String[] { "\u4efb\u52a13\uff1a\u5f3a\u884c\u7a81\u7834\u3000@\u3000\u3000\u5e72\u5f97\u597d\u591c\u9e70\uff0c\u654c\u4eba\u770b\u6765\u88ab\u4f60\u641e\u6655\u4e86\uff0c\u4e0d\u8fc7\u4ed6\u4eec\u597d\u50cf\u4e5f\u5df2\u7ecf\u6e10\u6e10\u660e\u767d\u4e86\u6211\u4eec\u7684\u653b\u51fb\u90e8\u961f\u53ea\u6709\u4f60\u4e00\u4e2a\u4eba\uff0c\u5e76\u4e14\u5728\u79bb\u4f60\u73b0\u5728\u7684\u4f4d\u7f6e2\u516c\u91cc\u7684\u5730\u65b9\u7ec4\u7ec7\u4e86\u4e00\u9053\u5f3a\u5927\u7684\u9632\u7ebf\uff0c\u4f60\u8981\u52a0\u5feb\u901f\u5ea6\uff0c\u5728\u4ed6\u4eec\u7684\u9632\u7ebf\u8fd8\u6ca1\u6709\u5b8c\u5168\u6210\u5f62\u4e4b\u524d\u51b2\u8fc7\u53bb\uff0c\u795d\u4f60\u597d\u8fd0\uff01", "\u4efb\u52a12\uff1a\u6df1\u5165\u8179\u5730\u3000@\u3000\u3000\u4f60\u5df2\u7ecf\u6210\u529f\u7684\u7a81\u7834\u4e86\u654c\u4eba\u7684\u7b2c\u4e00\u9053\u9632\u7ebf\uff0c\u63a5\u4e0b\u6765\u4f60\u5c06\u4f1a\u9762\u5bf9\u654c\u4eba\u66f4\u52a0\u75af\u72c2\u7684\u653b\u51fb\uff0c\u7ee7\u7eed\u8fc2\u56de\u524d\u8fdb\uff0c\u8ff7\u60d1\u654c\u4eba\uff0c\u6211\u4eec\u4f1a\u7ee7\u7eed\u628a\u6700\u65b0\u7684\u60c5\u62a5\u4f20\u9001\u7ed9\u4f60\u3002", "\u4efb\u52a11\uff1a\u6025\u901f\u524d\u8fdb\u3000@\u3000\u3000\u4f60\u73b0\u5728\u8981\u8fc5\u901f\u5411\u5185\u9646\u63a8\u8fdb\uff0c\u5bfb\u627e\u654c\u4eba\u7684\u636e\u70b9\uff0c\u5c3d\u53ef\u80fd\u591a\u7684\u7834\u574f\u654c\u4eba\u7684\u8bbe\u65bd\uff0c\u4ee5\u524a\u51cf\u654c\u4eba\u7684\u6218\u6597\u529b\u91cf\uff01", "\u4efb\u52a14\uff1a\u7834\u574f\u636e\u70b9\u3000@\u3000\u3000\u597d\u6781\u4e86\uff0c\u4ed6\u4eec\u90a3\u6240\u8c13\u575a\u56fa\u7684\u9632\u7ebf\u5c31\u8fd9\u4e48\u88ab\u4f60\u6495\u5f00\u4e86\uff0c\u654c\u4eba\u90a3\u81ea\u4ee5\u4e3a\u806a\u660e\u7684\u505a\u6cd5\u53cd\u800c\u66b4\u9732\u4e86\u4ed6\u4eec\u7684\u8001\u5de2\uff0c\u6211\u4eec\u5df2\u7ecf\u53d1\u73b0\u4e86\u4ed6\u4eec\u5236\u9020\u751f\u5316\u6b66\u5668\u7684\u5730\u65b9\uff0c\u5c31\u5728\u4f60\u7684\u6b63\u5317\u65b9\u5411\u6709\u4e00\u5ea7\u5c0f\u9547\uff0c\u63a5\u4e0b\u6765\u5c31\u770b\u4f60\u7684\u4e86\uff01", "\u4efb\u52a15\uff1a\u6700\u540e\u7684\u653b\u51fb\u3000@\u3000\u3000\u5f88\u597d\uff0c\u4f60\u5df2\u7ecf\u6210\u529f\u7834\u5f00\u4e86\u4ed6\u4eec\u636e\u70b9\u7684\u9632\u5fa1\uff0c\u654c\u4eba\u4e5f\u5df2\u7ecf\u4e71\u4e86\u9635\u811a\uff0c\u6b63\u5728\u614c\u4e71\u7684\u64a4\u9000\uff0c\u63a5\u4e0b\u6765\u8fd8\u6709\u6700\u540e\u4e00\u4e2a\u4efb\u52a1\uff0c\u90a3\u5c31\u662f\u914d\u5408\u7a7a\u4e2d\u652f\u63f4\u6467\u6bc1\u8fd9\u91cc\uff0c\u628a\u8fd9\u9897\u6bd2\u7624\u6c38\u8fdc\u7684\u6316\u53bb\uff01" };
        controlsText = "\u3000\u3000\u6211\u4eec\u5728\u5c9b\u4e0a\u7ed9\u4f60\u6295\u653e\u4e86\u5927\u91cf\u7684\u5f39\u836f\u8865\u7ed9\u4ee5\u4f9b\u4f60\u4f7f\u7528\uff0c\u4e00\u5b9a\u8981\u8bb0\u4f4f\u64cd\u4f5c\u65b9\u6cd5\uff1a1\u30013\u30017\u30019\u53ca2\u30014\u30016\u30018\u952e\u53ef\u63a7\u5236\u4f60\u4e0d\u540c\u7684\u884c\u8d70\u65b9\u5411\uff0c\u53cc\u51fb\u884c\u8d70\u65b9\u5411\u53ef\u5411\u8be5\u65b9\u5411\u7ffb\u6eda\uff0c\u7ffb\u6eda\u53ef\u4ee5\u8eb2\u907f\u654c\u4eba\u7684\u653b\u51fb\uff0c\u63095\u952e\u5c04\u51fb\uff0c\u518d\u6309\u4e00\u4e0b5\u952e\u505c\u6b62\u5c04\u51fb\uff0c*\u53f7\u952e\u662f\u5207\u6362\u6b66\u5668\uff0c\u63090\u952e\u53ef\u6295\u63b7\u51fa\u624b\u96f7\uff0c\u6b66\u5668\u5f39\u836f\u548c\u8865\u7ed9\u53ef\u4ee5\u4ece\u5c9b\u4e0a\u5bfb\u627e\u83b7\u5f97\uff0c\u795d\u4f60\u597d\u8fd0\uff01";
        active = true;
        pauseMenuOpen = false;
        dialogX = 70;
        dialogY = 100;
        dialogWidth = 100;
        dialogHeight = 120;
        cursorWidth = 46;
        cursorHeight = 15;
        failedShown = false;
        freeLevelAssets = false;
        needsRedraw = false;
        completeText = "\u4efb\u52a1\u5b8c\u6210\uff01";
        strikeDamage = 30;
        flyerContactDamage = 50;
        bossContactDamage = 100;
        baseRows = 0;
        extraRows = 0;
        entriesPerRow = 0;
        waveSetupPending = true;
        maxActive = 0;
        musicPlayer = null;
        musicStarted = true;
        midlet = parent;
        // This runs before the size is read. getWidth and getHeight then report the full-screen
        // area rather than the area left beside any system UI.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The image loader must exist before loadLogoImages, and both come before the thread starts. The
        // first frame can then paint with them in place.
        imageLoader = new ImageLoader();
        loadLogoImages();
        // The thread is started as the very last step. run then sees every field above already
        // assigned, even though this escapes the constructor.
        new Thread(this).start();
    }

    /**
     * The frame loop runs until loopRunning is false. Nothing here sets it false, so stopping depends
     * on code elsewhere clearing it.
     */
    public void run() {
        // Repaint once per frame and sleep away the rest of the frame time.
        while (loopRunning) {
            long frameStart = System.currentTimeMillis();
            // serviceRepaints blocks until the pending paint has finished. frameTime therefore
            // covers the full paint, not just the request.
            repaint();
            serviceRepaints();
            long frameTime = System.currentTimeMillis() - frameStart;
            // The sleep fills the rest of the frame. With an 80 ms delay, a 30 ms frame sleeps 50
            // ms. A frame taking 80 ms or more skips the sleep and the next frame starts at once,
            // so slow paints lower the frame rate without any catch-up.
            if (frameTime < frameDelay) {
                try {
                    Thread.sleep(frameDelay - frameTime);
                } catch (InterruptedException e) {
                    // An interrupt is only printed. The loop carries on, so interrupting this
                    // thread does not stop it; only loopRunning going false does.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs both halves of the game loop: while updateEnabled is true the current state is advanced one
     * frame, then, while drawEnabled is true, the same state is drawn. Each state value owns one
     * screen, and states move on only by assigning gameState inside this method.
     */
    protected final void paint(Graphics graphics) {
        if (updateEnabled) {
            // In buffered mode the masks gathered since the previous frame are copied into the
            // prev fields and the live masks cleared. A press or release is therefore latched into
            // one frame's snapshot and not seen again on the next frame.
            if (inputEnabled) {
                keyMaskPressedLast = keyMaskPressed;
                keyMaskReleasedLast = keyMaskReleased;
                keyMaskHeld = keyMaskDown;
                keyMaskPressed = 0;
                keyMaskReleased = 0;
                pointerTapped = pointerDown;
                clearPointerFlags();
            } else {
                clearKeys();
                clearPointerFlags();
            }
            frameCount++;
            switch (gameState) {
                case 0:
                    // logo sequence, each step ends on a key or after 30 frames
                    logoTimer++;
                    switch (logoStep) {
                        case 0:
                            if (!wasKeyPressed(-1) && logoTimer < 30) {
                                break;
                            }
                            logoTimer = 0;
                            logoStep = 1;
                            break;
                        case 1:
                            if (!wasKeyPressed(-1) && logoTimer < 30) {
                                break;
                            }
                            logoTimer = 0;
                            logoStep = 2;
                            break;
                        case 2:
                            if (!wasKeyPressed(-1) && logoTimer < 30) {
                                break;
                            }
                            logoTimer = 0;
                            gameState = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    // Both checks run in the same frame. If keys from both groups are down at
                    // once, the second check overwrites musicChoice with 1. musicChoice 0 plays
                    // music in later loading steps; 1 keeps it stopped.
                    if (wasKeyPressed(65536) || isLeftSoftTapped() || wasKeyPressed(262144) || wasKeyPressed(32)) {
                        loadStep = 0;
                        musicChoice = 0;
                        gameState = 0;
                    }
                    if (!wasKeyPressed(131072) && !isRightSoftTapped()) {
                        break;
                    }
                    loadStep = 0;
                    musicChoice = 1;
                    gameState = 0;
                    break;
                case 2:
                    // menu loading, one step per frame
                    loadStep++;
                    switch (loadStep) {
                        case 1:
                            MapData.loadGame();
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
                            // freeLevelAssets is set when leaving play for the menu. Level data is
                            // freed here once, and the flag is cleared so a later menu load does
                            // not repeat it.
                            if (freeLevelAssets) {
                                unloadGameAssets();
                                freeLevelAssets = false;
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
                            // currentLevel 0 means no saved progress, so only the first start option is
                            // offered. Any other level offers option 2.
                            if (currentLevel == 0) {
                                menuCursor = 1;
                                break;
                            }
                            menuCursor = 2;
                            break;
                        case 20:
                            {
                                animOffset = (short) (screenHeight >> 1);
                                titleX = (short) screenWidth;
                                menuArt[1].getHeight();
                                // A shift binds more loosely than a minus, so this is (screenWidth
                                // - width) / 2, which centres the image. For example, a 240 px
                                // canvas and a 100 px image give x = 70.
                                menuOffsets[0] = (short) (screenWidth - menuArt[5].getWidth() >> 1);
                                menuOffsets[1] = (short) (screenHeight >> 3);
                                for (int n = 0; n < itemX.length; n++) {
                                    // Every menu item starts one button width left of the screen
                                    // edge, fully hidden, and slides in from there.
                                    itemX[n] = (short) (0 - menuArt[10].getWidth());
                                }
                                for (int n = 0; n < itemSlideStep.length; n++) {
                                    itemSlideStep[n] = 0;
                                }
                                screenX = screenWidth - menuArt[10].getWidth() >> 1;
                                listTop = 110;
                                textW = menuArt[10].getWidth();
                                textH = menuArt[10].getHeight();
                                System.out.println(new StringBuffer(" X:").append(screenX).append(" Y:")
                                        .append(listTop).append(" W:").append(textW).append(" H:").append(textH)
                                        .toString());
                                break;
                            }
                        case 25:
                            // Music is restarted from the start of the file whenever the menu
                            // loads, but only if music was chosen at the sound prompt.
                            if (musicChoice == 0) {
                                releaseMusic();
                                startMusic("/Sound/game.mid", "audio/midi");
                                resumeMusic();
                            } else {
                                pauseMusic();
                                releaseMusic();
                            }
                            playingChosenLevel = false;
                            menuTimer = 0;
                            menuPhase = 0;
                            menuPage = 0;
                            gameState = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    updateMainMenu();
                    break;
                case 4:
                    loadCutscene();
                    break;
                case 5:
                    updateCutscene();
                    break;
                case 6:
                    initLevelDecor();
                    break;
                case 7:
                    {
                        // marker moves along the path, then the story text is typed out
                        if (crosshairMoving) {
                            // The final path point gets a finer approach than the points leading
                            // to it.
                            if (pathIndex != levelPoints.length - 1) {
                                // Each frame covers a quarter of the remaining gap. Integer
                                // division stops moving the marker once the gap is under 4 px, so
                                // the ±3 tolerance below is what lets pathIndex advance. For
                                // example, a 40 px gap shrinks 40, 30, 23, 18, 14, 11, 9, 7, 6, 5,
                                // 4, 3 and then stays at 3.
                                crosshairX += (waypoints[pathIndex][0] - crosshairX) / 4;
                                crosshairY += (waypoints[pathIndex][1] - crosshairY) / 4;
                                if (crosshairX == waypoints[pathIndex][0] || crosshairX == waypoints[pathIndex][0] - 3
                                        || crosshairX == waypoints[pathIndex][0] + 3 && crosshairY == waypoints[pathIndex][1]
                                        || crosshairY == waypoints[pathIndex][1] - 3 || crosshairY == waypoints[pathIndex][1] + 3) {
                                    pathIndex++;
                                }
                            } else {
                                // Halving stalls at a 1 px gap, so this point uses a ±1 tolerance.
                                // For example, 9 becomes 5, 3, 2, 1.
                                crosshairX += (waypoints[pathIndex][0] - crosshairX) / 2;
                                crosshairY += (waypoints[pathIndex][1] - crosshairY) / 2;
                                if (crosshairX == waypoints[pathIndex][0] || crosshairX == waypoints[pathIndex][0] - 1
                                        || crosshairX == waypoints[pathIndex][0] + 1 && crosshairY == waypoints[pathIndex][1]
                                        || crosshairY == waypoints[pathIndex][1] - 1 || crosshairY == waypoints[pathIndex][1] + 1) {
                                    crosshairMoving = false;
                                }
                            }
                            if (!wasKeyPressed(262144) && !wasKeyPressed(32) && !isScreenTapped()) {
                                break;
                            }
                            // Skipping snaps the marker straight to the current level's point and
                            // ends the movement on this frame.
                            crosshairX = levelPoints[currentLevel][0];
                            crosshairY = levelPoints[currentLevel][1];
                            crosshairMoving = false;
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
                            if (currentLevel == 2 && !briefingShown) {
                                loadWrappedText(controlsText, (short) 190);
                                briefingShown = true;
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
                        loadStep = 0;
                        releaseMusic();
                        gameState = 15;
                        break;
                    }
                case 8:
                    // level loading, one step per frame
                    loadStep++;
                    switch (loadStep) {
                        case 1:
                            if (initialized) {
                                unloadCutsceneAssets();
                                initialized = false;
                            }
                            if (playingChosenLevel) {
                                releaseMenuImages();
                            }
                            unloadBeginImages();
                            break;
                        case 3:
                            loadUiImages();
                            if (!playingChosenLevel) {
                                // Map numbers are one-based, while currentLevel and selectedLevel are
                                // zero-based.
                                loadMap(currentLevel + 1);
                                break;
                            }
                            loadMap(selectedLevel + 1);
                            break;
                        case 5:
                            {
                                Rect.log("===Now Init Camera===");
                                camera = new Rect(0, 0, screenWidth, screenHeight);
                                Rect.log("===Init Camera End!===");
                                break;
                            }
                        case 7:
                            if (!playingChosenLevel) {
                                initSpriteRes(currentLevel);
                                break;
                            }
                            initSpriteRes(selectedLevel);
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
                                enemies[0] = new Player2(spriteTemplates[0]);
                                enemies[0].visible = true;
                                // The spawn point is shifted by half the actor's width and its
                                // full height before it is passed to setPosition.
                                enemies[0].setPos(gameMap.spriteData[0][1] + (enemies[0].getFrameWidth(0) >> 1), gameMap.spriteData[0][2] + enemies[0].getFrameHeight(0));
                                if (!playingChosenLevel) {
                                    if (currentLevel == 0) {
                                        enemies[0].setAnimation(18);
                                        enemies[0].setStance((byte) 6);
                                    } else {
                                        enemies[0].setAnimation(9);
                                        enemies[0].setStance((byte) 2);
                                    }
                                } else if (selectedLevel == 0) {
                                    enemies[0].setAnimation(18);
                                    enemies[0].setStance((byte) 6);
                                } else {
                                    enemies[0].setAnimation(9);
                                    enemies[0].setStance((byte) 2);
                                }
                                // The player carries health over from the previous level through
                                // playerLife.
                                enemies[0].hitPoints = playerLife;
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
                                collider.setPlayerShots(actorShots);
                                collider.setBomb(grenade);
                                collider.setEnemyShots(enemyShots);
                                collider.setEffects(effects);
                                collider.setItems(items);
                                collider.setCamera(camera);
                                collider.centerCamera(0);
                                collider.triggerCount = 0;
                                collider.triggered = false;
                                collider.pendingTrigger = false;
                                // A wave left unfinished by a death or a quit starts afresh.
                                waveSetupPending = true;
                                collider.allocateLayerTable(gameMap.topCount, spriteCount, 40, 1, 20, 20);
                                Rect.log("===Init World End!===");
                                break;
                            }
                        case 25:
                            if (musicChoice == 0) {
                                releaseMusic();
                                startMusic("/Sound/game.mid", "audio/midi");
                                resumeMusic();
                            } else {
                                pauseMusic();
                                releaseMusic();
                            }
                            gameState = 9;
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
                            updatePlayer();
                            updateActorShots();
                            updateEnemyShots();
                            updateBomb();
                            updateEffects();
                            updateItems();
                            updateSprites();
                            if (!playingChosenLevel) {
                                spawnWave(currentLevel);
                            } else {
                                spawnWave(selectedLevel);
                            }
                            // The total is rebuilt from its three parts every frame, so only the
                            // parts need to be changed elsewhere.
                            score = shotScore + killScore + bossScore;
                            if (!wasKeyPressed(65536) && !isLeftSoftTapped()) {
                                break;
                            }
                            // Sound is stopped while paused and the pause menu opens on option 1.
                            // active stays false until the pause menu or exit prompt resumes
                            // play.
                            pauseMusic();
                            releaseMusic();
                            active = false;
                            pauseItem = 0;
                            pauseCursor = 1;
                            pauseMenuOpen = true;
                            break;
                        }
                        if (pauseMenuOpen) {
                            updatePauseMenu();
                        }
                        break;
                    }
                case 10:
                    loadStep++;
                    switch (loadStep) {
                        case 5:
                            unloadGameAssets();
                            break;
                        case 20:
                            loadMenuImages();
                            break;
                        case 25:
                            // A campaign run returns to the map screen. A level-select run returns
                            // to the menu loader, which needs loadStep reset.
                            if (!playingChosenLevel) {
                                gameState = 6;
                                break;
                            }
                            loadStep = 0;
                            gameState = 2;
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
                        // checked second, always ends on the menu loader. freeLevelAssets makes that
                        // loader free the level data.
                        if (wasKeyPressed(65536) || isLeftSoftTapped() || wasKeyPressed(262144) || wasKeyPressed(32)) {
                            if (!playingChosenLevel) {
                                freeLevelAssets = true;
                                gameState = 6;
                            } else {
                                freeLevelAssets = true;
                                loadStep = 0;
                                failedShown = false;
                                gameState = 2;
                            }
                        }
                        if (!wasKeyPressed(131072) && !isRightSoftTapped()) {
                            break;
                        }
                        freeLevelAssets = true;
                        loadStep = 0;
                        failedShown = false;
                        gameState = 2;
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
                        switch (tallyPhase) {
                            case 0:
                                // Each score counts up by one per frame, so a score of 500 takes
                                // 500 frames. A confirm key skips the rest of the current count.
                                if (counterValue < shotScore) {
                                    counterValue++;
                                } else {
                                    counterValue = 0;
                                    tallyPhase = 1;
                                }
                                if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144) && !wasKeyPressed(32)) {
                                    break;
                                }
                                counterValue = 0;
                                tallyPhase = 1;
                                break;
                            case 1:
                                if (counterValue < killScore) {
                                    counterValue++;
                                } else {
                                    counterValue = 0;
                                    tallyPhase = 2;
                                }
                                if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144) && !wasKeyPressed(32)) {
                                    break;
                                }
                                counterValue = 0;
                                tallyPhase = 2;
                                break;
                            case 2:
                                if (counterValue < bossScore) {
                                    counterValue++;
                                } else {
                                    counterValue = 0;
                                    tallyPhase = 3;
                                }
                                if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144) && !wasKeyPressed(32)) {
                                    break;
                                }
                                counterValue = 0;
                                tallyPhase = 3;
                                break;
                            case 3:
                                if (counterValue < score) {
                                    counterValue++;
                                } else {
                                    counterValue = 0;
                                    tallyPhase = 4;
                                }
                                if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144) && !wasKeyPressed(32)) {
                                    break;
                                }
                                counterValue = 0;
                                tallyPhase = 4;
                                break;
                            case 4:
                                if (!wasKeyPressed(65536) && !isLeftSoftTapped() && !wasKeyPressed(262144) && !wasKeyPressed(32)) {
                                    break;
                                }
                                loadStep = 0;
                                // The next mission's tally starts again with its curtain.
                                needsRedraw = false;
                                tallyPhase = 0;
                                // Each cleared level awards 10 grenades, capped at 30. The cap
                                // keeps this byte far below its 127 limit.
                                if ((grenadeCount += 10) > 30) {
                                    grenadeCount = 30;
                                }
                                if (!playingChosenLevel) {
                                    // Finishing level 4 ends the campaign. The record is saved and
                                    // currentLevel is set back to 0 before the ending loads.
                                    if (currentLevel == 4) {
                                        levelSelectUnlocked = true;
                                        saveHighScore();
                                        currentLevel = 0;
                                        MapData.saveGame();
                                        loadStep = 0;
                                        gameState = 13;
                                        break;
                                    }
                                    // Campaign order after a win: level 2 is followed by 1, 1 by
                                    // 0, 0 by 3 and 3 by 4. Health is saved so the next level
                                    // starts with what was left.
                                    if (currentLevel == 2) {
                                        currentLevel = 1;
                                        playerLife = (short) enemies[0].hitPoints;
                                        MapData.saveGame();
                                        loadStep = 0;
                                        gameState = 10;
                                    } else if (currentLevel == 1) {
                                        currentLevel = 0;
                                        playerLife = (short) enemies[0].hitPoints;
                                        MapData.saveGame();
                                        loadStep = 0;
                                        gameState = 10;
                                    } else if (currentLevel == 0) {
                                        currentLevel = 3;
                                        playerLife = (short) enemies[0].hitPoints;
                                        MapData.saveGame();
                                        loadStep = 0;
                                        gameState = 10;
                                    } else if (currentLevel == 3) {
                                        currentLevel = 4;
                                        playerLife = (short) enemies[0].hitPoints;
                                        MapData.saveGame();
                                        loadStep = 0;
                                        gameState = 10;
                                    }
                                    playerLife = (short) enemies[0].hitPoints;
                                    MapData.saveGame();
                                }
                                loadStep = 0;
                                gameState = 10;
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
                            unloadGameAssets();
                            break;
                        case 5:
                            loadEndImages();
                            break;
                        case 15:
                            // The image is placed so that a span twice its width is centred. For
                            // example, a 200 px image on a 240 px canvas gives x = -(400 - 240) /
                            // 2 = -80.
                            backgroundX = (short) -((endImages[0].getWidth() << 1) - screenWidth >> 1);
                            backgroundY = (short) (screenHeight - endImages[0].getHeight() >> 1);
                            break;
                        case 18:
                            creditsX = (short) ((screenWidth >> 1) + 20);
                            creditsY = 280;
                            break;
                        case 25:
                            animOffset = (short) (screenHeight >> 1);
                            endTimer = 0;
                            endPhase = 0;
                            gameState = 14;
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
                            completeTextShown = 0;
                            endPhase = 2;
                            break;
                        case 2:
                            // One character is revealed every 10 frames, and step 3 begins at
                            // frame 100. At most ten characters of completeText are shown.
                            if (completeTextShown < completeText.length() && endTimer % 10 == 0) {
                                completeTextShown++;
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
                            completeTextShown = 0;
                            endPhase = 4;
                            break;
                        case 4:
                            if (animOffset < screenWidth >> 1) {
                                animOffset += 10;
                                break;
                            }
                            animOffset = (short) (screenWidth >> 1);
                            loadStep = 0;
                            gameState = 2;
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
                        gameState = 2;
                        break;
                    }
                    gameState = 8;
                    break;
                case 16:
                    updateExitMenu();
                    break;
                case 17:
                    handleMenuAction();
                    break;
                case 18:
                    // exit confirmation
                    if (wasKeyPressed(65536)) {
                        active = true;
                        pauseMenuOpen = false;
                        freeLevelAssets = true;
                        loadStep = 0;
                        failedShown = false;
                        gameState = 2;
                    }
                    if (wasKeyPressed(131072)) {
                        pauseMusic();
                        releaseMusic();
                        active = false;
                        pauseItem = 0;
                        pauseCursor = 1;
                        pauseMenuOpen = true;
                        gameState = 9;
                    }
                    break;
                default:
                    break;
            }
        }
        if (drawEnabled) {
            graphics.setFont(font);
            draw: switch (gameState) {
                case 0:
                    {
                        clearScreen(graphics, 0);
                        // Every image is laid out relative to the top-left corner of the centred
                        // logoImages[1].
                        graphics.setFont(TextRenderer.font);
                        switch (logoStep) {
                            case 0:
                                graphics.drawImage(logoImages[1], screenWidth - logoImages[1].getWidth() >> 1,
                                        screenHeight - logoImages[1].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(logoImages[2], (screenWidth - logoImages[1].getWidth() >> 1) + 13,
                                        (screenHeight - logoImages[1].getHeight() >> 1) + 70, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(logoImages[3], (screenWidth - logoImages[1].getWidth() >> 1) + logoImages[2].getWidth() + 13,
                                        (screenHeight - logoImages[1].getHeight() >> 1) + 80, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(logoImages[4],
                                        (screenWidth - logoImages[1].getWidth() >> 1) + logoImages[2].getWidth() + logoImages[3].getWidth() + 13,
                                        (screenHeight - logoImages[1].getHeight() >> 1) + 80, Graphics.TOP | Graphics.LEFT);
                                break draw;
                            case 1:
                                // logoFrame cycles 0, 1, 2, 3. Frame 3 matches no case and
                                // draws none of the three rotating pieces.
                                logoFrame = logoFrame > 2 ? 0 : logoFrame + 1;
                                graphics.drawImage(logoImages[1], screenWidth - logoImages[1].getWidth() >> 1,
                                        screenHeight - logoImages[1].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                                switch (logoFrame) {
                                    case 0:
                                        graphics.drawImage(logoImages[5], (screenWidth - logoImages[1].getWidth() >> 1) + 10,
                                                (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                        graphics.drawImage(logoImages[6],
                                                (screenWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth() + 11,
                                                (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                        graphics.drawImage(logoImages[7],
                                                (screenWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth()
                                                + logoImages[6].getWidth() + 12, (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        graphics.drawImage(logoImages[7], (screenWidth - logoImages[1].getWidth() >> 1) + 10,
                                                (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                        graphics.drawImage(logoImages[5],
                                                (screenWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth() + 11,
                                                (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                        graphics.drawImage(logoImages[6],
                                                (screenWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth()
                                                + logoImages[6].getWidth() + 12, (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        graphics.drawImage(logoImages[6], (screenWidth - logoImages[1].getWidth() >> 1) + 10,
                                                (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                        graphics.drawImage(logoImages[7],
                                                (screenWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth() + 11,
                                                (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                        graphics.drawImage(logoImages[5],
                                                (screenWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth()
                                                + logoImages[6].getWidth() + 12, (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    default:
                                        break;
                                }
                                break draw;
                            case 2:
                                graphics.drawImage(logoImages[1], screenWidth - logoImages[1].getWidth() >> 1,
                                        screenHeight - logoImages[1].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(logoImages[8], (screenWidth - logoImages[1].getWidth() >> 1) + 10,
                                        (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(logoImages[2], (screenWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth() + 11,
                                        (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(logoImages[9],
                                        (screenWidth - logoImages[1].getWidth() >> 1) + logoImages[5].getWidth() + logoImages[6].getWidth() + 12,
                                        (screenHeight - logoImages[1].getHeight() >> 1) + 72, Graphics.TOP | Graphics.LEFT);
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
                    drawCutscene(graphics);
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
                        if (frameCount % 100 == 0 && !dropFalling) {
                            dropFalling = true;
                            dropX = camera.getPosX() + randomInRange(50, camera.getWidth());
                            dropY = 0;
                            dropStepY = randomInRange(5, 10);
                            // The horizontal speed is twice the vertical speed and negative, so
                            // the drop moves 2 px left for each 1 px down. It ends once it reaches
                            // camera.height.
                            dropStepX = -2 * dropStepY;
                        }
                        if (dropFalling) {
                            dropX += dropStepX;
                            dropY += dropStepY;
                            graphics.drawImage(uiImages[6], dropX, dropY, Graphics.TOP | Graphics.LEFT);
                            if (dropY >= camera.height) {
                                dropFalling = false;
                            }
                        }
                        drawScore(graphics, 0 + (screenWidth >> 1), 10, score);
                        // health and shield bar
                        int barY = 0 + (screenHeight - 150);
                        int hp = enemies[0].hitPoints;
                        int maxHp = spriteTemplates[0].hitPoints;
                        int shield = enemies[0].shownHitPoints;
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
                        graphics.drawImage(uiImages[1], 0 + grenadeHudX, 0 + screenHeight - 30, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(uiImages[4], 0 + grenadeHudX + uiImages[1].getWidth(), 0 + screenHeight - 20, Graphics.TOP | Graphics.LEFT);
                        drawScore(graphics, 0 + grenadeHudX + uiImages[1].getWidth() + 15, 0 + screenHeight - 20, grenadeCount);
                        graphics.drawImage(uiImages[2], 0 + weaponHudX, 0 + screenHeight - 28, Graphics.TOP | Graphics.LEFT);
                        // The weapon sheet holds five equal rows, one per weapon index, matching
                        // the five ammo slots.
                        drawImageClipped(graphics, uiImages[3], 0 + weaponHudX + 4, 0 + screenHeight - 28 + 5, 0, uiImages[3].getHeight() / 5 * currentSlot,
                                37, 14);
                        graphics.drawImage(uiImages[4], 0 + weaponHudX + uiImages[2].getWidth(), 0 + screenHeight - 20, Graphics.TOP | Graphics.LEFT);
                        // Weapon 0 shows a fixed image in place of an ammo count.
                        if (currentSlot == 0) {
                            graphics.drawImage(uiImages[5], 0 + weaponHudX + uiImages[2].getWidth() + 15, 0 + screenHeight - 20, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawScore(graphics, 0 + weaponHudX + uiImages[2].getWidth() + 25, 0 + screenHeight - 20, weaponAmmo[currentSlot]);
                        }
                        graphics.drawImage(uiImages[10], weaponButtonX, weaponButtonY, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(uiImages[11], throwButtonX, throwButtonY, Graphics.TOP | Graphics.LEFT);
                        drawTriangleUp(graphics, 4491400, 5609881, 5, 0 + screenHeight - 2, 4);
                        // The pause menu is drawn over the finished game frame, so play stays
                        // visible behind it.
                        if (pauseMenuOpen) {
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
                                    0 + (screenWidth - font.stringWidth("\u4efb\u52a1\u5931\u8d25") >> 1), 0 + (screenHeight >> 1) + 10, Graphics.TOP | Graphics.LEFT);
                            TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u91cd\u65b0\u4efb\u52a1", 10,
                                    0 + screenHeight - 2 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                            TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u8fd4\u56de\u83dc\u5355",
                                    0 + screenWidth - 10 - font.stringWidth("\u8fd4\u56de\u83dc\u5355"),
                                    0 + screenHeight - 2 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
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
                                    0 + (screenWidth - font.stringWidth("\u4efb\u52a1\u6210\u529f") >> 1), 20, Graphics.TOP | Graphics.LEFT);
                            graphics.setFont(font);
                            // Rows already counted show their final value. Only the row being
                            // counted shows counterValue.
                            switch (tallyPhase) {
                                case 0:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 50, counterValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                                    break draw;
                                case 1:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 50, shotScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 80, counterValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                                    break draw;
                                case 2:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 50, shotScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 80, killScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "BOSS\u5f97\u5206\uff1a", 20, 115, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 110, counterValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                                    break draw;
                                case 3:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 50, shotScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 80, killScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "BOSS\u5f97\u5206\uff1a", 20, 115, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 110, bossScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6e38\u620f\u603b\u5206\uff1a", 20, 145, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 140, counterValue);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10,
                                            0 + screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                                    break draw;
                                case 4:
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5c04\u51fb\u5f97\u5206\uff1a", 20, 55, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 50, shotScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6740\u654c\u5f97\u5206\uff1a", 20, 85, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 80, killScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "BOSS\u5f97\u5206\uff1a", 20, 115, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 110, bossScore);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u6e38\u620f\u603b\u5206\uff1a", 20, 145, Graphics.TOP | Graphics.LEFT);
                                    drawScore(graphics, 120, 140, score);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u5956\u52b1\u624b\u96f710\u679a\uff01", 20,
                                            175, Graphics.TOP | Graphics.LEFT);
                                    TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u8fdb\u5165\u4e0b\u4e00\u5173", 10,
                                            0 + screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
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
                    drawEnding(graphics);
                    return;
                case 15:
                    if (!GameMIDlet.running) {
                        clearScreen(graphics, 0);
                        drawBorder(graphics);
                        graphics.setFont(font);
                        // This line sits just above the vertical centre.
                        TextRenderer.drawOutlined(graphics, 15654246, 11171618,
                                "\u8bf7\u4f7f\u7528\u624b\u673a\u8fd0\u884c\u6e38\u620f\uff01",
                                screenWidth - cjkFont.stringWidth("\u8bf7\u4f7f\u7528\u624b\u673a\u8fd0\u884c\u6e38\u620f\uff01") >> 1,
                                screenHeight >> 1, Graphics.BOTTOM | Graphics.LEFT);
                        TextRenderer.drawOutlined(graphics, 15654246, 11171618, "\u786e\u5b9a", 10, screenHeight - cjkFont.getHeight() - 7, Graphics.TOP | Graphics.LEFT);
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
                        graphics.drawImage(menuArt[17], screenWidth - menuArt[17].getWidth() >> 1, screenHeight - menuArt[17].getHeight() >> 1,
                                Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(6728413);
                        graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f",
                                screenWidth - TextRenderer.font.stringWidth("\u9000\u51fa\u9000\u51fa\u9000\u51fa") >> 1, 60, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053",
                                screenWidth - TextRenderer.font.stringWidth("\u9000\u51fa\u9000\u51fa\u9000\u51fa") >> 1, 75, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("wap.games.example", screenWidth - TextRenderer.font.stringWidth("wap.games.example") >> 1, 90, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u786e\u5b9a", 10, screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font.stringWidth("\u786e\u5b9a"),
                                screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                case 18:
                    {
                        clearScreen(graphics, 0);
                        graphics.setFont(TextRenderer.font);
                        graphics.drawImage(uiImages[13], screenWidth - uiImages[13].getWidth() >> 1, screenHeight - uiImages[13].getHeight() >> 1,
                                Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(6728413);
                        graphics.drawString("\u786e\u8ba4\u9000\u51fa\u6e38\u620f",
                                screenWidth - TextRenderer.font.stringWidth("\u9000\u51fa\u9000\u51fa\u9000\u51fa") >> 1, 60, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u786e\u5b9a", 10, screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font.stringWidth("\u786e\u5b9a"),
                                screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                default:
                    break;
            }
        }
    }

    /*=======================================================================
     * 输入处理——按键
     *=======================================================================*/

    protected final void keyPressed(int keyCode)
    {
        // 按键输入被禁用时清空状态
        if (inputEnabled != true)
        {
            // While input is disabled, every event wipes all three masks, so a key held across the
            // switch does not stay down.
            clearKeys();
            return;
        }

        // The query helpers read the snapshot fields, not these masks, so a press only counts once
        // these bits are copied there.
        int keyMask = keyCodeToMask(keyCode);
        keyMaskPressed |= keyMask;
        keyMaskDown |= keyMask;
    }

    protected final void keyReleased(int keyCode)
    {
        if (inputEnabled != true)
        {
            clearKeys();
            return;
        }

        int keyMask = keyCodeToMask(keyCode);
        keyMaskReleased |= keyMask;
        // Releasing clears only the held bit; the pressed bit is left as it is.
        keyMaskDown &= (~keyMask);
    }

    /**
     * 查询某按键是否本帧被按下。
     */
    private static final boolean wasKeyPressed(int mask)
    {
        return (keyMaskPressedLast & mask) != 0;
    }

    /**
     * 查询某按键是否本帧被释放。
     */
    private static final boolean wasKeyReleased(int mask)
    {
        return (keyMaskReleasedLast & mask) != 0;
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
        keyMaskDown = 0;
        keyMaskPressed = 0;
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
        // pointerX and pointerY hold the last pointer x and y for every hit test. pointerDown, pointerUp
        // and pointerMoved mark press, release and drag.
        pointerDown = true;
        pointerMoved = false;
        pointerX = x;
        pointerY = y;
    }

    /**
     * 触屏松开：记录坐标
     */
    protected final void pointerReleased(int x, int y)
    {
        pointerUp = true;
        // Lifting the pointer ends any drag.
        pointerMoved = false;
        pointerX = x;
        pointerY = y;
    }

    /**
     * 触屏拖拽：更新坐标
     */
    protected final void pointerDragged(int x, int y)
    {
        pointerMoved = true;
        pointerX = x;
        pointerY = y;
    }

    /**
     * 清除所有触屏相关标志
     */
    private void clearPointerFlags()
    {
        pointerMoved = pointerDown = pointerUp = false;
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
        // Every hit test fails while pointerTapped is false, so touch has no effect then. The test uses
        // the last recorded coordinates, whichever frame they were recorded in.
        if (this.pointerTapped)
        {
            // 简单的点在矩形内检测
            if (this.pointerX > x && this.pointerX < x + width &&
                    this.pointerY > y && this.pointerY < y + height)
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
    private void updateExitMenu()
    {
        // Page 0 asks to confirm leaving, and page 1 offers the platform request. Back on page 0
        // returns to the main menu list in its select phase.
        switch (exitMenuPage)
        {
            case 0:
                // MENU_CONFIRM
                if (wasKeyPressed(65536) || isLeftSoftTapped())
                {
                    exitMenuPage = 1;
                }
                if (wasKeyPressed(131072) || isRightSoftTapped())
                {
                    menuPage = 0;
                    menuPhase = 4;
                    gameState = 3;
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
        switch (exitMenuPage)
        {
            case 0:
                // MENU_CONFIRM
                clearScreen(g, 0);
                g.setFont(TextRenderer.font);
                g.drawImage(menuArt[17], (screenWidth - menuArt[17].getWidth()) >> 1,
                            (screenHeight - menuArt[17].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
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
                g.drawImage(menuArt[17], (screenWidth - menuArt[17].getWidth()) >> 1,
                            (screenHeight - menuArt[17].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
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
        // The fade-out at the end of menuPage 3 repeats this reset except for currentLevel and
        // initialized; keep the two in step.
        currentLevel = 2;
        score = 0;
        shotScore = 0;
        killScore = 0;
        bossScore = 0;
        playerLife = 500;
        // The defaults are copied one element at a time, so later changes to weaponAmmo leave
        // startAmmo untouched. Both arrays have 5 entries.
        for (int i1 = 0; i1 < weaponAmmo.length; i1++)
        {
            weaponAmmo[i1] = startAmmo[i1];
        }
        grenadeCount = 20;
        initialized = true;
    }

    /*=======================================================================
     * Helper methods
     *=======================================================================*/

    private void loadLogoImages()
    {
        // Loads eleven logo frames, /Logo/0.png to /Logo/10.png; a frame that fails to load stays
        // null.
        logoImages = new Image[11];
        for (int i1 = 0; i1 < logoImages.length; i1++)
        {
            try
            {
                logoImages[i1] = Image.createImage("/Logo/" + i1 + ".png");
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
            menuPage = 0;
            menuPhase = 4;
            gameState = 3;
        }
    }

    private void loadMenuImages()
    {
        // Entries 0 to 16 come from imageLoader.loadImage. Entry 17 is a separate PNG used as the exit
        // menu panel and stays null if it fails to load.
        menuArt = new Image[18];
        for (int i1 = 0; i1 < menuArt.length - 1; i1++)
        {
            menuArt[i1] = imageLoader.loadImage("/Menu/m" + i1 + ".3pg", 0);
        }
        try
        {
            menuArt[17] = Image.createImage("/Menu/m17.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void releaseMenuImages()
    {
        if (menuArt != null)
        {
            for (int i1 = 0; i1 < menuArt.length; i1++)
            {
                if (menuArt[i1] != null)
                {
                    menuArt[i1] = null;
                }
            }
            menuArt = null;
        }
        // References are dropped first so the collection System.gc requests can reclaim the
        // images.
        System.gc();
    }

    /**
     * Runs once per frame. menuTimer counts frames and is reset when a phase starts, so each
     * phase times itself from zero. menuPage picks the screen: 0 is the main menu, stepped through
     * phases 0 to 5 by menuPhase. Any other value is the chosen item.
     */
    private void updateMainMenu()
    {
        menuTimer++;
        switch (menuPage)
        {
            case 0:
                switch (menuPhase)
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
                        menuPhase = 1;
                        break;
                    case 1:
                        // Phase 1 slides the title left by an eighth of image 1's width per frame
                        // until it reaches its rest x. Example: on a 240-pixel screen with a
                        // 160-pixel image, the step is 20 and the rest x is 240 - 160 + 20 = 100.
                        if (titleX > screenWidth - menuArt[1].getWidth() +
                                (menuArt[1].getWidth() >> 3))
                        {
                            titleX -= menuArt[1].getWidth() >> 3;
                            break;
                        }
                        titleX = (short) (screenWidth - menuArt[1].getWidth() +
                                            (menuArt[1].getWidth() >> 3));
                        itemCount = 0;
                        menuTimer = 0;
                        menuPhase = 2;
                        break;
                    case 2:
                        // Phase 2 blinks on odd frames and adds one item per odd frame. Frames 1,
                        // 3, 5 and 7 bring itemCount to 4, and frame 9 starts phase 3.
                        if (menuTimer % 2 == 0)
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
                        menuTimer = 0;
                        blinkOn = false;
                        menuPhase = 3;
                        break;
                    case 3:
                        // Phase 3 slides the items in one frame apart, because item i only starts
                        // moving once menuTimer reaches i. Even items take their x straight from
                        // itemSlideX. Odd items mirror it from the right edge, and items 6 and 7
                        // both come from the left. Each step index is clamped at the last table
                        // entry. Indices up to 7 mean itemX and itemSlideStep need at least 8
                        // entries.
                        if (menuTimer >= 0)
                        {
                            itemSlideStep[0]++;
                            if (itemSlideStep[0] > itemSlideX.length - 1)
                            {
                                itemSlideStep[0] = (byte) (itemSlideX.length - 1);
                            }
                            itemX[0] = itemSlideX[itemSlideStep[0]];
                        }
                        if (menuTimer >= 1)
                        {
                            itemSlideStep[1]++;
                            if (itemSlideStep[1] > itemSlideX.length - 1)
                            {
                                itemSlideStep[1] = (byte) (itemSlideX.length - 1);
                            }
                            itemX[1] = (short) (screenWidth - itemSlideX[itemSlideStep[1]]);
                        }
                        if (menuTimer >= 2)
                        {
                            itemSlideStep[2]++;
                            if (itemSlideStep[2] > itemSlideX.length - 1)
                            {
                                itemSlideStep[2] = (byte) (itemSlideX.length - 1);
                            }
                            itemX[2] = itemSlideX[itemSlideStep[2]];
                        }
                        if (menuTimer >= 3)
                        {
                            itemSlideStep[3]++;
                            if (itemSlideStep[3] > itemSlideX.length - 1)
                            {
                                itemSlideStep[3] = (byte) (itemSlideX.length - 1);
                            }
                            itemX[3] = (short) (screenWidth - itemSlideX[itemSlideStep[3]]);
                        }
                        if (menuTimer >= 4)
                        {
                            itemSlideStep[4]++;
                            if (itemSlideStep[4] > itemSlideX.length - 1)
                            {
                                itemSlideStep[4] = (byte) (itemSlideX.length - 1);
                            }
                            itemX[4] = itemSlideX[itemSlideStep[4]];
                        }
                        if (menuTimer >= 5)
                        {
                            itemSlideStep[5]++;
                            if (itemSlideStep[5] > itemSlideX.length - 1)
                            {
                                itemSlideStep[5] = (byte) (itemSlideX.length - 1);
                            }
                            itemX[5] = (short) (screenWidth - itemSlideX[itemSlideStep[5]]);
                        }
                        if (menuTimer >= 6)
                        {
                            itemSlideStep[6]++;
                            if (itemSlideStep[6] > itemSlideX.length - 1)
                            {
                                itemSlideStep[6] = (byte) (itemSlideX.length - 1);
                                // The phase ends as soon as item 6 or item 7 reaches the last
                                // table entry.
                                menuPhase = 4;
                            }
                            itemX[6] = itemSlideX[itemSlideStep[6]];
                        }
                        if (menuTimer >= 7)
                        {
                            itemSlideStep[7]++;
                            if (itemSlideStep[7] > itemSlideX.length - 1)
                            {
                                itemSlideStep[7] = (byte) (itemSlideX.length - 1);
                                menuPhase = 4;
                            }
                            itemX[7] = itemSlideX[itemSlideStep[7]];
                        }
                        break;
                    case 4:
                        if ((wasKeyPressed(8192) || wasKeyPressed(256)))
                        {
                            // Down wraps 8 to 1 and up wraps 1 to 8, so the choice stays within 1
                            // to 8.
                            menuCursor = (byte) (menuCursor <
                                                  8 ? menuCursor + 1 : 1);
                        }
                        if ((wasKeyPressed(4096) || wasKeyPressed(4)))
                        {
                            menuCursor = (byte) (menuCursor > 1 ?
                                                  menuCursor - 1 : 8);
                        }
                        if (wasKeyPressed(262144) ||
                            wasKeyPressed(65536) || wasKeyPressed(32))
                        {
                            menuTimer = 0;
                            menuPhase = 5;
                        }
                        if (this.pointerTapped)
                        {
                            for (int i1 = 0; i1 < mainMenuTexts.length; i1++)
                            {
                                // Rows are 20 pixels apart starting at listTop. Touching row i
                                // picks item i + 1 and confirms at once.
                                if (isPointerInRect(screenX, listTop + i1 * 20, textW, textH))
                                {
                                    menuCursor = (byte) (i1 + 1);
                                    menuTimer = 0;
                                    menuPhase = 5;
                                    break;
                                }
                            }
                        }
                        break;
                    case 5:
                        // Phase 5 blinks the chosen item for frames 1 to 8, then acts on frame 9.
                        if (menuTimer < 9)
                        {
                            if (menuTimer % 2 == 0)
                            {
                                blinkOn = false;
                                break;
                            }
                            blinkOn = true;
                            break;
                        }
                        switch (menuCursor)
                        {
                            case 1:
                                resetGame();
                                MapData.saveGame();
                                loadWrappedText(loadingText, (short) 190);
                                menuTimer = 0;
                                break;
                            case 2:
                                currentLevel = 2;
                                MapData.loadGame();
                                break;
                            case 3:
                                // Without the unlock flag, page 3 accepts only back.
                                if (levelSelectUnlocked)
                                {
                                    selectedLevel = 0;
                                    playingChosenLevel = true;
                                    loadWrappedText(wrappedLines[selectedLevel],
                                                    (short) 190);
                                    menuTimer = 0;
                                    break;
                                }
                                playingChosenLevel = false;
                                break;
                            case 4:
                                gameState = 17;
                                break;
                            case 5:
                                // Page 5 opens at the top of its text.
                                pageScroll = 0;
                                break;
                        }
                        // menuPhase stays at 5 while a page is shown; pages that lead back here
                        // set it to 4 themselves.
                        menuPage = menuCursor;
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
                        // before gameState is set.
                        if (slideOffset < (screenHeight >> 1))
                        {
                            slideOffset += 10;
                            return;
                        }
                        slideOffset = screenHeight >> 1;
                        fading = false;
                        loadStep = 0;
                        gameState = 4;
                        return;
                    }
                }
                break;
            case 2:
                gameState = 6;
                return;
            case 3:
                if (levelSelectUnlocked == false)
                {
                    if (wasKeyPressed(131072) || isRightSoftTapped())
                    {
                        menuPage = 0;
                        blinkOn = false;
                        menuPhase = 4;
                        return;
                    }
                    break;
                }
                // This is the same reveal as page 1, but here menuTimer counts the characters
                // shown. It must be reset whenever new text is loaded.
                if (textDone == false)
                {
                    if (menuTimer >= creditLines[lineIndex].length())
                    {
                        lineIndex++;
                        menuTimer = 0;
                        if (lineIndex >= 6)
                        {
                            scrollY -= lineHeight;
                        }
                    }
                    if (lineIndex >= creditLines.length)
                    {
                        lineIndex = creditLines.length - 1;
                        menuTimer = creditLines[lineIndex].length();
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
                            selectedLevel =
                                (byte) (selectedLevel > 0 ? selectedLevel - 1 : 4);
                            loadWrappedText(wrappedLines[selectedLevel], (short) 190);
                            menuTimer = 0;
                        }
                        if (wasKeyPressed(32768) ||
                            wasKeyPressed(64))
                        {
                            selectedLevel =
                                (byte) (selectedLevel < 4 ? selectedLevel + 1 : 0);
                            loadWrappedText(wrappedLines[selectedLevel], (short) 190);
                            menuTimer = 0;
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
                        loadStep = 0;
                        score = 0;
                        shotScore = 0;
                        killScore = 0;
                        bossScore = 0;
                        playerLife = 500;
                        for (int i1 = 0; i1 < weaponAmmo.length; i1++)
                        {
                            weaponAmmo[i1] = startAmmo[i1];
                        }
                        grenadeCount = 20;
                        gameState = 8;
                        return;
                    }
                }
                break;
            case 5:
                // pageScroll is the scroll offset of the current pageLines page. It runs from 0 down
                // to -(lines - 13) * lineHeight, with 13 lines in view. Example: a 20-line page at
                // 20 pixels per line floors at -140.
                if (pageScroll > -(pageLines[pageIndex].length - 13) * lineHeight)
                {
                    canScrollDown = true;
                }
                else
                {
                    canScrollDown = false;
                }
                if (pageScroll < 0)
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
                    pageScroll = 0;
                }
                if (wasKeyPressed(16384) || wasKeyPressed(16))
                {
                    pageIndex =
                        (byte) (pageIndex > 0 ? pageIndex - 1 : 3);
                    pageScroll = 0;
                }
                if ((wasKeyPressed(8192) || wasKeyPressed(256)) &&
                    pageScroll > -(pageLines[pageIndex].length - 13) * lineHeight)
                {
                    pageScroll -= lineHeight;
                }
                if ((wasKeyPressed(4096) ||
                     wasKeyPressed(4)) && pageScroll < 0)
                {
                    pageScroll += lineHeight;
                }
                // The upper touch zone, y 10 to 160, scrolls up; the lower zone, y 160 to 310,
                // scrolls down.
                if (isPointerInRect(60, 10, 120, 150) && pageScroll < 0)
                {
                    pageScroll += lineHeight;
                }
                if (isPointerInRect(60, 160, 120, 150) &&
                    pageScroll > -(pageLines[pageIndex].length - 13) * lineHeight)
                {
                    pageScroll -= lineHeight;
                }
                if (wasKeyPressed(131072) || isRightSoftTapped())
                {
                    menuPage = 0;
                    blinkOn = false;
                    menuPhase = 4;
                    // The next visit starts on the first page.
                    pageIndex = 0;
                    return;
                }
                break;
            case 6:
                if (wasKeyPressed(131072) || isRightSoftTapped())
                {
                    menuPage = 0;
                    blinkOn = false;
                    menuPhase = 4;
                    return;
                }
                break;
            case 7:
                if (wasKeyPressed(16384) || wasKeyPressed(16) ||
                    wasKeyPressed(32768) || wasKeyPressed(64))
                {
                    // Any value at or below 0 becomes 1, and any other value becomes 0.
                    if (musicChoice <= 0)
                    {
                        musicChoice = 1;
                    }
                    else
                    {
                        musicChoice = 0;
                    }
                }
                if (isPointerInRect(40, 40, 40, 40))
                {
                    musicChoice = 0;
                }
                if (isPointerInRect(160, 40, 40, 40))
                {
                    musicChoice = 1;
                }
                if (wasKeyPressed(65536) ||
                    wasKeyPressed(262144) ||
                    wasKeyPressed(32) ||
                    isLeftSoftTapped())
                {
                    // Choice 0 releases, then starts and resumes game.mid; choice 1 pauses, then
                    // releases. Either way the menu list comes back.
                    if (musicChoice == 0)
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
                    menuPage = 0;
                    blinkOn = false;
                    menuPhase = 4;
                }
                if (wasKeyPressed(131072) || isRightSoftTapped())
                {
                    menuPage = 0;
                    blinkOn = false;
                    menuPhase = 4;
                    return;
                }
                break;
            case 8:
                gameState = 16;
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

  private void loadMap(int mapNumber)
  {
    System.out.println("===Now Init GameMap!===");
    gameMap = new MapData((byte)2, 149, 118);
    gameMap.loadMap(new StringBuffer().append("/Map/").append(mapNumber).append("/no").append(mapNumber).append("_map.dat").toString());
    gameMap.loadMapRects(new StringBuffer().append("/Map/").append(mapNumber).append("/no").append(mapNumber).append("_rect.dat").toString());
    gameMap.loadSpriteData(new StringBuffer().append("/Map/").append(mapNumber).append("/no").append(mapNumber).append("_enemy.dat").toString());
    if (mapNumber == 5) {
      // Map 5 has no animation frames of its own and reuses map 4's frames and frame count. Maps
      // are numbered from 1, so levelCounts is read at mapNumber - 1.
      gameMap.loadTileImages("/Map/", mapNumber - 1, levelCounts[mapNumber - 2]);
    } else {
      gameMap.loadTileImages("/Map/", mapNumber, levelCounts[mapNumber - 1]);
    }
    System.out.println("===Init GameMap End!===");
  }

  /**
   * Runs once per frame and spreads loading over several ticks, one step per matching tick.
   * loadStep must be 0 on entry; the cutscene's last state resets it. Steps depend on earlier
   * ones: the ticks 10 and 12 sprites and the tick 25 widths need cartoonImages from tick 5.
   */
  private void loadCutscene() {
	  loadStep++;
	  switch (loadStep) {
      case 1://begin;
    	  releaseMenuImages();
    	  pauseMusic();
    	  releaseMusic();
        return;
      case 5://Images;
    	  cartoonImages = new Image[4];
        for (int i = 0; i < cartoonImages.length; i++) {
          cartoonImages[i] = imageLoader.loadImage(new StringBuffer().append("/Cartoon/c").append(i).append(".3pg").toString(), 0);
        }
        return;

      case 10://Sprites:Boat0;
    	  boat0 = new Player2("/Cartoon/Boat0.sprite", cartoonImages[2]);
    	  boat0.visible = true;
    	  // Parks the sprite off screen until the cutscene path places it.
    	  boat0.setPos(-500, -500);
        return;
      case 12:
    	  boat1 = new Player2("/Cartoon/Boat1.sprite", cartoonImages[3]);
    	  boat1.visible = true;
    	  boat1.setPos(-500, -500);
        return;
      case 14:
    	  helicopterSprite = new Player2("/Sprite/s0.sprite", imageLoader.loadImage("/Sprite/s0.3pg", 0));
    	  helicopterSprite.visible = true;
    	  helicopterSprite.setPos(-500, -500);
        return;
      case 18://TextList:
    	loadWrappedText(messageLines[0], (short)190);
        return;
      case 20:
    	cargoSprite = new Player2("/EnemyShot/es1.sprite", imageLoader.loadImage("/EnemyShot/es1.3pg", 0));
        
    	cargoEffect = new Player2("/Effect/ef3.sprite", imageLoader.loadImage("/Effect/ef3.3pg", 0));
    	cargoEffect.state = 0;
    	cargoEffect.visible = false;
        
    	boatEffect = new Player2("/Effect/ef0.sprite", imageLoader.loadImage("/Effect/ef0.3pg", 0));
    	boatEffect.state = 0;
    	boatEffect.visible = false;
        
    	cargoSprite.setPos(-500, -500);
    	boatEffect.setPos(-500, -500);
    	cargoEffect.setPos(-500, -500);
        
    	effectPool = new Player2[10];
        for (int i = 0; i < effectPool.length; i++) {
          // Pool slots start as copies of the cursor template. State 0 marks a free slot for
          // spawnEffect.
          effectPool[i] = new Player2(cargoEffect);
          effectPool[i].state = 0;
          effectPool[i].visible = false;
        }
        return;
      case 22:
        return;
      case 25:
        // Both bars start at half the screen height and close to 40 and 80 in steps of 10. At 320
        // px high they start at 160, and the first reaches 40 after 12 frames.
        slideOffset = (screenHeight >> 1);
        barBottom = (screenHeight >> 1);
        bgX1 = 0;
        bgX2 = cartoonImages[0].getWidth();
        fgX1 = 0;
        // The second copy of each layer starts one image width to the right, so the two copies
        // tile.
        fgX2 = cartoonImages[1].getWidth();
        cutscenePhase = 0;
        frameIndex = 0;
        if (musicChoice == 0) {
          releaseMusic();
          startMusic("/Sound/game.mid", "audio/midi");
          resumeMusic();
        } else {
          pauseMusic();
          releaseMusic();
        }
        gameState = (byte)5;
        return;
    }
  }

  /**
   * Drops every cutscene reference so the images and sprites can be collected. AssetCache is
   * cleared last.
   */
  private void unloadCutsceneAssets() {
    if (cartoonImages != null) {
      for (int i = 0; i < cartoonImages.length; i++) {
        if (cartoonImages[i] != null) {
          cartoonImages[i] = null;
        }
      }
      cartoonImages = null;
    }
    System.gc();
    boat0 = null;
    boat1 = null;
    helicopterSprite = null;
    cargoSprite = null;
    boatEffect = null;
    cargoEffect = null;
    if (effectPool != null) {
      for (int i = 0; i < effectPool.length; i++) {
        if (effectPool[i] != null) {
          effectPool[i] = null;
        }
      }
      effectPool = null;
    }
    AssetCache.clear();
    System.gc();
  }

  private void updateCutscene() {
    // Each layer has two copies. A copy that has moved a full width off the left edge jumps to
    // +width, so the loop has no visible end. The far layer moves 2 px per frame and the near
    // layer 16 px.
    bgX1 -= 2;
    bgX2 -= 2;
    if (bgX1 <= -cartoonImages[0].getWidth()) {
      bgX1 = cartoonImages[0].getWidth();
    }
    if (bgX2 <= -cartoonImages[0].getWidth()) {
      bgX2 = cartoonImages[0].getWidth();
    }
    fgX1 -= 16;
    fgX2 -= 16;
    if (fgX1 <= -cartoonImages[1].getWidth()) {
      fgX1 = cartoonImages[1].getWidth();
    }
    if (fgX2 <= -cartoonImages[1].getWidth()) {
      fgX2 = cartoonImages[1].getWidth();
    }
    switch (cutscenePhase) {
      case 0:
        if (slideOffset > 40) {
          slideOffset -= 10;
        } else {
          slideOffset = 40;
          boat0.setAnimation(0);
          boat1.setAnimation(0);
          helicopterSprite.setAnimation(18);
          cutscenePhase = 1;
        }
        if (barBottom > 80) {
          barBottom -= 10;
        } else {
          barBottom = 80;
        }
        return;
      case 1:
        boat0.nextFrame();
        boat1.nextFrame();
        helicopterSprite.nextFrame();
        frameIndex += 1;
        // Moves one path entry per frame. It clamps at the last entry and then starts the text
        // state.
        if (frameIndex > pathPoints.length - 1) {
          frameIndex = pathPoints.length - 1;
          cutscenePhase = 2;
        }
        boat0.setPos(pathPoints[frameIndex][0], pathPoints[frameIndex][1]);
        // The helicopter is drawn 5 px above the boat's path point.
        helicopterSprite.setPos(pathPoints[frameIndex][0], pathPoints[frameIndex][1] - 5);
        boat1.setPos(pathPoints[frameIndex][0], pathPoints[frameIndex][1]);
        return;
      case 2:
        boat0.nextFrame();
        boat1.nextFrame();
        helicopterSprite.nextFrame();
        if (!textDone) {
          // Types one character per frame. From the third line on, the text scrolls up one line
          // height so the newest line stays in view.
          charIndex += 1;
          if (charIndex >= creditLines[lineIndex].length()) {
            lineIndex += 1;
            charIndex = 0;
            if (lineIndex >= 2) {
              scrollY -= lineHeight;
            }
          }
          if (lineIndex >= creditLines.length) {
            lineIndex = (creditLines.length - 1);
            charIndex = creditLines[lineIndex].length();
            textDone = true;
          }
        } else {
          // Scrolling is bounded between 0 and -(lines - 1) * lineHeight. The flags say whether
          // more scrolling is possible in each direction.
          if (scrollY > -(creditLines.length - 1) * lineHeight) {
            atBottom = true;
          } else {
            atBottom = false;
          }
          if (scrollY < 0) {
            atTop = true;
          } else {
            atTop = false;
          }
          if ((wasKeyPressed(8192)) || (wasKeyPressed(256))) {
            if (scrollY > -(creditLines.length - 1) * lineHeight) {
              scrollY -= lineHeight;
            }
          }
          if ((wasKeyPressed(4096)) || (wasKeyPressed(4))) {
            if (scrollY < 0) {
              scrollY += lineHeight;
            }
          }
          // Fixed screen regions act as scroll buttons for pointer input.
          if (isPointerInRect(60, 250, 120, 25) && 
            scrollY < 0) {
            scrollY += lineHeight;
          }
          if (isPointerInRect(60, 275, 120, 25) && 
            scrollY > -(creditLines.length - 1) * lineHeight) {
            scrollY -= lineHeight;
          }
          // Confirming loads the second briefing. loadWrappedText refills creditLines, so the same
          // typing logic restarts.
          if ((wasKeyPressed(65536)) || 
            (isLeftSoftTapped()) || (wasKeyPressed(262144))) {
            loadWrappedText(messageLines[1], (short)190);
            cutscenePhase = 3;
            return;
          }
        }
        return;
      case 3:
        boat0.nextFrame();
        boat1.nextFrame();
        helicopterSprite.nextFrame();
        if (!textDone) {
          charIndex += 1;
          if (charIndex >= creditLines[lineIndex].length()) {
            lineIndex += 1;
            charIndex = 0;
            if (lineIndex >= 2) {
              scrollY -= lineHeight;
            }
          }
          if (lineIndex >= creditLines.length) {
            lineIndex = (creditLines.length - 1);
            charIndex = creditLines[lineIndex].length();
            textDone = true;
          }
        } else {
          if (scrollY > -(creditLines.length - 1) * lineHeight) {
            atBottom = true;
          } else {
            atBottom = false;
          }
          if (scrollY < 0) {
            atTop = true;
          } else {
            atTop = false;
          }
          if ((wasKeyPressed(8192)) || (wasKeyPressed(256))) {
            if (scrollY > -(creditLines.length - 1) * lineHeight) {
              scrollY -= lineHeight;
            }
          }
          if ((wasKeyPressed(4096)) || (wasKeyPressed(4))) {
            if (scrollY < 0) {
              scrollY += lineHeight;
            }
          }
          if (isPointerInRect(60, 250, 120, 25) && 
            scrollY < 0) {
            scrollY += lineHeight;
          }
          if (isPointerInRect(60, 275, 120, 25) && 
            scrollY > -(creditLines.length - 1) * lineHeight) {
            scrollY -= lineHeight;
          }
          if ((wasKeyPressed(65536)) || (isLeftSoftTapped()) || (wasKeyPressed(262144))) {
            // frameIndex restarts for the walk along convoyPath.
            frameIndex = 0;
            if (cargoSprite.getAnimation() != 6) {
              cargoSprite.setAnimation(6);
            }
            cutscenePhase = 4;
            return;
          }
        }
        return;
      case 4:
        boat0.nextFrame();
        boat1.nextFrame();
        helicopterSprite.nextFrame();
        cargoSprite.nextFrame();
        frameIndex += 1;
        // Each convoyPath row holds six values: boat x,y at 0-1, cargo x,y at 2-3, and
        // helicopter x,y at 4-5, which are used only after step 7.
        if (frameIndex > convoyPath.length - 1) {
          frameIndex = convoyPath.length - 1;
          cutscenePhase = 5;
        }
        // Step 7 is the switch point. Stances change and boat1 gets visible = false.
        if (frameIndex == 7) {
          boat0.setAnimation(1);
          helicopterSprite.setAnimation(72);
          boat1.visible = false;
        }
        if (frameIndex > 7) {
          helicopterSprite.setPos(convoyPath[frameIndex][4], convoyPath[frameIndex][5] - 5);
          // After step 7, effects appear near boat0, offset within half its center extents on
          // each axis. Before that, they follow the cargo.
          spawnEffect(boatEffect, (byte)0, boat0.getPosX() + randomInRange(-boat0.getBaseWidth() >> 1, boat0.getBaseWidth() >> 1), boat0.getPosY() + randomInRange(-boat0.getBaseHeight() >> 1, boat0.getBaseHeight() >> 1));
        } else {
          spawnEffect(cargoEffect, (byte)0, cargoSprite.getPosX(), cargoSprite.getPosY());
          helicopterSprite.setPos(convoyPath[frameIndex][0], convoyPath[frameIndex][1] - 5);
        }
        boat0.setPos(convoyPath[frameIndex][0], convoyPath[frameIndex][1]);
        boat1.setPos(convoyPath[frameIndex][0], convoyPath[frameIndex][1]);
        cargoSprite.setPos(convoyPath[frameIndex][2], convoyPath[frameIndex][3]);
        for (int i = 0; i < effectPool.length; i++) {
          effectPool[i].visible = true;
          effectPool[i].nextFrame();
          // A slot returns to free (state 0) once its animation reaches the last frame.
          if (effectPool[i].getFrame() == effectPool[i].getFrameCount() - 1) {
            effectPool[i].state = 0;
            effectPool[i].visible = false;
          }
        }
        return;
      case 5:
        // The bars open back to half the screen height. The cutscene then ends, loadStep resets
        // so loadCutscene can run again, and state 6 follows.
        if (slideOffset < screenHeight >> 1) {
          slideOffset += 10;
        } else {
          slideOffset = (screenHeight >> 1);
          fading = false;
          loadStep = 0;
          gameState = (byte)6;
        }
        if (barBottom < screenHeight >> 1) {
          barBottom += 10;
        } else {
          barBottom = (screenHeight >> 1);
        }
        return;
    }
  }

  private void spawnEffect(Player2 template, byte random, int x, int y) {
    // Takes the first free slot and replaces it with a fresh copy of the given template. If all 10
    // slots are busy, the effect is not shown.
    for (int i = 0; i < effectPool.length; i++) {
      if (effectPool[i].state == 0) {
        effectPool[i] = new Player2(template);
        effectPool[i].state = 1;
        effectPool[i].setAnimation(0);
        effectPool[i].visible = true;
        effectPool[i].setPos(x, y);
        return;
      }
    }
  }

  private void loadBeginImages() {
    boardImages = new Image[2];
    for (int i = 0; i < boardImages.length; i++) {
      boardImages[i] = imageLoader.loadImage(new StringBuffer().append("/Begin/b").append(i).append(".3pg").toString(), 0);
    }
    // Subtraction binds tighter than the shift, so this centers the board. A 240 px screen and a
    // 200 px image give 20.
    boardX = screenWidth - boardImages[0].getWidth() >> 1;
    boardY = 16;
  }

  private void unloadBeginImages() {
    if (boardImages != null) {
      for (int i = 0; i < boardImages.length; i++) {
        if (boardImages[i] != null) {
          boardImages[i] = null;
        }
      }
      boardImages = null;
    }
    System.gc();
  }

  private void initLevelDecor() {
    // currentLevel indexes both wrappedLines and levelPoints, so it must be a valid row in each.
    loadWrappedText(wrappedLines[currentLevel], (short)190);
    slideOffset = 0;
    loadBeginImages();
    // Leftover level assets are released before the decor is built.
    if (freeLevelAssets) {
      unloadGameAssets();
      freeLevelAssets = false;
    }
    if (currentLevel == 2) {
      resetGame();
      briefingShown = false;
    }
    releaseMenuImages();
    // The board images must already be loaded here. Each side must be at least 4 px, or the modulo
    // below divides by zero.
    int cellWidth = boardImages[0].getWidth() / 4;
    int cellHeight = boardImages[0].getHeight() / 4;
    waypoints = new int[5][2];
    for (int i = 0; i < waypoints.length - 1; i++) {
      // >>> 1 makes the value non-negative. The result is a multiple of 4 inside the board. A 200
      // px wide board gives cellWidth 50 and x in 0..196.
      waypoints[i][0] = ((random.nextInt() >>> 1) % cellWidth << 2);
      waypoints[i][1] = ((random.nextInt() >>> 1) % cellHeight << 2);
    }
    // The last waypoint is fixed per currentLevel. Only the first four are random.
    waypoints[(waypoints.length - 1)][0] = levelPoints[currentLevel][0];
    waypoints[(waypoints.length - 1)][1] = levelPoints[currentLevel][1];
    
    crosshairMoving = true;
    gameState = (byte)7;
  }

  private void loadUiImages() {
    uiImages = new Image[14];
    for (int i = 0; i < uiImages.length; i++) {
      uiImages[i] = imageLoader.loadImage(new StringBuffer().append("/Ui/ui").append(i).append(".3pg").toString(), 0);
    }
    grenadeHudX = screenWidth - 60;
    weaponHudX = 10;
    // Dividing first truncates to whole 16ths. A 240 px screen gives 90 and 135.
    weaponButtonX = screenWidth / 16 * 6;
    weaponButtonY = screenHeight - 40;
    throwButtonX = screenWidth / 16 * 9;
    throwButtonY = screenHeight - 40;
    // Hit sizes come from image 10, so all 14 images must load.
    buttonWidth = uiImages[10].getWidth();
    buttonHeight = uiImages[10].getHeight();
  }

  private void unloadGameAssets() {
    if (uiImages != null) {
      for (int i = 0; i < uiImages.length; i++) {
        uiImages[i] = null;
      }
      uiImages = null;
    }
    
    // Expects a loaded map. The map frees its images and data before the reference is dropped.
    gameMap.releaseImages();
    gameMap.releaseMapData();
    if (gameMap != null) {
      gameMap = null;
    }
    if (camera != null) {
      camera = null;
    }
    // Only the entries are cleared. The arrays themselves stay, so every array here must already
    // be allocated.
    for (int i = 0; i < spriteTemplates.length; i++) {
      if (spriteTemplates[i] != null) {
        spriteTemplates[i] = null;
      }
    }
    for (int i = 0; i < actorShotTemplates.length; i++) {
      if (actorShotTemplates[i] != null) {
        actorShotTemplates[i] = null;
      }
    }
    for (int i = 0; i < actorShots.length; i++) {
      if (actorShots[i] != null) {
        actorShots[i] = null;
      }
    }
    
    if (grenade != null) {
      grenade = null;
    }
    for (int i = 0; i < enemyShotTemplates.length; i++) {
      if (enemyShotTemplates[i] != null) {
        enemyShotTemplates[i] = null;
      }
    }
    for (int i = 0; i < enemyShots.length; i++) {
      if (enemyShots[i] != null) {
        enemyShots[i] = null;
      }
    }
    for (int i = 0; i < effectTemplates.length; i++) {
      if (effectTemplates[i] != null) {
        effectTemplates[i] = null;
      }
    }
    for (int i = 0; i < effects.length; i++) {
      if (effects[i] != null) {
        effects[i] = null;
      }
    }
    for (int i = 0; i < itemTemplates.length; i++) {
      if (itemTemplates[i] != null) {
        itemTemplates[i] = null;
      }
    }
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        items[i] = null;
      }
    }
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i] != null) {
        enemies[i] = null;
      }
    }
    if (collider != null) {
      collider = null;
    }
    AssetCache.clear();
    System.gc();
  }

  private static void saveHighScore()
  {
    // The score goes in before the first entry it equals or beats, which moves down with the
    // entries below it, and the last entry drops off; then the table is re-sorted high to low.
    // With [500,300,200,100,50] and 250 it becomes [500,300,250,200,100]. A score below every
    // entry leaves the table unchanged.
    for (int i = 0; i < topScores.length; i++) {
      if (score >= topScores[i]) {
        System.arraycopy(topScores, i, topScores, i + 1, topScores.length - 1 - i);
        topScores[i] = score;
        break;
      }
    }
    TrigTable.sortDescending(topScores, -1);
  }

  private void updatePauseMenu() {
    // pauseItem 0 is browsing, and 1 to 4 run the chosen item. pauseCursor is the highlighted item,
    // from 1 to 4.
    switch (pauseItem) {
    	case 0: 
    		if ((wasKeyPressed(8192)) || (wasKeyPressed(256))) {
    			// The highlight wraps: past 4 it goes back to 1, and below 1 it goes to 4.
    			pauseCursor = ((byte)(pauseCursor < 4 ? pauseCursor + 1 : 1));
    		}
    		if ((wasKeyPressed(4096)) || (wasKeyPressed(4))) {
    			pauseCursor = ((byte)(pauseCursor > 1 ? pauseCursor - 1 : 4));
    		}
    		if ((wasKeyPressed(262144)) || (wasKeyPressed(65536)) || (wasKeyPressed(32))) {
    			pauseItem = pauseCursor;
    		}
    		if (pointerTapped) {
    			for (int i = 0; i < menuItems.length; i++) {
    				// Item rows are 20 px tall and start 20 px below dialogY. A tap selects and runs
    				// the item at once.
    				if (isPointerInRect(dialogX, dialogY + 20 + i * 20, dialogWidth, 20)) {
    					pauseCursor = ((byte)(i + 1));
    					pauseItem = pauseCursor;
    					return;
    				}
    			}
    		}
    		return;
    	case 1://start game;
    		// Music plays only when musicChoice is 0. Any other value stops and releases it.
    		if (musicChoice == 0) {
    			releaseMusic();
    			startMusic("/Sound/game.mid", "audio/midi");
    			resumeMusic();
    		} else {
    			pauseMusic();
    			releaseMusic();
    		}
    		pauseMenuOpen = false;
    		active = true;
    		return;
    	case 2:
    		if ((wasKeyPressed(-1)) || (isScreenTapped())) {
    			pauseItem = 0;
    		}
    		return;
    	case 3:
    		if ((wasKeyPressed(32768)) || (wasKeyPressed(64)) || 
    				(wasKeyPressed(16384)) || (wasKeyPressed(16))) {
    			musicChoice = ((byte)(musicChoice <= 0 ? 1 : 0));
    		}
    		// The left half of the row selects 0 and the right half selects 1.
    		if (isPointerInRect(dialogX, dialogY + 60, dialogWidth >> 1, 20)) {
				musicChoice = 0;
			}
			if (isPointerInRect(dialogX + (dialogWidth >> 1), dialogY + 60, dialogWidth >> 1, 20)) {
				musicChoice = 1;
			}
    		if ((wasKeyPressed(65536)) || (isLeftSoftTapped()) || (wasKeyPressed(262144)) || (wasKeyPressed(32))) {
    			pauseItem = 0;
    		}
    		if ((wasKeyPressed(131072)) || (isRightSoftTapped())) {
    			pauseItem = 0;
    		}
    		if (isPointerInRect(dialogX, dialogY + dialogHeight - 20, dialogWidth >> 1, 20)) {
    			pauseItem = 0;
    		}
    		return;
    	case 4:
    		gameState = (byte)18;
    		return;
    }
  }

  private void loadEndImages() {
    endImages = new Image[3];
    for (int i = 0; i < endImages.length; i++) {
      endImages[i] = imageLoader.loadImage(new StringBuffer().append("/End/end").append(i).append(".3pg").toString(), 0);
    }
  }

    /**
     * Fills the template table spriteTemplates, one slot per sprite type 0..21, but only for the types
     * listed in animTable[i]; every other slot stays null. i must be a valid row of animTable.
     * Each call starts a fresh table, dropping the previous templates.
     */
    private void initSpriteRes(int i) {
        System.out.println("===Now Init GameSpriteRes!===");
        spriteTemplates = new Player2[22];
        for (int index = 0; index < animTable[i].length; index++) {
            switch (animTable[i][index]) {
                case 0:
                    spriteTemplates[0] = new Player2("/Sprite/s0.sprite", imageLoader.loadImage("/Sprite/s0.3pg", 0));
                    spriteTemplates[0].category = 0;
                    // templateIndex always equals the slot in spriteTemplates. damageTable rows are looked up by it,
                    // so keep the two equal when adding a type.
                    spriteTemplates[0].templateIndex = 0;
                    spriteTemplates[0].state = 0;
                    // speed is set only for some types. The rest keep whatever value a new
                    // Player2 starts with.
                    spriteTemplates[0].speed = 6;
                    spriteTemplates[0].hitPoints = 500;
                    break;
                case 1:
                    spriteTemplates[1] = new Player2("/Sprite/s1.sprite", imageLoader.loadImage("/Sprite/s1.3pg", 0));
                    spriteTemplates[1].category = 1;
                    spriteTemplates[1].variant = 2;
                    spriteTemplates[1].templateIndex = 1;
                    spriteTemplates[1].state = 0;
                    spriteTemplates[1].hitPoints = 1000;
                    break;
                case 2:
                    spriteTemplates[2] = new Player2("/Sprite/s2.sprite", imageLoader.loadImage("/Sprite/s2.3pg", 0));
                    spriteTemplates[2].category = 1;
                    spriteTemplates[2].variant = 3;
                    spriteTemplates[2].templateIndex = 2;
                    spriteTemplates[2].state = 0;
                    spriteTemplates[2].hitPoints = 50;
                    break;
                case 3:
                    spriteTemplates[3] = new Player2("/Sprite/s3.sprite", imageLoader.loadImage("/Sprite/s3.3pg", 0));
                    spriteTemplates[3].category = 1;
                    spriteTemplates[3].variant = 1;
                    spriteTemplates[3].templateIndex = 3;
                    spriteTemplates[3].state = 0;
                    spriteTemplates[3].hitPoints = 50;
                    break;
                case 4:
                    spriteTemplates[4] = new Player2("/Sprite/s4.sprite", imageLoader.loadImage("/Sprite/s4.3pg", 0));
                    spriteTemplates[4].category = 1;
                    spriteTemplates[4].variant = 0;
                    spriteTemplates[4].templateIndex = 4;
                    spriteTemplates[4].state = 0;
                    spriteTemplates[4].hitPoints = 500;
                    // Type 4 is the only shadowed template here. initGameSprite gives shadowed sprites
                    // a shadow entry.
                    spriteTemplates[4].hasShadow = true;
                    break;
                case 5:
                    spriteTemplates[5] = new Player2("/Sprite/s5.sprite", imageLoader.loadImage("/Sprite/s5.3pg", 0));
                    spriteTemplates[5].category = 2;
                    spriteTemplates[5].variant = 0;
                    spriteTemplates[5].templateIndex = 5;
                    spriteTemplates[5].state = 0;
                    spriteTemplates[5].speed = 8;
                    spriteTemplates[5].hitPoints = 100;
                    break;
                case 6:
                    spriteTemplates[6] = new Player2("/Sprite/s6.sprite", imageLoader.loadImage("/Sprite/s6.3pg", 0));
                    spriteTemplates[6].category = 2;
                    spriteTemplates[6].variant = 1;
                    spriteTemplates[6].templateIndex = 6;
                    spriteTemplates[6].state = 0;
                    spriteTemplates[6].speed = 4;
                    spriteTemplates[6].hitPoints = 100;
                    break;
                case 7:
                    spriteTemplates[7] = new Player2("/Sprite/s7.sprite", imageLoader.loadImage("/Sprite/s7.3pg", 0));
                    spriteTemplates[7].category = 1;
                    spriteTemplates[7].variant = 2;
                    spriteTemplates[7].templateIndex = 7;
                    spriteTemplates[7].state = 0;
                    spriteTemplates[7].hitPoints = 2000;
                    break;
                case 8:
                    spriteTemplates[8] = new Player2("/Sprite/s8.sprite", imageLoader.loadImage("/Sprite/s8.3pg", 0));
                    spriteTemplates[8].category = 1;
                    spriteTemplates[8].variant = 4;
                    spriteTemplates[8].templateIndex = 8;
                    spriteTemplates[8].state = 0;
                    spriteTemplates[8].hitPoints = 50;
                    break;
                case 9:
                    spriteTemplates[9] = new Player2("/Sprite/s9.sprite", imageLoader.loadImage("/Sprite/s9.3pg", 0));
                    spriteTemplates[9].category = 1;
                    spriteTemplates[9].variant = 5;
                    spriteTemplates[9].templateIndex = 9;
                    spriteTemplates[9].state = 0;
                    spriteTemplates[9].hitPoints = 3000;
                    break;
                case 10:
                    spriteTemplates[10] = new Player2("/Sprite/s10.sprite", imageLoader.loadImage("/Sprite/s10.3pg", 0));
                    spriteTemplates[10].category = 1;
                    spriteTemplates[10].variant = 2;
                    spriteTemplates[10].templateIndex = 10;
                    spriteTemplates[10].state = 0;
                    spriteTemplates[10].hitPoints = 5000;
                    break;
                case 11:
                    spriteTemplates[11] = new Player2("/Sprite/s11.sprite", imageLoader.loadImage("/Sprite/s11.3pg", 0));
                    spriteTemplates[11].category = 1;
                    spriteTemplates[11].variant = 2;
                    spriteTemplates[11].templateIndex = 11;
                    spriteTemplates[11].state = 0;
                    spriteTemplates[11].hitPoints = 5000;
                    break;
                case 12:
                    spriteTemplates[12] = new Player2("/Sprite/s12.sprite", imageLoader.loadImage("/Sprite/s12.3pg", 0));
                    spriteTemplates[12].category = 1;
                    spriteTemplates[12].variant = 2;
                    spriteTemplates[12].templateIndex = 12;
                    spriteTemplates[12].state = 0;
                    spriteTemplates[12].hitPoints = 1000;
                    break;
                case 13:
                    spriteTemplates[13] = new Player2("/Sprite/s13.sprite", imageLoader.loadImage("/Sprite/s13.3pg", 0));
                    spriteTemplates[13].category = 3;
                    spriteTemplates[13].variant = 0;
                    spriteTemplates[13].templateIndex = 13;
                    spriteTemplates[13].state = 0;
                    spriteTemplates[13].speed = 2;
                    spriteTemplates[13].hitPoints = 1100;
                    break;
                case 14:
                    spriteTemplates[14] = new Player2("/Sprite/s14.sprite", imageLoader.loadImage("/Sprite/s14.3pg", 0));
                    spriteTemplates[14].category = 3;
                    spriteTemplates[14].variant = 1;
                    spriteTemplates[14].templateIndex = 14;
                    spriteTemplates[14].state = 0;
                    spriteTemplates[14].speed = 2;
                    spriteTemplates[14].hitPoints = 1100;
                    break;
                case 15:
                    spriteTemplates[15] = new Player2("/Sprite/s15.sprite", imageLoader.loadImage("/Sprite/s15.3pg", 0));
                    spriteTemplates[15].category = 4;
                    spriteTemplates[15].variant = 0;
                    spriteTemplates[15].templateIndex = 15;
                    spriteTemplates[15].state = 0;
                    spriteTemplates[15].speed = 2;
                    spriteTemplates[15].hitPoints = 50000;
                    break;
                case 16:
                    spriteTemplates[16] = new Player2("/Sprite/s16.sprite", imageLoader.loadImage("/Sprite/s16.3pg", 0));
                    spriteTemplates[16].category = 3;
                    spriteTemplates[16].variant = 2;
                    spriteTemplates[16].templateIndex = 16;
                    spriteTemplates[16].state = 0;
                    spriteTemplates[16].speed = 2;
                    spriteTemplates[16].hitPoints = 1500;
                    break;
                case 17:
                    spriteTemplates[17] = new Player2("/Sprite/s17.sprite", imageLoader.loadImage("/Sprite/s17.3pg", 0));
                    spriteTemplates[17].category = 3;
                    spriteTemplates[17].variant = 3;
                    spriteTemplates[17].templateIndex = 17;
                    spriteTemplates[17].state = 0;
                    spriteTemplates[17].speed = 2;
                    spriteTemplates[17].hitPoints = 1500;
                    break;
                case 18:
                    spriteTemplates[18] = new Player2("/Sprite/s18.sprite", imageLoader.loadImage("/Sprite/s18.3pg", 0));
                    spriteTemplates[18].category = 4;
                    spriteTemplates[18].variant = 1;
                    spriteTemplates[18].templateIndex = 18;
                    spriteTemplates[18].state = 0;
                    spriteTemplates[18].speed = 8;
                    spriteTemplates[18].hitPoints = 30000;
                    break;
                case 19:
                    spriteTemplates[19] = new Player2("/Sprite/s19.sprite", imageLoader.loadImage("/Sprite/s19.3pg", 0));
                    spriteTemplates[19].category = 4;
                    spriteTemplates[19].variant = 2;
                    spriteTemplates[19].templateIndex = 19;
                    spriteTemplates[19].state = 0;
                    spriteTemplates[19].speed = 2;
                    spriteTemplates[19].hitPoints = 20000;
                    break;
                case 20:
                    spriteTemplates[20] = new Player2("/Sprite/s20.sprite", imageLoader.loadImage("/Sprite/s20.3pg", 0));
                    spriteTemplates[20].category = 4;
                    spriteTemplates[20].variant = 3;
                    spriteTemplates[20].templateIndex = 20;
                    spriteTemplates[20].state = 0;
                    spriteTemplates[20].speed = 8;
                    spriteTemplates[20].hitPoints = 50000;
                    break;
                case 21:
                    spriteTemplates[21] = new Player2("/Sprite/s21.sprite", imageLoader.loadImage("/Sprite/s21.3pg", 0));
                    spriteTemplates[21].category = 4;
                    spriteTemplates[21].variant = 4;
                    spriteTemplates[21].templateIndex = 21;
                    spriteTemplates[21].state = 0;
                    spriteTemplates[21].speed = 2;
                    spriteTemplates[21].hitPoints = 50000;
                    break;
            }
        }
        System.out.println("===Init GameSpriteRes End!===");
    }

    /**
     * Needs spriteTemplates filled by initSpriteRes first. Reads shadowImages[0] only after loadShadowImages has
     * run below. Replaces enemies and shadows with arrays sized to the map's sprite count.
     */
    private void initGameSprite() {
        System.out.println("===Now Init GameSprite!===");

        System.out.println(new StringBuffer().append("\u7cbe\u7075\u6570\u91cf\uff1a").append(gameMap.spriteCount).toString());
        spriteCount = gameMap.spriteCount;

        gameMap.loadShadowImages("/Shadow/sd");

        gameMap.shadows = new short[spriteCount][4];
        enemies = new Player2[spriteCount];


        // Starts at 1, so enemies[0] stays null and shadows[0] stays all zeros. Entry 0 of the
        // map's sprite list never becomes a sprite.
        for (int index = 1; index < enemies.length; index++) {
            // The type in column 0 picks a template from spriteTemplates, so every type a map uses must
            // appear in the animTable row passed to initSpriteRes. Types missing from that row
            // leave their spriteTemplates slot null, and null is what gets passed here.
            enemies[index] = new Player2(spriteTemplates[gameMap.spriteData[index][0]]);
            // The map position is shifted before use: x by half of getFrameWidth(0), y by the full
            // height of frame 0.
            enemies[index].setPos(gameMap.spriteData[index][1] + (enemies[index].getFrameWidth(0) >> 1),
                    gameMap.spriteData[index][2] + enemies[index].getFrameHeight(0));

            //地图数据为-1时使用默认数值
            if (gameMap.spriteData[index][3] != -1) {
                enemies[index].rangeX = gameMap.spriteData[index][3];
            } else {
                // damageTable is indexed by templateIndex, which initSpriteRes always sets equal to the
                // sprite type. Column 1 is the rangeX default, 2 the rangeY, 3 the actionMode
                // and 4 the baseDelay.
                enemies[index].rangeX = damageTable[enemies[index].templateIndex][1];
            }
            if (gameMap.spriteData[index][4] != -1) {
                enemies[index].rangeY = gameMap.spriteData[index][4];
            } else {
                enemies[index].rangeY = damageTable[enemies[index].templateIndex][2];
            }

            if (gameMap.spriteData[index][5] != -1) {
                // The cast to byte keeps only the low 8 bits, so values outside -128..127 wrap.
                // The same holds for the table default below.
                enemies[index].actionMode = (byte) gameMap.spriteData[index][5];
            } else {
                enemies[index].actionMode = (byte) damageTable[enemies[index].templateIndex][3];
            }

            if (gameMap.spriteData[index][6] != -1) {
                // A map value is scaled as value * 10 + 10, so 0 gives 10 and 2 gives 30. The
                // damageTable default below is taken as is, so table values are already in final
                // units.
                enemies[index].baseDelay = gameMap.spriteData[index][6] * 10 + 10;
            } else {
                enemies[index].baseDelay = damageTable[enemies[index].templateIndex][4];
            }

            // Only shadowed sprites get a shadow: flag 1 plus the shadow image's top-left corner.
            // Column 3 is never written and stays 0.
            if (enemies[index].hasShadow) {
                gameMap.shadows[index][0] = 1;
                // Centres the shadow on the sprite's x anchor, then moves it 10 further left. With
                // map x 100, getFrameWidth(0) 40 and shadow width 30: 100 + 20 - 15 - 10 = 95.
                gameMap.shadows[index][1] = (short) (gameMap.spriteData[index][1] + (enemies[index].getFrameWidth(
                        0) >> 1) - (gameMap.shadowImages[0].getWidth() >> 1) - 10);
                // Puts the shadow's vertical middle on the sprite's bottom edge. With map y 50,
                // frame height 40 and shadow height 20: 50 + 40 - 10 = 80.
                gameMap.shadows[index][2] = (short) (gameMap.spriteData[index][2] + enemies[index].getFrameHeight(
                        0) - (gameMap.shadowImages[0].getHeight() >> 1));
            } else {
                gameMap.shadows[index][0] = 0;
            }
        }
        System.out.println("===Init GameSprite End!===");
    }

    /**
     * Builds the player shot templates, each with kind equal to its slot. Then fills a pool of
     * 40 actors: slot 0 comes from template 5, the rest from template 0.
     */
    private void initActorShot() {
        System.out.println("===Now Init ActorShot!===");
        actorShotTemplates = new Enemy[7];
        actorShotTemplates[0] = new Enemy("/ActorShot/as0.sprite", imageLoader.loadImage("/ActorShot/as0.3pg", 0));
        actorShotTemplates[0].kind = 0;
        actorShotTemplates[0].state = 0;
        actorShotTemplates[0].alive = false;
        actorShotTemplates[0].speed = 20;
        actorShotTemplates[0].damage = 40;


        actorShotTemplates[1] = new Enemy("/ActorShot/as1.sprite", imageLoader.loadImage("/ActorShot/as1.3pg", 0));
        actorShotTemplates[1].kind = 1;
        actorShotTemplates[1].state = 0;
        actorShotTemplates[1].alive = false;
        actorShotTemplates[1].speed = 0;
        actorShotTemplates[1].damage = 100;


        actorShotTemplates[2] = new Enemy("/ActorShot/as2.sprite", imageLoader.loadImage("/ActorShot/as2.3pg", 0));
        actorShotTemplates[2].kind = 2;
        actorShotTemplates[2].state = 0;
        actorShotTemplates[2].alive = false;
        actorShotTemplates[2].speed =0;
        actorShotTemplates[2].damage = 70;


        actorShotTemplates[3] = new Enemy("/ActorShot/as3.sprite", imageLoader.loadImage("/ActorShot/as3.3pg", 0));
        actorShotTemplates[3].kind = 3;
        actorShotTemplates[3].state = 0;
        actorShotTemplates[3].alive = false;
        actorShotTemplates[3].speed = 25;
        actorShotTemplates[3].damage = 50;


        actorShotTemplates[4] = new Enemy("/ActorShot/as4.sprite", imageLoader.loadImage("/ActorShot/as4.3pg", 0));
        actorShotTemplates[4].kind = 4;
        actorShotTemplates[4].state = 0;
        actorShotTemplates[4].alive = false;
        actorShotTemplates[4].speed = 25;
        actorShotTemplates[4].damage = 20;


        actorShotTemplates[5] = new Enemy("/ActorShot/as5.sprite", imageLoader.loadImage("/ActorShot/as5.3pg", 0));
        // Template 5 is the only one with kind -1 and alive true. Only actorShots[0] is built from
        // it.
        actorShotTemplates[5].kind = -1;
        actorShotTemplates[5].alive = true;
        actorShotTemplates[5].speed = 0;
        actorShots = new Enemy[40];
        actorShots[0] = new Enemy(actorShotTemplates[5]);
        for (int index = 1; index < actorShots.length; index++) {
            actorShots[index] = new Enemy(actorShotTemplates[0]);
        }

        // The effect is given its fields first, and resetOffset(-30) is called last.
        grenade = new Effect("/ActorShot/as6.sprite", imageLoader.loadImage("/ActorShot/as6.3pg", 0));
        grenade.state = 0;
        grenade.visible = false;
        grenade.throwSpeed = 16;
        grenade.resetOffset(-30);

        System.out.println("===Init ActorShot End!===");
    }

    private void initEnemyShot() {
        System.out.println("===Now Init EnemyShot!===");
        enemyShotTemplates = new Enemy[6];
        enemyShotTemplates[0] = new Enemy("/EnemyShot/es0.sprite", imageLoader.loadImage("/EnemyShot/es0.3pg", 0));
        enemyShotTemplates[0].kind = 0;
        enemyShotTemplates[0].state = 0;
        enemyShotTemplates[0].alive = false;
        enemyShotTemplates[0].speed = 6;
        enemyShotTemplates[0].damage = 10;

        enemyShotTemplates[1] = new Enemy("/EnemyShot/es1.sprite", imageLoader.loadImage("/EnemyShot/es1.3pg", 0));
        enemyShotTemplates[1].kind = 1;
        enemyShotTemplates[1].state = 0;
        enemyShotTemplates[1].alive = false;
        enemyShotTemplates[1].speed = 6;
        enemyShotTemplates[1].damage = 0;

        enemyShotTemplates[2] = new Enemy("/EnemyShot/es2.sprite", imageLoader.loadImage("/EnemyShot/es2.3pg", 0));
        enemyShotTemplates[2].kind = 2;
        enemyShotTemplates[2].state = 0;
        enemyShotTemplates[2].alive = false;
        enemyShotTemplates[2].speed = 10;
        enemyShotTemplates[2].damage = 0;

        enemyShotTemplates[3] = new Enemy("/EnemyShot/es3.sprite", imageLoader.loadImage("/EnemyShot/es3.3pg", 0));
        enemyShotTemplates[3].kind = 3;
        enemyShotTemplates[3].state = 0;
        enemyShotTemplates[3].alive = false;
        enemyShotTemplates[3].speed = 10;
        enemyShotTemplates[3].damage = 0;

        // Templates 4 and 5 are built from template 1 rather than loaded from a resource, then
        // given their own kind and speed.
        enemyShotTemplates[4] = new Enemy(enemyShotTemplates[1]);
        enemyShotTemplates[4].kind = 4;
        enemyShotTemplates[4].state = 0;
        enemyShotTemplates[4].alive = false;
        enemyShotTemplates[4].speed = 4;
        enemyShotTemplates[4].damage = 0;


        enemyShotTemplates[5] = new Enemy(enemyShotTemplates[1]);
        enemyShotTemplates[5].kind = 5;
        enemyShotTemplates[5].state = 0;
        enemyShotTemplates[5].alive = false;
        enemyShotTemplates[5].speed = 6;
        enemyShotTemplates[5].damage = 0;

        // Pool of 20 enemy shots, all built from template 0.
        enemyShots = new Enemy[20];
        for (int index = 0; index < enemyShots.length; index++) {
            enemyShots[index] = new Enemy(enemyShotTemplates[0]);
        }
        System.out.println("===Init EnemyShot End!===");
    }

    private void initEffect() {
        System.out.println("===Now Init Effect!===");
        effectTemplates = new Projectile[6];
        effectTemplates[0] = new Projectile("/Effect/ef0.sprite", imageLoader.loadImage("/Effect/ef0.3pg", 0));
        effectTemplates[0].kind = 0;
        effectTemplates[0].state = 0;
        effectTemplates[0].active = false;
        effectTemplates[0].damage = 40;

        // Slot 1 is built from slot 0 instead of loading a resource, so both come from the ef0
        // files. kind still matches the slot index.
        effectTemplates[1] = new Projectile(effectTemplates[0]);
        effectTemplates[1].kind = 1;
        effectTemplates[1].state = 0;
        effectTemplates[1].active = false;
        effectTemplates[1].damage = 0;

        effectTemplates[2] = new Projectile("/Effect/ef1.sprite", imageLoader.loadImage("/Effect/ef1.3pg", 0));
        effectTemplates[2].kind = 2;
        effectTemplates[2].state = 0;
        effectTemplates[2].active = false;
        effectTemplates[2].damage = 30;

        effectTemplates[3] = new Projectile("/Effect/ef2.sprite", imageLoader.loadImage("/Effect/ef2.3pg", 0));
        effectTemplates[3].kind = 3;
        effectTemplates[3].state = 0;
        effectTemplates[3].active = false;
        effectTemplates[3].damage = 0;

        effectTemplates[4] = new Projectile("/Effect/ef3.sprite", imageLoader.loadImage("/Effect/ef3.3pg", 0));
        effectTemplates[4].kind = 4;
        effectTemplates[4].state = 0;
        effectTemplates[4].active = false;
        effectTemplates[4].damage = 0;

        effectTemplates[5] = new Projectile("/Effect/ef4.sprite", imageLoader.loadImage("/Effect/ef4.3pg", 0));
        effectTemplates[5].kind = 5;
        effectTemplates[5].state = 0;
        effectTemplates[5].active = false;
        effectTemplates[5].damage = 0;


        // Pool of 20 effects, all built from slot 0, whose damage is 40.
        effects = new Projectile[20];
        for (int index = 0; index < effects.length; index++) {
            effects[index] = new Projectile(effectTemplates[0]);
        }
        System.out.println("===Init Effect End!===");
    }

    private void initItem() {
        System.out.println("===Now Init Item!===");
        itemTemplates = new Door[2];
        itemTemplates[0] = new Door("/Item/i0.sprite", imageLoader.loadImage("/Item/i0.3pg", 0));
        itemTemplates[0].kind = 0;
        itemTemplates[0].state = 0;
        itemTemplates[0].visible = false;

        itemTemplates[1] = new Door("/Item/i1.sprite", imageLoader.loadImage("/Item/i1.3pg", 0));
        itemTemplates[1].kind = 1;
        itemTemplates[1].state = 0;
        itemTemplates[1].visible = false;
        items = new Door[5];

        // Pool of 5 items, all built from the kind 0 item.
        for (int index = 0; index < items.length; index++) {
            items[index] = new Door(itemTemplates[0]);
        }
        System.out.println("===Init Item End!===");
    }

  /**
   * Per-frame update of entity 0, the one driven by keys and touch rectangles. Its state selects
   * the behaviour: 0 and 1 are two stances (only 1 fires a slot), 2 moves until a throw, 3 is a
   * timed double-speed move, 4 is hurt, and 5 is death. After that it handles slot cycling, the
   * hurt countdown, the trailing shownHitPoints and contact with other sprites.
   */
  private void updatePlayer() {
        switch (this.enemies[0].state) {
          case 0:
            this.actorShots[0].alive = false;
            // Animations come in blocks of 9, one per direction, in the order 8, 2, 6, 4, 9, 3, 7,
            // 1 (bases 0, 9, ..., 63), as the returns at the end of state 2 show. Inside a block,
            // offset 0 belongs to state 0, 1 to state 1, 2 and 5 to state 2, and 6 to state 3.
            // Offsets 3 and 4 are the second sets passed in states 0 and 1. The eight bytes passed
            // here must stay in that direction order.
            handleTapInput((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            handleReleaseInput((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            handleHeldInput((byte) 3, (byte) 12, (byte) 21, (byte) 30, (byte) 39, (byte) 48, (byte) 57, (byte) 66);

            // Either key toggles between states 0 and 1. firingStance records which of the two to return
            // to after states 2 and 3. The animation moves to the matching offset in the same
            // direction block (0 to 1, 9 to 10, ...).
            if (wasKeyPressed(262144) || wasKeyPressed(32)) {
              this.enemies[0].firingStance = true;
              this.enemies[0].state = 1;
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

            // This is only allowed while grenade.state is 0. Both state-0 offsets of a block
            // move to their state-2 ones: 0 to 2 and 3 to 5 for the first block.
            if ((wasKeyPressed(1) || isPointerInRect(this.throwButtonX, this.throwButtonY, this.buttonWidth, this.buttonHeight)) && this.grenade.state == 0) {
              this.enemies[0].state = 2;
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

            checkDoubleTaps();
            break;

          case 1:
            handleTapInput((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            handleReleaseInput((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            handleHeldInput((byte) 4, (byte) 13, (byte) 22, (byte) 31, (byte) 40, (byte) 49, (byte) 58, (byte) 67);

            if (wasKeyPressed(262144) || wasKeyPressed(32)) {
              this.enemies[0].firingStance = false;
              // Leaving state 1 hides the main shot sprite straight away.
              this.actorShots[0].alive = false;
              this.enemies[0].state = 0;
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
            // weaponAmmo.
            switch (this.currentSlot) {
              case 0:
                int heroX = this.enemies[0].getPosX();
                int heroY = this.enemies[0].getPosY();

                if (frameCount % 2 == 0) {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      // Slot 0 fires on even frames only and never draws on weaponAmmo, so it is
                      // always available. Diagonal shots split speed 20 over both axes: about 20 ×
                      // 181 >> 8 = 14 down or right. Up or left gives -15, because the negative
                      // product is shifted.
                      spawnActorShot((byte) 0, (byte) 7, heroX - 16, heroY - 9, -(20 * TrigTable.cos(45)) >> 8, -(20 * TrigTable.sin(45)) >> 8);

                      // showMuzzleFlash on firing frames and hideMuzzleFlash on the other frames use the
                      // same per-direction offsets. If one table changes without the other, the
                      // sprite jumps between frames.
                      showMuzzleFlash((byte) 7, heroX - 21, heroY - 11);
                      break;
                    case 2:
                      spawnActorShot((byte) 0, (byte) 1, heroX + 5, heroY - 5, 0, -20);

                      showMuzzleFlash((byte) 1, heroX + 6, heroY - 21);
                      break;
                    case 3:
                      spawnActorShot((byte) 0, (byte) 5, heroX + 18, heroY - 9, 20 * TrigTable.cos(45) >> 8, -(20 * TrigTable.sin(45)) >> 8);

                      showMuzzleFlash((byte) 5, heroX + 21, heroY - 11);
                      break;
                    case 4:
                      spawnActorShot((byte) 0, (byte) 3, heroX - 10, heroY + 5, -20, 0);

                      showMuzzleFlash((byte) 3, heroX - 30, heroY + 7);
                      break;
                    case 6:
                      spawnActorShot((byte) 0, (byte) 2, heroX + 10, heroY + 5, 20, 0);

                      showMuzzleFlash((byte) 2, heroX + 30, heroY + 7);
                      break;
                    case 7:
                      spawnActorShot((byte) 0, (byte) 6, heroX - 8, heroY + 17, -(20 * TrigTable.cos(45)) >> 8, 20 * TrigTable.sin(45) >> 8);

                      showMuzzleFlash((byte) 6, heroX - 13, heroY + 26);
                      break;
                    case 8:
                      spawnActorShot((byte) 0, (byte) 0, heroX - 5, heroY + 5, 0, 20);

                      showMuzzleFlash((byte) 0, heroX - 4, heroY + 29);
                      break;
                    case 9:
                      spawnActorShot((byte) 0, (byte) 4, heroX + 10, heroY + 17, 20 * TrigTable.cos(45) >> 8, 20 * TrigTable.sin(45) >> 8);

                      showMuzzleFlash((byte) 4, heroX + 13, heroY + 26);
                      break;
                  }
                } else if (this.actorShots[0].getFrame() == this.actorShots[0].getFrameCount() - 1) {
                  this.actorShots[0].alive = false;
                } else {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      hideMuzzleFlash(heroX - 21, heroY - 11);
                      break;
                    case 2:
                      hideMuzzleFlash(heroX + 6, heroY - 21);
                      break;
                    case 3:
                      hideMuzzleFlash(heroX + 21, heroY - 11);
                      break;
                    case 4:
                      hideMuzzleFlash(heroX - 30, heroY + 7);
                      break;
                    case 6:
                      hideMuzzleFlash(heroX + 30, heroY + 7);
                      break;
                    case 7:
                      hideMuzzleFlash(heroX - 13, heroY + 26);
                      break;
                    case 8:
                      hideMuzzleFlash(heroX - 4, heroY + 29);
                      break;
                    case 9:
                      hideMuzzleFlash(heroX + 13, heroY + 26);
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
                      spawnActorShot((byte) 1, (byte) 7, heroX - 62, heroY - 37, 0, 0);

                      showMuzzleFlash((byte) 7, heroX - 21, heroY - 11);
                      break;
                    case 2:
                      spawnActorShot((byte) 1, (byte) 1, heroX + 4 + 2, heroY - 41 - 5, 0, 0);

                      showMuzzleFlash((byte) 1, heroX + 6, heroY - 21);
                      break;
                    case 3:
                      spawnActorShot((byte) 1, (byte) 5, heroX + 62, heroY - 37, 0, 0);

                      showMuzzleFlash((byte) 5, heroX + 21, heroY - 11);
                      break;
                    case 4:
                      spawnActorShot((byte) 1, (byte) 3, heroX - 53 - 20 - 10 + 4, heroY + 53 - 31, 0, 0);

                      showMuzzleFlash((byte) 3, heroX - 30, heroY + 7);
                      break;
                    case 6:
                      spawnActorShot((byte) 1, (byte) 2, heroX + 53 + 20 + 10 - 4, heroY + 53 - 31, 0, 0);

                      showMuzzleFlash((byte) 2, heroX + 30, heroY + 7);
                      break;
                    case 7:
                      spawnActorShot((byte) 1, (byte) 6, heroX - 54 - 3, heroY + 81, 0, 0);

                      showMuzzleFlash((byte) 6, heroX - 13, heroY + 26);
                      break;
                    case 8:
                      spawnActorShot((byte) 1, (byte) 0, heroX - 6 + 2, heroY - 14 + 96 + 5, 0, 0);

                      showMuzzleFlash((byte) 0, heroX - 4, heroY + 29);
                      break;
                    case 9:
                      spawnActorShot((byte) 1, (byte) 4, heroX + 54 + 3, heroY + 81, 0, 0);

                      showMuzzleFlash((byte) 4, heroX + 13, heroY + 26);
                      break;
                  }

                  // The volley fires before the count is checked. A slot holding n therefore gives
                  // n + 1 volleys, and only the volley after the count reaches 0 drops back to
                  // slot 0.
                  if (weaponAmmo[this.currentSlot] > 0) {
                    --weaponAmmo[this.currentSlot];
                  } else {
                    weaponAmmo[this.currentSlot] = 0;
                    this.currentSlot = 0;
                  }
                } else if (this.actorShots[0].getFrame() == this.actorShots[0].getFrameCount() - 1) {
                  this.actorShots[0].alive = false;
                } else {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      hideMuzzleFlash(heroX - 21, heroY - 11);
                      break;
                    case 2:
                      hideMuzzleFlash(heroX + 6, heroY - 21);
                      break;
                    case 3:
                      hideMuzzleFlash(heroX + 21, heroY - 11);
                      break;
                    case 4:
                      hideMuzzleFlash(heroX - 30, heroY + 7);
                      break;
                    case 6:
                      hideMuzzleFlash(heroX + 30, heroY + 7);
                      break;
                    case 7:
                      hideMuzzleFlash(heroX - 13, heroY + 26);
                      break;
                    case 8:
                      hideMuzzleFlash(heroX - 4, heroY + 29);
                      break;
                    case 9:
                      hideMuzzleFlash(heroX + 13, heroY + 26);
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
                      spawnActorShot((byte) 2, (byte) 7, heroX - 38, heroY - 37, -(8 * TrigTable.cos(45)) >> 8, -(8 * TrigTable.sin(45)) >> 8);

                      showMuzzleFlash((byte) 7, heroX - 21, heroY - 11);
                      break;
                    case 2:
                      spawnActorShot((byte) 2, (byte) 1, heroX + 4, heroY - 41, 0, -8);

                      showMuzzleFlash((byte) 1, heroX + 6, heroY - 21);
                      break;
                    case 3:
                      spawnActorShot((byte) 2, (byte) 5, heroX + 38, heroY - 37, 8 * TrigTable.cos(45) >> 8, -(8 * TrigTable.sin(45)) >> 8);

                      showMuzzleFlash((byte) 5, heroX + 21, heroY - 11);
                      break;
                    case 4:
                      spawnActorShot((byte) 2, (byte) 3, heroX - 24 - 20, heroY + 1, -8, 0);

                      showMuzzleFlash((byte) 3, heroX - 30, heroY + 7);
                      break;
                    case 6:
                      spawnActorShot((byte) 2, (byte) 2, heroX + 24 + 20, heroY + 1, 8, 0);

                      showMuzzleFlash((byte) 2, heroX + 30, heroY + 7);
                      break;
                    case 7:
                      spawnActorShot((byte) 2, (byte) 6, heroX - 30, heroY + 33, -(8 * TrigTable.cos(45)) >> 8, 8 * TrigTable.sin(45) >> 8);

                      showMuzzleFlash((byte) 6, heroX - 13, heroY + 26);
                      break;
                    case 8:
                      spawnActorShot((byte) 2, (byte) 0, heroX - 6, heroY - 14 + 48, 0, 8);

                      showMuzzleFlash((byte) 0, heroX - 4, heroY + 29);
                      break;
                    case 9:
                      spawnActorShot((byte) 2, (byte) 4, heroX + 30, heroY + 33, 8 * TrigTable.cos(45) >> 8, 8 * TrigTable.sin(45) >> 8);

                      showMuzzleFlash((byte) 4, heroX + 13, heroY + 26);
                      break;
                  }

                  if (weaponAmmo[this.currentSlot] > 0) {
                    --weaponAmmo[this.currentSlot];
                  } else {
                    weaponAmmo[this.currentSlot] = 0;
                    this.currentSlot = 0;
                  }
                } else if (this.actorShots[0].getFrame() == this.actorShots[0].getFrameCount() - 1) {
                  this.actorShots[0].alive = false;
                } else {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      hideMuzzleFlash(heroX - 21, heroY - 11);
                      break;
                    case 2:
                      hideMuzzleFlash(heroX + 6, heroY - 21);
                      break;
                    case 3:
                      hideMuzzleFlash(heroX + 21, heroY - 11);
                      break;
                    case 4:
                      hideMuzzleFlash(heroX - 30, heroY + 7);
                      break;
                    case 6:
                      hideMuzzleFlash(heroX + 30, heroY + 7);
                      break;
                    case 7:
                      hideMuzzleFlash(heroX - 13, heroY + 26);
                      break;
                    case 8:
                      hideMuzzleFlash(heroX - 4, heroY + 29);
                      break;
                    case 9:
                      hideMuzzleFlash(heroX + 13, heroY + 26);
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
                      spawnActorShot((byte) 3, (byte) 7, heroX - 28 + 3 + 17, heroY - 17 - 3 + 17, -(25 * TrigTable.cos(45)) >> 8, -(25 * TrigTable.sin(45)) >> 8);

                      showMuzzleFlash((byte) 7, heroX - 21, heroY - 11);
                      break;
                    case 2:
                      spawnActorShot((byte) 3, (byte) 1, heroX + 10, heroY - 5, 0, -25);

                      showMuzzleFlash((byte) 1, heroX + 6, heroY - 21);
                      break;
                    case 3:
                      spawnActorShot((byte) 3, (byte) 5, heroX + 28 - 3 - 17, heroY - 17 - 3 + 17, 25 * TrigTable.cos(45) >> 8, -(25 * TrigTable.sin(45)) >> 8);

                      showMuzzleFlash((byte) 5, heroX + 21, heroY - 11);
                      break;
                    case 4:
                      spawnActorShot((byte) 3, (byte) 3, heroX - 10, heroY + 3, -25, 0);

                      showMuzzleFlash((byte) 3, heroX - 30, heroY + 7);
                      break;
                    case 6:
                      spawnActorShot((byte) 3, (byte) 2, heroX + 10, heroY + 3, 25, 0);

                      showMuzzleFlash((byte) 2, heroX + 30, heroY + 7);
                      break;
                    case 7:
                      spawnActorShot((byte) 3, (byte) 6, heroX - 18 - 3 + 17, heroY + 29 - 3 - 17, -(25 * TrigTable.cos(45)) >> 8, 25 * TrigTable.sin(45) >> 8);

                      showMuzzleFlash((byte) 6, heroX - 13, heroY + 26);
                      break;
                    case 8:
                      spawnActorShot((byte) 3, (byte) 0, heroX - 7, heroY + 5, 0, 25);

                      showMuzzleFlash((byte) 0, heroX - 4, heroY + 29);
                      break;
                    case 9:
                      spawnActorShot((byte) 3, (byte) 4, heroX + 18 + 3 - 17, heroY + 29 - 3 - 17, 25 * TrigTable.cos(45) >> 8, 25 * TrigTable.sin(45) >> 8);

                      showMuzzleFlash((byte) 4, heroX + 13, heroY + 26);
                      break;
                  }

                  if (weaponAmmo[this.currentSlot] > 0) {
                    --weaponAmmo[this.currentSlot];
                  } else {
                    weaponAmmo[this.currentSlot] = 0;
                    this.currentSlot = 0;
                  }
                } else {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      spawnActorShot((byte) 3, (byte) 7, heroX - 28 - 3 + 17, heroY - 17 + 3 + 17, -(25 * TrigTable.cos(45)) >> 8, -(25 * TrigTable.sin(45)) >> 8);
                      break;
                    case 2:
                      spawnActorShot((byte) 3, (byte) 1, heroX + 4, heroY - 5, 0, -25);
                      break;
                    case 3:
                      spawnActorShot((byte) 3, (byte) 5, heroX + 28 + 3 - 17, heroY - 17 + 3 + 17, 25 * TrigTable.cos(45) >> 8, -(25 * TrigTable.sin(45)) >> 8);
                      break;
                    case 4:
                      spawnActorShot((byte) 3, (byte) 3, heroX - 10, heroY + 9, -25, 0);
                      break;
                    case 6:
                      spawnActorShot((byte) 3, (byte) 2, heroX + 10, heroY + 9, 25, 0);
                      break;
                    case 7:
                      spawnActorShot((byte) 3, (byte) 6, heroX - 18 + 3 + 17, heroY + 29 + 3 - 17, -(25 * TrigTable.cos(45)) >> 8, 25 * TrigTable.sin(45) >> 8);
                      break;
                    case 8:
                      spawnActorShot((byte) 3, (byte) 0, heroX - 1, heroY + 5, 0, 25);
                      break;
                    case 9:
                      spawnActorShot((byte) 3, (byte) 4, heroX + 18 - 3 - 17, heroY + 29 + 3 - 17, 25 * TrigTable.cos(45) >> 8, 25 * TrigTable.sin(45) >> 8);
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
                        spawnActorShot((byte) 4, (byte) 7, heroX - 10, heroY, TrigTable.cos(195 + j * 20) * 25 >> 8, TrigTable.sin(195 + j * 20) * 25 >> 8);
                      }

                      showMuzzleFlash((byte) 7, heroX - 21, heroY - 11);
                      break;
                    case 2:
                      for (int j = 3; j >= 0; --j) {
                        spawnActorShot((byte) 4, (byte) 1, heroX + 6, heroY - 5, TrigTable.cos(240 + j * 20) * 25 >> 8, TrigTable.sin(240 + j * 20) * 25 >> 8);
                      }

                      showMuzzleFlash((byte) 1, heroX + 6, heroY - 21);
                      break;
                    case 3:
                      for (int j = 3; j >= 0; --j) {
                        spawnActorShot((byte) 4, (byte) 5, heroX + 10, heroY, TrigTable.cos(285 + j * 20) * 25 >> 8, TrigTable.sin(285 + j * 20) * 25 >> 8);
                      }

                      showMuzzleFlash((byte) 5, heroX + 21, heroY - 11);
                      break;
                    case 4:
                      for (int j = 3; j >= 0; --j) {
                        spawnActorShot((byte) 4, (byte) 3, heroX - 10, heroY + 5, TrigTable.cos(150 + j * 20) * 25 >> 8, TrigTable.sin(150 + j * 20) * 25 >> 8);
                      }

                      showMuzzleFlash((byte) 3, heroX - 30, heroY + 7);
                      break;
                    case 6:
                      for (int j = 3; j >= 0; --j) {
                        spawnActorShot((byte) 4, (byte) 2, heroX + 10, heroY + 5, TrigTable.cos(-30 + j * 20) * 25 >> 8, TrigTable.sin(-30 + j * 20) * 25 >> 8);
                      }

                      showMuzzleFlash((byte) 2, heroX + 30, heroY + 7);
                      break;
                    case 7:
                      for (int j = 3; j >= 0; --j) {
                        spawnActorShot((byte) 4, (byte) 6, heroX, heroY + 10, TrigTable.cos(105 + j * 20) * 25 >> 8, TrigTable.sin(105 + j * 20) * 25 >> 8);
                      }

                      showMuzzleFlash((byte) 6, heroX - 13, heroY + 26);
                      break;
                    case 8:
                      for (int j = 3; j >= 0; --j) {
                        spawnActorShot((byte) 4, (byte) 0, heroX - 4, heroY + 5, TrigTable.cos(60 + j * 20) * 25 >> 8, TrigTable.sin(60 + j * 20) * 25 >> 8);
                      }

                      showMuzzleFlash((byte) 0, heroX - 4, heroY + 29);
                      break;
                    case 9:
                      for (int j = 3; j >= 0; --j) {
                        spawnActorShot((byte) 4, (byte) 4, heroX, heroY + 10, TrigTable.cos(15 + j * 20) * 25 >> 8, TrigTable.sin(15 + j * 20) * 25 >> 8);
                      }

                      showMuzzleFlash((byte) 4, heroX + 13, heroY + 26);
                      break;
                  }

                  if (weaponAmmo[this.currentSlot] > 0) {
                    // Each volley uses 4 from the count, one per shot. A count that is not a
                    // multiple of 4 goes below 0 here, and the else branch sets it back to 0
                    // before leaving the slot.
                    weaponAmmo[this.currentSlot] -= 4;
                  } else {
                    weaponAmmo[this.currentSlot] = 0;
                    this.currentSlot = 0;
                  }
                } else if (this.actorShots[0].getFrame() == this.actorShots[0].getFrameCount() - 1) {
                  this.actorShots[0].alive = false;
                } else {
                  switch (this.enemies[0].getStance()) {
                    case 1:
                      hideMuzzleFlash(heroX - 21, heroY - 11);
                      break;
                    case 2:
                      hideMuzzleFlash(heroX + 6, heroY - 21);
                      break;
                    case 3:
                      hideMuzzleFlash(heroX + 21, heroY - 11);
                      break;
                    case 4:
                      hideMuzzleFlash(heroX - 30, heroY + 7);
                      break;
                    case 6:
                      hideMuzzleFlash(heroX + 30, heroY + 7);
                      break;
                    case 7:
                      hideMuzzleFlash(heroX - 13, heroY + 26);
                      break;
                    case 8:
                      hideMuzzleFlash(heroX - 4, heroY + 29);
                      break;
                    case 9:
                      hideMuzzleFlash(heroX + 13, heroY + 26);
                      break;
                  }
                }
                break;
            }

            if ((wasKeyPressed(1) || isPointerInRect(this.throwButtonX, this.throwButtonY, this.buttonWidth, this.buttonHeight)) && this.grenade.state == 0) {
              this.enemies[0].state = 2;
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

            checkDoubleTaps();
            break;

          case 2:
            this.actorShots[0].alive = false;
            int animIndex;
            // The throw fires three frames before the end of the animation, not on the last frame.
            // animIndex is read once here and reused by every movement branch below.
            if ((animIndex = this.enemies[0].getFrame()) == this.enemies[0].getFrameCount() - 3) {
              switch (this.enemies[0].getStance()) {
                case 1:
                  // After the throw, firingStance picks state 1 or state 0, along with the standing
                  // animation of that direction's block. Direction 1 uses block 63.
                  if (this.enemies[0].firingStance) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(64);
                  } else {
                    this.enemies[0].state = 0;
                    this.enemies[0].setAnimation(63);
                  }

                  // The throw speed comes from grenade.throwSpeed, split over both axes for
                  // diagonals in the same way as the shots.
                  launchBomb(this.enemies[0].getPosX() + 5, this.enemies[0].getPosY() - 5,
                             -(this.grenade.throwSpeed * TrigTable.cos(45)) >> 8, -(this.grenade.throwSpeed * TrigTable.sin(45)) >> 8);
                  break;

                case 2:
                  if (this.enemies[0].firingStance) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(10);
                  } else {
                    this.enemies[0].state = 0;
                    this.enemies[0].setAnimation(9);
                  }

                  launchBomb(this.enemies[0].getPosX() - 5, this.enemies[0].getPosY() - 5,
                             0, -this.grenade.throwSpeed);
                  break;

                case 3:
                  if (this.enemies[0].firingStance) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(46);
                  } else {
                    this.enemies[0].state = 0;
                    this.enemies[0].setAnimation(45);
                  }

                  launchBomb(this.enemies[0].getPosX() - 5, this.enemies[0].getPosY() - 5,
                             this.grenade.throwSpeed * TrigTable.cos(45) >> 8, -(this.grenade.throwSpeed * TrigTable.sin(45)) >> 8);
                  break;

                case 4:
                  if (this.enemies[0].firingStance) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(28);
                  } else {
                    this.enemies[0].state = 0;
                    this.enemies[0].setAnimation(27);
                  }

                  launchBomb(this.enemies[0].getPosX() - 12, this.enemies[0].getPosY() - 5,
                             -this.grenade.throwSpeed, 0);
                  break;

                case 6:
                  if (this.enemies[0].firingStance) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(19);
                  } else {
                    this.enemies[0].state = 0;
                    this.enemies[0].setAnimation(18);
                  }

                  launchBomb(this.enemies[0].getPosX() + 12, this.enemies[0].getPosY() - 5,
                             this.grenade.throwSpeed, 0);
                  break;

                case 7:
                  if (this.enemies[0].firingStance) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(55);
                  } else {
                    this.enemies[0].state = 0;
                    this.enemies[0].setAnimation(54);
                  }

                  launchBomb(this.enemies[0].getPosX() - 8, this.enemies[0].getPosY() - 5,
                             -(this.grenade.throwSpeed * TrigTable.cos(45)) >> 8, this.grenade.throwSpeed * TrigTable.sin(45) >> 8);
                  break;

                case 8:
                  if (this.enemies[0].firingStance) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(1);
                  } else {
                    this.enemies[0].state = 0;
                    this.enemies[0].setAnimation(0);
                  }

                  launchBomb(this.enemies[0].getPosX() + 5, this.enemies[0].getPosY() - 5,
                             0, this.grenade.throwSpeed);
                  break;

                case 9:
                  if (this.enemies[0].firingStance) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(37);
                  } else {
                    this.enemies[0].state = 0;
                    this.enemies[0].setAnimation(36);
                  }

                  launchBomb(this.enemies[0].getPosX() + 8, this.enemies[0].getPosY() - 5,
                             this.grenade.throwSpeed * TrigTable.cos(45) >> 8, this.grenade.throwSpeed * TrigTable.sin(45) >> 8);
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
                this.enemies[0].stepY = this.enemies[0].speed;
                this.collider.clampActors(0, 0, this.enemies[0].stepY, 0);
                this.enemies[0].setAnimation(5);
                // Putting animIndex back after setAnimation keeps the progress toward the throw
                // frame tested above. Without it, changing direction in the middle of a throw
                // would restart the count. Every held and released branch below relies on this.
                this.enemies[0].setFrame(animIndex);
                // Each move is followed by the collider check for the same direction. The check
                // must match the step just taken.
                this.collider.pushUpOutOfBlocks(0, (byte) 0, (byte) 1);
              }

              if (isKeyHeld(4096) || isKeyHeld(4)) {
                keyMaskHeld = 4096;
                this.enemies[0].setStance((byte) 2);
                this.enemies[0].stepY = -this.enemies[0].speed;
                this.collider.clampActors(0, 0, this.enemies[0].stepY, 0);
                this.enemies[0].setAnimation(14);
                this.enemies[0].setFrame(animIndex);
                this.collider.pushDownOutOfBlocks(0, 0, 1);
              }

              if (isKeyHeld(32768) || isKeyHeld(64)) {
                keyMaskHeld = 32768;
                this.enemies[0].setStance((byte) 6);
                this.enemies[0].stepX = this.enemies[0].speed;
                this.collider.clampActors(0, this.enemies[0].stepX, 0, 0);
                this.enemies[0].setAnimation(23);
                this.enemies[0].setFrame(animIndex);
                this.collider.pushLeftOutOfBlocks(0, 0, 1);
              }

              if (isKeyHeld(16384) || isKeyHeld(16)) {
                keyMaskHeld = 16384;
                this.enemies[0].setStance((byte) 4);
                this.enemies[0].stepX = -this.enemies[0].speed;
                this.collider.clampActors(0, this.enemies[0].stepX, 0, 0);
                this.enemies[0].setAnimation(32);
                this.enemies[0].setFrame(animIndex);
                this.collider.pushRightOutOfBlocks(0, 0, 1);
              }

              if (isKeyHeld(512)) {
                keyMaskHeld = 512;
                this.enemies[0].setStance((byte) 9);
                // Diagonal steps scale speed by sin(45), read as 8-bit fixed point. If the table
                // holds sin × 256, as the >> 8 suggests (about 181 here), speed 4 gives dx = 4 ×
                // 181 >> 8 = 2. The negated forms shift a negative number, which rounds toward
                // minus infinity, so up and left diagonals move 3 where down and right move 2.
                this.enemies[0].stepX = this.enemies[0].speed * TrigTable.sin(45) >> 8;
                this.enemies[0].stepY = this.enemies[0].speed * TrigTable.sin(45) >> 8;
                this.collider.clampActors(0, this.enemies[0].stepX, this.enemies[0].stepY, 0);
                this.enemies[0].setAnimation(41);
                this.enemies[0].setFrame(animIndex);
                this.collider.pushUpOrLeftOutOfBlocks(0, 1);
              }

              if (isKeyHeld(8)) {
                keyMaskHeld = 8;
                this.enemies[0].setStance((byte) 3);
                this.enemies[0].stepX = this.enemies[0].speed * TrigTable.sin(45) >> 8;
                this.enemies[0].stepY = -(this.enemies[0].speed * TrigTable.sin(45)) >> 8;
                this.collider.clampActors(0, this.enemies[0].stepX, this.enemies[0].stepY, 0);
                this.enemies[0].setAnimation(50);
                this.enemies[0].setFrame(animIndex);
                this.collider.pushDownOrLeftOutOfBlocks(0, 1);
              }

              if (isKeyHeld(128)) {
                keyMaskHeld = 128;
                this.enemies[0].setStance((byte) 7);
                this.enemies[0].stepX = -(this.enemies[0].speed * TrigTable.sin(45)) >> 8;
                this.enemies[0].stepY = this.enemies[0].speed * TrigTable.sin(45) >> 8;
                this.collider.clampActors(0, this.enemies[0].stepX, this.enemies[0].stepY, 0);
                this.enemies[0].setAnimation(59);
                this.enemies[0].setFrame(animIndex);
                this.collider.pushUpOrRightOutOfBlocks(0, 1);
              }

              if (isKeyHeld(2)) {
                keyMaskHeld = 2;
                this.enemies[0].setStance((byte) 1);
                this.enemies[0].stepX = -(this.enemies[0].speed * TrigTable.sin(45)) >> 8;
                this.enemies[0].stepY = -(this.enemies[0].speed * TrigTable.sin(45)) >> 8;
                this.collider.clampActors(0, this.enemies[0].stepX, this.enemies[0].stepY, 0);
                this.enemies[0].setAnimation(68);
                this.enemies[0].setFrame(animIndex);
                this.collider.pushDownOrRightOutOfBlocks(0, 1);
              }

              // stop on release, keeping the current frame
              if (wasKeyReleased(8192) || wasKeyReleased(256)) {
                this.enemies[0].stepY = 0;
                this.enemies[0].setAnimation(2);
                this.enemies[0].setFrame(animIndex);
              }
              if (wasKeyReleased(4096) || wasKeyReleased(4)) {
                this.enemies[0].stepY = 0;
                this.enemies[0].setAnimation(11);
                this.enemies[0].setFrame(animIndex);
              }
              if (wasKeyReleased(32768) || wasKeyReleased(64)) {
                this.enemies[0].stepX = 0;
                this.enemies[0].setAnimation(20);
                this.enemies[0].setFrame(animIndex);
              }
              if (wasKeyReleased(16384) || wasKeyReleased(16)) {
                this.enemies[0].stepX = 0;
                this.enemies[0].setAnimation(29);
                this.enemies[0].setFrame(animIndex);
              }
              if (wasKeyReleased(512)) {
                this.enemies[0].stepX = 0;
                this.enemies[0].stepY = 0;
                this.enemies[0].setAnimation(38);
                this.enemies[0].setFrame(animIndex);
              }

              if (wasKeyReleased(8)) {
                this.enemies[0].stepX = 0;
                this.enemies[0].stepY = 0;
                this.enemies[0].setAnimation(47);
                this.enemies[0].setFrame(animIndex);
              }

              if (wasKeyReleased(128)) {
                this.enemies[0].stepX = 0;
                this.enemies[0].stepY = 0;
                this.enemies[0].setAnimation(56);
                this.enemies[0].setFrame(animIndex);
              }

              if (wasKeyReleased(2)) {
                this.enemies[0].stepX = 0;
                this.enemies[0].stepY = 0;
                this.enemies[0].setAnimation(65);
                this.enemies[0].setFrame(animIndex);
              }
            }
            break;

          case 3:
            this.actorShots[0].alive = false;
            // State 3 moves at twice the speed each frame, in the direction of its offset-6
            // animation. It returns to state 1 or 0 (by firingStance) only when that animation reaches its
            // last frame.
            switch (this.enemies[0].getAnimation()) {
              case 6:
                this.enemies[0].setStance((byte) 8);
                this.enemies[0].stepY = this.enemies[0].speed << 1;
                this.collider.clampActors(0, 0, this.enemies[0].stepY, 0);
                this.collider.pushUpOutOfBlocks(0, (byte) 0, (byte) 1);
                if (this.enemies[0].firingStance) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(1);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].state = 0;
                  this.enemies[0].setAnimation(0);
                }
                break;
              case 15:
                this.enemies[0].setStance((byte) 2);
                this.enemies[0].stepY = -(this.enemies[0].speed << 1);
                this.collider.clampActors(0, 0, this.enemies[0].stepY, 0);
                this.collider.pushDownOutOfBlocks(0, 0, 1);
                if (this.enemies[0].firingStance) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(10);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].state = 0;
                  this.enemies[0].setAnimation(9);
                }
                break;
              case 24:
                this.enemies[0].setStance((byte) 6);
                this.enemies[0].stepX = this.enemies[0].speed << 1;
                this.collider.clampActors(0, this.enemies[0].stepX, 0, 0);
                this.collider.pushLeftOutOfBlocks(0, 0, 1);
                if (this.enemies[0].firingStance) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(19);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].state = 0;
                  this.enemies[0].setAnimation(18);
                }
                break;
              case 33:
                this.enemies[0].setStance((byte) 4);
                this.enemies[0].stepX = -(this.enemies[0].speed << 1);
                this.collider.clampActors(0, this.enemies[0].stepX, 0, 0);
                this.collider.pushRightOutOfBlocks(0, 0, 1);
                if (this.enemies[0].firingStance) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(28);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].state = 0;
                  this.enemies[0].setAnimation(27);
                }
                break;
              case 42:
                this.enemies[0].setStance((byte) 9);
                // Shifting by 7 instead of 8 doubles the diagonal step, which matches speed << 1
                // on the straight moves. With speed 4 the straight step is 8 and the diagonal step
                // is 4 × 181 >> 7 = 5 per axis.
                this.enemies[0].stepX = this.enemies[0].speed * TrigTable.sin(45) >> 7;
                this.enemies[0].stepY = this.enemies[0].speed * TrigTable.sin(45) >> 7;
                this.collider.clampActors(0, this.enemies[0].stepX, this.enemies[0].stepY, 0);
                this.collider.pushUpOrLeftOutOfBlocks(0, 1);
                if (this.enemies[0].firingStance) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(37);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].state = 0;
                  this.enemies[0].setAnimation(36);
                }
                break;
              case 51:
                this.enemies[0].setStance((byte) 3);
                this.enemies[0].stepX = this.enemies[0].speed * TrigTable.sin(45) >> 7;
                this.enemies[0].stepY = -(this.enemies[0].speed * TrigTable.sin(45)) >> 7;
                this.collider.clampActors(0, this.enemies[0].stepX, this.enemies[0].stepY, 0);
                this.collider.pushDownOrLeftOutOfBlocks(0, 1);
                if (this.enemies[0].firingStance) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(46);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].state = 0;
                  this.enemies[0].setAnimation(45);
                }
                break;
              case 60:
                this.enemies[0].setStance((byte) 7);
                this.enemies[0].stepX = -(this.enemies[0].speed * TrigTable.sin(45)) >> 7;
                this.enemies[0].stepY = this.enemies[0].speed * TrigTable.sin(45) >> 7;
                this.collider.clampActors(0, this.enemies[0].stepX, this.enemies[0].stepY, 0);
                this.collider.pushUpOrRightOutOfBlocks(0, 1);
                if (this.enemies[0].firingStance) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(55);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].state = 0;
                  this.enemies[0].setAnimation(54);
                }
                break;
              case 69:
                this.enemies[0].setStance((byte) 1);
                this.enemies[0].stepX = -(this.enemies[0].speed * TrigTable.sin(45)) >> 7;
                this.enemies[0].stepY = -(this.enemies[0].speed * TrigTable.sin(45)) >> 7;
                this.collider.clampActors(0, this.enemies[0].stepX, this.enemies[0].stepY, 0);
                this.collider.pushDownOrRightOutOfBlocks(0, 1);
                if (this.enemies[0].firingStance) {
                  if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                    this.enemies[0].state = 1;
                    this.enemies[0].setAnimation(64);
                  }
                } else if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
                  this.enemies[0].state = 0;
                  this.enemies[0].setAnimation(63);
                }
                break;
            }

            break;

          case 4:
            this.actorShots[0].alive = false;

            // shake sideways while the hurt timer runs
            if (this.enemies[0].stateTimer > 0) {
              --this.enemies[0].stateTimer;

              if (frameCount % 2 == 0) {
                this.enemies[0].setPos(this.enemies[0].getPosX() - 1, this.enemies[0].getPosY());
              } else {
                this.enemies[0].setPos(this.enemies[0].getPosX() + 1, this.enemies[0].getPosY());
              }

              checkDoubleTaps();
              break;
            }

            // Recovery chooses state 1 or 0 by savedState, not by firingStance. It then arms stateTimer for 6
            // more frames, counted down below while actorLocked is set.
            if (this.enemies[0].savedState == 1) {
              setFacingAnimation((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);

              this.enemies[0].state = 1;
            } else {
              setFacingAnimation((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);

              this.enemies[0].state = 0;
            }

            this.enemies[0].stateTimer = 6;
            this.actorLocked = true;
            break;

          case 5:
            this.actorShots[0].alive = false;
            // The hero stays in state 5 until the animation reaches its last frame, then gameState
            // is set to 11.
            if (this.enemies[0].getFrame() == this.enemies[0].getFrameCount() - 1) {
              gameState = 11;
            }
            break;
        }

        // advance to the next slot that still has a value, else back to slot 0
        if (wasKeyPressed(2048) || isPointerInRect(this.weaponButtonX, this.weaponButtonY, this.buttonWidth, this.buttonHeight)) {
          if (this.currentSlot < 4) {
            ++this.currentSlot;

            for (byte j = this.currentSlot; j <= 4; ++j) {
              if (weaponAmmo[j] != 0) {
                this.currentSlot = j;
                break;
              }

              this.currentSlot = 0;
            }
          } else {
            this.currentSlot = 0;
          }

        }

        // This counts down the 6 frames armed when state 4 ends. actorLocked clears once stateTimer
        // reaches 0.
        if (this.actorLocked) {
          if (this.enemies[0].stateTimer > 0) {
            --this.enemies[0].stateTimer;

            if (frameCount % 2 == 0) {
              this.enemies[0].visible = true;
            } else {
              this.enemies[0].visible = true;
            }
          } else {
            this.actorLocked = false;
            this.enemies[0].visible = true;
          }
        }

        // shownHitPoints trails hitPoints by 10 per frame after a hit. For example, 100 hit for 20 goes
        // 100, 90, 80. It stops at the first value not above hitPoints, so a hit of 15 leaves it at
        // 80 against 85.
        if (this.enemies[0].shownHitPoints > this.enemies[0].hitPoints) {
          this.enemies[0].shownHitPoints -= 10;
        }

        this.enemies[0].nextFrame();

        // In the campaign the actor is refreshed with currentLevel; otherwise it is refreshed
        // with selectedLevel.
        if (!this.playingChosenLevel) {
          this.collider.moveCamera(0, (byte) 0, (byte) 2, currentLevel);
        } else {
          this.collider.moveCamera(0, (byte) 0, (byte) 2, this.selectedLevel);
        }

        // push the player back out of solid sprites and take damage on contact
        for (int i = 1; i < this.spriteCount; i++) {
          switch (this.enemies[i].category) {
            case 1:
              // Type 1 sprites block only while their state is 1. The hero is pushed back and
              // takes no damage.
              if (this.enemies[i].state == 1 && this.enemies[0].
                  overlaps(this.enemies[0].getPosX(), this.enemies[0].getPosY(), this.enemies[i].getLeftEdge(this.enemies[i].getPosX(), 1), this.enemies[i].getTopEdge(this.enemies[i].getPosY(), 1), this.enemies[i].getBoxWidth(
                  1), this.enemies[i].getBoxHeight(1), 1, 1)) {
                this.enemies[0].move(-this.enemies[0].stepX, -this.enemies[0].stepY);
              }
              break;
            case 3:
              if (this.enemies[i].state < 10 && this.enemies[0].
                  overlaps(this.enemies[0].getPosX(), this.enemies[0].getPosY(), this.enemies[i].getLeftEdge(
                  this.enemies[i].getPosX(), 1), this.enemies[i].getTopEdge(this.enemies[i].getPosY(), 1), this.enemies[i].getBoxWidth(1), this.enemies[i].getBoxHeight(1), 1, 1)) {
                this.enemies[0].move(-this.enemies[0].stepX,
                                  -this.enemies[0].stepY);
                // If the hero still overlaps after the step is undone, the other sprite moved into
                // it. The hero is pushed along that sprite's velocity plus one on each axis and
                // loses flyerContactDamage.
                if (this.enemies[0].
                    overlaps(this.enemies[0].getPosX(), this.enemies[0].getPosY(), this.enemies[i].getLeftEdge(
                    this.enemies[i].getPosX(), 1), this.enemies[i].getTopEdge(this.enemies[i].getPosY(), 1), this.enemies[i].getBoxWidth(1), this.enemies[i].getBoxHeight(1), 1, 1)) {
                  this.enemies[0].
                      move(this.enemies[i].stepX + 1, this.enemies[i].stepY + 1);

                  // shownHitPoints keeps the value from before the hit, so the trailing decrease at the
                  // top of the next update starts there. State 5 is set after state 4, so a hit
                  // that takes hitPoints to 0 or below goes straight to the death state.
                  this.enemies[0].shownHitPoints = this.enemies[0].hitPoints;
                  this.enemies[0].hitPoints -= this.flyerContactDamage;
                  startHurt();
                  this.enemies[0].state = 4;
                  if (this.enemies[0].hitPoints <= 0) {
                    setDeathAnimation();
                    this.enemies[0].state = 5;
                  }
                }
              }

              break;
            case 4:
              // Type 4 sprites hurt only in actions 0, 2 or 4 and below state 10, and they use
              // bossContactDamage. Their push adds 1 only on the y axis.
              if ( (this.enemies[i].variant == 0 || this.enemies[i].variant == 2 ||
                   this.enemies[i].variant == 4) && this.enemies[i].state < 10
                  &&this.enemies[0].
                  overlaps(this.enemies[0].getPosX(), this.enemies[0].getPosY(), this.enemies[i].getLeftEdge(
                  this.enemies[i].getPosX(), 1), this.enemies[i].getTopEdge(this.enemies[i].getPosY(), 1), this.enemies[i].getBoxWidth(1), this.enemies[i].getBoxHeight(1), 1, 1)) {
                this.enemies[0].move(-this.enemies[0].stepX,
                                  -this.enemies[0].stepY);
                if (this.enemies[0].
                    overlaps(this.enemies[0].getPosX(), this.enemies[0].getPosY(), this.enemies[i].getLeftEdge(
                    this.enemies[i].getPosX(), 1), this.enemies[i].getTopEdge(this.enemies[i].getPosY(), 1), this.enemies[i].getBoxWidth(1), this.enemies[i].getBoxHeight(1), 1, 1)) {
                  this.enemies[0].
                      move(this.enemies[i].stepX, this.enemies[i].stepY + 1);

                  this.enemies[0].shownHitPoints = this.enemies[0].hitPoints;
                  this.enemies[0].hitPoints -= this.bossContactDamage;
                  startHurt();
                  this.enemies[0].state = 4;

                  if (this.enemies[0].hitPoints <= 0) {
                    setDeathAnimation();
                    this.enemies[0].state = 5;
                  }
                }
              }

              break;
          }

        }
  }

    /**
     * Keeps the current state in savedState and the current animation in savedAnimation, then
     * starts stateTimer at 4 and switches to this stance's animation. Stance 5 or any other value
     * keeps the old animation.
     */
    private void startHurt() {
        enemies[0].savedState = enemies[0].state;
        enemies[0].savedAnimation = enemies[0].getAnimation();
        enemies[0].stateTimer = 4;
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
            case 3: enemies[0].setAnimation(upRightAnim);   break;  // up-right
            case 4: enemies[0].setAnimation(leftAnim);      break;  // left
            case 1: enemies[0].setAnimation(upLeftAnim);    break;  // up-left
            case 2: enemies[0].setAnimation(upAnim);        break;  // up
            case 8: enemies[0].setAnimation(downAnim);      break;  // down
            case 7: enemies[0].setAnimation(downLeftAnim);  break;  // down-left
            case 6: enemies[0].setAnimation(rightAnim);     break;  // right
            case 9: enemies[0].setAnimation(downRightAnim); break;  // down-right
        }
    }

    /**
     * Fixed per-stance set, each one above its match in startHurt (17 against 16, 8 against 7, and
     * so on).
     */
    private void setDeathAnimation() {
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
        // the vertical step (stepY), horizontal keys zero the horizontal one (stepX), and
        // diagonals zero both. A later match in this list overrides the facing set by an earlier
        // one.
        if (wasKeyPressed(8192) || wasKeyPressed(256)) {         // DOWN
            enemies[0].stepY = 0;
            enemies[0].setAnimation(downAnim);
            enemies[0].setStance((byte)8);
        }
        if (wasKeyPressed(4096) || wasKeyPressed(4)) {            // UP
            enemies[0].stepY = 0;
            enemies[0].setAnimation(upAnim);
            enemies[0].setStance((byte)2);
        }
        if (wasKeyPressed(32768) || wasKeyPressed(64)) {          // RIGHT
            enemies[0].stepX = 0;
            enemies[0].setAnimation(rightAnim);
            enemies[0].setStance((byte)6);
        }
        if (wasKeyPressed(16384) || wasKeyPressed(16)) {          // LEFT
            enemies[0].stepX = 0;
            enemies[0].setAnimation(leftAnim);
            enemies[0].setStance((byte)4);
        }
        if (wasKeyPressed(512)) {                                 // DOWN-RIGHT
            enemies[0].stepX = 0;
            enemies[0].stepY = 0;
            enemies[0].setAnimation(downRightAnim);
            enemies[0].setStance((byte)9);
        }
        if (wasKeyPressed(8)) {                                   // UP-RIGHT
            enemies[0].stepX = 0;
            enemies[0].stepY = 0;
            enemies[0].setAnimation(upRightAnim);
            enemies[0].setStance((byte)3);
        }
        if (wasKeyPressed(128)) {                                 // DOWN-LEFT
            enemies[0].stepX = 0;
            enemies[0].stepY = 0;
            enemies[0].setAnimation(downLeftAnim);
            enemies[0].setStance((byte)7);
        }
        if (wasKeyPressed(2)) {                                   // UP-LEFT
            enemies[0].stepX = 0;
            enemies[0].stepY = 0;
            enemies[0].setAnimation(upLeftAnim);
            enemies[0].setStance((byte)1);
        }
    }

    /**
     * Mirrors handleTapInput on key release, with the same parameter order and the same step
     * resets, so the player is left facing the released direction.
     */
    private void handleReleaseInput(byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
        if (wasKeyReleased(8192) || wasKeyReleased(256)) {        // DOWN
            enemies[0].stepY = 0;
            enemies[0].setAnimation(downAnim);
            enemies[0].setStance((byte)8);
        }
        if (wasKeyReleased(4096) || wasKeyReleased(4)) {           // UP
            enemies[0].stepY = 0;
            enemies[0].setAnimation(upAnim);
            enemies[0].setStance((byte)2);
        }
        if (wasKeyReleased(32768) || wasKeyReleased(64)) {         // RIGHT
            enemies[0].stepX = 0;
            enemies[0].setAnimation(rightAnim);
            enemies[0].setStance((byte)6);
        }
        if (wasKeyReleased(16384) || wasKeyReleased(16)) {         // LEFT
            enemies[0].stepX = 0;
            enemies[0].setAnimation(leftAnim);
            enemies[0].setStance((byte)4);
        }
        if (wasKeyReleased(512)) {                                 // DOWN-RIGHT
            enemies[0].stepX = 0;
            enemies[0].stepY = 0;
            enemies[0].setAnimation(downRightAnim);
            enemies[0].setStance((byte)9);
        }
        if (wasKeyReleased(8)) {                                   // UP-RIGHT
            enemies[0].stepX = 0;
            enemies[0].stepY = 0;
            enemies[0].setAnimation(upRightAnim);
            enemies[0].setStance((byte)3);
        }
        if (wasKeyReleased(128)) {                                 // DOWN-LEFT
            enemies[0].stepX = 0;
            enemies[0].stepY = 0;
            enemies[0].setAnimation(downLeftAnim);
            enemies[0].setStance((byte)7);
        }
        if (wasKeyReleased(2)) {                                   // UP-LEFT
            enemies[0].stepX = 0;
            enemies[0].stepY = 0;
            enemies[0].setAnimation(upLeftAnim);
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
            enemies[0].stepY = enemies[0].speed;
            collider.clampActors(0, 0, enemies[0].stepY, 0);
            enemies[0].setAnimation(downAnim);
            collider.pushUpOutOfBlocks(0, (byte)0, (byte)1);
        }
        if (isKeyHeld(4096) || isKeyHeld(4)) {
            keyMaskHeld = 4096;
            enemies[0].setStance((byte)2);
            enemies[0].stepY = -enemies[0].speed;
            collider.clampActors(0, 0, enemies[0].stepY, 0);
            enemies[0].setAnimation(upAnim);
            collider.pushDownOutOfBlocks(0, 0, 1);
        }
        if (isKeyHeld(32768) || isKeyHeld(64)) {
            keyMaskHeld = 32768;
            enemies[0].setStance((byte)6);
            enemies[0].stepX = enemies[0].speed;
            collider.clampActors(0, enemies[0].stepX, 0, 0);
            enemies[0].setAnimation(rightAnim);
            collider.pushLeftOutOfBlocks(0, 0, 1);
        }
        if (isKeyHeld(16384) || isKeyHeld(16)) {
            keyMaskHeld = 16384;
            enemies[0].setStance((byte)4);
            enemies[0].stepX = -enemies[0].speed;
            collider.clampActors(0, enemies[0].stepX, 0, 0);
            enemies[0].setAnimation(leftAnim);
            collider.pushRightOutOfBlocks(0, 0, 1);
        }
        if (isKeyHeld(512)) {
            keyMaskHeld = 512;
            enemies[0].setStance((byte)9);
            // The product is shifted right by 8 bits, treating the sine as fixed point; if sin(45)
            // returns 181, a speed of 4 gives 4 * 181 = 724, and 724 >> 8 = 2 units per axis.
            enemies[0].stepX = enemies[0].speed * TrigTable.sin(45) >> 8;
            enemies[0].stepY = enemies[0].speed * TrigTable.sin(45) >> 8;
            collider.clampActors(0, enemies[0].stepX, enemies[0].stepY, 0);
            enemies[0].setAnimation(downRightAnim);
            collider.pushUpOrLeftOutOfBlocks(0, 1);
        }
        if (isKeyHeld(8)) {
            keyMaskHeld = 8;
            enemies[0].setStance((byte)3);
            enemies[0].stepX = enemies[0].speed * TrigTable.sin(45) >> 8;
            // Unary minus binds before the shift, and >> rounds toward negative infinity, so a
            // negative step can be one unit larger than its positive twin: with a product of 724,
            // 724 >> 8 is 2 but -724 >> 8 is -3.
            enemies[0].stepY = - (enemies[0].speed * TrigTable.sin(45)) >> 8;
            collider.clampActors(0, enemies[0].stepX, enemies[0].stepY, 0);
            enemies[0].setAnimation(upRightAnim);
            collider.pushDownOrLeftOutOfBlocks(0, 1);
        }
        if (isKeyHeld(128)) {
            keyMaskHeld = 128;
            enemies[0].setStance((byte)7);
            enemies[0].stepX = - (enemies[0].speed * TrigTable.sin(45)) >> 8;
            enemies[0].stepY = enemies[0].speed * TrigTable.sin(45) >> 8;
            collider.clampActors(0, enemies[0].stepX, enemies[0].stepY, 0);
            enemies[0].setAnimation(downLeftAnim);
            collider.pushUpOrRightOutOfBlocks(0, 1);
        }
        if (isKeyHeld(2)) {
            keyMaskHeld = 2;
            enemies[0].setStance((byte)1);
            enemies[0].stepX = - (enemies[0].speed * TrigTable.sin(45)) >> 8;
            enemies[0].stepY = - (enemies[0].speed * TrigTable.sin(45)) >> 8;
            collider.clampActors(0, enemies[0].stepX, enemies[0].stepY, 0);
            enemies[0].setAnimation(upLeftAnim);
            collider.pushDownOrRightOutOfBlocks(0, 1);
        }
    }

    // A second press of the same direction while its timer still runs starts that direction's move.
    private void checkDoubleTaps() {

        // Double-tap window, counted in calls to this method.
        byte cooldownRate = 5;
        // If this direction's timer has already run out, the press takes the else branch and
        // rearms, so a slow second press acts as a new first press.
        if (wasKeyPressed(8192) || wasKeyPressed(256)) {
            // Only the four straight directions also hide actorShots[0]; the diagonal moves leave it
            // as it is.
            if (tapArmedDown && tapTimerDown != 0) {
                enemies[0].setAnimation(6);
                enemies[0].setFrame(0);
                enemies[0].state = 3;
                actorShots[0].alive = false;
                tapArmedDown = false;
                tapTimerDown = 0;
            } else {
                tapArmedDown = true;
                tapTimerDown = cooldownRate;
            }
        }
        if (wasKeyPressed(4096) || wasKeyPressed(4)) {
            if (tapArmedUp && tapTimerUp != 0) {
                enemies[0].setAnimation(15);
                enemies[0].setFrame(0);
                enemies[0].state = 3;
                actorShots[0].alive = false;
                tapArmedUp = false;
                tapTimerUp = 0;
            } else {
                tapArmedUp = true;
                tapTimerUp = cooldownRate;
            }
        }
        if (wasKeyPressed(32768) || wasKeyPressed(64)) {
            if (tapArmedRight && tapTimerRight != 0) {
                enemies[0].setAnimation(24);
                enemies[0].setFrame(0);
                enemies[0].state = 3;
                actorShots[0].alive = false;
                tapArmedRight = false;
                tapTimerRight = 0;
            } else {
                tapArmedRight = true;
                tapTimerRight = cooldownRate;
            }
        }
        if (wasKeyPressed(16384) || wasKeyPressed(16)) {
            if (tapArmedLeft && tapTimerLeft != 0) {
                enemies[0].setAnimation(33);
                enemies[0].setFrame(0);
                enemies[0].state = 3;
                actorShots[0].alive = false;
                tapArmedLeft = false;
                tapTimerLeft = 0;
            } else {
                tapArmedLeft = true;
                tapTimerLeft = cooldownRate;
            }
        }
        if (wasKeyPressed(512)) {
            if (tapArmedDownRight && tapTimerDownRight != 0) {
                enemies[0].setAnimation(42);
                enemies[0].setFrame(0);
                enemies[0].state = 3;
                tapArmedDownRight = false;
                tapTimerDownRight = 0;
            } else {
                tapArmedDownRight = true;
                tapTimerDownRight = cooldownRate;
            }
        }
        if (wasKeyPressed(8)) {
            if (tapArmedUpRight && tapTimerUpRight != 0) {
                enemies[0].setAnimation(51);
                enemies[0].setFrame(0);
                enemies[0].state = 3;
                tapArmedUpRight = false;
                tapTimerUpRight = 0;
            } else {
                tapArmedUpRight = true;
                tapTimerUpRight = cooldownRate;
            }
        }
        if (wasKeyPressed(128)) {
            if (tapArmedDownLeft && tapTimerDownLeft != 0) {
                enemies[0].setAnimation(60);
                enemies[0].setFrame(0);
                enemies[0].state = 3;
                tapArmedDownLeft = false;
                tapTimerDownLeft = 0;
            } else {
                tapArmedDownLeft = true;
                tapTimerDownLeft = cooldownRate;
            }
        }
        if (wasKeyPressed(2)) {
            if (tapArmedUpLeft && tapTimerUpLeft != 0) {
                enemies[0].setAnimation(69);
                enemies[0].setFrame(0);
                enemies[0].state = 3;
                tapArmedUpLeft = false;
                tapTimerUpLeft = 0;
            } else {
                tapArmedUpLeft = true;
                tapTimerUpLeft = cooldownRate;
            }
        }
        // Timers count down after the press checks, so the press tick itself is not counted. A
        // timer set to 5 reads 4, 3, 2 and 1 on the next four ticks, so only a second press within
        // those four ticks triggers the move.
        if (tapTimerDown > 0) {
            --tapTimerDown;
        }
        if (tapTimerUp > 0) {
            --tapTimerUp;
        }
        if (tapTimerRight > 0) {
            --tapTimerRight;
        }
        if (tapTimerLeft > 0) {
            --tapTimerLeft;
        }
        if (tapTimerDownRight > 0) {
            --tapTimerDownRight;
        }
        if (tapTimerUpRight > 0) {
            --tapTimerUpRight;
        }
        if (tapTimerDownLeft > 0) {
            --tapTimerDownLeft;
        }
        if (tapTimerUpLeft > 0) {
            --tapTimerUpLeft;
        }
    }

    private void spawnActorShot(byte imageID, byte correspondID, int x, int y, int frameX, int frameY) {
        // Slot 0 is never taken here because it belongs to showMuzzleFlash and hideMuzzleFlash. The scan takes
        // the first free slot from the end; if no slot has state 0, the projectile is not
        // spawned.
        for (int i = this.actorShots.length - 1; i >= 1; --i) {
            if (this.actorShots[i].state == 0) {
                this.actorShots[i] = new Enemy(this.actorShotTemplates[imageID]);
                this.actorShots[i].setAnimation(correspondID);
                // state is the slot state read by updateActorShots: 0 free, 1 in
                // flight, 2 after a hit.
                this.actorShots[i].state = 1;
                this.actorShots[i].alive = true;
                this.actorShots[i].setPos(x, y);
                this.actorShots[i].stepX = frameX;
                this.actorShots[i].stepY = frameY;
                this.actorShots[i].fuse = 0;
                return;
            }
        }
    }

    /**
     * Drives only actorShots[0], which the pooled spawns skip.
     */
    private void showMuzzleFlash(byte animation, int x, int y) {
        this.actorShots[0].setAnimation(animation);
        this.actorShots[0].setPos(x, y);
        this.actorShots[0].alive = true;
    }

    private void hideMuzzleFlash(int x, int y) {
        this.actorShots[0].alive = false;
        this.actorShots[0].setPos(x, y);
    }

    private void updateActorShots() {
        for (int i = this.actorShots.length - 1; i >= 1; i--) {


            // A projectile outside the camera by more than the 50-unit margin frees its slot
            // before any other handling.
            if (!this.collider.overlapsCameraWithMargin(this.actorShots[i].getPosX(),
                    this.actorShots[i].getPosY(),
                    actorShots[i].baseWidth,
                    actorShots[i].baseHeight, 50)) {
                this.actorShots[i].state = 0;
                this.actorShots[i].alive = false;
                continue;
            }


            switch(this.actorShots[i].state) {
                case 0:
                    this.actorShots[i].alive = false;

                    break;
                case 1:
                    // kind picks the behaviour. Kind 0 only moves. Kinds 1 and 2 also animate and
                    // free their slot on the last frame. Kinds 3 and 4 animate with no end here.
                    switch (this.actorShots[i].kind) {
                        case 0:

                            this.actorShots[i].move(this.actorShots[i].stepX, this.actorShots[i].stepY);
                            break;
                        case 1:

                            this.actorShots[i].move(this.actorShots[i].stepX, this.actorShots[i].stepY);
                            this.actorShots[i].nextFrame();
                            if (this.actorShots[i].getFrame() == this.actorShots[i].getFrameCount() - 1) {
                                this.actorShots[i].state = 0;
                                this.actorShots[i].alive = false;
                            }
                            break;
                        case 2:

                            this.actorShots[i].move(this.actorShots[i].stepX, this.actorShots[i].stepY);
                            this.actorShots[i].nextFrame();
                            if (this.actorShots[i].getFrame() == this.actorShots[i].getFrameCount() - 1) {
                                this.actorShots[i].state = 0;
                                this.actorShots[i].alive = false;
                            }
                            break;
                        case 3:

                            this.actorShots[i].move(this.actorShots[i].stepX, this.actorShots[i].stepY);
                            this.actorShots[i].nextFrame();
                            break;
                        case 4:

                            this.actorShots[i].move(this.actorShots[i].stepX, this.actorShots[i].stepY);
                            this.actorShots[i].nextFrame();
                            break;
                    }
                    for (int enemyIndex = 1; enemyIndex < this.enemies.length; ++enemyIndex)
                    {
                        // Only targets in these combinations can be hit: category 1 with state
                        // 1, category 2 with state below 10, and category 3 or 4 with
                        // state below 9. The loop starts at 1, so the player is never a
                        // target.
                        if (this.enemies[enemyIndex].category == 1 && this.enemies[enemyIndex].state == 1
                                || this.enemies[enemyIndex].category == 2 && this.enemies[enemyIndex].state < 10
                                || this.enemies[enemyIndex].category == 3 && this.enemies[enemyIndex].state < 9
                                || this.enemies[enemyIndex].category == 4 && this.enemies[enemyIndex].state < 9)
                        {
                            // One projectile tests every target, so it can hit several in the same
                            // tick.
                            if (this.actorShots[i].overlaps(this.actorShots[i].getPosX(),
                                    this.actorShots[i].getPosY(), this.enemies[enemyIndex].getLeftEdge(this.enemies[enemyIndex].getPosX(), 2),
                                    this.enemies[enemyIndex].getTopEdge(this.enemies[enemyIndex].getPosY(), 2),
                                    this.enemies[enemyIndex].getBoxWidth(2),
                                    this.enemies[enemyIndex].getBoxHeight(2), 2, 1))

                            {
                                // Kinds 0, 3 and 4 move to state 2 after a hit, jittered by up to
                                // 5 units. Kinds 1 and 2 stay in state 1, so they hit again on
                                // every tick they overlap a target. shotScore grows by 2, 10, 10, 6
                                // or 4, depending on the kind.
                                switch (this.actorShots[i].kind)
                                {
                                    case 0:

                                        this.actorShots[i].move(this.randomInRange(-5, 5), this.randomInRange(-5, 5));
                                        this.actorShots[i].state = 2;
                                        this.shotScore += 2;
                                        break;
                                    case 1:
                                        if (this.actorShots[i].getFrame() == 1) {
                                            this.spawnEffect((byte)5, (byte)0, this.enemies[enemyIndex].getPosX() + this.randomInRange(-20, 20), this.enemies[enemyIndex].getPosY() + this.randomInRange(-20, 20), 0, 0);
                                        } else if (this.actorShots[i].getFrame() == 2) {

                                            this.spawnEffect((byte)5, (byte)0, this.enemies[enemyIndex].getPosX() + this.randomInRange(-20, 20), this.enemies[enemyIndex].getPosY() + this.randomInRange(-20, 20), 0, 0);
                                        } else if (this.actorShots[i].getFrame() == 3) {

                                            this.spawnEffect((byte)5, (byte)0, this.enemies[enemyIndex].getPosX() + this.randomInRange(-20, 20), this.enemies[enemyIndex].getPosY() + this.randomInRange(-20, 20), 0, 0);
                                        }
                                        this.shotScore += 10;
                                        break;
                                    case 2:


                                        this.shotScore += 10;
                                        break;
                                    case 3:

                                        this.actorShots[i].move(this.randomInRange(-5, 5), this.randomInRange(-5, 5));
                                        this.actorShots[i].state = 2;
                                        this.shotScore += 6;
                                        break;
                                    case 4:

                                        this.actorShots[i].move(this.randomInRange(-5, 5), this.randomInRange(-5, 5));
                                        this.actorShots[i].state = 2;
                                        this.shotScore += 4;
                                        break;
                                }
                                // Zeroing the per-tick move keeps the projectile where it hit.
                                this.actorShots[i].stepX = 0;
                                this.actorShots[i].stepY = 0;
                                switch(this.enemies[enemyIndex].category) {
                                    case 1:

                                        // Damage is the projectile's damage. For category 1,
                                        // hitPoints of zero or less sets state 3. variant 2
                                        // to 4 also spawns effect 3 at the projectile. Other
                                        // variant values take damage without the state
                                        // check.
                                        this.enemies[enemyIndex].hitPoints -= this.actorShots[i].damage;

                                        switch (this.enemies[enemyIndex].variant) {
                                            case 0:
                                                if (this.enemies[enemyIndex].hitPoints <= 0) {
                                                    this.enemies[enemyIndex].state = 3;
                                                }
                                                break;
                                            case 1:
                                                if (this.enemies[enemyIndex].hitPoints <= 0) {
                                                    this.enemies[enemyIndex].state = 3;
                                                }
                                                break;
                                            case 2:
                                                this.spawnEffect((byte)3, (byte)0, this.actorShots[i].getPosX(), this.actorShots[i].getPosY(), 0, 0);
                                                if (this.enemies[enemyIndex].hitPoints <= 0) {
                                                    this.enemies[enemyIndex].state = 3;
                                                }
                                                break;
                                            case 3:
                                                this.spawnEffect((byte)3, (byte)0, this.actorShots[i].getPosX(), this.actorShots[i].getPosY(), 0, 0);
                                                if (this.enemies[enemyIndex].hitPoints <= 0) {
                                                    this.enemies[enemyIndex].state = 3;
                                                }
                                                break;
                                            case 4:
                                                this.spawnEffect((byte)3, (byte)0, this.actorShots[i].getPosX(), this.actorShots[i].getPosY(), 0, 0);
                                                if (this.enemies[enemyIndex].hitPoints <= 0) {
                                                    this.enemies[enemyIndex].state = 3;
                                                }
                                                break;
                                        }
                                        break;
                                    case 2:

                                        switch (this.enemies[enemyIndex].variant) {
                                            case 0:
                                            case 1:

                                                // For category 2, only variant 0 or 1 takes
                                                // damage, and only on the hit that first sets
                                                // state 9. Every variant still gets state
                                                // 10 once hitPoints is zero or less.
                                                if (this.enemies[enemyIndex].state != 9) {
                                                    this.enemies[enemyIndex].state = 9;
                                                    this.enemies[enemyIndex].stepX = 0;
                                                    this.enemies[enemyIndex].stepY = 0;

                                                    this.enemies[enemyIndex].hitPoints -= this.actorShots[i].damage;
                                                }
                                                break;
                                        }
                                        if (this.enemies[enemyIndex].hitPoints <= 0 && this.enemies[enemyIndex].state != 10) {
                                            this.enemies[enemyIndex].state = 10;
                                        }
                                        break;
                                    case 3:

                                        this.enemies[enemyIndex].hitPoints -= this.actorShots[i].damage;
                                        if (this.enemies[enemyIndex].hitPoints <= 0 && this.enemies[enemyIndex].state != 10) {
                                            this.enemies[enemyIndex].state = 10;
                                        }
                                        break;
                                    case 4:

                                        // category 4 loses hitPoints with no state change here.
                                        this.enemies[enemyIndex].hitPoints -= this.actorShots[i].damage;
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    switch (this.actorShots[i].kind) {
                        case 0:
                        case 3:
                        case 4:
                            this.actorShots[i].setAnimation(8);
                            // The last-frame test comes before nextFrame, so the slot is freed on
                            // the tick that starts at the final frame of animation 8.
                            if (this.actorShots[i].getAnimation() == 8 && this.actorShots[i].getFrame() == this.actorShots[i].getFrameCount() - 1) {
                                this.actorShots[i].state = 0;
                                this.actorShots[i].alive = false;
                            }
                            this.actorShots[i].nextFrame();
                            break;
                    }
                    break;
            }
        }
        // actorShots[0] animates only while showMuzzleFlash has it alive; hideMuzzleFlash hides it.
        if (this.actorShots[0].alive) {
            this.actorShots[0].nextFrame();
        }
    }

    // Throws a bomb from the given point if any are left.
    private void launchBomb(int x, int y, int loopCount, int totalFrames) {
        // grenadeCount holds the bombs left. At zero or below, no bomb is thrown and the count stays as it
        // is.
        if (GameCanvas.grenadeCount > 0) {
            // state 2 is the in-flight state that updateBomb acts on. arcStep counts arc steps from
            // 0 and indexes grenadeArcSteps.
            this.grenade.state = 2;
            this.grenade.setAnimation(0);
            this.grenade.state = 2;
            this.grenade.visible = true;
            this.grenade.setPos(x, y);
            this.grenade.stepX = loopCount;
            this.grenade.stepY = totalFrames;
            this.grenade.resetOffset(-30);
            this.grenade.arcStep = 0;
            --GameCanvas.grenadeCount;
        }
    }

    // Moves a thrown bomb along its arc and bursts it against the enemies it reaches.
    private void updateBomb() {
        switch(this.grenade.state) {
            case 2:
                // During the first five arc steps (arcStep 0 to 4), the bomb cannot burst.
                if (this.grenade.arcStep >= 5) {

                    for (int enemyIndex = 1; enemyIndex < this.enemies.length; ++enemyIndex) {
                        // Same target filter as for projectiles, except that category 2 needs a
                        // state below 8 here instead of below 10. On the last arc step every
                        // slot passes, so the bomb bursts even with no target left.
                        if (this.grenade.arcStep == grenadeArcSteps.length - 1
                                || this.enemies[enemyIndex].category == 1 && this.enemies[enemyIndex].state == 1
                                || this.enemies[enemyIndex].category == 2 && this.enemies[enemyIndex].state < 8
                                || this.enemies[enemyIndex].category == 3 && this.enemies[enemyIndex].state < 9
                                || this.enemies[enemyIndex].category == 4 && this.enemies[enemyIndex].state < 9)
                        {
                            // Bursts on contact with a target's box or on the last arc step, where
                            // arcStep equals grenadeArcSteps.length - 1.
                            if (
                                    this.grenade.overlaps(this.grenade.getPosX(),
                                            this.grenade.getPosY(), this.enemies[enemyIndex].getLeftEdge(this.enemies[enemyIndex].getPosX(), 2), this.enemies[enemyIndex].getTopEdge(this.enemies[enemyIndex].getPosY(), 2), this.enemies[enemyIndex].getBoxWidth(2), this.enemies[enemyIndex].getBoxHeight(2), 2, 1) || this.grenade.arcStep == grenadeArcSteps.length - 1 && this.grenade.state != 0)
                            {
                                this.grenade.visible = false;
                                // speed 0 ends the flight, so later calls skip the switch.
                                this.grenade.state = 0;

                                // Five bursts in a plus shape: the centre, then 32 units right,
                                // left, below and above. The centre is the bomb's vertical middle
                                // less its offset.
                                spawnEffect((byte)0, (byte)0, this.grenade.getPosX(), this.grenade.getPosY() - (this.grenade.getHeight() >> 1) - this.grenade.getOffsetY(), 0, 0);


                                spawnEffect((byte)0, (byte)0, this.grenade.getPosX() + 32, this.grenade.getPosY() - (this.grenade.getHeight() >> 1) - this.grenade.getOffsetY(), 0, 0);


                                spawnEffect((byte)0, (byte)0, this.grenade.getPosX() - 32, this.grenade.getPosY() - (this.grenade.getHeight() >> 1) - this.grenade.getOffsetY(), 0, 0);


                                spawnEffect((byte)0, (byte)0, this.grenade.getPosX(), this.grenade.getPosY() - (this.grenade.getHeight() >> 1) - this.grenade.getOffsetY() + 32, 0, 0);


                                spawnEffect((byte)0, (byte)0, this.grenade.getPosX(), this.grenade.getPosY() - (this.grenade.getHeight() >> 1) - this.grenade.getOffsetY() - 32, 0, 0);
                                // A burst also starts the camera counter at 6.
                                this.camera.shaking = true;
                                this.camera.shakeTimer = 6;
                            }
                        }
                    }
                }

                // Runs on every in-flight tick, including the one with the burst, so arcStep still
                // advances after it.
                this.grenade.shift(this.grenade.stepX, this.grenade.stepY, grenadeArcSteps[this.grenade.arcStep]);
                ++this.grenade.arcStep;
                this.grenade.nextFrame();
        }
    }

    /**
     * Unlike the projectile pool, slot 0 is usable here. The search runs from the end, and a full
     * pool drops the effect. The position goes in through setPos.
     */
    private void spawnEffect(byte template, byte animation, int x, int y, int dx, int dy) {
        for (int index = this.effects.length - 1; index >= 0; --index) {

            if (this.effects[index].state == 0) {

                this.effects[index] = new Projectile(this.effectTemplates[template]);
                this.effects[index].setAnimation(animation);
                this.effects[index].state = 1;
                this.effects[index].active = true;
                this.effects[index].setPos(x, y);


                break;
            }
        }
    }

    /**
     * Only effects with kind 0 or 2 deal damage. The others just animate until their last frame
     * and then switch off.
     */
    private void updateEffects() {   // applies effect hits to the actors

        for (int k = this.effects.length - 1; k >= 0; k--) {
            switch (this.effects[k].kind) {
                case 0:
                case 2: {

                    switch (this.effects[k].state) {
                        case 1: {
                            // animation plays once
                            if (this.effects[k].getFrame() == this.effects[k].getFrameCount() - 1) {
                                this.effects[k].state = 0;
                                this.effects[k].active = false;
                            }
                            // Damage is still dealt on the final frame, after the effect has been
                            // marked inactive above.
                            for (int j = 0; j < enemies.length; j++) {

                                // Each category accepts hits only in certain states, so a hit
                                // that moves an actor out of that range stops repeat damage. For
                                // example, category 0 jumps to 4 and category 3 to 10 on death. category 4
                                // never changes state, so it loses points on every update
                                // while it overlaps. actorLocked only shields state 0.
                                if ((this.enemies[j].category == 0 && this.enemies[j].state < 3 && actorLocked == false
                                        || this.enemies[j].category == 1 && this.enemies[j].state == 1
                                        || this.enemies[j].category == 2 && this.enemies[j].state < 10
                                        || this.enemies[j].category == 3 && this.enemies[j].state < 9
                                        || this.enemies[j].category == 4 && this.enemies[j].state < 9)
                                        && this.effects[k].overlaps(this.effects[k].getPosX(), this.effects[k].getPosY(), this.enemies[j].getLeftEdge(this.enemies[j].getPosX(), 2), this.enemies[j].getTopEdge(this.enemies[j].getPosY(), 2), this.enemies[j].getBoxWidth(2), this.enemies[j].getBoxHeight(2), 2, 1)) {
                                    switch (this.enemies[j].category) {
                                        case 0: {

                                            // damage actor
                                            this.enemies[j].shownHitPoints = this.enemies[j].hitPoints;
                                            this.enemies[j].hitPoints -= this.effects[k].damage;
                                            this.startHurt();

                                            this.enemies[j].state = 4;
                                            if (this.enemies[j].hitPoints <= 0) {    // actor hit death
                                                this.setDeathAnimation();
                                                this.enemies[j].state = 5;
                                            }
                                            break;
                                        }
                                        case 1: {

                                            // damage actor
                                            this.enemies[j].hitPoints -= this.effects[k].damage;
                                            if (this.enemies[j].hitPoints <= 0) {
                                                this.enemies[j].state = 3;
                                            }
                                            break;
                                        }
                                        case 2: {


                                            switch (this.enemies[j].variant) {

                                                case 0:
                                                case 1: {

                                                    // State 9 marks an actor already hit, so a
                                                    // lasting overlap costs points once and resets stepX
                                                    // and stepY once. Variants other than 0 and
                                                    // 1 take no damage here.
                                                    if (this.enemies[j].state != 9) {

                                                        this.enemies[j].state = 9;
                                                        this.enemies[j].stepX = 0;
                                                        this.enemies[j].stepY = 0;
                                                        this.enemies[j].hitPoints -= this.effects[k].damage;
                                                    }
                                                    break;
                                                }
                                            }
                                            if (this.enemies[j].hitPoints <= 0) {
                                                if (this.enemies[j].state != 10) {
                                                    this.enemies[j].state = 10;
                                                }
                                            }
                                            break;
                                        }
                                        case 3: {

                                            this.enemies[j].hitPoints -= this.effects[k].damage;
                                            if (this.enemies[j].hitPoints <= 0) {
                                                if (this.enemies[j].state != 10) {
                                                    this.enemies[j].state = 10;
                                                }
                                            }
                                            break;
                                        }
                                        case 4: {
                                            this.enemies[j].hitPoints -= this.effects[k].damage;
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
                    switch (this.effects[k].state) {
                        case 1: {
                            if (this.effects[k].getFrame() == this.effects[k].getFrameCount() - 1) {
                                this.effects[k].state = 0;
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

     private void spawnItem(byte templateIndex, byte variant, byte animation, int x, int y, int vx, int vy) {

        // reuse the first free slot, searching from the end
        for (int j = this.items.length - 1; j >= 0; j--) {
            if (this.items[j].state == 0) {

                // A fresh copy of the template replaces the slot, so no state carries over from
                // its previous use.
                this.items[j] = new Door(this.itemTemplates[templateIndex]);

                this.items[j].variant = variant;
                this.items[j].setAnimation(animation);
                this.items[j].state = 1;
                this.items[j].visible = true;

                this.items[j].setPos(x, y);
                // The new pickup starts at rest whatever motion is requested.
                this.items[j].velX = 0;
                this.items[j].velY = 0;
                break;
            }
        }
    }

    /**
     * Only enemies[0] can collect pickups. State 1 animates and waits for a touch, state 2 applies
     * the effect, state 3 floats and then frees the slot.
     */
    private void updateItems() {   // pickups touched by the first actor


        for (int k = this.items.length - 1; k >= 0; k--) {
            if (this.items[k].state != 0) {
                switch (this.items[k].kind) {
                    case 0: {

                        switch (this.items[k].state) {
                            case 1: {

                                this.items[k].nextFrame();
                                if (this.items[k].overlaps(this.items[k].getPosX(),
                                        this.items[k].getPosY(),
                                        this.enemies[0].getLeftEdge(this.enemies[0].getPosX(), 1),
                                        this.enemies[0].getTopEdge(this.enemies[0].getPosY(), 1),
                                        this.enemies[0].getBoxWidth(1),
                                        this.enemies[0].getBoxHeight(1), 0, 1)) {
                                    // The pickup takes effect on the next update, in state 2, not
                                    // on the touching frame.
                                    this.items[k].state = 2;
                                    this.items[k].visible = false;
                                }

                                break;
                            }
                            case 2: {

                                // heal the actor, capped at its maximum
                                this.enemies[0].hitPoints += this.bestTimes[this.items[k].variant][1];

                                if (this.enemies[0].hitPoints > this.spriteTemplates[0].hitPoints) {
                                    this.enemies[0].hitPoints = this.spriteTemplates[0].hitPoints;
                                }
                                this.items[k].state = 0;
                                this.items[k].visible = false;
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {

                        switch (this.items[k].state) {
                            case 1: {

                                this.items[k].nextFrame();
                                if (this.items[k].overlaps(this.items[k].getPosX(),
                                        this.items[k].getPosY(),
                                        this.enemies[0].getLeftEdge(this.enemies[0].getPosX(), 1),
                                        this.enemies[0].getTopEdge(this.enemies[0].getPosY(), 1),
                                        this.enemies[0].getBoxWidth(1),
                                        this.enemies[0].getBoxHeight(1), 0, 1)) {
                                    this.items[k].state = 2;
                                }

                                break;
                            }
                            case 2: {
                                    // add to the slot value, capped at the slot maximum
                                    this.weaponAmmo[this.items[k].variant+1] +=
                                            (short) this.highScores[this.items[k].variant][1];
                                    if(this.weaponAmmo[this.items[k].variant+1] >
                                            this.maxAmmo[this.items[k].variant+1]) {
                                        this.weaponAmmo[this.items[k].variant+1] =
                                                this.maxAmmo[this.items[k].variant+1];
                                    }

                                // Switches to the next animation for the float-up display, placed
                                // one actor height above the actor.
                                this.items[k].setAnimation(this.items[k].getAnimation() + 1);
                                this.items[k].setPos(this.enemies[0].getPosX(),
                                        (this.enemies[0].getPosY() - this.enemies[0].getHeight()));
                                this.items[k].velX = 0;
                                // Rises 2 pixels per update until the last frame.
                                this.items[k].velY = -2;
                                this.items[k].state = 3;

                                break;
                            }
                            case 3: {    // float up from the actor until the animation ends

                                this.items[k].move(this.items[k].velX, this.items[k].velY);
                                this.items[k].nextFrame();

                                if (this.items[k].getFrame() == this.items[k].getFrameCount() - 1) {

                                    this.items[k].state = 0;
                                    this.items[k].visible = false;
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
                this.items[k].visible = false;
            }
        }
    }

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
            // updated, even off-camera, in these states: category 2 types 0 and 1 while actionMode
            // is 2, category 3 while actionMode is 1, and category 4 once activated is set. Line 100
            // sets activated on the actor's first update, so a category 4 actor stays active from
            // then on.
            if (collider.overlapsCameraWithMargin(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[idx].getBaseWidth(), enemies[idx].getBaseHeight(), enemies[idx].getBaseHeight())
                || enemies[idx].category == 2 && enemies[idx].variant == 0 && enemies[idx].actionMode == 2
                || enemies[idx].category == 2 && enemies[idx].variant == 1 && enemies[idx].actionMode == 2
                || enemies[idx].category == 3 && enemies[idx].actionMode == 1
                || enemies[idx].category == 4 && enemies[idx].activated) {
                // Set on every update. Most branches below end in continue, so this flag stays set
                // for the rest of the frame. A branch that hides the actor must clear it
                // itself with visible = false, or leave through break states.
                enemies[idx].visible = true;
                // First-update setup. State 0 means the actor has not run yet, so it moves to
                // state 1 before the behaviour switch reads it. The extra resets happen only on
                // that first pass.
                switch (enemies[idx].category) {
                    case 1:
                        if (enemies[idx].state == 0) {
                            enemies[idx].state = 1;
                        }
                        break;

                    case 2:
                        if (enemies[idx].state == 0) {
                            enemies[idx].state = 1;
                            switch (enemies[idx].variant) {
                                case 0:
                                    if (enemies[idx].actionMode == 1) {
                                        // category 2 type 0 starting in actionMode 1 begins at
                                        // approachState 0, the approach sub-state.
                                        enemies[idx].approachState = 0;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                        break;

                    case 3:
                        if (enemies[idx].state == 0) {
                            enemies[idx].state = 1;
                        }
                        break;

                    case 4:
                        if (enemies[idx].state == 0) {
                            enemies[idx].state = 1;
                            // category 4 starts in actionMode 0, its first phase, and sets
                            // activated, which keeps it in the always-active set at line 62.
                            enemies[idx].activated = true;
                            enemies[idx].actionMode = 0;
                        }
                        break;

                    default:
                        break;
                }
                // Labelled so that a finished one-shot sequence can leave with break states and
                // reach the visible reset at the bottom of the loop. Every other path uses
                // continue and skips that reset.
                states: switch (enemies[idx].category) {
                    case 1:
                        // The animation advances before the checks, so the getFrame() tests below
                        // see this frame's index.
                        enemies[idx].nextFrame();
                        switch (enemies[idx].variant) {
                            // variant 0 to 4 act only once state is 3. Each plays stance 1
                            // to its last frame under animation 1, then takes stance 2 and state
                            // 4, so the sequence runs once.
                            case 0:
                                if (enemies[idx].state == 3) {
                                    enemies[idx].setAnimation(1);
                                    if (enemies[idx].getAnimation() == 1 && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                        enemies[idx].setAnimation(2);
                                        enemies[idx].state = 4;
                                        if (enemies[idx].templateIndex == 4) {
                                            // templateIndex 4 writes 2 into this actor's row of
                                            // gameMap.shadows. The row is indexed by the actor's
                                            // slot, so shadows needs a row for every slot below
                                            // spriteCount.
                                            gameMap.shadows[idx][0] = 2;
                                        }
                                    }
                                }
                                // This is a continue, unlike types 1 and 2, so this actor keeps
                                // the visible flag after finishing.
                                continue;

                            case 1:
                                if (enemies[idx].state == 3) {
                                    enemies[idx].setAnimation(1);
                                    // One effect spawns 60 units up the y axis on every frame of
                                    // the sequence.
                                    spawnEffect((byte) 2, (byte) 1, enemies[idx].getPosX(), enemies[idx].getPosY() - 60, 0, 0);
                                    if (enemies[idx].getAnimation() == 1 && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                        enemies[idx].setAnimation(2);
                                        enemies[idx].state = 4;
                                        // Leaving with break states lets the reset at the bottom
                                        // of the loop clear visible.
                                        break states;
                                    }
                                }
                                continue;

                            case 2:
                                if (enemies[idx].state == 3) {
                                    enemies[idx].setAnimation(1);
                                    // Three effects, one to each side and one just along +y, every
                                    // third frame.
                                    if (frameCount % 3 == 0) {
                                        spawnEffect((byte) 3, (byte) 0, enemies[idx].getPosX() - 30, enemies[idx].getPosY(), 0, 0);
                                        spawnEffect((byte) 3, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), 0, 0);
                                        spawnEffect((byte) 3, (byte) 0, enemies[idx].getPosX(), enemies[idx].getPosY() + 5, 0, 0);
                                    }
                                    if (enemies[idx].getAnimation() == 1 && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                        enemies[idx].state = 4;
                                        enemies[idx].setAnimation(2);
                                        break states;
                                    }
                                }
                                continue;

                            case 3:
                                if (enemies[idx].state == 3) {
                                    enemies[idx].setAnimation(1);
                                    if (enemies[idx].getAnimation() == 1 && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                        enemies[idx].state = 4;
                                        // Cleared here because the continue below skips the reset
                                        // at the bottom of the loop.
                                        enemies[idx].visible = false;
                                        // (nextInt() >>> 1) clears the sign bit, so the remainder
                                        // falls in 0..length-1. bestTimes must be non-empty. The
                                        // byte cast holds the pick only while the length stays
                                        // below 128.
                                        byte pick = (byte) ((random.nextInt() >>> 1) % bestTimes.length);
                                        spawnItem((byte) 0, pick, pick, enemies[idx].getPosX(), enemies[idx].getPosY(), 0, 0);
                                    }
                                }
                                continue;

                            case 4:
                                if (enemies[idx].state == 3) {
                                    enemies[idx].setAnimation(1);
                                    if (enemies[idx].getAnimation() == 1 && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                        enemies[idx].state = 4;
                                        enemies[idx].visible = false;
                                        // Same pick rule, this time over highScores. The third
                                        // argument is twice the pick, so pick 2 passes 4.
                                        byte pick = (byte) ((random.nextInt() >>> 1) % highScores.length);
                                        spawnItem((byte) 1, pick, (byte) (pick << 1), enemies[idx].getPosX(), enemies[idx].getPosY(), 0, 0);
                                    }
                                }
                                continue;

                            case 5:
                                // Type 5 cycles through its states. State 1 waits out
                                // stateTimer. State 2 plays the firing stance and shoots on its
                                // last frame, then returns to 1 with a 200-frame wait. State 3
                                // is the death sequence.
                                switch (enemies[idx].state) {
                                    case 1:
                                        if (enemies[idx].stateTimer > 0) {
                                            enemies[idx].stateTimer--;
                                        } else {
                                            enemies[idx].setAnimation(1);
                                            enemies[idx].state = 2;
                                        }
                                        // This check runs after the cooldown step, so a kill
                                        // overrides that frame's switch to state 2.
                                        if (enemies[idx].hitPoints <= 0) {
                                            enemies[idx].state = 3;
                                            enemies[idx].setAnimation(2);
                                        }
                                        continue;

                                    case 2:
                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                            // One shot per cycle, on the last frame of stance 1,
                                            // offset 45 along -x and 13 along +y.
                                            spawnShot((byte) 5, (byte) 4, (byte) 7, (byte) 2, (byte) 26, enemies[idx].getPosX() - 45, enemies[idx].getPosY() + 13, 5, 10);
                                            enemies[idx].stateTimer = 200;
                                            enemies[idx].state = 1;
                                            enemies[idx].setAnimation(0);
                                        }
                                        if (enemies[idx].hitPoints <= 0) {
                                            enemies[idx].state = 3;
                                            enemies[idx].setAnimation(2);
                                        }
                                        continue;

                                    case 3:
                                        if (frameCount % 2 == 0) {
                                            // random.nextInt() % n keeps the sign of nextInt, so
                                            // the offset lies in -(n-1)..n-1 around the actor. For
                                            // example, baseWidth 40 gives n = 20 and an x offset of
                                            // -19..19. getCenterX() and getCenterY() must both be
                                            // at least 2, or the divisor is 0 and % throws
                                            // ArithmeticException.
                                            spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getBaseWidth() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getBaseHeight() >> 1), 0, 0);
                                        }
                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                            enemies[idx].state = 4;
                                            enemies[idx].setAnimation(3);
                                            // This is a break states rather than a continue, so
                                            // visible is reset at the bottom once the death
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

                    // category 2 types 0 and 1 share one scheme in state. 1 sets up, 3
                    // idles for stateTimer frames, 4 moves by (stepX, stepY) each frame, 6 plays an
                    // attack, 9 jitters, 10 plays death and 11 is dead. This method never sets 9
                    // or 10 for these actors; it only plays them out.
                    case 2:
                        enemies[idx].nextFrame();
                        switch (enemies[idx].variant) {
                            case 0:
                                // actionMode picks the behaviour. 0 stands and attacks. 1
                                // approaches, with approachState as a sub-state. 2 finishes a move and
                                // then drops back to 0 or 1.
                                switch (enemies[idx].actionMode) {
                                    case 0: {
                                        int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                                        int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                                        switch (enemies[idx].state) {
                                            case 1:
                                                enemies[idx].state = 3;
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                continue;

                                            case 3:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    // The eight sprite indices in these calls are one
                                                    // per facing. For type 0 they step by 4, with offset
                                                    // 0 for idle, 1 for attack, 2 for move and 3 for
                                                    // strike. The hit and death animations use 32 and 33
                                                    // in steps of 2.
                                                    faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                    continue;
                                                }
                                                // stateTimer is left at 0 here, and the attack in
                                                // state 6 draws the next idle length when it
                                                // ends.
                                                enemies[idx].state = 6;
                                                continue;

                                            case 6:
                                                updateFacingFrame(idx, (byte) 1, (byte) 5, (byte) 9, (byte) 13, (byte) 17, (byte) 21, (byte) 25, (byte) 29);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    fireShot(idx, stepVec);
                                                    enemies[idx].state = 3;
                                                    enemies[idx].stateTimer = randomDelay(idx);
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
                                                    enemies[idx].state = 3;
                                                    enemies[idx].stateTimer = 50;
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].state = 11;
                                                    enemies[idx].visible = false;
                                                    // Kill reward: killScore grows by 50 for this
                                                    // type, 80 for type 1 and 120 for category 3. It is
                                                    // added once, because state then moves on to 11.
                                                    killScore += 50;
                                                }
                                                continue;

                                            case 11:
                                                // A dead actor stays in this state and clears
                                                // visible on every frame. The continue skips the
                                                // reset at the bottom.
                                                enemies[idx].visible = false;
                                                continue;

                                            default:
                                                continue;
                                        }
                                    }

                                    case 1: {
                                        int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                                        int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                                        // approachState is the approach sub-state. 0 walks toward entry
                                        // 0, 1 plays the attack in place, and 2 closes in for a
                                        // strike and then backs off.
                                        switch (enemies[idx].approachState) {
                                            case 0:
                                                switch (enemies[idx].state) {
                                                    case 1:
                                                        enemies[idx].state = 3;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        continue;

                                                    case 3:
                                                        if (enemies[idx].stateTimer > 0) {
                                                            enemies[idx].stateTimer--;
                                                            faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                            continue;
                                                        }
                                                        // Here rangeX and rangeY act as the x and y
                                                        // reach. Inside that box the actor stops approaching
                                                        // and picks approachState 1 or 2. stateTimer is already 0,
                                                        // so on the next frame state 3 acts on the new
                                                        // approachState at once.
                                                        if (Math.abs(dx) <= enemies[idx].rangeX && Math.abs(dy) <= enemies[idx].rangeY) {
                                                            // (nextInt() >>> 1) % 2 + 1 yields 1 or 2 with equal
                                                            // odds.
                                                            enemies[idx].approachState = (byte) ((random.nextInt() >>> 1) % 2 + 1);
                                                            enemies[idx].state = 3;
                                                            continue;
                                                        }
                                                        updateFacingFrameFixedDown(idx, (byte) 2, (byte) 6, (byte) 10, (byte) 14, (byte) 18, (byte) 22, (byte) 26, (byte) 30);
                                                        enemies[idx].state = 4;
                                                        // stepVec points toward entry 0. Multiplying by
                                                        // speed and shifting by 8 treats its parts as
                                                        // scaled by 256. For example, stepVec[0] = 128 and
                                                        // speed 4 give 512 >> 8 = 2 units per frame.
                                                        stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY());
                                                        enemies[idx].stepX = stepVec[0] * enemies[idx].speed >> 8;
                                                        enemies[idx].stepY = stepVec[1] * enemies[idx].speed >> 8;
                                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                                            // This is the number of frames to close the larger
                                                            // gap down to the reach, plus one. For example, dx
                                                            // 100, rangeX 20 and stepX 4 give 80 / 4 + 1 = 21.
                                                            // stepX is the divisor here, so it must be non-zero.
                                                            enemies[idx].stateTimer = (Math.abs(dx) - enemies[idx].rangeX) / Math.abs(enemies[idx].stepX) + 1;
                                                            continue;
                                                        }
                                                        enemies[idx].stateTimer = (Math.abs(dy) - enemies[idx].rangeY) / Math.abs(enemies[idx].stepY) + 1;
                                                        continue;

                                                    case 4:
                                                        if (enemies[idx].stateTimer > 0) {
                                                            enemies[idx].stateTimer--;
                                                            enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                            continue;
                                                        }
                                                        enemies[idx].state = 3;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        continue;

                                                    case 9:
                                                        updateFacingFrameSecond(idx, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                        if (frameCount % 2 == 0) {
                                                            enemies[idx].move(-1, 0);
                                                        } else {
                                                            enemies[idx].move(1, 0);
                                                        }
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].state = 3;
                                                            // Only this branch uses baseDelay plus 0..9 as the next
                                                            // idle length instead of randomDelay.
                                                            enemies[idx].stateTimer = enemies[idx].baseDelay + (random.nextInt() >>> 1) % 10;
                                                        }
                                                        continue;

                                                    case 10:
                                                        updateFacingFrameThird(idx, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].state = 11;
                                                            enemies[idx].visible = false;
                                                            killScore += 50;
                                                        }
                                                        continue;

                                                    case 11:
                                                        enemies[idx].visible = false;
                                                        continue;

                                                    default:
                                                        continue;
                                                }

                                            case 1:
                                                switch (enemies[idx].state) {
                                                    case 1:
                                                        enemies[idx].state = 3;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        continue;

                                                    case 3:
                                                        if (enemies[idx].stateTimer > 0) {
                                                            enemies[idx].stateTimer--;
                                                            faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                            continue;
                                                        }
                                                        enemies[idx].state = 6;
                                                        continue;

                                                    case 6:
                                                        updateFacingFrame(idx, (byte) 1, (byte) 5, (byte) 9, (byte) 13, (byte) 17, (byte) 21, (byte) 25, (byte) 29);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            fireShot(idx, stepVec);
                                                            // After the in-place attack the actor goes back to
                                                            // approaching.
                                                            enemies[idx].approachState = 0;
                                                            enemies[idx].state = 3;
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
                                                            enemies[idx].state = 3;
                                                            enemies[idx].stateTimer = randomDelay(idx);
                                                        }
                                                        continue;

                                                    case 10:
                                                        updateFacingFrameThird(idx, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].state = 11;
                                                            enemies[idx].visible = false;
                                                            killScore += 50;
                                                        }
                                                        continue;

                                                    case 11:
                                                        enemies[idx].visible = false;
                                                        continue;

                                                    default:
                                                        continue;
                                                }

                                            case 2:
                                                switch (enemies[idx].state) {
                                                    case 1:
                                                        enemies[idx].state = 2;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        continue;

                                                    case 3:
                                                        if (enemies[idx].stateTimer > 0) {
                                                            enemies[idx].stateTimer--;
                                                            faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                            continue;
                                                        }
                                                        updateFacingFrameFixedDown(idx, (byte) 2, (byte) 6, (byte) 10, (byte) 14, (byte) 18, (byte) 22, (byte) 26, (byte) 30);
                                                        enemies[idx].state = 4;
                                                        stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY());
                                                        enemies[idx].stepX = stepVec[0] * enemies[idx].speed >> 8;
                                                        enemies[idx].stepY = stepVec[1] * enemies[idx].speed >> 8;
                                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                                            // Unlike approachState 0, this aims 5 units short of
                                                            // entry 0 and adds no extra frame. For example, dx
                                                            // 45 and stepX 4 give 40 / 4 = 10 frames.
                                                            enemies[idx].stateTimer = (Math.abs(dx) - 5) / Math.abs(enemies[idx].stepX);
                                                        } else {
                                                            enemies[idx].stateTimer = (Math.abs(dy) - 5) / Math.abs(enemies[idx].stepY);
                                                        }
                                                        // Saves the current variant so it can be restored as
                                                        // the stance after the strike. It then stores a
                                                        // return trip at twice the approach speed, in the
                                                        // opposite direction, for half the approach frames,
                                                        // so the actor covers about the same distance back.
                                                        // For example, stepX 3 for 20 frames out becomes -6
                                                        // for 10 frames back.
                                                        enemies[idx].savedAnimation = enemies[idx].getAnimation();
                                                        enemies[idx].returnStepX = -enemies[idx].stepX << 1;
                                                        enemies[idx].returnStepY = -enemies[idx].stepY << 1;
                                                        enemies[idx].returnTimer = enemies[idx].stateTimer >> 1;
                                                        continue;

                                                    case 4:
                                                        if (enemies[idx].stateTimer > 0) {
                                                            enemies[idx].stateTimer--;
                                                            enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                            continue;
                                                        }
                                                        // On arrival the actor faces entry 0 and strikes in
                                                        // place. Zeroing stepX and stepY stops any drift
                                                        // during state 7.
                                                        faceTowardEightWayDefault(idx, dx, dy, (byte) 3, (byte) 7, (byte) 11, (byte) 15, (byte) 19, (byte) 23, (byte) 27, (byte) 31);
                                                        enemies[idx].state = 7;
                                                        enemies[idx].stepX = 0;
                                                        enemies[idx].stepY = 0;
                                                        continue;

                                                    case 5:
                                                        if (enemies[idx].stateTimer > 0) {
                                                            enemies[idx].stateTimer--;
                                                            enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                            continue;
                                                        }
                                                        // The return trip is done, so the actor goes back to
                                                        // approaching with a fresh idle.
                                                        enemies[idx].approachState = 0;
                                                        enemies[idx].state = 3;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        continue;

                                                    case 7:
                                                        // A strike can land only from animation frame 4 on,
                                                        // only while entry 0's state is below 3, and
                                                        // only while actorLocked is clear. A hit sets entry
                                                        // 0's state to 4 or 5, which fails this test for
                                                        // the rest of the strike, so one strike deals damage
                                                        // once.
                                                        if (enemies[idx].getFrame() >= 4
                                                            && enemies[0].state < 3
                                                            && !actorLocked
                                                            && enemies[idx].overlaps(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getLeftEdge(enemies[0].getPosX(), 2), enemies[0].getTopEdge(enemies[0].getPosY(), 2), enemies[0].getBoxWidth(2), enemies[0].getBoxHeight(2), 0, 1)) {
                                                            // shownHitPoints keeps entry 0's hitPoints from before
                                                            // this hit.
                                                            enemies[0].shownHitPoints = enemies[0].hitPoints;
                                                            enemies[0].hitPoints -= strikeDamage;
                                                            startHurt();
                                                            enemies[0].state = 4;
                                                            // Damage that takes hitPoints to 0 or below sends
                                                            // entry 0 to state 5 instead of 4.
                                                            if (enemies[0].hitPoints <= 0) {
                                                                setDeathAnimation();
                                                                enemies[0].state = 5;
                                                            }
                                                        }
                                                        // At the end of the strike, the return velocity and
                                                        // duration saved at setup are loaded, and the saved
                                                        // stance is restored.
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].state = 5;
                                                            enemies[idx].stepX = enemies[idx].returnStepX;
                                                            enemies[idx].stepY = enemies[idx].returnStepY;
                                                            enemies[idx].stateTimer = enemies[idx].returnTimer;
                                                            enemies[idx].setAnimation(enemies[idx].savedAnimation);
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
                                                            enemies[idx].state = 3;
                                                            enemies[idx].stateTimer = randomDelay(idx);
                                                        }
                                                        continue;

                                                    case 10:
                                                        updateFacingFrameThird(idx, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].state = 11;
                                                            enemies[idx].visible = false;
                                                            killScore += 50;
                                                        }
                                                        continue;

                                                    case 11:
                                                        enemies[idx].visible = false;
                                                        continue;

                                                    default:
                                                        continue;
                                                }

                                            default:
                                                continue;
                                        }
                                    }

                                    case 2:
                                        switch (enemies[idx].state) {
                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    continue;
                                                }
                                                enemies[idx].state = 3;
                                                // Leaving actionMode 2 takes 0 or 1 with even odds,
                                                // which removes the actor from the off-camera set at
                                                // line 62.
                                                enemies[idx].actionMode = (byte) ((random.nextInt() >>> 1) % 2);
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                continue;

                                            case 9:
                                                updateFacingFrameSecond(idx, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                if (frameCount % 2 == 0) {
                                                    enemies[idx].move(-1, 0);
                                                } else {
                                                    enemies[idx].move(1, 0);
                                                }
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].state = 3;
                                                    // A hit during actionMode 2 sends the actor to
                                                    // approach mode, starting from approachState 0.
                                                    enemies[idx].actionMode = 1;
                                                    enemies[idx].approachState = 0;
                                                    enemies[idx].stateTimer = randomDelay(idx);
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].state = 11;
                                                    enemies[idx].visible = false;
                                                    killScore += 50;
                                                }
                                                continue;

                                            case 11:
                                                enemies[idx].visible = false;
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
                                switch (enemies[idx].actionMode) {
                                    case 0:
                                        switch (enemies[idx].state) {
                                            case 1:
                                                enemies[idx].state = 3;
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                continue;

                                            case 3:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20, (byte) 25, (byte) 30, (byte) 35);
                                                    continue;
                                                }
                                                enemies[idx].state = 6;
                                                // The value drawn here is the idle that follows the
                                                // attack, because state 6 does not change
                                                // stateTimer in this mode.
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                continue;

                                            case 6:
                                                updateFacingFrame(idx, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21, (byte) 26, (byte) 31, (byte) 36);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    fireSpell(idx, stepVec);
                                                    enemies[idx].state = 3;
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
                                                    enemies[idx].state = 3;
                                                    enemies[idx].stateTimer = randomDelay(idx);
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].state = 11;
                                                    enemies[idx].visible = false;
                                                    // The kill reward for type 1 is 80.
                                                    killScore += 80;
                                                }
                                                continue;

                                            case 11:
                                                enemies[idx].visible = false;
                                                continue;

                                            default:
                                                continue;
                                        }

                                    case 1:
                                        switch (enemies[idx].approachState) {
                                            case 0:
                                                switch (enemies[idx].state) {
                                                    case 1:
                                                        enemies[idx].state = 3;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        continue;

                                                    case 3:
                                                        if (enemies[idx].stateTimer > 0) {
                                                            enemies[idx].stateTimer--;
                                                            faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20, (byte) 25, (byte) 30, (byte) 35);
                                                            continue;
                                                        }
                                                        if (Math.abs(dx) <= enemies[idx].rangeX && Math.abs(dy) <= enemies[idx].rangeY) {
                                                            // Within reach, type 1 always takes approachState 1 and
                                                            // restarts at state 1, so it idles once more
                                                            // before attacking. Type 0 picks at random and skips
                                                            // that idle.
                                                            enemies[idx].approachState = 1;
                                                            enemies[idx].state = 1;
                                                            continue;
                                                        }
                                                        updateFacingFrameFixedDown(idx, (byte) 2, (byte) 7, (byte) 12, (byte) 17, (byte) 22, (byte) 27, (byte) 32, (byte) 37);
                                                        enemies[idx].state = 4;
                                                        stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY());
                                                        enemies[idx].stepX = stepVec[0] * enemies[idx].speed >> 8;
                                                        enemies[idx].stepY = stepVec[1] * enemies[idx].speed >> 8;
                                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                                            enemies[idx].stateTimer = (Math.abs(dx) - enemies[idx].rangeX) / Math.abs(enemies[idx].stepX) + 1;
                                                            continue;
                                                        }
                                                        enemies[idx].stateTimer = (Math.abs(dy) - enemies[idx].rangeY) / Math.abs(enemies[idx].stepY) + 1;
                                                        continue;

                                                    case 4:
                                                        if (enemies[idx].stateTimer > 0) {
                                                            enemies[idx].stateTimer--;
                                                            enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                            continue;
                                                        }
                                                        // The approach is finished, so the actor returns to
                                                        // approachState 0 with a fresh idle.
                                                        enemies[idx].approachState = 0;
                                                        enemies[idx].state = 3;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        continue;

                                                    case 9:
                                                        updateFacingFrameSecond(idx, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23, (byte) 28, (byte) 33, (byte) 38);
                                                        if (frameCount % 2 == 0) {
                                                            enemies[idx].move(-1, 0);
                                                        } else {
                                                            enemies[idx].move(1, 0);
                                                        }
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].state = 3;
                                                            enemies[idx].stateTimer = randomDelay(idx);
                                                        }
                                                        continue;

                                                    case 10:
                                                        updateFacingFrameThird(idx, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].state = 11;
                                                            enemies[idx].visible = false;
                                                            killScore += 80;
                                                        }
                                                        continue;

                                                    case 11:
                                                        enemies[idx].visible = false;
                                                        continue;

                                                    default:
                                                        continue;
                                                }

                                            case 1:
                                                switch (enemies[idx].state) {
                                                    case 1:
                                                        enemies[idx].state = 3;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        continue;

                                                    case 3:
                                                        if (enemies[idx].stateTimer > 0) {
                                                            enemies[idx].stateTimer--;
                                                            faceTowardEightWay(idx, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20, (byte) 25, (byte) 30, (byte) 35);
                                                            continue;
                                                        }
                                                        enemies[idx].state = 6;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        continue;

                                                    case 6:
                                                        updateFacingFrame(idx, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21, (byte) 26, (byte) 31, (byte) 36);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            fireSpell(idx, stepVec);
                                                            enemies[idx].state = 3;
                                                            enemies[idx].stateTimer = randomDelay(idx);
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
                                                            enemies[idx].state = 3;
                                                            enemies[idx].stateTimer = randomDelay(idx);
                                                        }
                                                        continue;

                                                    case 10:
                                                        updateFacingFrameThird(idx, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                        if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                            enemies[idx].state = 11;
                                                            enemies[idx].visible = false;
                                                            killScore += 80;
                                                        }
                                                        continue;

                                                    case 11:
                                                        enemies[idx].visible = false;
                                                        continue;

                                                    default:
                                                        continue;
                                                }

                                            default:
                                                continue;
                                        }

                                    case 2:
                                        switch (enemies[idx].state) {
                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    continue;
                                                }
                                                enemies[idx].actionMode = (byte) ((random.nextInt() >>> 1) % 2);
                                                enemies[idx].state = 3;
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                continue;

                                            case 9:
                                                updateFacingFrameSecond(idx, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23, (byte) 28, (byte) 33, (byte) 38);
                                                if (frameCount % 2 == 0) {
                                                    enemies[idx].move(-1, 0);
                                                } else {
                                                    enemies[idx].move(1, 0);
                                                }
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].state = 3;
                                                    enemies[idx].actionMode = 1;
                                                    enemies[idx].approachState = 0;
                                                    enemies[idx].stateTimer = randomDelay(idx);
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].state = 11;
                                                    enemies[idx].visible = false;
                                                    killScore += 80;
                                                }
                                                continue;

                                            case 11:
                                                enemies[idx].visible = false;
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

                    // category 3 covers variant 0 to 3 with one scheme. Its sprite indices start
                    // at 2 and step by 3: 2 idle, 3 attack, 4 death.
                    case 3:
                        enemies[idx].nextFrame();
                        switch (enemies[idx].variant) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                switch (enemies[idx].actionMode) {
                                    case 0: {
                                        int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                                        int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                                        switch (enemies[idx].state) {
                                            case 1:
                                                enemies[idx].state = 3;
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                continue;

                                            case 3:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    faceTowardEightWay(idx, dx, dy, (byte) 2, (byte) 5, (byte) 8, (byte) 11, (byte) 14, (byte) 17, (byte) 20, (byte) 23);
                                                    continue;
                                                }
                                                enemies[idx].state = 6;
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                continue;

                                            case 6:
                                                updateFacingFrame(idx, (byte) 3, (byte) 6, (byte) 9, (byte) 12, (byte) 15, (byte) 18, (byte) 21, (byte) 24);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    // At the end of the attack, types 0 and 1 fire a
                                                    // volley and types 2 and 3 call fireTwinShots.
                                                    if (enemies[idx].variant == 0 || enemies[idx].variant == 1) {
                                                        fireBeam(idx);
                                                    }
                                                    if (enemies[idx].variant == 2 || enemies[idx].variant == 3) {
                                                        fireTwinShots(idx);
                                                    }
                                                    enemies[idx].state = 3;
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 4, (byte) 7, (byte) 10, (byte) 13, (byte) 16, (byte) 19, (byte) 22, (byte) 25);
                                                if (frameCount % 3 == 0) {
                                                    spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getBaseWidth() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getBaseHeight() >> 1), 0, 0);
                                                }
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].state = 11;
                                                    enemies[idx].visible = false;
                                                    // The kill reward for category 3 is 120, and death
                                                    // effects appear every third frame.
                                                    killScore += 120;
                                                }
                                                continue;

                                            case 11:
                                                enemies[idx].visible = false;
                                                continue;

                                            default:
                                                continue;
                                        }
                                    }

                                    case 1: {
                                        int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                                        int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                                        switch (enemies[idx].state) {
                                            case 1:
                                                enemies[idx].state = 3;
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                continue;

                                            case 3:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    faceTowardEightWay(idx, dx, dy, (byte) 2, (byte) 5, (byte) 8, (byte) 11, (byte) 14, (byte) 17, (byte) 20, (byte) 23);
                                                    continue;
                                                }
                                                enemies[idx].state = 6;
                                                continue;

                                            // While moving, the animation changes to 1 at stance
                                            // 2 and back to 0 at stance 8.
                                            case 4:
                                                if (enemies[idx].getStance() == 2) {
                                                    enemies[idx].setAnimation(1);
                                                } else if (enemies[idx].getStance() == 8) {
                                                    enemies[idx].setAnimation(0);
                                                }
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    continue;
                                                }
                                                enemies[idx].approachState = 0;
                                                enemies[idx].state = 3;
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                continue;

                                            case 6:
                                                updateFacingFrame(idx, (byte) 3, (byte) 6, (byte) 9, (byte) 12, (byte) 15, (byte) 18, (byte) 21, (byte) 24);
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    if (enemies[idx].variant == 0 || enemies[idx].variant == 1) {
                                                        fireBeam(idx);
                                                    }
                                                    if (enemies[idx].variant == 2 || enemies[idx].variant == 3) {
                                                        fireTwinShots(idx);
                                                    }
                                                    enemies[idx].state = 3;
                                                    enemies[idx].stateTimer = randomDelay(idx);
                                                }
                                                continue;

                                            case 10:
                                                updateFacingFrameThird(idx, (byte) 4, (byte) 7, (byte) 10, (byte) 13, (byte) 16, (byte) 19, (byte) 22, (byte) 25);
                                                if (frameCount % 3 == 0) {
                                                    spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getBaseWidth() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getBaseHeight() >> 1), 0, 0);
                                                }
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].state = 11;
                                                    enemies[idx].visible = false;
                                                    killScore += 120;
                                                }
                                                continue;

                                            case 11:
                                                enemies[idx].visible = false;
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

                    // category 4 is the boss set. variant picks one of five bosses, and
                    // actionMode is the phase: 0 first, 1 after hitPoints drops to a quarter of the
                    // template. Unlike the other types, the movement switch exits with plain
                    // break, so the attack timers after it run on every frame whatever the
                    // state.
                    case 4: {
                        enemies[idx].nextFrame();
                        int dx = enemies[0].getPosX() - enemies[idx].getPosX();
                        int dy = enemies[0].getPosY() - enemies[idx].getPosY();
                        switch (enemies[idx].variant) {
                            case 0:
                                switch (enemies[idx].actionMode) {
                                    case 0:
                                        // The cycle runs as follows. State 1 draws a wait.
                                        // State 2 counts it down, then with even odds either
                                        // shoots (going to 3) or starts a vertical sweep (going to
                                        // 4). State 3 waits again and returns to 1.
                                        bossMove: switch (enemies[idx].state) {
                                            case 1:
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                enemies[idx].state = 2;
                                                break;

                                            case 2: {
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    // This leaves only bossMove, so the attack timers
                                                    // below still run this frame.
                                                    break;
                                                }
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                // (nextInt() >>> 1) % 2 is 0 or 1 with equal odds.
                                                switch ((random.nextInt() >>> 1) % 2) {
                                                    case 0:
                                                        faceTowardFiveWay(idx, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20);
                                                        enemies[idx].state = 3;
                                                        break bossMove;

                                                    case 1:
                                                        faceTowardFiveWayDefault(idx, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                        enemies[idx].stepX = 0;
                                                        enemies[idx].stepY = enemies[idx].speed;
                                                        enemies[idx].state = 4;
                                                        break bossMove;

                                                    default:
                                                        break bossMove;
                                                }
                                            }

                                            case 3:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    break;
                                                }
                                                enemies[idx].state = 1;
                                                break;

                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    // The sweep moves along +y at speed units per
                                                    // frame. State 4 turns to 5 when posY reaches
                                                    // 200 or its timer runs out. State 5 turns back
                                                    // to 4 at posY 0, and ends the sweep at state 1
                                                    // when its timer runs out.
                                                    if (enemies[idx].getPosY() >= 200) {
                                                        faceTowardFiveWayDefault(idx, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                        enemies[idx].stepX = 0;
                                                        enemies[idx].stepY = -enemies[idx].speed;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        enemies[idx].state = 5;
                                                    }
                                                    break;
                                                }
                                                faceTowardFiveWayDefault(idx, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                enemies[idx].stepX = 0;
                                                enemies[idx].stepY = -enemies[idx].speed;
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                enemies[idx].state = 5;
                                                break;

                                            case 5:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    if (enemies[idx].getPosY() <= 0) {
                                                        faceTowardFiveWayDefault(idx, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                        enemies[idx].stepX = 0;
                                                        enemies[idx].stepY = enemies[idx].speed;
                                                        enemies[idx].stateTimer = randomDelay(idx);
                                                        enemies[idx].state = 4;
                                                    }
                                                    break;
                                                }
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                enemies[idx].state = 1;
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
                                        // hitPoints in spriteTemplates[15]: a template of 400 switches at
                                        // 100. The other bosses use spriteTemplates[18], [19], [20] and
                                        // [21] in the same way. The new phase begins on the next
                                        // frame.
                                        if (enemies[idx].hitPoints <= spriteTemplates[15].hitPoints >> 2) {
                                            enemies[idx].actionMode = 1;
                                            enemies[idx].state = 1;
                                        }
                                        continue;

                                    case 1:
                                        switch (enemies[idx].state) {
                                            case 1:
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                enemies[idx].state = 2;
                                                break;

                                            case 2:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    break;
                                                }
                                                enemies[idx].stateTimer = randomDelay(idx);
                                                faceTowardFiveWay(idx, dx, dy, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23);
                                                enemies[idx].state = 3;
                                                break;

                                            case 3:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    break;
                                                }
                                                enemies[idx].state = 1;
                                                break;

                                            // Death: 50 frames of shaking, with an effect on even
                                            // frames. After that, the kill bonus is added to
                                            // bossScore, tallyPhase resets and gameState becomes 12.
                                            case 10:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    if (frameCount % 2 == 0) {
                                                        enemies[idx].move(-1, 0);
                                                        spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getBaseWidth() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getBaseHeight() >> 1), 0, 0);
                                                        break;
                                                    }
                                                    enemies[idx].move(1, 0);
                                                    break;
                                                }
                                                // The bonus is 1500 here; the later bosses give
                                                // 2000, 3500, 4200 and 5000.
                                                bossScore += 1500;
                                                tallyPhase = 0;
                                                gameState = 12;
                                                break;

                                            default:
                                                break;
                                        }
                                        // A dying boss stops attacking and skips the death check
                                        // that would otherwise reset its timer.
                                        if (enemies[idx].state != 10) {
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
                                            // The 50 set in stateTimer is the length of the death
                                            // shake.
                                            if (enemies[idx].hitPoints <= 0) {
                                                enemies[idx].state = 10;
                                                enemies[idx].stateTimer = 50;
                                            }
                                        }
                                        continue;

                                    default:
                                        continue;
                                }

                            case 1:
                                switch (enemies[idx].actionMode) {
                                    case 0:
                                        switch (enemies[idx].state) {
                                            case 1: {
                                                int lift = randomInRange(100, 150);
                                                // This aims at entry 0's posY minus a random
                                                // 100..150, rather than at entry 0 itself.
                                                stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY() - lift);
                                                enemies[idx].stepX = stepVec[0] * enemies[idx].speed >> 8;
                                                enemies[idx].stepY = stepVec[1] * enemies[idx].speed >> 8;
                                                // The +1 keeps the divisor non-zero when the x step
                                                // rounds to 0. It also shortens the run: dx 120 with
                                                // stepX 3 gives 120 / 4 = 30 frames.
                                                enemies[idx].stateTimer = Math.abs(dx) / (Math.abs(enemies[idx].stepX) + 1);
                                                enemies[idx].state = 2;
                                                break;
                                            }

                                            case 2:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    break;
                                                }
                                                enemies[idx].stateTimer = veryLongDelay(idx);
                                                // radius, angleStep and angle are fields, not
                                                // per-actor state, so every circling actor shares
                                                // them. nextInt() % 10 keeps the sign of nextInt, so
                                                // the step is -9..9: the circle can run either way,
                                                // and a step of 0 holds still.
                                                radius = randomInRange(3, 5);
                                                angleStep = random.nextInt() % 10;
                                                enemies[idx].state = 4;
                                                break;

                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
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
                                                enemies[idx].state = 1;
                                                break;

                                            default:
                                                break;
                                        }
                                        // Every 50 frames the approach restarts if entry 0 is at
                                        // least rangeX ahead along +x or rangeY along +y. dx
                                        // and dy are signed here, so a target that far the other
                                        // way does not restart it.
                                        if (frameCount % 50 == 0 && (dx >= enemies[idx].rangeX || dy >= enemies[idx].rangeY)) {
                                            enemies[idx].state = 1;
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
                                        // This boss's phase threshold comes from spriteTemplates[18].
                                        if (enemies[idx].hitPoints <= spriteTemplates[18].hitPoints >> 2) {
                                            enemies[idx].actionMode = 1;
                                            enemies[idx].state = 1;
                                        }
                                        continue;

                                    case 1:
                                        switch (enemies[idx].state) {
                                            case 1: {
                                                int lift = randomInRange(100, 150);
                                                stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY() - lift);
                                                enemies[idx].stepX = stepVec[0] * enemies[idx].speed >> 8;
                                                enemies[idx].stepY = stepVec[1] * enemies[idx].speed >> 8;
                                                enemies[idx].stateTimer = Math.abs(dx) / (Math.abs(enemies[idx].stepX) + 1);
                                                enemies[idx].state = 2;
                                                break;
                                            }

                                            case 2:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    break;
                                                }
                                                enemies[idx].stateTimer = veryLongDelay(idx);
                                                radius = randomInRange(3, 5);
                                                angleStep = random.nextInt() % 10;
                                                enemies[idx].state = 4;
                                                break;

                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    angle = angle % 360 + angleStep;
                                                    enemies[idx].move(radius * TrigTable.cos(angle) >> 8, radius * TrigTable.sin(angle) >> 8);
                                                    break;
                                                }
                                                enemies[idx].state = 1;
                                                break;

                                            case 10:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    if (frameCount % 2 == 0) {
                                                        enemies[idx].move(-1, 0);
                                                        spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getBaseWidth() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getBaseHeight() >> 1), 0, 0);
                                                        break;
                                                    }
                                                    enemies[idx].move(1, 0);
                                                    break;
                                                }
                                                bossScore += 2000;
                                                tallyPhase = 0;
                                                gameState = 12;
                                                break;

                                            default:
                                                break;
                                        }
                                        if (enemies[idx].state != 10) {
                                            // Phase 1 checks every 30 frames instead of every 50,
                                            // so this boss re-approaches more often.
                                            if (frameCount % 30 == 0 && (dx >= enemies[idx].rangeX || dy >= enemies[idx].rangeY)) {
                                                enemies[idx].state = 1;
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
                                            if (enemies[idx].hitPoints <= 0) {
                                                enemies[idx].state = 10;
                                                enemies[idx].stateTimer = 50;
                                            }
                                        }
                                        continue;

                                    default:
                                        continue;
                                }

                            case 2:
                                switch (enemies[idx].actionMode) {
                                    case 0:
                                        switch (enemies[idx].state) {
                                            case 1:
                                                // This is a horizontal run toward entry 0 at speed
                                                // units per frame, and the +14 sets where it stops.
                                                // For example, with speed 4, dx 86 gives 100 / 4 =
                                                // 25 frames and dx -86 gives -72 / -4 = 18. With dx
                                                // near 0 the result is 0 or negative (dx 0 gives 14
                                                // / -4 = -3), so state 4 ends on the next frame.
                                                if (dx <= 0) {
                                                    enemies[idx].stepX = -enemies[idx].speed;
                                                    enemies[idx].stateTimer = (dx + 14) / enemies[idx].stepX;
                                                } else {
                                                    enemies[idx].stepX = enemies[idx].speed;
                                                    enemies[idx].stateTimer = (dx + 14) / enemies[idx].stepX;
                                                }
                                                enemies[idx].setAnimation(1);
                                                enemies[idx].state = 4;
                                                break;

                                            case 2:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    break;
                                                }
                                                enemies[idx].setAnimation(3);
                                                // inputState is a single field shared by every actor
                                                // and by two uses. Here it counts the falling shots
                                                // still to drop (2 or 3, one every 20 frames). In
                                                // the spread attacks it selects the fire mode.
                                                inputState = (byte) randomInRange(2, 3);
                                                enemies[idx].state = 6;
                                                break;

                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    break;
                                                }
                                                enemies[idx].setAnimation(0);
                                                // There is a 10-frame pause after each run before
                                                // the falling shots start.
                                                enemies[idx].stateTimer = 10;
                                                enemies[idx].state = 2;
                                                break;

                                            case 6:
                                                // This gates on the global frameCount, so the first
                                                // drop comes anywhere from 1 to 20 frames after
                                                // entering state 6.
                                                if (inputState > 0) {
                                                    if (frameCount % 20 == 0) {
                                                        inputState--;
                                                        // The shot speed comes from enemyShotTemplates[3], so
                                                        // that entry must exist.
                                                        spawnEnemyShotAt((byte) 3, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY() + 44, 0, enemyShotTemplates[3].speed);
                                                    }
                                                    break;
                                                }
                                                enemies[idx].setAnimation(0);
                                                enemies[idx].state = 1;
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
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 67, enemies[idx].getPosY(), -256, 256, 0);
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 62, enemies[idx].getPosY(), 0, 256, 0);
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 57, enemies[idx].getPosY(), 256, 256, 0);
                                                }
                                            } else if (enemies[idx].burstTick == 20) {
                                                if (enemies[idx].burstCount >= 2) {
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 47, enemies[idx].getPosY(), -256, 256, 0);
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 42, enemies[idx].getPosY(), 0, 256, 0);
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 37, enemies[idx].getPosY(), 256, 256, 0);
                                                }
                                            } else if (enemies[idx].burstTick == 30) {
                                                if (enemies[idx].burstCount >= 3) {
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 5, enemies[idx].getPosY(), -256, 256, 0);
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 10, enemies[idx].getPosY(), 0, 256, 0);
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), 256, 256, 0);
                                                }
                                            } else if (enemies[idx].burstTick == 50) {
                                                if (enemies[idx].burstCount >= 4) {
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 25, enemies[idx].getPosY(), -256, 256, 0);
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), 0, 256, 0);
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 35, enemies[idx].getPosY(), 256, 256, 0);
                                                }
                                                enemies[idx].bursting = false;
                                            }
                                        }
                                        // The phase change also adds 2 to speed. Speed is the
                                        // per-frame speed in this boss's run formulas, so for
                                        // example 3 becomes 5.
                                        if (enemies[idx].hitPoints <= spriteTemplates[19].hitPoints >> 2) {
                                            enemies[idx].actionMode = 1;
                                            // Phase 1 starts in state 3, which waits for the
                                            // action animation of stance 2 to end before the first
                                            // run.
                                            enemies[idx].state = 3;
                                            enemies[idx].setAnimation(2);
                                            enemies[idx].speed += 2;
                                        }
                                        continue;

                                    case 1:
                                        switch (enemies[idx].state) {
                                            case 1:
                                                if (dx <= 0) {
                                                    enemies[idx].stepX = -enemies[idx].speed;
                                                    enemies[idx].stateTimer = (dx + 14) / enemies[idx].stepX;
                                                } else {
                                                    enemies[idx].stepX = enemies[idx].speed;
                                                    enemies[idx].stateTimer = (dx + 14) / enemies[idx].stepX;
                                                }
                                                enemies[idx].state = 4;
                                                enemies[idx].setAnimation(5);
                                                break;

                                            case 2:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    break;
                                                }
                                                enemies[idx].setAnimation(7);
                                                inputState = (byte) randomInRange(3, 5);
                                                enemies[idx].state = 6;
                                                break;

                                            case 3:
                                                // The end of this animation is detected with
                                                // getFrameCount().
                                                if (enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                    enemies[idx].state = 1;
                                                }
                                                break;

                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    break;
                                                }
                                                enemies[idx].setAnimation(4);
                                                enemies[idx].stateTimer = 10;
                                                enemies[idx].state = 2;
                                                break;

                                            case 6:
                                                if (inputState > 0) {
                                                    // In phase 1 the drops come every 10 frames, and
                                                    // there are 3 to 5 of them.
                                                    if (frameCount % 10 == 0) {
                                                        inputState--;
                                                        spawnEnemyShotAt((byte) 3, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY() + 44, 0, enemyShotTemplates[3].speed);
                                                    }
                                                    break;
                                                }
                                                enemies[idx].setAnimation(4);
                                                enemies[idx].state = 1;
                                                break;

                                            case 10:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    if (frameCount % 2 == 0) {
                                                        enemies[idx].move(-1, 0);
                                                        spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getBaseWidth() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getBaseHeight() >> 1), 0, 0);
                                                        break;
                                                    }
                                                    enemies[idx].move(1, 0);
                                                    break;
                                                }
                                                bossScore += 3500;
                                                tallyPhase = 0;
                                                gameState = 12;
                                                break;

                                            default:
                                                break;
                                        }
                                        if (enemies[idx].state != 10) {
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
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 67, enemies[idx].getPosY(), -256, 256, 0);
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 62, enemies[idx].getPosY(), 0, 256, 0);
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 57, enemies[idx].getPosY(), 256, 256, 0);
                                                    }
                                                } else if (enemies[idx].burstTick == 15) {
                                                    if (enemies[idx].burstCount >= 2) {
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 47, enemies[idx].getPosY(), -256, 256, 0);
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 42, enemies[idx].getPosY(), 0, 256, 0);
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 37, enemies[idx].getPosY(), 256, 256, 0);
                                                    }
                                                } else if (enemies[idx].burstTick == 20) {
                                                    if (enemies[idx].burstCount >= 3) {
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 5, enemies[idx].getPosY(), -256, 256, 0);
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 10, enemies[idx].getPosY(), 0, 256, 0);
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), 256, 256, 0);
                                                    }
                                                } else if (enemies[idx].burstTick == 30) {
                                                    if (enemies[idx].burstCount >= 4) {
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 25, enemies[idx].getPosY(), -256, 256, 0);
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), 0, 256, 0);
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 35, enemies[idx].getPosY(), 256, 256, 0);
                                                    }
                                                    enemies[idx].bursting = false;
                                                }
                                            }
                                            if (enemies[idx].hitPoints <= 0) {
                                                enemies[idx].state = 10;
                                                enemies[idx].stateTimer = 50;
                                            }
                                        }
                                        continue;

                                    default:
                                        continue;
                                }

                            case 3:
                                switch (enemies[idx].actionMode) {
                                    case 0:
                                        switch (enemies[idx].state) {
                                            case 1: {
                                                int lift = randomInRange(100, 150);
                                                stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY() - lift);
                                                enemies[idx].stepX = stepVec[0] * enemies[idx].speed >> 8;
                                                enemies[idx].stepY = stepVec[1] * enemies[idx].speed >> 8;
                                                // The divisor is guarded: this uses whichever step
                                                // is non-zero. When both round to 0, stateTimer is 0
                                                // and circling starts on the next frame.
                                                if (enemies[idx].stepX != 0) {
                                                    enemies[idx].stateTimer = Math.abs(dx) / Math.abs(enemies[idx].stepX);
                                                } else if (enemies[idx].stepY != 0) {
                                                    enemies[idx].stateTimer = Math.abs(dy) / Math.abs(enemies[idx].stepY);
                                                } else {
                                                    enemies[idx].stateTimer = 0;
                                                }
                                                enemies[idx].state = 2;
                                                break;
                                            }

                                            case 2:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    break;
                                                }
                                                enemies[idx].stateTimer = veryLongDelay(idx);
                                                radius = randomInRange(5, 7);
                                                // The step is -4..14, so most draws run forward.
                                                // radius 5..7 gives a wider circle than the
                                                // variant 1 boss uses.
                                                angleStep = random.nextInt() % 10 + 5;
                                                enemies[idx].state = 4;
                                                break;

                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    angle = angle % 360 + angleStep;
                                                    enemies[idx].move(radius * TrigTable.cos(angle) >> 8, radius * TrigTable.sin(angle) >> 8);
                                                    break;
                                                }
                                                enemies[idx].state = 1;
                                                break;

                                            default:
                                                break;
                                        }
                                        if (frameCount % 50 == 0 && (dx >= enemies[idx].rangeX || dy >= enemies[idx].rangeY)) {
                                            enemies[idx].state = 1;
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
                                            spawnEnemyShot((byte) 4, (byte) 0, enemies[idx].getPosX() - 40, enemies[idx].getPosY() + 24, 0, 256, 20);
                                            spawnEnemyShot((byte) 4, (byte) 0, enemies[idx].getPosX() + 40, enemies[idx].getPosY() + 24, 0, 256, 20);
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
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 28, enemies[idx].getPosY() + 27, 0, 512, 0);
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 28, enemies[idx].getPosY() + 27, 0, 512, 0);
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
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 28, enemies[idx].getPosY() + 27, TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 28, enemies[idx].getPosY() + 27, TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                }
                                            }
                                        }
                                        // This boss's phase threshold comes from spriteTemplates[20].
                                        if (enemies[idx].hitPoints <= spriteTemplates[20].hitPoints >> 2) {
                                            enemies[idx].actionMode = 1;
                                            enemies[idx].state = 1;
                                            enemies[idx].setAnimation(3);
                                        }
                                        continue;

                                    case 1:
                                        switch (enemies[idx].state) {
                                            case 1: {
                                                int lift = randomInRange(100, 150);
                                                stepVec = computeStepVector(enemies[idx].getPosX(), enemies[idx].getPosY(), enemies[0].getPosX(), enemies[0].getPosY() - lift);
                                                enemies[idx].stepX = stepVec[0] * enemies[idx].speed >> 8;
                                                enemies[idx].stepY = stepVec[1] * enemies[idx].speed >> 8;
                                                if (enemies[idx].stepX != 0) {
                                                    enemies[idx].stateTimer = Math.abs(dx) / Math.abs(enemies[idx].stepX);
                                                } else if (enemies[idx].stepY != 0) {
                                                    enemies[idx].stateTimer = Math.abs(dy) / Math.abs(enemies[idx].stepY);
                                                } else {
                                                    enemies[idx].stateTimer = 0;
                                                }
                                                enemies[idx].state = 2;
                                                break;
                                            }

                                            case 2:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    break;
                                                }
                                                enemies[idx].stateTimer = veryLongDelay(idx);
                                                radius = randomInRange(5, 7);
                                                angleStep = random.nextInt() % 10 + 5;
                                                enemies[idx].state = 4;
                                                break;

                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    angle = angle % 360 + angleStep;
                                                    enemies[idx].move(radius * TrigTable.cos(angle) >> 8, radius * TrigTable.sin(angle) >> 8);
                                                    break;
                                                }
                                                enemies[idx].state = 1;
                                                break;

                                            case 10:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    if (frameCount % 2 == 0) {
                                                        enemies[idx].move(-1, 0);
                                                        spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getBaseWidth() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getBaseHeight() >> 1), 0, 0);
                                                        break;
                                                    }
                                                    enemies[idx].move(1, 0);
                                                    break;
                                                }
                                                bossScore += 4200;
                                                tallyPhase = 0;
                                                gameState = 12;
                                                break;

                                            default:
                                                break;
                                        }
                                        if (enemies[idx].state != 10) {
                                            if (frameCount % 50 == 0 && (dx >= enemies[idx].rangeX || dy >= enemies[idx].rangeY)) {
                                                enemies[idx].state = 1;
                                            }
                                            if (frameCount % (longDelay(idx) + 50) == 0) {
                                                enemies[idx].shotTick = 0;
                                                enemies[idx].shooting = true;
                                                enemies[idx].setAnimation(5);
                                            }
                                            if (enemies[idx].shooting && enemies[idx].getFrame() == enemies[idx].getFrameCount() - 1) {
                                                spawnEnemyShot((byte) 4, (byte) 0, enemies[idx].getPosX() - 40, enemies[idx].getPosY() + 24, 0, 256, 20);
                                                spawnEnemyShot((byte) 4, (byte) 0, enemies[idx].getPosX() + 40, enemies[idx].getPosY() + 24, 0, 256, 20);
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
                                                            spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 28, enemies[idx].getPosY() + 27, 0, 512, 0);
                                                            spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 28, enemies[idx].getPosY() + 27, 0, 512, 0);
                                                        } else {
                                                            enemies[idx].bursting = false;
                                                        }
                                                    }
                                                } else if (enemies[idx].burstTick % 10 == 0) {
                                                    for (int shot = 0; shot < 5; shot++) {
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 28, enemies[idx].getPosY() + 27, TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                        spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 28, enemies[idx].getPosY() + 27, TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                    }
                                                }
                                            }
                                            if (enemies[idx].hitPoints <= 0) {
                                                enemies[idx].state = 10;
                                                enemies[idx].stateTimer = 50;
                                            }
                                        }
                                        continue;

                                    default:
                                        continue;
                                }

                            case 4:
                                switch (enemies[idx].actionMode) {
                                    case 0:
                                        switch (enemies[idx].state) {
                                            case 1:
                                                if (dx <= 0) {
                                                    enemies[idx].stepX = -enemies[idx].speed;
                                                    // This is the same run as the variant 2 boss, with
                                                    // an offset of 4. For example, speed 5 and dx 96
                                                    // give 100 / 5 = 20 frames.
                                                    enemies[idx].stateTimer = (dx + 4) / enemies[idx].stepX;
                                                } else {
                                                    enemies[idx].stepX = enemies[idx].speed;
                                                    enemies[idx].stateTimer = (dx + 4) / enemies[idx].stepX;
                                                }
                                                enemies[idx].setAnimation(0);
                                                enemies[idx].state = 4;
                                                break;

                                            case 2:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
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
                                                enemies[idx].state = 6;
                                                break;

                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    break;
                                                }
                                                enemies[idx].setAnimation(1);
                                                enemies[idx].stateTimer = 10;
                                                enemies[idx].state = 2;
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
                                                                spawnEnemyShot((byte) 5, (byte) 0, enemies[idx].getPosX() + 4, enemies[idx].getPosY() + 13, 0, 256, randomInRange(10, 20));
                                                                break;

                                                            case 2:
                                                                spawnEnemyShot((byte) 5, (byte) 4, enemies[idx].getPosX() + 60, enemies[idx].getPosY(), 256, 256, randomInRange(10, 20));
                                                                break;

                                                            case 3:
                                                                spawnEnemyShot((byte) 5, (byte) 6, enemies[idx].getPosX() - 50, enemies[idx].getPosY(), -256, 256, randomInRange(10, 20));
                                                                break;

                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                enemies[idx].setAnimation(1);
                                                enemies[idx].state = 1;
                                                break;

                                            default:
                                                break;
                                        }
                                        // These are the same two spread modes as the variant 3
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
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY(), 0, 512, 0);
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), 0, 512, 0);
                                                                break;

                                                            case 2:
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), 435, 256, 0);
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 56, enemies[idx].getPosY() - 21, 435, 256, 0);
                                                                break;

                                                            case 3:
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 50, enemies[idx].getPosY() - 21, -435, 256, 0);
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 22, enemies[idx].getPosY(), -435, 256, 0);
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
                                                            spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY(), TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                            spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                        }
                                                        break;

                                                    case 2:
                                                        for (int shot = 0; shot < 5; shot++) {
                                                            spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), TrigTable.cos(shot * 15) << 1, TrigTable.sin(shot * 15) << 1, 0);
                                                            spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 56, enemies[idx].getPosY() - 21, TrigTable.cos(shot * 15) << 1, TrigTable.sin(shot * 15) << 1, 0);
                                                        }
                                                        break;

                                                    case 3:
                                                        for (int shot = 0; shot < 5; shot++) {
                                                            spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 50, enemies[idx].getPosY() - 21, TrigTable.cos(120 + shot * 15) << 1, TrigTable.sin(120 + shot * 15) << 1, 0);
                                                            spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 22, enemies[idx].getPosY(), TrigTable.cos(120 + shot * 15) << 1, TrigTable.sin(120 + shot * 15) << 1, 0);
                                                        }
                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                        // This boss's phase threshold comes from spriteTemplates[21]. Like
                                        // the variant 2 boss, it gains 2 speed, which speeds up
                                        // its runs.
                                        if (enemies[idx].hitPoints <= spriteTemplates[21].hitPoints >> 2) {
                                            enemies[idx].actionMode = 1;
                                            enemies[idx].state = 1;
                                            enemies[idx].setAnimation(5);
                                            enemies[idx].speed += 2;
                                        }
                                        continue;

                                    case 1:
                                        switch (enemies[idx].state) {
                                            case 1:
                                                if (dx <= 0) {
                                                    enemies[idx].stepX = -enemies[idx].speed;
                                                    enemies[idx].stateTimer = (dx + 4) / enemies[idx].stepX;
                                                } else {
                                                    enemies[idx].stepX = enemies[idx].speed;
                                                    enemies[idx].stateTimer = (dx + 4) / enemies[idx].stepX;
                                                }
                                                enemies[idx].setAnimation(4);
                                                enemies[idx].state = 4;
                                                break;

                                            case 2:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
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
                                                enemies[idx].state = 6;
                                                break;

                                            case 4:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    enemies[idx].move(enemies[idx].stepX, enemies[idx].stepY);
                                                    break;
                                                }
                                                enemies[idx].setAnimation(5);
                                                enemies[idx].stateTimer = 10;
                                                enemies[idx].state = 2;
                                                break;

                                            case 6:
                                                if (inputState > 0) {
                                                    if (frameCount % 20 == 0) {
                                                        inputState--;
                                                        switch (enemies[idx].getAnimation()) {
                                                            case 5:
                                                                spawnEnemyShot((byte) 5, (byte) 0, enemies[idx].getPosX() + 4, enemies[idx].getPosY() + 13, 0, 256, randomInRange(10, 20));
                                                                break;

                                                            case 6:
                                                                spawnEnemyShot((byte) 5, (byte) 4, enemies[idx].getPosX() + 60, enemies[idx].getPosY(), 256, 256, randomInRange(10, 20));
                                                                break;

                                                            case 7:
                                                                spawnEnemyShot((byte) 5, (byte) 6, enemies[idx].getPosX() - 50, enemies[idx].getPosY(), -256, 256, randomInRange(10, 20));
                                                                break;

                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                enemies[idx].setAnimation(5);
                                                enemies[idx].state = 1;
                                                break;

                                            case 10:
                                                if (enemies[idx].stateTimer > 0) {
                                                    enemies[idx].stateTimer--;
                                                    if (frameCount % 2 == 0) {
                                                        enemies[idx].move(-1, 0);
                                                        spawnEffect((byte) 1, (byte) 0, enemies[idx].getPosX() + random.nextInt() % (enemies[idx].getBaseWidth() >> 1), enemies[idx].getPosY() + random.nextInt() % (enemies[idx].getBaseHeight() >> 1), 0, 0);
                                                        break;
                                                    }
                                                    enemies[idx].move(1, 0);
                                                    break;
                                                }
                                                bossScore += 5000;
                                                tallyPhase = 0;
                                                gameState = 12;
                                                break;

                                            default:
                                                break;
                                        }
                                        if (enemies[idx].state != 10) {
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
                                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY(), 0, 512, 0);
                                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), 0, 512, 0);
                                                                    break;

                                                                case 6:
                                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), 435, 256, 0);
                                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 56, enemies[idx].getPosY() - 21, 435, 256, 0);
                                                                    break;

                                                                case 7:
                                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 50, enemies[idx].getPosY() - 21, -435, 256, 0);
                                                                    spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 22, enemies[idx].getPosY(), -435, 256, 0);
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
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 15, enemies[idx].getPosY(), TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 15, enemies[idx].getPosY(), TrigTable.cos(60 + shot * 15) << 1, TrigTable.sin(60 + shot * 15) << 1, 0);
                                                            }
                                                            break;

                                                        case 6:
                                                            for (int shot = 0; shot < 5; shot++) {
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 30, enemies[idx].getPosY(), TrigTable.cos(shot * 15) << 1, TrigTable.sin(shot * 15) << 1, 0);
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() + 56, enemies[idx].getPosY() - 21, TrigTable.cos(shot * 15) << 1, TrigTable.sin(shot * 15) << 1, 0);
                                                            }
                                                            break;

                                                        case 7:
                                                            for (int shot = 0; shot < 5; shot++) {
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 50, enemies[idx].getPosY() - 21, TrigTable.cos(120 + shot * 15) << 1, TrigTable.sin(120 + shot * 15) << 1, 0);
                                                                spawnEnemyShot((byte) 0, (byte) 0, enemies[idx].getPosX() - 22, enemies[idx].getPosY(), TrigTable.cos(120 + shot * 15) << 1, TrigTable.sin(120 + shot * 15) << 1, 0);
                                                            }
                                                            break;

                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                            if (enemies[idx].hitPoints <= 0) {
                                                enemies[idx].state = 10;
                                                enemies[idx].stateTimer = 50;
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
            // the switch skips it. Those actors keep the visible flag set at the start of the
            // update unless their branch clears it itself.
            enemies[idx].visible = false;
        }
    }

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
				enemies[index].setAnimation(frameDir4);
				enemies[index].setStance((byte) 4);
				return;
			case 3:
			case 6:
				enemies[index].setAnimation(frameDir6);
				enemies[index].setStance((byte) 6);
				return;
			case 7:
				enemies[index].setAnimation(frameDir7);
				enemies[index].setStance((byte) 7);
				break;
			case 8:
				enemies[index].setAnimation(frameDir8);
				enemies[index].setStance((byte) 8);
				return;
			case 9:
				enemies[index].setAnimation(frameDir9);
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
		spawnEnemyShot((byte) 0, (byte) 0, enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, velocity[0], velocity[1], 0);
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
		spawnEnemyShotAt((byte) 3, (byte) direction, enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, enemyShotTemplates[3].speed * stepX, enemyShotTemplates[3].speed * stepY);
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
		spawnEnemyShot((byte) 0, (byte) 0, enemies[index].getPosX() + 1, enemies[index].getPosY() + 68, velocity[0], velocity[1], 0);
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
		spawnEnemyShot((byte) 1, (byte) direction, enemies[index].getPosX() + offset[0], enemies[index].getPosY() + offset[1], velocity[0], velocity[1], 0);
	}

	private int randomDelay(int index) {
		// With delaySpread 30 this gives baseDelay plus 0 to 29. delaySpread must stay positive,
		// because zero makes % throw ArithmeticException.
		return enemies[index].baseDelay + (random.nextInt() >>> 1) % delaySpread;
	}

	private int shortDelay(int index) {
		// With delaySpread 30 the fixed delays come to baseDelay + 50, 60, 80 and 130. Each is
		// above randomDelay's maximum of baseDelay + 29.
		return enemies[index].baseDelay + delaySpread + 20;
	}

	private int mediumDelay(int index) {
		return enemies[index].baseDelay + delaySpread + 30;
	}

	private int longDelay(int index) {
		return enemies[index].baseDelay + delaySpread + 50;
	}

	private int veryLongDelay(int index) {
		return enemies[index].baseDelay + delaySpread + 100;
	}

	/**
	 * Returns the same value as longDelay, just as secondVeryLongDelay matches veryLongDelay.
	 */
	private int secondLongDelay(int index) {
		return enemies[index].baseDelay + delaySpread + 50;
	}

	private int secondVeryLongDelay(int index) {
		return enemies[index].baseDelay + delaySpread + 100;
	}

	/**
	 * The frame parameters come in the same 8, 2, 6, 4, 9, 3, 7, 1 order as the offset tables.
	 */
	private void faceTowardEightWay(int index, int dx, int dy, byte frameDir8, byte frameDir2, byte frameDir6, byte frameDir4, byte frameDir9, byte frameDir3, byte frameDir7, byte frameDir1) {
		switch (directionOf(dx, dy)) {
			case 1:
				enemies[index].setAnimation(frameDir1);
				enemies[index].setStance((byte) 1);
				break;
			case 2:
				enemies[index].setAnimation(frameDir2);
				enemies[index].setStance((byte) 2);
				return;
			case 3:
				enemies[index].setAnimation(frameDir3);
				enemies[index].setStance((byte) 3);
				return;
			case 4:
				enemies[index].setAnimation(frameDir4);
				enemies[index].setStance((byte) 4);
				return;
			case 6:
				enemies[index].setAnimation(frameDir6);
				enemies[index].setStance((byte) 6);
				return;
			case 7:
				enemies[index].setAnimation(frameDir7);
				enemies[index].setStance((byte) 7);
				return;
			case 8:
				enemies[index].setAnimation(frameDir8);
				enemies[index].setStance((byte) 8);
				return;
			case 9:
				enemies[index].setAnimation(frameDir9);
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
				enemies[index].setAnimation(frameDir1);
				break;
			case 2:
				enemies[index].setAnimation(frameDir2);
				return;
			case 3:
				enemies[index].setAnimation(frameDir3);
				return;
			case 4:
				enemies[index].setAnimation(frameDir4);
				return;
			case 6:
				enemies[index].setAnimation(frameDir6);
				return;
			case 7:
				enemies[index].setAnimation(frameDir7);
				return;
			case 8:
				enemies[index].setAnimation(frameDir8);
				return;
			case 9:
				enemies[index].setAnimation(frameDir9);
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
				enemies[index].setAnimation(frameDir1);
				break;
			case 2:
				enemies[index].setAnimation(frameDir2);
				return;
			case 3:
				enemies[index].setAnimation(frameDir3);
				return;
			case 4:
				enemies[index].setAnimation(frameDir4);
				return;
			case 6:
				enemies[index].setAnimation(frameDir6);
				return;
			case 7:
				enemies[index].setAnimation(frameDir7);
				return;
			case 8:
				enemies[index].setAnimation(2);
				return;
			case 9:
				enemies[index].setAnimation(frameDir9);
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
				enemies[index].setAnimation(frameDir1);
				break;
			case 2:
				enemies[index].setAnimation(frameDir2);
				return;
			case 3:
				enemies[index].setAnimation(frameDir3);
				return;
			case 4:
				enemies[index].setAnimation(frameDir4);
				return;
			case 6:
				enemies[index].setAnimation(frameDir6);
				return;
			case 7:
				enemies[index].setAnimation(frameDir7);
				return;
			case 8:
				enemies[index].setAnimation(frameDir8);
				return;
			case 9:
				enemies[index].setAnimation(frameDir9);
				return;
			default:
				break;
		}
	}

	private void updateFacingFrameThird(int index, byte frameDir8, byte frameDir2, byte frameDir6, byte frameDir4, byte frameDir9, byte frameDir3, byte frameDir7, byte frameDir1) {
		switch (enemies[index].getStance()) {
			case 1:
				enemies[index].setAnimation(frameDir1);
				break;
			case 2:
				enemies[index].setAnimation(frameDir2);
				return;
			case 3:
				enemies[index].setAnimation(frameDir3);
				return;
			case 4:
				enemies[index].setAnimation(frameDir4);
				return;
			case 6:
				enemies[index].setAnimation(frameDir6);
				return;
			case 7:
				enemies[index].setAnimation(frameDir7);
				return;
			case 8:
				enemies[index].setAnimation(frameDir8);
				return;
			case 9:
				enemies[index].setAnimation(frameDir9);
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
		spawnEnemyShot((byte) 0, (byte) 0, enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, velocity[0], velocity[1], 0);
	}

	private void fireSpell(int index, int[] params) {
		byte offsetX = 0;
		byte offsetY = 0;
		int direction = 0;
		// The direction index follows the same 8, 2, 6, 4, 9, 3, 7, 1 order as the offset rows.
		switch (enemies[index].getStance()) {
			case 1:
				offsetX = spellOffsets[7][0];
				offsetY = spellOffsets[7][1];
				direction = 7;
				break;
			case 2:
				offsetX = spellOffsets[1][0];
				offsetY = spellOffsets[1][1];
				direction = 1;
				break;
			case 3:
				offsetX = spellOffsets[5][0];
				offsetY = spellOffsets[5][1];
				direction = 5;
				break;
			case 4:
				offsetX = spellOffsets[3][0];
				offsetY = spellOffsets[3][1];
				direction = 3;
				break;
			case 6:
				offsetX = spellOffsets[2][0];
				offsetY = spellOffsets[2][1];
				direction = 2;
				break;
			case 7:
				offsetX = spellOffsets[6][0];
				offsetY = spellOffsets[6][1];
				direction = 6;
				break;
			case 8:
				offsetX = spellOffsets[0][0];
				offsetY = spellOffsets[0][1];
				direction = 0;
				break;
			case 9:
				offsetX = spellOffsets[4][0];
				offsetY = spellOffsets[4][1];
				direction = 4;
				break;
			default:
				break;
		}
		int[] velocity = computeStepVector(enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, enemies[0].getPosX(), enemies[0].getPosY() - (enemies[0].getHeight() >> 1));
		spawnEnemyShot((byte) 1, (byte) direction, enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, velocity[0], velocity[1], 0);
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
				offsetX = beamOffsets[7][0];
				offsetY = beamOffsets[7][1];
				velocityX = -256;
				velocityY = -256;
				direction = 7;
				break;
			case 2:
				offsetX = beamOffsets[1][0];
				offsetY = beamOffsets[1][1];
				velocityX = 0;
				velocityY = -256;
				direction = 1;
				break;
			case 3:
				offsetX = beamOffsets[5][0];
				offsetY = beamOffsets[5][1];
				velocityX = 256;
				velocityY = -256;
				direction = 5;
				break;
			case 4:
				offsetX = beamOffsets[3][0];
				offsetY = beamOffsets[3][1];
				velocityX = -256;
				velocityY = 0;
				direction = 3;
				break;
			case 6:
				offsetX = beamOffsets[2][0];
				offsetY = beamOffsets[2][1];
				velocityX = 256;
				velocityY = 0;
				direction = 2;
				break;
			case 7:
				offsetX = beamOffsets[6][0];
				offsetY = beamOffsets[6][1];
				velocityX = -256;
				velocityY = 256;
				direction = 6;
				break;
			case 8:
				offsetX = beamOffsets[0][0];
				offsetY = beamOffsets[0][1];
				velocityX = 0;
				velocityY = 256;
				direction = 0;
				break;
			case 9:
				offsetX = beamOffsets[4][0];
				offsetY = beamOffsets[4][1];
				velocityX = 256;
				velocityY = 256;
				direction = 4;
				break;
			default:
				break;
		}
		spawnEnemyShot((byte) 2, (byte) direction, enemies[index].getPosX() + offsetX, enemies[index].getPosY() + offsetY, velocityX, velocityY, 0);
	}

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
	private void fireTwinShots(int index) {
		byte dx = 0;
		byte dy = 0;
		byte ddx = 0;
		byte ddy = 0;
		int offsetX = 0;
		int offsetY = 0;
		int frameY = 0;
		switch (enemies[index].getStance()) {

		case 1:
			dx = twinShotOffsetsA[7][0];
			dy = twinShotOffsetsA[7][1];
			ddx = twinShotOffsetsB[7][0];
			ddy = twinShotOffsetsB[7][1];
			offsetX = -(1 << 8);
			offsetY = -(1 << 8);
			frameY = 7;
			break;

		case 2:
			dx = twinShotOffsetsA[1][0];
			dy = twinShotOffsetsA[1][1];
			ddx = twinShotOffsetsB[1][0];
			ddy = twinShotOffsetsB[1][1];
			offsetX = 0;
			offsetY = (-(1 << 8));
			frameY = 1;
			break;

	case 3:
		dx = twinShotOffsetsA[5][0];
		dy = twinShotOffsetsA[5][1];
		ddx = twinShotOffsetsB[5][0];
		ddy = twinShotOffsetsB[5][1];
		offsetX = 1 << 8;
		offsetY = -(1 << 8);
		frameY = 5;
		break;
	case 4:
		dx = twinShotOffsetsA[3][0];
		dy = twinShotOffsetsA[3][1];
		ddx = twinShotOffsetsB[3][0];
		ddy = twinShotOffsetsB[3][1];
		offsetX = -(1 << 8);
		offsetY = 0;
		frameY = 3;
		break;
	case 6:
		dx = twinShotOffsetsA[2][0];
		dy = twinShotOffsetsA[2][1];
		ddx = twinShotOffsetsB[2][0];
		ddy = twinShotOffsetsB[2][1];
		offsetX = 1 << 8;
		offsetY = 0;
		frameY = 2;
		break;
	case 7:
		dx = twinShotOffsetsA[6][0];
		dy = twinShotOffsetsA[6][1];
		ddx = twinShotOffsetsB[6][0];
		ddy = twinShotOffsetsB[6][1];
		offsetX = -(1 << 8);
		offsetY = 1 << 8;
		frameY = 6;
		break;
	case 8:
		dx = twinShotOffsetsA[0][0];
		dy = twinShotOffsetsA[0][1];
		ddx = twinShotOffsetsB[0][0];
		ddy = twinShotOffsetsB[0][1];
		offsetX = 0;
		offsetY = 1 << 8;
		frameY = 0;
		break;
	case 9:
		dx = twinShotOffsetsA[4][0];
		dy = twinShotOffsetsA[4][1];
		ddx = twinShotOffsetsB[4][0];
		ddy = twinShotOffsetsB[4][1];
		offsetX = 1 << 8;
		offsetY = 1 << 8;
		frameY = 4;
		break;
	default:
		break;
	}
	// Two particles are spawned at two different offsets from the enemy, sharing the same frame
	// and velocity.
	spawnEnemyShot((byte) 1, (byte) frameY,
			enemies[index].getPosX() + dx, enemies[index].getPosY()
					+ dy, offsetX, offsetY, 0);

	spawnEnemyShot((byte) 1, (byte) frameY,
			enemies[index].getPosX() + ddx, enemies[index].getPosY()
					+ ddy, offsetX, offsetY, 0);
}

	/**
	 * Takes the last free slot (state 0 marks free, 1 in use) and builds it from template
	 * enemyShotTemplates[template]. If every slot is busy, nothing is spawned. stepX and stepY are 8.8
	 * direction parts scaled by the template speed: -256 with speed 3 gives a per-frame step of
	 * -3.
	 */
	private void spawnEnemyShot(byte template, byte animation, int x, int y, int stepX, int stepY, int burstDelay) {
		for (int i = enemyShots.length - 1; i >= 0; i--) {
			if (enemyShots[i].state == 0) {

				enemyShots[i] = new Enemy(enemyShotTemplates[template]);

				enemyShots[i].setAnimation(animation);

				enemyShots[i].state = 1;

				enemyShots[i].alive = true;

				enemyShots[i].setPos(x, y);

				enemyShots[i].stepX = (stepX * enemyShots[i].speed) >> 8;

				enemyShots[i].stepY = (stepY * enemyShots[i].speed) >> 8;

				// fuse is the countdown that kinds 4 and 5 use in updateEnemyShots before bursting.
				enemyShots[i].fuse = burstDelay;
				break;
			}
		}
	}

	/**
	 * Uses the same slot search as spawnEnemyShot, but vx and vy are raw per-frame steps and fuse
	 * starts at 0.
	 */
	private void spawnEnemyShotAt(byte template, byte animation, int x, int y, int vx, int vy) {
		for (int i = enemyShots.length - 1; i >= 0; i--) {
			if (enemyShots[i].state == 0) {

				enemyShots[i] = new Enemy(enemyShotTemplates[template]);

				enemyShots[i].setAnimation(animation);

				enemyShots[i].state = 1;
				enemyShots[i].alive = true;

				enemyShots[i].setPos(x, y);

				enemyShots[i].stepX = vx;

				enemyShots[i].stepY = vy;

				enemyShots[i].fuse = 0;
				break;
			}
		}
	}

	private void updateEnemyShots() {
		// Runs from the last slot down, so fragments spawned into lower free slots are updated in
		// this same pass. Those in higher slots first move on the next frame.
		for (int i = enemyShots.length - 1; i >= 0; i--) {

			// A unit that leaves the camera area plus margin is freed, whatever its kind.
			if (!collider.overlapsCameraWithMargin(
					enemyShots[i].getPosX(),
					enemyShots[i].getPosY(),
					enemyShots[i].baseWidth,

					enemyShots[i].baseHeight,
					enemyShots[i].baseHeight << 1)) {

				enemyShots[i].state = 0;
				enemyShots[i].alive = false;
			} else {

				switch (enemyShots[i].state) {
				case 1:

					// kind selects the behaviour. Kind 0 damages the player, kinds 1 to 3
					// vanish on contact without damage, and kinds 4 and 5 count fuse down and
					// then burst into eight fragments.
					switch (enemyShots[i].kind) {
					case 0:

						enemyShots[i].move(enemyShots[i].stepX,
								enemyShots[i].stepY);

						enemyShots[i].nextFrame();

						// Only player states below 3 can be hit.
						if (enemies[0].state < 3) {

							if (enemyShots[i].overlaps(
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),

									enemies[0].getLeftEdge(enemies[0]
											.getPosX(), 2),

									enemies[0].getTopEdge(enemies[0]
											.getPosY(), 2),

									enemies[0].getBoxWidth(2),
									enemies[0].getBoxHeight(2),
									2, 1)) {

								enemyShots[i].state = 0;

								enemyShots[i].alive = false;

								// shownHitPoints keeps the value from before the hit. hitPoints drops by
								// the unit's stage, and a result at or below 0 switches the player
								// to state 5 instead of 4.
								enemies[0].shownHitPoints = enemies[0].hitPoints;

								enemies[0].hitPoints -= enemyShots[i].damage;

								startHurt();

								enemies[0].state = 4;

								if (enemies[0].hitPoints <= 0) {

									setDeathAnimation();

									enemies[0].state = 5;

								}
							}
						}

						break;
					case 1:

						enemyShots[i].move(enemyShots[i].stepX,
								enemyShots[i].stepY);

						enemyShots[i].nextFrame();
						// Leaves a trail effect every third frame.
						if (frameCount % 3 == 0) {

							spawnEffect((byte) 4, (byte) 0,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									0, 0);
						}

						if (enemies[0].state < 3) {

							if (enemyShots[i].overlaps(
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),

									enemies[0].getLeftEdge(enemies[0]
											.getPosX(), 2),

									enemies[0].getTopEdge(enemies[0]
											.getPosY(), 2),

									enemies[0].getBoxWidth(2),
									enemies[0].getBoxHeight(2),
									2, 1)) {

								spawnEffect((byte) 0, (byte) 0,
										enemyShots[i].getPosX(),
										enemyShots[i].getPosY(),
										0, 0);

								enemyShots[i].state = 0;

								enemyShots[i].alive = false;
							}
						}

						break;
					case 2:
					case 3:
						enemyShots[i].move(enemyShots[i].stepX,
								enemyShots[i].stepY);
						enemyShots[i].nextFrame();
						if (enemies[0].state < 3) {
							if (enemyShots[i].overlaps(
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),

									enemies[0].getLeftEdge(enemies[0]
											.getPosX(), 2),
									enemies[0].getTopEdge(enemies[0]
											.getPosY(), 2),
									enemies[0].getBoxWidth(2),
									enemies[0].getBoxHeight(2),
									2, 1)) {

								spawnEffect((byte) 0, (byte) 0,
										enemyShots[i].getPosX(),
										enemyShots[i].getPosY(),
										0, 0);

								enemyShots[i].state = 0;

								enemyShots[i].alive = false;
							}
						}

						break;
					case 4:

						enemyShots[i].move(enemyShots[i].stepX,
								enemyShots[i].stepY);

						enemyShots[i].nextFrame();

						enemyShots[i].fuse--;

						if (frameCount % 3 == 0) {

							spawnEffect((byte) 4, (byte) 0,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									0, 0);
						}

						if (enemyShots[i].fuse == 0) {

							// The slot is freed before the burst, so one fragment may take slot i
							// itself. Later calls then read the position from that fragment, which
							// was placed at the same point.
							enemyShots[i].state = 0;

							enemyShots[i].alive = false;

							spawnEnemyShotAt((byte) 2, (byte) 0,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									0,
									enemyShotTemplates[3].speed);

							spawnEnemyShotAt((byte) 2, (byte) 1,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									0,
									-enemyShotTemplates[3].speed);

							spawnEnemyShotAt((byte) 2, (byte) 2,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									enemyShotTemplates[3].speed,
									0);

							spawnEnemyShotAt((byte) 2, (byte) 3,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									-enemyShotTemplates[3].speed,
									0);

							// Diagonal fragments use 7/10 of the speed on each axis, close to
							// 1/sqrt(2), so they travel about as fast as the axis-aligned ones.
							// With speed 10, each diagonal axis gets 7.
							spawnEnemyShotAt((byte) 2, (byte) 4,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									(enemyShotTemplates[3].speed * 7) / 10,
									(enemyShotTemplates[3].speed * 7) / 10);

							spawnEnemyShotAt((byte) 2, (byte) 5,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),

									(enemyShotTemplates[3].speed * 7) / 10,
									-(enemyShotTemplates[3].speed * 7) / 10);
							spawnEnemyShotAt((byte) 2, (byte) 6,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									-(enemyShotTemplates[3].speed * 7) / 10,
									(enemyShotTemplates[3].speed * 7) / 10);
							spawnEnemyShotAt((byte) 2, (byte) 7,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									-(enemyShotTemplates[3].speed * 7) / 10,
									-(enemyShotTemplates[3].speed * 7) / 10);
						}
						break;
					case 5:

						enemyShots[i].move(enemyShots[i].stepX,
								enemyShots[i].stepY);
						enemyShots[i].nextFrame();
						enemyShots[i].fuse--;
						if (frameCount % 3 == 0) {
							spawnEffect((byte) 4, (byte) 0,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									0, 0);
						}
						if (enemyShots[i].fuse == 0) {
							enemyShots[i].state = 0;
							enemyShots[i].alive = false;
							// Same burst as kind 4 but built from template 3. Both kinds take
							// their speed from enemyShotTemplates[3].
							spawnEnemyShotAt((byte) 3, (byte) 0,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									0,
									enemyShotTemplates[3].speed);
							spawnEnemyShotAt((byte) 3, (byte) 1,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									0,
									-enemyShotTemplates[3].speed);
							spawnEnemyShotAt((byte) 3, (byte) 2,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									enemyShotTemplates[3].speed,
									0);
							spawnEnemyShotAt((byte) 3, (byte) 3,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									-enemyShotTemplates[3].speed,
									0);
							spawnEnemyShotAt((byte) 3, (byte) 4,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									(enemyShotTemplates[3].speed * 7) / 10,
									(enemyShotTemplates[3].speed * 7) / 10);
							spawnEnemyShotAt((byte) 3, (byte) 5,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									(enemyShotTemplates[3].speed * 7) / 10,
									-(enemyShotTemplates[3].speed * 7) / 10);
							spawnEnemyShotAt((byte) 3, (byte) 6,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									-(enemyShotTemplates[3].speed * 7) / 10,
									(enemyShotTemplates[3].speed * 7) / 10);
							spawnEnemyShotAt((byte) 3, (byte) 7,
									enemyShots[i].getPosX(),
									enemyShots[i].getPosY(),
									-(enemyShotTemplates[3].speed * 7) / 10,
									-(enemyShotTemplates[3].speed * 7) / 10);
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

		// Layout of waveTable[wave][triggerCount]: [0] enemies to remove, [1] spawn interval
		// in frames, [2] spawns tried per interval, [3] most enemies alive at once, [4] to [6]
		// row-selection bounds, then 11-value spawn entries from index 7.
		if (collider.triggered) {

			// Setup runs once per trigger, and waveSetupPending is set again only when the segment's count
			// reaches zero.
			if (waveSetupPending) {
				waveSetupPending = false;

				enemiesRemaining = (byte) waveTable[wave][collider.triggerCount][0];

				baseRows = (byte) waveTable[wave][collider.triggerCount][4];

				extraRows = (byte) waveTable[wave][collider.triggerCount][5];

				entriesPerRow = (byte) waveTable[wave][collider.triggerCount][6];

				maxActive = (byte) waveTable[wave][collider.triggerCount][3];

				activeSlots = new byte[maxActive][4];

				for (byte n = 0; n < activeSlots.length; n = (byte) (n + 1)) {

					activeSlots[n][0] = 0;
				}
				activeCount = 0;

				flyerCount = 0;
			}

			for (byte n = 0; n < activeSlots.length; n = (byte) (n + 1)) {

				if (activeSlots[n][0] == 1) {

					// An enemy whose state reaches 11 has its row released here, matching the
					// free-slot test in spawnEnemy. Only category 2 and 3 entries are released.
					switch (enemies[activeSlots[n][1]].category) {
					case 2:
						if (enemies[activeSlots[n][1]].state == 11) {

							activeCount--;
							activeSlots[n][0] = 0;
							enemiesRemaining--;
						}

						break;
					case 3:
						if (enemies[activeSlots[n][1]].state == 11) {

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
			if (frameCount % waveTable[wave][collider.triggerCount][1] == 0) {

				for (int n = 0; n < waveTable[wave][collider.triggerCount][2]; n++) {

					// activeSlots has maxActive rows, so while activeCount is below maxActive a
					// free row exists for spawnEnemy to claim.
					if (activeCount < maxActive) {

						if (flyerCount == 0) {

							// While no flyer (category 3) is alive, rows are picked from
							// baseRows up to baseRows + extraRows - 1; otherwise only from 0
							// to baseRows - 1. extraRows, entriesPerRow and, with a flyer alive,
							// baseRows must be nonzero or the modulo throws ArithmeticException.
							byte row = (byte) (baseRows + ((random
									.nextInt() >>> 1) % extraRows));

							byte index = (byte) ((random.nextInt() >>> 1) % entriesPerRow);

							// Each entry holds 11 values and each row holds entriesPerRow entries.
							// Row 1, entriesPerRow 3 and index 2 give 7 + 33 + 22 = 62, so fields 62
							// to 72 are read.
							int offset = 7 + row
									* (entriesPerRow * 11) + index * 11;
							spawnEnemy(
									(byte) waveTable[wave][collider.triggerCount][offset],
									(byte) waveTable[wave][collider.triggerCount][offset + 1],
									(byte) waveTable[wave][collider.triggerCount][offset + 2],
									(byte) waveTable[wave][collider.triggerCount][offset + 3],
									(byte) waveTable[wave][collider.triggerCount][offset + 4],
									randomInRange(
											waveTable[wave][collider.triggerCount][offset + 5],
											waveTable[wave][collider.triggerCount][offset + 6])
											- gameMap.getMapLeftEdge(),
									randomInRange(
											waveTable[wave][collider.triggerCount][offset + 7],
											waveTable[wave][collider.triggerCount][offset + 8])
											- gameMap.getMapTopEdge(),
									randomInRange(
											waveTable[wave][collider.triggerCount][offset + 9],
											waveTable[wave][collider.triggerCount][offset + 10]),
									index);

						} else {

							byte row = (byte) ((random.nextInt() >>> 1) % baseRows);

							byte index = (byte) ((random.nextInt() >>> 1) % entriesPerRow);

							int offset = 7 + row
									* (entriesPerRow * 11) + index * 11;
							spawnEnemy(
									(byte) waveTable[wave][collider.triggerCount][offset],
									(byte) waveTable[wave][collider.triggerCount][offset + 1],
									(byte) waveTable[wave][collider.triggerCount][offset + 2],
									(byte) waveTable[wave][collider.triggerCount][offset + 3],
									(byte) waveTable[wave][collider.triggerCount][offset + 4],
									randomInRange(
											waveTable[wave][collider.triggerCount][offset + 5],
											waveTable[wave][collider.triggerCount][offset + 6])
											- gameMap.getMapLeftEdge(),
									randomInRange(
											waveTable[wave][collider.triggerCount][offset + 7],
											waveTable[wave][collider.triggerCount][offset + 8])
											- gameMap.getMapTopEdge(),
									randomInRange(
											waveTable[wave][collider.triggerCount][offset + 9],
											waveTable[wave][collider.triggerCount][offset + 10]),
									index);

						}

					}
				}

				if (enemiesRemaining <= 0) {

					collider.triggered = false;

					collider.pendingTrigger = true;

					waveSetupPending = true;
				}

				return;

			}

		}
		return;
	}

	private void spawnEnemy(byte type, byte direction, byte stance,
			byte moveSpeed, byte animation, int x,
			int y, int hurtTimer, byte entryIndex) {
		byte[] unitStep;

		// Slot 0 is never reused; it is the enemy that shots in updateEnemyShots test against.
		for (int i = enemies.length - 1; i >= 1; i--) {
			if (enemies[i].state == 11) {
				enemies[i] = new Player2(spriteTemplates[type]);
				enemies[i].visible = true;

				enemies[i].state = direction;

				enemies[i].setStance(stance);

				enemies[i].actionMode = moveSpeed;

				enemies[i].setAnimation(animation);

				enemies[i].setPos(x, y);

				unitStep = getDirectionOffsets(stance);

				// stepX and stepY are speed times the stance direction, so speed 3 with stance 7
				// gives -3 and 3.
				enemies[i].stepX = enemies[i].speed * unitStep[0];
				enemies[i].stepY = enemies[i].speed * unitStep[1];

				enemies[i].stateTimer = hurtTimer;

				// randomInRange excludes the upper bound, so these land in 80 to 99.
				enemies[i].rangeX = randomInRange(80, 100);

				enemies[i].rangeY = randomInRange(80, 100);

				// category 6 enemies get a baseDelay of 20 to 29; all others get 5 to 9.
				if (enemies[i].category == 6) {

					enemies[i].baseDelay = randomInRange(20, 30);

				} else {

					enemies[i].baseDelay = randomInRange(5, 10);
				}

				// Records the enemy index, its category and the table index. category 3 counts as
				// a flyer, which changes row selection in spawnWave.
				for (byte n = 0; n < activeSlots.length; n = (byte) (n + 1)) {

					if (activeSlots[n][0] == 0) {

						activeSlots[n][0] = 1;

						activeSlots[n][1] = (byte) i;

						activeSlots[n][2] = enemies[i].category;

						if (activeSlots[n][2] == 3) {
							flyerCount++;
						}

						activeSlots[n][3] = entryIndex;
						break;
					}
				}

				activeCount++;

				return;
			}
		}
	}

	private void spawnShot(byte type, byte direction, byte stance, byte moveSpeed, byte animation,
			int x, int y, int minDelay, int maxDelay) {
		byte[] unitStep;

		for (int i = enemies.length - 1; i >= 1; i--) {
			if (enemies[i].state == 11) {

				// Always uses template 5 with stance 7, so stepX and stepY come out as -speed and
				// +speed.
				enemies[i] = new Player2(spriteTemplates[5]);

				enemies[i].visible = true;

				enemies[i].state = 4;

				enemies[i].setStance((byte) 7);

				enemies[i].actionMode = 2;

				enemies[i].setAnimation(26);

				enemies[i].setPos(x, y);

				unitStep = getDirectionOffsets((byte) 7);

				enemies[i].stepX = enemies[i].speed * unitStep[0];
				enemies[i].stepY = enemies[i].speed * unitStep[1];

				enemies[i].stateTimer = randomInRange(5, 10);

				enemies[i].rangeX = randomInRange(50, 150);

				enemies[i].rangeY = randomInRange(50, 150);

				enemies[i].baseDelay = randomInRange(5, 10);

				return;
			}
		}
	}

	/**
	 * Uses the same 3x3 stance grid as fireTwinShots, as unit steps. Stance 5 or any other
	 * value gives (0, 0).
	 */
	private static byte[] getDirectionOffsets(byte stance) {

		int offsetX = 0;
		int offsetY = 0;
		switch (stance) {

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

	private void drawEnding(Graphics g) {
		switch (endPhase) {

		case 0: {

			// The background is drawn twice side by side, so shifting backgroundX brings the
			// second copy into view.
			g.drawImage(endImages[0], 0
					+ backgroundX, 0 + backgroundY,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(endImages[0], 0
					+ backgroundX
					+ endImages[0].getWidth(), 0
					+ backgroundY, Graphics.TOP | Graphics.LEFT);

			drawBars(g, animOffset);

			break;

		}

		case 1: {

			g.drawImage(endImages[0], 0
					+ backgroundX, 0 + backgroundY,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(endImages[0], 0
					+ backgroundX
					+ endImages[0].getWidth(), 0
					+ backgroundY, Graphics.TOP | Graphics.LEFT);
			drawBars(g, animOffset);
			g.drawImage(endImages[1],
					0 + creditsX + 97,

					0 + creditsY + 153, Graphics.TOP | Graphics.LEFT);

				g.drawImage(endImages[2],
						0 + creditsX,

						0 + creditsY,

						Graphics.TOP | Graphics.LEFT);

				// Redraws the bars clipped to the bottom 80 pixels so they sit in front of the
				// credits images there. The clip is reset to the full screen afterwards.
				g.setClip(0, 0 + screenHeight - 80,
						screenWidth, 80);

				drawBars(g, animOffset);

				g.setClip(0, 0, screenWidth, screenHeight);

			break;
		}
		case 2: {

			g.drawImage(endImages[0], 0
					+ backgroundX, 0 + backgroundY,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(endImages[0], 0
					+ backgroundX
					+ endImages[0].getWidth(), 0
					+ backgroundY, Graphics.TOP | Graphics.LEFT);
			drawBars(g, animOffset);
			g.drawImage(endImages[1],
					0 + creditsX + 97,

					0 + creditsY + 153, Graphics.TOP | Graphics.LEFT);

				g.drawImage(endImages[2],
						0 + creditsX,

						0 + creditsY,

						Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0 + screenHeight - 80,
						screenWidth, 80);

				drawBars(g, animOffset);

				g.setClip(0, 0, screenWidth, screenHeight);

			// Reveals completeText one character per slot, so completeTextShown must not exceed its
			// length. Spacing is screenWidth / 8: a 240-pixel screen places characters 30 pixels
			// apart, starting at x 56.
			for (int i = 0; i < completeTextShown; i++) {

				TextRenderer.drawOutlined(g, 0xeedd66,
						0xaa7722, completeText
								.substring(i, i + 1),

						56 + (screenWidth >> 3) * i,

						0 + screenHeight - 60,
						Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
		case 3: {

			g.drawImage(endImages[0], 0
					+ backgroundX, 0 + backgroundY,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(endImages[0], 0
					+ backgroundX
					+ endImages[0].getWidth(), 0
					+ backgroundY, Graphics.TOP | Graphics.LEFT);
			drawBars(g, animOffset);
			g.drawImage(endImages[1],
					0 + creditsX + 97,

					0 + creditsY + 153, Graphics.TOP | Graphics.LEFT);

				g.drawImage(endImages[2],
						0 + creditsX,

						0 + creditsY,

						Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0 + screenHeight - 80,
						screenWidth, 80);

				drawBars(g, animOffset);

				g.setClip(0, 0, screenWidth, screenHeight);
			break;
		}
		case 4: {

			g.drawImage(endImages[0], 0
					+ backgroundX, 0 + backgroundY,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(endImages[0], 0
					+ backgroundX
					+ endImages[0].getWidth(), 0
					+ backgroundY, Graphics.TOP | Graphics.LEFT);
			drawBars(g, animOffset);
			break;
		}
		default:
			break;
		}

	}

  private void paintDialogs(Graphics g) {
    switch (pauseItem) {
      case 0:
        drawFrame(
          g,
          dialogX,
          dialogY,
          dialogWidth,
          dialogHeight,
          2441285,
          4882827);
        g.setFont(font);
        g.setColor(4882827);
        for (int b = 0; b < menuItems.length; b++) {
          // Shift binds looser than minus, so this is (dialogWidth - textWidth) >> 1, the offset
          // that centres the text. A width of 120 and text of 60 give 30.
          g.drawString(
              menuItems[b],
              dialogX + (dialogWidth - font.stringWidth(menuItems[b]) >> 1),
              dialogY + 20 + b * 20,
              Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(16777215);
        // pauseCursor is 1-based and must lie in 1..menuItems.length. The selected row is drawn
        // again in 0xFFFFFF on top of its normal-colour copy.
        g.drawString(menuItems[pauseCursor - 1],
            dialogX + (dialogWidth - font.stringWidth(menuItems[pauseCursor - 1]) >> 1),
            dialogY + 20 + 20 * (pauseCursor - 1), Graphics.TOP | Graphics.LEFT);
        return;
      case 1:
        return;
      case 2:
        for (int b = 0; b < 4; b++) {
          // Each sheet is cut into four equal horizontal bands, and row b uses band b. A
          // 120-pixel-high image gives bands 30 high at offsets 0, 30, 60 and 90. bossStats and
          // cursorPositions need at least four rows each.
          drawImageClipped(
            g,
            uiImages[8],
            bossStats[b][0],
            bossStats[b][1],
            0,
            b * (uiImages[8].getHeight() >> 2),
            uiImages[8].getWidth(),
            uiImages[8].getHeight() >> 2);
          drawFrame(
            g,
            cursorPositions[b][0],
            cursorPositions[b][1],
            cursorWidth,
            cursorHeight,
            2441285,
            4882827);
          drawImageClipped(
            g,
            uiImages[7],
            cursorPositions[b][0] + 3,
            cursorPositions[b][1] + 2,
            0,
            b * (uiImages[7].getHeight() >> 2),
            uiImages[7].getWidth(),
            uiImages[7].getHeight() >> 2);
        }
        return;
      case 3:
        drawFrame(
          g,
          dialogX,
          dialogY,
          dialogWidth,
          dialogHeight,
          2441285,
          4882827);
        g.setFont(font);
        g.setColor(4882827);
        g.drawString("是否开启音乐？", dialogX + 3, dialogY + 30, Graphics.TOP | Graphics.LEFT);
        g.drawString("开 启", dialogX + 5, dialogY + 60, Graphics.TOP | Graphics.LEFT);
        g.drawString("关 闭", dialogX + 55, dialogY + 60, Graphics.TOP | Graphics.LEFT);
        g.setColor(16777215);
        // musicChoice 0 marks music as on. The chosen label is redrawn in 0xFFFFFF over its
        // normal-colour copy.
        if (musicChoice == 0) {
          g.drawString("开 启", dialogX + 5, dialogY + 60, Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawString("关 闭", dialogX + 55, dialogY + 60, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(4882827);
        g.drawString("确定", dialogX + 2, dialogY + dialogHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        break;
      default:
        break;
    }
  }

  private void paintMusicPrompt(Graphics g) {
    clearScreen(g, 0);
    g.setColor(2630173);
    // Lines at -3, -1, 1, 3 and then -2, 0, 2 around the vertical middle alternate the two colours
    // across a 7-pixel band.
    for (int b = -3; b <= 3; b += 2) {
      g.drawLine(0, (screenHeight >> 1) + b, screenWidth, (screenHeight >> 1) + b);
    }
    g.setColor(3878952);
    for (int b = -2; b <= 2; b += 2) {
      g.drawLine(0, (screenHeight >> 1) + b, screenWidth, (screenHeight >> 1) + b);
    }

    // Shift binds looser than minus, so each image is horizontally centred.
    g.drawImage(logoImages[10], screenWidth - logoImages[10].getWidth() >> 1, 20, Graphics.TOP | Graphics.LEFT);
    g.drawImage(logoImages[0], screenWidth - logoImages[0].getWidth() >> 1, 90, Graphics.TOP | Graphics.LEFT);
    // The question sits seven eighths of the way down, so a height of 320 gives y = 280.
    TextRenderer.drawOutlined(
        g,
        15654246,
        11171618,
        "是 否 开 启 音 乐 ？",
        screenWidth - cjkFont.stringWidth("是 否 开 启 音 乐 ？") >> 1,
        (screenHeight >> 3) * 7,
        Graphics.BOTTOM | Graphics.LEFT);
    TextRenderer.drawOutlined(g, 15654246, 11171618, "是", 2, screenHeight - cjkFont.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
    // "否" is right-aligned 3 pixels from the edge, mirroring "是" in the other bottom corner.
    TextRenderer.drawOutlined(
        g,
        15654246,
        11171618,
        "否",
        screenWidth - cjkFont.stringWidth("否") - 3,
        screenHeight - cjkFont.getHeight() - 2,
        Graphics.TOP | Graphics.LEFT);
  }

  private void paintProgressBar(Graphics g) {
    clearScreen(g, 0);
    g.setColor(2630173);
    for (int i = -3; i <= 3; i += 2) {
      g.drawLine(0, (screenHeight >> 1) + i, screenWidth, (screenHeight >> 1) + i);
    }
    g.setColor(3878952);
    for (int i = -2; i <= 2; i += 2) {
      g.drawLine(0, (screenHeight >> 1) + i, screenWidth, (screenHeight >> 1) + i);
    }
    byte b = loadStep;
    int y = screenHeight - 50;
    int w = screenWidth - 40;
    int h = 3;
    int fg = 9204786;
    int bg = 4337419;
    int x = 20;
    g.setColor(bg);
    g.drawRect(x - 2, y - 2, w + 4, 6);
    g.setColor(fg);
    g.setFont(font);
    // loadStep holds a quarter of the percentage, and << 2 restores it. It must stay in 0..25
    // for the fill to stay inside the frame. The label sits just above the bar.
    g.drawString(String.valueOf(b << 2).concat(" % "), x + (w >> 1), y, Graphics.BOTTOM | Graphics.HCENTER);
    // Multiplying before dividing keeps integer division from truncating the fill early. On a
    // 240-pixel screen w is 200, and loadStep = 10 gives 40% and an 80-pixel fill.
    g.fillRect(x, y, w * (b << 2) / 100, h);
  }

  private void paintScreen(Graphics g) {
    // menuPage picks the screen, and menuPhase picks the step within screen 0. Each step redraws the
    // background and every layer of the earlier steps in full.
    switch (menuPage) {
      case 0:
        switch (menuPhase) {
          case 0:
            g.drawImage(menuArt[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            drawBars(g, animOffset);
            return;
          case 1:
            g.drawImage(menuArt[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(menuArt[5], menuOffsets[0], menuOffsets[1], Graphics.TOP | Graphics.LEFT);
            return;
          case 2:
            g.drawImage(menuArt[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(menuArt[5], menuOffsets[0], menuOffsets[1], Graphics.TOP | Graphics.LEFT);

            // itemCount must not exceed the rows of menuPositions and menuLayout. Entry b uses
            // sprite b + 6.
            for (int b = 0; b < itemCount; b++) {
              g.drawImage(
                menuArt[(b + 6)],
                menuOffsets[0] + menuPositions[b],
                menuOffsets[1],
                Graphics.TOP | Graphics.LEFT);

              g.drawImage(
                  menuArt[15],
                  menuOffsets[0] + menuPositions[b] + menuLayout[b][0],
                  menuOffsets[1] + menuLayout[b][1],
                  Graphics.TOP | Graphics.LEFT);
            }
            return;
          case 3:
            g.drawImage(menuArt[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(menuArt[5], menuOffsets[0], menuOffsets[1], Graphics.TOP | Graphics.LEFT);

            for (int b = 0; b < itemCount; b++) {
              g.drawImage(
                menuArt[(b + 6)],
                menuOffsets[0] + menuPositions[b],
                menuOffsets[1],
                Graphics.TOP | Graphics.LEFT);
              g.drawImage(
                  menuArt[15],
                  menuOffsets[0] + menuPositions[b] + menuLayout[b][0],
                  menuOffsets[1] + menuLayout[b][1],
                  Graphics.TOP | Graphics.LEFT);
            }
            for (int b = 0; b < itemX.length; b++) {
              // Entry 3 uses sprite 16 as its background instead of sprite 10.
              if (b == 3) {
                g.drawImage(menuArt[16], itemX[b], listTop + b * 20, Graphics.TOP | Graphics.HCENTER);
              } else {
                g.drawImage(menuArt[10], itemX[b], listTop + b * 20, Graphics.TOP | Graphics.HCENTER);
              }
              // The strip menuArt[12] stacks one row per entry, itemSlideStep.length rows in
              // all. The clip exposes a single row, and the image is shifted up by b rows so that
              // row b lands in it. With a 100-pixel strip and 5 entries, each row is 20 pixels
              // high and entry 2 is drawn 40 pixels higher.
              g.setClip(itemX[b] - 50,
                  listTop + b * 20 + 2,
                  menuArt[10].getWidth(),
                  menuArt[12].getHeight() / itemSlideStep.length);

              g.drawImage(menuArt[12],
                  itemX[b],
                  listTop + b * 20 - b * (menuArt[12].getHeight() / itemSlideStep.length) + 2,
                  Graphics.TOP | Graphics.HCENTER);
              // The clip goes back to the full screen here. Otherwise the next entry, and
              // everything painted after the loop, would be cut to this one row.
              g.setClip(0, 0, screenWidth, screenHeight);
            }
            return;
          case 4:
          case 5:
            g.drawImage(menuArt[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(menuArt[5], menuOffsets[0], menuOffsets[1], Graphics.TOP | Graphics.LEFT);

            for (int b = 0; b < itemCount; b++) {

              g.drawImage(
                menuArt[(b + 6)],
                menuOffsets[0] + menuPositions[b],
                menuOffsets[1],
                Graphics.TOP | Graphics.LEFT);

              g.drawImage(
                  menuArt[15],
                  menuOffsets[0] + menuPositions[b] + menuLayout[b][0],
                  menuOffsets[1] + menuLayout[b][1],
                  Graphics.TOP | Graphics.LEFT);
            }

            for (int b = 0; b < itemX.length; b++) {
              if (b == 3) {
                g.drawImage(menuArt[16], itemX[b], listTop + b * 20, Graphics.TOP | Graphics.HCENTER);
              } else {
                g.drawImage(menuArt[10], itemX[b], listTop + b * 20, Graphics.TOP | Graphics.HCENTER);
              }

              g.setClip(itemX[b] - 50,
                  listTop + b * 20 + 2,
                  menuArt[10].getWidth(),
                  menuArt[12].getHeight() / itemSlideStep.length);

              g.drawImage(menuArt[12],
                  itemX[b],
                  listTop + b * 20 - b * (menuArt[12].getHeight() / itemSlideStep.length) + 2,
                  Graphics.TOP | Graphics.HCENTER);

              g.setClip(0, 0, screenWidth, screenHeight);
            }

            // highlighted entry
            if (!blinkOn) {
              g.drawImage(menuArt[11], 120, listTop + 20 * (menuCursor - 1), Graphics.TOP | Graphics.HCENTER);

              g.setClip(itemX[(menuCursor - 1)] - 50,
                  listTop + 20 * (menuCursor - 1) + 2,
                  menuArt[11].getWidth(),
                  menuArt[13].getHeight() / itemSlideStep.length);

              g.drawImage(menuArt[13],
                  itemX[(menuCursor - 1)],
                  listTop + 20 * (menuCursor - 1) - (menuCursor - 1)
                      * (menuArt[13].getHeight() / itemSlideStep.length) + 2,
                  Graphics.TOP | Graphics.HCENTER);

              g.setClip(0, 0, screenWidth, screenHeight);
              break;
            }
            return;
          default:
            break;
        }
        return;
      case 1:
        // While fading, only the bars at slideOffset are drawn.
        if (fading) {
          drawBars(g, slideOffset);
          return;
        }

        clearScreen(g, 0);
        drawShadow(g);
        drawBorder(g);
        drawFrame(
          g,
          12 + 2,
          boardImages[0].getHeight() + 39,
          208,
          127,
          2441285,
          4882827);

        g.drawImage(boardImages[0], boardX, boardY, Graphics.TOP | Graphics.LEFT);
        g.setColor(16711680);
        // The dots are drawn on even frames only, so they blink.
        if (frameCount % 2 == 0) {
          for (int b = 0; b < levelPoints.length; b++) {
            g.fillRect(boardX + levelPoints[b][0], boardY + levelPoints[b][1], 4, 4);
          }

        }

        // crosshair inside the board
        g.setClip(boardX + 3, boardY + 3, boardImages[0].getWidth() - 6, boardImages[0].getHeight() - 6);
        // The clip set just above insets the board by 3 pixels on each side. The 300-pixel arms
        // from (crosshairX, crosshairY) are cut there, so they reach the inner edge wherever the cross
        // sits on a board smaller than 300 pixels.
        g.setColor(6422500);
        g.drawLine(
          boardX + crosshairX,
          boardY + crosshairY,
          (boardX + crosshairX) - 300,
          boardY + crosshairY);
        g.drawLine(
          boardX + crosshairX,
          boardY + crosshairY,
          (boardX + crosshairX) + 300,
          boardY + crosshairY);
        g.drawLine(
          boardX + crosshairX,
          boardY + crosshairY,
          boardX + crosshairX,
          (boardY + crosshairY) - 300);
        g.drawLine(
          boardX + crosshairX,
          boardY + crosshairY,
          boardX + crosshairX,
          (boardY + crosshairY) + 300);
        // The full clip is restored before the text window sets its own.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (!crosshairMoving) {
          if (!textDone) {
            g.setFont(font);
            // The text window is six lines plus one pixel, which is 121 pixels with lineHeight 20.
            // scrollY moves the text inside it.
            g.setClip(
              11 + 5,
              boardImages[0].getHeight() + 42,
              208,
              6 * lineHeight + 1);
            // Until textDone, drawText receives charIndex and lineIndex. After that, every line up
            // to lineIndex is drawn whole.
            drawText(
              g,
              creditLines,
              7653880,
              11 + 7,
              boardImages[0].getHeight() + 42 + scrollY,
              charIndex,
              lineIndex);
            g.setClip(0, 0, screenWidth, screenHeight);
            return;
          }
          g.setColor(7653880);
          g.setClip(
            11 + 5,
            boardImages[0].getHeight() + 42,
            208,
            6 * lineHeight + 1);
          // lineIndex must stay below creditLines.length.
          for (int b = 0; b <= lineIndex; b++) {
            g.drawString(
              creditLines[b],
              11 + 7,
              boardImages[0].getHeight() + 42 + scrollY + lineHeight * b,
              Graphics.TOP | Graphics.LEFT);
          }

          g.setClip(0, 0, screenWidth, screenHeight);
          if (atBottom) {
            drawTriangleUp(
              g,
              4491400,
              5609881,
              0 + (screenWidth >> 1),
              0 + screenHeight - 20,
              4);
          }
          if (atTop) {
            drawTriangleDown(
              g,
              4491400,
              5609881,
              0 + (screenWidth >> 1),
              0 + boardImages[0].getHeight() + 32,
              5);
          }
          g.setFont(font);
          g.setColor(6728413);
          g.drawString("进入", 10, screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
          return;
        }
        break;
      case 2:
        return;
      case 3:
        // While levelSelectUnlocked is false, this screen shows only the notice and the "返回" label.
        if (!levelSelectUnlocked) {
          clearScreen(g, 0);
          drawBorder(g);

          TextRenderer.drawOutlined(
              g,
              15654246,
              11171618,
              "完成全部任务才可开启！",
              screenWidth - cjkFont.stringWidth("完成全部任务才可开启！") >> 1,
              0 + (screenHeight >> 1),
              Graphics.BOTTOM | Graphics.LEFT);
          g.setColor(6728413);
          g.drawString(
            "返回",
            screenWidth - 10 - font.stringWidth("返回"),
            screenHeight - 7 - font.getHeight(),
            Graphics.TOP | Graphics.LEFT);
          return;
        }
        if (fading) {
          drawBars(g, slideOffset);
          return;
        }

        clearScreen(g, 0);
        drawShadow(g);
        drawBorder(g);
        drawFrame(
          g,
          12 + 2,
          boardImages[0].getHeight() + 39,
          208,
          127,
          2441285,
          4882827);
        g.drawImage(boardImages[0], boardX, boardY, Graphics.TOP | Graphics.LEFT);
        g.setColor(16711680);
        if (frameCount % 2 == 0) {
          for (int b = 0; b < levelPoints.length; b++) {
            g.fillRect(boardX + levelPoints[b][0], boardY + levelPoints[b][1], 4, 4);
          }
        }

        // This screen draws no crosshair; only the clip reset remains.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (!crosshairMoving) {
          if (!textDone) {
            g.setFont(font);
            g.setClip(
              11 + 5,
              boardImages[0].getHeight() + 42,
              208,
              6 * lineHeight + 1);
            // menuTimer is passed in the slot where screen 1 passes charIndex.
            drawText(
              g,
              creditLines,
              7653880,
              11 + 7,
              boardImages[0].getHeight() + 42 + scrollY,
              menuTimer,
              lineIndex);
            g.setClip(0, 0, screenWidth, screenHeight);
            return;
          }
          g.setColor(7653880);
          g.setClip(
            11 + 5,
            boardImages[0].getHeight() + 42,
            208,
            6 * lineHeight + 1);
          for (int b = 0; b <= lineIndex; b++) {
            g.drawString(
              creditLines[b],
              11 + 7,
              boardImages[0].getHeight() + 42 + scrollY + lineHeight * b,
              Graphics.TOP | Graphics.LEFT);
          }

          g.setClip(0, 0, screenWidth, screenHeight);
          if (atBottom) {
            drawTriangleUp(
              g,
              4491400,
              5609881,
              0 + (screenWidth >> 1),
              0 + screenHeight - 20,
              4);
          }
          if (atTop) {
            drawTriangleDown(
              g,
              4491400,
              5609881,
              0 + (screenWidth >> 1),
              0 + boardImages[0].getHeight() + 32,
              5);
          }
          g.setFont(font);
          g.setColor(6728413);
          g.drawString("进入", 10, screenHeight - 7 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
          return;
        }
        break;
      case 5:
        clearScreen(g, 0);
        drawBorder(g);
        g.setFont(font);
        g.setColor(6728413);
        // The clip leaves 20 pixels at the top and 40 at the bottom. Scrolled text therefore never
        // covers the arrows or the soft-key labels.
        g.setClip(0, 20, screenWidth, screenHeight - 60);
        // pageIndex must be 0..3, and that page must be non-null. pageScroll acts as the vertical
        // scroll offset, with rows 20 pixels apart.
        for (int b = 0; b < pageLines[pageIndex].length; b++) {
          g.drawString(
            pageLines[pageIndex][b],
            10,
            pageScroll + 20 + (b * 20),
            Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (canScrollUp) {
          drawTriangleDown(
            g,
            4491400,
            5609881,
            0 + (screenWidth >> 1),
            10,
            5);
        }
        if (canScrollDown) {
          drawTriangleUp(
            g,
            4491400,
            5609881,
            0 + (screenWidth >> 1),
            0 + screenHeight - 10,
            4);
        }
        g.setColor(6728413);
        g.drawString(
          "翻页",
          10,
          screenHeight - 7 - font.getHeight(),
          Graphics.TOP | Graphics.LEFT);
        g.drawString(
          "返回",
          screenWidth - 10 - font.stringWidth("返回"),
          screenHeight - 7 - font.getHeight(),
          Graphics.TOP | Graphics.LEFT);
        return;
      case 6:
        clearScreen(g, 0);
        drawBorder(g);
        g.setFont(font);
        g.setColor(6728413);
        g.drawString("荣誉榜", screenWidth >> 1, 20, Graphics.TOP | Graphics.HCENTER);
        // topScores needs five entries, one per rank row.
        g.drawString("第一名：" + topScores[0], 10, 60, Graphics.TOP | Graphics.LEFT);
        g.drawString("第二名：" + topScores[1], 10, 80, Graphics.TOP | Graphics.LEFT);
        g.drawString("第三名：" + topScores[2], 10, 100, Graphics.TOP | Graphics.LEFT);
        g.drawString("第四名：" + topScores[3], 10, 120, Graphics.TOP | Graphics.LEFT);
        g.drawString("第五名：" + topScores[4], 10, 140, Graphics.TOP | Graphics.LEFT);

        g.drawString(
          "返回",
          screenWidth - 10 - font.stringWidth("返回"),
          screenHeight - 7 - font.getHeight(),
          Graphics.TOP | Graphics.LEFT);
        break;
      case 7:
        clearScreen(g, 0);
        drawBorder(g);
        g.setFont(font);
        TextRenderer.drawOutlined(
            g,
            15654246,
            11171618,
            "是 否 开 启 音 乐 ？",
            screenWidth - cjkFont.stringWidth("是 否 开 启 音 乐 ？") >> 1,
            0 + (screenHeight >> 3),
            Graphics.BOTTOM | Graphics.LEFT);
        // (screenWidth - width) >> 2 places the first option a quarter across, and the second
        // option uses three times that. A 240-pixel screen and 40-pixel text give 50 and 150.
        TextRenderer.drawOutlined(
            g,
            15654246,
            11171618,
            "开 启",
            screenWidth - cjkFont.stringWidth("开 启") >> 2,
            0 + (screenHeight >> 3) + 30,
            Graphics.BOTTOM | Graphics.LEFT);
        TextRenderer.drawOutlined(
            g,
            15654246,
            11171618,
            "关 闭",
            (screenWidth - cjkFont.stringWidth("关 闭") >> 2) * 3,
            0 + (screenHeight >> 3) + 30,
            Graphics.BOTTOM | Graphics.LEFT);

        // musicChoice 0 marks music as on. The chosen option is redrawn with 0xFF0000 text over
        // its plain copy.
        if (musicChoice == 0) {
          TextRenderer.drawOutlined(
              g,
              15654246,
              16711680,
              "开 启",
              screenWidth - cjkFont.stringWidth("开 启") >> 2,
              0 + (screenHeight >> 3) + 30,
              Graphics.BOTTOM | Graphics.LEFT);
        } else {
          TextRenderer.drawOutlined(
              g,
              15654246,
              16711680,
              "关 闭",
              (screenWidth - cjkFont.stringWidth("关 闭") >> 2) * 3,
              0 + (screenHeight >> 3) + 30,
              Graphics.BOTTOM | Graphics.LEFT);
        }
        g.setColor(6728413);
        g.drawString(
          "确定",
          10,
          screenHeight - 7 - font.getHeight(),
          Graphics.TOP | Graphics.LEFT);
        g.drawString(
          "返回",
          screenWidth - 10 - font.stringWidth("返回"),
          screenHeight - 7 - font.getHeight(),
          Graphics.TOP | Graphics.LEFT);
        return;
      default:
        break;
    }
  }

	/**
	 * Draws the cutscene: scrolling background images under black bars, each bar with a three-line
	 * bevel on its inner edge, then the sprites for the current cutscenePhase.
	 */
	private void drawCutscene(Graphics graphics) {
		clearScreen(graphics, 0);
		graphics.drawImage(cartoonImages[0], 0 + bgX1, 36, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(cartoonImages[0], 0 + bgX2, 36, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(cartoonImages[1], 0 + fgX1, 36 + cartoonImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(cartoonImages[1], 0 + fgX2, 36 + cartoonImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
		int bottom = this.barBottom;
		int top = this.slideOffset;
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, top);
		graphics.fillRect(0, screenHeight - bottom, screenWidth, bottom);
		graphics.setColor(2630173);
		graphics.drawLine(0, top - 3, screenWidth, top - 3);
		graphics.drawLine(0, top - 1, screenWidth, top - 1);
		graphics.drawLine(0, screenHeight - bottom + 3, screenWidth, screenHeight - bottom + 3);
		graphics.drawLine(0, screenHeight - bottom + 1, screenWidth, screenHeight - bottom + 1);
		graphics.setColor(3878952);
		graphics.drawLine(0, top - 2, screenWidth, top - 2);
		graphics.drawLine(0, screenHeight - bottom + 2, screenWidth, screenHeight - bottom + 2);
		switch(this.cutscenePhase) {
		case 0:
		default:
			break;
		case 1:
			this.boat0.draw(graphics, this.boat0.getPosX(), this.boat0.getPosY());
			this.helicopterSprite.draw(graphics, this.helicopterSprite.getPosX(), this.helicopterSprite.getPosY());
			this.boat1.draw(graphics, this.boat1.getPosX(), this.boat1.getPosY());
			break;
		case 2:
		case 3:
			this.boat0.draw(graphics, this.boat0.getPosX(), this.boat0.getPosY());
			this.helicopterSprite.draw(graphics, this.helicopterSprite.getPosX(), this.helicopterSprite.getPosY());
			this.boat1.draw(graphics, this.boat1.getPosX(), this.boat1.getPosY());
			drawFrame(graphics, 14, 250, 208, 48, 2441285, 4882827);
			if(!this.textDone) {
				graphics.setFont(this.font);
				// This clip shows two text lines plus 1 pixel, e.g. 41 pixels with lineHeight 20.
				// Lines scrolled outside it are hidden.
				graphics.setClip(16, 251, 208, 2 * this.lineHeight + 1);
				this.drawText(graphics, this.creditLines, 7653880, 18, 253 + this.scrollY, this.charIndex, this.lineIndex);
				graphics.setClip(0, 0, screenWidth, screenHeight);
			} else {
				graphics.setColor(7653880);
				graphics.setClip(16, 251, 208, 2 * this.lineHeight + 1);

				for(int line = 0; line <= this.lineIndex; ++line) {
					graphics.drawString(this.creditLines[line], 18, 253 + this.scrollY + this.lineHeight * line, Graphics.TOP | Graphics.LEFT);
				}

				graphics.setClip(0, 0, screenWidth, screenHeight);
				if(this.atBottom) {
					drawTriangleUp(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 14, 4);
				}

				if(this.atTop) {
					drawTriangleDown(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 76, 5);
				}

				graphics.setFont(this.font);
				graphics.setColor(6728413);
				graphics.drawString("继续", 5, screenHeight - this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 4:
			this.boat0.draw(graphics, this.boat0.getPosX(), this.boat0.getPosY());
			this.helicopterSprite.draw(graphics, this.helicopterSprite.getPosX(), this.helicopterSprite.getPosY());
			this.cargoSprite.draw(graphics, this.cargoSprite.getPosX(), this.cargoSprite.getPosY());
			if(this.boat1.visible) {
				this.boat1.draw(graphics, this.boat1.getPosX(), this.boat1.getPosY());
			}

			// Every pooled effect is flagged visible again on each frame of this phase before
			// it is drawn.
			for(int index = 0; index < this.effectPool.length; ++index) {
				this.effectPool[index].visible = true;
				this.effectPool[index].draw(graphics, this.effectPool[index].getPosX(), this.effectPool[index].getPosY());
			}
		}

	}

	private void drawIntro(Graphics graphics) {
		// Once the button is pressed, only the bars are drawn over the previous frame and nothing
		// is cleared.
		if(this.buttonPressed) {
			drawBars(graphics, this.slideOffset);
		} else {
			clearScreen(graphics, 0);
			this.drawShadow(graphics);
			drawBorder(graphics);
			drawFrame(graphics, 14, 0 + this.boardImages[0].getHeight() + 39, 208, 127, 2441285, 4882827);
			graphics.drawImage(this.boardImages[0], this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(16711680);
			// dots blink on every other frame
			if(frameCount % 2 == 0) {
				for(int dot = 0; dot < levelPoints.length; ++dot) {
					graphics.fillRect(this.boardX + levelPoints[dot][0], this.boardY + levelPoints[dot][1], 4, 4);
				}
			}

			// The clip keeps the crosshair inside the board, inset by 3 pixels. The 300-pixel arms
			// are then cut at the board's edge.
			graphics.setClip(this.boardX + 3, this.boardY + 3, this.boardImages[0].getWidth() - 6, this.boardImages[0].getHeight() - 6);
			graphics.setColor(6422500);
			graphics.drawLine(this.boardX + this.crosshairX, this.boardY + this.crosshairY, this.boardX + this.crosshairX - 300, this.boardY + this.crosshairY);
			graphics.drawLine(this.boardX + this.crosshairX, this.boardY + this.crosshairY, this.boardX + this.crosshairX + 300, this.boardY + this.crosshairY);
			graphics.drawLine(this.boardX + this.crosshairX, this.boardY + this.crosshairY, this.boardX + this.crosshairX, this.boardY + this.crosshairY - 300);
			graphics.drawLine(this.boardX + this.crosshairX, this.boardY + this.crosshairY, this.boardX + this.crosshairX, this.boardY + this.crosshairY + 300);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if(!this.crosshairMoving) {
				// The marker is centred on the crosshair.
				graphics.drawImage(this.boardImages[1], this.boardX + this.crosshairX, this.boardY + this.crosshairY, Graphics.HCENTER | Graphics.VCENTER);
				if(!this.textDone) {
					graphics.setFont(this.font);
					// This text box holds six lines plus 1 pixel.
					graphics.setClip(16, 0 + this.boardImages[0].getHeight() + 42, 208, 6 * this.lineHeight + 1);
					this.drawText(graphics, this.creditLines, 7653880, 18, 0 + this.boardImages[0].getHeight() + 42 + this.scrollY, this.charIndex, this.lineIndex);
					graphics.setClip(0, 0, screenWidth, screenHeight);
				} else {
					graphics.setColor(7653880);
					graphics.setClip(16, 0 + this.boardImages[0].getHeight() + 42, 208, 6 * this.lineHeight + 1);

					for(int line = 0; line <= this.lineIndex; ++line) {
						graphics.drawString(this.creditLines[line], 18, 0 + this.boardImages[0].getHeight() + 42 + this.scrollY + this.lineHeight * line, Graphics.TOP | Graphics.LEFT);
					}

					graphics.setClip(0, 0, screenWidth, screenHeight);
					if(this.atBottom) {
						drawTriangleUp(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 20, 4);
					}

					if(this.atTop) {
						drawTriangleDown(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + this.boardImages[0].getHeight() + 32, 5);
					}

					graphics.setFont(this.font);
					graphics.setColor(6728413);
					graphics.drawString("进入", 10, screenHeight - 7 - this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
				}

			}
		}
	}

	private static void drawBars(Graphics graphics, int barHeight) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, barHeight);
		graphics.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
		graphics.setColor(2630173);
		graphics.drawLine(0, barHeight - 3, screenWidth, barHeight - 3);
		graphics.drawLine(0, barHeight - 1, screenWidth, barHeight - 1);
		graphics.drawLine(0, screenHeight - barHeight + 3, screenWidth, screenHeight - barHeight + 3);
		graphics.drawLine(0, screenHeight - barHeight + 1, screenWidth, screenHeight - barHeight + 1);
		graphics.setColor(3878952);
		graphics.drawLine(0, barHeight - 2, screenWidth, barHeight - 2);
		graphics.drawLine(0, screenHeight - barHeight + 2, screenWidth, screenHeight - barHeight + 2);
	}

	// Draws finished lines whole, then the current line up to charCount characters, followed by a cursor bar.
	private void drawText(Graphics g, String[] lines, int color, int x, int y, int charCount, int lineIndex) {
		g.setColor(color);

		int i;
		for(i = 0; i < lineIndex; ++i) {
			g.drawString(lines[i], 18, y + this.lineHeight * i, Graphics.TOP | Graphics.LEFT);
		}

		for(i = 0; i < charCount; ++i) {
			g.drawString(lines[lineIndex].substring(i, i + 1), i * this.charWidth + 18, y + lineIndex * this.lineHeight, Graphics.TOP | Graphics.LEFT);
		}

		// The cursor sits 4 pixels past the last cell. For example, with 3 characters in 16-pixel
		// cells it starts at x 18 + 48 + 4 = 70.
		g.fillRect(charCount * this.charWidth + 18 + 4, y + lineIndex * this.lineHeight + 2, 3, this.lineHeight - 4);
	}

	private void drawShadow(Graphics graphics) {
		graphics.setColor(1064510);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 31, screenWidth, 0 + this.boardImages[0].getHeight() + 31);
		graphics.setColor(6134426);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 30, screenWidth, 0 + this.boardImages[0].getHeight() + 30);
		graphics.setColor(4950666);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 29, screenWidth, 0 + this.boardImages[0].getHeight() + 29);
		graphics.setColor(14150378);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 28, screenWidth, 0 + this.boardImages[0].getHeight() + 28);
		graphics.setColor(7974831);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 27, screenWidth, 0 + this.boardImages[0].getHeight() + 27);
		graphics.setColor(2054232);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 26, screenWidth, 0 + this.boardImages[0].getHeight() + 26);
		graphics.setColor(5410960);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 25, screenWidth, 0 + this.boardImages[0].getHeight() + 25);
		graphics.setColor(5410960);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 24, screenWidth, 0 + this.boardImages[0].getHeight() + 24);
	}

	/**
	 * The border is drawn first at a 1-pixel offset. The fill then covers its top and left edges,
	 * leaving a 1-pixel edge on the right and bottom.
	 */
	private static void drawFrame(Graphics graphics, int x, int y, int width, int height, int fillColor, int borderColor) {
		graphics.setColor(borderColor);
		graphics.drawRect(x + 1, y + 1, width, height);
		graphics.setColor(fillColor);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(borderColor);
		graphics.drawRect(x, y, width, height);
	}

	/**
	 * Seven nested 1-pixel rectangles, each inset by one more pixel. drawRect covers width + 1
	 * pixels, hence screenWidth - 1 for the outer one.
	 */
	private static void drawBorder(Graphics graphics) {
		graphics.setColor(1064510);
		graphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
		graphics.setColor(6134426);
		graphics.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
		graphics.setColor(4950666);
		graphics.drawRect(2, 2, screenWidth - 5, screenHeight - 5);
		graphics.setColor(14150378);
		graphics.drawRect(3, 3, screenWidth - 7, screenHeight - 7);
		graphics.setColor(7974831);
		graphics.drawRect(4, 4, screenWidth - 9, screenHeight - 9);
		graphics.setColor(2054232);
		graphics.drawRect(5, 5, screenWidth - 11, screenHeight - 11);
		graphics.setColor(5410960);
		graphics.drawRect(6, 6, screenWidth - 13, screenHeight - 13);
	}

	public static void shutdown() {
		loopRunning = false;
		System.gc();
	}

	private static void clearScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	// Draws a number centred on centerX; each digit cell is 8 pixels wide with 1 pixel spacing.
	private void drawScore(Graphics graphics, int centerX, int baseY, int number) {
		if(number < 0) {
			this.drawDigit(graphics, centerX, baseY, 0);
		} else if(number < 10) {
			this.drawDigit(graphics, centerX, baseY, number);
		} else if(number < 100) {
			this.drawDigit(graphics, centerX - 4 - 1, baseY, number / 10);
			this.drawDigit(graphics, centerX + 4 + 1, baseY, number % 10);
		} else if(number < 1000) {
			this.drawDigit(graphics, centerX - 8 - 1, baseY, number / 100);
			// number / 10 may be above 9; drawDigit reduces it to its last digit.
			this.drawDigit(graphics, centerX, baseY, number / 10);
			this.drawDigit(graphics, centerX + 8 + 1, baseY, number % 10);
		} else if(number < 10000) {
			this.drawDigit(graphics, centerX - 8 - 1 - 4 - 1, baseY, number / 1000);
			this.drawDigit(graphics, centerX - 4 - 1, baseY, number / 100);
			this.drawDigit(graphics, centerX + 4 + 1, baseY, number / 10);
			this.drawDigit(graphics, centerX + 8 + 1 + 4 + 1, baseY, number % 10);
		} else if(number < 100000) {
			this.drawDigit(graphics, centerX - 8 - 1 - 8 - 1, baseY, number / 10000);
			this.drawDigit(graphics, centerX - 8 - 1, baseY, number / 1000);
			this.drawDigit(graphics, centerX, baseY, number / 100);
			this.drawDigit(graphics, centerX + 8 + 1, baseY, number / 10);
			this.drawDigit(graphics, centerX + 8 + 1 + 8 + 1, baseY, number % 10);
		} else {
			this.drawDigit(graphics, centerX - 16 - 1 - 4 - 1, baseY, number / 100000);
			this.drawDigit(graphics, centerX - 8 - 1 - 4 - 1, baseY, number / 10000);
			this.drawDigit(graphics, centerX - 4 - 1, baseY, number / 1000);
			this.drawDigit(graphics, centerX + 4 + 1, baseY, number / 100);
			this.drawDigit(graphics, centerX + 8 + 1 + 4 + 1, baseY, number / 10);
			this.drawDigit(graphics, centerX + 16 + 1 + 4 + 1, baseY, number % 10);
		}

	}

	private void drawDigit(Graphics graphics, int x, int y, int num) {
		// digit << 3 is the cell's x offset in the digit strip. For example, 7 maps to 56.
		int digit = num % 10;
		drawImageClipped(graphics, this.uiImages[0], x, y, digit << 3, 0, 8, 14);
	}

	// Draws one cell of a strip image by clipping to the cell and offsetting the image.
	private static void drawImageClipped(Graphics graphics, Image image, int clipX, int clipY, int sourceX, int sourceY, int clipWidth, int clipHeight) {
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		graphics.drawImage(image, clipX - sourceX, clipY - sourceY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The apex is at (x, y) and the base runs 5 pixels below it. The left and right halves are
	 * filled in separate colours.
	 */
	private static void drawTriangleDown(Graphics graphics, int leftColor, int rightColor, int x, int y, int size) {
		graphics.setColor(leftColor);
		graphics.fillTriangle(x, y, x - 5, y + 5, x, y + 5);
		graphics.setColor(rightColor);
		graphics.fillTriangle(x, y, x, y + 5, x + 5, y + 5);
	}

	/**
	 * The apex is at (x, y) and the base runs 4 pixels above it.
	 */
	private static void drawTriangleUp(Graphics graphics, int leftColor, int rightColor, int x, int y, int size) {
		graphics.setColor(leftColor);
		graphics.fillTriangle(x, y, x - 4, y - 4, x, y - 4);
		graphics.setColor(rightColor);
		graphics.fillTriangle(x, y, x, y - 4, x + 4, y - 4);
	}

	/**
	 * Builds a looping player from a resource but does not start it. musicStarted is left
	 * unchanged, so resumeMusic plays only if it was already set. setLoopCount(-1) repeats without
	 * end. Any failure, including a missing VolumeControl, is swallowed; musicPlayer may then be
	 * set while volumeControl is not.
	 */
	private void startMusic(String resource, String mimeType) {
		try {
			this.musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(resource), mimeType);
			this.musicPlayer.stop();
			this.musicPlayer.realize();
			this.musicPlayer.prefetch();
			this.musicPlayer.setLoopCount(-1);
			this.volumeControl = (VolumeControl)this.musicPlayer.getControl("VolumeControl");
			// setLevel expects 0 to 100.
			this.volumeControl.setLevel(musicVolume);
		} catch (Exception exception) {
			return;
		}
	}

	private void resumeMusic() {
		if (this.musicPlayer != null && this.musicStarted) {
			try {
				this.musicPlayer.start();
			} catch (Exception exception) {
			}
		}
	}

	public final void pauseMusic() {
		try {
			if (this.musicPlayer == null) {
				return;
			}
			this.musicPlayer.stop();
			return;
		} catch (MediaException mediaException) {
			return;
		}
	}

	public final void releaseMusic() {
		try {
			// stop precedes close. Clearing the reference makes pauseMusic and resumeMusic no-ops
			// until startMusic runs again.
			if (this.musicPlayer != null) {
				this.musicPlayer.stop();
				this.musicPlayer.close();
				this.musicPlayer = null;
			}
			if (this.volumeControl != null) {
				this.volumeControl = null;
			}
			System.gc();
			return;
		} catch (MediaException mediaException) {
			mediaException.printStackTrace();
			return;
		}
	}

	/**
	 * Music is released whenever the canvas is hidden. On stage 9 the keys and intro state are
	 * also reset, so the intro restarts from step 0.
	 */
	protected final void hideNotify() {
		if (gameState == 9) {
			this.clearKeys();
			this.pauseMusic();
			this.releaseMusic();
			this.active = false;
			this.pauseItem = 0;
			this.pauseCursor = 1;
			this.pauseMenuOpen = true;
		} else {
			this.pauseMusic();
			this.releaseMusic();
		}
	}

	/**
	 * Showing the canvas also releases music. Outside stage 9 it sets musicChoice to 1.
	 */
	protected final void showNotify() {
		if (gameState == 9) {
			this.clearKeys();
			this.pauseMusic();
			this.releaseMusic();
			this.active = false;
			this.pauseItem = 0;
			this.pauseCursor = 1;
			this.pauseMenuOpen = true;
		} else {
			this.musicChoice = 1;
			this.pauseMusic();
			this.releaseMusic();
		}
	}
}
