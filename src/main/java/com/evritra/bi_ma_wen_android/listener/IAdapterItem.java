package com.evritra.bi_ma_wen_android.listener;

/**
 * Items are told apart by view type, then sub-type; the caller keeps ids unique.
 */
public interface IAdapterItem {

	/** 当前Item的view类型 */
	int getViewType();

	/** Item 在某一个viewType中的子类型 */
	int getViewSubType();

	/** Item 的ID,用户手动分配,用户来保证其唯一性 */
	long getId();

}
