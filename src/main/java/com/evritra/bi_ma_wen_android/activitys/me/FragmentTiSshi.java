/*
 * Shows a prompt screen with a title passed in by the caller. Pressing the button or tapping the
 * ll_tsshouye container pops the top entry off the back stack. The content string is kept but
 * never shown, because its view is hidden.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;

public class FragmentTiSshi extends BaseFragment {

	private View mRootView;
	private String chuantitle;
	private TextView title;
	private TextView content;
	private Button bt;
	private String chuancontent;
	private LinearLayout ll_tsshouye;

	/**
	 * The framework re-creates fragments through this empty constructor; the values then come back
	 * from the arguments in onCreateView.
	 */
	public FragmentTiSshi(){
	}

	public FragmentTiSshi(String chuantitle){

		this.chuantitle=chuantitle;
		Bundle args=new Bundle();
		args.putString("chuantitle", chuantitle);
		setArguments(args);
	}
	
	public FragmentTiSshi(String chuantitle,String chuancontent){

		this.chuantitle=chuantitle;
		this.chuancontent=chuancontent;
		Bundle args=new Bundle();
		args.putString("chuantitle", chuantitle);
		args.putString("chuancontent", chuancontent);
		setArguments(args);
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fields are null only after re-creation, so both strings are read back from the
		// arguments together.
		if(chuantitle==null && getArguments()!=null){
			chuantitle=getArguments().getString("chuantitle");
			chuancontent=getArguments().getString("chuancontent");
		}
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_tishi, container, false);

		title=(TextView) mRootView.findViewById(R.id.tv_djq_title);
		content=(TextView) mRootView.findViewById(R.id.tv_djq_content);
		bt=(Button) mRootView.findViewById(R.id.bt_zdl);
		ll_tsshouye=(LinearLayout) mRootView.findViewById(R.id.ll_tsshouye);
		
		title.setText(chuantitle);
		// The content view is always hidden, whether or not chuancontent was passed in.
		content.setVisibility(View.GONE);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both click targets do the same thing: they return to the previous fragment.
				getFragmentManager().popBackStack();
			}
		});

		ll_tsshouye.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

}
