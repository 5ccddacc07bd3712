/*
 * Feeds a ViewPager from two parallel lists: fragments supply the pages and the page count, and
 * titles supply the tab label at the same index.
 */
package com.cynoza.savemoney.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分类页：每个标题一页
 */
public class TabAdapter extends FragmentPagerAdapter {
    /**
     * getPageTitle reads this at any page index, so it needs at least as many entries as
     * fragments; the list is held by reference.
     */
    private final List<String> titles;
    private final List<Fragment> fragments;

    public TabAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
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
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
