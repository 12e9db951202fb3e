/*
 * Builds each tab's fragment on demand from the FirstData list passed in. getItem picks a JSON
 * string from that list, puts it in a Bundle and hands the Bundle to a new CouponsFragment.
 */
package com.DallaTor.Navigation_List.Deals_and_Coupons;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.DallaTor.GetSet.FirstData;

import java.util.ArrayList;

/**
 * Two pages, Deals and Coupons, each a CouponsFragment with its JSON under "data". The list holds
 * the coupons at 0 and the deals at 1.
 */
public class ViewPagerAdapterDeals extends FragmentPagerAdapter {

    CharSequence Titles[];
    int NumbOfTabs;
    ArrayList<FirstData> _data;

    public ViewPagerAdapterDeals(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs, Context context, ArrayList<FirstData> loadOnce) {
        super(fm);
        Titles = mTitles;
        NumbOfTabs = mNumbOfTabs;
        _data = loadOnce;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bndl = new Bundle();
        // Position 0 takes getDeals from entry 1, and every other position takes getOffers from
        // entry 0, so the list needs at least two entries.
        bndl.putString("data", position == 0 ? _data.get(1).getDeals() : _data.get(0).getOffers());
        CouponsFragment fragment = new CouponsFragment();
        fragment.setArguments(bndl);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must hold at least NumbOfTabs entries, or this index is out of range.
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
