/*
 * Supplies the three main pager pages, in fixed order: home, video and profile.
 */
package com.cynoza.savemoney.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cynoza.savemoney.fragment.MainFragment;
import com.cynoza.savemoney.fragment.MeFragment;
import com.cynoza.savemoney.fragment.VideoFragment;

public class MainFragmentAdapter extends FragmentPagerAdapter {
    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // This log fires each time a page fragment is created.
        Log.e("-----------------","--------");
        switch (position) {
            case 0:
                return new MainFragment();
            case 1:
                return new VideoFragment();
            case 2:
                return new MeFragment();
        }
        // Positions outside 0 to 2 get null, so getCount must stay equal to the number of switch
        // cases.
        return null;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; raising it without adding a case would hand the pager a
        // null fragment.
        return 3;
    }
}
