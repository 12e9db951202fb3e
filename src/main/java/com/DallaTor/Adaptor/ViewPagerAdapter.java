package com.DallaTor.Adaptor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.DallaTor.Dashboard.Brands;
import com.DallaTor.Dashboard.Contest;
import com.DallaTor.Dashboard.Deals;
import com.DallaTor.Dashboard.Invite;
import com.DallaTor.Dashboard.Offers;
import com.DallaTor.Dashboard.SpecialApp;

//Adapter for slider Fragment
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
    private final int[] Icons;

    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs, int[] ICONS) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        this.Icons = ICONS;
    }

    /**
     * The tab order is fixed here. Positions 0 to 5 map to Brands, Deals, Offers, SpecialApp,
     * Contest and Invite, and any other position returns null, so NumbOfTabs should not exceed 6.
     */
    @Override
    public Fragment getItem(int position)
    {
        switch (position) {
            case 0:

                return new Brands();
            case 1:

                return new Deals();
            case 2:

                return new Offers();
            case 3:

                return new SpecialApp();
            case 4:

                return new Contest();
            case 5:

                return new Invite();

            default:
                break;
        }
        return null;
    }



    /**
     * Titles must hold at least NumbOfTabs entries, or this throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public CharSequence getPageTitle(int position) {
            return Titles[position];
    }


    /**
     * The tabs load their data when they become visible, which needs their activity: the pages
     * added in this update are attached before one of them is shown.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        finishUpdate(container);
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
