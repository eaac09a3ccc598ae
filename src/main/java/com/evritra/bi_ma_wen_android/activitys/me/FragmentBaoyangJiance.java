package com.evritra.bi_ma_wen_android.activitys.me;

import com.evritra.bi_ma_wen_android.activitys.publics.FragmentWebView;

/**
 * 保养记录及检测报告: the web page of a car's maintenance records.
 */
public class FragmentBaoyangJiance extends FragmentWebView {
	public FragmentBaoyangJiance(String url) {
		mUrl = url;
		mTitle = "保养记录";
	}
}
