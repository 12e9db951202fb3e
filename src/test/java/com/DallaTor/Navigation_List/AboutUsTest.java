/*
 * Builds the About us activity under Robolectric, checks the version text, then clicks the three
 * link buttons in turn and checks that each one starts a VIEW intent for its page.
 */
package com.DallaTor.Navigation_List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.DallaTor.JobSupport;
import com.DallaTor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drawer item About us: the version, and the like button, About and Terms open their pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void showsTheVersionAndOpensTheLinks() {
        // Runs before the activity is built, so its setup is in place when onCreate runs.
        JobSupport.setUpDevice();
        About_us a = Robolectric.buildActivity(About_us.class,
                new Intent(RuntimeEnvironment.getApplication(), About_us.class)).setup().get();
        assertEquals("VERSION : 2.0.52", ((TextView) a.findViewById(R.id.version)).getText().toString());
        String[] pages = {"https://www.facebook.com/pages/SamplePage/0000000000000000",
                "http://portal.example/zpFront/about", "http://portal.example/zpFront/terms"};
        // buttons[i] must open pages[i], so the two arrays must stay the same length and in the
        // same order.
        int[] buttons = {R.id.like, R.id.about, R.id.term};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent its own click started.
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
    }
}
