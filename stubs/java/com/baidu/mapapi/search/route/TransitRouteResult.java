package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

// Stand-in for the Baidu map SDK's route service: the answer to a transit search (never searched
// by the app).
public class TransitRouteResult extends SearchResult {
	private List<TransitRouteLine> routeLines;

	public List<TransitRouteLine> getRouteLines() {
		return routeLines;
	}
}
