/*
 * Extends ListView with a text header that appears when the user drags down from the top, and a
 * text footer that appears when scrolling stops at the bottom. Each is reported through an
 * OnRefreshListener. dispatchTouchEvent sets pulling once a drag from the top is longer than the
 * header's height, and on release turns pulling into refreshing and calls onDownPullRefresh.
 * onScrollStateChanged sets loadingMore and calls onLoadingMore. Both flags block further
 * callbacks until the caller runs hideHeaderView or hideFooterView.
 */
package com.alsara.activity.util.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private TextView headerText;
	private TextView footerText;
	private OnRefreshListener mListener;
	/**
	 * Y of the last ACTION_DOWN; each move measures the drag distance from here.
	 */
	private float downY;
	private boolean pulling; // 已下拉到头部高度
	/**
	 * True from the release of a pull until hideHeaderView; while it is set, new pulls are
	 * ignored.
	 */
	private boolean refreshing;
	private boolean loadingMore;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerText = createText(context, "下拉刷新");
		footerText = createText(context, "正在加载...");
		// 外面包一层，隐藏时内层GONE，头部和尾部高度为0
		addHeaderView(wrap(context, headerText), null, false);
		addFooterView(wrap(context, footerText), null, false);
		setOnScrollListener(this);
	}

	private TextView createText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 30, 0, 30);
		tv.setVisibility(View.GONE);
		return tv;
	}

	private LinearLayout wrap(Context context, View child) {
		LinearLayout layout = new LinearLayout(context);
		layout.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	// 在dispatchTouchEvent里判断，列表项消费了按下事件时也能收到
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && !pulling && getFirstVisiblePosition() == 0) {
				// measure(0, 0) passes unspecified specs, so the header reports its natural height
				// (the text plus 30 px top and bottom padding) even while GONE. The finger must
				// move farther down than that.
				headerText.measure(0, 0);
				if (ev.getY() - downY > headerText.getMeasuredHeight()) {
					pulling = true;
					headerText.setText("下拉刷新");
					headerText.setVisibility(View.VISIBLE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulling) {
				pulling = false;
				refreshing = true;
				headerText.setText("正在刷新...");
				if (mListener != null) {
					mListener.onDownPullRefresh();
				}
			}
			break;
		// A cancelled gesture drops the pull without any callback and hides the header again.
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				hideHeaderView();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// 刷新结束，隐藏头部
	public void hideHeaderView() {
		headerText.setVisibility(View.GONE);
		pulling = false;
		refreshing = false;
	}

	// 加载结束，隐藏尾部
	public void hideFooterView() {
		footerText.setVisibility(View.GONE);
		loadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且最后一项可见时加载更多
		if (scrollState == SCROLL_STATE_IDLE && !loadingMore && mListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			loadingMore = true;
			footerText.setVisibility(View.VISIBLE);
			// getCount() includes the header and footer rows added in the constructor, so this
			// index is the footer, which is scrolled into view now that it is visible.
			setSelection(getCount() - 1);
			mListener.onLoadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
