package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

// Stand-in for the Baidu map SDK's transit route overlay: see RouteOverlay.
public class TransitRouteOverlay extends RouteOverlay {
	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(TransitRouteLine line) {
		route = line;
	}
}
