/*
 * Drives a phone-number registration screen. The user first requests a verification code, which is
 * fetched over HTTP and kept in mCheckCode, then submits account, code and password to register.
 * The code request disables the code button and starts a 60-second countdown on it, and both
 * requests show a progress dialog whose dismissal cancels every pending request on the shared
 * AsyncHttpClient. A successful registration is followed by a user-info request; every outcome of
 * that request calls the caller's login-success callback, and most outcomes also pop the
 * login/registration back-stack entry. Failures go through networkError, which shows a message and
 * resets the code button and timer.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class FragmentRegist extends BaseFragment implements View.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * Callback run once registration has succeeded; it is only set in create.
	 */
	private FragmentLogin.ILoginSuccess mLicense;

	/**
	 * Filled by DataParse.parseLoginCheckCode and compared with the typed code on every edit.
	 * create makes it empty so the watcher can read checkCode before any request is sent.
	 */
	private RequestResult.LoginCheckCode mCheckCode;
	/**
	 * Prefilled into the account field in onCreateView.
	 */
	private String mPhoneNum;

	/**
	 * Shown while a request is running; closing it cancels all requests through onDismiss.
	 */
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;

	/**
	 * Exists only after a valid code request, which is why onDestroyView checks it for null.
	 */
	private CountDownTimer mTimer;
	/**
	 * Seconds shown on the code button; onTick counts it down.
	 */
	private int mTimeCount;

	/**
	 * Fields are assigned directly on the new instance rather than through an arguments Bundle.
	 */
	public static FragmentRegist create(FragmentLogin.ILoginSuccess license, String phoneNum) {

		FragmentRegist fragment = new FragmentRegist();
		fragment.mLicense = license;
		fragment.mCheckCode = new RequestResult.LoginCheckCode();
		fragment.mPhoneNum = phoneNum;

		return (fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.fragment_regist, container, false);

		// Both buttons go to onClick, which dispatches by view id.
		rootView.findViewById(R.id.ID_BTN_CHECK_CODE).setOnClickListener(this);
		rootView.findViewById(R.id.ID_BTN_LOGIN).setOnClickListener(this);

		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		// Making this fragment the dismiss listener ties the cancelling of HTTP requests to the
		// progress dialog closing, including when the user cancels it with Back.
		mProgressDag.setOnDismissListener(this);

		// One client per view, so onDestroyView can cancel everything this screen started.
		mHttpClient = new AsyncHttpClient();

		((TextView) rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.regist);

		EditText editAccount = (EditText) rootView.findViewById(R.id.ID_EDIT_ACCOUNT);
		editAccount.setText(mPhoneNum);

		final EditText editText = (EditText) rootView.findViewById(R.id.ID_EDIT_CHECK_CODE);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Login stays disabled until the server has returned a 4-character code. Before
				// any code request checkCode is null, so typing alone never enables the button.
				if (mCheckCode.checkCode == null || mCheckCode.checkCode.length() != 4) {

					rootView.findViewById(R.id.ID_BTN_LOGIN).setEnabled(false);
					return;
				} // if

				// Exact string match: if the server code is "1234", only the text "1234" shows the
				// tick and enables login; "123" or "12345" show the error icon and keep login
				// disabled.
				if (0 == mCheckCode.checkCode.compareTo(s.toString())) {

					editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right, 0);
					rootView.findViewById(R.id.ID_BTN_LOGIN).setEnabled(true);
				} else {

					editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.errowh, 0);
					rootView.findViewById(R.id.ID_BTN_LOGIN).setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return (rootView);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.ID_BTN_CHECK_CODE:

			getCheckCode(view);
			break;

		case R.id.ID_BTN_LOGIN:

			userLogin();
			break;
		}
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

		mHttpClient.cancelAllRequests(true);
		// mTimer is still null if the user never got past validation in getCheckCode.
		if (null != mTimer) {

			mTimer.cancel();
		}
	}

	/**
	 * Validates the account in order: empty text shows account_null, and a failed
	 * KernelManager.isPhoneNum check shows phone_num_error. Only a valid number starts the
	 * countdown and sends the request.
	 */
	private void getCheckCode(View v) {

		EditText editText = (EditText) getView().findViewById(R.id.ID_EDIT_ACCOUNT);
		String account = editText.getText().toString();

		final Button button = (Button) v;
		if (0 == account.length()) {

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
		} else if (!KernelManager.isPhoneNum(account)) {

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
		} else {

			// Disabled so repeated taps cannot start a second timer and request; onFinish or
			// networkError enables it again.
			v.setEnabled(false);
			mProgressDag.show();

			// Total 60 * 1000 = 60000 ms, ticking every 1000 ms. The label comes from mTimeCount
			// rather than millisUntilFinished, so the first tick shows "60", then "59", and so on;
			// "%02d" pads single digits, so 5 becomes "05".
			mTimeCount = 60;
			mTimer = new CountDownTimer(mTimeCount * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

					button.setText(String.format("%02d", mTimeCount));
					mTimeCount--;
				}

				@Override
				public void onFinish() {

					button.setEnabled(true);
					button.setText(R.string.check);
				}
			};

			mTimer.start();

			// Both onFailure overloads, one for a JSON error body and one for a plain string,
			// report the same error code through networkError.
			mHttpClient.post(getActivity(), "http://api.app.example/mobileV3/appjson.ashx",
			                 DataPackage.getCheckCodeParam(account, 10005),
			                 new JsonHttpResponseHandler() {

				                 @Override
				                 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					                 parseCheckCode(response);
				                 } // onSuccess

				                 @Override
				                 public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				                                       JSONObject errorResponse) {

					                 networkError(100);
				                 } // onFailure

				                 @Override
				                 public void onFailure(int statusCode, Header[] headers, String responseString,
				                                       Throwable throwable) {

					                 networkError(100);
				                 } // onFailure
			                 });
		}
	}

	/**
	 * A positive value from parseLoginCheckCode means failure and goes to networkError; zero or a
	 * negative value shows the code-received notice. Dismissing the progress dialog here also runs
	 * onDismiss, which cancels any other request still pending on the client.
	 */
	private void parseCheckCode(JSONObject response) {

		int error = DataParse.parseLoginCheckCode(response, mCheckCode);
		mProgressDag.dismiss();

		Log.i(String.valueOf(getClass()) + ".parseCheckCode()", "check code received");
		if (error > 0) {

			networkError(error);
		} else {

			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());

			alertBuild.setMessage(R.string.check_code_rcv);
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});

			alertBuild.create().show();
		}
	}

	/**
	 * Reads the three fields and checks account, then password, then code; the first empty one
	 * shows its alert and nothing is sent. The code is not compared with mCheckCode here, because
	 * the watcher enables this button only on a match.
	 */
	private void userLogin() {

		View rootView = getView();

		EditText editText = (EditText) rootView.findViewById(R.id.ID_EDIT_ACCOUNT);
		String account = editText.getText().toString();

		EditText editCheckCode = (EditText) rootView.findViewById(R.id.ID_EDIT_CHECK_CODE);
		String checkcode = editCheckCode.getText().toString();

		EditText editPassword = (EditText) rootView.findViewById(R.id.ID_EDIT_PASSWORD);
		String password = editPassword.getText().toString();

		if (0 == account.length()) {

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
		} else if (0 == password.length()) {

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
		} else if (0 == checkcode.length()) {

			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());

			alertBuild.setMessage(R.string.check_code_null);
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});

			alertBuild.create().show();
		} else {

			// The progress dialog stays up through the chained user-info request and is dismissed
			// in parseLoginResult or its handlers.
			mProgressDag.show();

			mHttpClient.post(getActivity(), "http://api.app.example/mobileV3/appjson.ashx",
			                 DataPackage.getRegistParam(account, checkcode, password), new JsonHttpResponseHandler() {

				                 @Override
				                 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					                 parseLoginResult(response);
				                 } // onSuccess

				                 @Override
				                 public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				                                       JSONObject errorResponse) {

					                 networkError(100);
				                 } // onFailure

				                 @Override
				                 public void onFailure(int statusCode, Header[] headers, String responseString,
				                                       Throwable throwable) {

					                 networkError(100);
				                 } // onFailure
			                 });
		}
	}

	/**
	 * DataParse.parseLogin throws KernelException on failure, and its getErrCode value is shown;
	 * any other exception is reported with a fixed code. On success a user-info request is sent on
	 * the same client.
	 */
	private void parseLoginResult(JSONObject json) {

		try {

			DataParse.parseLogin(json);

			mHttpClient.post(getActivity(), "http://api.app.example/mobileV3/appjson.ashx", DataPackage.getUserInfoParam(),
			                 new JsonHttpResponseHandler() {

				                 @Override
				                 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					                 try {

						                 mProgressDag.dismiss();

						                 DataParse.parseUserInfo(response);
						                 // Registration counts as a login even if the user-info
						                 // step fails, since onLoginSuccess is called in every
						                 // branch of this handler.
						                 mLicense.onLoginSuccess();

						                 // Pops the named entry inclusively, removing it and every
						                 // entry above it in one step.
						                 getFragmentManager()
								                 .popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment",
								                               FragmentManager.POP_BACK_STACK_INCLUSIVE);
					                 } catch (KernelException e) {

						                 // These catch paths still report success but leave the
						                 // back stack as it is.
						                 mLicense.onLoginSuccess();
					                 } catch (Exception e) {

						                 mLicense.onLoginSuccess();
					                 }
				                 } // onSuccess

				                 @Override
				                 public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				                                       JSONObject errorResponse) {

					                 mProgressDag.dismiss();
					                 mLicense.onLoginSuccess();
					                 getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment",
					                                                   FragmentManager.POP_BACK_STACK_INCLUSIVE);
				                 } // onFailure

				                 @Override
				                 public void onFailure(int statusCode, Header[] headers, String responseString,
				                                       Throwable throwable) {

					                 mProgressDag.dismiss();
					                 mLicense.onLoginSuccess();
					                 getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment",
					                                                   FragmentManager.POP_BACK_STACK_INCLUSIVE);
				                 } // onFailure
			                 });

		} catch (KernelException e) {

			mProgressDag.dismiss();
			networkError(e.getErrCode());
		} catch (Exception e) {

			mProgressDag.dismiss();
			networkError(101);
		}
	}

	/**
	 * Shows the message that KernelManager.getErrorMsg maps from the code, dismisses the progress
	 * dialog (which cancels pending requests through onDismiss), and returns the code button to
	 * its idle label and enabled state so a new code can be requested.
	 */
	private void networkError(int error) {

		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());

		alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(), error));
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

		Button button = (Button) getView().findViewById(R.id.ID_BTN_CHECK_CODE);
		button.setEnabled(true);
		button.setText(R.string.check);

		mTimer.cancel();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// The alert dialogs have no dismiss listener, but the check keeps any other dialog from
		// cancelling requests.
		if (dialog == mProgressDag) {

			mHttpClient.cancelAllRequests(true);
		}
	}
}
