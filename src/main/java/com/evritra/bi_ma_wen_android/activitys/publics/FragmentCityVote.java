/*
 * Shows one city's poll count and lets the user vote for it. On view creation it posts a poll
 * request for the city behind a non-cancelable dialog. The vote button sets mVoted and posts a
 * vote request. parseCityVote renders both replies, and its look depends on mVoted at that moment.
 * A failed vote request or a parse error resets mVoted to false. mVoted also decides how the user
 * leaves: the choose-city link clears it and pops one entry, the right button sets it and pops,
 * and onDestroyView pops through the city_area_fragment entry inclusively when the fragment is
 * being removed with mVoted true.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class FragmentCityVote extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener{
    /**
     * create stores this in a field and in the arguments under "cityInfo". onCreateView and
     * voteCity read its id and name, so it must be set before the view is built.
     */
    private CityInfo mCityinfo;
    private ProgressDialog mProgressDag;
    private AsyncHttpClient mHttpClient;
    /**
     * True from a vote tap until a failure, and set by the right button before leaving.
     * parseCityVote reads it to choose the voted look, and onDestroyView reads it to decide
     * whether to close the whole chain.
     */
    private boolean mVoted = false;
    
    public FragmentCityVote() {}
    
    public static FragmentCityVote create(CityInfo cityInfo){
        FragmentCityVote newFragment = new FragmentCityVote();
        newFragment.mCityinfo = cityInfo;
        Bundle args = new Bundle();
        args.putSerializable("cityInfo", cityInfo);
        newFragment.setArguments(args);
        return newFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mCityinfo == null && getArguments() != null) {
            mCityinfo = (CityInfo) getArguments().getSerializable("cityInfo");
        }
        View rootView = inflater.inflate(R.layout.fragment_city_vote, container, false);
        
        this.mHttpClient = new AsyncHttpClient();
        
        // 标题
        TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
        txtTitle.setText(R.string.city_000);
        Button temZhekou = (Button) rootView.findViewById(R.id.ID_BTN_RIGHT);
        // Only the text is set here. The click listener is attached in parseCityVote after a voted
        // reply, so before that a tap on this button does not reach onClick.
        temZhekou.setText(R.string.zhekou_38);
        
        TextView xView = (TextView)rootView.findViewById(R.id.ID_CITY_SHOW);
        xView.setText(mCityinfo.getCityName());
        
        TextView zView = (TextView)rootView.findViewById(R.id.ID_CHOOSE_CITY);
        zView.setOnClickListener(this);
        
        Button button = (Button) rootView.findViewById(R.id.ID_BTN_VOTE);
        button.setOnClickListener(this);

        // 加载
        this.mProgressDag = new ProgressDialog(this.getActivity());
        this.mProgressDag.setMessage(this.getActivity().getString(R.string.loading));
        this.mProgressDag.setOnDismissListener(this);
        this.mProgressDag.setCancelable(false);
        this.mProgressDag.show();
        
        // Initial poll load; its reply goes through the same parseCityVote as a vote reply.
        this.mHttpClient.post(this.getActivity(), "http://service.example/mobileV3/appjson.ashx", DataPackage.getCityPoll(mCityinfo.getCityId()),
            new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                    FragmentCityVote.this.mProgressDag.dismiss();
                    // A reply already queued when onDestroyView cancelled the client still comes.
                    if (getView() == null)
                        return;
                    FragmentCityVote.this.parseCityVote(response);
                }
                
                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable e, JSONObject errorResponse) {
                    // A load failure shows code 100 but leaves mVoted unchanged, unlike the vote
                    // request's failure handlers.
                    FragmentCityVote.this.mProgressDag.dismiss();
                    
                    FragmentCityVote.this.networkError(100);
                }
                
                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, String response, Throwable e) {
                    FragmentCityVote.this.mProgressDag.dismiss();
                    
                    FragmentCityVote.this.networkError(100);
                }
        });
        
        return rootView;
    }
    
    /**
     * Builds the count line from four parts: the city name, the yiyou string, the vote count and
     * the toupiao string. The count is enlarged to font_larger. Its span starts at the length of
     * the first two parts and runs for the count's digits: if those parts total 6 chars and the
     * count is 125, the span is 6 to 9. When mVoted is true the whole line is yellow; otherwise
     * only the count is.
     */
    private void parseCityVote(JSONObject jsonObject){
        try {
            RequestResult.CityVoteInformation cityInfmation = DataParse.ParseCityInformation(jsonObject);
            
            TextView sView = (TextView)this.getView().findViewById(R.id.ID_CITY_COUNT);
            String tempString1 = String.format("%s%s", cityInfmation.bmwCity_name,getString(R.string.yiyou));
            String tempString2 = String.valueOf(cityInfmation.bmwVoteCount);
            SpannableString spanSt = new SpannableString(String.format("%s%s%s", tempString1,tempString2,getString(R.string.toupiao)));
            spanSt.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_larger)),tempString1.length(),(tempString1.length() + tempString2.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            // Voted look: the vote button shows a message built around this city's name, loses its
            // padding, gets the vote_btn02 background and is disabled, so this view cannot send
            // the vote again. The right button is made visible and wired to onClick.
            if (mVoted) {
                spanSt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow)),0,spanSt.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Button button = (Button) this.getView().findViewById(R.id.ID_BTN_VOTE);
                button.setText(String.format("%s%s%s", getString(R.string.gxnw), mCityinfo.getCityName(), getString(R.string.bgyp)));
                button.setPadding(0, 0, 0, 0);
                button.setBackgroundResource(R.drawable.vote_btn02);
                button.setEnabled(false);
                button = (Button) this.getView().findViewById(R.id.ID_BTN_RIGHT);
                button.setVisibility(Button.VISIBLE);
                button.setText(R.string.zhekou_38);
                button.setOnClickListener(this);
            } else {
                spanSt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow)),tempString1.length(),(tempString1.length() + tempString2.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            sView.setText(spanSt);
        } catch (KernelException e) {
            mVoted = false;
            this.networkError(e.getErrCode());
        }
    }
    
    /**
     * Shows the message that KernelManager maps to errorCode as a short toast.
     */
    public void networkError(int errorCode){
        Toast.makeText(this.getActivity(), KernelManager.getErrorMsg(getActivity(), errorCode), 
                Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        this.mProgressDag.dismiss();
        this.mHttpClient.cancelAllRequests(true);
        
        // isRemoving is true when the fragment is being removed from its activity, such as when it
        // is popped. In that case, and only after a vote, every entry back to and including the
        // city_area_fragment one is popped, so the selection screens close together.
        if (mVoted && isRemoving()) {
            getFragmentManager().popBackStack(
                    "com.evritra.bi_ma_wen_android.city_area_fragment",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.mHttpClient.cancelAllRequests(true);
    }

    public void voteCity() {
        // Reuses the dialog shown at load. Dismissing it in any handler runs onDismiss and cancels
        // the client's requests.
        this.mProgressDag.show();

        // mVoted is already true from onClick when this is sent, so a successful reply is drawn in
        // the voted look.
        this.mHttpClient.post(this.getActivity(), "http://service.example/mobileV3/appjson.ashx",
                DataPackage.getAimagsCityHandle(mCityinfo.getCityId()),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode,
                            org.apache.http.Header[] headers, JSONObject response) {
                        FragmentCityVote.this.mProgressDag.dismiss();
                        FragmentCityVote.this.parseCityVote(response);
                    }

                    @Override
                    public void onFailure(int statusCode,
                            org.apache.http.Header[] headers, Throwable e,
                            JSONObject errorResponse) {
                        FragmentCityVote.this.mProgressDag.dismiss();
                        // A failed vote clears mVoted, so the button stays unlocked and leaving
                        // does not pop the whole chain.
                        FragmentCityVote.this.mVoted = false;
                        FragmentCityVote.this.networkError(100);
                    }

                    @Override
                    public void onFailure(int statusCode,
                            org.apache.http.Header[] headers, String response,
                            Throwable e) {
                        FragmentCityVote.this.mProgressDag.dismiss();
                        FragmentCityVote.this.mVoted = false;
                        FragmentCityVote.this.networkError(100);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (R.id.ID_BTN_VOTE == v.getId()) {
            mVoted = true;
            voteCity();
        } else if (R.id.ID_CHOOSE_CITY == v.getId()) {
            mVoted = false;
            getFragmentManager().popBackStack();
        } else if (R.id.ID_BTN_RIGHT == v.getId()) {
            mVoted = true;
            getFragmentManager().popBackStack();
        }
    }
}
