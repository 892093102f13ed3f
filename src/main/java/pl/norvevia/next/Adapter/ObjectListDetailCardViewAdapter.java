/*
 * Binds a list of accounts to card rows in a RecyclerView, and any null entry in that list is
 * drawn as a loading row with a spinner. The constructor adds a scroll listener to the given
 * RecyclerView. When the user nears the end, that listener asks the registered OnLoadMoreListener
 * for more data and then requests nothing further until setLoaded is called. Each card shows the
 * account's texts, its alarm and service state, a lock icon, buttons that depend on the account's
 * rights, and counts of its documents by type. Button taps are not handled here: each one
 * broadcasts an ObjectMenu intent with the row position and an ObjectConst action code, for a
 * receiver to act on.
 */
package pl.norvevia.next.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.AccountDocument;
import pl.norvevia.next.Communication.ObjectData;
import pl.norvevia.next.mservice.OnLoadMoreListener;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;

public class ObjectListDetailCardViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; a loading row
     * is any position whose list entry is null.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int VIEW_TYPE_ITEM = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private final int VIEW_TYPE_LOADING = 1;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Each instance keeps the list passed to its own constructor.
     */
    private ArrayList<ObjectData.Account> objects;

    /**
     * Set through setOnLoadMoreListener and may be null; reaching the end with no listener still
     * sets isLoading.
     */
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load is requested until setLoaded is called; while it is true the
     * scroll listener requests nothing, so only one load is pending at a time.
     */
    private boolean isLoading;
    /**
     * Number of rows before the end at which a load is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Refreshed on every scroll event and read only inside the scroll listener.
     */
    private int lastVisibleItem, totalItemCount;

    public ObjectListDetailCardViewAdapter(Context context, ArrayList<ObjectData.Account> objects, RecyclerView recyclerView) {

        this.objects = objects;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;

        // The RecyclerView must already have a layout manager set before this adapter is built. A
        // layout manager of another type fails this cast at construction, and a missing one fails
        // on the first scroll event.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and the last visible position at 15, the test 20 <= 15 +
                // 5 holds, so a load is requested; at position 14 it does not yet hold.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached

                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // This flag is set after the listener is called, so even with no listener the
                    // trigger stays off until setLoaded.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Set this before scrolling can reach the end, because a trigger that fires with no listener
     * is used up until setLoaded is called.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry anywhere in the list is rendered as a loading row.
        return objects.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public ObjectData.Account getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever rows are inserted or removed before
        // it.
        return position;
    }

    /**
     * Looks up the card's views once per inflated card, so binding a recycled card needs no
     * further lookups.
     */
    public static class ObjectHolder extends RecyclerView.ViewHolder {

        private TextView txtSynonym;
        private TextView txtName;
        private TextView txtInfo1;
        private TextView txtInfo2;
        private LinearLayout llAlarmStatus;
        private LinearLayout llServiceStatus;
        private Button buttonAlarmMenu;
        private Button buttonServiceMenu;
        private Button buttonServiceMenu2;
        private Button buttonEditObjectMenu;
        private ImageView imageViewObjectStatus;
        private LinearLayout llObject;
        private TextView txtEnter;
        private TextView textViewDocumentsFilter1;
        private TextView textViewDocumentsFilter2;
        private TextView textViewDocumentsFilter3;
        private TextView textViewDocumentsFilter4;
        private TextView textViewDocumentsFilter5;

        public ObjectHolder(View itemView) {
            super(itemView);

            txtSynonym = (TextView) itemView.findViewById(R.id.textViewSynonym);
            txtName = (TextView) itemView.findViewById(R.id.textViewName);
            txtInfo1 = (TextView) itemView.findViewById(R.id.textViewInfo1);
            txtInfo2 = (TextView) itemView.findViewById(R.id.textViewInfo2);
            llAlarmStatus = (LinearLayout)itemView.findViewById(R.id.llAlarmStatus);
            llServiceStatus = (LinearLayout)itemView.findViewById(R.id.llServiceStatus);
            buttonAlarmMenu = (Button)itemView.findViewById(R.id.buttonAlarmMenu);
            buttonServiceMenu = (Button)itemView.findViewById(R.id.buttonServiceMenu);
            buttonServiceMenu2 = (Button)itemView.findViewById(R.id.buttonServiceMenu2);
            buttonEditObjectMenu = (Button)itemView.findViewById(R.id.buttonEditObjectMenu);
            imageViewObjectStatus = (ImageView)itemView.findViewById(R.id.imageViewObjectStatus);
            llObject = (LinearLayout)itemView.findViewById(R.id.llObject);
            txtEnter = (TextView) itemView.findViewById(R.id.textViewEnter);
            textViewDocumentsFilter1 = (TextView)itemView.findViewById(R.id.textViewDocumentsFilter1);
            textViewDocumentsFilter2 = (TextView)itemView.findViewById(R.id.textViewDocumentsFilter2);
            textViewDocumentsFilter3 = (TextView)itemView.findViewById(R.id.textViewDocumentsFilter3);
            textViewDocumentsFilter4 = (TextView)itemView.findViewById(R.id.textViewDocumentsFilter4);
            textViewDocumentsFilter5 = (TextView)itemView.findViewById(R.id.textViewDocumentsFilter5);
        }
    }

    /**
     * Sends the ObjectMenu action with the row position and an ObjectConst action code; only
     * receivers holding the app's BROADCAST permission get it.
     */
    private void BroadcastMessage(int position, int serviceInt) {
        Intent intent = new Intent("pl.norvevia.next.mservice.ObjectList.ObjectMenu");
        intent.putExtra("FromServiceInt", serviceInt);
        intent.putExtra("Position", position);
        mContext.sendBroadcast(intent, Manifest.permission.BROADCAST);
    }

    /**
     * Same as the overload above plus a Time extra, which the service button uses to pass the
     * account's stored service time.
     */
    private void BroadcastMessage(int position, int serviceInt, long time) {
        Intent intent = new Intent("pl.norvevia.next.mservice.ObjectList.ObjectMenu");
        intent.putExtra("FromServiceInt", serviceInt);
        intent.putExtra("Position", position);
        intent.putExtra("Time", time);
        mContext.sendBroadcast(intent, Manifest.permission.BROADCAST);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        // Item cards and loading rows use separate layouts and holder classes; onBindViewHolder
        // tells the two apart with instanceof.
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.object_cardview_item, parent, false);
            viewHolder = new ObjectHolder((view));
        } else if (viewType == VIEW_TYPE_LOADING) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every branch below sets both visibility and click listener, because a recycled holder
        // keeps whatever an earlier account left on it.
        if (holder instanceof ObjectHolder) {

            ObjectHolder itemHolder = (ObjectHolder) holder;

            // The click listeners capture position, so each broadcast carries the position the row
            // had when it was bound.
            final ObjectData.Account object = objects.get(position);
            String alarmButtonText;
            String serviceButtonText;
            itemHolder.txtSynonym.setText(object.synonym);
            itemHolder.txtName.setText(object.name);
            itemHolder.txtInfo1.setText(object.info1);
            itemHolder.txtInfo2.setText(object.info2);

            // The alarm button toggles. With an alarm active it offers REMOVE_ALARM and shows the
            // alarm status strip; otherwise it offers GENERATE_ALARM and hides the strip.
            if (object.isAlarm) {
                itemHolder.buttonAlarmMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_off, 0, 0, 0);
                alarmButtonText = mContext.getResources().getString(R.string.alarm_off);
                itemHolder.llAlarmStatus.setVisibility(View.VISIBLE);
                itemHolder.buttonAlarmMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BroadcastMessage(position, ObjectConst.REMOVE_ALARM);
                    }
                });
            } else {
                itemHolder.buttonAlarmMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_on, 0, 0, 0);
                alarmButtonText = mContext.getResources().getString(R.string.alarm_on);
                itemHolder.llAlarmStatus.setVisibility(View.GONE);
                itemHolder.buttonAlarmMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BroadcastMessage(position, ObjectConst.GENERATE_ALARM);
                    }
                });
            }

            itemHolder.buttonAlarmMenu.setText(alarmButtonText);

            // The first service button is always wired to SET_SERVICE with the stored service
            // time, whether service mode is on or off; only its icon and text change below.
            itemHolder.buttonServiceMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BroadcastMessage(position, ObjectConst.SET_SERVICE, object.serviceTime);
                }
            });

            // Service counts as active only if the flag is set and serviceTime, compared in
            // seconds, has not passed. Example: with the clock at 5000 s, a serviceTime of 5000 is
            // active, while 4999 counts as ended and hides the status strip and the cancel button.
            if (object.isServiceMode && object.serviceTime >= System.currentTimeMillis() / 1000) {
                itemHolder.llServiceStatus.setVisibility(View.VISIBLE);
                itemHolder.buttonServiceMenu2.setVisibility(View.VISIBLE);
                itemHolder.buttonServiceMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.service_edit, 0, 0, 0);
                // The edit label is followed by the service end time, converted by TimeFunctions,
                // on a second line.
                serviceButtonText = mContext.getResources().getString(R.string.service_edit) + "\n" + TimeFunctions.UTCTimeToLocalString(object.serviceTime);
                // The second service button sends CANCEL_SERVICE and is shown only while service
                // is active.
                itemHolder.buttonServiceMenu2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BroadcastMessage(position, ObjectConst.CANCEL_SERVICE);
                    }
                });
            } else {
                itemHolder.buttonServiceMenu2.setVisibility(View.GONE);
                itemHolder.buttonServiceMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.service_on, 0, 0, 0);
                serviceButtonText = mContext.getResources().getString(R.string.service_on);
                itemHolder.llServiceStatus.setVisibility(View.GONE);
            }

            itemHolder.buttonServiceMenu.setText(serviceButtonText);

            // The lock icon only reflects the armed state; it has no click action.
            if (object.isArmedObject)
                itemHolder.imageViewObjectStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.lock_close));
            else {
                itemHolder.imageViewObjectStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.lock_open));
            }

            // The rights checks run after the state branches, so they can hide buttons that those
            // branches made visible.
            if (CommonFunction.CheckRights(object.rights, Consts.Rights.ChangeAlarmState))
                itemHolder.buttonAlarmMenu.setVisibility(View.VISIBLE);
            else
                itemHolder.buttonAlarmMenu.setVisibility(View.GONE);

            // With this right, the cancel button keeps the visibility chosen by the service branch
            // above; without it, both service buttons are hidden.
            if (CommonFunction.CheckRights(object.rights, Consts.Rights.ChangeServiceState)) {
                itemHolder.buttonServiceMenu.setVisibility(View.VISIBLE);
                if (itemHolder.buttonServiceMenu2.getVisibility() == View.VISIBLE)
                    itemHolder.buttonServiceMenu2.setVisibility(View.VISIBLE);
            }
            else {
                itemHolder.buttonServiceMenu.setVisibility(View.GONE);
                itemHolder.buttonServiceMenu2.setVisibility(View.GONE);
            }

            if (CommonFunction.CheckRights(object.rights, Consts.Rights.EditObjectData)){
                itemHolder.buttonEditObjectMenu.setVisibility(View.VISIBLE);
                itemHolder.buttonEditObjectMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BroadcastMessage(position, ObjectConst.EDIT_OBJECT);
                    }
                });
            }
            else{
                // Without the edit right, an empty listener replaces any edit listener an earlier
                // account left on this recycled holder.
                itemHolder.buttonEditObjectMenu.setVisibility(View.GONE);
                itemHolder.buttonEditObjectMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            // Counters for the card's five document filters, in the order Service, Maintenance,
            // Installation, Modernization, Unistallation.
            int count1 = 0;
            int count2 = 0;
            int count3 = 0;
            int count4 = 0;
            int count5 = 0;

            // Count documents per document type
            for (AccountDocument ad : object.documents) {
                // Documents of any other type fall through the switch uncounted. Example:
                // documents of types Service, Service and Installation give the counts 2, 0, 1, 0,
                // 0.
                switch (ad.DocumentType) {
                    case Consts.DocumentType.Service:
                        count1++;
                        break;
                    case Consts.DocumentType.Maintenance:
                        count2++;
                        break;
                    case Consts.DocumentType.Installation:
                        count3++;
                        break;
                    case Consts.DocumentType.Modernization:
                        count4++;
                        break;
                    case Consts.DocumentType.Unistallation:
                        count5++;
                        break;
                }
            }
            itemHolder.textViewDocumentsFilter1.setText(String.valueOf(count1));
            itemHolder.textViewDocumentsFilter2.setText(String.valueOf(count2));
            itemHolder.textViewDocumentsFilter3.setText(String.valueOf(count3));
            itemHolder.textViewDocumentsFilter4.setText(String.valueOf(count4));
            itemHolder.textViewDocumentsFilter5.setText(String.valueOf(count5));

            // Tapping the whole card sends SELECT_OBJECT only when the account has the
            // ShowObjectDetails right, and the Enter hint is shown to match; otherwise an empty
            // listener replaces any earlier one.
            if (CommonFunction.CheckRights(object.rights, Consts.Rights.ShowObjectDetails)) {
                itemHolder.txtEnter.setVisibility(View.VISIBLE);
                itemHolder.llObject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BroadcastMessage(position, ObjectConst.SELECT_OBJECT);
                    }
                });
            }
            else{
                itemHolder.txtEnter.setVisibility(View.GONE);
                itemHolder.llObject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        } else if (holder instanceof LoadingViewHolder) {
            // Loading rows have no data to bind; the spinner is only set to run indefinitely.
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes any null loading entries, so it counts rows rather than accounts.
        return objects.size();
    }

    /**
     * Call this after a requested load finishes so the scroll listener can request the next one;
     * until it is called, no further loads are triggered.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Holds the loading row's progress bar.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
