/*
 * Starts SpeedometerService through Robolectric, with ShadowTrafficStats setting the byte counters
 * the service reads, and checks the notification with id 769, today's row in the daily usage
 * database, the widget broadcasts, the once-a-day warning and the restart paths. The service's
 * loop runs on its own thread in real time, so helpers poll the wall clock up to a deadline
 * instead of idling the looper. controller and totalRxBytes are the state the helpers share;
 * stopService ends the service and waits out its last pass.
 */
package com.selmetor.internet.speed.meter;

import static com.selmetor.internet.speed.meter.TestData.MB;
import static com.selmetor.internet.speed.meter.TestData.context;
import static com.selmetor.internet.speed.meter.TestData.idle;
import static com.selmetor.internet.speed.meter.TestData.prefs;
import static com.selmetor.internet.speed.meter.TestData.putDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selmetor.internet.speed.meter.utils.DBaseHelper;
import com.selmetor.internet.speed.meter.utils.Tools;
import com.selmetor.internet.speed.meter.widget.WidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;

/**
 * SpeedometerService's notification, recording, widget refresh, warning and restarts. The
 * service's loop runs on the wall clock, so these tests wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedometerServiceTest {
    private ServiceController<SpeedometerService> controller;
    /**
     * Running total of received bytes: the counter is cumulative, so each receive adds its bytes,
     * and the growth over one pass is the speed the service shows.
     */
    private int totalRxBytes;

    @Before
    public void noTrafficYet() {
        // Every counter starts each test at zero, so the first growth a test sets is the first
        // traffic the service sees.
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
    }

    @After
    public void stopService() throws InterruptedException {
        if (controller != null) {
            controller.destroy();
            // The loop sees the stop after its current second.
            Thread.sleep(1100);
        }
    }

    private SpeedometerService start() {
        // Starts with no intent, flags 0 and start id 1.
        controller = Robolectric.buildService(SpeedometerService.class).create().startCommand(0, 1);
        return controller.get();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with that id is posted.
        return shadowOf(manager).getNotification(769);
    }

    private static String iconName(Notification notification) {
        // Resolves the small icon's resource id to its entry name, the form receive compares.
        return context().getResources().getResourceEntryName(notification.getSmallIcon().getResId());
    }

    private static String shown(Notification notification, int textViewId) {
        // Inflates the notification's RemoteViews into a throwaway FrameLayout to read one text
        // view.
        View view = notification.contentView.apply(context(), new FrameLayout(context()));
        return ((TextView) view.findViewById(textViewId)).getText().toString();
    }

    /**
     * Counts bytes more as received and waits until the notification shows the icon for the speed.
     */
    private Notification receive(int bytes, String icon) throws InterruptedException {
        // Example: receive(512 * 1024, "val512") grows the counter by 524288 bytes in one step,
        // which the service shows as 512 KB/s; polling every 20 ms lasts up to 4 s, and the
        // timeout error names the last icon seen.
        totalRxBytes += bytes;
        ShadowTrafficStats.setTotalRxBytes(totalRxBytes);
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            Notification notification = notification();
            if (notification != null && icon.equals(iconName(notification))) {
                return notification;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification with " + icon + ", last " + iconName(notification()));
    }

    private static long[] todaysRow() {
        // Opens the daily usage database at version 1, counts today's rows and sums their mobile
        // and Wi-Fi downloads, then closes cursor and database so each call reads afresh.
        SQLiteDatabase db = new DBaseHelper(context(), DBaseHelper.DAILY_USAGE_DB, 1).getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*), sum(mobile_down), sum(wifi_down) from datatable where day = ?",
                new String[]{"" + Tools.getTodayIntegerDaySinceStartPoint()});
        cursor.moveToFirst();
        long[] row = {cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)};
        cursor.close();
        db.close();
        return row;
    }

    private static List<Intent> widgetUpdates() {
        // Every broadcast sent through the application so far; the list only grows, so nextTick
        // compares its size.
        return shadowOf((Application) context()).getBroadcastIntents();
    }

    /**
     * Waits for the service's next 11 s tick, seen by its widget broadcast, and lets the tick end.
     * A loop pass a little over a second long now and then skips the tick's second, so up to two
     * periods are waited for.
     */
    private static void nextTick() throws InterruptedException {
        int before = widgetUpdates().size();
        long end = System.currentTimeMillis() + 24000;
        while (widgetUpdates().size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("no widget refresh within 24 s", widgetUpdates().size() > before);
        // Gives the rest of the tick, such as the warning, time to finish.
        Thread.sleep(300);
    }

    @Test
    public void notificationShowsTheSpeedAndTodaysFigures() throws InterruptedException {
        SpeedometerService service = start();
        // The foreground notification must carry the ongoing flag.
        assertTrue((shadowOf(service).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Notification notification = receive(512 * 1024, "val512");
        assertEquals("Speed: 512 KB/s", shown(notification, R.id.notification_speed_text_view));
        // With no rows the full 1.00 GB plan is available and today's figures are zero.
        assertEquals("Available: 1.00 GB", shown(notification, R.id.notification_available_text_view));
        assertEquals("Mobile today: 0.00 MB", shown(notification, R.id.notification_today_mobile_usage_text_view));
        assertEquals("Wi-Fi today: 0.00 MB", shown(notification, R.id.notification_today_wifi_usage_text_view));
        // No new bytes brings the speed back to zero.
        receive(0, "val0");

        // Destroying the service ends its loop after the pass under way: no notification follows.
        controller.destroy();
        controller = null;
        Thread.sleep(1100);
        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Thread.sleep(1500);
        assertNull(notification());
    }

    @Test
    public void iconAndSpeedTextFollowTheSpeedThresholds() throws InterruptedException {
        start();
        // Thresholds in bytes per second: 512 B shows 0.5 KB/s; 999 KB and 1000 KB both show in
        // KB/s but take different icon families; 1536 KB shows 1.5 MB/s; 10240 and 10752 KB get
        // different icons.
        assertEquals("Speed: 0.5 KB/s", shown(receive(512, "val0a5"), R.id.notification_speed_text_view));
        assertEquals("Speed: 999 KB/s", shown(receive(999 * 1024, "val999"), R.id.notification_speed_text_view));
        assertEquals("Speed: 1000 KB/s", shown(receive(1000 * 1024, "valm0a9"), R.id.notification_speed_text_view));
        assertEquals("Speed: 1.5 MB/s", shown(receive(1536 * 1024, "valm1a5"), R.id.notification_speed_text_view));
        receive(2048 * 1024, "valm2");
        receive(10240 * 1024, "valm10");
        receive(10752 * 1024, "valm10plus");
    }

    @Test
    public void bytesCountedSinceTheLastWriteAreAddedToTodaysRow() throws InterruptedException {
        putDay(0, 0, 0, 1 * MB, 0);
        start();
        // Mobile received grows by 5 MB and the total by 7 MB, so 1 + 5 = 6 MB of mobile and 7 - 5
        // = 2 MB of Wi-Fi are expected in the row.
        ShadowTrafficStats.setMobileRxBytes((int) (5 * MB));
        ShadowTrafficStats.setTotalRxBytes((int) (7 * MB));

        long end = System.currentTimeMillis() + 8000;
        while (todaysRow()[1] != 6 * MB && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The next writes add nothing more.
        Thread.sleep(3500);
        long[] row = todaysRow();
        // A single row shows the service adds to today's existing row rather than inserting
        // another.
        assertEquals(1, row[0]);
        assertEquals(6 * MB, row[1]);
        assertEquals(2 * MB, row[2]);
    }

    @Test
    public void everyElevenSecondsWidgetsRefreshAndTheWarningOpensOnceADay() throws InterruptedException {
        // 600 MB used of 1024 MB, with the warning switch on by default, is expected to open
        // RecommendedUsageWarningDialogActivity on the first tick and store today's day number.
        putDay(0, 0, 0, 600 * MB, 0);
        start();

        nextTick();
        Intent update = widgetUpdates().get(widgetUpdates().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(WidgetProvider.class.getName(), update.getComponent().getClassName());
        Intent warning = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(RecommendedUsageWarningDialogActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals(Tools.getTodayIntegerDaySinceStartPoint(), prefs().getInt("extra.last.warning.show.date", 0));

        // The stored day keeps the second tick from opening the warning again.
        nextTick();
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
    }

    @Test
    public void warningNeedsItsSwitchAndARecommendedUsageLeft() throws InterruptedException {
        putDay(0, 0, 0, 600 * MB, 0);
        // With the switch off, the tick neither opens the warning nor stores a day.
        prefs().edit().putBoolean("pref_key_average_daily_warning", false).commit();
        start();

        nextTick();
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
        assertEquals(0, prefs().getInt("extra.last.warning.show.date", 0));

        prefs().edit().putBoolean("pref_key_average_daily_warning", true).commit();
        // Switch on but 1000 MB used: the test expects no dialog, yet today's day stored.
        putDay(0, 0, 0, 1000 * MB, 0);
        nextTick();
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
        assertEquals(Tools.getTodayIntegerDaySinceStartPoint(), prefs().getInt("extra.last.warning.show.date", 0));
    }

    @Test
    public void serviceIsStickyRestartsWhenItsTaskGoesAndStartsOnBoot() {
        SpeedometerService service = start();
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 2));

        // Removing the task is expected to schedule an ELAPSED_REALTIME alarm one second ahead
        // whose pending intent starts the service; the time matches exactly because the test clock
        // has not been advanced in between.
        service.onTaskRemoved(new Intent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, restart.getType());
        assertEquals(SystemClock.elapsedRealtime() + 1000, restart.getTriggerAtMs());
        assertEquals(SpeedometerService.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

        // A boot broadcast, delivered once the looper idles, must start the service.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        Intent started = shadowOf((Application) context()).getNextStartedService();
        assertEquals(SpeedometerService.class.getName(), started.getComponent().getClassName());
    }
}
