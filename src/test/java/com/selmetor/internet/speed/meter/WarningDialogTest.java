/*
 * Builds RecommendedUsageWarningDialogActivity with 256 MB of mobile use today and checks its text
 * and its two buttons. The 768 MB left, with no plan set here, implies a 1024 MB plan, and the
 * per-day figure is those 768 MB spread over the days to the next 1st, formatted as the small
 * statistics are.
 */
package com.selmetor.internet.speed.meter;

import static com.selmetor.internet.speed.meter.TestData.MB;
import static com.selmetor.internet.speed.meter.TestData.putDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.selmetor.internet.speed.meter.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recommended usage warning dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class WarningDialogTest {

    @Test
    public void warningStatesTheFiguresIgnoreClosesItAndDetailsOpensTheApp() {
        putDay(0, 0, 0, 256 * MB, 0);
        RecommendedUsageWarningDialogActivity warning =
                Robolectric.buildActivity(RecommendedUsageWarningDialogActivity.class).setup().get();

        String perDay = Tools.getFormatedUsageForSmallStatistics(768 * MB / TestData.daysToNextFirst());
        assertEquals(perDay + " is your recommended usage per day, and today you have used more. Data left this month: 768 MB"
                        + " until the settlement day.",
                ((TextView) warning.findViewById(R.id.recommended_usage_warning_text_view)).getText().toString());
        warning.findViewById(R.id.recommended_usage_ignore_view).performClick();
        // Ignore only finishes the dialog, starting nothing.
        assertTrue(warning.isFinishing());

        // A fresh activity is built because the first is already finishing; Details starts
        // MainActivity and then finishes as well.
        warning = Robolectric.buildActivity(RecommendedUsageWarningDialogActivity.class).setup().get();
        warning.findViewById(R.id.recommended_usage_details_view).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(warning).getNextStartedActivity().getComponent().getClassName());
        assertTrue(warning.isFinishing());
    }
}
