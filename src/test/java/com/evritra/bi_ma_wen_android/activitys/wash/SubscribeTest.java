/*
 * Checks subscribing to free washes at the phone's place through subscribeHere. The stored
 * subscription must keep the phone, address and latitude, and the success screen must lead to the
 * discount shop list. A form rebuilt mid-way must still subscribe.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.SubscribeInfo;

import org.junit.Test;

public class SubscribeTest extends WashCardSteps {

	@Test
	public void subscriptionAtMyPlaceIsKeptAndLeadsToDiscountShops() {
		String phone = newPhone();
		FragmentSubcriebeSuccess ok = subscribeHere(phone, false);
		SubscribeInfo saved = SubscribeInfo.getFirstSubscribeInfo();
		assertEquals(phone, saved.subscrPhone);
		assertEquals(HERE, saved.subscrAddress);
		// 31.2304 is the latitude of the default place HERE.
		assertEquals(31.2304, saved.subscrLat, 1e-6);

		click(ok, R.id.ID_BTN_ZHEKOU_WASH);
		ListView shops = (ListView) view(waitTop(FragmentZheKouList.class), R.id.ID_LIST_VIEW);
		waitRow(shops, RequestResult.WashItem.class, ZHEKOU_SHOP);
	}

	@Test
	public void aRebuiltFormKeepsMyPlaceAndStillSubscribes() {
		String phone = newPhone();
		// true rebuilds the activity while the form is showing, before the phone number is typed.
		subscribeHere(phone, true);
		assertEquals(phone, SubscribeInfo.getFirstSubscribeInfo().subscrPhone);
	}
}
