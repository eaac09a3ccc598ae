/*
 * Shows the user's orders that still await a review, loaded from the server into a list that
 * starts with a single LoadRequest placeholder row. A successful response goes through
 * parseOrderList to fill the adapter. A failure, or an error code from the parser, turns that
 * placeholder into a message through networkError. onItemChanged binds each row through the
 * AdapterList callback. Tapping an order row opens FragmentSubmitComment for that order on top of
 * this screen.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult.LoadRequest;
import com.evritra.bi_ma_wen_android.data.RequestResult.OrderItem;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentDaiPingLun extends BaseFragment implements IAdapterList,
		AdapterView.OnItemClickListener {
	/**
	 * Only create sets this, so it is null for instances made any other way, including framework
	 * re-creation, and onDestroyView checks for that.
	 */
	private IRefreshCallback mUserInfoCallback;
	/**
	 * Created in onCreateView and cancelled in onDestroyView, so it covers just the one list
	 * request.
	 */
	private AsyncHttpClient mHttpClient;

	public static FragmentDaiPingLun create(IRefreshCallback userInfoCallback) {
		FragmentDaiPingLun fragment = new FragmentDaiPingLun();
		fragment.mUserInfoCallback = userInfoCallback;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_dai, container,
				false);

		mHttpClient = new AsyncHttpClient();

		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = new AdapterList(this, 2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Starts with error code 0, so the spinner shows until the request resolves.
		LoadRequest loadRequest = new LoadRequest();
		adapter.addItem(loadRequest);

		TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtView.setText(R.string.dai_pinlun);

		txtView = (TextView) rootView.findViewById(R.id.ID_TXT_DESC);
		txtView.setText(R.string.pinglun_info);
		txtView.setBackgroundColor(0xffaf8741);

		// Same request shape as the order list but with request code 20004. Both failure overloads
		// map to error 100 on the placeholder.
		mHttpClient.post(getActivity(), "https://internal.app-backend.example/mobileV3/appjson.ashx",
				DataPackage.getMyDaiParam(20004),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						parseOrderList(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						networkError(100);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						networkError(100);
					}
				});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Here the owner is notified before pending requests are cancelled, the reverse of the
		// order in the other list screen.
		if (null != mUserInfoCallback) {
			mUserInfoCallback.needRefresh();
		}
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		IAdapterItem data = adapter.getItem(position);

		// Type 1 is the LoadRequest placeholder; every other row is cast to OrderItem.
		if (1 == data.getViewType()) {
			return setErrorListItem(convertView, data);
		} else {
			return setOrderItem(convertView, data);
		}

	}

	/**
	 * Binds shop name and service time in place of order time, and attaches no button, so order
	 * rows respond only to a tap.
	 */
	private View setOrderItem(View convertView, IAdapterItem data) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View newView = convertView;
		if (newView == null) {
			newView = inflater.inflate(R.layout.pinlun_item, null, false);
		}

		OrderItem orderItem = (OrderItem) data;
		TextView txtView = (TextView) newView
				.findViewById(R.id.ID_TXT_ORDER_ID);
		txtView.setText(String.format(
				"%s%s", getString(R.string.order_id), orderItem.orderId));

		txtView = (TextView) newView.findViewById(R.id.ID_TXT_PROJECTS);
		txtView.setText(orderItem.service);

		txtView = (TextView) newView.findViewById(R.id.ID_TXT_CAR_MODEL);
		txtView.setText(orderItem.orderCar);

		txtView = (TextView) newView.findViewById(R.id.ID_TXT_YUYUE_SHOP);
		txtView.setText(orderItem.shopName);

		txtView = (TextView) newView.findViewById(R.id.ID_TXT_SERVICE_TIME);
		txtView.setText(orderItem.serviceTime);

		return newView;
	}

	/**
	 * A nonzero error code hides the spinner and shows the KernelManager message for it; zero
	 * shows the spinner and the loading text.
	 */
	private View setErrorListItem(View convertView, IAdapterItem data) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		View newView = convertView;

		if (convertView == null) {
			newView = inflater.inflate(R.layout.item_list_loading, null, false);
		}

		View prgrss = newView.findViewById(R.id.ID_PRGRSS_LOADING);
		TextView txtInfo = (TextView) newView.findViewById(R.id.ID_TXT_INFO);
		LoadRequest loadRequest = (LoadRequest) data;

		if (0 != loadRequest.getErrorCode()) {
			prgrss.setVisibility(View.GONE);
			txtInfo.setGravity(Gravity.CENTER_HORIZONTAL);
			txtInfo.setText(KernelManager.getErrorMsg(getActivity(),
					loadRequest.getErrorCode()));
		} else {
			prgrss.setVisibility(View.VISIBLE);
			txtInfo.setGravity(Gravity.LEFT);
			txtInfo.setText(R.string.loading);
		}

		return newView;
	}

	/**
	 * Uses the same DataParse method as the other order list. It relies on getView() still
	 * existing, which onDestroyView helps ensure by cancelling the request.
	 */
	private void parseOrderList(JSONObject response) {
		ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = (AdapterList) listView.getAdapter();

		int errorCode = DataParse.parseDaiXiaoFeiOrders(response, adapter);
		if (errorCode > 0) {
			networkError(errorCode);
		} else {
			// A count of zero means even the initial placeholder is gone, so a new one with 102 is
			// added to show the empty state.
			if (adapter.getCount() == 0) {
				LoadRequest loadItem = new LoadRequest();
				loadItem.setErrorCode(102);
				adapter.addItem(loadItem);

				adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Any exception is swallowed, so a call after the view is gone, or with no type-1 row, has no
	 * effect.
	 */
	public void networkError(int errorCode) {
		try {
			ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);
			AdapterList adapter = (AdapterList) listView.getAdapter();

			LoadRequest loadRequest = (LoadRequest) adapter
					.getItemByType(1);
			loadRequest.setErrorCode(errorCode);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		int viewType = adapter.getItemViewType(position);
		// Skips taps on the placeholder row, whose item is not an OrderItem.
		if (1 != viewType) {
			OrderItem order = (OrderItem) adapter.getItem(position);
			// Uses add rather than replace, so this fragment stays underneath. Adding to the back
			// stack lets Back return to this list.
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FragmentSubmitComment.create(order.orderId))
					.addToBackStack(
							"com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		}
	}
}
