/*
 * Keeps a local SQLite record of offer apps the user started installing, in a single app_install
 * table. Rows are added with d_status 0 when an install reply arrives. The other methods query by
 * package name or offer id to read the install time, presence, status or newest pending row, or to
 * set d_status to 1. Three lookups use the db field opened at construction, while getDataFromTable
 * and updatestatus open their own handle.
 */
package com.DallaTor.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.DallaTor.GetSet.DataBaseGETTERSEtter;

public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "DallaTor";
    /**
     * Opening the database here runs onCreate or onUpgrade on first use. getdateofpackage,
     * isAppAInstalledONot and isStatusNot0 read through this field.
     */
    SQLiteDatabase db = getWritableDatabase();

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is filled in automatically as the INTEGER PRIMARY KEY, so inserts leave it out;
        // getDataFromTable sorts on it to find the newest row.
        String createTable = "CREATE TABLE IF NOT EXISTS 'app_install'" +
                "('id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE," +
                "'apid' INTEGER," +
                "'app_package'TEXT," +
                "'d_status' INTEGER," +
                "'time' TEXT," +
                "'p_status' INTEGER," +
                "'payout' INTEGER," +
                "'type' TEXT) ";

        db.execSQL(createTable);
    }


    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS app_install");
        // Create tables again
        onCreate(db);
    }

    //============================================Save data=================================
    public void insertInstalledApps(String apid, String app_package, String d_status, String payout, String p_status, String time, String type) {
        // All values go in as text, and SQLite's INTEGER affinity stores numeric text such as "0"
        // as a number. String.valueOf on a null String yields "null", so a missing id or package
        // is stored as that word.
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("apid", String.valueOf(apid));
        values.put("app_package", String.valueOf(app_package));
        values.put("d_status", String.valueOf(d_status));
        values.put("p_status", String.valueOf(p_status));
        values.put("time", String.valueOf(time));
        values.put("payout", String.valueOf(payout));
        values.put("type", String.valueOf(type));
        db.insert("app_install", null, values);
    }

    /**
     * Returns whether cDate falls after the stored install time by month and day, checking every
     * row for the package. Both strings must follow the yyyy/MM/dd HH:mm:ss layout. A stored month
     * 3, day 10 against a current month 3, day 12 sets true, and the same month and day sets
     * false. An earlier current month leaves the previous row's result in place.
     */
    public boolean getdateofpackage(String appPackage, String cDate) {
        boolean isEnable = false;
        Cursor cursor = db.query("app_install", new String[]{"time"}, "app_package = ?",
                new String[]{appPackage}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String Data = cursor.getString(0);
                //=============================install date=========================
                String splitdata[] = Data.split(" ");//0=date and 1=time
                String temp1[] = splitdata[0].split("/");
                int fromMonth = Integer.parseInt(temp1[1]);
                int fromdate = Integer.parseInt(temp1[2]);
                //=============================install date=========================

                //===================system currentdate================================
                String s_date[] = cDate.split(" ");
                String se[] = s_date[0].split("/");
                int toMonth = Integer.parseInt(se[1]);
                int todate = Integer.parseInt(se[2]);
                //=============================current date=========================
                if (toMonth > fromMonth) {
                    isEnable = true;
                } else if (toMonth == fromMonth) {
                    if (todate > fromdate) {
                        isEnable = true;
                    } else {
                        isEnable = false;
                    }
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return isEnable;
    }

    public boolean isAppAInstalledONot(String appPackage) {
        boolean isEnable;
        Cursor cursor = db.query("app_install", new String[]{"app_package"}, "app_package = ?",
                new String[]{appPackage}, null, null, null);
        // Any matching row counts, whatever its status.
        if (cursor.getCount() == 0) {
            cursor.close();
            isEnable = false;
        } else {
            cursor.close();
            isEnable = true;
        }
        return isEnable;
    }

    public boolean isStatusNot0(String packagename) {
        boolean status = false;
        Cursor cursor = db.query("app_install", new String[]{"d_status"}, "app_package = ?",
                new String[]{packagename}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String Data = cursor.getString(0);
                int i = Integer.parseInt(Data);
                // A single non-zero d_status among the package's rows is enough to return true.
                if (i != 0) {
                    status = true;
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return status;
    }

    public DataBaseGETTERSEtter getDataFromTable(String apppackage) {
        SQLiteDatabase db = getReadableDatabase();
        String Table_Name = "app_install";

        // Picks the highest id, the most recent insert, among the rows still at d_status 0. A
        // matching row must exist before calling.
        String selectQuery = "SELECT app_package, apid, type, d_status FROM " + Table_Name + " WHERE app_package = ? and  d_status = 0 order by id desc limit 1";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{apppackage});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        // The constructor takes apid, type, app_package, d_status, which differs from the SELECT
        // column order.
        DataBaseGETTERSEtter m = new DataBaseGETTERSEtter(cursor.getString(1), cursor.getString(2), cursor.getString(0), cursor.getString(3));
        cursor.close();
        return m;
    }


    public void updatestatus(String pid, String curre_status) {
        SQLiteDatabase db = getReadableDatabase();
        String Table_Name = "app_install";
        // Only rows for this offer whose d_status equals curre_status move to 1; other offers and
        // other statuses are left as they are.
        String selectQuery = "UPDATE  " + Table_Name + " SET d_status = '1' WHERE apid = ? and  d_status = ?";

        // The update only runs once the cursor is stepped, which getCount() does
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pid, curre_status});
        if (cursor != null) {
            Log.e("here", "=========" + cursor.getCount());
            cursor.close();
        }
    }
}
