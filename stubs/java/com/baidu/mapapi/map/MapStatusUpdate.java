// Stand-in for the Baidu map SDK (a renderer): a change of the map's centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng mTarget;

	MapStatusUpdate(LatLng target) { mTarget = target; }
}
