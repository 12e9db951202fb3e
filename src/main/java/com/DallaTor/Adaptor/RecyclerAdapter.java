/*
 * RecyclerView adapter that shows DC_List entries as cards from the cardview layout.
 * onCreateViewHolder inflates a card, applies the app font and builds a holder that finds its
 * views once. onBindViewHolder sets the name and count text and loads the image with a doodle
 * placeholder. A null list counts as zero items.
 */
package com.DallaTor.Adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.CustomViewHolder>  {

    private List<DC_List> feedItemList;
    private Context mContext;
    public RecyclerAdapter(Context context, List<DC_List>  feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the card root's layout params are not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview,null);
        Font.getInstance(mContext); //Call every time when you want apply text
        // Font setup runs once per created card, not on every bind.
        FontHelper.applyFont(view.findViewById(R.id.item_layout_container), mContext);

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

        // Item at the adapter position being bound into this recycled holder.
        DC_List dc_list = feedItemList.get(i);

        customViewHolder.tvspecies.setText(dc_list.getName());

        customViewHolder.count.setText(dc_list.getCount());
        // fit() waits until the thumbnail has been measured and scales the picture to its bounds.
        Picasso.with(mContext)
                .load(dc_list.getImage())
                .fit()
                .placeholder(R.drawable.doodle)
                .into(customViewHolder.imgThumbnail);

    }



    @Override
    public int getItemCount() {
        // A null list yields zero items instead of a NullPointerException.
        return (null != feedItemList ? feedItemList.size() : 0);
    }
    /**
     * Looks up the card's views once when the holder is made.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder{
        ImageView imgThumbnail;
        ImageView logo;
        TextView tvspecies,count;
        FrameLayout container;
        public CustomViewHolder(View view) {

            super(view);
                imgThumbnail = (ImageView)view.findViewById(R.id.img_thumbnail);
                tvspecies = (TextView)view.findViewById(R.id.tv_species);
                count=(TextView)view.findViewById(R.id.count);
                container=(FrameLayout)view.findViewById(R.id.item_layout_container);
                logo=(ImageView)view.findViewById(R.id.logo);

        }
    }
}
