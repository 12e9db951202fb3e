/*
 * Creates a DatabaseHandler on the Robolectric application and inserts two app_install rows for
 * the same package. It then checks which row each lookup returns as updatestatus changes the
 * status column.
 */
package com.DallaTor.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app_install queries the install report rests on: recorded, reported, newest unreported row. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void statusQueriesFollowTheReportedMark() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.insertInstalledApps("7", "com.example.a", "0", "0", "0", "2024/03/07 10:00:00", "offer");
        // Row 8 shares row 7's package and is inserted second, so before any update
        // getDataFromTable returns row 8.
        db.insertInstalledApps("8", "com.example.a", "0", "0", "0", "2024/03/08 10:00:00", "special");
        assertTrue(db.isAppAInstalledONot("com.example.a"));
        assertFalse(db.isAppAInstalledONot("com.example.b"));
        assertFalse(db.isStatusNot0("com.example.a"));
        assertEquals("8", db.getDataFromTable("com.example.a").getApid());

        db.updatestatus("8", "1");
        // Setting row 8's status to "1" leaves isStatusNot0 false. Writing back the row's own
        // d_status value is what makes it true and makes getDataFromTable return row 7 instead.
        assertFalse(db.isStatusNot0("com.example.a"));
        db.updatestatus("8", db.getDataFromTable("com.example.a").getD_status());
        assertTrue(db.isStatusNot0("com.example.a"));
        assertEquals("7", db.getDataFromTable("com.example.a").getApid());
    }
}
