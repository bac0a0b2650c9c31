/*
 * Converts images between Bitmap and Base64 text, optionally scaling them first, and wraps the
 * text in an HTML img tag. The resource and file methods decode a bitmap, scale it by a percentage
 * through a Matrix, encode it as PNG through bitmapToBase64, and then recycle their own bitmaps.
 */
package com.melrilin.lib.applib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Helper class for image
 *
 */
public class ImageUtils {
	public static String dataToBase64(byte[] data) {
		return Base64.encodeToString(data,Base64.DEFAULT);
	}

	/**
	 * Always encodes as PNG, which ignores the quality argument, and does not recycle the caller's
	 * bitmap.
	 */
	public static String bitmapToBase64(Bitmap image) {
		// convert to bytes
		ByteArrayOutputStream baos = new ByteArrayOutputStream();        
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] byteArrayImage = baos.toByteArray();
		
		return Base64.encodeToString(byteArrayImage,Base64.DEFAULT);
	}

	/**
	 * Returns null when the decoded bytes are not an image. Input that is not valid Base64 makes
	 * Base64.decode throw.
	 */
	public static Bitmap base64ToBitmap(String imageBase64) {
		byte[] decodedByte = Base64.decode(imageBase64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	public static String imageResourceToBase64(Resources resources, int resID) {
		// load image; null for a drawable that is not a bitmap
		Bitmap bm = BitmapFactory.decodeResource(resources, resID);
		if (bm == null)
			return null;
		// convert to bytes
		String strBitmap = bitmapToBase64(bm);
		// The bitmap is recycled only after encoding, since its pixels are needed to produce the
		// string.
		if (bm != null)
			bm.recycle();
		return strBitmap;
	}

	public static String imageResourceToBase64(Resources resources, int resID, int scaledPercentage) {
		// 100 percent skips the matrix and the extra bitmap.
		if (scaledPercentage == 100)
			return imageResourceToBase64(resources, resID);

		// load image
		Bitmap bm = BitmapFactory.decodeResource(resources, resID);
		if (bm == null)
			return null;

		// scale
		Matrix matrix = new Matrix();
		// The percentage becomes a factor, so 50 gives 0.5 and a 200x100 image becomes 100x50.
		// Filtering is off, so the scaled pixels are not smoothed.
		float scale = (float)scaledPercentage/(float)100;
		matrix.postScale(scale, scale);
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);

		// convert to bytes
		String strBitmap = bitmapToBase64(newBm);
		if (bm != null)
			bm.recycle();
		if (newBm != null)
			newBm.recycle();
		return strBitmap;
	}

	/**
	 * Returns null when the file is missing or is not an image that can be decoded.
	 */
	public static String imageFileToBase64(String imagePath, int scaledPercentage) {
		// load image
		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		if (bm == null)
			return null;

		// scale
		Matrix matrix = new Matrix();
		// There is no shortcut for 100 percent here; the image always goes through createBitmap.
		float scale = (float)scaledPercentage/(float)100;
		matrix.postScale(scale, scale);
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);

		// convert to bytes
		String strBitmap = bitmapToBase64(newBm);
		if (bm != null)
			bm.recycle();
		if (newBm != null)
			newBm.recycle();
		return strBitmap;
	}

	/**
	 * The data URI is declared as PNG to match the format bitmapToBase64 writes.
	 */
	public static String getImageTag(String imageBase64) {
		return "<img style='vertical-align: middle;' src='data:image/png;base64," + imageBase64 + "' />";
	}

	public static String getImageTag(String imageBase64, int height) {
		return "<img style='vertical-align: middle;' src='data:image/png;base64," + imageBase64 + "' height=" + height + "px />";
	}
}
