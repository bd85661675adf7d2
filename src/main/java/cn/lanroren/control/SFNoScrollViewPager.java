/*
 * A ViewPager whose swipe paging setNoScroll(true) switches off; only touch handling is changed.
 */
package cn.lanroren.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势翻页的 ViewPager
 */
public class SFNoScrollViewPager extends ViewPager {
    private boolean noScroll = false;

    public SFNoScrollViewPager(Context context) {
        super(context);
    }

    public SFNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while blocked leaves the touch unhandled, so a drag never moves pages.
        return !noScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting while blocked lets children still get their touches.
        return !noScroll && super.onInterceptTouchEvent(event);
    }
}
