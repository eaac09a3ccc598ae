/*
 * Callback that hands its implementer two string arrays in a single call.
 */
package com.evritra.bi_ma_wen_android.listener;

/******
 * 发现页面显示爱车的自定义接口
 */
public interface DiscoverAicheBack {
	public void daback(String[] first, String[] second);

}
