/*
 * Contract for a ViewPager indicator: it receives page-change callbacks itself and can forward
 * them to another listener set through setOnPageChangeListener.
 */
package com.mirevio.pad.widget;

import android.support.v4.view.ViewPager;

/**
 * Description:页面跳转指示的对外接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager viewPager);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
