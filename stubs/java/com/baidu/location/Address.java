package com.baidu.location;

// Stand-in for the Baidu location SDK: the address text of a fix.
public class Address {
	public final String address;

	Address(String address) {
		this.address = address;
	}
}
