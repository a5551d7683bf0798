package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

// Stand-in for the Baidu map SDK's route service: a driving route (never searched by the app).
public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	public static class DrivingStep extends RouteStep {
	}
}
