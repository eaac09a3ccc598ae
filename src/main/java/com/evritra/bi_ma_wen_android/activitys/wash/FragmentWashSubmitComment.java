/*
 * Lets the user rate the wash shop of one order and posts the rating to the server. create keeps
 * the order both in a field and in the argument bundle, and onCreateView reads it back from the
 * bundle when the field is empty. The good and poor buttons toggle each other and preset the
 * stars; submit fills mComment from the order and the views, shows the progress dialog and posts.
 * A parsed reply opens the success screen, and any failure ends in networkError's alert.
 * Dismissing the progress dialog, or destroying the view, cancels pending requests.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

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

public class FragmentWashSubmitComment extends BaseFragment implements View.OnClickListener,DialogInterface.OnDismissListener{
	
	/**
	 * Order being rated; every submitted field except the comment text, score and satisfaction
	 * comes from it.
	 */
	private RequestResult.FreeWashOrder mOrderInfo;
	private AsyncHttpClient mHttpClient;
	/**
	 * Request body, recreated in each onCreateView, so a satisfaction choice does not survive a
	 * rebuilt view.
	 */
	private RequestResult.SubmitWashComment mComment;
	private ProgressDialog mProgressDag;
	/**
	 * Reply holder filled by DataParse; networkError also reads its verify message.
	 */
	private RequestResult.PingLun mLun;
	
	public static FragmentWashSubmitComment create(RequestResult.FreeWashOrder info){
		FragmentWashSubmitComment fragment=new FragmentWashSubmitComment();
		fragment.mOrderInfo=info;
		Bundle args=new Bundle();
		// Stored under "orderInfo" so that onCreateView can restore the order when mOrderInfo is
		// null.
		args.putSerializable("orderInfo", info);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mOrderInfo==null && getArguments()!=null){
			mOrderInfo=(RequestResult.FreeWashOrder) getArguments().getSerializable("orderInfo");
		}
		View rootView = inflater.inflate(R.layout.fragment_wash_comment, container,
				false);
		mComment=new RequestResult.SubmitWashComment();
		mLun=new RequestResult.PingLun();
		((TextView)rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.pinglun_shop);
		((RatingBar)rootView.findViewById(R.id.ID_RATING_SHOP)).setRating(5.0f);
		// The screen opens in the good state: 5 stars and the good button disabled.
		// mComment.satisfy stays unset until good or poor is actually pressed.
		rootView.findViewById(R.id.ID_BTN_GOOD).setEnabled(false);
		
		mProgressDag=new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		// Any dismissal runs onDismiss, which cancels requests. The reply handlers dismiss before
		// they handle the reply, so only unfinished requests are affected.
		mProgressDag.setOnDismissListener(this);
		
		mHttpClient=new AsyncHttpClient();
		
		Button button=(Button)rootView.findViewById(R.id.ID_BTN_RIGHT);
		button.setVisibility(View.VISIBLE);
		button.setText(R.string.submit);
		button.setOnClickListener(this);
		
		rootView.findViewById(R.id.ID_BTN_GOOD).setOnClickListener(this);
		rootView.findViewById(R.id.ID_BTN_POOR).setOnClickListener(this);
		
		TextView txtView=(TextView) rootView.findViewById(R.id.ID_TXT_INFO);
		SpannableString spanString=new SpannableString(String.format("%s%s", mOrderInfo.shopName,getString(R.string.appraise)));
		// Colours only the shop-name prefix. For a 4-character name, characters 0 to 3 turn blue
		// and the appended appraise text keeps the default colour.
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_blue)), 0, mOrderInfo.shopName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops pending callbacks from reaching a fragment whose view is gone.
		mHttpClient.cancelAllRequests(true);
	}
	
	private void parseSubmitComment(JSONObject json){
		try{
			// Throws KernelException for an error reply, which skips navigation and shows the
			// error code instead.
			DataParse.parseSubmitWashComment(json, mLun);
			getFragmentManager().beginTransaction().add(R.id.container, FragmentWashCommentSuccess.create(mOrderInfo)).addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}catch(KernelException e){
			networkError(e.getErrCode());
		}
	}
	
	public void networkError(int error) {
		try{
			String errorMessage=KernelManager.getErrorMsg(getActivity(), error);
			// For code 90014 the text comes from mLun instead of the generic lookup. It has a
			// value only if the parse set one before throwing.
			if(90014==error){
				errorMessage=mLun.bmwVerifyMessage;
			}
			AlertDialog.Builder alertBuild=new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(errorMessage);
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertBuild.create().show();
		}catch(Exception e){
			
		}
	}
	@Override
	public void onClick(View view) {
		View rootView=getView();
		RatingBar ratingBar=(RatingBar) rootView.findViewById(R.id.ID_RATING_SHOP);
		if(view.getId()==R.id.ID_BTN_RIGHT){
			EditText editText=(EditText) rootView.findViewById(R.id.ID_EDIT_COMMENT);
			mProgressDag.show();
			mComment.comment=editText.getText().toString();
			mComment.orderId=mOrderInfo.orderId;
			// Orders of type ZheKouWashOrder are sent as type 2 together with their sub-order id;
			// all other orders are sent as type 1 without one.
			if(mOrderInfo instanceof RequestResult.ZheKouWashOrder){
				mComment.orderType=2;
				mComment.subOrderId=((RequestResult.ZheKouWashOrder)mOrderInfo).subOrderId;
			}else{
				mComment.orderType=1;
			}
			// Good and poor preset this value, but the user may still move the bar before
			// submitting.
			mComment.score=ratingBar.getRating();
			mComment.shopId=mOrderInfo.shopId;
			mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", DataPackage.submitWashComment(mComment), new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					mProgressDag.dismiss();
					parseSubmitComment(response);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					mProgressDag.dismiss();
					// Both failure variants, JSON body or text body, are reported as code 100.
					networkError(100);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					mProgressDag.dismiss();
					networkError(100);
				}
			});
		}else if(view.getId()==R.id.ID_BTN_GOOD){
			// Good and poor are mutually exclusive. The pressed button is disabled and the other
			// is enabled; good sets 5 stars and poor sets 3, each with its own satisfy text.
			view.setEnabled(false);
			rootView.findViewById(R.id.ID_BTN_POOR).setEnabled(true);
			ratingBar.setRating(5.0f);
			mComment.satisfy="\u6ee1\u610f";
		}else if(view.getId()==R.id.ID_BTN_POOR){
			view.setEnabled(false);
			rootView.findViewById(R.id.ID_BTN_GOOD).setEnabled(true);
			ratingBar.setRating(3.0f);
			mComment.satisfy="\u4e00\u822c";
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reacts only to its own progress dialog. Backing out of it while submitting abandons the
		// post.
		if(mProgressDag==dialog){
			mHttpClient.cancelAllRequests(true);
		}
	}
}
