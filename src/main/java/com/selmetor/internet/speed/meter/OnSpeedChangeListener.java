package com.selmetor.internet.speed.meter;

/**
 * Callback carrying the drawable id of the speed icon, a speed value and a usage snapshot.
 */
public interface OnSpeedChangeListener {
    void onSpeedChanged(int iconId, float speed, MainFragmentStatisticsPanelInfo info);
}
