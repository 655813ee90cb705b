package com.http.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pictures saved on external storage, one file per URL.
 */
public class ImageFileCache {
	private File cacheDir = null;

	// 准备缓存目录
	public void ImageFileCache() {
		cacheDir = new File(Environment.getExternalStorageDirectory(), "tellera/imgcache");
		cacheDir.mkdirs();
	}

	private File fileFor(String url) {
		if (cacheDir == null)
			ImageFileCache();
		return new File(cacheDir, CommToolkit.MD5(url) + ".png");
	}

	/**
	 * The picture saved for url, or null when none is.
	 */
	public Bitmap getImage(String url) {
		File file = fileFor(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void saveBitmap(Bitmap bm, String url) {
		try {
			FileOutputStream out = new FileOutputStream(fileFor(url));
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
