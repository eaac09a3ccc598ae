/*
 * Collects a withdrawal request made up of account, name and amount. It checks the fields in
 * order, asks the user to confirm, then posts the request and handles the reply. The value passed
 * to create is shown on the screen as text. The progress dialog appears only while the confirmed
 * request is in flight. A successful reply shows a dialog that pops the stack back past the
 * login/register entry, and any error becomes a toast through networkError.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragmentzhifubao extends BaseFragment implements View.OnClickListener,DialogInterface.OnDismissListener{
	private String 											mo;
	private AsyncHttpClient 								mHttpClient;
	private ProgressDialog 									mProgressDag;
	
	/**
	 * The value goes into the arguments so that a re-created fragment can still read it in
	 * onCreateView.
	 */
	public static Fragmentzhifubao create(String mo){
		Fragmentzhifubao fragment	= new Fragmentzhifubao();
		fragment.mo	= mo;
		Bundle args	= new Bundle();
		args.putString("mo", mo);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Whenever arguments exist, they replace the field, so the field and the bundle always
		// agree.
		if( getArguments() != null ){
			mo	= getArguments().getString("mo");
		}
		mHttpClient 				= new AsyncHttpClient();
		
		View rootView 				= inflater.inflate(R.layout.fragment_zhifubao, container, false);
		rootView.findViewById(R.id.ID_BTN_DELETE_CAR).setOnClickListener(this);
		
		((TextView)rootView.findViewById(R.id.ID_TXT_TITLE)).setText( R.string.zhifubao_04 );
		TextView txtView = (TextView)rootView.findViewById(R.id.ID_TXT_MOCING);
		txtView.setText(mo);
		
		// The dialog is built here but stays hidden until the user confirms a withdrawal.
		mProgressDag 			= new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		mProgressDag.setCancelable(false);
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels a pending withdrawal request so its callbacks do not run against a destroyed
		// view.
		mHttpClient.cancelAllRequests(true);
		mProgressDag.dismiss();
	}
	
	/**
	 * 	解释返回
	 * @param json
	 */
	private void parseWithdrawal(JSONObject json){
		try{
			// parseDrawMoney reports a failure by throwing KernelException. The success dialog is
			// therefore reached only when the reply parses without error.
			DataParse.parseDrawMoney(json);
			
			AlertDialog.Builder	builder	= new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.zhifubao_05);
			builder.setTitle(R.string.app_name);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// pop back to (and including) the login/register fragment
					 getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
			builder.create().show();
		}catch(KernelException exp){
			networkError(exp.getErrCode());
			mProgressDag.dismiss();
		}
		
	}
	
	private void networkError(int error){
		try{
			
			// Dismisses the progress dialog itself, so callers do not need to dismiss it first.
			mProgressDag.dismiss();
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_LONG).show();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) {
		if( R.id.ID_BTN_DELETE_CAR == view.getId() ){
			// Declared final so the confirm button's callback can send this same object later.
			final RequestResult.Withdrawal withdrawal	= new RequestResult.Withdrawal();
			View rootView 										= getView();
			
			EditText licenseEdit 						= (EditText)rootView.findViewById(R.id.ID_EDIT_LICENSE);
			withdrawal.bmwDrawAccount 					= licenseEdit.getText().toString();
			
			EditText nameEdit 							= (EditText)rootView.findViewById(R.id.ID_EDIT_NAME);
			withdrawal.bmwDrawName 						= nameEdit.getText().toString();
			
			EditText mociEdit 							= (EditText)rootView.findViewById(R.id.ID_ET_MOCING);
			String mocing 								= mociEdit.getText().toString();
			
			// The amount goes through string2Double with 0.0 as its fallback value.
			withdrawal.bmwDrawMoney						= KernelManager.string2Double(mocing, 0.0D);
			// Every request sent from this screen uses draw type 1.
			withdrawal.bmwDrawType						= 1;
			
			
			// The checks run in order, and only the first one that fails shows its message. For
			// example, a filled account with an empty name shows zhifubao_08, even if the amount
			// is empty too.
			if( withdrawal.bmwDrawAccount.length() == 0 ){
				AlertDialog.Builder	alertBuild	= new AlertDialog.Builder(getActivity());
				alertBuild.setMessage(R.string.zhifubao_07);
				alertBuild.setTitle(R.string.app_name);
				alertBuild.setIcon(R.drawable.ic_launcher);
				alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertBuild.create().show();
			} else if( withdrawal.bmwDrawName.length() == 0 ){
				AlertDialog.Builder	alertBuild	= new AlertDialog.Builder(getActivity());
				alertBuild.setMessage(R.string.zhifubao_08);
				alertBuild.setTitle(R.string.app_name);
				alertBuild.setIcon(R.drawable.ic_launcher);
				alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertBuild.create().show();
				
			} else if( mocing.length() == 0 ){
				AlertDialog.Builder	alertBuild	= new AlertDialog.Builder(getActivity());
				alertBuild.setMessage(R.string.zhifubao_09);
				alertBuild.setTitle(R.string.app_name);
				alertBuild.setIcon(R.drawable.ic_launcher);
				alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertBuild.create().show();
			} else if (KernelManager.string2Float(mocing, 0.0f) <= 0.0f){
				AlertDialog.Builder	alertBuild	= new AlertDialog.Builder(getActivity());
				alertBuild.setMessage(R.string.shopmoney);
				alertBuild.setTitle(R.string.app_name);
				alertBuild.setIcon(R.drawable.ic_launcher);
				alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertBuild.create().show();
				
			} else{
				// All checks passed, so the user is asked to confirm. The cancel button has a null
				// listener, so it only closes the dialog and nothing is sent.
				AlertDialog.Builder	alertBuild	= new AlertDialog.Builder(getActivity());
				alertBuild.setMessage(R.string.zhifubao_06);
				alertBuild.setTitle(R.string.app_name);
				alertBuild.setIcon(R.drawable.ic_launcher);
				alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is shown just before the post, and every callback
						// dismisses it.
						mProgressDag.show();
						mHttpClient.post(getActivity(), "http://api.service.example/mobileV3/appjson.ashx", DataPackage.getDrawing(withdrawal) , new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								mProgressDag.dismiss();
								parseWithdrawal(response);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable throwable, JSONObject errorResponse) {
								mProgressDag.dismiss();
								networkError(100);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								mProgressDag.dismiss();
								networkError(100);
							}
						});
					}
				});
				alertBuild.setNegativeButton(R.string.cancel, null);
				alertBuild.create().show();
			}
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}

}
