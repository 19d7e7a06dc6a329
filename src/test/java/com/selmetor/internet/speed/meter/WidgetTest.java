/*
 * Creates a widget through Robolectric's AppWidgetManager shadow, which runs WidgetProvider and
 * inflates the views it sets, then checks them against 256 MB of mobile use today. The 768 MB
 * shown as available, with no plan set here, implies a 1024 MB plan, and the countdown runs to the
 * next 1st, the default settlement day. Clicking the widget must open MainActivity.
 */
package com.selmetor.internet.speed.meter;

import static com.selmetor.internet.speed.meter.TestData.MB;
import static com.selmetor.internet.speed.meter.TestData.context;
import static com.selmetor.internet.speed.meter.TestData.idle;
import static com.selmetor.internet.speed.meter.TestData.putDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetor.internet.speed.meter.widget.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen widget.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    @Test
    public void widgetShowsTodaysMobileUsageTheCircleAndOpensTheApp() {
        putDay(0, 0, 0, 256 * MB, 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
        View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider.class, R.layout.widget_layout));

        // Only the mobile column of today's row shows; the Wi-Fi columns are zero anyway.
        assertEquals("256 MB", ((TextView) widget.findViewById(R.id.widget_today_usage_text_view)).getText().toString());
        assertEquals(TestData.daysToNextFirst() + " days left",
                ((TextView) widget.findViewById(R.id.widget_next_settlement_text_view)).getText().toString());
        assertEquals("768 MB", ((TextView) widget.findViewById(R.id.widget_available_text_view)).getText().toString());
        // Three quarters left: the circle is empty in its top quarter and filled below.
        Bitmap circle = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_usage_image_view)).getDrawable()).getBitmap();
        // Only alpha is checked, so the test holds whatever colour the fill is drawn in.
        assertEquals(0, Color.alpha(circle.getPixel(128, 50)));
        assertTrue(Color.alpha(circle.getPixel(128, 200)) > 0);
        // Creating the widget also starts SpeedometerService.
        assertEquals(SpeedometerService.class.getName(),
                shadowOf((Application) context()).getNextStartedService().getComponent().getClassName());

        widget.performClick();
        // Idling for zero time runs what the click posted to the main looper before the started
        // activity is read.
        idle(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf((Application) context()).getNextStartedActivity().getComponent().getClassName());
    }
}
