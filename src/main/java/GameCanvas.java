import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Static fields outlive any single canvas. Settings, counters and firstRun carry over if a new
     * GameCanvas is created in the same VM.
     */
    private static GameMIDlet midlet;
    private static boolean musicOn = true;
    private static boolean enabled = true;
    private static boolean vibrateOn = true;
    private static int frameCount;
    private Random random = new Random();
    /**
     * Built once and shared by every instance. Face, style and size are the MIDP constants, so any
     * other constant set must still be a valid Font.getFont combination.
     */
    private static final Font cjkFont = Font.getFont(64, 0, 8); // Proportional, plain, small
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
    private static ImageLoader stage;
    private static long frameDelay = 80L;
    private static int coinCount = 0;
    private static int ammoCount = 0;
    private static int keyMaskReleased = 0;
    private static int keyMaskHeld = 0;
    private static int bombCount = 0;
    private static int keyMaskLast = 0;
    private static boolean firstRun = true;
    private int cameraX;
    private int bonus;
    private boolean fireHeld = false;
    private boolean downHeld = false;
    private boolean bombHeld = false;
    private boolean menuOpen = false;
    private byte fireMode = 0;
    /**
     * Byte fields hold only -128..127. A stage, selection or offset past 127 wraps around to a
     * negative value.
     */
    private static byte nextStage = 1;
    private static int animFrame = 0;
    private static byte levelMode;
    public byte selection;
    private byte offset = 30;
    public static boolean paused = false;
    public static byte difficulty;
    public static int score;
    public static int hitCount;
    public static int healthPoints;
    public static int bonus2;
    public static short bulletSpeed;
    /**
     * This array and slotCounts both have fixed length 5, so any slot index must stay in 0..4.
     */
    public static short[] slotValues = new short[5];
    public static byte mode;
    public static int[] slotCounts = new int[5];
    /**
     * Entry 0 is -1 in both tables. From entry 1 on, every value in scoreValuesB is twice the one
     * in scoreValuesA, for example 150 and 300.
     */
    private static final short[] scoreValuesA = {-1, 100, 150, 300, 300};
    private static final short[] scoreValuesB = {-1, 200, 300, 600, 600};
    private byte animFrame2;
    private byte animSpeed;
    private Image[] menuImages;
    private static byte dirX;
    private static byte audioChoice;
    private Image[] spriteImages;
    private short mapWidth;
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
    private byte[] itemLevels = new byte[mainMenuTexts.length];
    private static final String[] mainMenuTexts;
    private static final short[] enemyRanges;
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
    private short bossHp;
    private boolean canScrollDown;
    private boolean canScrollUp;
    private byte animState;
    private short animOffset;
    private byte alternateFrame;
    private boolean hasSavedLevel;
    private int bonusScore;
    private byte cutscenePhase;
    private Image[] cartoonImages;
    private Player2 backButton;
    private Player2 boat1;
    private Player2 helicopterSprite;
    private Player2 cargoSprite;
    private Player2 effectA;
    private Player2 cursorSprite;
    private Player2[] effectPool;
    private int bgX1;
    private int bgX2;
    private int cameraX2;
    private int cameraY;
    private int frameIndex;
    private int[][] pathPoints;
    private int[][] collisionMap;
    private String[] messageLines;
    private int boardX;
    private int boardY;
    private int cameraX3;
    private int cameraY2;
    private int pathIndex;
    private static final int[][] dotOffsets;
    private int[][] waypoints;
    private String loadingText;
    private String[] wrappedLines;
    private String controlsText;
    private boolean decorsReady;
    private boolean buttonPressed;
    private boolean exitRequested;
    private String[] creditLines;
    private int lineIndex;
    private int scrollY;
    private int charIndex;
    private boolean textDone;
    private boolean atTop;
    private boolean atBottom;
    private Image[] boardImages;
    private Image[] digitImages;
    private int bgOffset;
    private int fgOffset;
    private int elapsedTicks;
    private int flyY;
    private int flashTimer;
    private int fadeLevel;
    private boolean fadeIn;
    private int boundsX;
    private int boundsY;
    private int btnX2;
    private int btnY2;
    private int hitRight;
    private int hitBottom;
    private boolean active;
    private boolean canFire;
    private byte introStep;
    private byte introPhase;
    private static final String[] menuItems;
    private int dialogX;
    private int ammo;
    private int dialogWidth;
    private int accuracy;
    private int cursorWidth;
    private int cursorHeight;
    private static final short[][] cursorPositions;
    private static final short[][] bossStats;
    private boolean failedShown;
    private boolean crouching;
    private boolean needsRedraw;
    private int counterValue;
    private byte bossPhase;
    private Image[] cursorImages;
    private byte endPhase;
    private int endTimer;
    private short backgroundX;
    private short backgroundY;
    private short creditsX;
    private short creditsY;
    private byte creditsLen;
    private String completeText;
    private static final int[] levelCounts;
    private MapData gameMap;
    private Player2[] enemies;
    private Player2[] bosses;
    private int spriteCount;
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
    private byte currentSlot;
    private Effect background;
    private static final byte[] animFrames;
    private Projectile[] coinSprites;
    private Projectile[] effects;
    private byte playerDamage;
    private byte playerDamage2;
    private Enemy[] attackPatterns;
    private Enemy[] bossUnits;
    private byte enemyDamage;
    private static final byte[][] animTable;
    private static final int[][] damageTable;
    private boolean actorLocked;
    private Door[] doorSprites1;
    private Door[] bossTypes;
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
    private static final byte[][] effectTable;
    private static final byte[][] colorTable;
    private static final byte[][] animSequences;
    private static final byte[][] dirOffsetsB;
    private static final short[][][] collisionTable;
    private byte enemiesRemaining;
    private byte enemyState;
    private byte bossState;
    private byte gameMode;
    private boolean alarmOn;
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
    private static byte globalLimit;
    private boolean musicStarted;

}
