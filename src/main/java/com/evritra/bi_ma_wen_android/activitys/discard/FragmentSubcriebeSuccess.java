/*
 * Confirms a successful subscription and offers three actions. The header button pops one back
 * stack entry. The discount button adds FragmentZheKouList. The share button sends a fixed WeChat
 * link through KernelManager, or shows a toast when timeline sharing is unsupported. When this
 * fragment is removed, it pops the back stack down to and including the shared order entry name,
 * clearing the screens added under that name.
 */
package com.evritra.bi_ma_wen_android.activitys.discard;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentZheKouList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

public class FragmentSubcriebeSuccess extends BaseFragment implements View.OnClickListener {

	public static FragmentSubcriebeSuccess create() {

		FragmentSubcriebeSuccess fragment = new FragmentSubcriebeSuccess();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_subscribe_wash_success,
				container, false);
		// Any exception while wiring the title and buttons is dropped, and the view is returned as
		// built so far, possibly with some listeners unset.
		try{
			((TextView) rootView.findViewById(R.id.ID_TXT_TITLE))
					.setText(R.string.ding_yue_ok);
			Button button = (Button) rootView.findViewById(R.id.ID_BTN_RIGHT);
			button.setVisibility(View.VISIBLE);
			button.setText(R.string.home);
			button.setOnClickListener(this);
			rootView.findViewById(R.id.ID_BTN_ZHEKOU_WASH).setOnClickListener(this);
			rootView.findViewById(R.id.ID_BTN_SHARE).setOnClickListener(this);
			
		}catch(Exception e){
			
		}

		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// isRemoving is true only when the fragment itself is being removed, so a view rebuilt in
		// place does not trigger the pop.
		if (isRemoving()) {
			getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		
	}

	@Override
	public void onClick(View arg0) {

		if (R.id.ID_BTN_RIGHT == arg0.getId()) {
			//返回主界面
			getFragmentManager().popBackStack();
		}else if(R.id.ID_BTN_ZHEKOU_WASH == arg0.getId()){
			// Added on top under the same back stack name as the earlier order screens.
			getFragmentManager().beginTransaction().add(R.id.container, FragmentZheKouList.create(1, null))
			.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}else if(R.id.ID_BTN_SHARE == arg0.getId()){
			// Timeline support is checked before sharing; without it only a toast is shown.
			if (!KernelManager._GetObject()
					.isWeiXinSupportTimeLine()) {
				Toast.makeText(getActivity(),
								R.string.weixin_not_support,
								Toast.LENGTH_SHORT).show();
			} else {
				// Passes the link, title, description and thumbnail drawable to KernelManager,
				// which does the sending.
				KernelManager._GetObject().shareWeiXinLinkMessage("http://www.carcare.example/app/weixin/WashFree.aspx",
						getString(R.string.share_title),
						getString(R.string.share_info),
						R.drawable.xiche);
			}
		}
	}

}
