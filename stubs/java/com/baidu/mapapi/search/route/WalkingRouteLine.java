package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Collections;

// Stand-in for the Baidu map SDK's route service: a walking route of one step.
public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
	public static class WalkingStep extends RouteStep {
		WalkingStep(RouteNode entrance, String instructions) {
			this.entrance = entrance;
			this.instructions = instructions;
		}
	}

	WalkingRouteLine(RouteNode starting, RouteNode terminal, String instructions) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = Collections.singletonList(new WalkingStep(starting, instructions));
	}
}
