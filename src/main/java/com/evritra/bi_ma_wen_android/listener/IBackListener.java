/*
 * Single no-argument callback that is invoked when a back action occurs.
 */
package com.evritra.bi_ma_wen_android.listener;

/**
 * 返回按钮的监听
 */
public interface IBackListener {
	public void onBackMethod();
}
