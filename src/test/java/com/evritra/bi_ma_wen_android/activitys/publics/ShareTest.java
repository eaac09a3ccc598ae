/*
 * Checks the invitation share page, which opens from the third tab's 邀请好友 row through a web page's
 * share button. Each share button sends WeChat a request, read back through WXAPIFactory's last
 * recorded request, and the test checks its scene, title, link and thumbnail. WeChat's answer
 * arrives as the next started activity. answer() builds WXEntryActivity from that intent and
 * returns the toast the app shows, and both tests reach the page through openShare().
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;
import com.evritra.bi_ma_wen_android.activitys.me.FenXiangFragment;
import com.evritra.bi_ma_wen_android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShareTest extends AppTest {
	private static final String LINK = "http://www.carcare.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true";

	/** 我的 → 邀请好友 → 分享 → friend / timeline: WeChat gets the title and link, its answer comes back. */
	@Test
	public void sharePageReachesWeChatAndTheAnswerComesBack() {
		FenXiangFragment share = openShare();
		click(share, R.id.ID_BTN_SHARE_FRIEND);
		// This is the request the app sent last; each click replaces it, so the timeline checks
		// further down read the second share.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.title, req.message.title.startsWith("(仅限上海)") && req.message.title.contains("上门保养"));
		assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		// The send leaves a started WXEntryActivity intent that carries the success answer.
		// answer() takes it off the queue, so the timeline share's answer is the next one read.
		assertEquals("分享成功", answer(shadowOf(app()).getNextStartedActivity()));

		click(share, R.id.ID_BTN_SHARE_TIMELINE);
		req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("分享成功", answer(shadowOf(app()).getNextStartedActivity()));
	}

	/** The user cancels in WeChat: the app says so. */
	@Test
	public void cancelledShareIsReported() {
		click(openShare(), R.id.ID_BTN_SHARE_FRIEND);
		// Drops the automatic success answer to this send, so the only answer left in the queue is
		// the cancel replayed next.
		shadowOf(app()).getNextStartedActivity();
		// Replays WeChat's answer for the same transaction, this time with the user-cancel code.
		WXAPIFactory.respond(app(), BaseResp.ErrCode.ERR_USER_CANCEL, WXAPIFactory.getLastReq().transaction);
		assertEquals("分享取消", answer(shadowOf(app()).getNextStartedActivity()));
	}

	private FenXiangFragment openShare() {
		clickRow(tab(2), R.id.ID_LIST_VIEW, "邀请好友");
		click(waitTop(DiscoverWeb.class), R.id.tv_webfx);
		return waitTop(FenXiangFragment.class);
	}

	/** WeChat's answer, started as WXEntryActivity; returns what the app tells the user. */
	private String answer(Intent fromWeChat) {
		// The answer must target WXEntryActivity. setup() runs its lifecycle, which handles the
		// answer and finishes the activity.
		assertEquals(WXEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
		assertTrue(entry.isFinishing());
		return toast();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
