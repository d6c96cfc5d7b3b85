/*
 * Backs a ViewPager with a fixed list of ready-made page views and their titles. Each page object
 * is the View itself, so adding, removing and matching pages all work on the same instance.
 */
package com.lannorio.sdk.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views ;
	private List<String> titles ;
	
	public ViewPagerAdapter(List<View> views,List<String> titles){
		this.views = views ;
		this.titles = titles ;
	}

	@Override
	public int getCount() {
		// The count comes from titles, so views must hold at least as many entries as titles.
		return titles.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));// 删除页卡
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);// 页卡标题
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check works because instantiateItem returns the very view it added.
		return view == object;
	}
	
}
