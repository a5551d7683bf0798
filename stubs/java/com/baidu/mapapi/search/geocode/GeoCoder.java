package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's geocoding service, calling no network. reverseGeoCode posts the
 * answer on the main thread: NO_ERROR with an address made from the rounded coordinates, or
 * RESULT_NOT_FOUND for a point off the earth.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng p = option.location;
		final ReverseGeoCodeResult result;
		if (Math.abs(p.latitude) > 90 || Math.abs(p.longitude) > 180) {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		} else {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, String.format(
					Locale.US, "坐标 %.5f,%.5f 附近", p.latitude, p.longitude));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}
}
