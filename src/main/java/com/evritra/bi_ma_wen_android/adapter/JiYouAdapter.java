/*
 * Rows come from the list passed in, held by reference, so changes to it show after
 * notifyDataSetChanged. A null list gives no rows.
 */
package com.evritra.bi_ma_wen_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.JiYouBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Engine oils to choose from: picture, name, amount and price. The first oil, the one the server
 * lists first and the order starts with, carries the check mark.
 */
public class JiYouAdapter extends BaseAdapter {
	public List<JiYouBean> mDatas;
	private Context mContext;

	public JiYouAdapter(List<JiYouBean> datas, Context context) {
		mDatas = datas;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused, and every view in them is rewritten so no old oil's values
			// remain.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jiyou_item, parent, false);
		}
		JiYouBean jiYou = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.tv_jiyouname)).setText(jiYou.getJyname());
		((TextView) convertView.findViewById(R.id.tv_yongliang)).setText("用量：" + jiYou.getYongliang());
		((TextView) convertView.findViewById(R.id.ID_TXT_PRICE)).setText("￥" + jiYou.getPrice());
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_jyimage);
		ImageLoader.getInstance().displayImage(jiYou.getImageurl(), imageView);
		// INVISIBLE rather than GONE keeps the mark's space, so all rows line up.
		convertView.findViewById(R.id.iv_duihao).setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
