/*
 * Base list adapter that shows a footer for paged loading. getCount and getItem read the shared
 * data list. When the last row is requested, getView compares pages with lastPage: if they are
 * equal it fills the footer with an end view, otherwise it calls showLoading and fills the footer
 * with a loading view. The row itself is built by the subclass through createItemView. Callers own
 * both page counters; the adapter never changes them.
 */
package com.lannorio.sdk.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lannorio.sdk.base.integration.SdkUtil;

import java.util.List;

public abstract class PageAdapter<T> extends BaseAdapter {
	
	public List<T> data;
	protected Activity activity;
	protected int loadingResId;
	protected int endResId;
	protected LinearLayout footerLayout;
	/**
	 * Total page count, supplied through the constructor.
	 */
	public int pages=1;        //可用总页数
	/**
	 * Newest page already fetched; when it equals pages, no further pages remain.
	 */
	public int lastPage=1;    //已经获取到的最新可用页

	public PageAdapter(Activity activity, List<T> data, int pages,
			LinearLayout footerLayout) {
		this.activity = activity;
		this.data = data;
		this.pages = pages;
		this.footerLayout = footerLayout;
	}
	
	public PageAdapter(Activity activity, List<T> data, int pages,
					   LinearLayout footerLayout, int loadingResId, int endResId) {
		this.activity = activity;
		this.data = data;
		this.pages = pages;
		this.footerLayout = footerLayout;
		this.loadingResId = loadingResId;
		this.endResId = endResId;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public T getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public int getCount() {
		// Gives 0 for a null or empty list, so getView is never asked for a row then.
		if (data != null && data.size()>0) {
			return data.size();
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reaching the last row is the signal to update the footer, and the footer is cleared each
		// time so that only one view is ever in it.
		if ((data.size()-1) == position) {
			if (pages == lastPage) {	//最大页
		    	if ( footerLayout != null) {
		        	footerLayout.removeAllViews();
					// A zero resource id means no end view was supplied, so the footer is left
					// empty.
					if (endResId != 0) {
						footerLayout.addView(SdkUtil.createEndView(activity, endResId), 
								 new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		        	}
		    	}
			} else {	//不是最大页时，显示加载更多，且继续请求下页数据
				// Subclasses load the next page here; this runs before the footer is replaced.
				showLoading(); 
				if ( footerLayout != null) {
					footerLayout.removeAllViews();
					if (loadingResId != 0) {
						footerLayout.addView(SdkUtil.createLoadingView(activity, loadingResId), 
											 new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}
			}
		}

		// The footer is updated before the row is built, and the row comes entirely from the
		// subclass.
		return createItemView(position, convertView, parent);
	}
	
	public abstract View createItemView(int position, View convertView, ViewGroup parent);
	public abstract void showLoading();
}
