/*
 * Confirmation screen shown after a booking succeeds. It sets a title and a home button, and
 * offers buttons to browse discount cards or share a link to WeiXin. When its view is destroyed,
 * it pops the back stack through the entry named order_fragmen, inclusive, so leaving it also
 * removes the screens pushed under that name.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

/**
 * 显示预约成功
 */
public class FragmentSubcriebeSuccess extends BaseFragment implements View.OnClickListener {
	public static FragmentSubcriebeSuccess create() {
		FragmentSubcriebeSuccess fragment = new FragmentSubcriebeSuccess();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_subscribe_wash_success, container, false);
		// Any failure while wiring the views is ignored, and the inflated view is still returned.
		try {
			TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
			txtTitle.setText(R.string.ding_yue_ok);
			
			Button btnRight = (Button)rootView.findViewById(R.id.ID_BTN_RIGHT);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.home);
	        btnRight.setOnClickListener(this);
	        
			rootView.findViewById(R.id.ID_BTN_ZHEKOU_WASH).setOnClickListener(this);
			rootView.findViewById(R.id.ID_BTN_SHARE).setOnClickListener(this);
		} catch (Exception e) {
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// An IllegalStateException is ignored; the manager throws it when it can no longer
			// change its back stack, such as after its state is saved.
			getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen",FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (IllegalStateException e) {
		}
	}
	
	@Override
	public void onClick(View arg0) {
		if(R.id.ID_BTN_RIGHT == arg0.getId()){
			// Pops only the top entry. Removing this screen destroys its view, and onDestroyView
			// then pops the rest under the shared name.
			getFragmentManager().popBackStack();
		}else if(R.id.ID_BTN_ZHEKOU_WASH == arg0.getId()){
			// Pushed under the same back-stack name as this screen.
			getFragmentManager().beginTransaction().add(R.id.container, FragmentZheKouList.create(1, null))
			.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}else if(R.id.ID_BTN_SHARE == arg0.getId()){
			// Sharing needs timeline support; without it, only a toast is shown.
			if(!KernelManager._GetObject().isWeiXinSupportTimeLine())
				Toast.makeText(getActivity(), R.string.weixin_not_support, Toast.LENGTH_SHORT).show();
			else
				KernelManager._GetObject().shareWeiXinLinkMessage("http://www.service.example/app/weixin/WashFree.aspx"
					, getString(R.string.share_title)
					, getString(R.string.share_info));
		}
	}
}
