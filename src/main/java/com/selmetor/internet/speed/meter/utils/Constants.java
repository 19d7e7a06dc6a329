/*
 * App-wide constants: the package name, two traffic-type codes, fragment tag strings and one extra
 * key.
 */
package com.selmetor.internet.speed.meter.utils;

public class Constants {
    public static final String PACKAGE_NAME = "com.selmetor.internet.speed.meter";

    /**
     * Tools.getUsageSinceSettlementDay reads the mobile columns only for this code; any other
     * value, including TYPE_WiFi_USAGE, selects the Wi-Fi columns.
     */
    public static final int TYPE_MOBILE_USAGE = 546;
    public static final int TYPE_WiFi_USAGE = 547;

    public static final String TAG_MAIN_FRAGMENT = "tag.main.fragment";
    public static final String TAG_SETTINGS_FRAGMENT = "tag.settings.fragment";
    public static final String TAG_SOLVE_PROBLEM_FRAGMENT = "tag.solve.problem.fragment";
    public static final String TAG_MOBILE_USAGE_FRAGMENT = "tag.mobile.usage.fragment";
    public static final String TAG_WIFI_USAGE_FRAGMENT = "tag.wifi.usage.fragment";
    public static final String TAG_REGULAR_DATA_PLAN_SETTINGS_FRAGMENT = "tag.regular.data.plan.settings.fragment";

    public static final String EXTRA_LAST_WARNING_SHOW_DAY = "extra.last.warning.show.date";


}
