/*
 * Loads a car list from the server into a BrandAdapter and, when a row is tapped, opens
 * FragmentXingbanHome for that row's brand, series and model. onCreateView inflates the layout,
 * creates the HTTP client and calls initData, which posts the request. The success callback runs
 * parseCarList, which fills the adapter through DataParse and only then attaches it and the click
 * listener to the list. onDestroyView cancels the requests made with the activity context.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanHome;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class EasyAicheList extends BaseFragment implements AdapterView.OnItemClickListener,
		IRefreshCallback {
	private View mRootView;
	private AsyncHttpClient mHttpClient;
	private BrandAdapter adapter;
	ListView esayaiche_lv;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mRootView = inflater.inflate(R.layout.esay_aicehlist, container, false);
		mHttpClient = new AsyncHttpClient();
		esayaiche_lv = (ListView) mRootView.findViewById(R.id.esayaiche_lv);
		initData();
		return mRootView;
	}
	private void initData() {
		
		adapter = new BrandAdapter(getActivity());
		// Both failure callbacks are empty, so on error the list never gets an adapter and stays
		// blank.
		mHttpClient.post(getActivity(),
				"http://api.example/mobileV3/appjson.ashx", DataPackage.getCarListParam(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						parseCarList(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					};

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
					};
				});
	}
	private void parseCarList(JSONObject json) {
		DataParse.parseEasyCarListwash(json, adapter);
		System.out.println("可是为什么还是不该变呢________解析的方法执行了");
		// The adapter and click listener are attached only after parsing, so onItemClick can run
		// only once adapter.parseDate holds the parsed rows.
		esayaiche_lv.setAdapter(adapter);
		esayaiche_lv.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
		}
	@Override
	public void onDestroyView() {
		// Cancels, with interruption, the requests started with this activity context, which
		// includes the car list post made in initData.
		mHttpClient.cancelRequests(getActivity(), true);
		super.onDestroyView();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Names and ids are built as parallel arrays in brand, series, model order from the same
		// parsed row, so index 0 of each belongs to the brand.
		String[] sname = new String[] {adapter.parseDate.get(position).getBrand(),
				adapter.parseDate.get(position).getSeries(),
				adapter.parseDate.get(position).getModel(),};
		String[] iid = new String[] {adapter.parseDate.get(position).getBrand_id(),
				adapter.parseDate.get(position).getSeries_id(),
				adapter.parseDate.get(position).getModel_id(),};
		FragmentXingbanHome fragment = FragmentXingbanHome.create(this, sname,iid,null);
		fragment.fromCarePage = true;
		getFragmentManager()
				.beginTransaction()
				.add(R.id.container,
						fragment)
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
		
	}
	@Override
	public void needRefresh() {
		
	}
}
