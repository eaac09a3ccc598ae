// Stand-in for the Baidu map SDK (a renderer): the map of a MapView: its markers, info window and status. Tests use getMarkers(),
// clickMarker(Marker), clickMap(LatLng) and getInfoWindow() as a tap would.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private InfoWindow mInfoWindow;
	private MapStatus mMapStatus;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;

	BaiduMap(MapView view, MapStatus status) {
		mView = view;
		mMapStatus = status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		// Every overlay is cast to Marker, so only MarkerOptions can be added here, while the
		// Baidu SDK also accepts other overlay kinds such as polylines.
		mMarkers.add((Marker) overlay);
		mView.invalidate();
		return overlay;
	}

	public void clear() {
		mMarkers.clear();
		mInfoWindow = null;
		mView.invalidate();
	}

	public Projection getProjection() { return new Projection(mMapStatus, mView.getWidth(), mView.getHeight()); }

	public void setMapStatus(MapStatusUpdate update) {
		mMapStatus = new MapStatus(update.mTarget, mMapStatus.zoom);
		mView.invalidate();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		mView.invalidate();
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
		mView.invalidate();
	}

	public InfoWindow getInfoWindow() { return mInfoWindow; }
	public List<Marker> getMarkers() { return new ArrayList<Marker>(mMarkers); }
	public void setOnMarkerClickListener(OnMarkerClickListener l) { mMarkerClickListener = l; }
	public void setOnMapClickListener(OnMapClickListener l) { mMapClickListener = l; }

	public boolean clickMarker(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	public void clickMap(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}
}
