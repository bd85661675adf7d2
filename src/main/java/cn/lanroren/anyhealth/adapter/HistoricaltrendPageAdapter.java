/*
 * Pages a fixed list of prebuilt fragments with matching tab titles, where position i maps to
 * fragments.get(i) and titles.get(i).
 */
package cn.lanroren.anyhealth.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HistoricaltrendPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private List<String>  titles = new ArrayList<String>();

	public HistoricaltrendPageAdapter(FragmentManager childFragmentManager,
			List<Fragment> fragments,List<String> titles) {
		super(childFragmentManager);
		this.fragments = fragments;
		this.titles = titles;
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
		// FragmentPagerAdapter calls this only when the manager has no fragment yet for that
		// position, so the prebuilt list entry is handed over rather than a new instance.
		return fragments.get(position);
	}
	//得到item的位置，返回POSITION_NONE，意味着notifyDataSetChanged()会引起重布局，否则不会
	@Override
	public int getItemPosition(Object   object)   {
		return   POSITION_NONE;
	}
	@Override
	public CharSequence getPageTitle(int position) {
		// titles needs at least as many entries as fragments, since getCount is taken from
		// fragments alone.
		return titles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		return super.instantiateItem(arg0, arg1);
	}
}
