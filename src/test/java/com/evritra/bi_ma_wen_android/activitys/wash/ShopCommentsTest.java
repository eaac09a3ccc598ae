/*
 * Checks a discount shop's coupon page and the paging of its comments. Two fresh users each buy
 * ten cards at the shop through server commands, then finish and comment on each card. The test
 * opens the shop and checks the 精洗立减10元 coupon text. In the comments list it expects twenty
 * comments on the first page and, after the more footer, up to forty. The footer must stay
 * clickable exactly when the server reports more than forty.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.RequestResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

public class ShopCommentsTest extends WashCardSteps {

	private static JSONObject api(String query) throws Exception {
		return new JSONObject(server("/mobileV3/appjson.ashx?" + query));
	}

	/** Another user, through the server's own commands, buys ten cards of the shop, washes and comments on each. */
	private static void anotherUserCommentsTenTimes() throws Exception {
		String phone = newPhone();
		// Logs in by code: message 10003 returns the check code, which 10004 trades for the user
		// id.
		String code = api("message=10003&account=" + phone).getString("check_code");
		String uid = api("message=10004&account=" + phone + "&check_code=" + code).getString("user_id");
		for (int ticket : new int[] { 201, 202 }) {
			// Buys five of ticket 201 at 20 and five of ticket 202 at 25, ten cards in all, each
			// order paid through the test command.
			JSONObject order = api("message=90005&user_id=" + uid + "&ticket_id=" + ticket + "&buy_count=5&price=" + (ticket == 201 ? 20 : 25));
			server("/__test/pay?order_id=" + order.getString("order_id"));
		}
		JSONArray cards = api("message=90008&order_type=1&user_id=" + uid).getJSONArray("ticket_order_list");
		for (int i = 0; i < cards.length(); i++) {
			String sub = cards.getJSONObject(i).getString("sub_order_id");
			// Each sub order's state is set to 2 through the test command before its score 4
			// comment is sent.
			server("/__test/state?order_id=" + sub + "&state=2");
			api("message=80011&order_type=2&score=4&comment=%E6%B4%97%E5%BE%97%E4%B8%8D%E9%94%99%E5%93%A6&user_id=" + uid + "&sub_order_id=" + sub);
		}
	}

	private static int comments(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Counts only ShopComment items, so non-comment items such as the more footer are left
			// out.
			n += list.getAdapter().getItem(i) instanceof RequestResult.ShopComment ? 1 : 0;
		}
		return n;
	}

	@Test
	public void shopCouponAndCommentsPageByPage() throws Exception {
		anotherUserCommentsTenTimes();
		// Run twice, so at least twenty comments exist, enough for the first page's twenty.
		anotherUserCommentsTenTimes();
		FragmentWashShopDetail shop = openZheKouShop();
		ListView rows = (ListView) view(shop, R.id.ID_LIST_VIEW);
		tapRow(rows, waitRow(rows, "精洗立减10元"));
		final FragmentCoupon coupon = waitTop(FragmentCoupon.class);
		waitFor("the coupon", new Callable<Boolean>() {
			public Boolean call() {
				return text(coupon, R.id.ID_TXT_AMT).length() > 0;
			}
		});
		assertEquals("到店出示本券，精洗服务立减10元，每车限用一次。", text(coupon, R.id.ID_TXT_AMT));
		mActivity.onBackPressed();

		tapRow(rows, waitRow(rows, mActivity.getString(R.string.dian_ping)));
		final ListView list = (ListView) view(waitTop(FragmentWashShopComments.class), R.id.ID_LIST_VIEW);
		waitFor("the first page", new Callable<Boolean>() {
			public Boolean call() {
				return comments(list) == 20;
			}
		});
		// The footer is the adapter's last position, and clicking it asks for the next page.
		int last = list.getAdapter().getCount() - 1;
		assertTrue(row(list, last).performClick()); // the "more" footer
		// The second page should hold min(total, 40) comments: 25 comments show 25, and 60 show
		// 40.
		final int total = api("message=80013&shop_id=1").getInt("shop_comment_num");
		waitFor("the next page", new Callable<Boolean>() {
			public Boolean call() {
				return comments(list) == Math.min(total, 40);
			}
		});
		// The footer stays clickable exactly when more than forty comments exist.
		assertEquals(total > 40, row(list, list.getAdapter().getCount() - 1).isClickable());
	}
}
