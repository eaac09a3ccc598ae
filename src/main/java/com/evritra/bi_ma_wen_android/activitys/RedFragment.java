/*
 * Inflates the red-packet layout and handles only its close button. The pop removes the newest
 * back-stack entry, which has to be the one that added this fragment.
 */
package com.evritra.bi_ma_wen_android.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;

/**
 * 红包提示: laid over the publish-desire success page; its button pops it off again.
 */
public class RedFragment extends BaseFragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_red_packet, container, false);
		rootView.findViewById(R.id.close_btn).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (R.id.close_btn == v.getId()) {
			// Any other click does nothing. popBackStack is asynchronous and takes effect on the
			// fragment manager's next pass.
			getFragmentManager().popBackStack();
		}
	}
}
