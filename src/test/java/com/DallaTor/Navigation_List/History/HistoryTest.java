/*
 * Seeds the server with offer installs and recharges through JobSupport.post, opens History, and
 * reads the list in each of the two tab fragments. Each list shows ten rows at first. A
 * pull-to-refresh, fired by calling the SwipeRefreshLayout's listener directly, brings the count
 * to eleven. row flattens one list row into a single string, and tab finds a tab's root view by
 * fragment class. With nothing seeded, both tabs show their empty text.
 */
package com.DallaTor.Navigation_List.History;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.DallaTor.JobSupport;
import com.DallaTor.R;
import com.DallaTor.Utils.Urls;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** History: the Apps tab (offer history) and the Recharge tab, each paged by pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void tabsListOffersAndRechargesAndRefreshFetchesTheNextRows() throws Exception {
        JobSupport.setUpDevice();
        JSONObject user = JobSupport.signIn();
        // Eleven offers, 101 to 111: one more than the first page shows, so the refresh has a row
        // to add.
        for (int offer = 101; offer <= 111; offer++)
            JobSupport.post(Urls.S_Install, session(user).put("offer", offer).put("status", 0));
        // Gives offer 101 a status of its own, so not every row shows the same state.
        JobSupport.post(Urls.UpdateStatus, session(user).put("pid", 101).put("type", "com.example.game").put("status", "1"));
        // Eleven recharges as well: ten on the first page and one left for the refresh.
        for (int i = 0; i < 11; i++)
            JobSupport.post(Urls.S_recharge, session(user).put("type", "PREPAID").put("amount", "Rs.1")
                    .put("operator", "Airtel").put("mobile", "9876543210"));

        History history = Robolectric.buildActivity(History.class).setup().get();
        // The tab fragments are not attached the moment the activity is set up, so the test waits
        // until the fragment manager holds two before looking them up.
        JobSupport.waitFor(() -> history.getSupportFragmentManager().getFragments().size() == 2);
        View apps = tab(history, App_history.class), recharges = tab(history, Recharge_history.class);
        ListView offers = (ListView) apps.findViewById(R.id.recharge);
        assertEquals(10, offers.getAdapter().getCount());
        // Expected strings are the non-empty texts of the five row views joined by single spaces,
        // as row builds them.
        assertEquals("Cricket Live Rs. 6 Now : Rs. 4 Later : Rs. 2 pending", row(offers, 0));
        refresh(apps);
        // The refresh loads asynchronously; the count reaching 11 shows it added the remaining
        // row.
        JobSupport.waitFor(() -> offers.getAdapter().getCount() == 11);
        assertEquals("Game X C 50 Now : Rs. 30 Later : Rs. 20 reported", row(offers, 10));

        ListView list = (ListView) recharges.findViewById(R.id.recharge);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("PREPAID Rs.1 Mobile No. : 9876543210 Successfull", row(list, 0));
        refresh(recharges);
        JobSupport.waitFor(() -> list.getAdapter().getCount() == 11);
        // Once the list has rows, the empty text must stay hidden after a refresh.
        assertEquals(View.GONE, recharges.findViewById(R.id.rechretext).getVisibility());
    }

    @Test
    public void emptyHistoryShowsItsEmptyText() throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        History history = Robolectric.buildActivity(History.class).setup().get();
        JobSupport.waitFor(() -> history.getSupportFragmentManager().getFragments().size() == 2);
        for (Class<?> page : new Class<?>[]{App_history.class, Recharge_history.class}) {
            // Both tab layouts use the same id, rechretext, for their empty text.
            TextView empty = (TextView) tab(history, page).findViewById(R.id.rechretext);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals("No history yet", empty.getText().toString());
        }
    }

    private static JSONObject session(JSONObject user) throws Exception {
        return new JSONObject().put("uid", user.getString("uid")).put("token", user.getString("token"));
    }

    private static View tab(History history, Class<?> page) {
        // getFragments may hold other fragments; isInstance picks the one of the wanted class, and
        // the AssertionError fails the test if none is attached.
        for (Fragment f : history.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return f.getView();
        throw new AssertionError(page + " not shown");
    }

    /** Pulls the tab's list down: SwipeRefreshLayout hands that gesture to its listener. */
    private static void refresh(View tab) throws Exception {
        // The listener is only reachable through the private field mListener, so it is read by
        // reflection; if that field is missing, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.refresh))).onRefresh();
    }

    private static String row(ListView list, int position) {
        // getView with a null convertView inflates a fresh row, so rows off screen, such as
        // position 10, can still be read.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.name, R.id.price, R.id.textview3, R.id.textview5, R.id.status}) {
            CharSequence t = ((TextView) row.findViewById(id)).getText();
            // Empty views are skipped and a space goes only between texts, so a row with a blank
            // field leaves no double space.
            if (t.length() > 0) text.append(text.length() > 0 ? " " : "").append(t);
        }
        return text.toString();
    }
}
