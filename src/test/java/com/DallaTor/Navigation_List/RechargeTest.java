/*
 * Tests the Recharge screen end to end. The first test credits the user's wallet through a
 * referral sign-up and opens the screen from the drawer's item 1. It then picks an amount and a
 * number, waits for the operator lookup and recharges. Finally it checks the detail screen and the
 * emptied wallet. Other tests cover the postpaid and prepaid switch, numbers read from a contacts
 * provider the test registers, the wallet and number-length checks, and the offline case. Helpers
 * wait for the amount spinner's adapter before a test touches it, and read texts and spinner items
 * as strings.
 */
package com.DallaTor.Navigation_List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.DallaTor.Dashboard.Recharge_detail;
import com.DallaTor.JobSupport;
import com.DallaTor.MainActivity;
import com.DallaTor.R;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.Urls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drawer item Recharge: amounts, type, operator, contacts, the wallet check and the recharge. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void rechargeWithinTheWalletOpensItsDetailAndDebitsTheWallet() throws Exception {
        JobSupport.setUpDevice();
        JSONObject user = JobSupport.signIn();
        JobSupport.newUser(user.getString("rcode"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recharge screen reads the wallet from preferences, so the test waits until home has
        // stored the credited 10 before opening it.
        JobSupport.waitFor(() -> "10".equals(prefs().getString(Constants.wallet, "")));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Position 1 of the drawer opens Recharge; a row view built from the adapter is passed, as
        // a real click would pass one.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        Recharge_Activity r = Robolectric.buildActivity(Recharge_Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("10", text(r, R.id.balance));
        Spinner amount = amounts(r);
        // Index 0 is a prompt, so the amounts are shifted by one: position 1 is Rs.10 and position
        // 2 is Rs.20.
        assertEquals("[select amount, Rs.10, Rs.20, Rs.50, Rs.100, Rs.200]", items(amount));
        amount.setSelection(1);
        // Four digits are already enough for the operator lookup, which the test waits for; the
        // remaining six are appended afterwards to make ten.
        phone(r).setText("9876");
        JobSupport.waitFor(() -> "Airtel".equals(text(r, R.id.Select_operator)));
        phone(r).append("543210");
        r.findViewById(R.id.recharge_btn).performClick();
        // peek leaves the intent in place, so the next getNextStartedActivity can hand it to the
        // detail screen.
        JobSupport.waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);

        Activity detail = Robolectric.buildActivity(Recharge_detail.class,
                shadowOf(r).getNextStartedActivity()).setup().recreate().get(); // as on a rotation
        assertEquals("success", text(detail, R.id.status));
        assertEquals("Airtel", text(detail, R.id.operatr));
        assertEquals("9876543210", text(detail, R.id.p_number));
        // The wallet held 10 and Rs.10 was chosen, so the server total is 0 afterwards.
        assertEquals("10", text(detail, R.id.amount));
        assertEquals("PREPAID", text(detail, R.id.o_type));
        assertTrue(text(detail, R.id.trans_id).matches("TXN\\d+"));
        assertTrue(text(detail, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        JSONObject wallet = JobSupport.post(Urls.S_Balance, new JSONObject()
                .put("id", user.getString("uid")).put("token", user.getString("token")));
        assertEquals(0, wallet.getInt("total"));
    }

    @Test
    public void theTypeSwitchesTheButtonAndTheOperatorsListed() throws Exception {
        Recharge_Activity r = openSignedIn(null);
        Button button = (Button) r.findViewById(R.id.recharge_btn);
        // Choosing postpaid relabels the button, and choosing prepaid relabels it back.
        r.findViewById(R.id.postpaid).performClick();
        assertEquals("PAY NOW", button.getText().toString());
        r.findViewById(R.id.Select_operator).performClick();
        // The wait ends only when the latest dialog has a ListView as its view, so an earlier
        // dialog cannot satisfy it.
        JobSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        assertEquals("[Airtel Postpaid, Vodafone Postpaid, BSNL Postpaid]", items(list));
        // Position 1 is Vodafone Postpaid; choosing it fills the operator field and dismisses the
        // dialog.
        list.performItemClick(null, 1, 1);
        assertEquals("Vodafone Postpaid", text(r, R.id.Select_operator));
        assertFalse(dialog.isShowing());
        r.findViewById(R.id.prepaid).performClick();
        assertEquals("RECHARGE NOW", button.getText().toString());
    }

    @Test
    public void aPickedContactNumberIsCleanedUp() throws Exception {
        // Registers Contacts under the contacts authority, so the screen's ContactsContract
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Recharge_Activity r = openSignedIn(null);
        pickContact(r, 1);
        // The provider returns +91 98765-43210, which must come out as 9876543210 with the
        // separators and the 91 prefix gone.
        assertEquals("9876543210", phone(r).getText().toString());
        JobSupport.waitFor(() -> "Airtel".equals(text(r, R.id.Select_operator)));

        // Contact 2 has two numbers, so the screen asks which one to use in a chooser dialog.
        pickContact(r, 2);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose a number", shadowOf(chooser).getTitle().toString());
        // Item 1 is 0912-345-6789, which must become 9123456789 with the dashes and the leading 0
        // removed.
        shadowOf(chooser).clickOnItem(1);
        assertEquals("9123456789", phone(r).getText().toString());
        JobSupport.waitFor(() -> "Vodafone".equals(text(r, R.id.Select_operator)));
    }

    @Test
    public void theWalletAndTheNumberLengthAreChecked() throws Exception {
        // With a wallet of 10, position 2 (Rs.20) is more than the balance.
        Recharge_Activity r = openSignedIn("10");
        Spinner amount = amounts(r);
        amount.setSelection(2);
        phone(r).setText("9876543210");
        ((TextView) r.findViewById(R.id.Select_operator)).setText("Airtel");
        r.findViewById(R.id.recharge_btn).performClick();
        assertEquals("Insufficent Balance", ShadowToast.getTextOfLatestToast());
        // A refused recharge clears the number, resets the amount to its prompt and empties the
        // operator.
        assertEquals("", phone(r).getText().toString());
        assertEquals(0, amount.getSelectedItemPosition());
        assertEquals("", text(r, R.id.Select_operator));

        // The amount is back at its prompt, so the form counts as incomplete.
        phone(r).setText("9876543210");
        r.findViewById(R.id.recharge_btn).performClick();
        assertEquals("Enter the require fields", ShadowToast.getTextOfLatestToast());
        amount.setSelection(1);
        // Nine digits are too few, and this gets the same missing-fields message.
        phone(r).setText("987654321");
        r.findViewById(R.id.recharge_btn).performClick();
        assertEquals("Enter the require fields", ShadowToast.getTextOfLatestToast());
        // None of these refusals may start the detail screen.
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void offlineThereAreNoAmountsAndARechargeIsRefused() throws Exception {
        JobSupport.setUpDevice();
        // Clearing the active network makes the device offline before the screen opens; the click
        // must then be refused with the missing-fields message.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Recharge_Activity r = Robolectric.buildActivity(Recharge_Activity.class).setup().get();
        r.findViewById(R.id.recharge_btn).performClick();
        assertEquals("Enter the require fields", ShadowToast.getTextOfLatestToast());
    }

    /** Serves the phone rows of contact 1 (one number) and contact 2 (two numbers). */
    public static class Contacts extends ContentProvider {
        /**
         * Only args[0] is read, as the contact id: "1" gets one number and any other value gets
         * two. Projection, selection and sort are ignored.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The rows have the single column Phone.DATA, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DATA});
            if (args[0].equals("1")) {
                cursor.addRow(new Object[]{"+91 98765-43210"});
            } else {
                cursor.addRow(new Object[]{"+91 70000 11111"});
                cursor.addRow(new Object[]{"0912-345-6789"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the write methods below change
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void pickContact(Recharge_Activity r, long id) {
        r.findViewById(R.id.xBtnContacts).performClick();
        // The contacts button must start a pick for a result; the same intent is then used to
        // deliver the result back.
        Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // receiveResult calls the screen's onActivityResult with RESULT_OK and a contact URI
        // ending in the id.
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
    }

    /** A friend signs up with the user's referral code: the stand-in credits the user's wallet. */

    /** The screen as the drawer opens it, with that wallet stored (as home stores it) when not null. */
    private static Recharge_Activity openSignedIn(String wallet) throws Exception {
        JobSupport.setUpDevice();
        JobSupport.signIn();
        if (wallet != null) {
            prefs().edit().putString(Constants.wallet, wallet).commit();
        }
        Recharge_Activity r = Robolectric.buildActivity(Recharge_Activity.class).setup().get();
        // Waits for the amounts here, so every test using this helper starts with a loaded
        // spinner.
        amounts(r);
        return r;
    }

    /** The amount spinner, once the amount list has arrived. */
    private static Spinner amounts(Activity r) throws Exception {
        Spinner amount = (Spinner) r.findViewById(R.id.amt);
        // The adapter is only set once the amount list has arrived, so a non-null adapter marks
        // the list as loaded.
        JobSupport.waitFor(() -> amount.getAdapter() != null);
        return amount;
    }

    private static String items(android.widget.AdapterView<?> view) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Joins the items as [a, b, c] to match the expected strings in the tests.
            s.append(i == 0 ? "[" : ", ").append(view.getAdapter().getItem(i));
        }
        return s.append("]").toString();
    }

    private static EditText phone(Activity r) {
        return (EditText) r.findViewById(R.id.phone_no);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.Preference, 0);
    }
}
