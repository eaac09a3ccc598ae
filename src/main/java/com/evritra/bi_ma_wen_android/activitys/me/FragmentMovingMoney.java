/*
 * Runs a withdrawal form that shows the available balance, reads card number, bank name, real name
 * and amount, and checks each before sending. A passing form opens a confirm dialog; only its OK
 * button posts the withdrawal, built from the values inputMoney stored in fields. A reply accepted
 * by DataParse.parseDrawMoney shows a non-cancelable success dialog that pops the named back-stack
 * entry, and errors show a toast. As in the login page, dismissing mProgressDag cancels all
 * requests of mHttpClient.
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

public class FragmentMovingMoney extends BaseFragment implements View.OnClickListener, DialogInterface.OnDismissListener {
	//银行卡号
	private String mCardNub;
	//开户行名称
	private String mBankNub;
	//真实姓名
	private String mYourName;
	//界面上显示的金额
	private String mMoney;
	//用户提币的所有金额
	private double mUseMoney;
	//输入的提币金额
	private double mTmoney;
	private AsyncHttpClient mHttpClient;
	private ProgressDialog mProgressDag;
	/**
	 * money is shown as text and, as a number, is the most that can be withdrawn.
	 */
	public static FragmentMovingMoney create( String money) {
		// The amount is stored both in fields and in the arguments Bundle, so onCreateView can
		// restore it when the system recreates the fragment without create.
		FragmentMovingMoney f = new FragmentMovingMoney();
		f.mMoney = money; 
		f.mUseMoney = KernelManager.string2Double(money, 0.0);
		Bundle args = new Bundle();
		args.putString("money", money);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_moving_bank_card, container, false);
		// Re-reads the amount from the arguments; after create this gives the same values, and
		// after recreation it is the only source.
		if (getArguments() != null) {
			mMoney = getArguments().getString("money");
			mUseMoney = KernelManager.string2Double(mMoney, 0.0);
		}
		mHttpClient = new AsyncHttpClient();
		TextView mTxtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
		mTxtTitle.setText(R.string.movingcard);
		
		TextView mTxtViewMoney = (TextView)rootView.findViewById(R.id.ID_MOVINGMONEY);
		mTxtViewMoney.setText(mMoney);
		
		Button mBtnSure = (Button)rootView.findViewById(R.id.ID_BTN_SURE);
		mBtnSure.setOnClickListener(this);
		
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
        return rootView;
    }
	
	@Override
	public void onClick(View v) {
		if (R.id.ID_BTN_SURE == v.getId()) {
			inputMoney();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mHttpClient.cancelAllRequests(true);
	}
	
	/**
	 * Reads every input into fields first, then validates; the confirm listener later builds the
	 * request from those fields.
	 */
	private void inputMoney() {
		View v = getView();
		
		//获得银行卡卡号
		EditText mTextCardNub = (EditText)v.findViewById(R.id.ID_BANK_CARD_NUB);
		mCardNub = mTextCardNub.getText().toString();
		
		//开户行名称
		EditText mTextBankNub = (EditText)v.findViewById(R.id.ID_BANK_CARD_NAME);
		mBankNub = mTextBankNub.getText().toString();
		
		//真实姓名
		EditText mTextYourName = (EditText)v.findViewById(R.id.ID_NAME);
		mYourName = mTextYourName.getText().toString();
		
		//申请提现的金额
		EditText mTextMoney = (EditText)v.findViewById(R.id.ID_SHURU_MONEY);
		// This local shadows the field mMoney, so the displayed balance field is unchanged and the
		// checks below test the typed amount.
		String mMoney  = mTextMoney.getText().toString();
		// Unparsable input gives 0.0, which the positive-amount check below rejects.
		mTmoney = KernelManager.string2Double(mMoney, 0.0);
		
		//银行卡卡号验证
		if(mCardNub.length() == 0) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.shurukahao);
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
		
		//开户行名称
		if(mBankNub.length() == 0) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.shuruyinhang);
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
		
		//真实姓名
		if(mYourName.length() == 0) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.shuruname);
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
		
		//申请提现的金额
		if(mMoney.length() == 0) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.shurumoney);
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
		
		//申请提现的金额
				if(KernelManager.string2Float(mMoney, 0.0F) <= 0.0F) {
					AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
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
					return;
				}
		
		//判断你想提的金额比你最大的提币金额还要大就不让提
		if(mTmoney > mUseMoney) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.shurubijiao);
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
		
		//提币弹出dialog确认
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
		alertBuild.setMessage(R.string.zhifubao_06);
		alertBuild.setTitle(R.string.app_name);
		alertBuild.setIcon(R.drawable.ic_launcher);
		alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog is shown only after confirmation, so cancelling the confirm
				// dialog sends nothing.
				mProgressDag.show();
				RequestResult.Withdrawal mWithdrawal = new RequestResult.Withdrawal();
				mWithdrawal.bmwDrawAccount = mCardNub;
				mWithdrawal.bmwDrawBank = mBankNub;
				mWithdrawal.bmwDrawName = mYourName;
				// Withdrawal type fixed at 2 for this bank-card form.
				mWithdrawal.bmwDrawType = 2;
				mWithdrawal.bmwDrawMoney = mTmoney;
				
				mHttpClient.post(getActivity(), "https://api.example/mobileV3/appjson.ashx", DataPackage.getDrawing(mWithdrawal), new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Dismissing triggers onDismiss, which cancels requests; networkError
						// dismisses again, which has no further effect.
						mProgressDag.dismiss();
						networkError(100);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						mProgressDag.dismiss();
						networkError(100);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Dismissed before parsing, so the success or error feedback appears with
						// no spinner behind it.
						mProgressDag.dismiss();
						parseMovingMoney(response);	
					}
				});
			}
		});
		alertBuild.setNegativeButton(R.string.cancel, null);
		alertBuild.create().show();
	}

	private void parseMovingMoney(JSONObject json) {
		try {
			// Throws KernelException when the server refuses the withdrawal; the catch reports
			// that exception's code as a toast.
			DataParse.parseDrawMoney(json);
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.zhifubao_05);
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			// Non-cancelable, so leaving this dialog always goes through OK, which pops the page.
			alertBuild.setCancelable(false);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pops by the same name that the login and registration pages use, removing
					// everything down to and including that entry.
					getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
			alertBuild.create().show();
		} catch (KernelException e) {
			networkError(e.getErrCode());
		}
	}
	
	/**
	 * Shows the error as a long toast instead of a dialog, after dismissing the progress dialog,
	 * which cancels pending requests.
	 */
	public void networkError(int code) {
		mProgressDag.dismiss();
		Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), code), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the progress dialog registers this listener, so closing the alert dialogs never
		// cancels requests.
		if(dialog == mProgressDag) {
			mHttpClient.cancelAllRequests(true);
		}
	}
}
