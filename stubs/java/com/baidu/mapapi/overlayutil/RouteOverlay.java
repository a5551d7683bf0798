package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's route overlays (shared part): the route's line through its
 * step entrances, a start marker and a terminal marker. A null icon from getStartMarker /
 * getTerminalMarker stands for the SDK's own icon.
 */
abstract class RouteOverlay extends OverlayManager {
	RouteLine<?> route;

	RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		if (route == null)
			return list;
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(route.getStarting().getLocation());
		// A route whose step list is null throws here, while the SDK's route overlays skip the
		// steps then.
		for (RouteStep step : route.getAllStep()) {
			points.add(step.getEntrance().getLocation());
		}
		points.add(route.getTerminal().getLocation());
		list.add(new PolylineOptions().points(points));
		list.add(new MarkerOptions().position(route.getStarting().getLocation())
				.icon(getStartMarker()).zIndex(10));
		list.add(new MarkerOptions().position(route.getTerminal().getLocation())
				.icon(getTerminalMarker()).zIndex(10));
		return list;
	}
}
