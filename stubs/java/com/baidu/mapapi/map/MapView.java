// Stand-in for the Baidu map SDK (a renderer): a plain View that draws its BaiduMap's markers and info window and passes taps on
// them (or on the map) to the map's listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class MapView extends View {
	private final BaiduMap mMap;

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		mMap = new BaiduMap(this, options.mMapStatus);
		setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE2));
	}

	public BaiduMap getMap() { return mMap; }

	public void onDestroy() { mMap.clear(); }

	private Rect markerBounds(Marker marker, Drawable icon) {
		Point p = mMap.getProjection().toScreenLocation(marker.getPosition());
		int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
	}

	private Rect infoWindowBounds(InfoWindow window) {
		View v = window.mView;
		v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		Point p = mMap.getProjection().toScreenLocation(window.mPosition);
		Rect r = new Rect(p.x - v.getMeasuredWidth() / 2, p.y - v.getMeasuredHeight(), p.x + v.getMeasuredWidth() / 2, p.y);
		v.layout(0, 0, r.width(), r.height());
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Marker marker : mMap.getMarkers()) {
			Drawable icon = getResources().getDrawable(marker.mIcon.mResId);
			icon.setBounds(markerBounds(marker, icon));
			icon.draw(canvas);
		}
		InfoWindow window = mMap.getInfoWindow();
		if (window != null) {
			Rect r = infoWindowBounds(window);
			canvas.save();
			canvas.translate(r.left, r.top);
			window.mView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed but only ACTION_UP acts. There is no drag or pinch handling, so
		// unlike the Baidu map, this map never pans or zooms by gesture.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int x = (int) event.getX(), y = (int) event.getY();
		InfoWindow window = mMap.getInfoWindow();
		if (window != null && infoWindowBounds(window).contains(x, y)) {
			window.click();
			return true;
		}
		List<Marker> markers = mMap.getMarkers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (markerBounds(marker, getResources().getDrawable(marker.mIcon.mResId)).contains(x, y) && mMap.clickMarker(marker)) {
				return true;
			}
		}
		mMap.clickMap(mMap.getProjection().fromScreenLocation(new Point(x, y)));
		return true;
	}
}
