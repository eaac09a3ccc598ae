// Stand-in for the Baidu location SDK (a device): the options of a LocationClient (kept, not acted on).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Battery_Saving }

	private LocationMode mLocationMode;
	private String mCoorType;
	private int mScanSpan;
	private boolean mIsNeedAddress;

	public void setLocationMode(LocationMode mode) { mLocationMode = mode; }
	public void setCoorType(String coorType) { mCoorType = coorType; }
	public void setScanSpan(int scanSpan) { mScanSpan = scanSpan; }
	public void setIsNeedAddress(boolean isNeedAddress) { mIsNeedAddress = isNeedAddress; }
}
