/*
 * Holds recently used bitmaps in one LruCache for the whole process, keyed by URL and limited to
 * an eighth of the app's memory class counted in bytes.
 */
package com.alsara.util.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片的内存缓存，全应用共用一个，大小为应用可用内存的 1/8
 */
public class ImageMemoryCache {

	private static LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		// The first constructor call builds the cache and later ones reuse it; the class lock
		// stops two threads from each building one.
		synchronized (ImageMemoryCache.class) {
			if (cache == null) {
				int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
						.getMemoryClass();
				// getMemoryClass is in megabytes: 64 gives 64 * 1024 * 1024 / 8 = 8388608 bytes.
				cache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// Counting bytes matches the byte limit, so the least recently used
						// entries are evicted once the sum goes over it.
						return bitmap.getByteCount();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		return cache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
