/*
 * Replaces the height constraint with a large AT_MOST bound so the list is measured tall enough
 * for all its items, while the width constraint passes through.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Description:ListView禁用滚动，根据数据内容撑开ListView的高度
 */
public class NoScrollListView extends ListView {
    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A size of Integer.MAX_VALUE >> 2 stays inside the MeasureSpec size bits, whose top two
        // bits hold the mode.
        int height = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, height);
    }
}
