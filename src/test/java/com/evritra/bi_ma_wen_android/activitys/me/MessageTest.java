/*
 * Drives the message list opened from the third tab's right button. The first test waits for the
 * welcome message, opens its detail page in a web view and comes back, then shares it to a friend
 * and inspects the last request recorded by WXAPIFactory. The second test gives the user a balance
 * of 20, makes twenty 1-unit withdrawals through the server API so that messages pile up, then
 * checks that the first page is shown and that clicking the footer loads the rest, with the
 * welcome message last.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentWebView;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Read my messages, open one's page, share one to a WeChat friend. */
public class MessageTest extends AccountTest {
	/**
	 * The same URL is expected both in the web view and as the shared page's URL, so a change to
	 * the message's link must update both assertions.
	 */
	private static final String PAGE = "http://www.carcare.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true";

	@Test
	public void readsOpensAndSharesAMessage() {
		login();
		click(tab(2), R.id.ID_BTN_RIGHT);
		final FragmentMyMessage messages = waitTop(FragmentMyMessage.class);
		waitFor("welcome message", new Callable<Boolean>() {
			public Boolean call() {
				// The findViewById check lets the poll return false while no content row exists
				// yet, instead of reading text from a missing view.
				return messages.getView().findViewById(R.id.ID_TXT_CONTENT) != null
						&& text(messages, R.id.ID_TXT_CONTENT).startsWith("欢迎加入！");
			}
		});

		click(messages, R.id.ID_TXT_DETAIL);
		FragmentWebView page = waitTop(FragmentWebView.class);
		// Robolectric's WebView shadow records the last URL passed to it, so no page actually has
		// to load.
		assertEquals(PAGE, shadowOf((WebView) view(page, R.id.ID_VIEW_WEB)).getLastLoadedUrl());
		click(page, R.id.ID_BTN_LEFT);
		waitTop(FragmentMyMessage.class);

		click(messages, R.id.ID_TXT_SHARE);
		click(messages, R.id.ID_BTN_SHARE_FRIEND);
		// The cast assumes the last recorded request is a send-message request; any other request
		// type makes it throw.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		// WXSceneSession is the one-to-one chat scene, which matches the share-to-friend button.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The share title must equal the message text shown in the list's first content row.
		assertEquals(text(messages, R.id.ID_TXT_CONTENT), req.message.title);
	}

	@Test
	public void moreThanAPageOfMessagesLoadsTheRestFromTheFooter() {
		loginWithBalance("20");
		int uid = KernelManager._GetObject().getUserInfo().getUserId();
		// twenty withdrawals bring twenty messages, above the welcome message: one more than a page
		for (int i = 0; i < 20; i++) {
			// Each call withdraws 1, so a balance of 20 covers exactly twenty withdrawals and
			// twenty messages.
			server("/mobileV3/appjson.ashx?message=160003&draw_type=1&draw_money=1&draw_account=a&draw_name=n&user_id=" + uid);
		}
		click(tab(2), R.id.ID_BTN_RIGHT);
		FragmentMyMessage messages = waitTop(FragmentMyMessage.class);
		final ListView list = (ListView) view(messages, R.id.ID_LIST_VIEW);
		waitFor("the first page", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes header and footer views, so they are subtracted; the
				// first page must then show exactly 39 rows.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 39;
			}
		});
		// The last adapter position is the footer. performClick returns true only if a click
		// listener ran, so this also asserts that the footer has one.
		assertTrue(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick());
		waitFor("the welcome message last, after a splitter", new Callable<Boolean>() {
			public Boolean call() {
				// last is the final non-footer position. last minus the headers equal to 40 means
				// 41 rows, one more than the first page, and that row must be the welcome message.
				int last = list.getAdapter().getCount() - list.getFooterViewsCount() - 1;
				TextView content = (TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.ID_TXT_CONTENT);
				return last - list.getHeaderViewsCount() == 40 && content != null && content.getText().toString().startsWith("欢迎加入！");
			}
		});
	}
}
