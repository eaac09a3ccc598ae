/*
 * Gives activities a request helper. sendRequest shows a loading dialog and runs an AsyTask with
 * the activity as its callback, and both callbacks close that dialog. A null result or any error
 * is reported through the same alert, which also offers a button that opens the phone dialer.
 */
package com.evritra.bi_ma_wen_android.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.http.ApiAsyTask;
import com.evritra.bi_ma_wen_android.http.AsyTask;

public class BaseActivity extends FragmentActivity implements ApiAsyTask {
	public ProgressDialog loadingDialog;
	private ProgressDialog mProgressDag;

	public void sendRequest(Object... params) {
		// A dialog is created only when none is open, so overlapping requests share one. The
		// callbacks reset the field to null so that the next request makes a new one.
		if (loadingDialog == null) {
			showDialog(getResources().getString(R.string.error_100));
		}
		new AsyTask(this).execute(params);
	}

	public void sendRequestNoDialog(Object... params) {
		new AsyTask(this).execute(params);
	}

	private void showDialog(String msg) {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		loadingDialog.show();
	}

	@Override
	public void onSucess(Object o) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// A null result is treated the same as a failed request.
		if (o == null) {
			networkError(100);
		}

	}

	@Override
	public void onError(int code) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		networkError(100);
	}

	/**
	 * Every failure shows the same alert, and any exception thrown while building it is caught and
	 * dropped.
	 */
	private void networkError(int error) {
		try {

			AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
			alertBuild.setMessage(R.string.error_100);
			alertBuild.setTitle(R.string.free_get);
			alertBuild.setIcon(R.drawable.ic_launcher);

			alertBuild.setPositiveButton(R.string.zhidao, null);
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
			mProgressDag.dismiss();
		} catch (Exception e) {

		}
	}
}
