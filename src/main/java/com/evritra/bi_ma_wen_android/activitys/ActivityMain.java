package com.evritra.bi_ma_wen_android.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentStart;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanOrderList;
import com.evritra.bi_ma_wen_android.common.BaseActivity;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IBackListener;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * The one activity: every screen is a fragment added to R.id.container. The home
 * (FragmentFunctionPage) lies at the bottom, with the welcome guide over it on a new version.
 */
public class ActivityMain extends BaseActivity {
	private static final String TAG_FUNCTION_PAGE = "com.evritra.bi_ma_wen_android.function_page";
	private static final String EXTRA_SUBCRIEBE_USER = "com.evritra.bi_ma_wen_android.subcriebe_user";
	private static final String ACTION_BROADCAST_MESSAGE = "com.evritra.bi_ma_wen_android.BROADCAST_MESSAGE";
	private static final int MSG_SHARE_HONGBAO = 1000;
	private static final int REQUEST_ORDER_DETAIL = 3;

	private IBackListener mBackListener;
	private boolean mShowSubcriebe;

	// 微信分享红包成功的广播(WXEntryActivity)
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("com.evritra.bi_ma_wen_android.TYPE_BROADCAST_MSG", 0);
			String orderId = intent.getStringExtra("com.evritra.bi_ma_wen_android.order_id");
			FragmentFunctionPage page = getFunctionPage();
			if (MSG_SHARE_HONGBAO == type && orderId != null && page != null) {
				page.shareHongBaoSuccess(orderId);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KernelManager.init(getApplicationContext());
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		setContentView(R.layout.activity_main);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new FragmentFunctionPage(), TAG_FUNCTION_PAGE)
					.commit();
			// 首次安装或版本更新时显示引导页,进入后由FragmentStart保存版本号
			String version = FragmentStart.getAppVersion(this);
			if (!version.equals(PreferencesUtil.getVersionName(this))) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, new FragmentStart())
						.commit();
			}
		}
		mShowSubcriebe = getIntent().getBooleanExtra(EXTRA_SUBCRIEBE_USER, false);
		registerReceiver(mMessageReceiver, new IntentFilter(ACTION_BROADCAST_MESSAGE));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mShowSubcriebe = intent.getBooleanExtra(EXTRA_SUBCRIEBE_USER, false);
	}

	/**
	 * The home's views exist only once the fragments are resumed, so the notification tap is
	 * handled here rather than in onCreate or onNewIntent.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (mShowSubcriebe) {
			FragmentFunctionPage page = getFunctionPage();
			if (page != null && page.getView() != null) {
				mShowSubcriebe = false;
				getIntent().removeExtra(EXTRA_SUBCRIEBE_USER);
				page.notificationTodayFree();
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void setOnBackListener(IBackListener listener) {
		mBackListener = listener;
	}

	/**
	 * Back reaches the listener only while the screen that set it is on top of R.id.container;
	 * over it, a picker closes as usual.
	 */
	@Override
	public void onBackPressed() {
		if (mBackListener != null && mBackListener == getSupportFragmentManager().findFragmentById(R.id.container)) {
			mBackListener.onBackMethod();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * FragmentXingbanOrderList starts the order detail with request code 3 from the activity, so
	 * the list is reloaded from here when the detail closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_ORDER_DETAIL == requestCode) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (fragments != null) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof FragmentXingbanOrderList && fragment.getView() != null) {
						((FragmentXingbanOrderList) fragment).httpinit();
					}
				}
			}
		}
	}

	private FragmentFunctionPage getFunctionPage() {
		FragmentManager fm = getSupportFragmentManager();
		return (FragmentFunctionPage) fm.findFragmentByTag(TAG_FUNCTION_PAGE);
	}
}
