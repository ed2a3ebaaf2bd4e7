/*
 * Keeps a sprite's position plus a separate vertical draw offset. shift moves all three by deltas,
 * and draw adds offsetY to the y it is given before handing off to AssetCache.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/***
 * 
 * 炸弹类 爆炸
 *
 */
public final class Effect extends AssetCache {

	private int posX, posY, offsetY;// 位置X,位置Y,偏移Y

	public int state,stepX,stepY,throwSpeed,arcStep;// 状态,每帧位移X,每帧位移Y,投掷速度,弧线步数

	public boolean visible;

	public Effect(String path, Image atlas) {
		super(path, atlas);
		super.getFrameWidth(0);// 精灵作为起始位置
		super.getFrameHeight(0);// 精灵作为起始位置
	}

	public final void shift(int move_x, int move_y, int move_offset) {
		this.posX += move_x;
		this.posY += move_y;
		this.offsetY += move_offset;
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	public final int getOffsetY() {
		return offsetY;
	}

	public final void resetOffset(int unused) {
		// Later draws land 30 pixels higher than the y passed in, because J2ME screen y grows
		// downward.
		this.offsetY = -30;
	}

	public final void setPos(int nX, int nY) {
		this.posX = nX;
		this.posY = nY;
	}

	public final void draw(Graphics g, int nX, int nY) {
		super.draw(g, nX, nY + offsetY);
	}
}
