/*
 * Generic form of the adapter list. It holds items of one IAdapterItem subtype, answers the list
 * view's queries for count, id and view type from the items themselves, and hands row creation to
 * an IAdapterList listener. Mutating methods change only the list, so the caller must notify the
 * view.
 */
package com.evritra.bi_ma_wen_android.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;

import java.util.ArrayList;
import java.util.List;

public class TAdapterList<T extends IAdapterItem> extends BaseAdapter {
	private List<T> mDatas = null;
	private IAdapterList mAdapterListener = null;
	private int mTypes = 1;

	/**
	 * A type count below 1 is raised to 1, since a list view needs at least one view type.
	 */
	public TAdapterList(IAdapterList hAdapterListener, int nTypeCount) {
		mAdapterListener = hAdapterListener;

		mTypes = nTypeCount;
		mDatas = new ArrayList<T>();
		if (mTypes < 1) {
			mTypes = 1;
		}
	}

	public void addItem(T item) {
		mDatas.add(item);
	}

	public void setDataList(List<T> dataList) {
		mDatas = dataList;
	}

	public void addItem(int nIndex, T item) {
		mDatas.add(nIndex, item);
	}

	public void removeAll() {
		mDatas.clear();
	}

	public void removeItem(int nIndex) {
		mDatas.remove(nIndex);
	}

	public void removeItem(T item) {
		mDatas.remove(item);
	}

	public T getItemByType(int type) {
		for (T item : mDatas) {
			if (item.getViewType() == type) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Returns the live list, not a copy, so edits made through it change the adapter's rows.
	 */
	public final List<T> getDataList() {
		return mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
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
		// The listener receives only the position, so it has to look up the item itself.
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
