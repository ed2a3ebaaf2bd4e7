/*
 * Loads a compact resource holding the parts of an indexed PNG and rebuilds a full PNG file from
 * them. loadImage reads the header fields, up to four palettes, an optional transparent index and
 * up to ten data chunks, each with its CRC, into static fields. buildImageBytes then writes them
 * out with the chosen palette and calls reset. The result goes to Image.createImage. All calls
 * share the static state, so concurrent loads would mix their data. createAlphaImage separately
 * makes the pixels that match the top-left pixel transparent.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

	private static int width;
	private static int height;
	private static int depth;
	private static int headerCrc;

	private static int paletteCount;
	private static int[] paletteSizes = new int[4];
	private static byte[][] paletteData = new byte[4][];
	private static int[] paletteCrcs = new int[4];

	private static byte[] alphaMap;
	private static int alphaCrc;

	private static int dataChunkCount;
	private static int[] dataChunkSizes = new int[10];
	private static byte[][] dataChunks = new byte[10][];
	private static int[] dataChunkCrcs = new int[10];

	public final Image loadImage(String filename, int paletteNum) {
		InputStream is = getClass().getResourceAsStream(filename);
		DataInputStream dis = new DataInputStream(is);

		if (is == null) {
			System.out.println("is==null");
		}

		try {
			width = dis.readInt();
			height = dis.readInt();
			depth = dis.readByte();
			headerCrc = dis.readInt();

			paletteCount = dis.readByte();
			// Palettes are read in reverse, so the first one stored lands at index paletteCount -
			// 1. A stored count byte of 16 gives 48 bytes, and 0 means 256 colours, or 768 bytes.
			for (int i = paletteCount - 1; i >= 0; i--) {
				paletteSizes[i] = dis.readUnsignedByte() * 3;
				if (paletteSizes[i] == 0)
					paletteSizes[i] = 256 * 3;
				paletteData[i] = new byte[paletteSizes[i]];
				for (int j = 0; j < paletteData[i].length; j++)
					paletteData[i][j] = dis.readByte();
				paletteCrcs[i] = dis.readInt();
			}

			int alphaindex;
			// The value 330 means there is no transparency chunk. Any other value is the one
			// palette index that gets alpha 0.
			if ((alphaindex = dis.readInt()) != 330) {
				// The map has one alpha byte per colour of palette 0, the last palette read.
				alphaMap = new byte[paletteSizes[0] / 3];
				for (int i = 0; i < alphaMap.length; i++) {
					if (i != alphaindex)
						alphaMap[i] = (byte) 0xFF;
					else
						alphaMap[i] = 0;
				}
				alphaCrc = dis.readInt();
			}

			// This reads at most ten chunks and stops taking them once available() reports no
			// bytes left.
			for (int i = 0; i < dataChunkSizes.length; i++) {
				if (dis.available() != 0) {
					dataChunkSizes[dataChunkCount] = dis.readInt();
					dataChunks[dataChunkCount] = new byte[dataChunkSizes[dataChunkCount]];
					for (int j = 0; j < dataChunks[dataChunkCount].length; j++)
						dataChunks[dataChunkCount][j] = dis.readByte();
					dataChunkCrcs[dataChunkCount] = dis.readInt();
					dataChunkCount++;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
			}
		}
		// The image is still built after an IOException, from whatever fields were read before it.
		byte[] data = buildImageBytes(paletteNum);
		return Image.createImage(data, 0, data.length);

	}

	// Reassembles a PNG file from the stored header, palette, transparency and data chunks.
	private byte[] buildImageBytes(int paletteNum) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// PNG signature, then IHDR of length 13 with colour type 3 and zero compression,
			// filter and interlace. Each stored CRC goes where PNG puts that chunk's CRC.
			baos.write(toBytes(0x89504E47));
			baos.write(toBytes(0x0D0A1A0A));
			baos.write(toBytes(0x0000000D));
			baos.write(toBytes(0x49484452));
			baos.write(toBytes(width));
			baos.write(toBytes(height));
			baos.write((byte) depth);
			baos.write(toBytes(0x03000000));
			baos.write(toBytes(headerCrc));
			baos.write(toBytes(paletteSizes[paletteNum]));
			baos.write(toBytes(0x504C5445));
			baos.write(paletteData[paletteNum]);
			baos.write(toBytes(paletteCrcs[paletteNum]));
			if (alphaMap != null) {
				baos.write(toBytes(paletteSizes[paletteNum] / 3));
				baos.write(toBytes(0x74524E53));
				baos.write(alphaMap);
				baos.write(toBytes(alphaCrc));
			}
			for (int i = 0; i < dataChunkSizes.length; i++) {
				if (dataChunks[i] == null) {
					continue;
				}
				baos.write(toBytes(dataChunkSizes[i]));
				baos.write(toBytes(0x49444154));
				baos.write(dataChunks[i]);
				baos.write(toBytes(dataChunkCrcs[i]));
			}
			// IEND chunk, with zero length and its fixed CRC.
			baos.write(toBytes(0));
			baos.write(toBytes(0x49454E44));
			baos.write(toBytes(0xAE426082));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing the state lets the next load start from empty palettes, no alpha map and
		// dataChunkCount of zero, which the chunk loop uses as its write index.
		reset();
		return baos.toByteArray();
	}

	/**
	 * Big-endian split, so 0x0000000D becomes the bytes 00 00 00 0D.
	 */
	private static byte[] toBytes(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) (value >>> 24);
		b[1] = (byte) (value >> 16);
		b[2] = (byte) (value >> 8);
		b[3] = (byte) value;
		return b;
	}

	private static void reset() {
		dataChunkCount = 0;
		for (int i = 0; i < dataChunkSizes.length; i++) {
			dataChunkSizes[i] = 0;
			dataChunks[i] = null;
			dataChunkCrcs[i] = 0;
		}
		paletteCount = 0;
		for (int i = 0; i < paletteSizes.length; i++) {
			paletteSizes[i] = 0;
			paletteData[i] = null;
			paletteCrcs[i] = 0;
		}
		alphaMap = null;
	}

	public static final Image createAlphaImage(Image image, int alpha) {
		if (image == null) {
			System.out.println("createAlfImage!");
			return null;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		int c = rgb[0];
		// ANDing with this mask keeps the RGB bits, and an opaque pixel's alpha becomes 0xFF &
		// 0x4C = 76.
		int mask = (76 << 24) | 0x00FFFFFF;

		for (int i = 0; i < rgb.length; ++i) {
			if (rgb[i] != c) {
				rgb[i] = rgb[i] & mask;
			} else {
				// Pixels equal to the top-left pixel get alpha 0, so they become fully
				// transparent.
				rgb[i] = rgb[i] & 0x00FFFFFF;
			}
		}
		return Image.createRGBImage(rgb, w, h, true);
	}
}
