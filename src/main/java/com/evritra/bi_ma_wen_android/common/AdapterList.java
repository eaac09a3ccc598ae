/*
 * Holds a list of IAdapterItem for a ListView: each item supplies its own id, view type and
 * subtype, while row views are built by the IAdapterList listener passed in. Callers add, insert
 * or remove items and must then tell the list view themselves, because no method here calls
 * notifyDataSetChanged.
 */
package com.evritra.bi_ma_wen_android.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;

import java.util.ArrayList;
import java.util.List;

public class AdapterList extends BaseAdapter {
	private ArrayList<IAdapterItem> mDatas = null;
	private IAdapterList mAdapterListener = null;
	/**
	 * Number of view types reported to the list view. The constructor raises it to at least 1, and
	 * each item's getViewType must fall in the range 0 to this value minus one.
	 */
	private int mTypes = 1;

	public AdapterList(IAdapterList hAdapterListener, int nTypeCount) {
		mDatas = new ArrayList<IAdapterItem>();

		mAdapterListener = hAdapterListener;

		mTypes = nTypeCount;
		if (mTypes < 1) {
			mTypes = 1;
		}
	}

	public void addItem(IAdapterItem item) {
		mDatas.add(item);
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show up in
	 * the adapter.
	 */
	public void setDataList(ArrayList<IAdapterItem> dataList) {
		mDatas = dataList;
	}

	public void addItem(int nIndex, IAdapterItem item) {
		mDatas.add(nIndex, item);
	}

	public void removeAll() {
		mDatas.clear();
	}

	public void removeItem(int nIndex) {
		mDatas.remove(nIndex);
	}

	public void removeItem(IAdapterItem item) {
		mDatas.remove(item);
	}

	/**
	 * Scans in list order and returns the first item whose view type matches, or null when none
	 * does.
	 */
	public IAdapterItem getItemByType(int type) {
		for (IAdapterItem item : mDatas) {
			if (item.getViewType() == type) {
				return item;
			}
		}

		return null;
	}

	public final List<IAdapterItem> getDataList() {
		return mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public IAdapterItem getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		IAdapterItem item = mDatas.get(position);
		return item.getId();
	}

	public int getItemViewSubType(int position) {
		IAdapterItem item = mDatas.get(position);
		return item.getViewSubType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mAdapterListener.onItemChanged(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		IAdapterItem item = mDatas.get(position);
		return item.getViewType();
	}

	@Override
	public int getViewTypeCount() {
		return mTypes;
	}
}
