/*
 * Adapter over a list of ItemlistVideo entries for a layout chosen by the caller. getView inflates
 * the row and applies the app font only when no recycled row is given. It then looks up the row's
 * text and image views by id and returns the row.
 */
package com.DallaTor.Adaptor;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;

import java.util.List;

public class CustomVideoAdapter extends BaseAdapter {
    int layoutId;
    Context context;
    List<ItemlistVideo> rowItems;
    ViewHolder holder;
    public Resources res;
    /**
     * Stores the caller's list reference directly; count and item lookups read it live.
     */
    public CustomVideoAdapter(Context context, List<ItemlistVideo> itemlist, int layoutId) {
        this.context = context;
        rowItems = itemlist;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index whose element is equal by equals, so duplicate entries report
        // the earlier position.
        return rowItems.indexOf(getItem(position));
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled convertView is reused as is, skipping inflation and font setup.
        if(convertView==null) {
            // inflate the layout
            LayoutInflater vi1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = vi1.inflate(layoutId, null);
            Font.getInstance(context); //Call every time when you want apply text
            FontHelper.applyFont(vi.findViewById(R.id.main), context);
        }
        // Reassigned on each call, so the field only refers to the latest row.
        holder = new ViewHolder();
        holder.line = (TextView) vi.findViewById(R.id.textview1);
        holder.sline = (TextView) vi.findViewById(R.id.textview2);
        holder.deal = (TextView) vi.findViewById(R.id.textview3);
        holder.price = (TextView) vi.findViewById(R.id.price);
        holder.image = (ImageView) vi.findViewById(R.id.img);
        ItemlistVideo msg = rowItems.get(position);

        return vi;
    }
    /**
     * Row image and text views found by id.
     */
    static class ViewHolder {
        public  ImageView image;
        public TextView line,date,sline,price,deal;
    }
}
