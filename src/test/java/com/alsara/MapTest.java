/*
 * Drives MainActivity's map. Helps saved through the HTTP save endpoint become markers, the
 * address line follows the map centre, and buttons lead to login, the post screen, the list and a
 * new location fix. The fields main, map and address are set by open and read by the helpers after
 * it, so each test calls open first. Map moves go through moveTo. Markers are picked by latitude,
 * and their icons are read back by reflection into BitmapDescriptor.
 */
package com.alsara;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.alsara.activity.HelpDetailsActivity;
import com.alsara.activity.HelpListActivity;
import com.alsara.activity.MainActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.UserLocation;
import com.alsara.util.ConfigUtil;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {
	private MainActivity main;
	private BaiduMap map;
	private TextView address;

	/**
	 * Longitude, cash and times are fixed, with start "2030-01-02 08:30:00" and end "2030-01-03
	 * 18:00:00". The raw reply is returned so a caller can read the new id.
	 */
	private String post(JSONObject user, String type, String lat, String content) {
		HelpMe h = new HelpMe();
		h.setCreateBy(user.optString("id"));
		h.setHelpMeType(type);
		h.setLat(lat);
		h.setLon("116.4");
		h.setContent(content);
		h.setCash("5");
		h.setStartTime("2030-01-02 08:30:00");
		h.setEndTime("2030-01-03 18:00:00");
		return HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=save", h);
	}

	/**
	 * It first waits for the markers, then idles through moveTo(null). It then waits for the
	 * located centre's address, "坐标 39.90870,116.39750 附近" with five decimals, and an unchanged
	 * marker count, so each test starts from a settled map.
	 */
	private void open(int markers) {
		main = start(MainActivity.class);
		map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		address = main.findViewById(R.id.add_data_address);
		waitFor(() -> map.getOverlays().size() == markers);
		moveTo(null);
		waitFor(() -> "坐标 39.90870,116.39750 附近".equals(address.getText().toString()) && map.getOverlays().size() == markers);
	}

	// The server holds the refetch until the posted clear has run (first class loads here are slow).
	private void moveTo(LatLng to) {
		// The map change and a 300 ms run of the main looper both happen while backend's monitor
		// is held; idleMainLooper runs the tasks due within that span.
		synchronized (backend) {
			if (to != null)
				map.setMapStatus(MapStatusUpdateFactory.newLatLng(to));
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Latitudes are compared exactly, so callers pass the posted value. Every overlay is treated
	 * as a Marker, and null is returned when none matches.
	 */
	private Marker markerAt(double lat) {
		for (Object o : map.getOverlays())
			if (((Marker) o).getPosition().latitude == lat)
				return (Marker) o;
		return null;
	}

	/**
	 * The field is read by reflection, so the name must match the declared field exactly.
	 */
	private static Object get(Class<?> c, String name, Object o) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private int icon(Marker m) throws Exception {
		// The descriptor's private bitmap, through its shadow, gives the drawable resource id it
		// was created from, which tells the icons apart.
		Field f = BitmapDescriptor.class.getDeclaredField("bitmap");
		f.setAccessible(true);
		return shadowOf((Bitmap) f.get(m.getIcon())).getCreatedFromResId();
	}

	/** Located, the centre's address shown, red and green help markers, a marker's window opens the details. */
	@Test
	public void mapShowsHelpMarkers() throws Exception {
		JSONObject user = newUser("13800000002", "100");
		post(user, "1", "39.91", "搬家");
		String offerId = new JSONObject(post(user, "2", "39.92", "修电脑")).getString("id");
		open(2);
		// Type "1" requests get the red icon and type "2" offers get the green one.
		assertEquals(R.drawable.icon_red, icon(markerAt(39.91)));
		assertEquals(R.drawable.icon_green, icon(markerAt(39.92)));
		map.getOnMarkerClickListener().onMarkerClick(markerAt(39.92));
		View window = map.getInfoWindow().view;
		assertEquals("修电脑", ((TextView) window.findViewById(R.id.point_help_content)).getText().toString());
		// The info window drops the year and seconds: "2030-01-02 08:30:00" is shown as "01-02
		// 08:30".
		assertEquals("01-02 08:30", ((TextView) window.findViewById(R.id.point_help_start)).getText().toString());
		assertEquals("01-03 18:00", ((TextView) window.findViewById(R.id.point_help_end)).getText().toString());
		assertEquals(R.drawable.green_narrow, shadowOf(window.findViewById(R.id.point_help_jiantou).getBackground()).getCreatedFromResId());
		window.findViewById(R.id.help_point_details).performClick();
		Intent details = opened(main);
		assertEquals(HelpDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The parcelled HelpMe carries the id taken from the save reply.
		assertEquals(offerId, ((HelpMe) details.getParcelableExtra("HelpMe")).getId());
		// After the move, the address follows the new centre and both markers are still shown.
		moveTo(new LatLng(39.95, 116.45));
		waitFor(() -> "坐标 39.95000,116.45000 附近".equals(address.getText().toString()) && map.getOverlays().size() == 2);
	}

	/** Add buttons: login without a user, else the post screen with the centre (kept when a lookup fails); the list and locate buttons (a second press stops the first client). */
	@Test
	public void addAndListButtons() throws Exception {
		open(0);
		// Without a user, the request button leads to login, with href_flag and type "1" so that
		// login can continue to the post screen.
		main.findViewById(R.id.add_data_qiuzu_relativelayout).performClick();
		Intent login = opened(main);
		assertEquals("com.alsara.activity.loginactivity", login.getAction());
		assertEquals("com.alsara.activity.addqiuzhuactivity", login.getStringExtra("href_flag"));
		assertEquals("1", login.getStringExtra("help_me_type"));
		signIn(newUser("13800000003", "0"));
		// Latitude 95 is outside ±90, so the address lookup fails and toasts.
		moveTo(new LatLng(95, 116.4));
		waitForToast("抱歉，未能在地图上找到您所标示的地址！");
		main.findViewById(R.id.add_data_help_relativelayout).performClick();
		Intent add = opened(main);
		assertEquals("com.alsara.activity.addqiuzhuactivity", add.getAction());
		assertEquals("2", add.getStringExtra("help_me_type"));
		UserLocation at = (UserLocation) add.getSerializableExtra("userLocation");
		// The location handed to the post screen keeps the last good centre's latitude but takes
		// the failure text as its address.
		assertEquals(39.9087, at.getLat(), 1e-9);
		assertEquals("抱歉，未能在地图上找到您所标示的地址！", at.getAddress());
		main.findViewById(R.id.iv_title_help_list).performClick();
		assertEquals(HelpListActivity.class.getName(), opened(main).getComponent().getClassName());
		main.findViewById(R.id.baidu_dingwei).performClick();
		// The first press's client is read from mLocClient before the second press replaces it.
		// Afterwards the address shows the located centre again, and the first client's started
		// flag is false.
		Object first = get(MainActivity.class, "mLocClient", main);
		main.findViewById(R.id.baidu_dingwei).performClick();
		waitFor(() -> "坐标 39.90870,116.39750 附近".equals(address.getText().toString()));
		assertEquals(false, get(LocationClient.class, "started", first));
	}
}
