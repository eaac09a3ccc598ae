/*
 * List adapter that turns AddressBean entries into address_item rows, marking default entries and
 * optionally showing a right arrow. Callers fill it through addAll and set the public choosePage
 * flag directly.
 */
package com.evritra.bi_ma_wen_android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.AddressBean;

import java.util.ArrayList;

/**
 * 地址列表
 */
public class AddressListAdapter  extends BaseAdapter {
	public Context context;
	/**
	 * When true, the im_right arrow is hidden on every row; when false, it is shown.
	 */
	public boolean choosePage;
	public ArrayList<AddressBean> danlist=new ArrayList<AddressBean>();
	public AddressListAdapter(Context context){
		this.context=context;
	}
	
	/**
	 * Replaces the whole list rather than appending. It does not call notifyDataSetChanged, so the
	 * caller must.
	 */
	public void addAll(ArrayList<AddressBean> addAll){
		danlist.clear();
		danlist.addAll(addAll);
	}
	@Override
	public int getCount() {
		return danlist.size();
	}


	/**
	 * Returns null, so row data is reachable only through danlist by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("这是第几次循环_______" + position);
		// A fresh row is inflated on every call and convertView is ignored, which is why the
		// ViewHolder lint warning is suppressed.
		convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
		
		// An isdefault of "1" shows the marker icon and the yellow [默认地址] label. Any other value,
		// including null, hides the icon and shows the black [服务地点] label.
		if("1".equals(danlist.get(position).getIsdefault())){
			ImageView tv_first = (ImageView) convertView.findViewById(R.id.tv_first);
			tv_first.setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.hint_txt_id)).setText("[默认地址]");
			((TextView) convertView.findViewById(R.id.hint_txt_id)).setTextColor(context.getResources().getColor(R.color.font_yellow_60));
		}else{
			ImageView tv_first = (ImageView) convertView.findViewById(R.id.tv_first);
			tv_first.setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.hint_txt_id)).setText("[服务地点]");
			((TextView) convertView.findViewById(R.id.hint_txt_id)).setTextColor(context.getResources().getColor(R.color.font_black));
		}
		
		
		if(danlist!=null){
				TextView lian_name=(TextView)convertView.findViewById(R.id.tv_ddlxr);
				lian_name.setText("联系人："+danlist.get(position).getName());
				TextView lian_phone=(TextView)convertView.findViewById(R.id.tv_dddh);
				lian_phone.setText(danlist.get(position).getPhone());
				TextView lian_address = (TextView) convertView.findViewById(R.id.tv_ddfwdz);
				// City, area and detailed address are joined with no separator.
				lian_address.setText(danlist.get(position).getCityname()+danlist.get(position).getAreaname()+danlist.get(position).getAddress());
				if(choosePage==false){
					convertView.findViewById(R.id.im_right).setVisibility(View.VISIBLE);
				}else{
					convertView.findViewById(R.id.im_right).setVisibility(View.GONE);
				}
		}
		
		
		return convertView;
	}
	

}
