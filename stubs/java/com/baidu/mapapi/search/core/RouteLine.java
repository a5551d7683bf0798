package com.baidu.mapapi.search.core;

import java.util.List;

// Stand-in for the Baidu map SDK's route service: a route from starting to terminal, in steps.
public class RouteLine<T extends RouteStep> {
	protected RouteNode starting;
	protected RouteNode terminal;
	protected List<T> steps;

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
