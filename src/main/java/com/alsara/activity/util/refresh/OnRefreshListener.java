package com.alsara.activity.util.refresh;

/**
 * 下拉刷新、上拉加载更多的回调
 */
public interface OnRefreshListener {
	// 下拉刷新
	void onDownPullRefresh();

	// 加载更多
	void onLoadingMore();
}
