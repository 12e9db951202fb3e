/*
 * Runs MainActivity under Robolectric after JobSupport has prepared the device and stored a
 * session for a new user, pumping the main looper until backend replies land. One test checks the
 * wallet balance, the tab titles, the starting page, and what each drawer entry and toolbar button
 * starts. The other makes the installed version differ, then checks the update dialog and the
 * back-twice exit. updateDialog picks the update alert out of all dialogs shown so far.
 */
package com.DallaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DallaTor.Dashboard.SearchToolbar;
import com.DallaTor.Navigation_List.About_us;
import com.DallaTor.Navigation_List.Contact_us;
import com.DallaTor.Navigation_List.History.History;
import com.DallaTor.Navigation_List.Notification;
import com.DallaTor.Navigation_List.Profile;
import com.DallaTor.Navigation_List.Recharge_Activity;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.Urls;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home: tabs, wallet balance, the version check, the drawer, the toolbar buttons and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsTabsAndBalanceAndOpensEveryScreen() throws Exception {
        JobSupport.setUpDevice();
        JSONObject user = JobSupport.signIn();
        // A second new user signs up with this user's referral code, which credits the signed-in
        // user; the balance view and the stored wallet preference are then expected to read 10.
        JobSupport.newUser(user.getString("rcode"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView balance = (TextView) main.findViewById(R.id.balance);
        JobSupport.waitFor(() -> balance.getText().toString().equals("10"));
        assertEquals("10", main.getSharedPreferences(Constants.Preference, 0).getString(Constants.wallet, null));
        // Versions match here, so no alert other than a progress dialog may have been shown.
        assertEquals(null, updateDialog());

        LinearLayout strip = (LinearLayout) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = {"Brands", "Deals", "Apps", "Trending", "Contest", "Invite"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        // The pager opens on index 1, the "Deals" tab, not on the first tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        Class<?>[] screens = {Profile.class, Recharge_Activity.class, History.class, Contact_us.class, About_us.class};
        for (int i = 0; i < screens.length; i++) {
            // Drawer rows 0 to 4 start activities, compared in order with screens.
            // getNextStartedActivity consumes each intent, so every pass sees only the launch from
            // its own click.
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        String[] links = {"market://details?id=com.DallaTor", Urls.S_FAQ, Urls.S_Privacy};
        for (int i = 0; i < links.length; i++) {
            // Rows 5, 6 and 7 start ACTION_VIEW intents instead, with the store page, the FAQ and
            // the privacy URLs as data.
            drawer.performItemClick(drawer.getAdapter().getView(5 + i, null, drawer), 5 + i, 5 + i);
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(links[i]), view.getData());
        }

        // The two wallet buttons, paise and coinsss, both open History.
        int[] buttons = {R.id.searchicon, R.id.paise, R.id.coinsss, R.id.notifn};
        Class<?>[] opened = {SearchToolbar.class, History.class, History.class, Notification.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // After these launches the test expects MainActivity itself to be finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateDialogWhenVersionsDifferAndBackTwiceExits() throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        // Giving the installed package a different versionName from the one the backend reports is
        // what makes the update alert appear.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.DallaTor").versionName = "2.0.51";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.waitFor(() -> updateDialog() != null);
        assertEquals("0", ((TextView) main.findViewById(R.id.balance)).getText().toString()); // a new user's wallet
        assertTrue(shadowOf(updateDialog()).getMessage().toString().startsWith("A New Version of DallaTor"));

        // First back press only shows the toast and opens the exit window.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the window lapse, so the next press counts as a first press again: it
        // shows the toast and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This press falls within the window opened by the previous one, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A friend signs up with the user's referral code: the stand-in credits the user. */

    private static AlertDialog updateDialog() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to skip loading spinners.
        // The first remaining alert in the shown order is returned, or null if there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
