// Stand-in for the Baidu map SDK (a renderer): the initial state of a MapView.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus mMapStatus = new MapStatus.Builder().build();

	public BaiduMapOptions mapStatus(MapStatus status) { mMapStatus = status; return this; }
}
