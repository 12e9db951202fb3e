/*
 * Lists coupon entries from a JSON array passed in as the "data" argument and mixes InMobi native
 * ads into the same list. onCreateView sets up the RecyclerView, its click handling and the
 * empty-state text, then parses the argument through getData. getData builds feedsList and
 * MyRecyclerAdapter, then calls placeNativeAds. Each ad that loads is inserted into feedsList at a
 * fixed index and the adapter is notified, so clicks and the adapter both index one shared list
 * holding coupon rows and "Sponsored" rows.
 */
package com.DallaTor.Navigation_List.Deals_and_Coupons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DallaTor.Adaptor.Itemlist;
import com.DallaTor.Adaptor.MyRecyclerAdapter;
import com.DallaTor.Dashboard.CouponsDetail;
import com.DallaTor.Dashboard.Deals;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsFragment extends Fragment implements GetResponse {

    private RecyclerView mRecyclerView;
    private SharedPreferences preferences;
    String uid, token, code;
    private AdView mAdView;
    private boolean onlyOnce = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * JSON array text taken from the "data" argument, which getData parses on this instance's
     * first onCreateView.
     */
    private String getOfferOnce;
    private MyRecyclerAdapter adapter;
    /**
     * Shared by the adapter, the click handler and the ad callbacks, which insert into it. It
     * stays null until getData parses a non-empty array.
     */
    private ArrayList<Itemlist> feedsList;
    private TextView apptext;
    private View view;
    private View footer;
    private final Handler mHandler = new Handler();
    private static final String TAG = Deals.class.getSimpleName();
    /**
     * Sets the size of mNativeAds, so AD_PLACEMENT_POSITIONS must not hold more entries than this.
     */
    private static final int MAX_ADS = 50;
    /**
     * Links each inserted ad row to its ad object, and holds the ad only weakly so the map does
     * not keep it alive.
     */
    Map<Itemlist, WeakReference<InMobiNative>> mNativeAdMap = new HashMap<Itemlist, WeakReference<InMobiNative>>();
    /**
     * Holds a strong reference to each requested ad, stored by its index in AD_PLACEMENT_POSITIONS
     * rather than by list position.
     */
    private InMobiNative[] mNativeAds = new InMobiNative[MAX_ADS];
    private static final long YOUR_PLACEMENT_ID = 0L;
    /**
     * List indices for ads, applied in the order the loads succeed. If the ad for 1 lands first,
     * the ad for 5 still goes to index 5 of the list that has already shifted by one.
     */
    private static final int[] AD_PLACEMENT_POSITIONS = new int[]{1, 5};
    /**
     * Reused across loop iterations in getData. Every branch of the switch assigns it before it is
     * read, so nothing carries over from one item to the next.
     */
    private String sourceString;
    private String sourcename;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be set by whoever creates the fragment, with "data" holding JSON
        // array text.
        getOfferOnce = getArguments().getString("data");
        view = inflater.inflate(R.layout.deal_list_fragment, container, false);
        Font.getInstance(getActivity());
        FontHelper.applyFont(view.findViewById(R.id.main), getActivity());
        CheckInternet checkInternet = new CheckInternet();
        Context context = getActivity();
        checkInternet.isNetworkAvailable(context, getActivity());
        preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
        token = preferences.getString(Constants.token, "empty");
        uid = preferences.getString(Constants.ID, "empty");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        apptext = (TextView) view.findViewById(R.id.apptext);
        // This message stays visible when the array is empty or fails to parse, because only a
        // non-empty, fully parsed array hides it.
        apptext.setText("No Coupons available !");
        footer = inflater.inflate(R.layout.progress, null, false);
        FontHelper.applyFont(footer.findViewById(R.id.main), getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes feedsList directly. It stays aligned with the adapter
                        // because ads are inserted into this same list before
                        // notifyDataSetChanged.
                        Itemlist data = feedsList.get(position);
                        // Ad rows carry the type "Sponsored" set in placeNativeAds and open their
                        // landing URL with ACTION_VIEW. Coupon rows have the type "offer" and open
                        // CouponsDetail with the deal id and the campaign text.
                        if (data.getType().equals("Sponsored")) {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(data
                                            .getAdv_url()));
                            context.startActivity(myIntent);
                        } else {
                            Intent intent = new Intent(context, CouponsDetail.class);
                            intent.putExtra("id", data.getIdd());
                            intent.putExtra("name", data.getText1());
                            context.startActivity(intent);
                        }
                    }
                }));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // onlyOnce is an instance field, so the argument data is parsed only on this instance's
        // first onCreateView. A later view of this instance is given the adapter already built.
        if (onlyOnce) {
            getData(getOfferOnce);
            onlyOnce = false;
        } else if (adapter != null) {
            apptext.setVisibility(View.GONE);
            mRecyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public Bitmap getData(String objects) {
        JSONArray jsonArray;
        try {
            // getString throws when a key is missing. A JSONException from any item, or from the
            // text itself, ends the whole parse: no adapter is set and the empty-state text stays.
            jsonArray = new JSONArray(objects);
            if (jsonArray.length() != 0) {
                apptext.setVisibility(View.GONE);
                feedsList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    Itemlist itemlist = new Itemlist();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The server gives only an image path, which is appended to Urls.S_baseImage
                    // to form the full URL.
                    itemlist.setImage(Urls.S_baseImage + jsonObject.getString("image_banner"));
                    itemlist.setText1(jsonObject.getString("campaign"));
                    itemlist.setIdd(jsonObject.getString("deal_id"));
                    itemlist.setType("offer");
                    itemlist.setDealType(jsonObject.getString("deal_cate"));
                    itemlist.setUrl(jsonObject.getString("a_url"));
                    itemlist.setCat(jsonObject.getString("catgegory_name"));
                    itemlist.setCatID(jsonObject.getString("brand_id"));
                    itemlist.setBrandID(jsonObject.getString("name"));
                    itemlist.setCoponCode(jsonObject.getString("coupon_code"));
                    // Overwritten for each item, so after the loop it holds the last item's coupon
                    // code.
                    code = jsonObject.getString("coupon_code");

                    String mrp = jsonObject.getString("deal_mrp");
                    String sale = jsonObject.getString("sale_price");
                    String offer = jsonObject.getString("offer");
                    String dealCatg = jsonObject.getString("deal_cate");
                    String source = jsonObject.getString("name");
                    // The rules are the same for "Coupon" and "Link". All three fields empty or
                    // all "0" give no summary. All three non-empty give a three-line MRP / sale /
                    // offer block. Otherwise only the offer is shown, unless it is empty or "00".
                    // For example, mrp "999", sale "" and offer "20%" shows just "20%".
                    // Any other deal_cate gives no summary.
                    switch (dealCatg) {
                        case "Coupon":
                            if (mrp.equals("")
                                    && sale.equals("")
                                    && offer.equals("")) {
                                sourceString = "";
                            } else if (mrp.equals("0")
                                    && sale.equals("0")
                                    && offer.equals("0")) {
                                sourceString = "";
                                itemlist.setText1(jsonObject.getString("campaign"));
                            } else if (!mrp.equals("")
                                    && !sale.equals("")
                                    && !offer.equals("")) {
                                // text2 is an HTML fragment with each value in bold, blue for MRP
                                // and red for sale price and offer.
                                sourceString = "MRP : " + "<font color='#1976D2'><b>" + mrp + "</b></font>"
                                        + "<br>" + "</b> Sale Price : " + "<b><font color='#EE0000'>" + sale + "</b></font>"
                                        + "<br>" + "</b> Offer : " + "<b><font color='#EE0000'>" + offer + "</b></font>";
                            } else {
                                if (!offer.equals("")) {
                                    if (offer.equals("00")) {
                                        sourceString = "";
                                    } else {
                                        // When only the offer is shown it is bold green, unlike
                                        // the red offer in the three-value block.
                                        sourceString = "<b><font color='#6EC384'>" + (offer) + "</b></font>";
                                    }
                                } else {
                                    sourceString = "";
                                }
                            }
                            break;
                        case "Link":
                            if (mrp.equals("")
                                    && sale.equals("")
                                    && offer.equals("")) {
                                sourceString = "";
                            } else if (mrp.equals("0")
                                    && sale.equals("0")
                                    && offer.equals("0")) {
                                sourceString = "";
                                itemlist.setText1(jsonObject.getString("campaign"));
                            } else if (!mrp.equals("")
                                    && !sale.equals("")
                                    && !offer.equals("")) {
                                // Same three-value HTML as the "Coupon" case. The only difference
                                // in this branch is the log line.
                                sourceString = "MRP : " + "<font color='#1976D2'><b>" + mrp + "</b></font>"
                                        + "<br>" + "</b> Sale Price : " + "<b><font color='#EE0000'>" + sale + "</b></font>"
                                        + "<br>" + "</b> Offer : " + "<b><font color='#EE0000'>" + offer + "</b></font>";
                                Log.e("show", "========i Am Here " + dealCatg);
                            } else {
                                if (!offer.equals("")) {
                                    if (offer.equals("00")) {
                                        sourceString = "";
                                    } else {
                                        sourceString = "<b><font color='#6EC384'>" + offer + "</b></font>";
                                    }
                                } else {
                                    sourceString = "";
                                }
                            }
                            break;
                        default:
                            sourceString = "";
                            break;
                    }
                    // text2 gets either an HTML string or "". source gets the "name" field, which
                    // setBrandID above also stored.
                    itemlist.setText2(sourceString);
                    itemlist.setSource(source);
                    feedsList.add(itemlist);
                }
                // The adapter is attached before ads are requested, because the ad callbacks
                // insert into feedsList and then notify this adapter.
                mRecyclerView.setVisibility(View.VISIBLE);
                adapter = new MyRecyclerAdapter(getActivity(), feedsList);
                mRecyclerView.setAdapter(adapter);
                placeNativeAds();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void placeNativeAds() {
        // Makes one ad request per placement index, and each listener captures its own index in
        // position.
        for (int i = 0; i < AD_PLACEMENT_POSITIONS.length; i++) {
            final int position = AD_PLACEMENT_POSITIONS[i];
            // The listener, not this loop, inserts the ad once it reports success, so the rows
            // above can appear with no ads.
            InMobiNative mNativeAd = new InMobiNative(YOUR_PLACEMENT_ID, new InMobiNative.NativeAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                    JSONObject content;
                    try {
                        // The ad content is read as a JSON string with "title", "icon.url" and
                        // "landingURL". A missing key is caught below and that ad is skipped.
                        content = new JSONObject((String) inMobiNative.getAdContent());
                        Itemlist embeddedAd = new Itemlist();
                        embeddedAd.setText1(content.getString("title"));
                        embeddedAd.setImage(content.getJSONObject("icon").getString("url"));
                        // Html.fromHtml on text with no tags returns the same text, so text2 is
                        // just "Sponsored".
                        embeddedAd.setText2(String.valueOf(Html.fromHtml("Sponsored")));
                        // This type is what the click handler checks to open landingURL instead of
                        // CouponsDetail.
                        embeddedAd.setType("Sponsored");
                        embeddedAd.setCat("");
                        embeddedAd.setCatID("");
                        embeddedAd.setBrandID(" ");
                        embeddedAd.setAdv_url(content.getString("landingURL"));
                        // This throws IndexOutOfBoundsException when position exceeds the list
                        // size. For example, a list of 3 coupons cannot take the ad at 5; the
                        // exception is caught below and that ad is dropped.
                        feedsList.add(position, embeddedAd);
                        mNativeAdMap.put(embeddedAd, new WeakReference<>(inMobiNative));
                        // Rebinds the whole list so the new row and every row shifted after it
                        // redraw.
                        adapter.notifyDataSetChanged();
                        Log.e(TAG, "Placed ad unit (" + inMobiNative.hashCode() + ") at position " + position);
                    } catch (JSONException e) {
                        Log.e(TAG + "1111111", e.toString());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG + "1111111", e.toString());
                    }
                }

                @Override
                public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    // A failed load inserts nothing, and the list stays as getData built it.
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

            mNativeAd.load();
            // With two placement indices only slots 0 and 1 of the 50-slot array are filled.
            mNativeAds[i] = mNativeAd;
        }
    }
}
