/*
 * Drives MainActivity under Robolectric: rows are written with putDay, a usage screen is opened
 * from the home screen, and its texts, list rows and chart are read back. The screens page as
 * Download, Total and Upload, opening on Total; the left and right buttons move one page and stop
 * at either end. Each click idles the main looper so the view flow settles, and finish tears down
 * the controller that open created, so every test must call open first.
 */
package com.selmetor.internet.speed.meter;

import static com.selmetor.internet.speed.meter.TestData.MB;
import static com.selmetor.internet.speed.meter.TestData.idle;
import static com.selmetor.internet.speed.meter.TestData.putDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.taptwo.android.widget.ViewFlow;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The mobile and Wi-Fi usage screens, their pages, lists, chart and totals.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class UsageScreenTest {
    private ActivityController<MainActivity> controller;

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    /**
     * Opens the screen whose button id is given once the home screen has settled; two seconds of
     * idling let delayed work from the opening run before anything is read.
     */
    private void open(int openButton) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        click(openButton);
        idle(2000);
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        idle(100);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private ListView list() {
        return (ListView) controller.get().findViewById(R.id.listViewOfViewPager);
    }

    /**
     * The usage text of the list row for the day daysAgo days before today.
     */
    private String rowUsage(int daysAgo) {
        // Asks the adapter directly for the row at position daysAgo, position 0 being today, so
        // rows off screen can be checked too.
        View row = list().getAdapter().getView(daysAgo, null, list());
        return ((TextView) row.findViewById(R.id.itemUsageSize)).getText().toString();
    }

    private Bitmap chart() {
        View chart = controller.get().findViewById(R.id.chartItem);
        // The size qualifiers give the chart a nonzero width and height after layout, which
        // createBitmap needs.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String sinceFirstOfMonth(String total) {
        // Builds the since-settlement label for the default settlement day, the 1st of this month,
        // with the month's full name.
        return "Usage since 1 " + new SimpleDateFormat("MMMM").format(Calendar.getInstance().getTime()) + ":  " + total;
    }

    @Test
    public void mobileUsageScreenShowsThreePagesOfMobileUsage() {
        // Mobile use is 3 + 1 = 4 MB today and 1 + 3 = 4 MB yesterday; the 9 MB Wi-Fi columns must
        // not show on this screen.
        putDay(0, 9 * MB, 9 * MB, 3 * MB, 1 * MB);
        putDay(1, 9 * MB, 9 * MB, 1 * MB, 3 * MB);
        open(R.id.main_fragment_mobile_usage_open_button);

        assertEquals("Mobile usage", text(R.id.custom_action_bar_fragment_name_text_view));
        assertEquals("Total", text(R.id.viewflowindic));
        // The list has 32 rows whatever the data; a day with no row reads 0 MB.
        assertEquals(32, list().getCount());
        View today = list().getAdapter().getView(0, null, list());
        assertEquals(new SimpleDateFormat("MMM dd yyyy").format(Calendar.getInstance().getTime()),
                ((TextView) today.findViewById(R.id.itemDate)).getText().toString());
        assertEquals("4.0 MB", rowUsage(0));
        assertEquals("4.0 MB", rowUsage(1));
        assertEquals("0 MB", rowUsage(2));
        // On the 1st, yesterday belongs to the last period.
        boolean firstOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
        assertEquals(sinceFirstOfMonth(firstOfMonth ? "4.00 MB" : "8.00 MB"), text(R.id.usage_fragment_since_settlement_day_text_view));
        Bitmap totalChart = chart();

        click(R.id.usage_fragment_right_button);
        assertEquals("Upload", text(R.id.viewflowindic));
        assertEquals("1.0 MB", rowUsage(0));
        assertEquals("3.0 MB", rowUsage(1));
        assertEquals(sinceFirstOfMonth(firstOfMonth ? "1.00 MB" : "4.00 MB"), text(R.id.usage_fragment_since_settlement_day_text_view));
        // The Upload page plots other values, so its chart must differ from the Total one.
        assertFalse(chart().sameAs(totalChart));

        click(R.id.usage_fragment_right_button);
        // A second right click stays on the last page, position 2; three left clicks then end on
        // Download, the first page.
        assertEquals(2, ((ViewFlow) controller.get().findViewById(R.id.viewflow)).getSelectedItemPosition());
        click(R.id.usage_fragment_left_button);
        click(R.id.usage_fragment_left_button);
        click(R.id.usage_fragment_left_button);
        assertEquals("Download", text(R.id.viewflowindic));
        assertEquals("3.0 MB", rowUsage(0));

        click(R.id.usage_fragment_back_button);
        assertEquals("Internet Speed Meter", text(R.id.custom_action_bar_fragment_name_text_view));
    }

    @Test
    public void wifiUsageScreenShowsTheWiFiColumns() {
        putDay(0, 5 * MB, 2 * MB, 1 * MB, 1 * MB);
        open(R.id.main_fragment_wifi_usage_open_button);

        assertEquals("Wi-Fi usage", text(R.id.custom_action_bar_fragment_name_text_view));
        assertEquals("7.0 MB", rowUsage(0));
        // Wi-Fi total is 5 + 2 = 7 MB and the 1 MB mobile columns play no part; one page left,
        // Download shows the 5 MB alone.
        assertEquals(sinceFirstOfMonth("7.00 MB"), text(R.id.usage_fragment_since_settlement_day_text_view));
        click(R.id.usage_fragment_left_button);
        assertEquals("5.0 MB", rowUsage(0));
    }

    @Test
    public void listTextsFollowTheirThresholds() {
        putDay(1, 3298534, 0, 0, 0);
        putDay(2, 58249625, 0, 0, 0);
        putDay(3, 500 * MB, 0, 0, 0);
        putDay(4, 1536 * MB, 0, 0, 0);
        open(R.id.main_fragment_wifi_usage_open_button);
        click(R.id.usage_fragment_left_button);

        // Decimals shrink as the value grows and are cut, not rounded: 3298534 bytes is 3.146 MB,
        // shown 3.14; 58249625 bytes is 55.55 MB, shown 55.5; 1536 MB shows 1.5 GB.
        assertEquals("0 MB", rowUsage(0));
        assertEquals("3.14 MB", rowUsage(1));
        assertEquals("55.5 MB", rowUsage(2));
        assertEquals("500 MB", rowUsage(3));
        assertEquals("1.5 GB", rowUsage(4));
    }

    @Test
    public void barValuesAreMegabytesCutBelowFiveAndZeroBelowAHundredth() {
        open(R.id.main_fragment_mobile_usage_open_button);
        UsageFragment fragment = (UsageFragment) controller.get().getFragmentManager()
                .findFragmentByTag("tag.mobile.usage.fragment");

        // 10485 bytes is just under 0.01 MB and gives 0, while 10486 is just over; 3000000 bytes
        // is 2.861 MB, cut to 2.86; at 52.5 MB and 150 MB the value is kept as it is.
        assertEquals(0f, fragment.dataFormat(10485), 0f);
        assertEquals(0.01f, fragment.dataFormat(10486), 1e-6f);
        assertEquals(2.86f, fragment.dataFormat(3000000), 1e-6f);
        assertEquals(52.5f, fragment.dataFormat(55050240), 1e-4f);
        assertEquals(150f, fragment.dataFormat(150 * MB), 0f);
    }
}
