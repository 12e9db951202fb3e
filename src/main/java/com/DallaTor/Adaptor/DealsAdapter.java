/*
 * Binds Itemlist deals to the list_row_deals layout. Each call fills the deal name, an HTML price,
 * the source and the category from the item at that position, and loads its picture with a doodle
 * placeholder. Tapping the source opens Categories_Deals_Coupons with the item's category and
 * brand ids as the extras "category" and "name". Sponsored items have their category cleared.
 */
package com.DallaTor.Adaptor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.Navigation_List.Deals_and_Coupons.Categories_Deals_Coupons;
import com.DallaTor.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DealsAdapter extends BaseAdapter {

    int layoutId;
    Context context;
    List<Itemlist> rowItems;
    ViewHolder holder;
    public Resources res;
    /**
     * Item of the latest getView call; it is shared between calls, so it always refers to the last
     * row bound.
     */
    private Itemlist msg;


    public DealsAdapter(Context context, List<Itemlist> items, int layoutId) {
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
        return rowItems.indexOf(getItem(position));
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null) {
            // Inflates through the parent's context, and only when no recycled row exists.
            vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_deals,null);
            Font.getInstance(context); //Call every time when you want apply text
            FontHelper.applyFont(vi.findViewById(R.id.item_layout_container), context);
        }
        holder = new ViewHolder();

        holder.d_name = (TextView)vi.findViewById(R.id.deal_name);
        holder.d_price = (TextView)vi.findViewById(R.id.count);
        holder.d_source = (TextView)vi.findViewById(R.id.namesource);
        holder.d_image=(ImageView)vi.findViewById(R.id.back_image);
        holder.cat=(TextView)vi.findViewById(R.id.cat);
        holder.code=(TextView)vi.findViewById(R.id.code);

        msg = rowItems.get(position);

        // Cleared on every bind, so no row here shows a code.
        holder.code.setText("");
        holder.d_name.setText(msg.getText1());
        holder.d_price.setText(Html.fromHtml(msg.getText2()));
        holder.d_source.setText(msg.getSource());
        // A new listener replaces the recycled row's old one; it looks up the item again when
        // tapped, reading the list as it is at that moment.
        holder.d_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Itemlist data1 = rowItems.get(position);
                Intent intent1 = new Intent(context, Categories_Deals_Coupons.class);
                intent1.putExtra("category", data1.getCatID());
                intent1.putExtra("name", data1.getBrandID());
                context.startActivity(intent1);
            }
        });
        holder.cat.setText(msg.getCat());
        Picasso.with(context)
                .load(msg.getImage())
                .placeholder(R.drawable.doodle)
                .into(holder.d_image);
        // Only Sponsored changes the result: the row ends with an empty category, while Link and
        // every other deal type show getCat. A null type throws here.
        if (msg.getType().equals("Sponsored")){
            holder.cat.setText("");
        }else if(msg.getDealType().equals("Link")){

                holder.cat.setText(msg.getCat());

        }else{

            holder.cat.setText(msg.getCat());

        }


        return vi;
    }
    /**
     * Views of the row being bound, found by id on each call.
     */
    static  class ViewHolder{
        public  ImageView d_image;
        public TextView cat,code,d_name,d_price,d_source;
    }

}
