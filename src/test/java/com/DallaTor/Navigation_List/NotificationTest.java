/*
 * Exercises the Notification screen against the server. JobSupport.newUser with the user's rcode
 * gives the user one notification. It is listed with ic_message_24_32 and opened in
 * NotificationView, which shows its text and time. The test then waits for the server to report it
 * read. Pull-to-refresh, fired through the private listener field, reloads the row with
 * ic_message_open_24_32. After the screen's token is replaced, a refused refresh leaves the list
 * empty. With no notifications the screen shows its empty text.
 */
package com.DallaTor.Navigation_List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.DallaTor.JobSupport;
import com.DallaTor.Navigation_List.History.NotificationView;
import com.DallaTor.R;
import com.DallaTor.Utils.Urls;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notifications: the list from the stand-in, one opened and marked read, refresh, none. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void notificationsListedOpenedMarkedReadAndRefreshed() throws Exception {
        JobSupport.setUpDevice();
        JSONObject user = JobSupport.signIn();
        JobSupport.newUser(user.getString("rcode"));
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.notification);
        // The adapter is only set once the list reply has arrived, so a non-null adapter marks the
        // load as finished.
        JobSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.notificationtext).getVisibility());
        String message = "Rs.10 credited to your wallet: Referral bonus: Tester joined DallaTor";
        assertEquals(message, text(list.getAdapter().getView(0, null, list), R.id.textview1));
        assertEquals(R.drawable.ic_message_24_32, icon(list));

        // A null view is accepted; the click listener gets position 0, and the intent it starts is
        // then used to build NotificationView.
        list.performItemClick(null, 0, 0);
        NotificationView view = Robolectric.buildActivity(NotificationView.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(message, text(view.getWindow().getDecorView(), R.id.get));
        // The time shown must be the datetime the server returns for the same notification.
        assertEquals(note(user).getString("datetime"), text(view.getWindow().getDecorView(), R.id.datenoti));
        // Marking the notification read is asynchronous, so the test waits until its status is the
        // string 1.
        JobSupport.waitFor(() -> note(user).optString("status").equals("1"));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.refresh);
        // Refreshing is switched on first, as a drag would do, so that the wait below ends only
        // when the screen switches it off after the reply.
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        JobSupport.waitFor(() -> !refresh.isRefreshing());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(R.drawable.ic_message_open_24_32, icon(list));

        // a refresh that is refused leaves the list empty, and the list knows it
        screen.token = "expired";
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        JobSupport.waitFor(() -> !refresh.isRefreshing());
        // list.getCount is used instead of the adapter's count because it reports 0 whether the
        // list now has an empty adapter or none.
        assertEquals(0, list.getCount());
    }

    @Test
    public void noNotificationsSaysSo() throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.notification);
        JobSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        TextView none = (TextView) screen.findViewById(R.id.notificationtext);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No Notification", none.getText().toString());
    }

    /** A friend signs up with the user's code: the stand-in credits the user and notifies. */

    /** The user's newest notification, as the stand-in holds it. */
    private static JSONObject note(JSONObject user) {
        try {
            // Any failure, from the request to a missing key, becomes an AssertionError, so
            // callers such as the read-status lambda need not handle checked exceptions.
            return JobSupport.post(Urls.S_NotificationList, new JSONObject().put("id", user.getString("uid"))
                    .put("token", user.getString("token"))).getJSONArray("notification").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The resource the first row's icon was made from. */
    private static int icon(ListView list) {
        // getCreatedFromResId is Robolectric's record of the resource a drawable was loaded from,
        // which lets the test tell the two icons apart.
        return shadowOf(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img)).getDrawable())
                .getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
