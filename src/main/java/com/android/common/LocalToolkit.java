package com.android.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.http.activity.ImageGetFromHttp;

public class LocalToolkit {

	/**
	 * Downloads on the calling thread, so callers run it off the UI thread. Null when the picture
	 * can't be had.
	 */
	public static Drawable GetDrawableFromURL(String url) {
		Bitmap bitmap = ImageGetFromHttp.downloadBitmap(url);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
