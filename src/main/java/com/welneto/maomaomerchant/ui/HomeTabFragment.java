/*
 * Builds the home tab: a three-column grid of five shortcut items above a banner pager holding a
 * single image. Tapping an item either starts another activity or asks the host activity, through
 * OnTabChangeListener, to switch tabs. Attaching to a host that does not implement that interface
 * throws. Items are matched by their description string resource ID rather than by position. The
 * view is built once and cached, and activity results are passed on to child fragments.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.HomePageAdapter;
import com.welneto.maomaomerchant.adapter.ViewListPagerAdapter;
import com.welneto.maomaomerchant.common.ui.LoggingSupportFragment;
import com.welneto.maomaomerchant.model.HomePageItem;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPRecyclerView;
import com.welneto.maomaomerchant.view.WrapperSpanSizeLookup;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFragment extends LoggingSupportFragment 
	implements HomePageAdapter.OnItemClickListener {
	
	private BPRecyclerView recyclerView;
	private View rootView;
	/**
	 * Set in onAttach from the host activity; used only to request tab switches.
	 */
	private OnTabChangeListener tabListener;
	/**
	 * Filled only inside the first onCreateView, so it holds exactly five items, and its order is
	 * the grid order that onItemClicked indexes into.
	 */
	private List<HomePageItem> homeItems = new ArrayList<HomePageItem>();
	
	/**
	 * Implemented by the host activity; this fragment passes tab index 1 for order management and
	 * 2 for smart analysis.
	 */
	public interface OnTabChangeListener {
		void onTabChanged(int tabIndex);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		if (rootView == null){
			rootView = inflater.inflate(R.layout.frag_tab_home, container, false);

			recyclerView = (BPRecyclerView) rootView.findViewById(R.id.recyclerview);
			// Three spans per row, so the five items fill one full row and two cells of a second.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
			recyclerView.setLayoutManager(gridLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());

			// Each item carries its label text, the same string ID as a click key, and its icon.
			homeItems.add(new HomePageItem(
					getString(R.string.my_petshop),
					R.string.my_petshop,
					R.drawable.ic_home_my_petshop));
			homeItems.add(new HomePageItem(
					getString(R.string.order_management),
					R.string.order_management,
					R.drawable.ic_home_order_mgmt));
			homeItems.add(new HomePageItem(
					getString(R.string.member_management),
					R.string.member_management,
					R.drawable.ic_home_member_mgmt));
			homeItems.add(new HomePageItem(
					getString(R.string.user_interaction),
					R.string.user_interaction,
					R.drawable.ic_home_user_interact));
			homeItems.add(new HomePageItem(
					getString(R.string.smart_analysis),
					R.string.smart_analysis,
					R.drawable.ic_home_analysis));

			HomePageAdapter adapter = new HomePageAdapter(activity, homeItems);
			adapter.setListener(this);
			recyclerView.setAdapter(adapter);

			// The span lookup is given the wrapper adapter and the grid's span count of 3, so each
			// cell's width is computed against three columns.
			gridLayoutManager.setSpanSizeLookup(new WrapperSpanSizeLookup(
					recyclerView.getWrapperAdapter(), gridLayoutManager.getSpanCount()));

			ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
			List<View> images = new ArrayList<View>();

			ImageView view1 = new ImageView(activity);
			view1.setScaleType(ImageView.ScaleType.FIT_XY);
			view1.setImageResource(R.drawable.img_home_bar_01);
			images.add(view1);

			// Twice the horizontal margin, one margin for each side of the banner.
			int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
			
			// Banner width is the pager's width for one item per row with no spacing, minus the
			// padding; height is 30% of it, so a 1000 px width gives a 300 px tall banner.
			int width = Utils.calculateItemWidth(activity, viewPager, 1, 0, padding);
			int height = Math.round(width * 0.3f);
			
			// Full width with the computed height; these params replace the ones the layout gave
			// the pager.
			ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			viewPager.setLayoutParams(params);

			ViewListPagerAdapter bannerAdapter = new ViewListPagerAdapter(images, null);
			viewPager.setAdapter(bannerAdapter);
		}
		
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getFragments may return null, so the loop is guarded.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if(fragments != null) {
			for (Fragment fragment : fragments){
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		if (activity instanceof OnTabChangeListener){
			tabListener = (OnTabChangeListener)activity;
		}
		else{
			// Failing here stops a host without the interface at attach time instead of at the
			// first click.
			throw new ClassCastException("Activity must implement OnTabChangeListener");
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		if (context instanceof  OnTabChangeListener){
			tabListener = (OnTabChangeListener)context;
		}
		else{
			throw new ClassCastException("Activity must implement OnTabChangeListener");
		}
	}

	@Override
	public void onItemClicked(View view, RecyclerView.ViewHolder viewHolder) {
		// The adapter position indexes homeItems, so the grid and the list must stay in the same
		// order.
		int position = recyclerView.getPosition(viewHolder);
		// Matching on the string resource ID keeps each action tied to its item even if the order
		// changes; an ID with no case does nothing.
		switch (homeItems.get(position).getItemDescResID()){
			case R.string.my_petshop:
				startActivity(new Intent(activity, PetshopListActivity.class));
				break;

			case R.string.member_management:
				startActivity(new Intent(activity, MemberMgmtActivity.class));
				break;

			// Order management and smart analysis are shown as tabs of the host, so they switch
			// tabs instead of starting an activity.
			case R.string.order_management:
				if (tabListener != null){
					tabListener.onTabChanged(1);
				}
				break;

			case R.string.user_interaction:
				startActivity(new Intent(activity, UserInteractionActivity.class));
				break;

			case R.string.smart_analysis:
				if (tabListener != null){
					tabListener.onTabChanged(2);
				}
				break;
		}
	}
}
