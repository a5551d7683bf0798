package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's overlay helper: puts a group of overlays on a map and takes
 * them off again. As a marker-click listener it answers whether the marker is one of its own.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap mBaiduMap;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	/**
	 * A null list from getOverlayOptions throws here, while the SDK's helper skips it.
	 */
	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions o : getOverlayOptions()) {
			overlays.add(mBaiduMap.addOverlay(o));
		}
	}

	public final void removeFromMap() {
		for (Overlay o : overlays) {
			o.remove();
		}
		overlays.clear();
	}

	// Centres the map on the middle of the markers' bounds; the zoom is kept.
	public void zoomToSpan() {
		double n = -90, s = 90, e = -180, w = 180;
		boolean any = false;
		for (Overlay o : overlays) {
			if (o instanceof Marker) {
				LatLng p = ((Marker) o).getPosition();
				n = Math.max(n, p.latitude);
				s = Math.min(s, p.latitude);
				e = Math.max(e, p.longitude);
				w = Math.min(w, p.longitude);
				any = true;
			}
		}
		if (any)
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((n + s) / 2,
					(e + w) / 2)));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return overlays.contains(marker);
	}
}
