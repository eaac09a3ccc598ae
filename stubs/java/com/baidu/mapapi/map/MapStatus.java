// Stand-in for the Baidu map SDK (a renderer): the map's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {
		private LatLng mTarget = new LatLng(31.2304, 121.4737);
		private float mZoom = 12;

		public Builder target(LatLng target) { mTarget = target; return this; }
		public Builder zoom(float zoom) { mZoom = zoom; return this; }
		public MapStatus build() { return new MapStatus(mTarget, mZoom); }
	}
}
