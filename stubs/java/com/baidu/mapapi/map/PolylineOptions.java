package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

// Stand-in for the Baidu map SDK: options of a line; addOverlay answers a Polyline.
public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline(points);
	}
}
