/*
 * Callback that receives each BDLocation location result.
 */
package com.bratarel.common;

import com.baidu.location.BDLocation;

/**
 * 位置变化监听：LocationManager 收到百度定位结果时回调
 */
public interface OnLocationChangedListener {
	void onLocationChanged(BDLocation location);
}
