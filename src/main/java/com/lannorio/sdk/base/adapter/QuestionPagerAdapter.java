/*
 * Supplies a ViewPager with question-list fragments and their tab titles, taken from two
 * caller-owned lists indexed by the same position. getItemPosition always returns POSITION_NONE,
 * so each notifyDataSetChanged makes the pager treat every page as removed and lay the pages out
 * again.
 */
package com.lannorio.sdk.base.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.lannorio.sdk.base.entity.QuestionListFragment;

import java.util.ArrayList;
import java.util.List;

/***
 * @desc	：问题viewpage 适配器
 */
public class QuestionPagerAdapter extends FragmentPagerAdapter {
	private List<String> titles;
	private ArrayList<QuestionListFragment> fragments;

	public QuestionPagerAdapter(FragmentManager fm, List<String> titles, ArrayList<QuestionListFragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null fragment list counts as zero pages. The titles list must have an entry for each
		// fragment index, or getPageTitle throws.
		return fragments == null ? 0 : fragments.size();
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
