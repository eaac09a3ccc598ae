/*
 * Background service that, when started with type 1001, checks whether the first stored
 * subscription is due for its daily query. If so, it posts that subscription's coordinates to the
 * free-wash endpoint and raises a notification when the reply lists any items. onCreate prepares
 * the kernel and the HTTP client before start commands are handled, and onDestroy cancels pending
 * requests. The service does not bind and is not restarted after being killed.
 */
package com.evritra.bi_ma_wen_android.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.ActivityMain;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.SubscribeInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBiMaWen extends Service {
	private AsyncHttpClient mHttpClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The service may run with no activity, and SubscribeInfo needs the kernel's database.
		KernelManager.init(getApplicationContext());

		mHttpClient = new AsyncHttpClient();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Passing true also interrupts requests that are already running, not only queued ones.
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Start types other than 1001, or an intent without the extra (read as 0), do nothing.
			// A null intent throws, and the exception is logged.
			int serviceType = intent.getIntExtra("com.evritra.bi_ma_wen_android.service_start_type", 0);
			if (1001 == serviceType) {
				checkSubcriebeInfo();
			}
		} catch (Exception e) {
			Log.e(getClass() + "onStartCommand()", e.getMessage());
		}
		return Service.START_NOT_STICKY;
	}

	private void checkSubcriebeInfo() {
		SubscribeInfo siteInfo = SubscribeInfo.getFirstSubscribeInfo();
		if (siteInfo != null) {
			// hourOfDay is read before the calendar is moved back to the start of today, so the
			// time window uses the current hour.
			Calendar today = Calendar.getInstance();
			int hourOfDay = today.get(Calendar.HOUR_OF_DAY);
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			Calendar checkTime = Calendar.getInstance();
			checkTime.setTime(siteInfo.lastRequestDate);
			// Query at most once a day, only between 8:00 and 22:00
			if (!checkTime.after(today) && hourOfDay >= 8 && hourOfDay < 22) {
				RequestResult.SubmitFreeWashInfo washInfo = new RequestResult.SubmitFreeWashInfo();
				washInfo.latitude = siteInfo.subscrLat;
				washInfo.longitude = siteInfo.subscrLon;
				// Asks for the first page of up to 30 results.
				washInfo.orderBy = "1";
				washInfo.pageIndex = 1;
				washInfo.pageSize = 30;

				mHttpClient.post(
						this,
						"http://api.example/mobileV3/appjson.ashx",
						DataPackage.getToadyFreeWash(washInfo),
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								// Parsing errors and HTTP failures are ignored, and nothing is
								// retried until the next start command.
								try {
									parseSubcriebeInfo(response);
								} catch (Exception e) {
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
							}
						});
			}
		}
	}

	@SuppressLint("NewApi")
	private void parseSubcriebeInfo(JSONObject json) throws KernelException,
			JSONException {
		ArrayList<RequestResult.WashItem> list = new ArrayList<RequestResult.WashItem>();
		DataParse.parseToadyFreeWash(json, list);
		// An empty result gives no notification and leaves the stored subscription untouched.
		if (list.size() != 0) {
			SubscribeInfo subscribeInfo = SubscribeInfo.getFirstSubscribeInfo();
			subscribeInfo.save();

			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent intent = new Intent(getApplicationContext(),
					ActivityMain.class);
			// The extra tells ActivityMain it was opened from this notification.
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 200, so
			// the extra is current.
			intent.putExtra("com.evritra.bi_ma_wen_android.subcriebe_user", true);
			PendingIntent pIntent = PendingIntent.getActivity(
					getApplicationContext(), 200, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notify = new Notification.Builder(
					getApplicationContext())
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(getString(R.string.today_free))
					.setContentIntent(pIntent)
					.setContentText(
							String.format("%s %s有%d%s",
									getString(R.string.today_free_1),
									subscribeInfo.subscrAddress, list.size(),
									getString(R.string.today_free_2))).build();
			// The fixed id 1 makes each new notification replace the previous one rather than
			// stack.
			manager.notify(1, notify);
		}
	}
}
