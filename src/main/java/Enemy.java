import javax.microedition.lcdui.Image;

/**
 * 敌人
 */
// 敌人动画类：动画展示 

public final class Enemy extends AssetCache {

	public int originX, originY;// 敌人的位置座标

	private int posX, posY;

	public int speed, frameX, frameY;// 速度，绘制起点X,绘制起点Y

	public int anchorX, anchorY;

	public int energy, stage;// 能量,状态

	public boolean alive;

	/**
	 * anchorX and anchorY hold the width and height of frame 0, not a position.
	 */
	public Enemy(String gendered, Image hp) {
		super(gendered, hp);
		this.anchorX = getFrameWidth(0);// 精灵作为起始位置
		this.anchorY = getFrameHeight(0);// 精灵作为起始位置
	}

	/**
	 * Copies origin, alive, speed and stage. Position, energy, frameX and frameY start at 0.
	 */
	public Enemy(Enemy enemy) {
		super(enemy);// 图片包含各个精灵的图集绘制数据。
		this.originY = enemy.originY;
		this.originX = enemy.originX;
		this.alive = enemy.alive;
		this.speed = enemy.speed;
		this.stage = enemy.stage;
		this.anchorX = getFrameWidth(0);// 精灵作为起始位置
		this.anchorY = getFrameHeight(0);// 精灵作为起始位置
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
