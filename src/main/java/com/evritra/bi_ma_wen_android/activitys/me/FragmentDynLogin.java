/*
 * Signs a user in with a one-time SMS code instead of a password. Asking for a code with a valid
 * phone number starts a 60-second countdown on the button and posts a request whose reply fills
 * mCheckCode. A text watcher enables the login button only once the typed code equals that stored
 * code. Login posts the account and code, and a successful reply chains a user-info request, after
 * which the ILoginSuccess callback runs and the login back-stack entry is popped. The progress
 * dialog is tied to the network: dismissing it for any reason cancels every pending request on
 * mHttpClient.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * 动态密码登录
 */
public class FragmentDynLogin extends BaseFragment implements View.OnClickListener,
        DialogInterface.OnDismissListener {
    /**
     * Shown during each request; its dismiss listener (onDismiss) cancels all requests, so the
     * moment it is dismissed decides which requests survive.
     */
    private ProgressDialog            mProgressDag;
    /**
     * One client shared by every request of this fragment, so cancelAllRequests in onDismiss and
     * onDestroyView stops all of them at once.
     */
    private AsyncHttpClient           mHttpClient;
    /**
     * Countdown that keeps the check-code button disabled after a request; kept as a field so a
     * failed request and onDestroyView can cancel it.
     */
    private CountDownTimer            mTimer;
    private String                    mPhoneNum;
    /**
     * Filled by DataParse.parseLoginCheckCode from the server reply and compared with the typed
     * code by the text watcher in onCreateView.
     */
    private RequestResult.LoginCheckCode mCheckCode;

    /**
     * Callback told once login completes, also when the follow-up user-info request fails.
     */
    private FragmentLogin.ILoginSuccess mLicense;
    /**
     * Seconds shown on the check-code button; reset to 60 for each request and decremented after
     * each tick is drawn.
     */
    private int                       mTimeCount;

    /**
     * The check-code holder is a new object that only parseCheckCode fills, so the login button
     * stays disabled until a code reply has been parsed; the phone number is written into the
     * account field by onCreateView.
     */
    public static FragmentDynLogin create(FragmentLogin.ILoginSuccess license, String phoneNum) {
        FragmentDynLogin fragment = new FragmentDynLogin();
        fragment.mLicense = license;
        fragment.mCheckCode = new RequestResult.LoginCheckCode();
        fragment.mPhoneNum = phoneNum;

        return (fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dyn_login, container, false);

        rootView.findViewById(R.id.ID_BTN_CHECK_CODE).setOnClickListener(this);
        rootView.findViewById(R.id.ID_BTN_LOGIN).setOnClickListener(this);
        rootView.findViewById(R.id.ID_TXT_KEFU).setOnClickListener(this);

        mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getString(R.string.loading));
        // Makes every dismissal of the dialog, including the user backing out of it, cancel the
        // pending requests.
        mProgressDag.setOnDismissListener(this);

        mHttpClient = new AsyncHttpClient();

        ((TextView)rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.dyn_login);
        // The title bar's right button becomes a square phone icon, dp24 by dp24, that dials the
        // service number just like ID_TXT_KEFU.
        Button btnRight = (Button)rootView.findViewById(R.id.ID_BTN_RIGHT);
        ViewGroup.LayoutParams layoutParams = btnRight.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp24);
        layoutParams.height = layoutParams.width;
        btnRight.setBackgroundResource(R.drawable.btn_tel_selector);
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);

        final EditText editText = (EditText)rootView.findViewById(R.id.ID_EDIT_CHECK_CODE);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Login stays disabled while no code of exactly four characters has been received,
                // whatever is typed.
                if (null == mCheckCode.checkCode || 4 != mCheckCode.checkCode.length()) {
                    rootView.findViewById(R.id.ID_BTN_LOGIN).setEnabled(false);

                } else {
                    // Exact, case-sensitive comparison: with "1234" stored, typing "123" keeps
                    // login disabled and clears the icon, while "1234" shows the check mark and
                    // enables login.
                    if (0 == mCheckCode.checkCode.compareTo(s.toString())) {
                        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right, 0);
                        rootView.findViewById(R.id.ID_BTN_LOGIN).setEnabled(true);

                    } else {
                        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        rootView.findViewById(R.id.ID_BTN_LOGIN).setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editAccount = (EditText)rootView.findViewById(R.id.ID_EDIT_ACCOUNT);
        editAccount.setText(mPhoneNum);

        return (rootView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ID_BTN_CHECK_CODE:
                getCheckCode(view);
                return;

            case R.id.ID_BTN_LOGIN:
                userLogin();
                return;

            case R.id.ID_BTN_RIGHT:
            case R.id.ID_TXT_KEFU: {
                // Both entries open the dialer prefilled with the service number; ACTION_DIAL
                // leaves placing the call to the user, so no call permission is needed.
                Uri uri = Uri.parse("tel:" + getString(R.string.phone));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                return;
            }

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops replies whose handlers call getView(), which returns null once the view is
        // destroyed, and stops the countdown from writing to the destroyed button.
        mHttpClient.cancelAllRequests(true);
        if (null != mTimer) {
            mTimer.cancel();
        }
    }

    /**
     * Checks that the account is non-empty and passes KernelManager.isPhoneNum, then disables the
     * button v, starts the countdown and requests an SMS code; each failed check only shows an
     * alert.
     */
    private void getCheckCode(View v) {
        EditText editText = (EditText)getView().findViewById(R.id.ID_EDIT_ACCOUNT);
        String account = editText.getText().toString();
        final Button button = (Button)v;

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
            // Disabling before the request stops repeated taps from sending several code requests;
            // the button comes back either when the timer finishes or when the request fails.
            v.setEnabled(false);
            mProgressDag.show();

            mTimeCount = 60;
            // 60 000 ms with a 1 000 ms interval: the first tick shows "60", the next "59" and so
            // on, and %02d pads single digits, so 5 shows as "05".
            mTimer = new CountDownTimer(mTimeCount * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    button.setText(String.format("%02d", mTimeCount));
                    --mTimeCount;
                }

                @Override
                public void onFinish() {
                    button.setEnabled(true);
                    button.setText(R.string.check);
                }
            };
            mTimer.start();

            mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx",
                    DataPackage.getCheckCodeParam(account, 10003),
                    new JsonHttpResponseHandler() {

                        // On success the countdown keeps running, so a new code cannot be
                        // requested until it ends.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            parseCheckCode(response);
                            System.out.println("----------------手机验证码----------------  " + response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
                            // A transport failure undoes the countdown at once so the user can
                            // retry, and reports error code 100.
                            button.setEnabled(true);
                            button.setText(R.string.check);
                            mTimer.cancel();
                            networkError(100);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                Throwable throwable) {
                            button.setEnabled(true);
                            button.setText(R.string.check);
                            mTimer.cancel();
                            networkError(100);
                        }
                    });
        }
    }

    private void parseCheckCode(JSONObject response) {
        int error = DataParse.parseLoginCheckCode(response, mCheckCode);
        // Dismissing here, after the reply has been parsed, also cancels any other pending request
        // through onDismiss.
        mProgressDag.dismiss();

        Log.i(this.getClass() + ".parseCheckCode()", "check code received");

        // A positive return is an error code shown by networkError; otherwise mCheckCode now holds
        // the code and focus moves to the code field.
        if (error > 0) {
            networkError(error);

        } else {
            EditText editText = (EditText)getView().findViewById(R.id.ID_EDIT_CHECK_CODE);
            editText.requestFocus();

            Toast toast = Toast.makeText(getActivity(), R.string.check_code_rcv, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Reads account and code, alerts when either is empty, and otherwise posts them as a
     * dynamic-code login whose reply goes to parseLoginResult.
     */
    private void userLogin() {
        View rootView = getView();

        EditText editText = (EditText)rootView.findViewById(R.id.ID_EDIT_ACCOUNT);
        String account = editText.getText().toString();

        EditText checkCodeEdit = (EditText)rootView.findViewById(R.id.ID_EDIT_CHECK_CODE);
        String checkcode = checkCodeEdit.getText().toString();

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

        } else if (0 == checkcode.length()) {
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

        } else {
            // The dialog stays up across both the login request and the user-info request chained
            // after it.
            mProgressDag.show();

            mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx",
                    DataPackage.getDynLoginParam(account, checkcode),
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            parseLoginResult(response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
                            networkError(100);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                Throwable throwable) {
                            networkError(100);
                        }
                    });
        }
    }

    /**
     * DataParse.parseLogin throws on a rejected login: a KernelException carries its own error
     * code for networkError, and any other exception is reported as 101.
     */
    private void parseLoginResult(JSONObject json) {
        try {
            DataParse.parseLogin(json);

            // The progress dialog is left showing here, because dismissing it would run onDismiss
            // and cancel this follow-up request.
            mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx",
                    DataPackage.getUserInfoParam(),
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // Dismissed only once the user-info reply has arrived, when no
                                // request is left to cancel.
                                mProgressDag.dismiss();

                                DataParse.parseUserInfo(response);
                                mLicense.onLoginSuccess();
                                // The inclusive pop removes the back-stack entry with this name
                                // and every entry added after it.
                                getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            } catch (KernelException e) {
                                mLicense.onLoginSuccess();

                            } catch (Exception e) {
                                mLicense.onLoginSuccess();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
                            // Once the login reply has parsed, a failed user-info request still
                            // reports success and pops the same back-stack entry.
                            mProgressDag.dismiss();
                            mLicense.onLoginSuccess();
                            getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                Throwable throwable) {
                            mProgressDag.dismiss();
                            mLicense.onLoginSuccess();
                            getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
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
     * Shows the message KernelManager.getErrorMsg gives for the code, then dismisses the progress
     * dialog, which through onDismiss cancels any request still pending.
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
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The alert dialogs built here never register this listener; the check keeps any other
        // dialog from cancelling requests.
        if (dialog == mProgressDag) {
            mHttpClient.cancelAllRequests(true);
        }
    }
}
