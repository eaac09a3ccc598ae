/*
 * Wraps a single Baidu LocationClient that reports battery-saving, bd09ll positions every 30
 * seconds to a LocationReceiver. The receiver writes the latest latitude,longitude string into the
 * location field and notifies the optional listener, and getCoordinates reads that field. Callers
 * get the shared instance, call start to begin updates and call stop to end them.
 */
package com.bratarel.common.helper;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bratarel.common.OnLocationChangedListener;

/**
 * 位置信息管理类
 * 
 */
public class LocationManager {

    private LocationClient client = null;
    OnLocationChangedListener listener;
    private static LocationManager instance;
    public LocationReceiver receiver;
    public String location;

    public final LocationClient getClient() {
        return client;
    }

    public final void setLocationListener(OnLocationChangedListener l) {
        this.listener = l;
    }

    private LocationManager(Context context) {
        this.receiver = new LocationReceiver(this);
        this.location = null;

        this.client = new LocationClient(context);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(1000*30);// 设置发起定位请求的间隔时间为30000ms
        client.setLocOption(option);
        client.registerLocationListener(receiver);
    }

    /**
     * Only the first call's context is used to build the client; later calls return the same
     * instance whatever context they pass.
     */
    public static LocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager(context);
                }
            }
        }
        return instance;
    }

    public final void start() {
        // Unregistering first keeps the receiver registered only once, even if start is called
        // repeatedly.
        client.unRegisterLocationListener(receiver);
        client.registerLocationListener(receiver);
        client.start();
        if (client != null && client.isStarted()) {
            client.requestLocation();
        }
    }

    /**
     * 获取位置信息
     * 
     * @return 经纬度
     */
    public final String getCoordinates() {
        if (!TextUtils.isEmpty(this.location)) {
            return new String(this.location);
        } else {
            // Returned until the first fix arrives; location is never cleared, so after stop the
            // last fix is still returned.
            return "0,0"; // 默认值
        }
    }

    public final void stop() {
        if (client != null) {
            client.unRegisterLocationListener(receiver);
            client.stop();
        }
    }
}
