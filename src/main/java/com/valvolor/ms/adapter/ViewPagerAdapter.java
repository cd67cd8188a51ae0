/*
 * Serves a caller-built list of page views to a ViewPager. Each view is added to the container
 * when the pager asks for it and removed when its page is destroyed.
 */
package com.valvolor.ms.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * view页适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
	public ViewPagerAdapter(ArrayList<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	public Activity activity;

	public ArrayList<View> views;

	/**
	 * Removes the page by position from the list, so the list must still hold the same view at
	 * that index.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
