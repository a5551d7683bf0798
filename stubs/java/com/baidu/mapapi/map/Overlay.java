package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK: something added to a BaiduMap (Marker, Polyline).
public abstract class Overlay {
	BaiduMap map;

	public void remove() {
		map.overlays.remove(this);
	}
}
