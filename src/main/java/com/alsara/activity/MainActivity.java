/*
 * Shows a map screen built on the Baidu map and location SDKs, and lets the user post help
 * requests from the place shown on the map. onCreate sets up the map, then calls getLocationUser
 * to start a location client, then initListener to hook map touches and moves. Each location
 * event, whether a real fix or the map centre after a pan, moves the location dot and starts a
 * background fetch of help points, which initOverlay draws as tappable markers. Each finished pan
 * also reverse-geocodes the new centre, and a successful result becomes the userLocation that the
 * two add buttons pass on. Fields such as isFirstLoc, mLocClient, mCenterLatLng and userLocation
 * carry this state between the callbacks.
 */
package com.alsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseMainActivity;
import com.alsara.activity.util.ExitStackUtil;
import com.alsara.activity.util.ZoomControlView;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.UserBaseInfo;
import com.alsara.model.UserLocation;
import com.alsara.util.ConfigUtil;
import com.alsara.util.version.UpdateManager;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener base and as the GeoCoder callback target, because updateMapState
 * registers this activity with mSearch.
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener,OnGetGeoCoderResultListener {
	// 定位相关
	BaiduMap mBaiduMap;
	/**
	 * Map centre from the most recent finished pan; the reverse-geocode result reads it when the
	 * answer arrives, not when the request was sent.
	 */
	private LatLng mCenterLatLng;
	/**
	 * Maps each Marker to the HelpMe it was drawn for. initOverlay replaces it on every call, so
	 * it only holds markers from the latest list.
	 */
	private Map markerMap;
	private ZoomControlView mZoomControlView;
	/**
	 * Set only on a successful reverse geocode; until then the add buttons send no userLocation
	 * extra.
	 */
	private UserLocation userLocation;
	private Button requestLocButton;
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Nothing in this class sets it to false, so every finished pan posts a clear of the map.
	 */
	private boolean isRequest=true;
	MapView mMapView;
	LocationClient mLocClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;

	// 自定义图标
	BitmapDescriptor bdB = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_red);

	/**
	 * Green marker icon for help points whose type is "2"; every other type uses bdB.
	 */
	BitmapDescriptor bdC = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_green);

	private Marker mMarkerB;

	private InfoWindow mInfoWindow;
	private GeoCoder mSearch;

	// 求助点显示
	private HelpMe helpMe;
	/**
	 * Latest list from the help-point fetch; background threads write it and UI-thread draws read
	 * it.
	 */
	private List help_me_list;
	private Intent intent;
	private TextView add_data_address;
	/**
	 * Coordinates of the last location event, whether a real fix or a map centre passed through
	 * the listener.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitStackUtil.getInstance().addActivity(this);
		UpdateManager manager = new UpdateManager(this,
				ConfigUtil.getVersionName(this),false);
		manager.checkUpdate();
		initButtonAdd();
		// Button that re-centres the map on a new fix; a map touch resets its background.
		requestLocButton = (Button) findViewById(R.id.baidu_dingwei);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Resetting this makes the next fix recenter the map. getLocationUser starts a
				// fresh LocationClient each time, so the previous one is stopped first.
				isFirstLoc = true;
				mLocClient.stop();
				getLocationUser();
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mMapView.removeViewAt(1);
		View map = mMapView.getChildAt(0);
		// While a finger is down or moving on the map, slideMenu is told not to intercept, so
		// dragging pans the map instead of the menu; lifting the finger releases it.
		map.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 抬起
					slideMenu.requestDisallowInterceptTouchEvent(false);
				} else // 按下、移动
				{
					// 通知组件不要拦截事件
					slideMenu.requestDisallowInterceptTouchEvent(true);
				}
				// Returning false leaves the event unconsumed, so the map still handles the
				// gesture.
				return false;
			}
		});
		mBaiduMap = mMapView.getMap();

		// 设置地图缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.5f);
		mBaiduMap.setMapStatus(msu);

		mZoomControlView = (ZoomControlView) findViewById(R.id.zoomControlView);
		mZoomControlView.setBaiduMap(mBaiduMap);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// The location client is started before the listeners exist, so the first fix can arrive
		// before initListener runs.
		getLocationUser();
		initListener();
	
	}

	/**
	 * Builds a new client on each call: GPS on, bd09ll coordinates (the same coordinate type the
	 * map uses), a fix every 1000 ms, and address data included. The listener stops the client
	 * after the first fix while isFirstLoc is set.
	 */
	private void getLocationUser() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void initButtonAdd() {
		ImageView iv_title_help_list = (ImageView) findViewById(R.id.iv_title_help_list);
		intent = this.getIntent();
		iv_title_help_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, HelpListActivity.class);
				// Passes on the add_flag_help_me extra from the intent that started this screen,
				// or null if there was none.
				intent.putExtra("add_flag_help_me",
						MainActivity.this.intent.getStringExtra("add_flag_help_me"));
				MainActivity.this.startActivity(intent);
			}
		});

		// 点击加号，发布求助
		RelativeLayout add_data_help_relativelayout = (RelativeLayout) this
				.findViewById(R.id.add_data_help_relativelayout);
		add_data_help_relativelayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("add_success",
								"com.alsara.activity.mainactivity");
						UserBaseInfo userBaseInfo = ((ApplicationUtil) getApplicationContext())
								.getUserBaseInfo();
						// A user who is not logged in goes to login, and href_flag names the add
						// screen to open after login. A logged-in user goes straight to the add
						// screen.
						if (userBaseInfo == null) {
							intent.setAction("com.alsara.activity.loginactivity");
							intent.putExtra("href_flag",
									"com.alsara.activity.addqiuzhuactivity");
						} else {
							intent.setAction("com.alsara.activity.addqiuzhuactivity");
						}
						// This button sends type "2" and the other sends "1"; initOverlay draws
						// type "2" markers with the green icon.
						intent.putExtra("help_me_type", "2");
						if (userLocation != null) {
							intent.putExtra("userLocation", userLocation);
						}
						startActivity(intent);
					}
				});

		// 点击加号，发布求助
		RelativeLayout add_data_qiuzu_relativelayout = (RelativeLayout) this
				.findViewById(R.id.add_data_qiuzu_relativelayout);
		add_data_qiuzu_relativelayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("add_success",
								"com.alsara.activity.mainactivity");
						UserBaseInfo userBaseInfo = ((ApplicationUtil) getApplicationContext())
								.getUserBaseInfo();
						if (userBaseInfo == null) {
							intent.setAction("com.alsara.activity.loginactivity");
							intent.putExtra("href_flag",
									"com.alsara.activity.addqiuzhuactivity");
						} else {
							intent.setAction("com.alsara.activity.addqiuzhuactivity");
						}
						intent.putExtra("help_me_type", "1");
						if (userLocation != null) {
							intent.putExtra("userLocation", userLocation);
						}
						startActivity(intent);
					}
				});

		add_data_address = (TextView) findViewById(R.id.add_data_address);
	}

	private void initListener() {
		// Any touch on the map drops back to NORMAL mode, restores the button image and stops
		// location updates, so later fixes cannot pull the map away from where the user is
		// panning.
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				requestLocButton.setBackgroundResource(R.drawable.putong);
				mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

				mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker));
				mLocClient.stop();
			}			
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
							
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Only a finished move triggers work, so a pan issues one clear, one help-point
				// fetch and one reverse geocode, not one per frame.
				MainActivity.this.updateMapState(status);				
			}
			
			@Override
			public void onMapStatusChange(MapStatus status) {
				
			}
		});

	};
	/**
	 * 描述地图移动命令执行完后的地图状态
	 * @param status
	 */
	 private void updateMapState(MapStatus status) {
	       
	        // Turns the new map centre into a synthetic BDLocation with only a latitude and
	        // longitude set, so the location dot and the help-point fetch follow the centre rather
	        // than GPS.
	        mCenterLatLng = status.target;
	        BDLocation bdLocation=new BDLocation();
	        bdLocation.setLatitude(mCenterLatLng.latitude);
	        bdLocation.setLongitude(mCenterLatLng.longitude);
	        if(isRequest){
	        	cwjHandler.post(mUpdateResults);
	        }	        
	        // A new listener instance is called directly; it reads the same outer fields as the
	        // one registered on mLocClient.
	        new MyLocationListenner().onReceiveLocation(bdLocation);
	        // Placeholder text that stays until a successful geocode replaces it; the failure
	        // branch does not change it.
	        this.add_data_address.setText("正在获取地址...");
	        // One GeoCoder, made at the first map move, serves every move; its answer arrives in
	        // onGetReverseGeoCodeResult.
	        if (mSearch == null)
	        	mSearch = GeoCoder.newInstance();
	        mSearch.setOnGetGeoCodeResultListener(this);
	     
	        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mCenterLatLng));
	        
	    }
	 @Override  
     public void onGetGeoCodeResult(GeoCodeResult result) {  
      
     }  
     
     @Override 
     public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {  
         // On failure, any userLocation kept from an earlier success keeps its old coordinates,
         // and only its address becomes the error text.
         if (result == null  
                 || result.error != SearchResult.ERRORNO.NO_ERROR) {  
             //详细地址没有找到  
             Toast.makeText(MainActivity.this, "抱歉，未能在地图上找到您所标示的地址！", Toast.LENGTH_LONG).show();  
             if (userLocation != null) {
                 userLocation.setAddress("抱歉，未能在地图上找到您所标示的地址！");
             }
         } else {  
        	 // A new object is built from mCenterLatLng, so the add buttons get the centre and
        	 // address of the latest successful lookup.
        	 userLocation=new UserLocation();
        	 userLocation.setLon(mCenterLatLng.longitude);
        	 userLocation.setLat(mCenterLatLng.latitude);
        	 userLocation.setAddress(result.getAddress());
             this.add_data_address.setText(result.getAddress());
        }  
    }  

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Handles both real SDK fixes and the synthetic centre locations from updateMapState.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
            
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(300)
					// 方向随便定义
					.latitude(latitude).longitude(longitude).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first event after start or after a button press re-centres the map. It also
			// stores a fresh UserLocation with city and address on the application object, then
			// stops the client.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				
				UserLocation userLocation = new UserLocation();
				userLocation.setLon(longitude);
				userLocation.setLat(latitude);
				userLocation.setCity(location.getCity());
				userLocation.setAddress(location.getAddress().address);
				add_data_address.setText(location.getAddress().address);
				((ApplicationUtil) getApplicationContext())
						.setUserLocation(userLocation);
				
				mLocClient.stop();
			}

			// An empty HelpMe is sent as the request body, so the query is the same for every
			// event.
			final HelpMe helpMe = new HelpMe();
			// The help-point request runs off the UI thread; help_me_list is replaced on every
			// location event, and each run draws its own list on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					help_me_list = HttpUtil.getHttpJsonList(ConfigUtil.WEB_URL
							+ "/help_me_api.do?formAction=getHelpMe", helpMe);
					// A null result draws nothing, so the markers that are already shown stay.
					if (help_me_list != null) {
						final List list = help_me_list;
						runOnUiThread(new Runnable() {
							public void run() {
								initOverlay(list);// 显示求助点
							}
						});
					}
				}
			}).start();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		// Forwards the lifecycle to the MapView, as the Baidu map SDK requires, and reports the
		// stop to the XGPush push service.
		mMapView.onPause();
		super.onPause();
		XGPushManager.onActivityStoped(this);	
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		XGPushManager.onActivityStarted(this);
	}

	/**
	 * Stops location and the location layer before destroying the map, then clears mMapView so
	 * pending callbacks return early. The shared icons are recycled only after the map is gone.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
		// 回收 bitmap 资源
		bdB.recycle();
		bdC.recycle();
		ExitStackUtil.getInstance().remove(this);
	}

	/**
	 * For each HelpMe, parses its lat and lon strings with Double.parseDouble and adds a marker at
	 * z-index 5. Type "2" is green and every other type is red.
	 */
	public void initOverlay(List list) {
		markerMap = new HashMap();
		OverlayOptions ooB;
		for (int i = 0; i < list.size(); i++) {
			helpMe = (HelpMe) list.get(i);
			LatLng llB = new LatLng(Double.parseDouble(helpMe.getLat()),
					Double.parseDouble(helpMe.getLon()));
			ooB = new MarkerOptions().position(llB).icon(bdB).zIndex(5);
			if ("2".equals(helpMe.getHelpMeType())) {
				ooB = new MarkerOptions().position(llB).icon(bdC).zIndex(5);
			}
			// Fetches the map again if mBaiduMap is null, in case this is reached before the field
			// is set.
			if (mBaiduMap == null) {
				mBaiduMap = mMapView.getMap();
			}
			mMarkerB = (Marker) mBaiduMap.addOverlay(ooB);
			markerMap.put(mMarkerB, helpMe);
		}
		// Replaces any earlier marker-click listener, so taps resolve against this call's
		// markerMap.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The tapped marker's HelpMe is kept in a local, so the detail click below opens
				// this one whatever the field holds by then.
				final HelpMe helpMe = (HelpMe) markerMap.get(marker);
				View v = View.inflate(MainActivity.this,
						R.layout.baidu_point_help, null);
				// 点击跳转到求助详细信息页面
				LinearLayout help_point_details = (LinearLayout) v
						.findViewById(R.id.help_point_details);
				if ("2".equals(helpMe.getHelpMeType())) {
					// 绿色
					ImageView point_help_jiantou = (ImageView) v
							.findViewById(R.id.point_help_jiantou);
					point_help_jiantou
							.setBackgroundResource(R.drawable.green_narrow);
					help_point_details
							.setBackgroundResource(R.drawable.shape_green_transparent);
				}
				help_point_details.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(MainActivity.this,
								HelpDetailsActivity.class);
						intent.putExtra("HelpMe", helpMe);
						startActivity(intent);
					}
				});

				// 显示求助内容
				TextView point_help_content = (TextView) v
						.findViewById(R.id.point_help_content);
				point_help_content.setText(helpMe.getContent());

				// 显示开始时间
				TextView point_help_start = (TextView) v
						.findViewById(R.id.point_help_start);
				// Drops the first five characters and the last three. A 19-character value keeps
				// the 11 characters from index 5 to index 15.
				point_help_start.setText(helpMe.getStartTime().substring(5,
						helpMe.getStartTime().length() - 3));

				// 显示结束时间
				TextView point_help_end = (TextView) v
						.findViewById(R.id.point_help_end);
				point_help_end.setText(helpMe.getEndTime().substring(5,
						helpMe.getEndTime().length() - 3));

				LatLng ll = marker.getPosition();
				// The -90 offset raises the window 90 pixels above the marker point so it does not
				// cover the icon.
				mInfoWindow = new InfoWindow(v, ll, -90);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true consumes the click, so the map does not also handle it.
				return true;
			}
		});
	}
	
	// 在UI线程清除地图覆盖物
	final Handler cwjHandler = new Handler();
	/**
	 * The Handler is created while the activity is being constructed, so it is bound to that
	 * thread's looper, the main thread. Posting mUpdateResults therefore clears every overlay and
	 * any open info window on the UI thread.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			mBaiduMap.clear();
		}
	};
}
