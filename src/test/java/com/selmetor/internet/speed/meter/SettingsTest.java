/*
 * Opens settings from the home screen's bar button and checks the preference summaries, the
 * regular data plan sub-screen with its plan dialog and settlement-day list, and the floor the
 * plan is held to. Screens are framework PreferenceFragments in fragment_container; taps go to the
 * preference ListView as a finger's would, and dialogs are found through
 * ShadowDialog.getLatestDialog. Every test must call openSettings, as finish destroys controller
 * without a null check.
 */
package com.selmetor.internet.speed.meter;

import static com.selmetor.internet.speed.meter.TestData.MB;
import static com.selmetor.internet.speed.meter.TestData.idle;
import static com.selmetor.internet.speed.meter.TestData.prefs;
import static com.selmetor.internet.speed.meter.TestData.putDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmetor.internet.speed.meter.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen and the regular data plan screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {
    private ActivityController<MainActivity> controller;

    private void openSettings() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        controller.get().findViewById(R.id.custom_action_bar_settings_image_button).performClick();
        idle(100);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    /**
     * Casts whatever screen is in fragment_container, so it fails while the home screen is shown.
     */
    private PreferenceFragment shown() {
        return (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Fails if the key is not on the shown screen, since findPreference then returns null.
     */
    private String summary(String key) {
        return shown().findPreference(key).getSummary().toString();
    }

    /**
     * Taps the entry at the position in the shown preference list, as a finger would.
     */
    private void tap(int position) {
        ListView list = (ListView) shown().getView().findViewById(android.R.id.list);
        // Builds a fresh row view only to hand to performItemClick, which passes the position as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(100);
    }

    private void openRegularDataPlan() {
        // The regular data plan is the settings list's first entry.
        tap(0);
        assertEquals("Regular data plan",
                ((TextView) controller.get().findViewById(R.id.custom_action_bar_fragment_name_text_view)).getText().toString());
    }

    private void enterPlan(String megabytes) {
        // The plan is the first entry of the regular data plan screen; its dialog's edit field
        // takes the megabytes and the positive button saves them.
        tap(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(megabytes);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void settingsShowThePlanTheRemainingDataAndTheWarningSwitch() {
        putDay(0, 0, 0, 512 * MB, 0);
        openSettings();

        assertEquals("1.00 GB 1st day of every month", summary("pref_key_monthly_data_and_settlement_day"));
        // Worked figures: 512 MB used of the default 1024 leaves 512 MB, divided by the days to
        // the first of next month; five spaces follow the colon.
        assertEquals("512 MB:     " + Tools.getFormatedUsageForSmallStatistics(512 * MB / TestData.daysToNextFirst())
                + " per day", summary("pref_key_remaining_data_value"));
        // The daily warning switch is on by default.
        assertTrue(((CheckBoxPreference) shown().findPreference("pref_key_average_daily_warning")).isChecked());

        openRegularDataPlan();
    }

    @Test
    public void regularDataPlanTakesThePlanInMegabytesAndTheSettlementDay() {
        openSettings();
        openRegularDataPlan();
        assertEquals("1.00 GB", summary("pref_key_monthly_data_plan"));
        assertEquals("1st day of every month", summary("pref_key_settlement_day"));

        tap(0);
        // The edit field's grandparent holds the unit label as its second child.
        ViewGroup dialogView = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit).getParent().getParent();
        assertEquals("MB", ((TextView) dialogView.getChildAt(1)).getText().toString());
        // Dismissed so that enterPlan's getLatestDialog finds the dialog it opens itself.
        ShadowDialog.getLatestDialog().dismiss();
        enterPlan("2048");
        assertEquals("2048", prefs().getString("pref_key_monthly_data_plan", null));
        assertEquals("2.00 GB", summary("pref_key_monthly_data_plan"));

        tap(1);
        ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(31, days.getCount());
        // Positions count from zero, so 19 is the 20th of the 31 days.
        days.performItemClick(days.getAdapter().getView(19, null, days), 19, 19);
        idle(100);
        assertEquals("20th day of every month", ((ListPreference) shown().findPreference("pref_key_settlement_day")).getValue());
        assertEquals("20th day of every month", summary("pref_key_settlement_day"));

        controller.get().onBackPressed();
        idle(100);
        // Back returns to settings, whose combined summary shows both new values.
        assertEquals("2.00 GB 20th day of every month", summary("pref_key_monthly_data_and_settlement_day"));
    }

    @Test
    public void aPlanUnderThirtyMegabytesBecomesTheDefault() {
        openSettings();
        openRegularDataPlan();
        // Under 30 MB, or empty, the stored plan becomes 1024; 30 is the lowest value kept, shown
        // as 30.0 MB.
        enterPlan("29");
        assertEquals("1024", prefs().getString("pref_key_monthly_data_plan", null));
        assertEquals("1.00 GB", summary("pref_key_monthly_data_plan"));

        enterPlan("");
        assertEquals("1024", prefs().getString("pref_key_monthly_data_plan", null));
        assertEquals("1.00 GB", summary("pref_key_monthly_data_plan"));

        enterPlan("30");
        assertEquals("30", prefs().getString("pref_key_monthly_data_plan", null));
        assertEquals("30.0 MB", summary("pref_key_monthly_data_plan"));
    }
}
