package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the Baidu map SDK: a change of centre and/or zoom, made by MapStatusUpdateFactory.
public class MapStatusUpdate {
	LatLng target;
	float zoom = Float.NaN; // absolute zoom, NaN when unchanged
	float zoomBy;

	MapStatus applyTo(MapStatus s) {
		float z = Float.isNaN(zoom) ? s.zoom + zoomBy : zoom;
		z = Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, z));
		return new MapStatus(target != null ? target : s.target, z);
	}
}
