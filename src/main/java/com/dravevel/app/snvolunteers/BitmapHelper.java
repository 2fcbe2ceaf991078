package com.dravevel.app.snvolunteers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapHelper {
	/**
	 * Writes the image at srcPath as a JPEG of the given quality into a new file in the app's cache
	 * folder whose name begins with name; returns its path, or "" when the image can't be read.
	 */
	public static String compressImage(String srcPath, int quality, String name, Context context) {
		// decodeFile gives null for a missing file or one holding no decodable image, so the
		// caller gets "" rather than an exception.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		if (bitmap == null) {
			return "";
		}
		FileOutputStream os = null;
		try {
			// The millisecond suffix keeps each call from overwriting an earlier result in the
			// cache.
			File file = new File(context.getCacheDir(), name + System.currentTimeMillis() + ".jpg");
			os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (os != null) os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
