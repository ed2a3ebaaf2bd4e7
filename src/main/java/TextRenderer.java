import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	static private Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font font = defaultFont;
	static {
		font.stringWidth(new Character('\u6211').toString());

	}

	// Draws the text with a one-pixel outline; anchor is the anchor of every drawString call.
	public static void drawOutlined(Graphics g, int outlineColour, int textColour,
			String text, int x, int y, int anchor) {

		// Only the four TOP/BOTTOM with LEFT/RIGHT anchors draw anything. Eight outline copies ring
		// a 3x3 block reaching two pixels inward from (x, y). The text is drawn last, in its
		// centre, so the outline never covers it.
		switch (anchor) {
		case Graphics.BOTTOM | Graphics.RIGHT:
			g.setColor(outlineColour);
			g.drawString(text, x - 2, y - 2, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(text, x - 1, y - 2, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(text, x, y - 2, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(text, x - 2, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(text, x, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(text, x - 2, y, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(text, x - 1, y, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawString(text, x, y, Graphics.BOTTOM | Graphics.RIGHT);

			// The Graphics colour is left as textColour on return.
			g.setColor(textColour);
			g.drawString(text, x - 1, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case Graphics.BOTTOM | Graphics.LEFT:
			g.setColor(outlineColour);
			g.drawString(text, x, y - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(text, x + 1, y - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(text, x + 2, y - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(text, x, y - 1, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(text, x + 2, y - 1, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(text, x, y, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(text, x + 1, y, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(text, x + 2, y, Graphics.BOTTOM | Graphics.LEFT);

			g.setColor(textColour);
			g.drawString(text, x + 1, y - 1, Graphics.BOTTOM | Graphics.LEFT);
			break;
		case Graphics.TOP | Graphics.RIGHT:
			g.setColor(outlineColour);
			g.drawString(text, x - 2, y, Graphics.TOP | Graphics.RIGHT);
			g.drawString(text, x - 1, y, Graphics.TOP | Graphics.RIGHT);
			g.drawString(text, x, y, Graphics.TOP | Graphics.RIGHT);
			g.drawString(text, x - 2, y + 1, Graphics.TOP | Graphics.RIGHT);
			g.drawString(text, x, y + 1, Graphics.TOP | Graphics.RIGHT);
			g.drawString(text, x - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
			g.drawString(text, x - 1, y + 2, Graphics.TOP | Graphics.RIGHT);
			g.drawString(text, x, y + 2, Graphics.TOP | Graphics.RIGHT);

			g.setColor(textColour);
			g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.RIGHT);

			break;
		case Graphics.TOP | Graphics.LEFT:
			g.setColor(outlineColour);
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(text, x + 2, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(text, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(text, x, y + 2, Graphics.TOP | Graphics.LEFT);
			g.drawString(text, x + 1, y + 2, Graphics.TOP | Graphics.LEFT);
			g.drawString(text, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);

			g.setColor(textColour);
			g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			break;

		}
	}

	/**
	 * Splits s into lines no wider than maxwidth pixels, save a line of one character wider than
	 * that; minwidth only raises maxwidth. Both '\n' and '@' end a line and are dropped. A null s
	 * returns null; any other input gives at least one line. For example "ab\ncd" gives ["ab",
	 * "cd"], and a trailing '\n' adds an empty last line.
	 */
	public static String[] wrapText(final String s, Font font, int minwidth, int maxwidth) {

		if (s == null)
			return null;
		if (maxwidth < minwidth)
			maxwidth = minwidth;

		String string = s;
		char c;
		int index = 0;
		int width = 0;

		Vector vecStr = new Vector();
		StringBuffer buffer;

		buffer = new StringBuffer(
				string);

		while (string.length() > index) {

			c = string.charAt(index);

			switch (c) {
			case '\n':
				vecStr.addElement(string.substring(0, index));
				string = string.substring(index + 1);
				index = width = 0;

				break;
			// The tab becomes seven spaces and index stays put, so the next pass measures the
			// first space.
			case '\t':
				buffer.delete(0, buffer.length());
				buffer.append(string);
				buffer.deleteCharAt(index);
				buffer.insert(index, "       ");
				string = buffer.toString();
				break;
			case '@':
				vecStr.addElement(string.substring(0, index));
				string = string.substring(index + 1);
				index = width = 0;

				break;
			default:
				// The character that overflows starts the next line instead of ending this one. A
				// character wider than the whole line still takes a line of its own.
				if ((width + font.charWidth(c)) > maxwidth && index > 0) {

					vecStr.addElement(string.substring(0, index));
					string = string.substring(index);
					index = width = 0;

				} else {

					width += font.charWidth(c);
					index++;

				}
			}
		}

		vecStr.addElement(string);

		String[] str = new String[vecStr.size()];
		vecStr.copyInto(str);

		return str;

	}
}
