/*
 * Pages a fixed list of prebuilt views. instantiateItem adds the view at that position to the
 * container and returns the view itself as its key. isViewFromObject can then compare by identity,
 * and destroyItem removes the same view so it can be added again later.
 */
package com.welneto.maomaomerchant.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List<String> pageTitles;
    private List<View> pageViews;


    // 构造函数，初始化数据
    public ViewListPagerAdapter(List<View> pageViews, List<String> pageTitles) {
        this.pageViews = pageViews;
        this.pageTitles = pageTitles;
    }

    // 在给定位置创建页面视图
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    // 畫面切換時，判断应该被销毁
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title falls back to the position number. For example, with two titles,
        // position 3 shows "3".
        return pageTitles == null || pageTitles.size() <= position ? position + "" : pageTitles.get(position);
    }

}
