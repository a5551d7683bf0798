package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the Baidu map SDK: options of a marker; addOverlay answers a Marker.
public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	// Drawing order only; nothing is drawn.
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(position, icon);
	}
}
