/*
 * Builds the About screen by inflating fragment_guanyu, setting its title and filling six text
 * rows. Each row joins a label string and a value string into one SpannableString and colors only
 * the label part with font_black, so the value keeps the TextView's own color. The rows are
 * independent and repeat the same steps with different string and view ids.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;

public class FragmentAbout extends BaseFragment implements View.OnClickListener {

	public static FragmentAbout create() {
		FragmentAbout aboutFragment = new FragmentAbout();
		return aboutFragment;
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRoot = inflater
				.inflate(R.layout.fragment_guanyu, container, false);
		TextView title = (TextView) mRoot.findViewById(R.id.ID_TXT_TITLE);
		title.setText(R.string.shezhi004);
		// tmpString holds the label, and its length marks where the black span ends, so it must be
		// the string placed first in the format.
		String tmpString = getString(R.string.guanyu003);
		TextView view;
		view = (TextView) mRoot.findViewById(R.id.ID_TXT_SHOP);
		// "%s%s" just concatenates label then value; with a 5-character label and a 10-character
		// value the text is 15 characters and the span covers 0 to 5.
		SpannableString spannableString = new SpannableString(String.format(
				"%s%s", tmpString, getString(R.string.guanyu004)));
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the colored
		// range.
		spannableString.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.font_black)), 0, tmpString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannableString);

		// tmpString is reused for each row, so each span length comes from the label fetched just
		// before it.
		tmpString = getString(R.string.guanyu011);
		view = (TextView) mRoot.findViewById(R.id.ID_TXT_GUANG);
		SpannableString spannableString6 = new SpannableString(String.format(
				"%s%s", tmpString, getString(R.string.guanyu012)));
		spannableString6.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.font_black)), 0, tmpString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannableString6);

		tmpString = getString(R.string.guanyu013);
		view = (TextView) mRoot.findViewById(R.id.ID_TXT_WEIBO);
		SpannableString spannableString7 = new SpannableString(String.format(
				"%s%s", tmpString, getString(R.string.guanyu014)));
		spannableString7.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.font_black)), 0, tmpString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannableString7);

		tmpString = getString(R.string.guanyu015);
		view = (TextView) mRoot.findViewById(R.id.ID_TXT_RENZHENG);
		SpannableString spannableString8 = new SpannableString(String.format(
				"%s%s", tmpString, getString(R.string.guanyu014)));
		spannableString8.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.font_black)), 0, tmpString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannableString8);

		tmpString = getString(R.string.guanyu016);
		view = (TextView) mRoot.findViewById(R.id.ID_TXT_REXIAN);
		SpannableString spannableString9 = new SpannableString(String.format(
				"%s%s", tmpString, getString(R.string.guanyu017)));
		spannableString9.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.font_black)), 0, tmpString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannableString9);

		tmpString = getString(R.string.guanyu018);
		view = (TextView) mRoot.findViewById(R.id.ID_TXT_YOUXIANG);
		SpannableString spannableString10 = new SpannableString(String.format(
				"%s%s", tmpString, getString(R.string.guanyu019)));
		spannableString10.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.font_black)), 0, tmpString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannableString10);

		return mRoot;
	}

	/**
	 * Only calls the parent, since nothing else is held beyond the views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
