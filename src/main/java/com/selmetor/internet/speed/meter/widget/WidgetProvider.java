/*
 * Refreshes every placed widget instance by building a RemoteViews from widget_layout that opens
 * MainActivity on tap. It fills the view with today's mobile usage, days to the next settlement,
 * the remaining amount and a usage circle image from WidgetUsageCircle, then hands it to
 * AppWidgetManager. All figures come from Tools, read through the default shared preferences, and
 * SpeedometerService is started on each pass.
 */
package com.selmetor.internet.speed.meter.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.selmetor.internet.speed.meter.MainActivity;
import com.selmetor.internet.speed.meter.MainFragmentStatisticsPanelInfo;
import com.selmetor.internet.speed.meter.R;
import com.selmetor.internet.speed.meter.SpeedometerService;
import com.selmetor.internet.speed.meter.utils.Tools;

public class WidgetProvider extends AppWidgetProvider {
    SharedPreferences sp;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        // get the layout for the App Widget and attach an on-click listener
        // to the widget

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, MainActivity.class);
            // With request code 0 and no flags, all widget ids get an equivalent PendingIntent for
            // MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setOnClickPendingIntent(R.id.widget, pendingIntent);
            // The statistics are read once per id: the ratio field drives the circle bitmap and
            // the two strings fill text views.
            MainFragmentStatisticsPanelInfo smallStatistic = Tools.getSmallStatistic(context, sp);
            views.setTextViewText(R.id.widget_today_usage_text_view, smallStatistic.mobileTodayUsage);
            // The day count is concatenated with the localized R.string.day suffix.
            views.setTextViewText(R.id.widget_next_settlement_text_view, Tools.getDaysInNextSettlement(context, sp) + context.getResources().getString(R.string.day));
            views.setImageViewBitmap(R.id.widget_usage_image_view, new WidgetUsageCircle(context).getUsageCircleBitmap(smallStatistic.remainingAndMonthlyPlanRatio));
            views.setTextViewText(R.id.widget_available_text_view, smallStatistic.remainingThisMonth);
            // Nothing reaches the screen until this call pushes the finished view for this one id.
            appWidgetManager.updateAppWidget(appWidgetId, views);

            Intent start = new Intent(context, SpeedometerService.class);
            // startService runs inside the loop, so it is called once per id, and not at all for
            // an empty id array.
            context.startService(start);
        }

        Log.i("tags", "UPDTAE!!!!!!!!!!!!!!!!!!!!!!!!!!!" + appWidgetIds.length);

    }
}
