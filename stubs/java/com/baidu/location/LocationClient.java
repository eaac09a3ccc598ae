// Stand-in for the Baidu location SDK (a device): reports to its listeners, on the main thread, the
// position set with setMockLocation (Shanghai, 黄浦区, by default) on each start() and requestLocation().
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static BDLocation sMockLocation = new BDLocation(31.2304, 121.4737, "上海市", "黄浦区", "上海市黄浦区人民大道200号");

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	/** Sets the position every LocationClient reports from now on (a run or a test calls this). */
	public static void setMockLocation(double lat, double lng, String city, String district, String addr) {
		sMockLocation = new BDLocation(lat, lng, city, district, addr);
	}

	public LocationClient(Context context) {
		this(context, new LocationClientOption());
	}

	public LocationClient(Context context, LocationClientOption option) {
		mOption = option;
	}

	public void setLocOption(LocationClientOption option) { mOption = option; }
	public void registerLocationListener(BDLocationListener listener) { mListeners.add(listener); }
	public void unRegisterLocationListener(BDLocationListener listener) { mListeners.remove(listener); }
	public boolean isStarted() { return mStarted; }
	public void stop() { mStarted = false; }

	public void start() {
		mStarted = true;
		deliver();
	}

	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		deliver();
		return 0;
	}

	private void deliver() {
		final BDLocation location = sMockLocation;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
