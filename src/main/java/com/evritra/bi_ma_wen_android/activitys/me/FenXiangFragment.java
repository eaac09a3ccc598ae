/*
 * Shares a web page link to WeChat, either into a chat or onto the timeline. onCreateView builds
 * and registers the WeChat API handle and wires the two share buttons. onClick maps each button to
 * a scene flag and calls sendWxUrl. sendWxUrl assembles a WXWebpageObject and a WXMediaMessage
 * with title, description and PNG thumbnail, then sends the request. Callers may set url, titleStr
 * and redLogo before a share, and any left unset fall back to built-in defaults.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class FenXiangFragment extends BaseFragment implements View.OnClickListener {

	
	/**
	 * These are local scene flags passed to sendWxUrl; only 0 is tested, so any other value shares
	 * to the timeline.
	 */
	private static final int WXSceneSession = 0;   //聊天界面
	private static final int WXSceneTimeline = 1;  //朋友圈 
	private IWXAPI api;
	private String url;
	public String titleStr;
    /**
     * Drawable resource id for the thumbnail; 0 means home_zhijiao is used.
     */
    public int redLogo;
    
    
    public FenXiangFragment(){
	}

    /**
     * A url given here overrides the default link; the no-argument constructor leaves it null.
     */
    public FenXiangFragment(String url){
		this.url=url;
	}
    
    
    
	private String mNoLoginedToken;
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	
		mRootView = inflater.inflate(R.layout.fenxiang_pager, container, false);
		// api is created per view, so sendWxUrl needs onCreateView to have run first or api is
		// still null.
		api = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER", true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");

		mRootView.findViewById(R.id.ID_BTN_SHARE_FRIEND).setOnClickListener(this);
		mRootView.findViewById(R.id.ID_BTN_SHARE_TIMELINE).setOnClickListener(this);

		return mRootView;
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	private IWXAPI mWinXinApi;

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ID_BTN_SHARE_FRIEND){
			sendWxUrl(WXSceneSession);
		}
		if(v.getId() == R.id.ID_BTN_SHARE_TIMELINE){
			sendWxUrl(WXSceneTimeline);
		}
	}
	
	
	
	
	
	
	   public void sendWxUrl(int flag) {
			WXWebpageObject webpage = new WXWebpageObject();
			if (url!=null) {
				 webpage.webpageUrl = url;
			}else{
				webpage.webpageUrl="http://www.carcare.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true";
			}
		        WXMediaMessage msg = new WXMediaMessage(webpage);
		        if (titleStr!=null) {
					msg.title=titleStr;
				}else{
		        msg.title = "(仅限上海)安途专业上门保养，火热促销中！";
				}
		        msg.description = "安途养车网";
		        Bitmap thumb; 
		        if (redLogo==0) {
		        	 thumb = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.home_zhijiao);
				}else{
					 thumb= BitmapFactory.decodeResource(getActivity().getResources(), redLogo);
				}
		      
		        // The thumbnail is the whole decoded drawable as PNG bytes, with no resizing.
		        msg.thumbData = bmpToByteArray(thumb);
		        SendMessageToWX.Req req = new SendMessageToWX.Req();
		        req.transaction = buildTransaction("webpage");
		        req.message=msg;
		        if (flag==WXSceneSession) {
		            req.scene = SendMessageToWX.Req.WXSceneSession;			
				}else{
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}
		        api.sendReq(req);
		}
	   
	   
	
	private String buildTransaction(final String type) {
			// A null type yields just the millisecond count; otherwise the count is appended, as
			// in "webpage" followed by the time, so each request gets its own transaction.
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}	
	 
	 
	 
	 
	 /* Bitmap-->byte[] */
	 
	 private static byte[] bmpToByteArray(Bitmap bmp) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
	        // PNG is lossless, so the quality value 100 has no effect; the bytes are read before
	        // close, so a failing close only logs.
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			byte[] result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}


	
}
