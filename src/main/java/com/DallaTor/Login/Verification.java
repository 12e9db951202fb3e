/*
 * Runs the phone-verification screen: it takes the mobile number, uid, token and related values
 * from the launching intent, fills a 60-second progress bar, and lets the user submit a code
 * (confirm) or ask for a new one (resend). Each button click builds a new AsyncReuse request for
 * its own URL with this activity as the GetResponse, so both kinds of reply arrive in getData. A
 * receiver for the "sms_code" broadcast fills in the code and triggers confirm. A successful reply
 * saves the user's profile to shared preferences and opens MainActivity.
 */
package com.DallaTor.Login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.MainActivity;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class Verification extends Activity implements GetResponse {
    private SharedPreferences preferences;
    /**
     * id and token come from the intent extras and go out with every request; id is overwritten
     * with the server's "uid" on a successful reply.
     */
    String id, status, referal, newString, token, uid, active, type, msg, otp;
    TextView mob, code, textview;
    Bundle extras;
    Button start, resend, contact, confirm;
    private String name, email;
    /**
     * Replaced by executeServerReq or executeServerReqResend on every click, just before
     * getObjectQ and execute are called on it.
     */
    AsyncReuse requestServer;

    int types;
    Context context = this;
    Handler handler = new Handler();
    String Device_id;
    private ProgressBar progress;
    /**
     * i counts timer ticks and drives the bar; total is 60,000 ms, so the bar's max is total /
     * 1000 = 60 and each one-second tick moves it one step.
     */
    private int i = 0;
    int total = 60 * 1000;
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verification);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.main), getApplicationContext());

        progress = (ProgressBar) findViewById(R.id.progress);

        progress.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
        progress.setProgress(i);
        progress.setMax(total / 1000);

        // Ticks every 1000 ms for total ms; onFinish is empty, so the bar simply stops where it
        // is, and an incoming SMS code cancels it early.
        mCountDownTimer = new CountDownTimer(total, 1000) {
            // onTick is called every second

            @Override

            public void onTick(long leftTimeInMilliseconds) {

                Log.v("Log_tag", "Tick of Progress" + i + leftTimeInMilliseconds);

                i++;

                progress.setProgress(i);

            }

            @Override

            public void onFinish() {

            }
        };

        mCountDownTimer.start();

        CheckInternet checkInternet = new CheckInternet();
        // Connectivity is checked once here; the click listeners read checkInternet.isConnected
        // instead of checking again.
        checkInternet.isNetworkAvailable(this, this);

        // ANDROID_ID, sent as "did" with the confirm request.
        Device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        preferences = getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);

        mob = (TextView) findViewById(R.id.number);
        start = (Button) findViewById(R.id.start);
        resend = (Button) findViewById(R.id.resend);
        contact = (Button) findViewById(R.id.contact);
        confirm = (Button) findViewById(R.id.confirm);
        code = (TextView) findViewById(R.id.code);
        textview = (TextView) findViewById(R.id.texsst);
        preferences = getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);

        // With no extras every field stays null; org.json's put with a null value drops the key,
        // so requests would go out without uid or token.
        extras = getIntent().getExtras();
        if (extras == null) {
            newString = null;
        } else {
            newString = extras.getString("mobile");
            referal = extras.getString("rcode");
            id = extras.getString("uid");
            token = extras.getString("token");
            type = extras.getString("type");
            name = extras.getString("name");
            email = extras.getString("email");
            mob.setText(newString);
        }
        // On the password-reset path the resend button is hidden, and because showResend is only
        // posted from a resend click, it never comes back.
        if ("resetPass".equals(type)) {
            resend.setVisibility(View.GONE);
            mob.setText(newString);
        }

        // Goes back to Sign_up and closes this screen.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Verification.this, Sign_up.class);
                startActivity(i);
                finish();
            }
        });
        // Reverses what a resend click does: shows the button again and hides the waiting text.
        final Runnable showResend = new Runnable() {
            @Override
            public void run() {
                resend.setVisibility(View.VISIBLE);
                textview.setVisibility(View.GONE);
            }
        };
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden for 60 s whether or not a request was sent. Example: tap at
                // 0 s, and showResend shows it again at 60 s.
                if (checkInternet.isConnected) {
                    // Must come first, because it creates the requestServer that getObjectQ and
                    // execute use below.
                    executeServerReqResend();
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("uid", id);
                        jObject.put("token", token);
                        types = 2;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestServer.getObjectQ(jObject);
                    requestServer.execute();
                }
                resend.setVisibility(View.GONE);
                textview.setVisibility(View.VISIBLE);
                resend.postDelayed(showResend, 60 * 1000);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline the screen just closes. When online the request object is created
                // before the code is checked, but it is only executed if the code is non-empty.
                if (checkInternet.isConnected) {
                    executeServerReq();

                    otp = code.getText().toString().trim();
                    if (otp.equals("")) {
                        Toast.makeText(Verification.this, "PLease enter verification code", Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject jObject = new JSONObject();
                        try {
                            jObject.put("vcode", otp);
                            jObject.put("uid", id);
                            jObject.put("did", Device_id);
                            jObject.put("token", token);
                            types = 1;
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
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(broadcastReceiver, new IntentFilter("sms_code"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    // Fills in the code delivered by SMS and confirms it automatically
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A non-empty code stops the timer, which freezes the bar, and performClick runs the
            // confirm handler as if tapped, reading the code just set.
            String smsCode = intent.getExtras().getString("code");
            code.setText(smsCode);
            if (smsCode.length() > 0) {
                mCountDownTimer.cancel();
                confirm.performClick();
            }
        }
    };

    /**
     * Prepares a request to the resend URL; the reply comes back through getData.
     */
    private void executeServerReqResend() {
        requestServer = new AsyncReuse(Urls.S_Resend, true, Verification.this);
        requestServer.getResponse = this;
    }

    /**
     * Prepares a request to the verification URL; the reply comes back through getData.
     */
    private void executeServerReq() {
        requestServer = new AsyncReuse(Urls.S_Verification, true, Verification.this);
        requestServer.getResponse = this;

    }

    @Override
    public Bitmap getData(String getback) {


        JSONObject jsonObject = null;

        try {
            // Replies to both resend and confirm are handled here with the same rules. "status",
            // "active" and "msg" are all required; if any is missing the stack trace is printed
            // and nothing is shown.
            jsonObject = new JSONObject(getback);
            status = jsonObject.getString("status");
            active = jsonObject.getString("active");
            msg = jsonObject.getString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // A "0" in either status or active shows the server's msg. For example, status "1" with
        // active "1" reaches the success branch.
        if (status.equals("0")) {
            Toast.makeText(Verification.this, msg, Toast.LENGTH_LONG).show();
        } else if (active.equals("0")) {
            Toast.makeText(Verification.this, msg, Toast.LENGTH_LONG).show();
        } else {
            try {
                // Each getString throws if its key is absent. In that case the writes already
                // committed stay saved, and MainActivity is not started.
                id = jsonObject.getString("uid");
                Intent intent = new Intent(Verification.this, MainActivity.class);
                intent.putExtra("rcode", referal);
                intent.putExtra("uid", id);
                preferences.edit().putString(Constants.ID, id).commit();
                preferences.edit().putString(Constants.referal, jsonObject.getString("rcode")).commit();
                preferences.edit().putString(Constants.token, jsonObject.getString("token")).commit();
                preferences.edit().putString(Constants.name, jsonObject.getString("name")).commit();
                preferences.edit().putString(Constants.email, jsonObject.getString("email")).commit();
                preferences.edit().putString(Constants.gender, jsonObject.getString("gender")).commit();
                preferences.edit().putString(Constants.state, jsonObject.getString("state")).commit();
                preferences.edit().putString(Constants.city, jsonObject.getString("city")).commit();
                preferences.edit().putString(Constants.phone, jsonObject.getString("phone")).commit();

                // NEW_TASK with CLEAR_TOP, followed by finish, means Back does not return to this
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
