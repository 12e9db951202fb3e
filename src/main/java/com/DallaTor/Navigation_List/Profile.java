/*
 * Shows and edits the user's profile. onCreate fills the fields from shared preferences, and Save
 * posts the edited values to the profile-update endpoint through AsyncReuse, whose reply comes
 * back through getData. getData copies the reply into the fields. When the reply type is "upd", it
 * also stores the new values in preferences and closes the screen. Once a gender of Male or Female
 * is known, from preferences or from a reply, the radio group is hidden and a read-only text field
 * shows that gender instead.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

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

public class Profile extends ActionBarActivity implements GetResponse {

    EditText username, uemail, uphone, ustate, ucity,etgnder;
    /**
     * gender is set by the Save click and later written to preferences by getData; the other
     * strings hold values read from the latest reply.
     */
    String name, email, phone, token, status, gender, id, type, ugender;
    Button button;
    AsyncReuse requestServer;
    String msg;
    SharedPreferences preferences = null;
    Context context = this;
    private Toolbar toolbar;
    RadioGroup radioGroup;
    RadioButton radioButton;
    RadioButton male, female;
    LinearLayout layout;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.loginss), getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        preferences = this.getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);

        layout = (LinearLayout) findViewById(R.id.main_lay);
        // main_lay starts hidden, and nothing in this class shows it.
        layout.setVisibility(View.GONE);

        linearLayout = (LinearLayout) findViewById(R.id.loginss);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        username = (EditText) findViewById(R.id.name);
        // Each field falls back to the literal "empty" when its key is not stored.
        username.setText(preferences.getString(Constants.name, "empty"));
        uphone = (EditText) findViewById(R.id.phone);
        uphone.setText(preferences.getString(Constants.phone, "empty"));
        uemail = (EditText) findViewById(R.id.Email);
        uemail.setText(preferences.getString(Constants.email, "empty"));
        ustate = (EditText) findViewById(R.id.state);
        ustate.setText(preferences.getString(Constants.state, "empty"));
        ucity = (EditText) findViewById(R.id.city);
        ucity.setText(preferences.getString(Constants.city, "empty"));
        ugender = preferences.getString(Constants.gender, "empty");
       etgnder = (EditText) findViewById(R.id.et_gndr);
        etgnder.setVisibility(View.GONE);
        // Only the exact strings "Male" and "Female" lock the gender. Any other stored value,
        // "empty" included, keeps the locked field hidden and leaves the radio group to choose
        // from.
        if(ugender.equals("Male"))
        {
            etgnder.setText("Male");
            etgnder.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            // Removing focusability and the key listener makes the field read-only.
            etgnder.setFocusable(false);
            etgnder.setKeyListener(null);
        }
        else if(ugender.equals("Female"))
        {
            etgnder.setText("Female");
            etgnder.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            etgnder.setFocusable(false);
            etgnder.setKeyListener(null);
        }
        id = preferences.getString(Constants.ID, "empty");
        token = preferences.getString(Constants.token, "empty");

        button = (Button) findViewById(R.id.save);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckInternet checkInternet = new CheckInternet();
                // isNetworkAvailable fills isConnected, which decides below whether anything is
                // sent.
                checkInternet.isNetworkAvailable(context, Profile.this);
                // Each field is trimmed before sending; the phone field is shown but never sent.
                String name = username.getText().toString().trim();
                String city = ucity.getText().toString().trim();
                String state = ustate.getText().toString().trim();
                String email = uemail.getText().toString().trim();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the request is made.
                imm.hideSoftInputFromWindow(linearLayout.getWindowToken(), 0);
                int selectedId;
                // The radio group is read while it is shown and a button is checked. Otherwise
                // the text of etgnder is taken: the locked gender, or blank.
                if (radioGroup.getVisibility() == View.VISIBLE && radioGroup.getCheckedRadioButtonId() != -1) {
                    selectedId = radioGroup.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(selectedId);
                    gender = radioButton.getText().toString().trim();
                } else {

                    gender = etgnder.getText().toString().trim();
                }
                // Without a connection the click does nothing further.
                if (checkInternet.isConnected) {
                    // A new request object is built for every save.
                    executeServerReqRes();
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("uid", id);
                        jObject.put("token", token);
                        jObject.put("name", name);
                        jObject.put("city", city);
                        jObject.put("state", state);
                        jObject.put("gender", gender);
                        jObject.put("email", email);

                    } catch (JSONException e) {
                        // A failed put is only logged, and the partly filled object is still sent.
                        e.printStackTrace();
                    }
                    requestServer.getObjectQ(jObject);
                    requestServer.execute();


                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void executeServerReqRes() {
        requestServer = new AsyncReuse(Urls.S_updateprofile, true, this);
        requestServer.getResponse = this;
    }

    @Override
    public Bitmap getData(String objects) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(objects);
            // Every key read here must be present. A missing one throws, skips everything after
            // it, including the preference save, and is only logged.
            status = jsonObject.getString("status");
            type = jsonObject.getString("type");
            name = jsonObject.getString("name");
            username.setText(name);
            email = jsonObject.getString("email");
            uemail.setText(email);
            phone = jsonObject.getString("phone");
            ustate.setText(jsonObject.getString("state"));
            ucity.setText(jsonObject.getString("city"));
            uphone.setText(phone);
            // This is the same lock as in onCreate, driven by the gender the server returns.
            if(jsonObject.getString("gender").equals("Male"))
            {
                etgnder.setText("Male");
                etgnder.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.GONE);
                etgnder.setFocusable(false);
                etgnder.setKeyListener(null);
            }
            else if(jsonObject.getString("gender").equals("Female"))
            {
                etgnder.setText("Female");
                etgnder.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.GONE);
                etgnder.setFocusable(false);
                etgnder.setKeyListener(null);
            }


            // A "profile" reply only refreshes the fields, while an "upd" reply also saves them
            // and closes the screen.
            if (type.equals("profile")) {

            } else if (type.equals("upd")) {

                // Each value is committed in its own separate edit.
                preferences.edit().putString(Constants.name, name).commit();
                preferences.edit().putString(Constants.email, email).commit();

                // gender comes from the last Save click, not from the reply. State and city are
                // read back from the fields the reply has just filled.
                preferences.edit().putString(Constants.gender, gender).commit();
                preferences.edit().putString(Constants.state, ustate.getText().toString()).commit();
                preferences.edit().putString(Constants.city, ucity.getText().toString()).commit();
                Toast.makeText(this, "Profile updated successfully", Toast.LENGTH_LONG).show();
                finish();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns null; the reply is used only for its effects on the fields and
        // preferences.
        return null;
    }
}
