/*
 * Shows the areas of one district in a list and reports the chosen area to a
 * FragmentDistrict.IDistrictAreaSet listener. create stores the listener and the district.
 * onCreateView builds the list with an AdapterList that calls back onItemChanged for each row,
 * shows a progress dialog the user cannot cancel, and posts the area request for the district id.
 * parseAreaList parses the response into the adapter, and failures appear as a toast through
 * networkError. A tap passes the district and area to the listener and pops the back stack.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentArea extends BaseFragment implements IAdapterList,
		AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
	private FragmentDistrict.IDistrictAreaSet mDistrictListense;
	private AsyncHttpClient mHttpClient;
	private CityInfo.DistrictInfo mDistrictInfo;
	private ProgressDialog mProgressDag;

	/**
	 * onCreateView reads the district for the title and the request id, so district must not be
	 * null.
	 */
	public static FragmentArea create(FragmentDistrict.IDistrictAreaSet listense,
			CityInfo.DistrictInfo district, boolean showMe) {
		FragmentArea fragment = new FragmentArea();
		fragment.mDistrictListense = listense;
		fragment.mDistrictInfo = district;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_comm_listview,
				container, false);
		mHttpClient = new AsyncHttpClient();
		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = new AdapterList(this, 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		TextView txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(mDistrictInfo.getDistrictName());
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		mProgressDag.setCancelable(false);
		// The user cannot dismiss the dialog; the response callbacks or onDestroyView close it.
		mProgressDag.show();
		mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx",
				DataPackage.getAreaParam(mDistrictInfo.getDistrictId()),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Dismissing fires onDismiss, which calls cancelAllRequests; the request
						// has already completed by this point, so the response is still parsed on
						// the next line.
						mProgressDag.dismiss();
						parseAreaList(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mProgressDag.dismiss();
						// Both failure overloads dismiss the dialog and report the same error code
						// 100.
						networkError(100);
					};

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mProgressDag.dismiss();
						networkError(100);
					};
				});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here also triggers onDismiss, which cancels all requests as well.
		mProgressDag.dismiss();
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		IAdapterItem item = adapter.getItem(position);
		// Each row is looked up in the adapter attached to the parent list, so this callback
		// serves whatever items parseAreaList has loaded.
		return setAreaItem(convertView, item);
	}

	private View setAreaItem(View convertView, IAdapterItem item) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// A recycled row is reused as it is; only its title text is replaced below.
		if (null == convertView) {
			// 引用layout resource
			convertView = inflater.inflate(R.layout.item_list_text_1, null,
					false);
		}
		CityInfo.AreaInfo areaInfo = (CityInfo.AreaInfo) item;
		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_TITLE);
		txtView.setText(areaInfo.getAreaName());
		return convertView;
	}

	private void parseAreaList(JSONObject json) {
		ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = (AdapterList) listView.getAdapter();
		try {
			DataParse.parseAreaList(json, adapter);
			adapter.notifyDataSetChanged();
		} catch (KernelException e) {
			// A KernelException shows its own error code; any other exception falls back to code
			// 101.
			networkError(e.getErrCode());
		} catch (Exception e) {
			networkError(101);
		}
	}

	public void networkError(int error) {
		// Exceptions are swallowed, so a late callback cannot crash. One example is getActivity
		// returning null after the fragment detaches.
		try {
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		CityInfo.AreaInfo areaInfo = (CityInfo.AreaInfo) adapter.getItem(position);
		mDistrictListense.onSetDistrictArea(mDistrictInfo, areaInfo);
		// Pops the entry named city_area_fragment and every entry added after it, closing this
		// screen and those above that entry in one step.
		getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.city_area_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);// 将城市界面弹出
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dismissal, including the ones in the response callbacks, cancels outstanding
		// requests.
		mHttpClient.cancelAllRequests(true);
	}
}
