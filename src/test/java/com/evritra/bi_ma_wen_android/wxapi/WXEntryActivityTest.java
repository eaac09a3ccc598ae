/*
 * Checks how WXEntryActivity handles a WeChat answer. The answer helper fakes the reply through
 * WXAPIFactory.respond, builds the activity from the intent that call started, checks that the
 * activity finishes itself, and returns the broadcasts sent meanwhile. A successful share whose
 * transaction carries an order id must produce exactly one broadcast with that id, and a cancelled
 * share none.
 */
package com.evritra.bi_ma_wen_android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	private List<Intent> answer(int errCode, String transaction) {
		Application app = RuntimeEnvironment.getApplication();
		WXAPIFactory.respond(app, errCode, transaction);
		// respond only starts an intent on the shadowed application, so the activity has to be
		// built and run here from that recorded intent.
		Intent fromWeiXin = shadowOf(app).getNextStartedActivity();
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeiXin).setup().get();
		assertTrue(activity.isFinishing());
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void sharedOrderIsBroadcastWithItsId() {
		// The transaction "order_id:42" must come out as the string "42" in the broadcast extra.
		List<Intent> sent = answer(BaseResp.ErrCode.ERR_OK, "order_id:42");
		assertEquals(1, sent.size());
		Intent msg = sent.get(0);
		assertEquals("com.evritra.bi_ma_wen_android.BROADCAST_MESSAGE", msg.getAction());
		assertEquals(1000, msg.getIntExtra("com.evritra.bi_ma_wen_android.TYPE_BROADCAST_MSG", 0));
		assertEquals("42", msg.getStringExtra("com.evritra.bi_ma_wen_android.order_id"));
	}

	@Test
	public void cancelledShareBroadcastsNothing() {
		assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL, "order_id:42").isEmpty());
	}
}
