// Stand-in for the Baidu map SDK (a renderer): maps points to screen pixels linearly around the map's centre (the view's middle).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final LatLng mCenter;
	private final double mPixelsPerDegree;
	private final int mCenterX, mCenterY;

	Projection(MapStatus status, int width, int height) {
		mCenter = status.target;
		mPixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		mCenterX = width / 2;
		mCenterY = height / 2;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(mCenterX + (latLng.longitude - mCenter.longitude) * mPixelsPerDegree),
				(int) Math.round(mCenterY - (latLng.latitude - mCenter.latitude) * mPixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(mCenter.latitude - (p.y - mCenterY) / mPixelsPerDegree,
				mCenter.longitude + (p.x - mCenterX) / mPixelsPerDegree);
	}
}
