/*
 * Fills a list with two video rows, each given the same content URL string resource, and shows
 * them through CustomVideoAdapter with the offer_layout row layout. A tap starts PlayVideos with
 * the tapped row's URL.
 */
package com.DallaTor.Adaptor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.DallaTor.R;

import java.util.ArrayList;

public class Videos extends Fragment {
    CustomVideoAdapter adapter;
    ListView listView;
    View view;
    ArrayList<ItemlistVideo> Allitem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.videos, container, false);
        listView = (ListView) view.findViewById(R.id.offer);
        Allitem = new ArrayList<>();
        // The loop bound alone sets the row count, and every row gets the same URL, so each tap
        // passes the same address.
        for (int ar = 0; ar < 2; ar++) {
            ItemlistVideo itemlist = new ItemlistVideo();
            itemlist.setVideoUrl(getString(R.string.content_url));
            Allitem.add(itemlist);
        }


        adapter = new CustomVideoAdapter(getActivity(), Allitem, R.layout.offer_layout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemlistVideo data = Allitem.get(position);
                Intent i = new Intent(getActivity(), PlayVideos.class);
                // The extra key "url" has to match the key PlayVideos reads.
                i.putExtra("url", data.getVideoUrl());
                startActivity(i);
            }
        });
        return view;
    }
}
