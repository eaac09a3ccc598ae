/*
 * Shows a single image for the A/C cleaning service; tapping it pushes a DiscoverWeb page with a
 * fixed URL and title onto the back stack.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;
import com.evritra.bi_ma_wen_android.common.BaseFragment;

//实现点击事件监听器接口
public class FragmentKongTiaoQingXi extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ktqximage, container,
				false);

		ImageView ib = (ImageView) rootView.findViewById(R.id.iv_ktqximage);
		// The image becomes focusable, including in touch mode, and takes focus as soon as the
		// view is built.
		ib.setFocusable(true);
		ib.setFocusableInTouchMode(true);
		ib.requestFocus();
		ib.requestFocusFromTouch();
		ib.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}	

	@Override
	public void onClick(View v) {
		System.out.println("进入点击事件内部");
		// Only the image is given this listener, so the default branch does nothing.
		switch(v.getId()){
		case R.id.iv_ktqximage:					
			System.out.println("已经执行了if-----------------------------");					
				
			DiscoverWeb db =	new DiscoverWeb("http://www.carservice.example/wap/onsite/kongtiaoqingxi.aspx?&AppSource=true", "上门空调清洗", "");
			// The page is added rather than replacing this one, so this screen stays underneath
			// and back returns to it.
			getFragmentManager().beginTransaction()
				.add(com.evritra.bi_ma_wen_android.R.id.container, db)
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
				
				break;
				
			default:
				break;
	}

}
}
