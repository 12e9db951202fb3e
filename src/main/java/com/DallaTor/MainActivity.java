/*
 * Hosts the main screen: a toolbar with shortcut buttons, a navigation drawer, and a six-tab pager
 * with sliding tabs. On creation it reads the saved user id and token from shared preferences and,
 * when online, posts them to the version endpoint. On each resume it posts them again to the
 * balance endpoint. Both replies come back through getData, which branches on the reply's own
 * "key" field. It either offers an update when the installed version name differs, or saves and
 * shows the new wallet total. The requestServer field is rebuilt before each request, so the one
 * built last is the one executed.
 */
package com.DallaTor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.DallaTor.Adaptor.DrawerListAdapter;
import com.DallaTor.Adaptor.NavItem;
import com.DallaTor.Adaptor.ViewPagerAdapter;
import com.DallaTor.Dashboard.SearchToolbar;
import com.DallaTor.Database.DatabaseHandler;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.GetSet.FirstData;
import com.DallaTor.GetSet.GetPackId;
import com.DallaTor.Navigation_List.About_us;
import com.DallaTor.Navigation_List.Contact_us;
import com.DallaTor.Navigation_List.History.History;
import com.DallaTor.Navigation_List.Notification;
import com.DallaTor.Navigation_List.Profile;
import com.DallaTor.Navigation_List.Recharge_Activity;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.SlidingTabLayout;
import com.DallaTor.Utils.Urls;
import com.inmobi.sdk.InMobiSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements GetResponse {

    Toolbar toolbar;
    ViewPager pager;
    ViewPagerAdapter adapter;
    SlidingTabLayout tabs;
    /**
     * Tab labels; their count sets the pager's off-screen limit in loadPager and matches
     * Numboftabs.
     */
    CharSequence[] Titles;
    DatabaseHandler database;
    List<GetPackId> getPack;

    ArrayList appId;

    PackageManager packageManager;
    long installed;
    CheckInternet checkInternet;
    String referance, refral, refred, advertisingId, contest;

    ImageButton notification,search,coinsss,coins,wallet,wallet_im;


    /**
     * Set to this activity in onCreate and used for the network check and the package lookup in
     * the version check.
     */
    private Context context;
    /***
     * NAVIGATION BAR PORTION***
     */
    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private ListView mDrawerList;
    ArrayList<NavItem> mNavItems = new ArrayList<NavItem>();

    /**
     * End here.
     ***/
    String res_offers, res_deals, res_special,uid,token;

    OnAdUnitSelectedListener mCallback;

    /**
     * Reply type parsed from the most recent server response in getData.
     */
    String key;
    private String[] mPlanetTitles;
    private int currentPage;
    ArrayList<FirstData> loadOnce;

    SharedPreferences preferences = null;
    /**
     * Tab count passed to the pager adapter, kept equal to the six entries in Titles.
     */
    int Numboftabs = 6;
    /**
     * Empty icon array passed to the pager adapter.
     */
    final int ICONS[] = {};

    String version, res_status, res_notification, version_latest, version_app, res_version;
    private ImageView back;
    /**
     * Cleared once the update dialog has been shown, so later version replies in this activity
     * instance do not show it again.
     */
    boolean showupdate = true;
    boolean optOutEnabled;
    String referalMsg;
    boolean statehidden = true;


    public interface OnAdUnitSelectedListener {
        public void onAdUnitSelected(int position);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.main), getApplicationContext());
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        InMobiSdk.init(this, "YOUR_ACCOUNT_ID");

        Titles = new CharSequence[]{"Brands", "Deals", "Apps", "Trending", "Contest", "Invite"};

        context = this;
        checkInternet = new CheckInternet();
        // The result kept in checkInternet.isConnected is what both onCreate and onResume consult
        // before sending any request.
        checkInternet.isNetworkAvailable(context, this);

        preferences = getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
        // A missing id or token falls back to the literal "empty", which is then sent to the
        // server as-is.
        uid = preferences.getString(Constants.ID, "empty");
        token = preferences.getString(Constants.token, "empty");




        notification = (ImageButton) findViewById(R.id.notifn);

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, Notification.class);
                startActivity(intent);
                // Finishing here takes the main screen off the back stack, unlike the other
                // toolbar buttons, which leave it in place.
                finish();

            }
        });

        search = (ImageButton) findViewById(R.id.searchicon);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchToolbar.class);
                startActivity(intent);
            }
        });

        wallet_im = (ImageButton) findViewById(R.id.paise);

        wallet_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the paise and coinsss buttons open the same History screen.
                Intent intent = new Intent(MainActivity.this, History.class);
                startActivity(intent);

            }
        });

        coinsss = (ImageButton) findViewById(R.id.coinsss);

        coinsss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, History.class);
                startActivity(intent);

            }
        });





        if (checkInternet.isConnected) {
            // Builds the version request first; the JSON body below is then attached to it and
            // sent, and its reply reaches getData under the "version" key.
            executeServerVerion();
            JSONObject request = new JSONObject();
            try {
                request.put("id", uid);
                request.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestServer.getObjectQ(request);
            requestServer.execute();
        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView tooltitle = (TextView) findViewById(R.id.titletool);
        tooltitle.setVisibility(View.VISIBLE);
        tooltitle.setText("DallaTor");
        TextView notitext = (TextView) findViewById(R.id.notitext);
        // Hides the notification badge when the layout starts with a count of 0; this check runs
        // only once, at creation.
        if (notitext.getText().toString().equals("0")) {
            notitext.setVisibility(View.GONE);
        }

        // ********************************************************************************************
        mTitle = mDrawerTitle = getTitle();
        // Drawer titles indexed by selectItem; the array needs an entry for every drawer position
        // from 0 to 7, or setTitle throws.
        mPlanetTitles = getResources().getStringArray(R.array.menus_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Add Drawer Item to dataList
        mNavItems.add(new NavItem("Profile", R.drawable.ic_user_profile_line_16_24));
        mNavItems.add(new NavItem("Recharge",R.drawable.ic_recharge_16_24));
        mNavItems.add(new NavItem("History", R.drawable.ic_history_16_24));
        mNavItems.add(new NavItem("Contact us",R.drawable.ic_contact_us_16_24));
        mNavItems.add(new NavItem("About us", R.drawable.ic_about_us_16_24));
        mNavItems.add(new NavItem("Rate us", R.drawable.ic_rate_us_16_24));
        mNavItems.add(new NavItem("FAQ", R.drawable.ic_faq_16_24));
        mNavItems.add(new NavItem("Privacy policy", R.drawable.ic_privacy_policy_16_24));// adding a nav Item to the NavItem array list
        DrawerListAdapter adapterss = new DrawerListAdapter(this, mNavItems);
        mDrawerList.setAdapter(adapterss);


        // Looks up the same views as wallet_im and coinsss again under other field names.
        wallet = (ImageButton) findViewById(R.id.paise);



        coins = (ImageButton) findViewById(R.id.coinsss);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Links the toolbar's home icon to opening and closing the drawer; each open or close
        // rebuilds the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar,                  /* toolbar hosting the drawer toggle */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Matches the toggle icon to the drawer's current open or closed state once the listener
        // is set.
        mDrawerToggle.syncState();

        // On a fresh start, marks the first item as checked and takes the title from the first
        // menus_array entry, without opening the Profile screen.
        if (savedInstanceState == null) {
            selectItem(0);
        }

        /*************  End of Navigation bar code ***********/

        pager = (ViewPager) findViewById(R.id.pager);
        loadOnce = new ArrayList<FirstData>();

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs, ICONS);

        // The adapter must exist before this call, because loadPager attaches it to the pager.
        loadPager();
    }

    public void dontLoad(){
        statehidden = false;
    }

    public void Loadplz(){
        statehidden = true;
    }
    private boolean isWindowFocused = false;
    private boolean isAppWentToBg = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only a loss of focus sets isWindowFocused; regaining focus leaves it unchanged.
        if(!hasFocus) {
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);        
    }
    


    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the balance on every resume, including right after onCreate. This replaces
        // requestServer with a balance request, and the reply reaches getData under the "balance"
        // key.
        if (checkInternet.isConnected) {
            executeServerRefresh();
            JSONObject request = new JSONObject();
            try {
                request.put("id", uid);
                request.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestServer.getObjectQ(request);
            requestServer.execute();
        }
    }

    /**
     * Label of the request built last; getData branches on the reply's key, not on this field.
     */
    String Request_type = "";
    /**
     * Holds the most recently built request; each executeServer method replaces it before the
     * caller attaches a body and executes it.
     */
    AsyncReuse requestServer;

    /**
     * Points a new request at the balance URL, with this activity receiving the reply; its
     * completion listener does nothing.
     */
    private void executeServerRefresh() {
        Request_type = "balance";
        requestServer = new AsyncReuse(Urls.S_Balance, false, this);
        requestServer.getResponse = this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {


            }
        });
    }

    private void executeServerVerion() {
        Request_type = "version";
        requestServer = new AsyncReuse(Urls.S_Version, false, this);
        requestServer.getResponse = this;
    }

    /**
     * Reads the installed version name and, if it differs from the server's latest, shows an
     * update dialog once per activity instance.
     */
    private void checkcurrentversionfromserver() {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            // Compares as plain strings, so any difference prompts, not only an older install. For
            // example, installed "1.2" against server "1.3" prompts, and against "1.2" it stays
            // silent. A null version_latest also prompts.
            version = info.versionName.trim();
            version_app = version;
            if (!version_app.equals(version_latest) && showupdate) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("A New Version of DallaTor is available now. Please update DallaTor app for better experience.");
                builder.setTitle("DallaTor");
                builder.setPositiveButton("UPDATE",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                // Opens the store listing for this package; if nothing handles
                                // market URIs, the exception is logged and the dialog just closes.
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Log.e("uri", String.valueOf(uri));
                                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(myAppLinkToMarket);
                                } catch (ActivityNotFoundException e) {

                                    e.printStackTrace();
                                }
                            }
                        }
                );
                builder.setNegativeButton("LATER",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                arg0.cancel();
                            }
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.show();
                showupdate = false;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void loadPager() {
        /*****
         *** Fragment Load
         *******/
        pager.setAdapter(adapter);
        // With six titles the limit is 5, so every tab's fragment stays loaded while swiping.
        pager.setOffscreenPageLimit(Titles.length - 1);

        // Opens on index 1, the Deals tab.
        pager.setCurrentItem(1);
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
                // Hides the soft keyboard whenever a swipe starts, settles or ends, so a keyboard
                // opened on one tab does not stay over another.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pager.getWindowToken(), 0);
            }
        });

        /*****
         *
         *  Scrollable tabs for the pager
         *
         ******/

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);


        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {

                return getResources().getColor(R.color.tabsScrollColor);

            }

            @Override
            public int getDividerColor(int position) {
                // Zero is a fully transparent ARGB color, so no divider shows.
                return 0;
            }

        });

        // Settin the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);


    }


    /**
     * Called after invalidateOptionsMenu in the drawer callbacks; it then defers to the default
     * menu handling.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    /* The click listner for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checks the item, sets the title and closes the drawer before launching a screen; the
            // positions follow the order in which items were added to mNavItems.
            selectItem(position);

            switch (position) {
                case 0: {
                    Intent prof = new Intent(MainActivity.this, Profile.class);
                    startActivity(prof);
                    break;
                }

                case 1: {
                    Intent recharge = new Intent(MainActivity.this, Recharge_Activity.class);
                    startActivity(recharge);
                    break;
                }
                case 2: {
                    Intent history = new Intent(MainActivity.this, History.class);
                    startActivity(history);
                    break;
                }
                case 3: {
                    Intent in = new Intent(MainActivity.this, Contact_us.class);
                    // Tells Contact_us that it was opened from the drawer.
                    in.putExtra("type", "navi");
                    startActivity(in);

                    break;
                }
                case 4: {
                    Intent about = new Intent(MainActivity.this, About_us.class);
                    startActivity(about);
                    break;
                }
                case 5: {

                    // Same store link as the update dialog; a missing store app is caught and
                    // logged.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 6: {
                    // FAQ and privacy open external URLs in whichever app handles them; unlike the
                    // store link, no exception is caught here.
                    Intent faq = new Intent(Intent.ACTION_VIEW);
                    faq.setData(Uri.parse(Urls.S_FAQ));
                    startActivity(faq);

                    break;
                }
                case 7: {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Urls.S_Privacy));
                    startActivity(i);
                    break;
                }


            }
        }
    }


    /**
     * Marks the drawer item as selected, sets the title and closes the drawer
     */

    private void selectItem(int position) {

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        // The title comes from menus_array, not from the NavItem label.
        setTitle(mPlanetTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    private boolean doubleBackToExitPressedOnce;

    @Override
    public void onBackPressed() {

        // A second press within two seconds of the first exits through the default back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Resets the flag after 2000 ms, so presses further apart than that each just show the
        // toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Receives each server reply; its "key" picks the branch, and a "status" other than "1" is
     * ignored. A malformed reply is logged, and only the fields already set before the failure
     * change. It always returns null.
     */
    @Override
    public Bitmap getData(String response) {

        try {
            JSONObject json = new JSONObject(response);
            key = json.getString("key");
            if (key.equals("version")) {
                String status = json.getString("status");
                if (status.equals("1")) {
                    // The version field is itself a JSON array string; each element's version is
                    // checked in turn, but showupdate limits this to one dialog per activity
                    // instance.
                    JSONArray array = new JSONArray(json.getString("version"));
                    for(int i = 0; i<array.length(); i++) {

                        JSONObject jsonval = array.getJSONObject(i);

                        version_latest = jsonval.getString("version");
                        checkcurrentversionfromserver();
                    }

                }
            } else if (key.equals("balance")) {
                String status = json.getString("status");
                if (status.equals("1")) {

                    JSONArray array = new JSONArray(json.getString("balance"));
                    // Each element is written in turn, so the last one's new_total is what stays.
                    // With no element, the balance is left unchanged.
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject jsonval = array.getJSONObject(i);
                        TextView balance = (TextView) findViewById(R.id.balance);
                        // Saving to preferences first keeps the total across restarts; the
                        // TextView then shows the saved value, which defaults to "0".
                        preferences.edit().putString(Constants.wallet, jsonval.getString("new_total")).commit();
                        balance.setText((preferences.getString(Constants.wallet, "0")));

                    }
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

}
