/*
 * Shows the installed-offer history in a ListView and grows it on pull-to-refresh. onCreateView
 * wires the views and then feeds the "data" argument to getData. Each refresh posts the current
 * row count, user id and token to the history-limit URL through AsyncReuse, and the reply comes
 * back into the same getData. Both paths share limit and Allitem: getData appends rows to Allitem
 * and adds their count to limit, so the next request asks for the rows after those already shown.
 */
package com.DallaTor.Navigation_List.History;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.DallaTor.Adaptor.CustomAdaptorHistory;
import com.DallaTor.Adaptor.Itemlist;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the offers the user installed. The first rows come from the "data" argument;
 * pull-to-refresh fetches the rows after the ones shown (limit offset).
 */
public class App_history extends Fragment implements GetResponse {
    SharedPreferences preferences;
    TextView textView;
    ListView listView;
    CustomAdaptorHistory adapter;
    ArrayList<Itemlist> Allitem = new ArrayList<Itemlist>();
    CheckInternet checkInternet;
    int limit;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rechage_history, container, false);
        // Creating the Font here loads the typeface before applyFont walks the layout.
        Font.getInstance(getActivity());
        FontHelper.applyFont(view.findViewById(R.id.main), getActivity());
        checkInternet = new CheckInternet();
        // The refresh listener reads isConnected later, and it keeps the value from this one
        // check.
        checkInternet.isNetworkAvailable(getActivity(), getActivity());
        preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
        textView = (TextView) view.findViewById(R.id.rechretext);
        listView = (ListView) view.findViewById(R.id.recharge);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh finishes the host activity instead of sending a
                // request.
                if (checkInternet.isConnected) {
                    // A new AsyncReuse is built for each refresh, because an AsyncTask can be
                    // executed only once.
                    AsyncReuse requestServer = new AsyncReuse(Urls.S_offer_history_limit, true, getActivity());
                    requestServer.getResponse = App_history.this;
                    requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
                        @Override
                        public void setOnCompleteRefreshListner(boolean isCompleted) {
                            // This runs on success and on failure alike, so the spinner stops once
                            // the request ends.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    JSONObject jObject = new JSONObject();
                    try {
                        // limit is the number of rows loaded so far. For example, 10 initial rows
                        // followed by one refresh of 5 gives limit 15 on the next request.
                        jObject.put("limit", limit);
                        // Missing preferences are sent as the string "empty" rather than left out.
                        jObject.put("uid", preferences.getString(Constants.ID, "empty"));
                        jObject.put("token", preferences.getString(Constants.token, "empty"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestServer.getObjectQ(jObject);
                    requestServer.execute();
                } else {
                    getActivity().finish();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is only allowed while the top of the first row is showing
                swipeRefreshLayout.setEnabled(listView.getChildCount() > 0
                        && listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);
            }
        });
        adapter = new CustomAdaptorHistory(getActivity(), Allitem, R.layout.recharge_history_lay);
        listView.setAdapter(adapter);
        // The argument must be JSON array text. A parse failure only prints the stack trace and
        // leaves the list empty.
        getData(getArguments().getString("data"));
        return view;
    }

    @Override
    public Bitmap getData(String objects) {
        try {
            JSONArray new_array = new JSONArray(objects);
            // limit grows by the full array length before any row is parsed. If row k throws, the
            // rows before it stay in Allitem but notifyDataSetChanged is skipped.
            limit = limit + new_array.length();
            for (int ar = 0; ar < new_array.length(); ar++) {
                JSONObject object = new_array.getJSONObject(ar);
                // The empty-history text is hidden only once a row exists, so an empty array
                // leaves it showing.
                textView.setVisibility(View.GONE);
                Itemlist itemlist = new Itemlist();
                itemlist.setText1(object.getString("product_name"));
                itemlist.setText2("Offer Id : " + object.getString("offer_id"));
                itemlist.setText3("Date : " + object.getString("time"));
                itemlist.setText4("Now : Rs. " + object.getString("payrupee_current"));
                itemlist.setText6("Later : Rs. " + object.getString("payrupee_later"));
                String payout_type = object.getString("payout_type");
                itemlist.setPayout_type(payout_type);
                // For example, payout_type "coins" shows payout_coins on the price button, and any
                // other value shows payout_money.
                itemlist.setPrice_button(object.getString(payout_type.equals("coins") ? "payout_coins" : "payout_money"));
                itemlist.setImage(object.getString("logo_img"));
                itemlist.setStatus(object.getString("status"));
                Allitem.add(itemlist);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The Bitmap result is always null. Only the effects on Allitem, limit and the list
        // matter.
        return null;
    }
}
