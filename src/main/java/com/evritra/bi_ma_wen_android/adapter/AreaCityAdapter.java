package com.evritra.bi_ma_wen_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.AreaCityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of areas or cities, one per row. An adapter made with showSelected true marks row
 * tempPos (the picked area) with a white background; the other rows are grey.
 */
public class AreaCityAdapter extends BaseAdapter {
	public Context context;
	public List<AreaCityInfo> danlist = new ArrayList<AreaCityInfo>();
	/** The picked row, or -1 for none. */
	public int tempPos = -1;
	private boolean mShowSelected = false;

	public AreaCityAdapter(Context context) {
		this.context = context;
	}

	public AreaCityAdapter(Context context, boolean showSelected) {
		this.context = context;
		mShowSelected = showSelected;
	}

	/**
	 * Replaces the contents rather than appending. The list is not notified here, so callers must
	 * call notifyDataSetChanged.
	 */
	public void addAll(ArrayList<AreaCityInfo> addAll) {
		danlist.clear();
		danlist.addAll(addAll);
	}

	@Override
	public int getCount() {
		return danlist.size();
	}

	@Override
	public Object getItem(int position) {
		return danlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_one_text, parent, false);
		}
		TextView txtView = (TextView) convertView;
		txtView.setText(danlist.get(position).getName());
		if (mShowSelected) {
			txtView.setBackgroundColor(position == tempPos ? 0xFFFFFFFF : 0xFFF0F0F0);
		}
		return convertView;
	}
}
