/*
 * Exercises the signed-in home tabs and the screens they open against the server JobSupport points
 * at. The tests cover brand grid paging and refresh, deal paging and links, copying and opening
 * coupons, search, contest winners, invite sharing, and refresh while offline. Most tests start
 * with home(tab), which prepares the device, signs in, stores the referral code and turns the
 * pager. Asynchronous replies are awaited with JobSupport.waitFor, and frame() runs 50 ms of
 * main-looper work so layout and posted callbacks settle before rows are read. Refresh goes
 * through pullToRefresh, which calls the layout's listener directly.
 */
package com.DallaTor.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.DallaTor.JobSupport;
import com.DallaTor.MainActivity;
import com.DallaTor.Navigation_List.Deals_and_Coupons.Categories_Deals_Coupons;
import com.DallaTor.R;
import com.DallaTor.Utils.Constants;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tabs, coupon detail and search, signed in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void brandsPageOnScrollRefreshAndOpenABrand() throws Exception {
        // Tab index 0 of the home pager is Brands.
        MainActivity main = home(0);
        Brands brands = tab(main, Brands.class);
        RecyclerView grid = (RecyclerView) brands.getView().findViewById(R.id.rv);
        // page 1 fills the screen short of its end, so the grid asks for page 2 at once; there is no page 3
        JobSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 12);
        // Scrolls and then runs a frame so the holder for position 11 is bound;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        grid.scrollToPosition(11);
        frame();
        assertEquals("Snapdeal", text(grid.findViewHolderForAdapterPosition(11).itemView, R.id.tv_species));
        assertEquals(View.VISIBLE, brands.getView().findViewById(R.id.refresh).getVisibility());

        // The refresh is detected by a new adapter instance rather than by the count, which stays
        // at 12.
        RecyclerView.Adapter<?> before = grid.getAdapter();
        pullToRefresh(brands.getView().findViewById(R.id.refresh));
        JobSupport.waitFor(() -> grid.getAdapter() != before && grid.getAdapter().getItemCount() == 12);
        grid.scrollToPosition(0);
        frame();
        // Row 0 must be laid out for tap() to find its holder, which is why the scroll and frame
        // come first.
        tap(grid, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Categories_Deals_Coupons.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("category"));
        assertEquals("Amazon", open.getStringExtra("name"));
        // the kept view comes back after the page's view was destroyed; 10 brands at 3 a page are 4 pages
        main.getSupportFragmentManager().beginTransaction().detach(brands).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(brands).commitNow();
        // The re-attached fragment returns the same RecyclerView instance, so it reuses its kept
        // view instead of inflating a new one.
        assertEquals(grid, brands.getView().findViewById(R.id.rv));
        // A reply fed in directly: per_page 3 and count 10 give ceil(10 / 3) = 4 pages.
        brands.getData("{\"status\":\"1\",\"baseurl\":\"\",\"per_page\":\"3\",\"count\":\"10\",\"brands\":[]}");
        assertEquals(4, brands.totalPages);

        // Opens the brand screen with the exact intent the tap produced.
        Categories_Deals_Coupons amazon = Robolectric.buildActivity(Categories_Deals_Coupons.class, open).setup().get();
        ViewPager pages = (ViewPager) amazon.findViewById(R.id.pager);
        JobSupport.waitFor(() -> pages.getAdapter() != null);
        frame();
        assertEquals("Deals", pages.getAdapter().getPageTitle(0).toString());
        assertEquals("Deal of the day: headphones", firstRow(amazon, 0));
        assertEquals("Flat 10% off on electronics", firstRow(amazon, 1));
        // a page whose view is made again shows its list again
        Fragment deals = amazon.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        amazon.getSupportFragmentManager().beginTransaction().detach(deals).commitNow();
        amazon.getSupportFragmentManager().beginTransaction().attach(deals).commitNow();
        frame();
        assertEquals("Deal of the day: headphones", firstRow(amazon, 0));

        // Myntra has a coupon and no deal
        Categories_Deals_Coupons myntra = Robolectric.buildActivity(Categories_Deals_Coupons.class,
                new Intent(main, Categories_Deals_Coupons.class).putExtra("category", "3").putExtra("name", "Myntra")).setup().get();
        JobSupport.waitFor(() -> ((ViewPager) myntra.findViewById(R.id.pager)).getAdapter() != null);
        frame();
        // Page 0 of this brand has no items, so its apptext message is shown instead.
        View empty = page(myntra, 0).findViewById(R.id.apptext);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Coupons available !", ((TextView) empty).getText().toString());
        assertEquals("Extra 15% off on footwear", firstRow(myntra, 1));
    }

    @Test
    public void dealsPageToTheEndRefreshAndOpenADealOrItsBrand() throws Exception {
        // Tab index 1 of the home pager is Deals.
        MainActivity main = home(1);
        Deals deals = tab(main, Deals.class);
        ListView list = (ListView) deals.getView().findViewById(R.id.offer);
        JobSupport.waitFor(() -> deals(list) != null && deals(list).getCount() == 10);
        // Selecting the last row reaches the end of page 1 and requests page 2, which adds 4 rows
        // for a total of 14.
        list.setSelection(10);
        frame();
        JobSupport.waitFor(() -> deals(list).getCount() == 14);
        list.setSelection(14);
        frame();
        // first load, page 2, page 3: each request shows a progress dialog
        JobSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        frame();
        // the stand-in has no page 3: paging ends, the list stays
        assertEquals(View.VISIBLE, deals.getView().findViewById(R.id.refresh).getVisibility());

        assertEquals("Flat 10% off on electronics", row(list, 0, R.id.deal_name));
        // Row 0's count text joins MRP, sale price and offer on three lines.
        assertEquals("MRP : 999\nSale Price : 899\nOffer : 10% off", row(list, 0, R.id.count));
        assertEquals("Rs.200 off", row(list, 2, R.id.count));
        assertEquals("", row(list, 3, R.id.count));   // all "0"
        assertEquals("", row(list, 10, R.id.count));  // offer "00"

        // Clicking position 2 opens the detail screen with that row's id, "3".
        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponsDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
        // A fresh row view is built so that the brand link's click listener can be triggered
        // without laying out the list.
        deals(list).getView(2, null, list).findViewById(R.id.namesource).performClick();
        Intent brand = shadowOf(main).getNextStartedActivity();
        assertEquals(Categories_Deals_Coupons.class.getName(), brand.getComponent().getClassName());
        assertEquals("2", brand.getStringExtra("category"));
        assertEquals("Flipkart", brand.getStringExtra("name"));

        BaseAdapter before = deals(list);
        list.setSelection(0); // a pull starts at the top of the list
        frame();
        pullToRefresh(deals.getView().findViewById(R.id.refresh));
        // A new adapter instance marks the refresh, and its count is at least the 10 rows of a
        // first page.
        JobSupport.waitFor(() -> deals(list) != before && deals(list).getCount() >= 10);
    }

    @Test
    public void couponCopiesItsCodeAndLinkOpensItsSite() throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        // detail() returns only after the reply has made the coupon layout visible.
        CouponsDetail coupon = detail("1");
        assertEquals("Get COUPON", text(coupon.getWindow().getDecorView(), R.id.bt));
        // A coupon button copies its code to the clipboard and asks before leaving; no activity
        // starts until the dialog's positive button is pressed.
        coupon.findViewById(R.id.bt).performClick();
        ClipboardManager clipboard = (ClipboardManager) coupon.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AMZ10", clipboard.getText().toString());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("AMZ10", shadowOf(ask).getTitle().toString());
        assertEquals(null, shadowOf(coupon).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(Uri.parse("https://www.example.com/amazon/deal/1"), shadowOf(coupon).getNextStartedActivity().getData());

        coupon.findViewById(R.id.morelin).performClick();
        Intent more = shadowOf(coupon).getNextStartedActivity();
        assertEquals(Categories_Deals_Coupons.class.getName(), more.getComponent().getClassName());
        assertEquals("1", more.getStringExtra("category"));
        assertEquals("Amazon", more.getStringExtra("name"));

        // Id 2 has no code: its button opens the link at once and is labelled GET DEAL.
        CouponsDetail link = detail("2");
        link.findViewById(R.id.bt).performClick();
        assertEquals(Uri.parse("https://www.example.com/amazon/deal/2"), shadowOf(link).getNextStartedActivity().getData());
        assertEquals("GET DEAL", text(link.getWindow().getDecorView(), R.id.bt));
    }

    @Test
    public void searchListsMatchingDealsAndRefusesAnEmptyField() throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        SearchToolbar search = Robolectric.buildActivity(SearchToolbar.class).setup().get();
        TextView field = (TextView) search.findViewById(R.id.search_view);
        // With an empty field, the search action only shows a toast.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Search Field Empty", ShadowToast.getTextOfLatestToast());

        field.setText("flipkart");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.search_list);
        JobSupport.waitFor(() -> results.getAdapter() != null);
        // Two results come back for this query; row 1's title and its id "4" are checked.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Big sale: mobiles from Rs.4999", text(results.getAdapter().getView(1, null, results), R.id.textview1));
        results.performItemClick(null, 1, 1);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(CouponsDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("id"));
        // a reply with a broken element leaves the list as it was
        search.getData("{baseurl:'',data:[{ZpBrand:{name:'A',logo:''},ZpDeal:{deal_id:'9',campaign:'A',deal_cate:'Coupon',image_banner:''}},{}]}");
        results.performItemClick(null, 1, 1);
        // The click still yields id 4, so the earlier adapter is still in place.
        assertEquals("4", shadowOf(search).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void contestShowsMaskedWinnersAndRefreshesWithoutDuplicates() throws Exception {
        // Tab index 4 of the home pager is Contest.
        MainActivity main = home(4);
        View contest = tab(main, Contest.class).getView();
        JobSupport.waitFor(() -> text(contest, R.id.contestname).equals("Mega Install Contest"));
        ViewGroup winners = (ViewGroup) contest.findViewById(R.id.linear_layout);
        assertEquals(3, winners.getChildCount());
        // Winner lines show phone numbers with the middle digits replaced by x.
        assertEquals("1. Rahul(98xxxxxx10)", ((TextView) winners.getChildAt(0)).getText().toString());
        assertEquals("3. Amit(99xxx)", ((TextView) winners.getChildAt(2)).getText().toString());
        assertEquals("Festive Install Contest", text(contest, R.id.contestpre));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) contest.findViewById(R.id.refresh);
        pullToRefresh(refresh);
        JobSupport.waitFor(() -> !refresh.isRefreshing());
        // The count is still 3 after the refresh: winner rows are replaced, not appended.
        assertEquals(3, winners.getChildCount());
    }

    @Test
    public void inviteSharesTheGreetingWithThePlayLinkAndReferralCode() throws Exception {
        // Tab index 5 of the home pager is Invite. home() stored the referral code that the share
        // text and link embed.
        MainActivity main = home(5);
        View invite = tab(main, Invite.class).getView();
        invite.findViewById(R.id.invite).performClick(); // before the reply
        assertTrue(((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi Buddy!"));
        // Reads back the code that home() stored, so the expected strings use the same value.
        String rcode = main.getSharedPreferences(Constants.Preference, 0).getString(Constants.referal, null);
        JobSupport.waitFor(() -> !text(invite, R.id.text).isEmpty());
        assertEquals("Join DallaTor with my referral code " + rcode + " and earn money by installing apps.", text(invite, R.id.text));
        assertEquals(rcode, text(invite, R.id.referal));
        // The store link carries the referral in an encoded referrer parameter, where %3D is "="
        // and %26 is "&".
        String link = "https://play.google.com/store/apps/details?id=com.DallaTor&referrer=utm_source%3D" + rcode + "%26utm_medium%3Dfriend";

        invite.findViewById(R.id.invite).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("Hi Buddy!") && shared.endsWith(link));

        // Makes startActivity fail for intents that no registered activity handles, so without the
        // messaging app the click ends in a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        invite.findViewById(R.id.whatsapp).performClick();
        assertEquals("No Whatsapp Found", ShadowToast.getTextOfLatestToast());
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        // Registers the messaging app's contact picker with a plain-text SEND filter, so the
        // second click resolves to it and starts it.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        invite.findViewById(R.id.whatsapp).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(shared, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tabsFirstShownOfflineLoadOnTheNextVisitAndRefreshOnlyOnline() throws Exception {
        // Keeps the current network info so the test can switch back to it; setting null makes the
        // app see no connection.
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        MainActivity main = home(1); // Deals is first shown offline
        network.setActiveNetworkInfo(online);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Leaving tab 1 and returning to it while online makes Deals load on that visit.
        pager.setCurrentItem(2);
        pager.setCurrentItem(1); // and again online
        ListView deals = (ListView) tab(main, Deals.class).getView().findViewById(R.id.offer);
        ListView offers = (ListView) tab(main, Offers.class).getView().findViewById(R.id.offer);
        JobSupport.waitFor(() -> deals(deals) != null && offers.getAdapter() != null);
        // Pairs each tab with the view its refresh replaces. Index 2 (SpecialApp) uses refresh5,
        // and the others use refresh.
        List<Class<? extends Fragment>> tabs = Arrays.asList(Deals.class, Offers.class, SpecialApp.class, Contest.class, Brands.class);
        int[] lists = {R.id.offer, R.id.offer, R.id.special, R.id.linear_layout, R.id.rv};
        for (int i = 0; i < lists.length; i++) {
            View page = tab(main, tabs.get(i)).getView(), list = page.findViewById(lists[i]);
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(i == 2 ? R.id.refresh5 : R.id.refresh);
            // In each round, a pull while online must replace the content and finish refreshing,
            // and a pull while offline must stop refreshing at once.
            Object before = content(list);
            network.setActiveNetworkInfo(online);
            pullToRefresh(refresh);
            JobSupport.waitFor(() -> content(list) != before && !refresh.isRefreshing());
            network.setActiveNetworkInfo(null);
            pullToRefresh(refresh);
            assertFalse(refresh.isRefreshing());
        }
        // Each list still has exactly one footer after all the refreshes, so refreshing does not
        // add another one.
        assertEquals(1, deals.getFooterViewsCount());
        assertEquals(1, offers.getFooterViewsCount());
    }

    /** What a tab's refresh replaces: its list's adapter, or the first winner row. */
    private static Object content(View view) {
        // The contest's winner container is a plain ViewGroup, so its first child is compared by
        // identity.
        return view instanceof ListView ? ((ListView) view).getAdapter()
                : view instanceof RecyclerView ? ((RecyclerView) view).getAdapter() : ((ViewGroup) view).getChildAt(0);
    }

    /**
     * Opens CouponsDetail for an id and returns once the reply has made coupan_layout visible.
     */
    private static CouponsDetail detail(String id) throws Exception {
        CouponsDetail screen = Robolectric.buildActivity(CouponsDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), CouponsDetail.class).putExtra("id", id)).setup().get();
        JobSupport.waitFor(() -> screen.findViewById(R.id.coupan_layout).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static BaseAdapter deals(ListView list) {
        // Returns null until the first reply sets an adapter. Otherwise it removes the footer
        // wrapper to reach the app's own adapter, so counts exclude the footer.
        return list.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String row(ListView list, int position, int id) {
        // Builds a detached row view for the position and reads one TextView from it.
        return text(deals(list).getView(position, null, list), id);
    }

    /** Home, signed in, turned to that tab. */
    private static MainActivity home(int tab) throws Exception {
        JobSupport.setUpDevice();
        JSONObject user = JobSupport.signIn();
        // Verification keeps the user's own code under Constants.referal
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.Preference, 0).edit()
                .putString(Constants.referal, user.getString("rcode")).commit();
        // The pager is turned after setup; callers then look up the tab's fragment with tab().
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab);
        return main;
    }

    /** The page of Categories_Deals_Coupons at that tab (0 Deals, 1 Coupons). */
    private static View page(Categories_Deals_Coupons screen, int position) {
        // Uses FragmentPagerAdapter's tag; the fragment's view is null if that page was never
        // created.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static String firstRow(Categories_Deals_Coupons screen, int position) {
        RecyclerView list = (RecyclerView) page(screen, position).findViewById(R.id.rv);
        // Each brand page here is expected to hold exactly one item.
        assertEquals(1, list.getAdapter().getItemCount());
        return text(list.findViewHolderForAdapterPosition(0).itemView, R.id.deal_name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void frame() {
        // Advances the paused main looper by 50 ms, running posted work and any delays that fall
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Returns the first fragment of the given type among the activity's current fragments, and
        // fails the test if the pager has not created one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    private static void pullToRefresh(View layout) throws Exception {
        ((SwipeRefreshLayout) layout).setRefreshing(true);
        // setRefreshing(true) shows the spinner as a user pull would. The private mListener is
        // then read by reflection and called, because SwipeRefreshLayout exposes no getter for it;
        // this ties the helper to that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch point is the row's centre in the list's coordinates; for example, left 0 and
        // width 300 give x = 150.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP 10 ms later at the same point, so the gesture counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
