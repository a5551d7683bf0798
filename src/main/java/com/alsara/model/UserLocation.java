/*
 * Holds an address, a city and coordinates; it is Serializable so it can be put in an Intent.
 */
package com.alsara.model;

import java.io.Serializable;

/**
 * 用户当前位置，可放进 Intent
 */
public class UserLocation implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	private String city;
	/**
	 * Doubles default to 0.0 when never set, unlike the String beans, whose unset fields are null.
	 */
	private double lat;
	private double lon;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
}
