/*
 * Checks the offer and trending-app flows from list to install: rows, paging, detail screens, the
 * install button's toast, the local install record, the store redirect and the server's offer
 * history. LoadedUrl shadows WebView.loadUrl and keeps the latest shadow in a static field, so
 * store() and loadsItself() act on the WebView that a screen last used; each load overwrites that
 * field. store() follows the click link without redirects, passes the Location header to the
 * WebView's client and returns the intent that client started. history() asks the server for the
 * user's offer history to confirm what an install request recorded.
 */
package com.DallaTor.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.DallaTor.Database.DatabaseHandler;
import com.DallaTor.JobSupport;
import com.DallaTor.Login.Login;
import com.DallaTor.MainActivity;
import com.DallaTor.R;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.Urls;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Apps tab → Installation and Trending tab → Special_app_detail: lists, details, install requests and records. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallsTest.LoadedUrl.class)
public class InstallsTest {

    /** Remembers the app's (unattached) WebView that was last told to load an address. */
    @Implements(WebView.class)
    public static class LoadedUrl extends ShadowWebView {
        /**
         * Static so the helpers can reach the latest view without a handle to the screen; each
         * loadUrl call replaces it.
         */
        static LoadedUrl shadow;
        /**
         * The real WebView behind this shadow; it is passed to the client in place of an attached
         * view.
         */
        @RealObject WebView view;

        @Implementation
        protected void loadUrl(String url) {
            shadow = this;
            // Calling super keeps ShadowWebView's record, so getLastLoadedUrl still works.
            super.loadUrl(url);
        }
    }

    @Test
    public void appsTabListsOffersAndAnOfferInstalls() throws Exception {
        JobSupport.setUpDevice();
        JSONObject user = JobSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        ListView offers = list(main, Offers.class, R.id.offer);
        assertEquals(10 + 1, offers.getAdapter().getCount()); // page 1 and the footer
        assertEquals("Game X C 50", row(offers, 0));
        assertEquals("Shop Smart ₹10", row(offers, 1));
        offers.setSelection(10);
        // Selecting row 10 reaches the end of page 1 and loads page 2, which brings the count to
        // 12 including the footer.
        JobSupport.waitFor(() -> offers.getAdapter().getCount() == 12);
        assertEquals("Cricket Live ₹6", row(offers, 10));

        offers.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("101", intent.getStringExtra("data"));
        // recreate() destroys and rebuilds the activity after setup, and the assertions below run
        // on the rebuilt instance.
        Installation screen = Robolectric.buildActivity(Installation.class, intent).setup().recreate().get(); // as on a rotation
        JobSupport.waitFor(() -> text(screen, R.id.App_name).equals("Game X"));
        // text() joins these seven fields with "|", so they are compared in one assertion.
        assertEquals("50|30|After 3 days|20|Keep the app installed for 3 days to get the later payout.|Bonus Registration|Rs. 5",
                text(screen, R.id.price, R.id.current_payout, R.id.later_text, R.id.later_payout, R.id.special_inst,
                        R.id.Bonus_text, R.id.bonus_payout));
        assertTrue(text(screen, R.id.Steps).startsWith("1. Tap Install."));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bonus).getVisibility());
        screen.findViewById(R.id.install_btn).performClick();
        JobSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Install Game X and open it once", ShadowToast.getTextOfLatestToast());
        // The install is recorded in the local database under the app's package name.
        assertTrue(new DatabaseHandler(screen).isAppAInstalledONot("com.example.game"));
        assertEquals("market://details?id=com.example.game", store(screen));
        // These two addresses are left to the WebView, unlike the details redirect.
        assertTrue(loadsItself("about:blank"));
        assertTrue(loadsItself("https://play.google.com/store/apps/developer?id=Example"));
        // The first entry of the server's history is this offer, marked pending.
        JSONObject started = history(user).getJSONObject(0);
        assertEquals("101 pending", started.getInt("offer_id") + " " + started.getString("status"));
    }

    @Test
    public void nonIncentiveOfferIsAMustHaveAndAnInstalledOneSendsNothing() throws Exception {
        JobSupport.setUpDevice();
        JSONObject user = JobSupport.signIn();
        Installation screen = Robolectric.buildActivity(Installation.class,
                new Intent(RuntimeEnvironment.getApplication(), Installation.class).putExtra("data", "201")).setup().get();
        JobSupport.waitFor(() -> text(screen, R.id.App_name).equals("Safe Browser"));
        // A non-incentive offer shows "Must Have" and hides the payout and special sections.
        assertEquals("Must Have|Get Safe Browser", text(screen, R.id.price, R.id.install_btn));
        assertEquals(View.GONE, screen.findViewById(R.id.main).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.special).getVisibility());

        // Registering the package makes the app see it as installed, so the button reports that
        // instead of sending a request: nothing appears in the local table or in the history.
        shadowOf(screen.getPackageManager()).addPackage("com.example.browser");
        screen.findViewById(R.id.install_btn).performClick();
        assertEquals("Already installed", text(screen, R.id.install_btn));
        assertEquals("Safe Browser already installed!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(new DatabaseHandler(screen).isAppAInstalledONot("com.example.browser"));
        assertEquals(0, history(user).length());
    }

    @Test
    public void trendingTabListsAppsAndOffersAndAnAppInstalls() throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        ListView apps = list(main, SpecialApp.class, R.id.special);
        assertEquals(6, apps.getAdapter().getCount());
        assertEquals("Chess Pro Save Save Rs.49", row(apps, 0) + " " + rowText(apps, 0, R.id.text_amt));
        assertEquals("Weather Now Free", row(apps, 1));
        assertEquals("Safe Browser Must Have", row(apps, 4));
        // Row 4 is an offer listed among the trending apps; clicking it opens Installation for
        // offer 201 rather than the app detail.
        apps.performItemClick(null, 4, 4);
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(Installation.class.getName() + " 201", offer.getComponent().getClassName() + " " + offer.getStringExtra("data"));

        apps.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Special_app_detail.class.getName(), intent.getComponent().getClassName());
        Special_app_detail screen = Robolectric.buildActivity(Special_app_detail.class, intent).setup().recreate().get();
        JobSupport.waitFor(() -> text(screen, R.id.App_name).equals("Chess Pro"));
        assertEquals("Save|Price Rs. 49", text(screen, R.id.price, R.id.textview2));
        TextView price = (TextView) screen.findViewById(R.id.textview2);
        // The original price is drawn with strike-through.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        screen.findViewById(R.id.install_btn).performClick();
        JobSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Install Chess Pro and open it once", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.example.chesspro", store(screen));
        assertTrue(loadsItself("https://play.google.com/store/apps/developer?id=Example"));
        // Reads the local record directly: trending installs are stored with the app id 301 and
        // type "special".
        Cursor rows = new DatabaseHandler(screen).getReadableDatabase().rawQuery(
                "SELECT apid, type FROM app_install WHERE app_package = ?", new String[]{"com.example.chesspro"});
        assertTrue(rows.moveToFirst());
        assertEquals("301 special", rows.getString(0) + " " + rows.getString(1));
    }

    @Test
    public void refusedSessionOnTrendingTabOpensLogin() throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.Preference, 0);
        // A token the server refuses; the app then clears the stored ID and opens Login.
        preferences.edit().putString(Constants.token, "bad").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // Waits for the session to be cleared before checking which activity was started.
        JobSupport.waitFor(() -> !preferences.contains(Constants.ID));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Follows the WebView's click link as a phone does: the redirect goes to its client, which opens the store. */
    private static String store(Activity screen) throws Exception {
        HttpURLConnection click = (HttpURLConnection) new URL(LoadedUrl.shadow.getLastLoadedUrl()).openConnection();
        // Redirects are turned off so the 302 response and its Location header can be checked and
        // handed to the client, as a WebView would do.
        click.setInstanceFollowRedirects(false);
        assertEquals(302, click.getResponseCode());
        LoadedUrl.shadow.getWebViewClient().shouldOverrideUrlLoading(LoadedUrl.shadow.view, click.getHeaderField("Location"));
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    /** True when the WebView's client leaves that address to the WebView itself. */
    private static boolean loadsItself(String url) {
        // shouldOverrideUrlLoading returns false when the WebView should load the address itself.
        return !LoadedUrl.shadow.getWebViewClient().shouldOverrideUrlLoading(LoadedUrl.shadow.view, url);
    }

    /** The list of the tab's fragment, once its first reply has filled it. */
    private static ListView list(MainActivity main, Class<?> tab, int id) throws Exception {
        ListView list = null;
        // Keeps the last fragment of the given type; found is a final copy so the lambda can use
        // it.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) list = (ListView) f.getView().findViewById(id);
        ListView found = list;
        JobSupport.waitFor(() -> found.getAdapter() != null);
        return found;
    }

    private static String row(ListView list, int position) {
        // A row's title and price, joined by a space.
        return rowText(list, position, R.id.textview1) + " " + rowText(list, position, R.id.price);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view for the position, passing no view to reuse.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The texts of those views, joined by "|". */
    private static String text(Activity screen, int... ids) {
        StringBuilder text = new StringBuilder();
        // Adds "|" only before the second and later texts, so ids A and B give "a|b".
        for (int id : ids) text.append(text.length() > 0 ? "|" : "").append(((TextView) screen.findViewById(id)).getText());
        return text.toString();
    }

    private static JSONArray history(JSONObject user) throws Exception {
        // Posts uid and token to the history endpoint and returns its offerHistory array.
        return JobSupport.post(Urls.S_History_Commom, new JSONObject().put("uid", user.getString("uid"))
                .put("token", user.getString("token"))).getJSONArray("offerHistory");
    }
}
