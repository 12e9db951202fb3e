/*
 * Binds Itemlist entries to rows of a layout chosen by the caller. New rows are inflated and given
 * the app font, and each call then finds the row's views and fills them from the item at that
 * position. Sponsored items show the image, first text and second text in the Strike field, with
 * price, subtitle and deal cleared and a white price background. Other items get a price badge
 * coloured by payout type and five text fields.
 */
package com.DallaTor.Adaptor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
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

import java.util.List;

public class CustomSpecial extends BaseAdapter {
    int layoutId;
    Context context;
    List<Itemlist> rowItems;
    ViewHolder holder;
    public Resources res;

    /**
     * Keeps the given list reference; the adapter reads it on every count and bind.
     */
    public CustomSpecial(Context context, List<Itemlist> items, int layoutId) {
        this.context = context;
        rowItems = items;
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
        // First index of an equal element, so duplicates report the earliest position.
        return rowItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Only a missing convertView is inflated and styled; recycled rows already are.
        if(convertView==null) {
            // inflate the layout
            LayoutInflater vi1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = vi1.inflate(layoutId, null);
            Font.getInstance(context); //Call every time when you want apply text
            FontHelper.applyFont(vi.findViewById(R.id.main), context);
        }
        holder = new ViewHolder();
        holder.line = (TextView) vi.findViewById(R.id.textview1);
        holder.sline = (TextView) vi.findViewById(R.id.textview2);
        holder.Strike=(TextView) vi.findViewById(R.id.text_amt);
        holder.deal = (TextView) vi.findViewById(R.id.textview3);
        holder.price = (TextView) vi.findViewById(R.id.price);
        holder.image = (ImageView) vi.findViewById(R.id.img);
        Itemlist msg = rowItems.get(position);
        // A null type throws NullPointerException, as equals is called on it.
        if (msg.getType().equals("Sponsored")) {
            Picasso.with(context)
                    .load(msg.getImage())
                    .into(holder.image);
            holder.line.setText(msg.getText1());
            // Sponsored rows put getText2 into Strike, while other rows put getText2 into sline
            // and getText6 into Strike.
            holder.Strike.setText(msg.getText2());
            holder.price.setText("");
            // The plain colour replaces any badge drawable left on a recycled row.
            holder.price.setBackgroundColor(Color.WHITE);
            holder.sline.setText("");
            holder.deal.setText("");
        } else {

            Picasso.with(context)
                    .load(msg.getImage())
                    .into(holder.image);
            // Case-sensitive: "paid" gives red_round_btn, "free" gives green_round, and anything
            // else, e.g. "Paid", gets round_btn, so non-sponsored rows always have a badge.
            switch (msg.getPayout_type()) {
                case "paid":
                    holder.price.setBackgroundResource(R.drawable.red_round_btn);
                    break;
                case "free":
                    holder.price.setBackgroundResource(R.drawable.green_round);
                    break;
                default:
                    holder.price.setBackgroundResource(R.drawable.round_btn);
                    break;
            }
            holder.line.setText(msg.getText1());
            holder.Strike.setText(msg.getText6());
            holder.price.setText(msg.getPrice_button());
            holder.sline.setText(msg.getText2());
            holder.deal.setText(msg.getText3());
        }
        return vi;
    }
    /**
     * Image and text views of the row being bound.
     */
    static class ViewHolder {
        public  ImageView image;
        public TextView line,date,sline,Strike,price,deal;
    }
}
