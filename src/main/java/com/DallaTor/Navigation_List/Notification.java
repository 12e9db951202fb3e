/*
 * Shows the user's notifications in a list, fetched from the notification-list endpoint with the
 * id and token stored in shared preferences. onCreate sends a first request when the network check
 * passes, and a pull-to-refresh sends another. Both go through AsyncReuse, which hands the reply
 * to getData. getData builds the adapter over Allitem on the first successful reply and appends
 * into that same list afterwards, so the rows and Allitem stay in step. Tapping a row opens
 * NotificationView with that row's message, id and date.
 */
package com.DallaTor.Navigation_List;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DallaTor.Adaptor.CustomAdapter;
import com.DallaTor.Adaptor.Itemlist;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.MainActivity;
import com.DallaTor.Navigation_List.History.NotificationView;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetResponse so that AsyncReuse can deliver each server reply to getData.
 */
public class Notification extends ActionBarActivity implements GetResponse {

    CustomAdapter adapter;
    public ArrayList<Itemlist> Allitem;  /*Array List to add all fetch data of Items*/

    Itemlist itemlist;
    int emailIcon = R.drawable.e_mail;

    LinearLayout layout;
    AsyncReuse requestServer;
    CheckInternet checkInternet;


    ListView listView;
    TextView Tool_tittle;
    Toolbar toolbar;

    String message, date, status, notificationId;
    TextView textView;

    String uid, token;
        SharedPreferences preferences;
        SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Running count of parsed notifications; addItemsToList adds each batch size to it and a
     * refresh does not reset it.
     */
    int limit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.main), getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        layout=(LinearLayout)findViewById(R.id.main_lay);
        // The main_lay container starts hidden, and nothing in this class shows it again.
        layout.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textView=(TextView)findViewById(R.id.notificationtext);
        // This text stays visible until addItemsToList parses at least one notification and hides
        // it.
        textView.setText("No Notification");

        preferences = this.getSharedPreferences(Constants.Preference, MODE_PRIVATE);
        // Both values fall back to the literal "empty" when not stored, and are sent as they are
        // in every request.
        token = preferences.getString(Constants.token, "empty");
        uid = preferences.getString(Constants.ID, "empty");

        swipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange,R.color.green,
                R.color.blue);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // requestServer is replaced before every refresh: this version passes false to
                // AsyncReuse and stops the spinner when the request completes.
                executeServerReqlimit();
                // The adapter holds this same list. Clearing it lets the refresh response refill
                // the rows through the adapter's append branch in getData; the list is told at
                // once, in case no such response comes.
                Allitem.clear();
                adapter.notifyDataSetChanged();
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("id", uid);
                    jObject.put("token", token);
                    // getObjectQ hands over the request body before execute starts the request;
                    // the reply arrives in getData.
                    requestServer.getObjectQ(jObject);
                    requestServer.execute();
                } catch (NullPointerException | JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        checkInternet = new CheckInternet();
        // isNetworkAvailable sets isConnected, read just below; when it is false no first request
        // is sent and the list stays empty.
        checkInternet.isNetworkAvailable(this, this);

        listView = (ListView) findViewById(R.id.notification);
        if (checkInternet.isConnected) {
            executeServer();
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("id", uid);
                jObject.put("token", token);
                requestServer.getObjectQ(jObject);
                requestServer.execute();
            } catch (NullPointerException | JSONException e) {
                e.printStackTrace();
            }
        }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position indexes Allitem directly, which matches the rows because the
                    // adapter is built over this same list.
                    Itemlist data = Allitem.get(position);

                    Intent intent = new Intent(Notification.this, NotificationView.class);
                    intent.putExtra("message", data.getText1());
                    intent.putExtra("id", String.valueOf(data.getId()));
                    intent.putExtra("date", String.valueOf(data.getText2()));
                    startActivity(intent);
                }
            });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only when the list sits fully at the top, with the
                // first row at position 0 and its top edge at 0. With no rows laid out, enable
                // stays false.
                boolean enable = false;
                if(listView != null && listView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });

    }


    /**
     * Sets up the refresh request with the flag false and a completion listener that clears the
     * refreshing spinner.
     */
    private void executeServerReqlimit() {
        requestServer = new AsyncReuse(Urls.S_NotificationList, false, this);
        requestServer.getResponse = this;
        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean isCompleted) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Sets up the first-load request with the flag true and no completion listener.
     */
    private void executeServer() {
        requestServer = new AsyncReuse(Urls.S_NotificationList, true, this);
        requestServer.getResponse = this;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the Up arrow included, starts MainActivity and closes this screen.
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Bitmap getData(String objects) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(objects);
            // A reply whose status is not "1" leaves the list untouched; a parse failure is only
            // logged.
            if(jsonObject.getString("status").equals("1"))
            {


                // The notification value is read as a string and then parsed again as an array.
                JSONArray new_array = new JSONArray(jsonObject.getString("notification"));

                // A missing adapter marks the first successful reply, so the list and adapter are
                // created here. Later replies, such as one after a refresh cleared Allitem, append
                // into the same list and only notify.
                if (listView.getAdapter() == null) {
                    Allitem = new ArrayList<>();
                    addItemsToList(new_array);       /*Function to Store data in array obtained from Json_Array Response from web server*/
                    adapter = new CustomAdapter(this, Allitem, R.layout.notification_layout);  //Fill all data in Array given above and then calling custom adapter to fetch data from custom adapter
                    listView.setAdapter(adapter);
                }



                else {
                    addItemsToList(new_array);       /*Function to Store data in array obtained from Json_Array Response from web server*/
                    adapter.notifyDataSetChanged();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns null every time; the reply is used only for its effect on the list.
        return null;
    }

    /**
     * Appends one Itemlist per JSON entry to Allitem, in the reply's order. For example, a reply
     * with three entries whose n_id values are 5, 6 and 7 adds three rows and raises limit by 3.
     */
    private void addItemsToList(JSONArray new_array) {
        try {
            // throws on an empty array, so nothing is added then
            new_array.getJSONObject(0);
            // limit grows by the whole batch size before any entry is parsed, even if a later
            // entry fails.
            limit = limit +new_array.length();
            for (int ar = 0; ar < new_array.length(); ar++) {
                itemlist = new Itemlist();
                JSONObject object = new_array.getJSONObject(ar);

                message = object.getString("notification");
                date = object.getString("datetime");

                status = object.getString("status");
                notificationId = object.getString("n_id");


                    // Any parsed entry hides the "No Notification" text, and nothing in this class
                    // shows it again.
                    textView.setVisibility(View.GONE);



                itemlist.setText1(message);


                // n_id must be an integer string. Otherwise parseInt throws, the catch below ends
                // the loop, and rows added before it stay in the list.
                itemlist.setId(Integer.parseInt(notificationId));

                itemlist.setText2(date);
                // Only a status of exactly "1" marks the row as read.
                itemlist.setReadflag(status.equals("1"));
                // These three values are the same for every notification row.
                itemlist.setPayout_type("money");
                itemlist.setReqType("notification");
                itemlist.setType("offer");

                Allitem.add(itemlist);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
