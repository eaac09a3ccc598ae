/*
 * Home screen for car washing. It wires buttons for free-wash shops, the discount list, free-wash
 * subscription, A/C cleaning and adding a car, and lists the user's cars with their next
 * maintenance date. Baidu location fixes are written into the shared UserInfo from KernelManager
 * and shown as the current site; subscribe reads those same fields, so it refuses until an address
 * has arrived. updateData posts the car-list request only for a positive user id, and
 * DataParse.parseCarListwash fills the adapter. needRefresh and onLoginSuccess redo the site and
 * the list while the view exists, and onDestroyView stops location and cancels requests.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDynLogin;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentLogin;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.SubscribeInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页（洗车）: the wash entries (free wash, discount wash, subscription at my place, A/C
 * cleaning) and my cars, each with its violations and next maintenance.
 */
public class FragmentWashHome extends BaseFragment implements IRefreshCallback, View.OnClickListener,
		BDLocationListener, FragmentLogin.ILoginSuccess {
	/**
	 * Null before onCreateView and after onDestroyView; needRefresh, updateData and
	 * onReceiveLocation check it before touching views.
	 */
	private View mRootView;
	private WashlistAdapter mAdapter;
	private AsyncHttpClient mHttpClient;
	private LocationClient mLocationClient;
	private DisplayImageOptions mImageOptions;

	public static FragmentWashHome create() {
		return new FragmentWashHome();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_wash_home, container, false);
		mHttpClient = new AsyncHttpClient();
		mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head)
				.cacheInMemory(true).cacheOnDisk(true).build();

		mRootView.findViewById(R.id.ID_BTN_FREE_QUAN).setOnClickListener(this);
		mRootView.findViewById(R.id.ID_BTN_ZHEKOU_QUAN).setOnClickListener(this);
		mRootView.findViewById(R.id.ID_TXT_SUBCRIEBE).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_ktqximage).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_tianjia).setOnClickListener(this);

		mAdapter = new WashlistAdapter();
		((ListView) mRootView.findViewById(R.id.newwash_lv)).setAdapter(mAdapter);

		// 定位当前位置,订阅免费洗车要用
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient = new LocationClient(getActivity(), option);
		// Registering this fragment routes each fix to onReceiveLocation.
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();

		// Shows the stored address, or the locating placeholder, until a fix arrives.
		showSite();
		updateData();
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mLocationClient.stop();
		mHttpClient.cancelAllRequests(true);
		// With mRootView null, later fixes and refresh calls skip all view work.
		mRootView = null;
	}

	@Override
	public void needRefresh() {
		// Both steps need the view; without it the refresh is dropped, and onCreateView repeats
		// them anyway.
		if (mRootView != null) {
			showSite();
			updateData();
		}
	}

	@Override
	public void onLoginSuccess() {
		// Reloads so the site and car list match the new login state.
		needRefresh();
	}

	/**
	 * Reloads my cars; logged out, the list is emptied.
	 */
	public void updateData() {
		if (mRootView == null) {
			return;
		}
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		TextView txtMyCar = (TextView) mRootView.findViewById(R.id.tv_mycar);
		// A user id of 0 or less counts as logged out: the list is emptied and no request is sent.
		if (myInfo.getUserId() <= 0) {
			txtMyCar.setText("我的车辆（登录后查看）");
			mAdapter.mDatas.clear();
			mAdapter.notifyDataSetChanged();
			return;
		}
		txtMyCar.setText("我的车辆");
		mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", DataPackage.getCarListParam(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// The response may arrive after the fragment is detached; the parser then
						// has no activity to use.
						if (getActivity() == null) {
							return;
						}
						DataParse.parseCarListwash(response, mAdapter, getActivity());
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// A toast is shown only while attached, since it needs the activity as its
						// context.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取车辆列表失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取车辆列表失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Needs mRootView; every caller checks it, except onCreateView, where it has just been set.
	 */
	private void showSite() {
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		TextView txtSite = (TextView) mRootView.findViewById(R.id.ID_TXT_MY_SITE);
		txtSite.setText(myInfo.realAddress != null ? myInfo.realAddress : "正在定位…");
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix is ignored, so the stored position and address stay as they were.
		if (location == null) {
			return;
		}
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		// Coordinates are stored for every fix, but city, address and district only when the fix
		// has an address, so an address-less fix leaves the old address beside new coordinates.
		myInfo.latitude = location.getLatitude();
		myInfo.longitude = location.getLongitude();
		if (location.hasAddr()) {
			myInfo.realCity = location.getCity();
			myInfo.realAddress = location.getAddrStr();
			myInfo.realDistrict = location.getDistrict();
		}
		// A fix can arrive after the view is gone; then only UserInfo is updated.
		if (mRootView != null) {
			showSite();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ID_BTN_FREE_QUAN:
			open(FragmentMianFeiShops.create(this));
			break;
		case R.id.ID_BTN_ZHEKOU_QUAN:
			open(FragmentZheKouList.create(1, this));
			break;
		case R.id.ID_TXT_SUBCRIEBE:
			subscribe();
			break;
		case R.id.ll_ktqximage:
			open(new FragmentKongTiaoQingXi());
			break;
		case R.id.rl_tianjia:
			addCar();
			break;
		case R.id.rl_chaweizha: {
			// The tag holds the row position that getView stored, used as an index into mDatas.
			MyCarInfo car = mAdapter.mDatas.get((Integer) v.getTag());
			FragmentWeiZhang fragment = new FragmentWeiZhang(new String[] { car.getCar_license(), car.getEngine_no() },
					new String[] { car.getCar_license() }, car.getCity_name());
			fragment.setMyCarInfo(car);
			open(fragment);
		}
			break;
		case R.id.rl_clbyjl: {
			MyCarInfo car = mAdapter.mDatas.get((Integer) v.getTag());
			// Missing values get defaults: a null km becomes "0", and a null or empty date becomes
			// the string "null".
			String km = car.getNext_baoyang_km() == null ? "0" : car.getNext_baoyang_km();
			String date = car.getNext_baoyang_date() == null || car.getNext_baoyang_date().length() == 0 ? "null"
					: car.getNext_baoyang_date();
			open(new NextBaoYangFragment(new String[] { km, date }, this,
					new String[] { car.getBrand(), car.getSeries(), car.getModel() },
					new String[] { car.getBrand_id(), car.getSeries_id(), car.getModel_id() }));
		}
			break;
		}
	}

	// 订阅当前位置的免费洗车
	private void subscribe() {
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		// Without a located address there is no site to subscribe, so the user is told to try
		// again.
		if (myInfo.realAddress == null) {
			Toast.makeText(getActivity(), "正在定位，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Copies the current located site from UserInfo into a SubscribeInfo for the subscription
		// screen.
		SubscribeInfo site = new SubscribeInfo();
		site.subscrAddress = myInfo.realAddress;
		site.subscrLat = myInfo.latitude;
		site.subscrLon = myInfo.longitude;
		site.subscrCity = myInfo.realCity;
		site.subscrDist = myInfo.realDistrict;
		open(FragmentSubcriebeFreeCard.create(site, false));
	}

	private void addCar() {
		if (KernelManager._GetObject().getUserInfo().getUserId() <= 0) {
			// Logged out: opens FragmentDynLogin instead of the add form, passing this fragment,
			// which implements FragmentLogin.ILoginSuccess.
			getFragmentManager().beginTransaction().add(R.id.container, FragmentDynLogin.create(this, ""))
					.addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment").commit();
			return;
		}
		FragmentAiChe fragment = FragmentAiChe.create(this, null, new String[] { "", "", "", "", "" }, "", "添加车辆", "",
				new String[] {}, null, 1);
		// The first car becomes the default one.
		fragment.size = mAdapter.mDatas.size();
		getFragmentManager().beginTransaction().add(R.id.container, fragment)
				.addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment").commit();
	}

	private void open(BaseFragment fragment) {
		// Screens are added on top of the home rather than replacing it, so back returns here with
		// its state.
		getFragmentManager().beginTransaction().add(R.id.container, fragment)
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
	}

	/**
	 * My cars, filled by DataParse.parseCarListwash.
	 */
	public class WashlistAdapter extends BaseAdapter {
		/**
		 * Filled by the parser; click handlers read cars by the row position stored in view tags.
		 */
		public List<MyCarInfo> mDatas = new ArrayList<MyCarInfo>();

		public void addItem(MyCarInfo info) {
			mDatas.add(info);
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.washcar_item, parent, false);
				// Listeners are set once per inflated row; recycled rows keep them, and only their
				// tags change.
				convertView.findViewById(R.id.rl_chaweizha).setOnClickListener(FragmentWashHome.this);
				convertView.findViewById(R.id.rl_clbyjl).setOnClickListener(FragmentWashHome.this);
			}
			MyCarInfo car = mDatas.get(position);
			((TextView) convertView.findViewById(R.id.tv_chepaihao)).setText(car.getCar_license());
			((TextView) convertView.findViewById(R.id.tv_chexing)).setText(String.format("%s %s %s",
					car.getBrand(), car.getSeries(), car.getModel()));
			// A null, empty or literal "null" date shows 未知, e.g. a date of "null" gives
			// "下次保养：未知".
			String date = car.getNext_baoyang_date();
			((TextView) convertView.findViewById(R.id.tv_bytext)).setText("下次保养："
					+ (date == null || date.length() == 0 || "null".equals(date) ? "未知" : date));
			ImageLoader.getInstance().displayImage(car.getBrand_logo(),
					(ImageView) convertView.findViewById(R.id.iv_cimage), mImageOptions);
			// Re-tagged on every bind, because a recycled row may last have shown another
			// position.
			convertView.findViewById(R.id.rl_chaweizha).setTag(position);
			convertView.findViewById(R.id.rl_clbyjl).setTag(position);
			return convertView;
		}
	}
}
