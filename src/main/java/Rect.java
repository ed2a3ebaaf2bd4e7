/**
 * Holds a rectangle's position as ints and its offset and size as shorts, with a shake flag and
 * timer. move adds deltas to the position, setPos replaces it, and log only prints to standard
 * output.
 */
public class Rect {
	public int posX;

	public int posY;

	public short offsetX;

	public short offsetY;

	public short width;

	public short height;

	public boolean shaking;

	public int shakeTimer;

	public Rect() {
	}

	public static void log(String msg) {

		System.out.println(msg);
	}

	/**
	 * Offsets, width and height are cut to short. Position starts at 0,0.
	 */
	public Rect(int tl_offsetX, int tl_offsetY, int rWidth, int rHeight) {
		this.offsetX = (short) tl_offsetX;
		this.offsetY = (short) tl_offsetY;
		this.width = (short) rWidth;
		this.height = (short) rHeight;
	}

	public void move(int move_x, int move_y) {
		this.posX += move_x;
		this.posY += move_y;
	}
	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	/**
	 * Because the parameters are shorts, positions outside the short range can be reached only
	 * through move.
	 */
	public void setPos(short nX, short nY) {
		this.posX = nX;
		this.posY = nY;
	}

}
