/*
 * Shows a paged, two-column grid of brands fetched from the server, mixed with native ad rows, and
 * on a tap opens either a brand's coupon category or an ad's landing page. The first fetch runs
 * from setUserVisibleHint through LoadData the first time the tab is visible; pull-to-refresh
 * reloads page one, and scrolling near the end requests the next page. Every response arrives in
 * getData, which picks how to apply it from typerefresh (1 first load, 2 refresh, 3 next page),
 * parses brands through addItemsToList into the shared feedsList, and may then place ads. Each
 * request is built by an executeServerReq method first, then given its body with getObjectQ, then
 * executed.
 */
package com.DallaTor.Dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DallaTor.Adaptor.DC_List;
import com.DallaTor.Adaptor.RecyclerAdapter;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.Navigation_List.Deals_and_Coupons.Categories_Deals_Coupons;
import com.DallaTor.Navigation_List.Deals_and_Coupons.RecyclerItemClickListener;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;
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
 * Implements GetResponse so each AsyncReuse request can hand its response body back to getData
 * through requestServer.getResponse.
 */
public class Brands extends Fragment implements GetResponse, Serializable {

    /**
     * Links each inserted ad row to its ad object; entries are added only in onAdLoadSucceeded and
     * all are dropped in onDetach.
     */
    Map<DC_List, WeakReference<InMobiNative>> mNativeAdMap = new HashMap<>();
    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter ;
    private SharedPreferences preferences;
    /**
     * The request currently being prepared or run; each executeServerReq method replaces it with a
     * new AsyncReuse before the caller sets its body and executes it.
     */
    AsyncReuse requestServer;
    private CheckInternet checkInternet;
    /**
     * Read from shared preferences with "empty" as the fallback and sent as "id" and "token" in
     * every request body.
     */
    String token,uid;
    private boolean Loadmore=false;
    /**
     * Tells getData how to use the next response: 1 for the first load, 2 after pull-to-refresh, 3
     * for the next page. The refresh branch sets it back to 1 after use; the page branch leaves it
     * at 3.
     */
    private int typerefresh=1;
    GridLayoutManager mLayoutManager;
    /**
     * Gates page loading: cleared when a page request is sent and set again when its response is
     * handled, so the scroll listener sends no further page request meanwhile. A status other than
     * "1" leaves it false.
     */
    Boolean showfooter;
    /**
     * 1 until LoadData sends its first request, then 2.
     */
    int loadonce = 1;
    /**
     * Set by addItemsToList from count and per_page; totalPages is the upper bound for ind.
     */
    int remainder,totalPages;
    String per_page;

    /**
     * b_url is stored from each response's "baseurl"; addItemsToList reads its own local copy from
     * the same field.
     */
    String count,b_url;
    private View view;
    private final Handler mHandler = new Handler();
    private static final String TAG = Brands.class.getSimpleName();
    private static final int MAX_ADS = 50;
    /**
     * Ads are requested for list positions 1 and 5 on each placement, so only the first two slots
     * of mNativeAds are filled.
     */
    private static final int[] AD_PLACEMENT_POSITIONS = {1, 5};
    // InMobi placement id
    private static final long YOUR_PLACEMENT_ID = 0L;
    private InMobiNative[] mNativeAds = new InMobiNative[MAX_ADS];
    /**
     * Scroll metrics refreshed on each onScrolled call; limit is only ever reset to 0 on refresh.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount,limit;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5,previousTotal = 0;
    /**
     * Current page number, appended to the list URL; starts at 1, is reset to 1 on refresh and is
     * incremented before each next-page check.
     */
    int ind=1;
    /**
     * True while the listener waits for the item count to grow past previousTotal; it starts true,
     * so nothing loads until the first items arrive.
     */
    private boolean loading = true;
    /**
     * The rows the adapter shows; getData and LoadData replace it with a new list on full reloads,
     * while addItemsToList appends to it and ad callbacks insert into it.
     */
    private ArrayList<DC_List> feedsList;

    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view is cached across onCreateView calls. It must leave its old parent, if it still
        // has one, before it is returned, because a view with a parent cannot be added again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {

            view = inflater.inflate(R.layout.deals_coupons, container, false);
            Font.getInstance(getActivity());
            FontHelper.applyFont(view.findViewById(R.id.linear), getActivity());
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
            mRecyclerView.setHasFixedSize(true);
            showfooter=true;
            mLayoutManager=new GridLayoutManager(getActivity(),2);
            mRecyclerView.setLayoutManager(mLayoutManager);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    visibleItemCount = mRecyclerView.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();


                    // Once the adapter reports more items than at the last load, that load counts
                    // as finished and the end-of-list check is armed again.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Fires when the first visible position is near the end: with 20 items, 6
                    // visible and the first at 9, 20 - 6 = 14 <= 9 + 5 = 14, so the next page is
                    // requested.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + visibleThreshold)) {
                        // End has been reached

                        if (showfooter) {
                            if(checkInternet.isConnected) {
                                // ind is advanced before the bound check and before
                                // executeServerReqlimit builds the URL, so the request asks for
                                // the new page; with totalPages 3, pages 2 and 3 are fetched and
                                // later triggers send nothing.
                                ind = ind + 1;
                                if(ind<=totalPages) {
                                    executeServerReqlimit();
                                    // Cleared once the request is prepared, so further scroll
                                    // events skip this block until getData's page branch sets it
                                    // true again.
                                    showfooter = false;
                                    try {
                                        JSONObject jObject = new JSONObject();
                                        // Set before execute so getData handles the reply as an
                                        // appended page.
                                        typerefresh = 3;
                                        jObject.put("id", uid);
                                        jObject.put("token", token);
                                        requestServer.getObjectQ(jObject);
                                        requestServer.execute();
                                    } catch (NullPointerException | JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Re-armed whether or not a request was sent, so the next trigger waits
                        // until the item count passes previousTotal again.
                        loading = true;
                    }



                }
            });

            // Connectivity, token and id are read here for the refresh and page requests; LoadData
            // reads them again for the first load.
            checkInternet = new CheckInternet();
            checkInternet.isNetworkAvailable(getActivity(), getActivity());
            preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
            feedsList = new ArrayList<DC_List>();
            token = preferences.getString(Constants.token, "empty");
            uid = preferences.getString(Constants.ID, "empty");
            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Server brands are typed "coupon" by addItemsToList and open their category
                    // screen with their id and name. Ad rows, typed "Sponsored", open their
                    // landing URL through ACTION_VIEW.
                    if(feedsList.get(position).getType().equals("coupon")){
                        Intent intent=new Intent(getActivity(), Categories_Deals_Coupons.class);
                        intent.putExtra("category",feedsList.get(position).getId());
                        intent.putExtra("name",feedsList.get(position).getName());
                        startActivity(intent);
                    }
                    else {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedsList.get(position).getAdv_url()));
                        startActivity(myIntent);
                    }
                }
            }));


            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {


                    // Connectivity is checked again on each pull; when offline the spinner is
                    // stopped at once, because no request completion will stop it.
                    checkInternet.isNetworkAvailable(getActivity(), getActivity());
                    if (checkInternet.isConnected) {
                        // Builds a page-1 request (ind reset to 1) whose completion listener stops
                        // the spinner.
                        executeServerReqrefresh();
                        // for refreshing page
                        JSONObject jsonObject = new JSONObject();
                        limit = 0;
                        showfooter = true;
                        // previousTotal goes to 0 so the scroll check re-arms as soon as the
                        // reloaded list has any items, and showfooter is set so page loads are
                        // allowed again.
                        previousTotal = 0;
                        try {
                            jsonObject.put("id", uid);
                            jsonObject.put("token", token);
                            // Mode 2 makes getData discard the old rows and set a new adapter.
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

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                    int lastcompletelyvisibleitemposition = mLayoutManager.findLastVisibleItemPosition();

                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
        return view;
    }


    /**
     * Prepares the request for the page in ind; its completion listener stops the refresh spinner.
     * The caller supplies the body and calls execute.
     */
    private void executeServerReqlimit() {
        requestServer=new AsyncReuse(Urls.S_CategoryList+ind,true,getActivity());
        requestServer.getResponse=this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {
                // Called by AsyncReuse when the request ends; it stops the spinner whether or not
                // one was showing.
                swipeRefreshLayout.setRefreshing(false);
            }
        });


    }

    /**
     * Resets paging to page 1 and prepares that request; the caller supplies the body and executes
     * it.
     */
    private void executeServerReqrefresh()  {
        ind=1;
        requestServer=new AsyncReuse(Urls.S_CategoryList+ind,false,getActivity());
        requestServer.getResponse=this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Requests one native ad per entry of AD_PLACEMENT_POSITIONS, each parsed on load into a
     * "Sponsored" row inserted at its fixed position. getData calls this after a first-mode or
     * refresh response, not after an appended page.
     */
    private void placeNativeAds() {
        for (int i = 0; i < AD_PLACEMENT_POSITIONS.length; i++) {
            final int position = AD_PLACEMENT_POSITIONS[i];
            Log.d("here","------------adv----------");
            InMobiNative nativeAd = new InMobiNative(YOUR_PLACEMENT_ID,
                    new InMobiNative.NativeAdListener() {
                        @Override
                        public void onAdLoadSucceeded(InMobiNative ad) {
                            try {
                                // The ad content is cast to a String and parsed as JSON; a missing
                                // title, screenshots.url, icon.url or landingURL throws
                                // JSONException, which is caught, so that ad adds no row.
                                JSONObject jsonObject = new JSONObject((String) ad.getAdContent());
                                DC_List item = new DC_List();
                                item.setName(jsonObject.getString("title"));
                                item.setImage(jsonObject.getJSONObject("screenshots").getString("url"));
                                item.setLogo(jsonObject.getJSONObject("icon").getString("url"));
                                item.setCount("Sponsored");
                                item.setType("Sponsored");
                                item.setAdv_url(jsonObject.getString("landingURL"));
                                // Inserting shifts later rows down by one. If the list is shorter
                                // than the position, add throws IndexOutOfBoundsException, caught
                                // below, so with 3 brands the ad for position 5 adds no row.
                                feedsList.add(position, item);
                                // Keyed by the new row so the ad can be found from it; the weak
                                // reference alone does not keep the ad reachable.
                                mNativeAdMap.put(item, new WeakReference<>(ad));
                                mAdapter.notifyDataSetChanged();
                            } catch (JSONException | IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus
                                status) {
                            Log.e("here", "Failed to load ad. " + status.getMessage());
                        }

                        @Override
                        public void onAdDismissed(InMobiNative ad) {

                        }

                        @Override
                        public void onAdDisplayed(InMobiNative ad) {

                        }

                        @Override
                        public void onUserLeftApplication(InMobiNative ad) {

                        }
                    });
            nativeAd.load();
            // Kept so onPause and onResume can pass the lifecycle on to each ad; every call reuses
            // the same slots, replacing the ads already there.
            mNativeAds[i] = nativeAd;
        }
    }

    @Override
    public void onPause() {
        // Pauses each ad created so far; empty slots stay null and are skipped.
        for (InMobiNative ad : mNativeAds) {
            if (ad != null) {
                ad.pause();
            }
        }
        super.onPause();

    }

    @Override
    public void onDetach() {
        // Drops the ad-row links and the rows; a new list is created on the next LoadData or full
        // reload.
        mNativeAdMap.clear();
        feedsList.clear();
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        for (InMobiNative ad : mNativeAds) {
            if (ad != null) {
                ad.resume();
            }
        }

    }

    /**
     * Prepares the first-load request against the list URL with no page number appended; its
     * completion listener does nothing.
     */
    private void executeServerReqRes() {
        requestServer=new AsyncReuse(Urls.S_CategoryList,true,getActivity());
        requestServer.getResponse=this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {

            }
        });

    }

    /**
     * Converts dp to pixels by the display density, rounding: 10 dp at density 2.0 gives 20 px, at
     * 1.5 gives 15 px.
     */
    private int toPixelUnits(int dipUnit) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads data only the first time the tab becomes visible. LoadData sets loadonce to 2 when
        // it sends its request, so later visibility changes do nothing.
        if (isVisibleToUser) {
            if(loadonce==1) {
                LoadData();
            }
        }
    }

    /**
     * Reads connectivity, id and token, starts an empty feedsList and, when connected, sends the
     * first request. typerefresh is not set here, so getData uses its current mode, 1 unless a
     * refresh or page load changed it.
     */
    private void LoadData() {
        checkInternet = new CheckInternet();
        checkInternet.isNetworkAvailable(getActivity(), getActivity());
        preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
        feedsList = new ArrayList<DC_List>();
        token = preferences.getString(Constants.token, "empty");
        uid = preferences.getString(Constants.ID, "empty");
        // With no connection nothing is requested, and loadonce stays 1, so the tab tries again
        // the next time it becomes visible.
        if (checkInternet.isConnected) {
            // Set before sending, so later visibility changes never repeat the load even if this
            // request fails.
            loadonce = 2;
            executeServerReqRes();
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("id", uid);
                jObject.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // executeServerReqRes has to run first, since it creates the requestServer that
            // receives this body.
            requestServer.getObjectQ(jObject);
            requestServer.execute();

        }
    }

    /**
     * Receives every response body for this fragment and applies it according to typerefresh; the
     * return value is always null.
     */
    @Override
    public Bitmap getData(String objects) {
        // Refresh: the rows are rebuilt from scratch on a new adapter, and typerefresh goes back
        // to 1.
        if (typerefresh == 2) {
            typerefresh = 1;
            try {
                JSONObject jsonObject = new JSONObject(objects);
                b_url=jsonObject.getString("baseurl");
                JSONArray new_array=new JSONArray(jsonObject.getString("brands"));
                feedsList = new ArrayList<DC_List>();
                if (new_array.length()!= 0) {
                    addItemsToList(objects);
                    mAdapter = new RecyclerAdapter(getActivity(), feedsList);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    placeNativeAds();
                } else {
                    // An empty brands array hides the whole refresh layout, so the grid and the
                    // pull gesture are no longer available.
                    swipeRefreshLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (typerefresh == 3) {
            try {
                JSONObject jsonObject = new JSONObject(objects);
                showfooter = true;
                    if (jsonObject.getString("status").equals("1")) {
                        b_url=jsonObject.getString("baseurl");
                        JSONArray new_array = new JSONArray(jsonObject.getString("brands"));
                        if (mRecyclerView.getAdapter() != null) {
                            // get new list
                            addItemsToList(objects);
                            mAdapter.notifyDataSetChanged();
                            Loadmore = false;
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showfooter = false;
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(objects);
                Log.e("show", "+++++" + jsonObject);
                b_url=jsonObject.getString("baseurl");
                    JSONArray new_array=new JSONArray(jsonObject.getString("brands"));
                    if (new_array.length() != 0) {
                        // With no adapter yet the list starts fresh; an existing adapter keeps its
                        // list and gets the new rows appended.
                        if (mRecyclerView.getAdapter() == null) {
                            feedsList = new ArrayList<DC_List>();
                            addItemsToList(objects);
                            mAdapter = new RecyclerAdapter(getActivity(), feedsList);
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // get new list
                            addItemsToList(objects);
                            mAdapter.notifyDataSetChanged();
                            Loadmore = false;
                        }
                        mAdapter.notifyDataSetChanged();
                        placeNativeAds();
                    } else {
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        return null;
    }

    /**
     * Parses a response body: when status is "1" it updates totalPages from count and per_page and
     * appends one coupon row per brand, prefixing banner and logo with baseurl. Any other status
     * adds nothing, and a JSON error stops parsing where it occurs, keeping rows already added.
     */
    private void addItemsToList(String s) {
        try {
            JSONObject jsonObject1=new JSONObject(s);
            if (jsonObject1.getString("status").equals("1")) {
                String brands=jsonObject1.getString("brands");
                per_page = jsonObject1.getString("per_page");
                count = jsonObject1.getString("count");
                double x = Double.parseDouble(count);
                double y = Double.parseDouble(per_page);
                double z = x / y;
                // Page count: integer part, plus one if there is a fractional part
                String[] arr = String.valueOf(z).split("\\.");
                // With count 23 and per_page 10, z is 2.3, the split gives "2" and "3", and signum
                // 1 makes totalPages 3; with count 20, z is 2.0, the fraction "0" gives 0 and
                // totalPages stays 2.
                int intArr[] = {Integer.parseInt(arr[0]), Long.signum(Long.parseLong(arr[1]))};
                totalPages = intArr[0];
                remainder = intArr[1];
                if (remainder != 0) {
                    totalPages = totalPages + 1;
                } else {
                    totalPages = totalPages;
                }
                String b_url=jsonObject1.getString("baseurl");
                JSONArray brandArray = new JSONArray(brands);
                for(int i=0;i<brandArray.length();i++){
                    JSONObject brandObject=brandArray.getJSONObject(i);
                    // Each array entry wraps the brand under "ZpBrand", read as a string and
                    // parsed again as its own JSON object.
                    String datum=brandObject.getString("ZpBrand");
                    JSONObject in=new JSONObject(datum);
                    DC_List items = new DC_List();
                    items.setName(in.getString("name"));
                    items.setImage(b_url+in.getString("banner"));
                    items.setCount(in.getString("count"));
                    items.setLogo(b_url+in.getString("logo"));
                    items.setType("coupon");
                    items.setId(in.getString("id"));
                    feedsList.add(items);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
