/*
 * Drives the Contact us screen. Each test opens it signed in, picks a type in the spinner, types a
 * message and clicks submit, then waits for the toast that the reply produces. Type 2 earns the
 * feedback thanks and type 1 the contact thanks. A blank message is refused without a request, and
 * an expired token stored in preferences makes the send end with the session message.
 */
package com.DallaTor.Navigation_List;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.DallaTor.JobSupport;
import com.DallaTor.R;
import com.DallaTor.Utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drawer item Contact us: a typed message sent to feedback, and the thank-you for its type. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void feedbackIsSentThankedAndCleared() throws Exception {
        Contact_us c = open();
        send(c, 2, "Great app");
        // The toast only appears after the reply arrives, so the test waits for it instead of
        // asserting at once; the message box must be empty afterwards.
        JobSupport.waitFor(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", message(c).getText().toString());
    }

    @Test
    public void otherTypesGetTheOtherThanksAndAnEmptyMessageIsRefused() throws Exception {
        Contact_us c = open();
        send(c, 1, "My coins are late");
        JobSupport.waitFor(() -> ("Thank you for contacting DallaTor, we will get back to you in short time.")
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", message(c).getText().toString());
        // Two spaces count as empty; the refusal toast is checked straight after the click without
        // waiting, so it must be raised before any request.
        send(c, 2, "  ");
        assertEquals("Please enter the message.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBadReplyIsDroppedAndARefusalShowsItsMessage() throws Exception {
        Contact_us c = open();
        // Feeding getData a reply that is not JSON must not throw, and must not stop the later
        // send from working.
        c.getData("Service Unavailable");
        // The token is replaced after the screen opened, so the test relies on the send reading it
        // from preferences when submit is clicked.
        c.getSharedPreferences(Constants.Preference, 0).edit().putString(Constants.token, "expired").commit();
        send(c, 2, "Hello");
        JobSupport.waitFor(() -> "Session expired, please login again".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Contact_us open() throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        return Robolectric.buildActivity(Contact_us.class, new Intent(RuntimeEnvironment.getApplication(),
                Contact_us.class).putExtra("type", "navi")).setup().get();
    }

    /**
     * Spinner positions 1 and 2 are the two message types these tests use.
     */
    private static void send(Contact_us c, int type, String text) {
        ((Spinner) c.findViewById(R.id.spinner)).setSelection(type);
        message(c).setText(text);
        c.findViewById(R.id.submit).performClick();
    }

    private static EditText message(Contact_us c) {
        return (EditText) c.findViewById(R.id.message);
    }
}
