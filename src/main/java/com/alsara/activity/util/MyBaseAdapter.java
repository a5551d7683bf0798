/*
 * Base list adapter over a List: count, item and id come from the list, with the id equal to the
 * position, and subclasses supply getView.
 */
package com.alsara.activity.util;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器，getView由子类实现
 */
public abstract class MyBaseAdapter<T, V> extends BaseAdapter {
	protected Context ct;
	protected List<T> mList;

	public MyBaseAdapter(Context ct, List<T> mList) {
		this.ct = ct;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
