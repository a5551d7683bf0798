package com.baidu.mapapi.search.core;

// Stand-in for the Baidu map SDK's route service: one step of a route.
public class RouteStep {
	protected RouteNode entrance;
	protected String instructions;

	public RouteNode getEntrance() {
		return entrance;
	}

	public String getInstructions() {
		return instructions;
	}
}
