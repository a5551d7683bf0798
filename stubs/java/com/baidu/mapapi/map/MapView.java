package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the Baidu map SDK's map view: a FrameLayout with two children, the map surface (0)
 * and the logo (1), drawing nothing. The lifecycle calls do nothing.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		addView(new SurfaceView(context));
		addView(new ImageView(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	// No zoom controls are drawn.
	public void showZoomControls(boolean show) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
