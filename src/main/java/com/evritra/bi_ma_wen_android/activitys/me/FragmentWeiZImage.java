/*
 * Shows a static image screen from the image_weizhang layout; its back button pops it off the back
 * stack.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;

/**
 * 发动机号说明: shows where the engine number sits on the driving licence. Back closes it.
 */
public class FragmentWeiZImage extends BaseFragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.image_weizhang, container, false);
		rootView.findViewById(R.id.ID_BTN_LEFT).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Any click pops, since the back button is the only view given this listener.
		getFragmentManager().popBackStack();
	}
}
