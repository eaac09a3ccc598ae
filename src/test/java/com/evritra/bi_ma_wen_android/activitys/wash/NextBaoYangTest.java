/*
 * Covers two pages reached from the wash home. The first test gives the logged-in user two cars
 * through the server's own commands, the second car becoming the default. It then opens the
 * 沪B54321 car's next-maintenance page from the home car list, checks the mileage, date and records
 * page, and checks that booking on-site maintenance shows a car. The second test opens the
 * air-conditioner cleaning web page. page() reads the URL a WebView loaded and fetches the same
 * path from the test server, so the content checks run on the server's answer.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentBaoyangJiance;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanHome;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class NextBaoYangTest extends WashCardSteps {

	/** The page a WebView of the screen loads, as the server answers it. */
	private String page(int webViewId) {
		// The shadow only records the last URL and does not fetch it, so the server is asked for
		// the same path and query. URL and body are joined with a newline so a single contains
		// check can cover both.
		String url = shadowOf((WebView) view(top(), webViewId)).getLastLoadedUrl();
		Uri u = Uri.parse(url);
		return url + "\n" + server(u.getEncodedPath() + "?" + u.getEncodedQuery());
	}

	@Test
	public void nextMaintenanceOfMyCarItsRecordsAndBooking() throws Exception {
		login();
		int uid = KernelManager._GetObject().getUserInfo().getUserId();
		// my car (adding one is the car form's job), through the server's own command
		server("/mobileV3/appjson.ashx?message=60002&brand_id=1&series_id=101&model_id=10102&car_buytime=2014-03&crun=12000&user_id=" + uid
				+ "&car_license=" + URLEncoder.encode("沪B54321", "UTF-8"));
		// The user has only one car at this point, so index 0 is the 沪B54321 car, and its
		// next_baoyang_date is what the page must show.
		JSONObject car = new JSONObject(server("/mobileV3/appjson.ashx?message=60001&user_id=" + uid)).getJSONArray("car_list").getJSONObject(0);
		// another car becomes the default one
		server("/mobileV3/appjson.ashx?message=60002&brand_id=2&series_id=201&model_id=20101&is_default=1&car_license=A22222&user_id=" + uid);
		FragmentWashHome home = (FragmentWashHome) tab(0);
		ListView cars = (ListView) view(home, R.id.newwash_lv);
		// Waits for the row showing 沪B54321, then taps the rl_clbyjl view inside that row.
		clickIn(row(cars, waitRow(cars, "沪B54321")), R.id.rl_clbyjl);
		NextBaoYangFragment next = waitTop(NextBaoYangFragment.class);
		// The car was added at 12000 km, and the page must show 15000.
		assertEquals("15000", text(next, R.id.tv_gongli));
		assertEquals(car.getString("next_baoyang_date"), text(next, R.id.tv_weizhangwz));

		click(next, R.id.rl_byjljjcbg);
		waitTop(FragmentBaoyangJiance.class);
		String records = page(R.id.ID_VIEW_WEB);
		// The records page is asked for this user and model 10102, the model the car was added
		// with.
		assertTrue(records, records.contains("AppUserId=" + uid + "&cmid=10102") && records.contains("保养记录"));
		mActivity.onBackPressed();
		click(waitTop(NextBaoYangFragment.class), R.id.id_btvt);
		// on-site maintenance is booked for this car
		final FragmentXingbanHome booking = waitTop(FragmentXingbanHome.class);
		waitFor("the car", new Callable<Boolean>() {
			public Boolean call() {
				// Lays out the list on every poll so its rows are created and the car model view
				// can be found.
				layout(view(booking, R.id.ID_LIST_VIEW));
				return booking.getView().findViewById(R.id.ID_TXT_CAR_MODEL) != null;
			}
		});
		assertEquals("奥迪A4L2015款 45 TFSI 个性运动型", text(booking, R.id.ID_TXT_CAR_MODEL));
	}

	@Test
	public void airConditionerCleaningPageFromTheWashHome() {
		click(tab(0), R.id.ll_ktqximage);
		click(waitTop(FragmentKongTiaoQingXi.class), R.id.iv_ktqximage);
		DiscoverWeb web = waitTop(DiscoverWeb.class);
		assertEquals("上门空调清洗", text(web, R.id.textView2));
		assertTrue(page(R.id.webView).contains("<h1>空调清洗</h1>"));
	}
}
