/*
 * Decodes image files into Bitmaps, optionally sampled down, and scales them.
 */
package com.obrevio.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapTools {

	/**
	 * Decodes the image, sampled down to about width x height; null when it can't be read.
	 */
	public static Bitmap getPhoto2(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The tighter of the two side ratios sets the sample size, at least 1. E.g. a 4000x3000
		// image asked for 2000x2000 gives min(2, 1) = 1 and is decoded at full size.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The image at full size; null when it can't be read. */
	public static Bitmap getSDCardImg(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap resizeImage2(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
