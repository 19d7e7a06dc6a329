/*
 * Runs a sticky foreground service that reads the TrafficStats counters about once a second on a
 * background thread. It turns the change in total bytes into a KB/s value, which is shown as the
 * notification icon and text. The same loop splits traffic into mobile and Wi-Fi (total minus
 * mobile) and builds up per-tick deltas. On epoch seconds divisible by 3 it adds the deltas to
 * today's row in the daily usage database. On seconds divisible by 11 it refreshes the widgets and
 * may open a once-a-day warning about mobile use. onCreate must build the notification before the
 * refresher starts, because refreshNotification reuses its builder and intent.
 */
package com.selmetor.internet.speed.meter;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import com.selmetor.internet.speed.meter.utils.Constants;
import com.selmetor.internet.speed.meter.utils.DBaseHelper;
import com.selmetor.internet.speed.meter.utils.Tools;
import com.selmetor.internet.speed.meter.widget.WidgetProvider;

import java.util.Calendar;

public class SpeedometerService extends Service implements OnSpeedChangeListener 
{
	/**
	 * Used by both startForeground and notify, so each refresh replaces the foreground
	 * notification instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID = 769;
	
	/**
	 * Set in startForegroundService and reused by refreshNotification, which would throw a
	 * NullPointerException if it ran first.
	 */
	NotificationCompat.Builder builder;
	PendingIntent pendingIntent;
	NotificationManager notificationManager;
	Notification notification;
	
	private float notificationLastSpeedValue = -1.0f;
	private String notificationLastAvailableValue = "1 GB";
	private String notificationLastMobileTodayUsage = "0 MB";
	private String notificationLastWiFITodayUsage = "0 MB";
	
	private static final int HANDLER_SHOW_RECOMMENDED_USAGE_WARNING_DIALOG = 1;
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		// Binding is not supported, so the service can only be started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The system recreates the service after killing it. The intent is ignored because all
		// work begins in onCreate.
		return START_STICKY;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		startForegroundService();
		
		// The service passes itself as the listener, so onSpeedChanged runs on the refresher's
		// background thread, not the main thread.
		speedRefresher = new SpeedRefresher(this);
		speedRefresher.startRefreshing();
		
	}
	
	@Override
	public void onDestroy()
	{
		// This only clears the running flag. The loop exits after its current one-second sleep,
		// and that thread cannot be started again.
		speedRefresher.stopRefreshing();
		super.onDestroy();
	}
	
	public void startForegroundService()
	{
		notificationManager = (NotificationManager) this.getSystemService( Context.NOTIFICATION_SERVICE );
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		// If MainActivity is already on top, tapping the notification reuses it instead of
		// stacking a new instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		builder = new NotificationCompat.Builder(this);
		
		builder.setOngoing(true);
		pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		builder.setContentIntent(pendingIntent);
		
	    builder.setSmallIcon(R.drawable.val0);
	    notification = builder.build();
	    
	    // The service becomes foreground at once, with the zero-speed icon, before any speed is
	    // measured.
	    startForeground(NOTIFICATION_ID, notification);
	}
	
	public void refreshNotification(int iconId, float speed, MainFragmentStatisticsPanelInfo info)
	{
		builder.setSmallIcon(iconId);
		RemoteViews notificationView = new RemoteViews(this.getPackageName(), R.layout.custom_notification);
    	notificationView.setTextViewText(R.id.notification_available_text_view, getResources().getString(R.string.available) + " " + info.remainingThisMonth);
    	notificationView.setTextViewText(R.id.notification_today_mobile_usage_text_view, getResources().getString(R.string.mobile) + " " + info.mobileTodayUsage);
    	notificationView.setTextViewText(R.id.notification_today_wifi_usage_text_view, getResources().getString(R.string.wifi) + " " + info.wifiTodayUsage);
    	
    	// Speeds under 10 keep one decimal ("5.3 KB/s"). Speeds under 1023 are cut to an integer
    	// ("512 KB/s"). Larger speeds show MB/s, so 2048 becomes "2.0 MB/s". String.format uses
    	// the default locale, so the decimal separator can be a comma.
    	String speedLabel = "";
    	if ( speed < 10 )
		{
    		speedLabel = String.format("%.1f KB/s", speed);
		}
		else if ( speed < 1024 - 1 )
		{
			speedLabel = (int) speed + " KB/s";
		}
		else
		{
			speedLabel = String.format("%.1f MB/s", speed / 1024);
		}
    	notificationView.setTextViewText(R.id.notification_speed_text_view, getResources().getString(R.string.speed) + " " + speedLabel);
    	
	    builder.setContent(notificationView);
	    
	    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
	    builder.setOngoing(true);
	    builder.setContentIntent(pendingIntent);
	    notification = builder.build();
	    
	    // Uses the same id as startForeground, so the existing notification is updated in place.
	    notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	public void onSpeedChanged(int iconId, float currentSpeed, MainFragmentStatisticsPanelInfo info) 
	{
		refreshNotification(iconId, currentSpeed, info);
	}
	
	SpeedRefresher speedRefresher;
	
	private class SpeedRefresher
	{
		/**
		 * This is the service itself, so each tick calls refreshNotification.
		 */
		private OnSpeedChangeListener mListener;
		private boolean isRunning = true;
		
		private MainFragmentStatisticsPanelInfo info;
		
	    Handler handler = new Handler( new Handler.Callback()
	    {
			@Override
			public boolean handleMessage(Message msg)
			{
				// Handles only this message code. Returning false lets the Handler's own
				// handleMessage run as well.
				if(msg.what == HANDLER_SHOW_RECOMMENDED_USAGE_WARNING_DIALOG)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SpeedometerService.this);
					final LayoutInflater inflater = (LayoutInflater)SpeedometerService.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.recommended_usage_warning_layout, null);
					builder.setView(layout);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				return false;
			}
		});
	    
	    private boolean isRightNowInitingDbValues = false;
		
		private long monthDaySecondAgo;
		
		/**
		 * Last counter readings, in bytes since boot. The Wi-Fi values are total minus mobile, so
		 * they include every non-mobile interface.
		 */
		private long wiFiRxBytes = 0;
		private long wiFiTxBytes = 0;
		private long mobileRxBytes = 0;
		private long mobileTxBytes = 0;
		
		/**
		 * The day number whose stored totals are loaded into the Db fields.
		 */
		private long lastDayDifference;
		
		/**
		 * Today's totals as last written to or read from the database.
		 */
		private long wiFiDbTodayRxBytes = 0;
		private long wiFiDbTodayTxBytes = 0;
		private long mobileDbTodayRxBytes = 0;
		private long mobileDbTodayTxBytes = 0;
		
		/**
		 * Bytes counted since the last database write. Each tick adds to them, and they are
		 * cleared after every write.
		 */
		private long wiFiDeltaRxBytes = 0;
		private long wiFiDeltaTxBytes = 0;
		private long mobileDeltaRxBytes = 0;
		private long mobileDeltaTxBytes = 0;
		
		private void setUsageToIdentifiers()
		{
			mobileRxBytes = TrafficStats.getMobileRxBytes();
			mobileTxBytes = TrafficStats.getMobileTxBytes();
			wiFiRxBytes = TrafficStats.getTotalRxBytes() - mobileRxBytes;
			wiFiTxBytes = TrafficStats.getTotalTxBytes() - mobileTxBytes;
		}
		
		private void setDeltaIdentifiersToZero()
		{
			wiFiDeltaRxBytes = 0;
			wiFiDeltaTxBytes = 0;
			mobileDeltaRxBytes = 0;
			mobileDeltaTxBytes = 0;
		}
		
		private void setUsageToDbForToday()
		{
			// A new day reloads the totals first, so the pending deltas go onto the new day's row.
			int today = Tools.getTodayIntegerDaySinceStartPoint();
			
			if (today != lastDayDifference)
			{
				initUsageFromDbForToday();
			}
			
			DBaseHelper dbHelper = new DBaseHelper(getApplicationContext(), DBaseHelper.DAILY_USAGE_DB, 1);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();

			// The row gets stored plus pending bytes. For example, wifi_down 1000 with a delta of
			// 200 is written as 1200.
			values.put("day", today);
			values.put("wifi_down", wiFiDbTodayRxBytes + wiFiDeltaRxBytes);
			values.put("wifi_up", wiFiDbTodayTxBytes + wiFiDeltaTxBytes);
			values.put("mobile_down", mobileDbTodayRxBytes + mobileDeltaRxBytes);
			values.put("mobile_up", mobileDbTodayTxBytes + mobileDeltaTxBytes);
			
			// The in-memory totals take on the same sums, so callers must zero the deltas
			// afterwards or the same bytes would be added again.
			wiFiDbTodayRxBytes += wiFiDeltaRxBytes;
			wiFiDbTodayTxBytes += wiFiDeltaTxBytes;
			mobileDbTodayRxBytes += mobileDeltaRxBytes;
			mobileDbTodayTxBytes += mobileDeltaTxBytes;
			
			Cursor c = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE, null, "day=?", new String[] {"" + today}, null, null, null);
			
			// One row per day: insert the first time the day is seen, update after that.
			if (c.getCount() == 0)
				db.insert(DBaseHelper.DAILY_USAGE_DB_TABLE, null, values);
			else
				db.update(DBaseHelper.DAILY_USAGE_DB_TABLE, values, "day=?", new String[] {"" + today});
			
			c.close();
			db.close();
			dbHelper.close();
		}
		
		private void initUsageFromDbForToday()
		{
			// Zeroed first, so a day with no stored row starts from 0.
			wiFiDbTodayRxBytes = 0;
			wiFiDbTodayTxBytes = 0;
			mobileDbTodayRxBytes = 0;
			mobileDbTodayTxBytes = 0;
			
			DBaseHelper dbHelper = new DBaseHelper(getApplicationContext(), DBaseHelper.DAILY_USAGE_DB, 1);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Calendar today = Calendar.getInstance();
			// Days since 1970-01-01. Calendar months are zero-based, hence the +1.
			int day = Tools.diffBitweenDates(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), 1970, 1, 1);
			
			Cursor c = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE, null, "day=?", new String[] {"" + day}, null, null, null);
			if (c != null && c.moveToFirst())
			{
				wiFiDbTodayRxBytes = c.getLong(c.getColumnIndex("wifi_down"));
				wiFiDbTodayTxBytes = c.getLong(c.getColumnIndex("wifi_up"));
				mobileDbTodayRxBytes = c.getLong(c.getColumnIndex("mobile_down"));
				mobileDbTodayTxBytes = c.getLong(c.getColumnIndex("mobile_up"));
			}
			
			// Set even when no row exists, so a reload is not repeated for the same day.
			lastDayDifference = day;
			
			c.close();
			db.close();
			dbHelper.close();
		}
		
		private Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SpeedometerService.this.getApplicationContext());
					// Summary statistics are loaded once before the loop and reloaded only on the
					// 11-second branch.
					info = Tools.getSmallStatistic(getApplicationContext(), preferences);
				while(isRunning)
		        {
					try
					{
						// An interruption is only logged, and the loop keeps running.
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						Log.i("tags", "Error ocured");
					}
					
					// The sum of all four counters before this tick's readings.
					long previousByteCount = wiFiRxBytes + wiFiTxBytes + mobileRxBytes + mobileTxBytes;
					
					// deltas accumulate the bytes counted since the last database write
					wiFiDeltaRxBytes = wiFiDeltaRxBytes - wiFiRxBytes;
					wiFiDeltaTxBytes = wiFiDeltaTxBytes - wiFiTxBytes;
					mobileDeltaRxBytes = mobileDeltaRxBytes - mobileRxBytes;
					mobileDeltaTxBytes = mobileDeltaTxBytes - mobileTxBytes;
					
					setUsageToIdentifiers();
					
					// Taking off the old reading and adding the new one grows each delta by new
					// minus old. For example, delta 300, old 10000 and new 10500 give 800.
					wiFiDeltaRxBytes = wiFiDeltaRxBytes + wiFiRxBytes;
					wiFiDeltaTxBytes = wiFiDeltaTxBytes + wiFiTxBytes;
					mobileDeltaRxBytes = mobileDeltaRxBytes + mobileRxBytes;
					mobileDeltaTxBytes = mobileDeltaTxBytes + mobileTxBytes;
					
					// Bytes gained over about one second, divided by 1024, so 5120 bytes gives 5.0
					// KB/s.
					float result = (float) ((wiFiRxBytes + wiFiTxBytes + mobileRxBytes + mobileTxBytes - previousByteCount) / 1024.0);
					
					if ( mListener != null )
					{
						int iconId = getIconIdBySpeed(result);
						mListener.onSpeedChanged(iconId, result, info);
					}
					
					long today = Calendar.getInstance().get(Calendar.DATE);
					monthDaySecondAgo = today;
					
					// Depends on wall-clock seconds. Because each tick runs a little over a
					// second, a multiple of 3 can occasionally be skipped.
					if(System.currentTimeMillis() / 1000 % 3 == 0)
					{
						setUsageToDbForToday();
						// Required after the write, because setUsageToDbForToday has already added
						// the deltas into the Db totals.
						setDeltaIdentifiersToZero();
					}
						
					if(System.currentTimeMillis() / 1000 % 11 == 0)
					{
						Intent intent = new Intent(SpeedometerService.this, WidgetProvider.class);
						intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						
						// Only widgets of WidgetProvider are targeted, and their ids are passed so
						// each one refreshes.
						int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
						
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
						sendBroadcast(intent);
						Log.i("tags", "From service   " + (mobileDbTodayRxBytes + mobileDbTodayTxBytes));						
						
						info = Tools.getSmallStatistic(getApplicationContext(), preferences);
						
						//has to show warning recommended usage dialog - RecommendedUsageWarningDialogActivity
						if(info.recommendedPerDayInBytes < (mobileDbTodayRxBytes + mobileDbTodayTxBytes))
						{
							Log.i("tags", "WARNINGGGGG");
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SpeedometerService.this);
							int lastShowTime = pref.getInt(Constants.EXTRA_LAST_WARNING_SHOW_DAY, 0);
							int todayActual = Tools.getTodayIntegerDaySinceStartPoint();
							
							// The warning is on by default. The stored day makes it appear at most
							// once per day.
							if(pref.getBoolean("pref_key_average_daily_warning", true) && lastShowTime != todayActual)
							{
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt(Constants.EXTRA_LAST_WARNING_SHOW_DAY, todayActual);
								editor.commit();
								
								// The day is recorded even when no recommendation is set (zero or
								// below), which suppresses the check for the rest of that day.
								if(info.recommendedPerDayInBytes > 0)
								{
									Intent intent2 = new Intent(SpeedometerService.this, RecommendedUsageWarningDialogActivity.class);
									// Needed to start an activity from a service context.
									intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent2);
								}
							}
						}
					}
		        }
			}
		});
		
		public SpeedRefresher(OnSpeedChangeListener listener)
		{
			mListener = listener;
			// Reads the current counters as a baseline, so the first tick measures only traffic
			// since creation, not since boot.
			setUsageToIdentifiers();
		}
		
		public void startRefreshing()
		{
			isRunning = true;
			// Loads today's stored totals so later writes add to them instead of overwriting them.
			this.initUsageFromDbForToday();
			monthDaySecondAgo = Calendar.getInstance().get(Calendar.DATE);
			// A Thread can start only once, so a second call would throw
			// IllegalThreadStateException.
			thread.start();
		}
		
		public void stopRefreshing()
		{
			isRunning = false;
		}
		
		private int getIconIdBySpeed(float actualSpeedValue)
		{
			// Rounded to one decimal because drawable names are built from the printed value.
			actualSpeedValue = Tools.roundFloat(actualSpeedValue, 1);
			
			String text = "" + actualSpeedValue;
			
			// Below 1 KB/s the dot or comma becomes 'a', so 0.5 looks up "val0a5". getIdentifier
			// returns 0 when no such drawable exists.
			if(actualSpeedValue < 1 && actualSpeedValue != 0)
				return getResources().getIdentifier("val" + text.replace('.', 'a').replace(',', 'a'), "drawable", Constants.PACKAGE_NAME);
			else if(actualSpeedValue == 0)
				return getResources().getIdentifier("val" + "0", "drawable", Constants.PACKAGE_NAME);
			else
			{
				// From 1 to 999 KB/s only the integer part is used, for example "val512".
				if ((int) actualSpeedValue <= 999)
				{
					return getResources().getIdentifier("val" + (int)actualSpeedValue, "drawable", Constants.PACKAGE_NAME);
				}
				else
				{
					// Above 999 the value is converted to MB/s. Whole values give "valm2", 2560
					// KB/s (2.5) gives "valm2a5", and anything over 10 uses "valm10plus".
					actualSpeedValue /= 1024;
					actualSpeedValue = Tools.roundFloat(actualSpeedValue, 1);
					String megaText = ("" + actualSpeedValue).replace('.', 'a').replace(',', 'a');
					return actualSpeedValue <= 10 ? (int) actualSpeedValue == actualSpeedValue ? getResources().getIdentifier("valm" + (int) actualSpeedValue, "drawable", Constants.PACKAGE_NAME) : getResources().getIdentifier("valm" + megaText, "drawable", Constants.PACKAGE_NAME) : getResources().getIdentifier("valm10plus", "drawable", Constants.PACKAGE_NAME);
				}
			}
		}
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		Log.i("tags","TASKKKKKK");
		// When the app's task is swiped away, the service schedules its own restart.
		Intent restartService = new Intent(getApplicationContext(), this.getClass());
        restartService.setPackage(getPackageName());
        // The one-shot PendingIntent can fire only once.
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // One second later, measured on elapsed realtime, which does not wake a sleeping device.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
        super.onTaskRemoved(rootIntent);
	}
}
