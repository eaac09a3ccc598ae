/*
 * Shows one service plan: its solutions text and three price lines, each drawn as a small label
 * followed by a bold amount. create sets the plan info and item fields and also copies them into
 * the arguments. onCreateView reads them back from the arguments when the fields are empty, as on
 * a fragment the system has rebuilt. Tapping the booking button adds FragmentFangAnOrderSubmit on
 * top with both values and puts it on the back stack.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.RequestResult;

public class FragmentFangAnYuYue extends Fragment implements View.OnClickListener {
	
	/**
	 * Only passed on to the order screen in onClick; nothing on this screen reads it.
	 */
	private RequestResult.FangInfo mFangAnInfo;
	/**
	 * Supplies the solutions text and the three prices. After a rebuild its shopInfo is restored
	 * from its own argument entry.
	 */
	private RequestResult.FangAnItem mFangAnItem;
	
	/**
	 * Both values are also kept in the arguments, so a screen the system rebuilds has them too.
	 * onCreateView and onClick read them without null checks.
	 */
	public static FragmentFangAnYuYue create(final RequestResult.FangInfo fangAnInfo, final RequestResult.FangAnItem fangAnItem) {
		FragmentFangAnYuYue fragment = new FragmentFangAnYuYue();

		fragment.mFangAnInfo = fangAnInfo;
		fragment.mFangAnItem = fangAnItem;
		Bundle args = new Bundle();
		args.putSerializable("fangAnInfo", fangAnInfo);
		args.putSerializable("fangAnItem", fangAnItem);
		// shopInfo is stored as a separate Parcelable entry, and onCreateView writes it back onto
		// the deserialized item.
		args.putParcelable("shopInfo", fangAnItem.shopInfo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them; the fields
	 * then come back through the arguments.
	 */
	public FragmentFangAnYuYue() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		// Only mFangAnItem is tested. An empty field means the instance was built by the
		// no-argument constructor, so both values are read back from the arguments.
		if (mFangAnItem == null && getArguments() != null) {
			mFangAnInfo = (RequestResult.FangInfo) getArguments().getSerializable("fangAnInfo");
			mFangAnItem = (RequestResult.FangAnItem) getArguments().getSerializable("fangAnItem");
			mFangAnItem.shopInfo = getArguments().getParcelable("shopInfo");
		}
		View rootView = inflater.inflate(R.layout.fragment_yuyue_fangan, container, false);
		final Resources resources = this.getResources();
		
		//title
		TextView txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(R.string.zhuanxiang_fangan);
		
		//project
		txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_PROJECT);
		// Lets a solutions text longer than the view's height scroll inside the TextView.
		txtTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
		txtTitle.setText(mFangAnItem.solutions);
		
		//price
		String tmpString;
		SpannableString spanString;
		
		//bmw
		txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_BMW_PRICE);
		tmpString = this.getString(R.string.bmw_price);
		// %.0f rounds the amount to a whole number, so a label followed by 1299.6 becomes the
		// label plus "1300". Because the label comes first, its length marks where the amount
		// starts. Range [0, label length) gets the small white style and the rest gets bold
		// yellow.
		spanString = new SpannableString(String.format("%s%.0f", tmpString, mFangAnItem.bmwMyPrice));
		spanString.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.font_smaller)), 
				0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.font_yellow_60)), 
				tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTitle.setText(spanString);
		
		//4s
		txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_4S_PRICE);
		tmpString = this.getString(R.string.s4_price);
		spanString = new SpannableString(String.format("%s%.0f", tmpString, mFangAnItem.bmw4sPrice));
		spanString.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.font_smaller)), 
				0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The 4S and saving lines use a gray label with a white amount, unlike the yellow amount
		// on the line above.
		spanString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.font_gray)), 0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE), tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTitle.setText(spanString);
		
		//save
		txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_SAVE_PRICE);
		tmpString = this.getString(R.string.save_price);
		spanString = new SpannableString(String.format("%s%.0f", tmpString, mFangAnItem.bmwSavePrice));
		spanString.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.font_smaller)), 
				0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.font_gray)), 0, tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE), tmpString.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTitle.setText(spanString);
		
		//yuyue
		rootView.findViewById(R.id.ID_BTN_YUYUE).setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	//OnClickListener
	@Override
	public void onClick(View v) {
		// add() keeps this fragment under the order screen instead of replacing it, so pressing
		// back returns here with its view intact.
		if(R.id.ID_BTN_YUYUE == v.getId()){ //预约
			this.getFragmentManager().beginTransaction()
			.add(R.id.container, FragmentFangAnOrderSubmit.create(mFangAnInfo, mFangAnItem))
		    .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}
	}
}
