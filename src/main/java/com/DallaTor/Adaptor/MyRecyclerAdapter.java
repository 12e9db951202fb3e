/*
 * RecyclerView adapter that shows Itemlist deals in the list_row_deals layout. onCreateViewHolder
 * inflates a row, applies the app font and lets CustomViewHolder find its views once.
 * onBindViewHolder then fills name, HTML price, source and category from the item at that position
 * and loads its picture with a doodle placeholder. Sponsored items get an empty category.
 */
package com.DallaTor.Adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.CustomViewHolder>  {

    private List<Itemlist> feedItemList;
    private Context mContext;
    public MyRecyclerAdapter(Context context, List<Itemlist> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null root the inflater applies none of the layout root's own layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_deals,null);
        Font.getInstance(mContext); //Call every time when you want apply text
        // The font is applied once per holder; later binds reuse the styled views.
        FontHelper.applyFont(view.findViewById(R.id.item_layout_container), mContext);

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

        Itemlist dealsCoupons = feedItemList.get(i);

        // Always cleared, so no bound row shows a code.
        customViewHolder.code.setText("");
        customViewHolder.d_name.setText(dealsCoupons.getText1());
        // Second text may contain HTML markup, which is rendered rather than shown literally.
        customViewHolder.d_price.setText(Html.fromHtml(dealsCoupons.getText2()));
        customViewHolder.d_source.setText(dealsCoupons.getSource());

        customViewHolder.cat.setText(dealsCoupons.getCat());
        Picasso.with(mContext)
                .load(dealsCoupons.getImage())
                .placeholder(R.drawable.doodle)
                .into(customViewHolder.d_image);
        // Sponsored rows end with no category; Link and all other types show getCat. A null type
        // throws NullPointerException.
        if (dealsCoupons.getType().equals("Sponsored")){
            customViewHolder.cat.setText("");
        }else if(dealsCoupons.getDealType().equals("Link")){

            customViewHolder.cat.setText(dealsCoupons.getCat());

        }else{

            customViewHolder.cat.setText(dealsCoupons.getCat());

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Finds each view by id once, when the holder is created, so binds reuse them.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView d_name,d_price,d_source,cat,code;
        ImageView d_image;
        public CustomViewHolder(View view) {
            super(view);
            d_name = (TextView)view.findViewById(R.id.deal_name);
            d_price = (TextView)view.findViewById(R.id.count);
            d_source = (TextView)view.findViewById(R.id.namesource);
            d_image=(ImageView)view.findViewById(R.id.back_image);
            cat=(TextView)view.findViewById(R.id.cat);
            code=(TextView)view.findViewById(R.id.code);
        }
    }
}
