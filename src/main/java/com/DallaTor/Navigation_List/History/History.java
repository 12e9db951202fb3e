/*
 * Fetches all history in one request and shows it in tabs. onCreate checks connectivity and, when
 * online, posts the stored user id and token to the common history URL through AsyncReuse. The
 * reply arrives in getData on the main thread, which splits it into FirstData entries. Only then
 * does the ViewPager get its TabsPagerAdapterMessage and the TabLayout get linked to it. Until
 * that reply arrives, the pager has no adapter and the tabs are empty.
 */
package com.DallaTor.Navigation_List.History;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.GetSet.FirstData;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's offer history and recharge history in two tabs, loaded from the history URL.
 */
public class History extends ActionBarActivity implements GetResponse {
    CharSequence Titles[] = {"Apps", "Recharge"};
    int Numboftabs = 2;
    private ViewPager pager;
    private TabLayout tabs;
    private AsyncReuse requestServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.main), getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayout layout = (LinearLayout) findViewById(R.id.main_lay);
        // main_lay is hidden for the whole life of this screen, and nothing here shows it again.
        layout.setVisibility(View.GONE);
        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        CheckInternet checkInternet = new CheckInternet();
        checkInternet.isNetworkAvailable(this, this);
        SharedPreferences preferences = getSharedPreferences(Constants.Preference, MODE_PRIVATE);
        // When offline, no request is sent. CheckInternet has already shown its toast, and the
        // screen stays without tabs.
        if (checkInternet.isConnected) {
            requestServer = new AsyncReuse(Urls.S_History_Commom, true, this);
            requestServer.getResponse = this;
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("uid", preferences.getString(Constants.ID, "empty"));
                jObject.put("token", preferences.getString(Constants.token, "empty"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestServer.getObjectQ(jObject);
            requestServer.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen, including the toolbar Up arrow enabled above.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the entries TabsPagerAdapterMessage reads: 0 offer history, 1 deal history, 2
     * recharge history.
     */
    @Override
    public Bitmap getData(String objects) {
        try {
            JSONObject jsonObject = new JSONObject(objects);
            // A status other than "1" leaves the pager without an adapter. A missing history key
            // throws before the adapter is set.
            if (jsonObject.getString("status").equals("1")) {
                ArrayList<FirstData> history = new ArrayList<>();
                FirstData offers = new FirstData();
                // getString yields the nested value as text, so each FirstData keeps raw JSON
                // text.
                offers.setOfferHistory(jsonObject.getString("offerHistory"));
                history.add(offers);
                FirstData deals = new FirstData();
                deals.setDealHistory(jsonObject.getString("dealHistory"));
                history.add(deals);
                FirstData recharges = new FirstData();
                recharges.setRechargeHistory(jsonObject.getString("rechargeHistory"));
                history.add(recharges);
                // The adapter is built only after the reply is parsed, so it always receives all
                // three entries.
                pager.setAdapter(new TabsPagerAdapterMessage(getSupportFragmentManager(), Titles, Numboftabs, history));
                tabs.setupWithViewPager(pager);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
