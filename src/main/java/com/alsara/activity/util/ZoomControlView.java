/*
 * Vertical pair of zoom-in and zoom-out buttons for a map. setBaiduMap must be called before any
 * click, because each click changes the map zoom and then reads it back to disable the button
 * whose limit has been reached.
 */
package com.alsara.activity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

/**
 * 地图缩放按钮：放大、缩小，到最大/最小级别时对应按钮不可用
 */
public class ZoomControlView extends LinearLayout implements View.OnClickListener {
	private Button btnZoomIn;
	private Button btnZoomOut;
	private BaiduMap mBaiduMap;

	public ZoomControlView(Context context) {
		this(context, null);
	}

	public ZoomControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		btnZoomIn = new Button(context);
		btnZoomIn.setText("+");
		btnZoomIn.setOnClickListener(this);
		btnZoomOut = new Button(context);
		btnZoomOut.setText("-");
		btnZoomOut.setOnClickListener(this);
		addView(btnZoomIn);
		addView(btnZoomOut);
	}

	/**
	 * Also sets each button's enabled state from the map's current zoom.
	 */
	public void setBaiduMap(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
		refreshZoomButtonStatus();
	}

	@Override
	public void onClick(View v) {
		// Any view other than the zoom-in button is treated as zoom out.
		if (v == btnZoomIn) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
		} else {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
		}
		refreshZoomButtonStatus();
	}

	// 按当前缩放级别更新按钮可用状态
	private void refreshZoomButtonStatus() {
		float zoom = mBaiduMap.getMapStatus().zoom;
		btnZoomIn.setEnabled(zoom < mBaiduMap.getMaxZoomLevel());
		btnZoomOut.setEnabled(zoom > mBaiduMap.getMinZoomLevel());
	}
}
