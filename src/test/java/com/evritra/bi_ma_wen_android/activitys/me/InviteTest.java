/*
 * Opens the invite row of 我的 and checks the web page's title, loaded address and visible share
 * button. It then shares through FenXiangFragment, first to a friend and then to the timeline. A
 * second test checks that the page keeps its title, address and share button after the screens are
 * rebuilt.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

/** 我的 → 邀请好友: the promotion page, shared through FenXiangFragment to a friend and the timeline. */
public class InviteTest extends AccountTest {
	/**
	 * The invite row's position in the 我的 list; changing that list's order requires changing this.
	 */
	private static final int ROW_INVITE = 11;

	/**
	 * Reads the last request handed to the share SDK's API factory, cast to a message-sending
	 * request.
	 */
	private static SendMessageToWX.Req shared() {
		return (SendMessageToWX.Req) WXAPIFactory.getLastReq();
	}

	@Test
	public void promotionPageIsSharedToFriendAndTimeline() {
		tapRow(tab(2), R.id.ID_LIST_VIEW, ROW_INVITE);
		DiscoverWeb page = waitTop(DiscoverWeb.class);
		assertEquals("邀请好友", text(page, R.id.textView2));
		assertEquals("http://www.carcare-app.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true",
				shadowOf((WebView) view(page, R.id.webView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, view(page, R.id.tv_webfx).getVisibility());

		click(page, R.id.tv_webfx);
		FenXiangFragment share = waitTop(FenXiangFragment.class);
		click(share, R.id.ID_BTN_SHARE_FRIEND);
		// The scene tells a friend chat from the timeline; the link sent is checked on its own and
		// its host differs from the loaded page's.
		assertEquals(SendMessageToWX.Req.WXSceneSession, shared().scene);
		assertEquals("http://www.carcare.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true",
				((WXWebpageObject) shared().message.mediaObject).webpageUrl);
		click(share, R.id.ID_BTN_SHARE_TIMELINE);
		// The timeline button sends a new request, which shared() now returns.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared().scene);
	}

	@Test
	public void theRebuiltPageKeepsItsTitleAddressAndShare() {
		tapRow(tab(2), R.id.ID_LIST_VIEW, ROW_INVITE);
		waitTop(DiscoverWeb.class);
		rebuild();
		// The page is looked up again after the rebuild, and the checks run on that new instance.
		DiscoverWeb page = waitTop(DiscoverWeb.class);
		assertEquals("邀请好友", text(page, R.id.textView2));
		assertEquals("http://www.carcare-app.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true",
				shadowOf((WebView) view(page, R.id.webView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, view(page, R.id.tv_webfx).getVisibility());
	}
}
