/*
 * Pager adapter over a fixed array of fragments, with a matching array of page titles. The page
 * count is the length of the fragment array.
 */
package so.zudui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * ViewPager的Adapter，页面固定，标题取自给定的数组。
 * The pages' hosts cast getItem and call into it (refresh, confirm), so getItem hands back the
 * pages the pager shows, never new fragments.
 */
public class FixedFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * instantiateItem writes into this array, so once a page has been shown, its slot holds the
	 * instance attached to the pager.
	 */
	private Fragment[] fragments;
	/**
	 * Must be at least as long as fragments, since getPageTitle indexes it by the same position.
	 */
	private String[] titles;

	public FixedFragmentPagerAdapter(FragmentManager fragmentManager, Fragment[] fragments,
			String[] titles) {
		super(fragmentManager);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// After the page is re-created the manager returns its restored fragment without calling
		// getItem; keep that one.
		fragments[position] = (Fragment) super.instantiateItem(container, position);
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
