/*
 * Shows the result screen after a purchase: create() hands in the shop, car type, order details
 * and payment status, and onCreateView fills the fixed labels and then posts the payment status to
 * the server through one shared AsyncHttpClient. The JSON reply goes to parsePayStatus, which
 * writes the validity period, notes, purchase count and verify code into the views. A failed
 * request or parse opens a dialog whose refresh button repeats the post. The share button fetches
 * share data and passes it to KernelManager, falling back to a fixed link and string resources
 * when that request or its parsing fails. mProgressDag is shown for every request and dismissed in
 * every callback and in onDestroyView.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.ShopInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 洗车折扣卡购买完成界面
 */
public class FragmentZheKouBuyOk extends BaseFragment implements View.OnClickListener{

    /**
     * Shared by both requests; onDestroyView cancels everything sent through it.
     */
    private AsyncHttpClient mHttpClient;
    /**
     * Not cancelable, so the user cannot close it while a request is pending; both requests reuse
     * this one dialog.
     */
    private ProgressDialog mProgressDag;
    /**
     * Only the value 1 selects cijian_1; any other value, including 0, selects cijian_2.
     */
    private int mCarType;
    private ShopInfo mShopInfo;
    private RequestResult.CommercialTenant mOrderSureInfo;
    private RequestResult.PaymentStatus mPaymentStatus;

    /**
     * Fields are assigned directly on the new instance; onCreateView reads mShopInfo and the
     * status request reads mPaymentStatus, so callers must pass both non-null.
     */
    public static FragmentZheKouBuyOk create(ShopInfo shopInfo , int carType ,
                                             RequestResult.CommercialTenant orderSureInfo ,
                                             RequestResult.PaymentStatus paymentStatus){
        FragmentZheKouBuyOk fragment = new FragmentZheKouBuyOk();
        fragment.mShopInfo = shopInfo ;
        fragment.mCarType = carType ;
        fragment.mOrderSureInfo = orderSureInfo ;
        fragment.mPaymentStatus = paymentStatus ;
        return fragment ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.i("FragmentZheKouBuyOk" , "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_zhekou_by_ok , container , false);

        // Must be created before postPaymentStatus runs below, since that method shows it right
        // away.
        mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getString(R.string.loading));
        mProgressDag.setCancelable(false);

        TextView txtChoose = (TextView)rootView.findViewById(R.id.ID_TXT_CHOOSE_CAR);

        if(1 == mCarType){
            txtChoose.setText(R.string.cijian_1);
        }else{
            txtChoose.setText(R.string.cijian_2);
        }

        // Has to exist before the status request further down in this method sends through it.
        mHttpClient = new AsyncHttpClient();

        TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE) ;
        txtTitle.setText(getString(R.string.zhekou_32)) ;

        Button button = (Button)rootView.findViewById(R.id.ID_BTN_RIGHT) ;
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.zhekou_33);
        button.setOnClickListener(this);

        TextView txtShopName = (TextView)rootView.findViewById(R.id.ID_TXT_SHOP_NAME) ;
        txtShopName.setText(mShopInfo.bmwShopName);

        // Sent each time the view is created, not once per fragment.
        postPaymentStatus();

        rootView.findViewById(R.id.ID_BTN_SHARE).setOnClickListener(this);
        rootView.findViewById(R.id.ID_LAYOUT_INFO).setOnClickListener(this);
        return rootView ;
    }

    @Override
    public void onClick(View v){
        // The right title button pops this fragment off the back stack.
        if(R.id.ID_BTN_RIGHT == v.getId()){
            getFragmentManager().popBackStack();
        }else if(v.getId() == R.id.ID_BTN_SHARE){
            // Sharing is only attempted when KernelManager reports timeline support; otherwise a
            // short toast is all that happens.
            boolean isSupport = KernelManager._GetObject().isWeiXinSupportTimeLine() ;
            if(!isSupport){
                Toast.makeText(getActivity() , R.string.weixin_not_support , Toast.LENGTH_SHORT).show();
            }else{
                getWeiXinShareInfo();
            }
        }else if(R.id.ID_LAYOUT_INFO == v.getId()){
            // Adds the card list on top and records it under the named back-stack entry that
            // onDestroyView pops inclusively.
            getFragmentManager().beginTransaction().add(R.id.container , FragmentWashZheKouCardList.create(null))
                    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Cancels pending requests with interrupt, then dismisses the dialog so it does not
        // outlive the view.
        mHttpClient.cancelAllRequests(true);
        mProgressDag.dismiss();
        // Only when this fragment is being removed: every back-stack state up to and including the
        // named entry is popped, so a card list opened from here goes too.
        if (isRemoving()) {
            getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen" , FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void getWeiXinShareInfo(){
        mProgressDag.show();

        // Body comes from DataPackage.getShare(); all three callbacks end in a share call, with
        // server data or with the fallback.
        mHttpClient.post(getActivity() , "http://internal.carwash.example/mobileV3/appjson.ashx" , DataPackage.getShare() , new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mProgressDag.dismiss();
                try{
                    RequestResult.WeiXinShareInfo shareInfo = DataParse.parseShare(response);
                    // Combines the server's url, title and content with the order value from
                    // mPaymentStatus and a fixed drawable.
                    KernelManager._GetObject().shareWeiXinLinkMessage(shareInfo.bmwShareUrl , shareInfo.bmwShareTitle
                            , shareInfo.bmwContent , mPaymentStatus.bmworder , R.drawable.hongbao_xiao);

                }catch(Exception e){
                    // Any exception while parsing or reading the share data falls back to the same
                    // fixed link and string resources the two failure callbacks use.
                    KernelManager._GetObject().shareWeiXinLinkMessage("http://www.carwash.example/App/weixin/HongBaoShare.aspx?orderid=" ,
                            getString(R.string.hong_bao_title) , getString(R.string.hong_bao_info) , mPaymentStatus.bmworder , R.drawable.hongbao_xiao);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mProgressDag.dismiss();
                // Failure with a JSON error body takes the fallback share as well.
                KernelManager._GetObject().shareWeiXinLinkMessage("http://www.carwash.example/App/weixin/HongBaoShare.aspx?orderid=" ,
                        getString(R.string.hong_bao_title) , getString(R.string.hong_bao_info) , mPaymentStatus.bmworder , R.drawable.hongbao_xiao);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
                mProgressDag.dismiss();
                // Failure with a plain-text body takes the same fallback.
                KernelManager._GetObject().shareWeiXinLinkMessage("http://www.carwash.example/App/weixin/HongBaoShare.aspx?orderid=" ,
                        getString(R.string.hong_bao_title) , getString(R.string.hong_bao_info) , mPaymentStatus.bmworder , R.drawable.hongbao_xiao);
            }
        });
    }

    private void postPaymentStatus(){
        mProgressDag.show();

        // Body is built from mPaymentStatus; success hands the JSON to parsePayStatus, and both
        // failure variants show error code 100, whose text KernelManager.getErrorMsg supplies.
        mHttpClient.post(getActivity(), "http://internal.carwash.example/mobileV3/appjson.ashx", DataPackage.paymentMethod(mPaymentStatus), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mProgressDag.dismiss();
                parsePayStatus(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("postPaymentStatus", "statu_code:"+statusCode);
                mProgressDag.dismiss();
                networkError(100);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mProgressDag.dismiss();
                networkError(100);
                Log.e("postPaymentStatus", "statu_code:" + statusCode);
            }
        });
    }
    private void parsePayStatus(JSONObject json){
        try{
            // The root returned by onCreateView; every label below is looked up in it.
            View rootView = getView();

            Log.i("parsePayStatus" , "json:" +json);
            RequestResult.PayStatuResult payResult =  DataParse.parseMethodserve(json) ;

            // The number of orders in the reply drives both the count label and the verify-code
            // line.
            final int BUY_COUNT = payResult.bmwOrderList.size();
            Log.i("orderList size=", BUY_COUNT+"");
            StringBuilder buffer = new StringBuilder();

            TextView txtTrial = (TextView)rootView.findViewById(R.id.ID_TXT_TRIAL);
            // With startDate "A" and endDate "B" the first line reads A, then the zhekou_26 text,
            // then B.
            buffer.append(String.format("%s%s%s" , mOrderSureInfo.startDate ,getString(R.string.zhekou_26) , mOrderSureInfo.endDate));

            // Each note is added on its own line only when non-null and non-empty; with only
            // bmwNote set the text has two lines.
            if(null != payResult.dateNote && payResult.dateNote.length() > 0){
                buffer.append("\n").append(payResult.dateNote) ;
            }

            if(null != payResult.bmwNote && payResult.bmwNote.length() > 0){
                buffer.append("\n").append(payResult.bmwNote) ;
            }

            txtTrial.setText(buffer.toString());

            TextView txtBuyNum = (TextView)rootView.findViewById(R.id.ID_BUY_NUM);
            // For 3 orders this reads zhekou_22, then 3, then zhekou_23.
            txtBuyNum.setText(String.format("%s%d%s" , getString(R.string.zhekou_22), BUY_COUNT , getString(R.string.zhekou_23)));

            TextView txtWind = (TextView)rootView.findViewById(R.id.ID_TXT_WIND);
            // With more than one order only the first verify code is shown, followed by "..." and
            // the count; a single order shows its code with no ellipsis.
            if(payResult.bmwOrderList.size() > 1){
                txtWind.setText(
                        String.format("%s...%s%d%s"
                                , payResult.bmwOrderList.get(0).bmwVerifyCode
                                , getString(R.string.zhekou_39) , BUY_COUNT
                                , getString(R.string.zhekou_40)));
            }else{
                txtWind.setText(
                        String.format("%s%s%d%s"
                                , payResult.bmwOrderList.get(0).bmwVerifyCode
                                , getString(R.string.zhekou_39) , BUY_COUNT
                                , getString(R.string.zhekou_40)));
            }

        }catch(JSONException e){
            // A JSON parse failure maps to code 101, while a KernelException carries its own code.
            networkError(101);
        }catch(KernelException e){
            networkError(e.getErrCode());
        }
    }

    /**
     * Used only by the status request; share failures never reach here. Cancel just closes the
     * dialog, while refresh calls postPaymentStatus again, which shows the progress dialog and can
     * bring this dialog back on another failure.
     */
    private void networkError(int error){
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
        alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(), error));
        alertBuild.setTitle(R.string.app_name);
        alertBuild.setIcon(R.drawable.ic_launcher);
        alertBuild.setNegativeButton(R.string.cancel, null);
        alertBuild.setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postPaymentStatus();
            }
        });

        alertBuild.create().show();
    }
}
