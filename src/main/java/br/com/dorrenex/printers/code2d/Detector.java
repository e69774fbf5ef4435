/*
 * Turns an Android Bitmap into a ZXing black-and-white image and reads a barcode from it. QR code
 * is tried first, and PDF417 only if that fails. The result is either the decoded Result or its
 * text, and null when neither reader succeeds.
 */
package br.com.dorrenex.printers.code2d;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

public class Detector {

	public static String decodeStr(Bitmap imageBitmap) {
		
		Result r = decode(imageBitmap);
		if (r != null) {
			return r.getText();
		}
		else {
			return null;
		}
	}
	
	public static Result decode(Bitmap imageBitmap)
	{
		// The binary image is built once and passed to both readers, so the PDF417 attempt reuses
		// the same thresholded pixels.
		BinaryBitmap input = getBinaryImage(imageBitmap);
		
		Result r = decodeQrCode(input);
		if (r == null) {
			r = decodePDF417(input);
		}
		
		return r;
	}
	
	public static BinaryBitmap getBinaryImage(Bitmap imageBitmap) {
		
		int width = imageBitmap.getWidth();
		int height = imageBitmap.getHeight();
		int[] pixels_rgb = new int[width * height];
		// A stride equal to width copies the whole bitmap row by row as packed ARGB ints, one per
		// pixel.
		imageBitmap.getPixels(pixels_rgb, 0, width, 0, 0, width, height);

		RGBLuminanceSource source = new RGBLuminanceSource(width,
				height, pixels_rgb);
		
		// HybridBinarizer thresholds the luminance into black and white before any reader scans
		// it.
		return new BinaryBitmap(new HybridBinarizer(source));
	}
	
	private static Result decodeQrCode(BinaryBitmap binaryBitmap) {
		QRCodeReader reader = new QRCodeReader();
		// Not-found, checksum and format failures are only printed and become null, so callers
		// cannot tell them apart.
		try {
			return reader.decode(binaryBitmap);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private static Result decodePDF417(BinaryBitmap binaryBitmap) {
		PDF417Reader reader = new PDF417Reader();
		try {
			return reader.decode(binaryBitmap);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		
		return null;
	}	
}
