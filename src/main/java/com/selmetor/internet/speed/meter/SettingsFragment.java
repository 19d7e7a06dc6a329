/*
 * Shows the settings preferences loaded from an XML resource and keeps two summaries in step with
 * the default shared preferences: the combined data-plan and settlement-day entry, and the
 * remaining-data entry. onCreate registers the fragment as a change listener and then calls the
 * change handler itself once, so both summaries are filled before anything is edited. onStart
 * attaches the click listener that hands the plan entry over to the hosting MainActivity.
 */
package com.selmetor.internet.speed.meter;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.selmetor.internet.speed.meter.utils.Tools;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Default shared preferences of the host activity, set in onCreate and read again by the
     * change handler.
     */
    SharedPreferences sp;

    public SettingsFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.registerOnSharedPreferenceChangeListener(this);

        onSharedPreferenceChanged(sp, "pref_key_settlement_day");
    }

    @Override
    public void onStart() {
        super.onStart();

        View view = getView();
        view.setBackgroundColor(Color.WHITE);

        PreferenceScreen psPlan = (PreferenceScreen) getPreferenceScreen().findPreference("pref_key_monthly_data_and_settlement_day");
        psPlan.setOnPreferenceClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Parses a megabyte amount given as a String, so a non-String value fails the cast and
     * non-numeric text throws NumberFormatException. Below 900 the amount stays in megabytes, so
     * "512" gives 512.00M. From 900 up it is divided by 1024, so "1000" gives 0.98G and "2048"
     * gives 2.00G. The decimal separator follows the default locale.
     */
    public static String getMobileDataNormalizedString(Object newValue) {
        double value = Double.parseDouble((String) newValue);
        String ret;
        if (value < 900) {

            ret = String.format("%.2fM", (float) value);
        } else {

            ret = String.format("%.2fG", (float) (value / 1024));
        }

        return ret;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        if (pref.getKey().equals("pref_key_monthly_data_and_settlement_day")) {
            // The cast requires the host to be MainActivity.
            MainActivity activity = (MainActivity) getActivity();
            activity.onRegularDataPlanSettingsOpen();
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The listener can fire while the fragment is detached, and the body below needs the
        // activity and its resources, so it stops here.
        if (getActivity() == null) {
            return;
        }
        switch (key) {
            case "pref_key_settlement_day":
            case "pref_key_monthly_data_plan": {
                // The plan is stored in megabytes as whole-number text (default 1024) and
                // converted to bytes, e.g. 1024 * 1024 * 1024 = 1073741824.
                String amountString = Tools.getFormatedUsageForSmallStatistics(Long.parseLong(sp.getString("pref_key_monthly_data_plan", "1024")) * 1024 * 1024);
                String daysString = sp.getString("pref_key_settlement_day", "1st day of every month");

                findPreference("pref_key_monthly_data_and_settlement_day").setSummary(amountString + " " + daysString);


                MainFragmentStatisticsPanelInfo statistic = Tools.getSmallStatistic(getActivity().getApplicationContext(), sp);
                String recommendedStringValue = Tools.getFormatedUsageForSmallStatistics(statistic.recommendedPerDayInBytes);
                findPreference("pref_key_remaining_data_value").setSummary(statistic.remainingThisMonth + ":     " + recommendedStringValue + " " +
                        getResources().getString(R.string.per_day));
                break;
            }
        }
    }
}
