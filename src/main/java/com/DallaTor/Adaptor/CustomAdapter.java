/*
 * Binds a list of Itemlist entries to rows of a layout chosen by the caller. getView inflates the
 * layout only for a new row and applies the app font to it, then looks up the row's text and image
 * views and fills them from the item at that position. Sponsored items show their image, first
 * text and a fixed "Sponsored" label, with a blank price on a white background. Notification items
 * show an open or closed message icon chosen by the read flag, and other items load a remote
 * image. Non-sponsored rows colour the price badge by payout type and show the third text as HTML,
 * except for notifications.
 */
package com.DallaTor.Adaptor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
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

public class CustomAdapter extends BaseAdapter {

    /**
     * Layout resource inflated for each new row, so one adapter class can serve different row
     * designs.
     */
    int layoutId;
    Context context;
    List<Itemlist> rowItems;
    ViewHolder holder;
    public Resources res;

    /**
     * Keeps the caller's list itself rather than a copy, so changes made to that list appear once
     * the ListView is told the data changed.
     */
    public CustomAdapter(Context context, List<Itemlist> items, int layoutId) {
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
        // Returns the first index whose element is equal by equals, so with duplicate entries a
        // later row reports the earlier row's index.
        return rowItems.indexOf(getItem(position));
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Only a fresh row is inflated and given the font; a recycled convertView already went
        // through both.
        if(convertView==null) {
            // inflate the layout
            LayoutInflater vi1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = vi1.inflate(layoutId, null);
            Font.getInstance(context); //Call every time when you want apply text
            FontHelper.applyFont(vi.findViewById(R.id.main), context);
        }
        // The holder field is overwritten on every call, so it only refers to the row being bound
        // right now.
        holder = new ViewHolder();
        holder.line = (TextView) vi.findViewById(R.id.textview1);
        holder.sline = (TextView) vi.findViewById(R.id.textview2);
        holder.deal = (TextView) vi.findViewById(R.id.textview3);
        holder.price = (TextView) vi.findViewById(R.id.price);
        holder.image = (ImageView) vi.findViewById(R.id.img);
        Itemlist msg = rowItems.get(position);
        // A null type would throw NullPointerException here, because equals is called on the
        // returned value.
        if (msg.getType().equals("Sponsored")) {
            String imgUrl = msg.getImage();
            // Spaces are percent-encoded before loading, e.g. "a b.png" becomes "a%20b.png"; no
            // other character is changed.
            String imgUrlSpace = imgUrl.replace(" ", "%20");
            Picasso.with(context)
                    .load(imgUrlSpace)
                    .placeholder(R.drawable.ic_dallator_grey_style_48_48)
                    .into(holder.image);
            holder.line.setText(msg.getText1());
            holder.price.setText("");
            // A colour background replaces any badge drawable the recycled row kept from a money
            // or coins item.
            holder.price.setBackgroundColor(Color.WHITE);
            holder.sline.setText("Sponsored");
            holder.deal.setText("");
        } else {
            if (msg.getReqType().equals("notification")) {
                // A recycled row may still wait for another row's picture.
                Picasso.with(context).cancelRequest(holder.image);
                // Read items get the open-message icon and unread ones the closed one; the else-if
                // branch is reached exactly when the flag is false.
                if (msg.isReadflag()) {
                    holder.image.setImageResource(R.drawable.ic_message_open_24_32);
                } else if (!msg.isReadflag())        // received message
                {

                    holder.image.setImageResource(R.drawable.ic_message_24_32);
                }
            }else{
                String imgUrl = msg.getImage();
                String imgUrlSpace = imgUrl.replace(" ", "%20");
                Picasso.with(context)
                        .load(imgUrlSpace)
                        .placeholder(R.drawable.ic_dallator_grey_style_48_48)
                        .into(holder.image);
            }
            holder.line.setText(msg.getText1());
            // Matching is case-sensitive. money and Link share round_btn, coins and Coupon
            // share green_round, and any other type has no background.
            switch (msg.getPayout_type()) {
                case "money":
                    holder.price.setBackgroundResource(R.drawable.round_btn);
                    break;
                case "coins":
                    holder.price.setBackgroundResource(R.drawable.green_round);
                    break;
                case "Link":
                    holder.price.setBackgroundResource(R.drawable.round_btn);
                    break;
                case "Coupon":
                    holder.price.setBackgroundResource(R.drawable.green_round);
                    break;
                default:
                    holder.price.setBackgroundResource(0);
                    break;


            }
            // The price is set on every non-sponsored row, so a recycled row never keeps an old
            // price.
            holder.price.setText(msg.getPrice_button());
            holder.sline.setText(msg.getText2());
            // Third text may carry markup, e.g. "<b>50%</b> off" shows bold; notifications clear
            // the field so a recycled row's old deal text does not stay.
            if(!msg.getReqType().equals("notification")) {
                holder.deal.setText(Html.fromHtml(msg.getText3()));
            } else {
                holder.deal.setText("");
            }

        }

        return vi;
    }
    /**
     * Groups the row's image and text views found by id for one bind.
     */
    static class ViewHolder {
        public  ImageView image;
        public TextView line,date,sline,price,deal;
    }
}
