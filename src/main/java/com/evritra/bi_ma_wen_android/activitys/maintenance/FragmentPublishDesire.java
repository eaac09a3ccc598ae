/*
 * Collects a maintenance request and posts it to the JSON endpoint as command MSG_PUBLISH_DESIRE.
 * create fixes the car and license before any view exists. onCreateView shows them and asks for
 * the address list, so that onSucess can prefill an address through refreshData. The time picker
 * reports back through onTimeChanged. publish validates the form, sends all fields and, on
 * success, swaps this page for the success page.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.xingban.ChoseAddress;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanOrderSubmit;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.AddressBean;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发布保养需求：我的车、服务地址（ChoseAddress）、需求描述和期望时间，提交后进入发布成功页，
 * 需求作为"待报价"订单等商家报价。
 */
public class FragmentPublishDesire extends BaseFragment implements View.OnClickListener,
		FragmentServiceTime.ITimeChangedListener {
	/** 发布需求的命令号（服务器与此一致） */
	private static final int MSG_PUBLISH_DESIRE = 20015;
	/**
	 * This car drives the header and the brand, series and model ids. It stays null when neither
	 * the caller nor the local car supplies one.
	 */
	private CarInfo mCarInfo;
	private String mLicense;
	/**
	 * mCarId and mSource are only passed through to the request, as car_id and source.
	 */
	private String mCarId;
	private String mSource;
	private AddressBean mAddress;
	/**
	 * This stays null until a time is picked; publish does not require one.
	 */
	private String mServiceTime;
	private View mRootView;
	private AsyncHttpClient mHttpClient;
	private ProgressDialog mProgressDag;

	public static FragmentPublishDesire create() {
		return create(null, null, null, null);
	}

	public static FragmentPublishDesire create(CarInfo carInfo, String license, String carId, String source) {
		FragmentPublishDesire fragment = new FragmentPublishDesire();
		fragment.mCarInfo = carInfo != null ? carInfo : KernelManager._GetObject().getUserInfo().getLocalCar();
		// An explicit license wins; otherwise the car's license is used, and the value stays null
		// when there is no car. For example, create(null, null, …) with no local car leaves it
		// null.
		fragment.mLicense = license != null || fragment.mCarInfo == null ? license : fragment.mCarInfo.getLicense();
		fragment.mCarId = carId;
		fragment.mSource = source;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_publish_desire, container, false);
		((TextView) mRootView.findViewById(R.id.ID_TXT_TITLE)).setText("发布保养需求");
		((TextView) mRootView.findViewById(R.id.ID_TXT_CAR_MODEL)).setText(mCarInfo == null ? "未选择车型"
				: String.format("%s  %s", mCarInfo.getCarModelInfo(), mLicense == null ? "" : mLicense));
		mRootView.findViewById(R.id.rl_address).setOnClickListener(this);
		mRootView.findViewById(R.id.ID_LAYOUT_SERVICE_TIME).setOnClickListener(this);
		mRootView.findViewById(R.id.ID_BTN_SUBMIT).setOnClickListener(this);
		mHttpClient = new AsyncHttpClient();
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setCancelable(false);
		// This reshows an address kept from before the view was last destroyed. The address-list
		// reply can then replace it.
		refreshData(mAddress);
		requestAddrList();
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels in-flight posts and clears mRootView, which refreshData checks before it touches
		// views.
		mHttpClient.cancelAllRequests(true);
		mRootView = null;
	}

	public void requestAddrList() {
		UserInfo userInfo = KernelManager._GetObject().getUserInfo();
		sendRequestNoDialog("get_address_list", userInfo.getToken(), userInfo.getUserId());
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSucess(Object result) {
		super.onSucess(result);
		if (result instanceof ArrayList) {
			// Whatever defaultAddress picks from the list becomes mAddress, replacing any earlier
			// choice.
			refreshData(FragmentXingbanOrderSubmit.defaultAddress((List<AddressBean>) result));
		}
	}

	@Override
	public void onError(int code) {
		// 地址列表取不到时只是不预填地址
	}

	public void refreshData(AddressBean bean) {
		mAddress = bean;
		// Without a view, only mAddress is kept, and onCreateView shows it later.
		if (mRootView != null)
			((TextView) mRootView.findViewById(R.id.contact_addr_id)).setText(
					bean == null ? "请选择服务地址" : FragmentXingbanOrderSubmit.addressText(bean));
	}

	@Override
	public void onTimeChanged(Calendar time) {
		// Calendar months start at 0, hence the +1. Every field after the year is zero-padded, so
		// month 0 and minute 5 print as "01" and "05".
		mServiceTime = String.format("%d-%02d-%02d %02d:%02d", time.get(Calendar.YEAR),
				time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		((TextView) mRootView.findViewById(R.id.ID_TXT_SERVICE_TIME)).setText(mServiceTime);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_address) {
			// The picker is added on top, so this page and its state stay beneath it and Back
			// returns here.
			getFragmentManager().beginTransaction().add(R.id.container, new ChoseAddress())
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		} else if (v.getId() == R.id.ID_LAYOUT_SERVICE_TIME) {
			FragmentServiceTime fragment = FragmentServiceTime.create(this, Calendar.getInstance());
			fragment.setStyle(FragmentServiceTime.STYLE_NO_TITLE, 0);
			fragment.show(getFragmentManager(), "com.evritra.bi_ma_wen_android.order_fragmen");
		} else if (v.getId() == R.id.ID_BTN_SUBMIT) {
			publish();
		}
	}

	private void publish() {
		String note = ((EditText) mRootView.findViewById(R.id.ID_EDIT_NOTE)).getText().toString().trim();
		// The checks run in order, description first and then address.
		if (note.length() == 0) {
			Toast.makeText(getActivity(), "请描述您的保养需求", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mAddress == null) {
			Toast.makeText(getActivity(), "请选择服务地址", Toast.LENGTH_SHORT).show();
			return;
		}
		UserInfo userInfo = KernelManager._GetObject().getUserInfo();
		RequestParams params = DataPackage.getRequestParam(MSG_PUBLISH_DESIRE, userInfo.getToken());
		params.put("note", note);
		params.put("addressid", mAddress.getRecordId());
		params.put("user_contact_name", mAddress.getName());
		params.put("user_mobile", mAddress.getPhone());
		params.put("service_time", mServiceTime);
		params.put("source", mSource);
		params.put("car_id", mCarId);
		params.put("car_license", mLicense);
		if (mCarInfo != null) {
			params.put("brand_id", mCarInfo.getBrandId());
			// When series or model info is missing, null is sent for that id instead of throwing.
			params.put("series_id", mCarInfo.getSeriesInfo() == null ? null : mCarInfo.getSeriesInfo().seriesId);
			params.put("model_id", mCarInfo.getModelInfo() == null ? null : mCarInfo.getModelInfo().modelId);
		}
		mProgressDag.show();
		mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						mProgressDag.dismiss();
						// 0 means success; any other value is shown as an error message.
						int error = DataParse.parseDesireUserInfo(response);
						if (error != 0) {
							showError(error);
							return;
						}
						// Popping first takes this form off the back stack, so Back from the
						// success page skips it.
						getFragmentManager().popBackStack();
						getFragmentManager().beginTransaction().add(R.id.container, FragmentPublishDesireSuccess.create())
								.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// Both failure overloads, for a JSON or a plain body, close the dialog and
						// show the code-100 message.
						mProgressDag.dismiss();
						showError(100);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						mProgressDag.dismiss();
						showError(100);
					}
				});
	}

	private void showError(int code) {
		Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), code), Toast.LENGTH_LONG).show();
	}
}
