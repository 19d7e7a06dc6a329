/*
 * Builds the main statistics panel figures from the daily usage table and the data-plan
 * preferences, and adds date and size helpers. Today becomes a day number via diffBitweenDates
 * against 1970, 1, 1, which is the key the day column uses. getSmallStatistic reads today's row,
 * then calls getUsageSinceSettlementDay twice and getDaysInNextSettlement once. Both of those find
 * the settlement day by matching the pref_key_settlement_day string against
 * settlement_day_entries. Each database access opens and closes its own DBaseHelper.
 */
package com.selmetor.internet.speed.meter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.selmetor.internet.speed.meter.MainFragmentStatisticsPanelInfo;
import com.selmetor.internet.speed.meter.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Tools {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Offline when there is no active network, or when it exists but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static MainFragmentStatisticsPanelInfo getSmallStatistic(Context context, SharedPreferences sPref) {

        // This helper is closed before getUsageSinceSettlementDay opens its own.
        DBaseHelper dBaseHelper = new DBaseHelper(context, DBaseHelper.DAILY_USAGE_DB, 1);
        SQLiteDatabase database = dBaseHelper.getReadableDatabase();
        Calendar calendar = Calendar.getInstance();
        int currentDate = diffBitweenDates(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 1970, 1, 1);

        Cursor cursor = database.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                null, "day=?", new String[]{currentDate + ""}, null, null, null);
        long mobileToday = 0;
        long wifiToday = 0;
        // Only the first row with today's day number is read; with no row, both totals stay 0.
        if (cursor.moveToFirst()) {
            mobileToday = cursor.getLong(cursor.getColumnIndex("mobile_up")) +
                    cursor.getLong(cursor.getColumnIndex("mobile_down"));
            wifiToday = cursor.getLong(cursor.getColumnIndex("wifi_up")) +
                    cursor.getLong(cursor.getColumnIndex("wifi_down"));
        }


        MainFragmentStatisticsPanelInfo msInfo = new MainFragmentStatisticsPanelInfo();

        msInfo.mobileTodayUsage = getFormatedUsageForSmallStatistics(mobileToday);
        msInfo.wifiTodayUsage = getFormatedUsageForSmallStatistics(wifiToday);

        cursor.close();
        database.close();
        dBaseHelper.close();




        long usageSinceSettlementDay = getUsageSinceSettlementDay(Constants.TYPE_MOBILE_USAGE, context, sPref);
        msInfo.mobileThisMonthUsage = getFormatedUsageForSmallStatistics(usageSinceSettlementDay);

        long wifiThisMonth = getUsageSinceSettlementDay(Constants.TYPE_WiFi_USAGE, context, sPref);
        msInfo.wifiThisMonthUsage = getFormatedUsageForSmallStatistics(wifiThisMonth);

         // The preference holds megabytes as text, converted to bytes here, so the default 1024
         // becomes 1,073,741,824; non-numeric text throws NumberFormatException.
         long monthlyDataPlanInMb = (Long.parseLong(sPref.getString("pref_key_monthly_data_plan", "1024"))) * 1024L * 1024L;
        int daysInNextSettlementDay = getDaysInNextSettlement(context, sPref);
        // Goes negative once usage exceeds the plan, which makes the recommendation and the ratio
        // negative too.
        long remaining = monthlyDataPlanInMb - usageSinceSettlementDay;

        // Example: 536,870,912 bytes remaining over 16 days gives 33,554,432 bytes (32 MB) per
        // day.
        msInfo.recommendedPerDayInBytes = (remaining) / (daysInNextSettlementDay == 0 ? 1 : daysInNextSettlementDay);


        msInfo.remainingThisMonth = getFormatedUsageForSmallStatistics(remaining);

        // Fraction of the plan left, e.g. 0.5 when half of a 1024 MB plan remains.
        msInfo.remainingAndMonthlyPlanRatio = (float) ((double) remaining / monthlyDataPlanInMb);
        return msInfo;
    }

    public static int getTodayIntegerDaySinceStartPoint() {
        Calendar calendar = Calendar.getInstance();
        return diffBitweenDates(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 1970, 1, 1);
    }

    /**
     * Days from today until the next settlement day, where a settlement day equal to today counts
     * as a full month away. Examples: settlement 15 on the 10th gives 5; settlement 5 on the 20th
     * of a 30-day month gives 5 + (30 − 20) = 15; settlement 20 on the 20th of a 31-day month
     * gives 31.
     */
    public static int getDaysInNextSettlement(Context context, SharedPreferences sPref) {
 int daysInNextSettlementDay = 0;
        String settlementDayString = sPref.getString("pref_key_settlement_day", "");
        String[] monthDays = context.getResources().getStringArray(R.array.settlement_day_entries);
        int settlementDay = 1;

          // Index i maps to settlement day i + 1. The array needs at least 31 entries or indexing
          // throws, and an unmatched string leaves day 1.
          for (int i = 0; i < 31; i++) {
              if (monthDays[i].equals(settlementDayString)) {
                  settlementDay = i + 1;
                  break;
              }
          }


          int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
          if (settlementDay > nowDay) {
              daysInNextSettlementDay = settlementDay - nowDay;
          } else {
              Calendar myCalendar = Calendar.getInstance();
                 myCalendar.get(Calendar.DAY_OF_MONTH);
                 // Moving to the month's last day makes get return the current month's length.
                 myCalendar.set(Calendar.DAY_OF_MONTH, myCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                  daysInNextSettlementDay = settlementDay + (myCalendar.get(Calendar.DAY_OF_MONTH) - nowDay);

          }





        return daysInNextSettlementDay;
    }

    /**
     * Divides bytes by 1,048,576 and picks the precision by size: 5,242,880 bytes gives "5.00 MB"
     * and 500 MB gives "500 MB". From 1000 MB it switches to GB, so 1000 MB shows "0.98 GB".
     * Negative input lands in the first branch, e.g. "-5.00 MB".
     */
    public static String getFormatedUsageForSmallStatistics(long byteUsage) {
        String result = "";

        float usage = (float) byteUsage / 1024.0f / 1024.0f;
        if (usage < 10f) result = String.format("%.2f MB", usage);
        else if (usage < 100f) result = String.format("%.1f MB", usage);
        else if (usage < 1000f) result = (int) usage + " MB";
        else {
            usage = usage / 1024f;
            if (usage < 10f) result = String.format("%.2f GB", usage);
            else if (usage < 100f) result = String.format("%.1f GB", usage);
            else result = (int) usage + " GB";
        }

        return result;
    }

    /**
     * Sums one traffic type's up and down bytes over the rows whose day number lies between the
     * last settlement day and today, both inclusive.
     */
    public static long getUsageSinceSettlementDay(int trafficType, Context context, SharedPreferences sPref) {


        // This default differs from the "" default in getDaysInNextSettlement; either one falls
        // back to day 1 unless it matches an entry.
        String settlementSentence = sPref.getString("pref_key_settlement_day", "1st day of every month");

 String[] monthDays = context.getResources().getStringArray(R.array.settlement_day_entries);

          int settlementDay = 1;

        for (int i = 0; i < 31; i++) {
            if (monthDays[i].equals(settlementSentence)) {
                settlementDay = i + 1;
                break;
            }
        }



        int daySinceSettlement = 0;

        Calendar calendar = Calendar.getInstance();
        int todayDate = calendar.get(Calendar.DAY_OF_MONTH);



        // Example: settlement 5 on the 12th gives 7, so the window covers the 5th through the
        // 12th.
        if (settlementDay <= todayDate) {
            daySinceSettlement = todayDate - settlementDay;

        } else {
            Calendar myCalendar = Calendar.getInstance();
                   myCalendar.get(Calendar.DAY_OF_MONTH);
                 // Day 0 makes the lenient Calendar roll back to the previous month's last day, so
                 // get returns that month's length. Example: settlement 25 on the 3rd after a
                 // 28-day month gives 3 + 28 − 25 = 6.
                 myCalendar.set(Calendar.DAY_OF_MONTH, 0);
                  daySinceSettlement = todayDate + (myCalendar.get(Calendar.DAY_OF_MONTH) - settlementDay);

        }



        DBaseHelper dBaseHelper = new DBaseHelper(context, DBaseHelper.DAILY_USAGE_DB, 1);
        SQLiteDatabase database = dBaseHelper.getWritableDatabase();

        int currentDate = diffBitweenDates(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 1970, 1, 1);

        Cursor cursor = null;

        if (trafficType == Constants.TYPE_MOBILE_USAGE) {
            cursor = database.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                    new String[]{"sum(mobile_down) as mobile_down", "sum(mobile_up) as mobile_up"},
                    "day>=? and day<=?",
                    new String[]{(currentDate - daySinceSettlement) + "",
                            currentDate + ""},
                    null, null, "day DESC");

        } else {
            cursor = database.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                    new String[]{"sum(wifi_down) as wifi_down", "sum(wifi_up) as wifi_up"},
                    "day>=? and day<=?",
                    new String[]{(currentDate - daySinceSettlement) + "",
                            currentDate + ""},
                    null, null, "day DESC");
        }


        long totalUsageBytesSinceSettlement = 0;

        // The aggregate query returns one row, and adding every returned column sums the down and
        // up totals together.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String[] colNames = cursor.getColumnNames();
                    String content = "";
                    for (String colName : colNames) {
                        content += colName + " = " + cursor.getLong(cursor.getColumnIndex(colName)) + "; ";
                        totalUsageBytesSinceSettlement += cursor.getLong(cursor.getColumnIndex(colName));
                    }
                    Log.d("dbh", content + " nu");
                } while (cursor.moveToNext());
            }
            // Don't forget to close the cursor when you're done
            cursor.close();
        }
        database.close();
        dBaseHelper.close();

        return totalUsageBytesSinceSettlement;
    }


    /**
     * Counts days in a calendar whose year starts in March. (month + 9) % 12 turns March into 0
     * and January and February into 10 and 11, and those two months then count against the
     * previous year. (month * 306 + 5) / 10 gives the days before the month starts.
     */
    private static int daysCalculator(int year, int month, int day) {
 month = (month + 9) % 12;
        year = year - month / 10;
        return 365 * year + year / 4 - year / 100 + year / 400 + (month * 306 + 5) / 10 + (day - 1);
    }

    /**
     * With 1970, 1, 1 as the second date, the first of March that year gives 719527 − 719468 = 59,
     * the 31 plus 28 days of January and February.
     */
    public static int diffBitweenDates(int year1, int month1, int day1, int year2, int month2, int day2) {
        return daysCalculator(year1, month1, day1) - daysCalculator(year2, month2, day2);
    }

    /**
     * Parses yyyy/MM/dd, adds the days with roll-over (3 days after the 30th of a 31-day month
     * gives the 2nd), and formats as MMM dd yyyy in the default locale. If parsing fails, the
     * current date and time are used.
     */
    public static String dateAfterDaysAdd(String myTargetDate, int days) {
 String dateFormat = "yyyy/MM/dd";
          SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
          Calendar c = Calendar.getInstance();
          try {
              c.setTime(sdf.parse(myTargetDate));
          } catch (ParseException e) {
              e.printStackTrace();
          }
            c.add(Calendar.DAY_OF_MONTH, days);

        dateFormat = "MMM dd yyyy";
        sdf = new SimpleDateFormat(dateFormat);

        return sdf.format(c.getTime());
    }

    /**
     * Truncates toward zero rather than rounding: 2.567 with 2 places gives 256 / 100 = 2.56, and
     * -2.567 gives -2.56.
     */
    public static float roundFloat(float f, int places) {
        return (float) (((long) (f * Math.pow(10, places))) / (Math.pow(10, places)));
    }

    /**
     * Takes megabytes and switches to " G" above 1023. 5.678 gives "5.67 M", 55.55 gives "55.5 M",
     * 512 gives "512 M", and 2048 gives "2.0 G".
     */
    public static String getFormatedUsage(float usageInMb) {
        String typeMeasurement = " M";
        if (usageInMb > 1023f) {
            usageInMb = usageInMb / 1024f;
            typeMeasurement = " G";
        }

        if (usageInMb == 0f) return "0" + typeMeasurement;
        if (usageInMb < 10f) return (((long) (usageInMb * 100f)) / 100f) + typeMeasurement;
        if (usageInMb < 100f) return (((long) (usageInMb * 10f)) / (double) 10f) + typeMeasurement;
        if (usageInMb < 1024f) return ((long) usageInMb) + typeMeasurement;
                  return ((((long) (usageInMb / 1024f)) * 100l) / (double) 100f) + typeMeasurement;
    }
}
