/*
 * Feeds a ViewPager with one SupportPageFragment per key, using support-library fragments. Page
 * titles come from titles at the same index, so titles needs at least as many entries as keys.
 */
package com.welneto.maomaomerchant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welneto.maomaomerchant.ui.SupportPageFragment;

import java.util.List;

/**
 * Bridge between the ViewPager and Fragments.
 */
public class SupportViewPagerAdapter extends FragmentPagerAdapter {
    private List<String> keys;
    private List<String> titles;

    public SupportViewPagerAdapter(FragmentManager fm, List<String> keys, List<String> titles) {
        super(fm);
        this.keys = keys;
        this.titles = titles;
    }
    
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is held by the
        // FragmentManager yet.
        return SupportPageFragment.newInstance(keys.get(position));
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
