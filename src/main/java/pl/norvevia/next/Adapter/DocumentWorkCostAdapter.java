/*
 * Lists work-cost entries, one row each for date, duration, description and serviceman. Rows are
 * recycled through a ViewHolder kept in the view's tag. The date and duration are formatted again
 * on every bind.
 */
package pl.norvevia.next.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import pl.norvevia.next.DocumentClass.WorkCost;
import pl.norvevia.next.mservice.R;

public class DocumentWorkCostAdapter extends BaseAdapter {
    private ArrayList<WorkCost> items;

    private LayoutInflater mInflater;
    private Context mContext;

    public DocumentWorkCostAdapter(Context context, ArrayList<WorkCost> results){
        // The adapter keeps its own copy, so the rows shown are fixed at construction; later edits
        // to the caller's list do not appear even after notifyDataSetChanged.
        items = new ArrayList<WorkCost>(results);
        mInflater = LayoutInflater.from(context);
        mContext =context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WorkCost getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView==null){
            convertView  = mInflater.inflate(R.layout.document_workcost_item, null);

            holder = new ViewHolder();
            holder.txtDate = (TextView) convertView.findViewById(R.id.textViewWorkCostDate);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.textViewWorkCostDuration);
            holder.txtDescription = (TextView) convertView.findViewById(R.id.textViewWorkCostDescription);
            holder.txtServiceman = (TextView) convertView.findViewById(R.id.textViewWorkCostServiceman);

            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups on later binds.
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Date style of the default locale, without time of day, created anew for each row.
        DateFormat dateFormat = DateFormat.getDateInstance();
        Calendar calendar = Calendar.getInstance();

        // Date is stored in seconds
        calendar.setTimeInMillis(items.get(position).Date * 1000L);

        holder.txtDate.setText(dateFormat.format(calendar.getTime()));
        holder.txtDuration.setText(durationStr(items.get(position).Duration));
        holder.txtDescription.setText(items.get(position).Description);
        holder.txtServiceman.setText(items.get(position).Serviceman);
        return convertView;
    }

    private String durationStr(long duration)
    {
        // Treats duration as seconds: whole hours first, then the minutes left over, with leftover
        // seconds dropped. For 5430 this gives 5430 / 3600 = 1 hour and 1830 / 60 = 30 minutes,
        // each followed by the localized short unit.
        return String.valueOf(duration / 3600) + " " + mContext.getResources().getString(R.string.hourShort) + " " + String.valueOf(duration % 3600 / 60) + " " + mContext.getResources().getString(R.string.minuteShort);
    }

    private class ViewHolder{
        private TextView txtDate;
        private TextView txtDuration;
        private TextView txtDescription;
        private TextView txtServiceman;
    }
}
