/*
 * Tests the order list opened from the account page, using orders created straight through the API
 * rather than the form. placeOrder() logs in and creates a car and an address once per test
 * instance. submitOrder() posts XingbanDataPackage.submitOrder's parameters with a synchronous
 * client and returns the order id. Backend calls then set order states, waitStates() compares each
 * row's state top to bottom with the expected ones, and cancelInDetail() builds the
 * OrderDetailActivity the list started and drives its cancel dialog.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.OrderDetailActivity;
import com.evritra.bi_ma_wen_android.activitys.me.AccountJobsTest;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.kernel.XingbanDataPackage;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class XingbanOrderListTest extends AccountJobsTest {
	private static final String API = "http://api.example/mobileV3/appjson.ashx";
	/**
	 * Car and address record ids from the first placeOrder() call. JUnit makes a new instance for
	 * each test, so each test logs in and creates them once.
	 */
	private String mCar;
	private String mAddr;

	@Test
	public void listsMyOrdersByStateAndCancelsOneInTheDetail() throws Exception {
		String first = placeOrder(1);
		placeOrder(2);
		// Only the first order is moved to state 1, shown as 待确认. The second keeps the state it
		// was placed with, shown as 待上门.
		server("/__test/state?state=1&order_id=" + first);

		meRow(1000);
		final FragmentXingbanOrderList list = waitTop(FragmentXingbanOrderList.class);
		waitStates(list, "待确认", "待上门");
		click(list, R.id.ll_queren);
		waitStates(list, "待确认");
		click(list, R.id.ll_shangmen);
		waitStates(list, "待上门");
		click(list, R.id.ll_quanbu);
		waitStates(list, "待确认", "待上门");

		// the newest order in its detail: cancel it
		((ListView) view(list, R.id.ID_LIST_VIEW)).performItemClick(null, 1, 1);
		// The list opens the detail for a result with request code 3, and that result is fed back
		// by hand below.
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		OrderDetailActivity detail = cancelInDetail(started.intent, "待确认", "已取消");
		assertEquals("订单已取消", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		detail.finish();
		// Delivering RESULT_OK makes the list show the cancelled order, still above the other one.
		shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitStates(list, "已取消", "待上门");
	}

	@Test
	public void refusesToCancelAnOrderAlreadyServed() throws Exception {
		server("/__test/state?state=5&order_id=" + placeOrder(1));
		meRow(1000);
		FragmentXingbanOrderList list = waitTop(FragmentXingbanOrderList.class);
		waitStates(list, "待点评");
		((ListView) view(list, R.id.ID_LIST_VIEW)).performItemClick(null, 1, 1);
		// With after null, cancelInDetail() only waits for the state and confirms. The refusal is
		// expected as the error_20003 toast.
		cancelInDetail(shadowOf(mActivity).getNextStartedActivityForResult().intent, "待点评", null);
		waitFor("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return mActivity.getString(R.string.error_20003).equals(toast());
			}
		});
	}

	/** Opens the detail the list started, waits for the state, cancels; waits for the new state if any. */
	private OrderDetailActivity cancelInDetail(Intent intent, final String state, final String after) {
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		waitFor("detail", new Callable<Boolean>() {
			public Boolean call() {
				return texts(detail.findViewById(R.id.ID_LIST_VIEW)).contains(state);
			}
		});
		detail.findViewById(R.id.ID_BTN_CANCEL).performClick();
		// Cancelling asks for confirmation, so the dialog's positive button must be pressed before
		// any state change.
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		if (after != null) {
			waitFor("cancelled detail", new Callable<Boolean>() {
				public Boolean call() {
					return texts(detail.findViewById(R.id.ID_LIST_VIEW)).contains(after);
				}
			});
		}
		return detail;
	}

	/** Logs in a new user with a car and an address the first time, then places an on-site order. */
	private String placeOrder(int type) throws Exception {
		// The login and the records are made only on the first call, so both orders of a test
		// share one car and one address.
		if (mCar == null) {
			login();
			String uid = "&user_id=" + KernelManager._GetObject().getUserInfo().getUserId();
			mCar = new JSONObject(server("/mobileV3/appjson.ashx?message=60005&car_id=0&brand_id=1&series_id=101&model_id=10101&car_license="
					+ URLEncoder.encode("沪C12345", "UTF-8") + uid)).getString("carid");
			mAddr = new JSONObject(server("/mobileV3/appjson.ashx?message=70012&record_id=-1&name=Li&phone=13900000000&city_id=021&dist_id=2101&address=A1"
					+ uid)).getString("record_id");
		}
		return submitOrder(mCar, mAddr, type);
	}

	/** Places an on-site order through the app's own request (XingbanDataPackage.submitOrder). */
	private String submitOrder(String car, String addr, int type) throws Exception {
		RequestResult.XingbanOrderSubmit order = new RequestResult.XingbanOrderSubmit();
		order.carRecordId = car;
		order.addressRecordId = addr;
		order.baoyangType = type;
		order.hasParts = 1;
		JSONArray days = new JSONObject(server("/mobileV3/appjson.ashx?message=140005")).getJSONArray("data");
		// Uses the last day offered, and type picks the slot from the end: with 8 times, type 1
		// takes index 7 and type 2 index 6, so the two orders get different slots. A day with
		// fewer times than type throws JSONException.
		JSONObject day = days.getJSONObject(days.length() - 1);
		JSONArray times = day.getJSONArray("times");
		order.serviceTime = day.getString("date") + " " + times.getJSONObject(times.length() - type).getString("usabletime");
		// The handler writes into a one-element array because the anonymous class can only capture
		// final locals. SyncHttpClient finishes the request before post() returns, so id[0] is set
		// by then, and it stays null if onSuccess never runs.
		final String[] id = new String[1];
		new SyncHttpClient().post(API, XingbanDataPackage.submitOrder(order, null, null, "", "1", null),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int status, Header[] headers, JSONObject json) {
						id[0] = json.optString("orderid");
					}
				});
		return id[0];
	}

	private void waitStates(final FragmentXingbanOrderList list, final String... states) {
		waitFor(Arrays.toString(states), new Callable<Boolean>() {
			public Boolean call() {
				// Keeps polling until the list is on top and its row states equal the expected
				// ones in order. An extra or missing row keeps it waiting.
				return list == top() && Arrays.asList(states).equals(states(list));
			}
		});
	}

	/** The state shown on each order row, top to bottom. */
	private List<String> states(Fragment list) {
		ListView lv = (ListView) view(list, R.id.ID_LIST_VIEW);
		ListAdapter adapter = lv.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only rows of view type 0 are read as order rows carrying a state text.
			if (adapter.getItemViewType(i) == 0) {
				View row = adapter.getView(i, null, lv);
				out.add(((TextView) row.findViewById(R.id.ID_TXT_STATE)).getText().toString());
			}
		}
		return out;
	}

	/** The texts of all rows of a list. */
	private static List<String> texts(View listView) {
		ListView lv = (ListView) listView;
		List<String> out = new ArrayList<String>();
		// A missing list or adapter yields an empty result, so the waits in cancelInDetail()
		// simply poll again.
		for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItemViewType(i) >= 0) {
				collect(lv.getAdapter().getView(i, null, lv), out);
			}
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Walks the row depth first and adds every TextView's text, so a state anywhere in the row
		// is found.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
