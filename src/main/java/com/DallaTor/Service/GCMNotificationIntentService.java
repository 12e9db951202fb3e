/*
 * Handles incoming GCM push messages, but only when a user id is saved in preferences.
 * checknotification reads the payload's "type": "verification" payloads are forwarded unchanged to
 * CompleteInstall, and other types are shown to the user through sendNotification after a fixed
 * wait. checknotification also stores type in a field that sendNotification later reads to choose
 * the activity to open, so it must run before any notification is built. The finally block
 * releases the receiver's wakeful intent whichever path is taken.
 */
package com.DallaTor.Service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.DallaTor.MainActivity;
import com.DallaTor.Navigation_List.Notification;
import com.DallaTor.R;
import com.DallaTor.Receiver.GcmBroadcastReceiver;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Config;
import com.DallaTor.Utils.Constants;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;

    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;
    private CheckInternet checkInternet;
    /**
     * Fields filled in onHandleIntent and checknotification and read later in sendNotification.
     */
    String message,data,Image,type,uid,app_id,instime,status,app_package;
    Bitmap Images;
    public static final String TAG = "GCMNotificationIntentService";
    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }
    private Context context=this;
    private SharedPreferences preferences;
    private SimpleDateFormat dateFormatter;
    /**
     * Downloads and decodes an image on the calling thread. It returns null on an IOException or
     * when the stream cannot be decoded, and the finally block disconnects the connection even
     * after the early return.
     */
    public static Bitmap getBitmapFromURL(String src) {

        Bitmap myBitmap=null ;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
           return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }

        return myBitmap;
    }
    @Override
    @SuppressLint("LongLogTag")
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        try {
            // Throws NullPointerException when there are no extras or no MESSAGE_KEY entry; the
            // outer catch absorbs it, so nothing is shown.
            data = extras.get(Config.MESSAGE_KEY).toString();
            preferences = getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
            String id = preferences.getString(Constants.ID, "empty");
            // The result is discarded here, but the call sets the type field before anything else
            // reads it.
            checknotification(data);
            dateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:MM:ss", Locale.US);





            // "empty" is the default used when no user id is stored, in which case the message is
            // dropped.
            if (!id.equals("empty")) {
                if (checknotification(data)) {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        // Only "test" payloads carry an image URL, and that image is downloaded
                        // here.
                        if (jsonObject.getString("type").equals("test")) {
                            message = jsonObject.getString("msg");
                            Image = jsonObject.getString("image");
                            Images = getBitmapFromURL(Image);
                        } else {

                            message = jsonObject.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String messageType = gcm.getMessageType(intent);
                    if (!extras.isEmpty()) {
                        // Error and deletion messages show the raw extras text instead of the
                        // payload's msg.
                        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                            sendNotification("Send error: " + extras.toString());
                        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                            sendNotification("Deleted messages on server: " + extras.toString());
                        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                            // Three passes of 5000 ms hold this worker thread for about 15 seconds
                            // before posting; an interruption only logs and the loop goes on.
                            for (int i = 0; i < 3; i++) {

                                Log.i(TAG, "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            sendNotification("" + message);
                        }
                    }
                } else {


//                 Call Complete Install service
                    Intent intents = new Intent(this ,CompleteInstall.class);
                    // The whole payload is passed on, and CompleteInstall parses it again.
                    intents.putExtra("data",data);
                    context.startService(intents);

                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // Releases the wake lock held for this intent, even after the caught exception.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
    /**
     * Returns false only for type "verification". It returns true for "test", for any other type,
     * and when parsing fails or "type" is absent, because notify starts as true and the catch
     * leaves it unchanged.
     */
    private Boolean checknotification(String data)
    {
        Boolean notify =true;
        try {
            JSONObject jsonObject=new JSONObject(data);
            type= jsonObject.getString("type");
            switch (type)
            {
                case  "test":
                            notify=true;
                    break;
                case "verification":
                                notify=false;
                    break;
                default:
                            notify=true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notify;
    }
    /**
     * "test" messages open MainActivity and every other type opens the Notification screen; both
     * branches build the same notification and differ only in the activity the tap opens.
     */
    private void sendNotification(String mssg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent in;
        if(type.equals("test"))
        {
              in= new Intent(this, MainActivity.class);
        }else
        {
               in  = new Intent(this, Notification.class);
        }

        in.putExtra("Notify",mssg);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // "Notify" extra with the newest text.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                in, PendingIntent.FLAG_UPDATE_CURRENT);
        if(type.equals("test"))
        {

            int icon = R.drawable.ic_zapp_logo_22_24;
            Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zapp_logo_22_24);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(mssg);
            bigText.setBigContentTitle("DallaTor");
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(icon)
                            .setContentTitle("DallaTor")
                            .setContentText(mssg)
                            .setLargeIcon(icon1)
                            .setStyle(bigText);
            // Plays the bundled raw sound through an android.resource URI built from the package
            // name and resource id.
            mBuilder.setSound(Uri.parse("android.resource://"
                    + getPackageName() + "/" + R.raw.notifi));
            mBuilder.setContentIntent(contentIntent);
            // Id 0 is shared by both branches, so each new notification replaces the one before
            // it.
            mNotificationManager.notify(0, mBuilder.build());

        }else
        {
            int icon = R.drawable.ic_zapp_logo_22_24;
            Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zapp_logo_22_24);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(mssg);
            bigText.setBigContentTitle("DallaTor");
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(icon)
                            .setContentTitle("DallaTor")
                            .setContentText(mssg)
                            .setLargeIcon(icon1)
                            .setStyle(bigText);
            mBuilder.setSound(Uri.parse("android.resource://"
                    + getPackageName() + "/" + R.raw.notifi));
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(0, mBuilder.build());

        }
    }



}
