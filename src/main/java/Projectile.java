import javax.microedition.lcdui.Image;

/**
 * 子弹
 */
public final class Projectile extends AssetCache {

	public int  tileY, tileX,  hitWidth;

	private int velX, velY;

	public boolean active;

	public Projectile(String gendered, Image hp) {
		super(gendered, hp);
		super.getFrameWidth(0);// 精灵作为起始位置
		super.getFrameHeight(0);// 精灵作为起始位置
	}

	/**
	 * Copies the tile, active and hitWidth fields. Velocity is not copied and starts at 0,0.
	 */
	public Projectile(Projectile projectile) {
		super(projectile);
		this.tileY = projectile.tileY;
		this.tileX = projectile.tileX;
		this.active = projectile.active;
		this.hitWidth = projectile.hitWidth;
		super.getFrameWidth(0);// 精灵作为起始位置
		super.getFrameHeight(0);// 精灵作为起始位置
	}
	
	public final int getVelX() {
		return velX;
	}

	public final int getVelY() {
		return velY;
	}

	public final void setVelocity(int nX, int nY) {
		this.velX = nX;
		this.velY = nY;
	}
}
