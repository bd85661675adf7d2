/*
 * Serves a fixed, caller-owned list of fragments to a ViewPager, with the page count and the page
 * at each index taken straight from that list.
 */
package cn.lanroren.anyhealth.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyDietExerciseFragmentAdapter extends FragmentPagerAdapter {
	
	ArrayList<Fragment> fragments;
	
	public MyDietExerciseFragmentAdapter (FragmentManager fragmentManager,ArrayList<Fragment> fragments){
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int arg0) {
		return fragments.get(arg0);
	}

}
