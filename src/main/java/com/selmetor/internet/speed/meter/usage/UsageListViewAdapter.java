/*
 * Builds the rows for one page of the usage pager. The constructor reads about a month of daily
 * totals from the daily-usage SQLite database once, and getView only formats the stored values.
 * The page index picks download, upload plus download, or upload, and type picks the mobile or
 * wifi columns. Days with no row still get an entry with zero usage, so the list always has 32
 * items, newest day first.
 */
package com.selmetor.internet.speed.meter.usage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmetor.internet.speed.meter.R;
import com.selmetor.internet.speed.meter.utils.Constants;
import com.selmetor.internet.speed.meter.utils.DBaseHelper;
import com.selmetor.internet.speed.meter.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UsageListViewAdapter extends BaseAdapter
{
    Context context;
    LayoutInflater inflater;
    int type;

    /**
     * Data for one row: a date string built from a day number, and a byte count.
     */
    private class ItemClass
    {
        private long usageSize = 0;
        private int position = 0;

        private String date = "";

        public int getPosition()
        {
            return position;
        }

        public void setPosition(int position)
        {
            this.position = position;
        }

        public String getDate()
        {
            return date;
        }

        /**
         * day counts days after 1970/1/1, the same scale as the day column and recentDay; Tools
         * turns it into the display text.
         */
        public void setDate(int day)
        {
            this.date = Tools.dateAfterDaysAdd("1970/1/1", day);
        }

        public void setUsage(long usageSize)
        {
            this.usageSize = usageSize;
        }

        public long getUsage()
        {
            return usageSize;
        }
    }

    List<ItemClass> data = new ArrayList<ItemClass>();
    /**
     * Page index from the outer adapter: 0 is download, 1 is upload plus download, 2 is upload.
     * Any other value leaves every usage at 0.
     */
    int position = 0;

    public UsageListViewAdapter(Context context, int position, int type)
    {
        super();
        this.context = context;
        this.position = position;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;

        //inflate data
        Calendar c = Calendar.getInstance();
        // Today as a day count since 1970/1/1, which matches the keys in the day column.
        int recentDay = Tools.diffBitweenDates(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                1970, 1, 1);

        // The database is opened and closed inside the constructor, so every read finishes before
        // it returns and getView never touches the database.
        DBaseHelper dBaseHelper = new DBaseHelper(context, DBaseHelper.DAILY_USAGE_DB, 1);
        SQLiteDatabase db = dBaseHelper.getReadableDatabase();
        // Goes from recentDay down to recentDay - 31 inclusive, which is 32 days, so data ends up
        // newest first.
        for (int i = recentDay; i >= recentDay - 31; i--)
        {
            Cursor cursor = db.query(DBaseHelper.DAILY_USAGE_DB_TABLE,
                    null,
                    "day=?",
                    new String[]{"" + i},
                    null, null, "day DESC");

            ItemClass itemClass = new ItemClass();

            if (cursor.getCount() != 0)
            {

                // If several rows share one day, the last one in the cursor is used.
                if (cursor.moveToLast())
                {
                    itemClass.setDate(cursor.getInt(cursor.getColumnIndex("day")));

                    // TYPE_MOBILE_USAGE selects the mobile columns, anything else the wifi ones
                    if (this.type == Constants.TYPE_MOBILE_USAGE)
                    {
                        if (position == 0)
                            itemClass.
                                    setUsage(cursor.
                                            getLong(cursor.
                                                    getColumnIndex("mobile_down")));
                        if (position == 1)
                            itemClass.setUsage(cursor.getLong(cursor.getColumnIndex("mobile_up")) +
                                    cursor.getLong(cursor.getColumnIndex("mobile_down")));
                        if (position == 2)
                            itemClass.
                                    setUsage(cursor.getLong(cursor.getColumnIndex("mobile_up")));
                    } else
                    {
                        if (position == 0)
                            itemClass.setUsage(cursor.getLong(cursor.getColumnIndex("wifi_down")));
                        if (position == 1)
                            itemClass.setUsage(cursor.getLong(cursor.getColumnIndex("wifi_up")) +
                                    cursor.getLong(cursor.getColumnIndex("wifi_down")));
                        if (position == 2)
                            itemClass.setUsage(cursor.getLong(cursor.getColumnIndex("wifi_up")));
                    }
                }
            } else
            {
                // A missing day still gets an entry, so there is one row per day with no gaps.
                itemClass.setDate(i);
                itemClass.setUsage(0);
            }
            data.add(itemClass);
            // One cursor is opened for each day, so each is closed inside the loop.
            cursor.close();
        }
        db.close();
        dBaseHelper.close();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int i)
    {
        return data.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;
        if (view == null)
        {
            // If there's no view to re-use, inflate a brand new view for row
            view = inflater.inflate(R.layout.usage_listview_item, null);
            // Do some initialization
            holder = new ViewHolder();
            holder.dateTextView = (TextView) view.findViewById(R.id.itemDate);
            holder.dataUsageTextView = (TextView) view.findViewById(R.id.itemUsageSize);

            // Set the view's tag to the holder
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }

        ItemClass itemClass = data.get(i);

        holder.dateTextView.setText(itemClass.getDate());
        // The long usage is widened to double for formatting.
        holder.dataUsageTextView.setText(usageToText(itemClass.getUsage()));

        // The colour is set on every bind, whether the view is new or recycled.
        holder.dateTextView.setTextColor(Color.BLACK);
        holder.dataUsageTextView.setTextColor(Color.BLACK);
        return view;

    }

    /**
     * size is in bytes. For example, 5,242,880 gives 5.0 MB, which is under 10 and keeps two
     * truncated decimals: "5.0 MB".
     */
    private String usageToText(double size)
    {
        double value = (size / 1024.0 / 1024.0);
        String type = " MB";

        // Above 1023 MB the unit becomes GB: 1,610,612,736 bytes is 1536 MB, so 1.5 GB, shown as
        // "1.5 GB".
        if (value > 1023)
        {
            type = " GB";
            value = value / 1024.0;
        }

        if (value == 0.0)
            return "0" + type;
        if (value < 10)
            return ((long) (value * 100.0)) / 100.0 + type;
        // Truncates instead of rounding: 45.678 becomes (long) 456.78 = 456, shown as "45.6".
        if (value < 100)
            return ((long) (value * 10.0)) / 10.0 + type;
        // Whole units only: 512.7 is shown as "512 MB".
        if (value < 1024)
            return ((long) value) + type;
        return ((long) (value / 1024.0)) * 100L / 100.0 + type;

    }

    private static class ViewHolder
    {
        TextView dateTextView;
        TextView dataUsageTextView;
        UsageImageView usageImageView1;
        UsageImageView usageImageView2;
    }
}
