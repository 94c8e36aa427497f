/*
 * Callback pair for a list's pull-down refresh and pull-up load-more.
 */
package com.ixralin.app.widget.listview.paging;

/**
 * 设置下拉刷新和上拉加载更多接口
 *
 */
public interface OnRefreshListener {
	public void onDownPullRefresh(); //下拉

	public void onLoadingMore(); //上拉加载
}
