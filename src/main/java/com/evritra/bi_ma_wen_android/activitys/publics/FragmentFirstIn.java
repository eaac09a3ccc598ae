/*
 * First-run screen that offers two ways in: adding a car brand and model, or logging in. A factory
 * stores the two callbacks. Each button click adds a new screen over R.id.container and hands that
 * screen its callback. The transaction goes on the back stack, so pressing back returns here.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDynLogin;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentLogin;
import com.evritra.bi_ma_wen_android.common.BaseFragment;

/**
 * 首次安装时,先添加车型或者注册,登录
 */
public class FragmentFirstIn extends BaseFragment implements View.OnClickListener {
	private FragmentBrand.ICarBrandModelSet mCarModelCallback;
	private FragmentLogin.ILoginSuccess mLoginCallback;
	/**
	 * Callbacks are held only in fields and are passed unchanged to the screens that onClick
	 * opens.
	 */
	public static FragmentFirstIn create(FragmentBrand.ICarBrandModelSet callback,FragmentLogin.ILoginSuccess login) {
		FragmentFirstIn fragment = new FragmentFirstIn();
		fragment.mCarModelCallback = callback;
		fragment.mLoginCallback = login;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_first_in, container, false);
		TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(R.string.app_name);
		rootView.findViewById(R.id.ID_BTN_ADD_CAR).setOnClickListener(this);
		rootView.findViewById(R.id.ID_BTN_LOGIN).setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		// Using add rather than replace keeps this view underneath the new screen. The named
		// back-stack entry lets back remove just the added screen.
		if(R.id.ID_BTN_ADD_CAR == v.getId()){
			getFragmentManager().beginTransaction().add(R.id.container, FragmentBrand.create(mCarModelCallback, ""))
			.addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment").commit();
		}else if(R.id.ID_BTN_LOGIN == v.getId()){
			getFragmentManager().beginTransaction().add(R.id.container, FragmentDynLogin.create(mLoginCallback,""))
			.addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment").commit();
		}
	}
}
