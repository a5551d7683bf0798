package com.baidu.mapapi.map;

import android.graphics.Bitmap;

// Stand-in for the Baidu map SDK: a marker icon.
public class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void recycle() {
		// decodeResource gives null for a drawable that is no bitmap
		if (bitmap != null)
			bitmap.recycle();
	}
}
