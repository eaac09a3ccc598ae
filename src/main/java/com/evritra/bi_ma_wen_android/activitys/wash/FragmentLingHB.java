/*
 * Loads the details for one order and shows them. The details are an amount, a date and a running
 * total. onCreateView sets up the header and buttons, shows a progress dialog and at once posts
 * DataPackage.paymentHongBao with the order id from create. On success the dialog closes and
 * parseHongBao fills three text views from DataParse.parseHongBao. Network failures and parse
 * errors both end in networkError, which closes the dialog and shows a toast. Buttons either pop
 * back or add the discount list under the shared back-stack tag, and onDestroyView pops that tag
 * when the screen is removed, then cancels requests and closes the dialog.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class FragmentLingHB extends BaseFragment implements View.OnClickListener,
		DialogInterface.OnDismissListener {
	/**
	 * Set only by create and read when the request is built in getHongBao.
	 */
	private String orderId;
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	/**
	 * Holds the last parsed result, which parseHongBao then shows.
	 */
	private RequestResult.paymentHongBao mpaymentHongBao;

	public static FragmentLingHB create(String orderId) {
		FragmentLingHB frag = new FragmentLingHB();
		frag.orderId = orderId;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_linghb, container, false);

		TextView txtTitle = (TextView) view.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(getString(R.string.zhekou_37));
		Button btnRight = (Button) view.findViewById(R.id.ID_BTN_RIGHT);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.zhekou_38);
		btnRight.setOnClickListener(this);

		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// The dialog is shown before the request starts, so it covers the whole load. It is closed
		// in the success path or by networkError.
		mProgressDag.show();

		view.findViewById(R.id.ID_BTN_CHAZHE).setOnClickListener(this);
		view.findViewById(R.id.ID_BTN_CHAZHEKOU).setOnClickListener(this);
		
		mHttpClient = new AsyncHttpClient();
		getHongBao();
		return view;
	}

	private void getHongBao() {
		mHttpClient.post(getActivity(),
				"https://api.carwash.example/mobileV3/appjson.ashx",
				DataPackage.paymentHongBao(orderId),
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						mProgressDag.dismiss();

						parseHongBao(response);

					}

					// This path does not dismiss the dialog itself, because networkError does.
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						networkError(100);

					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						networkError(100);
					}
				});
	}

	protected void parseHongBao(JSONObject json) {
		try {
			// Views are looked up from the fragment's root, so this must run while the view
			// exists.
			View rootView = getView();

			mpaymentHongBao = DataParse.parseHongBao(json);

			// 红包金额
			TextView txtView = (TextView) rootView
					.findViewById(R.id.ID_NEW_MONEY_HB);

			// For an amount of 8.5 the text is "￥8.50". Span 0..1 makes the currency sign large
			// and yellow, and 1..end makes "8.50" bold. String.format uses the default locale, so
			// the decimal separator follows it.
			SpannableString spanString = new SpannableString(
					String.format("￥%.2f", mpaymentHongBao.bmwHongBaoat));
			spanString.setSpan(new AbsoluteSizeSpan(getResources()
					.getDimensionPixelSize(R.dimen.font_large)), 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.font_yellow_60)), 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
					1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanString);

			// 红包日期
			TextView txtView1 = (TextView) rootView.findViewById(R.id.ID_HB_TIME);
			// The label string is followed directly by the date, with no separator added.
			txtView1.setText(String.format("%s%s",getString(R.string.draw_4),mpaymentHongBao.bmwDate));

			TextView txtView2 = (TextView) rootView
					.findViewById(R.id.ID_HB_ALL_MONEY);

			// The total uses the same two-decimal format, prefixed by its label and the currency
			// sign, with no spans.
			txtView2.setText(String.format("%s￥%.2f" ,getString(R.string.add_up),
					mpaymentHongBao.bmwAmount));

		} catch (KernelException e) {
			// The exception's own error code picks the message, unlike the fixed code 100 used for
			// network failures.
			networkError(e.getErrCode());
		}
	}
	/**
	 * 网络异常统一处理
	 */
	public void networkError(int error) {
		// Any exception while dismissing or building the message is swallowed, so reporting an
		// error never throws out of a callback.
		try {
			mProgressDag.dismiss();
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), 
					error), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void onClick(View v) {
		// Both this button and ID_BTN_CHAZHE just pop this screen. onDestroyView then pops the
		// tagged entries too.
		if (R.id.ID_BTN_RIGHT == v.getId()) {
			getFragmentManager().popBackStack();
		} else if (v.getId() == R.id.ID_BTN_CHAZHE) {
			getFragmentManager().popBackStack();
		} else if (v.getId() == R.id.ID_BTN_CHAZHEKOU) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FragmentZheKouList.create(1, null))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The tagged entries are popped first, and then requests are cancelled and the dialog
		// closed.
		if (isRemoving()) {
			getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen",
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		mHttpClient.cancelAllRequests(true);
		mProgressDag.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

}
