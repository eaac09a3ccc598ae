/*
 * Collects a phone number to claim a free card for a chosen subscription address, then posts the
 * request and opens the success screen. create keeps the address record and a flag in fields and
 * arguments, and onCreateView restores them when needed. onCreateView shows the address
 * highlighted in blue and picks one of two messages from the flag. On click the record is filled
 * in, saved and posted, with a progress dialog over the request. Dismissing that dialog or
 * destroying the view cancels every request in the shared client.
 */
package com.evritra.bi_ma_wen_android.activitys.discard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.SubscribeInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentSubcriebeFreeCard extends BaseFragment implements
		DialogInterface.OnDismissListener,View.OnClickListener {

	/**
	 * Filled with phone, state, user and possibly an existing id on click, and saved before the
	 * request is posted.
	 */
	private SubscribeInfo mUserSite;

	/**
	 * Created in onCreateView. onDestroyView and onDismiss both use it, so they rely on the view
	 * having been created.
	 */
	private AsyncHttpClient mHttpClient;

	private ProgressDialog mProgressDag;

	/**
	 * True shows the "today_free_over" message, false the "today_free_over_3" one.
	 */
	private boolean mCardOver;
	
	/**
	 * The fields are set directly and kept in the arguments for a rebuilt screen. mUserSite must be
	 * non-null, since onCreateView reads subscrAddress from it.
	 */
	public static FragmentSubcriebeFreeCard create(SubscribeInfo userSite, boolean cardOver) {

		FragmentSubcriebeFreeCard fragment = new FragmentSubcriebeFreeCard();
		fragment.mUserSite = userSite;
		fragment.mCardOver = cardOver;
		Bundle args = new Bundle();
		args.putSerializable("userSite", userSite);
		args.putBoolean("cardOver", cardOver);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only an instance rebuilt from its arguments reaches this with the fields null; an
		// instance made by create keeps them set.
		if (mUserSite == null && getArguments() != null) {
			mUserSite = (SubscribeInfo) getArguments().getSerializable("userSite");
			mCardOver = getArguments().getBoolean("cardOver");
		}

		View rootView = inflater.inflate(R.layout.fragment_subscribe_wash_card,container, false);

		mHttpClient = new AsyncHttpClient();
		((TextView) rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.ding_yue);
		
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		// Any dismissal, including the ones in the response handlers, runs onDismiss and cancels
		// the client's requests.
		mProgressDag.setOnDismissListener(this);
		rootView.findViewById(R.id.ID_BTN_SUBSCRIBE).setOnClickListener(this);
		TextView txTextView = (TextView) rootView.findViewById(R.id.ID_TXT_INFO);
		String subscription1 = getString(R.string.today_free_over_1);
		String subscription2 = getString(R.string.today_free_over_2);
		// The highlight covers just the address. A 5-character prefix and a 3-character address
		// give index1 5 and index2 8, so characters 5 to 7 are blue. The address must be non-null.
		int index1 = subscription1.length();
		int index2 = index1 + mUserSite.subscrAddress.length();
		SpannableString spanString = new SpannableString(String.format("%s%s%s",
				subscription1, mUserSite.subscrAddress,
				subscription2));
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_blue)), index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txTextView.setText(spanString);
		txTextView = (TextView) rootView.findViewById(R.id.ID_TXT_INFO_1);
		if (mCardOver) {
			txTextView.setText(R.string.today_free_over);
		} else {
			txTextView.setText(R.string.today_free_over_3);
		}
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Stops requests still running when the view is torn down, so their handlers do not run
		// against this fragment.
		mHttpClient.cancelAllRequests(true);
	}

	/**
	 * Any exception thrown while building or showing the toast is caught and dropped.
	 */
	public void networkError(int errorCode) {
		try {
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), errorCode), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		// Pressing back on the dialog also lands here, so it aborts a request still in flight.
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public void onClick(View arg0) {
		if (R.id.ID_BTN_SUBSCRIBE == arg0.getId()) {
			// getView is non-null here, since the click came from a view inside it.
			EditText editText = (EditText) getView().findViewById(R.id.ID_EDIT_PHONE_NUM);
			mProgressDag.show();
			// When a first stored subscription exists, its id is copied onto the record before
			// save.
			SubscribeInfo subscribeInfo = SubscribeInfo.getFirstSubscribeInfo();
			// Its getUserId is read without a null check, so a current user must exist.
			UserInfo myInfo = KernelManager._GetObject().getUserInfo();
			if (subscribeInfo!=null) {
				mUserSite.subscrId = subscribeInfo.subscrId;
			}
			mUserSite.subscrPhone = editText.getText().toString();
			// State is reset to 0 on every submit.
			mUserSite.subscrState = 0;
			mUserSite.subscrUserId = myInfo.getUserId();
			// Saved locally before the post, so the saved record does not depend on whether the
			// request succeeds.
			mUserSite.save();
			// The request sends only latitude, longitude and phone, taken from the updated record.
			mHttpClient.post(getActivity(),
					"http://internal.carcare.example/mobileV3/appjson.ashx",
					DataPackage.getTakeFreeWash(mUserSite.subscrLat, mUserSite.subscrLon, mUserSite.subscrPhone),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// Dismisses first, which cancels the client's requests, then adds the
							// success screen under the shared back stack name.
							mProgressDag.dismiss();
							getFragmentManager().beginTransaction()
							.add(R.id.container, FragmentSubcriebeSuccess.create())
							.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
						}



						// Both failure overloads close the dialog and show an error to the user.
						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {

							mProgressDag.dismiss();
							
							networkError(statusCode);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {

							mProgressDag.dismiss();
							
							networkError(statusCode);
						}

					});
		}
	}
}
