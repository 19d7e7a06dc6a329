package com.selmetor.internet.speed.meter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selmetor.internet.speed.meter.utils.DBaseHelper;
import com.selmetor.internet.speed.meter.utils.Tools;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * What the tests share: rows in the daily usage database, the preferences and the main looper.
 */
final class TestData {
    static final long MB = 1024L * 1024L;

    private TestData() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * Writes the row of the day daysAgo days before today, as the service writes it.
     */
    static void putDay(int daysAgo, long wifiDown, long wifiUp, long mobileDown, long mobileUp) {
        DBaseHelper helper = new DBaseHelper(context(), DBaseHelper.DAILY_USAGE_DB, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("day", Tools.getTodayIntegerDaySinceStartPoint() - daysAgo);
        values.put("wifi_down", wifiDown);
        values.put("wifi_up", wifiUp);
        values.put("mobile_down", mobileDown);
        values.put("mobile_up", mobileUp);
        db.insert(DBaseHelper.DAILY_USAGE_DB_TABLE, null, values);
        helper.close();
    }

    /**
     * Days from today to the next 1st of a month, the default settlement day.
     */
    static int daysToNextFirst() {
        LocalDate today = LocalDate.now();
        return (int) ChronoUnit.DAYS.between(today, today.withDayOfMonth(1).plusMonths(1));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
