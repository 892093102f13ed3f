/*
 * Shows signal and event entries in a ListView as rows of a time and a description, with
 * alternating background colours. The list is held by reference, and Update swaps in another list.
 * The time text comes from TimeFunctions.convertTime, with its spaces turned into line breaks.
 */
package pl.norvevia.next.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.SignalAndEventList.SignalAndEvent;
import pl.norvevia.next.mservice.R;

public class SignalAndEventAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Each instance keeps its own list; Update changes the rows of this instance only.
     */
    private ArrayList<SignalAndEvent> items;


    /**
     * Only replaces the list reference; this method does not notify the ListView.
     */
    public void Update(ArrayList<SignalAndEvent> results){
        items = results;
    }

    public SignalAndEventAdapter(Context context, ArrayList<SignalAndEvent> results) {
        items = results;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public SignalAndEvent getItem(int position) {
        // Positions past the end return null instead of throwing.
        if (position < items.size())
            return items.get(position);
        else
            return null;
    }

    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        private LinearLayout background;
        private TextView txtTime;
        private TextView txtDescription;
    }

    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // the recycled view's tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.signal_and_event_item, null);

            holder = new ViewHolder();
            holder.background = (LinearLayout)convertView.findViewById(R.id.linearLayoutSignalAndEventItem);
            holder.txtTime = (TextView) convertView.findViewById(R.id.textViewSignalAndEventTime);
            holder.txtDescription = (TextView) convertView.findViewById(R.id.textViewSignalAndEventDescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A row is filled only when its position is in range and its entry is not null.
        if (position < items.size()) {
            SignalAndEvent item = items.get(position);
            if (item != null) {
                // Odd positions get a black background and even ones the listItem colour; for
                // example, positions 0, 1 and 2 get listItem, black and listItem.
                if (position % 2 == 1) {
                    holder.background.setBackgroundColor(Color.BLACK);
                } else {
                    holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.listItem));
                }
                try {
                    // Each space in the converted time becomes a line break, so a value made of
                    // two space-separated parts shows on two lines; if conversion throws, the time
                    // is left empty.
                    holder.txtTime.setText(TimeFunctions.convertTime(items.get(position).timeSource).replace(' ', '\n'));
                }
                catch (Exception e){
                    holder.txtTime.setText("");
                    e.printStackTrace();
                }

                holder.txtDescription.setText(items.get(position).description);
            }
        }
        return convertView;
    }
}
