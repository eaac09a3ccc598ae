/*
 * Shows a list of the user's orders, loaded from the server, with a delete button on each row that
 * cancels that order after the user confirms. onCreateView seeds the adapter with a single
 * LoadRequest placeholder row and posts the list request. parseOrderList then fills the adapter,
 * or networkError turns the placeholder into an error message. onItemChanged binds each row
 * through the AdapterList callback. One AsyncHttpClient carries both the list load and each cancel
 * request. Because of that, dismissing the shared progress dialog, or destroying the view, stops
 * every pending request at once.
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

public class FragmentDaiBaoJia extends BaseFragment implements IAdapterList,
		AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnDismissListener {
	/**
	 * Only create sets this, so an instance made any other way has null here, which onDestroyView
	 * checks for.
	 */
	private IRefreshCallback mUserInfoCallback;
	private ProgressDialog mProgressDag;
	/**
	 * Shared by the list load and every cancel request, so cancelAllRequests on it stops all of
	 * them together.
	 */
	private AsyncHttpClient mHttpClient;

	/**
	 * The callback is held in a plain field rather than in fragment arguments, so a fragment
	 * re-created by the framework starts with it null.
	 */
	public static FragmentDaiBaoJia create(IRefreshCallback userInfoCallback) {
		FragmentDaiBaoJia fragment = new FragmentDaiBaoJia();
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

		// The placeholder starts with error code 0, so setErrorListItem shows the spinner until
		// the load succeeds or fails.
		LoadRequest loadRequest = new LoadRequest();
		adapter.addItem(loadRequest);

		TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtView.setText(R.string.dai_baojia);

		txtView = (TextView) rootView.findViewById(R.id.ID_TXT_DESC);
		txtView.setText(R.string.baojia_info);
		txtView.setBackgroundColor(0xffde6562);

		// Created here but shown only while a cancel request runs; the dismiss listener ties
		// closing it to cancelling requests.
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);

		// Both onFailure overloads are overridden because a failed response may arrive with a JSON
		// body or as a plain string; either way the placeholder shows error 100.
		mHttpClient.post(getActivity(), "https://internal.app-backend.example/mobileV3/appjson.ashx",
				DataPackage.getMyDaiParam(20016),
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

		// Stops pending requests before the owner is told to refresh, so later handlers do not
		// reach for a view that is gone.
		mHttpClient.cancelAllRequests(true);
		mProgressDag.dismiss();

		if (null != mUserInfoCallback) {
			mUserInfoCallback.needRefresh();
		}
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		IAdapterItem data = adapter.getItem(position);

		// Type 1 is the LoadRequest placeholder: networkError finds it by that type and
		// setErrorListItem casts to it. Every other row is cast to OrderItem.
		if (1 == data.getViewType()) {
			return setErrorListItem(convertView, data);
		} else {
			return setOrderItem(convertView, data);
		}

	}

	/**
	 * Reuses convertView when the list passes one in. The delete button's tag holds this row's
	 * item, so onClick can hand the exact item to deleteOrder without knowing its position.
	 */
	private View setOrderItem(View convertView, IAdapterItem data) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View newView = convertView;
		if (newView == null) {
			newView = inflater.inflate(R.layout.baojia_item, null, false);
		}

		OrderItem orderItem = (OrderItem) data;
		TextView txtView = (TextView) newView
				.findViewById(R.id.ID_TXT_ORDER_ID);
		txtView.setText(String.format("%s%s", getString(R.string.order_id),
				orderItem.orderId));

		txtView = (TextView) newView.findViewById(R.id.ID_TXT_PROJECTS);
		txtView.setText(orderItem.service);

		txtView = (TextView) newView.findViewById(R.id.ID_TXT_CAR_MODEL);
		txtView.setText(orderItem.orderCar);
		
		txtView = (TextView) newView.findViewById(R.id.ID_TXT_ORDER_TIME);
		txtView.setText(String.format("%s%s", getString(R.string.order_time), orderItem.orderTime));

		View btnBackOrder = newView.findViewById(R.id.ID_BTN_DELETE);
		btnBackOrder.setOnClickListener(this);
		btnBackOrder.setTag(data);

		return newView;
	}

	/**
	 * A nonzero error code hides the spinner and shows the KernelManager message for it. For
	 * example, an empty result sets 102, which shows the text for 102. A zero code shows the
	 * spinner and the loading text.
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
	 * Relies on getView() still existing, which holds while requests are cancelled in
	 * onDestroyView.
	 */
	private void parseOrderList(JSONObject response) {
		ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = (AdapterList) listView.getAdapter();

		int errorCode = DataParse.parseDaiXiaoFeiOrders(response, adapter);
		// A positive return marks a parse error and is shown on the placeholder row; zero or
		// negative means the rows were filled.
		if (errorCode > 0) {
			networkError(errorCode);
		} else {
			// The placeholder was added at creation, so a count of zero means the parse left no
			// rows at all. A fresh placeholder carrying 102 keeps the list from showing blank.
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
	 * Any exception is swallowed, so a late call does nothing at all. This covers getView()
	 * returning null, or no type-1 row being left to cast and update.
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

	/**
	 * Rows do nothing when tapped; an order is removed only through its delete button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ID_BTN_DELETE: {
			deleteOrder((IAdapterItem) v.getTag());
			break;
		}
		}
	}

	/**
	 * Asks for confirmation first. The cast to OrderItem holds because only setOrderItem attaches
	 * the delete button's tag.
	 */
	private void deleteOrder(final IAdapterItem item) {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
		alertBuild.setMessage(R.string.del_order_info);
		alertBuild.setTitle(R.string.app_name);
		alertBuild.setIcon(R.drawable.ic_launcher);
		alertBuild.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The progress dialog stays up until a handler dismisses it; if the user
						// dismisses it first, onDismiss aborts the request.
						mProgressDag.show();

						OrderItem orderItem = (OrderItem) item;
						mHttpClient.post(getActivity(),
								"https://internal.app-backend.example/mobileV3/appjson.ashx",
								DataPackage.getCancelOrder(orderItem.orderId),
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										// Dismissing runs onDismiss, which cancels every request
										// on the shared client, including a list load still in
										// flight.
										mProgressDag.dismiss();
										parseCancelOrder(response, item);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											Throwable throwable,
											JSONObject errorResponse) {
										// A failure only shows the fixed error_100 text; the row
										// stays in the list.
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
		// A null listener means the cancel button simply closes the dialog.
		alertBuild.setNegativeButton(R.string.cancel, null);

		alertBuild.create().show();
	}

	/**
	 * Only a zero result removes the row. Any other code leaves the list unchanged and shows no
	 * message.
	 */
	private void parseCancelOrder(JSONObject response, IAdapterItem item) {
		int errorCode = DataParse.parseCancelOrder(response);
		if (0 == errorCode) {
			ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);

			AdapterList adapter = (AdapterList) listView.getAdapter();
			adapter.removeItem(item);
			adapter.notifyDataSetChanged();
		}
	}

	// Dismissing the progress dialog aborts the pending request
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mProgressDag == dialog) {
			mHttpClient.cancelAllRequests(true);
		}
	}
}
