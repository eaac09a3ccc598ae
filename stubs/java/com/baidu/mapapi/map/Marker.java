// Stand-in for the Baidu map SDK (a renderer): a marker on the map, with its icon and extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng mPosition;
	final BitmapDescriptor mIcon;
	private Bundle mExtraInfo;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		mIcon = icon;
	}

	public LatLng getPosition() { return mPosition; }
	public void setExtraInfo(Bundle extraInfo) { mExtraInfo = extraInfo; }
	public Bundle getExtraInfo() { return mExtraInfo; }
}
