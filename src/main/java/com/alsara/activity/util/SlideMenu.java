/*
 * Two-child container for a side drawer. Child 0 is measured at three quarters of the width and
 * laid out left of the origin, and child 1 fills the view. Opening and closing scroll the
 * container to -menuWidth or 0, and mainScreenShowing records which state it is in. A mostly
 * horizontal drag past the touch slop is taken from the children, followed with clamped scrolling,
 * and on release settles open or closed.
 */
package com.alsara.activity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单：第0个子View是菜单（宽度的3/4，隐藏在左边），第1个子View是主界面
 */
public class SlideMenu extends ViewGroup {
	private int menuWidth;
	private boolean mainScreenShowing = true;
	private float downX, downY, lastX;
	private int touchSlop;

	public SlideMenu(Context context) {
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// For example, a view 1080 pixels wide gives an 810-pixel menu.
		menuWidth = width * 3 / 4;
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), h);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getChildAt(0).layout(-menuWidth, 0, 0, b - t);
		getChildAt(1).layout(0, 0, r - l, b - t);
		// Reapplies the open or closed scroll after every layout, so a relayout keeps the current
		// state.
		scrollTo(mainScreenShowing ? 0 : -menuWidth, 0);
	}

	public boolean isMainScreenShowing() {
		return mainScreenShowing;
	}

	public void openMenu() {
		mainScreenShowing = false;
		scrollTo(-menuWidth, 0);
	}

	public void closeMenu() {
		mainScreenShowing = true;
		scrollTo(0, 0);
	}

	// 子View调用requestDisallowInterceptTouchEvent(true)时ViewGroup不会调用这里
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Horizontal movement must exceed both the touch slop and the vertical movement, so
			// vertical scrolls stay with the child.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				lastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int scrollX = getScrollX() - (int) (event.getX() - lastX);
			lastX = event.getX();
			scrollTo(Math.max(-menuWidth, Math.min(0, scrollX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拖过一半打开菜单，否则关闭
			if (getScrollX() < -menuWidth / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			break;
		}
		return true;
	}
}
