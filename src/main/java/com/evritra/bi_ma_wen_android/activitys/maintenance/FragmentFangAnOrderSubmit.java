/*
 * Loads, shows and submits the confirmation form for booking a maintenance plan item. onCreateView
 * shows the progress dialog and posts a gift-card request, and parseGiftcards then fills the form
 * from the reply and the local car. The user sets licence time, service time and a gift card
 * through dialogs, and submitOrder checks the fields and posts the order. parseSubmitOrder then
 * pushes the success screen. Both requests share mHttpClient and mProgressDag, and dismissing that
 * dialog cancels every pending request. Instances must come from create, because onCreateView
 * reads both plan fields at once.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentServiceTime.ITimeChangedListener;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.views.LicenceKeyboard;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**预约订单确认提交页面
 * */
public class FragmentFangAnOrderSubmit extends BaseFragment implements OnClickListener, OnDismissListener, IAdapterList, ITimeChangedListener, OnFocusChangeListener {
	/**
	 * Created in onCreateView and shared by the gift-card and submit requests. Its requests are
	 * cancelled when the view is destroyed or the progress dialog is dismissed.
	 */
	private AsyncHttpClient 		mHttpClient;
	/**
	 * Filled by DataParse.parseFangAnOrderGiftcards and used as the gift-card picker's adapter.
	 * Rows are drawn by onItemChanged, because this fragment is passed as the adapter's
	 * IAdapterList.
	 */
	private AdapterList				mGiftcardList;
	
	/**
	 * Shown while either request runs. This fragment is its dismiss listener, so any dismissal,
	 * including one by the user, reaches onDismiss and cancels all requests.
	 */
	private ProgressDialog			mProgressDag;
	
	/**
	 * Set only by create. The order id and the car and project text come from here.
	 */
	private RequestResult.FangInfo 	mFangAnInfo;
	/**
	 * Set only by create. It supplies the plan id, the shop name and the price that the amount due
	 * is computed from.
	 */
	private RequestResult.FangAnItem 	mFangAnItem;
	
	/**
	 * Stores both objects directly on the new instance; onCreateView, parseGiftcards,
	 * updateNeedPay and submitOrder all read them later.
	 */
	public static FragmentFangAnOrderSubmit create(RequestResult.FangInfo fangAnInfo, RequestResult.FangAnItem fangAnItem){
		FragmentFangAnOrderSubmit fragment = new FragmentFangAnOrderSubmit();
		
		fragment.mFangAnInfo = fangAnInfo;
		fragment.mFangAnItem = fangAnItem;
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_submit_order, container, false);
		
		mHttpClient = new AsyncHttpClient();
		// The adapter calls back into onItemChanged to build each gift-card row.
		mGiftcardList = new AdapterList(this, 1);
		
		((TextView)rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.order_queren);
		// The dialog is shown before the request is posted, so it covers the whole gift-card load.
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		
		mProgressDag.show();
		// Taps on the custom licence keyboard write into the licence view.
		LicenceKeyboard keyboard = (LicenceKeyboard)rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD);
		keyboard.setLicenceTextView((TextView) rootView.findViewById(R.id.ID_EDIT_LICENSE));
		EditText crunEdit = (EditText) rootView.findViewById(R.id.ID_EDIT_CRUN);
		// The same focus listener is set on each of the four text fields, so focusing any of them
		// hides the licence keyboard.
		crunEdit.setOnFocusChangeListener(this);
		
		EditText phoneEdit = (EditText) rootView.findViewById(R.id.ID_EDIT_PHONE_NUM);
		phoneEdit.setOnFocusChangeListener(this);
		
		EditText nameEdit = (EditText) rootView.findViewById(R.id.ID_EDIT_NAME);
		nameEdit.setOnFocusChangeListener(this);
		
		EditText noteEdit = (EditText) rootView.findViewById(R.id.ID_EDIT_NOTE);
		noteEdit.setOnFocusChangeListener(this);
		
		//获取礼包卡列表
		mHttpClient.post(getActivity(), 
				"http://internal.service.example/mobileV3/appjson.ashx", 
				DataPackage.getFangAnOrderGiftcardsParam(mFangAnInfo.bmwOrderId, mFangAnItem.fangAnId), 
				new JsonHttpResponseHandler(){
					// Dismissing first also runs onDismiss, which cancels requests on mHttpClient
					// before parseGiftcards fills the form.
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						mProgressDag.dismiss();
						parseGiftcards (response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						mProgressDag.dismiss();
						// On failure only a toast appears, and parseGiftcards never runs. The
						// licence-time, service-time and submit rows then have no click listeners.
						Toast.makeText(getActivity(), R.string.error_100, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						mProgressDag.dismiss();
						Toast.makeText(getActivity(), R.string.error_100, Toast.LENGTH_SHORT).show();
					}
		});
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here stops late callbacks from reaching getView() after the view is gone.
		mHttpClient.cancelAllRequests(true);
	}
	
	/**
	 * Reads the new order id from the reply and adds FragmentOrderSuccess on top of the container.
	 * The price is cast to int, so 199.9 becomes 199. A KernelException goes to networkError with
	 * its code, where 20007 produces the service-time message.
	 */
	private void parseSubmitOrder(JSONObject json) {
		try {
			String orderId = DataParse.parseSubmitOrder(json);
			
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container, FragmentOrderSuccess.create((int)mFangAnItem.bmwMyPrice, orderId))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		} catch (KernelException e) {
			networkError(e.getErrCode());
		}
	}
	
	/**
	 * The single parse call fills both mGiftcardList and orderInfo. If it throws, none of the
	 * fields below are set and none of the click listeners are attached.
	 */
	private void parseGiftcards(JSONObject json) {
		View rootView = getView();
		RequestResult.OrderServiceInfo orderInfo = new RequestResult.OrderServiceInfo();
		
		try {
			DataParse.parseFangAnOrderGiftcards(json, mGiftcardList, orderInfo);
			
			UserInfo myInfo = KernelManager._GetObject().getUserInfo();

			//车型
			TextView carModelView = (TextView) rootView.findViewById(R.id.ID_TXT_CAR_MODEL);
			carModelView.setText(mFangAnInfo.bmwCarInfo);
			
			CarInfo localCar = myInfo.getLocalCar();
			
			//服务项目
			TextView serviceView = (TextView) rootView.findViewById(R.id.ID_TXT_SERVICE);
			serviceView.setText(mFangAnInfo.bmwProject);
			
			//店面名称
			TextView shopView = (TextView) rootView.findViewById(R.id.ID_TXT_YUYUE_SHOP);
			shopView.setText(mFangAnItem.shopInfo.bmwShopName);
			
			//原价
			TextView priceView = (TextView) rootView.findViewById(R.id.ID_TXT_BMW_PRICE);
			String tmpString = getString(R.string.bmw_price);
			
			// The label is followed by the price rounded to whole units. For a three-character
			// label and a price of 200, the label span covers [0,3) and the number span covers
			// [3,6).
			SpannableString spanString = new SpannableString(String.format("%s%.0f", tmpString, mFangAnItem.bmwMyPrice));
			spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_normal)), 
												0, tmpString.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 
												0, tmpString.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD),
												tmpString.length(), spanString.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), 
												tmpString.length(), spanString.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceView.setText(spanString);
			
			//礼包卡
			if (mGiftcardList.getCount() > 0) {
				rootView.findViewById(R.id.ID_LAYOUT_GIFTCARDS).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ID_LAYOUT_GIFTCARDS).setOnClickListener(this);
			}
			
			//车牌号
			TextView licenseView = (TextView) rootView.findViewById(R.id.ID_EDIT_LICENSE);
			
			// The licence comes from the server reply, not from the local car.
			licenseView.setText(orderInfo.bmwLicense);
			licenseView.setOnClickListener(this);
			
			//上牌时间
			TextView licenseTimeView = (TextView) rootView.findViewById(R.id.ID_TXT_CAR_LICENSE_TIME);
			// The stored licence time replaces the hint only when it is non-empty. Black text
			// marks a real value, as opposed to the hint.
			if (localCar != null && localCar.getLicenseTime() != null && localCar.getLicenseTime().length() > 0) {
				licenseTimeView.setTextColor(getResources().getColor(R.color.font_black));
				licenseTimeView.setText(localCar.getLicenseTime());
			}
			
			//公里数
			EditText crunEdit = (EditText) rootView.findViewById(R.id.ID_EDIT_CRUN);
			
			// Mileage is filled only when it is positive, so zero or a negative value leaves the
			// field empty.
			if (mFangAnInfo.bmwCrun > 0) {
				crunEdit.setText("" + mFangAnInfo.bmwCrun);
			}
			
			//服务时间
			TextView serviceTimeView = (TextView) rootView.findViewById(R.id.ID_TXT_SERVICE_TIME);
			// The service time is prefilled only when present. Otherwise the hint text stays, and
			// submitOrder treats that text as meaning "not chosen".
			if (orderInfo.bmwServiceTime != null && orderInfo.bmwServiceTime.length() > 0) {
				serviceTimeView.setTextColor(getResources().getColor(R.color.font_black));
				serviceTimeView.setText(orderInfo.bmwServiceTime);
			}
			
			//电话
			EditText phoneEdit = (EditText) rootView.findViewById(R.id.ID_EDIT_PHONE_NUM);
			phoneEdit.setText(orderInfo.bmwTel);
			
			//联系人
			EditText nameEdit = (EditText) rootView.findViewById(R.id.ID_EDIT_NAME);
			nameEdit.setText(orderInfo.bmwUserName);
			
			//实付
			updateNeedPay(0);
			
			// These listeners are attached only after a successful parse, so before that tapping
			// these rows does nothing.
			rootView.findViewById(R.id.ID_LAYOUT_LICENSE_TIME).setOnClickListener(this);
			rootView.findViewById(R.id.ID_LAYOUT_SERVICE_TIME).setOnClickListener(this);
			rootView.findViewById(R.id.ID_BTN_SUBMIT).setOnClickListener(this);
			
		} catch (KernelException e) {
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), e.getErrCode()), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Any other exception, such as a missing view, is reported with error code 101.
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), 101), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The amount due is the plan price minus the chosen card's amount, never below zero. A price
	 * of 300 with a card of 50 shows 250; with a card of 500 it shows 0. Each call replaces the
	 * figure, so picking another card does not add to the discount.
	 */
	private void updateNeedPay(double youhuiPrice) {
		View rootView = getView();
		double payPrice = mFangAnItem.bmwMyPrice - youhuiPrice;
		
		if (payPrice < 0) {
			payPrice = 0;
		}
		
		//实付
		TextView needPayView = (TextView) rootView.findViewById(R.id.ID_TXT_NEED_PAY);
		String tmpString = getString(R.string.need_pay);
		
		// Uses the same label-then-number span layout as the original price, but with a smaller
		// white label.
		SpannableString spanString = new SpannableString(String.format("%s%.0f", tmpString, payPrice));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 
											0, tmpString.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 
											0, tmpString.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD),
											tmpString.length(), spanString.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), 
											tmpString.length(), spanString.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		needPayView.setText(spanString);
	}
	
	/**
	 * Builds the message for error 20007 from the current hour. Between 8 and 14 it uses a fixed
	 * text. Between 14 and 16 it names the next day at 9. At any other hour, including before 8,
	 * it names the next day at 11, so a request at 02:00 still points to the following day. Month
	 * gets +1 because Calendar months start at 0. Adding a day rolls into the next month, so a
	 * request at 17:30 on the 31st of a 31-day month names day 1 of the next month at 11.
	 */
	private String getServiceTimeError() {
		String errorMessage = null;
		Calendar dateTime = Calendar.getInstance();
		int NOW_HOUR = dateTime.get(Calendar.HOUR_OF_DAY);
		
		if (NOW_HOUR >= 8 && NOW_HOUR < 14) {
			dateTime.add(Calendar.HOUR_OF_DAY, 3);
			dateTime.add(Calendar.MINUTE, 10);
			
			errorMessage = getString(R.string.service_time_1);
		} else if (NOW_HOUR >= 14 && NOW_HOUR < 16) {
			dateTime.add(Calendar.DAY_OF_MONTH, 1);
			dateTime.set(Calendar.HOUR_OF_DAY, 9);
			
			errorMessage = String.format("%s%d月%d日%d%s", 
								getString(R.string.service_time_2), dateTime.get(Calendar.MONTH)+1, dateTime.get(Calendar.DAY_OF_MONTH), dateTime.get(Calendar.HOUR_OF_DAY), getString(R.string.service_time_4));
		} else {
			dateTime.add(Calendar.DAY_OF_MONTH, 1);
			dateTime.set(Calendar.HOUR_OF_DAY, 11);
			
			errorMessage = String.format("%s%d月%d日%d%s", 
					getString(R.string.service_time_2), dateTime.get(Calendar.MONTH)+1, dateTime.get(Calendar.DAY_OF_MONTH), dateTime.get(Calendar.HOUR_OF_DAY), getString(R.string.service_time_4));
		}
		
		return errorMessage;
	}
	
	/**
	 * Shows a dialog for an error code. 20007 gets the service-time text, and any other code gets
	 * KernelManager's message. An exception while building or showing the dialog is swallowed, so
	 * no dialog appears.
	 */
	public void networkError(int error) {
		try {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());//AlertDialog需要一个class作为上下文
			
			if (20007 == error) {
				alertBuild.setMessage(getServiceTimeError());
			} else {
				alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(), error));
			}
						
			alertBuild.setTitle(R.string.app_name);//对话框标题
						
			alertBuild.setIcon(R.drawable.ic_launcher);//对话框左上角的图标
						
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
						
			AlertDialog alertDialog = alertBuild.create();
						
			alertDialog.show();
		} catch (Exception e) {}
	}

	@Override
	public void onClick(View view) {
		// Only views registered in onCreateView and parseGiftcards reach this switch. Other ids
		// are ignored.
		switch (view.getId()) {
		case R.id.ID_EDIT_LICENSE:
			showHideLicenseKeyboard();
			break;
		case R.id.ID_LAYOUT_LICENSE_TIME:
			setListenseTime();
			break;
		case R.id.ID_BTN_SUBMIT:
			submitOrder();
			break;
		case R.id.ID_LAYOUT_GIFTCARDS:
			setCiftCardList();
			break;
		case R.id.ID_LAYOUT_SERVICE_TIME:
			setServiceTime();
			break;
		}
	}
	
	/**
	 * Hides the soft keyboard first so it and the licence keyboard are not both on screen. A GONE
	 * keyboard is shown; any other state, INVISIBLE included, is set to GONE.
	 */
	private void showHideLicenseKeyboard() {
		View rootView = getView();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		
		int visible = rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).getVisibility();
		if (View.GONE == visible) {
			rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).setVisibility(View.GONE);
		}
	}

	/**
	 * Lists the cards through mGiftcardList. The chosen item is stored as the card view's tag,
	 * which submitOrder later reads for giftcardId, and the amount due is updated with that card's
	 * amount. Cancel leaves any earlier choice in place.
	 */
	private void setCiftCardList() {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());//AlertDialog需要一个class作为上下文
		
		alertBuild.setTitle(R.string.app_name);//对话框标题
		alertBuild.setIcon(R.drawable.ic_launcher);//对话框左上角的图标
		
		alertBuild.setAdapter(mGiftcardList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequestResult.GiftcardsItem giftItem = (RequestResult.GiftcardsItem) mGiftcardList.getItem(which);
				TextView giftcardView = (TextView) getView().findViewById(R.id.ID_TXT_CIFTCARD);
				
				giftcardView.setTag(giftItem);
				
				giftcardView.setTextColor(getResources().getColor(R.color.font_black));
				giftcardView.setText(String.format("%s(%.0f元)", giftItem.bmwName, giftItem.bmwAmount));
				
				updateNeedPay(giftItem.bmwAmount);
			}
		});
		
		alertBuild.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = alertBuild.create();
		alertDialog.show();
	}

	//提交订单
	private void submitOrder() {
		// Collects the form values into a DesireOrderSubmit, validates them, and posts the order
		// only if every check passes.
		View rootView = getView();
		RequestResult.DesireOrderSubmit orderSubmit = new RequestResult.DesireOrderSubmit();
		String errorMessage = null;
		
		//车牌
		TextView licenseView = (TextView) rootView.findViewById(R.id.ID_EDIT_LICENSE);
		orderSubmit.license = licenseView.getText().toString();
		
		//服务时间
		TextView serviceTimeView = (TextView) rootView.findViewById(R.id.ID_TXT_SERVICE_TIME);
		orderSubmit.serviceTime = serviceTimeView.getText().toString();
		
		//电话
		EditText phoneEdit = (EditText) rootView.findViewById(R.id.ID_EDIT_PHONE_NUM);
		orderSubmit.userPhone = phoneEdit.getText().toString();
		
		//联系人
		EditText nameEdit = (EditText) rootView.findViewById(R.id.ID_EDIT_NAME);
		orderSubmit.userContactName = nameEdit.getText().toString();
		
		//留言
		EditText noteEdit = (EditText) rootView.findViewById(R.id.ID_EDIT_NOTE);
		orderSubmit.note = noteEdit.getText().toString();
		
		//礼包卡
		TextView giftcardView = (TextView) rootView.findViewById(R.id.ID_TXT_CIFTCARD);
		// The tag is null until a card is picked from the dialog, and then giftcardId keeps its
		// default.
		RequestResult.GiftcardsItem giftcard = (RequestResult.GiftcardsItem) giftcardView.getTag();
		
		if (giftcard != null) {
			orderSubmit.giftcardId = giftcard.bmwId;
		}
		
		// Checks run in order and the first failure wins. The service time counts as missing while
		// its text still equals the hint string.
		if (orderSubmit.license.length() == 0) {
			errorMessage = getString(R.string.null_lisence);//"请输入车牌号";
		} else if (orderSubmit.serviceTime.compareTo(getString(R.string.hint_service_time))==0) {
			errorMessage = getString(R.string.hint_service_time);//"请选择服务时间";
		} else if (orderSubmit.userPhone.length() == 0) {
			errorMessage = getString(R.string.null_telphone);//"请输入手机号";
		} else if (orderSubmit.userContactName.length() == 0) {
			errorMessage = getString(R.string.hint_name);//"请输入联系人";
		}
		
		// On a validation error only a dialog is shown, and no request is sent.
		if (errorMessage != null) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());//AlertDialog需要一个class作为上下文
			
			alertBuild.setMessage(errorMessage);
			alertBuild.setTitle(R.string.app_name);//对话框标题
			alertBuild.setIcon(R.drawable.ic_launcher);//对话框左上角的图标
			
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			AlertDialog alertDialog = alertBuild.create();
			alertDialog.show();
		} else {
			orderSubmit.fangAnId = mFangAnItem.fangAnId;
			orderSubmit.orderId = mFangAnInfo.bmwOrderId;
			
			// The entered licence is saved to the local car only when the car has none, whether
			// null or empty. An existing licence is never overwritten.
			CarInfo localCar = KernelManager._GetObject().getUserInfo().getLocalCar();
			
			if (localCar.getLicense() == null) {
				localCar.setLicense(orderSubmit.license);
				CarInfo.saveLocalCar(localCar);
			} else if (localCar.getLicense().length() == 0) {
				localCar.setLicense(orderSubmit.license);
				CarInfo.saveLocalCar(localCar);
			}
			
			// The shared progress dialog is reused, so dismissing it also cancels this submit
			// request.
			mProgressDag.show();
			mHttpClient.post(getActivity(), 
					"http://internal.service.example/mobileV3/appjson.ashx", 
					DataPackage.getSubmitDesireOrderParam(orderSubmit), 
					new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							mProgressDag.dismiss();
							parseSubmitOrder(response);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							mProgressDag.dismiss();
							// Every HTTP failure is reported as code 100, so no server code
							// reaches networkError from here.
							networkError(100);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							mProgressDag.dismiss();
							networkError(100);
						}
					});
		}
	}
	
	/**
	 * Starts the picker from the current service time. While the hint is showing, the parse fails
	 * and the calendar stays at now. The chosen time comes back through onTimeChanged, because
	 * this fragment is passed as the listener.
	 */
	private void setServiceTime() {
		Calendar calendar = Calendar.getInstance();
		
		//POP菜单
		TextView serviceTimeView = (TextView) getView().findViewById(R.id.ID_TXT_SERVICE_TIME);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		try {
			calendar.setTime(formatter.parse(serviceTimeView.getText().toString()));
		} catch (ParseException e) {}
		
		FragmentServiceTime fragment = FragmentServiceTime.create(this, calendar);
		fragment.setStyle(FragmentServiceTime.STYLE_NO_TITLE, 0);
		fragment.show(getFragmentManager(), "com.evritra.bi_ma_wen_android.order_fragmen");
	}
	
	/**
	 * Parses the shown licence time as year-month and falls back to today when the hint is
	 * showing. The picker's day is dropped: monthOfYear is zero-based, so index 2 is written as
	 * "-03".
	 */
	private void setListenseTime() {
		Calendar calendar = Calendar.getInstance();
		
		//POP菜单
		final TextView licenseTimeView = (TextView) getView().findViewById(R.id.ID_TXT_CAR_LICENSE_TIME);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		Date liscenTime;
		
		try {
			liscenTime = formatter.parse(licenseTimeView.getText().toString());
		} catch (ParseException e) {
			liscenTime = new Date();
		}
		
		calendar.setTime(liscenTime);
		
		DatePickerDialog.OnDateSetListener dialogBack = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					licenseTimeView.setText(String.format("%d-%02d", year, monthOfYear+1));
				}
			};
			
		DatePickerDialog dplg = new DatePickerDialog (getActivity(),
						dialogBack,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
		
		dplg.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the progress dialog is compared here, so closing the other dialogs never cancels
		// requests.
		if (mProgressDag == dialog) {
			mHttpClient.cancelAllRequests(true);
		}
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		TextView itemView;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_one_text, null, false);
		}
		
		itemView = (TextView) convertView;
		RequestResult.GiftcardsItem giftcardItem = (RequestResult.GiftcardsItem) mGiftcardList.getItem(position);		
		itemView.setText(String.format("%s(%.0f元)", giftcardItem.bmwName, giftcardItem.bmwAmount));
		
		return convertView;
	}

	@Override
	public void onTimeChanged(Calendar date) {
		TextView serviceTimeView = (TextView) getView().findViewById(R.id.ID_TXT_SERVICE_TIME);
		serviceTimeView.setText(String.format("%d-%02d-%02d %02d:%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH)+1, date.get(Calendar.DAY_OF_MONTH), 
				date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE)));
		
		serviceTimeView.setTextColor(getResources().getColor(R.color.font_black));
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			getView().findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).setVisibility(View.GONE);
		}
	}
}
