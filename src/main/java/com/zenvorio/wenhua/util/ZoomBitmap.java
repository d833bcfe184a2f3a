package com.zenvorio.wenhua.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the cropped avatar so it can be uploaded as a file.
 */
public class ZoomBitmap {

	/**
	 * Writes the bitmap as JPEG to wenhua/avatar.jpg on external storage, replacing the previous
	 * one, and returns the path. A failed write is logged; the upload of the path then fails.
	 */
	public static String saveBitmap2file(Bitmap bmp) {
		File dir = new File(Environment.getExternalStorageDirectory(), "wenhua");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "avatar.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Log.e("ZoomBitmap", "保存头像失败", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}
}
