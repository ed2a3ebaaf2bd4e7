/*
 * Draws strings with a one-pixel outline and splits text into lines that fit a pixel width.
 * drawOutlinedText first stamps the string in the outline color around its target position and
 * then draws it in the text color on top. wrapText measures one character at a time with the given
 * Font and breaks a line on width, on newline or on '@'. currentFont starts as defaultFont and is
 * measured once when the class loads.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text utility.
 * 
 */
public final class TextUtil {

	// Default font
	public static final Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// Current font used in rendering
	public static Font currentFont = defaultFont;
	static {
		currentFont.stringWidth("我");
	}

	/**
	 * Draws str eight times in outlineColor around a 3x3 block and then once in textColor at the center,
	 * giving a one-pixel outline. Only the four TOP/BOTTOM with LEFT/RIGHT anchors draw anything;
	 * any other anchor draws nothing.
	 */
	public static void drawOutlinedText(Graphics g, int outlineColor, int textColor,
			String str, int x, int y, int anchor) {

		switch (anchor) {
		// The text is drawn at (x+1, y+1), so the outline fills the 3x3 area whose top-left corner
		// is (x, y).
		case Graphics.TOP | Graphics.LEFT:
			g.setColor(outlineColor);
			g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(str, x + 1, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(str, x + 2, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(str, x, y + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(str, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(str, x, y + 2, Graphics.TOP | Graphics.LEFT);
			g.drawString(str, x + 1, y + 2, Graphics.TOP | Graphics.LEFT);
			g.drawString(str, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);

			g.setColor(textColor);
			g.drawString(str, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			break;

		// The x offsets are mirrored: the text sits at x-1, so the right edge of the outline lands
		// on x.
		case Graphics.TOP | Graphics.RIGHT:
			g.setColor(outlineColor);
			g.drawString(str, x - 2, y, Graphics.TOP | Graphics.RIGHT);
			g.drawString(str, x - 1, y, Graphics.TOP | Graphics.RIGHT);
			g.drawString(str, x, y, Graphics.TOP | Graphics.RIGHT);
			g.drawString(str, x - 2, y + 1, Graphics.TOP | Graphics.RIGHT);
			g.drawString(str, x, y + 1, Graphics.TOP | Graphics.RIGHT);
			g.drawString(str, x - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
			g.drawString(str, x - 1, y + 2, Graphics.TOP | Graphics.RIGHT);
			g.drawString(str, x, y + 2, Graphics.TOP | Graphics.RIGHT);

			g.setColor(textColor);
			g.drawString(str, x - 1, y + 1, Graphics.TOP | Graphics.RIGHT);
			break;

		// The y offsets are mirrored: the text sits at y-1, so the bottom edge of the outline
		// lands on y.
		case Graphics.BOTTOM | Graphics.LEFT:
			g.setColor(outlineColor);
			g.drawString(str, x, y - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(str, x + 1, y - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(str, x + 2, y - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(str, x, y - 1, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(str, x + 2, y - 1, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(str, x, y, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(str, x + 1, y, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(str, x + 2, y, Graphics.BOTTOM | Graphics.LEFT);

			g.setColor(textColor);
			g.drawString(str, x + 1, y - 1, Graphics.BOTTOM | Graphics.LEFT);
			break;

		case Graphics.BOTTOM | Graphics.RIGHT:
			g.setColor(outlineColor);
			g.drawString(str, x - 2, y - 2, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(str, x - 1, y - 2, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(str, x, y - 2, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(str, x - 2, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(str, x, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(str, x - 2, y, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(str, x - 1, y, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(str, x, y, Graphics.BOTTOM | Graphics.RIGHT);

			g.setColor(textColor);
			g.drawString(str, x - 1, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

	}

	/**
	 * 
	 * 文本换行。
	 * 
	 * <p>
	 * 此方法将字符串str按行宽分成多行，'\n'和'@'强制换行，'\t'展开为空格。
	 * </p>
	 * 
	 * @param str
	 *            源字符串
	 * @param font
	 *            用来测量宽度
	 * @param minWidth
	 *            行宽的下限
	 * @param maxWidth
	 *            行宽（小于minWidth时取minWidth）
	 * @return 分割后的字符串数组
	 */
	public static String[] wrapText(String str, Font font, int minWidth,
			int maxWidth) {

		if (str == null)
			return null;
		// minWidth only raises maxWidth; it never forces a line to be longer.
		if (maxWidth < minWidth)
			maxWidth = minWidth;
		int index = 0;
		int curLineWidth = 0;
		Vector v = new Vector();
		int charWidth = 0;
		String s = str;
		StringBuffer strBuf = new StringBuffer(s);

		// Each finished line is cut off the front of s and index restarts at 0, so index and
		// curLineWidth always describe the current line only. Example with every character 6 wide
		// and maxWidth 20: "abcdef" keeps a, b and c (18), breaks before d (24 > 20), and yields
		// "abc" then "def".
		while (true) {
			if (s.length() <= index) {
				// The remainder is always added, so empty input gives one empty line, and text
				// ending in '\n' gives a trailing empty line.
				v.addElement(s);
				break;
			}

			char ch = s.charAt(index);
			switch (ch) {
			case '\n':
				v.addElement(s.substring(0, index));
				s = s.substring(index + 1);
				curLineWidth = 0;
				index = 0;
				continue;
			// The tab is replaced in place by seven spaces without advancing index, so the next
			// pass measures the first of those spaces.
			case '\t':
				strBuf.delete(0, strBuf.length());
				strBuf.append(s);
				strBuf.deleteCharAt(index);
				strBuf.insert(index, "       ");
				s = strBuf.toString();
				continue;
			// '@' breaks the line exactly as '\n' does and is dropped from the output.
			case '@':
				v.addElement(s.substring(0, index));
				s = s.substring(index + 1);
				curLineWidth = 0;
				index = 0;
				continue;
			default:
				charWidth = font.charWidth(ch);
				// Breaks before the character that would overflow; a character wider than
				// maxWidth still takes a line of its own.
				if (index > 0 && curLineWidth + charWidth > maxWidth) {
					v.addElement(s.substring(0, index));
					s = s.substring(index);
					curLineWidth = 0;
					index = 0;
					continue;
				}
				curLineWidth += charWidth;
				break;
			}
			index++;
		}

		String resultStr[] = new String[v.size()];
		v.copyInto(resultStr);
		return resultStr;
	}
}
