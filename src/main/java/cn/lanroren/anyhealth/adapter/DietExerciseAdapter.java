/*
 * Feeds pages from a list of BasePager objects: instantiateItem adds each pager's mRootView to the
 * container and returns that same view as the page key, which is why isViewFromObject compares by
 * identity and destroyItem can cast the key back to a View to remove it.
 */
package cn.lanroren.anyhealth.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.lanroren.anyhealth.base.BasePager;

import java.util.ArrayList;

public class DietExerciseAdapter extends PagerAdapter {

    private ArrayList<BasePager> pagers;
    public DietExerciseAdapter(ArrayList<BasePager> pagers){
        this.pagers=pagers;
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePager pager = pagers.get(position);
        container.addView(pager.mRootView);//将该布局设置给容器
        return pager.mRootView;
    }
}
