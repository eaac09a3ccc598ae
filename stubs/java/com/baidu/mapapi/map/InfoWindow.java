// Stand-in for the Baidu map SDK (a renderer): a view shown above a point of the map; click() fires its listener (as a tap on it does).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final View mView;
	final LatLng mPosition;
	private final OnInfoWindowClickListener mListener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		mView = view;
		mPosition = position;
		mListener = listener;
	}

	public View getView() { return mView; }

	public void click() {
		if (mListener != null) {
			mListener.onInfoWindowClick();
		}
	}
}
