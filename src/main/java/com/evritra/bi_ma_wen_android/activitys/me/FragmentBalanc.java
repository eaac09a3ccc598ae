/*
 * Shows the balance text passed in as mo and offers two ways onward: one button opens
 * Fragmentzhifubao and the other FragmentMovingMoney, both given the same mo. When this view is
 * destroyed, every FragmentMe in the same manager is asked to refresh.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;

import java.util.List;

public class FragmentBalanc extends BaseFragment implements View.OnClickListener {

	private IRefreshCallback mCallback;
	private String mo;

	public static FragmentBalanc create(IRefreshCallback callback,String mo) {
		FragmentBalanc balanc = new FragmentBalanc();
		balanc.mCallback = callback;
		balanc.mo=mo;
		// mo also goes into the arguments, which the framework restores after recreation; the
		// callback field is not kept there.
		Bundle args = new Bundle();
		args.putString("mo", mo);
		balanc.setArguments(args);
		return balanc;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View mRoot = inflater.inflate(R.layout.fragment_balance, container, false);	
		// Reading mo back from the arguments keeps the shown balance correct after recreation,
		// when the field set in create would be lost.
		if (getArguments() != null) {
			mo = getArguments().getString("mo");
		}
		mRoot.findViewById(R.id.ID_TXT_PAYPAL).setOnClickListener(this);
		mRoot.findViewById(R.id.ID_TXT_DBK).setOnClickListener(this);
		
		TextView tv=(TextView)mRoot.findViewById(R.id.ID_TXT_TITLE);
		tv.setText(R.string.balance);
		
		getString(R.string.zhekou_35);
		TextView view = (TextView) mRoot.findViewById(R.id.ID_TXT_BALANCE);
		view.setText(mo);
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Any FragmentMe found in this manager's list gets freshPage, so that page reloads once
		// this screen's view goes away.
		List<Fragment> fragments = getFragmentManager().getFragments();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			if (f instanceof FragmentMe) {
				((FragmentMe) f).freshPage();
			}
		}
	}

	
	@Override
	public void onClick(View view) {
		if (R.id.ID_TXT_PAYPAL == view.getId()) {     //点击转出到支付宝或者银行卡
			// add keeps this fragment's view alive underneath, and the back-stack entry lets Back
			// return here; both branches use the same entry name.
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container,
					Fragmentzhifubao.create(mo))
			.addToBackStack(
					"com.evritra.bi_ma_wen_android.login_regist_fragment")
			.commit();
		}
		
		if (R.id.ID_TXT_DBK == view.getId()) {
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container,
					FragmentMovingMoney.create(mo))
			.addToBackStack(
					"com.evritra.bi_ma_wen_android.login_regist_fragment")
			.commit();
		}
		
	}
}
