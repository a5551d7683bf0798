package com.baidu.location;

// Stand-in for the Baidu location SDK: fix options. Only the address flag changes the stand-in's
// fix; the rest are accepted and ignored (one fix is given per start()).
public class LocationClientOption {
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setAddrType(String addrType) {
	}
}
