/*
 * Collects signals and events in one static, shared list that can be sorted by source time.
 * addEvent and addSignal fill different sets of fields on the same SignalAndEvent type, marked by
 * isSignal. sort then orders the whole list through compareTo.
 */
package pl.norvevia.next.Communication;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class SignalAndEventList {
    private static ArrayList<SignalAndEvent> list = new ArrayList<>();

    public static ArrayList<SignalAndEvent> getList() {
        return list;
    }

    public static void clear()
    {
        list.clear();
    }

    public static void addEvent(String author, String description, long timeIn,
                                long timeObject, int eventType, boolean isAlarm)
    {
        SignalAndEvent signalAndEvent = new SignalAndEvent();
        signalAndEvent.isSignal = false;
        signalAndEvent.author = author;
        signalAndEvent.description = description;
        signalAndEvent.timeIn = timeIn;
        // Events have no separate source time, so timeIn is used for it and events sort among
        // signals by arrival time.
        signalAndEvent.timeSource = timeIn;
        signalAndEvent.timeObject = timeObject;
        signalAndEvent.eventType = eventType;
        signalAndEvent.alarm = isAlarm;

        list.add(signalAndEvent);
    }

    /**
     * Collections.sort is stable, so entries with equal source times keep their insertion order.
     */
    public static void sort() {
        Collections.sort(list);
    }

    public static void addSignal(long timeIn, long timeSource, long timeObject, String hardware,
                                 String deviceName, String description, boolean isAlarm, String nameAlarm)
    {
        SignalAndEvent signalAndEvent = new SignalAndEvent();
        signalAndEvent.isSignal = true;
        signalAndEvent.timeIn = timeIn;
        signalAndEvent.timeSource = timeSource;
        signalAndEvent.timeObject = timeObject;
        signalAndEvent.hardwareNumber = hardware;
        signalAndEvent.deviceName = deviceName;
        signalAndEvent.description = description;
        signalAndEvent.alarm = isAlarm;
        signalAndEvent.alarmName = nameAlarm;

        list.add(signalAndEvent);
    }

    public static class SignalAndEvent implements  Comparable<SignalAndEvent> {
        public boolean isSignal;
        public String author;
        public String description;
        public long timeIn;
        public long timeObject;
        public long timeSource;
        public int eventType;
        public String hardwareNumber;
        public String deviceName;
        public String alarmName;
        public boolean alarm;


        /**
         * Source times are multiplied by 1000 because Date.setTime takes milliseconds, so
         * timeSource is read as seconds; comparing other against this gives the descending order.
         */
        @Override
        public int compareTo(@NonNull SignalAndEvent other) {
            // Sorts newest first by source time
            Date a = new Date();
            a.setTime(other.timeSource * 1000);
            Date b = new Date();
            b.setTime(timeSource * 1000);
            return a.compareTo(b);
        }


    }
}
