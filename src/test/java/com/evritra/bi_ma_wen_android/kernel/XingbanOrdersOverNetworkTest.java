/*
 * Logs a fresh user in over the app's JSON API, saves an address and a car, books two service
 * slots from the offered dates, then checks that the order list holds exactly those two orders
 * when fetched over both plain http and https. Every request goes through post, which sends it on
 * one async client and runs the Robolectric main looper until a callback fills a one-slot result,
 * so each step finishes before the next begins. AppTest.startServer is called once, before any
 * test runs.
 */
package com.evritra.bi_ma_wen_android.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.http.AppNetWork;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's own requests reach the backend stand-in over http and https, through the hosts file and trust store. */
@RunWith(RobolectricTestRunner.class)
public class XingbanOrdersOverNetworkTest {
	private final AsyncHttpClient mHttpClient = new AsyncHttpClient();

	@BeforeClass
	public static void server() throws Exception {
		AppTest.startServer();
	}

	private JSONObject post(String url, RequestParams params) throws Exception {
		// A one-element array lets the anonymous handler pass the response back. It stays null
		// until a callback runs.
		final JSONObject[] got = new JSONObject[1];
		mHttpClient.post(RuntimeEnvironment.getApplication(), url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				got[0] = response;
			}

			// Both failure callbacks store an empty object. That ends the wait, and the error
			// check below then fails, because optInt returns -1.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
				got[0] = new JSONObject();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
				got[0] = new JSONObject();
			}
		});
		// Polls up to 1500 times with a 10 ms sleep, about 15 seconds plus looper time. Idling the
		// main looper lets the queued callbacks run. If no callback ever fires, got[0] stays null
		// and the next line throws a NullPointerException.
		for (int i = 0; i < 1500 && got[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Success is error 0. The url is the assertion message, so a failure names the endpoint
		// that failed.
		assertEquals(url, 0, got[0].optInt("error", -1));
		return got[0];
	}

	@Test
	public void orderListHoldsTheOrdersTheUserPlaced() throws Exception {
		// Must run first, because the address lookup below reads the token and user id from
		// KernelManager.
		KernelManager.init(RuntimeEnvironment.getApplication());
		String url = "http://api.example/mobileV3/appjson.ashx";
		// Builds an 11-digit number from "137" and the last eight digits of nanoTime, so each run
		// most likely gets a new user. For example, nanoTime 1234567890123 gives 13767890123.
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
		String code = post(url, DataPackage.getCheckCodeParam(phone, 10003)).getString("check_code");
		DataParse.parseLogin(post(url, DataPackage.getDynLoginParam(phone, code)));

		// A result of "1" is taken to mean the address was saved.
		assertEquals("1", new AppNetWork().submitContacter("-1", "张三", phone, "1", "021", "", "人民大道1号", "1"));
		CarInfo car = new CarInfo();
		car.setLicense("沪A" + phone.substring(6));
		RequestResult.XingbanOrderSubmit order = new RequestResult.XingbanOrderSubmit();
		order.carRecordId = post(url, DataPackage.getAddNewCar(car, "")).getString("carid");
		// Takes the first address in the list, which for a new user is the one just submitted.
		order.addressRecordId = new AppNetWork().getAddressList(KernelManager._GetObject().getUserInfo().getToken(), String.valueOf(KernelManager._GetObject().getUserInfo().getUserId())).get(0).getRecordId();
		order.baoyangType = 1;
		order.hasParts = 2;
		JSONArray days = post(url, DataPackage.getDate(null, "021", order, 1)).getJSONArray("data");
		List<String> placed = new ArrayList<String>();
		// Walks the offered days in order, booking their time slots until two orders are placed.
		// If fewer than two slots are offered in total, getJSONObject runs past the end of the
		// array and throws.
		for (int i = 0; placed.size() < 2; i++) {
			JSONObject day = days.getJSONObject(i);
			JSONArray times = day.getJSONArray("times");
			for (int j = 0; j < times.length() && placed.size() < 2; j++) {
				order.serviceTime = day.getString("date") + " " + times.getJSONObject(j).getString("usabletime");
				placed.add(post(url, XingbanDataPackage.submitOrder(order, null, null, "", "1", null)).getString("orderid"));
			}
		}

		// Both endpoints must return the same list, each holding exactly the two ids placed above.
		for (String api : new String[] { "http://api.example/mobileV3/appjson.ashx", "https://api.carwash.example/mobileV3/appjson.ashx" }) {
			List<Object> orders = new ArrayList<Object>();
			XingbanDataParse.parseOrderList(post(api, XingbanDataPackage.getOrderList()), orders);
			List<String> ids = new ArrayList<String>();
			for (Object o : orders) {
				// Each parsed entry is cast to XingbanOrderItem, so parseOrderList must fill the
				// list with that type.
				ids.add(((RequestResult.XingbanOrderItem) o).orderId);
			}
			assertEquals(api, 2, ids.size());
			assertTrue(api, ids.containsAll(placed));
		}
	}
}
