/*
 * Locates the user with the Baidu location client, then loads car-wash shops free this week or
 * next week and draws one marker per shop beside the user's own marker. create() seeds the shared
 * request parameters and onCreateView starts the loading dialog and location updates. The first
 * location fix builds the MapView and sends the request, and parseWashInfoList fills mWashShopList
 * and places markers whose extra Bundle holds the list index. Tapping a marker opens an info
 * window, and tapping that window opens the shop detail. Dismissing the loading dialog cancels
 * pending requests, and leaving the view reports the week last chosen through the callback.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFreeMapShops extends BaseFragment implements BDLocationListener,View.OnClickListener,DialogInterface.OnDismissListener,BaiduMap.OnMarkerClickListener,BaiduMap.OnMapClickListener {
	
	/**
	 * Bundle key under which every marker stores its position in mWashShopList; the user's own
	 * marker stores -1 instead.
	 */
	private final String ITEM_INDEX="com.evritra.bi_ma_wen_android.item_index";
	/**
	 * Tells the host, from onDestroyView, whether the this-week list was the one last requested.
	 */
	public interface FreeMapShopsCallback {
		void onMapReturn(boolean thisWeek);
	}
	
	private View mRootView=null;
	private AsyncHttpClient mHttpClient;
	private ProgressDialog mProgressDag;
	/**
	 * Request parameters shared by both week requests: create sets the defaults, each location fix
	 * overwrites the coordinates, and getThisWeekShops may set distance to 0.
	 */
	private RequestResult.SubmitFreeWashInfo mSubmitInfo;
	private boolean mThisWeekFree;
	/**
	 * Stays false until the first location callback, so the map is built and the first request
	 * sent exactly once.
	 */
	private boolean mfirstIn=false;
	private LocationClient mLocationClient;
	/**
	 * Created lazily in the first location callback rather than in onCreateView, so it is null
	 * until then.
	 */
	private MapView mMapView;
	private View mMapInfoView;
	/**
	 * List handed in by the caller; it is cleared and refilled in place, and marker indices point
	 * into it, so any reordering would break marker lookup.
	 */
	private List<RequestResult.WashItem> mWashShopList;
	private FreeMapShopsCallback mCallback;
	
	/**
	 * The passed submitInfo is modified directly, not copied, and the user info from KernelManager
	 * must already exist, since its coordinates are read here.
	 */
	public static FragmentFreeMapShops create(RequestResult.SubmitFreeWashInfo submitInfo,List<RequestResult.WashItem> washShopList,FreeMapShopsCallback callback,boolean thisWeek) {
		FragmentFreeMapShops fragment=new FragmentFreeMapShops();
		
		UserInfo myInfo=KernelManager._GetObject().getUserInfo();
		
		fragment.mSubmitInfo=submitInfo;
		fragment.mSubmitInfo.orderBy="1";
		fragment.mSubmitInfo.pageIndex=1;
		fragment.mSubmitInfo.latitude=myInfo.latitude;
		fragment.mSubmitInfo.longitude=myInfo.longitude;
		fragment.mSubmitInfo.pageSize=10;
		fragment.mSubmitInfo.distance=1;
		fragment.mSubmitInfo.areaId="";
		fragment.mSubmitInfo.distId="";
		
		fragment.mThisWeekFree=thisWeek;
		fragment.mCallback=callback;
		fragment.mWashShopList=washShopList;
		
		return(fragment);
	}
	
	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle state) {
		// Any setup exception is only printed, and whatever root view exists, possibly null, is
		// still returned.
		try {
			mRootView = inflater.inflate(R.layout.fragment_zhekou_map_shops, container, false);
			((TextView)mRootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.get_card);
			mMapInfoView=inflater.inflate(R.layout.map_shop,null, false);
			
			//加载布局
			Button btnThisWeek=(Button)mRootView.findViewById(R.id.ID_BTN_FIVE_SEATS);
			Button btnNextWeek=(Button)mRootView.findViewById(R.id.ID_BTN_SEVEN_SEATS);
			btnThisWeek.setText(R.string.Vehicle_017);
			btnNextWeek.setText(R.string.Vehicle_018);
			btnThisWeek.setOnClickListener(this);
			btnNextWeek.setOnClickListener(this);
			
			// The button for the week already shown is disabled, so a click can only switch to the
			// other week.
			if (mThisWeekFree==true) {
				btnThisWeek.setEnabled(false);
				btnNextWeek.setEnabled(true);
			} else {
				btnThisWeek.setEnabled(true);
				btnNextWeek.setEnabled(false);
			}
			
			Button button=(Button)mRootView.findViewById(R.id.ID_BTN_RIGHT);
			button.setOnClickListener(this);
			button.setVisibility(View.VISIBLE);
			button.setBackgroundResource(R.drawable.list_list);
			
			// Emptied before any response arrives, so entries left from an earlier screen never
			// receive markers.
			mWashShopList.clear();
			
			//加载进度框
			mProgressDag=new ProgressDialog(getActivity());
			mProgressDag.setMessage(getString(R.string.loading));
			mProgressDag.setOnDismissListener(this);
			// Because it is cancelable, backing out of the dialog fires onDismiss, which cancels
			// every request in flight.
			mProgressDag.setCancelable(true);
			mProgressDag.show();
			
			//地址定位
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			option.setCoorType("bd09ll");
			// Repeats fixes every 120000 ms (two minutes); later fixes only refresh coordinates
			// because mfirstIn blocks rebuilding the map.
			option.setScanSpan(120000);
			option.setIsNeedAddress(true);
			mLocationClient = new LocationClient(getActivity(), option);
			mLocationClient.registerLocationListener(this);
			mLocationClient.start();
			mLocationClient.requestLocation();
			
			//启动网络处理
			mHttpClient=new AsyncHttpClient();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return (mRootView);
	}

	@Override
	public void onClick(View v) {
		View rootView=getView();
		// Each week button shows the dialog, empties the list, sends its request, then swaps which
		// button is enabled.
		if (v.getId()==R.id.ID_BTN_FIVE_SEATS) {
			mProgressDag.show();
			mWashShopList.clear();
			getThisWeekShops();
			v.setEnabled(false);
			rootView.findViewById(R.id.ID_BTN_SEVEN_SEATS).setEnabled(true);
		} else if (v.getId()==R.id.ID_BTN_SEVEN_SEATS) {
			mProgressDag.show();
			mWashShopList.clear();
			getNextWeekShops();
			v.setEnabled(false);
			rootView.findViewById(R.id.ID_BTN_FIVE_SEATS).setEnabled(true);
		} else if (v.getId()==R.id.ID_BTN_RIGHT) {
			// Popping the back stack destroys this view, which runs onDestroyView and the
			// callback.
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the loading dialog triggers cancellation; after a successful parse the dialog is
		// dismissed with nothing left pending.
		if (mProgressDag==dialog) {
			mHttpClient.cancelAllRequests(true);
		} 
	}
	
	//获取当周的洗车信息
	private void getThisWeekShops() {
		try {
			mThisWeekFree=true;
			UserInfo myInfo=KernelManager._GetObject().getUserInfo();
			String cityName=CityInfo.getCityById(myInfo.getCityId()).getCityName();
			// When the city the user picked differs from the located city, distance drops to 0 and
			// stays 0 for later requests, since only create sets it back to 1.
			if (KernelManager.isSameCity(cityName, myInfo.realCity)==false) {
				mSubmitInfo.distance=0;
			}
			// On success the JSON goes to parseWashInfoList; both failure overloads dismiss the
			// dialog and report error 100.
			mHttpClient.post(getActivity(), "http://api.carwash.example/mobileV3/appjson.ashx", DataPackage.getWeekFree(mSubmitInfo), new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					parseWashInfoList(response);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
					mProgressDag.dismiss();
					networkError(100);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					mProgressDag.dismiss();
					networkError(100);
				}
			});
			
		} catch(Exception e) {
			networkError(100);
		}
	}

	//获取下周的洗车信息
	private void getNextWeekShops() {
		try {
			// The next-week request reuses the same parameters but skips the city comparison done
			// for this week.
			mThisWeekFree=false;
			mHttpClient.post(getActivity(), "http://api.carwash.example/mobileV3/appjson.ashx", DataPackage.getDepanFree(mSubmitInfo), new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					parseWashInfoList(response);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
					mProgressDag.dismiss();
					networkError(100);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					mProgressDag.dismiss();
					networkError(100);
				}
			});
			
		} catch(Exception e) {
			networkError(100);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Network and location work stop before the map is destroyed; mThisWeekFree then holds the
		// week of the last request.
		mHttpClient.cancelAllRequests(true);
		mLocationClient.stop();
		if (mMapView!=null) {
			mMapView.onDestroy();
		}
		if (mCallback!=null) {
			mCallback.onMapReturn(mThisWeekFree);
		}
	}
	
	//解析洗车列表信息
	private void parseWashInfoList(JSONObject json) {
		// Dismissing first also fires onDismiss, whose cancel-all has nothing left to stop once
		// this response has arrived.
		mProgressDag.dismiss();
		View rootView=getView();

		try {
			//店铺数量
			int number=0;
			// The two parsers take their arguments in opposite order; each fills mWashShopList and
			// returns the shop count.
			if (mThisWeekFree==true) {
				number=DataParse.parseToadyFreeWash(json,mWashShopList);
			} else {
				number=DataParse.parseWeekFreeWash(mWashShopList,json);
			}
			
			// With zero shops the empty-info text appears and every overlay, the user marker
			// included, is removed.
			if (number>0) {
				rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.GONE);
				setMapMarkers();
			} else {
				rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
				if (mMapView!=null) {
					mMapView.getMap().clear();
				}
			}
		} catch (KernelException e) {
			// A KernelException passes its own code; a JSON failure passes 101.
			networkError(e.getErrCode());
		} catch (JSONException ex) {
			networkError(101);
		}
	}
	
	//设置地图上的标识
	private void setMapMarkers() {
		// Without a map nothing is drawn, though the parsed list is kept.
		if (mMapView==null) {
			return;
		}
		BaiduMap baiduMap=mMapView.getMap();
		// Clearing removes the previous week's markers before the new set is added.
		baiduMap.clear();
		UserInfo myInfo=KernelManager._GetObject().getUserInfo();
		
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location);
		OverlayOptions option = new MarkerOptions()
			    .position(new LatLng(myInfo.latitude,myInfo.longitude))
			    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_qi));
		
		Marker marker=(Marker)baiduMap.addOverlay(option);
		Bundle bundleItem=new Bundle();
		// The user's marker is tagged -1 so onMarkerClick ignores it and returns false.
		bundleItem.putInt(ITEM_INDEX, -1);
		marker.setExtraInfo(bundleItem);
		
		// Index follows list order: the third shop gets 2, and clicking its marker reads
		// mWashShopList.get(2).
		int index=0;
		for (RequestResult.WashItem item : mWashShopList) {
			option=new MarkerOptions().position(new LatLng(item.shopInfo.latitude,item.shopInfo.longitude))
					.icon(bitmap);
			marker=(Marker)baiduMap.addOverlay(option);
			bundleItem=new Bundle();
			bundleItem.putInt(ITEM_INDEX, index);
			marker.setExtraInfo(bundleItem);
			index++;
		}
		
		// Recenters on the user without changing the zoom.
		MapStatusUpdate center = MapStatusUpdateFactory.newLatLng(new LatLng(myInfo.latitude,myInfo.longitude));
		baiduMap.setMapStatus(center);
	}
	
	//网络错误
	private void networkError(int error) {
		try {
			getView().findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
			AlertDialog.Builder alertBuild=new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.error_100);
			alertBuild.setTitle(R.string.free_get);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(R.string.zhidao, null);
			alertBuild.setNegativeButton(getString(R.string.tel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					Uri uri = Uri.parse("tel: 4000000000");
					Intent intent=new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			});
			alertBuild.create().show();
			// Dismissing here also triggers onDismiss and cancels outstanding requests.
			mProgressDag.dismiss();
		} catch (Exception ex) {
			
		} 
	}

	/**
	 * Each fix writes the coordinates into the global user info and into mSubmitInfo; city,
	 * address and district change only when the fix carries an address.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		try {
			UserInfo myInfo=KernelManager._GetObject().getUserInfo();
			
			if (location!=null) {
				//物理位置
				myInfo.latitude=location.getLatitude();
				myInfo.longitude=location.getLongitude();
				mSubmitInfo.latitude=myInfo.latitude;
				mSubmitInfo.longitude=myInfo.longitude;
				
				if (location.hasAddr() == true) {
					myInfo.realCity=location.getCity();
					myInfo.realAddress=location.getAddrStr();
					myInfo.realDistrict=location.getDistrict();
				}
			}
			
			// The first callback runs even for a null location, building the map at the stored
			// coordinates at zoom 15 and then requesting the chosen week.
			if (mfirstIn==false) {
				mfirstIn=true;
				LatLng point=new LatLng(myInfo.latitude,myInfo.longitude);
				BaiduMapOptions mapOptions=new BaiduMapOptions();
				mapOptions.mapStatus(new MapStatus.Builder().target(point).zoom(15).build());
				
				ViewGroup layoutInfo=(ViewGroup)getView().findViewById(R.id.ID_LAYOUT_INFO);
				mMapView = new MapView(getActivity(), mapOptions);
				FrameLayout.LayoutParams layoutParam=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
				// Inserted at index 0 so the map sits beneath the layout's other children, keeping
				// the empty-info text drawn above it.
				layoutInfo.addView(mMapView, 0, layoutParam);
				mMapView.getMap().setOnMarkerClickListener(this);
				mMapView.getMap().setOnMapClickListener(this);
				
				mWashShopList.clear();
				if (mThisWeekFree==true) {
					getThisWeekShops();
				} else {
					getNextWeekShops();
				}
			}
		} catch(Exception e) {
			networkError(100);
		}
	}
	
	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		// Returning false leaves map POI clicks to the map's default handling.
		return false;
	}
	
	@Override
	public void onMapClick(LatLng arg0) {
		mMapView.getMap().hideInfoWindow();
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		Bundle item=marker.getExtraInfo();
		// A negative index marks the user's marker; any other value indexes mWashShopList.
		final int itemIndex=item.getInt(ITEM_INDEX);
		if (itemIndex<0) {
			return(false);
		}
		
		// The single mMapInfoView is reused for every marker, and its fields are overwritten on
		// each click.
		RequestResult.WashItem washInfo=mWashShopList.get(itemIndex);

		TextView txtView=(TextView)mMapInfoView.findViewById(R.id.ID_TXT_SHOP_NAME);
		txtView.setText(washInfo.shopInfo.bmwShopName);
		((TextView)mMapInfoView.findViewById(R.id.ID_TXT_FUNG)).setVisibility(View.GONE);
		
		RatingBar ratBar=(RatingBar)mMapInfoView.findViewById(R.id.ID_RATING_SCORE);
		ratBar.setRating((float)washInfo.shopInfo.bmwScore);
		TextView txtView1=(TextView)mMapInfoView.findViewById(R.id.ID_TXT_SCORE);
		// One decimal place, e.g. a score of 3.76 prints as "3.8".
		txtView1.setText(String.format("%.1f",washInfo.shopInfo.bmwScore));
		
		// 是否赠送可乐
		if (1==washInfo.giveCola){
			mMapInfoView.findViewById(R.id.ID_IMG_KELE).setVisibility(View.VISIBLE);
		}else{
			mMapInfoView.findViewById(R.id.ID_IMG_KELE).setVisibility(View.GONE);
		}
		
		// 是否折扣
		if (1==washInfo.discount){
			mMapInfoView.findViewById(R.id.ID_IMG_YOUHUI).setVisibility(View.VISIBLE);
		}else{
			mMapInfoView.findViewById(R.id.ID_IMG_YOUHUI).setVisibility(View.GONE);
		}
		
		((TextView)mMapInfoView.findViewById(R.id.ID_TXT_PRICE)).setVisibility(View.GONE);
		
		//自定义了窗口图标,点Marker的时候，Maker上会显示窗口
		BaiduMap baiduMap=mMapView.getMap();
		LatLng latLng=marker.getPosition();
		// The marker position is projected to screen pixels, moved up by the icon's height, and
		// projected back, so the window sits above the icon: a marker at y=800 with a 60-pixel
		// icon anchors at y=740.
		Point p = baiduMap.getProjection().toScreenLocation(latLng);
		Drawable siteDrawable=this.getResources().getDrawable(R.drawable.location);
		p.y -= siteDrawable.getIntrinsicHeight();
		LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
		InfoWindow infoWindow = new InfoWindow(mMapInfoView, llInfo, new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				mMapView.getMap().hideInfoWindow();
				
				// itemIndex is captured as final, so the list is read when the window is tapped; a
				// list cleared since then would make this lookup fail.
				RequestResult.WashItem washInfo=mWashShopList.get(itemIndex);
				if (mThisWeekFree==true) {
					// add rather than replace keeps the map underneath, and the back-stack entry
					// lets Back return to it.
					getFragmentManager().beginTransaction().add(R.id.container,FragmentWashShopDetail.create(washInfo, 1, FragmentWashShopDetail.DETAIL_THIS_WEEK)).addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
				} else {
					getFragmentManager().beginTransaction().add(R.id.container,FragmentWashShopDetail.create(washInfo, 1, FragmentWashShopDetail.DETAIL_NETX_WEEK)).addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
				}
			}
		});
		baiduMap.showInfoWindow(infoWindow);
		
		return(true);
	}
}
