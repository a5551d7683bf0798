package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

// Stand-in for the Baidu map SDK's geocoding service: the address of a point.
public class ReverseGeoCodeResult extends SearchResult {
	private final String address;

	ReverseGeoCodeResult(ERRORNO error, String address) {
		this.error = error;
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
