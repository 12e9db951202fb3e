/*
 * Binds Itemlist entries to history rows of a layout chosen by the caller. getView inflates the
 * layout and applies the app font only when no recycled row is given. On every call it then finds
 * the row's image and text views and fills them from the item at that position: a Picasso-loaded
 * picture, a price badge whose background and prefix depend on payout type, seven text fields and
 * a status.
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
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomAdaptorHistory extends BaseAdapter {

    int layoutId;
    Context context;
    List<Itemlist> rowItems;
    ViewHolder holder;
    public Resources res;

    /**
     * Stores the caller's list reference, so later edits to it show after the adapter is notified.
     */
    public CustomAdaptorHistory(Context context, List<Itemlist> items, int layoutId) {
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
        // Gives the first matching index by equals; duplicate items share the lower index.
        return rowItems.indexOf(getItem(position));
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Inflation and font setup run only for new rows; recycled rows keep both.
        if(convertView==null) {
            // inflate the layout
            LayoutInflater vi1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = vi1.inflate(layoutId, null);
            Font.getInstance(context); //Call every time when you want apply text
            FontHelper.applyFont(vi.findViewById(R.id.main), context);
        }
        // Replaced on each call, so it only holds the views of the row currently being bound.
        holder = new ViewHolder();
        holder.name = (TextView) vi.findViewById(R.id.name);
        holder.Tran = (TextView) vi.findViewById(R.id.textview2);
        holder.Date = (TextView) vi.findViewById(R.id.textview4);
        holder.price = (TextView) vi.findViewById(R.id.price);
        holder.image = (ImageView) vi.findViewById(R.id.img);
        holder.payout_current = (TextView) vi.findViewById(R.id.textview3);
        holder.pay_current = (TextView) vi.findViewById(R.id.textview7);
        holder.pay_later = (TextView) vi.findViewById(R.id.textview5);
        holder.payout_later = (TextView) vi.findViewById(R.id.textview6);
        holder.status = (TextView) vi.findViewById(R.id.status);


        Itemlist msg = rowItems.get(position);
        // Loaded without a placeholder or space encoding, so the image URL has to be valid as it
        // stands.
        Picasso.with(context)
                .load(msg.getImage())
                .into(holder.image);

        // Example with price "50": "money" shows "Rs. 50" on round_btn, "coins" shows "C 50" on
        // green_round, and any other type shows "50" with no background. Default is the last case,
        // so it needs no break.
        switch (msg.getPayout_type()) {
            case "money":
                holder.price.setBackgroundResource(R.drawable.round_btn);
                holder.price.setText("Rs. " + msg.getPrice_button());
                break;
            case "coins":
                holder.price.setBackgroundResource(R.drawable.green_round);
                holder.price.setText("C " + msg.getPrice_button());
                break;
            default:
                holder.price.setBackgroundResource(0);
                holder.price.setText(msg.getPrice_button());


        }
        // Every text field is written on each bind, so none keeps a recycled row's old value.
        holder.name.setText(msg.getText1());
        holder.Tran.setText(msg.getText2());
        holder.Date.setText(msg.getText3());
        holder.payout_current.setText(msg.getText4());
        holder.pay_current.setText(msg.getText5());
        holder.pay_later.setText(msg.getText6());
        holder.payout_later.setText(msg.getText7());
        holder.status.setText(msg.getStatus());

        return vi;
    }
    /**
     * Holds the image and text views of one row as found in getView.
     */
    static class ViewHolder {
        public  ImageView image;
        public TextView name,Tran,price,Date,payout_current,pay_current,pay_later,payout_later,status;
        public TextView date;
    }
}
