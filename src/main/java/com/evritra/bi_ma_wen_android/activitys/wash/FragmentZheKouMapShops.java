/*
 * Shows discount car-wash shops as markers on a Baidu map centred on the user's located position.
 * create takes the caller's request parameters and shop list; both are shared objects, so this
 * fragment changes what the caller sees. onCreateView shows a progress dialog and starts location
 * updates. The first location fix builds the MapView and calls getZheKouList, whose response goes
 * through parseZheKouList, which fills the list, and then setMapMarkers. The seat buttons clear
 * the list and ask again, and a marker tap opens an info window that pushes a shop-detail
 * fragment.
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
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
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
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for location fixes, button clicks, the dismissal of its
 * progress dialog, and marker and map taps.
 */
public class FragmentZheKouMapShops extends BaseFragment
                                    implements BDLocationListener,
                                               View.OnClickListener,
                                               DialogInterface.OnDismissListener,
                                               BaiduMap.OnMarkerClickListener,
                                               BaiduMap.OnMapClickListener {
    /**
     * Inflated once and reused by every marker tap, which overwrites its texts, rating and icons
     * before showing it.
     */
    private View               mMapInfoView;            /// 地图上方弹出的信息窗口
    private View               mRootView;
    private ProgressDialog     mProgressDag;            /// 进度对话框
    private MapView mMapView;                           /// 地图View
    /**
     * Supplied by the caller and changed in place by create, the seat buttons and getZheKouList,
     * so the caller's object reflects the current car type, page and distance.
     */
    private RequestResult.ZheKouBaseReturn mBaseReturn; /// 请求洗车必须的参数
    private LocationClient     mLocationClient;         /// 获取位置信息
    private AsyncHttpClient    mHttpClient;             /// 网络请求
    /**
     * The caller's list, cleared here before each request and filled by DataParse; the index
     * stored on each marker is a position in this list.
     */
    private List<RequestResult.WashItem> mWashShopList; /// 洗车店的信息
    private IRefreshCallback   mRefreshCallback;        /// 刷新请求
    /**
     * Key for the int in each marker's extra Bundle; the user's own marker stores -1, so
     * onMarkerClick rejects it.
     */
    private final String ITEM_INDEX = "com.evritra.bi_ma_wen_android.item_index"; /// 索引值
    /**
     * Stays false until the first location callback, so the map is built and the first request
     * sent only once, even though fixes keep arriving.
     */
    private boolean mfirstIn = false;
    /**
     * Resets the shared parameters to page 1, page size 10, order "4", empty district and distance
     * 1 before the view exists, so the first request always starts from these values.
     */
    public static FragmentZheKouMapShops create(RequestResult.ZheKouBaseReturn zhekouParam,
                                                 List<RequestResult.WashItem> washList,
                                                 IRefreshCallback refreshCallback) {
        FragmentZheKouMapShops fragment = new FragmentZheKouMapShops();
        fragment.mBaseReturn = zhekouParam;
        fragment.mBaseReturn.bmwPageIndex = 1;
        fragment.mBaseReturn.bmwOrder = "4";
        fragment.mBaseReturn.bmwPageSize = 10;
        fragment.mBaseReturn.bmwDistId = "";
        fragment.mBaseReturn.bmwDistance = 1;
        fragment.mWashShopList = washList;
        fragment.mRefreshCallback = refreshCallback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mRootView = inflater.inflate(R.layout.fragment_zhekou_map_shops, container, false);
            ((TextView)mRootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.Vehicle_4);
            mMapInfoView = inflater.inflate(R.layout.map_shop, null, false);
            mRootView.findViewById(R.id.ID_BTN_FIVE_SEATS).setOnClickListener(this);
            mRootView.findViewById(R.id.ID_BTN_SEVEN_SEATS).setOnClickListener(this);
            // Car type 1 is the five-seat choice (see onClick), so its button is disabled to mark
            // it as current; any other value marks seven-seat as current.
            if (1 == mBaseReturn.bmwCarType) {
                mRootView.findViewById(R.id.ID_BTN_SEVEN_SEATS).setEnabled(true);
                mRootView.findViewById(R.id.ID_BTN_FIVE_SEATS).setEnabled(false);
            } else {
                mRootView.findViewById(R.id.ID_BTN_SEVEN_SEATS).setEnabled(false);
                mRootView.findViewById(R.id.ID_BTN_FIVE_SEATS).setEnabled(true);
            }

            // The title bar's right button gets a list icon and, in onClick, pops the back stack
            // to leave the map.
            Button button = (Button)mRootView.findViewById(R.id.ID_BTN_RIGHT);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.list_list);
            //------------------------------------------------------------------------------------//
            /// 进度对话框
            mProgressDag = new ProgressDialog(getActivity());
            mProgressDag.setMessage(getString(R.string.loading));
            mProgressDag.setOnDismissListener(this);
            mProgressDag.setCancelable(true);
            // Cancelable, so closing it with back triggers onDismiss, which cancels pending
            // requests.
            mProgressDag.show();

            /// 获取位置信息客户端参数设置
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            option.setCoorType("bd09ll");
            // 2*60*1000 = 120000 ms, so a fix arrives about every two minutes; later fixes only
            // update the user's coordinates.
            option.setScanSpan(2*60*1000);
            option.setIsNeedAddress(true);
            mLocationClient = new LocationClient(getActivity(), option);
            mLocationClient.registerLocationListener(this);
            mLocationClient.start();
            mLocationClient.requestLocation();
            // Emptied before any request so that the list holds only results for this screen's
            // query.
            mWashShopList.clear();
            mHttpClient = new AsyncHttpClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        View rootView = getView();
        // mMapView stays null until the first location fix, so seat changes are ignored until then
        // and setMapMarkers never runs without a map; the back button works at any time.
        if (null == mMapView && v.getId() != R.id.ID_BTN_RIGHT) {
            return;
        }
        if (v.getId() == R.id.ID_BTN_FIVE_SEATS) { /// 五座
            mProgressDag.show();
            ///---------------------------------- //
            mWashShopList.clear();
            // The page goes back to 1 because the list was just cleared and is refilled from the
            // first page.
            mBaseReturn.bmwCarType = 1;
            mBaseReturn.bmwPageIndex = 1;
            getZheKouList();
            // Disabling the tapped button and enabling the other keeps exactly one seat type
            // selectable as the alternative.
            v.setEnabled(false);
            rootView.findViewById(R.id.ID_BTN_SEVEN_SEATS).setEnabled(true);
        } else if (v.getId() == R.id.ID_BTN_SEVEN_SEATS) { /// 七座
            mProgressDag.show();
            ///---------------------------------- //
            mWashShopList.clear();
            mBaseReturn.bmwCarType = 2;
            mBaseReturn.bmwPageIndex = 1;
            getZheKouList();
            v.setEnabled(false);
            rootView.findViewById(R.id.ID_BTN_FIVE_SEATS).setEnabled(true);
        } else if (v.getId() == R.id.ID_BTN_RIGHT) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only this fragment's progress dialog cancels requests; the response and error paths also
        // dismiss it.
        if (mProgressDag == dialog) {
            mHttpClient.cancelAllRequests(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the HTTP client and location updates so that no callback reaches this fragment
        // after its view is gone.
        mHttpClient.cancelAllRequests(true);
        mLocationClient.stop();
        if (null != mMapView) {
            mMapView.onDestroy();
        }
        if (null != mRefreshCallback) {
            // Lets the caller reload, since its shared list and parameters may have changed here.
            mRefreshCallback.needRefresh();
        }
    }

    /* 函数功能： 获取洗车店列表
     */
    private void getZheKouList() {
        try {
            UserInfo myInfo = KernelManager._GetObject().getUserInfo();
            // When the city on the user's profile does not match the located city, distance is set
            // to 0 for this and every later request from this fragment; otherwise it keeps its
            // current value.
            if (!KernelManager.isSameCity(CityInfo.getCityById(myInfo.getCityId()).getCityName(),
                    myInfo.realCity)) {
                mBaseReturn.bmwDistance = 0;
            }
            // Asynchronous post of the parameters packed from mBaseReturn; the result comes back
            // only through the handler's callbacks.
            mHttpClient.post(getActivity(),
                             "http://internal.carwash.example/mobileV3/appjson.ashx",
                             DataPackage.getZheKouListParam(mBaseReturn),
                             new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    parseZheKouList(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both failure overloads close the dialog, show the error dialog with code 100
                    // and log the HTTP status.
                    mProgressDag.dismiss();
                    networkError(100);
                    Log.e("getZheKouList", "statu_0:" + statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    mProgressDag.dismiss();
                    networkError(100);
                    Log.e("getZheKouList", "statu_1:" + statusCode);
                }
            });
        } catch (Exception e) {
            // An exception while building the request, for example while reading the user or city,
            // is reported like a network failure.
            networkError(100);
        }
    }

    /* 函数功能： 分析洗车店列表
     */
    private void parseZheKouList(JSONObject json) {
        // Dismissed first so the dialog closes even when parsing throws.
        mProgressDag.dismiss();
        try {
            // Returns the number of shops parsed into the list; at 0 only the empty notice is
            // shown and the markers are not redrawn.
            int shopNum = DataParse.parseZheKouList(mWashShopList, json);
            if (shopNum > 0) {
                mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.GONE);
                setMapMarkers();
            } else {
                mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
            }
        } catch (KernelException e) {
            // A kernel error passes its own code; malformed JSON passes 101.
            networkError(e.getErrCode());
        } catch (JSONException e) {
            networkError(101);
        }
    }

    /* 函数功能： 设置地图点位置信息
     */
    private void setMapMarkers() {
        // Clears every overlay, then adds the user's marker and one marker per shop; requires
        // mMapView, which exists because requests start only after the map is built.
        BaiduMap baiduMap = mMapView.getMap();
        baiduMap.clear();
        UserInfo myInfo = KernelManager._GetObject().getUserInfo();

        /// 自己位置
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location);
        OverlayOptions option = new MarkerOptions().position(new LatLng(myInfo.latitude, myInfo.longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_qi));
        Marker marker = (Marker) baiduMap.addOverlay(option);
        Bundle bundleItem = new Bundle();
        bundleItem.putInt(ITEM_INDEX, -1);
        marker.setExtraInfo(bundleItem);
        // Counts in list order, so the third shop's marker carries index 2.
        int index = 0;

        /// 洗车店位置
        for (RequestResult.WashItem item : mWashShopList) {
            option = new MarkerOptions().position(new LatLng(item.shopInfo.latitude, item.shopInfo.longitude)).icon(bitmap);
            marker = (Marker) baiduMap.addOverlay(option);
            bundleItem = new Bundle();
            bundleItem.putInt(ITEM_INDEX, index);
            marker.setExtraInfo(bundleItem);
            ++index;
        }

        /// 地图处于自己位置
        MapStatusUpdate center = MapStatusUpdateFactory.newLatLng(new LatLng(myInfo.latitude, myInfo.longitude));
        baiduMap.setMapStatus(center);
    }

    /* 函数功能： 网络请求错误的对话框
     */
    private void networkError(int error) {
        try {
            // Shows the empty notice and an alert with an acknowledge button and a button that
            // opens the phone dialer; any exception, such as a null view after the fragment's view
            // is destroyed, is swallowed.
            getView().findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
            AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
            alertBuild.setMessage(R.string.error_100);
            alertBuild.setTitle(R.string.free_get);
            alertBuild.setIcon(R.drawable.ic_launcher);
            alertBuild.setPositiveButton(R.string.zhidao, null);
            alertBuild.setNegativeButton(getString(R.string.tel),
                                         new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("tel: "+ "4000000000"  );
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
            });
            alertBuild.create().show();
            // Closes the progress dialog for callers that did not close it themselves.
            mProgressDag.dismiss();
        } catch (Exception e) {}
    }

    //=================================================================================//
    //=================================================================================//
    /** 实现实位回调监听 */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // Each fix writes its coordinates into the shared UserInfo, and the address fields only
        // when the fix has an address; a null location keeps the previous coordinates.
        try {
            UserInfo myInfo = KernelManager._GetObject().getUserInfo();
            if (location != null){
                myInfo.latitude = location.getLatitude();
                myInfo.longitude = location.getLongitude();
                if (location.hasAddr()) {
                    myInfo.realCity = location.getCity();
                    myInfo.realAddress  =  location.getAddrStr();
                    myInfo.realDistrict = location.getDistrict();
                }
            }
            // On the first callback only, the map is built at zoom 15 on the user's position, its
            // listeners are registered and the first shop request is sent.
            if (false == mfirstIn) {
                mfirstIn = true;

                // 定义地图状态
                LatLng point = new LatLng(myInfo.latitude, myInfo.longitude);
                BaiduMapOptions mapOptions = new BaiduMapOptions();
                mapOptions.mapStatus(new MapStatus.Builder().target(point).zoom(15).build());
                ViewGroup layoutInfo = (ViewGroup) getView().findViewById(R.id.ID_LAYOUT_INFO);
                mMapView = new MapView(getActivity(), mapOptions);
                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Index 0 puts the map beneath the layout's other children, such as the empty
                // notice.
                layoutInfo.addView(mMapView, 0, layoutParam);

                mMapView.getMap().setOnMarkerClickListener(this);
                mMapView.getMap().setOnMapClickListener(this);
                getZheKouList();
            } // of if
        } catch (Exception e) {
            // Any failure during map setup, including a null view, is shown as error 100.
            networkError(100);
        }
    } /// of onReceiveLocation

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle bundle = marker.getExtraInfo();
        int itemIndex = bundle.getInt(ITEM_INDEX);
        // Rejects the user's own marker (-1) and stale indices left when the list has shrunk since
        // the markers were drawn; returning false leaves the tap to the map.
        if (0 > itemIndex || itemIndex >= mWashShopList.size()) {
            return false;
        }
        RequestResult.WashItem washInfo = mWashShopList.get(itemIndex);
        final int   itemIndex_ = itemIndex;
        TextView txtView = (TextView)mMapInfoView.findViewById(R.id.ID_TXT_SHOP_NAME);
        txtView.setText(washInfo.shopInfo.bmwShopName);
        txtView = (TextView)mMapInfoView.findViewById(R.id.ID_TXT_FUNG);
        // The saving is standPrice - bmwPrice + 5; for example 40 - 25 + 5 = 20, which %.0f prints
        // as "20" after the label.
        txtView.setText(String.format("%s%.0f元", getString(R.string.btn_wash_card_7),(washInfo.standPrice - washInfo.bmwPrice + 5)));
        RatingBar ratBar = (RatingBar)mMapInfoView.findViewById(R.id.ID_RATING_SCORE);
        ratBar.setRating((float)washInfo.shopInfo.bmwScore);
        txtView = (TextView)mMapInfoView.findViewById(R.id.ID_TXT_SCORE);
        txtView.setText(String.format("%.1f", washInfo.shopInfo.bmwScore));
        if (1 == washInfo.giveCola) {
            mMapInfoView.findViewById(R.id.ID_IMG_KELE).setVisibility(View.VISIBLE);
        } else {
            mMapInfoView.findViewById(R.id.ID_IMG_KELE).setVisibility(View.GONE);
        }
        if (1 == washInfo.discount) {
            mMapInfoView.findViewById(R.id.ID_IMG_YOUHUI).setVisibility(View.VISIBLE);
        } else {
            mMapInfoView.findViewById(R.id.ID_IMG_YOUHUI).setVisibility(View.GONE);
        }
        /// 价格
        txtView = (TextView) mMapInfoView.findViewById(R.id.ID_TXT_PRICE);
        // The shown price is bmwPrice - 5, so with 25 it is "20" and the saving above equals
        // standPrice minus this price (40 - 20).
        String myPrice = String.format("%.0f", (washInfo.bmwPrice - 5));
        // With standPrice 40 the text becomes "￥40 ￥20"; this part, "￥40 ￥", is styled small and
        // white.
        String standPrice = String.format("￥%.0f ￥", washInfo.standPrice);
        SpannableString   spanString = new SpannableString(String.format("%s%s", standPrice, myPrice));
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either end does not take on
        // the style.
        spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_small)), 0, standPrice.length(), 33);
        spanString.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, standPrice.length(), 33);
        // Strikes all but the last two characters, so "￥40" is crossed out and the trailing " ￥"
        // is not.
        spanString.setSpan(new StrikethroughSpan(), 0, standPrice.length()-2, 33);
        // The member price after the prefix is large, yellow and bold.
        spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_large)), standPrice.length(), spanString.length(), 33);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), standPrice.length(), spanString.length(), 33);
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), standPrice.length(), spanString.length(), 33);
        txtView.setText(spanString);

        BaiduMap baiduMap = mMapView.getMap();
        LatLng latLng = marker.getPosition();
        // The anchor is moved up by the marker icon's height in screen pixels, so the window sits
        // above the marker instead of covering it.
        Point p = baiduMap.getProjection().toScreenLocation(latLng);
        Drawable siteDrawable = getResources().getDrawable(R.drawable.location);
        p.y -= siteDrawable.getIntrinsicHeight();
        LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
        InfoWindow mInfoWindow = new InfoWindow(mMapInfoView,
                llInfo,
                new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                mMapView.getMap().hideInfoWindow();
                // The index is checked again at tap time because a seat change may have cleared
                // the list while the window was open.
                if (itemIndex_ >= mWashShopList.size()) {
                    return;
                }
                RequestResult.WashItem washInfo = mWashShopList.get(itemIndex_);
                // Opens the shop detail with the current car type in the discount-card mode, on
                // the back stack so back returns to the map.
                getFragmentManager().beginTransaction()
                        .add(R.id.container, FragmentWashShopDetail.create(washInfo, mBaseReturn.bmwCarType, FragmentWashShopDetail.DETAIL_ZHEKOU_CARD))
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
            } // of onInfoWindowClick
        });
        baiduMap.showInfoWindow(mInfoWindow);
        // Returning true consumes the tap so the map does not also handle it.
        return (true);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map closes any open shop window.
        mMapView.getMap().hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // False leaves point-of-interest taps to the map's default handling.
        return false;
    }
}
