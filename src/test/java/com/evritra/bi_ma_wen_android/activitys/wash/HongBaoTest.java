/*
 * Follows a claimed free-wash card into a WeChat share and the red packet it earns. After login it
 * claims the first free shop's card and presses share. It then waits for a request whose
 * transaction names the order and checks that the shared link carries that order id. WeChat's
 * answer is replayed through WXEntryActivity, and the red packet screen that opens is compared
 * with the user's packet list fetched straight from the server.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class HongBaoTest extends WashSteps {

	@Test
	public void sharingAClaimedCardOnWeChatGivesARedPacket() throws Exception {
		login();
		click(tab(0), R.id.ID_BTN_FREE_QUAN);
		FragmentMianFeiShops shops = waitTop(FragmentMianFeiShops.class);
		ListView list = rows(shops, R.id.ID_LIST_VIEW, 1);
		tapRow(list, list.getHeaderViewsCount());
		final FragmentWashShopDetail detail = waitTop(FragmentWashShopDetail.class);
		waitFor("the shop", new Callable<Boolean>() {
			public Boolean call() {
				return view(detail, R.id.ID_BTN_GET_WASH_CARD).isEnabled();
			}
		});
		click(detail, R.id.ID_BTN_GET_WASH_CARD);
		FragmentGetFreeWashCardSuccess claimed = waitTop(FragmentGetFreeWashCardSuccess.class);
		click(claimed, R.id.ID_BTN_SHARE);
		waitFor("the share", new Callable<Boolean>() {
			public Boolean call() {
				// The share is sent asynchronously, so the wait ends only on a SendMessageToWX
				// request whose transaction starts with order_id:.
				return WXAPIFactory.getLastReq() instanceof SendMessageToWX.Req
						&& WXAPIFactory.getLastReq().transaction.startsWith("order_id:");
			}
		});
		SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		// Strips the prefix, so order_id:123 gives 123, which the shared link must end with.
		String orderId = share.transaction.substring("order_id:".length());
		assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl.endsWith("HongBaoShare.aspx?orderid=" + orderId));

		// WeChat answers: WXEntryActivity tells ActivityMain, which opens the red packet
		Intent back = shadowOf(mActivity.getApplication()).getNextStartedActivity();
		// setup() runs the entry activity's lifecycle, so the answer in the intent is handled.
		Robolectric.buildActivity(WXEntryActivity.class, back).setup();
		final FragmentLingHB hongBao = waitTop(FragmentLingHB.class);
		// The amount is filled in after a server load; while its text is empty, the screen is not
		// ready.
		waitFor("the amount", new Callable<Boolean>() {
			public Boolean call() {
				return text(hongBao, R.id.ID_NEW_MONEY_HB).length() > 0;
			}
		});
		// Asks the server directly for this user's packets with message 90011, which gives the
		// expected values.
		JSONObject mine = new JSONObject(server("/mobileV3/appjson.ashx?message=90011&user_id="
				+ KernelManager._GetObject().getUserInfo().getUserId()));
		JSONObject packet = mine.getJSONArray("hongBaoList").getJSONObject(0);
		// Money shows as ￥ with two decimals, so 3.5 shows as ￥3.50.
		assertEquals(String.format("￥%.2f", packet.getDouble("money")), text(hongBao, R.id.ID_NEW_MONEY_HB));
		assertTrue(text(hongBao, R.id.ID_HB_TIME).endsWith(packet.getString("end_date")));
		assertTrue(text(hongBao, R.id.ID_HB_ALL_MONEY).endsWith(String.format("￥%.2f", packet.getDouble("money"))));
		// Exactly one packet exists for this user, so index 0 above is the one just earned.
		assertEquals(1, mine.getInt("hongBao_count"));
	}
}
