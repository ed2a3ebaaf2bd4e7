import javax.microedition.lcdui.Image;

/**
 * 特效
 */
public final class Projectile extends AssetCache {

	public int  kind, state,  damage;

	private int posX, posY;

	public boolean active;

	public Projectile(String path, Image atlas) {
		super(path, atlas);
		super.getFrameWidth(0);// 精灵作为起始位置
		super.getFrameHeight(0);// 精灵作为起始位置
	}

	/**
	 * Copies the state, kind, active and damage fields. Position is not copied and starts at 0,0.
	 */
	public Projectile(Projectile projectile) {
		super(projectile);
		this.kind = projectile.kind;
		this.state = projectile.state;
		this.active = projectile.active;
		this.damage = projectile.damage;
		super.getFrameWidth(0);// 精灵作为起始位置
		super.getFrameHeight(0);// 精灵作为起始位置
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
