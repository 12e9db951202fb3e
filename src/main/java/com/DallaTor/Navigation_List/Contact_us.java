/*
 * Sends a categorized message: the user picks a category from a spinner, types a message and
 * submits. On submit it reads the stored uid and token from shared preferences and posts them with
 * the category and text to Urls.S_Contact through AsyncReuse, with this activity as the response
 * handler. getData then clears the form and thanks the user, or shows the server's message. Any
 * toolbar action hides the keyboard and closes the screen.
 */
package com.DallaTor.Navigation_List;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.MySpinnerAdapter;
import com.DallaTor.Utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact_us extends ActionBarActivity implements GetResponse {
    SharedPreferences preferences = null;
    Spinner spinner;
    EditText message;
    Button submit;
    AsyncReuse requestServer;

    /**
     * Five fixed categories for the spinner; the trailing comma adds no sixth entry.
     */
    private String[] cate = {"Appreciation", "Complaint", "Feedback", "Query", "Others",};
    String stype, smessage, status, Smail, msg, token, type;
    private Toolbar toolbar;
    private LinearLayout linearLayout, layout;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.contct), getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        layout = (LinearLayout) findViewById(R.id.main_lay);
        layout.setVisibility(View.GONE);
        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Connectivity is checked once during onCreate; the submit listener reads
        // checkInternet.isConnected at click time.
        CheckInternet checkInternet = new CheckInternet();
        checkInternet.isNetworkAvailable(context, Contact_us.this);
        message = (EditText) findViewById(R.id.message);

        spinner = (Spinner) findViewById(R.id.spinner);
        submit = (Button) findViewById(R.id.submit);
        linearLayout = (LinearLayout) findViewById(R.id.contct);
        MySpinnerAdapter adapter_state = new MySpinnerAdapter(getApplicationContext(), R.layout.spinner_item, cate);
        spinner.setAdapter(adapter_state);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read on each click so the latest stored login is used; if nothing is stored, the
                // literal "empty" is sent as uid and token.
                preferences = getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
                String id = preferences.getString(Constants.ID, "empty");
                token = preferences.getString(Constants.token, "empty");
                // A new request is built on every click, even if validation or the connectivity
                // check then stops it from being executed.
                executeServerReq();

                // Hides the keyboard before validation, so it closes even when the empty-message
                // toast appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(linearLayout.getWindowToken(), 0);
                stype = spinner.getSelectedItem().toString().trim();
                smessage = message.getText().toString().trim();
                // When offline the screen closes instead of showing an error.
                if (checkInternet.isConnected) {
                    if (stype.equals("") || smessage.equals("")) {
                        Toast.makeText(Contact_us.this, "Please enter the message.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject jObject = new JSONObject();
                        try {

                            jObject.put("uid", id);
                            jObject.put("token", token);
                            jObject.put("type", stype);
                            jObject.put("message", smessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestServer.getObjectQ(jObject);
                        requestServer.execute();
                    }

                } else {
                    finish();
                }


            }
        });
    }


    private void executeServerReq() {
        requestServer = new AsyncReuse(Urls.S_Contact, true, this);
        requestServer.getResponse = this;


    }

    /**
     * Hides the keyboard first, using the form's window token, so it does not stay open after the
     * activity closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Hiding a keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(linearLayout.getWindowToken(), 0);

        finish();                                                       // Finishing a activity
        return super.onOptionsItemSelected(item);

    }


    /**
     * "status" is required; if it is missing the reply is dropped after printing the stack trace.
     * "msg" is optional through optString, which gives an empty string when it is absent.
     */
    @Override
    public Bitmap getData(String result){

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(result);
            status = jsonObject.getString("status");
            msg = jsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        if(status.equals("1")){
            try {
                // Reads "msg" again with getString, so a status "1" reply without msg throws here
                // and neither clears the form nor shows a toast.
                msg = jsonObject.getString("msg");
                message.setText("");
                // The category is read again when the reply arrives, so if the spinner changed
                // while the request was running, the thank-you text follows the new choice.
                stype = spinner.getSelectedItem().toString().trim();
                if (stype.equals("Feedback")){
                    Toast.makeText(Contact_us.this, "Thank you for your feedback.", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(Contact_us.this, "Thank you for contacting DallaTor, we will get back to you in short time.", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Any status other than "1" shows the server's msg, which may be empty.
            Toast.makeText(Contact_us.this, msg, Toast.LENGTH_LONG).show();
        }

        return null;
    }
}
