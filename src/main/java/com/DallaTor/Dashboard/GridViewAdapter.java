package com.DallaTor.Dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.GetSet.DealsCoupons;
import com.DallaTor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
    Context context;
    ArrayList<DealsCoupons> rowItems;

    public GridViewAdapter(Context context, ArrayList<DealsCoupons> items) {
        this.rowItems = items;
        this.context = context;
    }


    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int i) {
        return rowItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first equal element, so equal items at different positions share the
        // first one's id.
        return rowItems.indexOf(getItem(i));

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View views=view;
        if (views == null)

        {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Fonts are applied only when a cell is first inflated; recycled cells already carry
            // them.
            views = mInflater.inflate(R.layout.grid_layout, null);
            Font.getInstance(context);
            FontHelper.applyFont(views.findViewById(R.id.main), context);
        }


        TextView  name = (TextView) views.findViewById(R.id.name);
        ImageView image = (ImageView) views.findViewById(R.id.image);
        DealsCoupons rowItem = rowItems.get(i);

        // Sponsored cells show a fixed label instead of a name.
        if (rowItem.getType().equals("Sponsored")) {
            name.setText("Sponsored");
        } else {
            name.setText(rowItem.getName());
        }
    // Picasso replaces any earlier load aimed at this recycled ImageView.
    Picasso.with(context).load(rowItem.getImage()).into(image);

        return views;
    }

}
