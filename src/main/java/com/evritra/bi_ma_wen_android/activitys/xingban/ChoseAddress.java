/*
 * Lets the user pick a service address and make it the default on the server. onCreateView sends
 * get_address_list, and onSucess then saves the default entry to the address preferences file and
 * fills the adapter. A tap records the position and sends submit_conatcter with that entry's
 * fields. When the reply is the string "1", the page closes, the chosen entry goes to each order
 * or publish screen on the fragment manager, and it is saved locally. The manage link opens
 * AddressGuanLi with the loaded list, and after its own reload AddressGuanLi calls
 * notifyDataChange here.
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
import android.widget.ListView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentPublishDesire;
import com.evritra.bi_ma_wen_android.adapter.AddressListAdapter;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.AddressBean;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址
 * 
 */

public class ChoseAddress extends BaseFragment {
	public View mRootView;
	private ListView lv;
	public AddressListAdapter adapter;
	private ArrayList<AddressBean> list;
	/**
	 * Index into adapter.danlist of the last tapped entry, read when the submit reply arrives.
	 */
	private int selPosition;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.choose_address, container, false);
		mRootView.findViewById(R.id.tv_glcl).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.tv_glcl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction()
				.add(R.id.container, new AddressGuanLi(list))
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
				
			}
		});
		adapter = new AddressListAdapter(getActivity());
		adapter.choosePage = true;
		lv =(ListView) mRootView.findViewById(R.id.address_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selPosition = position;
				// The trailing "1" is sent with the address fields; a reply equal to "1" is what
				// onSucess treats as success.
				sendRequest("submit_conatcter", adapter.danlist.get(position).getRecordId(),
						adapter.danlist.get(position).getName(),
						adapter.danlist.get(position).getPhone(),
						adapter.danlist.get(position).getSex(),
						adapter.danlist.get(position).getCtid(),
						adapter.danlist.get(position).getAid(),
						adapter.danlist.get(position).getAddress(),
						"1");
			
			}
		});
		UserInfo userInfo = KernelManager._GetObject()
				.getUserInfo();
		sendRequest("get_address_list", userInfo.getToken(), userInfo.getUserId());
		return mRootView;
	}
	
	public Handler handler = new Handler() {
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
			list =  (ArrayList<AddressBean>) result;
			// Each default entry is saved in turn, and each save clears the file first, so with
			// several defaults the last one is what stays stored.
			for(int i = 0; i<list.size();i++) {
				if("1".equals(list.get(i).getIsdefault())) {
					saveDatabase(list.get(i));
				}
			}
			adapter.addAll(list);
			handler.sendEmptyMessage(100);
		}else if(result instanceof String && "1".equals(result.toString())) {
			// Closes this page, then passes the chosen entry to each order or publish fragment
			// found in the manager so they show the new address.
			getFragmentManager().popBackStack();
			List<Fragment> listF = getFragmentManager().getFragments();
			Fragment fr = null;
			for(int i = 0;i<listF.size();i++) {
				fr = listF.get(i);
				if(fr instanceof FragmentXingbanOrderSubmit) {
					((FragmentXingbanOrderSubmit) fr).refreshData(adapter.danlist.get(selPosition));
				}else if(fr instanceof FragmentPublishDesire) {
					((FragmentPublishDesire) fr).refreshData(adapter.danlist.get(selPosition));
				}else if(fr instanceof FragmentOrderSubmit) {
					((FragmentOrderSubmit) fr).refreshData(adapter.danlist.get(selPosition));
				}
			}
			saveDatabase(adapter.danlist.get(selPosition));
			Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// When the user leaves with no addresses, the order and publish screens get null so they
		// drop any address they held.
		if(adapter.danlist.size() == 0) {
			List<Fragment> listF = getFragmentManager().getFragments();
			Fragment fr = null;
			for(int i = 0;i<listF.size();i++) {
				fr = listF.get(i);
				if(fr instanceof FragmentXingbanOrderSubmit) {
					((FragmentXingbanOrderSubmit) fr).refreshData(null);
				}else if(fr instanceof FragmentPublishDesire) {
					((FragmentPublishDesire) fr).refreshData(null);
				}else if(fr instanceof FragmentOrderSubmit) {
					((FragmentOrderSubmit) fr).refreshData(null);
				}
			}
		}
	}

	/**
	 * Same rewrite as in AddressGuanLi: clear and commit, then store the nine fields and commit
	 * again.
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
	
	/**
	 * Each default entry is passed to FragmentXingbanOrderSubmit and FragmentPublishDesire and
	 * saved locally; FragmentOrderSubmit is not among the types updated here.
	 */
	public void notifyDataChange(ArrayList<AddressBean> datas) {
		this.list = datas;
		for(int i = 0; i<list.size();i++) {
			if("1".equals(list.get(i).getIsdefault())) {
				List<Fragment> listF = getFragmentManager().getFragments();
				Fragment fr = null;
				for(int j = 0;j<listF.size();j++) {
					fr = listF.get(j);
					if(fr instanceof FragmentXingbanOrderSubmit) {
						((FragmentXingbanOrderSubmit) fr).refreshData(list.get(i));
					}else if(fr instanceof FragmentPublishDesire) {
						((FragmentPublishDesire) fr).refreshData(list.get(i));
					}
				}
				saveDatabase(list.get(i));
			}
		}
		adapter.addAll(list);
		handler.sendEmptyMessage(100);
	}
	
}
