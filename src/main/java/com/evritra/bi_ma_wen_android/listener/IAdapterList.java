/*
 * Callback a list adapter calls to build or reuse the item view at a given position.
 */
package com.evritra.bi_ma_wen_android.listener;

import android.view.View;
import android.view.ViewGroup;

/**
 * 列表适配器生成条目视图的回调
 */
public interface IAdapterList {
	public View onItemChanged(int position, View convertView, ViewGroup parent);
}
