package com.baidu.location;

// Stand-in for the Baidu location SDK: one location fix, holding what it is given.
public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private String city;
	private Address address = new Address(null);

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	// Never null; its address is null until set.
	public Address getAddress() {
		return address;
	}

	public void setAddrStr(String addr) {
		this.address = new Address(addr);
	}
}
