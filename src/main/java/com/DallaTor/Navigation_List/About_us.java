/*
 * Shows app information: the installed version name from PackageManager, plus a like button and
 * about and terms links that open Urls.S_FB_Like, Urls.S_About_us and Urls.S_Terms through
 * ACTION_VIEW intents. Every toolbar menu action, including the Up arrow, closes the activity.
 */
package com.DallaTor.Navigation_List;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.Urls;

public class About_us extends ActionBarActivity {

    TextView About, terms;
    ImageButton Like_btn;
    String ver;
    TextView version;

    Toolbar toolbar;
    LinearLayout layout;
    private Context context=this;

    private static final int FILTER_ID = 1;

    TextView Tool_tittle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.linerLayout), getApplicationContext());
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        layout=(LinearLayout) findViewById(R.id.main_lay);
        // The main_lay container is hidden as soon as the screen opens.
        layout.setVisibility(View.GONE);
        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        version = (TextView) findViewById(R.id.version);
        PackageManager manager = context.getPackageManager();
        // If the package lookup fails, the stack trace is printed and the version label keeps its
        // layout text.
        try {
            ver = manager.getPackageInfo(context.getPackageName(),0).versionName;
            Log.e("Show",ver);
            version.setText("VERSION : "+ver);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Like_btn = (ImageButton) findViewById(R.id.like);
        Like_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a URI hands the address to whatever app the system picks to
                // view it.
                Intent lk = new Intent(Intent.ACTION_VIEW);
                lk.setData(Uri.parse(Urls.S_FB_Like));
                startActivity(lk);
            }
        });


        About = (TextView) findViewById(R.id.about);
        terms = (TextView) findViewById(R.id.term);

        About.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(Urls.S_About_us));
                startActivity(in);
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Urls.S_Terms));
                startActivity(i);
            }
        });
    }

    /**
     * It does not check which item was chosen: any menu item, including the Up arrow enabled
     * above, finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();
        return super.onOptionsItemSelected(item);
    }
}
