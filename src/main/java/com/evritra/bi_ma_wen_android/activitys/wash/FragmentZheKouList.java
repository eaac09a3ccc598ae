/*
 * Shows a paged, filterable list of discounted wash shops and keeps it in step with the user's
 * filter choices, location and seat type. Every filter handler edits the one shared request object
 * mBaseReturn, resets or advances its page index, then calls getZheKouList. That method posts the
 * object and passes the JSON reply to parseZheKouList, or sends a failure to networkError. The
 * first request waits for the first location callback, so the located city is stored in the user
 * info before the same-city check reads it. The list adapter is reached each time by unwrapping
 * the XListView's HeaderViewListAdapter to the inner TAdapterList of WashItem.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentDistrict;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentDistrict.IDistrictAreaSet;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.common.TAdapterList;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.CityInfo.AreaInfo;
import com.evritra.bi_ma_wen_android.data.CityInfo.DistrictInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult.WashItem;
import com.evritra.bi_ma_wen_android.data.RequestResult.ZheKouBaseReturn;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.evritra.bi_ma_wen_android.views.XListView;
import com.evritra.bi_ma_wen_android.views.XListView.IXListViewListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as list adapter callback, click handler, pull-to-refresh listener, district
 * picker target, location listener and refresh callback for child fragments, so all of these share
 * the fields below.
 */
public class FragmentZheKouList extends BaseFragment implements IAdapterList, OnItemClickListener, OnClickListener
	,OnDismissListener, IXListViewListener, IDistrictAreaSet, BDLocationListener, IRefreshCallback
{
	
	/**
	 * Fixed id given to whichever option panel is inflated into ID_LAYOUT_SORT, so the next switch
	 * can find and remove the old panel before adding a new one.
	 */
	final private int LAYOUT_SORT_LIST_ID = 1001;
	
	private ProgressDialog  mProgressDag;
	/**
	 * Holds the request state: page index, page size, car type, sort order, district and area ids,
	 * distance flag and wash type. It is edited in place by every handler and read again by
	 * getZheKouList on each request.
	 */
	private ZheKouBaseReturn mBaseReturn;
	private AsyncHttpClient mHttpClient;
	private DisplayImageOptions mImageOptions;
	/**
	 * Id of the button whose panel was last loaded into ID_LAYOUT_SORT. clickSort and clickFuwu
	 * read the previous value before onClick stores the new one.
	 */
	private int mNowSortType;
	private LocationClient mLocationClient;
	/**
	 * Becomes true after the first location callback, so only that first callback starts a list
	 * request.
	 */
	private boolean mfirstIn = false;

	private IRefreshCallback mRefreshCallback;
	
	/**
	 * Fragments built with the no-argument constructor have a null mBaseReturn, so this factory is
	 * the path that sets the request defaults before the view is created.
	 */
	static public FragmentZheKouList create(int car_type, IRefreshCallback refreshCall)
	{
		FragmentZheKouList zheKoulist = new FragmentZheKouList();
		zheKoulist.mBaseReturn = new ZheKouBaseReturn();
		
		zheKoulist.mBaseReturn.bmwPageIndex = 1; 
		zheKoulist.mBaseReturn.bmwCarType = car_type;
		// Order "1" is the same code that the ID_TXT_SORT_CRUN option sends through showBySort.
		zheKoulist.mBaseReturn.bmwOrder = "1";
		zheKoulist.mBaseReturn.bmwPageSize = 10;
		zheKoulist.mBaseReturn.bmwDistId = "";
		// A distance flag of 1 selects the nearby search. parseZheKouList also reads this flag to
		// choose the empty-list message.
		zheKoulist.mBaseReturn.bmwDistance = 1;
		
		zheKoulist.mRefreshCallback = refreshCall;
		
		return zheKoulist;
	}
	
	/**
	 * All view wiring sits in one try block, so a failure at any step leaves the steps after it
	 * undone, for example mHttpClient unset.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_zhekou_list, container, false);
		
		try
		{
			XListView zheKouList = (XListView)rootView.findViewById(R.id.ID_LIST_VIEW);
			zheKouList.setPullLoadEnable(true);
			TAdapterList<WashItem> zheKouResults = new TAdapterList<WashItem>(this, 1);
			zheKouList.setAdapter(zheKouResults);
			zheKouList.setOnItemClickListener(this);
			zheKouList.setXListViewListener(this);
			
			TextView titleText = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
			titleText.setText(R.string.Vehicle_4);
			
			
			rootView.findViewById(R.id.ID_BTN_FIVE_SEATS).setOnClickListener(this);
			rootView.findViewById(R.id.ID_BTN_SEVEN_SEATS).setOnClickListener(this);
			
			Button rightBtn = (Button)rootView.findViewById(R.id.ID_BTN_RIGHT);
			rightBtn.setOnClickListener(this);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.list_map);
			
			mImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head)
					.showImageForEmptyUri(R.drawable.head) 
					.showImageOnFail(R.drawable.head) 
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
			
			mProgressDag = new ProgressDialog(getActivity());
			mProgressDag.setMessage(getString(R.string.loading));
			// Cancelling goes to onDismiss, but no dismiss listener is set, so the plain dismiss()
			// calls after each response never reach onDismiss.
			mProgressDag.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					onDismiss(dialog);
				}
			});
			mProgressDag.setCancelable(true);
			// The dialog is shown at once, before any request, and stays up until the first
			// location callback triggers the first load and that load finishes or fails.
			mProgressDag.show();
			
			rootView.findViewById(R.id.ID_BTN_SORT).setOnClickListener(this);
			rootView.findViewById(R.id.ID_BTN_FUWU).setOnClickListener(this);
			rootView.findViewById(R.id.ID_BTN_AREA).setOnClickListener(this);
			rootView.findViewById(R.id.ID_LAYOUT_SORT).setOnClickListener(this);
			
			//设置定位模式
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationMode.Battery_Saving);
			option.setCoorType("bd09ll");
			// Baidu's scan span is in milliseconds, so 300000 asks for a location fix about every
			// five minutes. Each fix updates the stored coordinates, but only the first one loads
			// the list.
			option.setScanSpan(300000);
			option.setIsNeedAddress(true);
			mLocationClient = new LocationClient(getActivity(), option); 
			mLocationClient.registerLocationListener(this);
			// start() then requestLocation() asks for a fix now rather than waiting for the first
			// scan interval.
			mLocationClient.start();
			mLocationClient.requestLocation();
			
			mHttpClient = new AsyncHttpClient(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return rootView;
	}

	//for ListView
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) 
	{
		// Builds one row from the WashItem at this position in the wrapped adapter. Every optional
		// icon is set to VISIBLE or GONE in both branches, so a recycled convertView never keeps
		// another shop's badges.
		ListView listView = (ListView)parent;
		HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)listView.getAdapter();
		@SuppressWarnings("unchecked")
		TAdapterList<WashItem> revertTAdapter = (TAdapterList<WashItem>)headerListAdapter.getWrappedAdapter();
		IAdapterItem revertItem = revertTAdapter.getItem(position);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		WashItem washItem = (WashItem)revertItem;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_zhekou_list, null, false);
		}
		
		TextView text = (TextView)convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
		text.setText(washItem.shopInfo.bmwShopName);
		
		RatingBar ratingBar = (RatingBar)convertView.findViewById(R.id.ID_RATING_SCORE);
		ratingBar.setRating((float)washItem.shopInfo.bmwScore);
		
		text = (TextView)convertView.findViewById(R.id.ID_TXT_SCORE);
		text.setText(String.format("%.1f", washItem.shopInfo.bmwScore));
		
		text = (TextView)convertView.findViewById(R.id.ID_TXT_FUN);
		text.setText(KernelManager.getWashType(washItem.washType));
		
		text = (TextView)convertView.findViewById(R.id.ID_TXT_ORDER_NUM);
		text.setText(washItem.shopInfo.bmwArea);
		
		text = (TextView)convertView.findViewById(R.id.ID_TXT_CRUN);
		text.setText(String.format("%s%.1f%s", getString(R.string.crun_you), washItem.distance, getString(R.string.km)));
		
		text = (TextView)convertView.findViewById(R.id.ID_OLD_SCORE);
		text.setText(String.format("￥%.0f", washItem.standPrice));
		// Strike-through is added to the existing paint flags with OR, so applying it again to a
		// recycled row has no further effect.
		text.getPaint().setFlags(text.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		text = (TextView)convertView.findViewById(R.id.ID_NEW_SCORE);
		// The shown price is bmwPrice minus 5. With standPrice 40 and bmwPrice 30 the row shows a
		// struck-through ￥40 beside ￥25.
		SpannableString spannSS = new SpannableString(String.format("￥%.0f", washItem.bmwPrice - 5));
		// Index 0 is the currency sign, which is drawn smaller and gray. The number after it, from
		// index 1 to the end, is bold.
		spannSS.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannSS.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 1, spannSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(spannSS);
		
		ImageView icon = (ImageView)convertView.findViewById(R.id.ID_IMG_SHOP);

		ImageLoader.getInstance().displayImage(washItem.shopInfo.bmwShopHead, icon, mImageOptions);
		
		icon = (ImageView)convertView.findViewById(R.id.ID_IMG_REBZHENG);
		if (washItem.shopInfo.bmwAutherized == 1)
		{
			icon.setVisibility(View.VISIBLE);
		}
		else
		{
			icon.setVisibility(View.GONE);
		}
		
		text = (TextView)convertView.findViewById(R.id.ID_TXT_FUNG);
		// The savings text is standPrice - bmwPrice + 5, the gap between the two printed prices.
		// With 40 and 30 that gives 15元, which matches ￥40 against ￥25.
		text.setText(String.format("%s%.0f元", getString(R.string.btn_wash_card_7), (washItem.standPrice - washItem.bmwPrice + 5)));
		
		ImageView cView = (ImageView)convertView.findViewById(R.id.IMG_COUPONS);
		if (1 == washItem.discount)
		{
			cView.setVisibility(View.VISIBLE);
		}
		else
		{
			cView.setVisibility(View.GONE);
		}
		
		ImageView imageViw = (ImageView)convertView.findViewById(R.id.IMG_kELE);
		if (1 == washItem.giveCola)
		{
			imageViw.setVisibility(View.VISIBLE);
		}
		else
		{
			imageViw.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	/**
	 * Looks the item up through the header-wrapping adapter with the raw click position, then
	 * opens the shop detail on top of this fragment with the current car type and the
	 * discount-card mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		ListView listView = (ListView)parent;
		HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)listView.getAdapter();
		WashItem selectItem = (WashItem)headerListAdapter.getItem(position);

		this.getFragmentManager().beginTransaction()
		.add(R.id.container, FragmentWashShopDetail.create(selectItem, mBaseReturn.bmwCarType, FragmentWashShopDetail.DETAIL_ZHEKOU_CARD))
		.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
		.commit();
		
	}

	/**
	 * Each branch below finds its views again through getView(), so this handler depends on the
	 * fragment's view still existing.
	 */
	@Override
	public void onClick(View v) 
	{
		View rootView = this.getView();
		
		Button sortBtn = (Button)rootView.findViewById(R.id.ID_BTN_SORT);	
		Button fuwuBtn = (Button)rootView.findViewById(R.id.ID_BTN_FUWU);	
		
		// clickSort runs before mNowSortType is updated, so it compares against the panel that was
		// loaded before this click.
		if (v.getId() == R.id.ID_BTN_SORT)
		{
			clickSort();
			mNowSortType = R.id.ID_BTN_SORT;
		}
		else if (v.getId() == R.id.ID_BTN_FUWU)
		{
			clickFuwu();
			mNowSortType = R.id.ID_BTN_FUWU;
		}
		else if (v.getId() == R.id.ID_BTN_AREA)
		{
			// The option panel is hidden before the district picker opens. The picker reports its
			// choice back through onSetDistrictArea.
			rootView.findViewById(R.id.ID_LAYOUT_SORT).setVisibility(View.GONE);
			this.getFragmentManager().beginTransaction()
				.add(R.id.container, FragmentDistrict.create(this, true, false))
				.addToBackStack("com.evritra.bi_ma_wen_android.city_area_fragment")
				.commit();		
		}
		else if (v.getId() == R.id.ID_LAYOUT_SORT)
		{
			rootView.findViewById(R.id.ID_LAYOUT_SORT).setVisibility(View.GONE);
		}
		
		else if (R.id.ID_TXT_SORT_PRICE == v.getId())
		{
			// Each sort option sets the button label and sends its own order code. showBySort then
			// clears the list and reloads from page 1.
			sortBtn.setText(R.string.zhekou_04);
			showBySort("4");
		}
		else if (R.id.ID_TXT_SORT_PINGJIA == v.getId())
		{
			sortBtn.setText(R.string.zhekou_05);
			showBySort("2");
		}
		else if (R.id.ID_TXT_SORT_CRUN == v.getId())
		{
			sortBtn.setText(R.string.zhekou_06);
			showBySort("1");
		}
		else if (R.id.ID_TXT_SORT_ORDER == v.getId())
		{
			sortBtn.setText(R.string.zhekou_07);
			showBySort("3");
		}
		else if (R.id.ID_TXT_SORT_QUAN == v.getId())
		{
			// The wash-type options reset to page 1 but do not clear the adapter here.
			// parseZheKouList clears it when the reply for page 1 arrives.
			mBaseReturn.bmwPageIndex = 1;
			mBaseReturn.bmwWashType = 0;
			mProgressDag.show();
			fuwuBtn.setText(R.string.zhekou_010);
			rootView.findViewById(R.id.ID_LAYOUT_SORT).setVisibility(View.GONE);
			getZheKouList();
		}
		else if (R.id.ID_TXT_SORT_PUXI == v.getId())
		{
			mBaseReturn.bmwPageIndex = 1;
    		mBaseReturn.bmwWashType = 1;
    		mProgressDag.show();
			fuwuBtn.setText(R.string.zhekou_08);
			rootView.findViewById(R.id.ID_LAYOUT_SORT).setVisibility(View.GONE);
			getZheKouList();
		}
		else if (R.id.ID_TXT_SORT_JINGXI == v.getId())
		{
			mBaseReturn.bmwPageIndex = 1;
			mBaseReturn.bmwWashType = 2;  
			mProgressDag.show();
			fuwuBtn.setText(R.string.zhekou_09);
			rootView.findViewById(R.id.ID_LAYOUT_SORT).setVisibility(View.GONE);
			getZheKouList();
		}
		else if (v.getId() == R.id.ID_BTN_FIVE_SEATS)
		{
			// Switching seat type clears rows at once and reloads page 1 with car type 1. The seat
			// buttons are then toggled so only the active type's button is disabled, the same
			// state that needRefresh rebuilds from bmwCarType.
			XListView zheKouList = (XListView)rootView.findViewById(R.id.ID_LIST_VIEW);
			HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)zheKouList.getAdapter();
			@SuppressWarnings("unchecked")
			TAdapterList<WashItem> revertTAdapter = (TAdapterList<WashItem>)headerListAdapter.getWrappedAdapter();
			revertTAdapter.removeAll();
			mProgressDag.show();

			this.mBaseReturn.bmwCarType = 1;
			this.mBaseReturn.bmwPageIndex = 1;
			getZheKouList();

			
			// Enabling the other button and disabling this one stops a second tap from reloading
			// the seat type that is already active.
			rootView.findViewById(R.id.ID_BTN_SEVEN_SEATS).setEnabled(true);
			v.setEnabled(false);
		}
		else if (v.getId() == R.id.ID_BTN_SEVEN_SEATS)
		{
			XListView zheKouList = (XListView)rootView.findViewById(R.id.ID_LIST_VIEW);
			HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)zheKouList.getAdapter();
			@SuppressWarnings("unchecked")
			TAdapterList<WashItem> revertTAdapter = (TAdapterList<WashItem>)headerListAdapter.getWrappedAdapter();
			revertTAdapter.removeAll();
			mProgressDag.show();
			
			this.mBaseReturn.bmwCarType = 2;
			this.mBaseReturn.bmwPageIndex = 1;
			getZheKouList();
			
			rootView.findViewById(R.id.ID_BTN_FIVE_SEATS).setEnabled(true);
			v.setEnabled(false);
		}
		else if (v.getId() == R.id.ID_BTN_RIGHT)
		{
			gotoMapModel();
		}
	}

	/**
	 * Toggles the shared option panel. A second tap on the sort button while its panel is showing
	 * hides it. Otherwise the panel is shown, and its content is swapped for the sort options only
	 * when another button loaded it last.
	 */
	private void clickSort()
	{
		LinearLayout layoutSortList = (LinearLayout)this.getView().findViewById(R.id.ID_LAYOUT_SORT);
		if (layoutSortList.getVisibility() == View.VISIBLE && R.id.ID_BTN_SORT == mNowSortType)
		{
			layoutSortList.setVisibility(View.GONE);
		}
		else
		{
			layoutSortList.setVisibility(View.VISIBLE);
			if (R.id.ID_BTN_SORT != mNowSortType)
			{
				// Removing the old panel by LAYOUT_SORT_LIST_ID first stops the sort and wash-type
				// option lists from stacking inside the same layout.
				View viewlayoutList = layoutSortList.findViewById(LAYOUT_SORT_LIST_ID);
				if (viewlayoutList != null)
				{
					layoutSortList.removeView(viewlayoutList);
				}
				
				viewlayoutList = LayoutInflater.from(getActivity()).inflate(R.layout.layout_sort, null, false);
				viewlayoutList.setId(LAYOUT_SORT_LIST_ID);
				
				layoutSortList.addView(viewlayoutList, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				
				viewlayoutList.findViewById(R.id.ID_TXT_SORT_PRICE).setOnClickListener(this);
				viewlayoutList.findViewById(R.id.ID_TXT_SORT_PINGJIA).setOnClickListener(this);
				viewlayoutList.findViewById(R.id.ID_TXT_SORT_CRUN).setOnClickListener(this);
				viewlayoutList.findViewById(R.id.ID_TXT_SORT_ORDER).setOnClickListener(this);
			}
		}
	}
	
	/**
	 * Works like clickSort but loads the three wash-type options. The two methods take turns
	 * filling the same container, with mNowSortType recording which one filled it last.
	 */
	private void clickFuwu()
	{
		LinearLayout layoutSortList = (LinearLayout)this.getView().findViewById(R.id.ID_LAYOUT_SORT);
		if (layoutSortList.getVisibility() == View.VISIBLE && R.id.ID_BTN_FUWU == mNowSortType)
		{
			layoutSortList.setVisibility(View.GONE);
		}
		else
		{
			layoutSortList.setVisibility(View.VISIBLE);
			if (R.id.ID_BTN_FUWU != mNowSortType)
			{
				View viewlayoutList = layoutSortList.findViewById(LAYOUT_SORT_LIST_ID);
				if (viewlayoutList != null)
				{
					layoutSortList.removeView(viewlayoutList);
				}
				
				viewlayoutList = LayoutInflater.from(getActivity()).inflate(R.layout.layout_wash_type, null, false);
				viewlayoutList.setId(LAYOUT_SORT_LIST_ID);
				
				layoutSortList.addView(viewlayoutList, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				
				viewlayoutList.findViewById(R.id.ID_TXT_SORT_QUAN).setOnClickListener(this);
				viewlayoutList.findViewById(R.id.ID_TXT_SORT_PUXI).setOnClickListener(this);
				viewlayoutList.findViewById(R.id.ID_TXT_SORT_JINGXI).setOnClickListener(this);
			}
		}
	}

	/**
	 * Opens the map view with the same request object and the adapter's own data list, and passes
	 * this fragment as its refresh callback.
	 */
	private void gotoMapModel()
	{
		XListView zheKouList = (XListView)this.getView().findViewById(R.id.ID_LIST_VIEW);
		HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)zheKouList.getAdapter();
		@SuppressWarnings("unchecked")
		TAdapterList<WashItem> revertTAdapter = (TAdapterList<WashItem>)headerListAdapter.getWrappedAdapter();
		
		// Because these objects are shared and not copied here, any change the map fragment makes
		// to them is seen by this list. needRefresh then redraws from them.
		this.getFragmentManager().beginTransaction()
				.add(R.id.container, FragmentZheKouMapShops.create(mBaseReturn, revertTAdapter.getDataList(), this))
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
	}
	
	/**
	 * Pull-to-refresh restarts from page 1. parseZheKouList then drops the old rows before adding
	 * the new ones.
	 */
	@Override
	public void onRefresh() 
	{
		this.mBaseReturn.bmwPageIndex = 1;
		getZheKouList();
	}

	/**
	 * Advances the page before requesting it. If the request fails, networkError steps the index
	 * back, so the next pull asks for the same page again.
	 */
	@Override
	public void onLoadMore() 
	{
		this.mBaseReturn.bmwPageIndex++;
		getZheKouList();
	}
	
	/**
	 * Sets distance 0 for a chosen district. The special district id "Nearby" instead clears the
	 * district id and sets distance 1, the nearby mode.
	 */
	@Override
	public void onSetDistrictArea(DistrictInfo district, AreaInfo area) 
	{
		this.mBaseReturn.bmwDistId = district.getDistrictId();
		this.mBaseReturn.areaId = area.getAreaId();
		this.mBaseReturn.bmwPageIndex = 1;
		this.mBaseReturn.bmwDistance = 0;
		
		if (district.getDistrictId().equals("Nearby"))
		{
			this.mBaseReturn.bmwDistId = "";
			this.mBaseReturn.bmwDistance = 1;
		}
		
		Button areaBtn = (Button)this.getView().findViewById(R.id.ID_BTN_AREA);
		// An area id longer than one character counts as a real area, so its name labels the
		// button. Otherwise the district name is used.
		if (area.getAreaId().length() > 1)
		{
			areaBtn.setText(area.getAreaName());
		}
		else
		{
			areaBtn.setText(district.getDistrictName());
		}
		
		mProgressDag.show();
		getZheKouList();

	}

	/**
	 * Also fires for other dialogs that name this fragment as listener. The identity check makes
	 * only the progress dialog cancel requests.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// A user cancel of the progress dialog, which is cancelable, cancels every pending request
		// on this client. It is called only when the user cancels the dialog.
		if (mProgressDag == dialog)
		{
			mHttpClient.cancelAllRequests(true);
		}
	}

	/**
	 * Cancels in-flight requests and stops location updates as the view goes away, because the
	 * handlers read getView() and would otherwise run on a destroyed view. The owner's refresh
	 * callback is told last.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		mHttpClient.cancelAllRequests(true);
		mLocationClient.stop();
		
		if (mRefreshCallback != null)
		{
			mRefreshCallback.needRefresh();
		}
	}
	
	/**
	 * Sends the current mBaseReturn as one page request. Success goes to parseZheKouList, while
	 * HTTP failures and any exception while building the request go to networkError.
	 */
	private void getZheKouList()
	{
		try
		{
			UserInfo myInfo = KernelManager._GetObject().getUserInfo();
			String strLocalCity = CityInfo.getCityById(myInfo.getCityId()).getCityName();
			// If the city picked in settings differs from the city found by location, the distance
			// flag is forced to 0. This stays in mBaseReturn until a handler sets it again, such
			// as choosing "Nearby".
			if (!KernelManager.isSameCity(strLocalCity, myInfo.realCity))
			{
				this.mBaseReturn.bmwDistance = 0;
			}
			
			// The JSON handler's callbacks call into this fragment's UI and dialog directly, so
			// they rely on the view still being alive when the reply arrives.
			mHttpClient.post(getActivity(), "http://service.example/mobileV3/appjson.ashx", DataPackage.getZheKouListParam(this.mBaseReturn)
						, new JsonHttpResponseHandler()
				    {
	            	@Override
	                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response)
	            	{
	            		parseZheKouList(response);
	                }
	            	
	                @Override 
	                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
	                {
	                	// Both failure overloads act the same way. One covers replies parsed as
	                	// JSON and the other covers raw string bodies.
	                	mProgressDag.dismiss();
	                	networkError(100);
	            		Log.e("getZheKouList", "statu_0:" + statusCode);
	                }  
	            	
	                @Override 
	                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
	                {
	                	mProgressDag.dismiss();
	                	networkError(100);
	            		Log.e("getZheKouList", "statu_1:" + statusCode);
	                }  
	            		
					});
			}
			catch (Exception e)
			{
				e.printStackTrace();
				networkError(100);
			}
	}
	
	/**
	 * Merges one page of results into the adapter's data list and updates load-more, the empty
	 * message and the list's loading indicators.
	 */
	private void parseZheKouList(JSONObject json)
	{
		// Dismissing does not cancel requests; only a user cancel reaches onDismiss.
		mProgressDag.dismiss();
		View rootView = this.getView();
		try 
		{
			XListView zheKouList = (XListView)rootView.findViewById(R.id.ID_LIST_VIEW);
			HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)zheKouList.getAdapter();
			@SuppressWarnings("unchecked")
			TAdapterList<WashItem> revertTAdapter = (TAdapterList<WashItem>)headerListAdapter.getWrappedAdapter();
			// Page 1 means a fresh query, so old rows are dropped only now, after the reply
			// arrives. For pages above 1 new rows are appended.
			if (1 == mBaseReturn.bmwPageIndex)
			{
				revertTAdapter.removeAll();
			}
			
			// DataParse adds the parsed shops straight into the adapter's backing list and returns
			// a count. That count is compared with the list size next.
			int nShopNum = DataParse.parseZheKouList(revertTAdapter.getDataList(), json);
			
			// Load-more is turned off once the list holds exactly the returned count. For example,
			// a count of 23 with 23 rows loaded disables further pulls, and an empty reply with an
			// empty list does the same.
			if (revertTAdapter.getCount() == nShopNum)
			{
				zheKouList.setPullLoadEnable(false);
			}
			else
			{
				zheKouList.setPullLoadEnable(true);
			}
			
			// A count of 0 shows the empty-state text. Its wording and icon depend on whether the
			// last request used the nearby distance flag.
			if (nShopNum > 0)
			{
				rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.GONE);
			}
			else
			{
				TextView textInfo = (TextView)rootView.findViewById(R.id.ID_TXT_INFO_NULL);
				textInfo.setVisibility(View.VISIBLE);
				if (1 == mBaseReturn.bmwDistance)
				{
					textInfo.setText(R.string.around_5);
					textInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				else
				{
					textInfo.setText(R.string.not_now);
					textInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.list, 0, 0);
				}


			}
			
			zheKouList.stopLoadMore();
			zheKouList.stopRefresh();
			
			revertTAdapter.notifyDataSetChanged();
		} 
		catch (KernelException e)
		{
			networkError(e.getErrCode());
		}
		catch (JSONException e) 
		{
			networkError(101);
		}
	}
	
	//链接错误
	private void networkError(int error)
	{
		// Steps a load-more page back so the failed page can be fetched again. Page 1 is never
		// decremented. For example, a failed page 3 leaves the index at 2.
		try
		{
			if (mBaseReturn.bmwPageIndex > 1)
				mBaseReturn.bmwPageIndex--;
			View rootView = this.getView();
			XListView zheKouList = (XListView)rootView.findViewById(R.id.ID_LIST_VIEW);
			zheKouList.stopLoadMore();
			zheKouList.stopRefresh();
			HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)zheKouList.getAdapter();
			@SuppressWarnings("unchecked")
			TAdapterList<WashItem> revertTAdapter = (TAdapterList<WashItem>)headerListAdapter.getWrappedAdapter();
			// The empty-state view is shown only when no rows are left. A failed load-more keeps
			// the rows already shown.
			if (revertTAdapter.getCount() == 0)
			{
				rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
			}
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.error_100);
			alertBuild.setTitle(R.string.free_get);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(R.string.zhidao, null);
			alertBuild.setNegativeButton(getString(R.string.tel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Uri uri = Uri.parse("tel: 4000000000");   
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);  
					startActivity(intent);
				}
			});
			
			alertBuild.create().show();	
			// The progress dialog is dismissed after the alert is built, and this runs for
			// failures both from HTTP and from parsing.
			mProgressDag.dismiss();
		}
		catch(Exception e)
		{

		}
	}	
	
	/**
	 * Clears the list and hides the option panel at once, then reloads page 1 with the new order
	 * code. The code stays in mBaseReturn for later refreshes and load-more.
	 */
	private void showBySort(String orderBy)
	{
		View rootView = this.getView();
		XListView zheKouList = (XListView)rootView.findViewById(R.id.ID_LIST_VIEW);
		HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)zheKouList.getAdapter();
		@SuppressWarnings("unchecked")
		TAdapterList<WashItem> revertTAdapter = (TAdapterList<WashItem>)headerListAdapter.getWrappedAdapter();
		revertTAdapter.removeAll();
		mProgressDag.show();
		
		rootView.findViewById(R.id.ID_LAYOUT_SORT).setVisibility(View.GONE);
		
		this.mBaseReturn.bmwOrder = orderBy;
		this.mBaseReturn.bmwPageIndex = 1;
		getZheKouList();
	}

	//当位置获得的时候
	@Override
	public void onReceiveLocation(BDLocation location)
	{
		try
		{
			// Coordinates are written into the global user info. City, address and district are
			// updated only when the fix carries an address, and getZheKouList's same-city check
			// reads that city.
			if (location != null)
			{
				UserInfo myInfo = KernelManager._GetObject().getUserInfo();
				
				myInfo.latitude = location.getLatitude();
				myInfo.longitude = location.getLongitude();
				
				if (location.hasAddr())
				{
					myInfo.realCity = location.getCity();
					myInfo.realAddress = location.getAddrStr();
					myInfo.realDistrict = location.getDistrict();
				}
			}
			
			// The first callback loads the list even when location is null, so the screen does not
			// wait forever for a fix.
			if (!mfirstIn)
			{
				mfirstIn =true;
				getZheKouList();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//为了刷新框架
	@Override
	public void needRefresh()
	{
		// Rebuilds the seat buttons from bmwCarType, with car type 1 disabling the five-seat
		// button and any other value disabling the seven-seat button, and resets the area label.
		// Redrawing from the adapter's current data shows any change made through the shared
		// objects.
		View rootView = this.getView();
		
		if (1 == this.mBaseReturn.bmwCarType)
		{
			rootView.findViewById(R.id.ID_BTN_SEVEN_SEATS).setEnabled(true);
			rootView.findViewById(R.id.ID_BTN_FIVE_SEATS).setEnabled(false);
		}
		else
		{
			rootView.findViewById(R.id.ID_BTN_SEVEN_SEATS).setEnabled(false);
			rootView.findViewById(R.id.ID_BTN_FIVE_SEATS).setEnabled(true);
		}
		
		Button btnArea = (Button)rootView.findViewById(R.id.ID_BTN_AREA);
		btnArea.setText(R.string.around);
		
		
		XListView zheKouList = (XListView)rootView.findViewById(R.id.ID_LIST_VIEW);
		HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)zheKouList.getAdapter();
		@SuppressWarnings("unchecked")
		TAdapterList<WashItem> revertTAdapter = (TAdapterList<WashItem>)headerListAdapter.getWrappedAdapter();
		revertTAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Only reads the district name and keeps no state, so choosing a city through this overload
	 * does not change the request.
	 */
	@Override
	public void onSetDistrictArea(DistrictInfo district, CityInfo httpReturn)
	{
		district.getDistrictName();
	}

}
