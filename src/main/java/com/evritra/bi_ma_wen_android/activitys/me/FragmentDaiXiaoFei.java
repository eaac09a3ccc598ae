/*
 * Shows a list of pending-consumption orders fetched by one POST when the view is created, and
 * lets the user open or cancel each order. The list starts with a single loading placeholder of
 * view type 1. A failed request turns that placeholder into an error message, and an empty result
 * adds one with code 102. Each order row has a delete button that asks for confirmation, then
 * posts a cancel request while a progress dialog is shown. The list request and the cancel
 * requests share one HTTP client, so dismissing that dialog or destroying the view cancels all of
 * them together.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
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

public class FragmentDaiXiaoFei extends BaseFragment implements IAdapterList,
		AdapterView.OnItemClickListener, View.OnClickListener,
		DialogInterface.OnDismissListener {

	/**
	 * Created anew in each onCreateView; both the list request and every cancel request go through
	 * it, so one cancelAllRequests call stops all of them.
	 */
	private AsyncHttpClient mHttpClient;
	private IRefreshCallback mUserInfoCallback;
	/**
	 * Shown only while a cancel request runs; its dismiss listener is this fragment, which cancels
	 * pending requests.
	 */
	private ProgressDialog mProgressDag;

	public static FragmentDaiXiaoFei create(IRefreshCallback callback) {
		FragmentDaiXiaoFei fragment = new FragmentDaiXiaoFei();
		fragment.mUserInfoCallback = callback;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_user_dai, container,
				false);
		mHttpClient = new AsyncHttpClient();

		ListView listView = (ListView) fragView.findViewById(R.id.ID_LIST_VIEW);
		// The fragment passes itself as the IAdapterList, so the adapter builds each row through
		// onItemChanged below.
		AdapterList adapter = new AdapterList(this, 2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Added before the request so the list shows a spinner at once; with its default error
		// code of 0, setErrorListItem draws it as "loading". networkError later finds it by type 1
		// and sets a code on it.
		LoadRequest errLoadItem = new LoadRequest();
		adapter.addItem(errLoadItem);

		TextView txtTitle = (TextView) fragView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(R.string.dai_xiaofei);
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);

		TextView txtDesc = (TextView) fragView.findViewById(R.id.ID_TXT_DESC);
		txtDesc.setText(R.string.xiaofei_info);
		txtDesc.setBackgroundColor(0xff6cbc72);

		// Both onFailure overloads report code 100, whether the server's error body parsed as JSON
		// or arrived as plain text.
		mHttpClient.post(getActivity(),
				"https://api.example/mobileV3/appjson.ashx", DataPackage
				.getMyDaiParam(20003),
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

		return fragView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only create() sets mUserInfoCallback, so instances built any other way skip the refresh.
		// Pending requests are cancelled so their callbacks don't reach a view that no longer
		// exists.
		if (null != mUserInfoCallback) {
			mUserInfoCallback.needRefresh();
		}
		mProgressDag.dismiss();
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		IAdapterItem item = adapter.getItem(position);

		// Type 1 is the LoadRequest placeholder; every other row is cast to OrderItem, so the
		// adapter must hold only these two kinds.
		if (1 == item.getViewType()) {
			return setErrorListItem(convertView, item);
		} else {
			return setOrderItem(convertView, item);
		}
	}

	/**
	 * A recycled convertView still holds the previous order's text, so every field is set on each
	 * call. The item is stored as the delete button's tag so onClick can tell which order to
	 * cancel.
	 */
	private View setOrderItem(View convertView, IAdapterItem item) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View fragView = convertView;
		if (null == fragView) {
			fragView = inflater.inflate(R.layout.xiaofei_item, null, false);
		}

		OrderItem orderItem = (OrderItem) item;
		TextView txtView = (TextView) fragView
				.findViewById(R.id.ID_TXT_ORDER_ID);
		txtView.setText(String.format("%s%s", getString(R.string.order_id),
				orderItem.orderId));

		txtView = (TextView) fragView.findViewById(R.id.ID_TXT_PROJECTS);
		txtView.setText(orderItem.service);
		txtView = (TextView) fragView.findViewById(R.id.ID_TXT_CAR_MODEL);
		txtView.setText(orderItem.orderCar);
		txtView = (TextView) fragView.findViewById(R.id.ID_TXT_YUYUE_SHOP);
		txtView.setText(orderItem.shopName);
		txtView = (TextView) fragView.findViewById(R.id.ID_TXT_QUEREN_CODE);
		txtView.setText(orderItem.verifyCode);

		txtView = (TextView) fragView.findViewById(R.id.ID_TXT_SERVICE_TIME);
		txtView.setText(orderItem.serviceTime);

		View btnView = fragView.findViewById(R.id.ID_BTN_DELETE);
		btnView.setOnClickListener(this);
		btnView.setTag(item);

		return fragView;
	}

	private View setErrorListItem(View convertView, IAdapterItem item) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View fragView = convertView;
		if (null == fragView) {
			fragView = inflater
					.inflate(R.layout.item_list_loading, null, false);
		}

		View progress = fragView.findViewById(R.id.ID_PRGRSS_LOADING);
		TextView txtInfo = (TextView) fragView.findViewById(R.id.ID_TXT_INFO);
		LoadRequest request = (LoadRequest) item;
		// A non-zero code hides the spinner and shows the message KernelManager maps it to. For
		// example, 102 from an empty result shows that code's message centred.
		if (0 != request.getErrorCode()) {
			progress.setVisibility(View.GONE);
			txtInfo.setGravity(Gravity.CENTER_HORIZONTAL);
			txtInfo.setText(KernelManager.getErrorMsg(getActivity(),
					request.getErrorCode()));
		} else {
			progress.setVisibility(View.VISIBLE);

			txtInfo.setGravity(Gravity.LEFT);
			txtInfo.setText(R.string.loading);
		}

		return fragView;
	}

	private void parseOrderList(JSONObject json) {
		ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = (AdapterList) listView.getAdapter();

		// A positive return is treated as an error code and written onto the existing placeholder.
		// A zero or negative return counts as success.
		int error = DataParse.parseDaiXiaoFeiOrders(json, adapter);
		if (error > 0) {
			networkError(error);
		} else if (0 == adapter.getCount()) {
			LoadRequest loadItem = new LoadRequest();
			loadItem.setErrorCode(102);
			adapter.addItem(loadItem);
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Any exception is caught and ignored, so a late callback changes nothing. For example,
	 * getView() returns null once the view is destroyed.
	 */
	public void networkError(int error) {
		try {
			ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);
			AdapterList adapter = (AdapterList) listView.getAdapter();
			LoadRequest loadItem = (LoadRequest) adapter
					.getItemByType(1);
			loadItem.setErrorCode(error);
			adapter.notifyDataSetChanged();
		} catch (Exception err) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		// Taps on the type 1 placeholder do nothing.
		int type = adapter.getItemViewType(position);
		if (1 != type) {
			OrderItem item = (OrderItem) adapter.getItem(position);
			// The detail fragment is added over the container and pushed on the back stack, so
			// Back returns to this list.
			getFragmentManager().beginTransaction()
					.add(R.id.container, FragmentOrderDetail.create(item.orderId))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ID_BTN_DELETE:
			deleteOrder((IAdapterItem) v.getTag());
			break;
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// This also runs when the success and failure handlers dismiss the dialog, and on Back
		// while the dialog shows. Because the client is shared, it also cancels a list load that
		// is still pending.
		if (mProgressDag == dialog) {
			mHttpClient.cancelAllRequests(true);
		}
	}

	/**
	 * Nothing is sent until the user confirms. The negative button has no listener, so it only
	 * closes the dialog.
	 */
	private void deleteOrder(IAdapterItem item) {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
		alertBuild.setMessage(R.string.del_order_info);
		alertBuild.setTitle(R.string.app_name);
		alertBuild.setIcon(R.drawable.ic_launcher);
		alertBuild.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirmation closes before the progress dialog appears, so only the
						// progress dialog stays up while the request runs.
						dialog.dismiss();
						mProgressDag.show();

						OrderItem order = (OrderItem) item;
						mHttpClient.post(getActivity(),
								"https://api.example/mobileV3/appjson.ashx",
								DataPackage.getCancelOrder(order.orderId),
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, JSONObject response) {
										// The dialog is dismissed before parsing, and onDismiss
										// then cancels the client's requests. This request has
										// already completed by then.
										mProgressDag.dismiss();
										parseCancelOrder(response, item);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, Throwable throwable,
											JSONObject errorResponse) {
										mProgressDag.dismiss();
										Toast.makeText(getActivity(),
												R.string.error_100,
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mProgressDag.dismiss();
										Toast.makeText(getActivity(),
												R.string.error_100,
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
		alertBuild.setNegativeButton(R.string.cancel, null);
		alertBuild.create().show();
	}

	/**
	 * Only error code 0 removes the row. The row is matched by the same item object that was
	 * tagged on the delete button, and any other code leaves the list unchanged.
	 */
	private void parseCancelOrder(JSONObject json, IAdapterItem item) {
		int error = DataParse.parseCancelOrder(json);
		if (0 == error) {
			ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);
			AdapterList adapter = (AdapterList) listView.getAdapter();
			adapter.removeItem(item);
			adapter.notifyDataSetChanged();
		}
	}

}
