/*
 * Behaves exactly as ViewPager. It declares only the code and XML inflation constructors, so it
 * can appear in layouts.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页轮播图（banner）的ViewPager。下拉刷新在它被拖动时不响应（PullToRefreshAttacher.setFvpPager）。
 */
public class FlashViewPage extends ViewPager {

    public FlashViewPage(Context context) {
        super(context);
    }

    public FlashViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
