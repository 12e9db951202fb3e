/*
 * Pairs a title string with an int icon value given at construction.
 */
package com.DallaTor.Adaptor;

public class NavItem {



    String mTitle;
    int mIcon;

    public NavItem(String title,  int icon) {
        mTitle = title;
        mIcon = icon;
    }
}
