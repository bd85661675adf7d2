/*
 * Pages through a fixed list of prebuilt views in a ViewPager, using each view itself as its page
 * key. instantiateItem attaches the view at the requested position and first moves it out of any
 * earlier parent; destroyItem detaches it again. No pager state is saved.
 */
package cn.lanroren.anyhealth.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Title: RelationAdapter
 * Description: 亲情好友适配器
 */

public class RelationAdapter extends PagerAdapter {
    public List<View> mListViews;

    public RelationAdapter(List<View> list) {
        this.mListViews = list;
    }

    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        ((ViewPager) container).removeView(this.mListViews.get(position));

    }

    public int getCount() {
        return mListViews.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        try {

            // A View can have only one parent, so a view still held by another container is
            // removed from it before being added to the pager.
            if(mListViews.get(position).getParent()==null)
                ((ViewPager) container).addView(mListViews.get(position));//解决view无法add(view)而出现错误
            else{
                ((ViewGroup) mListViews.get(position).getParent()).removeView(mListViews.get(position));
                ((ViewPager) container).addView(mListViews.get(position));
            }
        } catch (Exception e) {
            // A failure while attaching is only printed, and the view is still returned as the
            // page key.
            e.printStackTrace();
        }
        return mListViews.get(position);
    }

    public boolean isViewFromObject(View arg0, Object arg1) {
        // An identity check is enough because instantiateItem returns the page view itself.
        return arg0 == arg1;
    }

    public void restoreState(Parcelable arg0, ClassLoader arg1) {
        super.restoreState(arg0, arg1);
    }

    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across save and restore.
        return null;

    }

    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);

    }
}
