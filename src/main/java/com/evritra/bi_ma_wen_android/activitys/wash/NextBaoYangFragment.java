/*
 * Shows the next service mileage and date for a car and offers two ways onward. The row opens a
 * service-record web page built from the user id and carid[2], and the button pushes a
 * FragmentXingbanHome built from the stored callback and arrays. The four-argument constructor
 * must supply the data, because onCreateView reads sss[0], sss[1] and carid[2] directly.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentBaoyangJiance;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanHome;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;

public class NextBaoYangFragment extends BaseFragment {

	 private Button id_btvt; 
private IRefreshCallback       mCallback;
private String []carname;
private  String[] carid;	
private TextView gongli;
private TextView date;
/**
 * Leaves the arrays null; onCreateView reads sss and carid, so only the four-argument constructor
 * gives a usable instance.
 */
public NextBaoYangFragment()
{
}

/**
 * sss[0] is the mileage and sss[1] the date; carid needs at least three entries because index 2
 * becomes the cmid.
 */
public NextBaoYangFragment(String[] sss,IRefreshCallback Callback,String []name,String[] carid)
{
	this.sss=sss;
	this.mCallback=Callback;
	this.carname=name;
	this.carid=carid;
	
}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	mRootView = inflater.inflate(R.layout.next_baoyang, container, false);
	 gongli = (TextView)mRootView. findViewById(R.id.tv_gongli);
	 date = (TextView) mRootView.findViewById(R.id.tv_weizhangwz);
	 // This id goes into the record page's query as cmid.
	 cmd=carid[2];
	 mRootView.findViewById(R.id.rl_byjljjcbg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo myInfo = KernelManager._GetObject().getUserInfo();
				 // bj already ends with "?", so AppUserId is the first query parameter, followed
				 // by cmid and AppSource.
				 getFragmentManager().beginTransaction()
	             .add(R.id.container, new  FragmentBaoyangJiance(
	            		 bj+"AppUserId="+myInfo.getUserId()+"&cmid="+cmd+"&AppSource=true"))
	             .addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
			}
		});
	 
	 // The literal text "null" means no date and shows 未知 ("unknown").
	 if(sss[1].equals("null"))
	 {
	 date.setText("未知");	 
	 }
	 else
	 {
		 date.setText(sss[1]);	
	 }
	 
	 
	 // A mileage of "0" is also shown as unknown.
	 if(sss[0].equals("0"))
	 {
	 gongli.setText("未知");	 
	 }
	 else
	 {
		 gongli.setText(sss[0]);	
	 }
	 
	 id_btvt = (Button) mRootView.findViewById(R.id.id_btvt);
	 id_btvt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// fromCarePage is set before the fragment is added, so it is in place when that
				// fragment builds its view.
				FragmentXingbanHome fragment = FragmentXingbanHome.create(mCallback,carname,carid,null);
				fragment.fromCarePage = true;
				NextBaoYangFragment.this.getFragmentManager().beginTransaction()
						.add(R.id.container, 
								fragment)
						.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();				}

		
		});	
	
	return mRootView;
}


@Override
public void onDestroyView() {
	super.onDestroyView();
}
/**
 * Base address for the service-record page; parameters are appended directly after its trailing
 * "?".
 */
private String bj="http://www.carwash.example/Wap/App/AppBaoYangJiLu.aspx?";
private View  mRootView;
private String[] sss;
private String  cmd;




	
}
