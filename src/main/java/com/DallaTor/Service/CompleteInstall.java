/*
 * Runs as a background service that checks whether an offered app was installed after the offer
 * started, and reports the result to the server. onHandleIntent reads the saved user id and token
 * from shared preferences and parses the JSON payload into fields. checkapplication then compares
 * the payload's install day with the day of the installed package's APK file and picks a status
 * code. Each report goes through a new AsyncReuse built by executeServerReq, with this service as
 * its callback. The fields are shared, so checkapplication relies on onHandleIntent having set
 * uid, token and app_id first.
 */
package com.DallaTor.Service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteInstall  extends IntentService implements GetResponse{

    Context context=this;
    /**
     * Set by onHandleIntent and read by checkapplication when it builds each request body.
     */
    String token,app_id,instime,status,uid,app_package;
    SharedPreferences sharedPreferences;
    private SimpleDateFormat dateFormatter;
    AsyncReuse requestServer;
    public CompleteInstall() {
        super("CompleteInstall");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        // JSON payload forwarded unchanged by GCMNotificationIntentService for "verification"
        // messages.
        String data = intent.getStringExtra("data");
        sharedPreferences=getSharedPreferences(Constants.Preference,Context.MODE_PRIVATE);
        // Both values fall back to the literal "empty" when nothing is stored, and that text is
        // then sent as is.
        uid=sharedPreferences.getString(Constants.ID,"empty");
        token=sharedPreferences.getString(Constants.token,"empty");
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy ", Locale.US);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException when any of the four keys is missing, so a partial
            // payload ends in the catch and no report is sent.
            app_id=jsonObject.getString("app_id");
            instime=jsonObject.getString("instime");
            status=jsonObject.getString("status");
            app_package=jsonObject.getString("app_package");
            checkapplication(app_package,instime);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    private void checkapplication(String app_package,String instime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

        // Keeps only the text before the first space and turns hyphens into slashes, so a
        // "YYYY-MM-DD hh:mm:ss" value becomes "YYYY/MM/DD" and fits the yyyy/MM/dd pattern below;
        // the time of day is dropped.
        String datex=instime.split(" ")[0];
        String dates=datex.replace("-","/");

        PackageManager pm = context.getPackageManager();

        try {
            // Throws NameNotFoundException when the package is not installed, which skips every
            // report.
            String appFile = pm.getApplicationInfo(app_package, 0).sourceDir;
            // Milliseconds since the epoch, taken from the APK file's modification time.
            long installed = new File(appFile).lastModified();  //Epoch Time

            Date installDate = new Date(installed);
            // Formatting to yyyy/MM/dd and parsing it back truncates the time to the start of the
            // local day, so both dates compare by day only.
            String dateString = dateFormat.format(installDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date date1 = sdf.parse(dates);
            Date date2 = sdf.parse(dateString);
            // Status "5" is sent only when the APK day is later than the offer day. For example,
            // offer day 7 and APK day 8 gives 5, while APK day 7 or 6 gives 2.
            if(date1.compareTo(date2) != 0) {
                if(date1.compareTo(date2)<=0)
                {
                    // Must run before the body is handed over, because it replaces requestServer
                    // with a new instance for this report.
                    executeServerReq();
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("uid",uid);
                        jsonObject.put("token",token);
                        jsonObject.put("status","5");
                        jsonObject.put("offer",app_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The body is set on the request before execute starts it.
                    requestServer.getObjectQ(jsonObject);
                    requestServer.execute();
                }
                else
                {
                        executeServerReq();
                        JSONObject jsonObject=new JSONObject();
                        try {
                            jsonObject.put("uid",uid);
                            jsonObject.put("token",token);
                            jsonObject.put("status","2");
                            jsonObject.put("offer",app_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestServer.getObjectQ(jsonObject);
                        requestServer.execute();
                }
            }
            else
            {

                executeServerReq();
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("uid",uid);
                    jsonObject.put("token",token);
                    jsonObject.put("status","2");
                    jsonObject.put("offer",app_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestServer.getObjectQ(jsonObject);
                requestServer.execute();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    private void executeServerReq()
    {
        requestServer=new AsyncReuse(Urls.S_CompleteInstall,false);
        // Makes this service the receiver of the request's result through getData.
        requestServer.getResponse=this;
    }
    /**
     * Date(long) takes milliseconds, so the value is read as milliseconds since the epoch; the
     * pattern is applied in the default locale.
     */
    public static String Epoch2DateString(long epochSeconds, String formatString) {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        return format.format(new Date(epochSeconds));
    }
    /**
     * Returns null and does nothing with the server reply.
     */
    @Override
    public Bitmap getData(String data) {

        return null;
    }
}
