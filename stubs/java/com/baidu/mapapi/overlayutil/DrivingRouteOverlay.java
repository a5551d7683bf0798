package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

// Stand-in for the Baidu map SDK's driving route overlay: see RouteOverlay.
public class DrivingRouteOverlay extends RouteOverlay {
	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine line) {
		route = line;
	}
}
