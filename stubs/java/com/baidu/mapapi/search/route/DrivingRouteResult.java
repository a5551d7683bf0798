package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

// Stand-in for the Baidu map SDK's route service: the answer to a driving search (never searched
// by the app).
public class DrivingRouteResult extends SearchResult {
	private List<DrivingRouteLine> routeLines;

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
