/*
 * Backs a ListView with the NavItem list given to the constructor. getCount and getItem read that
 * list directly, and getView binds the item at each position to the title TextView and icon
 * ImageView of drawer_list_item. The list is held by reference, so a caller that changes it must
 * call notifyDataSetChanged for the rows to update.
 */
package com.DallaTor.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;

import java.util.ArrayList;

/**
 * One drawer row per NavItem, with its title and icon.
 */
public class DrawerListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<NavItem> mNavItems;

    public DrawerListAdapter(Context context, ArrayList<NavItem> navItems) {
        mContext = context;
        mNavItems = navItems;
    }

    @Override
    public int getCount() {
        return mNavItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);
            // The font is set only when a row is freshly inflated. A recycled convertView already
            // carries it, so only the title and icon are rebound below.
            FontHelper.applyFont(view, mContext);
        }
        NavItem item = mNavItems.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.mTitle);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.mIcon);
        return view;
    }
}
