/*
 * Hosts three pages (wash home, service list, personal page) in a pager switched by three buttons.
 * The adapter fills the shared mFragmentList and swaps in whatever fragment the pager actually
 * instantiates, so later lookups reach the live pages. Selecting a page disables its button,
 * enables the other two and refreshes that page through its fragment. Two public methods push a
 * subscription or red-packet fragment over the container onto the back stack.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentHome;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentMe;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentLingHB;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWashHome;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWashMySubcriebe;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;

import java.util.ArrayList;
import java.util.List;

public class FragmentFunctionPage extends BaseFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener
{
	/**
	 * Page indexes, also the positions the adapter uses when filling mFragmentList.
	 */
	private final int PAGE_ITEM_HOME = 0, PAGE_ITEM_FUWU = 1,
			PAGE_ITEM_ME = 2;

	/**
	 * Rebuilt by each new FunctionPageAdapter and updated as the pager instantiates pages.
	 */
	public List<Fragment> mFragmentList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_function, container, false);

		// 设置滑动控件
		NoScrollViewPager viewPager = (NoScrollViewPager) v
				.findViewById(R.id.ID_VIEWPAGER);
		viewPager.setNoScroll(true);
		// The pages are added through this fragment's own FragmentManager, not a child manager.
		viewPager.setAdapter(new FunctionPageAdapter(getFragmentManager()));
		// The pager opens on page 0, so the home button is disabled by hand below to match.
		viewPager.setOnPageChangeListener(this);

		// 设置按钮状态
		v.findViewById(R.id.ID_BTN_HOME).setEnabled(false);
		v.findViewById(R.id.ID_BTN_HOME).setOnClickListener(this);
		v.findViewById(R.id.ID_BTN_MY).setOnClickListener(this);
		v.findViewById(R.id.ID_BTN_FUWU).setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View view)
	{
		View rootView = getView();
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.ID_VIEWPAGER);

		switch (view.getId())
		{
		case R.id.ID_BTN_HOME:
			// A change of page reaches onPageSelected, which sets the buttons and refreshes the
			// page.
			viewPager.setCurrentItem(PAGE_ITEM_HOME, true);
			break;
		case R.id.ID_BTN_FUWU:
			viewPager.setCurrentItem(PAGE_ITEM_FUWU, true);
			break;
		case R.id.ID_BTN_MY:
			viewPager.setCurrentItem(PAGE_ITEM_ME, true);
			break;
		}
	}

	/**
	 * 打开我的订阅页面
	 */
	public void notificationTodayFree()
	{
		// The fragment of the page now shown is cast to IRefreshCallback and handed to the
		// subscription fragment, so each page reachable here must implement it.
		View rootView = getView();
		ViewPager viewPager = (ViewPager) rootView
				.findViewById(R.id.ID_VIEWPAGER);

		FunctionPageAdapter adatper = (FunctionPageAdapter) viewPager
				.getAdapter();
		IRefreshCallback refreshCallback = (IRefreshCallback) adatper
				.getItem(viewPager.getCurrentItem());

		Log.i("notificationTodayFree", "current: " + viewPager.getCurrentItem());
		getFragmentManager()
				.beginTransaction()
				.add(R.id.container,
						FragmentWashMySubcriebe.create(refreshCallback))
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
	}
	
	/**
	 * 显示红包领取层
	 * @param oid 红包订单号
	 */
	public void shareHongBaoSuccess(String oid)
	{
		// commitAllowingStateLoss does not throw when the activity's state is already saved, but
		// such a transaction can be lost on restore.
		getFragmentManager()
		.beginTransaction()
		.add(R.id.container,
				FragmentLingHB.create(oid))
		.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
		.commitAllowingStateLoss();
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int index)
	{
		View rootView = getView();
		Button btnHome = (Button) rootView.findViewById(R.id.ID_BTN_HOME);
		Button btnMy = (Button) rootView.findViewById(R.id.ID_BTN_MY);
		Button btnFuwu = (Button) rootView.findViewById(R.id.ID_BTN_FUWU);

		// Each case disables the selected page's button, enables the other two, then refreshes
		// that page.
		switch (index)
		{
		case PAGE_ITEM_HOME: // 首页（洗车）
			btnHome.setEnabled(false);
			btnMy.setEnabled(true);
			btnFuwu.setEnabled(true);
			refreshWashHome();
			break;

		case PAGE_ITEM_FUWU: // 服务列表
			btnHome.setEnabled(true);
			btnMy.setEnabled(true);
			btnFuwu.setEnabled(false);
		    refreshFuWuHome();
			break;
			
		case PAGE_ITEM_ME: // 个人页面
			btnHome.setEnabled(true);
			btnMy.setEnabled(false);
			btnFuwu.setEnabled(true);
			setLoginedUserInfo();
			break;
		}
	}
	
	/**
	 * Sets the home state and refreshes directly, so it takes effect even when page 0 is already
	 * current and the pager reports no selection.
	 */
	public void goHomePage()
	{
		View rootView = getView();
		Button btnHome = (Button) rootView.findViewById(R.id.ID_BTN_HOME);
		Button btnMy = (Button) rootView.findViewById(R.id.ID_BTN_MY);
		Button btnFuwu = (Button) rootView.findViewById(R.id.ID_BTN_FUWU);

		btnHome.setEnabled(false);
		btnMy.setEnabled(true);
		btnFuwu.setEnabled(true);
		
		View fragmentGroup = getView();
		ViewPager viewPager = (ViewPager) fragmentGroup
				.findViewById(R.id.ID_VIEWPAGER); 
		viewPager.setCurrentItem(PAGE_ITEM_HOME);
		refreshWashHome();
	}

	// 刷新服务页
	private void refreshFuWuHome()
	{
		View rootView = getView();
		ViewPager viewPager = (ViewPager) rootView
				.findViewById(R.id.ID_VIEWPAGER);

		FunctionPageAdapter adatper = (FunctionPageAdapter) viewPager
				.getAdapter();
		// The cast holds because the adapter puts a FragmentHome at PAGE_ITEM_FUWU.
		FragmentHome home = (FragmentHome) adatper
				.getItem(PAGE_ITEM_FUWU);
		// 更新头部
		home.updateHead();
	}

	/**
	 * 设置用户信息
	 */
	private void setLoginedUserInfo()
	{
		View rootView = getView();
		ViewPager viewPager = (ViewPager) rootView
				.findViewById(R.id.ID_VIEWPAGER);

		FunctionPageAdapter adatper = (FunctionPageAdapter) viewPager
				.getAdapter();

		// The cast holds because the adapter puts a FragmentMe at PAGE_ITEM_ME.
		FragmentMe fragmentMe = (FragmentMe) adatper
				.getItem(PAGE_ITEM_ME);

		/* ******************* 显示用户信息 ******************* */

		UserInfo userInfo = KernelManager._GetObject().getUserInfo();
		// A user id of 0 or less means not logged in, and the page is left as it is; a page
		// without its view yet shows the user when the view is made.
		if (userInfo.getUserId() > 0 && fragmentMe.getView() != null)
		{
			fragmentMe.onLoginSuccess();
		}
	}

	/**
	 * 刷新洗车首页
	 */
	private void refreshWashHome()
	{
		View rootView = getView();
		ViewPager viewPager = (ViewPager) rootView
				.findViewById(R.id.ID_VIEWPAGER);

		FunctionPageAdapter adatper = (FunctionPageAdapter) viewPager
				.getAdapter();
		// The cast holds because the adapter puts a FragmentWashHome at PAGE_ITEM_HOME.
		FragmentWashHome home = (FragmentWashHome) adatper
				.getItem(PAGE_ITEM_HOME);
		home.needRefresh();
		System.out.println("这个方法宝贵的执行了________________________________-");
	}

	/*****************************************************/

	class FunctionPageAdapter extends FragmentPagerAdapter
	{
		public FunctionPageAdapter(FragmentManager fm)
		{
			super(fm);

			// The list is recreated and filled in index order; add at a position needs 0, 1, 2 to
			// come in sequence.
			mFragmentList = new ArrayList<Fragment>();

			mFragmentList.add(PAGE_ITEM_HOME,
					FragmentWashHome.create());
			mFragmentList
					.add(PAGE_ITEM_FUWU, FragmentHome.create());
			mFragmentList.add(PAGE_ITEM_ME, FragmentMe.create());
		}

		/**
		 * arg1:index
		 */
		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object object)
		{
			// super is not called, so a page once created is never detached and all three stay
			// attached.
			Log.e(getClass() + ".destroyItem()", "object:" + object);
		}

		@Override
		public Fragment getItem(int position)
		{
			// FragmentPagerAdapter calls this only when no fragment with the page's tag exists
			// yet.
			return mFragmentList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The pager may hand back a fragment restored by tag; keep that one in the list.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragmentList.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount()
		{
			// Always 3 here, the number of pages added in the constructor.
			return mFragmentList.size();
		}
	}
}
