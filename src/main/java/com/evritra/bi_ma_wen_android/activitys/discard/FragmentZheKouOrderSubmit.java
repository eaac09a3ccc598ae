/*
 * Builds the screen for buying a number of discount cards for one wash item. onCreateView fills in
 * the shop, car type and per-card price, starts a POST that fetches shop data for the item's
 * ticket, and shows a loading dialog that cannot be cancelled. The request callbacks dismiss that
 * dialog, then either parse the reply into mCommercialTenant or show an error toast. The plus and
 * minus buttons keep the count in ID_BUY_NUM between 1 and the item's maxCount and redraw the
 * total. create must be used so that mWashItem is set before the view is built.
 */
package com.evritra.bi_ma_wen_android.activitys.discard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentZheKouOrderSubmit extends BaseFragment implements View.OnClickListener,DialogInterface.OnDismissListener{

    /**
     * Set only by create and read for the shop name, price, ticket id and maxCount; it is kept in
     * a field, not in the fragment arguments.
     */
    private RequestResult.WashItem mWashItem;
    private RequestResult.BuyZheKouCard mZheKouSubmitRequest;
    private AsyncHttpClient mHttpClient;
    /**
     * Created empty in onCreateView; networkError reads its bmwBuytimes for error code 90006.
     */
    private RequestResult.BuyZheKouResult mBuyZheKouResult;
    /**
     * Car type code passed to KernelManager.getCarType to label the car-type line.
     */
    private int mCarType;
    /**
     * Shown at the end of onCreateView and dismissed by each of the three request callbacks and by
     * onDestroyView.
     */
    private ProgressDialog mProgressDag;

    /**
     * Filled by parseCommercialTenant once the request succeeds and its reply parses.
     */
    private RequestResult.CommercialTenant mCommercialTenant;
    private final static String TAG = "FragmentZheKouOrderSubmit";

    public static FragmentZheKouOrderSubmit create(RequestResult.WashItem item, int carType) {

        Log.i(TAG, "create");
        FragmentZheKouOrderSubmit fragment = new FragmentZheKouOrderSubmit();
        fragment.mWashItem = item;
        fragment.mCarType = carType;
        return fragment;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_zhekou_submit_order, container, false);
        TextView txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
        txtTitle.setText(getString(R.string.zhekou_30));
        // The client is created before getCommercialTenant because that call posts through it;
        // onDestroyView later cancels its requests.
        mHttpClient = new AsyncHttpClient();
        // Starts the request early; its callbacks dismiss mProgressDag, which is only assigned
        // further down, so they rely on running after this method returns.
        getCommercialTenant();
        mBuyZheKouResult = new RequestResult.BuyZheKouResult();

        Log.i(TAG, "onCreateViewstart");
        //商家名
        TextView txtView = (TextView) rootView.findViewById(R.id.ID_CAR_SHOP_NAME);
        txtView.setText(mWashItem.shopInfo.bmwShopName);

        //车型信息
        txtView = (TextView) rootView.findViewById(R.id.ID_CAR_TYPE);
        txtView.setText(String.format("%s%s", KernelManager.getCarType(mCarType),getString(R.string.zhekou_xiche_vip_money)));

        //原件
        txtView = (TextView) rootView.findViewById(R.id.ID_OLD_SCORE);
        // The price per card is bmwPrice minus 5, shown with no decimals: a bmwPrice of 30 shows
        // the sign followed by 25. The spans make the leading sign smaller and gray and give the
        // digits normal style.
        SpannableString spanString = new SpannableString(
                String.format("\uffe5%.0f", mWashItem.bmwPrice - 5.0));
        spanString.setSpan(new AbsoluteSizeSpan(
                getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanString.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.font_gray)), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.NORMAL), 1, spanString
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtView.setText(spanString);

        //支付信息
        txtView = (TextView) rootView.findViewById(R.id.ID_ALL_MONTY);


        // The total starts at one card, so it equals the per-card price above.
        spanString = new SpannableString(String.format("\uffe5%.0f", mWashItem.bmwPrice - 5.0));
        spanString.setSpan(new AbsoluteSizeSpan(
                getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.font_gray)), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.NORMAL), 1, spanString
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtView.setText(spanString);


        EditText editView = (EditText) rootView.findViewById(R.id.ID_BUY_NUM);
        // The count field starts from a string resource; the plus and minus handlers parse it back
        // with string2Int.
        editView.setText(R.string.zhekou_19);



        rootView.findViewById(R.id.ID_JIA).setOnClickListener(this);
        rootView.findViewById(R.id.ID_JIAN).setOnClickListener(this);
        rootView.findViewById(R.id.ID_BTN_SUBMIT).setOnClickListener(this);

        mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getActivity().getString(R.string.loading));
        mProgressDag.setOnDismissListener(this);
        mProgressDag.setCancelable(false);
        // Because it cannot be cancelled, it stays up until a request callback or onDestroyView
        // dismisses it.
        mProgressDag.show();

        return rootView;
    }

    /**
     * Posts the ticket payload built by DataPackage.affirmZheKouCard and routes the JSON reply to
     * parseCommercialTenant; both failure overloads, for a JSON or a plain-text error body, show
     * error code 100.
     */
    private void getCommercialTenant(){
        mHttpClient.post(getActivity(),
                "http://service.example/mobileV3/appjson.ashx", DataPackage.affirmZheKouCard(mWashItem.ticketId),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        mProgressDag.dismiss();
                        parseCommercialTenant(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        mProgressDag.dismiss();
                        networkError(100);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        mProgressDag.dismiss();
                        networkError(100);
                    }
                });
    }

    /**
     * A KernelException from parsing leaves mCommercialTenant unchanged and shows a toast for its
     * error code.
     */
    private void parseCommercialTenant(JSONObject json){
        try {
            mCommercialTenant = DataParse.parseAffirmZheKouCard(json);
        } catch (KernelException e) {
            networkError(e.getErrCode());
        }
    }

    /**
     * Branches on the clicked view's id; each branch looks up its views in the fragment's root
     * view.
     */
    @Override
    public void onClick(View v) {
        View rootView = this.getView();
        if (v.getId() == R.id.ID_JIA) {
            Log.i(TAG, "onClickID_JIA");
            EditText editView = (EditText) rootView.findViewById(R.id.ID_BUY_NUM);
            Button buttonJian = (Button) rootView.findViewById(R.id.ID_JIAN);

            // Reads the current count through string2Int, with 1 as its second argument.
            int buyNum = KernelManager.string2Int(editView.getText().toString(), 1);
            // Any plus click re-enables the minus button.
            buttonJian.setEnabled(true);
            // At maxCount the plus button disables itself and the count stays the same; below it
            // the count rises by one. With maxCount 3, a click at 2 gives 3 with the button still
            // enabled, and the next click only disables it.
            if(buyNum>=mWashItem.maxCount){
                v.setEnabled(false);
            }
            else{
                buyNum += 1;
            }
            editView.setText(String.format("%d",buyNum));
            TextView txtView = (TextView) rootView
                    .findViewById(R.id.ID_ALL_MONTY);
            // The total is the per-card price times the count: bmwPrice 30 and a count of 3 give
            // 25 times 3, shown as 75.
            SpannableString spanString = new SpannableString(String.format("\uffe5%.0f", (mWashItem.bmwPrice-5.0)
                    * buyNum));
            spanString.setSpan(new AbsoluteSizeSpan(
                    getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanString.setSpan(new ForegroundColorSpan(getResources()
                    .getColor(R.color.font_gray)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new StyleSpan(Typeface.NORMAL), 1, spanString
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtView.setText(spanString);
        } else if (v.getId() == R.id.ID_JIAN) {
            Log.i(TAG, "onClickID_JIAN");
            Button btnView = (Button) rootView.findViewById(R.id.ID_JIA);
            // Any minus click re-enables plus, since the count will then be at most what it was.
            btnView.setEnabled(true);
            EditText editView = (EditText) rootView.findViewById(R.id.ID_BUY_NUM);
            int buyNum = KernelManager.string2Int(editView.getText()
                    .toString(), 1);

            // Lowers the count and redraws the total only when the count is above 1, so it never
            // goes below 1.
            if (buyNum > 1) {
                buyNum = buyNum - 1;
                editView.setText(String.format("%d",buyNum));
                TextView txtView = (TextView) rootView
                        .findViewById(R.id.ID_ALL_MONTY);

                SpannableString spanString = new SpannableString(String.format("\uffe5%.0f", (mWashItem.bmwPrice-5.0) * buyNum));
                spanString.setSpan(new AbsoluteSizeSpan(
                                getResources().getDimensionPixelSize(R.dimen.font_smaller))
                        , 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spanString.setSpan(new ForegroundColorSpan(
                                getResources().getColor(R.color.font_gray)), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new StyleSpan(Typeface.NORMAL), 1, spanString
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtView.setText(spanString);
            }
            // Checked after the decrement, so going from 2 to 1 disables minus in the same click.
            if (buyNum <= 1) {
                v.setEnabled(false);
            }
        } else if (v.getId() == R.id.ID_BTN_SUBMIT){
        }
    }

    /**
     * Code 90006 gets a message built from two string resources around
     * mBuyZheKouResult.bmwBuytimes; any other code is turned into text by
     * KernelManager.getErrorMsg.
     */
    private void networkError(int error){
        if (90006 == error) {
            Toast.makeText(
                    getActivity(),
                    String.format("%s%d%s",getString(R.string.chaoguoxg),
                            mBuyZheKouResult.bmwBuytimes,getString(R.string.chaoguoxgy)), Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(
                    getActivity(),
                    KernelManager.getErrorMsg(getActivity(), error),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests, interrupting running ones, so their callbacks do not reach a
        // destroyed view, then closes the dialog if it is still up.
        mHttpClient.cancelAllRequests(true);
        mProgressDag.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
