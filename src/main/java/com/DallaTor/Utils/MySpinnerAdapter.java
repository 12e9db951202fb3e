/*
 * Lets ArrayAdapter create or recycle each row and then applies the app font to it, for both the
 * closed spinner view and its drop-down rows. The font is set on every call, recycled rows
 * included, so a reused view never keeps another typeface.
 */
package com.DallaTor.Utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.DallaTor.Fonts.FontHelper;

import java.util.List;

/**
 * An ArrayAdapter of strings whose rows and drop-down rows are in the app font.
 */
public class MySpinnerAdapter extends ArrayAdapter<String> {

    /**
     * As with any ArrayAdapter built this way, resource must be a layout whose root is a TextView.
     */
    public MySpinnerAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
    }

    public MySpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        FontHelper.applyFont(view, getContext());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        FontHelper.applyFont(view, getContext());
        return view;
    }
}
