package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the Baidu map SDK's geocoding service: the point to reverse-geocode.
public class ReverseGeoCodeOption {
	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
