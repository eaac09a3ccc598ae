package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentStart;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FragmentSetting extends BaseFragment implements View.OnClickListener {

	/**
	 * Told after logout so the caller can reload its user display; may be null, which userLogout
	 * checks.
	 */
	private IRefreshCallback mUserInfoCallback;

	public static FragmentSetting create(IRefreshCallback userInfoCallback) {

		FragmentSetting fragment = new FragmentSetting();
		fragment.mUserInfoCallback = userInfoCallback;

		return (fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

		((TextView) rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.setting);

		TextView bView = (TextView) rootView.findViewById(R.id.ID_BANQUAN);
		bView.setText(String.format("%s\n%s", getString(R.string.banquan), getString(R.string.juwu)));

		// menu entries
		rootView.findViewById(R.id.ID_TXT_ABOUT).setOnClickListener(this);
		rootView.findViewById(R.id.ID_TXT_PHONE).setOnClickListener(this);
		rootView.findViewById(R.id.ID_TXT_WELCOME).setOnClickListener(this);
		rootView.findViewById(R.id.ID_TXT_CLEAR_CACHE).setOnClickListener(this);
		rootView.findViewById(R.id.ID_TXT_LOGOUT).setOnClickListener(this);

		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		// An id of zero or less is treated as no logged-in user, so there is nothing to log out
		// from.
		if (myInfo.getUserId() <= 0) {

			rootView.findViewById(R.id.ID_TXT_LOGOUT).setVisibility(View.GONE);
		}

		// Fallback shown if the package lookup throws NameNotFoundException.
		String versionName = "3.0";
		try {

			PackageInfo pkg = getActivity().getPackageManager().getPackageInfo(getActivity().getApplication()
			                                                                                 .getPackageName(), 0);
			versionName = pkg.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		TextView versionView = (TextView) rootView.findViewById(R.id.ID_TXT_VERSION);
		// Prefixed with "v", for example "v3.0".
		versionView.setText("v" + versionName);

		return (rootView);

	}

	@Override
	public void onClick(View view) {

		if (R.id.ID_TXT_ABOUT == view.getId()) {

			// Added on top of the current fragment under a back-stack name, so Back returns to
			// settings.
			getFragmentManager().beginTransaction().add(R.id.container, FragmentAbout.create())
			                    .addToBackStack("com.evritra.bi_ma_wen_android.setting_fragment").commit();
		} else if (R.id.ID_TXT_PHONE == view.getId()) {

			Uri uri = Uri.parse("tel:4000000000");
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else if (R.id.ID_TXT_WELCOME == view.getId()) {

			// Unlike the about page, this transaction is not added to the back stack.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.container, new FragmentStart());

			transaction.commit();
		} else if (R.id.ID_TXT_CLEAR_CACHE == view.getId()) {

			// Clears both the memory and disk caches of the shared ImageLoader instance.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			Toast.makeText(getActivity(), R.string.huancun, Toast.LENGTH_SHORT).show();
		} else if (R.id.ID_TXT_LOGOUT == view.getId()) {

			userLogout();
		}
	}

	/**
	 * Only builds the confirmation dialog; all logout work runs in the positive button's listener,
	 * and Cancel has a null listener, so it just closes the dialog.
	 */
	private void userLogout() {

		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());

		alertBuild.setMessage(R.string.login_out_hint);
		alertBuild.setTitle(R.string.app_name);
		alertBuild.setIcon(R.drawable.ic_launcher);
		alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				UserInfo myInfo = KernelManager._GetObject().getUserInfo();
				// Clears the user first, then the stored list, then notifies the callback, so the
				// callback sees the logged-out state.
				myInfo.userLogout();

				PreferencesUtil.delCheList(getActivity());
				if (mUserInfoCallback != null) {
					mUserInfoCallback.needRefresh();
				}
				// Pops the top back-stack entry, leaving the settings screen after logout.
				getFragmentManager().popBackStack();
			}
		});
		alertBuild.setNegativeButton(R.string.cancel, null);

		alertBuild.create().show();
	}
}
