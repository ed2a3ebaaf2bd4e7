/*
 * Holds one character's animation atlas, through AssetCache, together with position, movement,
 * health, AI, climbing and attack-timer fields. Most fields are public and have no accessors. The
 * copy constructor clones a template: it copies type, state, speed, hit points, cooldown and the
 * shadow flag, and it leaves the other fields at zero or false.
 */
import javax.microedition.lcdui.Image;

/**
 * 角色 (主角、士兵、箱子、BOSS)
 */
public final class Player2 extends AssetCache {

	/**
	 * Being bytes, these four fields hold only -128 to 127.
	 */
	public byte state, category, variant, templateIndex;// 状态,类别,变体,模板序号

	public int speed;

	public int hitPoints;

	private int cooldown;// 冷却

	private int posX, posY, baseWidth, baseHeight;// 位置X,位置Y,第0帧宽,第0帧高

	public int returnStepX, returnStepY, returnTimer, shownHitPoints;

	private byte stance;

	public byte savedState;// 受伤前的状态

	public Player2(String path, Image atlas) {
		super(path, atlas);
		this.baseWidth = getFrameWidth(0);// 精灵作为起始位置
		this.baseHeight = getFrameHeight(0);// 精灵作为起始位置
	}

	/**
	 * Position and stance are not copied, so the copy starts at 0,0. baseWidth and baseHeight
	 * are recomputed from frame 0.
	 */
	public Player2(Player2 player) {
		super(player);// 图片包含各个精灵的图集绘制数据。
		this.speed = player.speed;
		this.category = player.category;
		this.variant = player.variant;
		this.templateIndex = player.templateIndex;
		this.state = player.state;
		this.hitPoints = player.hitPoints;
		this.cooldown = player.cooldown;
		// hasShadow is declared further down the class but is still copied, so a clone keeps the
		// template's shadow setting.
		this.hasShadow = player.hasShadow;
		this.baseWidth = getFrameWidth(0);// 精灵作为起始位置
		this.baseHeight = getFrameHeight(0);// 精灵作为起始位置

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

	public final int getBaseWidth() {
		return baseWidth;
	}

	public final int getBaseHeight() {
		return baseHeight;
	}

	public final void setStance(byte stance) {
		this.stance = stance;
	}

	public final byte getStance() {
		return stance;
	}

	/**
	 * Returns the frame's centre X: the left edge that getFrameLeft gives for posX, plus half the
	 * frame width. For example, left 40 and width 31 give 40 + 15 = 55, because >>1 rounds down.
	 */
	public final int getDrawX(byte frame) {
		return getFrameLeft(posX, frame) + (getFrameWidth(frame) >> 1);
	}

	/**
	 * Gives the centre Y in the same way, from getFrameTop and half the frame height.
	 */
	public final int getDrawY(byte frame) {
		return getFrameTop(posY, frame) + (getFrameHeight(frame) >> 1);
	}

	public final void setPos(int nX, int nY) {
		this.posX = nX;
		this.posY = nY;
	}

	public byte level;

	public int savedAnimation;

	public int rangeX;

	// 士兵接近的纵向距离
	public int rangeY;

	public int stepX, stepY, baseDelay;// 每帧位移X,每帧位移Y,基础延时

	// 状态计时计数
	public int stateTimer;

	// 连接计数(击中计数)
	public int comboCount;

	public boolean activated, visible, firingStance;// 已激活,可见,回到射击姿态

	public byte actionMode, approachState, skin;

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

	public boolean hasShadow;

	// BOSS攻击计时: 连射, 散射, 第二路导弹
	public int shotTick, burstTick, altBurstTick;

	public boolean shooting, bursting, altBursting;

	public byte shotsLeft, burstCount, altBurstCount;
}
