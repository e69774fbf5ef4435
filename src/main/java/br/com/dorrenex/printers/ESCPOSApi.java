package br.com.dorrenex.printers;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ESC/POS commands to a stream.
 */
public class ESCPOSApi {

	private static final int GS = 0x1D;

	private final OutputStream out;

	public ESCPOSApi(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes the image as a GS v 0 raster image: a bit for each pixel, set for a dark one, each row
	 * padded to whole bytes.
	 */
	public void printImage(Bitmap bmp) throws IOException {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int rowBytes = (width + 7) / 8;
		out.write(new byte[]{GS, 'v', '0', 0, (byte) (rowBytes % 256), (byte) (rowBytes / 256),
				(byte) (height % 256), (byte) (height / 256)});
		for (int y = 0; y < height; y++) {
			for (int col = 0; col < rowBytes; col++) {
				int bits = 0;
				for (int b = 0; b < 8; b++) {
					int x = col * 8 + b;
					if (x < width && isDark(bmp.getPixel(x, y))) {
						bits |= 0x80 >> b;
					}
				}
				out.write(bits);
			}
		}
	}

	private static boolean isDark(int pixel) {
		return Color.alpha(pixel) > 127 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384;
	}
}
