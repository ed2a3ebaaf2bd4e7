/*
 * Rebuilds an indexed-color PNG in memory from a compact resource, and makes translucent copies of
 * existing images. loadImage calls loadResource, which parses the resource into static fields, and
 * then encodeImage, which writes those fields out as signature, IHDR, PLTE, optional tRNS, IDAT
 * and IEND chunks and then calls reset to clear them. Because the parsed data is held in static
 * fields, each load has to be encoded before the next one starts.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * SpriteReader can read sprite and build image data.
 *
 */
public final class SpriteReader {

	/**
	 * Splits value into four big-endian bytes, most significant first; for example 0x0000000D
	 * becomes 0, 0, 0, 13, the byte order PNG uses for chunk lengths and names.
	 */
	private static byte[] intToBytes(int value) {

		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((value >> 24) & 0xFF);
		bytes[1] = (byte) ((value >> 16) & 0xFF);
		bytes[2] = (byte) ((value >> 8) & 0xFF);
		bytes[3] = (byte) ((value >> 0) & 0xFF);
		return bytes;
	}

	/**
	 * paletteIndex picks which loaded palette is written, so the same pixel blocks can be rendered
	 * in different colors; it should name a palette the resource actually held.
	 */
	public final Image loadImage(String path, int paletteIndex) {

		loadResource(path);
		byte[] data = encodeImage(paletteIndex);
		return Image.createImage(data, 0, data.length);
	}

	private byte[] encodeImage(int paletteIndex) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// write PNG header
			bos.write(intToBytes(0x89504E47));
			bos.write(intToBytes(0x0D0A1A0A));
			// write IHDR
			bos.write(intToBytes(0x0000000D));
			bos.write(intToBytes(0x49484452)); // chunk name
			bos.write(intToBytes(width)); // width
			bos.write(intToBytes(height)); // height
			bos.write((byte) bitDepth); // bit depth
			bos.write(intToBytes(0x03000000)); // color type, compression, filter, interlace
			// Each tag value sits where PNG expects a chunk's CRC; it is copied from the resource
			// rather than computed, so the chunk bytes must stay exactly as they were read.
			bos.write(intToBytes(headerTag)); // IHDR tag
			bos.write(intToBytes(paletteSizes[paletteIndex])); // palette size
			// write PLTE
			bos.write(intToBytes(0x504C5445)); // chunk name
			bos.write(palettes[paletteIndex]); // palette data
			bos.write(intToBytes(paletteTags[paletteIndex])); // palette tag
			// write tRNS
			if (alphaMap != null) {
				// tRNS holds one alpha byte per palette entry, so its length is the palette byte
				// count divided by three, e.g. 768 / 3 = 256.
				bos.write(intToBytes(paletteSizes[paletteIndex] / 3));
				bos.write(intToBytes(0x74524E53)); // chunk name
				bos.write(alphaMap);
				bos.write(intToBytes(alphaTail));
			}
			// write IDAT
			for (int ii = 0; ii < blockSizes.length; ii++) {
				if (blockData[ii] == null) {
					continue;
				}
				bos.write(intToBytes(blockSizes[ii])); // block size
				bos.write(intToBytes(0x49444154)); // chunk name
				bos.write(blockData[ii]); // image data
				bos.write(intToBytes(blockTags[ii])); // block tag
			}
			// write IEND
			bos.write(intToBytes(0x00000000));
			bos.write(intToBytes(0x49454E44)); // chunk name
			bos.write(intToBytes(0xAE426082)); // chunk tag
		} catch (Exception e) {
			e.printStackTrace();
		}
		// reset runs even after a write failure, so the static fields are cleared before the next
		// load; the caller gets whatever bytes were written.
		reset();
		return bos.toByteArray();
	}

	private void loadResource(String path) {
		InputStream is = this.getClass().getResourceAsStream(path);
		DataInputStream dis = new DataInputStream(is);
		if (is == null) {
			System.out.println("is==null");
		}
		try {
			width = dis.readInt();
			// Image Width
			height = dis.readInt();
			// Image Height
			bitDepth = dis.readByte();
			// Bit Depth
			headerTag = dis.readInt();
			// IHDR tag
			paletteCount = dis.readByte();
			// Palette Count
			for (int ii = paletteCount - 1; ii >= 0; ii--) {
				// Palettes are filled from the last index down to 0; the size byte counts RGB
				// entries, and 0 stands for 256 entries, giving 768 bytes.
				paletteSizes[ii] = dis.readUnsignedByte() * 3;
				if (paletteSizes[ii] == 0)
					paletteSizes[ii] = 256 * 3;
				// how many bytes in palette
				palettes[ii] = new byte[paletteSizes[ii]];
				for (int jj = 0; jj < palettes[ii].length; jj++) {
					palettes[ii][jj] = dis.readByte();
					// palette data bytes
				}
				paletteTags[ii] = dis.readInt();
				// palette tag
			}
			// Any value other than 330 is the palette entry to make fully transparent: that entry
			// gets alpha 0 and every other entry 255, and a tRNS tag follows in the stream.
			int alphaIndex = dis.readInt();
			if (alphaIndex != 330) {
				alphaMap = new byte[paletteSizes[0] / 3];
				for (int ii = 0; ii < alphaMap.length; ii++) {
					alphaMap[ii] = (ii != alphaIndex) ? (byte) 0xFF
							: (byte) 0x00;
				}
				alphaTail = dis.readInt();
			}
			// At most ten blocks are read, and reading stops once the stream reports no bytes
			// left; loadCount is the slot that receives the next block.
			for (int ii = 0; ii < blockSizes.length; ii++) {
				if (dis.available() != 0) {
					blockSizes[loadCount] = dis.readInt();
					// how many image bytes in block
					blockData[loadCount] = new byte[blockSizes[loadCount]];
					for (int jj = 0; jj < blockData[loadCount].length; jj++) {
						blockData[loadCount][jj] = dis.readByte();
						// block data bytes
					}
					blockTags[loadCount] = dis.readInt();
					// block tag
					loadCount++;
				}

			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException ioe) {
			}
		}

	}

	private static void reset() {
		loadCount = 0;
		for (int ii = 0; ii < blockSizes.length; ii++) {
			blockSizes[ii] = 0;
			blockData[ii] = null;
			blockTags[ii] = 0;
		}
		paletteCount = 0;
		for (int ii = 0; ii < paletteSizes.length; ii++) {
			paletteSizes[ii] = 0;
			palettes[ii] = null;
			paletteTags[ii] = 0;
		}
		alphaMap = null;
	}

	public final static Image createAlphaImage(Image image, int alpha) {
		if (image == null) {
			Debug.print("createAlfImage!");
			return null;
		}
		// Only alpha % 11 is kept, so 15 acts as 4, and a negative remainder becomes 0.
		if (alpha % 11 < 0) {
			alpha = 0;
		} else if (alpha % 11 > 10) {
			alpha = 10;
		} else {
			alpha = alpha % 11;
		}
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int pixelAlpha = 0;
		int pels[] = new int[imageWidth * imageHeight];
		image.getRGB(pels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		int transBackColor = pels[0];
		// Scales 0–10 to 0–255 and builds an AND mask over the alpha byte; alpha 5 gives 127 and
		// mask 0x7FFFFFFF, so an opaque pixel ends at alpha 127 while its color stays unchanged.
		pixelAlpha = (255 * alpha) / 10;
		pixelAlpha = pixelAlpha << 24 | 0xFFFFFF;
		// pixels matching the first pixel's color become fully transparent
		for (int k = 0; k < pels.length; k++) {
			pels[k] = pels[k] != transBackColor ? pels[k] & pixelAlpha
					: pels[k] & 0xFFFFFF;
		}
		image = Image.createRGBImage(pels, imageWidth, imageHeight, true);
		return image;
	}

	private static int width;
	private static int height;
	private static int bitDepth;
	private static int headerTag;

	private static int paletteCount;
	private static int[] paletteSizes = new int[4];

	private static byte[][] palettes = new byte[4][];

	private static int[] paletteTags = new int[4];
	private static byte[] alphaMap;
	private static int alphaTail;
	private static int loadCount;
	private static int[] blockSizes = new int[10];
	private static byte[][] blockData = new byte[10][];
	private static int[] blockTags = new int[10];
}
