/*
 * Shows one maintenance plan's solution text and three labelled prices, and opens the order submit
 * screen when the booking button is pressed. create stores the plan info and item both in fields
 * and in the arguments Bundle. onCreateView restores them from the arguments when the fields are
 * empty, then builds each price line as a span string: a small coloured label followed by the
 * price in bold. The click adds the next fragment on top under the back stack name that
 * FragmentSubcriebeSuccess later pops to.
 */
package com.evritra.bi_ma_wen_android.activitys.discard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentFangAnOrderSubmit;
import com.evritra.bi_ma_wen_android.data.RequestResult;

public class FragmentFangAnYuYue extends Fragment implements View.OnClickListener {

	/**
	 * Passed on unchanged to FragmentFangAnOrderSubmit; this screen only forwards it.
	 */
	private RequestResult.FangInfo mFangAnInfo;

	/**
	 * Source of the solution text and the three prices; read by onCreateView and forwarded on
	 * click.
	 */
	private RequestResult.FangAnItem mFangAnItem;

	/**
	 * The fields are also kept in the arguments Bundle, so a screen the system rebuilds has them
	 * too. onCreateView reads mFangAnItem without a null check.
	 */
	public static FragmentFangAnYuYue create(RequestResult.FangInfo fangAnInfo,
			RequestResult.FangAnItem fangAnItem) {

		FragmentFangAnYuYue fragment = new FragmentFangAnYuYue();

		fragment.mFangAnInfo = fangAnInfo;
		fragment.mFangAnItem = fangAnItem;
		Bundle args = new Bundle();
		args.putSerializable("fangAnInfo", fangAnInfo);
		args.putSerializable("fangAnItem", fangAnItem);
		// fangAnItem must be non-null here because its shopInfo is read. shopInfo is stored as its
		// own Parcelable entry, and onCreateView writes it back onto the restored item.
		args.putParcelable("shopInfo", fangAnItem.shopInfo);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fields set by create survive for the life of the instance. Only an instance the system
		// rebuilt from its arguments arrives here with them null.
		if (mFangAnItem == null && getArguments() != null) {
			mFangAnInfo = (RequestResult.FangInfo) getArguments().getSerializable("fangAnInfo");
			mFangAnItem = (RequestResult.FangAnItem) getArguments().getSerializable("fangAnItem");
			mFangAnItem.shopInfo = getArguments().getParcelable("shopInfo");
		}

		View rootView = inflater.inflate(R.layout.fragment_yuyue_fangan,
				container, false);

		((TextView) rootView.findViewById(R.id.ID_TXT_TITLE))
				.setText(R.string.zhuanxiang_fangan);

		TextView txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_PROJECT);
		// Lets long solution text scroll inside the TextView instead of being cut off.
		txtTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
		txtTitle.setText(mFangAnItem.solutions);

		TextView txtTitle1 = (TextView) rootView.findViewById(R.id.ID_TXT_BMW_PRICE);
		String tmpString = getString(R.string.bmw_price);
		// "%.0f" prints the price with no decimals, rounding half up. A 4-character label and
		// 1234.6 give "label1235", 8 characters, so the label span is [0,4) and the number span is
		// [4,8).
		SpannableString spanString = new SpannableString(String.format("%s%.0f", tmpString, mFangAnItem.bmwMyPrice));
		// Spans split at the label length: the label is drawn smaller and white, and the number
		// bold in the yellow colour.
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTitle1.setText(spanString);

		TextView txtTitle2 = (TextView) rootView.findViewById(R.id.ID_TXT_4S_PRICE);
		// Same split as above, but the label is gray and the number bold and white.
		tmpString = getString(R.string.s4_price);
		spanString = new SpannableString(String.format("%s%.0f", tmpString, mFangAnItem.bmw4sPrice));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTitle2.setText(spanString);

		// Third line, built the same way as the second, with a gray label and a bold white number.
		TextView txtTitle3 = (TextView) rootView.findViewById(R.id.ID_TXT_SAVE_PRICE);
		tmpString = getString(R.string.save_price);
		spanString = new SpannableString(String.format("%s%.0f", tmpString, mFangAnItem.bmwSavePrice));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTitle3.setText(spanString);

		rootView.findViewById(R.id.ID_BTN_YUYUE).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View arg0) {
		// add, not replace, keeps this fragment under the new one. The shared back stack name lets
		// the success screen pop everything down to it at once.
		if (R.id.ID_BTN_YUYUE == arg0.getId()) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FragmentFangAnOrderSubmit.create(mFangAnInfo,
									mFangAnItem)
									)
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}
	}
}
