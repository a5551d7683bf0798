/*
 * Serves a fixed list of fragments to a ViewPager: the page count is the list size and page n is
 * element n.
 */
package com.alsara.activity.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的Fragment适配器
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> list;

	public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// The list reference is kept as passed, and a position outside it throws.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
