/*
 * Shows signals and events for a chosen time window and requests the data by broadcast. Four
 * toggle buttons act as one choice: last hour, today, the last seven days, or a custom window
 * picked in a dialog. Each choice except the custom one rebuilds fromTime and toTime and calls
 * getSignalsAndEvents, which sends the request and marks it pending. fillSignalAndEventsList draws
 * the shared SignalAndEventList and stamps the fill time. While the fragment is started, a
 * background thread checks every 5 s and repeats the last-hour request once that stamp is stale.
 */
package pl.norvevia.next.mservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.norvevia.next.Adapter.SignalAndEventAdapter;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.SignalAndEventList;
import pl.norvevia.next.Dialog.ChangePeriodDialog;
import pl.norvevia.next.Dialog.EventDialog;
import pl.norvevia.next.Dialog.SignalDialog;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;

public class SignalAndEventFragmentList extends ListFragment
{
    /**
     * Broadcast action used for each request intent and handed to the custom period dialog; it is
     * set through setAction.
     */
    private String action;
    private View fragmentView;
    private SignalAndEventAdapter listAdapter;

    private TextView textViewEmpty;
    private ToggleButton toggleButtonDay, toggleButtonAny, toggleButtonLastHour, toggleButtonWeek;
    /**
     * Bounds of the current window. The custom period dialog receives these same objects, and
     * setTime overwrites them in place.
     */
    private Calendar fromTime, toTime;

    /**
     * Seconds since the epoch at the last fill in last-hour mode, or -1 while a request is
     * pending; the poller reads it to decide on a reload.
     */
    private long lastGetTime;

    /**
     * Poller created in onStart and interrupted in onStop, so each start gets a new thread.
     */
    private Thread getThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = inflater.inflate(R.layout.signals_and_events_list_layout, container, false);
        textViewEmpty = (TextView)fragmentView.findViewById(android.R.id.empty);
        toggleButtonLastHour = (ToggleButton)fragmentView.findViewById(R.id.buttonLastHour);
        toggleButtonDay = (ToggleButton)fragmentView.findViewById(R.id.buttonDay);
        toggleButtonWeek = (ToggleButton)fragmentView.findViewById(R.id.buttonWeek);
        toggleButtonAny = (ToggleButton)fragmentView.findViewById(R.id.buttonAny);

        // Last hour is the starting window, so the other three toggles are cleared and only it is
        // checked.
        toggleButtonDay.setChecked(false);
        toggleButtonWeek.setChecked(false);
        toggleButtonAny.setChecked(false);

        toggleButtonLastHour.setChecked(true);

        // The window is the last 60 minutes up to now; at 14:30 it spans 13:30 to 14:30.
        fromTime = GregorianCalendar.getInstance();
        fromTime.add(Calendar.HOUR_OF_DAY, -1);
        toTime = GregorianCalendar.getInstance();

        // Asks for data at once; onStart then draws whatever the shared list holds.
        getSignalsAndEvents(fromTime.getTime().getTime(), toTime.getTime().getTime());

        toggleButtonLastHour.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap on the already checked toggle would uncheck it, so each handler clears
                    // the other three and sets its own back to checked, keeping exactly one
                    // selected.
                    toggleButtonDay.setChecked(false);
                    toggleButtonWeek.setChecked(false);
                    toggleButtonAny.setChecked(false);
                    toggleButtonLastHour.setChecked(true);

                    fromTime = GregorianCalendar.getInstance();
                    fromTime.add(Calendar.HOUR_OF_DAY, -1);
                    toTime = GregorianCalendar.getInstance();

                    getSignalsAndEvents(fromTime.getTime().getTime(), toTime.getTime().getTime());
                }
            }
        );

        toggleButtonDay.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleButtonDay.setChecked(true);
                    toggleButtonWeek.setChecked(false);
                    toggleButtonAny.setChecked(false);
                    toggleButtonLastHour.setChecked(false);

                    // Today from 00:00:00 to 23:59:59; at 14:30 on the 10th the window is the
                    // whole of the 10th.
                    fromTime = GregorianCalendar.getInstance();
                    fromTime.set(Calendar.HOUR_OF_DAY, 0);
                    fromTime.set(Calendar.MINUTE, 0);
                    fromTime.set(Calendar.SECOND, 0);

                    toTime = GregorianCalendar.getInstance();
                    toTime.set(Calendar.HOUR_OF_DAY, 23);
                    toTime.set(Calendar.MINUTE, 59);
                    toTime.set(Calendar.SECOND, 59);

                    getSignalsAndEvents(fromTime.getTime().getTime(), toTime.getTime().getTime());
                }
            }
        );

        toggleButtonWeek.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleButtonDay.setChecked(false);
                    toggleButtonWeek.setChecked(true);
                    toggleButtonAny.setChecked(false);
                    toggleButtonLastHour.setChecked(false);

                    fromTime = GregorianCalendar.getInstance();
                    fromTime.set(Calendar.HOUR_OF_DAY, 0);
                    fromTime.set(Calendar.MINUTE, 0);
                    fromTime.set(Calendar.SECOND, 0);

                    toTime = GregorianCalendar.getInstance();
                    toTime.set(Calendar.HOUR_OF_DAY, 23);
                    toTime.set(Calendar.MINUTE, 59);
                    toTime.set(Calendar.SECOND, 59);

                    // Moving the start back 6 days gives seven calendar days including today: on
                    // the 10th it runs from the 4th 00:00:00 to the 10th 23:59:59.
                    fromTime.add(Calendar.DATE, -6);

                    getSignalsAndEvents(fromTime.getTime().getTime(), toTime.getTime().getTime());
                }
            }
        );

        toggleButtonAny.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleButtonDay.setChecked(false);
                    toggleButtonWeek.setChecked(false);
                    toggleButtonAny.setChecked(true);
                    toggleButtonLastHour.setChecked(false);

                    // The dialog starts from the calendars last used, and no request is sent from
                    // here.
                    ChangePeriodDialog dialog = new ChangePeriodDialog(action, getContext(), fromTime, toTime);
                    dialog.show();
                }
            }
        );

        return fragmentView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Polls every 5 s and reloads the last-hour view when the data is older than 15 s
        getThread = new Thread(new Runnable()
        {
            public void run()
            {
                // The loop ends only through the return on interrupt or the break on another
                // exception.
                while (Thread.currentThread().getState() == Thread.State.RUNNABLE)
                {
                    try
                    {
                        try
                        {
                            // A reload happens only in last-hour mode, only when no request is
                            // pending (lastGetTime is not -1), and only when the last fill is over
                            // 15 s old. For example, a fill at 1000 s reloads on the first check
                            // after 1015 s. With the 5 s sleep, reloads come about every 15 to 20
                            // s. The check and the reload run on the UI thread, which owns the
                            // views and the window fields.
                            fragmentView.post(new Runnable()
                            {
                                public void run()
                                {
                            if (toggleButtonLastHour.isChecked() && lastGetTime > -1 && (lastGetTime + 15) < (System.currentTimeMillis() / 1000))
                            {
                                fromTime = GregorianCalendar.getInstance();
                                fromTime.add(Calendar.HOUR_OF_DAY, -1);
                                toTime = GregorianCalendar.getInstance();

                                getSignalsAndEvents(fromTime.getTime().getTime(), toTime.getTime().getTime());
                            }
                                }
                            });
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        try
                        {
                            // An interrupt that arrives outside the sleep leaves the thread's
                            // interrupt flag set, so this sleep throws at once and the thread
                            // still exits.
                            Thread.sleep(5000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                            Log.i("SAEFL", e.getMessage());
                            // Interrupted by onStop, stop polling
                            return;
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any other failure stops polling for the rest of this start.
                        ex.printStackTrace();
                        break;
                    }
                }
            }
        });
        getThread.start();

        // Dropping the adapter makes the fill below build a new one and attach it. In last-hour
        // mode the fill also stamps lastGetTime, so the poller's 15 s count starts here.
        listAdapter = null;
        fillSignalAndEventsList();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        getThread.interrupt();
        // The reference is dropped; the next onStart builds a fresh thread.
        getThread = null;
    }

    /**
     * Repeats the request for the current window. Last-hour mode first moves the window so it ends
     * now; other modes reuse fromTime and toTime unchanged.
     */
    public void refreshData()
    {
        if (toggleButtonLastHour.isChecked())
        {
            fromTime = GregorianCalendar.getInstance();
            fromTime.add(Calendar.HOUR_OF_DAY, -1);
            toTime = GregorianCalendar.getInstance();

            getSignalsAndEvents(fromTime.getTime().getTime(), toTime.getTime().getTime());
        }
        else
            getSignalsAndEvents(fromTime.getTime().getTime(), toTime.getTime().getTime());
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Reads the record at the tapped position from SignalAndEventList, the source the adapter
        // was built from.
        SignalAndEventList.SignalAndEvent signalAndEvent = SignalAndEventList.getList().get(position);
        // Signals open the signal dialog with source time, device and alarm details; events open
        // the event dialog with author, type and both times. Numeric fields are shown as text.
        if (signalAndEvent.isSignal)
        {
            SignalDialog signalDialog = new SignalDialog(getContext(), getContext().getResources().getString(R.string.signals_and_events_list));
            signalDialog.setTimeObjectValue(TimeFunctions.convertTime(signalAndEvent.timeSource));
            signalDialog.setHardwareNumberValue(signalAndEvent.hardwareNumber);
            signalDialog.setDeviceNameValue(signalAndEvent.deviceName);
            signalDialog.setDescriptionValue(signalAndEvent.description);
            signalDialog.setAlarmValue(String.valueOf(signalAndEvent.alarm));
            signalDialog.setAlarmNameValue(signalAndEvent.alarmName);
            signalDialog.show();
        }
        else
        {
            EventDialog eventDialog = new EventDialog(getContext(), getContext().getResources().getString(R.string.signals_and_events_list));
            eventDialog.setAuthorValue(signalAndEvent.author);
            eventDialog.setAlarmValue(String.valueOf(signalAndEvent.alarm));
            eventDialog.setEventTypeValue(String.valueOf(signalAndEvent.eventType));
            eventDialog.setTimeInValue(TimeFunctions.convertTime(signalAndEvent.timeIn));
            eventDialog.setDescriptionValue(signalAndEvent.description);
            eventDialog.setTimeObjectValue(TimeFunctions.convertTime(signalAndEvent.timeSource));
            eventDialog.show();
        }
    }

    public void setPeriod(String textPeriod)
    {
        TextView textView = (TextView)fragmentView.findViewById(R.id.textViewSignalsAndEventsListPeriod);
        textView.setText(textPeriod);
    }

    /**
     * Setting lastGetTime to -1 marks the request as pending and holds off the poller until the
     * next last-hour fill. Only receivers holding the given permission get the broadcast. Both
     * times are epoch milliseconds.
     */
    private void getSignalsAndEvents(long timeFrom, long timeTo)
    {
        // The empty view shows the loading text until a fill replaces it.
        textViewEmpty.setText(getResources().getString(R.string.loading));

        Intent getSignalsAndEvents = new Intent(action);
        getSignalsAndEvents.putExtra("FromServiceInt", ObjectConst.GET_SIGNAL_AND_EVENT_LIST);
        getSignalsAndEvents.putExtra("timeFrom", timeFrom);
        getSignalsAndEvents.putExtra("timeTo", timeTo);
        getContext().sendBroadcast(getSignalsAndEvents, Manifest.permission.BROADCAST);

        lastGetTime = -1;
    }

    /**
     * Does nothing before onCreateView, while fromTime is still null. With timeChosen only the
     * period label changes; without it the list is redrawn, which also redraws the label.
     */
    public void setTime(long keyDateFromMilis, long keyDateTo, boolean timeChosen)
    {
        if (fromTime != null)
        {
            fromTime.setTimeInMillis(keyDateFromMilis);
            toTime.setTimeInMillis(keyDateTo);

            if (timeChosen)
                setPeriod(getResources().getString(R.string.period) + " " +
                        TimeFunctions.convertTimePeriod(fromTime.getTime().getTime()) + " - " + TimeFunctions.convertTimePeriod(toTime.getTime().getTime()));
            else
                fillSignalAndEventsList();
        }
    }

    public void fillSignalAndEventsList()
    {
        // Only last-hour fills restart the poller's clock, and the poller ignores the other modes.
        if (toggleButtonLastHour.isChecked())
            lastGetTime = (System.currentTimeMillis()) / 1000;

        // The adapter is built once per start over the shared list; later fills only tell it that
        // the data changed.
        if (listAdapter == null)
        {
            listAdapter = new SignalAndEventAdapter(getActivity(), SignalAndEventList.getList());
            getListView().setAdapter(listAdapter);
        }
        else
            listAdapter.notifyDataSetChanged();

        // Replaces the loading text with the no-data text, which the list shows only while it has
        // no rows.
        textViewEmpty.setText(getResources().getString(R.string.no_data));
        setPeriod(getResources().getString(R.string.period) + " " +
                TimeFunctions.convertTimePeriod(fromTime.getTime().getTime()) + " - " + TimeFunctions.convertTimePeriod(toTime.getTime().getTime()));
    }
}
