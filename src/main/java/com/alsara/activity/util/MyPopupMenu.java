/*
 * Drop-down popup with two text items, built in code as a vertical layout on a white background.
 * Each item carries a string tag. A tap maps the tag to a MENUITEM, passes both to the registered
 * listener and dismisses the popup. Because it is focusable and outside-touchable, a touch outside
 * also closes it.
 */
package com.alsara.activity.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 排序菜单：按发布时间（tag "1"）、按开始时间（tag "2"）
 */
public class MyPopupMenu extends PopupWindow implements View.OnClickListener {
	private Activity activity;
	private OnItemClickListener listener;

	public enum MENUITEM {
		ITEM1, ITEM2
	}

	public interface OnItemClickListener {
		void onClick(MENUITEM item, String tag);
	}

	public MyPopupMenu(Activity activity) {
		super(activity);
		this.activity = activity;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(createItem("按发布时间", "1"));
		layout.addView(createItem("按开始时间", "2"));
		setContentView(layout);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * Padding is in pixels: 30 on the left and right, 20 on the top and bottom.
	 */
	private TextView createItem(String text, String tag) {
		TextView item = new TextView(activity);
		item.setText(text);
		item.setTag(tag);
		item.setPadding(30, 20, 30, 20);
		item.setOnClickListener(this);
		return item;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	// 在指定控件下方显示
	public void showLocation(int viewId) {
		showAsDropDown(activity.findViewById(viewId));
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if (listener != null) {
			// Any tag other than "1" maps to ITEM2.
			listener.onClick("1".equals(tag) ? MENUITEM.ITEM1 : MENUITEM.ITEM2, tag);
		}
		// The popup is dismissed even when no listener is set.
		dismiss();
	}
}
