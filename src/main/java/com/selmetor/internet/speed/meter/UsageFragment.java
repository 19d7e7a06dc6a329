/*
 * Shows the data usage of one connection type, mobile or, for any other type value, wifi, read
 * from a daily usage table whose day column counts days from 1970/1/1. onCreate loads the default
 * shared preferences and registers the fragment as a listener, and onDestroy unregisters it.
 * onStart binds the views, fills the summary text from getLastSettlementDayDate and
 * getUsageSinceSettlementDay, starts the ViewFlow at page 1 and posts the first chart build. Each
 * page position, which the left and right buttons keep between 0 and 2, is also the data type
 * handed to installChart and to the usage sum: 0 download, 1 download plus upload, 2 upload.
 */
package com.selmetor.internet.speed.meter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.selmetor.internet.speed.meter.usage.ListViewAdapter;
import com.selmetor.internet.speed.meter.utils.Constants;
import com.selmetor.internet.speed.meter.utils.DBaseHelper;
import com.selmetor.internet.speed.meter.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.taptwo.android.widget.TitleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * The lint check is suppressed because the only constructor takes the usage type as an argument.
 */
@SuppressLint("ValidFragment")
public class UsageFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener{




    /**
     * Pages whose selected position picks the data type. Assigned in onStart and read by the page
     * buttons.
     */
    ViewFlow viewFlow;
    BarChart barChart;
    /**
     * Display width in pixels, set in onStart and read by installChart to size the value labels.
     */
    int dWidth;
    /**
     * Set in onCreate, so the settlement day methods may only run after onCreate.
     */
    SharedPreferences sp;

    /**
     * Compared with Constants.TYPE_MOBILE_USAGE; a match reads the mobile columns and any other
     * value reads the wifi columns.
     */
    int type;

    public UsageFragment(int type){
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used so the preferences are not tied to this activity.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sp.registerOnSharedPreferenceChangeListener(this);

        getUsageSinceSettlementDay(1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.data_usage_fragment, container, false);
    }

    /**
     * Get the date of the last settlement day
     * @return last settlement date in format d MMMM
     */
    public String getLastSettlementDayDate(){
        // The preference holds the display text of the chosen entry, so the match below compares
        // exact strings.
        String lastSettlementDay = sp.getString("pref_key_settlement_day", "1st day of every month");
        int settlementDay = 1;
        String[] dayArray = getResources().getStringArray(R.array.settlement_day_entries);
        // The first 31 entries are read, so the array must hold at least 31 items. Entry i stands
        // for day i+1, and text that matches no entry leaves day 1.
        for (int i = 0; i < 31; i++) {
            if (dayArray[i].equals(lastSettlementDay)){
                settlementDay = i+1;
                break;
            }
        }
        Calendar calendar = Calendar.getInstance();
        // If the settlement day has not come yet this month, day -1 rolls a lenient Calendar back
        // into the previous month. For settlement day 20 and today the 3rd of March the result is
        // "20 February".
        if (calendar.get(Calendar.DAY_OF_MONTH) < settlementDay)
            calendar.set(Calendar.DAY_OF_MONTH, -1);
        // The month name comes from SimpleDateFormat in the default locale, so it follows the
        // device language.
        return "" + settlementDay + " " + new SimpleDateFormat("MMMM").format(calendar.getTime());
    }

    /**
     * Get the total of data usage since the last settlement day
     * @return bytes in long form
     */
    public long getUsageSinceSettlementDay(int dataType){
        // Same preference lookup as getLastSettlementDayDate. Both must stay in step or the label
        // and the total would describe different windows.
        String lastSettlementDay = sp.getString("pref_key_settlement_day", "1st day of every month");
        int settlementDay = 1;
        int daysSinceSettlementDay;
        String[] dayArray = getResources().getStringArray(R.array.settlement_day_entries);
        for (int i = 0; i < 31; i++) {
            if (dayArray[i].equals(lastSettlementDay)){
                settlementDay = i+1;
                break;
            }
        }
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // A settlement day on or before today takes this branch. For settlement day 5 and today the
        // 12th, the window is today-7 through today, which covers eight days: the 5th to the 12th.
        if (settlementDay <= currentDay){
            daysSinceSettlementDay = currentDay - settlementDay;
        }else {
            // Day 0 of the current month is the last day of the previous month, so its
            // DAY_OF_MONTH is that month's length. For settlement day 25, today the 3rd of March
            // and a 28-day February this gives 3 + 28 - 25 = 6, a window from 25 February to 3
            // March, seven days.
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.get(Calendar.DAY_OF_MONTH);
            tempCalendar.set(Calendar.DAY_OF_MONTH, 0);
            daysSinceSettlementDay = currentDay + tempCalendar.get(Calendar.DAY_OF_MONTH) - settlementDay;
        }

        // Each call opens its own helper and database at version 1 and closes the helper before
        // returning.
        DBaseHelper dbaseHelper = new DBaseHelper(getActivity().getApplicationContext(), DBaseHelper.DAILY_USAGE_DB, 1);
        SQLiteDatabase db = dbaseHelper.getWritableDatabase();
        // Calendar months start at 0, hence the +1. The result uses the same day numbering as the
        // table's day column, which getData turns back into a date from 1970/1/1.
        int today = Tools.diffBitweenDates(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1 , calendar.get(Calendar.DAY_OF_MONTH), 1970, 1, 1);
        Cursor c1 = null;

        // Each query sums the chosen columns over the inclusive day range into a single row. A
        // dataType outside 0 to 2 runs no query, leaves c1 null and makes the method return 0.
        if (type == Constants.TYPE_MOBILE_USAGE){
            if (dataType == 0)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(mobile_down) as mobile_down"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-daysSinceSettlementDay), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
            if (dataType == 1)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(mobile_down) as mobile_down",
                                "sum(mobile_up) as mobile_up"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-daysSinceSettlementDay), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
            if (dataType == 2)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(mobile_up) as mobile_up"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-daysSinceSettlementDay), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
        }else {
            if (dataType == 0)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(wifi_down) as wifi_down"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-daysSinceSettlementDay), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
            if (dataType == 1)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(wifi_down) as wifi_down",
                                "sum(wifi_up) as wifi_up"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-daysSinceSettlementDay), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
            if (dataType == 2)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(wifi_up) as wifi_up"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-daysSinceSettlementDay), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
        }


        // Every column of the row is added, so for dataType 1 the download and upload sums add up
        // to one total.
        long sumOfData = 0;
        if (c1!=null){
            if (c1.moveToFirst()) {
                do {
                    String tempData = "";
                    for (String cn : c1.getColumnNames()) {
                        tempData = tempData.concat(cn + " = " + c1.getLong(c1.getColumnIndex(cn)) + "; ");
                        sumOfData += c1.getLong(c1.getColumnIndex(cn));
                    }
                    // Debug trace of the summed columns under the tag dbh.
                    Log.d("dbh", tempData + " nu");
                } while (c1.moveToNext());
            }
            c1.close();
        }
        dbaseHelper.close();
        return sumOfData;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the listener lives only as long as the
        // fragment.
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Preference changes are not acted on here. The settlement text is recomputed on the next
     * onStart or page switch.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }


    @Override
    public void onStart() {
        super.onStart();

        // Display.getWidth returns pixels, which installChart divides by the label width.
        dWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();


        viewFlow = (ViewFlow) getView().findViewById(R.id.viewflow);
        getView().findViewById(R.id.usage_fragment_back_button).setOnClickListener(this);
        getView().findViewById(R.id.usage_fragment_left_button).setOnClickListener(this);
        getView().findViewById(R.id.usage_fragment_right_button).setOnClickListener(this);
        ((TextView)getView().findViewById(R.id.usage_fragment_since_settlement_day_text_view))
                .setText(getResources().getString(R.string.usage_since)+ " " + getLastSettlementDayDate() + ":  " + getFormatedUsage(getUsageSinceSettlementDay(1)));

        // The summary text above uses dataType 1, which matches the start page 1 passed below and
        // the first installChart(1).
        ListViewAdapter listViewAdapter = new ListViewAdapter(getActivity().getApplicationContext(), type);
        viewFlow.setAdapter(listViewAdapter, 1);
        TitleFlowIndicator titleIndicator = (TitleFlowIndicator) getView().findViewById(R.id.viewflowindic);
        titleIndicator.setColor(
                getActivity().getApplicationContext(),
                null,
                getResources().getColor(R.color.title_major_color),
                getResources().getColor(R.color.title_minor_color));

        titleIndicator.setTitleProvider(listViewAdapter);
        titleIndicator.setTextColor(getResources().getColor(R.color.title_major_color));
        viewFlow.setFlowIndicator(titleIndicator);
        // A page switch rebuilds the chart and recomputes the total with the page position as the
        // data type, so both always describe the same kind of traffic.
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                installChart(position);
                ((TextView)getView().findViewById(R.id.usage_fragment_since_settlement_day_text_view))
                        .setText(getResources().getString(R.string.usage_since) + " " + getLastSettlementDayDate() + ":  " + getFormatedUsage(getUsageSinceSettlementDay(position)));

                Log.d("dim", "" + position);
            }
        });


        // The chart is configured once here. installChart only swaps data, labels and animation.
        barChart = (BarChart) getView().findViewById(R.id.chartItem);

        barChart.setDrawValueAboveBar(true);
        barChart.setDrawValuesForWholeStack(true);
        barChart.setDoubleTapToZoomEnabled(false);

        ValueFormatter vf = new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return Tools.getFormatedUsage(v);
            }
        };
        barChart.setValueFormatter(vf);
        barChart.setDrawUnitsInChart(false);

        barChart.setDescription("");
        barChart.set3DEnabled(false);
        barChart.setPinchZoom(false);
        // The Y labels get a trailing B after the formatted value.
        barChart.getYLabels().setFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return Tools.getFormatedUsage(v) + "B";
            }
        });
        barChart.setDrawVerticalGrid(false);

        // The chart is a view, so it is filled on the UI thread, like the page switches fill it.
        barChart.post(new Runnable() {
            @Override
            public void run() {
                installChart(1);
            }
        });


    }


    /**
     * Turns a byte count into text with 1024-based units and fewer decimals as the value grows.
     * 5,242,880 bytes is 5.00 MB and gives "5.00 MB", and 50 MB gives "50.0 MB".
     */
    public String getFormatedUsage(long data) {
        float BaseVar = 1024.f;

        // Whole megabytes, truncated, decide the GB branches. 1,500 MB gives 1500 / 1024 = 1.46,
        // below 10, so the text is "1.46 GB". Values from 1000 to 1023 MB already print in GB, for
        // example "0.98 GB".
        long inMB = (long) (data/BaseVar/BaseVar);
        if (data/BaseVar/BaseVar < 10)
            return String.format("%.2f MB", data/BaseVar/BaseVar);
        else if (data/BaseVar/BaseVar < 100)
            return String.format("%.1f MB", data/BaseVar/BaseVar);
        else if (inMB < 1000)
            return (int) (data/BaseVar/BaseVar) + " MB";
        else if (inMB/BaseVar < 10)
            return String.format("%.2f GB", data/BaseVar/BaseVar/BaseVar);
        else if (inMB/BaseVar < 100)
            return String.format("%.1f GB", data/BaseVar/BaseVar/BaseVar);
        else
            return (int) (data/BaseVar/BaseVar/BaseVar) + " GB";
    }


    List<BarData> barDataList = new ArrayList<>();



    /**
     * Rebuilds the chart for one data type: label layout, a Y animation, fresh data from getData,
     * label sizing, then a redraw.
     */
    private void installChart(int dataType){
        XLabels xLabels = barChart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setCenterXLabelText(true);
        xLabels.setSpaceBetweenLabels(0);
        barChart.getYLabels().setPosition(YLabels.YLabelPosition.BOTH_SIDED);
        // The animation is started through runOnUiThread because the chart view belongs to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Create Show animation
                barChart.animateY(1500);
            }
        });

        barChart.setData(getData(dataType));
        // Value drawing is switched off while the text size and visible count are set, then
        // switched on again.
        barChart.setDrawYValues(false);
        // 6 dp converted to pixels for the current screen density.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        barChart.setValueTextSize(px);
        // The limit is the screen width divided by six label widths. On a 1080 px screen at
        // density 3, px is 18, so 1080 / 108 = 10.
        barChart.setMaxVisibleValueCount((int) (dWidth/(px*6)));
        barChart.setDrawYValues(true);


        barChart.invalidate();
    }

    /**
     * Builds one bar per day for the 32 days ending today, with values in megabytes from
     * dataFormat, and X labels made from the day numbers.
     */
    private BarData getData(int dataType) {
        Log.d("dim", "" + dataType);
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        ArrayList<String> xVals = new ArrayList<>();
        int index = 0;
        // Opens its own database and closes the helper after the loop.
        DBaseHelper dbaseHelper = new DBaseHelper(getActivity().getApplicationContext(), DBaseHelper.DAILY_USAGE_DB, 1);


        SQLiteDatabase db = dbaseHelper.getWritableDatabase();

        Calendar calendar = Calendar.getInstance();
        int today = Tools.diffBitweenDates(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 1970, 1, 1);

        // The bounds are inclusive, so this runs 32 queries, one per day, from 31 days ago to
        // today.
        for (int i=today-31; i<=today; i++){
            Cursor c = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                    null,
                    "day=?",
                    new String[]{"" + i},//fill in the place of ?
                    null, null, "day DESC");

            if (c.getCount() != 0){
                // If several rows share a day, only the one the cursor reaches last is charted.
                if (c.moveToLast()){
                    int day = c.getColumnIndex("day");
                    int mobile_down = c.getColumnIndex("mobile_down");
                    int mobile_up = c.getColumnIndex("mobile_up");
                    int wifi_down = c.getColumnIndex("wifi_down");
                    int wifi_up = c.getColumnIndex("wifi_up");

                    // The label comes from the stored day value, which equals i because the query
                    // matched on it.
                    xVals.add(Tools.dateAfterDaysAdd("1970/1/1", c.getInt(day)));
                    // Mobile usage reads the mobile columns and any other type reads the wifi columns.
                    // dataType 0 is download, 1 is download plus upload, and 2 is upload.
                    if (type == Constants.TYPE_MOBILE_USAGE) {
                        if (dataType == 0){
                            yVals1.add(new BarEntry(dataFormat(c.getLong(mobile_down)), index));
                        }if (dataType == 1){
                            yVals1.add(new BarEntry(dataFormat(c.getLong(mobile_up) + c.getLong(mobile_down)), index));
                        }if (dataType == 2){
                            yVals1.add(new BarEntry(dataFormat(c.getLong(mobile_up)), index));
                        }
                    }else {
                        if (dataType == 0){
                            yVals1.add(new BarEntry(dataFormat(c.getLong(wifi_down)), index));
                        }if (dataType == 1){
                            yVals1.add(new BarEntry(dataFormat(c.getLong(wifi_down) + c.getLong(wifi_up)), index));
                        }if (dataType == 2){
                            yVals1.add(new BarEntry(dataFormat(c.getLong(wifi_up)), index));
                        }
                    }

                    // index grows once per day even when a dataType outside 0 to 2 added no entry,
                    // so the X positions keep matching xVals.
                    index++;
                }
            }else {
                // A day with no row still gets its date label and a zero bar, so the chart always
                // covers every day in the range.
                xVals.add(Tools.dateAfterDaysAdd("1970/1/1", i));
                yVals1.add(new BarEntry(0, index));
                index++;
            }
            // Every per-day cursor is closed before the next query.
            c.close();
        }

        dbaseHelper.close();

        BarDataSet set1 = new BarDataSet(yVals1, "");
        // The legend is hidden, which matches the empty data set label.
        barChart.setDrawLegend(false);

        set1.setBarSpacePercent(35f);
        set1.setColor(getResources().getColor(R.color.bar_chart_color));
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);


        // The X labels and the single data set share index order, one label per bar position.
        return new BarData(xVals, dataSets);
    }

    /**
     * Get sum of data usage since the first day of the current month
     * @param dataType 0 for download, 1 for download and upload, 2 for upload
     * @return long
     */
    public long getSumUsage(int dataType){
        // Opens its own database and closes the helper before returning, like
        // getUsageSinceSettlementDay.
        DBaseHelper dbaseHelper = new DBaseHelper(getActivity().getApplicationContext(), DBaseHelper.DAILY_USAGE_DB, 1);
        SQLiteDatabase db = dbaseHelper.getWritableDatabase();
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int today = Tools.diffBitweenDates(currentYear, currentMonth, currentDayOfMonth, 1970, 1, 1);
        // Uses the same argument order as today, from the current date to the 1st of this month,
        // so today - thisMonthBegins is the day number of the 1st. On the 12th the window spans
        // twelve days.
        int thisMonthBegins = Tools.diffBitweenDates(currentYear, currentMonth, currentDayOfMonth, currentYear, currentMonth, 1);

        Cursor c1 = null;

        // Mobile type reads the mobile columns and any other reads wifi. A dataType outside 0 to 2
        // runs no query and the result is 0.
        if (type == Constants.TYPE_MOBILE_USAGE){
            if (dataType == 0)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(mobile_down) as mobile_down"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-thisMonthBegins), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
            if (dataType == 1)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(mobile_down) as mobile_down",
                                "sum(mobile_up) as mobile_up"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-thisMonthBegins), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
            if (dataType == 2)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(mobile_up) as mobile_up"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-thisMonthBegins), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
        }else {
            if (dataType == 0)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(wifi_down) as wifi_down"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-thisMonthBegins), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
            if (dataType == 1)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(wifi_down) as wifi_down",
                                "sum(wifi_up) as wifi_up"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-thisMonthBegins), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
            if (dataType == 2)
                c1 = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                        new String[]{"sum(wifi_up) as wifi_up"},
                        "day>=? and day<=?",
                        new String[]{"" + (today-thisMonthBegins), "" + today},//fill in the place of ?,?
                        null, null, "day DESC");
        }



        // All summed columns of the single result row are added, so dataType 1 returns download
        // plus upload.
        long sumOfData = 0;
        if (c1!=null){
            if (c1.moveToFirst()) {
                do {
                    String tempData = "";
                    for (String cn : c1.getColumnNames()) {
                        tempData = tempData.concat(cn + " = " + c1.getLong(c1.getColumnIndex(cn)) + "; ");
                        sumOfData += c1.getLong(c1.getColumnIndex(cn));
                    }
                    Log.d("dbh", tempData + " nu");
                } while (c1.moveToNext());
            }
            c1.close();
        }
        dbaseHelper.close();
        return sumOfData;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.usage_fragment_back_button:
                getActivity().onBackPressed();
                break;
            case R.id.usage_fragment_left_button:
                // Left moves one page back and stops at 0.
                viewFlow.setSelection(viewFlow.getSelectedItemPosition()>0?viewFlow.getSelectedItemPosition()-1:0);
                break;
            case R.id.usage_fragment_right_button:
                // Right moves one page forward and stops at 2, the last data type.
                viewFlow.setSelection(viewFlow.getSelectedItemPosition()<2?viewFlow.getSelectedItemPosition()+1:2);
                break;
        }
    }

    /**
     * Converts bytes to megabytes as a float for the bar heights, with a precision that depends on
     * size.
     */
    public float dataFormat(long bytes){
        // Below 0.01 MB, 10,485.76 bytes, usage is charted as 0.
        double INVALID_DATA_THRESHOLD = 1024*1024 * 0.01;
        long INTERVAL_THRESHOLD_1 = 5*1024*1024;
        long INTERVAL_THRESHOLD_2 = 100*1024*1024;

        // From 0.01 MB up to 5 MB the value is truncated to two decimals: 3,000,000 bytes is 2.861
        // MB, which becomes 286 / 100 = 2.86. From 5 MB up the value is returned in megabytes as a
        // float.
        if (bytes < INVALID_DATA_THRESHOLD)
            return 0;
        else if (bytes < INTERVAL_THRESHOLD_1)
            return (long)(bytes/1024./1024. * 100)/100.f;
        else if (bytes < INTERVAL_THRESHOLD_2)
            return (float) ((bytes/1024./1024. * 10))/10.f;
        else
            return bytes/1024.f/1024.f;

    }

}
