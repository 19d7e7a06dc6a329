/*
 * Starts SpeedometerService whenever any broadcast routed to it arrives, ignoring the intent's
 * action and extras.
 */
package com.selmetor.internet.speed.meter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceStartBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, SpeedometerService.class);
        context.startService(myIntent);
    }
}
