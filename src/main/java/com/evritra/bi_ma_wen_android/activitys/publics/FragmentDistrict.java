/*
 * Shows the districts of the user's current city, loaded from the server, and reports the user's
 * pick through IDistrictAreaSet. The create methods put the listener and flags in fields and
 * arguments. onCreateView restores them after a rebuild, sets up the list, shows a progress dialog
 * and posts the district request. DataParse fills the adapter from the reply, optionally after two
 * extra leading rows. A tap either opens FragmentArea for that district or calls the listener and
 * pops the back stack, and each dialog dismissal cancels the client's requests.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 二级区域列表
 */
public class FragmentDistrict extends BaseFragment implements IAdapterList,
		AdapterView.OnItemClickListener, DialogInterface.OnDismissListener
{
	/**
	 * 地区选择相应接口
	 * 
	 */
	public interface IDistrictAreaSet
	{
		/**
		 * 地区选择回调
		 * 
		 * @param dis
		 *            选择的地区
		 * @param area
		 *            地区下的区域项
		 */
		void onSetDistrictArea(CityInfo.DistrictInfo dis, CityInfo.AreaInfo area);

		/**
		 * Overload used only when a city was passed to create; onItemClick calls it after the area
		 * overload.
		 */
		void onSetDistrictArea(CityInfo.DistrictInfo dis, CityInfo area);
	}

	/**
	 * Settings are stored in fields and kept in the arguments; a listener that is a fragment is
	 * kept as the target fragment, so a screen the system rebuilds still has them.
	 */
	public static FragmentDistrict create(IDistrictAreaSet listense,
			boolean showMe, boolean showArea)
	{
		FragmentDistrict fd = new FragmentDistrict();
		fd.mDistrictListense = listense;
		fd.mShowMe = showMe;
		fd.mShowArea = showArea;
		Bundle args = new Bundle();
		args.putBoolean("showMe", showMe);
		args.putBoolean("showArea", showArea);
		fd.setArguments(args);
		if (listense instanceof Fragment)
			fd.setTargetFragment((Fragment) listense, 0);

		return fd;
	}
	
	/**
	 * Same as the three-argument create, but also stores cityItem serialized under "cityItem" so
	 * onItemClick still has it after a rebuild.
	 */
	public static FragmentDistrict create(IDistrictAreaSet listense,
			boolean showMe, boolean showArea,CityInfo cityItem)
	{
		FragmentDistrict fd = new FragmentDistrict();
		fd.mDistrictListense = listense;
		fd.mShowMe = showMe;
		fd.mShowArea = showArea;
		fd.cityItem = cityItem;
		Bundle args = new Bundle();
		args.putBoolean("showMe", showMe);
		args.putBoolean("showArea", showArea);
		args.putSerializable("cityItem", cityItem);
		fd.setArguments(args);
		if (listense instanceof Fragment)
			fd.setTargetFragment((Fragment) listense, 0);

		return fd;
	}

	AdapterList adapter;
	private boolean mShowMe;
	private boolean mShowArea;
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	private IDistrictAreaSet mDistrictListense;
	private CityInfo cityItem;
	/**
	 * 我附近（字符）
	 */
	public static final String NEARBY = "Nearby";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// A null listener means the fields set by create were lost, so the fragment was re-created
		// by the system; the listener comes back from the target fragment and the flags and city
		// from the arguments.
		if (mDistrictListense == null && getArguments() != null)
		{
			mDistrictListense = (IDistrictAreaSet) getTargetFragment();
			mShowMe = getArguments().getBoolean("showMe");
			mShowArea = getArguments().getBoolean("showArea");
			cityItem = (CityInfo) getArguments().getSerializable("cityItem");
		}
		View v = inflater
				.inflate(R.layout.fragment_dis_listview, container, false);

		// A new client per view; onDestroyView and onDismiss cancel everything queued on it.
		mHttpClient = new AsyncHttpClient();
		ListView listView = (ListView) v.findViewById(R.id.ID_LIST_VIEW);

		// 初始化适配器
		adapter = new AdapterList(this, 1);
		// The adapter was given this fragment as its IAdapterList, and rows are built in
		// onItemChanged.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		/* *************** 设置标题信息 *************** */
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		TextView txtTitle = (TextView) v.findViewById(R.id.ID_TXT_TITLE);
		// The title is the name of the logged-in user's city, looked up by the city id stored in
		// UserInfo.
		txtTitle.setText(CityInfo.getCityById(myInfo.getCityId()).getCityName());

		/* *************** 网络请求 区域列表 *************** */
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// Not cancelable, so only the request callbacks or onDestroyView close it, and every close
		// reaches onDismiss.
		mProgressDag.setCancelable(false);
		mProgressDag.show();

		mHttpClient.post(getActivity(), "http://internal.app-service.example/mobileV3/appjson.ashx",
				DataPackage.getDistrictParam(),
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response){
						// The dialog is closed before the view check, so it goes away even when
						// the view is already gone.
						mProgressDag.dismiss();
						// A reply already queued when onDestroyView cancelled the client still comes.
						if (getView() == null)
							return;
						parseDistrictList(response, adapter);
					}

					// Both failure overloads report the fixed code 100 through networkError.
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse){
						mProgressDag.dismiss();
						networkError(100);
					}
					
					public void onFailure(int statusCode, Header[] headers,
							String responseString,
							Throwable throwable)
					{
						mProgressDag.dismiss();
						networkError(100);
					};
				});

		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// A callback may already have closed the dialog, so it is dismissed only while still
		// showing.
		if (mProgressDag != null && mProgressDag.isShowing())
			mProgressDag.dismiss();

		// 取消所有
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent)
	{
		// The adapter is read from the list that asks for the row rather than from the field.
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		IAdapterItem item = adapter.getItem(position);

		return setDistrictItem(convertView, item);
	}

	/**
	 * 设置区域选项信息
	 * 
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View setDistrictItem(View convertView, IAdapterItem item)
	{
		LayoutInflater liflater = LayoutInflater.from(getActivity());

		// A recycled row view is reused; one is inflated only when the list passes none.
		if (convertView == null)
		{
			convertView = liflater.inflate(R.layout.item_list_text_1, null,
					false);
		}

		// Rows are cast to DistrictInfo, the only item type this list holds.
		CityInfo.DistrictInfo districtInfo = (CityInfo.DistrictInfo) item;
		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_TITLE);
		txtView.setText(districtInfo.getDistrictName());

		return convertView;
	}

	/* ********************************************************* */

	/**
	 * JSON区域列表
	 * 
	 * @param json
	 *            获取区域列表
	 * @param adapter
	 *            填充数据
	 */
	private void parseDistrictList(JSONObject json, AdapterList adapter)
	{
		// DataParse adds the districts to the adapter and returns an error code; a positive code
		// is shown as a toast and the adapter is not refreshed.
		int error = DataParse.parseDistrictList(json,
				adapter);

		// 网络响应信息
		if (error > 0)
			networkError(error);
		else
		{
			/* *************** 我附近 *************** */
			if(mShowMe)
			{
				UserInfo myInfo = KernelManager._GetObject().getUserInfo();
				
				// With mShowMe, two rows go ahead of the parsed districts: index 0 is "around"
				// with id NEARBY, index 1 is the whole city with an empty id. Parsed [A, B]
				// becomes [around, city, A, B].
				CityInfo.DistrictInfo ddistrict = new CityInfo.DistrictInfo();
				ddistrict.setDistrictName(getString(R.string.around));
				ddistrict.setDistrictId(NEARBY);
				adapter.addItem(0, ddistrict);
				
				CityInfo.DistrictInfo districtInfo = new CityInfo.DistrictInfo();
				districtInfo.setDistrictId("");
				districtInfo.setDistrictName(CityInfo.getCityById(
						myInfo.getCityId()).getCityName());
				adapter.addItem(1, districtInfo);
			}
			
			// 刷新适配器
			adapter.notifyDataSetChanged();
		}
	}

	/* ********************************************************* */

	/**
	 * 网络/服务器异常
	 * 
	 * @param error
	 */
	public void networkError(int error)
	{
		// Any exception while building or showing the toast is dropped, and then no message
		// appears.
		try
		{
			Toast.makeText(getActivity(),
					KernelManager.getErrorMsg(getActivity(), error),
					Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * 区域列表 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		CityInfo.DistrictInfo districtInfo = (CityInfo.DistrictInfo) adapter.getItem(position);

		// With the area step, FragmentArea is pushed over this list and receives the listener, the
		// chosen district and mShowMe.
		if (mShowArea)
		{
			getFragmentManager().beginTransaction()
					.add(R.id.container, FragmentArea.create(mDistrictListense, districtInfo, mShowMe))
					.addToBackStack("com.evritra.bi_ma_wen_android.city_area_fragment")
					.commit();
		}
		else
		{
			// Without the area step, the listener gets the district with an area whose id and name
			// are both empty.
			CityInfo.AreaInfo arInfo = new CityInfo.AreaInfo();
			arInfo.setAreaId("");
			arInfo.setAreaName("");
			
			// 区域选择回调
			mDistrictListense.onSetDistrictArea(districtInfo,
					arInfo);
			
			// When a city was passed to create, the listener is called a second time, now with
			// that city.
			if(cityItem != null)
				mDistrictListense.onSetDistrictArea(districtInfo, cityItem);
			
			
			// 退回 至上一层
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Runs on every dismissal of the progress dialog, whichever path closed it.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// 取消所有
		mHttpClient.cancelAllRequests(true);
	}
}
