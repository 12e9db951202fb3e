/*
 * Runs a mobile recharge screen that checks a stored wallet balance and talks to the server
 * through one reusable request slot. Four kinds of request share that slot: the amount list loaded
 * on start, the operator list opened by tapping the operator label, the operator lookup fired by a
 * typed or picked number, and the recharge itself. Each is set up by one of the execute methods,
 * given a JSON body with uid and token, and then run. Every reply comes back through getData,
 * which picks its parsing branch from the shared textviewClick value as it stands when the reply
 * arrives, not when the request was sent.
 */
package com.DallaTor.Navigation_List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.DallaTor.Dashboard.Recharge_detail;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.CustomTypefaceSpan;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.MySpinnerAdapter;
import com.DallaTor.Utils.Urls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the GetResponse receiver for its own requests, so each AsyncReuse it creates hands its
 * reply text back to getData on this activity.
 */
public class  Recharge_Activity extends ActionBarActivity implements GetResponse {

    Toolbar toolbar;
     /**
      * Request code for the contacts picker; onActivityResult matches it to know the result is a
      * picked contact.
      */
     final int PICK =1;
    Button recharge;
    RadioButton radioButton;
    RadioGroup radioGroup;
    EditText Phone_no;
    ImageView mBtnContacts;
    Spinner amount;
    TextView title,spinner;
    String error,token,uid,msg,wallet,R_type;
    MySpinnerAdapter adapter_state;
    AsyncReuse requestServer;
    CheckInternet checkInternet;
    private View view;
    private ImageButton search;
    private LinearLayout layout;
    LinearLayout linearLayout;
    Dialog dialog;
    String[] rechrge_amount = {
            "Select the amount",
            "Rs.20",
            "Rs.30",
            "Rs.50",
            "Rs.100"
    };
    String operatorname;


    SharedPreferences preferences=null;
    /**
     * Selects how getData parses the next reply: 0 amount list, 1 operator list, 2 operator lookup
     * for a number, 3 recharge result. It must be set before execute is called, and a later
     * request changes how an earlier, still pending reply is read.
     */
    int textviewClick=0;
    String selectedNumb;
    String selectedNumber;

    private JSONArray jsonArray;
    /**
     * Holds the items for whichever list getData last built; strs is created in the amount branch
     * but not filled.
     */
    ArrayList<String> str, strs;

    Context context=this;

    /**
     * Filled from the recharge reply and passed on to the detail screen.
     */
    String operator, phone, status, transid, orderid, time, amont, type;
    /**
     * Field rather than local, because the contact chooser's anonymous listener uses it as its
     * loop counter.
     */
    int i;
    String nom;
    int pos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_activity);

        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.rechrge), getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);


        // The same field is reused to hide two separate layouts; only the second stays referenced
        // afterwards.
        layout = (LinearLayout) findViewById(R.id.lay);
        layout.setVisibility(View.GONE);

        layout = (LinearLayout) findViewById(R.id.lay1);
        layout.setVisibility(View.GONE);

        search = (ImageButton) findViewById(R.id.searchicon);
        search.setVisibility(View.GONE);

        linearLayout = (LinearLayout) findViewById(R.id.rechrge);

        title = (TextView) findViewById(R.id.titletool);
        title.setVisibility(View.VISIBLE);
        title.setText("Recharge");
         TextView balance= (TextView)findViewById(R.id.balance);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        checkInternet = new CheckInternet();
        // Called before the isConnected flag is read, both here and in the listeners.
        checkInternet.isNetworkAvailable(context, this);

        preferences = getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
        // Missing preferences fall back to the text "empty"; for the wallet this later fails
        // integer parsing, so the balance counts as 0 and any real amount is refused as
        // insufficient.
        token = preferences.getString(Constants.token, "empty");
        uid = preferences.getString(Constants.ID, "empty");
        wallet=preferences.getString(Constants.wallet,"empty");
        balance.setText(wallet);

        mBtnContacts = (ImageView) findViewById(R.id.xBtnContacts);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        amount = (Spinner) findViewById(R.id.amt);





        // With no button checked the id is -1 and radioButton is null until the user picks one.
        int selected = radioGroup.getCheckedRadioButtonId();
        radioButton = (RadioButton) findViewById(selected);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {


                radioButton = (RadioButton) findViewById(checkId);


                // Only the labels PREPAID and POSTPAID change the button text; any other label
                // leaves it as it was.
                if(radioButton.getText().toString().equals("PREPAID"))
                {
                    recharge.setText("RECHARGE NOW");

                }
                else  if(radioButton.getText().toString().equals("POSTPAID"))
                {
                    recharge.setText("PAY NOW");

                }

            }
        });

        // The amount list request uses mode 0, so its reply fills the amount spinner rather than a
        // dialog.
        if (checkInternet.isConnected) {

            executeAmount();
            JSONObject jObject = new JSONObject();
            try {
                textviewClick = 0;
                jObject.put("uid", uid);
                jObject.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestServer.getObjectQ(jObject);
            requestServer.execute();
        }


        spinner = (TextView) findViewById(R.id.Select_operator);


        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the reply as an operator list, and sends the current PREPAID or POSTPAID
                // label as the type so the server can return the matching operators.
                textviewClick = 1;
                R_type = radioButton.getText().toString().trim();
                if (checkInternet.isConnected) {
                    executeoperator();
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("uid", uid);
                        jObject.put("token", token);
                        jObject.put("type", R_type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestServer.getObjectQ(jObject);
                    requestServer.execute();
                }

            }
        });


        recharge = (Button) findViewById(R.id.recharge_btn);

        recharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Mode 3 makes getData open the detail screen with the recharge result.
                textviewClick=3;


                // The spinner has items only after the amount list reply has been received; before
                // that the amount reads "null", which fails parsing like the placeholder.
                String R_amounnt = String.valueOf(amount.getSelectedItem()).trim();

                // Turns an entry such as "Rs.50" into "50" so it can be parsed as an integer.
                R_amounnt=R_amounnt.replace("Rs.","");
                int rechrge=0,mywallet=0;

                // The amount is parsed first; if it fails, the wallet is not parsed and both stay
                // 0. Example: the placeholder gives 0 and 0, the balance check passes, and the
                // later amount test refuses it with the fields message.
                try {
                    rechrge = Integer.parseInt(R_amounnt.trim());
                    mywallet=Integer.parseInt(wallet);

                } catch (NumberFormatException nfe) {
                    System.out.println("Could not parse " + nfe);
                }

                // Example: wallet "40" and amount "Rs.50" give 40 < 50, so the form is reset
                // instead of sending.
                if(mywallet<rechrge)
                {
                    Phone_no.setText("");
                    // Setting the adapter again puts the spinner back on its first, placeholder
                    // entry.
                    amount.setAdapter(adapter_state);
                    spinner.setText("");
                    Toast.makeText(Recharge_Activity.this,"Insufficent Balance", Toast.LENGTH_LONG).show();

                }

                else {

                    // Guards the case where no radio button was ever checked and radioButton is
                    // still null.
                    try {
                        R_type = radioButton.getText().toString().trim();

                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    }


                    String R_number = Phone_no.getText().toString().trim();
                    String R_operator = spinner.getText().toString().trim();



                    // The number must be exactly 10 characters after trimming, which is why
                    // contact numbers are stripped of the prefix and leading zero above. An amount
                    // left at 0 (the placeholder) is refused too.
                    if ((R_number.length()==10) && !R_type.isEmpty() && rechrge > 0) {


                        // Nothing is sent and no message is shown when there is no connection.
                        if (checkInternet.isConnected) {
                            executeServerReqrecharge();
                            InputMethodManager imm = (InputMethodManager)getSystemService(
                                    INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(linearLayout.getWindowToken(), 0);


                            // The amount goes out as the stripped text, for example "50", not the
                            // parsed integer.
                            JSONObject jObject = new JSONObject();
                            try {
                                jObject.put("type", R_type);
                                jObject.put("amount", R_amounnt);
                                jObject.put("operator", R_operator);
                                jObject.put("uid", uid);
                                jObject.put("token", token);
                                jObject.put("mobile", R_number);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            requestServer.getObjectQ(jObject);
                            requestServer.execute();

                        }

                    }
                    else {
                        Toast.makeText(Recharge_Activity.this, "Enter the require fields", Toast.LENGTH_LONG).show();

                    }

                }

            }
        });



        Phone_no = (EditText) findViewById(R.id.phone_no);

        Phone_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A lookup fires only when the length becomes exactly 4, so the first four digits
                // are used to find the operator; typing further digits does not repeat it.
                if (s.length() == 4)
                {



                    if (checkInternet.isConnected)
                    {
                        executeServerReq();
                        textviewClick = 2;
                        JSONObject jObject = new JSONObject();
                        try {
                            jObject.put("mobile", s);
                            jObject.put("uid", uid);
                            jObject.put("token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestServer.getObjectQ(jObject);
                        requestServer.execute();
                    }

                }

                else if(s.length()==0)
                {
                    // Clearing the number also clears the operator found for it.
                    spinner.setText("");

                }

            }
        });


        mBtnContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the system contact list; the chosen contact comes back to onActivityResult
                // with request code PICK.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK);

            }
        });





    }





    /**
     * Each execute method replaces requestServer with a new AsyncReuse for one URL and registers
     * this activity as its receiver; the caller then passes the body with getObjectQ and calls
     * execute.
     */
    private void executeAmount() {
         requestServer = new AsyncReuse(Urls.S_Recharge_amount, true, this);
        requestServer.getResponse = this;

    }

    private void executeoperator() {
         requestServer = new AsyncReuse(Urls.S_operatorList, true, this);
        requestServer.getResponse = this;

    }
    private void executeServerReqrecharge() {
         requestServer = new AsyncReuse(Urls.S_recharge, true, this);
        requestServer.getResponse = this;

    }
    /**
     * The only setup that passes false as the second argument, used for the operator lookup by
     * number.
     */
    private void executeServerReq() {
        requestServer = new AsyncReuse(Urls.S_recharge_operator, false, this);
        requestServer.getResponse = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, hides the keyboard and closes the
        // screen.
        InputMethodManager imm = (InputMethodManager)getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(linearLayout.getWindowToken(), 0);
        finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public   void onActivityResult( int requestCode,  int resultCode,  Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This local object shadows the field, so connectivity is checked again when the picker
        // returns and the chooser listener reads this new result.
        CheckInternet checkInternet = new CheckInternet();
        checkInternet.isNetworkAvailable(this, this);


        switch (requestCode)
        {
            case PICK:
                // A cancelled picker returns no data, and the number stays as it was.
                if (data == null) break;
                Cursor cursor = null;
                String   phoneNumber = "";
                List<String> allNumbers = new ArrayList<String>();

                try
                {
                    // The last path segment of the returned contact URI is the contact id, used to
                    // fetch every phone row for that contact.
                    Uri result = data.getData();
                    String id = result.getLastPathSegment();
                    cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { id }, null);
                    // Phone.DATA holds the number text of each row.
                    int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
                    if (cursor.moveToFirst())
                    {
                        while (cursor.isAfterLast() == false)
                        {
                            phoneNumber = cursor.getString(phoneIdx);
                            allNumbers.add(phoneNumber);
                            cursor.moveToNext();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs even when the query throws, so the cursor is closed and the chooser or
                    // single-number path still runs with whatever numbers were read.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // A contact with several numbers gets a chooser built from this array.
                    final CharSequence[] items = allNumbers.toArray(new String[allNumbers.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Choose a number");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {


                            // Sets the field to each number in turn, ending on the last; the
                            // chosen number then overwrites it below.
                            for (i = 0; i < allNumbers.size(); i++) {
                              Phone_no.setText(allNumbers.get(i));

                            }
                            selectedNumber = items[item].toString();


                            // Normalises the choice to a bare 10-digit form. Example: "+91
                            // 98765-43210" becomes "9876543210".
                            selectedNumber=selectedNumber.replace("-", "");
                            selectedNumber = selectedNumber.replace(" ", "");
                            selectedNumber = selectedNumber.replace("+91", "");
                            char ch = selectedNumber.charAt(0);
                            boolean startsWithZero = selectedNumber.startsWith("0");
                            // Only the first "0" is removed, so "09876543210" becomes
                            // "9876543210".
                            if (startsWithZero) {
                                selectedNumber = selectedNumber.replaceFirst("0", "");
                               Phone_no.setText(selectedNumber);
                            }

                            Phone_no.setText(selectedNumber);


                            // The picked number is looked up like a typed one, with mode 2 so the
                            // reply fills the operator label.
                            if (checkInternet.isConnected) {
                                executeServerReq();
                                textviewClick = 2;
                                JSONObject jObject = new JSONObject();
                                try {
                                    jObject.put("uid", uid);
                                    jObject.put("mobile", selectedNumber);
                                    jObject.put("token", token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                requestServer.getObjectQ(jObject);
                                requestServer.execute();
                            }

                        }
                    });
                    AlertDialog alert = builder.create();


                    {


                        // One number skips the chooser; with none, phoneNumber is still "" and an
                        // empty number is set and looked up.
                        if (allNumbers.size() > 1) {
                            alert.show();

                        }
                        else {

                            // Same normalisation as the chooser path, applied to the only number
                            // read.
                            selectedNumber = phoneNumber;
                            selectedNumber=selectedNumber.replace("-", "");
                            selectedNumber = selectedNumber.replace(" ", "");
                            selectedNumber = selectedNumber.replace("+91", "");
                            boolean startsWithZero = selectedNumber.startsWith("0");
                            if (startsWithZero) {
                                selectedNumber = selectedNumber.replaceFirst("0", "");
                                Phone_no.setText(selectedNumber);
                            }


                            Phone_no.setText(selectedNumber);

                            if (checkInternet.isConnected) {
                                executeServerReq();
                                textviewClick = 2;
                                JSONObject jObject = new JSONObject();
                                try {
                                    jObject.put("uid", uid);
                                    jObject.put("mobile", selectedNumber);
                                    jObject.put("token", token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                requestServer.getObjectQ(jObject);
                                requestServer.execute();
                            }
                        }
                    }
                // Tests the raw last number read, before normalisation; with several numbers this
                // runs before the user has chosen. Example: a contact whose only number is "12345"
                // leaves the field empty.
                if (phoneNumber.length()<10) {

                        Phone_no.setText("");

                    }
                }
                break;

        }

    }



    /**
     * Handles every reply by the current textviewClick value; a reply that is not valid JSON, or
     * lacks the expected key, is printed and leaves the screen unchanged. The return value is
     * always null.
     */
    @Override
    public Bitmap getData(String objects) {
        try {
            JSONObject jsonObject = new JSONObject(objects);
            // Operator list: the "operator" value holds a JSON array in text form, which is parsed
            // again into a list of names.
            if (textviewClick == 1) {

                str = new ArrayList<String>();
                jsonArray = new JSONArray(jsonObject.getString("operator"));
                for (int ar = 0; ar < jsonArray.length(); ar++) {
                    str.add(jsonArray.getString(ar));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);


                // Loads a font from the app's assets to style the dialog title.
                Typeface font = Typeface.createFromAsset(getAssets(), "ITCAvantGardeStd-Bk.otf");

                SpannableStringBuilder SS = new SpannableStringBuilder("Select Operator");

                // 15 is the length of "Select Operator", so the span covers the whole title.
                SS.setSpan(new CustomTypefaceSpan("", font), 0, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


                builder.setTitle(SS);

                final ListView lists = new ListView(this);


                final MySpinnerAdapter arrayAdapter = new MySpinnerAdapter(getApplicationContext(), R.layout.spinner_item, str);

                // The list shown in the dialog uses the listview_lay item layout.
                lists.setAdapter(new MySpinnerAdapter(this, R.layout.listview_lay, str));


                // The dialog field is assigned below, before any item can be clicked. Choosing an
                // operator writes its name to the operator label and closes the dialog.
                lists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (dialog.isShowing()) {

                            operatorname = lists.getItemAtPosition(position).toString();
                            spinner.setText(operatorname);

                            dialog.dismiss();


                        }
                    }
                });

                builder.setView(lists);

                dialog = builder.create();

                dialog.show();




            } else if ((textviewClick == 2)) {
                // Operator lookup: the single "operator" string goes straight into the operator
                // label.
                operator = jsonObject.getString("operator");
                spinner.setText(operator);

            }

            else if((textviewClick==3))
            {
                // Recharge result: all eight keys must be present, or a JSONException stops the
                // detail screen from opening.
                operator = jsonObject.getString("operator");
                phone= jsonObject.getString("phone");
                status= jsonObject.getString("status");
                transid= jsonObject.getString("transid");
                orderid=jsonObject.getString("orderid");
                time= jsonObject.getString("time");
                amont= jsonObject.getString("amount");
                type=jsonObject.getString("type");

                Intent intent = new Intent(Recharge_Activity.this, Recharge_detail.class);

                intent.putExtra("status", status);
                intent.putExtra("operator", operator);
                intent.putExtra("transid", transid);
                intent.putExtra("orderid", orderid);
                intent.putExtra("time", time);
                intent.putExtra("amount", amont);
                intent.putExtra("type",type);
                intent.putExtra("phone",phone);

                startActivity(intent);

            }

            else if((textviewClick==0))
            {

                str = new ArrayList<String>();
                strs = new ArrayList<String>();
                // Amount list: the "data" value holds a JSON array in text form, such as entries
                // like "Rs.50" that the recharge click strips and parses.
                jsonArray = new JSONArray(jsonObject.getString("data"));
                // The first entry is a placeholder; it fails integer parsing on recharge, so the
                // amount counts as 0 and is refused.
                str.add("select amount");
                for (int ar = 0; ar < jsonArray.length(); ar++) {
                    str.add(jsonArray.getString(ar));
                }




                // Kept in a field so the insufficient-balance path can reset the spinner by
                // setting this adapter again.
                adapter_state = new MySpinnerAdapter(this, R.layout.spinner_item, str);
                amount.setAdapter(adapter_state);




            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return null;
    }
}
