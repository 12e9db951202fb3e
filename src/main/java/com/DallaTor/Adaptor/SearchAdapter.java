/*
 * Binds Itemlist search results to the search_lay row. New rows are inflated and given the app
 * font. Each call then shows the item's first text and its source, and loads its image with a grey
 * placeholder.
 */
package com.DallaTor.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
    List<Itemlist> rowItems;
    Context context;
    ViewHolder holder;

    /**
     * Keeps the given list reference, not a copy, so edits to it show after a notify.
     */
    public SearchAdapter(Context contexts,ArrayList<Itemlist> allitem) {
        context=contexts;
        rowItems = allitem;
    }

    @Override
    public int getCount() {
        return rowItems.size() ;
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View vi=convertView;
        if(convertView==null) {
            LayoutInflater vi1 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No root and attachToRoot false: the returned view is the row's own root, detached.
            vi = vi1.inflate(R.layout.search_lay, null, false);
            Font.getInstance(context); //Call every time when you want apply text
            FontHelper.applyFont(vi.findViewById(R.id.main), context);
        }
        // Rebuilt on each call, so the field refers only to the row being bound.
        holder = new ViewHolder();
        holder.line  = (TextView) vi.findViewById(R.id.textview1);
        holder.sline = (TextView) vi.findViewById(R.id.textview2);
        holder.image = (ImageView) vi.findViewById(R.id.img);

        Itemlist msg = rowItems.get(position);

        holder.line.setText(msg.getText1());
        holder.sline.setText(msg.getSource());
        Picasso.with(context)
                .load(msg.getImage())
                .placeholder(R.drawable.ic_dallator_grey_style_48_48)
                .into(holder.image);
        return vi ;
    }

    static class ViewHolder{
        public TextView line,sline;
        public ImageView image;
    }
}
