/*
 * Robolectric tests of a claimed free wash card. One test checks that the success page, once
 * remade by the system, still shows the same card code and the free shop's name. The other reads
 * the code from the success page and finds it at the end of the card's row in the free-card list.
 * It then shares the code by SMS and by WeChat and opens the card's shop. Both tests start with
 * login and claimFreeWash, and every later check is matched against the code read from the first
 * success page.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WashCardsTest extends WashCardSteps {

	@Test
	public void aClaimedCardRemadeByTheSystemStillShowsItsCode() {
		login();
		FragmentGetFreeWashCardSuccess ok = claimFreeWash();
		FragmentGetFreeWashCardSuccess again = remade(ok);
		// The code is read from both the original and the remade fragment, so a remade page that
		// lost or changed its code fails here.
		assertEquals(text(ok, R.id.ID_TXT_WIND), text(again, R.id.ID_TXT_WIND));
		assertEquals(FREE_SHOP, text(again, R.id.ID_TXT_SHOP_NAME));
	}

	@Test
	public void myFreeWashCardIsSharedBySmsAndWeiXinAndOpensItsShop() {
		login();
		FragmentGetFreeWashCardSuccess ok = claimFreeWash();
		String code = text(ok, R.id.ID_TXT_WIND);
		click(ok, R.id.ID_LAYOUT_INFO);
		FragmentWashFreeCards cards = waitTop(FragmentWashFreeCards.class);
		ListView list = (ListView) view(cards, R.id.ID_LIST_VIEW);
		// waitRow finds the FreeWashOrder row of FREE_SHOP, and its index is reused for every
		// click on that row below.
		int at = waitRow(list, RequestResult.FreeWashOrder.class, FREE_SHOP);
		View row = row(list, at);
		assertTrue(((TextView) row.findViewById(R.id.ID_TXT_INFO)).getText().toString().endsWith(code));

		// The row's share action is clicked again before each share button, so each channel is
		// started from the row.
		clickIn(row, R.id.ID_TXT_MIAN_SHATE);
		click(cards, R.id.ID_BTN_SHARE_TEXT_MESSAGE);
		// The SMS share shows up as the next activity started on the shadowed application: an
		// ACTION_SENDTO intent whose sms_body must hold the code.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(code));

		clickIn(row, R.id.ID_TXT_MIAN_SHATE);
		click(cards, R.id.ID_BTN_SHARE_WEIXIN);
		WXMediaMessage wx = ((SendMessageToWX.Req) WXAPIFactory.getLastReq()).message;
		assertTrue(wx.description.contains(code) && wx.description.contains(FREE_SHOP));

		clickIn(row, R.id.ID_LAYOUT_SHOP);
		FragmentWashShopDetail shop = waitTop(FragmentWashShopDetail.class);
		assertEquals(FREE_SHOP, text(shop, R.id.ID_TXT_TITLE));
		// The shop detail is taken as loaded once one of its rows shows this address.
		waitRow((ListView) view(shop, R.id.ID_LIST_VIEW), "上海市静安区华山路120号");
	}
}
