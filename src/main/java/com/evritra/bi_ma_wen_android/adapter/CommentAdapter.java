/*
 * List adapter that shows comment entries as comment_item rows: text, a rating bar and score, a
 * masked car plate, car brand, and service time with area. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.evritra.bi_ma_wen_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.CommentInfo;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CommentInfo> arrays = new ArrayList<CommentInfo>();
	private String rate,cmtNum;
	private View firstView;
	private ViewHolder firstViewHolder;
	
	/**
	 * Starts with an empty list; rate and cmtNum are only stored.
	 */
	public CommentAdapter(Context cxt,String rate,String cmtNum){
		context = cxt;
		this.rate = rate;
		this.cmtNum = cmtNum;
	}
	
	/**
	 * Keeps the caller's list object itself, so addData and addDataAndClear change that same list.
	 */
	public CommentAdapter(ArrayList<CommentInfo> datas , Context cxt) {
		arrays = datas;
		context = cxt;
	}

	/**
	 * Appends. Neither this nor addDataAndClear notifies the list view, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void addData(ArrayList<CommentInfo> datas) {
		arrays.addAll(datas);
	}
	
	public void addDataAndClear(ArrayList<CommentInfo> datas){
		arrays.clear();
		arrays.addAll(datas);
	}

	@Override
	public int getCount() {
		return arrays.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row is inflated and its child views looked up only for a new row; a recycled row
		// reuses the holder from its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
			holder.cmtTextView = (TextView) convertView
					.findViewById(R.id.comment_txt);
			holder.rateBar = (RatingBar) convertView
					.findViewById(R.id.cmt_rate_bar);
			holder.cmtNumberText = (TextView) convertView
					.findViewById(R.id.cmt_number);
			holder.carNumberText = (TextView) convertView
					.findViewById(R.id.car_number);
			holder.carBrandText = (TextView) convertView
					.findViewById(R.id.car_type);
			holder.serviceTimeTxt = (TextView) convertView
					.findViewById(R.id.service_time);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		

		holder.cmtTextView.setText(arrays.get(position).getCommentStr());
		// getNumber must parse as a float, e.g. "4.5"; the same string is shown below with 分
		// appended.
		holder.rateBar.setRating(Float.parseFloat(arrays.get(position)
				.getNumber()));
		String tempStr = "";
		String carNumber = arrays.get(position).getCarNumber();
		// Plates of 7 or more characters keep all but the last four, then "**", then the last two,
		// hiding two characters: "AB12345" becomes "AB1**45". Shorter values, including empty,
		// show 暂无车牌信息.
		if (carNumber.length() >= 7) {
			tempStr += carNumber.substring(0, carNumber.length() - 4 );
			tempStr += "**";
			tempStr += carNumber.substring(carNumber.length() - 2, carNumber.length());
		} else {
			tempStr += "暂无车牌信息";
		}
		holder.carNumberText.setText(tempStr);
		holder.cmtNumberText.setText(arrays.get(position).getNumber() + "分");
		holder.carBrandText.setText(arrays.get(position).getCarBrand());
		// Shows the time, four spaces, then the area followed by 地区上门服务.
		holder.serviceTimeTxt.setText(arrays.get(position).getServiceTime()+"    "+arrays.get(position).getServiceArea()+"地区上门服务");	
		
		return convertView;
	}
	
	/**
	 * Caches the six child views of a row, so getView looks them up once per inflated row.
	 */
	class ViewHolder{
		TextView cmtTextView ;
		RatingBar rateBar ;
		TextView cmtNumberText ;
		TextView carNumberText ;
		TextView carBrandText ;
		TextView serviceTimeTxt ;
	}
	
}
