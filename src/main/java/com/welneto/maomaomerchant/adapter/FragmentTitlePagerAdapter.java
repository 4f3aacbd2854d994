/*
 * Feeds a ViewPager with one OrderListFragment per key, titled by the entry at the same index in a
 * parallel titles list. The page count comes only from the keys, so titles needs at least as many
 * entries. FragmentPagerAdapter calls getItem only when it does not already hold a fragment for
 * that position.
 */
package com.welneto.maomaomerchant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welneto.maomaomerchant.ui.OrderListFragment;

import java.util.List;

public class FragmentTitlePagerAdapter extends FragmentPagerAdapter {
    private List<String> fragmentKeys;
    private List<String> titles;

    public FragmentTitlePagerAdapter(FragmentManager fm, List<String> fragmentKeys, List<String> titles) {
        super(fm);
        this.fragmentKeys = fragmentKeys;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return OrderListFragment.newInstance(fragmentKeys.get(position));
    }

    @Override
    public int getCount() {
        return fragmentKeys != null ? fragmentKeys.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes titles with the same position as fragmentKeys; the two lists are expected to
        // line up.
        return titles.get(position);

    }
}
