package com.selmetor.internet.speed.meter;

/**
 * Callback carrying the network type, a speed value and a usage snapshot.
 */
public interface OnSpeedChangeListener {
    void onSpeedChanged(int networkType, float speed, MainFragmentStatisticsPanelInfo info);
}
