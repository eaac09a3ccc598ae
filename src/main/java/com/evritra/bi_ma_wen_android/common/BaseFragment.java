/*
 * Base fragment that checks connectivity, sends AsyTask requests behind a non-cancelable loading
 * dialog, and reports failures. checkNetState calls checkNetWorkConnection, which reads
 * isDataConnection's airplane/connected state and asks getNetworkType for Wi-Fi or mobile only
 * when a network is connected. Being offline or in airplane mode shows the error alert. A failed
 * request also stops the refresh and load-more states of the subclass layout's XListView, and
 * shows an empty-list label before the alert.
 */
package com.evritra.bi_ma_wen_android.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HeaderViewListAdapter;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.http.ApiAsyTask;
import com.evritra.bi_ma_wen_android.http.AsyTask;
import com.evritra.bi_ma_wen_android.listener.IBackListener;
import com.evritra.bi_ma_wen_android.views.XListView;

public class BaseFragment extends Fragment implements ApiAsyTask,
		IBackListener {
	public ProgressDialog loadingDialog;
	/**
	 * Codes returned by checkNetWorkConnection. CMWAP and CMNET split mobile links by their
	 * access-point extra info.
	 */
	public static final int NETWORK_DISCONNETED = 0;
	public static final int NETWORK_CONNETED_WIFI = 1;
	public static final int NETWORK_CONNETED_CMNET = 2;
	public static final int NETWORK_CONNETED_CMWAP = 3;
	public static final int NETWORK_AIRPLANE = 4;

	private ProgressDialog mProgressDag;

	/**
	 * Returns false and shows the error alert when there is no connection or airplane mode is on.
	 * Wi-Fi and mobile links both count as online.
	 */
	public boolean checkNetState(Context _context) {
		int ret = 0;

		ret = this.checkNetWorkConnection(_context);
		if (ret == NETWORK_DISCONNETED || ret == NETWORK_AIRPLANE) {
			errorHint();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 判断是否有网络连接
	 */
	private int checkNetWorkConnection(Context _context) {
		boolean data = false;
		boolean airPlane = false;
		int dataState = -2;

		// isDataConnection yields -1 for airplane mode, 0 when no network is connected, and 1
		// otherwise. Only 1 leads to a network type lookup.
		dataState = this.isDataConnection(_context);
		if (dataState == 1) {
			data = true;
		} else if (dataState == 0) {
			data = false;
			airPlane = false;
		} else if (dataState == -1) {
			data = false;
			airPlane = true;
		}

		if (data) {
			return getNetworkType(_context);
		} else {
			if (airPlane) {
				return NETWORK_AIRPLANE;
			} else {
				return NETWORK_DISCONNETED;
			}
		}
	}

	private int isDataConnection(Context context) {
		int ret = 0;

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();

		String Mode_airpln = Settings.System.getString(
				context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON);
		// Airplane mode is checked first, so it wins even when a Wi-Fi link is still active. The
		// setting is stored as the string 1 when it is on.
		if (Mode_airpln != null && Mode_airpln.equalsIgnoreCase("1")) {
			ret = -1;
		} else if (mNetworkInfo == null || !mNetworkInfo.isConnected()) {
			ret = 0;
		} else {
			ret = 1;
		}

		return ret;
	}

	private int getNetworkType(Context _context) {
		int ret = NETWORK_DISCONNETED;
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
		if (networkinfo != null) {
			int nType = networkinfo.getType();
			NetworkInfo.State netWorkState = networkinfo.getState();
			if (nType == ConnectivityManager.TYPE_WIFI
					&& netWorkState == NetworkInfo.State.CONNECTED) {
				ret = NETWORK_CONNETED_WIFI;
			} else if (nType == ConnectivityManager.TYPE_MOBILE
					&& netWorkState == NetworkInfo.State.CONNECTED) {
				// For a connected mobile link, an extra info of cmwap in any letter case gives
				// CMWAP. Anything else, including null, gives CMNET.
				String strExtraInfo = networkinfo.getExtraInfo();
				if (strExtraInfo != null) {
					if (strExtraInfo.toLowerCase().equals("cmwap")) {
						ret = NETWORK_CONNETED_CMWAP;
					} else {
						ret = NETWORK_CONNETED_CMNET;
					}
				} else {
					ret = NETWORK_CONNETED_CMNET;
				}
			} else {
				ret = NETWORK_DISCONNETED;
			}
		}

		return ret;
	}

	public void sendRequest(Object... params) {
		// Only one loading dialog exists at a time. onSucess and onError clear the field so the
		// next request shows a new one.
		if (loadingDialog == null) {
			showDialog(null);
		}
		new AsyTask(this).execute(params);
	}

	public void sendRequestNoDialog(Object... params) {
		new AsyTask(this).execute(params);
	}

	private void showDialog(String msg) {
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setMessage(getActivity().getString(R.string.loading));
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		// Not cancelable, so the user cannot dismiss it with back while a request runs.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	@Override
	public void onStart() {
		super.onStart();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard that was left open by the previous screen.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		// Setting a click listener makes the root view clickable, so taps on empty areas are
		// consumed here instead of reaching views underneath.
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onSucess(Object o) {
		// The dialog is dismissed and forgotten only while it is showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (o == null) {
			networkError(100);
		}

	}

	@Override
	public void onError(int code) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		networkError(100);
	}

	/**
	 * Expects the layout to hold an XListView with id ID_LIST_VIEW, wrapped by a
	 * HeaderViewListAdapter around a TAdapterList. Any step that throws ends the block silently,
	 * so the later steps, including errorHint, do not run.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void networkError(int error) {
		try {
			View view = getView();
			XListView listView = (XListView) view.findViewById(R.id.ID_LIST_VIEW);
			listView.stopLoadMore();
			listView.stopRefresh();
			HeaderViewListAdapter header = (HeaderViewListAdapter) listView
					.getAdapter();
			TAdapterList<RequestResult.WashItem> adapter = (TAdapterList) header.getWrappedAdapter();
			// The empty-state label appears only when the list has no rows, so existing data stays
			// visible after a failed refresh.
			if (adapter.getCount() == 0) {
				view.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
			}

			errorHint();
			mProgressDag.dismiss();
		} catch (Exception e) {

		}
	}

	private void errorHint() {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
		alertBuild.setMessage(R.string.error_100);
		alertBuild.setTitle(R.string.free_get);
		alertBuild.setIcon(R.drawable.ic_launcher);

		alertBuild.setPositiveButton(R.string.zhidao, null);
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		alertBuild.setNegativeButton(getString(R.string.tel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("tel: 4000000000");
						Intent in = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(in);
					}
				});

		alertBuild.create().show();
	}

	@Override
	public void onBackMethod() {
	}
}
