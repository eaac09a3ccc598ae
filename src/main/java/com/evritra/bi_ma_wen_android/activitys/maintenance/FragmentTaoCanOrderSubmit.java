/*
 * Runs the order confirmation screen for a package priced at mTaoCanPrice at one shop. On creation
 * it posts a gift-card request, and parseGiftcards fills the form from that response, the locally
 * stored car and the user info, then attaches the click listeners. The user can edit the licence
 * plate with a custom keyboard, pick the registration month and service time, and choose a gift
 * card; updateNeedPay keeps the amount still to pay in step with the chosen card. submitOrder
 * validates the form, saves car details locally, posts the order and, on success, opens the
 * success fragment. A single progress dialog is shared by both requests, and dismissing it cancels
 * any pending HTTP requests.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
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

public class FragmentTaoCanOrderSubmit extends BaseFragment 
										implements View.OnClickListener,
										DialogInterface.OnDismissListener,
										IAdapterList,
										FragmentServiceTime.ITimeChangedListener,
										View.OnFocusChangeListener {
	
	/**
	 * Factory that writes the shop id, part ids and package price straight into fields;
	 * onCreateView reads mShopId and mPartIds when it builds the gift-card request, so these must
	 * be set before the view is created.
	 */
	public static FragmentTaoCanOrderSubmit create(String shopId,String partIds,double taoCanPrice){
		
		FragmentTaoCanOrderSubmit fragment_taocan_order_submit = new FragmentTaoCanOrderSubmit();
		//数据依赖
		fragment_taocan_order_submit.mShopId=shopId;
		fragment_taocan_order_submit.mPartIds=partIds;
		fragment_taocan_order_submit.mTaoCanPrice=taoCanPrice;
		return fragment_taocan_order_submit;
	}
	private double mTaoCanPrice;
	/**
	 * Amount left after the gift card, set only by updateNeedPay and passed to the success screen
	 * as an int.
	 */
	private double mNeedPay;
	private String mShopId;
	private String mPartIds;
	/**
	 * Shared by the gift-card load and the order submit; its dismissal triggers onDismiss, which
	 * cancels all requests on mHttpClient.
	 */
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	/**
	 * Filled by DataParse.parseFangAnOrderGiftcards and shown as the choices in the gift card
	 * dialog; each row view comes from onItemChanged.
	 */
	private AdapterList mGiftcardList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_submit_order, container, false);
		mHttpClient =new AsyncHttpClient();
		// The list adapter is given this fragment as its IAdapterList callback.
		mGiftcardList =new AdapterList(this,1);
		
		TextView tv_title=(TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
		tv_title.setText(R.string.order_queren);			
		mProgressDag=new ProgressDialog(getActivity());	
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(FragmentTaoCanOrderSubmit.this);
		// Not cancelable, so the user cannot leave the loading state by pressing back while the
		// gift cards load.
		mProgressDag.setCancelable(false);
		mProgressDag.show();
		/*
		----------------------------------------------------*
	      * 界面初始化	            	               		
	     *-----------------------------------------------------*/		
		//车牌号使用自定义键盘输入
        LicenceKeyboard Licence_keyboard=(LicenceKeyboard)rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD);
        TextView et_licence=(TextView)rootView.findViewById(R.id.ID_EDIT_LICENSE);
		// The plate field is bound to the custom keyboard view, which writes into it instead of
		// the system input method.
		Licence_keyboard.setLicenceTextView(et_licence);
		
		

		EditText et_crun=(EditText)rootView.findViewById(R.id.ID_EDIT_CRUN);
		// Focusing any of these four text fields calls onFocusChange, which hides the plate
		// keyboard so the two keyboards are not shown together.
		et_crun.setOnFocusChangeListener(this); 
		
		EditText et_phone_num=(EditText)rootView.findViewById(R.id.ID_EDIT_PHONE_NUM);
		et_phone_num.setOnFocusChangeListener(this);
		
		EditText et_name =(EditText)rootView.findViewById(R.id.ID_EDIT_NAME);
		et_name.setOnFocusChangeListener(this); 
		
		EditText et_note =(EditText)rootView.findViewById(R.id.ID_EDIT_NOTE);
		et_note.setOnFocusChangeListener(this); 
		
		//加载礼品卡
		mHttpClient.post(getActivity(), "http://app-server.example/mobileV3/appjson.ashx",
	    		  DataPackage.getTaoCanOrderGiftcardsParam(mShopId,mPartIds),
	    		  new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Dismissing first fires onDismiss, which cancels the remaining requests; this
				// request has already completed, so parsing still runs.
				mProgressDag.dismiss();
				parseGiftcards(response);
			};
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// On failure only a toast is shown; the click listeners, including the submit
				// button's, are attached only in parseGiftcards, so the form stays inert.
				mProgressDag.dismiss();
				Toast.makeText(
						getActivity(),
						R.string.error_100,
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				mProgressDag.dismiss();
		        Toast.makeText(
		        		   getActivity(),
		        		   R.string.error_100, 
		        		   Toast.LENGTH_SHORT).show();				
			}
		});
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mProgressDag.dismiss();
		// Cancelling here stops pending requests whose handlers would otherwise call getView() on
		// a destroyed view.
		mHttpClient.cancelAllRequests(true);
	}
	/**
	 * Reads the order id from the submit response and adds the success fragment on top of
	 * R.id.container, keeping this screen on the back stack; a KernelException goes to
	 * networkError with its code instead.
	 */
	private void parseSubmitOrder(JSONObject json){
		try {
			String OrderID=DataParse.parseSubmitOrder(json);
			
			getFragmentManager().beginTransaction()
								  .add(R.id.container,
								  FragmentOrderSuccess.create((int)mNeedPay, OrderID)
								  ).addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
								  .commit();
			
		} catch (KernelException e) {
			networkError(e.getErrCode());
		}
	}
	
	/**
	 * Fills every form field after the gift-card response arrives and only then attaches the click
	 * listeners, so nothing is clickable until parsing gets past the text fields. A
	 * KernelException shows its own message; any other exception shows the message for code 101.
	 */
	private void parseGiftcards(JSONObject json){
		View rootView=getView();
		RequestResult.OrderServiceInfo orderinfo=new RequestResult.OrderServiceInfo();
		try {
			// Fills both mGiftcardList and orderinfo from the response in one pass.
			DataParse.parseFangAnOrderGiftcards(json, mGiftcardList,orderinfo);
			//本地车辆信息
			UserInfo userinfo=KernelManager._GetObject().getUserInfo();
			CarInfo thiscar=userinfo.getLocalCar();
			//设置车型
			TextView txtView=(TextView)rootView.findViewById(R.id.ID_TXT_CAR_MODEL);
			txtView.setText(thiscar.getCarModelInfo());
			//设置Fangan
			TextView txtView_fangan=(TextView)rootView.findViewById(R.id.ID_TXT_SERVICE);
			txtView_fangan.setText(orderinfo.bmwServiceType);
			//设置Shop
			TextView txtView_shop=(TextView)rootView.findViewById(R.id.ID_TXT_YUYUE_SHOP);
			txtView_shop.setText(orderinfo.bmwShopName);
			//设置Price
			TextView txtView_price=(TextView)rootView.findViewById(R.id.ID_TXT_BMW_PRICE);
	    	String text=getString(R.string.bmw_price);
	    	// Label text followed by the price rounded to whole units, for example a label plus
	    	// 299.5 gives the label and "300".
	    	SpannableString SpannableStr=new SpannableString(String.format("%s%.0f",text, mTaoCanPrice));
			// The first two spans style the label range 0 to text.length(), and the last two style
			// the number from text.length() to the end, so the label and the price look different.
			SpannableStr.setSpan(
					         new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_normal)), //字体大小
					         0, text.length(), 
					         Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableStr.setSpan(
					         new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), //字体颜色
					         0, text.length(), 
					         Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableStr.setSpan(
					         new StyleSpan(Typeface.BOLD),//字体类型
					         text.length(), SpannableStr.length(), 
					         Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			SpannableStr.setSpan(
					         new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), //字体颜色
					         text.length(), SpannableStr.length(), 
					         Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			txtView_price.setText(SpannableStr);
	    	
			
			//有礼品卡时显示礼品卡选择
			if(mGiftcardList.getCount()>0){
				rootView.findViewById(R.id.ID_LAYOUT_GIFTCARDS).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ID_LAYOUT_GIFTCARDS).setOnClickListener(this);
			}
			//设置车牌号码
			TextView et_licence_time=(TextView)rootView.findViewById(R.id.ID_EDIT_LICENSE);
			// An empty or null plate from the server keeps whatever the field already shows.
			if(orderinfo.bmwLicense!=null&&orderinfo.bmwLicense.length()>0){
				et_licence_time.setText(orderinfo.bmwLicense);
			}
		    et_licence_time.setOnClickListener(this);// set Licence
    
			//车牌时间初始化
			TextView txtview_licence_time=(TextView)rootView.findViewById(R.id.ID_TXT_CAR_LICENSE_TIME);
			String license_time=userinfo.getLocalCar().getLicenseTime();
			// If no stored time exists, the placeholder text stays; submitOrder detects it by
			// comparing with R.string.car_license_time and sends an empty string.
			if(license_time!=null&&license_time.length()>0){
				txtview_licence_time.setTextColor(getResources().getColor(R.color.font_black));
				txtview_licence_time.setText(license_time);
			}
			
			//行驶里程初始化
			EditText crun=(EditText)rootView.findViewById(R.id.ID_EDIT_CRUN);
			// A mileage of zero or less leaves the field empty instead of showing 0.
			if(thiscar.getCrun()>0){
			    crun.setText(String.valueOf(thiscar.getCrun()));
			}
			

			//服务时间
			TextView txtview_service_time=(TextView)rootView.findViewById(R.id.ID_TXT_SERVICE_TIME);
			
			// If the server gives no service time, the placeholder stays; submitOrder rejects the
			// order while the text still equals R.string.hint_service_time.
			if(orderinfo.bmwServiceTime!=null&&orderinfo.bmwServiceTime.length()>0){
				txtview_service_time.setTextColor(getResources().getColor(R.color.font_black));				
				txtview_service_time.setText(orderinfo.bmwServiceTime);
			}
			//联系方式
			EditText et_phone_num=(EditText)rootView.findViewById(R.id.ID_EDIT_PHONE_NUM);			
			et_phone_num.setText(orderinfo.bmwTel);
			//联系人
			EditText et_name=(EditText)rootView.findViewById(R.id.ID_EDIT_NAME);			
			et_name.setText(orderinfo.bmwUserName);
			
			//还需支付
			updateNeedPay(0.0);
			
			rootView.findViewById(R.id.ID_LAYOUT_LICENSE_TIME).setOnClickListener(this);
						
			rootView.findViewById(R.id.ID_LAYOUT_SERVICE_TIME)
			        .setOnClickListener(this);
			
			
			rootView.findViewById(R.id.ID_BTN_SUBMIT).setOnClickListener(this);

			    		
		} catch (KernelException e) {
			Toast.makeText(
					getActivity(),
					KernelManager.getErrorMsg(getActivity(), e.getErrCode()),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(
					getActivity(),
					KernelManager.getErrorMsg(getActivity(), 101),
					Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**
	 * Subtracts the card amount from the package price, clamps it at zero, stores it in mNeedPay
	 * and shows it. For example, a price of 300 with a card of 500 gives -200, which is clamped to
	 * 0; with a card of 100 it gives 200.
	 */
	private void updateNeedPay(double c_price){
		View rootView=getView();
		double need_pay=mTaoCanPrice-c_price;
		if(need_pay<0)
		{
			need_pay=0.0;
		}
		mNeedPay=need_pay;
		//设置需要支付
		TextView txtView_price=(TextView)rootView.findViewById(R.id.ID_TXT_NEED_PAY);
		String text=getString(R.string.need_pay);				
		SpannableString SpannableStr=new SpannableString(String.format("%s%.0f", text, need_pay));
		SpannableStr.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), //字体大小
				         0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStr.setSpan(new ForegroundColorSpan(0xFFFFFFFF), //字体颜色
				         0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStr.setSpan(new StyleSpan(Typeface.BOLD),//字体类型
				         text.length(), SpannableStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), //字体颜色
				   text.length(), SpannableStr.length(), 
				   Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

       txtView_price.setText(SpannableStr);
	}
	/**
	 * Builds the message shown for error 20007 from the current hour. From 8 up to 14 it returns
	 * the fixed service_time_1 text. From 14 up to 16 it names the next day at 9, and at any other
	 * hour, including before 8, it names the next day at 11.
	 */
	private String getServiceTimeError() {
		Calendar cal=Calendar.getInstance();
		final int NOW_HOUR=cal.get(Calendar.HOUR_OF_DAY);
		String ERR_TIME;
		if (NOW_HOUR >= 8 &&
				NOW_HOUR < 14) {
			cal.add(Calendar.HOUR_OF_DAY, 3);
			cal.add(Calendar.MINUTE, 10);		
			ERR_TIME=getString(R.string.service_time_1);
			
		} else if (
				NOW_HOUR >= 14 &&
				NOW_HOUR < 16) {
			// Adding one day to DAY_OF_MONTH rolls the month over, so at 15:00 on a month's last
			// day the text names the 1st of the next month at 9.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 9);
			
			ERR_TIME=String.format("%s%d月%d日%d%s", 
					getString(R.string.service_time_2),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY),
					getString(R.string.service_time_4));
			
		}else{
			cal.add(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 11);
			
			ERR_TIME=String.format("%s%d月%d日%d%s", 
					getString(R.string.service_time_2),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY),
					getString(R.string.service_time_4));
			
		}
		return ERR_TIME;
	}
	/**
	 * Shows an alert with either the service-time message for code 20007 or the text that
	 * KernelManager looks up for the code. Any exception while building or showing it is
	 * swallowed.
	 */
	public void networkError(int errCode) {
		try {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(
					getActivity());
			if(20007==errCode)
			{
				alertBuild.setMessage(getServiceTimeError());
			}else
            {
				alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(), errCode));
            }
			
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

						}
					});

			AlertDialog alert = alertBuild.create();
			alert.show();
		} catch (Exception e) {

		}
	}
	@Override
	public void onClick(View v) {
		// Dispatches clicks for the views given this listener in parseGiftcards; ids not listed
		// here are ignored.
		switch(v.getId()){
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
	 * Hides the system input method first and then toggles the plate keyboard between GONE and
	 * VISIBLE, so only one keyboard is on screen after a tap.
	 */
	private void showHideLicenseKeyboard(){
		View rootView=getView();
		//关闭输入法
		InputMethodManager imm = (InputMethodManager) getActivity().
				getSystemService(Context.INPUT_METHOD_SERVICE);       
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0); //强制隐藏键盘
		
		int visible=rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).getVisibility();
		if(View.GONE==visible){
			rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).setVisibility(View.VISIBLE);
		}else{
			rootView.findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the gift cards in a dialog. Picking one stores the chosen item as the tag of the gift
	 * card text view, where submitOrder reads its id, and recomputes the amount to pay from its
	 * value.
	 */
	private void setCiftCardList() {

		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
		alertBuild.setTitle(R.string.app_name);
		alertBuild.setIcon(R.drawable.ic_launcher);
		alertBuild.setAdapter(mGiftcardList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				RequestResult.GiftcardsItem  item = (RequestResult.GiftcardsItem)
						                            mGiftcardList.getItem(index);
				View rootView = getView();
				TextView txtView = (TextView) rootView
						.findViewById(R.id.ID_TXT_CIFTCARD);
				txtView.setTag(item);
				txtView.setTextColor(getResources().getColor(
										R.color.font_black));
				
				// Same name and amount format as the rows built in onItemChanged.
				txtView.setText(String.format("%s(%.0f元)",
												item.bmwName,
												item.bmwAmount));				
			
				updateNeedPay(item.bmwAmount);

			}
		});

		alertBuild.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

					}
				});

		AlertDialog alert = alertBuild.create();
		alert.show();
	}
	/**
	 * Collects the form into a TaoCanOrderSubmit, checks the required fields, saves car details
	 * locally and posts the order. Only the first failing check is reported, in this order: plate,
	 * service time, phone, name.
	 */
	private void submitOrder(){
		
		View rootView=getView();
		RequestResult.TaoCanOrderSubmit orderInfo=new RequestResult.TaoCanOrderSubmit();
		String error=null;
		//车牌号码
		TextView et_licence_time=(TextView)rootView.findViewById(R.id.ID_EDIT_LICENSE);
		orderInfo.bmwLicense=et_licence_time.getText().toString();
		
		//服务时间
		TextView txtview_service_time=(TextView)rootView.findViewById(R.id.ID_TXT_SERVICE_TIME);
		orderInfo.bmwServiceTime=txtview_service_time.getText().toString();
		//联系方式
		EditText et_phone_num=(EditText)rootView.findViewById(R.id.ID_EDIT_PHONE_NUM);		
		orderInfo.bmwPhone=et_phone_num.getText().toString();
		//联系人
		EditText et_name=(EditText)rootView.findViewById(R.id.ID_EDIT_NAME);	
		orderInfo.bmwName=et_name.getText().toString();
		
		//备注
		EditText et_note=(EditText)rootView.findViewById(R.id.ID_EDIT_NOTE);	
		orderInfo.bmwNote=et_note.getText().toString();
		
		//行驶里程
		EditText et_crun=(EditText)rootView.findViewById(R.id.ID_EDIT_CRUN);
		// Mileage is parsed with 0 as the second argument; a result of 0 or less is sent but does
		// not overwrite the stored mileage below.
		orderInfo.bmwLuCheng=KernelManager.string2Long(et_crun.getText().toString(),0);		
		
		//上牌时间
		TextView txtview_licence_time=(TextView)rootView.findViewById(R.id.ID_TXT_CAR_LICENSE_TIME);	
		orderInfo.bmwBuyTime=txtview_licence_time.getText().toString();
		// The unchanged placeholder means no month was chosen, so an empty buy time is sent and
		// the local licence time is left as it was.
		if(orderInfo.bmwBuyTime.compareTo(getString(R.string.car_license_time)) == 0){
			orderInfo.bmwBuyTime="";
		}
        //配件与网点
		orderInfo.bmwParts=mPartIds;
		orderInfo.bmwShopId=mShopId;
		//礼品卡
		TextView txtView = (TextView) rootView
				.findViewById(R.id.ID_TXT_CIFTCARD);
		// Null when no card was picked, so bmwQuan keeps its default.
		RequestResult.GiftcardsItem giftcard = (RequestResult.GiftcardsItem)txtView.getTag();
		if(giftcard!=null){
			orderInfo.bmwQuan=giftcard.bmwId;
		}		
		/**
		 * 数据有效性检查
		 */
		if (orderInfo.bmwLicense.length() == 0) {
			error = getString(R.string.null_lisence);
		} else if (orderInfo.bmwServiceTime.compareTo(getString(R.string.hint_service_time))  == 0) {
			error = getString(R.string.hint_service_time);
		} else if (orderInfo.bmwPhone.length() == 0) {
			error = getString(R.string.null_telphone);
		} else if (orderInfo.bmwName.length() == 0) {
			error = getString(R.string.hint_name);
		}
		if (error != null) {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(
					getActivity());
			alertBuild.setMessage(error);
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = alertBuild.create();
			alert.show();
		} else {
		/**
		 * 更新车辆信息到本地
		 */
		    UserInfo userinfo = KernelManager._GetObject().getUserInfo();
    		CarInfo localcar = userinfo.getLocalCar();
		    localcar.setLicense(orderInfo.bmwLicense);
		    if(orderInfo.bmwLuCheng>0)
		    {
		    	localcar.setCrun((int)orderInfo.bmwLuCheng);
		    }
		    if(orderInfo.bmwBuyTime.length()>0){
		    	localcar.setLicenseTime(orderInfo.bmwBuyTime);
		    }
		    if(localcar.getLicense()==null||localcar.getLicense().length()==0){
		    	localcar.setLicense(orderInfo.bmwLicense);
		    	CarInfo.saveLocalCar(localcar);//保存车辆信息
		    }
		    CarInfo.saveLocalCar(localcar);//保存车辆信息			
			/**
			 * 开始提交数据
			 */
			mProgressDag.show();
			mHttpClient.post(getActivity(), 
					"http://app-server.example/mobileV3/appjson.ashx",
					DataPackage.getSubmitTaoCanOrderParam(orderInfo),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							mProgressDag.dismiss();
							parseSubmitOrder(response);
						};
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Log.e("FragmentTaoCanOrderSubmit","onFailure_0 statu_code:"+statusCode);
							mProgressDag.dismiss();
							// Every transport failure is reported as code 100, whatever the HTTP
							// status.
							networkError(100);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Log.e("FragmentTaoCanOrderSubmit","onFailure_1 statu_code:"+statusCode);
							mProgressDag.dismiss();
							networkError(100);
						}
					});
		}

	}
	/**
	 * Opens the service time picker starting from the time currently shown. The text is parsed
	 * with the same pattern onTimeChanged writes; when it still holds the placeholder, parsing
	 * fails and the picker starts at the current moment.
	 */
	private void setServiceTime(){
		//初始化时间
		Calendar calendar=Calendar.getInstance();
		TextView txtView=(TextView)getView().findViewById(R.id.ID_TXT_SERVICE_TIME);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			
			calendar.setTime(formatter.parse(txtView.getText().toString()));
		} catch (ParseException e) {
			
		}
		// This fragment is passed as the ITimeChangedListener, so the chosen time comes back
		// through onTimeChanged.
		FragmentServiceTime fragment=FragmentServiceTime.create(this,calendar);		
		fragment.setStyle(FragmentServiceTime.STYLE_NO_TITLE, 0);
	    
		fragment.show(getFragmentManager(),"com.evritra.bi_ma_wen_android.order_fragmen");
		
	}
	/**
	 * Opens a date picker preset to the shown registration month, or to today when the text does
	 * not parse as year-month, for example the placeholder.
	 */
	private void setListenseTime(){
	//初始化时间
		Calendar calendar=Calendar.getInstance();
		TextView txtView=(TextView)getView().findViewById(R.id.ID_TXT_CAR_LICENSE_TIME);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		Date liscenTime;
		try {
			
			liscenTime=formatter.parse(txtView.getText().toString());
		} catch (ParseException e) {
			liscenTime=new Date();
		}
		calendar.setTime(liscenTime);
		DatePickerDialog dialog=new DatePickerDialog(getActivity(), 
				new DatePickerDialog.OnDateSetListener(){

			
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// DatePicker months start at 0, so monthOfYear 0 is written as "-01"; this
				// year-month form is what the parser above and submitOrder expect.
				txtView.setText(String.format("%d-%02d", year, monthOfYear+1));
			}
			
		}, 		
	
		calendar.get(Calendar.YEAR),
		calendar.get(Calendar.MONTH),
		calendar.get(Calendar.DAY_OF_MONTH));
	    dialog.show();		
	}
	
	/**
	 * mProgressDag关闭的监听
	 */
	public void onDismiss(DialogInterface dialog) {
		// Only the shared progress dialog cancels requests; other dialogs that this fragment
		// listens to would not.
		if(mProgressDag==dialog) 
		{
			mHttpClient.cancelAllRequests(true);
		}
	}

	/**
	 * Builds one gift card row, reusing convertView when it is given, and shows the card name with
	 * its amount rounded to whole units.
	 */
	public View onItemChanged(int index, View convertView, ViewGroup parent) {
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_list_one_text, null,false);
		}
		TextView txtView=(TextView)convertView;
		RequestResult.GiftcardsItem item = (RequestResult.GiftcardsItem)
				                            mGiftcardList.getItem(index);
		txtView.setText(String.format("%s(%.0f元)",
									 item.bmwName,
									 item.bmwAmount));
		return convertView;
	}
	
	@Override
	public void onTimeChanged(Calendar calendar) {
		TextView txtView=(TextView)getView().findViewById(R.id.ID_TXT_SERVICE_TIME);
		// Writes the chosen time as year-month-day hour:minute, zero-padded, matching the pattern
		// that setServiceTime parses back.
		txtView.setText(String.format("%d-%02d-%02d %02d:%02d", 
				                      calendar.get(Calendar.YEAR),
		                              calendar.get(Calendar.MONTH)+1,
		                              calendar.get(Calendar.DAY_OF_MONTH),
		                              calendar.get(Calendar.HOUR_OF_DAY),
		                              calendar.get(Calendar.MINUTE)));
		// Black text replaces the placeholder colour once a real time is set.
		txtView.setTextColor(getResources().getColor(R.color.font_black));
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus hides the plate keyboard; losing focus changes nothing.
		if(hasFocus){
		   getView().findViewById(R.id.ID_LAYOUT_LICENCE_KEYBORAD).setVisibility(View.GONE);
		}
	}
	

}
