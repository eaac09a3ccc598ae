/*
 * Shows the confirmation after a request is published, with a home button, a share image that
 * opens an invitation web page and a service number that opens the phone dialer. It also schedules
 * RedFragment to open shortly after the view appears. When removed, it pops the back-stack entries
 * named with the shared order name, as the order success screen does.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.RedFragment;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDaiBaoJia;
import com.evritra.bi_ma_wen_android.common.BaseFragment;

public class FragmentPublishDesireSuccess extends BaseFragment implements android.view.View.OnClickListener, Runnable
{
	/**
	 * Takes no arguments, so nothing has to be restored on recreation.
	 */
	static public FragmentPublishDesireSuccess create()
	{
		FragmentPublishDesireSuccess fragment = new FragmentPublishDesireSuccess();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.fragment_desire_success, container, false);

		TextView title = (TextView) result.findViewById(R.id.ID_TXT_TITLE);
		title.setText(R.string.order_success);

		Button right_btn = (Button) result.findViewById(R.id.ID_BTN_RIGHT);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(R.string.home);
		right_btn.setOnClickListener(this);
		result.findViewById(R.id.share_image_id).setOnClickListener(this);
		result.findViewById(R.id.service_num).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Uri uri = Uri.parse("tel:"+getString(R.string.phone));
				Intent it = new Intent(Intent.ACTION_DIAL, uri);  
				startActivity(it);  
			}
		});
		
		// The delayed post runs on the main thread and is removed with the view. It is posted each
		// time the view is created, so every return to this view opens RedFragment again after the
		// delay.
		result.postDelayed(this, 1000);
		return result;
	}

	// 延时1秒后打开RedFragment
	@Override
	public void run()
	{
		// commitAllowingStateLoss keeps the transaction from throwing when the delay ends after
		// the activity state has been saved.
		getFragmentManager().beginTransaction()
		.add(R.id.container, new RedFragment())
		.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
		.commitAllowingStateLoss();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops the pending delayed open so it does not fire once this view is gone.
		getView().removeCallbacks(this);
		// Only a real removal clears the order flow, not a view destroyed while the fragment
		// stays.
		if (isRemoving())
		{
			getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	public void onClick(View view)
	{
		if (R.id.ID_BTN_RIGHT == view.getId())
		{
			// Pops the top back-stack entry; removing this fragment then triggers the order-flow
			// pop in onDestroyView.
			getFragmentManager().popBackStack();
		}else if (R.id.ID_BTN_SEE_CODE == view.getId())
		{
			getFragmentManager().beginTransaction().add(R.id.container, new FragmentDaiBaoJia())
			.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
			.commit();
		}else if(R.id.share_image_id==view.getId())
		{	
			// The share page is pushed under a different back-stack name from the order flow, so
			// the order-name pop does not match this entry.
			DiscoverWeb dw=new DiscoverWeb("http://www.service.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true", "邀请好友", "分享");
			getFragmentManager().beginTransaction().add(R.id.container, dw)
			.addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment")
			.commit();
		}
	}
}
