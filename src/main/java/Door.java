import javax.microedition.lcdui.Image;

/**
 * 道具 (the pickup item of /Item/i0 and /Item/i1, held by WorldController as its items)
 */
public final class Door extends AssetCache {

	public int kind, state, variant;// 种类(0 回血,1 弹药),状态,表中的行

	public int velX, velY;// 每次更新的移动

	public boolean visible;

	private int posX, posY;

	public Door(String path, Image atlas) {
		super(path, atlas);
	}

	/**
	 * Copies the kind only. State, variant, position and velocity start at 0, and the copy is hidden.
	 */
	public Door(Door door) {
		super(door);// 图片包含各个精灵的图集绘制数据。
		this.kind = door.kind;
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
