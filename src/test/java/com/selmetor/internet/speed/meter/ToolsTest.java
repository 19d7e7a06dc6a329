/*
 * Checks the app's usage helpers under Robolectric by writing daily rows through TestData.putDay
 * and setting preferences, then comparing Tools' answers with dates computed here from LocalDate.
 * Settlement-day cases loop over every day from 1 to 31 and derive the expected window with
 * settlementDate, so they hold on any calendar day the test runs. Cases that need a UsageFragment
 * open MainActivity through openMobileUsage, which stores the controller so finish can tear it
 * down after the test.
 */
package com.selmetor.internet.speed.meter;

import static com.selmetor.internet.speed.meter.TestData.MB;
import static com.selmetor.internet.speed.meter.TestData.context;
import static com.selmetor.internet.speed.meter.TestData.idle;
import static com.selmetor.internet.speed.meter.TestData.prefs;
import static com.selmetor.internet.speed.meter.TestData.putDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;

import com.selmetor.internet.speed.meter.usage.UsageImageView;
import com.selmetor.internet.speed.meter.utils.AppTrafficStats;
import com.selmetor.internet.speed.meter.utils.Constants;
import com.selmetor.internet.speed.meter.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Usage formatting, the statistics, the settlement-day windows, and the helpers that callers may
 * use: per-uid traffic, the plan text, the month's sum, the online check and the usage circle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    /**
     * Set only by openMobileUsage; it stays null in tests that never start the activity, which is
     * why finish checks it.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Opens the mobile usage screen from the home screen, as the app does.
     */
    private UsageFragment openMobileUsage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_fragment_mobile_usage_open_button).performClick();
        idle(100);
        // The click starts a fragment transaction; idling 100 ms on the main looper lets it run so
        // the fragment can be found by its tag.
        return (UsageFragment) controller.get().getFragmentManager().findFragmentByTag("tag.mobile.usage.fragment");
    }

    private static void settlementDay(int day) {
        // The preference holds the entry text shown for the day, not the number, so day 1 maps to
        // index 0 of the entries array; commit writes before the next read.
        String entry = context().getResources().getStringArray(R.array.settlement_day_entries)[day - 1];
        prefs().edit().putString("pref_key_settlement_day", entry).commit();
    }

    /**
     * The settlement day's date in the month monthsAway from this one, counted on from the 1st as
     * the calendar does past a month's end.
     */
    private static LocalDate settlementDate(int day, int monthsAway) {
        // Counting from the 1st lets a day past the month's end spill over: day 31 in a 30-day
        // month gives the 1st of the following month.
        return LocalDate.now().withDayOfMonth(1).plusMonths(monthsAway).plusDays(day - 1);
    }

    @Test
    public void usageIsFormattedByItsSize() {
        // Small statistics keep three significant digits: 5.00, 50.0 and 999 MB, then 1536 MB
        // becomes 1.50 GB.
        assertEquals("5.00 MB", Tools.getFormatedUsageForSmallStatistics(5 * MB));
        assertEquals("50.0 MB", Tools.getFormatedUsageForSmallStatistics(50 * MB));
        assertEquals("999 MB", Tools.getFormatedUsageForSmallStatistics(999 * MB));
        assertEquals("1.50 GB", Tools.getFormatedUsageForSmallStatistics(1536 * MB));
        assertEquals("50.0 GB", Tools.getFormatedUsageForSmallStatistics(50 * 1024 * MB));
        assertEquals("500 GB", Tools.getFormatedUsageForSmallStatistics(500 * 1024 * MB));

        UsageFragment usage = new UsageFragment(Constants.TYPE_MOBILE_USAGE);
        // The fragment already shows 1000 MB in gigabytes, where 999 MB stays in megabytes above:
        // 1000 / 1024 gives 0.98 GB.
        assertEquals("150 MB", usage.getFormatedUsage(150 * MB));
        assertEquals("0.98 GB", usage.getFormatedUsage(1000 * MB));
        assertEquals("20.0 GB", usage.getFormatedUsage(20 * 1024 * MB));
    }

    @Test
    public void remainingPerDayAndRatioFollowThePlan() {
        prefs().edit().putString("pref_key_monthly_data_plan", "2048").commit();
        // Today's mobile use is 300 + 212 = 512 MB of the 2048 MB plan, leaving 1536 MB and a
        // ratio of 0.75; the 7 MB of Wi-Fi counts only toward its own figure.
        putDay(0, 7 * MB, 0, 300 * MB, 212 * MB);
        int days = TestData.daysToNextFirst();

        MainFragmentStatisticsPanelInfo info = Tools.getSmallStatistic(context(), prefs());
        assertEquals("512 MB", info.mobileTodayUsage);
        assertEquals("7.00 MB", info.wifiTodayUsage);
        assertEquals("1.50 GB", info.remainingThisMonth);
        assertEquals(1536 * MB / days, info.recommendedPerDayInBytes);
        assertEquals(0.75f, info.remainingAndMonthlyPlanRatio, 1e-6f);

        // A second row for today adds to the first: 512 + 2048 = 2560 MB used leaves -512 MB, and
        // both the per-day figure and the ratio go negative instead of stopping at zero.
        putDay(0, 0, 0, 2048 * MB, 0);
        info = Tools.getSmallStatistic(context(), prefs());
        assertEquals(-512 * MB / days, info.recommendedPerDayInBytes);
        assertEquals(-0.25f, info.remainingAndMonthlyPlanRatio, 1e-6f);
    }

    @Test
    public void daysToTheNextSettlementDayAreRightForEverySettlementDay() {
        LocalDate today = LocalDate.now();
        for (int day = 1; day <= 31; day++) {
            settlementDay(day);
            // The next settlement is this month only while its day is still ahead; today's own day
            // counts as passed, so with today the 15th, day 15 gives the 15th of next month.
            LocalDate next = settlementDate(day, day > today.getDayOfMonth() ? 0 : 1);
            assertEquals("settlement day " + day, ChronoUnit.DAYS.between(today, next),
                    Tools.getDaysInNextSettlement(context(), prefs()));
        }
    }

    @Test
    public void usageSinceSettlementStartsOnTheLastSettlementDay() {
        // One byte a day, so the sum is the number of days in the window.
        for (int daysAgo = 0; daysAgo <= 62; daysAgo++) {
            putDay(daysAgo, 1, 0, 1, 1);
        }
        LocalDate today = LocalDate.now();
        for (int day = 1; day <= 31; day++) {
            settlementDay(day);
            // The window starts on this month's settlement day once it has come, else on last
            // month's; with today the 15th, day 20 starts on the 20th of last month. Both ends
            // count, hence the + 1.
            LocalDate start = settlementDate(day, day <= today.getDayOfMonth() ? 0 : -1);
            long days = ChronoUnit.DAYS.between(start, today) + 1;
            // Mobile rows hold a byte in each direction, so the mobile sum is twice the day count.
            assertEquals("settlement day " + day, 2 * days,
                    Tools.getUsageSinceSettlementDay(Constants.TYPE_MOBILE_USAGE, context(), prefs()));
            assertEquals("settlement day " + day, days,
                    Tools.getUsageSinceSettlementDay(Constants.TYPE_WiFi_USAGE, context(), prefs()));
        }

        UsageFragment usage = openMobileUsage();
        for (int day = 1; day <= 31; day++) {
            settlementDay(day);
            LocalDate start = settlementDate(day, day <= today.getDayOfMonth() ? 0 : -1);
            // With argument 0 the fragment sums a single column, one byte a day, so it matches the
            // day count rather than twice it.
            assertEquals("settlement day " + day, ChronoUnit.DAYS.between(start, today) + 1, usage.getUsageSinceSettlementDay(0));
        }
    }

    @Test
    public void helpersAnswerTheirCallers() {
        // Under Robolectric the per-uid counters report nothing for this process, so both are 0.
        assertEquals(0L, (long) AppTrafficStats.getUidRxBytes(android.os.Process.myUid()));
        assertEquals(0L, (long) AppTrafficStats.getUidTxBytes(android.os.Process.myUid()));
        // Plan values are in megabytes: 512 stays 512.00M and 2048 / 1024 gives 2.00G.
        assertEquals("512.00M", SettingsFragment.getMobileDataNormalizedString("512"));
        assertEquals("2.00G", SettingsFragment.getMobileDataNormalizedString("2048"));

        assertTrue(Tools.isOnline(context()));
        // Clearing the shadow's active network is what makes isOnline report offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Tools.isOnline(context()));

        // Laid out at 20 by 20, the circle covers the centre pixel (10, 10) in its colour; after
        // the bitmap is erased, a draw at alpha 0 must leave it transparent.
        UsageImageView circle = new UsageImageView(context());
        circle.layout(0, 0, 20, 20);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        assertEquals(context().getResources().getColor(R.color.usage_circle_color), bitmap.getPixel(10, 10));
        circle.setAlpha(0);
        bitmap.eraseColor(0);
        circle.draw(new Canvas(bitmap));
        assertEquals(0, bitmap.getPixel(10, 10));

        putDay(0, 0, 0, 2 * MB, 1 * MB);
        // The row 40 days back lies before the current window, which starts on the 1st of this
        // month, so getSumUsage(1) returns only today's 2 + 1 MB.
        putDay(40, 0, 0, 5 * MB, 5 * MB);
        UsageFragment usage = openMobileUsage();
        assertEquals(3 * MB, usage.getSumUsage(1));
    }
}
