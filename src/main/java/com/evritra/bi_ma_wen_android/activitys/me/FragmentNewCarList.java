/*
 * Lists the user's cars from the server and sends a tap either back to a caller or into
 * FragmentAiChe. onCreateView builds the list and the adapter, then calls needRefresh, which posts
 * the car-list request. On success, DataParse.parseCarListwashtwo fills the adapter's mDatas and
 * the empty hint is toggled. mRootView set means a view exists; onDestroyView clears it and
 * cancels pending requests, so refreshes only run while the view is alive. onItemClick turns the
 * tapped MyCarInfo into name and id arrays and, by markSelectPage, either hands them to mNotifyUI
 * and pops, or saves the car id and opens the manage screen.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.wash.MyCarInfo;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.listener.INotifyUI;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的车辆: my cars from the server. A tap edits the car in FragmentAiChe, or, on a select page
 * (markSelectPage), hands it to the INotifyUI and closes.
 */
public class FragmentNewCarList extends BaseFragment implements IRefreshCallback, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** A tap picks the car for the caller instead of opening it. */
	public boolean markSelectPage;
	/**
	 * Only the three-argument constructor sets this; otherwise it stays null, and a select-page
	 * tap then just pops.
	 */
	private INotifyUI mNotifyUI;
	private String mTitle;
	/**
	 * Null before onCreateView and after onDestroyView; needRefresh reads null as "no list to
	 * fill".
	 */
	private View mRootView;
	private WashlistAdapter mAdapter;
	/**
	 * Created together with the view in onCreateView; needRefresh's mRootView check keeps it from
	 * being used before then.
	 */
	private AsyncHttpClient mHttpClient;
	/**
	 * Brand logos fall back to the head drawable while loading, for an empty URL and on failure,
	 * and are cached in memory and on disk.
	 */
	private DisplayImageOptions mImageOptions;

	public FragmentNewCarList() {
	}

	/**
	 * Title-only screen: mNotifyUI stays null and markSelectPage false, so a tap opens the manage
	 * screen.
	 */
	public FragmentNewCarList(String title) {
		mTitle = title;
	}

	/**
	 * mode 1 is the select page.
	 */
	public FragmentNewCarList(INotifyUI callback, String title, int mode) {
		mNotifyUI = callback;
		mTitle = title;
		// Any mode other than 1 gives the manage behaviour; e.g. mode 0 or 2 both open
		// FragmentAiChe on tap.
		markSelectPage = (mode == 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.new_carlist, container, false);
		((TextView) mRootView.findViewById(R.id.ID_TXT_TITLE)).setText(mTitle);
		mRootView.findViewById(R.id.ID_BTN_LEFT).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_tianjia).setOnClickListener(this);
		mHttpClient = new AsyncHttpClient();
		mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head)
				.cacheInMemory(true).cacheOnDisk(true).build();

		mAdapter = new WashlistAdapter();
		ListView listView = (ListView) mRootView.findViewById(R.id.manage_car_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// mRootView is already set at this point, so the guard in needRefresh lets the first
		// request through.
		needRefresh();
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops in-flight list requests, interrupting them, when the view is discarded.
		mHttpClient.cancelAllRequests(true);
		mRootView = null;
	}

	@Override
	public void needRefresh() {
		// Before onCreateView or after onDestroyView there is no list to fill, so no request is
		// sent.
		if (mRootView == null) {
			return;
		}
		mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", DataPackage.getCarListParam(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// The fragment may have been detached by the time the response arrives;
						// the parser needs the activity as its context.
						if (getActivity() == null) {
							return;
						}
						DataParse.parseCarListwashtwo(response, mAdapter, getActivity());
						mAdapter.notifyDataSetChanged();
						// The hint shows only when the parsed list is empty, e.g. 0 cars gives
						// VISIBLE and 2 cars gives GONE.
						mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(
								mAdapter.mDatas.isEmpty() ? View.VISIBLE : View.GONE);
					}

					// Both failure overloads do nothing, so the list and the empty hint keep their
					// previous state.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (R.id.ID_BTN_LEFT == v.getId()) {
			getFragmentManager().popBackStack();
		} else if (R.id.rl_tianjia == v.getId()) {
			// Add form: five empty name slots, an empty id array and mode 1; this fragment is
			// passed as the owner, and it implements IRefreshCallback.
			FragmentAiChe fragment = FragmentAiChe.create(this, null, new String[] { "", "", "", "", "" }, "", "添加车辆",
					"", new String[] {}, null, 1);
			// The first car becomes the default one.
			fragment.size = mAdapter.mDatas.size();
			getFragmentManager().beginTransaction().add(R.id.container, fragment)
					.addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment").commit();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mDatas directly, the same list that getCount sizes, so rows and cars
		// line up.
		MyCarInfo car = mAdapter.mDatas.get(position);
		// names run licence, brand, series, model, engine number, and ids run brand, series,
		// model; receivers read them by position.
		String[] names = { car.getCar_license(), car.getBrand(), car.getSeries(), car.getModel(), car.getEngine_no() };
		String[] ids = { car.getBrand_id(), car.getSeries_id(), car.getModel_id() };
		String carId = String.valueOf(car.getCar_id());
		// Select page: the car goes back through mNotifyUI and the screen closes without saving
		// anything.
		if (markSelectPage) {
			if (mNotifyUI != null) {
				mNotifyUI.notifyUi(names, ids, carId);
			}
			getFragmentManager().popBackStack();
			return;
		}
		// 管理车辆: FragmentAiChe deletes the car saved here and saves the city of the MyCarInfo
		PreferencesUtil.saveCarId(getActivity(), carId);
		// Manage variant: the "guanli" argument and setMyCarInfo give FragmentAiChe the whole car
		// alongside its names, ids and id.
		FragmentAiChe fragment = FragmentAiChe.createthree(this, null, names, "guanli", "管理车辆", carId, ids);
		Bundle args = new Bundle();
		args.putString("guanli", "guanli");
		fragment.setArguments(args);
		fragment.setMyCarInfo(car);
		getFragmentManager().beginTransaction().add(R.id.container, fragment)
				.addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment").commit();
	}

	/**
	 * My cars, filled by DataParse.parseCarListwashtwo.
	 */
	public class WashlistAdapter extends BaseAdapter {
		/**
		 * Public so the parser can fill it and the fragment can read the size and the tapped car;
		 * getItemId returns the position, not the car id.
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
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_caritem, parent, false);
			}
			MyCarInfo car = mDatas.get(position);
			((TextView) convertView.findViewById(R.id.tv_chepaihao)).setText(car.getCar_license());
			((TextView) convertView.findViewById(R.id.tv_chexing)).setText(String.format("%s %s %s",
					car.getBrand(), car.getSeries(), car.getModel()));
			// The badge shows only when is_default equals the string "1"; INVISIBLE keeps its
			// space so rows stay aligned.
			convertView.findViewById(R.id.tv_moren).setVisibility(
					"1".equals(car.getIs_default()) ? View.VISIBLE : View.INVISIBLE);
			ImageLoader.getInstance().displayImage(car.getBrand_logo(),
					(ImageView) convertView.findViewById(R.id.iv_cimage), mImageOptions);
			return convertView;
		}
	}
}
