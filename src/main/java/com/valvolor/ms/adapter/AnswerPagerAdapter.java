/*
 * Pages a ViewPager through a list of views built beforehand. Each page object is the view itself.
 * Calling notifyDataSetChanged makes the pager drop and rebuild every current page instead of
 * keeping them.
 */
package com.valvolor.ms.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AnswerPagerAdapter extends PagerAdapter {
    public ArrayList<View> pages;
    private int refreshCount = 0;

    public AnswerPagerAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The list may have shrunk since the page was added; a position past its end is skipped.
        if (position < pages.size()) {
            container.removeView(pages.get(position));
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // After a refresh with 3 pages, the next 3 queries answer POSITION_NONE, so each page is
        // removed and re-instantiated; after that the default answer applies again.
        if (refreshCount > 0) {
            refreshCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before the super call, because the pager asks getItemPosition while handling the
        // notification.
        refreshCount = getCount();
        super.notifyDataSetChanged();
    }
}
