/*
 * Tests of buying discount wash cards. orderForm logs in, opens the discount list, waits for 8
 * offers and opens the offer at the given data row. It then waits for the buy button to be enabled
 * and for the order form's loading dialog to close. The first test buys two cards and pays with
 * WeChat. After the test endpoint marks the order paid and WeChat's reply arrives, it sees the
 * codes. The second test buys the per-person limit of 3, has the server mark that order paid, goes
 * back and submits again, and expects the limit toast.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ZheKouBuyTest extends WashSteps {

	/** Logged in, from the discount list: the offer at the given row, then its order form (count 1). */
	private FragmentZheKouOrderSubmit orderForm(int row) {
		login();
		click(tab(0), R.id.ID_BTN_ZHEKOU_QUAN);
		FragmentZheKouList zheKou = waitTop(FragmentZheKouList.class);
		ListView list = rows(zheKou, R.id.ID_LIST_VIEW, 8);
		// Adding the header count makes row a data index: row 0 is the first offer after any
		// header views.
		tapRow(list, list.getHeaderViewsCount() + row);
		final FragmentWashShopDetail detail = waitTop(FragmentWashShopDetail.class);
		waitFor("the offer", new Callable<Boolean>() {
			public Boolean call() {
				return view(detail, R.id.ID_BTN_BUY).isEnabled();
			}
		});
		click(detail, R.id.ID_BTN_BUY);
		FragmentZheKouOrderSubmit form = waitTop(FragmentZheKouOrderSubmit.class);
		// The form loads the buyer's account behind a dialog. The wait ends only when a dialog
		// exists and is no longer showing.
		waitFor("the buyer's account", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && !d.isShowing();
			}
		});
		return form;
	}

	private String orderId(FragmentZheKouOrderSure sure) {
		// The order id is the text left after the "订单号：" prefix is removed.
		return text(sure, R.id.ID_TXT_ORDER_ID).replace("订单号：", "");
	}

	@Test
	public void buysCardsPaysWithWeChatAndGetsTheCodesOncePaid() {
		// the nearest offer: 人民广场精洗中心 普洗, ￥25 less the app's ￥5
		FragmentZheKouOrderSubmit form = orderForm(0);
		assertEquals("人民广场精洗中心", text(form, R.id.ID_CAR_SHOP_NAME));
		click(form, R.id.ID_JIA);
		assertEquals("2", text(form, R.id.ID_BUY_NUM));
		// Two cards at ￥20 each (￥25 less the app's ￥5) give ￥40.
		assertEquals("￥40", text(form, R.id.ID_ALL_MONTY));
		click(form, R.id.ID_BTN_SUBMIT);

		FragmentZheKouOrderSure sure = waitTop(FragmentZheKouOrderSure.class);
		assertEquals("订单金额：￥40.00", text(sure, R.id.ID_TXT_AMOUNT));
		assertEquals("微信支付：￥40.00", text(sure, R.id.ID_TXT_NEED_PAY));
		String orderId = orderId(sure);
		click(sure, R.id.ID_BTN_SUBMIT);
		PayReq pay = (PayReq) WXAPIFactory.getLastReq();
		assertTrue(pay.prepayId.length() > 0);

		// WeChat has not paid: the server says so
		FragmentZheKouBuyOk ok = waitTop(FragmentZheKouBuyOk.class);
		// The payment is not yet recorded, so the buy-ok page shows error_90007 as an alert.
		assertEquals(mActivity.getString(R.string.error_90007), alert());
		// The server marks the order paid first, then respond delivers WeChat's ERR_OK reply for
		// the prepay id. That reply starts WXEntryActivity, which must be finishing right after
		// setup.
		server("/__test/pay?order_id=" + orderId);
		WXAPIFactory.respond(mActivity, BaseResp.ErrCode.ERR_OK, pay.prepayId);
		Intent back = shadowOf(mActivity.getApplication()).getNextStartedActivity();
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, back).setup().get().isFinishing());
		// Confirming the alert lets the page fetch the codes that the wait below looks for.
		answerAlert(AlertDialog.BUTTON_POSITIVE);

		final FragmentZheKouBuyOk paid = ok;
		waitFor("the codes", new Callable<Boolean>() {
			public Boolean call() {
				return text(paid, R.id.ID_TXT_WIND).length() > 0;
			}
		});
		// Expects the first code's six digits followed by "...（共2张）". The code text is also the
		// message if the match fails.
		assertTrue(text(ok, R.id.ID_TXT_WIND), text(ok, R.id.ID_TXT_WIND).matches("\\d{6}\\.\\.\\.（共2张）"));
		assertEquals("您已成功购买2张洗车卡", text(ok, R.id.ID_BUY_NUM));
	}

	@Test
	public void buyingOverTheLimitSaysHowManyEachMayBuy() {
		// 静安寺汽车美容 精洗: at most 3 a person
		FragmentZheKouOrderSubmit form = orderForm(2);
		assertEquals("静安寺汽车美容", text(form, R.id.ID_CAR_SHOP_NAME));
		click(form, R.id.ID_JIA);
		click(form, R.id.ID_JIA);
		assertEquals("3", text(form, R.id.ID_BUY_NUM));
		click(form, R.id.ID_BTN_SUBMIT);
		// The three cards are marked paid on the server so they count against the limit. Back then
		// returns to the order form, where the count is still 3.
		server("/__test/pay?order_id=" + orderId(waitTop(FragmentZheKouOrderSure.class)));
		mActivity.onBackPressed();
		idle();
		// Earlier toasts are cleared so the wait below sees only the one this submit produces.
		ShadowToast.reset();
		click(waitTop(FragmentZheKouOrderSubmit.class), R.id.ID_BTN_SUBMIT);
		waitFor("the toast", new Callable<Boolean>() {
			public Boolean call() {
				return toast() != null;
			}
		});
		assertEquals("超过限购数量，每人限购3张", toast());
	}
}
