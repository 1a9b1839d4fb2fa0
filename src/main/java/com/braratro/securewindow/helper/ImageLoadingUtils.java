package com.braratro.securewindow.helper;

import android.content.Context;
import android.graphics.BitmapFactory;

public class ImageLoadingUtils {
	private Context mContext;

	public ImageLoadingUtils(Context context) {
		mContext = context;
	}

	/**
	 * Largest power of two that keeps the decoded image (options.outWidth x outHeight) at least
	 * reqWidth x reqHeight; 1 when the image is already small enough or a size is unknown.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
