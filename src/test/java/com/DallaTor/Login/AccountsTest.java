/*
 * Drives the Login, Sign_up and Verification activities under Robolectric against the backend that
 * JobSupport starts, reading the codes that backend sends. openLogin prepares the device, a Google
 * account and an Android id, then waits for push registration. openSignUp and
 * verificationAfterLogin build on it. toastAfter and next click or wait and then pump the main
 * looper until a toast or an activity start appears, because replies are handled on that looper.
 * assertSession checks the stored preferences and, through a balance request with the stored
 * token, that the backend accepts the session.
 */
package com.DallaTor.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.DallaTor.JobSupport;
import com.DallaTor.MainActivity;
import com.DallaTor.R;
import com.DallaTor.Referal_Google_play.SMSReciever;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.Urls;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** Sign up, log in and the SMS code, from the launcher screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Added to the AccountManager in openLogin. After sign-up this account becomes the stored
     * email, whereas after login the email comes from the user record JobSupport registered.
     */
    private static final String ACCOUNT = "tester@gmail.com";

    @Test
    public void signUpVerifiesTheCodeAndStoresTheSession() throws Exception {
        Sign_up signUp = openSignUp();
        String mobile = JobSupport.newMobile();
        // The name is filled, the mobile is unused and the terms box is ticked, so every check in
        // Sign_up passes.
        fill(signUp, "Tester", mobile, true);
        signUp.findViewById(R.id.register).performClick();
        Intent toVerify = next(signUp);
        // The type extra tells Verification which flow started it; the uid and rcode extras are
        // reused below for the session checks.
        assertEquals("register", toVerify.getStringExtra("type"));
        Verification verification = Robolectric.buildActivity(Verification.class, toVerify).setup().get();
        assertEquals(mobile, text(verification, R.id.number));
        ((TextView) verification.findViewById(R.id.code)).setText(JobSupport.smsCode(mobile));
        verification.findViewById(R.id.confirm).performClick();
        assertSession(next(verification), toVerify.getStringExtra("uid"), ACCOUNT, mobile);
        // The referral code handed to Verification in the intent is the one stored as
        // Constants.referal.
        assertEquals(toVerify.getStringExtra("rcode"), prefs().getString(Constants.referal, null));
    }

    @Test
    public void signUpShowsItsChecks() throws Exception {
        Sign_up signUp = openSignUp();
        // This number already has a verified user, so only the server can refuse it.
        String taken = JobSupport.newUser().getString("phone");
        View register = signUp.findViewById(R.id.register);
        fill(signUp, "", JobSupport.newMobile(), true);
        assertEquals("Please fill the fields", toastAfter(register));
        // Nine digits, one short of a valid mobile, so the form rejects it before any request is
        // sent.
        fill(signUp, "Tester", "987654321", true);
        assertEquals("Invalid Mobile Number.", toastAfter(register));
        fill(signUp, "Tester", JobSupport.newMobile(), false);
        assertEquals("accept the term & conditions", toastAfter(register));
        fill(signUp, "Tester", taken, true);
        assertEquals("This mobile number is already registered, please login", toastAfter(register));
        // getData is fed the raw reply text directly. The test only requires that nothing crashes
        // and no activity is started.
        signUp.getData("<html>"); // a reply that is not JSON after a refusal
        assertEquals(1, signUp.sensorManager); // no sensors: an emulator sign
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void logInVerifiesTheCodeAndStoresTheSession() throws Exception {
        JSONObject user = JobSupport.newUser();
        String mobile = user.getString("phone");
        Login login = openLogin();
        ((TextView) login.findViewById(R.id.email)).setText(mobile);
        login.findViewById(R.id.login).performClick();
        Intent toVerify = next(login);
        assertEquals("login", toVerify.getStringExtra("type"));
        assertNull(shadowOf(openLogin()).getNextStartedActivity()); // a relaunch before the code does not open home
        // recreate() destroys and rebuilds the screen as a rotation would.
        Verification verification = Robolectric.buildActivity(Verification.class, toVerify).setup().recreate().get(); // rotated
        // Exactly one receiver for "sms_code" must remain after the rebuild, so the destroyed
        // instance has to unregister its own.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("sms_code")).size());
        assertEquals(mobile, text(verification, R.id.number));
        ((TextView) verification.findViewById(R.id.code)).setText(JobSupport.smsCode(mobile));
        verification.findViewById(R.id.confirm).performClick();
        assertSession(next(verification), user.getString("uid"), "tester@example.com", mobile);
        assertEquals(user.getString("rcode"), prefs().getString(Constants.referal, null));
    }

    @Test
    public void logInShowsItsChecks() throws Exception {
        Login login = openLogin();
        TextView mobile = (TextView) login.findViewById(R.id.email);
        View button = login.findViewById(R.id.login);
        mobile.setText("");
        assertEquals("Please fill the login details", toastAfter(button));
        mobile.setText("987654321");
        assertEquals("Invalid Mobile Number.", toastAfter(button));
        mobile.setText(JobSupport.newMobile());
        assertEquals("This mobile number is not registered, please sign up", toastAfter(button));
        login.getData("<html>"); // a reply that is not JSON after a refusal
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWithASessionOpensHomeAtOnce() throws Exception {
        JobSupport.signIn();
        Login login = openLogin();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void smsFromTheGatewayFillsAndConfirmsTheCode() throws Exception {
        String mobile = JobSupport.newUser().getString("phone");
        Verification verification = verificationAfterLogin(mobile);
        // The broadcast carries a PDU holding the backend's last SMS text, as delivered by the
        // platform. The screen is expected to fill the code and go on to MainActivity with no
        // confirm click.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SMSReciever.ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("ZAPCSH", JobSupport.backend.lastSms(mobile))})
                .putExtra("format", "3gpp"));
        Intent toMain = next(verification);
        assertEquals(JobSupport.smsCode(mobile), text(verification, R.id.code));
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
    }

    @Test
    public void verificationRefusesWrongOrOldCodesAndResendsANewOne() throws Exception {
        JSONObject user = JobSupport.newUser();
        String mobile = user.getString("phone");
        Verification verification = verificationAfterLogin(mobile);
        // A non-JSON reply is fed in first. The screen must stay usable for the checks that
        // follow.
        verification.getData("<html>"); // a reply that is not JSON
        TextView code = (TextView) verification.findViewById(R.id.code);
        View confirm = verification.findViewById(R.id.confirm);
        String old = JobSupport.smsCode(mobile);
        // Any four-digit code other than the real one: if the real code is "1000" it types "1001",
        // otherwise "1000".
        code.setText(old.equals("1000") ? "1001" : "1000");
        assertEquals("Wrong verification code", toastAfter(confirm));
        code.setText("");
        assertEquals("PLease enter verification code", toastAfter(confirm));
        View resend = verification.findViewById(R.id.resend);
        // Resending hides the resend button until the 60 s timer on the main looper has run.
        assertEquals("Verification code sent again to " + mobile, toastAfter(resend));
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, resend.getVisibility());
        // After a resend the earlier code is refused; only the newly sent one is accepted.
        code.setText(old);
        assertEquals("Wrong verification code", toastAfter(confirm));
        assertFalse(verification.isFinishing());
        assertNull(shadowOf(verification).getNextStartedActivity());
        code.setText(JobSupport.smsCode(mobile));
        confirm.performClick();
        assertSession(next(verification), user.getString("uid"), "tester@example.com", mobile);
    }

    @Test
    public void aDeniedPhonePermissionIsNotAskedForOnEveryResume() throws Exception {
        // Sets up the device, the account and push registration for both screens built below.
        openLogin();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        for (Class<? extends Activity> screen : Arrays.asList(Login.class, Sign_up.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
            PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
            // Reports the request as denied. After pause and resume, the last request must be the
            // same object, so no second request was made.
            c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            c.pause().resume();
            assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
        }
    }

    /** The launcher screen on a device with an id, the permissions granted and a Google account, once push registration is done. */
    private static Login openLogin() throws Exception {
        // The device set-up must come before the activity is built, because the screen reads the
        // signature, the permissions, the account and the Android id.
        JobSupport.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e0a9c3b2d4e67");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        SharedPreferences push = app.getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Push registration finishes asynchronously; until REG_ID is non-empty in the "Login"
        // preferences, clicks could race it.
        JobSupport.waitFor(() -> !push.getString(Login.REG_ID, "").isEmpty());
        return login;
    }

    private static Sign_up openSignUp() throws Exception {
        Login login = openLogin();
        login.findViewById(R.id.register).performClick();
        // Sign_up is built from the intent Login started on the register click, so it gets
        // whatever extras Login put there.
        return Robolectric.buildActivity(Sign_up.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static Verification verificationAfterLogin(String mobile) throws Exception {
        Login login = openLogin();
        ((TextView) login.findViewById(R.id.email)).setText(mobile);
        login.findViewById(R.id.login).performClick();
        return Robolectric.buildActivity(Verification.class, next(login)).setup().get();
    }

    private static void fill(Sign_up signUp, String name, String mobile, boolean terms) {
        ((TextView) signUp.findViewById(R.id.name)).setText(name);
        ((TextView) signUp.findViewById(R.id.mobile)).setText(mobile);
        ((CheckBox) signUp.findViewById(R.id.check)).setChecked(terms);
    }

    /** Session as stored, checked against the reply and, for the token, against the stand-in. */
    private static void assertSession(Intent toMain, String uid, String email, String mobile) throws Exception {
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        SharedPreferences p = prefs();
        assertEquals(uid, p.getString(Constants.ID, null));
        assertEquals("Tester", p.getString(Constants.name, null));
        assertEquals(mobile, p.getString(Constants.phone, null));
        assertEquals(email, p.getString(Constants.email, null));
        // Concatenation passes only when state, city and gender are all stored as empty strings. A
        // missing key reads as null and would add the text "null", so the assertion fails.
        assertEquals("", p.getString(Constants.state, null) + p.getString(Constants.city, null) + p.getString(Constants.gender, null));
        // A balance request with the stored id and token must come back with status "1", which
        // shows the stored token is the one the backend issued.
        JSONObject balance = JobSupport.post(Urls.S_Balance, new JSONObject()
                .put("id", p.getString(Constants.ID, null)).put("token", p.getString(Constants.token, null)));
        assertEquals("1", balance.getString("status"));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.Preference, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the text of the toast it leads to, now or once the reply arrives. */
    private static String toastAfter(View view) throws Exception {
        // The count is taken before the click, so an older toast still on screen is never mistaken
        // for the reply to this click.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        JobSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The intent of the next activity the screen starts, once the reply that starts it arrives. */
    private static Intent next(Activity activity) throws Exception {
        // peekNextStartedActivity only looks without removing. getNextStartedActivity then takes
        // the intent, so later calls see only newer starts.
        JobSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, text in the 7-bit default alphabet. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // "ZAPCSH" has 6 characters, 42 bits, which packs into 6 octets; that is why the length
        // field below writes 12 semi-octets.
        byte[] address = septets(from);
        pdu.write(0x00);                                  // no SMSC address
        pdu.write(0x04);                                  // SMS-DELIVER, no more messages
        pdu.write(address.length * 2);                    // address length in semi-octets
        pdu.write(0xD0);                                  // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                                  // protocol id
        pdu.write(0x00);                                  // 7-bit default alphabet
        // Fills the seven-octet service-centre timestamp field that the SMS-DELIVER layout
        // requires.
        pdu.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // For the 7-bit alphabet the user-data length counts septets, which is the character
        // count, not the packed byte count.
        pdu.write(text.length());
        byte[] body = septets(text);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** Packs letters, digits and spaces (the same in the GSM default alphabet as in ASCII) as septets. */
    private static byte[] septets(String s) {
        // (7n + 7) / 8 rounds 7n bits up to whole bytes: 6 characters need 6 bytes, and 8
        // characters need 7.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7, c = s.charAt(i);
            // The compound |= casts back to byte, keeping the low 8 bits. This writes the septet's
            // low bits at its bit offset within the current byte.
            out[bit / 8] |= c << (bit % 8);
            // When the offset exceeds 1, the 7 bits run past the byte. For example, for i = 2 the
            // bit offset is 14: 2 bits land in byte 1 and c >> 2 puts the other 5 in byte 2. At
            // offset 1 the septet fills the byte exactly.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= c >> (8 - bit % 8);
            }
        }
        return out;
    }
}
