package com.DallaTor.Navigation_List.History;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.DallaTor.GetSet.FirstData;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs: app history at position 0 and recharge history at position 1. Each fragment gets its
 * JSON string under "data".
 */
public class TabsPagerAdapterMessage extends FragmentPagerAdapter {

    CharSequence Titles[]; // Titles of the tabs, passed in when the adapter is created
    int NumbOfTabs; // Number of tabs, passed in when the adapter is created
List<FirstData> _data;
    // Assign the passed values to the fields of the class
    public TabsPagerAdapterMessage(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs, ArrayList<FirstData> OfferOnce) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        this._data=OfferOnce;

    }

    //This method will return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                FirstData gtSet = _data.get(0);
                Bundle bndl = new Bundle();
                bndl.putString("data", gtSet.getOfferHistory());
                App_history app_history=new App_history();
                app_history.setArguments(bndl);
                return app_history;
            case 1:
                // Tab 1 reads index 2, not 1, so _data needs at least three entries.
                FirstData gtSet1 = _data.get(2);
                Bundle bndl1 = new Bundle();
                bndl1.putString("data", gtSet1.getRechargeHistory());
                Recharge_history history=new Recharge_history();
                history.setArguments(bndl1);
                return history;
           }

        // Positions other than 0 and 1 return null, so NumbOfTabs must not exceed 2.
        return null;

    }


    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
