/*
 * Shows one shop's maintenance-package quote and lets the user book it. onCreateView posts a
 * request for the package that matches the shop id and parts id, and shows a progress dialog that
 * cannot be cancelled. parseShopTaoCanList fills the price header from the reply and appends typed
 * rows to one list. The list adapter calls back into onItemChanged to inflate and bind each row by
 * its view type and sub-type. onItemClick and onClick push further screens, and the book button
 * stays disabled until a reply has been parsed, because booking reads mTaoCanDetail; a user who is
 * not logged in is sent to a login screen first, and onLoginSuccess resumes the booking.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.ActivityShopMap;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDynLogin;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentLogin;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentJianJie;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentShopPhotoList;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.ShopInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as the list's row binder, its click listener, the progress dialog's dismiss listener, the
 * header and book buttons' click listener, and the login screen's success callback.
 */
public class FragmentBaoJiaShopDetail extends BaseFragment implements IAdapterList, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, View.OnClickListener, FragmentLogin.ILoginSuccess {
	private final static String TAG = "FragmentBaoJiaShopDetail";
	/**
	 * Set by create or read back from the arguments in onCreateView; both must be present before
	 * the request is built.
	 */
	private RequestResult.BaoYangShop mBaoYangInfo;
	private ShopInfo mShopInfo;
	/**
	 * Stays null until parseShopTaoCanList succeeds; the price rows, labour row and booking all
	 * read it.
	 */
	private RequestResult.TaoCanDetail mTaoCanDetail;

	/**
	 * The dialog, the client and the image options are created anew in each onCreateView, and
	 * onDestroyView dismisses and cancels the first two.
	 */
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	private DisplayImageOptions mImageOptions;
	
	/** 列表项目定义定义 **/
	private final int LIST_ITEM_SHOP_IMAGE = 0;
	/**
	 * There are eight main row types, 0 to 7, and onCreateView passes 8 to AdapterList; keep the
	 * two in step when adding a type.
	 */
	private final int LIST_ITEM_PART = 1;
	private final int LIST_ITEM_IDENTIFY_BY_ID = 2;
	private final int LIST_ITEM_SPLITE = 3;
	private final int LIST_ITEM_SCORE = 4;
	private final int LIST_ITEM_PART_INFO = 5;
	private final int LIST_ITEM_COMMENT = 6;
	private final int LIST_ITEM_GONGSHI = 7;
	/**
	 * Sub-types only tell apart rows of type LIST_ITEM_IDENTIFY_BY_ID, and are read back through
	 * getViewSubType when binding and on click.
	 */
	private final int SUB_TYPE_LIST_ITEM_TELPHONE = 1001;
	private final int SUB_TYPE_LIST_ITEM_ADDRESS = 1002;
	private final int SUB_TYPE_LIST_ITEM_DESC = 1003;
	private final int SUB_TYPE_LIST_ITEM_OPEN_TIME = 1004;
	private final int SUB_TYPE_LIST_ITEM_SERVICE_BRAND = 1005;
	private final int SUB_TYPE_LIST_ITME_FANGAN = 1006;
	
	
	/**
	 * Android rebuilds fragments through a public no-argument constructor, which is why create
	 * passes its data through the arguments as well.
	 */
	public FragmentBaoJiaShopDetail() {
		super();
	}
	
	/**
	 * Both arguments must be non-null, since onCreateView reads the shop name, shop id and parts
	 * id from them straight away. They are also kept in the arguments for a rebuilt screen.
	 */
	public static FragmentBaoJiaShopDetail create(RequestResult.BaoYangShop baoyangInfo,ShopInfo shopInfo) {
		// The fields are set directly, so the first onCreateView does not need to read the
		// arguments.
		FragmentBaoJiaShopDetail Fragment = new FragmentBaoJiaShopDetail();
		Fragment.mBaoYangInfo = baoyangInfo;
		Fragment.mShopInfo = shopInfo;
		Bundle args = new Bundle();
		args.putSerializable("baoyangInfo", baoyangInfo);
		args.putParcelable("shopInfo", shopInfo);
		Fragment.setArguments(args);
		return Fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both fields are read back only when mShopInfo is missing, which is the case after the
		// system rebuilds the fragment from its arguments.
		if (mShopInfo == null && getArguments() != null) {
			mBaoYangInfo = (RequestResult.BaoYangShop) getArguments().getSerializable("baoyangInfo");
			mShopInfo = getArguments().getParcelable("shopInfo");
		}
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_shop_detial,
				container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		// The adapter starts empty; rows are added only once the reply has been parsed.
		AdapterList adapter = new AdapterList(this,8);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		//是为了改变从网络,本地sdcard和内存获取的图像显示的方法
		mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head) // resource or drawable
		.showImageForEmptyUri(R.drawable.head) // resource or drawable
		.showImageOnFail(R.drawable.head) // resource or drawable
		.cacheInMemory(true)//设置加载图片是否放在内存
		.cacheOnDisk(true)//设置加载图片是否放在手机中
		.considerExifParams(true)
		.build();
		mHttpClient = new AsyncHttpClient();
		mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getString(R.string.loading));
        // onDismiss cancels every request on mHttpClient when this dialog closes; each reply path
        // dismisses it first.
        mProgressDag.setOnDismissListener(this);
        // Not cancellable, so the back key cannot close the dialog and abort the load; only a
        // reply or onDestroyView closes it.
        mProgressDag.setCancelable(false);
        mProgressDag.show();
        
        TextView txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
        // mShopInfo must already be set here; the title comes from it before any reply arrives.
        txtTitle.setText(mShopInfo.bmwShopName);
        Button rightButton = (Button) rootView.findViewById(R.id.ID_BTN_RIGHT);
        rightButton.setBackgroundResource(R.drawable.head_icon_v);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        //disable the button
        rootView.findViewById(R.id.ID_BTN_YUYUE).setEnabled(false);
        
        // The request body is built from the shop id and the package's parts id, and the handler's
        // callbacks update the views directly.
        mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", DataPackage.getShopTaoCanParam(mShopInfo.bmwShopId, mBaoYangInfo.bmwPartsId), new JsonHttpResponseHandler()
		{
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject json)
	        {
	        	// Dismissing here fires onDismiss, which cancels the client's remaining requests;
	        	// this request has already finished.
	        	mProgressDag.dismiss();
	        	// A reply already queued when onDestroyView cancelled the client still comes.
	        	if (getView() == null)
	        		return;
	        	parseShopTaoCanList(json);
	        }
	        
	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
	        {
	        	mProgressDag.dismiss();
	        	// Both failure overloads, one for a JSON error body and one for a plain-text body,
	        	// show the same error code 100.
	        	networkError(100, null);	
	        }
	        
	        @Override
			public void onFailure(int statusCode, Header[] array, String responseString, Throwable throwable)
	        {
	        	mProgressDag.dismiss();
	        	networkError(100, null);
	        }
		});
		
		return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The dialog is dismissed so it does not outlive the view, and requests in flight are
		// cancelled so that no reply touches views that are gone.
		mProgressDag.dismiss();
		mHttpClient.cancelAllRequests(true);
	}
	
	/**
	 * Rows are added in a fixed order: shop photo, package header, each part, the labour row only
	 * when its price is positive, part info, a divider, score, each comment, a divider, then
	 * brand, address, phone, description and opening hours. With 2 parts, 3 comments and no labour
	 * price, that makes 16 rows.
	 */
	private void parseShopTaoCanList(JSONObject json) {
		View rootView = getView();
		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = (AdapterList) listView.getAdapter();
		
		try {
			List<IAdapterItem>	partCommentList = new ArrayList<IAdapterItem>();
			// The parser returns the package and fills partCommentList with items tagged with the
			// two view types given; items tagged with neither type are never shown.
			mTaoCanDetail = DataParse.parseShopTaoCanList(json,partCommentList,LIST_ITEM_PART, LIST_ITEM_COMMENT);
			
			// Booking is enabled only at this point, because onClick and onLoginSuccess read
			// mTaoCanDetail.
			rootView.findViewById(R.id.ID_BTN_YUYUE).setEnabled(true);
			rootView.findViewById(R.id.ID_BTN_YUYUE).setOnClickListener(this);
			
			TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_PRICE);
			// %.0f rounds half up, so 199.5 shows as ￥200; the span makes only character 0, the
			// currency sign, smaller.
			SpannableString spanString = new SpannableString(String.format("￥%.0f", mTaoCanDetail.bmwMyPrice));
			spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanString);
			String tempString = getString(R.string.s4_price);
			txtView = (TextView) rootView.findViewById(R.id.ID_TXT_4S_PRICE);
			spanString = new SpannableString(String.format("%s%.0f", tempString,mTaoCanDetail.bmw4sPrice));
			// The strikethrough starts at the label's length, so only the 4S-shop number is struck
			// and not the label in front of it.
			spanString.setSpan(new StrikethroughSpan(), tempString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanString);
			txtView = (TextView) rootView.findViewById(R.id.ID_TXT_SAVE_PRICE);
			txtView.setText(String.format("%s%.0f", getString(R.string.save_price),mTaoCanDetail.bmwSavedPrice));

			adapter.addItem(new RequestResult.ListItem(0, LIST_ITEM_SHOP_IMAGE, 0));
			adapter.addItem(new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID, SUB_TYPE_LIST_ITME_FANGAN));
			int i;
			IAdapterItem	item;
			// Two passes over the same list put the parts above the score row and the comments
			// below it, each kept in reply order.
			for(i=0;i<partCommentList.size();i++)
			{
				item = partCommentList.get(i);
				if(LIST_ITEM_PART == item.getViewType())
				{
					adapter.addItem(item);
				}
			}
			// A labour price of zero or less leaves out the labour row entirely.
			if(mTaoCanDetail.bmwGongShiPrice > 0)
				adapter.addItem(new RequestResult.ListItem(0,LIST_ITEM_GONGSHI, 0));
			adapter.addItem(new RequestResult.ListItem(0,LIST_ITEM_PART_INFO, 0));
			
			RequestResult.ListItem listItem = new RequestResult.ListItem(0, LIST_ITEM_SPLITE, 0);
			adapter.addItem(listItem);
			adapter.addItem(new RequestResult.ListItem(0, LIST_ITEM_SCORE, 0));
			for(i=0;i<partCommentList.size();i++)
			{
				item = partCommentList.get(i);
				if(LIST_ITEM_COMMENT == item.getViewType())
				{
					adapter.addItem(item);
				}
			}
			listItem = new RequestResult.ListItem(0, LIST_ITEM_SPLITE, 0);
			adapter.addItem(listItem);
			listItem = new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID, SUB_TYPE_LIST_ITEM_SERVICE_BRAND);
			adapter.addItem(listItem);
			listItem = new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID, SUB_TYPE_LIST_ITEM_ADDRESS);
			adapter.addItem(listItem);
			listItem = new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID, SUB_TYPE_LIST_ITEM_TELPHONE);
			adapter.addItem(listItem);
			listItem = new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID, SUB_TYPE_LIST_ITEM_DESC);
			adapter.addItem(listItem);
			listItem = new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID, SUB_TYPE_LIST_ITEM_OPEN_TIME);
			adapter.addItem(listItem);
			
			adapter.notifyDataSetChanged();
		} catch (KernelException e) {
			networkError(e.getErrCode(),e.getMessage());
		} catch (Exception e) {
			networkError(101,null);
		}
	}
	
	/**
	 * Any exception while building or showing the toast, for example when no activity is attached,
	 * is dropped silently.
	 */
	public void networkError(int error,String errMessage)
	{
		try {
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error,errMessage),Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
	
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		IAdapterItem item = adapter.getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		try {
			if(LIST_ITEM_COMMENT == item.getViewType())
			{
				if(null == convertView)
					convertView = inflater.inflate(R.layout.item_comment_content, null, false);
				// Comment rows come from the parser and are cast to ShopComment, and part rows
				// below are cast to ProjectItem, so the parser must build items of those classes
				// for those types.
				setCommentItem(convertView,(RequestResult.ShopComment)item);
			}else if(LIST_ITEM_IDENTIFY_BY_ID == item.getViewType())
			{
				if(null == convertView)
					convertView = inflater.inflate(R.layout.item_list_one_text, null, false);
				setIdentifyIdItem(convertView,item);
			}else if(LIST_ITEM_SPLITE == item.getViewType())
			{
				// The divider and part-info rows have fixed layouts and need no binding.
				if(null == convertView)
					convertView = inflater.inflate(R.layout.item_splite, null, false);
			}else if(LIST_ITEM_PART == item.getViewType())
			{
				if(null == convertView)
					convertView = inflater.inflate(R.layout.item_part, null, false);
				setPartInfo(convertView,(RequestResult.ProjectItem)item);
			}else if(LIST_ITEM_GONGSHI == item.getViewType())
			{
				if(null == convertView)
					convertView = inflater.inflate(R.layout.item_part, null, false);
				// The labour row reuses the part layout, but its price comes from mTaoCanDetail
				// and not from the row item.
				setGongGhi(convertView);
			}else if(LIST_ITEM_PART_INFO == item.getViewType())
			{
				if(null == convertView)
					convertView = inflater.inflate(R.layout.item_repair_part_info, null, false);
			}else if(LIST_ITEM_SCORE == item.getViewType())
			{
				if(null == convertView)
					convertView = inflater.inflate(R.layout.item_wash_shop_score, null, false);
				setShopScoreItem(convertView,item);
			}else if(item.getViewType() == LIST_ITEM_SHOP_IMAGE)
			{
				if(null == convertView)
					convertView = inflater.inflate(R.layout.item_wash_shop_photo, null, false);
				setShopImage(convertView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private void setShopImage(View convertView)
	{
		// The width is appended with '&', so it extends a query string that is already in
		// bmwShopHead; on a screen 1080 pixels wide the suffix is &width=1080.
		Log.i(TAG, "shop image:"+mShopInfo.bmwShopHead);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.ID_IMGAGE_SHOP);
		/**
		 * 设置默认图片
		 * uri 图片路径
		 * imageView 在哪个ImageView上显示
		 * options 图片显示的格式
		 */
		ImageLoader.getInstance().displayImage(mShopInfo.bmwShopHead+"&width="+getActivity().getWindowManager().getDefaultDisplay().getWidth(), imageView, mImageOptions);	
	}
	
	private void setShopScoreItem(View convertView,IAdapterItem item)
	{
		RatingBar rateBar = (RatingBar) convertView.findViewById(R.id.ID_RATING_SCORE);
		rateBar.setRating((float)mShopInfo.bmwScore);
		
		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SCORE);
		// Shows one decimal, rounded half up, so a score of 4.25 reads 4.3分.
		txtView.setText(String.format("%.1f分", mShopInfo.bmwScore));
		
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_ORDER_NUM);
		// The comment count and the order count go into %d, so both fields must be integer types;
		// the two strings are the labels that follow each count.
		txtView.setText(String.format("%d%s | %d%s", mShopInfo.bmwCommentNum,getString(R.string.dian_ping),mShopInfo.bmwOrderNum,getString(R.string.buy_num)));
	}
	
	private void setPartInfo(View convertView,RequestResult.ProjectItem partItem)
	{
		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PART_NAME);
		txtView.setText(partItem.bmwName);
		
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PART_DESC);
		txtView.setText(partItem.bmwDesc);
		
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PRICE);
		// The price formatting matches the header: a whole-yuan amount with a smaller currency
		// sign at index 0.
		SpannableString spanString = new SpannableString(String.format("￥%.0f", partItem.bmwPrice));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);

		ImageView iamgeView = (ImageView) convertView.findViewById(R.id.ID_IMG_PART);
		ImageLoader.getInstance().displayImage(partItem.bmwPartImage, iamgeView, mImageOptions);
	}
	
	private void setGongGhi(View convertView)
	{
		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PART_NAME);
		txtView.setText(R.string.gongshi_price);
		
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PRICE);
		SpannableString spanString = new SpannableString(String.format("￥%.0f", mTaoCanDetail.bmwGongShiPrice));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);
		
		ImageView iamgeView = (ImageView) convertView.findViewById(R.id.ID_IMG_PART);
		iamgeView.setImageResource(R.drawable.gongshi_price);
	}
	
	private void setCommentItem(View convertView,RequestResult.ShopComment comment)
	{
		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_LICENSE);
		txtView.setText(comment.bmwLicense);
		
		RatingBar rateBar = (RatingBar) convertView.findViewById(R.id.ID_RATING_SCORE);
		rateBar.setRating((float)comment.bmwScore);
		
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SCORE);
		txtView.setText(String.format("%.1f", comment.bmwScore));
		
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_INFO);
		txtView.setText(comment.bmwContent);
		
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SHIJIAN);
		txtView.setText(comment.bmwTime);
		
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_BRAND);
		txtView.setText(comment.bmwBrand);
		
		ImageView iamgeView = (ImageView) convertView.findViewById(R.id.ID_IMG_BRAND);
		ImageLoader.getInstance().displayImage(comment.bmwBrandImage, iamgeView, mImageOptions);
	}
	
	/**
	 * Every sub-type shares one layout whose root is itself the TextView. The package header row
	 * turns the background gray and clears the icons, so each pass resets the background to white
	 * and every other branch sets its own icons.
	 */
	private void setIdentifyIdItem(View convertView,IAdapterItem item)
	{
		TextView txtView = (TextView) convertView;
		txtView.setBackgroundColor(Color.WHITE);
		
		if(SUB_TYPE_LIST_ITEM_ADDRESS == item.getViewSubType())
		{
			txtView.setText(mShopInfo.bmwAddress);
			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_addr, 0, R.drawable.arrow_you, 0);
		}else if(SUB_TYPE_LIST_ITEM_OPEN_TIME == item.getViewSubType())
		{
			txtView.setText(String.format("%s%s", getString(R.string.shijian),mShopInfo.bmwOpeningHours));
			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.time, 0, 0, 0);
		}else if(SUB_TYPE_LIST_ITEM_DESC == item.getViewSubType())
		{
			txtView.setText(R.string.shop_desc);
			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_jianjie, 0, R.drawable.arrow_you, 0);
		}else if(SUB_TYPE_LIST_ITEM_TELPHONE == item.getViewSubType())
		{
			txtView.setText(mShopInfo.bmwTel);
			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_tel, 0, R.drawable.arrow_you, 0);
		}else if(SUB_TYPE_LIST_ITEM_SERVICE_BRAND == item.getViewSubType())
		{
			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brand, 0, 0, 0);
			String tempString1 = getString(R.string.service_brand);
			SpannableString spanString = new SpannableString(String.format("%s %s", tempString1,mShopInfo.bmwServiceBrand));
			// The colour span starts at the label length plus 1, skipping the single space from
			// the format, so only the brand names are coloured.
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), tempString1.length()+1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanString);
		}else if(SUB_TYPE_LIST_ITME_FANGAN == item.getViewSubType())
		{
			txtView.setText(R.string.part_info_3);
			txtView.setBackgroundColor(getResources().getColor(R.color.backgroud_gray_f0));
			txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		
		if(LIST_ITEM_IDENTIFY_BY_ID == adapter.getItemViewType(position))
		{
			if(SUB_TYPE_LIST_ITEM_DESC == adapter.getItemViewSubType(position))
			{
				getFragmentManager()
				.beginTransaction()
				.add(R.id.container, FragmentJianJie.create(mShopInfo))
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
			}else if(SUB_TYPE_LIST_ITEM_TELPHONE == adapter.getItemViewSubType(position))
			{
				// ACTION_DIAL opens the dialer with the shop's number already filled in, and the
				// user still has to place the call.
				Uri uri = Uri.parse("tel:" + mShopInfo.bmwTel);
		        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		        startActivity(intent);
			}else if(SUB_TYPE_LIST_ITEM_ADDRESS == adapter.getItemViewSubType(position))
			{
				// The map activity receives the whole ShopInfo as an extra, which is possible
				// because ShopInfo is Parcelable.
				Intent intent =  new Intent(KernelManager._GetObject().getContext(),ActivityShopMap.class);
				intent.putExtra("com.evritra.bi_ma_wen_android.shop_info", mShopInfo);
				startActivity(intent);
			}
		}else if(LIST_ITEM_SHOP_IMAGE ==adapter.getItemViewType(position))
		{
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, FragmentShopPhotoList.create(mShopInfo))
			.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
			.commit();
		}else if(LIST_ITEM_SCORE == adapter.getItemViewType(position))
		{
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, FragmentShopComments.create(mShopInfo))
			.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
			.commit();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only this fragment's own progress dialog cancels the requests.
		if(mProgressDag == dialog)
		{
			mHttpClient.cancelAllRequests(true);
		}
	}

	@Override
	public void onClick(View arg0) {
		// The header's right button opens the approval screen, and the book button starts booking.
		if(R.id.ID_BTN_RIGHT == arg0.getId())
		{
			//审核
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, 
					FragmentApprove.create())
			.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
			.commit();
		}else if(R.id.ID_BTN_YUYUE == arg0.getId())
		{
			//预约,判断用户是否已经登录
			UserInfo myInfo = KernelManager._GetObject().getUserInfo();
			// A user id of zero or less counts as logged out; this fragment is handed to the login
			// screen as the listener it calls once the login succeeds.
			if (myInfo.getUserId() <= 0) {
				getFragmentManager()
				.beginTransaction()
				.add(R.id.container, FragmentDynLogin.create(this,""))
				.addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
				.commit();
				return;
			}
			
			// mTaoCanDetail is set here because the book button is enabled only after a reply has
			// been parsed.
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, FragmentTaoCanOrderSubmit.create(mShopInfo.bmwShopId,mTaoCanDetail.bmwPartIds,mTaoCanDetail.bmwMyPrice))
			.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
			.commit();
		}
	}

	@Override
	public void onLoginSuccess() {
		// Posting to this view's queue runs the transaction in a later pass of the main thread
		// instead of inside the login screen's callback; the view must still exist at that point.
		getView().post(new Runnable(){
			@Override
			public void run() {
				getFragmentManager()
				.beginTransaction()
				.add(R.id.container, FragmentTaoCanOrderSubmit.create(mShopInfo.bmwShopId,mTaoCanDetail.bmwPartIds,mTaoCanDetail.bmwMyPrice))
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
			}});
	}

}
