import javax.microedition.lcdui.Image;

/**
 * 子弹 (主角和敌人的射击)
 */
// 子弹动画类：动画展示

public final class Enemy extends AssetCache {

	public int state, kind;// 状态(0 空闲,1 飞行,2 命中),模板种类

	private int posX, posY;

	public int speed, stepX, stepY;// 速度,每帧位移X,每帧位移Y

	public int baseWidth, baseHeight;

	public int fuse, damage;// 引信计时,伤害

	public boolean alive;

	/**
	 * baseWidth and baseHeight hold the width and height of frame 0.
	 */
	public Enemy(String path, Image atlas) {
		super(path, atlas);
		this.baseWidth = getFrameWidth(0);// 精灵作为起始位置
		this.baseHeight = getFrameHeight(0);// 精灵作为起始位置
	}

	/**
	 * Copies state, kind, alive, speed and damage. Position, fuse, stepX and stepY start at 0.
	 */
	public Enemy(Enemy enemy) {
		super(enemy);// 图片包含各个精灵的图集绘制数据。
		this.kind = enemy.kind;
		this.state = enemy.state;
		this.alive = enemy.alive;
		this.speed = enemy.speed;
		this.damage = enemy.damage;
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

	public final void setPos(int nX, int nY) {
		this.posX = nX;
		this.posY = nY;
	}
}
