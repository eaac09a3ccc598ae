// Stand-in for the Baidu location SDK (a device): one reported position with its address.
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final String mCity;
	private final String mDistrict;
	private final String mAddrStr;

	public BDLocation(double latitude, double longitude, String city, String district, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mDistrict = district;
		mAddrStr = addrStr;
	}

	public double getLatitude() { return mLatitude; }
	public double getLongitude() { return mLongitude; }
	public String getCity() { return mCity; }
	public String getDistrict() { return mDistrict; }
	public String getAddrStr() { return mAddrStr; }
	public boolean hasAddr() { return mAddrStr != null; }
}
