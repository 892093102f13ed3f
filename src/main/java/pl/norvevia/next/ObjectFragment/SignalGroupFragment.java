/*
 * Shows signal groups in a two-column grid over the shared SignalGroupList. The list is refreshed
 * through a request-and-response cycle. onStart launches a poll thread that wakes every 5 seconds;
 * once more than 60 seconds have passed since the last refresh, it broadcasts a
 * GET_SIGNAL_GROUP_LIST request. LastRefreshTime is then set to -1 so no further request goes out
 * until fillSignalGroups records a new time and redraws the adapter. onStop interrupts the thread.
 */
package pl.norvevia.next.ObjectFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.norvevia.next.Adapter.SignalGroupListCardViewAdapter;
import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.SignalGroupList;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;

public class SignalGroupFragment extends Fragment {
    private View fragmentView;
    private RecyclerView recyclerViewSignalGroups;
    private String idObject;
    private Thread getSignalGroupsThread;
    /**
     * Epoch seconds of the last refresh, or -1 while a request is pending; the field is volatile
     * because both the poll thread and the UI thread write it.
     */
    private volatile long LastRefreshTime;
    private SignalGroupListCardViewAdapter listAdapter;

    //region OVERRIDES
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.signal_groups_list_layout, container, false);
        recyclerViewSignalGroups = (RecyclerView) fragmentView.findViewById(R.id.recyclerViewSignalGroups);
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewSignalGroups.setLayoutManager(layoutManager);
        if (recyclerViewSignalGroups.getItemDecorationCount() == 0)
            recyclerViewSignalGroups.addItemDecoration(new CommonFunction.GridSpacingItemDecoration(2, CommonFunction.dpToPx(5, getContext()), true));
        recyclerViewSignalGroups.setItemAnimator(new DefaultItemAnimator());

        listAdapter = null;

        // start one refresh period in the past so the first check triggers a request
        LastRefreshTime = System.currentTimeMillis() / 1000 - 61;
        getSignalGroupsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The state is read only once and stays RUNNABLE, so the loop ends only through
                // the interrupt handled below.
                Thread.State state = Thread.currentThread().getState();
                try {
                    for (; state == Thread.State.RUNNABLE; ) {
                        try {
                            // Example: with the last refresh at 1000 s, a request fires on the
                            // first check after 1060 s. Setting -1 first blocks repeat requests
                            // until fillSignalGroups runs.
                            if (LastRefreshTime > -1 && LastRefreshTime + 60 < System.currentTimeMillis() / 1000) {
                                LastRefreshTime = -1;
                                // If this throws, the error is printed and the loop goes on, but
                                // LastRefreshTime stays -1, so no further request is sent until
                                // fillSignalGroups runs.
                                getSignalGroups();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Poll interval; an interrupt that arrives during or before the sleep
                            // ends the thread.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.i("SGF", e.getMessage());
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getSignalGroupsThread.start();

        // The adapter wraps the shared SignalGroupList, so fillSignalGroups only has to notify it;
        // idObject must be set before onStart.
        listAdapter = new SignalGroupListCardViewAdapter(CommunicationData.appContext, SignalGroupList.getList(), idObject);
        recyclerViewSignalGroups.setAdapter(listAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The thread stops at its next sleep; onStart creates a new one.
        getSignalGroupsThread.interrupt();
        getSignalGroupsThread = null;
    }

    //endregion

    //region PRIVATE METHODS

    private void getSignalGroups() {
        Intent intent = new Intent("pl.norvevia.next.ObjectList.ObjectMenu");
        // The extra carries the request code, and only receivers holding the app's BROADCAST
        // permission receive it.
        intent.putExtra("FromServiceInt", ObjectConst.GET_SIGNAL_GROUP_LIST);
        getContext().sendBroadcast(intent, Manifest.permission.BROADCAST);
    }

    //endregion


    //region PUBLIC METHODS

    public void fillSignalGroups() {
        // Records the time and restarts the 60-second wait; listAdapter is created in onStart, so
        // this must not run before then.
        LastRefreshTime = System.currentTimeMillis() / 1000;
        listAdapter.notifyDataSetChanged();
    }

    //endregion

    //region SETTERS

    public void setIdObject(String idObject) {
        this.idObject = idObject;
    }

    //endregion

}
