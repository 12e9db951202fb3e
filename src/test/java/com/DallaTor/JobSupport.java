package com.DallaTor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.Urls;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/**
 * What the job tests share: the backend stand-in on this machine (at the address the system
 * property dallator.server names), new users made through it, and waiting for replies.
 */
public final class JobSupport {

    public static final Backend backend = Backend.start(URI.create(System.getProperty("dallator.server")).getPort());
    private static final AtomicLong mobiles = new AtomicLong(System.nanoTime() % 100000000L);

    private JobSupport() {
    }

    /** A 10-digit mobile that no user has yet. */
    public static String newMobile() {
        return String.format("9%09d", mobiles.incrementAndGet() % 1000000000L);
    }

    /** Posts a JSON body to the stand-in, as the app does, and parses the reply. */
    public static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new JSONObject(text.startsWith("[") ? "{\"rows\":" + text + "}" : text);
        }
    }

    /** The code in the last SMS the stand-in sent to that mobile. */
    public static String smsCode(String mobile) {
        Matcher m = Pattern.compile("\\d{4}").matcher(backend.lastSms(mobile));
        m.find();
        return m.group();
    }

    /** Registers and verifies a new user at the stand-in; returns the verification reply. */
    public static JSONObject newUser() throws Exception {
        return newUser(null);
    }

    /** The same for a user who signs up with another user's referral code, which credits that user. */
    public static JSONObject newUser(String referralCode) throws Exception {
        String mobile = newMobile();
        JSONObject reg = post(Urls.S_Resister, new JSONObject().put("username", "Tester")
                .put("mobile", mobile).put("email", "tester@example.com").put("did", "device")
                .put("refralid", referralCode));
        return post(Urls.S_Verification, new JSONObject().put("uid", reg.getString("uid"))
                .put("vcode", smsCode(mobile)).put("token", reg.getString("token")).put("did", "device"));
    }

    /** Stores a session as Verification does, for a new user; returns the user. */
    public static JSONObject signIn() throws Exception {
        JSONObject user = newUser();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Constants.Preference, 0).edit()
                .putString(Constants.ID, user.getString("uid"))
                .putString(Constants.token, user.getString("token"))
                .putString(Constants.referal_code, user.getString("rcode"))
                .putString(Constants.name, user.getString("name"))
                .putString(Constants.phone, user.getString("phone"))
                .putString(Constants.email, user.getString("email"))
                .commit();
        return user;
    }

    /** A device as the app finds it: the app is signed, and what it asks for at run time is granted. */
    public static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    }

    /** Runs the main looper until the condition holds (replies arrive on it), for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
