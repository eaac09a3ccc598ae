package com.evritra.bi_ma_wen_android.listener;

/***
 * 滚动到不同位置的接口
 */
public interface AbOnScrollListener {
	
	/**
	 * 滑动到最右端
	 */
	public void onScrollToRight();
	
	/**
	 * 滑动到最左端
	 */
	public void onScrollToLeft();
	
	/**
	 * 滑动到中间
	 */
	public void onScroll(int scrollY);
	
	/**
	 * 滑动停止的接口
	 */
	public void onScrollStoped();
	

}
