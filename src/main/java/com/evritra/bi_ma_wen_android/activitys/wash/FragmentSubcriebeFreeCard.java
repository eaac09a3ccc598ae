/*
 * Lets the user book a free car wash at the site described by a SubscribeInfo. The view shows a
 * sentence with the site address highlighted in blue, plus a note whose text depends on mCardOver.
 * Pressing subscribe fills the site record with the entered phone and the current user, saves it,
 * and posts a request with its coordinates and phone. A progress dialog covers the request: each
 * response handler dismisses it, and any dismissal cancels the requests left on the shared client.
 * A zero error code opens the success screen; every other outcome shows a toast through
 * networkError.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.SubscribeInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户当前站点,可以进行免费洗车的预约
 */
public class FragmentSubcriebeFreeCard extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener {
	private ProgressDialog mProgressDag;
	private SubscribeInfo mUserSite;
	private boolean mCardOver;
	private AsyncHttpClient mHttpClient;
	/**
	 * Values go both into fields and into the arguments bundle. The fields serve this instance,
	 * and the bundle lets an instance the system recreates restore them in onCreateView.
	 */
	public static FragmentSubcriebeFreeCard create(SubscribeInfo one,boolean cardOver) {
		FragmentSubcriebeFreeCard fragment = new FragmentSubcriebeFreeCard();
		fragment.mUserSite = one;
		fragment.mCardOver = cardOver;
		Bundle args = new Bundle();
		args.putSerializable("userSite", one);
		args.putBoolean("cardOver", cardOver);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores only when the fields are empty, as happens after the system rebuilds the
		// fragment through its no-argument constructor.
		if (mUserSite == null && getArguments() != null) {
			mUserSite = (SubscribeInfo) getArguments().getSerializable("userSite");
			mCardOver = getArguments().getBoolean("cardOver");
		}
		View rootView = inflater.inflate(R.layout.fragment_subscribe_wash_card, container, false);
		mHttpClient = new AsyncHttpClient();
		TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(R.string.ding_yue);
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		rootView.findViewById(R.id.ID_BTN_SUBSCRIBE).setOnClickListener(this);
		
		TextView txTextView = (TextView)rootView.findViewById(R.id.ID_TXT_INFO);
		String subscription1 = getString(R.string.today_free_over_1);
		String subscription2 = getString(R.string.today_free_over_2);
		// The span bounds cover exactly the address between the two text parts. With a 5-character
		// prefix and an 8-character address, the blue span runs from 5 to 13, end exclusive.
		int index1 = subscription1.length();
		int index2 = index1+mUserSite.subscrAddress.length();
		SpannableString spanString = new SpannableString(String.format("%s%s%s", subscription1
				,mUserSite.subscrAddress,subscription2));
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_blue)), index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txTextView.setText(spanString);
		
		TextView txTextView1 = (TextView)rootView.findViewById(R.id.ID_TXT_INFO_1);
		if(mCardOver){
			txTextView1.setText(R.string.today_free_over);
		}else{
			txTextView1.setText(R.string.today_free_over_3);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels requests still pending on this fragment's client once its view is gone.
		mHttpClient.cancelAllRequests(true);
	}
	
	/**
	 * Maps the code to a message through KernelManager.getErrorMsg. Any exception while building
	 * or showing the toast is ignored.
	 */
	public void networkError(int error) {
		try {
			Toast.makeText(getActivity(),KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// Runs on every dismissal, including those made by the response handlers, and cancels all
		// requests on mHttpClient.
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public void onClick(View arg0) {
		if(R.id.ID_BTN_SUBSCRIBE == arg0.getId()){	//提交预约
			EditText editText = (EditText)getView().findViewById(R.id.ID_EDIT_PHONE_NUM);
			mProgressDag.show();
			// When a stored subscription exists, its id is copied into mUserSite before saving;
			// otherwise mUserSite keeps its own id.
			SubscribeInfo info = SubscribeInfo.getFirstSubscribeInfo();
			UserInfo user = KernelManager._GetObject().getUserInfo();
			if(info != null)
				mUserSite.subscrId = info.subscrId;
			mUserSite.subscrPhone = editText.getText().toString();
			// The local record is marked with state 0 and the current user's id before it is saved
			// and sent.
			mUserSite.subscrState = 0;
			mUserSite.subscrUserId = user.getUserId();
			mUserSite.save();
			// Only latitude, longitude and phone go into the request body; the rest of the record
			// stays local.
			mHttpClient.post(getActivity(), "https://api.service.example/mobile/androidjson.ashx", 
					DataPackage.getTakeFreeWash(mUserSite.subscrLat, mUserSite.subscrLon
							, mUserSite.subscrPhone), new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					mProgressDag.dismiss();
					// A null body or a missing error field both read as 0, which is taken as
					// success.
					int error = response == null ? 0 : response.optInt("error");
					if(error != 0){
						networkError(error);
						return;
					}
					//TODO 预约成功显示,现在直接就弹出成功消息
					getFragmentManager().beginTransaction().add(R.id.container, FragmentSubcriebeSuccess.create())
							.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					mProgressDag.dismiss();
					// Both failure overloads pass the HTTP status code itself to networkError as
					// the error code.
					networkError(statusCode);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					mProgressDag.dismiss();
					networkError(statusCode);
				}
				
			});
		}
	}
}
