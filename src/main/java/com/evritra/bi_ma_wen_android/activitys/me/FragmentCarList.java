/*
 * Loads the user's cars from the server into an AdapterList and opens FragmentMyCar to add or edit
 * a car. onCreateView sets up the list, shows a progress dialog and posts the request. A success
 * response goes to parseCarList, which fills the adapter through DataParse and appends the add
 * row. FragmentMyCar reports changes back through onCarInfoChanged, which edits the same adapter
 * in place. Dismissing the dialog or destroying the view cancels pending requests, so response
 * callbacks expect getView() to still exist.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Lists the user's cars with an extra last row for adding a new car.
 */
public class FragmentCarList extends BaseFragment implements IAdapterList,
		AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, FragmentMyCar.ICarInfoChanged {
	private AsyncHttpClient mHttpClient;
	private ProgressDialog mProgressDag;
	
	public static FragmentCarList create() {
		FragmentCarList fragment = new FragmentCarList();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.fragment_comm_listview,
				container, false);
		// A fresh client per view lets onDestroyView cancel this view's requests.
		mHttpClient = new AsyncHttpClient();

		final ListView lv = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
		lv.setDivider(null);
		AdapterList adapter = new AdapterList(this, 2);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
		TextView title=(TextView)mRootView.findViewById(R.id.ID_TXT_TITLE);
		title.setText(R.string.my_car_1);
		
		// The dialog's dismiss listener is this fragment's onDismiss, which cancels every request
		// on mHttpClient, so closing the dialog with Back abandons the load.
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		mProgressDag.show();
		mHttpClient.post(getActivity(), "http://internal.carcare.example/mobileV3/appjson.ashx",
				DataPackage.getCarListParam(), new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						mProgressDag.dismiss();
						System.out.println("____这是爱车列表请求的信息_________________________"+response);
						parseCarList(response);
					}

					// Both failure overloads are handled because the handler reports JSON and
					// non-JSON error bodies through different methods; each passes code 100.
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mProgressDag.dismiss();
						networkError(100);
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mProgressDag.dismiss();
						networkError(100);
					}
				});

		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here also fires onDismiss, and the explicit cancel covers the case where the
		// dialog was already closed.
		mProgressDag.dismiss();

		mHttpClient.cancelAllRequests(true);
	}

	/**
	 * Builds a row by the adapter's view type: type 0 is the add-car row, and type 1 is a car row
	 * filled from its CarInfo. A recycled itemList is reused as is, which relies on the adapter
	 * handing back only a view of the same type.
	 */
	public View onItemChanged(int position, View itemList, ViewGroup parent) {
		ListView lt = (ListView) parent;
		AdapterList adpter = (AdapterList) lt.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (adpter.getItemViewType(position) == 0) {
			if (itemList == null) {
				itemList = inflater.inflate(R.layout.item_list_one_arrow_text,
						null, false);
			}
			TextView txtView = (TextView) itemList.findViewById(R.id.ID_TXT_INFO);
			txtView.setText(R.string.add_new_car);
		} else if (1 == adpter.getItemViewType(position)) {
			if (itemList == null) {
				itemList = inflater.inflate(R.layout.item_list_arrow_two_text,
						null, false);
			}
			CarInfo carInfo = (CarInfo) adpter.getItem(position);
			TextView txtView = (TextView) itemList.findViewById(R.id.ID_TXT_INFO_1);
			txtView.setText(carInfo.getLicense());
			txtView = (TextView) itemList.findViewById(R.id.ID_TXT_INFO_2);
			txtView.setText(carInfo.getCarModelInfo());
			View spliteView = itemList
					.findViewById(R.id.ID_VIEW_SPLITE_BOTTOM);
			RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) spliteView
					.getLayoutParams();
			// The add row sits last at getCount()-1, so only the final car at getCount()-2 gets a
			// full-width divider; with three cars the count is 4, positions 0 and 1 are indented,
			// and position 2 is not.
			if (position < adpter.getCount() - 2) {
				layParam.setMargins(
						getResources().getDimensionPixelSize(
								R.dimen.normal_marge), 0, 0, 0);
			} else {
				layParam.setMargins(0, 0, 0, 0);
			}
		}
		return itemList;
	}

	/* 这是从数据包中获取爱车列表的信息 parseCarList */
	private void parseCarList(JSONObject json) {
		View view = getView();
	
		ListView lst = (ListView) view.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adp = (AdapterList) lst.getAdapter();
		// DataParse returns 0 on success, and any other value is passed on as the error code.
		int err = DataParse.parseCarList(json, adp);

		if (err != 0) {
			networkError(err);
		}else {	
			// The add row is appended only after a successful parse and after the cars, which the
			// divider rule in onItemChanged and the index-0 insert in onCarInfoChanged rely on.
			adp.addItem(new RequestResult.ListItem(0L, 0, CarInfo.SUB_TYPE_ITEM_ADD_CAR));
		}
		adp.notifyDataSetChanged();
	}

	/**
	 * Receives 100 for a failed request or DataParse's nonzero code; the body is empty, so no
	 * message is shown.
	 */
	public void networkError(int err) {
	}

	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		ListView lit = (ListView) adapterView;
		AdapterList adapter = (AdapterList) lit.getAdapter();
		
		// The add row opens FragmentMyCar with no car; a car row opens it with that car, and this
		// fragment is the change listener in both.
		if (CarInfo.SUB_TYPE_ITEM_ADD_CAR == adapter.getItemViewSubType(position)) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FragmentMyCar.create(FragmentMyCar.CAR_ADD_NEW, null, this))
					.addToBackStack(
							"com.evritra.bi_ma_wen_android.main_thread_fragment")
					.commit();

		} else if (CarInfo.SUB_TYPE_ITEM_CAR == adapter.getItemViewSubType(position)) {
			CarInfo carInfo = (CarInfo) adapter.getItem(position);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FragmentMyCar.create(FragmentMyCar.CAR_MODIFY, carInfo,
									this))
					.addToBackStack(
							"com.evritra.bi_ma_wen_android.main_thread_fragment")
					.commit();

		}
	}

	public void onCarInfoChanged(CarInfo item, int type) {
		View view = getView();
		
		ListView lit = (ListView) view.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = (AdapterList) lit.getAdapter();
		// A new car goes in at index 0, which keeps the add-car row last. Any other type only
		// refreshes the list.
		if (FragmentMyCar.CAR_ADD_NEW == type) {
			adapter.addItem(0, item);
		} else if (FragmentMyCar.CAR_DELETE == type) {
			adapter.removeItem(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		mHttpClient.cancelAllRequests(true);
	}
}
