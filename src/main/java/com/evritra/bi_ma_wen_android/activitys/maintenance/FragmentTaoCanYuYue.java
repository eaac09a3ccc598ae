/*
 * Shows the details of one shop package and lets the user go on to book it. onCreateView sets the
 * title and an empty AdapterList-backed list. It then posts a detail request while a progress
 * dialog that cannot be cancelled is shown. On success, parseTaoCanDetail adds a header row and
 * lets DataParse fill both the adapter and mTaoCanDetail. When the parse succeeds it enables the
 * booking button, fills in the three prices and appends the note and info rows. The booking button
 * opens a login screen when no user is signed in and otherwise opens FragmentTaoCanOrderSubmit;
 * onLoginSuccess continues to that same order screen after a login.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDynLogin;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentLogin;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentTaoCanYuYue extends BaseFragment 
	implements View.OnClickListener, IAdapterList, DialogInterface.OnDismissListener, FragmentLogin.ILoginSuccess {
	
	/**
	 * Supplies the title and the package id used both for the request and for the order screen.
	 */
	private RequestResult.ShopTaoCanItem mShopTaoCan;
	private String mShopId;
	/**
	 * Starts empty and is filled by the detail response. Its price feeds the order screen and its
	 * note decides whether a note row is shown.
	 */
	private RequestResult.TaoCanDetail mTaoCanDetail;
	
	/**预约套餐
	 * @param shopTaoCan
	 * @param shopId
	 * @return
	 */
	public static FragmentTaoCanYuYue create(final RequestResult.ShopTaoCanItem shopTaoCan, final String shopId) {
		// mTaoCanDetail starts empty and is filled by DataParse.parseTaoCanDetail when the
		// response arrives. mShopTaoCan and mShopId are also kept in the arguments, so a screen
		// the system rebuilds has them too.
		FragmentTaoCanYuYue fragment = new FragmentTaoCanYuYue();
		
		fragment.mShopTaoCan = shopTaoCan;
		fragment.mShopId = shopId;
		fragment.mTaoCanDetail = new RequestResult.TaoCanDetail();
		Bundle args = new Bundle();
		args.putSerializable("shopTaoCan", shopTaoCan);
		args.putString("shopId", shopId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Required by the system to recreate the fragment; the fields then come back through the
	 * arguments in onCreateView.
	 */
	public FragmentTaoCanYuYue() {
		
	}
	
	//加载dialog
	private ProgressDialog mProgressDag;
	/**
	 * Created again in each onCreateView. Its requests are cancelled when the progress dialog is
	 * dismissed and in onDestroyView.
	 */
	private AsyncHttpClient mHttpClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mTaoCanDetail is not kept in the arguments, so after a rebuild it starts empty again and
		// is refilled by the new request below.
		if (mShopTaoCan == null && getArguments() != null) {
			mShopTaoCan = (RequestResult.ShopTaoCanItem) getArguments().getSerializable("shopTaoCan");
			mShopId = getArguments().getString("shopId");
			mTaoCanDetail = new RequestResult.TaoCanDetail();
		}
		
		View rootView = inflater.inflate(R.layout.fragment_yuyue_taocan, container, false);
		
		TextView txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(mShopTaoCan.bmwTaoCanName);
		
		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		// The adapter calls back into onItemChanged for each row view it needs.
		AdapterList adapter = new AdapterList(this, 3);
		listView.setAdapter(adapter);
		
		//加载套餐详细
		mHttpClient = new AsyncHttpClient();
		mProgressDag = new ProgressDialog(this.getActivity());
		mProgressDag.setMessage(this.getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// With cancelling off, the dialog goes away only through the response handlers or
		// onDestroyView.
		mProgressDag.setCancelable(false);
		mProgressDag.show();
		// The request parameters are built from the shop id and the package id.
		mHttpClient.post(this.getActivity(), "http://server.example/mobile/androidjson.ashx", 
				DataPackage.getTaoCanDetailParam(mShopId, mShopTaoCan.bmwTaoCanId),
				new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Dismissing also fires onDismiss, which cancels this client's requests; by then
				// this response has already been delivered.
				mProgressDag.dismiss();
				parseTaoCanDetail(response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				mProgressDag.dismiss();
				// Both failure overloads report the same code 100, which KernelManager.getErrorMsg
				// turns into the message shown.
				networkError(100);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				mProgressDag.dismiss();
				networkError(100);
			}
		});
		
		//预约按钮
		rootView.findViewById(R.id.ID_BTN_YUYUE).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here stops a response from reaching parseTaoCanDetail after the view is gone,
		// since that method starts from getView().
		mHttpClient.cancelAllRequests(true);
		mProgressDag.dismiss();
	}
	
	/** 显示用户异常错误
	 * @param error
	 */
	public void networkError(int error) {
		// Any exception while building or showing the toast is ignored, so reporting an error
		// never throws out of a network callback.
		try{
			Toast.makeText(this.getActivity(), 
					KernelManager.getErrorMsg(this.getActivity(), error), Toast.LENGTH_SHORT).show();
		}catch (Exception e) { }
	}
	
	// OnDismissListener
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only this fragment's own progress dialog cancels the requests.
		if(mProgressDag == dialog){
			mHttpClient.cancelAllRequests(true);
		}
	}
	
	private void parseTaoCanDetail(JSONObject json){
		final View rootView = this.getView();
		
		final ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		final AdapterList adapter = (AdapterList) listView.getAdapter();
		
		// The header row (type 1, subtype 1001) is added before parsing, so it is at the top of
		// the list even when the parse reports an error.
		RequestResult.ListItem listItem = new RequestResult.ListItem(0, 1, 1001);
		adapter.addItem(listItem);
		
		// DataParse adds rows to the adapter and fills mTaoCanDetail, returning a positive code on
		// failure. Only a result of zero or less reaches the branch that enables the booking
		// button.
		int error = DataParse.parseTaoCanDetail(json, adapter, mTaoCanDetail);
		if(error > 0){
			this.networkError(error);
		}else{
			///////////////////////////////////////////////////////////////////////
			//预约按钮
			rootView.findViewById(R.id.ID_BTN_YUYUE).setEnabled(true);
			
			//明示价格
			TextView txtTitle;
			String tmpString;
			SpannableString spanString;
			
			//bmw
			txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_BMW_PRICE);
			tmpString = this.getString(R.string.bmw_price);
			// Same styling as the plan screen: the label range [0, label length) is small and
			// white, and the amount rounded by %.0f is bold yellow.
			spanString = new SpannableString(String.format("%s%.0f", tmpString, mTaoCanDetail.bmwMyPrice));
			spanString.setSpan(new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.font_smaller)), 
					0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.font_yellow_60)), 
					tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtTitle.setText(spanString);
			
			//4s
			txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_4S_PRICE);
			tmpString = this.getString(R.string.s4_price);
			spanString = new SpannableString(String.format("%s%.0f", tmpString, mTaoCanDetail.bmw4sPrice));
			spanString.setSpan(new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.font_smaller)), 
					0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.font_gray)), 0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(Color.WHITE), tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtTitle.setText(spanString);
			
			//save
			txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_SAVE_PRICE);
			tmpString = this.getString(R.string.save_price);
			spanString = new SpannableString(String.format("%s%.0f", tmpString, mTaoCanDetail.bmwSavedPrice));
			spanString.setSpan(new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.font_smaller)), 
					0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.font_gray)), 0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(Color.WHITE), tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtTitle.setText(spanString);
			
			//备注
			if(null != mTaoCanDetail.bmwNote && mTaoCanDetail.bmwNote.length() > 0){
				listItem = new RequestResult.ListItem(0, 1, 1002);
				adapter.addItem(listItem);
			}
			
			//预约信息
			listItem = new RequestResult.ListItem(0, 2, 0);
			adapter.addItem(listItem);
			
			///////////////////////////////////////////////////////////////////////
			adapter.notifyDataSetChanged();
		}
	}

	// OnClickListener
	@Override
	public void onClick(View v) {
		if(R.id.ID_BTN_YUYUE == v.getId()){ //预约
			final KernelManager kernel = KernelManager._GetObject();
			final UserInfo myInfo = kernel.getUserInfo();
			
			// A user id of zero or less is treated as not signed in. The login screen gets this
			// fragment as its ILoginSuccess, so a successful login ends in onLoginSuccess.
			if(myInfo.getUserId() <= 0){ //登录
				this.getFragmentManager().beginTransaction()
				.add(R.id.container, FragmentDynLogin.create(this, ""))
			    .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment").commit();
			}else{
				///////////////////////////////////////////////////////////////////////////////////
				// 填写预约信息
				this.getFragmentManager().beginTransaction()
						.add(R.id.container, 
								FragmentTaoCanOrderSubmit.create(mShopId, mShopTaoCan.bmwTaoCanId, mTaoCanDetail.bmwMyPrice))
			    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
				
			}
		}
	}

	// IAdapterList
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		// Here the list has no header wrapper, so getAdapter() is the AdapterList itself, unlike
		// the XListView case that has to be unwrapped.
		final ListView listView = (ListView)parent;
		final AdapterList adapter = (AdapterList)listView.getAdapter();
		final IAdapterItem item = adapter.getItem(position); //要调整的项

		View view = null;
	    if(item.getViewType() == 0){ //套餐项目
	        view = this.setProjectItem(convertView, item);
	    }else if(1 == item.getViewType()){ //标题
	        view = this.setIdentifyIdItem(convertView, item);
	    }else if(2 == item.getViewType()){ //信息描述
	        view = this.setInfoItem(convertView, item);
	    }
	    return view;
	}
	
	/** 信息项
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View setInfoItem(View convertView, IAdapterItem item){
		// This row has nothing item-specific to bind; only its layout is supplied.
		View view = convertView;
		final LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		
	    if(null == view){
	    	view = inflater.inflate(R.layout.item_yuyue_info, null, false);
	    }
	    
	    
	    return view;
	}
	
	/** 套餐项目项
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View setProjectItem(View convertView, IAdapterItem item){
		View view = convertView;
		final LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		
	    if(null == view){
	    	view = inflater.inflate(R.layout.item_project, null, false);
	    }
	    // Rows of view type 0 must be ProjectItem instances, or this cast throws.
	    final RequestResult.ProjectItem projectItem = (RequestResult.ProjectItem)item;
	    TextView txtView = (TextView) view.findViewById(R.id.ID_TXT_PROJECT);
	    txtView.setText(projectItem.bmwName);
	    
	    txtView = (TextView) view.findViewById(R.id.ID_TXT_DESC);
	    txtView.setText(projectItem.bmwDesc);
	    
	    // 价格
	    txtView = (TextView) view.findViewById(R.id.ID_TXT_PRICE);
	    // For 88.0 the text is "￥88 ". The range [0, 1) covers only the currency sign, in small
	    // gray, and everything from index 1 to the end, trailing space included, is bold yellow.
	    SpannableString spanString = new SpannableString(String.format("￥%.0f ", projectItem.bmwPrice));
		spanString.setSpan(new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.font_smaller)), 
				0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.font_gray)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.font_yellow_60)), 
				1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    txtView.setText(spanString);
	    
	    return view;
	}
	
	/** 标题/备注项
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View setIdentifyIdItem(View convertView, IAdapterItem item){
		
		View view = convertView;
		final LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		
	    if(null == view){
	        view = inflater.inflate(R.layout.item_list_one_text, null, false);
	        // Saves the layout's original text colors on first inflation. A recycled view that was
	        // turned yellow for the 1001 header can then get its default color back when reused
	        // for a 1002 note.
	        view.setTag(R.id.ID_TXT_INFO, ((TextView)view.findViewById(R.id.ID_TXT_INFO)).getTextColors());
	    }
	    
	    final TextView txtView = (TextView)view.findViewById(R.id.ID_TXT_INFO);
	    // Subtype 1001 is the fixed yellow title. Subtype 1002 shows the note text from
	    // mTaoCanDetail in the saved default color.
	    if(1001 == item.getViewSubType()){
	    	txtView.setText(R.string.menshi_jia);
	    	txtView.setTextColor(this.getResources().getColor(R.color.font_yellow));
	    }else if(1002 == item.getViewSubType()){
	    	txtView.setText(String.format("%s：%s", this.getString(R.string.note), mTaoCanDetail.bmwNote));
	    	txtView.setTextColor((ColorStateList)view.getTag(R.id.ID_TXT_INFO));
	    }
	    return view;
	}
	
	// ILoginSuccess
	@Override
	public void onLoginSuccess() {
		// Posting to the view's queue delays the transaction until the current callback has
		// returned, and then opens the same order screen as the signed-in branch of onClick.
		this.getView().post(new Runnable() {
			
			@Override
			public void run() {
				getFragmentManager().beginTransaction()
				.add(R.id.container, 
						FragmentTaoCanOrderSubmit.create(mShopId, 
								mShopTaoCan.bmwTaoCanId, mTaoCanDetail.bmwMyPrice))
							    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
			}
		});
	}
}
