package com.evritra.bi_ma_wen_android.activitys.publics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.wash.MyCarInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cars, each with its brand logo, licence and brand/series/model. The parser fills
 * mDatas in server order and parseDate in reverse; rows show parseDate, the order clicks read.
 */
public class BrandAdapter extends BaseAdapter {
	public List<MyCarInfo> mDatas = new ArrayList<MyCarInfo>();
	public List<MyCarInfo> parseDate = new ArrayList<MyCarInfo>();
	private Context mContext;

	public BrandAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Adds to mDatas only; parseDate is rebuilt by the parser afterwards.
	 */
	public void addItem(MyCarInfo info) {
		mDatas.add(info);
	}

	@Override
	public int getCount() {
		return parseDate.size();
	}

	@Override
	public Object getItem(int position) {
		return parseDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.easycarlist_item, parent, false);
		}
		MyCarInfo car = parseDate.get(position);
		((TextView) convertView.findViewById(R.id.tv_chepai)).setText(car.getCar_license());
		((TextView) convertView.findViewById(R.id.tv_chexing)).setText(car.getBrand() + " "
				+ car.getSeries() + " " + car.getModel());
		ImageView logo = (ImageView) convertView.findViewById(R.id.iv_carimage);
		ImageLoader.getInstance().displayImage(car.getBrand_logo(), logo);
		return convertView;
	}
}
