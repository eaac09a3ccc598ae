/*
 * Receives fixes from the location client for its owning LocationManager, forwards each one to the
 * manager's listener and stores it as a latitude,longitude string.
 */
package com.bratarel.common.helper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 描述：百度定位接收器
 */
public final class LocationReceiver implements BDLocationListener {

    final LocationManager owner;

    public LocationReceiver(LocationManager mgr) {
        this.owner = mgr;
    }

    @Override
    public final void onReceiveLocation(BDLocation location) {
        if (location != null) {
            // The listener runs before the string is updated, so calling getCoordinates inside it
            // still returns the previous fix; null fixes are ignored.
            if (this.owner.listener != null) {
                this.owner.listener.onLocationChanged(location); // 通知百度定位完成
            }

            final StringBuilder sb = new StringBuilder();
            sb.append(location.getLatitude()).append(",").append(location.getLongitude());
            this.owner.location = sb.toString();
        }
    }

}
