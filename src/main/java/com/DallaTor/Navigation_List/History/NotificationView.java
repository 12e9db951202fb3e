/*
 * Shows one notification's message and date, both taken from the launching intent. If a network
 * check reports a connection, it also sends the user id, token and notification id to the server
 * to mark it as read. The reply comes back through getData, which ignores it. The request object
 * is built by executeServer and filled in onCreate, so executeServer has to run first.
 */
package com.DallaTor.Navigation_List.History;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationView extends ActionBarActivity implements GetResponse {
Toolbar toolbar;
TextView Tool_text,message,date;
LinearLayout layout;
Button button;
String uid,token,id;
SharedPreferences preferences;
CheckInternet checkInternet;
AsyncReuse requestServer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getintent);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.main), getApplicationContext());
        toolbar=(Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        layout=(LinearLayout) findViewById(R.id.main_lay);
        // The main_lay container starts hidden, and nothing in this class makes it visible again.
        layout.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        checkInternet=new CheckInternet();
        // This must run before isConnected is read below, so the read request depends on this
        // check.
        checkInternet.isNetworkAvailable(this, this);
        preferences = getSharedPreferences(Constants.Preference, MODE_PRIVATE);
        // If no token has been stored, the literal fallback "empty" is sent to the server
        // unchanged; the same goes for uid.
        token=preferences.getString(Constants.token,"empty");
        uid=preferences.getString(Constants.ID,"empty");
        id=getIntent().getStringExtra("id");
        if(checkInternet.isConnected)
        {
            // This creates requestServer; without this call getObjectQ below would hit a null
            // reference, and the catch would swallow it.
            executeServer();
            try
            {
                JSONObject jObject = new JSONObject();

                jObject.put("uid",uid);
                jObject.put("token",token);
                // "nid" carries the id extra from the intent; if that extra is absent it is null,
                // and JSONObject.put with a null value leaves the key out.
                jObject.put("nid", id);
                requestServer.getObjectQ(jObject);
                requestServer.execute();

            }
            catch (NullPointerException e){e.printStackTrace();}
            catch (JSONException e) {e.printStackTrace();}

        }


        message=(TextView) findViewById(R.id.get);
        date=(TextView) findViewById(R.id.datenoti);
        // The text comes only from intent extras, so it shows whether or not the read request was
        // sent.
        message.setText(getIntent().getStringExtra("message"));
        date.setText(getIntent().getStringExtra("date"));

    }

    private void executeServer() {

        // Each call builds a new request object with this activity as the response listener.
        requestServer=new AsyncReuse(Urls.S_NotificationRead,true,this);
        requestServer.getResponse=this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Bitmap getData(String objects) {
        // The server's reply is ignored.
        return null;
    }
}
