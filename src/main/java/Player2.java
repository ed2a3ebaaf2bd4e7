import javax.microedition.lcdui.Image;

/**
 * 主角
 */
public final class Player2 extends AssetCache {

	public byte direction, keyState, animFrame, weapon;// 方向,按键状态,动画,武器

	public int health;

	public int xpPoints;

	private int cooldown;// 冷却

	private int posX, posY, centerXBase, centerYBase;// 位置X,位置Y,中心XBASE,中心YBASE

	public int centerX, centerY, jumpVelocity, fallSpeed;

	private byte stance;

	public byte savedDirection;// 受伤前的方向

	public Player2(String gendered, Image hp) {
		super(gendered, hp);
		this.centerXBase = getFrameWidth(0);// 精灵作为起始位置
		this.centerYBase = getFrameHeight(0);// 精灵作为起始位置
	}

	/**
	 * Position and stance are not copied, so the copy starts at 0,0. centerXBase and centerYBase
	 * are recomputed from frame 0.
	 */
	public Player2(Player2 player) {
		super(player);// 图片包含各个精灵的图集绘制数据。
		this.health = player.health;
		this.keyState = player.keyState;
		this.animFrame = player.animFrame;
		this.weapon = player.weapon;
		this.direction = player.direction;
		this.xpPoints = player.xpPoints;
		this.cooldown = player.cooldown;
		this.paused = player.paused;
		this.centerXBase = getFrameWidth(0);// 精灵作为起始位置
		this.centerYBase = getFrameHeight(0);// 精灵作为起始位置

	}

	public final void move(int move_x, int move_y) {
		this.posX += move_x;
		this.posY += move_y;
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	/**
	 * Returns frame 0's width as stored at construction, not a screen position.
	 */
	public final int getCenterX() {
		return centerXBase;
	}

	public final int getCenterY() {
		return centerYBase;
	}

	public final void setStance(byte stance) {
		this.stance = stance;
	}

	public final byte getStance() {
		return stance;
	}

	/**
	 * Frame centre: the left edge from getFrameLeft plus half the frame width. A left edge of 40
	 * and width of 24 give 52.
	 */
	public final int getDrawX(byte frame) {
		return getFrameLeft(posX, frame) + (getFrameWidth(frame) >> 1);
	}

	public final int getDrawY(byte frame) {
		return getFrameTop(posY, frame) + (getFrameHeight(frame) >> 1);
	}

	public final void setPos(int nX, int nY) {
		this.posX = nX;
		this.posY = nY;
	}

	public byte level;

	public int lives;

	public int coinCount;

	// 杀死的敌人
	public int killCount;

	public int ammo, coins, tick;// 弹药,金钱,计数器

	// 受伤计时计数
	public int hurtTimer;

	// 连接计数(击中计数)
	public int comboCount;

	public boolean onGround, invincible, dead;// 是否在地面 无敌,死亡

	public byte moveSpeed, runSpeed, skin;

	public boolean flipped;// 左右翻转

	// 攀爬
	public byte wallSide;

	// 攀爬状态
	public byte ladderState;

	// 护盾
	public boolean shielded;

	// 武器等级
	public byte weaponLevel;

	// 闪烁计时器
	public int blinkTimer;

	public boolean paused;

	// BOSS攻击计时: 连射, 散射, 第二路导弹
	public int shotTick, burstTick, altBurstTick;

	public boolean shooting, bursting, altBursting;

	public byte shotsLeft, burstCount, altBurstCount;
}
