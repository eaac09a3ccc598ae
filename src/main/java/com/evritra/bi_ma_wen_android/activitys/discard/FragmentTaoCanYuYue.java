/*
 * Shows the detail of one shop package and lets the user book it. onCreateView attaches an
 * AdapterList to the list view with this fragment as its IAdapterList, shows a progress dialog and
 * posts a detail request for the shop id and package id. On success, parseTaoCanDetail adds rows
 * to the adapter, fills mTaoCanDetail, writes the three price labels and enables the booking
 * button; on failure, networkError shows a toast. The booking button opens the order submit
 * fragment straight away for a logged-in user. Otherwise it opens a login fragment first, whose
 * onLoginSuccess callback then opens the same order fragment.
 */
package com.evritra.bi_ma_wen_android.activitys.discard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentTaoCanOrderSubmit;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDynLogin;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentLogin;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult.ListItem;
import com.evritra.bi_ma_wen_android.data.RequestResult.ProjectItem;
import com.evritra.bi_ma_wen_android.data.RequestResult.ShopTaoCanItem;
import com.evritra.bi_ma_wen_android.data.RequestResult.TaoCanDetail;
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

public class FragmentTaoCanYuYue extends BaseFragment implements OnClickListener, IAdapterList, OnDismissListener, FragmentLogin.ILoginSuccess {

    private ProgressDialog      mProgressDag;
    private String              mShopId;
    private ShopTaoCanItem      mShopTaoCan;
    /**
     * Starts empty and is filled only by DataParse.parseTaoCanDetail. Its prices feed the labels
     * and the order fragment, and its note feeds the note row.
     */
    private TaoCanDetail        mTaoCanDetail;
    private AsyncHttpClient     mHttpClient;

    /**
     * Sets the fields directly and also copies the package and shop id into the arguments, so
     * onCreateView can rebuild them on an instance whose fields were never set.
     */
    public static FragmentTaoCanYuYue create(ShopTaoCanItem shopTaoCan, String shopId) {
        FragmentTaoCanYuYue fragment = new FragmentTaoCanYuYue();
        fragment.mShopTaoCan = shopTaoCan;
        fragment.mShopId = shopId;
        fragment.mTaoCanDetail = new TaoCanDetail();
        Bundle args = new Bundle();
        args.putSerializable("shopTaoCan", shopTaoCan);
        args.putString("shopId", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // A null mShopTaoCan means the fields were not set by create, so they are restored from
        // the arguments with a fresh empty detail.
        if (mShopTaoCan == null && getArguments() != null) {
            mShopTaoCan = (ShopTaoCanItem) getArguments().getSerializable("shopTaoCan");
            mShopId = getArguments().getString("shopId");
            mTaoCanDetail = new TaoCanDetail();
        }
        View rootView = inflater.inflate(R.layout.fragment_yuyue_taocan, container, false);
        TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
        txtTitle.setText(mShopTaoCan.bmwTaoCanName);
        ListView listView = (ListView)rootView.findViewById(R.id.ID_LIST_VIEW);
        // This fragment is passed as the IAdapterList, and onItemChanged below builds the rows for
        // this adapter.
        AdapterList adapter = new AdapterList(this, 3);
        listView.setAdapter(adapter);
        mHttpClient = new AsyncHttpClient();
        mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getString(R.string.loading));
        mProgressDag.setOnDismissListener(this);
        // The dialog cannot be cancelled by the user, so the request ends only through its
        // callbacks or through onDestroyView.
        mProgressDag.setCancelable(false);
        mProgressDag.show();
        // The body comes from DataPackage.getTaoCanDetailParam with the shop id and package id,
        // and the response is handled on the callbacks below.
        mHttpClient.post(getActivity(), "http://app-server.example/mobileV3/appjson.ashx", DataPackage.getTaoCanDetailParam(mShopId, mShopTaoCan.bmwTaoCanId), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog is dismissed before parsing, which also fires onDismiss and cancels
                // any other requests on this client.
                mProgressDag.dismiss();
                parseTaoCanDetail(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mProgressDag.dismiss();
                // Both failure overloads, for a JSON error body or a plain-text one, report the
                // same code 100 through networkError.
                networkError(100);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
                mProgressDag.dismiss();
                networkError(100);
            }

        });
        rootView.findViewById(R.id.ID_BTN_YUYUE).setOnClickListener(this);
        return rootView;
    }

    /**
     * Cancelling here stops late callbacks from reaching parseTaoCanDetail, which reads getView()
     * and would find no view once it has been destroyed.
     */
    public void onDestroyView()
    {
        super.onDestroyView();
        mHttpClient.cancelAllRequests(true);
        mProgressDag.dismiss();
    }

    /**
     * Maps the code to text with KernelManager.getErrorMsg and shows it as a short toast. Any
     * exception is swallowed, so a failing report does not escape into the HTTP callback.
     */
    public void networkError(int error) {
        try {
            Toast.makeText(getActivity(),
                    KernelManager.getErrorMsg(getActivity(), error),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the loading dialog cancels the requests; any other dialog dismissed through this
        // listener is ignored.
        if (mProgressDag == dialog) {
            mHttpClient.cancelAllRequests(true);
        }
    }

    private void parseTaoCanDetail(JSONObject json) {
        View rootView = getView();
        ListView listView = (ListView)rootView.findViewById(R.id.ID_LIST_VIEW);
        AdapterList adapter = (AdapterList)listView.getAdapter();
        // This row, created with 1001, is added before DataParse.parseTaoCanDetail fills the
        // adapter. It is added even when parsing then fails.
        ListItem listItem = new ListItem(0, 1, 1001);
        adapter.addItem(listItem);
        // A positive return is an error code and is shown as a toast, leaving the button and
        // labels unchanged; zero or less counts as success.
        int error = DataParse.parseTaoCanDetail(json, adapter, mTaoCanDetail);
        if (error > 0) {
            networkError(error);
        } else {
            rootView.findViewById(R.id.ID_BTN_YUYUE).setEnabled(true);
            TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_BMW_PRICE);
            String tmpString = getString(R.string.bmw_price);
            // The label is followed by the price rounded to a whole number. For example, a price
            // of 199.6 gives the label plus "200", so the spans split at the label length.
            SpannableString spanString = new SpannableString(String.format("%s%.0f", tmpString, mTaoCanDetail.bmwMyPrice));
            // The label part, from 0 to the label length, is drawn smaller and white; the number
            // after it is drawn bold in font_yellow_60.
            spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(0xffffffff), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTitle.setText(spanString);

            // Same split as above, but here the label is gray and the number bold white.
            TextView txtPrice4s = (TextView)rootView.findViewById(R.id.ID_TXT_4S_PRICE);
            tmpString = getString(R.string.s4_price);
            SpannableString price4sText = new SpannableString(String.format("%s%.0f", tmpString, mTaoCanDetail.bmw4sPrice));
            price4sText.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price4sText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price4sText.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), price4sText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price4sText.setSpan(new ForegroundColorSpan(0xffffffff), tmpString.length(), price4sText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtPrice4s.setText(price4sText);

            // Same layout as the 4S price, using the saved amount.
            TextView txtSavePrice = (TextView)rootView.findViewById(R.id.ID_TXT_SAVE_PRICE);
            tmpString = getString(R.string.save_price);
            SpannableString savePriceText = new SpannableString(String.format("%s%.0f", tmpString, mTaoCanDetail.bmwSavedPrice));
            savePriceText.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            savePriceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            savePriceText.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), savePriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            savePriceText.setSpan(new ForegroundColorSpan(0xffffffff), tmpString.length(), savePriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtSavePrice.setText(savePriceText);
            // The note row is added only for a non-null, non-empty note, since setIdentifyIdItem
            // prints the note text for it.
            if (null != mTaoCanDetail.bmwNote && mTaoCanDetail.bmwNote.length() > 0) {
                ListItem listItem1 = new ListItem(0, 1, 1002);
                adapter.addItem(listItem1);
            }
            ListItem listItem2 = new ListItem(0, 2, 0);
            adapter.addItem(listItem2);
            // The rows were added after the adapter was attached, so the list is told to redraw
            // them.
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View view) {
        if (R.id.ID_BTN_YUYUE == view.getId()) {
            UserInfo myInfo = KernelManager._GetObject().getUserInfo();
            // A user id of zero or less is treated as not logged in. The login fragment gets this
            // fragment as its callback, and onLoginSuccess continues the booking.
            if (myInfo.getUserId() <= 0) {
                getFragmentManager().beginTransaction().add(R.id.container, FragmentDynLogin.create(this, "")).addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment").commit();
            } else {
                // The order fragment receives the price parsed into mTaoCanDetail, not a value
                // from the list rows.
                getFragmentManager().beginTransaction().add(R.id.container, FragmentTaoCanOrderSubmit.create(mShopId, mShopTaoCan.bmwTaoCanId, mTaoCanDetail.bmwMyPrice)).addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
            }
        }
    }

    @Override
    public View onItemChanged(int position, View convertView, ViewGroup parent) {
        ListView listView = (ListView)parent;
        AdapterList adapter = (AdapterList) listView.getAdapter();
        IAdapterItem item = adapter.getItem(position);
        // View type 0 builds a project row, 1 a one-line text row and 2 the info row; any other
        // type returns null.
        return item.getViewType() == 0 ? setProjectItem(convertView, item)
                : (1 == item.getViewType() ? setIdentifyIdItem(convertView, item)
                : (2 == item.getViewType() ? setInfoItem(convertView, item) : null ));
    }

    private View setInfoItem(View convertView, IAdapterItem item) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The info row has no data to bind, so a recycled view is returned as is.
        return convertView == null ? inflater.inflate(R.layout.item_yuyue_info, null, false)
                : convertView;
    }

    private View setProjectItem(View convertView, IAdapterItem item) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_project, null, false);
        }
        // Rows of view type 0 are expected to be ProjectItem instances; any other class fails this
        // cast.
        ProjectItem projectItem = (ProjectItem)item;
        TextView txtView = (TextView)convertView.findViewById(R.id.ID_TXT_PROJECT);
        txtView.setText(projectItem.bmwName);
        TextView txtDesc = (TextView)convertView.findViewById(R.id.ID_TXT_DESC);
        txtDesc.setText(projectItem.bmwDesc);
        TextView txtPrice = (TextView)convertView.findViewById(R.id.ID_TXT_PRICE);
        // For example, a price of 88.0 gives "￥88 ". Index 0 is the currency sign, drawn smaller
        // and gray; from index 1 to the end, including the trailing space, the text is bold
        // font_yellow_60.
        SpannableString spanString = new SpannableString(String.format("￥%.0f ", projectItem.bmwPrice));
        spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtPrice.setText(spanString);
        return convertView;
    }

    private View setIdentifyIdItem(View convertView, IAdapterItem item) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_list_one_text, null, false);
            // Keeps the layout's original text colours on the view, so a recycled view that showed
            // the yellow 1001 row can get them back for a 1002 row.
            convertView.setTag(R.id.ID_TXT_INFO, ((TextView)convertView.findViewById(R.id.ID_TXT_INFO)).getTextColors());
        }
        TextView txtView = (TextView)convertView.findViewById(R.id.ID_TXT_INFO);
        if (1001 == item.getViewSubType()) {
            txtView.setText(R.string.menshi_jia);
            txtView.setTextColor(getResources().getColor(R.color.font_yellow));
        } else if (1002 == item.getViewSubType()) {
            txtView.setText(String.format("%s：%s", getString(R.string.note), mTaoCanDetail.bmwNote));
            // Restores the colours saved at inflation, undoing any yellow set earlier by the 1001
            // branch.
            txtView.setTextColor((ColorStateList)convertView.getTag(R.id.ID_TXT_INFO));
        }
        return convertView;
    }

    @Override
    public void onLoginSuccess() {
        // Posting to the view's queue runs the transaction on a later pass of the UI thread, not
        // inside the login callback itself.
        getView().post(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().beginTransaction().add(R.id.container, FragmentTaoCanOrderSubmit.create(mShopId, mShopTaoCan.bmwTaoCanId, mTaoCanDetail.bmwMyPrice)).addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
            }
        });
    }
}
