// Stand-in for the Baidu map SDK (a renderer): a point of interest on the map (never reported here).
package com.baidu.mapapi.map;

public class MapPoi {
}
