/*
 * Holds one usage snapshot: ready-formatted panel strings, plus the ratio and per-day byte figure
 * that drive the colours and warnings.
 */
package com.selmetor.internet.speed.meter;

public class MainFragmentStatisticsPanelInfo {
    public String mobileTodayUsage;
    public String wifiTodayUsage;
    public String mobileThisMonthUsage;
    public String wifiThisMonthUsage;
    public String remainingThisMonth;
    public float remainingAndMonthlyPlanRatio;
    public long recommendedPerDayInBytes;
}
