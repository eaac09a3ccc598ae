/*
 * Order form for buying discount wash cards for one wash item and car type. On view creation it
 * requests the merchant details for the item's ticket while a non-cancelable progress dialog is
 * shown; submitting needs those details. Plus and minus buttons step the quantity between 1 and
 * the item's maxCount and recompute the total, which is the item price minus 5 per card.
 * Submitting fills mBuyZheKouCard from the merchant details, quantity and price, posts it, and on
 * a parsed result pushes the confirmation screen. Errors appear as long toasts, with a special
 * message for error 90006.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交折扣洗车卡订单
 *
 */
public class FragmentZheKouOrderSubmit extends BaseFragment implements View.OnClickListener
	, DialogInterface.OnDismissListener {
	private static final String TAG = "FragmentZheKouOrderSubmit";
	/**
	 * Item being bought, taken from create or the arguments bundle. Its price, ticket id, maxCount
	 * and shop are read throughout.
	 */
	private RequestResult.WashItem mWashItem;
	private RequestResult.BuyZheKouResult mBuyZheKouResult;	//洗车提交后返回的信息
	private RequestResult.BuyZheKouCard mBuyZheKouCard; 	//提交的用于购买打折卡的信息
	/**
	 * Merchant details from the first request. The field is null until that request parses, and
	 * submitOrder refuses to run while it is null.
	 */
	private RequestResult.CommercialTenant mCommercialTenant;
	/**
	 * Used for the label through KernelManager.getCarType and passed on to the confirmation
	 * screen.
	 */
	private int mCarType;
	private AsyncHttpClient mHttpClient;
	private ProgressDialog mProgressDag;
	/**
	 * The item and car type are set as fields and also stored in the arguments. mBuyZheKouCard
	 * always starts as a fresh empty card.
	 */
	public static FragmentZheKouOrderSubmit create(RequestResult.WashItem washItem,int carType) {
		Log.i(TAG, "create");
		FragmentZheKouOrderSubmit fragment = new FragmentZheKouOrderSubmit();
		fragment.mWashItem = washItem;
		fragment.mBuyZheKouCard = new RequestResult.BuyZheKouCard();
		fragment.mCarType = carType;
		Bundle args = new Bundle();
		args.putParcelable("washItem", washItem);
		args.putInt("carType", carType);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// After the system recreates the fragment, the fields are empty, so the item and car type
		// are read back and a new card is made.
		if (mWashItem == null && getArguments() != null) {
			mWashItem = getArguments().getParcelable("washItem");
			mBuyZheKouCard = new RequestResult.BuyZheKouCard();
			mCarType = getArguments().getInt("carType");
		}
		View rootView = inflater.inflate(R.layout.fragment_zhekou_submit_order, container, false);
		TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(getString(R.string.zhekou_30));
		mHttpClient = new AsyncHttpClient();
		// The request starts here. The dialog shown at the end of this method stays up until one
		// of its handlers dismisses it.
		getCommercialTenant();
		mBuyZheKouResult = new RequestResult.BuyZheKouResult();
		
		Log.i(TAG, "onCreateViewstart");
		TextView txtView = (TextView)rootView.findViewById(R.id.ID_CAR_SHOP_NAME);
		txtView.setText(mWashItem.shopInfo.bmwShopName);
		
		txtView = (TextView)rootView.findViewById(R.id.ID_CAR_TYPE);
		txtView.setText(String.format("%s%s", KernelManager.getCarType(mCarType)
				,getString(R.string.zhekou_xiche_vip_money)));

		txtView = (TextView)rootView.findViewById(R.id.ID_OLD_SCORE);
		// %.0f rounds to whole units, so an item price of 30.0 shows as ￥25. Index 0 to 1 is the ￥
		// sign, drawn smaller and gray; the digits keep normal style.
		SpannableString spanString = new SpannableString(String.format("￥%.0f", mWashItem.bmwPrice-5));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.NORMAL), 1, spanString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);
		
		txtView = (TextView)rootView.findViewById(R.id.ID_ALL_MONTY);
		
		// The total starts as the price of a single card.
		spanString = new SpannableString(String.format("￥%.0f", mWashItem.bmwPrice-5));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.NORMAL), 1, spanString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);
		
		((EditText)rootView.findViewById(R.id.ID_BUY_NUM)).setText(R.string.zhekou_19);
		
		rootView.findViewById(R.id.ID_JIA).setOnClickListener(this);
		rootView.findViewById(R.id.ID_JIAN).setOnClickListener(this);
		rootView.findViewById(R.id.ID_BTN_SUBMIT).setOnClickListener(this);
		
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getActivity().getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// Not cancelable, so the user cannot dismiss it while a request is pending.
		mProgressDag.setCancelable(false);
		
		mProgressDag.show();
		return rootView;
	}
	
	private void getCommercialTenant() {
		// Posts the item's ticket id. onSuccess hands the body to parseCommercialTenant, and both
		// failure paths report error 100.
		mHttpClient.post(getActivity(), "http://api.service.example/mobile/androidjson.ashx", DataPackage.affirmZheKouCard(
				mWashItem.ticketId), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				mProgressDag.dismiss();
				parseCommercialTenant(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				mProgressDag.dismiss();
				networkError(100);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				mProgressDag.dismiss();
				networkError(100);
			}
		});
	}
	
	private void parseCommercialTenant(JSONObject json) {
		try {
			// A parse error leaves mCommercialTenant null, which later stops submitOrder.
			mCommercialTenant = DataParse.parseAffirmZheKouCard(json);
		} catch (KernelException e) {
			networkError(e.getErrCode());
		}
	}
	
	@Override
	public void onClick(View v) {
		View root = getView();
		if(v.getId() == R.id.ID_JIA){
			Log.i(TAG, "onClickID_JIA");
			EditText editView = (EditText)root.findViewById(R.id.ID_BUY_NUM);
			Button buttonJian = (Button)root.findViewById(R.id.ID_JIAN);
			// Non-numeric text falls back to 1, and minus is re-enabled on every plus press. At or
			// above maxCount, plus is disabled and the count stays; otherwise it grows by one.
			// With maxCount 3, a field of 2 becomes 3 with plus still enabled, and the next press
			// disables plus at 3.
			int buyNum = KernelManager.string2Int(editView.getText().toString(), 1);
			buttonJian.setEnabled(true);
			if(buyNum >= mWashItem.maxCount)
				v.setEnabled(false);
			else
				buyNum +=1;
			editView.setText(String.format("%d", buyNum));
			TextView txtView = (TextView)root.findViewById(R.id.ID_ALL_MONTY);
			
			// The total is (price − 5) × count, so price 30 and count 3 give ￥75.
			SpannableString spanString = new SpannableString(String.format("￥%.0f", (mWashItem.bmwPrice-5)*buyNum));
			spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.NORMAL), 1, spanString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanString);
		}else if(v.getId() == R.id.ID_JIAN){	//减
			Log.i(TAG, "onClickID_JIAN");
			Button buttonJia = (Button)root.findViewById(R.id.ID_JIA);
			// Plus is re-enabled because the count can only drop here.
			buttonJia.setEnabled(true);
			EditText editView = (EditText)root.findViewById(R.id.ID_BUY_NUM);
			int buyNum = KernelManager.string2Int(editView.getText().toString(), 1);
			// A count of 2 becomes 1 and the total is redrawn; at 1 nothing changes. Either way,
			// minus is disabled once the count is 1 or less.
			if(buyNum>1){
				buyNum-=1;
				editView.setText(String.format("%d", buyNum));
				TextView txtView = (TextView)root.findViewById(R.id.ID_ALL_MONTY);
				SpannableString spanString = new SpannableString(String.format("￥%.0f", (mWashItem.bmwPrice-5)*buyNum));
				spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new StyleSpan(Typeface.NORMAL), 1, spanString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtView.setText(spanString);
			}
			if(buyNum<=1)
				v.setEnabled(false);
		}else if(v.getId() == R.id.ID_BTN_SUBMIT){
			submitOrder();
		}
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder(){
		// Without merchant details from the first request, no order is sent and error 100 is
		// shown.
		if(mCommercialTenant == null) {
			networkError(100);
			return;
		}
		try {
			View root = getView();
			mBuyZheKouCard.bmwAmount = mCommercialTenant.bmwAmount;
			mBuyZheKouCard.bmwRedPacketuse = mCommercialTenant.bmwHBamount;
			mBuyZheKouCard.bmwTicketId = mWashItem.ticketId;
			EditText editView = (EditText)root.findViewById(R.id.ID_BUY_NUM);
			// Reads the quantity from the field again, falling back to 1 on non-numeric text.
			mBuyZheKouCard.bmwBuyCount = KernelManager.string2Int(editView.getText().toString(), 1);
			Log.i("bmwBuyCount", String.valueOf(mBuyZheKouCard.bmwBuyCount));
			mBuyZheKouCard.bmwPrice = mWashItem.bmwPrice - 5;
			// Red-packet use starts as the merchant's full amount and is capped at the order
			// total. With 50 available, price 25 and count 1, only 25 is used.
			if(mCommercialTenant.bmwHBamount > (mBuyZheKouCard.bmwPrice*mBuyZheKouCard.bmwBuyCount))
				mBuyZheKouCard.bmwRedPacketuse = mBuyZheKouCard.bmwPrice*mBuyZheKouCard.bmwBuyCount;
			getBuyZheKouResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交订单的接口建筑
	 */
	private void getBuyZheKouResult(){
		// Shows the dialog again; each handler dismisses it before parsing or reporting.
		mProgressDag.show();
		mHttpClient.post(getActivity(), "http://api.service.example/mobile/androidjson.ashx", DataPackage.buyZheKouCard(mBuyZheKouCard), 
					new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				mProgressDag.dismiss();
				parseZheKouResult(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				mProgressDag.dismiss();
				Log.e(TAG, "onFailure_0:"+statusCode);
				networkError(100);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				mProgressDag.dismiss();
				networkError(100);
				Log.e(TAG, "onFailure_1:"+statusCode);
			}
			
		});
	}
	
	/**
	 * 解析订单提交返回结果
	 */
	protected void parseZheKouResult(JSONObject json){
		try {
			// On a parsed result, the user record's phone is set from the card and saved. The
			// confirmation screen is then pushed with the result, card, shop, car type and
			// merchant details.
			mBuyZheKouResult = DataParse.parseZheKouResult(json);
			
			UserInfo user = KernelManager._GetObject().getUserInfo();
			user.setPhone(mBuyZheKouCard.bmwPhone);
			user.save();
			
			getFragmentManager().beginTransaction().add(R.id.container, FragmentZheKouOrderSure.create(mBuyZheKouResult
					,mBuyZheKouCard,mWashItem.shopInfo,mCarType,mCommercialTenant))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		} catch (JSONException e) {
			// A malformed body is reported as error 101.
			networkError(101);
		} catch (KernelException e) {
			// When the parse throws, mBuyZheKouResult keeps the object created in onCreateView.
			// Its bmwBuytimes is filled from max_buytimes before networkError, so the 90006
			// message can show the limit.
			mBuyZheKouResult.bmwBuytimes = json.optInt("max_buytimes");
			networkError(e.getErrCode());
		}
	}
	
	/**
	 * For 90006, the message is the chaoguoxg text, then bmwBuytimes, then the chaoguoxgy text.
	 * Other codes go through KernelManager.getErrorMsg.
	 */
	private void networkError(int error) {
		if(90006 == error)	//超过限购
			Toast.makeText(getActivity(), String.format("%s%d%s", getString(R.string.chaoguoxg)
					,mBuyZheKouResult.bmwBuytimes,getString(R.string.chaoguoxgy)), Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getActivity(),KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels pending requests and dismisses a still-visible dialog so that it does not
		// outlive the view.
		mHttpClient.cancelAllRequests(true);
		if(mProgressDag != null && mProgressDag.isShowing())
			mProgressDag.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
	}
}
