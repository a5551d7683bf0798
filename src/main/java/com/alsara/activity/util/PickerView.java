/*
 * Vertical wheel picker drawn on a canvas. The view height holds five rows, with the selected
 * string in the middle and its neighbours fading with distance. Dragging adds to a pixel offset,
 * and each full row height of drag moves the selection by one and notifies the listener. The
 * offset is clamped at the ends of the list, and lifting the finger snaps it back to zero.
 */
package com.alsara.activity.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：中间显示选中项，上下显示相邻项，上下拖动一项的高度换一项
 */
public class PickerView extends View {
	// 显示的行数
	private static final int ROWS = 5;
	private List<String> mData = new ArrayList<String>();
	private int mSelected;
	/**
	 * Pixel shift of all rows from their rest position; while dragging it stays below one row
	 * height.
	 */
	private float mOffset;
	private float mLastY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mListener;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.BLACK);
	}

	public void setData(List<String> data) {
		mData = data;
		invalidate();
	}

	public void setSelected(int selected) {
		mSelected = selected;
		mOffset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mListener = listener;
	}

	private float itemHeight() {
		return getHeight() / (float) ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight();
		mPaint.setTextSize(h * 0.6f);
		float centerY = getHeight() / 2f + mOffset;
		// Draws three rows beyond each side of the selection, seven in all, so rows sliding in
		// during a drag are visible; indices outside the list are skipped.
		for (int i = mSelected - ROWS / 2 - 1; i <= mSelected + ROWS / 2 + 1; i++) {
			if (i < 0 || i >= mData.size()) {
				continue;
			}
			float y = centerY + (i - mSelected) * h;
			// 离中间越远越淡
			float d = Math.min(1f, Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
			mPaint.setAlpha((int) (255 * (1 - d * 0.8f)));
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(mData.get(i), getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			float h = itemHeight();
			// 向下拖显示前一项，向上拖显示后一项
			while (mOffset >= h && mSelected > 0) {
				mSelected--;
				mOffset -= h;
				select();
			}
			while (mOffset <= -h && mSelected < mData.size() - 1) {
				mSelected++;
				mOffset += h;
				select();
			}
			// 到头了不再拖动
			if ((mSelected <= 0 && mOffset > 0) || (mSelected >= mData.size() - 1 && mOffset < 0)) {
				mOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	private void select() {
		if (mListener != null) {
			mListener.onSelect(mData.get(mSelected));
		}
	}
}
