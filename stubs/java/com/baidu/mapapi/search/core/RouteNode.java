package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the Baidu map SDK's route service: a point of a route.
public class RouteNode {
	private final LatLng location;

	public RouteNode(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
