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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.DallaTor.Adaptor.DealsAdapter;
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

public class Deals extends Fragment implements GetResponse, Serializable {

    private static final String TAG = Deals.class.getSimpleName();

    public static final String ARGS_PLACE_NATIVE_ADS = "should_place_native_ads";


    private static final long YOUR_PLACEMENT_ID = 1448405705922L;
    private static final int MAX_ADS = 50;
    /**
     * These are list indexes where ads are inserted after the first page arrives.
     */
    private static final int[] AD_PLACEMENT_POSITIONS = {1, 5, 8, 11, 16, 20};
    int typerefresh = 1;
    int pageCount = 1;
    Itemlist itemlist;
    ArrayList<Itemlist> Allitem;
    DealsAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    boolean onlyOnce = true;
    private View view;
    String token, uid, ids;
    AsyncReuse requestServer;
    String product, code, category, description, image, payout, package_name;
    private String res_status;
    private String res_offers;
    Boolean showfooter;
    ListView listView;
    private View footer;
    String getOfferOnce;
    private boolean Loadmore = false;
    int limit;
    int ind = 1;
    CheckInternet checkInternet;
    private SharedPreferences preferences;
    private String sourceString;
    private String b_url;
    private AdView mAdView;

    private int loadonce=1;

    @NonNull
    private final Handler mHandler = new Handler();

    Map<Itemlist, WeakReference<InMobiNative>> mNativeAdMap = new HashMap<>();
    /**
     * Only the first AD_PLACEMENT_POSITIONS.length slots are filled. The rest stay null and are
     * skipped by pause and resume.
     */
    private InMobiNative[] mNativeAds = new InMobiNative[MAX_ADS];

    private void placeNativeAds() {
        for (int i = 0; i < AD_PLACEMENT_POSITIONS.length; i++) {
            final int position = AD_PLACEMENT_POSITIONS[i];
            InMobiNative inMobiNative = new InMobiNative(YOUR_PLACEMENT_ID, new InMobiNative.NativeAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiNative inMobiNative) {

                    try {
                        // The ad content is read as JSON with title, icon.url and landingURL. A
                        // missing key throws JSONException and this ad is skipped.
                        JSONObject content = new JSONObject((String) inMobiNative.getAdContent());
                        itemlist = new Itemlist();

                        itemlist.setText1(content.getString("title"));
                        itemlist.setImage(content.getJSONObject("icon").getString("url"));
                        itemlist.setText2(String.valueOf(Html.fromHtml("Sponsored")));
                        // The type "Sponsored" is what the click handler checks to open landingURL
                        // instead of the deal details.
                        itemlist.setType("Sponsored");
                        itemlist.setCat("");
                        itemlist.setCatID("");
                        itemlist.setBrandID(" ");
                        itemlist.setAdv_url(content.getString("landingURL"));
                        // Positions are indexes into Allitem at the moment each ad arrives.
                        // Earlier inserts shift later rows, and callbacks can come in any order.
                        // If the list is shorter than the position, add throws and the catch below
                        // drops the ad.
                        Allitem.add(position, itemlist);

                        // The weak reference ties the row to its ad without keeping the ad object
                        // reachable through this map.
                        mNativeAdMap.put(itemlist, new WeakReference<>(inMobiNative));



                        adapter.notifyDataSetChanged();

                        Log.e(TAG, "Placed ad unit (" + inMobiNative.hashCode() + ") at position " + position);


                    } catch (JSONException e) {
                        Log.e(TAG + "1111111", e.toString());

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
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

            // Call load on the InMobiNative ad object
            inMobiNative.load();

            // Save a reference of the ad for lifecycle calls.
            mNativeAds[i] = inMobiNative;
        }
    }

    @Override
    public void onPause() {
        // Ads are paused before the fragment itself pauses, and resumed after it resumes.
        for (InMobiNative mNativeAd : mNativeAds) {
            if (mNativeAd != null) {
                mNativeAd.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Dropping the row-to-ad links on detach keeps this map from holding list items beyond the
        // fragment's attachment.
        mNativeAdMap.clear();
        super.onDetach();
    }



    @Override
    public void onResume() {
        super.onResume();
        for (InMobiNative mNativeAd : mNativeAds) {
            if (mNativeAd != null) {
                mNativeAd.resume();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Data loads only the first time the page becomes visible, because LoadData sets loadonce
        // to 2 when it sends its request.
        if(isVisibleToUser && loadonce==1){
            LoadData();
        }
    }

    private void LoadData() {
        CheckInternet checkInternet = new CheckInternet();
        Context context = getActivity();
        checkInternet.isNetworkAvailable(context,getActivity());
        preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
        Allitem = new ArrayList<>();
        // "empty" is sent as id and token when nothing is stored.
        token = preferences.getString(Constants.token, "empty");
        uid = preferences.getString(Constants.ID, "empty");
        // loadonce is set only when the request is made, so if the device is offline later
        // visibility retries.
        if (checkInternet.isConnected) {
            loadonce=2;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.offers, container, false);
        Font.getInstance(getActivity());
        FontHelper.applyFont(view.findViewById(R.id.main), getActivity());
        CheckInternet checkInternet = new CheckInternet();
        Context context = getActivity();
        checkInternet.isNetworkAvailable(context, getActivity());
        preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);

        showfooter = true;
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        listView = (ListView) view.findViewById(R.id.offer);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setTextFilterEnabled(true);

        token = preferences.getString(Constants.token, "empty");
        uid = preferences.getString(Constants.ID, "empty");
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkInternet.isNetworkAvailable(context, getActivity());
                if (checkInternet.isConnected) {
                    executeServerReqrefresh();
                    JSONObject jsonObject = new JSONObject();
                    limit = 0;
                    showfooter = true;
                    // Refresh restarts paging at page 1 and allows more pages again.
                    ind = 1;
                    try {
                        jsonObject.put("id", uid);
                        jsonObject.put("token", token);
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

        footer = inflater.inflate(R.layout.progress, null, false);

        FontHelper.applyFont(footer.findViewById(R.id.main), getActivity());

        registerForContextMenu(listView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row is fully at the top;
                // otherwise scrolling up would start a refresh.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
                if (listView.getAdapter() != null) {
                    // This fires when the last row is visible, e.g. first 0 + visible 10 == total
                    // 10.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        footer.setVisibility(View.GONE);
                        // showfooter blocks repeat requests while a page is loading. Because
                        // onScroll fires many times at the bottom, without it one gesture would
                        // request several pages.
                        if (showfooter && checkInternet.isConnected) {
                            // Page numbers start at 1 from the first load, so the first scroll
                            // asks for S_DealsAll + 2.
                            ind += 1;
                            executeServerReqlimit();
                            showfooter = false;
                            try {
                                JSONObject jObject = new JSONObject();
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

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // position is used directly as an index into Allitem, so rows and list entries
                // must stay in the same order.
                final Itemlist data = Allitem.get(position);

                if (data.getType().equals("Sponsored")) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getAdv_url()));
                    context.startActivity(myIntent);
                } else {
                    Intent intent1 = new Intent(context, CouponsDetail.class);
                    intent1.putExtra("id", data.getIdd());
                    intent1.putExtra("name", data.getText1());
                    context.startActivity(intent1);

                }

            }
        });
        return view;
    }


    private void executeServerReqlimit() {
        // Each call builds a new request for page ind; one request object is used per request.
        requestServer = new AsyncReuse(Urls.S_DealsAll + ind, true, getActivity());
        requestServer.getResponse = this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });


    }

    private void executeServerReq() {
        requestServer = new AsyncReuse(Urls.S_DealsAll + "1", true, getActivity());
        requestServer.getResponse = this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });


    }

    private void executeServerReqrefresh() {
        // Passing false here, unlike the other two builders, is the only difference from
        // executeServerReq.
        requestServer = new AsyncReuse(Urls.S_DealsAll + "1", false, getActivity());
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



        // typerefresh selects the handler for the response: 2 means pull-to-refresh, 3 means the
        // next page, and anything else means the first load. Only 2 is reset to 1 afterwards, so
        // after a page load later responses still take the page branch.
        if (typerefresh == 2) {
            typerefresh = 1;
            try {
                JSONObject jsonObject = new JSONObject(objects);
                b_url = jsonObject.getString("baseurl");
                JSONArray new_array = new JSONArray(jsonObject.getString("deals"));
                // A refresh rebuilds the list and the adapter from page 1. Native ads are placed
                // only by the first-load branch.
                Allitem = new ArrayList<>();
                if (new_array.length() != 0) {
                    addItemsToList(new_array);
                    adapter = new DealsAdapter(getActivity(), Allitem, R.layout.list_row_deals);
                    listView.removeFooterView(footer);
                    listView.addFooterView(footer);
                    listView.setAdapter(adapter);
                } else {
                    swipeRefreshLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (typerefresh == 3) {
            try {
                JSONObject jsonObject = new JSONObject(objects);
                // Re-arming showfooter here lets the next scroll to the bottom ask for the
                // following page.
                showfooter = true;
                // A status other than "1" leaves showfooter false, which stops further page
                // requests until a refresh.
                if (jsonObject.getString("status").equals("1")) {
                    b_url = jsonObject.getString("baseurl");
                    JSONArray new_array = new JSONArray(jsonObject.getString("deals"));


                    if (listView.getAdapter() != null) {
                        addItemsToList(new_array);
                        adapter.notifyDataSetChanged();
                        Loadmore = false;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showfooter = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(objects);
                b_url = jsonObject.getString("baseurl");
                JSONArray new_array = new JSONArray(jsonObject.getString("deals"));
                if (new_array.length() != 0) {
                    if (listView.getAdapter() == null) {
                        Allitem = new ArrayList<>();
                        addItemsToList(new_array);
                        adapter = new DealsAdapter(getActivity(), Allitem, R.layout.list_row_deals);
                        listView.addFooterView(footer);

                        listView.setAdapter(adapter);
                    } else {
                        addItemsToList(new_array);
                        adapter.notifyDataSetChanged();
                        Loadmore = false;
                    }
                    adapter.notifyDataSetChanged();
                    placeNativeAds();
                } else {
                    // An empty deals array hides the whole refresh layout, list included.
                    swipeRefreshLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return null;
    }

    private void addItemsToList(JSONArray new_array) {
        // The catch wraps each item, so one bad or missing key drops only that item.
        String type;

        for (int ar = 0; ar < new_array.length(); ar++) {
            try {
        itemlist = new Itemlist();
               JSONObject object = new_array.getJSONObject(ar);
               itemlist.setImage(Urls.S_baseImage + object.getString("image_banner"));
               itemlist.setText1(object.getString("campaign"));
               itemlist.setIdd(object.getString("deal_id"));
               itemlist.setType("offer");
               itemlist.setDealType(object.getString("deal_cate"));
               itemlist.setUrl(object.getString("a_url"));
               itemlist.setCat(object.getString("catgegory_name"));
                itemlist.setCatID(object.getString("brand"));
                itemlist.setBrandID(object.getString("name"));

                code = object.getString("coupon_code");
                String deal_mrp = object.getString("deal_mrp");
                String sale_price = object.getString("sale_price");
                String offer = object.getString("offer");
                type = object.getString("deal_cate");
                String source = object.getString("name");

                // For any deal_cate other than "Coupon" or "Link" the switch leaves sourceString
                // empty.
                sourceString = "";
                switch (type) {
                    case "Coupon":
                        if (deal_mrp.equals("") && sale_price.equals("") && offer.equals("")) {
                            sourceString = "";
                        } else if (deal_mrp.equals("0") && sale_price.equals("0") && offer.equals("0")) {
                            sourceString = "";

                            itemlist.setText1(object.getString("campaign"));
                        } else if (!deal_mrp.equals("") && !sale_price.equals("") && !offer.equals("")) {
                            sourceString = "MRP : <font color='#1976D2'><b>" + deal_mrp + "</b></font>" +
                                    "<br></b> Sale Price : <b><font color='#EE0000'>" + sale_price + "</b></font>" + "<br></b> Offer : <b><font color='#EE0000'>" + offer + "</b></font>";
                            Log.e("show", "++++++i Am Here " + type);

                        } else if (!offer.equals("")) {
                            if (offer.equals("00")) {
                                sourceString = "";
                            } else {
                                sourceString = "<b><font color='#6EC384'>" + offer + "</b></font>";
                            }
                        } else {
                            sourceString = "";

                        }
                        break;
                    case "Link":
                        if (deal_mrp.equals("") && sale_price.equals("") && offer.equals("")) {
                            sourceString = "";
                        } else if (deal_mrp.equals("0") && sale_price.equals("0") && offer.equals("0")) {
                            sourceString = "";

                            itemlist.setText1(object.getString("campaign"));
                        } else if (!deal_mrp.equals("") && !sale_price.equals("") && !offer.equals("")) {
                            sourceString = "MRP : <font color='#1976D2'><b>" + deal_mrp + "</b></font>" +
                                    "<br></b> Sale Price : <b><font color='#EE0000'>" + sale_price + "</b></font>" + "<br></b> Offer : <b><font color='#EE0000'>" + offer + "</b></font>";
                            Log.e("show", "========i Am Here " + type);

                        } else if (!offer.equals("")) {
                            if (offer.equals("00")) {
                                sourceString = "";
                            } else {
                                sourceString = "<b><font color='#6EC384'>" + offer + "</b></font>";

                            }
                        } else {
                            sourceString = "";
                        }
                        break;

                }


                itemlist.setText2(sourceString);
                itemlist.setSource(source);
                Allitem.add(itemlist);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
