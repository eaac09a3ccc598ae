/*
 * Drives the daily free-wash notification. In the first test, a connectivity broadcast starts
 * ServiceBiMaWen on a device that has connected Wi-Fi and no mobile data. The second test makes a
 * subscription look a day old and shifts the default time zone so local time is noon. It then runs
 * the service by hand and follows the notification into the subscribed-shops screen, where the
 * subscription is cancelled. The default time zone is captured when the test object is made and
 * restored after each test.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.ActivityMain;
import com.evritra.bi_ma_wen_android.common.ServiceBiMaWen;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.SubscribeInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class NotificationTest extends WashCardSteps {
	private final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	@Test
	public void onADeviceWithoutMobileDataAConnectedWifiStartsTheDailyService() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile network info is removed and Wi-Fi is reported connected, as on a device
		// without mobile data.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Clears the services started during app startup, so the next started service is the one
		// this broadcast causes.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(ServiceBiMaWen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void dailyNotificationOpensTodaysFreeWashesAndTheSubscriptionIsCancelled() throws Exception {
		subscribeHere(newPhone(), false);
		// a day later, at noon (the service asks only once a day, between 8 and 22 h)
		SubscribeInfo saved = SubscribeInfo.getFirstSubscribeInfo();
		// Moves the last request back 24 hours, so 10:00 today becomes 10:00 yesterday; the DAO
		// update writes this to the database.
		saved.lastRequestDate = new Date(saved.lastRequestDate.getTime() - 24 * 3600 * 1000L);
		KernelManager._GetObject().getDatabaseHelper().getDao(SubscribeInfo.class).update(saved);
		// Chooses an offset that makes local time noon: at 03 UTC the zone is GMT+09:00, and at 20
		// UTC it is GMT-08:00. %+03d gives the sign and two digits.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));

		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ServiceBiMaWen.class.getName(), start.getComponent().getClassName());
		// The started intent is only recorded, not run, so the service is built from it and given
		// a start command by hand.
		Robolectric.buildService(ServiceBiMaWen.class, start).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", new Callable<Boolean>() {
			public Boolean call() {
				// Notification id 1 appears once the service's request has been answered.
				return shadowOf(nm).getNotification(1) != null;
			}
		});
		Notification note = shadowOf(nm).getNotification(1);
		String said = shadowOf(note).getContentText().toString();
		assertTrue(said, said.contains(HERE));

		// Opens the app from the notification's pending intent, as a tap would, replacing the
		// test's activity.
		mController = Robolectric.buildActivity(ActivityMain.class, shadowOf(note.contentIntent).getSavedIntent()).setup();
		mActivity = mController.get();
		FragmentWashMySubcriebe mine = waitTop(FragmentWashMySubcriebe.class);
		ListView shops = (ListView) view(mine, R.id.ID_LIST_VIEW);
		waitRow(shops, RequestResult.WashItem.class, FREE_SHOP);
		// The shop count 有N家 in the text must equal the rows on screen, so 3 rows give 有3家.
		assertTrue(said, said.contains("有" + shops.getAdapter().getCount() + "家"));

		// The right button cancels after the dialog is confirmed, and no subscription is stored
		// afterwards.
		click(mine, R.id.ID_BTN_RIGHT);
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertNull(SubscribeInfo.getFirstSubscribeInfo());
	}
}
