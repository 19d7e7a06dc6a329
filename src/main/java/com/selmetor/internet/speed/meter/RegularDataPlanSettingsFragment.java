/*
 * Shows the data-plan preferences and keeps their summaries matched to the stored values. It
 * registers itself as a change listener in onCreate, primes both summaries by calling the listener
 * directly, and unregisters in onDestroy.
 */
package com.selmetor.internet.speed.meter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.selmetor.internet.speed.meter.utils.Tools;

public class RegularDataPlanSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    Context context;
    SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.regular_data_plan_preferences);

        context = getActivity().getApplicationContext();
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.registerOnSharedPreferenceChangeListener(this);
        // These direct calls fill both summaries at once, since the listener fires only on later
        // changes.
        onSharedPreferenceChanged(sp, "pref_key_monthly_data_plan");
        onSharedPreferenceChanged(sp, "pref_key_settlement_day");
    }

    @Override
    public void onStart() {
        super.onStart();
        getView().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sP, String key)
    {
        String summary;
        switch(key)
        {
            case "pref_key_monthly_data_plan":
                // The plan is stored in megabytes as a string, so it is scaled to bytes before
                // formatting; for the default 1024 that gives 1024 * 1024 * 1024 = 1073741824
                // bytes, computed in long because parseLong returns long.
                summary = Tools.getFormatedUsageForSmallStatistics(Long.parseLong(sp.getString(key, "1024")) * 1024 * 1024);
                findPreference(key).setSummary(summary);
                break;

            case "pref_key_settlement_day":
                // The settlement day is shown as stored, with a fixed fallback text when no value
                // is stored.
                summary = sp.getString(key, "1st day of every month");
                findPreference(key).setSummary(summary);
                break;
        }
    }
}
