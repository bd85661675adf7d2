/*
 * Backs a tabbed ViewPager with two parallel lists: fragments give the pages and titles give the
 * tab labels at the same index.
 */
package cn.lanroren.anyhealth.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/***
 * 对视图进行适配
 * 
 */
public class PageAdapter extends FragmentPagerAdapter {
	// 上方的title
	private List<String> titles = new ArrayList<String>();
	private List<Fragment> fragments;

	/**
	 * The two lists must stay the same length and order, since getPageTitle indexes titles with a
	 * page position.
	 */
	public PageAdapter(FragmentManager fm, List<Fragment> list, List<String> list2) {
		super(fm);
		this.fragments = list;
		this.titles = list2;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Returning POSITION_NONE makes the pager treat every existing page as gone on
	 * notifyDataSetChanged, so all pages are rebuilt from the current lists.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	// 页面title
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

}
