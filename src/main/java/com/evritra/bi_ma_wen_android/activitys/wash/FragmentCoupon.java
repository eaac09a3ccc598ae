/*
 * Loads one coupon for a shop and shows its title, validity dates and content. onCreateView fills
 * the shop name and screen title, shows a non-cancelable progress dialog and posts a request keyed
 * by the shop's coupon id. A successful JSON reply is handed to parseStateList, which fills the
 * text views; any failure becomes a toast through networkError. Dismissing the dialog or
 * destroying the view cancels the request.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.ShopInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentCoupon extends BaseFragment implements DialogInterface.OnDismissListener{

	private AsyncHttpClient mHttpClient;
	private ProgressDialog mProgressDag;
	/**
	 * Set only through create and read in onCreateView, so the fragment must be built with create.
	 */
	private ShopInfo mShopInfo;
	
	public FragmentCoupon(){
	}
	
	public static FragmentCoupon create(ShopInfo shopInfo){
		FragmentCoupon fragment = new FragmentCoupon();
		fragment.mShopInfo = shopInfo;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
		mHttpClient = new AsyncHttpClient(); 
		TextView textView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		textView.setText(R.string.youhui);
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		mProgressDag.setCancelable(false);
		mProgressDag.show();
		TextView shopName = (TextView) rootView.findViewById(R.id.ID_TXT_SHOPNEAM);
		// The shop name comes from the passed ShopInfo, so it shows before the reply arrives.
		shopName.setText(mShopInfo.bmwShopName);
		mHttpClient.post(getActivity(), "http://api.shopserver.example/mobileV3/appjson.ashx", DataPackage.getCoupon(mShopInfo.bmwCouponId),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						mProgressDag.dismiss();
						parseStateList(response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						mProgressDag.dismiss();
						// Both failure overloads show code 100 and log the HTTP status.
						networkError(100);
						Log.e("FragmentCoupon", "onFailure_0:" + statusCode);
					}  
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						mProgressDag.dismiss();
						networkError(100);
						Log.e("FragmentCoupon", "onFailure_0:" + statusCode);
					}
				});
		return rootView;
	}
	
	public void  onDestroyView () {
		super.onDestroyView ();
		// Prevents a late reply from calling parseStateList after getView() has gone.
		mHttpClient.cancelAllRequests(true);
	}

	private void parseStateList(JSONObject json){
		try {
			RequestResult.Coupon data = DataParse.parseCoupon(json);
			TextView textView = (TextView) getView().findViewById(R.id.ID_TXT_SHOP);
			// The coupon title comes from ShopInfo, not from the parsed reply.
			textView.setText(mShopInfo.bmwCouponTitle);
			TextView dateTextView = (TextView) getView().findViewById(R.id.ID_TXT_DATE);
			// Builds the dateline label, then the start date, the separator 至 and the end date
			// from the parsed coupon.
			dateTextView.setText(String.format("%s%s 至 %s", getString(R.string.dateline), data.bmwStartDate, data.bmwEndDate));
			TextView amtTextView = (TextView) getView().findViewById(R.id.ID_TXT_AMT);
			amtTextView.setText(data.bmwCouponContent);
		}catch(KernelException e){
			// A parse error carries its own code; any other exception, such as a missing view, is
			// reported as 101.
			networkError(e.getErrCode());
		}catch(Exception e){
			networkError(101);
		}
	}

	public void networkError(int error){
		try {
			// Exceptions while making or showing the toast are ignored so a detached fragment
			// cannot crash.
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		mHttpClient.cancelAllRequests(true);
	}
}
