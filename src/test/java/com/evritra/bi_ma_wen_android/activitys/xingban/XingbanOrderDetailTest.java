/*
 * Places an order with the default parts, sets it on the backend to the state shown as 待点评, and
 * opens its detail from the order list in OrderDetailActivity. The test checks the price, parts,
 * address and unpaid offline payment. It also checks that the comment button swaps in a
 * DiscoverWeb page and that the call button starts a dial intent with the app's phone number.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.OrderDetailActivity;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/** An on-site order's detail: state, parts, price, the survey page once it may be commented, call. */
public class XingbanOrderDetailTest extends XingbanBase {

	/**
	 * Scans the activity's fragments from the end and returns the last one with a view. A null
	 * list makes the loop start at -1 and return null, which the wait below treats as not ready.
	 */
	private Fragment detailFragment(OrderDetailActivity activity) {
		List<Fragment> all = activity.getSupportFragmentManager().getFragments();
		for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
			if (all.get(i) != null && all.get(i).getView() != null) {
				return all.get(i);
			}
		}
		return null;
	}

	@Test
	public void detailShowsStatePartsPriceTheSurveyAndCallsTheMechanic() {
		final FragmentXingbanOrderSubmit form = orderForm("沪A97531", "丰田", "卡罗拉", "2014款 1.6L CVT GL");
		newAddress(form);
		pickTomorrow(form);
		waitTop(FragmentXingbanOrderSubmit.class);
		click(form, R.id.ID_BTN_SUBMIT);
		waitFor("order placed", new Callable<Boolean>() {
			public Boolean call() {
				return form.getView().findViewById(R.id.order_number) != null;
			}
		});
		String orderId = text(form, R.id.order_number).replace("订单号：", "");
		// state=5 is the state the detail then shows as 待点评, when the comment button is tested.
		server("/__test/state?order_id=" + orderId + "&state=5");
		click(form, R.id.ID_BTN_SEE_CODE);
		clickRow(waitTop(FragmentXingbanOrderList.class), R.id.ID_LIST_VIEW, "沪A97531");

		final OrderDetailActivity activity = started(mActivity, OrderDetailActivity.class);
		waitFor("the detail", new Callable<Boolean>() {
			public Boolean call() {
				Fragment detail = detailFragment(activity);
				if (detail == null) {
					return false;
				}
				layout(detail.getView().findViewById(R.id.ID_LIST_VIEW));
				return shows(detail.getView(), "待点评", false);
			}
		});
		final Fragment detail = detailFragment(activity);
		View list = detail.getView().findViewById(R.id.ID_LIST_VIEW);
		// 288.00 is the default-parts total, also seen on the order form before any oil change.
		assertTrue(shows(list, "288.00元", false));
		assertTrue(shows(list, "曼牌机油滤清器", false));
		assertTrue(shows(list, "机油滤清器 1", true));
		assertTrue(shows(list, "壳牌 喜力 HX7 5W-40 半合成 4L", false));
		assertTrue(shows(list, "上海徐汇区漕溪北路1号", false));
		assertTrue(shows(list, "线下支付（未支付）", false));

		click(detail, R.id.bt_pingjia);
		waitFor("the survey", new Callable<Boolean>() {
			public Boolean call() {
				return detailFragment(activity) instanceof DiscoverWeb;
			}
		});
		activity.onBackPressed();
		idle();
		// The list is laid out again after returning from the survey, so the call button's row is
		// present.
		layout(list);
		assertTrue(detail.getView().findViewById(R.id.ID_BTN_TEL).performClick());
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + activity.getString(R.string.phone), dial.getData().toString());
	}
}
