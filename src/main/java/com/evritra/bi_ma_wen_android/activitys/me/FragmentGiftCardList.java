/*
 * Lists the logged-in user's maintenance vouchers, lets the user redeem a voucher code, and in
 * selection mode lets them pick one usable voucher or none. onCreateView shows a modal progress
 * dialog and posts a list request. The JSON reply goes to parseBYGiftCardList, which fills a
 * HongbaolistAdapter through DataParse and binds it to the list. Redeeming posts the entered code,
 * and parseQuanInfo shows the result in FragmentTiSshi; on success the handler rebuilds the
 * adapter and requests the list again. The chosen voucher, or null, reaches the caller through
 * DaijinQuanChanged and IRefreshCallback before the fragment pops itself off the back stack.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.common.ObjectAdapterList;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.kernel.XingbanDataPackage;
import com.evritra.bi_ma_wen_android.listener.IAdapterObjectList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 代金卷
public class FragmentGiftCardList extends BaseFragment implements IAdapterObjectList, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {

    /**
     * Non-cancelable loading dialog; its dismissal also cancels every request on mHttpClient
     * through onDismiss, and each request callback dismisses it.
     */
    private ProgressDialog mProgressDag;

    /**
     * Replaced by a new client each time the list is requested; the redeem request in takeQuan
     * reuses whichever client is current.
     */
    private AsyncHttpClient mHttpClient;

    private View rootView;
    private RequestResult.XingbanCard mQuanInfo;
    private IRefreshCallback callback;
    private HongbaolistAdapter adapter;
    private ListView rpListView;
    /**
     * Voucher category sent with the list and redeem requests; an empty value becomes "0" in
     * onCreateView and "-1" before a reload in the handler.
     */
    private String baoType = "";
    /**
     * True in selection mode, which enables row clicks, the "no voucher" button and the group
     * headers; only the String constructor sets it false.
     */
    private Boolean galf = true;
    /**
     * Together with the next two flags, a one-shot marker: while it is true, the next row of its
     * group shows the group header and then clears it. parseBYGiftCardList resets all three to
     * true before binding a new adapter.
     */
    private Boolean yshiyong = true;
    private Boolean yguoqi = true;
    private Boolean wshiyong = true;



    /**
     * Receives the picked voucher, or null when the user chooses not to use one; it may be null,
     * and every call site checks for that.
     */
    DaijinQuanChanged daijinquan;

    /**
     * Callback through which the caller learns which voucher was chosen.
     */
    public static interface DaijinQuanChanged {
        public void onDaijinQuanChanged(RequestResult.GiftCardItem cc);
    }

    public FragmentGiftCardList() {
    }

    /**
     * Builds the display-only variant: galf becomes false, so rows are not clickable and the
     * selection button and headers are hidden. The argument is not read.
     */
    public FragmentGiftCardList(String ss) {
        this.galf = false;
    }

    /**
     * Uses the no-argument constructor, so the result is in selection mode; only baotype, the
     * listener and the refresh callback are kept.
     */
    public static FragmentGiftCardList create(IRefreshCallback call, String ss, String baotype, CarInfo mCInfo, DaijinQuanChanged daijinquan) {
        //in ->载入参数
        FragmentGiftCardList fragment = new FragmentGiftCardList();
        fragment.baoType = baotype;
        fragment.daijinquan = daijinquan;
        fragment.callback = call;
        return fragment;
    }

    public void setCareType(String careType) {
        baoType = careType;
    }

    /**
     * Selection-mode instance with no voucher category, so the list request sends "0".
     */
    public static FragmentGiftCardList create(IRefreshCallback call, DaijinQuanChanged daijinquan) {
        FragmentGiftCardList fragment = new FragmentGiftCardList();
        fragment.callback = call;
        fragment.daijinquan = daijinquan;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gift_card_listview, container, false);
        // The redeem button only acts when checkNetState reports a usable network; the empty-code
        // check happens inside takeQuan.
        rootView.findViewById(R.id.bt_dh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNetState(getActivity())) {
                    takeQuan();
                }
            }
        });
        rootView.findViewById(R.id.ll_kdaijin).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_kdaijin).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.viewvieww).setVisibility(View.GONE);

        final Button bt = (Button) rootView.findViewById(R.id.bt_pingjia);
        bt.setText("本次不使用代金券");
        // Choosing "no voucher" passes null to the listener and asks the caller to refresh before
        // leaving, so a voucher chosen earlier is cleared.
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (daijinquan != null) {
                    daijinquan.onDaijinQuanChanged(null);
                }
                if (callback != null) {
                    callback.needRefresh();
                }
                getFragmentManager().popBackStack();
            }
        });
        rpListView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
        // Row clicks are wired only in selection mode, so a display-only list never calls
        // onItemClick.
        if (galf) {
            rpListView.setOnItemClickListener(this);
        }

        // The dialog is shown before the request is posted and is dismissed in every callback
        // path.
        mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getActivity().getString(R.string.loading));
        mProgressDag.setOnDismissListener(this);
        mProgressDag.setCancelable(false);
        mProgressDag.show();
        TextView txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
        // The header view that was hidden a few lines above is shown again here in selection mode.
        if (galf) {
            rootView.findViewById(R.id.viewvieww).setVisibility(View.VISIBLE);
            bt.setVisibility(View.VISIBLE);
            txtTitle.setText("可使用代金券");
        } else {
            txtTitle.setText(R.string.baoyang_daijin_quan);
            bt.setVisibility(View.GONE);
        }
        // An unset category is sent as "0" on first load.
        if (baoType.equals("")) {
            baoType = "0";
        }
        System.out.println("后期加的代金券  保养类型" + baoType);
        mHttpClient = new AsyncHttpClient();
        // Request code 160002 with the category goes through DataPackage's logged-in parameters;
        // any failure only updates the empty-list placeholder through networkError.
        mHttpClient.post(getActivity(),
                "https://internal.carcare.example/mobileV3/appjson.ashx",
                DataPackage.getLoginedRequestParam(160002, baoType),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        mProgressDag.dismiss();
                        System.out.println("代金券页面返回的response_____________" + response);
                        parseBYGiftCardList(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        mProgressDag.dismiss();
                        networkError(100, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mProgressDag.dismiss();
                        networkError(100, null);
                    }
                });
        return rootView;
    }

    @Override
    public View onItemChanged(int position, View convertView, ViewGroup parent, ObjectAdapterList adapter) {
        // Row builder for ObjectAdapterList. It sorts rows into expired, unused and used groups,
        // and the one-shot flags put a header on the first row of each group.
        RequestResult.GiftCardItem cardItem = (RequestResult.GiftCardItem)adapter.getItem(position);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_by_daijin_quan, null, false);
        TextView dj_zhishi = (TextView) view.findViewById(R.id.dj_zhishi);
        TextView syzt = (TextView) view.findViewById(R.id.ID_TXT_USE_NOTE);
        // State 0 is split by status text: "已过期" (expired) rows get gray text, and any other
        // status gets blue text.
        if (cardItem.bmwState == 0) {
            TextView txtView = (TextView)view.findViewById(R.id.ID_TXT_STATE);
            if (cardItem.zhuantai.equals("已过期")) {
                if (yguoqi) {
                    dj_zhishi.setVisibility(View.VISIBLE);
                    dj_zhishi.setText("已过期");
                    yguoqi = false;
                }
                txtView.setText(cardItem.zhuantai);
                txtView.setTextColor(getResources().getColor(R.color.backgroud_gray));
            } else {
                if (wshiyong) {
                    dj_zhishi.setVisibility(View.VISIBLE);

                    dj_zhishi.setText("未使用");
                    wshiyong = false;
                }
                txtView.setText(cardItem.zhuantai);
                txtView.setTextColor(getResources().getColor(R.color.font_blue));
            }
            TextView  textView = (TextView)view.findViewById(R.id.ID_TXT_PRICE);
            textView.setText("￥" + cardItem.jiaGe);
        } else if (1 == cardItem.bmwState) {
            if (yshiyong) {
                dj_zhishi.setVisibility(View.VISIBLE);
                dj_zhishi.setText("已使用");
                yshiyong = false;
            }
            TextView txtView = (TextView)view.findViewById(R.id.ID_TXT_STATE);
            txtView.setText(R.string.red_packet_1);
            txtView.setTextColor(getResources().getColor(R.color.font_gray));
            TextView  textView = (TextView)view.findViewById(R.id.ID_TXT_PRICE);
            textView.setText("￥" + cardItem.jiaGe);
        } else {
            if (yshiyong) {
                dj_zhishi.setVisibility(View.VISIBLE);
                dj_zhishi.setText("已使用");
                yshiyong = false;
            }
            TextView txtView = (TextView)view.findViewById(R.id.ID_TXT_STATE);
            txtView.setText(R.string.red_packet_3);
            txtView.setTextColor(getResources().getColor(R.color.font_gray));
            TextView  textView = (TextView)view.findViewById(R.id.ID_TXT_PRICE);
            // Rows in this branch show the price without the "￥" prefix that the other two
            // branches add.
            textView.setText(cardItem.jiaGe);
        }
        TextView txtView = (TextView)view.findViewById(R.id.ID_TXT_DATE);
        txtView.setText("有效期：" + cardItem.quanDate);
        // 使用说明
        syzt.setText(cardItem.bmwUseCondition);
        System.out.println("youxiangqi 有效期"+cardItem.quanDate);
        return view;
    }

    // 解析代金券列表
    private void parseBYGiftCardList(JSONObject json) {
        // A missing "hongbao_list" array is treated as empty, so the toast path handles both
        // cases.
        JSONArray jsonArray = json.optJSONArray("hongbao_list");
        if (jsonArray == null) jsonArray = new JSONArray();
        System.out.println("看看有多少个保养代金券" + jsonArray.length());
        // With no vouchers only a toast is shown; the adapter and placeholder are left as they
        // were.
        if (jsonArray.length() == 0) {
            Toast.makeText(getActivity(), " 没有保养代金券 ! ", Toast.LENGTH_LONG).show();
        } else {
            View rootView = getView();
            ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
            // Resetting the flags lets the header logic in getView start over for the new adapter.
            wshiyong = true;
            yguoqi = true;
            yshiyong = true;
            adapter = new HongbaolistAdapter();
            try {
                // DataParse fills the adapter through its add methods, and any parse exception
                // falls back to networkError, which decides the placeholder from whatever adapter
                // the list already holds.
                DataParse.parseBaoYangGiftCardList(json, adapter);
                rpListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The empty placeholder is decided from the parsed count, so a non-empty array
                // that yields no items still shows it.
                if (adapter.getCount() == 0) {
                    rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.GONE);
                }

            } catch (KernelException e) {
                networkError(101, e.getMessage());
            } catch (JSONException e) {
                networkError(101, "");
            }
        }
    }
    /**
     * Shows the empty placeholder when the list has no adapter or no rows, and hides it otherwise.
     * An exception, such as getView returning null after the view is gone, is swallowed.
     */
    public void networkError(int error, String message) {
        try {
            View rootView = getView();
            ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null || adapter.getCount() == 0) {
                rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Redeems the code typed in et_daijin for the current user and category. An empty string only
     * shows a toast, and no request is sent.
     */
    private void takeQuan() {
        EditText editText = (EditText)rootView.findViewById(R.id.et_daijin);
        String quanNo = editText.getText().toString();
        if (quanNo.length() == 0) {
            Toast.makeText(getActivity(), R.string.quan_null, Toast.LENGTH_SHORT).show();
        } else {
            UserInfo myInfo = KernelManager._GetObject().getUserInfo();
            // The reply goes to parseQuanInfo, which shows a message for every outcome, including
            // failures reported inside the JSON.
            mHttpClient.post(getActivity(),
                    "https://internal.carcare.example/mobileV3/appjson.ashx",
                    XingbanDataPackage.takeQuan(myInfo.getUserName(), quanNo,baoType),
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            mProgressDag.dismiss();
                            parseQuanInfo(response);
                            System.out.println("duihuan代金券防护iu____"+response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            mProgressDag.dismiss();
                            networkError( 100, null);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            mProgressDag.dismiss();
                            networkError( 100, null);
                        }
                    }); }
    }

    /**
     * Message 0, sent after a successful redemption, rebuilds the list with a fresh adapter and
     * client and reloads it, so the new voucher appears.
     */
    Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                ListView rpListView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
                adapter = new HongbaolistAdapter();
                rpListView.setAdapter(adapter);
                // Unlike onCreateView, row clicks are enabled here whenever a listener exists,
                // whatever the value of galf.
                if (daijinquan != null) {
                    rpListView.setOnItemClickListener(FragmentGiftCardList.this);
                }
                mProgressDag = new ProgressDialog(getActivity());
                mProgressDag.setMessage(getActivity().getString(R.string.loading));
                mProgressDag.setOnDismissListener(FragmentGiftCardList.this);
                mProgressDag.setCancelable(false);
                mProgressDag.show();
                TextView txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
                txtTitle.setText(R.string.baoyang_daijin_quan);
                // Here an empty category becomes "-1" rather than the "0" used on first load.
                if (baoType.equals("")) {
                    baoType = "-1";
                }
                System.out.println("请求前打印   kankan保养类型是什么" + baoType);
                mHttpClient = new AsyncHttpClient();
                // The same list request as onCreateView; its reply also goes through
                // parseBYGiftCardList, which resets the header flags.
                mHttpClient.post(getActivity(),
                        "https://internal.carcare.example/mobileV3/appjson.ashx",
                        DataPackage.getLoginedRequestParam(160002, baoType),
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                mProgressDag.dismiss();
                                parseBYGiftCardList(response);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                mProgressDag.dismiss();
                                networkError(100, null);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                mProgressDag.dismiss();
                                networkError(100, null);
                            }

                        });
            }
        }


    };

    /**
     * Maps the reply's "error" code to a user message and pushes FragmentTiSshi to show it.
     * Because optInt returns 0 when the key is missing, such a reply counts as success.
     */
    private void parseQuanInfo(JSONObject json) {
        int error = json.optInt("error");
        Map<String, String> map = new HashMap<String, String>();
        map.put("0", "优惠券兑换成功，请查看");
        map.put("1001", "未知错误");
        map.put("1002", "接口验证错误");
        map.put("140701", "券编号不能为空");
        map.put("140702", "兑换券已存在");
        map.put("140703", "券编号不存在");
        map.put("140704", "该券已不能使用");
        map.put("140705", "该券已被激活");
        map.put("140706", "添加兑换券失败");
        map.put("140707", "用户id为空，请登陆后再兑换");
        map.put("140708", "用户手机号码为空");
        // Unknown codes fall back to the "1001" message; for example, error 5 has no key "5" and
        // shows "未知错误", while 140703 shows its own text.
        FragmentTiSshi fts = new FragmentTiSshi(map.containsKey(error+"") ? map.get(error+"") : map.get("1001"));
        getFragmentManager().beginTransaction().add(R.id.container, fts).addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
        // Only code 0 triggers the reload.
        if (error == 0) {
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Any dismissal, including the one at the start of each callback, cancels all requests still
     * running on the current client.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mHttpClient.cancelAllRequests(true);
    }

    /**
     * Dismissing the dialog and cancelling requests keeps late callbacks from touching a destroyed
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mProgressDag.dismiss();
        mHttpClient.cancelAllRequests(true);
    }
    /**
     * ObjectAdapterList hooks: one row type, and every item reports id 0.
     */
    @Override
    public int onAdapterViewTypeCount(ObjectAdapterList adapter) {
        return 1;
    }
    @Override
    public int onAdapterItemViewType(int position, ObjectAdapterList adapter) {
        return 0;

    }
    @Override
    public long onAdapterItemId(int position, ObjectAdapterList adapter) {
        return 0;
    }
    /**
     * Only vouchers in state 0 can be picked. The listener gets the item, a toast names its price,
     * and the fragment pops itself; other states only show a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RequestResult.GiftCardItem cardItem = adapter.mDatas.get(position);
        // The item is read from mDatas of the outer adapter field, which is the adapter currently
        // bound to the list.
        if (0 == cardItem.bmwState) {
            if (daijinquan != null) {
                daijinquan.onDaijinQuanChanged(cardItem);
            }

            Toast.makeText(getActivity(), "已选择" + cardItem.jiaGe + "代金券", Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack();
        }else{
            Toast.makeText(getActivity(), "此代金券不可用，请选择可用代金券，谢谢！", Toast.LENGTH_LONG).show();
        }

    }



    /**
     * Holds the voucher items in mDatas and inflates a new row view for each position, with no
     * view reuse. Group headers depend on the outer fragment's one-shot flags.
     */
    public class HongbaolistAdapter extends BaseAdapter {
        public List<RequestResult.GiftCardItem> mDatas = new ArrayList<RequestResult.GiftCardItem>();
        /**
         * pos and bos remember the positions that first took the "unusable" and "usable" headers,
         * so a later getView for the same position shows its header again.
         */
        int pos;
        int bos;
        int cos;
        public List<RequestResult.GiftCardItem> huan = null;
        public void addItem(RequestResult.GiftCardItem item) {

            mDatas.add(item);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Always returns null; getView and onItemClick read items directly from mDatas instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_by_daijin_quan, null, false);

            // Reads from the outer adapter field, not this instance, so it assumes this adapter is
            // the one stored there.
            RequestResult.GiftCardItem cardItem = adapter.mDatas.get(position);
            TextView dn = (TextView) view.findViewById(R.id.daijin_name);
            TextView dj_zhishi = (TextView) view.findViewById(R.id.dj_zhishi);
            TextView syzt = (TextView) view.findViewById(R.id.ID_TXT_USE_NOTE);
            TextView txtView = (TextView) view.findViewById(R.id.ID_TXT_STATE);
            // Usable rows start green here, then take blue a few lines below.
            if (cardItem.bmwState == 0) {
                txtView.setTextColor(getResources().getColor(R.color.font_green));
            }
            if (cardItem.bmwState == 0) { // 判断是可用还是不可用

                // Flag set: the first usable row claims the header and records its position in
                // bos. Example: for states [0,0,1], position 0 sets bos=0 and shows "可用代金券".
                if (wshiyong) {
                    dj_zhishi.setVisibility(View.VISIBLE);

                    dj_zhishi.setText("可用代金券");
                    bos = position;
                    wshiyong = false;
                    dn.setTextColor(getResources().getColor(R.color.font_black));
                }
                // After the flag is cleared, the header is made visible again only for the row
                // whose position equals bos; other rows just get the text.
                if (wshiyong != true) {
                    if (bos == position) {
                        dj_zhishi.setVisibility(View.VISIBLE);
                    }
                    dj_zhishi.setText("可用代金券");
                    dn.setTextColor(getResources().getColor(R.color.font_black));
                }

                // In display-only mode every header is hidden, whatever the flags decided.
                if (galf != true) {
                    dj_zhishi.setVisibility(View.GONE);
                }

                txtView.setText(cardItem.zhuantai);
                txtView.setTextColor(getResources().getColor(R.color.font_blue));
                TextView textView = (TextView) view.findViewById(R.id.ID_TXT_PRICE);
                textView.setTextColor(getResources().getColor(R.color.font_yellow_60));
                textView.setText("￥" + cardItem.jiaGe);
            } else {
                // The same one-shot logic for rows not in state 0, using pos; in the example
                // above, position 2 becomes pos and shows "不可用代金券".
                if (yguoqi) {
                    dj_zhishi.setVisibility(View.VISIBLE);
                    dj_zhishi.setText("不可用代金券");
                    pos = position;
                    yguoqi = false;
                    dn.setTextColor(getResources().getColor(R.color.font_gray));
                }
                if (yguoqi != true) {
                    if (position == pos) {
                        dj_zhishi.setVisibility(View.VISIBLE);

                        dj_zhishi.setText("不可用代金券");
                        dn.setTextColor(getResources().getColor(R.color.font_gray));
                    }

                }

                dn.setTextColor(getResources().getColor(R.color.font_gray));

                if (galf != true) {
                    dj_zhishi.setVisibility(View.GONE);
                }

                txtView.setText(cardItem.zhuantai);
                txtView.setTextColor(getResources().getColor(R.color.font_gray));
                TextView textView = (TextView) view.findViewById(R.id.ID_TXT_PRICE);
                textView.setTextColor(getResources().getColor(R.color.font_gray));
                textView.setText("￥" + cardItem.jiaGe);
            }

            TextView txtView1 = (TextView) view.findViewById(R.id.ID_TXT_DATE);
            txtView1.setText("有效期：" + cardItem.quanDate);
            // 使用说明
            syzt.setText(cardItem.bmwUseCondition);
            System.out.println("youxiangqi 有效期" + cardItem.quanDate);
            // When the condition is "无", the note gets a "使用条件：" prefix; other conditions keep the
            // raw text set above.
            if (cardItem.bmwUseCondition.equals("无")) {
                TextView textView = (TextView) view.findViewById(R.id.ID_TXT_USE_NOTE);
                textView.setText("使用条件：" + cardItem.bmwUseCondition);
            }
            dn.setText(cardItem.hongbao_name);

            return view;

        }


        /**
         * Replaces the list reference itself rather than copying it, so changes to the caller's
         * list show through.
         */
        public void setDataList(List<RequestResult.GiftCardItem> dataList) {
            mDatas = dataList;

        }

        public final List<RequestResult.GiftCardItem> getDataList() {
            return mDatas;
        }

        public void addItem(int nIndex, RequestResult.GiftCardItem item) {
            mDatas.add(nIndex, item);
        }

        public void addList(List<RequestResult.GiftCardItem> list) {
            mDatas.addAll(list);
        }

        public void removeAll() {
            mDatas.clear();
        }

        public void removeItem(int nIndex) {
            mDatas.remove(nIndex);

        }

        public void removeItem(RequestResult.GiftCardItem item) {
            mDatas.remove(item);
        }

    }
}
