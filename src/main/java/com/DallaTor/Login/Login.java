/*
 * Runs the sign-in screen. On create it starts push registration and an advertising ID lookup in
 * the background and collects build details. It then either jumps straight to MainActivity when a
 * user ID is saved and the network is up, or shows an update prompt. Tapping login checks for a
 * ten-character mobile number, packs it with the device details into JSON and sends it through
 * AsyncReuse; the reply comes back to getData, which opens Verification on success. onResume asks
 * for runtime permissions one group at a time and reads the device ID once they are granted.
 * regId, AdId and emei are filled asynchronously and read whenever login is tapped.
 */
package com.DallaTor.Login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements GetResponse, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult. The
     * write-storage and contacts codes are both 3, and only codes 0 and 2 have their own cases
     * there.
     */
    private static final int MY_PERMISSIONS_REQUEST = 0;
    private static final int MY_PERMISSIONS_REQUEST_read_storage = 1;
    private static final int MY_PERMISSIONS_REQUEST_write_storage = 3;
    private static final int MY_PERMISSIONS_REQUEST_sms = 2;
    private static final int MY_PERMISSIONS_REQUEST_contacts = 3;

    TextView register, forgot,version_app;
    Context context = this;
    EditText email, password;
    String U_name, U_gender, U_email, status, msg, U_phone, U_state, U_city, emei, Device_id, id, string_Email, string_Password,version,referal,type,active,version1,version_app1,deviceName,deviceMan,Finger,B_serial,B_ID,OS,Brand,product,HardWarwe,token;
    SharedPreferences preferences = null;
    LinearLayout layout;
    String version_latest=null;
    /**
     * Lets the update dialog appear at most once per activity instance;
     * checkcurrentversionfromserver clears it after showing the dialog.
     */
    boolean showupdate=true;
    /**
     * Set in onRequestPermissionsResult as soon as any requested permission is refused. From then
     * on, onResume stops asking for the remaining permissions for the rest of this activity's
     * life.
     */
    boolean denied=false;
    TelephonyManager mngr;
    LinearLayout linearLayout;
    Button button, button1;

    public static final String REG_ID = "regId";
    static final String TAG = "Register Activity";

    GoogleCloudMessaging gcm;



    String regId;

    /**
     * Rebuilt by executeServerReq at the start of each login tap, then given the JSON body and
     * executed.
     */
    AsyncReuse requestServer;
    private CoordinatorLayout coordinatorLayout;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_login);

        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.logins), getApplicationContext());

        mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        linearLayout = (LinearLayout) findViewById(R.id.logins);

        preferences = getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);

        // Must run before regId is copied into preferences below, so that regId holds the cached
        // ID when one exists.
        pushnotification();

        // Fetches the advertising ID off the main thread, so AdId may still be null if login is
        // tapped before the lookup finishes. An AsyncTask instance can be executed only once, and
        // this field is created once per activity, so the call belongs in onCreate.
        task.execute();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        layout = (LinearLayout) findViewById(R.id.fade);
        // Stores whatever regId holds at this moment: the cached ID, or an empty value while
        // background registration is still pending. A later background result is saved only to the
        // separate Login preferences file.
        preferences.edit().putString(Constants.regId, regId).commit();

        deviceName = android.os.Build.MODEL;
        deviceMan = android.os.Build.MANUFACTURER;
        Finger = Build.FINGERPRINT;
        HardWarwe = Build.HARDWARE;
        B_serial = Build.SERIAL;
        B_ID = Build.ID;
        product = Build.PRODUCT;
        type = Build.TYPE;
        Brand = Build.BRAND;
        OS = Build.VERSION.RELEASE;

        keyhash();

        final CheckInternet checkInternet = new CheckInternet();
        checkInternet.isNetworkAvailable(context, this);

        Device_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        //~~~~~~~~~~~~~~~~~~~~~~~~~GetAppVersionWithManager~~~~~~~~~~~~~~~~~~~~~~~~~~~~

        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
            version_app = (TextView) findViewById(R.id.version);
            version_app.setText("App Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A stored user ID other than the "empty" default means a past login. With a connection,
        // the screen is skipped and the saved referral is forwarded as rcode. With no connection,
        // the login screen stays up and no version check runs.
        String id = preferences.getString(Constants.ID, "empty");
        String refer = preferences.getString(Constants.referal, "empty");

        if (!id.equals("empty")) {
            if (checkInternet.isConnected) {
                Intent i = new Intent(Login.this, MainActivity.class);
                i.putExtra("rcode", refer);
                startActivity(i);
                finish();
            }
        } else {

            // Reached only when no user ID is saved, so returning users never see the update
            // dialog from here.
            checkcurrentversionfromserver();
        }


        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.pwd);
        password.setText("12345678");
        password.setTypeface(email.getTypeface());

        forgot = (TextView) findViewById(R.id.forget);
        register = (TextView) findViewById(R.id.register);


        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Sign_up.class);
                startActivity(intent);
            }

        });



        // Fades the layout from transparent to opaque over two seconds, speeding up as it goes.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(2000);

        button = (Button) findViewById(R.id.login);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);

        layout.setAnimation(animation);


        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // A new request object is built first on every tap, even when the checks below
                // fail. This means the execute call further down always works on a fresh instance.
                executeServerReq();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(linearLayout.getWindowToken(), 0);

                string_Email = email.getText().toString().trim();
                string_Password = password.getText().toString().trim();

                // isConnected is the value held by the checker set up in onCreate.
                if (checkInternet.isConnected) {
                    if (string_Email.equals("")) {
                        Toast.makeText(Login.this, "Please fill the login details", Toast.LENGTH_LONG).show();
                    } else if (string_Email.length() == 10) {
                        // AdId, emei and regId are sent as they stand, so they may be null or
                        // empty if their background work or permission grant has not finished.
                        // JSONObject.put with a null value removes the key instead of adding it,
                        // so such entries are simply absent from the body.
                        JSONObject jObject = new JSONObject();

                        try {
                            jObject.put("mobile", string_Email);
                            jObject.put("version", version);
                            jObject.put("did", Device_id);
                            jObject.put("gcm", regId);
                            jObject.put("imei", emei);
                            jObject.put("model", deviceName);
                            jObject.put("manufacture", deviceMan);
                            jObject.put("finger", Finger);
                            jObject.put("ad_id", AdId);
                            jObject.put("bid", B_ID);
                            jObject.put("serial", B_serial);
                            jObject.put("os", OS);
                            jObject.put("brand", Brand);
                            jObject.put("type", type);
                            jObject.put("product", product);
                            jObject.put("hardware", HardWarwe);



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        requestServer.getObjectQ(jObject);
                        requestServer.execute();

                    } else {
                        Toast.makeText(Login.this, "Invalid Mobile Number.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Without a connection, the tap closes the screen instead of sending anything.
                    finish();
                }
            }
        });

    }

    /**
     * Logs a Base64 digest of each signing certificate of the com.DallaTor package; "SHA" is the
     * standard alias for SHA-1. The result is only written to the debug log.
     */
    private void keyhash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.DallaTor", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        // From Android M onward, each permission is checked at runtime. The chain asks only for
        // the first missing group, so the user sees at most one request per resume and the next
        // group is asked for on the following resume. Before M, install-time grants let the device
        // ID be read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readphone = checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
            int readsms = checkSelfPermission(android.Manifest.permission.READ_SMS);
            int writestorage = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readstorage = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readcontust = checkSelfPermission(android.Manifest.permission.READ_CONTACTS);

            if (denied) {
                // A request the user turned down is not made again on every resume.
            } else if (readphone != PackageManager.PERMISSION_GRANTED) {
                String msg = "DallaTor need this permission for getting basic information of device ";
                ShowSnack(msg);
                // The first request bundles all five permissions. READ_PHONE_STATE is listed
                // first, which onRequestPermissionsResult relies on when it checks
                // grantResults[0].
                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE
                                , android.Manifest.permission.READ_SMS
                                , android.Manifest.permission.READ_EXTERNAL_STORAGE
                                , android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , android.Manifest.permission.READ_CONTACTS
                        },
                        MY_PERMISSIONS_REQUEST);

            } else if (readsms != PackageManager.PERMISSION_GRANTED) {
                String msg = "DallaTor need this permission for Verification purpose";
                ShowSnack(msg);
                requestPermissions(new String[]{android.Manifest.permission.READ_SMS},
                        MY_PERMISSIONS_REQUEST_sms);

            } else if (writestorage != PackageManager.PERMISSION_GRANTED) {
                String msg = "DallaTor need this permission Write Data into device ";
                ShowSnack(msg);
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_write_storage);
            } else if (readstorage != PackageManager.PERMISSION_GRANTED) {
                String msg = "DallaTor need this permission Write Data into device ";
                ShowSnack(msg);
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_read_storage);
            } else if (readcontust != PackageManager.PERMISSION_GRANTED) {
                String msg = "DallaTor need this permission Write Data into device ";
                ShowSnack(msg);
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_contacts);
            } else {
                // Reached only when every check above passes, so the phone-state permission that
                // getDeviceId needs is already granted.
                emei = mngr.getDeviceId();

            }


        } else {
            emei = mngr.getDeviceId();

        }

        // The superclass call comes last, after the permission work has been queued.
        super.onResume();
    }

    private AsyncTask<Void, Void, String> shareRegidTask;
    String   AdId;
    /**
     * Created with the activity and run once from onCreate. It writes AdId on the background
     * thread, and the login click handler later reads that field.
     */
    AsyncTask<Void, Void, String> task =
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    AdvertisingIdClient.Info adInfo = null;

                    try {
                        // getAdvertisingIdInfo blocks while it talks to Google Play services,
                        // which is why it runs here. On any of the caught errors, adInfo stays
                        // null.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (IOException  | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                        // Unrecoverable error connecting to Google Play services (e.g.,
                        // the old version of the service doesn't support getting AdvertisingId).
                        // Encountered an error connecting to Google Play Services
                        e.getMessage();
                    }

                    // Reset before the null check so that a failed lookup leaves AdId as null
                    // rather than an earlier value.
                    AdId=null;
                    if (adInfo != null){
                        AdId = adInfo.getId();
                    }

                    Log.e("AdId","++++++++++++"+ AdId);

                    return AdId;
                }

                @Override
                protected void onPostExecute(String token) {

                    // The result is only logged; AdId was already set in doInBackground.
                    Log.e("AsyncTask", "Access token retrieved:" + token);
                }

            };

    /**
     * Shows a long snackbar inside the coordinator layout with a dark grey background and white
     * text. The text view is found by the support library's snackbar_text id so its colour can be
     * changed.
     */
    public void ShowSnack(String msg) {
        Snackbar sbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
        View sbarView = sbar.getView();
        sbarView.setBackgroundColor(Color.DKGRAY);
        TextView textView = (TextView) sbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbar.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A single refused grant in any request sets denied permanently for this instance, because
        // |= never clears it.
        for (int result : grantResults) {
            denied |= result != PackageManager.PERMISSION_GRANTED;
        }

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {

                // Results are empty when the permission request is interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    emei = mngr.getDeviceId();

                }
                break;
            }
            // The SMS request and codes 1 and 3 need no follow-up here; the next onResume
            // re-checks what is still missing.
            case MY_PERMISSIONS_REQUEST_sms: {
                break;
            }
            default:
                break;

        }

    }

    private void pushnotification() {

        // Registers only when no ID is already held in memory.
        if (TextUtils.isEmpty(regId)) {
            regId = registerGCM();
        }

    }

    /**
     * Returns the cached ID from the Login preferences file right away. When none is cached, it
     * starts background registration and returns the empty value; the real ID arrives later in
     * regId.
     */
    private String registerGCM() {

        gcm = GoogleCloudMessaging.getInstance(this);
        regId = getRegistrationId(context);

        if (TextUtils.isEmpty(regId)) {

            registerInBackground();

        }

        return regId;
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // This is a blocking network call, so it runs in doInBackground. On
                    // IOException, regId keeps its earlier value and the error message is only
                    // returned.
                    regId = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regId;

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Saves regId on the main thread after either outcome, so a failed attempt stores
                // whatever regId held before.
                saveRegisterId(context, regId);
            }
        }.execute(null, null, null);

    }

    private void saveRegisterId(Context context, String regId) {
        // Uses a preferences file named after this class, separate from the Constants.Preference
        // file used in onCreate.
        final SharedPreferences prefs = getSharedPreferences(
                Login.class.getSimpleName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REG_ID, regId);
        editor.commit();
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getSharedPreferences(
                Login.class.getSimpleName(),
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REG_ID, "");
        // A missing entry comes back as the empty default. Callers therefore get "" and start a
        // new registration.
        if (registrationId.isEmpty()) {
            registrationId = "";
        }
        return registrationId;
    }





    private void executeServerReq() {

        // getResponse is set to this activity so that the server reply is handed to getData.
        requestServer = new AsyncReuse(Urls.S_Login,true, this);
        requestServer.getResponse = this;
    }


    @Override
    public Bitmap getData(String objects) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(objects);
            status = jsonObject.getString("status");
        } catch (JSONException e1) {
            e1.printStackTrace();
            Toast.makeText(Login.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
            return null;
        }
        // The literal comes first in equals, so a null status cannot throw here.
        if ("0".equals(status)) {
            try {
                msg = jsonObject.getString("msg");
                Toast.makeText(Login.this, msg, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (jsonObject != null) {

                try {
                    msg = jsonObject.getString("msg");
                    // If msg or uid is missing, the JSONException is only logged and the user
                    // stays on this screen.
                    id = jsonObject.getString("uid");
                    Intent intent = new Intent(Login.this, Verification.class);
                    intent.putExtra("uid", id);
                    intent.putExtra("mobile", string_Email);
                    intent.putExtra("type", "login");
                    // NEW_TASK with CLEAR_TOP, followed by finish(), keeps the login screen from
                    // remaining behind Verification.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }


    /**
     * Despite its name, it makes no network call. It compares the version read in onCreate with
     * the fixed string "2.0.52" and, for any other value, offers a store update dialog once per
     * instance.
     */
    private void checkcurrentversionfromserver() {


        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            version1 = info.versionName.trim();

            version_app1 = version;
            if (!version_app1.equals("2.0.52") ){
                if(showupdate) {
                    // show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("A New Version of DallaTor is available now. Please update DallaTor app for better experience.");
                builder.setTitle("DallaTor");
                builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Log.e("uri",String.valueOf(uri));
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(myAppLinkToMarket);
                            } catch (ActivityNotFoundException e1) {
                                e1.printStackTrace();
                            }
                    }
                });
                builder.setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // LATER only closes the dialog; showupdate already stops it from
                        // reappearing in this instance.
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                    showupdate=false;
            }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



}
