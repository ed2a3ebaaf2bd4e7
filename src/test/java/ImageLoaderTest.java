import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** t2.3pg is one pixel of index 0 with two palettes: palette 0 is red, palette 1 blue. */
public class ImageLoaderTest {

	private static int pixel(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void theImageTakesThePaletteAskedFor() {
		GameDriver.start(); // images need the emulator's device
		assertEquals(0x0000FF, pixel(new ImageLoader().loadImage("/t2.3pg", 1)));
		assertEquals(0xFF0000, pixel(new ImageLoader().loadImage("/t2.3pg", 0)));
	}
}
