/*
 * Shows a paged list of offers fetched from the server, with sponsored native ads mixed into the
 * same list. Each request is built by one of the executeServerReq variants, given an id/token JSON
 * body and executed, and its reply comes back through getData. There typerefresh tells apart an
 * initial load (1), a pull-to-refresh (2) and a next-page load (3). The first visible showing
 * starts the initial load, the swipe gesture starts refreshes, and scrolling to the bottom starts
 * page loads; all of them share Allitem, adapter, requestServer and the page counter ind. After an
 * initial-load reply, placeNativeAds splices loaded ads into Allitem, and item clicks open either
 * the ad's landing page or Installation for an offer.
 */
package com.DallaTor.Dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.DallaTor.Adaptor.CustomAdapter;
import com.DallaTor.Adaptor.Itemlist;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each AsyncReuse gets this fragment as its getResponse, so server replies arrive in getData.
 */
public class Offers extends Fragment implements GetResponse, Serializable{

    /**
     * Arguments
     */
    public static final String ARGS_PLACE_NATIVE_ADS = "should_place_native_ads";

    /**
     * InMobi native placement id and the size of the native ads array
     */
    private static final long YOUR_PLACEMENT_ID = 1448405705922L;
    /**
     * placeNativeAds fills only the first AD_PLACEMENT_POSITIONS.length slots (six), so the pause
     * and resume loops must skip the null rest.
     */
    private static final int MAX_ADS = 50;
    /**
     * Tag
     */
    private static final String TAG = Deals.class.getSimpleName();
    /**
     * The positions in {@link #Allitem} at which the native ads are inserted.
     */
    private static final int[] AD_PLACEMENT_POSITIONS = new int[]{1, 5, 8, 11, 16, 20};
    /**
     * {@link #mNativeAdMap} is the list of native ads added to the ListView.
     * It maps each inserted list item to a weak reference to an In-Mobi
     * native object.
     */
    Map<Itemlist, WeakReference<InMobiNative>> mNativeAdMap = new HashMap<>();
    /**
     * {@link #mNativeAds} is an array of all In-Mobi objects that were requested from
     * the InMobi server.
     */
    private InMobiNative[] mNativeAds = new InMobiNative[MAX_ADS];
    @NonNull
    private final Handler mHandler = new Handler();

    Itemlist itemlist;

    private SharedPreferences preferences;

    private String res_offers;
    /**
     * Backing list handed to CustomAdapter: offers are appended to it and sponsored items inserted
     * into it, and item clicks look positions up in it.
     */
    ArrayList<Itemlist> Allitem;
    private String b_url;
    CustomAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    /**
     * Gate for next-page loads. It is cleared when a page request is sent and set again by that
     * reply, so scrolling sends at most one page request at a time. A reply whose status is not
     * "1", or that fails to parse, leaves it false and stops paging until a refresh sets it back.
     */
    Boolean showfooter;
    String uid;
    String token;
    AsyncReuse requestServer;
    private View footer;
    private String res_status;
    private View view;
    CheckInternet checkInternet;
    private AdView mAdView;

    /**
     * Tells getData which request a reply belongs to, and is set before execute. getData resets 2
     * to 1 once it is handled, but leaves 3 in place until a refresh sets 2.
     */
    int typerefresh = 1;
    int pageCount = 1;
    boolean onlyOnce = true;

    private boolean Loadmore = false;
    /**
     * Page number appended to Urls.S_offer for next-page requests. Page 1 is the initial load, so
     * ind is incremented before each page request and reset to 1 by a refresh; the first bottom
     * scroll therefore asks for page 2.
     */
    int ind = 1;
    int limit;

    String payout,category,image,ids,description,product,package_name;
    String getOfferOnce;

    @Override
    public void onPause() {
        // Slots never filled by placeNativeAds are null and skipped.
        for (InMobiNative nativeAd : mNativeAds) {
            if (nativeAd != null) {
                nativeAd.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        // The map holds its ads only weakly but keeps its list items as strong keys, so clearing
        // it releases those items.
        mNativeAdMap.clear();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        for (InMobiNative nativeAd : mNativeAds) {
            if (nativeAd != null) {
                nativeAd.resume();
            }
        }
    }
    /**
     * Makes ad requests for native ads and inserts the ads into the adapter.
     */
    private void placeNativeAds() {

        /* Create the native ads array */
        for (int i = 0; i < AD_PLACEMENT_POSITIONS.length; i++) {
            // Ads load asynchronously and are inserted at these indexes in the live list, so every
            // earlier insert shifts the items after it.
            final int position = AD_PLACEMENT_POSITIONS[i];

            final InMobiNative nativeAd = new InMobiNative(YOUR_PLACEMENT_ID,
                    new InMobiNative.NativeAdListener() {
                        @Override
                        public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                            try {
                                // getAdContent is cast to String and parsed as JSON. A missing
                                // title, icon.url or landingURL throws JSONException, and that ad
                                // is then not added.
                                JSONObject content = new JSONObject((String) inMobiNative.getAdContent());
                                itemlist = new Itemlist();
                                itemlist.setText1(content.getString("title"));
                                itemlist.setImage(content.getJSONObject("icon").getString("url"));
                                // The item-click listener checks for type "Sponsored" and opens
                                // adv_url in a browser instead of Installation.
                                itemlist.setText2("Sponsored");
                                itemlist.setType("Sponsored");
                                itemlist.setAdv_url(content.getString("landingURL"));
                                // Ads may arrive in any order. With ads at 1 and 5, whichever
                                // loads second lands at its index in the already shifted list. If
                                // Allitem is shorter than position, add throws, and the catch
                                // below drops that ad.
                                Allitem.add(position, itemlist);

                                /* Update map and notify the adapter */
                                mNativeAdMap.put(itemlist, new WeakReference<InMobiNative>(inMobiNative));
                                adapter.notifyDataSetChanged();
                                Log.e(TAG, "Placed ad unit (" + inMobiNative.hashCode() +
                                        ") at position " + position);
                            }  catch (JSONException e) {
                                Log.e(TAG+"1111111", e.toString());
                            }catch (IndexOutOfBoundsException e ){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLoadFailed(InMobiNative inMobiNative,
                                                   InMobiAdRequestStatus inMobiAdRequestStatus) {
                            Log.e("here", "Failed to load ad. " + inMobiAdRequestStatus.getMessage());
                        }

                        @Override
                        public void onAdDismissed(InMobiNative inMobiNative) {
                        }

                        @Override
                        public void onAdDisplayed(InMobiNative inMobiNative) {
                        }

                        @Override
                        public void onUserLeftApplication(InMobiNative inMobiNative) {
                        }
                    });
            // The listener above reports the result. The ad is kept in mNativeAds[i] so onPause
            // and onResume reach it, and each call of this method replaces the same six slots.
            nativeAd.load();
            mNativeAds[i] = nativeAd;
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // loadonce stays 1 until LoadData actually sends a request, so the first load happens the
        // first time the page is shown while online.
        if (isVisibleToUser && loadonce==1)
            LoadData();
    }

    /**
     * Sends the initial page-1 request, whose reply goes to getData's default branch; that branch
     * builds the adapter and then places ads.
     */
    private void LoadData() {
        CheckInternet checkInternet = new CheckInternet();
        checkInternet.isNetworkAvailable(getActivity(), getActivity());
        preferences = getActivity().getSharedPreferences(Constants.Preference,Context.MODE_PRIVATE);
        // Allitem is replaced before the connectivity check, so this also happens when offline.
        Allitem = new ArrayList<Itemlist>();
        token = preferences.getString(Constants.token,"empty");
        uid = preferences.getString(Constants.ID, "empty");
        // Set only when the request is made, so becoming visible again retries an offline load.
        if (checkInternet.isConnected) {
            loadonce =2;

            // This must run before the body is sent below, because it replaces requestServer with
            // the instance that getObjectQ and execute act on.
            executeServerReq();

            JSONObject jObject = new JSONObject();
            try {
                jObject.put("id", uid);
                jObject.put("token", token);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestServer.getObjectQ(jObject);
            requestServer.execute();

        }
    }
    /**
     * 1 means the initial load has not been sent yet; 2 means it has.
     */
    private int loadonce =1;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.offers, container, false);
        Font.getInstance(getActivity());
        FontHelper.applyFont(view.findViewById(R.id.main), getActivity());
        // The refresh and scroll listeners read this local CheckInternet, not the field. Its
        // isConnected changes only through isNetworkAvailable, called here and in onRefresh.
        final CheckInternet checkInternet = new CheckInternet();
        checkInternet.isNetworkAvailable(getActivity(), getActivity());
        preferences = getActivity().getSharedPreferences(Constants.Preference,Context.MODE_PRIVATE);
        showfooter=true;
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green,
                R.color.blue);
        listView = (ListView) view.findViewById(R.id.offer);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setTextFilterEnabled(true);

        token = preferences.getString(Constants.token,"empty");
        uid = preferences.getString(Constants.ID, "empty");

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {


                checkInternet.isNetworkAvailable(getActivity(), getActivity());
                // When offline, the spinner is stopped at once and nothing is sent.
                if (checkInternet.isConnected) {
                    executeServerReqrefresh();

                    JSONObject jsonObject = new JSONObject();
                    // Resets paging: showfooter goes back on and ind back to 1, so the next bottom
                    // scroll asks for page 2 again.
                    limit=0;
                    showfooter = true;
                    ind = 1;
                    try {
                        jsonObject.put("id",uid);
                        jsonObject.put("token",token);
                        // Set before execute so the reply takes getData's refresh branch, which
                        // rebuilds the list.
                        typerefresh = 2;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestServer.getObjectQ(jsonObject);
                    requestServer.execute();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Footer row added below the offers; onScroll counts it in totalItemCount.
        footer = inflater.inflate(R.layout.progress, null, false);
        FontHelper.applyFont(footer.findViewById(R.id.main), getActivity());
        registerForContextMenu(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                boolean enable = false;
                // Swipe-to-refresh works only when the list sits at its very top, with position 0
                // first and its top edge at 0. A list scrolled even one pixel down, or one with no
                // children, disables it so the gesture scrolls the list instead.
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);

                if (listView.getAdapter() != null) {

                    // This becomes true once the last row, the footer, is on screen: for example 3
                    // + 7 visible rows out of 10 total.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {

                        footer.setVisibility(View.GONE);

                        if (showfooter && checkInternet.isConnected) {

                            // ind is bumped before executeServerReqlimit builds the URL from it.
                            // showfooter is then cleared so further scroll callbacks send no
                            // second request before the reply.
                            ind = ind+1;
                            executeServerReqlimit();

                            showfooter = false;

                            try {
                                JSONObject jObject = new JSONObject();

                                typerefresh = 3;
                                jObject.put("id", uid);
                                jObject.put("token", token);

                                requestServer.getObjectQ(jObject);

                                requestServer.execute();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position count includes the footer, so tapping the footer gives
                    // Allitem.size(); the get throws, and the catch below ignores it.
                    Itemlist data = Allitem.get(position);
                    if (data.getType().equals("Sponsored")){
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getAdv_url()));
                        startActivity(myIntent);
                    }else {
                        Intent intent = new Intent(getActivity(), Installation.class);
                        // Installation receives the offer id as a string extra named "data".
                        intent.putExtra("data", String.valueOf(data.getId()));
                        startActivity(intent);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
    /**
     * Builds the request for page ind. Like the two variants below, it creates a fresh AsyncReuse,
     * routes its reply to getData and stops the swipe spinner on completion; the caller sets the
     * body and calls execute afterwards.
     */
    private void executeServerReqlimit() {

        requestServer = new AsyncReuse(Urls.S_offer+ind, true, getActivity());
        requestServer.getResponse = this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {

                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * Page-1 request used by the initial load.
     */
    private void executeServerReq() {

        requestServer = new AsyncReuse(Urls.S_offer+"1", true, getActivity());
        requestServer.getResponse = this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {

                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * Page-1 request for pull-to-refresh; it differs from executeServerReq only in passing false
     * as the second AsyncReuse argument.
     */
    private void executeServerReqrefresh() {

        requestServer = new AsyncReuse(Urls.S_offer+"1", false, getActivity());
        requestServer.getResponse = this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {

                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    @Override
    public Bitmap getData(String objects) {
        if (typerefresh == 2) {
            typerefresh = 1;
            try {
                JSONObject jsonObject = new JSONObject(objects);
                b_url = jsonObject.getString("baseurl");
                JSONArray new_array = new JSONArray(jsonObject.getString("offers"));
                // A refresh discards the old list and adapter. Removing the footer before adding
                // it keeps a single footer row.
                Allitem = new ArrayList<Itemlist>();
                addItemsToList(new_array);
                adapter = new CustomAdapter(getActivity(), Allitem,R.layout.offer_layout);
                listView.removeFooterView(footer);
                listView.addFooterView(footer);
                listView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (typerefresh == 3){

            try{
                JSONObject jsonObject = new JSONObject(objects);

                showfooter = true;

                // Any status other than "1" means there is no further page.
                if (jsonObject.getString("status").equals("1")) {
                    b_url = jsonObject.getString("baseurl");
                    JSONArray new_array = new JSONArray(jsonObject.getString("offers"));
                    if (listView.getAdapter() != null) {
                        addItemsToList(new_array);
                        adapter.notifyDataSetChanged();
                        Loadmore = false;
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    this.showfooter = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }


        }
        else {
            try {
                JSONObject jsonObject = new JSONObject(objects);
                b_url = jsonObject.getString("baseurl");
                JSONArray new_array = new JSONArray(jsonObject.getString("offers"));

                // The first reply builds the list, adds the footer and then sets the adapter;
                // later replies on this branch append to the existing list.
                if (listView.getAdapter() == null) {
                    Allitem = new ArrayList<Itemlist>();
                    addItemsToList(new_array);
                    adapter = new CustomAdapter(getActivity(), Allitem,R.layout.offer_layout);
                    listView.addFooterView(footer);
                    listView.setAdapter(adapter);
                } else {
                    addItemsToList(new_array);
                    adapter.notifyDataSetChanged();
                    Loadmore = false;
                }
                adapter.notifyDataSetChanged();
                // Ads are requested after every reply on this branch, replacing the ad objects
                // already held in mNativeAds.
                placeNativeAds();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
    /**
     * Appends one Itemlist per offer. Any exception, such as a missing key or a non-numeric
     * offer_id, skips that offer only.
     */
    private void addItemsToList(JSONArray new_array) {
        for (int ar = 0; ar < new_array.length(); ar++) {
            try {
                itemlist = new Itemlist();
                JSONObject object = new_array.getJSONObject(ar);

                payout = object.getString("payout_money");

                category = object.getString("off_cate");
                image = object.getString("logo_img");
                description = object.getString("description");
                product = object.getString("product_name");
                package_name = object.getString("app_package");

                ids = object.getString("offer_id");
                // Every offer overwrites the stored offer_id, so after the loop it holds the last
                // offer's id. Because this write comes first, that can be an offer that later
                // fails in parseInt.
                preferences.edit().putString(Constants.offer_id,ids).commit();

                // "money" shows "₹" plus payout_money and "coins" shows "C " plus payout_coin. Any
                // other payout_type leaves the price and payout type unset, but the item is still
                // added.
                if (object.getString("payout_type").equals("money")){
                    itemlist.setPayout_type("money");
                    payout = object.getString("payout_money");

                    itemlist.setPrice_button("₹"+payout);
                }

                else if (object.getString("payout_type").equals("coins")){
                    itemlist.setPayout_type("coins");
                    payout = object.getString("payout_coin");

                    itemlist.setPrice_button("C "+payout);
                }

                itemlist.setType("offer");
                itemlist.setText2(category);
                itemlist.setText3(description);
                itemlist.setText1(product);
                // A non-numeric offer_id throws here, so that offer is skipped.
                itemlist.setId(Integer.parseInt(ids));
                itemlist.setImage(b_url + image);
                Allitem.add(itemlist);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
