/*
 * Opens Profile after a sign-in whose preferences also hold a state, a city and, optionally, a
 * gender. It checks that the fields are filled from those values, then edits and saves. After the
 * activity finishes, it reads the preferences the reply was stored into. With no stored gender,
 * the radio group is shown and the chosen gender is saved. With one stored, the gender field is
 * shown read-only, the radio group is hidden, and clicking Female does not change what is saved.
 */
package com.DallaTor.Navigation_List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.DallaTor.JobSupport;
import com.DallaTor.R;
import com.DallaTor.Utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drawer item Profile: the stored fields, Save through updateProfile, and the gender lock. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void saveSendsTheProfileStoresTheReplyAndCloses() throws Exception {
        JSONObject user = signIn(null);
        Profile p = open();
        assertEquals("Tester", field(p, R.id.name).getText().toString());
        // The phone number comes from the signed-in user's record, so the expected value is read
        // from it.
        assertEquals(user.getString("phone"), field(p, R.id.phone).getText().toString());
        assertEquals("tester@example.com", field(p, R.id.Email).getText().toString());
        assertEquals("Kerala", field(p, R.id.state).getText().toString());
        assertEquals("Kochi", field(p, R.id.city).getText().toString());
        // With no stored gender the user may pick one, so the radio group is shown and the
        // read-only field is hidden.
        assertEquals(View.VISIBLE, p.findViewById(R.id.radio_group).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.et_gndr).getVisibility());

        field(p, R.id.name).setText("Asha");
        field(p, R.id.city).setText("Kollam");
        p.findViewById(R.id.female).performClick();
        p.findViewById(R.id.save).performClick();
        // Saving is asynchronous; the activity finishing marks the reply as handled, so the toast
        // and preferences can be checked after it.
        JobSupport.waitFor(p::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = prefs();
        assertEquals("Asha", prefs.getString(Constants.name, null));
        assertEquals("Kollam", prefs.getString(Constants.city, null));
        // The state was not edited, so it keeps the value stored at sign-in.
        assertEquals("Kerala", prefs.getString(Constants.state, null));
        assertEquals("Female", prefs.getString(Constants.gender, null));
    }

    @Test
    public void aStoredGenderIsReadOnlyAndSentAsStored() throws Exception {
        signIn("Male");
        Profile p = open();
        EditText gender = field(p, R.id.et_gndr);
        assertEquals("Male", gender.getText().toString());
        assertEquals(View.VISIBLE, gender.getVisibility());
        // A null key listener makes the EditText refuse typing, which is how the field is locked.
        assertNull(gender.getKeyListener());
        assertEquals(View.GONE, p.findViewById(R.id.radio_group).getVisibility());

        // performClick reaches the button even though its group is hidden; the saved gender must
        // still be the stored Male.
        p.findViewById(R.id.female).performClick();
        p.findViewById(R.id.save).performClick();
        JobSupport.waitFor(p::isFinishing);
        assertEquals("Male", prefs().getString(Constants.gender, null));
    }

    /** A signed-in user with what Verification stores besides: gender (none when null), state and city. */
    private static JSONObject signIn(String gender) throws Exception {
        JobSupport.setUpDevice();
        JSONObject user = JobSupport.signIn();
        // putString with a null value removes the key, so signIn(null) leaves no gender stored.
        prefs().edit().putString(Constants.gender, gender).putString(Constants.state, "Kerala")
                .putString(Constants.city, "Kochi").commit();
        return user;
    }

    private static Profile open() {
        return Robolectric.buildActivity(Profile.class,
                new Intent(RuntimeEnvironment.getApplication(), Profile.class)).setup().get();
    }

    private static EditText field(Profile p, int id) {
        return (EditText) p.findViewById(id);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.Preference, 0);
    }
}
