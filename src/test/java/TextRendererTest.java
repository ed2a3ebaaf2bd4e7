import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {

	/**
	 * Set once in device() and shared by every test, since wrapping depends on its character
	 * widths.
	 */
	private static Font font;

	@BeforeClass
	public static void device() {
		GameDriver.start(); // fonts need the emulator's device
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	@Test
	public void atSignAndNewlineEndALineAndAreDropped() {
		assertArrayEquals(new String[] { "ab", "cd", "ef" }, TextRenderer.wrapText("ab@cd\nef", font, 0, 1000));
		// A break at the very end still yields an empty last line.
		assertArrayEquals(new String[] { "ab", "" }, TextRenderer.wrapText("ab\n", font, 0, 1000));
		assertNull(TextRenderer.wrapText(null, font, 0, 1000));
	}

	@Test
	public void theCharacterThatOverflowsStartsTheNextLine() {
		int three = font.charWidth('x') * 3;
		// The limit is three 'x' widths, so each fourth character overflows and opens a line:
		// seven characters give 3, 3 and 1.
		assertArrayEquals(new String[] { "xxx", "xxx", "x" }, TextRenderer.wrapText("xxxxxxx", font, 0, three));
		// minwidth only raises a smaller maxwidth
		assertArrayEquals(new String[] { "xxx", "xxx", "x" }, TextRenderer.wrapText("xxxxxxx", font, three, 1));
	}

	/**
	 * The timeout makes a wrapper that never advances past a character too wide for the line fail
	 * instead of hanging.
	 */
	@Test(timeout = 5000)
	public void aCharacterWiderThanTheLineTakesALineOfItsOwn() {
		assertArrayEquals(new String[] { "x", "x", "x" }, TextRenderer.wrapText("xxx", font, 0, 1));
		// TextUtil is held to the same splitting as TextRenderer.
		assertArrayEquals(new String[] { "x", "x", "x" }, TextUtil.wrapText("xxx", font, 0, 1));
	}
}
