package com.evritra.bi_ma_wen_android.activitys.me;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evritra.bi_ma_wen_android.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** 我的 shows balance, points and the badges of pending on-site orders, refreshed by a pull. */
public class ProfileTest extends AccountTest {
	private static final String API = "/mobileV3/appjson.ashx?user_id=";

	/** Books an on-site maintenance the way the app's order screen does (address, car, slot); returns its id. */
	private static String bookOnSite(String uid) {
		String addr = field(server(API + uid + "&message=70012&name=Li&phone=13900000000&address=Road1"), "record_id");
		String car = field(server(API + uid + "&message=60002&car_license=A12345"), "carid");
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		String slots = server(API + uid + "&message=140005");
		String time = slots.replaceAll(".*\"date\": \"" + day + "\", \"times\": \\[\\{\"usabletime\": \"([0-9:]+)\".*", "$1");
		return field(server(API + uid + "&message=140010&baoyang_type=1&addressid=" + addr + "&carid=" + car
				+ "&service_time=" + day + "%20" + time), "orderid");
	}

	private static String field(String json, String key) {
		return json.replaceAll(".*\"" + key + "\": \"?([^,\"}]*)\"?.*", "$1");
	}

	private Callable<Boolean> shows(final Fragment me, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				View v = view(me, id);
				return v.getVisibility() == View.VISIBLE && text.equals(text(me, id));
			}
		};
	}

	@Test
	public void balancePointsAndOrderBadgesFollowTheServerOnPull() {
		String phone = login();
		final Fragment me = tab(2);
		String uid = field(server("/__test/user?account=" + phone + "&balance=88.5&point=120"), "user_id");
		String order = bookOnSite(uid);
		pull(me);
		waitFor("balance", shows(me, R.id.ID_TXT_MONEY, "余额:88.5"));
		waitFor("to confirm", shows(me, R.id.ID_TXT_NUM_QUEREN, "1"));
		assertEquals("积分:120", text(me, R.id.ID_TXT_SCORE));
		assertEquals(View.INVISIBLE, view(me, R.id.ID_TXT_NUM_XIAOFEI).getVisibility());

		server("/__test/state?order_id=" + order + "&state=1");
		// a pull while the last one still refreshes is ignored, as on the phone: pull again until it shows
		final Callable<Boolean> toVisit = shows(me, R.id.ID_TXT_NUM_XIAOFEI, "1");
		waitFor("to visit", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (toVisit.call()) {
					return true;
				}
				pull(me);
				return false;
			}
		});
		assertEquals(View.INVISIBLE, view(me, R.id.ID_TXT_NUM_QUEREN).getVisibility());
	}
}
