/*
 * SQLite open helper for the daily usage database, whose table stores a day number with Wi-Fi and
 * mobile upload and download byte totals.
 */
package com.selmetor.internet.speed.meter.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBaseHelper extends SQLiteOpenHelper {
    public static String DAILY_USAGE_DB = "dailyUsageDB";
    public static String DAILY_USAGE_DB_TABLE = "datatable";

    private static int DAILY_USAGE_DB_ID = 0;
    /**
     * baseIndex starts at DAILY_USAGE_DB_ID and is only ever assigned that same value, so the
     * check in onCreate always passes.
     */
    private int baseIndex = 0;

    public DBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);

            if (name.equals(String.valueOf(DAILY_USAGE_DB_ID)))
                baseIndex = DAILY_USAGE_DB_ID;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The day column holds the day number from Tools.diffBitweenDates measured against 1970,
        // 1, 1.
        if (baseIndex == DAILY_USAGE_DB_ID)
            db.execSQL("create table " + DAILY_USAGE_DB_TABLE + "" +
            " (day integer, wifi_up integer, wifi_down integer,  " +
            "mobile_up integer, mobile_down integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
