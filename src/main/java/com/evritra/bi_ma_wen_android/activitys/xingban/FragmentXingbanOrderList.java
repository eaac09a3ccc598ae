/*
 * Shows the user's Xingban orders in a pull-to-refresh list with four tab filters, and opens an
 * order's detail screen on tap. onCreateView builds the list, an empty-state view and a loading
 * dialog, then calls httpinit, which posts the order-list request. The success handler passes the
 * JSON to parseOrderList, which refills the adapter and narrows it to the current title. The
 * adapter calls back into onItemChanged to draw each row. Tab clicks change title and refetch, and
 * every request callback stops both refresh spinners.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.listener.AbOnRefreshListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.pullview.AbPullView;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.OrderDetailActivity;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.common.ObjectAdapterList;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.kernel.XingbanDataPackage;
import com.evritra.bi_ma_wen_android.kernel.XingbanDataParse;
import com.evritra.bi_ma_wen_android.listener.IAdapterObjectList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own row renderer for ObjectAdapterList, the loading dialog's dismiss listener, the
 * tab click handler and the list item click handler.
 */
public class FragmentXingbanOrderList extends BaseFragment implements
		IAdapterObjectList, DialogInterface.OnDismissListener ,View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Holds the orders on screen; parseOrderList clears it on each response and, for a filtered
	 * tab, swaps its mDatas for a narrowed list.
	 */
	private ObjectAdapterList adapter;
	private AsyncHttpClient mHttpClient;
	private View rootView;
	private DisplayImageOptions mImageOptions;
	/**
	 * Shown once in onCreateView and not re-shown by later refreshes; any dismissal triggers
	 * onDismiss, which cancels requests still pending on mHttpClient.
	 */
	private ProgressDialog mProgressDag;
	/**
	 * Tab label that picks the filter in parseOrderList, which matches 全部, 待上门, 待确认 and 待评论; it
	 * must be non-null when a response arrives, since parseOrderList calls equals on it.
	 */
	private String title;

	private AbPullListView rpListView;

	private static final int ITEM_TYPE_COUNT = 1;

	/**
	 * Empty-state container holding the placeholder text; parseOrderList shows it when the list
	 * ends up with no rows and hides it otherwise, and its own pull gesture also refetches.
	 */
	private AbPullView mAbPullView = null;

	/**
	 * Stores the title both in the field and in the arguments bundle, so the tab survives the
	 * system recreating the fragment, when only the arguments come back.
	 */
	public static FragmentXingbanOrderList create(String tit) {
		FragmentXingbanOrderList fragment = new FragmentXingbanOrderList();
		fragment.title = tit;
		Bundle args = new Bundle();
		args.putString("title", tit);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to the saved argument when the field is empty, as after recreation.
		if (title == null && getArguments() != null) {
			title = getArguments().getString("title");
		}
		rootView = inflater.inflate(R.layout.fragment_comm_listview, container, false);
		rootView.findViewById(R.id.ll_zt).setVisibility(View.VISIBLE);//选项列表显示的控制
		rpListView = (AbPullListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		// 设置adapter
		adapter = new ObjectAdapterList(this, rpListView);
		rpListView.setAdapter(adapter);
		rpListView.setOnItemClickListener(this);
		rpListView.setDivider(null);
		// 设置监听器
		rpListView.setPullRefreshEnable(true);
		// Only pull-to-refresh is used; load-more is off and its callback is empty, so each
		// refresh refetches the whole list.
		rpListView.setPullLoadEnable(false);
		rpListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// 刷新监听
				httpinit();
			}
			@Override
			public void onLoadMore() {
				
			}
		});
		// Each tab click sets title and refetches; see onClick.
		rootView.findViewById(R.id.ll_quanbu).setOnClickListener(this);//点击后所属选项列表下边的红线显示
		rootView.findViewById(R.id.ll_queren).setOnClickListener(this);
		rootView.findViewById(R.id.ll_shangmen).setOnClickListener(this);
		rootView.findViewById(R.id.ll_pinglun).setOnClickListener(this);
		
		DisplayMetrics dm = new DisplayMetrics();		
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);		
		int screenHeight = dm.heightPixels;		
		
		mAbPullView = (AbPullView) rootView.findViewById(R.id.mPullView);
		// 列表为空时显示的提示
		TextView tv = new TextView(getActivity());
		tv.setText("暂时没有哦！");
		tv.setGravity(Gravity.CENTER);		
		Drawable drawable= getResources().getDrawable(R.drawable.list);  
		/// 这一步必须要做,否则不会显示.  
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
        tv.setCompoundDrawables(null, drawable, null, null);
        RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  
        		RelativeLayout.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(layoutParams);
        // Moves the text and its icon to near mid-screen: on a 1920-pixel-high screen with a
        // 100-pixel icon the top padding is 960 - 100 - 160 = 700 pixels.
        tv.setPadding(0, (screenHeight >> 1)-drawable.getMinimumHeight()-160, 0, 0);
		mAbPullView.addChildView(tv);
		// 设置监听器
		mAbPullView.setAbOnRefreshListener(new AbOnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新操作
				httpinit();
			}
		});
		// Progress
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getActivity().getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// Not cancelable by the user; it closes when the first request succeeds or fails.
		mProgressDag.setCancelable(false);
		mProgressDag.show();

		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		((TextView) rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.xing_ban_orders);

		// The client must exist before httpinit runs, because httpinit posts through it at once.
		mHttpClient = new AsyncHttpClient();
		httpinit();
		return rootView;
	}

	/**
	 * Posts the request body built by XingbanDataPackage.getOrderList to the JSON endpoint; each
	 * of the three handler callbacks dismisses the loading dialog and stops both refresh
	 * indicators, whatever the outcome.
	 */
	public void httpinit() {

		mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", XingbanDataPackage.getOrderList(), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// 关闭Progress dialog
					mProgressDag.dismiss();
					// 解析订单列表
					parseOrderList(response);
					rpListView.stopRefresh();
					mAbPullView.stopRefresh();
					}

				// Both failure overloads, for a JSON error body and for a non-JSON one, report the
				// same code 100 with no message.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// 关闭Progress dialog
					mProgressDag.dismiss();
					// Alert error
					networkError(
							100,
							null);
					rpListView.stopRefresh();
					mAbPullView.stopRefresh();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// 关闭Progress dialog
					mProgressDag.dismiss();
					// Alert error
					networkError(
							100,
							null);
					rpListView.stopRefresh();
					mAbPullView.stopRefresh();
				}
			});
	}	

	/**
	 * Shows a one-button alert whose text comes from KernelManager.getErrorMsg for the code and
	 * message; this class passes 100 for request failures and 101 for parse failures.
	 */
	private void networkError(int errorCode, String errorMessage) {
		// Alert error
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
		alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(),
				errorCode, errorMessage));
		alertBuild.setTitle(R.string.app_name);
		alertBuild.setIcon(R.drawable.ic_launcher);
		alertBuild.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismiss
						dialog.dismiss();
					}
				});
		alertBuild.create().show();
	}

	/**
	 * Row renderer called by ObjectAdapterList; reuses convertView when given, otherwise inflates
	 * item_xingban_order, then fills every field from the order at position so a recycled row
	 * keeps none of another order's text.
	 */
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent,
			ObjectAdapterList adapter) {
		// 获得订单
		RequestResult.XingbanOrderItem orderItem = (RequestResult.XingbanOrderItem) adapter.getItem(position);
		// Create a new view?
		if (null == convertView) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_xingban_order, null, false);
		}
		//订单类型
		TextView txtView =  (TextView) convertView.findViewById(R.id.ID_TXT_TYPE);
		txtView.setText(orderItem.serviceType);
		//订单状态
		TextView txtView1 =  (TextView) convertView.findViewById(R.id.ID_TXT_STATE);
		txtView1.setText(orderItem.orderStatu);
		//上门服务时间
		TextView txtView2 =  (TextView) convertView.findViewById(R.id.ID_TXT_TIME);
		txtView2.setText("上门服务时间    "+orderItem.servieTime);
		//车牌信息，判断是否存在
		if("".equals(orderItem.license) ){
			//车牌号
			((TextView) convertView.findViewById(R.id.license_id)).setText("暂无车牌信息");
		}else{
			TextView txtView3 =  (TextView) convertView.findViewById(R.id.license_id);
			txtView3.setText(orderItem.license);
		}
		//判断支付类型：1为线下，2为支付宝，3为微信支付
		String tempPayType="";
		if("2".equals(orderItem.payType)){
			tempPayType="支付宝";
		}else if("3".equals(orderItem.payType)){
			tempPayType="微信";
		}else if("1".equals(orderItem.payType)){
			tempPayType="线下";
		}
		String tempStr;
		// For offline payment the shown amount is spendMoney minus discount, floored at zero:
		// spendMoney 100 and discount 120 give -20, shown as 0.0元. Both strings must parse as
		// floats or parseFloat throws.
		if("1".equals(orderItem.payType)){//线下支付，需要减去优惠金，显示支付金额
			Float tempPrice=(Float.parseFloat(orderItem.spendMoney)-Float.parseFloat(orderItem.discount));
			if(tempPrice<0){
				tempPrice=0f;
			}
			tempStr=orderItem.paymentstatustmp+"(线下):"+tempPrice+"元";
		}else{
			tempStr=orderItem.paymentstatustmp+"("+tempPayType+"):"+orderItem.spent+"元";
		}
		//订单已经完成，需要在(支付宝)或微信前加(已支付)
		if("5".equals(orderItem.mode)||"已完成".equals(orderItem.orderStatu)){
			tempStr="已支付("+tempPayType+"):"+orderItem.spent+"元";
		}
		if("已支付".equals(orderItem.paymentstatustmp)){
			tempStr="已支付("+tempPayType+"):"+orderItem.spent+"元";
		}
		//订单金额及状态显示，从支付类型、是否支付两方面进行配对显示
		TextView txtView3 =  (TextView) convertView.findViewById(R.id.tv_dddzf);
		txtView3.setText(tempStr);
		//订单总金额:1287.0元
		TextView txtView4 =  (TextView) convertView.findViewById(R.id.tv_ddzje);
		txtView4.setText("订单总金额:"+orderItem.spendMoney+"元");
		//已优惠:0.0元
		TextView txtView5 =  (TextView) convertView.findViewById(R.id.tv_ddyyh);
		txtView5.setText("已优惠:"+orderItem.discount+"元");
		//地址信息
		TextView txtView6 =  (TextView) convertView.findViewById(R.id.ID_TXT_ADDRESS);
		txtView6.setText(orderItem.servieAddress);
		//车型
		TextView txtView7 =  (TextView) convertView.findViewById(R.id.ID_TXT_CAR_MODEL);
		txtView7.setText(orderItem.carModel);
		//车型logo
		ImageView imageView = (ImageView) convertView.findViewById(R.id.ID_IMG_BRAND);
		// Loads the brand logo asynchronously; the head drawable shows while loading and for an
		// empty or failed URI.
		ImageLoader.getInstance().displayImage(orderItem.carLogo, imageView, mImageOptions);
		return convertView;
	}

	/**
	 * Clears the adapter and parses the response into its data list. For a filtered tab it keeps
	 * only orders whose mode matches (待上门 1, 待确认 0, 待评论 5) and swaps that list in as mDatas; 全部
	 * keeps everything. Each branch also shows the indicator under the active tab and toggles the
	 * empty-state view. size is read before filtering, so the loops walk the full parsed list.
	 */
	private void parseOrderList(JSONObject json) {
		try {
			
			 View rootView =  getView();
			List<Object> filtered = new ArrayList<Object>();  
			adapter.removeAll();
			XingbanDataParse.parseOrderList(json, adapter.getDataList());
			int size = adapter.mDatas.size();
			//全部-->
			if(title.equals("全部")){
					adapter.notifyDataSetChanged();
					rootView.findViewById(R.id.iv_quanbu).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.iv_daiqueren).setVisibility(View.GONE);
					rootView.findViewById(R.id.iv_daishangmen).setVisibility(View.GONE);
					rootView.findViewById(R.id.iv_daipinglun).setVisibility(View.GONE);
					if(adapter.getCount()==0){
						mAbPullView.setVisibility(View.VISIBLE);	
					}else{
						mAbPullView.setVisibility(View.GONE);	
					}
			}
			//待上门
			if(title.equals("待上门")){
				filtered.clear();
				for(int i = 0; i<size; i++) {
					RequestResult.XingbanOrderItem orderItem = (RequestResult.XingbanOrderItem) adapter.getItem(i);
					// 添加数据到填充数组
					if (orderItem.mode.equals("1")) {
						filtered.add(orderItem);
					}
				}
				adapter.mDatas = filtered;
				adapter.notifyDataSetChanged();
				rootView.findViewById(R.id.iv_quanbu).setVisibility(View.GONE);
				rootView.findViewById(R.id.iv_daiqueren).setVisibility(View.GONE);
				rootView.findViewById(R.id.iv_daishangmen).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.iv_daipinglun).setVisibility(View.GONE);
				if(adapter.getCount()==0){
					mAbPullView.setVisibility(View.VISIBLE);	
				}else{
					mAbPullView.setVisibility(View.GONE);	
				}
			}
			//待确认-->
			if(title.equals("待确认")){
				filtered.clear();
				for(int i = 0; i<size; i++) {
					RequestResult.XingbanOrderItem orderItem = (RequestResult.XingbanOrderItem) adapter.getItem(i);
					// 添加数据到填充数组
					if (orderItem.mode.equals("0")) {
						filtered.add(orderItem);
					}
				}
				adapter.mDatas = filtered;
				adapter.notifyDataSetChanged();
				rootView.findViewById(R.id.iv_quanbu).setVisibility(View.GONE);
				rootView.findViewById(R.id.iv_daiqueren).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.iv_daishangmen).setVisibility(View.GONE);
				rootView.findViewById(R.id.iv_daipinglun).setVisibility(View.GONE);
				if(adapter.getCount()==0){
					mAbPullView.setVisibility(View.VISIBLE);	
				}else{
					mAbPullView.setVisibility(View.GONE);	
				}
			}
			//待评论-->
			if(title.equals("待评论")){
				filtered.clear();
				System.out.println("看看外部方法执——————行几次");
				for(int i = 0; i<size; i++){
					RequestResult.XingbanOrderItem orderItem = (RequestResult.XingbanOrderItem) adapter.mDatas.get(i);
					if (orderItem.mode.equals("5")){
						filtered.add(orderItem);
						System.out.println("这个方法  看看  会执行几次"+i);
					}
				}
				adapter.mDatas = filtered;
				adapter.notifyDataSetChanged();
				rootView.findViewById(R.id.iv_quanbu).setVisibility(View.GONE);
				rootView.findViewById(R.id.iv_daiqueren).setVisibility(View.GONE);
				rootView.findViewById(R.id.iv_daishangmen).setVisibility(View.GONE);
				rootView.findViewById(R.id.iv_daipinglun).setVisibility(View.VISIBLE);
				if(adapter.getCount()==0){
					mAbPullView.setVisibility(View.VISIBLE);	
				}else{
					mAbPullView.setVisibility(View.GONE);	
				}
			}
		} catch (KernelException e) {
			networkError(101,
					e.getMessage());
		} catch (JSONException e) {
			networkError(101, "");
		}
	}

	/**
	 * Closes the dialog and cancels pending requests, so their responses are not delivered to
	 * handlers that touch the destroyed views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mProgressDag.dismiss();
		// 取消所有的网络请求
		mHttpClient.cancelAllRequests(true);
	}

	/**
	 * Runs on every dismissal, including the ones in the response handlers and in onItemClick, and
	 * cancels whatever requests are pending at that moment.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// 取消所有的网络请求
		mHttpClient.cancelAllRequests(true);
	}

	/**
	 * A single row layout: view type 0 out of a count of 1, and every item id is 0.
	 */
	@Override
	public int onAdapterItemViewType(int position, ObjectAdapterList adapter) {
		return 0;
	}

	@Override
	public int onAdapterViewTypeCount(ObjectAdapterList adapter) {
		return 1;
	}

	@Override
	public long onAdapterItemId(int position, ObjectAdapterList adapter) {
		return 0;
	}

	/**
	 * Tabs do not filter the current rows: each sets title and refetches the full list, and
	 * parseOrderList applies the filter when the response arrives.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ll_quanbu){
			title = "全部";
			httpinit();
		}
		if(v.getId() == R.id.ll_queren){
			title = "待确认";
			httpinit();
		}
		if(v.getId() == R.id.ll_shangmen){
			title = "待上门";
			httpinit();
		}
		if(v.getId() == R.id.ll_pinglun){
			title = "待评论";
			httpinit();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
			// The list reports positions one higher than the adapter index, so position - 1 picks
			// the tapped order.
			RequestResult.XingbanOrderItem orderItem = (RequestResult.XingbanOrderItem) adapter.getItem(position - 1);
			// 关闭Progress dialog
			mProgressDag.dismiss();
			// start Activity
			Intent intent = new Intent();
			intent.setClass(getActivity(), OrderDetailActivity.class);//进入订单页面(本地订单详情)
			// 传订单ID
			intent .putExtra("orderId", orderItem.orderId);
			// 启动Activity
			getActivity().startActivityForResult(intent, 3);			
		}
	
}
