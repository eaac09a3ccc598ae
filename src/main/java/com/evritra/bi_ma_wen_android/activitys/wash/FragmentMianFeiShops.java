/*
 * Lists free car-wash shops page by page, posting one mutable SubmitFreeWashInfo to a JSON
 * endpoint through AsyncHttpClient and filling a TAdapterList whose rows are built by
 * onItemChanged. Sort, mode, date and district buttons, the district picker, Baidu location fixes
 * and pull-to-refresh or load-more all edit that request object before posting. There are two
 * requests, the week-free package and the getDepanFree package, and every reply ends in
 * parseFreeCardShopList or networkError. The first location fix starts the initial load. The
 * enabled state of the today-free button records which request mode is active. Item taps and the
 * map button stack detail and map fragments over this one, and the map reports back through
 * onMapReturn.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentDistrict;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.common.TAdapterList;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.evritra.bi_ma_wen_android.views.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own adapter callback, click and dismiss listener, pull-to-refresh listener, district
 * picker target, location listener and map callback, so every event lands on this one instance and
 * shares its fields.
 */
public class FragmentMianFeiShops extends BaseFragment implements IAdapterList, AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnDismissListener, XListView.IXListViewListener,
                                     FragmentDistrict.IDistrictAreaSet, BDLocationListener, FragmentFreeMapShops.FreeMapShopsCallback {

    private static final String TAG = "FragmentMianFeiShops";
    private DisplayImageOptions mImageOptions;
    private View mRootView = null;
    private AsyncHttpClient mHttpClient;
    private ProgressDialog mProgressDag;
    private LocationClient mLocationClient;
    private boolean mThisWeekFree;
    /**
     * May be null; when set it is told to refresh from onDestroyView.
     */
    private IRefreshCallback mRefreshCallback;
    /**
     * Lets only the first location callback start the initial load; later periodic fixes just
     * update coordinates.
     */
    private boolean mfirstIn = false;
    /**
     * Request state shared by every query and handed to the map fragment; each filter, sort or
     * paging action edits it before posting.
     */
    private RequestResult.SubmitFreeWashInfo mSubmitInfo;


    /**
     * Seeds the request with page 1 of 10, orderBy "1", distance 1 and the coordinates already
     * stored in the shared user info, and starts in this-week mode; the fields are set directly on
     * the new instance, not through fragment arguments.
     */
    public static FragmentMianFeiShops create(IRefreshCallback refreshCallback) {

        FragmentMianFeiShops fragemnt = new FragmentMianFeiShops();

        UserInfo myInfo = KernelManager._GetObject().getUserInfo();

        fragemnt.mSubmitInfo              = new RequestResult.SubmitFreeWashInfo();
        fragemnt.mSubmitInfo.orderBy    = "1"; // 默认距离排序
        fragemnt.mSubmitInfo.pageIndex  = 1;
        fragemnt.mSubmitInfo.latitude   = myInfo.latitude;
        fragemnt.mSubmitInfo.longitude  = myInfo.longitude;
        fragemnt.mSubmitInfo.pageSize   = 10;
        fragemnt.mSubmitInfo.distance    = 1;

        fragemnt.mThisWeekFree = true;
        fragemnt.mRefreshCallback = refreshCallback;
        return fragemnt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Any failure during setup is only printed, so the method can return a null or partly
        // wired view.
        try {
            mRootView = inflater.inflate(R.layout.fragment_lingjuan, container,
                                         false);


            mHttpClient = new AsyncHttpClient();

            XListView listView = (XListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
            // Load-more stays off until a reply shows there is more to fetch (see
            // parseFreeCardShopList).
            listView.setPullLoadEnable(false);


            // The adapter calls back onItemChanged on this fragment to build each row.
            TAdapterList<RequestResult.WashItem> adapter = new TAdapterList<RequestResult.WashItem>(this, 1);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setXListViewListener(this);

            TextView wasn_title = (TextView) mRootView.findViewById(R.id.ID_TXT_TITLE);
            wasn_title.setText(R.string.get_card);


            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            option.setCoorType("bd09ll");
            // Battery-saving fixes in bd09ll coordinates with address, every 300000 ms (five
            // minutes), since the Baidu SDK reads the scan span in milliseconds.
            option.setScanSpan(300000);
            option.setIsNeedAddress(true);

            mLocationClient = new LocationClient(getActivity(), option);
            mLocationClient.registerLocationListener(this);
            // No shop request is sent here; the first onReceiveLocation call starts it, so the
            // dialog shown below stays up until that fix arrives and its request completes.
            mLocationClient.start();
            mLocationClient.requestLocation();


            mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(
                    R.drawable.head)
                    .showImageForEmptyUri(R.drawable.head)
                    .showImageOnFail(R.drawable.head)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            mProgressDag = new ProgressDialog(getActivity());
            mProgressDag.setMessage(getString(R.string.loading));
            // Canceling the dialog goes through onDismiss, which cancels the HTTP requests in
            // flight.
            mProgressDag.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDismiss(dialog);
                }
            });
            mProgressDag.setCancelable(true);
            mProgressDag.show();

            this.mRootView.findViewById(R.id.ID_BTN_SCORE).setOnClickListener(this);
            this.mRootView.findViewById(R.id.ID_BTN_SELL_NUM).setOnClickListener(this);
            this.mRootView.findViewById(R.id.ID_BTN_AREA).setOnClickListener(this);
            this.mRootView.findViewById(R.id.ID_BTN_WEEK_FREE).setOnClickListener(this);
            this.mRootView.findViewById(R.id.ID_BTN_DIST).setOnClickListener(this);
            Button btnTodayFree = (Button) this.mRootView.findViewById(R.id.ID_BTN_TODAY_FREE);
            btnTodayFree.setOnClickListener(this);

            Button btnRight = (Button) this.mRootView.findViewById(R.id.ID_BTN_RIGHT);
            btnRight.setBackgroundResource(R.drawable.list_map);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(this);   // 点击进入地图模式


        } catch (Exception e) {
            e.printStackTrace();
        }


        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHttpClient.cancelAllRequests(true);
        mLocationClient.stop();
        if (mRefreshCallback != null) {
            mRefreshCallback.needRefresh();
        }

    }


    /**
     * 获取这周的免费洗车店家
     */
    private void getTodayFreeShopList() {
        try {

            UserInfo myInfo = KernelManager._GetObject().getUserInfo();

            // 检查当前城市和定位到的城市是否一样
            if (!KernelManager.isSameCity(CityInfo.getCityById(myInfo.getCityId()).getCityName(), myInfo.realCity)) {
                mSubmitInfo.distance = 0;  // 不在驻地城市
            }

            // The reply is parsed with isToady true; both failure overloads dismiss the progress
            // dialog and report code 100.
            mHttpClient.post(this.getActivity(), "https://api.carwash.example/mobileV3/appjson.ashx", DataPackage.getWeekFree(mSubmitInfo), new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) { // 返回了有效数据
                    parseFreeCardShopList(response, true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    FragmentMianFeiShops.this.mProgressDag.dismiss();
                    networkError(100);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    FragmentMianFeiShops.this.mProgressDag.dismiss();
                    networkError(100);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            networkError(100);
        }

    }

    /**
     * 获取本周的免费洗车店家
     */
    private void getWeekFreeNums() {

        // Empties the list before requesting so rows from the previous mode do not show while the
        // new page loads.
        this.mProgressDag.show();
        XListView listView = (XListView) this.mRootView.findViewById(R.id.ID_LIST_VIEW);
        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
        TAdapterList<RequestResult.WashItem> adapter = (TAdapterList<RequestResult.WashItem>) headerAdapter.getWrappedAdapter();
        adapter.removeAll();
        adapter.notifyDataSetChanged();

        getSomedayFreeShopList();
    }

    /**
     * 获取固定日期免费洗车店家
     */
    private void getSomedayFreeShopList() {
        try {
            // Same endpoint as getTodayFreeShopList but with the getDepanFree package, which
            // carries searchDate; replies are parsed with isToady false.
            mHttpClient.post(this.getActivity(), "https://api.carwash.example/mobileV3/appjson.ashx", DataPackage.getDepanFree(mSubmitInfo), new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    parseFreeCardShopList(response, false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    FragmentMianFeiShops.this.mProgressDag.dismiss();
                    networkError(100);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    FragmentMianFeiShops.this.mProgressDag.dismiss();
                    networkError(100);
                }

            });
        } catch (Exception e) {
            networkError(100);
        }
    }

    /**
     * Fills a recycled or newly inflated row from the WashItem at this position; every optional
     * view gets its visibility set on both branches, so a reused row never keeps the previous
     * item's date or badges.
     */
    @Override
    public View onItemChanged(int position, View convertView, ViewGroup parent) {
        ListView listView = (ListView) parent;
        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
        TAdapterList<RequestResult.WashItem> adapter = (TAdapterList<RequestResult.WashItem>) headerAdapter.getWrappedAdapter();
        IAdapterItem item = adapter.getItem(position);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        RequestResult.WashItem washItem = (RequestResult.WashItem) item;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_someday_free, null, false);
        }


        TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
        txtView.setText(washItem.shopInfo.bmwShopName);          //店家名字



        // Sub-type 0 rows hide the date; other rows show the start date and also set the item's
        // bmwPrice to -1.0 as part of binding.
        if (washItem.getViewSubType() == 0) {
            convertView.findViewById(R.id.ID_TXT_DATE).setVisibility(View.GONE);
        } else {
            TextView txtView1 = (TextView) convertView.findViewById(R.id.ID_TXT_DATE);
            txtView1.setVisibility(View.VISIBLE);
            setStartFreeDate(txtView1, washItem.startDate);    //日期赋值
            washItem.bmwPrice = -1.0D;
        }

        TextView txtView1 = (TextView) convertView.findViewById(R.id.ID_TXT_SCORE);
        // One decimal in the default locale, so a score of 4.56 shows "4.6", while the rating bar
        // below takes the raw value.
        txtView1.setText(String.format("%.1f", Double.valueOf(washItem.shopInfo.bmwScore)));//五颗星显示分数

        //星
        RatingBar ratBar = (RatingBar) convertView.findViewById(R.id.ID_RATING_SCORE);
        ratBar.setRating((float) washItem.shopInfo.bmwScore);        //shopInfo.bmwScore 分数
        TextView txtView2 = (TextView) convertView.findViewById(R.id.ID_TXT_FUN);  //免费洗车  周免费
        txtView2.setText(KernelManager.getWashType(washItem.washType));

        TextView txtView3 = (TextView) convertView.findViewById(R.id.ID_TXT_ORDER_NUM);
        txtView3.setText(washItem.shopInfo.bmwArea);            //xxx（地段）

        TextView txtView4 = (TextView) convertView.findViewById(R.id.ID_TXT_CRUN);
        // Prefix text, distance with one decimal, then the km unit; a distance of 2.34 shows the
        // prefix, "2.3" and the unit.
        txtView4.setText(String.format("%s%.1f%s", new Object[]{getString(R.string.crun_you), Double.valueOf(washItem.distance), getString(R.string.km)})); //距离

        ImageView imageView = (ImageView) convertView.findViewById(R.id.ID_IMG_SHOP);     //店家照片
        // Shows the head drawable while loading, for an empty URI and on failure, and caches the
        // image in memory and on disk.
        ImageLoader.getInstance().displayImage(washItem.shopInfo.bmwShopHead, imageView, this.mImageOptions);

        ImageView imageView1 = (ImageView) convertView.findViewById(R.id.ID_IMG_MIANFEIREBZHENG);  //认证图片
        // Each badge is shown only for a value of exactly 1; any other value hides it.
        if (washItem.shopInfo.bmwAutherized == 1) {
            imageView1.setVisibility(convertView.VISIBLE);
        } else {
            imageView1.setVisibility(convertView.GONE);
        }

        ImageView cView  = (ImageView)convertView.findViewById(R.id.IMG_COUPONS);
            if(washItem.discount==1){
                cView.setVisibility(View.VISIBLE);
            }
            else{
                cView.setVisibility(View.GONE);
            }

        ImageView imageViw = (ImageView) convertView.findViewById(R.id.IMG_kEL);
        if (washItem.giveCola == 1) {
            imageViw.setVisibility(View.VISIBLE);
        } else {
            imageViw.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Writes the tomorrow text or an MM/dd label for a yyyy-MM-dd start date; a null or unparsable
     * string throws inside the try and leaves the text view as it was.
     */
    @SuppressLint({"SimpleDateFormat"})
    private void setStartFreeDate(TextView txtView, String time) {
        try {
            // Both calendars come from getInstance, so they share the time zone and leniency that
            // Calendar.equals also compares.
            Calendar tomorrow = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            startDate.setTime(dateFormat.parse(time));
            // Zeroing the time fields on both calendars makes equals compare whole days only.
            startDate.set(Calendar.HOUR_OF_DAY, 0);

            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);


            tomorrow.set(Calendar.HOUR_OF_DAY, 0);
            tomorrow.set(Calendar.MINUTE, 0);
            tomorrow.set(Calendar.SECOND, 0);
            tomorrow.set(Calendar.MILLISECOND, 0);
            // This is midnight tomorrow. add rolls over month and year ends.
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);

            if (tomorrow.equals(startDate)) {
                txtView.setText(R.string.tomorrow);

            } else {
                // MONTH is zero-based, hence the +1. For example, a start of
                // "2024-03-07" that is not tomorrow shows "03/07".
                txtView.setText(String.format("%02d/%02d", new Object[]{Integer.valueOf(startDate.get(Calendar.MONTH) + 1), Integer.valueOf(startDate.get(Calendar.DAY_OF_MONTH))}));


            }
        } catch (Exception e) {

        }

    }

    /**
     * Common success path for both requests: the parser chosen by isToady adds the reply's items
     * to the adapter and returns a count that drives the empty hint and load-more.
     */
    private void parseFreeCardShopList(JSONObject json, boolean isToady) {
        try {

            View rootView = this.getView();
            this.mProgressDag.dismiss();

            XListView listView = (XListView) rootView.findViewById(R.id.ID_LIST_VIEW);
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            TAdapterList<RequestResult.WashItem> adapter = (TAdapterList<RequestResult.WashItem>) headerAdapter.getWrappedAdapter();

            // Page 1 replaces the list; any higher page is appended by the parser.
            if (1 == mSubmitInfo.pageIndex) {
                adapter.removeAll();
            }

            int shopNum = 0;
            if (isToady) {
                shopNum = DataParse.parseWeekFree(json, adapter);
            } else {
                shopNum = DataParse.parseDepanFree(json, adapter);
            }

            // Both XListView indicators are stopped whichever gesture started the request.
            listView.stopLoadMore();
            listView.stopRefresh();

            if (shopNum == 0) {
                TextView textView = (TextView) this.mRootView.findViewById(R.id.ID_TXT_INFO_NULL);
                textView.setVisibility(View.VISIBLE);

                // With no results, distance 1 shows the around_5 text without an icon; otherwise
                // the not_now text with the list drawable above it.
                if (1 == mSubmitInfo.distance) {
                    textView.setText(R.string.around_5);
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                } else {
                    textView.setText(R.string.not_now);
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.list, 0, 0);

                }
            } else {
                this.mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.GONE);
            }

            // Load-more is on while the adapter's count differs from the parser's count; for
            // example a count of 25 with 10 items loaded enables it, and once 25 are loaded it
            // turns off.
            if (adapter.getCount() == shopNum) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }

            adapter.notifyDataSetChanged();
        } catch (KernelException e) {
            networkError(e.getErrCode());
        } catch (JSONException e) {
            networkError(101);
        }
    }

    /**
     * Common failure path: undoes the page increment so the next load-more asks for the same page
     * again (page 3 failing leaves pageIndex at 2), stops the list indicators, shows the empty
     * hint if nothing is listed, and opens an alert.
     */
    public void networkError(int error) {
        // The try lets a callback that arrives after the view is destroyed, when getView returns
        // null, end without effect.
        try {
            if (mSubmitInfo.pageIndex > 1) mSubmitInfo.pageIndex--;
            XListView listView = (XListView) this.getView().findViewById(R.id.ID_LIST_VIEW);
            listView.stopLoadMore();
            listView.stopRefresh();

            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            TAdapterList<RequestResult.WashItem> adapter = (TAdapterList<RequestResult.WashItem>) headerAdapter.getWrappedAdapter();
            if (adapter.getCount() == 0) {
                this.mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
            }

            AlertDialog.Builder alertBuild = new AlertDialog.Builder(this.getActivity());
            alertBuild.setMessage(R.string.error_100);
            alertBuild.setTitle(R.string.free_get);
            alertBuild.setIcon(R.drawable.ic_launcher);
            alertBuild.setPositiveButton(R.string.zhidao, null);
            // The second button opens the dialer with the support number filled in through
            // ACTION_DIAL, which does not place the call by itself.
            alertBuild.setNegativeButton(this.getString(R.string.tel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("tel: " + "4000000000");
                    Intent intent = new Intent("android.intent.action.DIAL", uri);
                    FragmentMianFeiShops.this.startActivity(intent);
                }
            });
            alertBuild.create().show();
            this.mProgressDag.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Reads the item through the header adapter, so a position that counts header rows still maps
     * to the right item, then stacks the shop detail in the mode mThisWeekFree selects; back
     * returns to this list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView
                .getAdapter();
        RequestResult.WashItem washItem = (RequestResult.WashItem) headerAdapter
                .getItem(position);

        if(mThisWeekFree){
            getFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentWashShopDetail.create(
                            washItem, 1, FragmentWashShopDetail.DETAIL_THIS_WEEK))
                    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();

        }else{
            getFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentWashShopDetail.create(
                            washItem, 1, FragmentWashShopDetail.DETAIL_NETX_WEEK))
                    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
        }

    }

    /**
     * In each button group the disabled button marks the current choice, so pressing one disables
     * it and re-enables its siblings; onRefresh and onLoadMore later read the enabled state of
     * ID_BTN_TODAY_FREE to pick the request.
     */
    @Override
    public void onClick(View view) {
        // Sort buttons send orderBy "1", "2" and "3" for DIST, SCORE and SELL_NUM, each reloading
        // page 1 through showBySort.
        if (view.getId() == R.id.ID_BTN_DIST) {
            view.setEnabled(false);
            this.mRootView.findViewById(R.id.ID_BTN_SCORE).setEnabled(true);
            this.mRootView.findViewById(R.id.ID_BTN_SELL_NUM).setEnabled(true);
            showBySort("1");

        } else if (view.getId() == R.id.ID_BTN_SCORE) {
            view.setEnabled(false);
            this.mRootView.findViewById(R.id.ID_BTN_DIST).setEnabled(true);
            this.mRootView.findViewById(R.id.ID_BTN_SELL_NUM).setEnabled(true);
            showBySort("2");

        } else if (view.getId() == R.id.ID_BTN_SELL_NUM) {
            view.setEnabled(false);
            this.mRootView.findViewById(R.id.ID_BTN_DIST).setEnabled(true);
            this.mRootView.findViewById(R.id.ID_BTN_SCORE).setEnabled(true);
            showBySort("3");

        } else if (view.getId() == R.id.ID_BTN_TODAY_FREE) {
            // Today mode shows the sort bar and reloads with orderBy "1".
            this.mRootView.findViewById(R.id.ID_LAYOUT_ORDERS).setVisibility(View.VISIBLE);

            view.setEnabled(false);
            this.mRootView.findViewById(R.id.ID_BTN_WEEK_FREE).setEnabled(true);
            mThisWeekFree = true;

            // 默认距离排序
            showBySort("1");
        } else if (view.getId() == R.id.ID_BTN_WEEK_FREE) {  //本周免费洗车入口

            // Week mode hides the sort bar, resets to page 1 with orderBy "1" and an empty
            // searchDate, then clears the list and loads through getWeekFreeNums.
            this.mRootView.findViewById(R.id.ID_LAYOUT_ORDERS).setVisibility(View.GONE);

            view.setEnabled(false);
            this.mRootView.findViewById(R.id.ID_BTN_TODAY_FREE).setEnabled(true);

            mSubmitInfo.orderBy = "1";
            mSubmitInfo.pageIndex = 1;
            mSubmitInfo.searchDate = "";

            mThisWeekFree = false;
            getWeekFreeNums();

        } else if (view.getId() == R.id.ID_BTN_AREA) {

            // The district picker is stacked over this fragment and reports back through
            // onSetDistrictArea.
            getFragmentManager().beginTransaction()
                    .add(R.id.container,
                            FragmentDistrict.create(FragmentMianFeiShops.this, true,
                                    false))
                    .addToBackStack("com.evritra.bi_ma_wen_android.city_area_fragment")
                    .commit();

        } else if (view.getId() == R.id.ID_BTN_TOMORROW ||
                view.getId() == R.id.ID_BTN_DATE_2 ||
                view.getId() == R.id.ID_BTN_DATE_3 ||
                view.getId() == R.id.ID_BTN_DATE_4 ||
                view.getId() == R.id.ID_BTN_DATE_5)   //当只要选中时间，会调用此方法
        {
            // Each date button carries its searchDate string as the view tag; the list is not
            // cleared first, but page 1 makes parseFreeCardShopList replace it.
            mSubmitInfo.orderBy = "1";
            mSubmitInfo.pageIndex = 1;
            mSubmitInfo.searchDate = (String) view.getTag();

            this.mProgressDag.show();
            getSomedayFreeShopList();

        } else if (view.getId() == R.id.ID_BTN_RIGHT) {
            // 切换到地图模式

            gotoMapModel();
        }

    }

    /**
     * Hands the live request info, the items loaded so far, this fragment as callback and the
     * current mode to the map fragment, which is stacked over this one and reports back through
     * onMapReturn.
     */
    private void gotoMapModel() {
        ListView listView = (ListView) this.getView().findViewById(R.id.ID_LIST_VIEW);
        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
        TAdapterList<RequestResult.WashItem> adapter = (TAdapterList<RequestResult.WashItem>) headerAdapter.getWrappedAdapter();

        getFragmentManager().beginTransaction()
                .add(R.id.container, FragmentFreeMapShops.create(
                        mSubmitInfo, adapter.getDataList(), this,
                        mThisWeekFree))
                .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                .commit();
    }


    /**
     * Resets to page 1 with the given order and always requests through getTodayFreeShopList,
     * whichever mode is active.
     */
    private void showBySort(String orderBy) {
        this.mProgressDag.show();
        mSubmitInfo.orderBy     = orderBy;
        mSubmitInfo.pageIndex   = 1;

        getTodayFreeShopList();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog is cancelable, so backing out of it cancels all requests in flight. It is
        // called only when the user cancels the dialog.
        if (this.mProgressDag == dialog) this.mHttpClient.cancelAllRequests(true);
    }


    /**
     * The pull-to-refresh header shows its own indicator, so no progress dialog is shown; an
     * enabled today button means week or date mode, which uses getSomedayFreeShopList.
     */
    @Override
    public void onRefresh() {

        View rootView = this.getView();
        // 重新加载
        mSubmitInfo.pageIndex = 1;

        if (rootView.findViewById(R.id.ID_BTN_TODAY_FREE).isEnabled()) { // 当天打开的日期查询
            getSomedayFreeShopList();
        } else {

            getTodayFreeShopList();
        }
    }

    /**
     * Advances the page before requesting; networkError steps it back on failure, and
     * parseFreeCardShopList appends because the page is above 1.
     */
    @Override
    public void onLoadMore() {
        View rootView = this.getView();
        mSubmitInfo.pageIndex++;

        if (rootView.findViewById(R.id.ID_BTN_TODAY_FREE)
                .isEnabled()) { // 当天打开的日期查询

            getSomedayFreeShopList();
        } else {
            getTodayFreeShopList();
        }
    }


    /**
     * Picking a district drops the nearby filter with distance 0; the district id "Nearby" clears
     * distId and restores distance 1. The current sort is then reloaded from page 1.
     */
    @Override
    public void onSetDistrictArea(CityInfo.DistrictInfo district, CityInfo.AreaInfo area) {
        View rootView = this.getView();

        mSubmitInfo.distId = district.getDistrictId();
        mSubmitInfo.areaId = area.getAreaId();
        mSubmitInfo.distance = 0;

        if (district.getDistrictId().equals("Nearby")) {
            mSubmitInfo.distId      = "";
            mSubmitInfo.distance    = 1;
        }

        showBySort(mSubmitInfo.orderBy);

        Button areaBtn = (Button) rootView.findViewById(R.id.ID_BTN_AREA);
        // An area id longer than one character labels the button with the area name; an empty or
        // one-character id falls back to the district name.
        if (area.getAreaId().length() > 1) {

            areaBtn.setText(area.getAreaName());

        } else {

            areaBtn.setText(district.getDistrictName());
        }

    }

    /**
     * Each fix writes its coordinates into the shared user info and into mSubmitInfo, so later
     * requests use them; city, address and district are copied only when the fix carries an
     * address, and getTodayFreeShopList compares that city with the saved one.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        try {
            if (null != location) {

                UserInfo myInfo = KernelManager._GetObject().getUserInfo();
                myInfo.latitude = location.getLatitude();
                myInfo.longitude = location.getLongitude();
                mSubmitInfo.latitude = myInfo.latitude;
                mSubmitInfo.longitude = myInfo.longitude;

                if (location.hasAddr()) {
                    myInfo.realCity = location.getCity();
                    myInfo.realAddress = location.getAddrStr();
                    myInfo.realDistrict = location.getDistrict();
                }
            }


            // Only the first callback starts the initial load, even with a null location, in which
            // case the coordinates seeded in create are sent.
            if (!mfirstIn) {
                mfirstIn = true;
                getTodayFreeShopList();
            }
        } catch (Exception e) {
            networkError(100);
        }
    }

    /**
     * This overload reads the district name and discards it, so it changes no state.
     */
    @Override
    public void onSetDistrictArea(CityInfo.DistrictInfo district, CityInfo city) {

        district.getDistrictName();
    }

    /**
     * Restores the mode buttons and sort bar for the mode the map ended in, labels the area button
     * with the around text and marks distance sort as chosen; it sends no request and only redraws
     * the rows already loaded.
     */
    @Override
    public void onMapReturn(boolean thisWeek) {
        View rootView = this.getView();
        mThisWeekFree = thisWeek;

        if (thisWeek) {  // 本周有免费洗车
            rootView.findViewById(R.id.ID_BTN_TODAY_FREE).setEnabled(false);
            rootView.findViewById(R.id.ID_BTN_WEEK_FREE).setEnabled(true);
            rootView.findViewById(R.id.ID_LAYOUT_ORDERS).setVisibility(View.VISIBLE);

        } else {

            rootView.findViewById(R.id.ID_BTN_TODAY_FREE).setEnabled(true);
            rootView.findViewById(R.id.ID_BTN_WEEK_FREE).setEnabled(false);
            rootView.findViewById(R.id.ID_LAYOUT_ORDERS).setVisibility(View.GONE);
        }


        Button areaBtn = (Button) rootView.findViewById(R.id.ID_BTN_AREA);
        areaBtn.setText(R.string.around);
        rootView.findViewById(R.id.ID_BTN_DIST).setEnabled(false);
        rootView.findViewById(R.id.ID_BTN_SELL_NUM).setEnabled(true);
        rootView.findViewById(R.id.ID_BTN_SCORE).setEnabled(true);

        ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);

        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
        TAdapterList<RequestResult.WashItem> adapter = (TAdapterList<RequestResult.WashItem>) headerAdapter.getWrappedAdapter();

        adapter.notifyDataSetChanged();
    }
}
