// Stand-in for the WeChat open SDK (share, pay and sign-in service): makes the IWXAPI. sendReq keeps the request (getLastReq()); a share is answered at
// once with ERR_OK by starting <package>.wxapi.WXEntryActivity, as WeChat does; a payment is not
// answered unless a test calls respond(...).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
	private static final String EXTRA_TRANSACTION = "wx_resp_transaction";
	private static BaseReq sLastReq;

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sLastReq = req;
				if (req instanceof SendMessageToWX.Req) {
					respond(context, BaseResp.ErrCode.ERR_OK, req.transaction);
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return Build.TIMELINE_SUPPORTED_SDK_INT;
			}
		};
	}

	/** The last request any IWXAPI sent (for tests). */
	public static BaseReq getLastReq() {
		return sLastReq;
	}

	/** Answers as WeChat does: starts the app's WXEntryActivity with the response as extras. */
	public static void respond(Context context, int errCode, String transaction) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_ERR_CODE, errCode);
		intent.putExtra(EXTRA_TRANSACTION, transaction);
		context.startActivity(intent);
	}
}
