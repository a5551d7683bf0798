/*
 * Lets the user pick a place by panning a map; the map centre is the choice, and it goes back to
 * the caller as a UserLocation extra. onCreate centres the map on the app's stored location when
 * there is one. Each time panning stops, the centre is saved and reverse-geocoded, and
 * onGetReverseGeoCodeResult either fills userLocation with that centre and its address or clears
 * it. The submit button returns RESULT_OK only while userLocation is non-null. The map view's
 * pause, resume and destroy are forwarded from the activity's lifecycle.
 */
package com.alsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.model.UserLocation;

/**
 * 地图选点：地图中心即所选位置，确定后以"userLocation"返回
 */
public class MapSearchActivity extends BaseActivity implements OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Centre recorded when panning stops. The geocode callback reads it, so it must be set before
	 * reverseGeoCode is called.
	 */
	private LatLng mCenterLatLng;
	/**
	 * Current selection: it starts as the stored location, is replaced on each successful reverse
	 * geocode and becomes null on a failed one, which blocks submit.
	 */
	private UserLocation userLocation;
	private TextView map_search_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_search);
		map_search_address = (TextView) findViewById(R.id.map_search_address);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 以当前定位为初始中心
		userLocation = ((ApplicationUtil) getApplicationContext()).getUserLocation();
		if (userLocation != null) {
			map_search_address.setText(userLocation.getAddress());
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(userLocation.getLat(), userLocation.getLon())));
		}
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// 地图停止移动后解析中心点地址
				mCenterLatLng = status.target;
				map_search_address.setText("正在获取地址...");
				// A new GeoCoder is created each time panning stops, and each one reports back to
				// this activity.
				GeoCoder mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(MapSearchActivity.this);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mCenterLatLng));
			}
		});
		findViewById(R.id.map_search_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null here means there was no stored location and no pan yet, or the last geocode
				// failed.
				if (userLocation == null) {
					Toast.makeText(MapSearchActivity.this, "请移动地图选择地址！", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("userLocation", userLocation);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 中心点无地址，不可确定
			userLocation = null;
			map_search_address.setText("抱歉，未能在地图上找到您所标示的地址！");
		} else {
			userLocation = new UserLocation();
			// Coordinates come from mCenterLatLng, the last centre recorded, and the address from
			// the result.
			userLocation.setLat(mCenterLatLng.latitude);
			userLocation.setLon(mCenterLatLng.longitude);
			userLocation.setAddress(result.getAddress());
			map_search_address.setText(result.getAddress());
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
