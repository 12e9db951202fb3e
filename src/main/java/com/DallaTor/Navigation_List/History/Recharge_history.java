/*
 * Shows a recharge history list and lets the user pull down to load more. The first batch arrives
 * as a JSON array string in the fragment's "data" argument and goes through getData, the same
 * method that handles server replies. A pull-to-refresh posts limit, uid and token to the history
 * endpoint, and the JSON array that comes back is passed to getData and appended. limit holds the
 * running number of entries received, so each refresh asks the server with the current count.
 * Pull-to-refresh is enabled only while the list sits at its very top.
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

public class Recharge_history extends Fragment implements GetResponse {
private View view;
    String getOfferOnce;
    SharedPreferences preferences=null;

    String payout, date, transactionId, type, mobile, tid, uid, token;
    TextView textView;
    Itemlist itemlist;
    ListView listView;
    CustomAdaptorHistory adapter;
    ArrayList<Itemlist> Allitem;
    CheckInternet checkInternet;
    AsyncReuse requestServer;
    /**
     * This starts at 0 and grows by the full length of every array parsed, including entries that
     * are not shown.
     */
    int limit;
    boolean onlyOnce = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // The fragment must be created with arguments; if getArguments returns null, this line
        // throws.
        getOfferOnce = args.getString("data");
        view = inflater.inflate(R.layout.rechage_history, container, false);
        Font.getInstance(getActivity());
        FontHelper.applyFont(view.findViewById(R.id.main), getActivity());
        checkInternet = new CheckInternet();
        Context context = getActivity();

        textView = (TextView) view.findViewById(R.id.rechretext);

        preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
        uid = preferences.getString(Constants.ID, "empty");
        token = preferences.getString(Constants.token, "empty");
        // This runs before isConnected is read in onRefresh and getData; if it finds no
        // connection, even the initial data is dropped.
        checkInternet.isNetworkAvailable(context, getActivity());
        listView = (ListView) view.findViewById(R.id.recharge);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (checkInternet.isConnected) {
                    // A new request object is made for each refresh; it must exist before
                    // getObjectQ is called.
                    executeServerReqlimit();
                    try {
                        JSONObject jObject = new JSONObject();
                        // For example, after a first array of 10 entries, limit is 10 and is sent
                        // as 10.
                        jObject.put("limit", limit);
                        jObject.put("uid", uid);
                        jObject.put("token", token);
                        requestServer.getObjectQ(jObject);
                        requestServer.execute();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    // With no connection, a pull-to-refresh closes the hosting activity.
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
                boolean enable = (listView == null || listView.getChildCount() == 0) ?
                        false : listView.getFirstVisiblePosition() == 0 &&
                        listView.getChildAt(0).getTop() == 0;
                // When row 0 is scrolled partly off screen, its top is negative, so swiping is
                // disabled and a downward drag scrolls the list instead.
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        if (onlyOnce) {
            // The initial argument string is parsed through the same path as later server replies.
            getData(getOfferOnce);
        }


        return view;
    }

    private void executeServerReqlimit() {
        requestServer = new AsyncReuse(Urls.S_Recharge_history_limit, true, getActivity());
        requestServer.getResponse = this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {

                // The completion callback only stops the spinner; its boolean is not checked.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public Bitmap getData(String objects) {
        if (checkInternet.isConnected) {
            try {
                JSONArray new_array = new JSONArray(objects);

                // The first call creates Allitem and the adapter. Later calls append to that same
                // list and notify the adapter, so addItemsToList depends on this ordering for
                // Allitem to exist.
                if (listView.getAdapter() == null) {

                    Allitem = new ArrayList<Itemlist>();
                    addItemsToList(new_array);
                    adapter = new CustomAdaptorHistory(getActivity(), Allitem, R.layout.recharge_history_lay);
                    listView.setAdapter(adapter);
                } else {
                    addItemsToList(new_array);
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {

                // If the reply is not a JSON array, the list and limit stay unchanged.
                e.printStackTrace();
            }


        }
        return null;
    }
    private void addItemsToList(JSONArray new_array) {
        try {

            // Entries are counted before the status filter. For example, an array of 5 with 2
            // non-success entries adds 5 to limit but only 3 rows.
            limit = limit + new_array.length();

            for (int ar = 0; ar < new_array.length(); ar++) {
                JSONObject object = new_array.getJSONObject(ar);

                itemlist = new Itemlist();
                if (object.getString("status").equals("success")){
                    // The placeholder text hides once a success entry arrives and stays visible if
                    // none ever does.
                    textView.setVisibility(View.GONE);

                    payout = object.getString("amount");
                    date = object.getString("time");
                    transactionId = object.getString("transactionId");
                    type = object.getString("type");
                    mobile = object.getString("number");
                    tid = object.getString("tid");
                    // Each success row overwrites the stored tid, so the last row in the array
                    // wins.
                    preferences.edit().putString(Constants.tid, tid).commit();
                    itemlist.setText2("Transaction Id : " +transactionId);
                    itemlist.setText3("Date : " + date);
                    itemlist.setPrice_button("Rs." + payout);
                    itemlist.setText1(type);
                    itemlist.setImage(object.getString("image"));
                    itemlist.setText4("Mobile No. : " + mobile);
                    itemlist.setStatus("Successfull");
                    itemlist.setPayout_type("recharge");
                    Allitem.add(itemlist);
                }

            }

                }catch(JSONException e){

                    // A bad entry partway through keeps the rows already added, and limit has
                    // already grown by the full array length.
                    e.printStackTrace();
                }

    }
}
