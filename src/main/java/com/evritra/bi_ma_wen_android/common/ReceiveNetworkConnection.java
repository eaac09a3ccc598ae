/*
 * Broadcast receiver that, whenever it fires while Wi-Fi or mobile data is connected, starts
 * ServiceBiMaWen with start type 1001. The service reads that type as a request to run its
 * subscription check.
 */
package com.evritra.bi_ma_wen_android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ReceiveNetworkConnection extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null for a type the device lacks. A missing type is treated
			// as not connected.
			NetworkInfo wifiInfo = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
			NetworkInfo mobileInfo = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State moblie = mobileInfo == null ? null : mobileInfo.getState();
			// Either link being connected is enough. When both are disconnected or unknown,
			// nothing is started.
			if (NetworkInfo.State.CONNECTED == wifi
					|| NetworkInfo.State.CONNECTED == moblie) {
				Intent svrIntent = new Intent(context, ServiceBiMaWen.class);
				svrIntent.putExtra(
						"com.evritra.bi_ma_wen_android.service_start_type",
						1001);
				context.startService(svrIntent);
			}
		} catch (Exception e) {
			// The exception is logged and swallowed, so it does not escape onReceive.
			Log.e(getClass()+ ".onReceive()", "ConnectionReceiver.onReceive() Exp:"
					+ e.getMessage());
		}
	}
}
