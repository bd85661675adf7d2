/*
 * Base for ViewPager pages: the constructor makes an empty FrameLayout that serves as the page
 * view handed out and as the container that subclasses fill in initData and empty in mRemoveView.
 */
package cn.lanroren.anyhealth.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 页面基类: mRootView 是交给 ViewPager 的页面, 子类把内容填入 rLayout
 */
public abstract class BasePager {
    public View mRootView;
    protected ViewGroup rLayout;

    public BasePager(Context context) {
        rLayout = new FrameLayout(context);
        mRootView = rLayout;
    }

    /** 填充页面内容 */
    public abstract void initData();

    /** 清除页面内容 */
    public abstract void mRemoveView();
}
