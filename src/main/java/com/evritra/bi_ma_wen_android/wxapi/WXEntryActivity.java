/*
 * Receives results from the WeChat SDK for share requests and shows a toast for the outcome. For
 * successful shares whose transaction carries an order prefix, it also broadcasts the order id
 * inside the app. Both onCreate and onNewIntent hand the incoming intent to the SDK, which then
 * calls onReq or onResp.
 */
package com.evritra.bi_ma_wen_android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Set in onCreate, so onNewIntent depends on onCreate having run first.
     */
    private IWXAPI mWeiXinApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeiXinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",false);
        mWeiXinApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        mWeiXinApi.handleIntent(intent, this);
        Log.i(getClass() + ".onNewIntent()", "handleIntent");
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }
    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(WXEntryActivity.this.getApplicationContext(), R.string.share_success, Toast.LENGTH_SHORT).show();
                String orderId = resp.transaction;
                Log.i("WXEntryActivity", "transaction:" + orderId);
                String str_orderId = "order_id:";
                // Only prefixed transactions trigger the broadcast: "order_id:42" becomes "42".
                // Other successful shares only show the toast.
                if(orderId.startsWith(str_orderId)){
                    orderId = orderId.substring(str_orderId.length());
                    shareOrderSuccess(orderId);
                }
                break;
            // Error codes other than the three handled here show no toast but still fall through
            // to finish.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(WXEntryActivity.this.getApplicationContext(), "分享取消", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(WXEntryActivity.this.getApplicationContext(), "分享拒绝", Toast.LENGTH_LONG).show();
                break;
        }
        // Runs for every response code, so the activity closes once the result is handled.
        finish();
    }

    //发送广播，可接收微信分享成功的事件
    private void shareOrderSuccess(String orderId){
        Log.i("WXEntryActivity", "orderId:" + orderId);
        Intent intent = new Intent("com.evritra.bi_ma_wen_android.BROADCAST_MESSAGE");
        intent.putExtra("com.evritra.bi_ma_wen_android.TYPE_BROADCAST_MSG", 1000);
        intent.putExtra("com.evritra.bi_ma_wen_android.order_id", orderId);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
