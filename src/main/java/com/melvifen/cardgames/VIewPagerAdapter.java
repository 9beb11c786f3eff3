/*
 * Feeds the main screen's pager: position 0 gets a fresh NewHomeTab, every other position a fresh
 * FavouriteTab, and titles come from the array by position.
 */
package com.melvifen.cardgames;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen's pages: 0 is the home tab, 1 the favourites tab.
 */
public class VIewPagerAdapter extends FragmentPagerAdapter {

    CharSequence titles[];
    int numbOfTabs;

    public VIewPagerAdapter(FragmentManager fm, CharSequence titles[], int numbOfTabs) {
        super(fm);
        this.titles = titles;
        // The page count is taken as given, not from titles.length, so titles needs at least
        // numbOfTabs entries.
        this.numbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new NewHomeTab();
        }
        return new FavouriteTab();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return numbOfTabs;
    }
}
