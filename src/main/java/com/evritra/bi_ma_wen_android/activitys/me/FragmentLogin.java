/*
 * Runs the login screen: the account field is prefilled from create, and the buttons open
 * registration or dynamic login, or send a password login. Each login request first posts the
 * account and password, and only if DataParse.parseLogin accepts the reply does it post a
 * user-info request before calling ILoginSuccess and popping the login back-stack entry.
 * mHttpClient and mProgressDag are created in onCreateView, so clicks must come after it.
 * Dismissing mProgressDag for any reason cancels every request of mHttpClient through onDismiss.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class FragmentLogin extends BaseFragment implements View.OnClickListener, DialogInterface.OnDismissListener {
	/**
	 * Callback run when login finishes; the user-info step calls it even when that second request
	 * fails.
	 */
	private ILoginSuccess mLicense;
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	/**
	 * Set only by create and not kept in the arguments Bundle; a null or invalid value just leaves
	 * the account field without a usable number.
	 */
	private String mPhoneNum;
	public interface ILoginSuccess {
		/**
		 * 登录流程完成后回调
		 */
		void onLoginSuccess();
	}
	
	public static FragmentLogin create( ILoginSuccess license, String phoneNum) {
		FragmentLogin f = new FragmentLogin();
		f.mLicense = license;
		f.mPhoneNum = phoneNum; 
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		TextView mTxtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
		mTxtTitle.setText(R.string.login);
		EditText mEditAccount = (EditText)rootView.findViewById(R.id.ID_EDIT_ACCOUNT);
		mEditAccount.setText(mPhoneNum);
		Button mBtnRight = (Button)rootView.findViewById(R.id.ID_BTN_RIGHT);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.regist);
		mBtnRight.setOnClickListener(this);
		//登陆
		View btnMoneyLogin = rootView.findViewById(R.id.ID_BTN_LOGIN);
		btnMoneyLogin.setOnClickListener(this);
		
		View mTxtFormgentPWD = rootView.findViewById(R.id.ID_TXT_FORGMENT_PWD);
		mTxtFormgentPWD.setOnClickListener(this);
		
		// The dismiss listener ties this dialog to the HTTP client, so closing it, by back key or
		// in code, aborts requests still in flight.
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		
		mHttpClient = new AsyncHttpClient();
		return rootView;
	}
	@Override
	public void onClick(View v) {
		// The forgot-password text opens the dynamic login page, not a reset page.
		switch(v.getId()) {
		case R.id.ID_BTN_LOGIN:
			userLogin();
			break;
		case R.id.ID_TXT_FORGMENT_PWD:
			dynLogin();
			break;
		case R.id.ID_BTN_RIGHT:
			regist();
			break;
		}
	}
	/**
	 * 动态登陆
	 */
	private void dynLogin()
	{
		//如果输入的是手机号码那么就将输入的手机号码赋值给phonenum
		String phonenum = "";
		// The typed account is passed on only if KernelManager.isPhoneNum accepts it, otherwise an
		// empty string, so the next page never gets an invalid number.
		EditText mEDitAccount = (EditText)getView().findViewById(R.id.ID_EDIT_ACCOUNT);
		if(KernelManager.isPhoneNum(mEDitAccount.getText().toString())) {
			phonenum = mEDitAccount.getText().toString();
		} 
		// The back-stack name is shared with regist and the login success path, so one inclusive
		// pop by that name removes every page added under it.
		getFragmentManager().beginTransaction().add(R.id.container, FragmentDynLogin.create(mLicense, phonenum)).addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment").commit();
	}
	
	/**
	 * 注册
	 */
	
	private void regist()
	{
		//如果输入的是手机号码那么就将输入的手机号码赋值给phonenum
		String phonenum = "";
		EditText mEDitAccount = (EditText)getView().findViewById(R.id.ID_EDIT_ACCOUNT);
		if(KernelManager.isPhoneNum(mEDitAccount.getText().toString())) {
			phonenum = mEDitAccount.getText().toString();
		} 
		getFragmentManager().beginTransaction().add(R.id.container, FragmentRegist.create(mLicense, phonenum)).addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment").commit();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels pending requests so their callbacks do not try to use a view that no longer
		// exists.
		mHttpClient.cancelAllRequests(true);
	}
	/**
	 * 账户验证以及登陆提交
	 */
	private void userLogin() {
		//获取输入的用户名
		View v  = getView();
		EditText getmEdit = (EditText)v.findViewById(R.id.ID_EDIT_ACCOUNT);
		String account = getmEdit.getText().toString();
		
		//获取密码
		EditText mEditPwd = (EditText)v.findViewById(R.id.ID_EDIT_PASSWORD);
		String password = mEditPwd.getText().toString();
		
		//1、账户验证
		if(account.length() == 0 ) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.account_null);
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertBuild.create().show();
			return;
		}
		
		//2、密码验证
		if(password.length() == 0 ) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.password_null);
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertBuild.create().show();
			return;
		}
		
		//3、账户格式验证
		if(!KernelManager.isPhoneNum(account)) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.phone_num_error);
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertBuild.create().show();
			return;
		}
		
		// Shown before posting; if the user cancels it, onDismiss cancels the login request.
		mProgressDag.show();
		
		// Both failure overloads map to error code 100; a successful HTTP reply is only a
		// candidate until parseLoginResult checks it.
		mHttpClient.post(getActivity(), "https://api.example/mobileV3/appjson.ashx", DataPackage.getLoginParam(account, password), new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					networkError(100);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					networkError(100);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					System.out.println("这是收到的验证码");
					parseLoginResult(response);
				}
		}); 
	}
	
	/**
	 * 解析登陆 返回数据
	 */
	private void parseLoginResult(JSONObject json) {
		try {
			// Throws KernelException when the server rejects the login; the catch below shows that
			// exception's own error code.
			DataParse.parseLogin(json);
			
			// Fetches the user's profile after login is accepted; whatever happens here, the login
			// itself is treated as done.
			mHttpClient.post(getActivity(), "https://api.example/mobileV3/appjson.ashx", DataPackage.getUserInfoParam(), new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					mProgressDag.dismiss();
					mLicense.onLoginSuccess();
					// POP_BACK_STACK_INCLUSIVE removes the named entry itself as well as anything
					// above it, closing the login page.
					getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					mProgressDag.dismiss();
					mLicense.onLoginSuccess();
					getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// Dismissing here also fires onDismiss, which cancels requests, but this
						// one has already finished.
						mProgressDag.dismiss();
						DataParse.parseUserInfo(response);
						mLicense.onLoginSuccess();
						getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
						
					} catch (KernelException e) {
						// On a KernelException from the profile reply, the callback still runs but
						// the back stack is not popped; other exceptions do nothing.
						mLicense.onLoginSuccess();
					} catch (Exception e) {
						
					}
				}
			});
			
		} catch (KernelException e) {
			mProgressDag.dismiss();
			networkError(e.getErrCode());
		} catch (Exception e) {
			mProgressDag.dismiss();
			// Code 101 covers any non-Kernel failure while parsing the login reply, such as
			// malformed JSON.
			networkError(101);
		}
	}
	
	/**
	 * Turns an error code into a message with KernelManager.getErrorMsg and shows it in an alert;
	 * it also dismisses the progress dialog, which cancels pending requests.
	 */
	private void networkError( int code) {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
		alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(), code));
		alertBuild.setTitle(R.string.app_name);
		alertBuild.setIcon(R.drawable.ic_launcher);
		alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		alertBuild.create().show();
		mProgressDag.dismiss();
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the progress dialog registers this listener, and the check keeps other dialogs from
		// cancelling requests.
		if(dialog == mProgressDag) {
			mHttpClient.cancelAllRequests(true);
		}
	}
}
