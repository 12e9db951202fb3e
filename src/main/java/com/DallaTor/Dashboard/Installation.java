/*
 * Shows one offer's details and sends the request to install it. onCreate reads the offer id from
 * the launching intent and posts it to the detail endpoint. The install button checks
 * PackageManager and then posts to the install endpoint. Both requests go through the shared
 * requestServer field. Both replies come back to getData, which picks a branch by the payload's
 * "type": "info" fills the screen, and "url" records the offer in the local database and follows
 * the returned URL. In a hidden WebView, store links are passed to the store app.
 */
package com.DallaTor.Dashboard;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DallaTor.Database.DatabaseHandler;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;
import com.squareup.picasso.Picasso;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both server replies arrive in getData through the GetResponse callback. The fields are filled by
 * onCreate and by the "info" reply, then read by later clicks and by the "url" reply.
 */
public class Installation extends ActionBarActivity implements GetResponse {


    String Sname;
    TextView name, amount, description, steps, Tool_text, current_payout, later_payout, category;
    ImageView imageViews, imageViews_logo;
    /**
     * id is the offer id from the intent, and package_names is the app package from the "info"
     * reply. uid falls back to "empty" and token to "token" when the preferences hold no value.
     * C_date is set on each install click.
     */
    String id, token, type, C_date, sdecription, package_names, off_cate, samount, payout_coins, ssteps, payout_later, payrupee_current, sp_step, waiting_value, image, product_type, emei, uid;
    Bundle extras;
    Button button;
    /**
     * Sent as the "status" field of the install request; the initializer is its only assignment.
     */
    int status = 0;
    String msg;
    SharedPreferences preferences = null;
    private Context context = this;
    private Toolbar toolbar;

    /**
     * Reused for both requests. Each executeServerReq method replaces it with a new task, which
     * must then get its body through getObjectQ before execute is called.
     */
    AsyncReuse requestServer;

    LinearLayout special,layout;
    TextView later_text;
    private DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation);

        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.main1), getApplicationContext());


        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        Tool_text = (TextView) findViewById(R.id.titletool);

        CheckInternet checkInternet = new CheckInternet();
        checkInternet.isNetworkAvailable(this, this);

        // The token and uid read from these preferences are sent with both requests.
        preferences = getSharedPreferences(Constants.Preference, MODE_PRIVATE);
        final TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        getLocalIpAddress();
        emei = mngr.getDeviceId();
        type = Build.TYPE;

        uid = preferences.getString(Constants.ID, "empty");
        db = new DatabaseHandler(this);
        special = (LinearLayout) findViewById(R.id.special);
        setSupportActionBar(toolbar);
        layout  = (LinearLayout) findViewById(R.id.main_lay);
        assert layout != null;
        // Kept hidden here; getData reveals a different container, R.id.layout, once a reply
        // arrives.
        layout.setVisibility(View.GONE);
        token = preferences.getString(Constants.token, "token");
        button = (Button) findViewById(R.id.install_btn);
        later_text = (TextView) findViewById(R.id.later_text);
        later_payout = (TextView) findViewById(R.id.later_payout);
        current_payout = (TextView) findViewById(R.id.current_payout);
        category = (TextView) findViewById(R.id.textview2);



        // On each click the button either reports that the package is present or sends the install
        // request; it does not open anything itself.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date date = new Date();
                // Stored so the "url" reply can save the click time with the installed-offer
                // record.
                C_date = dateFormat.format(date);

                // package_names comes from the "info" reply, so this check depends on the detail
                // request having been answered.
                boolean installed = appInstalledOrNot(package_names);
                if (installed) {
                    button.setText("Already installed");

                    final AlertDialog alertDialog = new AlertDialog.Builder(Installation.this).create();

                    alertDialog.setTitle("DallaTor");
                    alertDialog.setMessage(Sname + " already installed!");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    alertDialog.cancel();
                                }
                            });

                    alertDialog.show();
                } else {
                    // When there is no connection the click does nothing, and no message is shown.
                    if (checkInternet.isConnected) {
                        // The task must be created before the body is built, because getObjectQ
                        // and execute below act on the new requestServer.
                        executeServerReqinstall();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("offer", id);
                            jsonObject.put("uid", uid);
                            jsonObject.put("status", status);
                            jsonObject.put("token", token);
                            jsonObject.put("imei", emei);
                            // "request" carries Build.TYPE, the build type string of the device.
                            jsonObject.put("request", type);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestServer.getObjectQ(jsonObject);
                        requestServer.execute();
                    }
                }



            }
        });
        Tool_text.setVisibility(View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The offer id is read from the "data" extra, which a recreated activity still has.
        extras = getIntent().getExtras();
        if (extras == null) {
            id = null;
        } else {
            id = extras.getString("data");
        }
        name = (TextView) findViewById(R.id.App_name);
        amount = (TextView) findViewById(R.id.price);
        description = (TextView) findViewById(R.id.des);
        steps = (TextView) findViewById(R.id.Steps);
        imageViews = (ImageView) findViewById(R.id.img);
        imageViews_logo = (ImageView) findViewById(R.id.logo);

        // The detail request is sent only when the connectivity check above reported a connection;
        // otherwise the screen keeps its layout defaults.
        if (checkInternet.isConnected) {
            executeServerReq();
            JSONObject jObject = new JSONObject();
            try {
                // The offer id goes as "pid" here but as "offer" in the install request.
                jObject.put("pid", id);
                jObject.put("token", token);
                jObject.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestServer.getObjectQ(jObject);
            requestServer.execute();
        }
    }

    /**
     * Prepares a task for the install endpoint whose reply is handled by this activity's getData.
     */
    private void executeServerReqinstall() {
        requestServer = new AsyncReuse(Urls.S_Install, true, this);
        requestServer.getResponse = this;
    }


    /**
     * Prepares a task for the detail endpoint; same callback wiring as executeServerReqinstall.
     */
    private void executeServerReq() {
        requestServer = new AsyncReuse(Urls.S_Detail, true, this);
        requestServer.getResponse = this;
    }


    /**
     * Any menu item, including the home-up arrow enabled in onCreate, closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks every network interface and returns the first address that is not loopback, logging
     * it. It returns null when no such address exists or when listing the interfaces throws
     * SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        Log.i("here", "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("hereeee", ex.toString());
        }
        return null;
    }

    /**
     * Parses the reply as a JSON array: element 0 holds "status", and only "1" lets element 1 be
     * read. Element 1's "type" picks the branch. A JSON error is printed and the rest of the
     * handling is skipped. The method returns null in every case.
     */
    @Override
    public Bitmap getData(String objects) {
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout);
        assert linearLayout!=null;
        // The container is shown before parsing, so it becomes visible even when status is not "1"
        // or parsing fails.
        linearLayout.setVisibility(View.VISIBLE);

        try {
            JSONArray jsonArray = new JSONArray(objects);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject.getString("status").equals("1")) {

                jsonObject = jsonArray.getJSONObject(1);
                switch (jsonObject.getString("type")) {

                    case "info":

                        Sname = jsonObject.getString("product_name");
                        off_cate = jsonObject.getString("off_cate");
                        sdecription = jsonObject.getString("description");
                        sp_step = jsonObject.getString("sp_step");
                        samount = jsonObject.getString("payout_money");
                        payout_coins = jsonObject.getString("payout_coins");
                        ssteps = jsonObject.getString("steps");
                        payout_later = jsonObject.getString("payrupee_later");
                        payrupee_current = jsonObject.getString("payrupee_current");
                        waiting_value = jsonObject.getString("waiting_value");
                        name.setText(Sname);
                        package_names = jsonObject.getString("app_package");
                        Tool_text.setText(Sname);
                        image = jsonObject.getString("logo_img");
                        // Spaces in the logo URL are encoded before Picasso loads it, e.g. "my
                        // logo.png" becomes "my%20logo.png".
                        image = image.replace(" ", "%20");
                        description.setText(sdecription);
                        category.setText(off_cate);

                        product_type = jsonObject.getString("product_type");

                        // An empty "sp_step" hides the special-instructions block; otherwise its
                        // text fills that block.
                        if (sp_step.equals("")) {
                            special.setVisibility(View.GONE);
                        } else {
                            TextView instr = (TextView) findViewById(R.id.special_inst);
                            assert instr != null;
                            instr.setText(sp_step);
                        }

                        // The bonus block is shown only when "bonus_type" is non-empty, and then
                        // "bonus_value" and "bonus_desc" must also be present or a JSONException
                        // ends the handler.
                        if (!((jsonObject.getString("bonus_type")).equals(""))) {

                            LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.bonus);
                            assert linearLayout1 != null;
                            linearLayout1.setVisibility(View.VISIBLE);
                            TextView textbonus = (TextView) findViewById(R.id.Bonus_text);
                            assert textbonus != null;
                            textbonus.setText("Bonus " + jsonObject.getString("bonus_type"));
                            TextView paybonus = (TextView) findViewById(R.id.bonus_payout);
                            assert paybonus != null;
                            paybonus.setText("Rs. " + jsonObject.getString("bonus_value"));
                            TextView desbonus = (TextView) findViewById(R.id.desbonus);
                            assert desbonus != null;
                            desbonus.setText((jsonObject.getString("bonus_desc")));
                        }
                        // Coins take priority over money: coins "00" with money "50" shows "₹50"
                        // and the button "Install & get ₹ 50". If both are "00", these views keep
                        // their layout text.
                        if(!payout_coins.equals("00")) {
                            amount.setText(payout_coins);
                            button.setText("Install & get  " + payout_coins + " coins");
                            later_text.setText("After "+waiting_value+" days" );
                            later_payout.setText(payout_later);
                            current_payout.setText(payrupee_current);
                        }
                        else if(!samount.equals("00")){
                            amount.setText("₹"+samount);
                            button.setText("Install & get ₹ "+samount);
                            later_text.setText("After "+waiting_value+" days" );
                            later_payout.setText("Rs. "+payout_later);
                            current_payout.setText("Rs. "+payrupee_current);

                        }

                        steps.setText(ssteps);
                        Picasso.with(context).load(image).into(imageViews_logo);

                        // Checked last so it overrides the payout texts set above, replacing the
                        // amount with "Must Have" and hiding the special and main blocks.
                        if(product_type.equals("Non Incentive")){
                            amount.setText("Must Have");
                            special.setVisibility(View.GONE);
                            button.setText("Get "+Sname);
                            LinearLayout main = (LinearLayout)findViewById(R.id.main);
                            assert main!=null;
                            main.setVisibility(View.GONE);
                        }


                        break;

                    // The WebView is never attached to a layout. It only follows the offer URL so
                    // that shouldOverrideUrlLoading can hand Play details links to the store app.
                    case "url":
                        msg = jsonObject.getString("msg");
                        String surl = jsonObject.getString("a_url");
                        WebView webView = new WebView(this);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.setWebViewClient(new WebViewClient(){
                                                     @Override
                                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                         Uri uri = Uri.parse(url);
                                                         boolean result = true;
                                                         // Store links are opened in an external app and true
                                                         // stops the WebView from loading them. If no app
                                                         // handles the intent, a toast is shown and false
                                                         // lets the WebView try the URL itself.
                                                         if(uri.getScheme().equals("market")){
                                                             try{
                                                                 Installation.this.startActivity(new Intent(Intent.ACTION_VIEW,uri));
                                                             }catch (ActivityNotFoundException e) {
                                                                 Toast.makeText(Installation.this,"Google Play app is not installed",Toast.LENGTH_LONG).show();
                                                                 result = false;
                                                             }
                                                         }else if(getDomainName(url) != null && getDomainName(url).equals("play.google.com") && url.contains("details?")){
                                                             String[] rawUrl = url.split("details?");
                                                             Installation.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details"+rawUrl[1])));
                                                         }else {
                                                             // Any other URL returns false, so the WebView loads
                                                             // it itself and keeps following redirects.
                                                             result = false;
                                                         }
                                                         return result;}
                        });
                        // Records the offer with its package and the click time before the URL is
                        // loaded.
                        db.insertInstalledApps(id, package_names, "0", "0", "0", C_date, "offer");
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        webView.loadUrl(surl);


                        break;

                }
            } //success if ends here


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDomainName(String url){
        String domain = null;
        try {
            URI uri = new URI(url);
            domain = uri.getHost();
            domain = domain != null && domain.startsWith("www.") ? domain.substring(4) : domain;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return domain;
    }

    /**
     * A package counts as installed when getPackageInfo finds it; NameNotFoundException means it
     * is absent.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
