/*
 * Shows a two-tab Deals/Coupons pager for one brand and fills it from a single server reply.
 * onCreate reads the brand ("category") and the toolbar title ("name") from the launching intent.
 * It reads the user id, token and balance from shared preferences, and if the network check
 * reports a connection it posts id, token and brand through an AsyncReuse request. getData parses
 * the reply. On status "1" it wraps the Coupons and Deals strings in FirstData objects, builds
 * ViewPagerAdapterDeals and only then calls loadPager, so the pager and tabs stay empty until a
 * successful reply is handled.
 */
package com.DallaTor.Navigation_List.Deals_and_Coupons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DallaTor.Dashboard.SearchToolbar;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.GetSet.FirstData;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.CustomTypefaceSpan;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Categories_Deals_Coupons extends ActionBarActivity implements GetResponse {

    LinearLayout wallet_im;
    ImageButton search;
    /**
     * Passed to the adapter as the tab count. It equals Titles.length (2) and the number of
     * entries getData adds to loadOnce.
     */
    int Numboftabs = 2;
    TabLayout tabs;
    CharSequence Titles[];
    private Context context;
    private ViewPager pager;
    private ViewPagerAdapterDeals adapter;
    private Toolbar toolbar;
    private CheckInternet checkInternet;
    private AsyncReuse requestServer;
    private SharedPreferences preferences;
    private String uid;
    private String token;
    /**
     * Per-tab payloads handed to the adapter. getData adds the coupons entry first and the deals
     * entry second, and the adapter receives them in that order.
     */
    private ArrayList<FirstData> loadOnce;
    private ImageView back;
    private ImageView img_search;
    private String tool;
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories__deals__coupons);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.main), getApplicationContext());
        context = this;
        checkInternet = new CheckInternet();
        // The same asset font is loaded again in changeTabsFont for the tab TextViews.
        Typeface font1 = Typeface.createFromAsset(getAssets(), "ITCAvantGardeStd-Bk.otf");
        SpannableStringBuilder SS = new SpannableStringBuilder("Deals");
        // The span runs from 0 to 5, which covers every character of "Deals", so the whole first
        // title uses the asset font while "Coupons" stays a plain string.
        SS.setSpan(new CustomTypefaceSpan("", font1), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        Titles = new CharSequence[]{SS, "Coupons"};
        checkInternet.isNetworkAvailable(context, Categories_Deals_Coupons.this);
        preferences = getSharedPreferences(Constants.Preference, MODE_PRIVATE);
        // Both values fall back to the literal "empty" when nothing is stored, and that text is
        // then sent in the request as it is.
        uid = preferences.getString(Constants.ID, "empty");
        token = preferences.getString(Constants.token, "empty");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolTitle = (TextView) findViewById(R.id.titletool);
        toolTitle.setVisibility(View.VISIBLE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wallet_im = (LinearLayout) findViewById(R.id.wallet);
        wallet_im.setVisibility(View.GONE);

        search = (ImageButton) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Categories_Deals_Coupons.this, SearchToolbar.class);
                startActivity(intent);
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        Intent intent = getIntent();
        // Either extra is null if the caller omits it. With org.json, putting a null value removes
        // the key, so a null category sends no "brand".
        category = intent.getStringExtra("category");
        tool = intent.getStringExtra("name");
        toolTitle.setText(tool);
        loadOnce = new ArrayList<>();
        TextView balance = (TextView) findViewById(R.id.balance);
        // Shows the stored balance, or "0" if none is saved, even though the wallet view above is
        // hidden.
        balance.setText(preferences.getString(Constants.balance, "0"));
        // The request is sent only when isConnected is true after the isNetworkAvailable call.
        // Otherwise no adapter is ever set and the pager stays empty.
        if (checkInternet.isConnected) {
            // This must run before getObjectQ and execute, because it is what creates
            // requestServer.
            executeServerReqRes();
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("id", uid);
                jObject.put("token", token);
                jObject.put("brand", category);
                Log.e("ResonseAsync", "--------------" + category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestServer.getObjectQ(jObject);
            requestServer.execute();
        }
    }

    private void executeServerReqRes() {
        // Creates a new request for Urls.S_categotyVise and sets this activity as its GetResponse,
        // the interface whose getData receives the reply here.
        requestServer = new AsyncReuse(Urls.S_categotyVise, true, Categories_Deals_Coupons.this);
        requestServer.getResponse = this;
    }

    private void loadPager() {
        pager.setAdapter(adapter);
        // With two titles the limit is 1, so the tab that is not on screen stays loaded instead of
        // being rebuilt on every swipe.
        pager.setOffscreenPageLimit(Titles.length - 1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change of scroll state, such as starting a drag or settling, hides the soft
                // keyboard from the pager's window.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pager.getWindowToken(), 0);
            }
        });
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        // This has to come after setupWithViewPager, because the tab views it restyles only exist
        // once the tabs are created from the pager.
        changeTabsFont(tabs);
    }


    private void changeTabsFont(TabLayout tabLayout) {

        // Treats the TabLayout's first child as the strip holding one ViewGroup per tab, and gives
        // every TextView directly inside a tab the asset font.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface font1 = Typeface.createFromAsset(getAssets(), "ITCAvantGardeStd-Bk.otf");
                    ((TextView) tabViewChild).setTypeface(font1);
                }
            }
        }
    }

    @Override
    public Bitmap getData(String objects) {
        try {
            JSONObject jsonObject = new JSONObject(objects);
            // Any status other than "1", or a JSONException from bad text or a missing "Deals" or
            // "Coupons" key, leaves the pager without an adapter. The method always returns null.
            if (jsonObject.getString("status").equals("1")) {
                String deal = jsonObject.getString("Deals");
                String coupons = jsonObject.getString("Coupons");

                FirstData offer = new FirstData();
                offer.setOffers(coupons);
                loadOnce.add(offer);

                FirstData data = new FirstData();
                data.setDeals(deal);
                loadOnce.add(data);
                // The adapter is built here, not in onCreate, because the tab contents come from
                // this reply.
                adapter = new ViewPagerAdapterDeals(getSupportFragmentManager(), Titles, Numboftabs, context, loadOnce);
                loadPager();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
