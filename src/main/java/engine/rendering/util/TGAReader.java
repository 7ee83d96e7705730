/*
 * Decodes a TGA file from its 18-byte header and its pixel data into an ARGB BufferedImage.
 * loadTGA reads the bytes and turns read errors and runtime exceptions into null.
 */
package engine.rendering.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads 24 and 32 bit true-color TGA images, uncompressed (type 2) or run-length encoded (type 10).
 */
public class TGAReader {
	
	/**
	 * @return The image, or null if it can't be read.
	 */
	public static BufferedImage loadTGA(String path) {
		try {
			return decode(Files.readAllBytes(Paths.get(path)));
		} catch (IOException | RuntimeException e) {
			// A truncated file, or a packet running past the pixel count, throws an out-of-bounds
			// exception in decode and also ends up here as null.
			return null;
		}
	}
	
	private static BufferedImage decode(byte[] b) {
		int idLength = b[0] & 0xFF;
		int colorMapType = b[1] & 0xFF;
		int type = b[2] & 0xFF;
		int colorMapLength = u16(b, 5);
		int colorMapEntrySize = b[7] & 0xFF;
		int width = u16(b, 12);
		int height = u16(b, 14);
		int bpp = b[16] & 0xFF;
		boolean topToBottom = (b[17] & 0x20) != 0;
		
		if ((type != 2 && type != 10) || (bpp != 24 && bpp != 32)) {
			return null;
		}
		
		int bytesPerPixel = bpp / 8;
		// Pixel data follows the header, the ID field and any colour map. For example, idLength 0
		// with a 256-entry 24-bit map puts it at 18 + 256 * 3 = 786.
		int pos = 18 + idLength + (colorMapType == 1 ? colorMapLength * ((colorMapEntrySize + 7) / 8) : 0);
		int[] pixels = new int[width * height];
		
		int i = 0;
		while (i < pixels.length) {
			int count = 1;
			boolean packet = false;
			if (type == 10) {
				int header = b[pos++] & 0xFF;
				// The low seven bits hold the count minus one and the high bit marks a run. Header
				// 0x83 repeats the next pixel 4 times, while 0x03 reads 4 literal pixels.
				count = (header & 0x7F) + 1;
				packet = (header & 0x80) != 0;
			}
			if (packet) {
				int pixel = readPixel(b, pos, bytesPerPixel);
				pos += bytesPerPixel;
				for (int j = 0; j < count; j++) {
					pixels[i++] = pixel;
				}
			} else {
				for (int j = 0; j < count; j++) {
					pixels[i++] = readPixel(b, pos, bytesPerPixel);
					pos += bytesPerPixel;
				}
			}
		}
		
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			// Bottom-up files are written from the last row upward, so the first stored row lands
			// at height - 1.
			int row = topToBottom ? y : height - 1 - y;
			image.setRGB(0, row, width, 1, pixels, y * width, width);
		}
		return image;
	}
	
	// TGA stores pixels as B, G, R(, A)
	private static int readPixel(byte[] b, int pos, int bytesPerPixel) {
		// 24-bit pixels have no alpha byte and become fully opaque.
		int alpha = bytesPerPixel == 4 ? b[pos + 3] & 0xFF : 0xFF;
		return alpha << 24 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 1] & 0xFF) << 8 | (b[pos] & 0xFF);
	}
	
	private static int u16(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
	}
}
