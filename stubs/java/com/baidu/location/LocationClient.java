package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's device client. start() posts one fix to the registered
 * listeners on the main thread; a client stopped before then delivers nothing. The fix comes from
 * the system properties location.latitude, location.longitude, location.city, location.address
 * and location.radius, read at start(), with a Beijing city-centre default. City and address are
 * filled only when the option asks for an address.
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/**
	 * The context is ignored here, unlike the SDK's client, which works through the device's
	 * location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		final BDLocation fix = new BDLocation();
		fix.setLatitude(Double.parseDouble(System.getProperty("location.latitude", "39.9087")));
		fix.setLongitude(Double.parseDouble(System.getProperty("location.longitude", "116.3975")));
		fix.setRadius(Float.parseFloat(System.getProperty("location.radius", "40")));
		if (option.isNeedAddress) {
			fix.setCity(System.getProperty("location.city", "北京市"));
			fix.setAddrStr(System.getProperty("location.address", "北京市东城区东长安街"));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
