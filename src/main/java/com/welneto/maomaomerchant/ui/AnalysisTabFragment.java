/*
 * Hosts a two-page pager of child fragments keyed "ORDER" and "MEMBER", with a TabLayout bound to
 * it. The inflated view is cached, so later onCreateView calls reuse it. Activity results that
 * reach this fragment are passed on to every child fragment.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.SupportViewPagerAdapter;
import com.welneto.maomaomerchant.common.ui.LoggingSupportFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnalysisTabFragment extends LoggingSupportFragment {
	
	/**
	 * Built on the first onCreateView and returned as is afterwards, so the pager and tabs are
	 * created once per fragment instance.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		if (rootView == null){
			rootView = inflater.inflate(R.layout.frag_tab_analysis, container, false);
			
			ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
			// Titles and keys pair up by index, so the string array must list its titles in the
			// same order as the keys added below.
			List<String> fragmentTitles = Arrays.asList(getResources().getStringArray(R.array.tab_analysis));
			List<String> fragmentKeys = new ArrayList<String>();
			fragmentKeys.add("ORDER");
			fragmentKeys.add("MEMBER");

			// The child fragment manager makes the pages children of this fragment, which is why
			// results are forwarded through it below.
			SupportViewPagerAdapter adapter = new SupportViewPagerAdapter(getChildFragmentManager(), fragmentKeys, fragmentTitles);
			viewPager.setAdapter(adapter);
			
			TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.tab_titles);
			tabLayout.setupWithViewPager(viewPager);
		}
		
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getFragments can return null when no child was ever added, hence the check before
		// looping.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if(fragments != null) {
			for (Fragment fragment : fragments){
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
