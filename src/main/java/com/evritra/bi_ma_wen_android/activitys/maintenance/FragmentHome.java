package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDynLogin;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentLogin;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentNewCarList;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWashHome;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentDiscoverWeb;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanHome;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.INotifyUI;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.evritra.bi_ma_wen_android.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务: my car at the top, the service entries (on-site maintenance, maintenance projects, brake
 * pads, self diagnosis, guarantee) and the discover articles from the server.
 */
public class FragmentHome extends BaseFragment implements INotifyUI, IRefreshCallback, View.OnClickListener,
		FragmentBrand.ICarBrandModelSet, AdapterView.OnItemClickListener, FragmentLogin.ILoginSuccess {
	/** True when a car with brand and series is shown in the header. */
	public boolean isVal;
	private View mRootView;
	// license, brand, series, model / brandId, seriesId, modelId of the car in the header
	private String mLicense;
	private String[] mNames;
	private String[] mIds;
	private String mCarId;
	// true once a car was picked here; otherwise the header follows the default car
	private boolean mPicked;
	private List<Map<String, String>> mArticles = new ArrayList<Map<String, String>>();
	private BaseAdapter mAdapter;
	private AsyncHttpClient mHttpClient;

	public static FragmentHome create() {
		return new FragmentHome();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_home, container, false);
		mHttpClient = new AsyncHttpClient();
		int[] ids = { R.id.ID_LAYOUT_AICHE, R.id.tv_shangmen, R.id.ID_BTN_XIAO_UPKEEP, R.id.ID_BTN_DA_UPKEEP,
				R.id.ID_TXT_GENGDUO, R.id.ID_LAYOUT_PARTS, R.id.ID_BTN_WHAT_DO, R.id.ID_TXT_BAOZHANG };
		for (int id : ids) {
			mRootView.findViewById(id).setOnClickListener(this);
		}

		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mArticles.size();
			}

			@Override
			public Object getItem(int position) {
				return mArticles.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
				}
				((TextView) convertView.findViewById(R.id.ID_TXT_TITLE)).setText(mArticles.get(position).get("title"));
				return convertView;
			}
		};
		ListView listView = (ListView) mRootView.findViewById(R.id.content_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		updateHead();
		// 发现: the article list; params type (0 all) and page index
		sendRequestNoDialog("get_discover_list", "0", "1", getActivity());
		return mRootView;
	}

	/**
	 * The article list is a list of maps (title, url, part_id, price; AppNetWork.getDiscoverList).
	 * A failed load leaves the list empty without an alert.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onSucess(Object o) {
		super.onSucess(o);
		if (o instanceof List && mRootView != null) {
			mArticles.clear();
			mArticles.addAll((List<Map<String, String>>) o);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(int code) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mHttpClient.cancelAllRequests(true);
		mRootView = null;
	}

	/**
	 * Shows the car in the header: the one picked here, else the default car from the car
	 * preferences, else the local car model of the diagnosis. Logged in, the car list is asked for
	 * too: parsing it stores the default car in the car preferences (a user who logs in on this
	 * phone has none there yet), and the header is shown again.
	 */
	public void updateHead() {
		if (mRootView == null) {
			return;
		}
		if (!mPicked && KernelManager._GetObject().getUserInfo().getUserId() > 0) {
			mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", DataPackage.getCarListParam(),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							if (mRootView != null) {
								DataParse.parseCarListwash(response, FragmentWashHome.create().new WashlistAdapter(),
										getActivity());
								showHead();
							}
						}
					});
		}
		showHead();
	}

	private void showHead() {
		if (!mPicked) {
			SharedPreferences shared = getActivity().getSharedPreferences(Utils.SHARED_XML_CAR, Activity.MODE_PRIVATE);
			mLicense = shared.getString("license", "");
			mNames = new String[] { shared.getString("brand", ""), shared.getString("series", ""),
					shared.getString("model", "") };
			mIds = new String[] { shared.getString("brandId", ""), shared.getString("seriesId", ""),
					shared.getString("modelId", "") };
			mCarId = shared.getString("carId", "");
			isVal = !"".equals(mNames[0]) && !"".equals(mNames[1]);
		}
		TextView txtLicense = (TextView) mRootView.findViewById(R.id.ID_TXT_CHEPAI);
		TextView txtModel = (TextView) mRootView.findViewById(R.id.ID_TXT_CHEXING);
		if (isVal) {
			txtLicense.setText(mLicense);
			txtModel.setText(mNames[0] + mNames[1] + mNames[2]);
		} else {
			CarInfo localCar = KernelManager._GetObject().getUserInfo().getLocalCar();
			txtLicense.setText("添加我的爱车");
			txtModel.setText(localCar != null ? localCar.getCarModelInfo() : "");
		}
	}

	/**
	 * A car picked in FragmentNewCarList or added in FragmentAiChe: names {license, brand, series,
	 * model, ...}, ids {brandId, seriesId, modelId}. Null names clear the header.
	 */
	@Override
	public void notifyUi(String[] cname, String[] cid, String carId) {
		if (cname == null) {
			mPicked = false;
		} else if (cid != null && cid.length > 2) {
			mPicked = true;
			isVal = true;
			mCarId = carId;
			mLicense = cname[0];
			mNames = new String[] { cname[1], cname[2], cname[3] };
			mIds = new String[] { cid[0], cid[1], cid[2] };
		}
		updateHead();
	}

	@Override
	public void needRefresh() {
		updateHead();
	}

	@Override
	public void onLoginSuccess() {
		updateHead();
	}

	@Override
	public void onSetCarBrandModel(RequestResult.BrandItem brand, RequestResult.SeriesItem series,
			RequestResult.ModelItem model) {
		updateHead();
	}

	/**
	 * The diagnosis and the quote pages work on the local car: it becomes the car in the header.
	 * With no car there, the local car stays, and a new install starts with an empty one.
	 */
	private void ensureLocalCar() {
		UserInfo user = KernelManager._GetObject().getUserInfo();
		if (!isVal && user.getLocalCar() != null) {
			return;
		}
		CarInfo car = new CarInfo();
		if (isVal) {
			RequestResult.BrandItem brand = new RequestResult.BrandItem();
			brand.brandId = mIds[0];
			brand.brandName = mNames[0];
			RequestResult.SeriesItem series = new RequestResult.SeriesItem();
			series.seriesId = mIds[1];
			series.seriesName = mNames[1];
			RequestResult.ModelItem model = new RequestResult.ModelItem();
			model.modelId = mIds[2];
			model.modelName = mNames[2];
			car.setBrandInfo(brand);
			car.setSeriesInfo(series);
			car.setModelInfo(model);
			car.setLicense(mLicense);
		}
		user.setLocalCar(car);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.ID_LAYOUT_AICHE && v.getId() != R.id.tv_shangmen) {
			ensureLocalCar();
		}
		switch (v.getId()) {
		case R.id.ID_LAYOUT_AICHE:
			if (isVal) {
				open(new FragmentNewCarList(this, "选择我的车辆", 1), "com.evritra.bi_ma_wen_android.order_fragmen");
			} else if (KernelManager._GetObject().getUserInfo().getUserId() <= 0) {
				getFragmentManager().beginTransaction().add(R.id.container, FragmentDynLogin.create(this, ""))
						.addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment").commit();
			} else {
				FragmentAiChe fragment = FragmentAiChe.create(null, null, new String[] { "", "", "", "", "" }, "",
						"添加车辆", "", new String[] {}, null, 1);
				fragment.size = 0;
				// type2 2: the new car is handed back to this page
				fragment.type2 = 2;
				open(fragment, "com.evritra.bi_ma_wen_android.main_thread_fragment");
			}
			break;
		case R.id.tv_shangmen: {
			FragmentXingbanHome fragment = FragmentXingbanHome.create(this, mNames.clone(), mIds.clone(), mLicense);
			if (isVal) {
				fragment.fromCarePage = true;
				fragment.setInfo(mNames.clone(), mIds.clone(), mCarId, mLicense);
			}
			open(fragment, "com.evritra.bi_ma_wen_android.order_fragmen");
		}
			break;
		case R.id.ID_BTN_XIAO_UPKEEP:
			open(FragmentMore.create(1), "com.evritra.bi_ma_wen_android.order_fragmen");
			break;
		case R.id.ID_BTN_DA_UPKEEP:
			open(FragmentMore.create(2), "com.evritra.bi_ma_wen_android.order_fragmen");
			break;
		case R.id.ID_TXT_GENGDUO:
			open(FragmentMore.create(0), "com.evritra.bi_ma_wen_android.order_fragmen");
			break;
		case R.id.ID_LAYOUT_PARTS:
			open(FragmentShaChe.create(), "com.evritra.bi_ma_wen_android.order_fragmen");
			break;
		case R.id.ID_BTN_WHAT_DO:
			open(FragmentDiagnosisCar.create(this), "com.evritra.bi_ma_wen_android.order_fragmen");
			break;
		case R.id.ID_TXT_BAOZHANG:
			open(FragmentUpkeep.create(), "com.evritra.bi_ma_wen_android.main_thread_fragment");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> item = mArticles.get(position);
		open(new FragmentDiscoverWeb(item.get("url"), item.get("title"), "分享", null, item.get("part_id"), null,
				item.get("price")), "com.evritra.bi_ma_wen_android.main_thread_fragment");
	}

	private void open(BaseFragment fragment, String backStack) {
		getFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(backStack).commit();
	}
}
