/*
 * Checks the install report. The Installation screen for offer 102 records the offer, then a
 * PACKAGE_ADDED broadcast for its package is handed to the registered receivers. The test expects
 * one notification that launches the installed app, the local database row for the package to
 * leave status 0, and home to show a balance of 6. A second broadcast for the same package must
 * post nothing, so each install is reported once.
 */
package com.DallaTor.Referal_Google_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.DallaTor.Dashboard.Installation;
import com.DallaTor.Database.DatabaseHandler;
import com.DallaTor.JobSupport;
import com.DallaTor.MainActivity;
import com.DallaTor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The install report: PACKAGE_ADDED of a recorded offer's package reaches packageReciever. */
@RunWith(RobolectricTestRunner.class)
public class PackageRecieverTest {

    @Test
    public void installOfARecordedOfferIsReportedOnceAndCreditsTheWallet() throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Installation screen = Robolectric.buildActivity(Installation.class,
                new Intent(app, Installation.class).putExtra("data", "102")).setup().get();
        JobSupport.waitFor(() -> ((TextView) screen.findViewById(R.id.App_name)).getText().length() > 0);
        screen.findViewById(R.id.install_btn).performClick();
        // Any toast marks that the install click has finished its work; its text is not checked.
        JobSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        // The package gets a launcher activity, so a launch intent exists for it; the notification
        // must open that activity.
        shadowOf(app.getPackageManager()).addPackage("com.example.shop");
        ComponentName launcher = new ComponentName("com.example.shop", "com.example.shop.Main");
        IntentFilter opens = new IntentFilter(Intent.ACTION_MAIN);
        opens.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, opens);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DatabaseHandler db = new DatabaseHandler(app);

        // packageAdded runs the receivers and then idles the main looper, so the notification is
        // already posted when it is read.
        packageAdded(app, "com.example.shop");
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Thank you for installing com.example.shop", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertEquals(launcher, shadowOf(shown.contentIntent).getSavedIntent().getComponent());
        // The database update may come later, so the test waits until the row's status is no
        // longer 0.
        JobSupport.waitFor(() -> db.isStatusNot0("com.example.shop"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is opened after the report, and its balance label must reach 6 once the credited
        // wallet is read.
        JobSupport.waitFor(() -> ((TextView) main.findViewById(R.id.balance)).getText().toString().equals("6"));

        // Clearing the notifications means the next check sees only what the repeat broadcast
        // posts.
        notifications.cancelAll();
        packageAdded(app, "com.example.shop");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * Robolectric registers the manifest's receivers by their actions only, so no receiver matches
     * an intent with data: hand the broadcast to each receiver registered for it, as the system does.
     */
    private static void packageAdded(Application app, String name) {
        // The package name goes in a package: data URI, the form PACKAGE_ADDED carries on Android.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) receiver.onReceive(app, intent);
        // Idling the main looper runs any work the receivers posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
