package com.evritra.bi_ma_wen_android.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentWebView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Read my messages, open one's page, share one to a WeChat friend. */
public class MessageTest extends AccountTest {
	private static final String PAGE = "http://www.carcare.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true";

	@Test
	public void readsOpensAndSharesAMessage() {
		login();
		click(tab(2), R.id.ID_BTN_RIGHT);
		final FragmentMyMessage messages = waitTop(FragmentMyMessage.class);
		waitFor("welcome message", new Callable<Boolean>() {
			public Boolean call() {
				return messages.getView().findViewById(R.id.ID_TXT_CONTENT) != null
						&& text(messages, R.id.ID_TXT_CONTENT).startsWith("欢迎加入！");
			}
		});

		click(messages, R.id.ID_TXT_DETAIL);
		FragmentWebView page = waitTop(FragmentWebView.class);
		assertEquals(PAGE, shadowOf((WebView) view(page, R.id.ID_VIEW_WEB)).getLastLoadedUrl());
		click(page, R.id.ID_BTN_LEFT);
		waitTop(FragmentMyMessage.class);

		click(messages, R.id.ID_TXT_SHARE);
		click(messages, R.id.ID_BTN_SHARE_FRIEND);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(text(messages, R.id.ID_TXT_CONTENT), req.message.title);
	}
}
