/*
 * Callback that passes two string arrays and one string for a UI update.
 */
package com.evritra.bi_ma_wen_android.listener;

/***
 * 更新主线界面的UI
 */
public interface INotifyUI {
	public void notifyUi(String[] ass, String[] bss, String string);
}
