/*
 * Shows orders in two child pages tagged "IN_PROGRESS" and "COMPLETED" inside a pager with tabs,
 * and caches the inflated view across calls. It registers itself as the pager's page-change
 * listener, but all three callbacks are empty. Activity results are passed on to every child
 * fragment. The options item action_confirm_all is caught only to be logged, and false is
 * returned.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.FragmentTitlePagerAdapter;
import com.welneto.maomaomerchant.common.ui.LoggingSupportFragment;
import com.welneto.maomaomerchant.log.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderTabFragment extends LoggingSupportFragment
        implements ViewPager.OnPageChangeListener {
	
	/**
	 * Inflated once in onCreateView and reused, so the adapter and listener are set up once per
	 * instance.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		if (rootView == null){
			rootView = inflater.inflate(R.layout.frag_tab_order, container, false);
			
			ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
			// Titles come from the array in the same order as the tags below, pairing the first
			// title with "IN_PROGRESS" and the second with "COMPLETED".
			List<String> fragmentTitles = Arrays
                    .asList(getResources().getStringArray(R.array.tab_order_type));

			List<String> fragmentTags = new ArrayList<String>();
			fragmentTags.add("IN_PROGRESS");
			fragmentTags.add("COMPLETED");

			FragmentTitlePagerAdapter adapter = new FragmentTitlePagerAdapter(
					getChildFragmentManager(), fragmentTags, fragmentTitles);
			viewPager.setAdapter(adapter);
            // Added inside the one-time setup, so the listener is registered once and not stacked
            // on each view request.
            viewPager.addOnPageChangeListener(this);
			
			TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.tab_titles);
			tabLayout.setupWithViewPager(viewPager);
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getFragments may be null, so the loop is guarded.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if(fragments != null) {
			for (Fragment fragment : fragments){
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For action_confirm_all this stays false, which lets the menu item go on to child
		// fragments, since the support library dispatches it to children when a parent does not
		// consume it.
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.action_confirm_all:
			AppLog.debug(tag, "intercepted action_confirm_all in parent fragment");
			break;

		default:
			// Any other item gets the default handling.
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

    /**
     * Page-change callbacks are no-ops; no page state is tracked here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
