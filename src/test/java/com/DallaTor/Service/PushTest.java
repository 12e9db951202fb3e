/*
 * Sends push messages as the c2dm RECEIVE broadcast, checks that the receiver starts
 * GCMNotificationIntentService, and runs that service's onHandleIntent by hand. A message of type
 * test must post a notification that opens MainActivity, and one of type wallet must open
 * Notification; both carry the text in Notify. A verification message starts CompleteInstall only
 * when a user is signed in. CompleteInstall is fed an APK file time and an instime: an app whose
 * file time is later than instime is refused, and one with an earlier time is completed.
 */
package com.DallaTor.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.DallaTor.JobSupport;
import com.DallaTor.Utils.Urls;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: the c2dm broadcast → GcmBroadcastReceiver → GCMNotificationIntentService (→ CompleteInstall). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * One day in milliseconds, 86,400,000, used to place file times before or after instime.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void messagesShowANotificationThatOpensHomeOrNotifications() throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        // The image URL points at the server named in the dallator.server system property.
        push(new JSONObject().put("type", "test").put("msg", "Welcome offer")
                .put("image", System.getProperty("dallator.server") + "/img/push.png"));
        // shown returns the text, an arrow, and the short name of the screen the notification
        // opens.
        assertEquals("Welcome offer → MainActivity", shown());
        push(new JSONObject().put("type", "wallet").put("msg", "Rs.5 credited"));
        assertEquals("Rs.5 credited → Notification", shown());
        // shown reads the first notification held, so the newer message must be the one found
        // there.
        push(new JSONObject().put("type", "wallet").put("msg", "Rs.9 credited"));
        assertEquals("Rs.9 credited → Notification", shown());
    }

    @Test
    public void verificationCompletesTheInstallOnlyWithASession() throws Exception {
        JobSupport.setUpDevice();
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        installed("com.example.shop", now);
        JSONObject verification = verification("102", "com.example.shop", now);
        push(verification);
        // Before sign-in, handling the verification must start no service.
        assertNull(shadowOf(app).getNextStartedService());

        JSONObject user = JobSupport.signIn();
        // The offer needs an install record at the server before completing it can change its
        // status.
        startInstall(user, "102");
        push(verification);
        Intent started = shadowOf(app).getNextStartedService();
        // The verification JSON is passed on unchanged as the data extra.
        assertEquals(verification.toString(), started.getStringExtra("data"));
        // onHandleIntent is called directly, so the work runs on the test thread and not on the
        // service's worker thread.
        Robolectric.buildService(CompleteInstall.class, started).create().get().onHandleIntent(started);
        JobSupport.waitFor(() -> status(user, 102).equals("completed"));
    }

    @Test
    public void completeInstallRefusesAnAppInstalledAfterTheOfferStarted() throws Exception {
        JobSupport.setUpDevice();
        JSONObject user = JobSupport.signIn();
        long now = System.currentTimeMillis();
        startInstall(user, "103");
        startInstall(user, "104");
        // news has a file time one day after instime (now), so it must be refused; music has one a
        // day before, so it must complete.
        installed("com.example.news", now + DAY);
        installed("com.example.music", now - DAY);
        for (JSONObject data : new JSONObject[]{verification("103", "com.example.news", now), verification("104", "com.example.music", now)}) {
            // Each intent is built by hand, bypassing the push path, so CompleteInstall is tested
            // on its own.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteInstall.class).putExtra("data", data.toString());
            Robolectric.buildService(CompleteInstall.class, intent).create().get().onHandleIntent(intent);
        }
        JobSupport.waitFor(() -> status(user, 103).equals("refused") && status(user, 104).equals("completed"));
    }

    private static JSONObject verification(String offer, String name, long instime) throws Exception {
        // instime is formatted as yyyy-MM-dd HH:mm:ss in the JVM's default time zone.
        return new JSONObject().put("type", "verification").put("app_id", offer).put("status", "1").put("app_package", name)
                .put("instime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(instime)));
    }

    /** The package on the device, its APK file last changed at that time (the install date the app reads). */
    private static void installed(String name, long time) throws Exception {
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(manager).addPackage(name);
        // setLastModified returns false when the time cannot be set, so the assertion stops a test
        // from running with the wrong date.
        assertTrue(new File(manager.getApplicationInfo(name, 0).sourceDir).setLastModified(time));
    }

    private static void startInstall(JSONObject user, String offer) throws Exception {
        JobSupport.post(Urls.S_Install, new JSONObject().put("offer", offer).put("uid", user.getString("uid"))
                .put("token", user.getString("token")).put("status", 0));
    }

    /** The state of the user's install of that offer at the stand-in. */
    private static String status(JSONObject user, int offer) {
        try {
            JSONArray rows = JobSupport.post(Urls.S_History_Commom, new JSONObject().put("uid", user.getString("uid"))
                    .put("token", user.getString("token"))).getJSONArray("offerHistory");
            // Searches the rows by offer_id; an empty string means the offer is not listed yet,
            // which keeps the wait going.
            for (int i = 0; i < rows.length(); i++)
                if (rows.getJSONObject(i).getInt("offer_id") == offer) return rows.getJSONObject(i).getString("status");
            return "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the notification shown and the screen it opens, which is handed that text. */
    private static String shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(shown.extras.getCharSequence(Notification.EXTRA_TEXT), opens.getStringExtra("Notify"));
        // The regex drops everything up to the last dot, so a short name such as
        // .Navigation_List.Notification becomes Notification.
        return opens.getStringExtra("Notify") + " → " + opens.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Broadcasts the push and runs the service the receiver started, as the system would. */
    private static void push(JSONObject message) {
        Application app = RuntimeEnvironment.getApplication();
        // The push payload travels as JSON text in the msg extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", message.toString()));
        // Idling the main looper delivers the broadcast to the receiver, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent it returns, so later checks see only starts
        // made after this push.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMNotificationIntentService.class, started).create().get().onHandleIntent(started);
    }
}
