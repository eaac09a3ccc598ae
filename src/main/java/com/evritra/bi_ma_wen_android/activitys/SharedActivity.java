/*
 * Lets the user share a web link to WeChat, either into a chat or onto the timeline. onCreate
 * reads an optional "url" extra, registers the WeChat API and wires the two buttons. onClick turns
 * the pressed button into a local scene code for sendWxUrl. sendWxUrl builds a webpage message
 * with a fixed title, description and PNG thumbnail, tags it with a time-based transaction id and
 * sends it through the registered api.
 */
package com.evritra.bi_ma_wen_android.activitys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class SharedActivity extends BaseActivity implements
		View.OnClickListener {
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	private String mNoLoginedToken;
	/**
	 * Local scene codes passed from onClick to sendWxUrl; only the session value is tested there.
	 */
	private static final int WXSceneSession = 0;
	
	private static final int WXSceneTimeline = 1;

	private IWXAPI mWinXinApi;
	
	/**
	 * Null when the launching intent has no "url" extra; sendWxUrl then falls back to a fixed
	 * link.
	 */
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fenxiang_pager);
		url = getIntent().getStringExtra("url");
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		findViewById(R.id.ID_BTN_SHARE_FRIEND)
				.setOnClickListener(this);
		findViewById(R.id.ID_BTN_SHARE_TIMELINE)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The two checks are independent, and a view id matches at most one of them.
		if (v.getId() == R.id.ID_BTN_SHARE_FRIEND) {
		
			sendWxUrl(WXSceneSession);
		}

		if (v.getId() == R.id.ID_BTN_SHARE_TIMELINE) {
			sendWxUrl(WXSceneTimeline);
		}

	}

	/*
	 * 发送到微信
	 */
	public void sendWxUrl(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		// Only null falls back to the fixed link; any other string, empty included, is sent as
		// given.
		if(url != null){
			webpage.webpageUrl = url;
		}else{
			webpage.webpageUrl = "http://www.carcare.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true";
		}

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "(仅限上海)安途专业上门保养，火热促销中！";
		msg.description = "安途养车网";
		// The drawable is decoded at full size and then compressed to PNG as the message
		// thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.home_zhijiao);
		msg.thumbData = bmpToByteArray(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives "webpage" followed by the current milliseconds, so requests sent in different
		// milliseconds get different ids.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Any scene other than the session code, not just the timeline code, is sent to the
		// timeline.
		if (scene == WXSceneSession) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		api.sendReq(req);
	}

	/**
	 * 分享到微信需要
	 */
	private String buildTransaction(String type) {
		// A null type yields only the millisecond count; otherwise the type is prefixed, e.g.
		// "webpage" and 1234 give "webpage1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private static byte[] bmpToByteArray(Bitmap bmp) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		// The bytes are copied out before close, and closing a ByteArrayOutputStream leaves them
		// intact.
		byte[] result = os.toByteArray();
		try {
			os.close();

		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

}
