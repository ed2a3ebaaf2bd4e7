import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

/**
 * Canvas that also drives its own frame loop. The constructor starts a thread on this instance,
 * and run repaints it at a fixed rate.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * These statics are shared by every instance. A second GameCanvas overwrites midlet, the
     * screen size and stage, and starts another frame thread.
     */
    private static GameMIDlet midlet;
    private static boolean musicOn = true;
    private static int screenWidth;
    private static int screenHeight;
    private static ImageLoader stage;
    /**
     * Target frame length in milliseconds. 80 ms gives at most 12.5 frames per second.
     */
    private static long frameDelay = 80L;
    public static boolean paused = false;
    /**
     * Both arrays have five entries and start zeroed.
     */
    public static short[] slotValues = new short[5];
    public static int[] highScores2 = new int[5];

    private int[][] pathPoints;
    private int[][] enemyPathPoints;
    private String[] briefingTexts;
    private String loadingText;
    private String[] missionTexts;
    private String controlsText;
    private boolean active;
    private boolean canFire;
    private int dialogX;
    private int ammo;
    private int dialogWidth;
    private int accuracy;
    private int cursorWidth;
    private int cursorHeight;
    private boolean failedShown;
    private boolean crouching;
    private boolean needsRedraw;
    private String completeText;
    private byte playerDamage;
    private byte playerDamage2;
    private byte enemyDamage;
    private byte enemyState;
    private byte bossState;
    private byte gameMode;
    private boolean alarmOn;
    private byte maxActive;
    private Player musicPlayer;
    private boolean musicStarted;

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
        collisionMap = new int[23][];
        collisionMap[0] = new int[] { 100, 195, 250, 120 };
        collisionMap[1] = new int[] { 100, 195, 230, 130 };
        collisionMap[2] = new int[] { 100, 195, 210, 140 };
        collisionMap[3] = new int[] { 100, 195, 190, 150 };
        collisionMap[4] = new int[] { 100, 195, 170, 160 };
        collisionMap[5] = new int[] { 100, 195, 150, 170 };
        collisionMap[6] = new int[] { 100, 195, 130, 180 };
        collisionMap[7] = new int[] { 90, 195, -500, -500, 100, 180 };
        collisionMap[8] = new int[] { 80, 195, -500, -500, 120, 170 };
        collisionMap[9] = new int[] { 70, 195, -500, -500, 140, 160 };
        collisionMap[10] = new int[] { 60, 195, -500, -500, 160, 150 };
        collisionMap[11] = new int[] { 50, 195, -500, -500, 180, 140 };
        collisionMap[12] = new int[] { 40, 195, -500, -500, 200, 140 };
        collisionMap[13] = new int[] { 30, 195, -500, -500, 220, 150 };
        collisionMap[14] = new int[] { 20, 195, -500, -500, 240, 160 };
        collisionMap[15] = new int[] { 10, 195, -500, -500, 260, 170 };
        collisionMap[16] = new int[] { 0, 195, -500, -500, 280, 180 };
        collisionMap[17] = new int[] { -10, 195, -500, -500, 300, 190 };
        collisionMap[18] = new int[] { -20, 195, -500, -500, 320, 200 };
        collisionMap[19] = new int[] { -30, 195, -500, -500, 340, 210 };
        collisionMap[20] = new int[] { -40, 195, -500, -500, 360, 220 };
        collisionMap[21] = new int[] { -50, 195, -500, -500, 380, 230 };
        collisionMap[22] = new int[] { -60, 195, -500, -500, 400, 240 };
        messageLines = new String[] { "\u6307\u6325\u4e2d\u5fc3\uff1a\u591c\u9e70\uff0c\u4f60\u8fd9\u6b21\u7684\u4efb\u52a1\u5341\u5206\u7684\u8270\u5de8\u4e14\u5371\u9669\uff0c\u800c\u4e14\u53ea\u6709\u4f60\u4e00\u4e2a\u4eba\u6765\u6267\u884c\uff0c\u4eba\u591a\u53cd\u800c\u4f1a\u66b4\u9732\u6211\u4eec\uff0c\u603b\u90e8\u5df2\u7ecf\u6d3e\u4e86\u51e0\u4e2a\u4f6f\u653b\u5c0f\u7ec4\u505a\u5047\u767b\u5f55\u6765\u8ff7\u60d1\u654c\u4eba\uff0c\u4ee5\u51cf\u8f7b\u4f60\u767b\u9646\u65f6\u7684\u538b\u529b\uff0c\u5230\u4e86\u5c9b\u4e0a\u540e\u5c31\u53ea\u6709\u9760\u4f60\u81ea\u5df1\u4e86\uff0c\u795d\u4f60\u597d\u8fd0\uff01", "\u6ce8\u610f\uff01\uff01\u6211\u4eec\u7684\u96f7\u8fbe\u4fa6\u6d4b\u5230\u6709\u98de\u5f39\u5411\u4f60\u7684\u65b9\u4f4d\u98de\u8fc7\u6765\uff0c\u770b\u6765\u4f60\u5df2\u7ecf\u88ab\u53d1\u73b0\u4e86\uff0c\u5b83\u901f\u5ea6\u5f88\u5feb\uff0c\u5c0f\u5fc3\uff01\uff01" };
        loadingText = "\u884c\u52a8\u6982\u8ff0\uff1a\u3000@\u3000\u3000\u6050\u6016\u7ec4\u7ec7\u5728\u4e00\u5ea7\u5c0f\u5c9b\u4e0a\uff0c\u7814\u7a76\u751f\u4ea7\u4e00\u79cd\u5a01\u529b\u6781\u5f3a\u7684\u751f\u5316\u6b66\u5668\uff0c\u4ee5\u8fbe\u5230\u4ed6\u4eec\u79f0\u9738\u4e00\u65b9\u7684\u91ce\u5fc3\u3002\u4e3a\u4e86\u7c89\u788e\u6050\u6016\u7ec4\u7ec7\u79f0\u9738\u7684\u91ce\u5fc3\uff0c\u56fd\u9645\u8054\u5408\u53cd\u6050\u5c0f\u7ec4\u6d3e\u51fa\u4e86\u4e00\u540d\u4ee3\u53f7\u4e3a\u201c\u591c\u9e70\u201d\u7684\u6700\u9876\u5c16\u7684\u7279\u79cd\u5175\u6765\u6267\u884c\u4e00\u6b21\u5927\u80c6\u7684\u62ef\u6551\u884c\u52a8\u3002";
        wrappedLines = new String[] { "\u4efb\u52a13\uff1a\u5f3a\u884c\u7a81\u7834\u3000@\u3000\u3000\u5e72\u5f97\u597d\u591c\u9e70\uff0c\u654c\u4eba\u770b\u6765\u88ab\u4f60\u641e\u6655\u4e86\uff0c\u4e0d\u8fc7\u4ed6\u4eec\u597d\u50cf\u4e5f\u5df2\u7ecf\u6e10\u6e10\u660e\u767d\u4e86\u6211\u4eec\u7684\u653b\u51fb\u90e8\u961f\u53ea\u6709\u4f60\u4e00\u4e2a\u4eba\uff0c\u5e76\u4e14\u5728\u79bb\u4f60\u73b0\u5728\u7684\u4f4d\u7f6e2\u516c\u91cc\u7684\u5730\u65b9\u7ec4\u7ec7\u4e86\u4e00\u9053\u5f3a\u5927\u7684\u9632\u7ebf\uff0c\u4f60\u8981\u52a0\u5feb\u901f\u5ea6\uff0c\u5728\u4ed6\u4eec\u7684\u9632\u7ebf\u8fd8\u6ca1\u6709\u5b8c\u5168\u6210\u5f62\u4e4b\u524d\u51b2\u8fc7\u53bb\uff0c\u795d\u4f60\u597d\u8fd0\uff01", "\u4efb\u52a12\uff1a\u6df1\u5165\u8179\u5730\u3000@\u3000\u3000\u4f60\u5df2\u7ecf\u6210\u529f\u7684\u7a81\u7834\u4e86\u654c\u4eba\u7684\u7b2c\u4e00\u9053\u9632\u7ebf\uff0c\u63a5\u4e0b\u6765\u4f60\u5c06\u4f1a\u9762\u5bf9\u654c\u4eba\u66f4\u52a0\u75af\u72c2\u7684\u653b\u51fb\uff0c\u7ee7\u7eed\u8fc2\u56de\u524d\u8fdb\uff0c\u8ff7\u60d1\u654c\u4eba\uff0c\u6211\u4eec\u4f1a\u7ee7\u7eed\u628a\u6700\u65b0\u7684\u60c5\u62a5\u4f20\u9001\u7ed9\u4f60\u3002", "\u4efb\u52a11\uff1a\u6025\u901f\u524d\u8fdb\u3000@\u3000\u3000\u4f60\u73b0\u5728\u8981\u8fc5\u901f\u5411\u5185\u9646\u63a8\u8fdb\uff0c\u5bfb\u627e\u654c\u4eba\u7684\u636e\u70b9\uff0c\u5c3d\u53ef\u80fd\u591a\u7684\u7834\u574f\u654c\u4eba\u7684\u8bbe\u65bd\uff0c\u4ee5\u524a\u51cf\u654c\u4eba\u7684\u6218\u6597\u529b\u91cf\uff01", "\u4efb\u52a14\uff1a\u7834\u574f\u636e\u70b9\u3000@\u3000\u3000\u597d\u6781\u4e86\uff0c\u4ed6\u4eec\u90a3\u6240\u8c13\u575a\u56fa\u7684\u9632\u7ebf\u5c31\u8fd9\u4e48\u88ab\u4f60\u6495\u5f00\u4e86\uff0c\u654c\u4eba\u90a3\u81ea\u4ee5\u4e3a\u806a\u660e\u7684\u505a\u6cd5\u53cd\u800c\u66b4\u9732\u4e86\u4ed6\u4eec\u7684\u8001\u5de2\uff0c\u6211\u4eec\u5df2\u7ecf\u53d1\u73b0\u4e86\u4ed6\u4eec\u5236\u9020\u751f\u5316\u6b66\u5668\u7684\u5730\u65b9\uff0c\u5c31\u5728\u4f60\u7684\u6b63\u5317\u65b9\u5411\u6709\u4e00\u5ea7\u5c0f\u9547\uff0c\u63a5\u4e0b\u6765\u5c31\u770b\u4f60\u7684\u4e86\uff01", "\u4efb\u52a15\uff1a\u6700\u540e\u7684\u653b\u51fb\u3000@\u3000\u3000\u5f88\u597d\uff0c\u4f60\u5df2\u7ecf\u6210\u529f\u7834\u5f00\u4e86\u4ed6\u4eec\u636e\u70b9\u7684\u9632\u5fa1\uff0c\u654c\u4eba\u4e5f\u5df2\u7ecf\u4e71\u4e86\u9635\u811a\uff0c\u6b63\u5728\u614c\u4e71\u7684\u64a4\u9000\uff0c\u63a5\u4e0b\u6765\u8fd8\u6709\u6700\u540e\u4e00\u4e2a\u4efb\u52a1\uff0c\u90a3\u5c31\u662f\u914d\u5408\u7a7a\u4e2d\u652f\u63f4\u6467\u6bc1\u8fd9\u91cc\uff0c\u628a\u8fd9\u9897\u6bd2\u7624\u6c38\u8fdc\u7684\u6316\u53bb\uff01" };
        controlsText = "\u3000\u3000\u6211\u4eec\u5728\u5c9b\u4e0a\u7ed9\u4f60\u6295\u653e\u4e86\u5927\u91cf\u7684\u5f39\u836f\u8865\u7ed9\u4ee5\u4f9b\u4f60\u4f7f\u7528\uff0c\u4e00\u5b9a\u8981\u8bb0\u4f4f\u64cd\u4f5c\u65b9\u6cd5\uff1a1\u30013\u30017\u30019\u53ca2\u30014\u30016\u30018\u952e\u53ef\u63a7\u5236\u4f60\u4e0d\u540c\u7684\u884c\u8d70\u65b9\u5411\uff0c\u53cc\u51fb\u884c\u8d70\u65b9\u5411\u53ef\u5411\u8be5\u65b9\u5411\u7ffb\u6eda\uff0c\u7ffb\u6eda\u53ef\u4ee5\u8eb2\u907f\u654c\u4eba\u7684\u653b\u51fb\uff0c\u63095\u952e\u5c04\u51fb\uff0c\u518d\u6309\u4e00\u4e0b5\u952e\u505c\u6b62\u5c04\u51fb\uff0c*\u53f7\u952e\u662f\u5207\u6362\u6b66\u5668\uff0c\u63090\u952e\u53ef\u6295\u63b7\u51fa\u624b\u96f7\uff0c\u6b66\u5668\u5f39\u836f\u548c\u8865\u7ed9\u53ef\u4ee5\u4ece\u5c9b\u4e0a\u5bfb\u627e\u83b7\u5f97\uff0c\u795d\u4f60\u597d\u8fd0\uff01";
        active = true;
        canFire = false;
        dialogX = 70;
        ammo = 100;
        dialogWidth = 100;
        accuracy = 120;
        cursorWidth = 46;
        cursorHeight = 15;
        failedShown = false;
        crouching = false;
        needsRedraw = false;
        completeText = "\u4efb\u52a1\u5b8c\u6210\uff01";
        playerDamage = 30;
        playerDamage2 = 50;
        enemyDamage = 100;
        enemyState = 0;
        bossState = 0;
        gameMode = 0;
        alarmOn = true;
        maxActive = 0;
        musicPlayer = null;
        musicStarted = true;
        midlet = parent;
        // This runs before the size is read. getWidth and getHeight then report the full-screen
        // area rather than the area left beside any system UI.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The stage must exist before loadLogoImages, and both come before the thread starts. The
        // first frame can then paint with them in place.
        stage = new ImageLoader();
        loadLogoImages();
        // The thread is started as the very last step. run then sees every field above already
        // assigned, even though this escapes the constructor.
        new Thread(this).start();
    }

    /**
     * The frame loop runs until musicOn is false. Nothing here sets it false, so stopping depends
     * on code elsewhere clearing it.
     */
    public void run() {
        // Repaint once per frame and sleep away the rest of the frame time.
        while (musicOn) {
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
                    // thread does not stop it; only musicOn going false does.
                    e.printStackTrace();
                }
            }
        }
    }

}
