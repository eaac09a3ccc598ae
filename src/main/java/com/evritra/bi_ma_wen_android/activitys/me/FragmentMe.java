/*
 * Builds the account screen: a pull-to-refresh list whose rows (user header, pending-order
 * counters, splitters and labelled text rows) are laid out once in onCreateView and bound on
 * demand through the onItemChanged callback. When a user id above zero is stored, two POSTs go out
 * on one shared AsyncHttpClient. One fetches order counts, points and balance and writes them
 * straight into the cached header and counter row views. The other refreshes the shared UserInfo
 * and then rebinds the whole list. Row taps and header buttons push other fragments onto the back
 * stack, sending logged-out users to a login fragment whose success callback restarts both
 * requests, and destroying the view cancels all outstanding requests.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentRedPacketList;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWashFreeCards;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWashZheKouCardList;
import com.evritra.bi_ma_wen_android.activitys.xingban.AddressGuanLi;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanOrderList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.common.ObjectAdapterList;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult.ListItem;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterObjectList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;
import com.evritra.bi_ma_wen_android.views.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own adapter callback, click listener, login callback and pull-to-refresh listener,
 * so every event on the screen comes through this one instance and the fields below are shared
 * between those paths.
 */
public class FragmentMe extends BaseFragment implements View.OnClickListener ,IAdapterObjectList
    , FragmentLogin.ILoginSuccess , AdapterView.OnItemClickListener,  IRefreshCallback,
        XListView.IXListViewListener
{
    /**
     * Points string from the last HttpNum reply, shown in the header row.
     */
    private String jifenn;
    /**
     * View types reported to the adapter. They run from 0 to 3 and must stay below the count of 4
     * returned by onAdapterViewTypeCount, because ListView rejects view types outside that range
     * when it recycles rows.
     */
    private final int ITEM_VIEW_USER_HEAD = 0;
    private final int ITEM_VIEW_USER_DAI = 1;
    private final int ITEM_VIEW_SPLITE = 2;
    private final int ITEM_VIEW_TEXT = 3;
    /**
     * Sub types tell text rows apart. All are 1000 or more, so a header, counter or splitter row,
     * which carries sub type 0, never matches one of them in onItemClick or showTextItem.
     */
    private final int SUB_VIEW_FINISH_ORDER = 1000;
    private final int SUB_VIEW_MY_CAR = 1001;
    private final int SUB_VIEW_BAOYANG_QUAN = 1002;
    private final int SUB_VIEW_XINGBAN_QUAN = 1003;
    private final int SUB_VIEW_WASH_FREE = 1004;
    private final int SUB_VIEW_WASH_ZHEKOU = 1005;
    private final int SUB_VIEW_WASH_RED_PACKET = 1006;
    private final int SUB_VIEW_UP_SERVICE = 1007;
    private  String bj = "http://www.carcare-app.example/Wap/App/AppBaoYangJiLu.aspx?" +
            "AppUserId=";

    /**
     * Root of the inflated layout. The request handlers and refresh paths look views up from it,
     * so it must be set before any of them run.
     */
    private View mRootView;
    /**
     * One client carries every request, so onDestroyView can cancel them all with a single call.
     * HttpNum recreates it if it is absent.
     */
    private AsyncHttpClient mHttpClient;
    /**
     * Raw counter strings from the last HttpNum reply. The exact string "0" hides the matching
     * badge.
     */
    private  String confirmNum;
    private  String commentNum;
    private  String maintainNum;
    /**
     * Counter row and header row views last bound by setMyDaiItems and setUserHead. Both are null
     * until the list first lays those rows out. HttpNum, needRefresh and onRefresh write into them
     * directly instead of going through the adapter.
     */
    private  View daiview;
    private  View head;
    /**
     * Null until the header row binds with an account or an HttpNum reply arrives. onItemClick
     * opens the balance page only once it holds a value.
     */
    private  Double mBalance;
    private  Boolean flag = true;
    private  Boolean biaoji = false;


    public FragmentMe()
    {

    }
    /**
     * Plain factory that takes no arguments. All displayed data comes from the shared UserInfo or
     * from the requests made here.
     */
    public static FragmentMe create()
    {
        FragmentMe retMe =  new FragmentMe();
        return retMe;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_me, container, false);

        UserInfo userInfo =  KernelManager._GetObject().getUserInfo();
        XListView responseLv = (XListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        // Load-more is off, so onLoadMore can stay empty. Pull-to-refresh stays on only for a
        // logged-in user; see the branch at the end of this method.
        responseLv.setPullLoadEnable(false);
        // The adapter calls back into this fragment for view types, ids and row views. Rows are
        // plain ListItem markers, and all drawing happens in onItemChanged.
        ObjectAdapterList listAdapter = new ObjectAdapterList(this, responseLv);
        responseLv.setAdapter(listAdapter);
        responseLv.setOnItemClickListener(this);
        responseLv.setXListViewListener(this);

        TextView txtView = (TextView)mRootView.findViewById(R.id.ID_TXT_TITLE);
        txtView.setText("我的");

        Button btnView = (Button) mRootView.findViewById(R.id.ID_BTN_LEFT);
        btnView.setVisibility(View.VISIBLE);
        // Both header buttons are resized to a square of the dp24 dimension before their icons are
        // set. The left one opens settings through onClick.
        ViewGroup.LayoutParams layoutParams = btnView.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp24);
        layoutParams.height = layoutParams.width;
        btnView.setBackgroundResource(R.drawable.seting);
        btnView.setOnClickListener(this);

        btnView = (Button) mRootView.findViewById(R.id.ID_BTN_RIGHT);
        btnView.setVisibility(View.VISIBLE);
        layoutParams = btnView.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp24);
        layoutParams.height = layoutParams.width;
        // The right button shows the red variant while the cached UserInfo reports any unread
        // message. parseUserInfo and needRefresh repeat this same check after data changes.
        if (userInfo.newMessageNum > 0)
        {
            btnView.setBackgroundResource(R.drawable.head_infor_red);
        }
        else
        {
            btnView.setBackgroundResource(R.drawable.head_infor);
        }
        btnView.setOnClickListener(this);
        // The row order fixed here is what the user sees: header, splitter, order row, counter
        // row, splitter, then text rows separated by splitters. Each entry pairs a view type
        // constant with a sub type constant, using 0 for non-text rows. The three wash sub types
        // are not among the rows added.
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_USER_HEAD,0));
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_SPLITE,0));
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_TEXT,SUB_VIEW_FINISH_ORDER));
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_USER_DAI,0));
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_SPLITE,0));
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_TEXT,SUB_VIEW_XINGBAN_QUAN));
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_SPLITE,0));
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_TEXT,SUB_VIEW_UP_SERVICE));
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_TEXT,SUB_VIEW_BAOYANG_QUAN));
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_SPLITE,0));
        listAdapter.addItem(new ListItem(0,ITEM_VIEW_TEXT,SUB_VIEW_MY_CAR));

        // Created after the rows so that HttpNum and setLogined below find a client ready.
        mHttpClient = new AsyncHttpClient();

        // Only a stored user id above zero triggers the counter request and the user info request.
        // A logged-out start leaves pull-to-refresh disabled, so onRefresh cannot fire before
        // login.
        if (userInfo.getUserId() >0)
        {
            HttpNum();
        }
        if (userInfo.getUserId() > 0)
        {
            setLogined();
        }
        else
        {
             responseLv.setPullRefreshEnable(false);
        }


        return mRootView;
    }

    /**
     * Fetches order counts, user name, points and balance with one POST whose body DataPackage
     * builds. On success it stores the values in fields and paints them straight into the cached
     * counter and header rows, bypassing the adapter, so a later rebind of the header redraws it
     * from UserInfo instead. Failures are ignored and leave the previous values on screen.
     */
    private void HttpNum()
    {
        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient();
        }
        mHttpClient.post(getActivity(), "https://internal.carcare-app.example/mobileV3/appjson.ashx", DataPackage.getLogined(160001),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        // A reply already queued when onDestroyView cancelled the client still comes.
                        if (getView() == null)
                            return;
                        try {
                             // getString throws JSONException on any missing key, which skips
                             // every UI update below. optDouble instead yields NaN for a missing
                             // or non-numeric amount rather than throwing.
                             confirmNum = json.getString("order_confirm");
                            commentNum = json.getString("order_comment");
                            maintainNum = json.getString("order_baoyang");
                            // The user name is saved to preferences before the row check below, so
                            // it is stored even when no row exists yet to show it.
                            PreferencesUtil.savephone(getActivity(),json.getString("user_name"));
                            jifenn = json.getString("user_point");
                            mBalance = json.optDouble("user_amount");
                            String phone = json.getString("user_name");
                            // The rows are made when the list first lays out; a reply before that has no row to show on.
                            if (daiview == null || head == null)
                                return;

                            TextView txtQueRenView = (TextView) daiview.findViewById(R.id.ID_TXT_NUM_QUEREN);
                            // Badges compare raw strings. "0" hides the badge with INVISIBLE,
                            // which keeps its space in the layout, while any other value, such as
                            // "3", is shown as the text 3.
                            if (confirmNum.equals("0"))
                            {
                                txtQueRenView.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                txtQueRenView.setVisibility(View.VISIBLE);
                                txtQueRenView.setText(confirmNum + "");
                            }

                            TextView txtXiaoFeiView = (TextView) daiview.findViewById(R.id.ID_TXT_NUM_XIAOFEI);
                            if (maintainNum.equals("0"))
                            {
                                txtXiaoFeiView.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                txtXiaoFeiView.setVisibility(View.VISIBLE);
                                txtXiaoFeiView.setText(maintainNum + "");
                            }

                            TextView txtPinLunView = (TextView) daiview.findViewById(R.id.ID_TXT_NUM_PINLUN);
                            if (commentNum.equals("0")){
                                txtPinLunView.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                txtPinLunView.setVisibility(View.VISIBLE);
                                txtPinLunView.setText(commentNum + "");
                            }
                            // The header lines are rebuilt from the reply. With user_amount 25.5,
                            // String.valueOf gives "25.5" after the balance label, and the name
                            // line takes the same user_name value saved above.
                            TextView mo = (TextView) head.findViewById(R.id.ID_TXT_MONEY);
                            mo.setText("余额:" + String.valueOf(mBalance));
                            TextView jifen = (TextView) head.findViewById(R.id.ID_TXT_SCORE);
                            jifen.setText("积分:" + jifenn);
                            TextView textName = (TextView) head.findViewById(R.id.ID_TXT_NAME);
                            textName.setText(phone);




                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                    }
                });
    }

    /**
     * Turns pull-to-refresh on and requests the full user info. On success the reply goes through
     * parseUserInfo, which also ends the refresh spinner. Both failure overloads end the spinner
     * directly. It needs mRootView and mHttpClient, so it must run only after onCreateView.
     */
    private void setLogined()
    {
        XListView responseLv = (XListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        responseLv.setPullRefreshEnable(true);
        mHttpClient.post(getActivity(), "https://internal.carcare-app.example/mobileV3/appjson.ashx", DataPackage.getUserInfoParam(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
               parseUserInfo(json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                XListView responseLv = (XListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
                responseLv.stopRefresh();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                XListView responseLv = (XListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
                responseLv.stopRefresh();

            }
        });
    }

    /**
     * Stops the spinner first so it ends even if parsing fails. Then DataParse reads the reply,
     * and the shared UserInfo is read again so the message icon matches it. The adapter is reached
     * through the HeaderViewListAdapter that ListView wraps it in once header or footer views
     * exist. notifyDataSetChanged rebinds the visible rows through onItemChanged. Any exception,
     * KernelException included, is swallowed and leaves the previous screen in place.
     */
    private void parseUserInfo(JSONObject json)
    {
        try {
            XListView responseLv = (XListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
            responseLv.stopRefresh();
            DataParse.parseUserInfo(json);
            UserInfo userInfo =  KernelManager._GetObject().getUserInfo();
            Button btnView = (Button) mRootView.findViewById(R.id.ID_BTN_RIGHT);
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) responseLv.getAdapter();
            ObjectAdapterList listAdapter = (ObjectAdapterList)headerViewListAdapter.getWrappedAdapter();
            listAdapter.notifyDataSetChanged();
            if (userInfo.newMessageNum > 0)
            {
                btnView.setBackgroundResource(R.drawable.head_infor_red);
            }
            else
            {
                btnView.setBackgroundResource(R.drawable.head_infor);
            }

        }catch (KernelException ke)
        {
        }
        catch (Exception ex)
        {
        }
    }
    /**
     * Dispatches the header buttons and the three counter labels. The order labels check the
     * shared user id at tap time. A logged-out user gets the login fragment with this fragment as
     * its success callback; otherwise the order list opens filtered by that label's status string.
     * Every target is added on top of the container and put on the back stack, so Back returns to
     * this fragment.
     */
    @Override
    public void onClick(View v) {
        UserInfo userInfo =  KernelManager._GetObject().getUserInfo();

        switch (v.getId())
        {
            // Wired up only by setUserHead, and only while no user is logged in.
            case R.id.ID_BTN_LOGIN:
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentDynLogin.create(this,""))
                        .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                        .commit();
                break;

            case R.id.ID_TXT_QUEREN:
                if (userInfo.getUserId() <= 0) {
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, FragmentDynLogin.create(this,""))
                            .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                            .commit();
                }
                else {
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, FragmentXingbanOrderList.create("待确认"))
                            .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                            .commit();
                }
                break;
            case R.id.ID_TXT_XIAOFEI:
                if (userInfo.getUserId() <= 0) {
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, FragmentDynLogin.create(this,""))
                            .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                            .commit();
                }
                else {
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.container,FragmentXingbanOrderList.create("待上门"))
                            .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                            .commit();
                }
                break;
            case R.id.ID_TXT_PINLUN:
            if (userInfo.getUserId() <= 0) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentDynLogin.create(this,""))
                        .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                        .commit();
            }
            else {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentXingbanOrderList.create("待评论"))
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();
            }
                break;

            // Settings is given this fragment instance as its argument and shares the back stack
            // name used by the invite page.
            case R.id.ID_BTN_LEFT:

                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentSetting.create(this))
                        .addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment")
                        .commit();

                break;
            // Opening messages switches the icon to the plain variant locally. newMessageNum is
            // left unchanged, so a later parseUserInfo or needRefresh recolours the icon from the
            // cached count; setNoReadMessages is what clears that count.
            case R.id.ID_BTN_RIGHT:
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentMyMessage.create())
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();
                Button btnView = (Button) mRootView.findViewById(R.id.ID_BTN_RIGHT);
                btnView.setBackgroundResource(R.drawable.head_infor);

                break;

            default:
                break;

        }
    }

    /**
     * Clears the unread count in the shared UserInfo and resets the icon. The work is posted to
     * the root view's queue, so it runs on the main thread whichever thread calls this method.
     */
    public void setNoReadMessages()
    {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo =  KernelManager._GetObject().getUserInfo();
                userInfo.newMessageNum = 0;
                Button btnView = (Button) mRootView.findViewById(R.id.ID_BTN_RIGHT);
                btnView.setBackgroundResource(R.drawable.head_infor);
            }
        });
    }
    /**
     * Passing true lets requests already running be interrupted as well as queued ones. The
     * success handlers still guard against replies that arrive afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHttpClient.cancelAllRequests(true);
    }

    /**
     * Adapter callback that builds or rebinds one row. A non-null convertView is reused as it is,
     * which relies on rows being recycled by the view type that onAdapterItemViewType reports.
     * Rows inflate with a null parent, so layout params on each XML root are not applied. Splitter
     * rows need no binding.
     */
    @Override
    public View onItemChanged(int position, View convertView, ViewGroup parent, ObjectAdapterList adapter) {
        ListItem listItem = (ListItem)adapter.getItem(position);
        UserInfo userInfo =  KernelManager._GetObject().getUserInfo();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (ITEM_VIEW_TEXT == listItem.getViewType()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_arrow_two_text, null, false);
            }
            showTextItem(listItem, convertView);
        }
        else if (ITEM_VIEW_SPLITE == listItem.getViewType()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_splite, null, false);
            }
        }
        else if (ITEM_VIEW_USER_DAI == listItem.getViewType()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_me_dai, null, false);
            }
            setMyDaiItems(listItem,convertView);
        }
        else if (listItem.getViewType() == ITEM_VIEW_USER_HEAD) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_me, null, false);
            }
            setUserHead(listItem,convertView);
        }

        return convertView;

    }
    /**
     * Keeps this row view in daiview so HttpNum, needRefresh and onRefresh can reach its badges
     * directly. Its three labels get click listeners only for a logged-in user. No code here
     * removes them on logout, but onClick checks the user id again on every tap.
     */
    private void setMyDaiItems(IAdapterItem item, View convertView)
    {
        daiview = convertView;
        UserInfo userInfo =  KernelManager._GetObject().getUserInfo();

        if (userInfo.getUserId() > 0)
        {
            convertView.findViewById(R.id.ID_TXT_QUEREN).setOnClickListener(this);
            convertView.findViewById(R.id.ID_TXT_XIAOFEI).setOnClickListener(this);
            convertView.findViewById(R.id.ID_TXT_PINLUN).setOnClickListener(this);
            int daiBaoJia = userInfo.daiBaoJia;

        }
    }
    /**
     * Keeps the row in head for HttpNum and swaps between the logged-in and logged-out layouts by
     * user id. With an account present, it fills name, money and score from UserInfo and copies
     * the money into mBalance, which gates the balance page in onItemClick. A null account leaves
     * those texts as they were. When logged out, only the login button is wired.
     */
    private void setUserHead(IAdapterItem item, View convertView)
    {
        UserInfo userInfo =  KernelManager._GetObject().getUserInfo();
        head = convertView;

        if (userInfo.getUserId() > 0)
        {
            convertView.findViewById(R.id.ID_LAYOUT_NOLOGIN).setVisibility(View.GONE);
            convertView.findViewById(R.id.ID_LAYOUT_LOGINED).setVisibility(View.VISIBLE);
            if (userInfo.getAccount() != null)
            {
                TextView textName = (TextView) convertView.findViewById(R.id.ID_TXT_NAME);
                textName.setText(userInfo.getAccount());
                TextView mo = (TextView) head.findViewById(R.id.ID_TXT_MONEY);
                mo.setText("余额:" + userInfo.getMoney());
                mBalance = userInfo.getMoney();
                TextView jifen = (TextView) head.findViewById(R.id.ID_TXT_SCORE);
                jifen.setText("积分:" + userInfo.getScore());

            }
        }
        else
        {
            convertView.findViewById(R.id.ID_LAYOUT_NOLOGIN).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.ID_LAYOUT_LOGINED).setVisibility(View.GONE);
            convertView.findViewById(R.id.ID_BTN_LOGIN).setOnClickListener(this);
        }

    }
    /**
     * Fills a text row according to its sub type. All sub types share one row layout, and the
     * bottom splitter is hidden on every one of them. Labels come from literals or string
     * resources, and the right-hand hint comes from UserInfo wherever a count or amount applies.
     */
    private void showTextItem(IAdapterItem item, View convertView)
    {
        UserInfo userInfo =  KernelManager._GetObject().getUserInfo();
        convertView.findViewById(R.id.ID_VIEW_SPLITE_BOTTOM).setVisibility(View.GONE);

        if (SUB_VIEW_FINISH_ORDER == item.getViewSubType())
        {
            TextView txtInfo1 = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_1);
            txtInfo1.setText("上门保养订单");
            TextView txtHint = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_2);
            txtHint.setText(R.string.baoyang_chakan);
            txtHint.setTextColor(getResources().getColor(R.color.font_gray));
            txtHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.font_smaller));
        }
        else if (SUB_VIEW_MY_CAR == item.getViewSubType())
        {
            TextView txtInfo1 = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_1);
            txtInfo1.setText("邀请好友");
            // defaultCar can be null. The hint is then set to empty text so a recycled row does
            // not keep text from another row.
            CarInfo defaultCar = KernelManager._GetObject().getUserInfo().getDefaultCar();
            TextView txtHint = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_2);
            if (defaultCar != null)
            {
                txtHint.setText(defaultCar.getCarModelInfo());
            }
            else
            {
                txtHint.setText("");
            }
        }
        else if (SUB_VIEW_BAOYANG_QUAN == item.getViewSubType())
        {
            TextView txtInfo1 = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_1);
            txtInfo1.setText("代金券");
            // The dot marks a positive coupon price. At 0 or below, nothing is changed on this
            // call.
            if (userInfo.baoYangQuanPrice > 0)
            {
                txtInfo1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dot16, 0);
            }
        }
        else if (SUB_VIEW_WASH_FREE == item.getViewSubType())
        {
            TextView txtInfo1 = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_1);
            txtInfo1.setText(R.string.my_free_wash_card);
            TextView txtHint = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_2);
            // Card counts print with a unit suffix appended to the number, for example 2 becomes 2
            // followed by that suffix.
            txtHint.setText(userInfo.washFreeCardNum + "张");
            txtHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
        }
        else if (SUB_VIEW_WASH_ZHEKOU == item.getViewSubType())
        {
            TextView txtInfo1 = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_1);
            txtInfo1.setText(R.string.my_zhekou_wash_card);
            TextView txtHint = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_2);
            txtHint.setText(userInfo.washZheKouCardNum + "张");
            txtHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
        }
        else if (SUB_VIEW_WASH_RED_PACKET == item.getViewSubType())
        {
            TextView txtInfo1 = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_1);
            txtInfo1.setText(R.string.zhekou_7);
            TextView txtHint = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_2);
            // Formatted to two decimals in the default locale, so 12.5 shows as 12.50 followed by
            // the currency suffix.
            txtHint.setText(String.format("%.2f元", userInfo.washRedPacket));
            txtHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
        }
        else if (SUB_VIEW_XINGBAN_QUAN == item.getViewSubType())
        {
            TextView txtInfo1 = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_1);
            txtInfo1.setText("我的车辆");
            TextView txtHint = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_2);
            txtHint.setText("保养记录及检测报告");
        }else if (SUB_VIEW_UP_SERVICE == item.getViewSubType()){
            TextView txtInfo1 = (TextView)convertView.findViewById(R.id.ID_TXT_INFO_1);
            txtInfo1.setText("上门服务地址");
        }
    }
       /**
        * Login callback. It starts the user info and counter requests and rebinds the list at once
        * from whatever UserInfo holds now. Each reply then updates the screen again when it
        * arrives.
        */
       @Override
    public void onLoginSuccess() {

        UserInfo userInfo =  KernelManager._GetObject().getUserInfo();
        setLogined();
        HttpNum();
        ListView responseLv = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) responseLv.getAdapter();
        ObjectAdapterList listAdapter = (ObjectAdapterList)headerViewListAdapter.getWrappedAdapter();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * position counts the list's header rows too, so the item is read through the
     * HeaderViewListAdapter, which maps it onto the wrapped ObjectAdapterList. Checks go by view
     * type first and then by sub type. The login check is repeated in each branch that needs it;
     * the invite page and the three wash pages open without one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        ListView responseLv = (ListView) parent;
        HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) responseLv.getAdapter();
        ListItem listItem = (ListItem)headerViewListAdapter.getItem(position);
        UserInfo userInfo =  KernelManager._GetObject().getUserInfo();
        // Splitter and pending-order rows open the full order list
        if (ITEM_VIEW_SPLITE == listItem.getViewType() || ITEM_VIEW_USER_DAI == listItem.getViewType()) {
            if (userInfo.getUserId() <= 0) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentDynLogin.create(this,""))
                        .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                        .commit();
            }
            else {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentXingbanOrderList.create("全部"))
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();
            }
            return;
        }

        // Only text rows and the header reach this point, because splitter and counter rows
        // returned above. The header's sub type 0 matches no SUB_VIEW constant and falls through
        // to its own view-type branch below.
        if(SUB_VIEW_FINISH_ORDER == listItem.getViewSubType()) {
            if (userInfo.getUserId() <= 0) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentDynLogin.create(this,""))
                        .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                        .commit();
            }
            else {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentXingbanOrderList.create("全部"))
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();
            }
        }
        else if (SUB_VIEW_MY_CAR == listItem.getViewSubType()) {
            // Opens a web page fragment built from a fixed URL, a title and a third label. No
            // login is required.
            DiscoverWeb dw = new DiscoverWeb("http://www.carcare-app.example/Wap/OnSite/CuXiaoFenXiang.aspx?" +
                    "&AppSource=true", "邀请好友", "分享");
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, dw)
                    .addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment")
                    .commit();
        }
        else if ( listItem.getViewType() == ITEM_VIEW_USER_HEAD) {
            if (userInfo.getUserId() <= 0) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentDynLogin.create(this,""))
                        .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                        .commit();
            }
            else if (mBalance != null)
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentBalanc.create(this,mBalance.toString()))
                        .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                        .commit();
        }
        else if (SUB_VIEW_BAOYANG_QUAN== listItem.getViewSubType()) {
            if (userInfo.getUserId() <= 0) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentDynLogin.create(this,""))
                        .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                        .commit();
            }
            else
            {
                FragmentGiftCardList fgcl = new FragmentGiftCardList("");

                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, fgcl)
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();
            }

        }

        else if (SUB_VIEW_WASH_FREE == listItem.getViewSubType()) {
               // The wash pages are created with this fragment as their argument and open
               // regardless of login state.
               getFragmentManager()
                .beginTransaction()
                .add(R.id.container, FragmentWashFreeCards.create(this))
                .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                .commit();
        }

        else if (SUB_VIEW_WASH_RED_PACKET == listItem.getViewSubType())
        {
            {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container,FragmentRedPacketList.create(this))
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();
            }
        }
        else if (SUB_VIEW_WASH_ZHEKOU == listItem.getViewSubType()) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentWashZheKouCardList.create(this))
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();
        }
        else if (SUB_VIEW_UP_SERVICE == listItem.getViewSubType()){
            if (userInfo.getUserId() <= 0) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentDynLogin.create(this,""))
                        .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                        .commit();
            }
            else
            {
                AddressGuanLi ad = new AddressGuanLi(null);
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, ad)
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();

            }
        }

        else if (SUB_VIEW_XINGBAN_QUAN == listItem.getViewSubType()) {
            // This sub type's row is labelled as the car entry in showTextItem, so a logged-in tap
            // opens the car list here.
            if (userInfo.getUserId() <= 0) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, FragmentDynLogin.create(this,""))
                        .addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
                        .commit();
            }
            else
            {
                FragmentNewCarList fncal = new FragmentNewCarList("管理我的车辆");
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, fncal)
                        .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
                        .commit();

            }

        }
    }

    /**
     * Public entry for a refresh requested from outside. It does nothing for a logged-out user;
     * otherwise it runs the same path as a pull-down.
     */
    public void freshPage() {
        final UserInfo userInfo =  KernelManager._GetObject().getUserInfo();
        if (userInfo.getUserId() > 0) {
            onRefresh();
        }
    }

    /**
     * Refresh callback that re-syncs the screen with the shared UserInfo. When logged in, it
     * re-requests user info. When logged out, it disables pull-to-refresh and hides the three
     * badges, which HttpNum would otherwise leave showing the previous counts. In both cases it
     * rebinds the list and recolours the message icon from the current unread count.
     */
    @Override
    public void needRefresh() {
        final UserInfo userInfo =  KernelManager._GetObject().getUserInfo();
        XListView responseLv = (XListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        if(userInfo.getUserId() > 0)
        {
            setLogined();
            biaoji = true;
        }
        else
        {
            biaoji = false;
            responseLv.setPullRefreshEnable(false);
        }

        // biaoji mirrors the login state decided just above, so badges are hidden only on the
        // logged-out path.
        if (biaoji == false)
        {
            TextView txtQueRenView = (TextView) daiview.findViewById(R.id.ID_TXT_NUM_QUEREN);
            txtQueRenView.setVisibility(View.INVISIBLE);

            TextView txtXiaoFeiView = (TextView) daiview.findViewById(R.id.ID_TXT_NUM_XIAOFEI);
            txtXiaoFeiView.setVisibility(View.INVISIBLE);

            TextView txtPinLunView = (TextView) daiview.findViewById(R.id.ID_TXT_NUM_PINLUN);
            txtPinLunView.setVisibility(View.INVISIBLE);
        }


        HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) responseLv.getAdapter();
        ObjectAdapterList listAdapter = (ObjectAdapterList)headerViewListAdapter.getWrappedAdapter();
        listAdapter.notifyDataSetChanged();

        Button btnView = (Button) mRootView.findViewById(R.id.ID_BTN_RIGHT);
        if (userInfo.newMessageNum > 0)
        {
            btnView.setBackgroundResource(R.drawable.head_infor_red);
        }
        else
        {
            btnView.setBackgroundResource(R.drawable.head_infor);
        }
    }

    /**
     * Every row reports id 0, so rows are told apart by position only, and the id handed to
     * onItemClick carries no information.
     */
    @Override
    public long onAdapterItemId(int position, ObjectAdapterList adapter) {
        return 0;
    }

    /**
     * Passes the view type stored in each ListItem to the adapter, so recycled views stay within
     * their own type.
     */
    @Override
    public int onAdapterItemViewType(int position, ObjectAdapterList adapter) {
        ListItem listItem = (ListItem)adapter.getItem(position);
        return listItem.getViewType();
    }

    /**
     * Must equal the number of ITEM_VIEW constants, which run from 0 to 3.
     */
    @Override
    public int onAdapterViewTypeCount(ObjectAdapterList adapter) {
        return 4;
    }

    /**
     * Pull-down handler, also reached through freshPage. With a network available, it restarts the
     * counter request, hides the badges until that reply repaints them, and re-requests user info,
     * whose handlers end the spinner. Without a network, it stops the spinner at once.
     */
    @Override
    public void onRefresh() {
        final XListView responseLv = (XListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
        if(checkNetState(getActivity())) {
            HttpNum();
            TextView txtQueRenView = (TextView) daiview.findViewById(R.id.ID_TXT_NUM_QUEREN);
            txtQueRenView.setVisibility(View.INVISIBLE);

            TextView txtXiaoFeiView = (TextView) daiview.findViewById(R.id.ID_TXT_NUM_XIAOFEI);
            txtXiaoFeiView.setVisibility(View.INVISIBLE);

            TextView txtPinLunView = (TextView) daiview.findViewById(R.id.ID_TXT_NUM_PINLUN);
            txtPinLunView.setVisibility(View.INVISIBLE);

            mHttpClient.post(getActivity(), "https://internal.carcare-app.example/mobileV3/appjson.ashx", DataPackage.getUserInfoParam(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                    parseUserInfo(json);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    responseLv.stopRefresh();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    responseLv.stopRefresh();

                }
            });
        }
        else
        {
            responseLv.stopRefresh();
        }
    }

    /**
     * Empty because load-more is disabled in onCreateView.
     */
    @Override
    public void onLoadMore() {

    }
}
