/*
 * Full-width popup with two share buttons and a cancel button, loaded from popup_share. Both share
 * buttons call the caller's listener; cancel, and a touch released above the panel, dismiss it.
 */
package com.alsara.activity.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.alsara.R;

/**
 * 分享页面
 */
public class SharePopupMenu extends PopupWindow {
    private View mMenuView;

    private Button btn_cancel;
    private ImageButton btn_wxpengyouquan;
    private ImageButton btn_weixin;

    public SharePopupMenu(final Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_share, null);
        btn_weixin = (ImageButton) mMenuView.findViewById(R.id.btn_weixin);
        btn_wxpengyouquan = (ImageButton) mMenuView.findViewById(R.id.btn_wxpengyouquan);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // One listener serves both share buttons, so the caller tells them apart by the clicked
        // view.
        btn_wxpengyouquan.setOnClickListener(itemsOnClick);
        btn_weixin.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Compares where the touch is released with the top of the popup_share panel: with
                // the top at 300, releasing at y 120 dismisses. Returning true consumes every
                // touch.
                int height = mMenuView.findViewById(R.id.popup_share).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
}
