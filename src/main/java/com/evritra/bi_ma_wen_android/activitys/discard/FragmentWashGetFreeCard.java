/*
 * Lets the user claim a free wash card at a shop. onCreateView disables the Get button, shows a
 * progress dialog and posts a draw request for the card id. On success, parseWashUserInfo shows
 * the returned note, copies the user's latitude and longitude into mSubmitInfo, stores the
 * returned contact name and phone on the shared UserInfo and enables the button. Pressing the
 * button posts mSubmitInfo as the claim request. Errors from either request go through
 * networkError, where code 80004 shows a dialog that leaves this screen.
 */
package com.evritra.bi_ma_wen_android.activitys.discard;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult.SubmitGetWashCard;
import com.evritra.bi_ma_wen_android.data.RequestResult.WashCardUserInfo;
import com.evritra.bi_ma_wen_android.data.ShopInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentWashGetFreeCard extends BaseFragment implements DialogInterface.OnDismissListener, OnClickListener {
    private ShopInfo                    mShopInfo;
    /**
     * Request data shared by both calls: create sets the shop and card ids, and parseWashUserInfo
     * adds the location before the claim is sent.
     */
    private SubmitGetWashCard           mSubmitInfo;
    private ProgressDialog              mProgressDag;
    private AsyncHttpClient             mHttpClient;

    /**
     * The shop goes into the arguments as a Parcelable and the submit data as a Serializable, so
     * onCreateView can restore both when the fields were never set.
     */
    public static FragmentWashGetFreeCard create(ShopInfo shopInfo, int cardId) {
        FragmentWashGetFreeCard fragment = new FragmentWashGetFreeCard();
        fragment.mSubmitInfo = new SubmitGetWashCard();
        fragment.mSubmitInfo.shopId = shopInfo.bmwShopId;
        fragment.mSubmitInfo.cardId = cardId;
        fragment.mShopInfo = shopInfo;
        Bundle args = new Bundle();
        args.putParcelable("shopInfo", shopInfo);
        args.putSerializable("submitInfo", fragment.mSubmitInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        if (mShopInfo == null && getArguments() != null) {
            mShopInfo = getArguments().getParcelable("shopInfo");
            mSubmitInfo = (SubmitGetWashCard) getArguments().getSerializable("submitInfo");
        }
        View rootView = inflater.inflate(R.layout.fragment_free, container, false);
        mHttpClient = new AsyncHttpClient();
        TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
        txtTitle.setText(R.string.get_free);
        rootView.findViewById(R.id.ID_BTN_GET).setOnClickListener(this);
        // Kept disabled until the draw response has been parsed, so the claim cannot be sent
        // before mSubmitInfo carries the user's location.
        rootView.findViewById(R.id.ID_BTN_GET).setEnabled(false);
        mProgressDag = new ProgressDialog(getActivity());
        mProgressDag.setMessage(getString(R.string.loading));
        mProgressDag.setOnDismissListener(this);
        // This dialog stays cancelable, so a back press dismisses it and onDismiss cancels the
        // pending request.
        mProgressDag.show();
        mHttpClient.post(getActivity(), "http://app-server.example/mobileV3/appjson.ashx",
                DataPackage.getDrawFreeWash(mSubmitInfo.cardId),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        mProgressDag.dismiss();
                        parseWashUserInfo(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        mProgressDag.dismiss();
                        networkError(100);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString,
                                          Throwable throwable) {
                        mProgressDag.dismiss();
                        networkError(100);
                    }
                });
        return rootView;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancelling stops late callbacks from reaching parseWashUserInfo, which reads getView().
        mHttpClient.cancelAllRequests(true);
    }

    /**
     * DataParse.parseWashUserInfo reports failure by throwing KernelException, whose code goes to
     * networkError. The steps after it run only when parsing succeeds, so the button stays
     * disabled on error.
     */
    private void parseWashUserInfo(JSONObject json) {
        try {
            View rootView = getView();
            mProgressDag.dismiss();
            UserInfo myInfo = KernelManager._GetObject().getUserInfo();
            WashCardUserInfo userInfo = new WashCardUserInfo();
            DataParse.parseWashUserInfo(json, userInfo);
            TextView txtView = (TextView)rootView.findViewById(R.id.ID_TXT_INFO);
            txtView.setText(userInfo.note);
            // The location comes from the shared UserInfo at the moment the draw response arrives,
            // not when the claim is sent.
            mSubmitInfo.latitude = myInfo.latitude;
            mSubmitInfo.longitude = myInfo.longitude;
            // These write into the app-wide UserInfo from KernelManager, not into a copy held by
            // this fragment.
            myInfo.setContactName(userInfo.contactName);
            myInfo.setPhone(userInfo.phone);
            rootView.findViewById(R.id.ID_BTN_GET).setEnabled(true);
        } catch (KernelException e) {
            networkError(e.getErrCode());
        }
    }

    private void parseSubmitGetFreeCard(JSONObject json) {

    }

    /**
     * Any exception while building the dialog or toast is swallowed.
     */
    public void networkError(int error) {
        try {
            // 80004: the free offer has run out
            if (80004 == error) {
                AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
                alertBuild.setMessage(R.string.free_over);
                alertBuild.setTitle(R.string.app_name);
                alertBuild.setIcon(R.drawable.ic_launcher);
                // The alert cannot be dismissed without its button, and the button pops the back
                // stack up to and including the entry named
                // "com.evritra.bi_ma_wen_android.order_fragmen".
                alertBuild.setCancelable(false);
                alertBuild.setPositiveButton(getString(R.string.Vehicle_01),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        });
                alertBuild.create().show();
            } else {
                Toast.makeText(getActivity(),
                        KernelManager.getErrorMsg(getActivity(), error),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal cancels all requests on this client, including the dismissals done in
        // the response callbacks after a request has finished.
        mHttpClient.cancelAllRequests(true);
    }

    @Override
    public void onClick(View view) {
        if (R.id.ID_BTN_GET == view.getId()) {
            // The same progress dialog is shown again for the claim request.
            mProgressDag.show();
            mHttpClient.post(getActivity(), "http://app-server.example/mobileV3/appjson.ashx",
                    DataPackage.getSubmitFreeWash(mSubmitInfo),
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            mProgressDag.dismiss();
                            parseSubmitGetFreeCard(response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable,
                                              JSONObject errorResponse) {
                            mProgressDag.dismiss();
                            networkError(100);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString,
                                              Throwable throwable) {
                            mProgressDag.dismiss();
                            networkError(100);
                        }
                    });
        }
    }
}
