/*
 * Runs the sign-up screen: it collects a name, mobile number, a Google account email and an
 * optional referral code, and posts them to the server with device details and emulator checks.
 * onCreate reads build properties, turns several emulator heuristics into 0/1 flags, fills the
 * email spinner from the device's Google accounts, and starts two background jobs: the
 * advertising-ID task and GCM registration, whose ID is cached in preferences. The IMEI is filled
 * in later by onResume or onRequestPermissionsResult once READ_PHONE_STATE is granted. The
 * register button validates the form and executes an AsyncReuse request, whose reply comes back
 * through getData; getData either shows the server message or opens Verification.
 */
package com.DallaTor.Login;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.EmulatorDetector;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.MySpinnerAdapter;
import com.DallaTor.Utils.Urls;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Sign_up extends Activity implements AdapterView.OnItemClickListener, GetResponse {
    /**
     * Device strings read once in onCreate; each is copied into the JSON body on submit, so a
     * value still null at that moment (emei, AdId) goes out as whatever JSONObject.put does with
     * null.
     */
    String regId, emails, version, emei, referal, ref_new, msg, id, active, type, token, status, ref_code, ref_med, deviceName, deviceMan, Finger, HardWarwe, B_serial, B_ID, product, Brand, OS;
    /**
     * Each of these is a 0/1 flag computed in onCreate and sent to the server as an integer, 1
     * meaning that heuristic points to an emulator.
     */
    int sensorManager, isEmulator, Build_PRODUCT, build_Details, NetworkOperatorName, emulatorDetector;
    GoogleCloudMessaging gcm;
    AsyncReuse requestServer;
    AsyncTask<Void, Void, String> shareRegidTask;
    private SharedPreferences preferences;
    /**
     * Key under which the GCM registration ID is cached in the preferences file named after Login,
     * shared by saveRegisterId and getRegistrationId.
     */
    public static final String REG_ID = "regId";
    EditText name, mobile, password, comfirm, referal_code;
    Spinner email;
    Button register;
    CheckBox checkBox;
    String strname, strEmail, strmobile, strPass, strcomfirm, Device_id;
    Context context = this;
    String AdId;
    TextView Terms, privacy;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1;
    TelephonyManager mngr;
    /**
     * Set once the user refuses the phone-state permission, so onResume stops asking again.
     */
    boolean denied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign_up);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.main), getApplicationContext());
        // Starts the advertising-ID lookup first; AdId stays null until that task's background
        // step finishes, so an early register tap sends no ad ID.
        task.execute();
        preferences = getSharedPreferences(Constants.Preference, MODE_PRIVATE);
        // ANDROID_ID is sent as "did" with the registration request.
        Device_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (Spinner) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        comfirm = (EditText) findViewById(R.id.comfirm);
        register = (Button) findViewById(R.id.register);
        deviceName = Build.MODEL;
        deviceMan = Build.MANUFACTURER;
        Finger = Build.FINGERPRINT;
        HardWarwe = Build.HARDWARE;
        B_serial = Build.SERIAL;
        B_ID = Build.ID;
        product = Build.PRODUCT;
        type = Build.TYPE;
        Brand = Build.BRAND;
        OS = Build.VERSION.RELEASE;

        SensorManager sensorManager1 = (SensorManager) getSystemService(SENSOR_SERVICE);

        // A device reporting no sensors at all sets the flag to 1.
        if (sensorManager1.getSensorList(Sensor.TYPE_ALL).isEmpty()) {
            sensorManager = 1;
        } else {
            sensorManager = 0;
        }
        if (isEmulator(this)) {
            isEmulator = 1;
        } else {
            isEmulator = 0;
        }

        if (Device_id.equals("9774D56D682E549C")) {

        }

        // Exact matches only: Build.PRODUCT "sdk_x86" gives 1, while "sdk_gphone" gives 0 here,
        // though the substring checks below catch it.
        if ("google_sdk".equals(Build.PRODUCT) ||
                "sdk".equals(Build.PRODUCT) ||
                "sdk_x86".equals(Build.PRODUCT) ||
                "vbox86p".equals(Build.PRODUCT)) {
            Build_PRODUCT = 1;
        } else {
            Build_PRODUCT = 0;
        }

        // All build strings are joined and lowercased so one substring scan covers them; for
        // example a brand of "Generic" becomes "generic" and sets build_Details to 1, as does any
        // fingerprint containing "test-keys".
        String buildDetails = (Build.FINGERPRINT + Build.DEVICE + Build.MODEL + Build.BRAND + Build.PRODUCT + Build.MANUFACTURER + Build.HARDWARE).toLowerCase();
        if (buildDetails.contains("generic")
                || buildDetails.contains("unknown")
                || buildDetails.contains("emulator")
                || buildDetails.contains("sdk")
                || buildDetails.contains("genymotion")
                || buildDetails.contains("x86")
                || buildDetails.contains("goldfish")
                || buildDetails.contains("test-keys")) {
            build_Details = 1;
        } else {
            build_Details = 0;
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Lowercased before comparing, so "Android" and "ANDROID" both set the flag, unlike
        // isEmulator below, which compares case-sensitively.
        String non = tm.getNetworkOperatorName().toLowerCase();

        if (non.equals("android")) {
            NetworkOperatorName = 1;
        } else {
            NetworkOperatorName = 0;
        }
        EmulatorDetector.isEmulator();

        if (EmulatorDetector.isEmulator()) {
            emulatorDetector = 1;
        } else {
            emulatorDetector = 0;
        }

        // Only accounts of type com.google are listed; the spinner therefore offers just those
        // addresses, and with none the spinner is empty.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        ArrayList<String> ar = new ArrayList<>();
        for (Account account : accounts) {
            emails = account.name;
            ar.add(emails);
        }

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.spinner_item, null);
        TextView spinnerText = (TextView) v.findViewById(R.id.main);
        Typeface font1 = Typeface.createFromAsset(this.getAssets(), "ITCAvantGardeStd-Bk.otf");
        spinnerText.setTypeface(font1);
        MySpinnerAdapter adapter_state = new MySpinnerAdapter(this, R.layout.spinner_item, ar);
        // The font set on spinnerText is applied to an inflated view that is never attached. The
        // spinner's own views come from MySpinnerAdapter.
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        email.setAdapter(adapter_state);
        // Loads the cached GCM ID or starts registration; regId becomes "" (not null) when nothing
        // is cached, which is what the click handler compares against.
        pushnotification();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            // versionName is sent as "version"; if the package lookup fails it stays null.
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        final CheckInternet checkInternet = new CheckInternet();
        // Sets checkInternet.isConnected, which the click handler reads later to decide whether to
        // do anything at all.
        checkInternet.isNetworkAvailable(this, this);

        Terms = (TextView) findViewById(R.id.terms);
        String data = "I accept the <u><b>Terms and Conditions</b></u> of service and";
        Terms.setText(Html.fromHtml(data));

        privacy = (TextView) findViewById(R.id.privacy);
        String datas = " <u><b>Privacy Policy</b></u> of DallaTor";
        privacy.setText(Html.fromHtml(datas));
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent trs = new Intent(Intent.ACTION_VIEW);
                trs.setData(Uri.parse(Urls.S_Privacy));
                startActivity(trs);
            }
        });

        Terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tr = new Intent(Intent.ACTION_VIEW);
                tr.setData(Uri.parse(Urls.S_Terms));
                startActivity(tr);
            }
        });
        checkBox = (CheckBox) findViewById(R.id.check);

        referal_code = (EditText) findViewById(R.id.reveral);
        try {

            // Pre-fills the referral box from a code saved earlier, or leaves it empty when none
            // is stored.
            ref_code = preferences.getString(Constants.referal_code, "");
            referal_code.setText(ref_code);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // Fades the register button in from transparent over 2000 ms, slowly at first.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(2000);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        register.setAnimation(animation);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new request object on every tap, before validation, so each submission
                // that passes the checks executes a fresh AsyncReuse.
                executeServerReq();
                strname = name.getText().toString().trim();
                // No selection when the device has no Google account
                Object selectedEmail = email.getSelectedItem();
                strEmail = selectedEmail == null ? "" : selectedEmail.toString().trim();
                strmobile = mobile.getText().toString().trim();
                ref_new = referal_code.getText().toString().trim();

                // With no connection the tap does nothing and shows no message.
                if (checkInternet.isConnected) {
                    // An empty regId means GCM registration has not finished or failed; the else
                    // branch retries it and asks the user to try again.
                    if (!regId.equals("")) {
                        if (strname.equals("") || strmobile.equals("") || strEmail.equals("")) {
                            Toast.makeText(Sign_up.this, "Please fill the fields", Toast.LENGTH_LONG).show();
                        } else {
                            // Length is checked after trim, and only the length: "9876543210"
                            // passes, while "98765 43210" (11 characters) or a 12-character "+91…"
                            // number is rejected.
                            if (strmobile.length() == 10) {
                                if (checkBox.isChecked()) {
                                    // Field names here are the keys the server expects; the flags
                                    // from onCreate and the IMEI and ad ID from the background
                                    // steps are sent alongside the form fields.
                                    JSONObject jObject = new JSONObject();
                                    try {
                                        jObject.put("username", strname);
                                        jObject.put("mobile", strmobile);
                                        jObject.put("email", strEmail);
                                        jObject.put("version", version);
                                        jObject.put("did", Device_id);
                                        jObject.put("refralid", ref_new);
                                        jObject.put("gcm", regId);
                                        jObject.put("imei", emei);
                                        jObject.put("model", deviceName);
                                        jObject.put("manufacture", deviceMan);
                                        jObject.put("finger", Finger);
                                        jObject.put("bid", B_ID);
                                        jObject.put("serial", B_serial);
                                        jObject.put("os", OS);
                                        jObject.put("brand", Brand);
                                        jObject.put("type", type);
                                        jObject.put("product", product);
                                        jObject.put("hardware", HardWarwe);
                                        jObject.put("sensor_manager", sensorManager);
                                        jObject.put("is_emulator", isEmulator);
                                        jObject.put("build_product", Build_PRODUCT);
                                        jObject.put("build_details", build_Details);
                                        jObject.put("network_operator_name", NetworkOperatorName);
                                        jObject.put("emulator_detector", emulatorDetector);
                                        jObject.put("ad_Id", AdId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Hands the body to the request built by executeServerReq at
                                    // the start of this tap; the reply is delivered to getData.
                                    requestServer.getObjectQ(jObject);
                                    requestServer.execute();
                                } else {
                                    Toast.makeText(Sign_up.this, "accept the term & conditions", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(Sign_up.this, "Invalid Mobile Number.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        registerGCM();
                        Toast.makeText(Sign_up.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // From API 23 the IMEI needs a runtime grant; below that it is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (denied) {
                // A request the user turned down is not made again on every resume.
            } else if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Asks for all five permissions together, but only the result for
                // READ_PHONE_STATE, listed first, is acted on.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST);
            } else {
                emei = mngr.getDeviceId();
            }
        } else {
            emei = mngr.getDeviceId();
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // grantResults[0] matches READ_PHONE_STATE because it is first in the request. An
                // empty array, which means the request was interrupted, leaves denied false so the
                // next resume asks again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    emei = mngr.getDeviceId();
                } else if (grantResults.length > 0) {
                    denied = true;
                }
                return;
            }
        }
    }

    /**
     * Triggers registration only when no ID is held yet, so calling it twice does not start a
     * second registration.
     */
    private void pushnotification() {

        if (TextUtils.isEmpty(regId)) {
            regId = registerGCM();
        }
    }

    /**
     * Returns the cached ID immediately. When none is cached it returns "" and registration
     * continues in the background; regId is updated later by that task.
     */
    private String registerGCM() {
        gcm = GoogleCloudMessaging.getInstance(this);
        regId = getRegistrationId(context);
        if (TextUtils.isEmpty(regId)) {
            registerInBackground();
        }
        return regId;
    }

    /**
     * On success regId is overwritten on the worker thread and then saved on the main thread in
     * onPostExecute. On IOException regId keeps its earlier value, which is saved instead; the
     * message string is built but never shown.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regId = gcm.register("YOUR_GCM_SENDER_ID");

                    msg = "Device registered, registration ID=" + regId;

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                saveRegisterId(context, regId);
            }
        }.execute(null, null, null);
    }

    /**
     * Written to the preferences file named after Login, not to Constants.Preference, so the ID is
     * read back from the same place by getRegistrationId; commit writes synchronously.
     */
    private void saveRegisterId(Context context, String regId) {
        final SharedPreferences prefs = getSharedPreferences(
                Login.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REG_ID, regId);
        editor.commit();
    }

    /**
     * Returns "" rather than null when nothing is stored, so callers can use equals("") and
     * TextUtils.isEmpty safely.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getSharedPreferences(Login.class.getSimpleName(), Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REG_ID, "");
        if (registrationId.isEmpty()) {
            registrationId = "";
        }
        return registrationId;
    }

    /**
     * Registers this activity as the response callback, so the server reply is passed to getData.
     */
    private void executeServerReq() {
        requestServer = new AsyncReuse(Urls.S_Resister, true, this);
        requestServer.getResponse = this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public Bitmap getData(String objects) {
        // Replies without a "status" key, or that are not valid JSON, are only logged and ignored.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(objects);
            status = jsonObject.getString("status");
            msg = jsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Status "0" is a server-side rejection; its "msg" is shown as a toast and the user stays
        // on the form.
        if ("0".equals(status)) {
            try {
                msg = jsonObject.getString("msg");
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            if (jsonObject != null) {
                try {
                    id = jsonObject.getString("uid");
                    active = jsonObject.getString("active");
                    referal = jsonObject.getString("rcode");
                    token = jsonObject.getString("token");
                    Intent intent = null;
                    // active 0 means the account still needs verifying and opens Verification with
                    // the form values and the server's uid, referral code and token; 1 only shows
                    // the message; any other number does nothing.
                    switch (Integer.parseInt(active)) {
                        case 0:
                            intent = new Intent(this, Verification.class);
                            intent.putExtra("mobile", strmobile);
                            intent.putExtra("email", strEmail);
                            intent.putExtra("name", strname);
                            intent.putExtra("uid", id);
                            intent.putExtra("type", "register");
                            intent.putExtra("rcode", referal);
                            intent.putExtra("token", token);
                            break;
                        case 1:
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                            break;

                    }
                    if (intent != null) {
                        // Clears activities above any existing Verification instance, and finish
                        // removes this screen so Back does not return to the form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The Bitmap return of the GetResponse callback is not used here; null is returned on
        // every path.
        return null;
    }

    // get Advertising id
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            // getAdvertisingIdInfo blocks on I/O, which is why it runs in doInBackground; any of
            // the three failures leaves adInfo null and AdId null.
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                e.getMessage();
            }
            // Writes the activity field directly, so the value is visible to the click handler
            // without waiting for onPostExecute.
            AdId = null;
            if (adInfo != null) {
                AdId = adInfo.getId();
            }
            return AdId;
        }

        @Override
        protected void onPostExecute(String AdId) {

            // Logs the advertising ID only; nothing else uses the value passed to onPostExecute.
            Log.e("AsyncTask", "Access token retrieved:" + AdId);
        }
    };
    /**
     * Checks run in order and the first match returns true; for example ro.secure equal to "0"
     * returns true without reading the remaining properties. Any exception, such as a reflection
     * failure or a null property value, is logged and leaves the result false.
     */
    public static Boolean isEmulator(Context context) {
        Boolean isEmulator = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (getProperty(SystemProperties, "ro.secure").equalsIgnoreCase("0"))
                isEmulator = true;
            else if (getProperty(SystemProperties, "ro.kernel.qemu").equalsIgnoreCase("1"))
                isEmulator = true;
            else if (Build.PRODUCT.contains("sdk"))
                isEmulator = true;
            else if (Build.MODEL.contains("sdk"))
                isEmulator = true;
            else if (telephonyManager.getSimOperatorName().equals("Android"))
                isEmulator = true;
            else if (telephonyManager.getNetworkOperatorName().equals("Android"))
                isEmulator = true;
            else isEmulator = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isEmulator;
    }

    // Reads a system property through the hidden android.os.SystemProperties class
    private static String getProperty(Class myClass, String propertyName) throws Exception {
        // get is a static method, so the class object passed as the invoke receiver is ignored;
        // the property value comes back as a String.
        return (String) myClass.getMethod("get", String.class).invoke(myClass, propertyName);
    }
}
