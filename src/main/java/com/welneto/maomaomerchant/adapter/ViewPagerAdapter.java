/*
 * Feeds a ViewPager with one platform PageFragment per key through the v13 adapter. Page titles
 * are read from titles at the same index, so titles needs at least as many entries as keys.
 */
package com.welneto.maomaomerchant.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.welneto.maomaomerchant.ui.PageFragment;

import java.util.List;

/**
 * Pager adapter that creates one fragment per key.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<String> keys;
    private List<String> titles;

    public ViewPagerAdapter(FragmentManager fm, List<String> keys, List<String> titles) {
        super(fm);
        this.keys = keys;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when no fragment for this position is held by the FragmentManager yet.
        return PageFragment.newInstance(keys.get(position));
    }

    @Override
    public int getCount() {
        // A null key list gives no pages.
        return keys != null ? keys.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
