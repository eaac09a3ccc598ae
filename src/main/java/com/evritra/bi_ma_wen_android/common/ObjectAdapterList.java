package com.evritra.bi_ma_wen_android.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.listener.IAdapterObjectList;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over Object rows. View types, ids and row views all come from the
 * IAdapterObjectList listener, which gets this adapter back in each call.
 */
public class ObjectAdapterList extends BaseAdapter {
	/**
	 * Public and non-final: callers read it and swap in filtered lists.
	 */
	public List<Object> mDatas = null;
	private IAdapterObjectList mAdapterListener = null;

	/** The callers name the list they serve; the adapter needs nothing from it. */
	public ObjectAdapterList(IAdapterObjectList hAdapterListener, ListView listView) {
		mDatas = new ArrayList<Object>();
		mAdapterListener = hAdapterListener;
	}

	/**
	 * None of the mutators notify observers, so callers must call notifyDataSetChanged() after
	 * changing the rows.
	 */
	public void addItem(Object item) {
		mDatas.add(item);
	}

	public void addItem(int nIndex, Object item) {
		mDatas.add(nIndex, item);
	}

	public void addList(List<Object> list) {
		mDatas.addAll(list);
	}

	public void removeAll() {
		mDatas.clear();
	}

	/**
	 * Returns the live list, so parsers can fill it directly.
	 */
	public List<Object> getDataList() {
		return mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapterListener.onAdapterItemId(position, this);
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapterListener.onAdapterItemViewType(position, this);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapterListener.onAdapterViewTypeCount(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mAdapterListener.onItemChanged(position, convertView, parent, this);
	}
}
