/*
 * Shows one deal or coupon fetched from the server by the id passed in the launching Intent, with
 * an InMobi banner ad docked at the bottom of the screen. onCreate binds the views and loads the
 * banner. When the network check reports a connection, it posts the user id, token and deal id
 * through AsyncReuse. getData parses the reply into String fields, fills and reveals the layout,
 * and picks a price display by deal type. The click handlers then read those fields: data() either
 * opens the deal link or copies the coupon code. A native ad loader can also insert sponsored
 * entries into the grid's item list.
 */
package com.DallaTor.Dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.GetSet.DealsCoupons;
import com.DallaTor.Navigation_List.Deals_and_Coupons.Categories_Deals_Coupons;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.ExpandableHeightGridView;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiNative;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that receives the server reply through the GetResponse interface; the String fields
 * below are written in getData and read later by data() and the click listeners, so their values
 * depend on that reply having been parsed.
 */
public class CouponsDetail extends ActionBarActivity implements GetResponse {
    TextView toolTitle;
    private Toolbar toolbar;
    private AsyncReuse requestServer;
    private SharedPreferences preferences;
    /**
     * token and uid come from SharedPreferences with "empty" as fallback and DealId from the
     * Intent's "id" extra. a_url, type (from "deal_cate") and code (from "coupon_code") are set
     * only by getData.
     */
    String token, uid, DealId, a_url, category, type, deal_expire,logo,code;
    /**
     * brand and source are forwarded to Categories_Deals_Coupons as its "category" and "name"
     * extras. dealprice, saleprice and offer drive the price display chosen in getData.
     */
    String brand, description, source, name, dealname, offer, PriceDispay, dealprice, saleprice;
    String banner;
    TextView name_text, descrpiction_text, date_text, dealtotal;
    ImageView logo_image, back_image;
    AnimationSet animation;
    Button dealButton;
    RelativeLayout relativeLayout;
    LinearLayout main_lay;
    TextView more,more1;
    private LinearLayout lin,myLinearLayout;
    private static final String TAG = Deals.class.getSimpleName();
    private InMobiBanner mBannerAd;
    ExpandableHeightGridView gridView;
    /**
     * Items behind the grid; a clicked grid position indexes directly into this list, and
     * sponsored entries are inserted into it by the native ad listener.
     */
    ArrayList<DealsCoupons> Allitem;
    DealsCoupons deals_coupons;
    GridViewAdapter gridViewAdapter;
    public static final String ARGS_PLACE_NATIVE_ADS = "should_place_native_ads";
    @NonNull
    private final Handler mHandler = new Handler();
    /**
     * Placement id passed to each InMobiNative created in placeNativeAds.
     */
    private static final long YOUR_PLACEMENT_ID = 1448538622586L;
    private TextView[] winnername;

    /**
     * Placement id for the bottom banner created in onCreate.
     */
    private static final long YOUR_PLACEMENT_ID1 = 1448817916473L;

    // Maps each sponsored item to the native ad it came from
    Map<DealsCoupons, WeakReference<InMobiNative>> mNativeAdMap = new HashMap<DealsCoupons, WeakReference<InMobiNative>>();

    // An array of native ads
    InMobiNative[] mNativeAds = new InMobiNative[MAX_ADS];
    // The maximum number of native ads to place in the list
    private static final int MAX_ADS = 50;

    // Position of sponsored stories in the stream
    private static final int[] AD_PLACEMENT_POSITIONS = {1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_detail);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.coupan_layout), getApplicationContext());
        // initialize the ad banner in the activity
        mBannerAd = new InMobiBanner(this, YOUR_PLACEMENT_ID1);
        // Container that receives the banner with bottom-center layout rules below.
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        // set the animation type for banner ad
        mBannerAd.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
        mBannerAd.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                // A failed banner load is only logged; the rest of the screen is unaffected.
                Log.e(TAG, "Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                // called when an ad is displayed
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                // called when an ad is dismissed
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                // you may use this callback to
                // track user interactions with the ad
                // (clicks and taps)
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                // you may use this callback to track
                // if the user left the application
                // by clicking on the ad
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                // you may use this callback to track
                // when a user spends a certain amount of virtual currency (rewards)
            }
        });
        // custom dimensions get specified in pixel units
        final int width = toPixelUnits(320);
        // Converted from dp to px; at a density of 3.0, 320 x 50 dp becomes 960 x 150 px.
        final int height = toPixelUnits(50);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(width, height);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        assert adContainer != null;
        // The banner view must be in the hierarchy before load() starts fetching the ad.
        adContainer.addView(mBannerAd, adParams);
        //this method will start the ad loading process
        mBannerAd.load();
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolTitle = (TextView) findViewById(R.id.titletool);
        assert toolTitle != null;
        toolTitle.setVisibility(View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        // The up arrow is handled by onOptionsItemSelected, which finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        name_text = (TextView) findViewById(R.id.name);
        // Tapping the deal name has the same effect as tapping the banner image or the deal
        // button: all three end in data().
        name_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data();
            }
        });
        main_lay = (LinearLayout) findViewById(R.id.main_lay);
        assert main_lay != null;
        // Nothing in this class makes main_lay visible again.
        main_lay.setVisibility(View.GONE);
        descrpiction_text = (TextView) findViewById(R.id.desc);
        dealtotal = (TextView) findViewById(R.id.price);
        date_text = (TextView) findViewById(R.id.date);
        relativeLayout = (RelativeLayout) findViewById(R.id.coupan_layout);
        assert relativeLayout != null;
        // Stays hidden until getData receives a response with status "1" and every deal field.
        relativeLayout.setVisibility(View.GONE);
        back_image = (ImageView) findViewById(R.id.back_image);
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data();
            }
        });
        myLinearLayout = (LinearLayout) findViewById(R.id.linear_layout);
        lin = (LinearLayout) findViewById(R.id.morelin);
        more = (TextView) findViewById(R.id.mr);
        more1=(TextView)findViewById(R.id.mr1);
        // The "more" row opens the category list for this brand; before a reply arrives, brand and
        // source are still null when put into the Intent.
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponsDetail.this, Categories_Deals_Coupons.class);
                intent.putExtra("category",brand);
                intent.putExtra("name",source);
                startActivity(intent);
            }
        });
        gridView = (ExpandableHeightGridView) findViewById(R.id.grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position comes straight from the grid, so it matches the index in Allitem only
                // if the adapter shows the list in order.
                DealsCoupons data = Allitem.get(position);
                String mtype = data.getType();
                // check if it is Sponsored listing or deal listing
                if (mtype.equals("Sponsored")) {
                    String url = data.getUrl();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } else {
                    Toast.makeText(CouponsDetail.this, "App suggested", Toast.LENGTH_LONG).show();
                }

            }

        });



        Intent intent = getIntent();
        // The "id" extra becomes the "deal" key of the request body.
        DealId = intent.getStringExtra("id");
        dealname = intent.getStringExtra("name");
        final CheckInternet checkInternet = new CheckInternet();
        // isNetworkAvailable is given this activity twice; the result is read afterwards from
        // checkInternet.isConnected.
        checkInternet.isNetworkAvailable(this, this);
        preferences = getSharedPreferences(Constants.Preference, MODE_PRIVATE);
        token = preferences.getString(Constants.token, "empty");
        uid = preferences.getString(Constants.ID, "empty");
        // A two-second accelerating fade from fully transparent to opaque, attached to the deal
        // button once getData has filled the screen.
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(2000);
        animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);

        dealButton = (Button) findViewById(R.id.bt);
        dealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button shows the coupon code before data() runs. For a "Link" deal, data()
                // immediately replaces it with "GET DEAL"; for a coupon, it stays until Cancel is
                // pressed.
                dealButton.setText(code);
                data();

            }
        });

        //Here we call server for deals/coupons....
        if (checkInternet.isConnected) {

            // Must run first: it creates requestServer, which getObjectQ and execute are called on
            // next.
            executeServerReq();

            // Request body keys are "id" (user id), "token" and "deal" (deal id from the Intent).
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("id", uid);
                jObject.put("token", token);
                jObject.put("deal", DealId);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            // The JSON body is handed over before execute() starts the request.
            requestServer.getObjectQ(jObject);
            requestServer.execute();

        }

    }

    /**
     * Acts on the parsed deal type: "Link" opens a_url in a browser, and any other value copies
     * the coupon code and asks whether to open the store.
     */
    public void data() {
        if (type.equals("Link")) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(a_url));
            startActivity(myIntent);
            // Resets the label that the deal button's click handler had just switched to the code.
            dealButton.setText("GET DEAL");
        } else {
            // Uses the android.text clipboard API, whose setText stores the plain coupon string.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(code);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(CouponsDetail.this);
            builder1.setTitle(code);
            builder1.setMessage("The coupon code has been copied to your clipboard. Click below to start shopping.");
            // A cancelable dialog can also be dismissed with back or an outside tap; that path
            // skips the Cancel listener, so the button keeps showing the code.
            builder1.setCancelable(true);

            builder1.setPositiveButton(
                    "Open",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Opens the same a_url as a "Link" deal; the button label is not reset
                            // on this path.
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(a_url));
                            startActivity(myIntent);
                        }
                    });

            builder1.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Cancel restores the label that the deal button replaced with the
                            // code.
                            dealButton.setText("GET COUPON");

                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }

    }

    //Defining a function to execute server req...
    private void executeServerReq() {

        // Points the reusable request at the coupon detail endpoint with this activity as its
        // context.
        requestServer = new AsyncReuse(Urls.CouponDetail, true, this);
        // Makes this activity the GetResponse receiver, which is how the reply reaches getData.
        requestServer.getResponse = this;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen.
        finish();
        return false;
    }

    @Override
    public Bitmap getData(String objects) {
        try {
            JSONObject jsonObject = new JSONObject(objects);
            String status = jsonObject.getString("status");
            // Any status other than "1" leaves the screen hidden and the fields unset.
            if (status.equals("1")) {
                // If any key below is missing, getString throws and the rest is skipped, so the
                // detail layout stays hidden.
                // "Deal" and "ZpDeal" are read with getString and parsed again. This works whether
                // the server sends nested objects or JSON encoded as strings.
                String deals = jsonObject.getString("Deal");
                JSONObject jsonObject1 = new JSONObject(deals);
                String zpdeal = jsonObject1.getString("ZpDeal");
                JSONObject jsonObject2 = new JSONObject(zpdeal);
                name = jsonObject2.getString("campaign");
                code = jsonObject2.getString("coupon_code");
                banner = jsonObject2.getString("image_banner");
                category = jsonObject2.getString("category");
                brand = jsonObject2.getString("brand");
                source = jsonObject2.getString("brand_name");
                description = jsonObject2.getString("description");
                deal_expire = jsonObject2.getString("deal_expire");
                offer= jsonObject2.getString("offer");
                a_url = jsonObject2.getString("a_url");
                type = jsonObject2.getString("deal_cate");
                dealprice=jsonObject2.getString("deal_mrp");
                saleprice=jsonObject2.getString("sale_price");
                // Shown before the type switch, so the layout is visible even when "deal_cate"
                // matches neither case.
                relativeLayout.setVisibility(View.VISIBLE);
                // Every branch of "Link" ends in break, so it never falls into "Coupon". If the
                // type is neither value, dealtotal and the button keep their layout defaults.
                switch (type) {
                    case "Link":
                        // Set here for "Link" deals; a "Coupon" deal gets "Get COUPON" in the case
                        // below.
                        dealButton.setText("Get DEAL");
                        // All three values empty means there is no price information, so the price
                        // row is hidden.
                        if(dealprice.equals("")&&saleprice.equals("")&&offer.equals(""))
                        {
                            dealtotal.setVisibility(View.GONE);
                            break;
                        }else {
                            // A "0" in either price hides the row even when an offer is present;
                            // for example, MRP "0", sale "499", offer "50%" shows nothing.
                            if (dealprice.equals("0")||saleprice.equals("0"))
                            {
                                dealtotal.setVisibility(View.GONE);
                                break;
                            }else {
                                // Reached when some, but not all, of the three values are empty;
                                // only the offer can still be shown.
                                if (dealprice.equals("")||saleprice.equals("")||offer.equals(""))
                                {
                                    // An offer of "" or "00" counts as no offer; for example, MRP
                                    // "", sale "499", offer "00" hides the row.
                                    if(offer.equals("")||offer.equals("00")){
                                        dealtotal.setVisibility(View.GONE);
                                        break;}else
                                    {
                                        // Offer alone, in bold green; for example, MRP "", sale
                                        // "", offer "10% off" shows just "10% off".
                                        PriceDispay="<b><font color='#6EC384'>"+offer+"</b></font>";
                                        dealtotal.setVisibility(View.VISIBLE);
                                        dealtotal.setText(Html.fromHtml(PriceDispay));
                                        break;
                                    }

                                }else {
                                    // All three present and no price "0"; for example, MRP "999",
                                    // sale "499", offer "50%" renders as three lines: MRP, Sale
                                    // Price and Offer.
                                    PriceDispay="MRP : <font color='#1976D2'><b>"+dealprice+"</b></font><br></b><br></br> Sale Price : <b><font color='#EE0000'>"+saleprice+"</b></font><br></b><br></br> Offer : <b><font color='#EE0000'>"+offer;
                                    dealtotal.setVisibility(View.VISIBLE);
                                    dealtotal.setText(Html.fromHtml(PriceDispay));
                                    break;}
                            }}
                    case "Coupon":
                        // Cleared first; every shown path below assigns it again before use.
                        PriceDispay="";
                        dealButton.setText("Get COUPON");
                        // Same price rules as the "Link" case above; only the button label
                        // differs.
                        if(dealprice.equals("")&&saleprice.equals("")&&offer.equals(""))
                        {
                            dealtotal.setVisibility(View.GONE);
                            break;
                        }else {
                            if (dealprice.equals("0")||saleprice.equals("0"))
                            {
                                dealtotal.setVisibility(View.GONE);
                                break;
                            }else {
                                if (dealprice.equals("")||saleprice.equals("")||offer.equals(""))
                                {
                                    if(offer.equals("")||offer.equals("00")){
                                        dealtotal.setVisibility(View.GONE);
                                        break;}else
                                    {
                                        PriceDispay="<b><font color='#6EC384'>"+offer+"</b></font>";
                                        dealtotal.setVisibility(View.VISIBLE);
                                        dealtotal.setText(Html.fromHtml(PriceDispay));
                                        break;
                                    }
                                }else {
                                    PriceDispay="MRP : <font color='#1976D2'><b>"+dealprice+"</b></font><br></b><br></br> Sale Price : <b><font color='#EE0000'>"+saleprice+"</b></font><br></b><br></br> Offer : <b><font color='#EE0000'>"+offer;
                                    dealtotal.setVisibility(View.VISIBLE);
                                    dealtotal.setText(Html.fromHtml(PriceDispay));
                                    break;}
                            }}

                }
                // These text fields are filled for any deal type once status is "1" and every key
                // was read.
                name_text.setText(name);
                descrpiction_text.setText(description);
                date_text.setText(deal_expire);
                more1.setText(source);
                // The banner path from the reply is appended to the image base URL; the doodle
                // drawable shows until Picasso finishes loading.
                Picasso.with(this).load(Urls.S_baseImage + banner).placeholder(R.drawable.doodle).into(back_image);
                toolTitle.setText(source);
                // Attaches the fade-in set built in onCreate to the deal button.
                dealButton.setAnimation(animation);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Rounds dp times density to whole pixels; for example, 50 dp at density 1.5 gives 75 px.
     */
    private int toPixelUnits(int dipUnit) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
    }

    // Place ads in the list.  This method will:
    // 1. Create the ad controls and attach them to the list array
    // 2. Add listeners to each ad control so that we can track progress and place the ads as they load
    private void placeNativeAds() {
        // Instantiate and load ads from InMobi

        // Add ad at every position specified in AD_PLACEMENT_POSITIONS
        for (int i = 0; i < AD_PLACEMENT_POSITIONS.length; i++) {
            // With AD_PLACEMENT_POSITIONS = {1}, the loop creates one ad, and its item is meant
            // for list index 1.
            final int position = AD_PLACEMENT_POSITIONS[i];

            InMobiNative nativeAd = new InMobiNative(YOUR_PLACEMENT_ID, new InMobiNative.NativeAdListener() {

                @Override
                public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
                    try {
                        // The ad content is parsed as a JSON string carrying "screenshots.url" for
                        // the image and "landingURL" for the click target; if either is missing,
                        // JSONException skips this ad.
                        JSONObject content = new JSONObject((String) inMobiNative.getAdContent());
                        deals_coupons = new DealsCoupons();
                        // Name and type are both "Sponsored"; the grid click handler relies on the
                        // type to open the landing URL.
                        deals_coupons.setName("Sponsored");
                        deals_coupons.setImage(content.getJSONObject("screenshots").getString("url"));
                        deals_coupons.setUrl(content.getString("landingURL"));
                        deals_coupons.setType("Sponsored");
                        // Inserting at index 1 needs at least one item already in Allitem. On an
                        // empty list, add throws IndexOutOfBoundsException, which the catch below
                        // swallows, and the ad is dropped before being mapped or shown.
                        Allitem.add(position, deals_coupons);
                        // Keyed by the new list item. The weak reference does not keep the native
                        // ad alive; mNativeAds holds the strong reference.
                        mNativeAdMap.put(deals_coupons, new WeakReference<InMobiNative>(inMobiNative));
                        // Refreshes the grid only after both the list and the map are updated.
                        gridViewAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.e(TAG + "1111111", e.toString());
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    // A failed native load only logs; no placeholder is added to the list.
                    Log.e("here", "Failed to load ad. " + inMobiAdRequestStatus.getMessage());
                }

                @Override
                public void onAdDisplayed(@NonNull InMobiNative inMobiNative) {

                }

                @Override
                public void onAdDismissed(@NonNull InMobiNative inMobiNative) {
                }

                @Override
                public void onUserLeftApplication(@NonNull InMobiNative inMobiNative) {
                }
            });
            nativeAd.load();
            // Stored by loop index, not by list position; with one placement, only slot 0 of the
            // MAX_ADS array is used.
            mNativeAds[i] = nativeAd;
        }
    }


}
