/*
 * Keeps bitmaps as PNG files in an images folder under the app cache directory and reads them
 * back. getImage and saveBitmap both go through file(), which makes the folder if needed and names
 * each file by the MD5 of its URL in hex.
 */
package com.alsara.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsara.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片的文件缓存：应用缓存目录下的 images，文件名取 url 的 MD5
 */
public class ImageFileCache {

	private File file(String url) {
		File dir = new File(UIUtils.getContext().getCacheDir(), "images");
		// mkdirs runs on every lookup, so the folder is recreated if the cache was cleared.
		dir.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// %032x pads with zeros, so a digest whose first bytes are zero still gives a
			// 32-character name.
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 缓存里的图片，没有时为 null
	 */
	public Bitmap getImage(String url) {
		File file = file(url);
		// decodeFile gives null for a file it cannot decode, the same result as a missing one.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		try (FileOutputStream out = new FileOutputStream(file(url))) {
			// PNG is lossless and ignores the quality value of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
