/*
 * Shows a screen that inflates the fragment_baozhang layout and puts the indemnity_14 string in
 * its title bar; create() is a plain factory, and clicks do nothing.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;

///////////////////////////////
//这个页面是保养
//////////////////////////////

public class FragmentUpkeep extends BaseFragment implements View.OnClickListener {

	public static FragmentUpkeep create() {
		FragmentUpkeep uapKeepFrag = new FragmentUpkeep();
		return uapKeepFrag;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRoot =  inflater.inflate(R.layout.fragment_baozhang, container, false);
		TextView title=(TextView)mRoot.findViewById(R.id.ID_TXT_TITLE);
		// The heading is set here in code, so changing it means changing indemnity_14, not the
		// layout.
		title.setText(R.string.indemnity_14);

		
		return mRoot;
	}

}
