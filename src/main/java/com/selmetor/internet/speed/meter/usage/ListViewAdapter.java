package com.selmetor.internet.speed.meter.usage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selmetor.internet.speed.meter.R;

import org.taptwo.android.widget.TitleProvider;

/**
 * One page per entry of usage_fragment_title_indicator; type is handed on to each page's daily
 * list, where TYPE_MOBILE_USAGE selects the mobile columns.
 */
public class ListViewAdapter extends BaseAdapter implements TitleProvider
{
    Context context;
    LayoutInflater inflater;
    int type;
    String titleNames[];

    public ListViewAdapter(Context context, int type)
    {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
        titleNames=context.getResources().getStringArray(R.array.usage_fragment_title_indicator);
    }

    @Override
    public int getCount()
    {
        return titleNames.length;
    }

    @Override
    public Object getItem(int i)
    {
        // No item objects are exposed; pages are identified only by index.
        return null;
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
        if(view==null){
            // If there's no view to re-use, inflate a brand new view for row
            view= inflater.inflate(R.layout.list_view_item, null);
            // Do some initialization
            holder=new ViewHolder();
            holder.listView=(ListView) view.findViewById(R.id.listViewOfViewPager);

            // Set the view's tag to the holder
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        // Page index i becomes the column choice (0 download, 1 download plus upload, 2 upload); a
        // new adapter re-reads the database on every call, recycled views included.
        UsageListViewAdapter listViewAdapter =new UsageListViewAdapter(context,i,type);
        holder.listView.setAdapter(listViewAdapter);
        holder.listView.setDivider(null);
        return view;

    }

    @Override
    public String getTitle(int i)
    {
        return titleNames[i];
    }

    private static class ViewHolder{
        ListView listView;
    }
}
