package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the Baidu map SDK: builds map status updates.
public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(float zoom) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.zoom = zoom;
		return u;
	}

	public static MapStatusUpdate zoomIn() {
		MapStatusUpdate u = new MapStatusUpdate();
		u.zoomBy = 1;
		return u;
	}

	public static MapStatusUpdate zoomOut() {
		MapStatusUpdate u = new MapStatusUpdate();
		u.zoomBy = -1;
		return u;
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.target = latLng;
		return u;
	}
}
