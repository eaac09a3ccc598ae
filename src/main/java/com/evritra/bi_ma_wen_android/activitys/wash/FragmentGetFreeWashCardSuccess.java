/*
 * Shows a free wash card the user has just received: the shop name, the card's verify code, and
 * its date range with any notes. It also offers navigation to other screens and a share action.
 * create stores the shop name and card both in fields and in the fragment arguments, and
 * onCreateView fills the views from them. onCreateView also builds the progress dialog and HTTP
 * client that getWeiXinShareInfo uses, so a share click only works once the view exists. Sharing
 * posts a request and shares the returned link; on a parse error or network failure it shares a
 * fixed link built from string resources instead. onDestroyView cancels requests, closes the
 * dialog and, when this screen is being removed, unwinds the back-stack entries tagged with the
 * shared order tag.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentGetFreeWashCardSuccess extends BaseFragment implements View.OnClickListener{

	/**
	 * Fields are set here and kept in the arguments for a rebuilt screen. cardInfo must be
	 * non-null because onCreateView reads its fields directly.
	 */
	public static FragmentGetFreeWashCardSuccess create(String shopName, RequestResult.FreeWashOrderDetail cardInfo){
		FragmentGetFreeWashCardSuccess fragmentGetFreeWashCardSuccess = new FragmentGetFreeWashCardSuccess();
		fragmentGetFreeWashCardSuccess.mShopName = shopName;
		fragmentGetFreeWashCardSuccess.mCardInfo = cardInfo;
		Bundle args = new Bundle();
		args.putString("shopName", shopName);
		args.putSerializable("cardInfo", cardInfo);
		fragmentGetFreeWashCardSuccess.setArguments(args);
		return fragmentGetFreeWashCardSuccess;
	}
	
	/**
	 * Filled by create, or read back from the arguments in onCreateView.
	 */
	private String mShopName;
	private RequestResult.FreeWashOrderDetail mCardInfo;
	
	/**
	 * Created in onCreateView, shown and dismissed around the share request, and released in
	 * onDestroyView.
	 */
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment built without create, for example one re-created by the framework, has empty
		// fields, so both values are read back from the arguments that create stored.
		if (mCardInfo == null && getArguments() != null) {
			mShopName = getArguments().getString("shopName");
			mCardInfo = (RequestResult.FreeWashOrderDetail) getArguments().getSerializable("cardInfo");
		}
		View view = inflater.inflate(R.layout.fragment_get_free_washcard_success, container, false);

		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		// Back press can close this dialog, but the request is not cancelled then, so its callback
		// still runs and starts a share.
		mProgressDag.setCancelable(true);
		mHttpClient = new AsyncHttpClient();
		

		TextView txtViewTitle = (TextView) view.findViewById(R.id.ID_TXT_TITLE);
		txtViewTitle.setText(R.string.get_free_ok);
		
		Button btnRight = (Button) view.findViewById(R.id.ID_BTN_RIGHT);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.home);
		btnRight.setOnClickListener(this);
		
		TextView txtViewShopName = (TextView) view.findViewById(R.id.ID_TXT_SHOP_NAME);
		txtViewShopName.setText(mShopName);
		
		TextView txtViewWind = (TextView) view.findViewById(R.id.ID_TXT_WIND);
		txtViewWind.setText(mCardInfo.verifyCode);
		
		StringBuilder buffer = new StringBuilder();
		TextView txtViewTrial = (TextView) view.findViewById(R.id.ID_TXT_TRIAL);
		// For start "S", end "E", washNote "W" and an empty dateNote, the text becomes "S至E"
		// followed by a line "W". Each note gets its own line only when it is non-null and
		// non-empty.
		buffer.append(String.format("%s至%s", mCardInfo.startDate, mCardInfo.endDate));
		if(mCardInfo.washNote != null && mCardInfo.washNote.length() > 0){
			buffer.append("\n").append(mCardInfo.washNote);
		}
		if(mCardInfo.dateNote != null && mCardInfo.dateNote.length() > 0){
			buffer.append("\n").append(mCardInfo.dateNote);
		}
		txtViewTrial.setText(buffer.toString());
		
		// The whole info area is clickable and opens the card list, in the same way as the other
		// add transactions.
		view.findViewById(R.id.ID_LAYOUT_INFO).setOnClickListener(this);
		view.findViewById(R.id.ID_BTN_SHARE).setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels any share request still in flight and closes its dialog before the view goes
		// away.
		mHttpClient.cancelAllRequests(true);
		mProgressDag.dismiss();
		// This pops every entry down to and including the one tagged
		// "com.evritra.bi_ma_wen_android.order_fragmen", the tag the add transactions in onClick use.
		// If no entry carries that tag, nothing is popped. Nothing is popped unless this screen is being removed.
		if (isRemoving()) {
			getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen", 
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	public void onClick(View view) {
		// Popping removes this screen, and its onDestroyView then pops the tagged entries as well.
		if(R.id.ID_BTN_RIGHT == view.getId()){
			getFragmentManager().popBackStack();
		}else if(R.id.ID_BTN_ZHEKOU_WASH == view.getId()){
			getFragmentManager().beginTransaction()
						
							.add(R.id.container, FragmentZheKouList.create(1, null))
							.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
							.commit();
			
		} else if (R.id.ID_BTN_SHARE == view.getId()) {// 分享
			
			// The request is made only when the share target supports it. Otherwise the user sees
			// a short toast and no request is sent.
			if (KernelManager._GetObject().isWeiXinSupportTimeLine()) {
				getWeiXinShareInfo();
			} else {
				Toast.makeText(getActivity(), R.string.weixin_not_support, Toast.LENGTH_SHORT).show();
			}
		} else if (R.id.ID_LAYOUT_INFO == view.getId()) {
		
			// add, not replace, keeps this screen underneath. The tag lets onDestroyView pop back
			// past the screens added from here.
			getFragmentManager().beginTransaction()
					.add(R.id.container, FragmentWashFreeCards.create(null))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		}
	}
	
	
	
	private void getWeiXinShareInfo(){
		// The dialog is shown before the post and dismissed in each of the three callbacks.
		mProgressDag.show();
		mHttpClient.post(getActivity(), 
				"https://api.carwash.example/mobileV3/appjson.ashx",
				DataPackage.getShare(), 
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						mProgressDag.dismiss();
						// Any exception from parsing or from the share call falls back to the same
						// fixed link used on network failure, so the user still gets a share.
						try{
							RequestResult.WeiXinShareInfo weiXinInfo = DataParse.parseShare(response);
							KernelManager._GetObject().shareWeiXinLinkMessage(weiXinInfo.bmwShareUrl, 
									weiXinInfo.bmwShareTitle, weiXinInfo.bmwContent, mCardInfo.orderId,
									R.drawable.hongbao_xiao);
						}catch(Exception ex){
							KernelManager._GetObject().shareWeiXinLinkMessage(
					        		"http://share.carwash.example/App/weixin/HongBaoShare.aspx?orderid=", 
									getString(R.string.hong_bao_title), getString(R.string.hong_bao_info),
									mCardInfo.orderId, R.drawable.hongbao_xiao);
						}
				       
					}
					
					// JsonHttpResponseHandler calls this overload when the error body is JSON and
					// the one below when it is plain text. Both take the same fallback path.
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
						mProgressDag.dismiss();
						KernelManager._GetObject().shareWeiXinLinkMessage(
				        		"http://share.carwash.example/App/weixin/HongBaoShare.aspx?orderid=", 
								getString(R.string.hong_bao_title), getString(R.string.hong_bao_info),
								mCardInfo.orderId, R.drawable.hongbao_xiao);
					}

					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						mProgressDag.dismiss();
						KernelManager._GetObject().shareWeiXinLinkMessage(
								"http://share.carwash.example/App/weixin/HongBaoShare.aspx?orderid=", 
								getString(R.string.hong_bao_title), getString(R.string.hong_bao_info),
								mCardInfo.orderId, R.drawable.hongbao_xiao);
					}
		        });
	}
}
