/*
 * Lets an ObjectAdapterList delegate its view-type count, per-position type, item id and view
 * building; each call passes the adapter, so one implementer can serve several adapters.
 */
package com.evritra.bi_ma_wen_android.listener;

import android.view.View;
import android.view.ViewGroup;

import com.evritra.bi_ma_wen_android.common.ObjectAdapterList;

/**
 * 获取适配器中的对象
 */
public interface IAdapterObjectList {

	public int onAdapterViewTypeCount(ObjectAdapterList adapter);

	public int onAdapterItemViewType(int position, ObjectAdapterList adapter);

	public long onAdapterItemId(int position, ObjectAdapterList adapter);

	public View onItemChanged(int position, View convertView,
			ViewGroup parent, ObjectAdapterList adapter);

}
