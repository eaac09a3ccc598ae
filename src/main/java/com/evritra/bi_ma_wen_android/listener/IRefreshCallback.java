/*
 * No-argument callback telling the implementer that its data should be reloaded.
 */
package com.evritra.bi_ma_wen_android.listener;

/***
 * 刷新评论数据的接口
 */
public interface IRefreshCallback {
	public void needRefresh();

}
