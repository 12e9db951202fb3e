/*
 * Starts the two entry activities under Robolectric. The first test prepares a device and checks
 * the version label on the login screen. The second signs in through JobSupport and checks the
 * main activity's pager page count, the number of tab views and the number of navigation-drawer
 * rows.
 */
package com.DallaTor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DallaTor.Login.Login;
import com.DallaTor.Utils.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app opens in its host: the launcher screen, and home with a stored session. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheAppVersion() {
        JobSupport.setUpDevice();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The label is compared literally, so a change to the version name breaks this assertion.
        assertEquals("App Version 2.0.52", ((TextView) login.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void homeOpensWithSixTabsAndEightDrawerItems() throws Exception {
        JobSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        SlidingTabLayout tabs = (SlidingTabLayout) main.findViewById(R.id.tabs);
        // Child 0 of SlidingTabLayout is its tab strip, so the strip's child count is the tab
        // count and must equal the pager's page count.
        assertEquals(6, ((LinearLayout) tabs.getChildAt(0)).getChildCount());
        assertEquals(8, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }
}
