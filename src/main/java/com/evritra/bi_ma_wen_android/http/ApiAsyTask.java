/*
 * Callback pair receiving an AsyTask result or an error code.
 */
package com.evritra.bi_ma_wen_android.http;

public interface ApiAsyTask {
	public abstract void onSucess(Object obj);
	
	public abstract void onError(int errorCode);
}
