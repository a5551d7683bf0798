package com.baidu.location;

// Stand-in for the Baidu location SDK: receives the fixes a LocationClient posts.
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
