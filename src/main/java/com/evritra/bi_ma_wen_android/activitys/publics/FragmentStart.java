package com.evritra.bi_ma_wen_android.activitys.publics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;

/**
 * 引导页: a pager of guide pages over the home. It is added without a back stack entry, so the
 * enter button on the last page removes it and saves the version, so it shows once per version.
 */
public class FragmentStart extends BaseFragment implements View.OnClickListener {
	private final int[] mPageLayouts = { R.layout.item_start_0, R.layout.item_start_1, R.layout.item_start_2 };
	private View[] mPages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_start, container, false);
		mPages = new View[mPageLayouts.length];
		for (int i = 0; i < mPageLayouts.length; i++) {
			mPages[i] = inflater.inflate(mPageLayouts[i], null, false);
		}
		mPages[mPages.length - 1].findViewById(R.id.enter_id).setOnClickListener(this);

		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mPages[position]);
				return mPages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (R.id.enter_id == v.getId()) {
			PreferencesUtil.saveVersionName(getActivity(), getAppVersion(getActivity()));
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	/**
	 * The versionName of the installed app, "" if it cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
