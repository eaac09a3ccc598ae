/*
 * Single no-argument callback that is fired for car-list selection events.
 */
package com.evritra.bi_ma_wen_android.listener;

/**
 * 获取选择车的监听
 */
public interface ICarListListener {
	public void carListener();
}
