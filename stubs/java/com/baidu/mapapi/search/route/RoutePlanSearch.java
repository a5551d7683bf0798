package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;

/**
 * Stand-in for the Baidu map SDK's route service, calling no network. walkingSearch posts the
 * answer on the main thread: one straight route of one step from start to end, whose entrance is
 * the start and whose instructions give the distance in metres; RESULT_NOT_FOUND when a point is
 * off the earth.
 */
public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		LatLng s = option.from.location;
		LatLng e = option.to.location;
		final WalkingRouteResult result;
		if (offEarth(s) || offEarth(e)) {
			result = new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		} else {
			WalkingRouteLine line = new WalkingRouteLine(new RouteNode(s), new RouteNode(e),
					"步行" + Math.round(distance(s, e)) + "米");
			result = new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR,
					Collections.singletonList(line));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetWalkingRouteResult(result);
			}
		});
		return true;
	}

	// Answers not yet delivered are dropped.
	public void destroy() {
		listener = null;
	}

	private static boolean offEarth(LatLng p) {
		return Math.abs(p.latitude) > 90 || Math.abs(p.longitude) > 180;
	}

	// Great-circle distance in metres.
	private static double distance(LatLng a, LatLng b) {
		double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2)
				* Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
