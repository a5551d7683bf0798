package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu map SDK's map: draws nothing, keeps the status, overlays, info window and
 * my-location state it is given. setMapStatus applies the update at once and tells the status
 * listener start, change, finish; animateMapStatus does the same 300 ms later. The other listeners
 * are only kept; callers fire them through the getters.
 */
public class BaiduMap {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 21;

	// addOverlay is also called from worker threads
	final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private MapStatus status = new MapStatus(new LatLng(39.9087, 116.3975), 12);
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private OnMapStatusChangeListener onMapStatusChangeListener;
	private OnMapTouchListener onMapTouchListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	BaiduMap() {
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (onMapStatusChangeListener != null)
			onMapStatusChangeListener.onMapStatusChangeStart(status);
		status = update.applyTo(status);
		if (onMapStatusChangeListener != null) {
			onMapStatusChangeListener.onMapStatusChange(status);
			onMapStatusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	// As the SDK animates (about 300 ms), the change is applied and reported later on the main thread.
	public void animateMapStatus(final MapStatusUpdate update) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				setMapStatus(update);
			}
		}, 300);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.newOverlay();
		o.map = this;
		overlays.add(o);
		return o;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	// Removes every overlay and the info window.
	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		onMapStatusChangeListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		onMapTouchListener = listener;
	}

	public OnMapTouchListener getOnMapTouchListener() {
		return onMapTouchListener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}
}
