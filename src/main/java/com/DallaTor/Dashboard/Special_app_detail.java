/*
 * Shows one special offer fetched from the server and lets the user claim it by installing its
 * app. onCreate reads the user id and token from shared preferences and the offer id from the
 * "data" extra, then posts them through AsyncReuse. The install button posts a second request, but
 * only when the package is not already on the device. Both replies come back through getData,
 * which tells them apart by the "type2" field: "detail" fills the views and stores the package
 * name, while "url" records a row in DatabaseHandler and opens the returned address in a WebView.
 * The requestServer field is replaced before each request, so a builder method must run before
 * getObjectQ and execute.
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
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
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

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Special_app_detail extends ActionBarActivity implements GetResponse {

    /**
     * Sname, off_cate, sdecription, samount, image and package_names are filled from the "detail"
     * reply and stay null until it arrives. C_date is set when the button is pressed and reused
     * when the "url" reply is stored.
     */
    private String id, token, package_names, C_date, image, Sname, off_cate, sdecription, ssteps, sp_step,
            samount, Type, msg, payout_coins, uid;
    ImageView imageViews_logo, imageViews;
    private Toolbar toolbar;
    private AsyncReuse requestServer;
    private SharedPreferences preferences;
    private TextView name, amount, description, textView, steps, category, textview2;
    private Button button;
    private LinearLayout layout;
    private Bundle extras;
    private Context context = this;
    private DatabaseHandler db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trenging__app);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.main), getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        textView = (TextView) findViewById(R.id.titletool);
        textView.setVisibility(View.VISIBLE);
        CheckInternet checkInternet = new CheckInternet();
        db = new DatabaseHandler(this);
        // The isConnected flag set here is read later by both request paths, so no request of
        // either kind is sent while it is false.
        checkInternet.isNetworkAvailable(this, this);
        preferences = getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
        // Missing preferences fall back to the literal "empty" for the user id and "token" for the
        // token, and those strings are sent to the server as they are.
        uid = preferences.getString(Constants.ID, "empty");
        setSupportActionBar(toolbar);
        layout = (LinearLayout) findViewById(R.id.main_lay);
        // main_lay starts hidden; getData later makes a different view, R.id.layout, visible.
        layout.setVisibility(View.GONE);
        token = preferences.getString(Constants.token, "token");
        button = (Button) findViewById(R.id.install_btn);
        // The offer id comes from the "data" extra, also when the activity is recreated. It is
        // null when the intent has no extras.
        extras = getIntent().getExtras();
        if (extras == null) {
            id = null;
        } else {
            id = extras.getString("data");
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The yyyy/MM/dd HH:mm:ss pattern is the layout that
                // DatabaseHandler.getdateofpackage splits on the space and the slashes to read the
                // month and day fields.
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date date = new Date();
                C_date = dateFormat.format(date);
                // If the package is already present the offer can't be claimed, so only the button
                // text changes and the dialog just dismisses itself.
                boolean app_installed = appInstalledOrNot(package_names);
                if (app_installed) {
                    button.setText("Already installed");
                    final AlertDialog alertDialog = new AlertDialog.Builder(Special_app_detail.this).create();
                    alertDialog.setTitle("DallaTor ");
                    alertDialog.setMessage(Sname + " already installed!");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            alertDialog.cancel();
                        }
                    });
                    alertDialog.show();
                } else {
                    if (checkInternet.isConnected) {
                        // Replaces requestServer with a task for the install endpoint before
                        // filling it; status "0" is sent together with the offer id, user id and
                        // token.
                        executeServerReqinstall();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("pid", id);
                            jsonObject.put("uid", uid);
                            jsonObject.put("status", "0");
                            jsonObject.put("token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestServer.getObjectQ(jsonObject);
                        requestServer.execute();
                    }
                }
            }
        });
        name = (TextView) findViewById(R.id.App_name);
        amount = (TextView) findViewById(R.id.price);
        description = (TextView) findViewById(R.id.des);
        steps = (TextView) findViewById(R.id.Steps);
        textview2 = (TextView) findViewById(R.id.textview2);
        imageViews = (ImageView) findViewById(R.id.img);
        imageViews_logo = (ImageView) findViewById(R.id.logo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a connection no detail request is sent and the views keep their layout defaults.
        if (checkInternet.isConnected) {
            executeServerReq();
            JSONObject jObject = new JSONObject();
            try {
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
     * Returns true when PackageManager knows the package, and false when it throws
     * NameNotFoundException. GET_ACTIVITIES only widens the info returned; it does not change the
     * check.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Each call builds a new AsyncReuse for the install endpoint and sets this activity as its
     * GetResponse, so getData receives the reply.
     */
    private void executeServerReqinstall() {
        requestServer = new AsyncReuse(Urls.S_Specialinstall, true, this);
        requestServer.getResponse = this;
    }

    private void executeServerReq() {
        requestServer = new AsyncReuse(Urls.S_Special, true, this);
        requestServer.getResponse = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Bitmap getData(String obj) {
        LinearLayout mainlay = (LinearLayout) findViewById(R.id.layout);
        mainlay.setVisibility(View.VISIBLE);
        JSONObject obj2;
        JSONArray ar;
        try {
            ar = new JSONArray(obj);
            String sucess = ar.getJSONObject(0).getString("status");
            if (sucess.equals("1")) {
                obj2 = ar.getJSONObject(1);
                String type2 = obj2.getString("type2");
                switch (type2) {
                    case "detail":
                        Sname = obj2.getString("app_name");
                        off_cate = obj2.getString("type");
                        sdecription = obj2.getString("description");
                        samount = obj2.getString("app_price");
                        image = obj2.getString("logo_img");
                        package_names = obj2.getString("package");

                        // For paid offers textview2 shows the price struck through next to "Save".
                        // For free offers textview2 is emptied and the amount badge gets the green
                        // background.
                        textview2.setPaintFlags(textview2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        name.setText(Sname);
                        if (off_cate.equals("paid")) {
                            amount.setText("Save");
                            textview2.setText("Price Rs. " + samount);
                        } else {
                            amount.setText("Free");
                            textview2.setText("");
                            amount.setBackgroundResource(R.drawable.green_round);
                        }
                        textView.setText(Sname);
                        description.setText(sdecription);
                        Picasso.with(context).load(image).into(imageViews_logo);
                        break;
                    case "url":
                        msg = obj2.getString("msg");
                        String  surl = obj2.getString("a_url");
                        // This WebView only follows surl. Its client sends Play details links to the store
                        // app instead of loading them.
                        WebView webView = new WebView(this);
                        if (webView == null) {
                            Log.e("Web Error", "No webview to show");
                        }
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.setWebViewClient(new WebViewClient() {
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                boolean result = false;
                                // A market: link is handed to the Play Store app
                                if (Uri.parse(url).getScheme().equals("market")) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        // Open Google Play Store app
                                        startActivity(intent);
                                        result = true;
                                    } catch (ActivityNotFoundException e) {
                                        // Google Play Store app is not installed
                                        // Open URL in webview
                                        Toast.makeText(Special_app_detail.this, "Google Play app is not installed", Toast.LENGTH_LONG).show();

                                        result = false;
                                    }
                                } else {
                                    if ("play.google.com".equals(getDomainName(url)) && url.contains("details?")) {
                                        result = true;
                                        String split[] = url.split("details?");
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + split[1]));
                                        // Open Google Play Store app
                                        startActivity(intent);

                                    }
                                }
                                // Returning true stops the WebView from loading the link itself.
                                // Returning false lets it continue, including after a failed
                                // market: launch.
                                return result;
                            }
                        });
                        // Stores the offer as a "special" row with download, payout and payment
                        // status all "0", stamped with the C_date taken at the button press.
                        db.insertInstalledApps(id, package_names, "0", "0", "0", C_date, "special");
                        Toast.makeText(Special_app_detail.this, msg, Toast.LENGTH_LONG).show();
                        webView.loadUrl(surl);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns only the host part of url, or null when the URL has no host or fails to parse.
     */
    public static String getDomainName(String url) {
        String domain = null;
        try {
            URI uri = new URI(url);
            domain = uri.getHost();
            domain = domain != null && domain.startsWith("https://") ? domain.substring(8) : domain;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return domain;
    }
}
