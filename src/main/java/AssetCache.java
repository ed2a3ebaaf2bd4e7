import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵 (base of Player2, Enemy, Effect, Projectile and Door): the frames, collision boxes and
 * animations of a .sprite file, drawn from an atlas Image that the caller loads.
 * <p>
 * .sprite layout, big-endian: short frameCount, then per frame short sx, sy, w, h (region in the
 * atlas), short ox, oy (region's top-left relative to the anchor), byte transform (for drawRegion)
 * and, for boxes 0, 1 and 2, short x, y, w, h relative to the anchor; then short animCount and
 * per animation short length and that many short frame indices.
 */
public class AssetCache {

	/**
	 * Parsed files by path. Each entry is { frames, sequences }, shared by every sprite of that path.
	 */
	private static Hashtable cache = new Hashtable();

	/**
	 * One row per frame: sx, sy, w, h, ox, oy, transform, then x, y, w, h of boxes 0, 1 and 2.
	 */
	private short[][] frames;

	// 动画：每个动画的帧序号
	private short[][] sequences;

	private Image image;

	private int animation, frame;// 当前动画,动画中的位置

	/**
	 * Parses the file at path only if no sprite has read it since the last clear. The sprite starts
	 * at animation 0, frame 0.
	 */
	public AssetCache(String path, Image atlas) {
		short[][][] data = (short[][][]) cache.get(path);
		if (data == null) {
			data = load(path);
			cache.put(path, data);
		}
		this.frames = data[0];
		this.sequences = data[1];
		this.image = atlas;
	}

	/**
	 * Shares the data and the Image of src. Animation and frame start at 0.
	 */
	public AssetCache(AssetCache src) {
		this.frames = src.frames;
		this.sequences = src.sequences;
		this.image = src.image;
	}

	private short[][][] load(String path) {
		short[][][] data = new short[2][][];
		try {
			InputStream is = getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);
			data[0] = new short[dis.readShort()][19];
			for (int i = 0; i < data[0].length; i++) {
				for (int j = 0; j < 6; j++) {
					data[0][i][j] = dis.readShort();
				}
				data[0][i][6] = dis.readByte();
				for (int j = 7; j < 19; j++) {
					data[0][i][j] = dis.readShort();
				}
			}
			data[1] = new short[dis.readShort()][];
			for (int i = 0; i < data[1].length; i++) {
				data[1][i] = new short[dis.readShort()];
				for (int j = 0; j < data[1][i].length; j++) {
					data[1][i][j] = dis.readShort();
				}
			}
			dis.close();
		} catch (IOException er) {
			er.printStackTrace();
		}
		return data;
	}

	/**
	 * Empties the cache. Sprites already built keep their data.
	 */
	public static void clear() {
		cache.clear();
	}

	private short[] current() {
		return frames[sequences[animation][frame]];
	}

	public int getFrameWidth(int index) {
		return frames[index][2];
	}

	public int getFrameHeight(int index) {
		return frames[index][3];
	}

	/**
	 * Left edge of frame index's image when the anchor is at x.
	 */
	public int getFrameLeft(int x, int index) {
		return x + frames[index][4];
	}

	public int getFrameTop(int y, int index) {
		return y + frames[index][5];
	}

	/**
	 * Height of the current frame.
	 */
	public int getHeight() {
		return current()[3];
	}

	/**
	 * Left edge of box 0, 1 or 2 of the current frame when the anchor is at x.
	 */
	public int getLeftEdge(int x, int box) {
		return x + current()[7 + box * 4];
	}

	public int getTopEdge(int y, int box) {
		return y + current()[8 + box * 4];
	}

	public int getBoxWidth(int box) {
		return current()[9 + box * 4];
	}

	public int getBoxHeight(int box) {
		return current()[10 + box * 4];
	}

	/**
	 * Tests box with the anchor at x,y against the rectangle rx,ry,rw,rh. Touching edges count
	 * (a box ending at 50 meets a rectangle starting at 50); a box of width or height 0 meets
	 * nothing. mode is not used.
	 */
	public boolean overlaps(int x, int y, int rx, int ry, int rw, int rh, int box, int mode) {
		int left = getLeftEdge(x, box);
		int top = getTopEdge(y, box);
		int width = getBoxWidth(box);
		int height = getBoxHeight(box);
		if (width == 0 || height == 0) {
			return false;
		}
		return left <= rx + rw && left + width >= rx && top <= ry + rh && top + height >= ry;
	}

	/**
	 * Draws the current frame with the anchor at x,y.
	 */
	public void draw(Graphics g, int x, int y) {
		short[] f = current();
		g.drawRegion(image, f[0], f[1], f[2], f[3], f[6], x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Starts animation anim at frame 0, unless it is already the current one.
	 */
	public void setAnimation(int anim) {
		if (anim != animation) {
			this.animation = anim;
			this.frame = 0;
		}
	}

	public int getAnimation() {
		return animation;
	}

	/**
	 * Steps one frame, back to 0 after the last.
	 */
	public void nextFrame() {
		frame++;
		if (frame >= sequences[animation].length) {
			frame = 0;
		}
	}

	/**
	 * Position in the current animation, not an index into the frame table.
	 */
	public int getFrame() {
		return frame;
	}

	/**
	 * Sets the position in the current animation, kept within its length.
	 */
	public void setFrame(int index) {
		this.frame = Math.max(0, Math.min(index, sequences[animation].length - 1));
	}

	public int getFrameCount() {
		return sequences[animation].length;
	}
}
