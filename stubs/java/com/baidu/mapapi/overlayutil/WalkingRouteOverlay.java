package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

// Stand-in for the Baidu map SDK's walking route overlay: see RouteOverlay.
public class WalkingRouteOverlay extends RouteOverlay {
	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		route = line;
	}
}
