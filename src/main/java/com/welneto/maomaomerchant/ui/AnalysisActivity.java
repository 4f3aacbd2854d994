/*
 * Sets up a tabbed analysis screen: a toolbar with an up arrow over a ViewPager and a TabLayout.
 * Two placeholder entries are built and handed to ViewPagerAdapter as both keys and titles. The
 * TabLayout is then bound to that pager.
 */
package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.ViewPagerAdapter;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class AnalysisActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        List<String> keys = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Builds two entries, and keys and titles get the same strings, "Tab0" and "Tab1".
        for (int i = 0; i < 2; i++) {
            keys.add("Tab" + i);
            titles.add("Tab" + i);
        }
        // The adapter receives the two-element key and title lists together with the platform
        // fragment manager.
        pager.setAdapter(new ViewPagerAdapter(getFragmentManager(), keys, titles));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_titles);
        // setupWithViewPager builds the tabs from the pager's adapter and keeps tab selection and
        // page swipes in step.
        tabLayout.setupWithViewPager(pager);
    }
}
