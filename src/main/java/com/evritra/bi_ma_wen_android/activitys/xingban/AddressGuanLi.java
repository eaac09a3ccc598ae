/*
 * Shows the user's home-service addresses in a list. The list comes either from the caller or,
 * when none is given, from a get_address_list request sent with the current user's token and id.
 * When a reloaded list reaches onSucess, the default address is written to the address preferences
 * file, or the file is cleared if there is none. Any ChoseAddress fragment on the manager then
 * gets the new list, and the adapter is refreshed through a handler message. The add row opens
 * ShangMenAddress and a tapped item opens ModifyContactInfo, both added over R.id.container and
 * kept on the back stack.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.adapter.AddressListAdapter;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.AddressBean;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理
 */

public class AddressGuanLi extends BaseFragment implements AdapterView.OnItemClickListener{

	private ListView lv;
	public View mRootView;
	private AddressListAdapter adapter;
	/**
	 * Addresses read by onItemClick; set by the constructor or replaced by each successful reload
	 * in onSucess.
	 */
	private ArrayList<AddressBean> list;
	public AddressGuanLi() {
	}

	/**
	 * ChoseAddress passes the list it already loaded, so no request is sent when this view is
	 * created.
	 */
	public AddressGuanLi(ArrayList<AddressBean> list) {
		this.list = list;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.choose_address, container, false);
		LinearLayout ll = (LinearLayout) mRootView.findViewById(R.id.ll_tjcl);
		ll.setVisibility(View.VISIBLE);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction()
				.add(R.id.container, new ShangMenAddress(adapter.danlist.size()))
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
				
			}
		});
		TextView tv = (TextView) mRootView.findViewById(R.id.textView2);
		tv.setText("管理上门服务地址");
		lv = (ListView) mRootView.findViewById(R.id.address_list);
		lv.setOnItemClickListener(this);
		adapter = new AddressListAdapter(getActivity());
		// With a list given, the adapter is filled at once; otherwise it stays empty until
		// onSucess receives the server reply.
		if(list != null) {
			adapter.addAll(list);
		}else {
			UserInfo userInfo = KernelManager._GetObject()
					.getUserInfo();
			sendRequest("get_address_list", userInfo.getToken(), userInfo.getUserId());
		}
		
		lv.setAdapter(adapter);
		return mRootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
	/**
	 * Sends the same request as onCreateView; the reply comes back through onSucess.
	 */
	public void refreshData() {
		UserInfo userInfo = KernelManager._GetObject()
				.getUserInfo();
		sendRequest("get_address_list", userInfo.getToken(), userInfo.getUserId());
	}
	
	
	/**
	 * Refreshes the adapter when message 100 arrives; onSucess posts that message after filling
	 * the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 100) {
				 adapter.notifyDataSetChanged();
			}
		};
	};
	@Override
	public void onSucess(Object result) {
		super.onSucess(result);
		if(result != null && result instanceof ArrayList) {
			list = (ArrayList<AddressBean>) result;
			// Index of the default entry, or -1 if none. The loop keeps the last match, so
			// defaults at indices 1 and 3 leave it at 3.
			int size = -1;
			for(int i = 0; i<list.size();i++) {
				if("1".equals(list.get(i).getIsdefault())) {
					size = i;
				}
			}
			if (size >= 0) {
				saveDatabase(list.get(size));
			}else {
				SharedPreferences mySharedPreferences= getActivity().getSharedPreferences(Utils.SHARED_XML_ADDRESS,  
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor myEditor = mySharedPreferences.edit();
				myEditor.clear();
				myEditor.commit();
			}
			// Hands the fresh list to any ChoseAddress fragment so its list and its stored default
			// follow the change.
			List<Fragment> listF = getFragmentManager().getFragments();
			for(int i = 0;i<listF.size();i++) {
				Fragment fr = listF.get(i);
				if(fr instanceof ChoseAddress) {
					((ChoseAddress) fr).notifyDataChange(list);
				}
			}
			
			adapter.addAll(list);
			handler.sendEmptyMessage(100);
			
		}
	}
	
	/**
	 * Replaces the whole address preferences file with this entry: existing keys are cleared and
	 * committed first, then the nine fields are written and committed.
	 */
	private void saveDatabase(AddressBean addressBean) {
		SharedPreferences mySharedPreferences= getActivity().getSharedPreferences(Utils.SHARED_XML_ADDRESS,  
				Activity.MODE_PRIVATE);  
		SharedPreferences.Editor myEditor = mySharedPreferences.edit();
		myEditor.clear();
		myEditor.commit();
		myEditor.putString("address", addressBean.getAddress());
		myEditor.putString("aid", addressBean.getAid());
		myEditor.putString("areaName", addressBean.getAreaname());
		myEditor.putString("ctName", addressBean.getCityname());
		myEditor.putString("ctId", addressBean.getCtid());
		myEditor.putString("name", addressBean.getName());
		myEditor.putString("phone", addressBean.getPhone());
		myEditor.putString("recordId", addressBean.getRecordId());
		myEditor.putString("sex", addressBean.getSex());
		myEditor.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list, so list must hold the same entries in the same order as the
		// adapter.
		getFragmentManager().beginTransaction()
		.add(R.id.container, new ModifyContactInfo(list.get(position)))
		.addToBackStack("com.evritra.bi_ma_wen_android.city_area_fragment")
		.commit();
		
	}

	
}
