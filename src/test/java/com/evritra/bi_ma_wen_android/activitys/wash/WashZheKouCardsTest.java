/*
 * Tests of a bought discount card in the card list. The first test shares the card's verify code
 * by SMS, asks for a refund and then finds the card under the refund tab marked 退款中. The second
 * test marks the card used on the server after the list has loaded, so the refund is refused and
 * the card is listed under the to-comment tab. myCards logs in, buys a card and opens the list.
 * askRefund finds the shop's row, requires it to offer 申请退款, confirms the alert and waits for the
 * request.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.RequestResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WashZheKouCardsTest extends WashCardSteps {

	private FragmentWashZheKouCardList myCards() {
		login();
		click(buyZheKouCard(), R.id.ID_LAYOUT_INFO);
		return waitTop(FragmentWashZheKouCardList.class);
	}

	private void askRefund(ListView list) {
		View row = row(list, waitRow(list, RequestResult.ZheKouWashOrder.class, ZHEKOU_SHOP));
		assertEquals("申请退款", ((TextView) row.findViewById(R.id.ID_TXT_STATE)).getText().toString());
		// Tapping the state text opens a confirm alert. The positive button sends the refund, and
		// waitLoaded holds until the answer is back.
		clickIn(row, R.id.ID_TXT_STATE);
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		waitLoaded("the refund");
	}

	@Test
	public void myDiscountCardIsSharedByTextThenRefunded() {
		FragmentWashZheKouCardList cards = myCards();
		ListView list = (ListView) view(cards, R.id.ID_LIST_VIEW);
		RequestResult.ZheKouWashOrder card = myZheKouCard(list);
		View row = row(list, waitRow(list, RequestResult.ZheKouWashOrder.class, ZHEKOU_SHOP));
		clickIn(row, R.id.ID_TXT_ZHEKOU_STATE);
		click(cards, R.id.ID_BTN_SHARE_TEXT_MESSAGE);
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(sms.getStringExtra("sms_body").contains(card.verifyCode));

		askRefund(list);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().isEmpty());
		// After a refund the tab that was showing the card has no rows left, so the card has left
		// this list.
		assertEquals(0, list.getAdapter().getCount());
		// The refund tab lists the card by its verify code with the state 退款中.
		click(cards, R.id.ID_BTN_TUIKUAN);
		View refunded = row(list, waitRow(list, card.verifyCode));
		assertEquals("退款中", ((TextView) refunded.findViewById(R.id.ID_TXT_STATE)).getText().toString());
	}

	@Test
	public void refundOfACardUsedMeanwhileIsRefused() {
		FragmentWashZheKouCardList cards = myCards();
		ListView list = (ListView) view(cards, R.id.ID_LIST_VIEW);
		RequestResult.ZheKouWashOrder card = myZheKouCard(list);
		// The card is marked used on the server only after the list loaded, so the row still
		// offers a refund that the server then refuses with 退款失败.
		server("/__test/state?order_id=" + card.subOrderId + "&state=2");
		askRefund(list);
		assertEquals("退款失败", shownAlert());
		click(cards, R.id.ID_BTN_DAIPINGJIA);
		waitRow(list, card.verifyCode);
	}
}
