/*
 * Shows the shop behind an order and lets the user rate it and submit a text comment for it. When
 * the view is created, a blocking progress dialog opens and the shop info for the order id is
 * posted; a success response fills the header views through parseShopInfo, and any failure goes to
 * networkError. The submit button posts the comment text and rating, and parseSubmitComment either
 * shows an error or confirms and pops the back stack. Both requests share one HTTP client and one
 * progress dialog, and dismissing that dialog cancels whatever the client still has pending.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.ShopInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentSubmitComment extends BaseFragment implements View.OnClickListener,DialogInterface.OnDismissListener{
	private String 		mOrderId;
	private ShopInfo 			mShopInfo;
	private ProgressDialog 		mProgressDag;
	private DisplayImageOptions 			mImageOptions;
	private AsyncHttpClient 					mHttpClient;
	
	/**
	 * Stores the order id both in the field and in the arguments bundle. The field spares
	 * onCreateView a lookup, while the bundle lets a fragment that the framework re-creates
	 * through the default constructor get its id back.
	 */
	public static FragmentSubmitComment create(String orderId){
		FragmentSubmitComment fragment = new FragmentSubmitComment();
		Bundle args 					= new Bundle();
		args.putString("orderId", orderId);
		fragment.setArguments(args);
		fragment.mOrderId 				= orderId;
		fragment.mShopInfo 				= new ShopInfo();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_submit_comment, container, false);
		// After re-creation the fields are null, so the order id comes from the arguments and a
		// fresh empty ShopInfo is made.
		if( mOrderId == null && getArguments() != null ){
			mOrderId 			= getArguments().getString("orderId");
		}
		if( mShopInfo == null ){
			mShopInfo 			= new ShopInfo();
		}
		// A new client is made for each view and is cancelled in onDestroyView, so no request
		// outlives the view it would update.
		mHttpClient 			= new AsyncHttpClient();
		((TextView)rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.pinglun_shop);
		
		mProgressDag 			= new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		// The dialog cannot be cancelled by the user, and its dismissal goes to onDismiss, which
		// cancels the client's requests.
		mProgressDag.setOnDismissListener(this);
		mProgressDag.setCancelable(false);
		mProgressDag.show();
		
		rootView.findViewById(R.id.ID_BTN_SUBMIT).setOnClickListener(this);
		
		mImageOptions 		= new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head)
		.showImageForEmptyUri(R.drawable.head)
		.showImageOnFail(R.drawable.head)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		// Loads the shop info for the order; the dialog stays up until one of the three callbacks
		// dismisses it.
		mHttpClient.post(getActivity(), "http://api.service.example/mobileV3/appjson.ashx", DataPackage.getShopInfoByOrderIdParam(mOrderId) , new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				mProgressDag.dismiss();
				parseShopInfo(response);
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
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops late callbacks from reaching parseShopInfo, which reads getView() and
		// would find no view after destruction.
		mHttpClient.cancelAllRequests(true);
		mProgressDag.dismiss();
	}
	
	private void parseSubmitComment(JSONObject json){
		// A missing "error" key gives 101, which is greater than 0 and so counts as a failure;
		// only a value of 0 or less counts as success.
		int error 				= json.optInt("error", 101);
		
		if( error > 0 ){
			networkError(error);
		} else {
			AlertDialog.Builder	alertBuild	= new AlertDialog.Builder(getActivity());
			alertBuild.setMessage( R.string.submit_comment_ok );
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setCancelable(false);
			// The user must press OK, because the dialog cannot be cancelled, and pressing it pops
			// the stack up to and including the named entry.
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// pop back to (and including) the order fragment
					getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
			alertBuild.create().show();
		}
	}
	
	private void parseShopInfo(JSONObject json){
		View rootView 			= getView();
		// DataParse fills mShopInfo in place and returns an error code; the views are touched only
		// when that code is 0 or less.
		int 						error 				= DataParse.parseOrderShopInfo(json, mShopInfo);
		
		if( error > 0 ){
			networkError(error);
		} else {
			TextView 					txtShopName	= (TextView) rootView.findViewById(R.id.ID_TXT_SHOP_NAME);
			txtShopName.setText(mShopInfo.bmwShopName);
			
			TextView					txtScore		= (TextView) rootView.findViewById(R.id.ID_TXT_SCORE);
			// For example, a score of 4.25 with 12 comments formats as "4.3分  12人点评", since %.1f
			// rounds to one decimal.
			txtScore.setText(String.format("%.1f分  %d人点评", mShopInfo.bmwScore, mShopInfo.bmwCommentNum));
			
			TextView					txtOrderNum		= (TextView) rootView.findViewById(R.id.ID_TXT_ORDER_NUM);
			txtOrderNum.setText(String.format("最近成交%d笔", mShopInfo.bmwOrderNum));
			
			RatingBar					ratBar				= (RatingBar)rootView.findViewById(R.id.ID_RATING_SCORE);
			ratBar.setRating((float)mShopInfo.bmwScore);
			
			ImageView						imageView	= (ImageView)rootView.findViewById(R.id.ID_IMG_SHOP);
			// The head drawable stands in while the image loads, when the URL is empty and when
			// loading fails.
			ImageLoader.getInstance().displayImage(mShopInfo.bmwShopHead,imageView, mImageOptions);
		}
	}
	
	/**
	 * Any exception while building or showing the dialog, such as when the fragment has no
	 * activity, is caught and ignored, so a late callback does not crash the app.
	 */
	public void networkError(int error){
		try{
			AlertDialog.Builder	alertBuild	= new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(), error));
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
		if( view.getId() == R.id.ID_BTN_SUBMIT ){
			View 				rootView 			= getView();
			// The comment text and rating are read at click time. The rating comes from
			// ID_RATING_SHOP, not from ID_RATING_SCORE, which only displays the shop's score.
			EditText 			editText 			= (EditText)rootView.findViewById(R.id.ID_EDIT_COMMENT);
			RatingBar 			ratingBar 			= (RatingBar)rootView.findViewById(R.id.ID_RATING_SHOP);
			
			// The same dialog is shown again, so the user cannot press submit a second time while
			// this request runs.
			mProgressDag.show();
			mHttpClient.post(getActivity(), "http://api.service.example/mobileV3/appjson.ashx", DataPackage.getSubmitCommentParam(mOrderId, editText.getText().toString(), ratingBar.getRating()) , new JsonHttpResponseHandler() {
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
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The check makes sure that only the progress dialog, and no other dialog, cancels the
		// network requests.
		if( mProgressDag == dialog ){
			mHttpClient.cancelAllRequests(true);
		}
	}
}
