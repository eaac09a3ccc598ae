/*
 * Shows a shop's name and loads its description from the server. create keeps the ShopInfo in a
 * field. onCreateView shows a blocking progress dialog, fills in the name and posts the
 * description request. Success puts the parsed text into a scrollable view, while a failure or
 * KernelException shows a toast through networkError. Each dismissal of the dialog cancels the
 * client's requests.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.ShopInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentJianJie extends BaseFragment implements
DialogInterface.OnDismissListener
{
	
	public static FragmentJianJie create(ShopInfo shopInfo)
	{
		FragmentJianJie jianjie = new FragmentJianJie();
		// Kept only in a field, not in arguments, so onCreateView needs an instance made by
		// create.
		jianjie.mShopInfo = shopInfo;
		
		return jianjie;
	}
	
	private ShopInfo mShopInfo;
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	private String mDesc;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_jianjie, container, false);

		mHttpClient = new AsyncHttpClient();
		
		
		// 标题
		TextView txTextView = (TextView) v.findViewById(R.id.ID_TXT_TITLE);
		txTextView.setText(R.string.jianjie);
		
		// progress dialog
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		mProgressDag.setCancelable(false);
		// Not cancelable, so only the request callbacks or view teardown close it, and closing it cancels requests
		// through onDismiss.
		mProgressDag.show();
		
		
		// 公司名称
		TextView txTextView2 = (TextView) v.findViewById(R.id.ID_TXT_SHOP_NAME);
		txTextView2.setText(mShopInfo.bmwShopName);
		
		// 公司简介
		TextView txTextView3 = (TextView) v.findViewById(R.id.ID_TXT_INTBO);
		// Lets the description scroll inside its own TextView.
		txTextView3.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		mHttpClient.post(getActivity(), "http://internal.app-service.example/mobileV3/appjson.ashx",
				DataPackage.getShopJianJieParam(mShopInfo.bmwShopId),
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response){
						mProgressDag.dismiss();
						parseShopDesc(response);
					}
					
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse){
						mProgressDag.dismiss();
						networkError(100);
					}
					
					public void onFailure(int statusCode, Header[] headers,
							String responseString,
							Throwable throwable)
					{
						mProgressDag.dismiss();
						networkError(100);
					};
				});
		
		return v;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Dismissing also reaches onDismiss, which cancels requests before the explicit cancel
		// below.
		mProgressDag.dismiss();
		
		// 取消所有
		mHttpClient.cancelAllRequests(true);
	}
	
	private void parseShopDesc(JSONObject json)
	{
		try
		{
			// A KernelException carries the server's error code, shown as a toast; the description
			// text is then left unset.
			mDesc = DataParse.parseShopDesc(json);
			
			// 公司简介
			TextView txTextView3 = (TextView) getView().findViewById(R.id.ID_TXT_INTBO);
			txTextView3.setText(mDesc);
		}
		catch (KernelException e)
		{
			networkError(e.getErrCode());
		}
	}
	
	/**
	 * 网络/服务器异常
	 * 
	 * @param error
	 */
	public void networkError(int error)
	{
		// Any exception while building or showing the toast is dropped, and then no message
		// appears.
		try
		{
			Toast.makeText(getActivity(),
					KernelManager.getErrorMsg(getActivity(), error),
					Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Runs on every dismissal of the progress dialog, from a callback or from onDestroyView.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// 取消所有
		mHttpClient.cancelAllRequests(true);
	}

}
