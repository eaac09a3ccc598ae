// Stand-in for the AndBase pull views library: told when an AbPullListView is pulled to refresh or asked for more.
package com.ab.view.listener;

public interface AbOnListViewListener {
	void onRefresh();
	void onLoadMore();
}
