// Stand-in for the AndBase pull views library: told when an AbPullView is pulled to refresh.
package com.ab.view.listener;

public interface AbOnRefreshListener {
	void onRefresh();
}
