/*
 * An Android service that is started, not bound, and on creation runs two threads. One is a GPS
 * tracker fed with CommunicationQuestions.handler. The other is a refresh loop that every 30
 * seconds requests the full object list when either object filter is on, or otherwise the status
 * of the displayed objects. That loop also sends a position ping when a person and an object are
 * set. onDestroy stops the tracker, clears the static communicationThread, interrupts the refresh
 * loop so it returns, and cancels every notification of the app.
 */
package pl.norvevia.next.Communication;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import pl.norvevia.next.mservice.CommunicationQuestions;
import pl.norvevia.next.mservice.GPSTrackerThread;

public class CommunicationService extends Service {

    /**
     * Static so other code can reach it, and set to null in onDestroy.
     */
    public static CommunicationThread communicationThread;

    private Thread refreshObjectStatus;

    private Context mContext;

    GPSTrackerThread GPSTracker;

    private NotificationManager notificationManager;


    public void onCreate() {
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = this.getApplicationContext();

        if (this.mContext != null) {
            this.GPSTracker = new GPSTrackerThread(this.mContext, CommunicationQuestions.handler);
            this.GPSTracker.start();
        }

        this.refreshObjectStatus = new Thread(new Runnable() {
            @Override
            public void run() {
                // The state is read once and never updated, so the loop ends only through the
                // return in the interrupt handler.
                Thread.State currentThreadState = Thread.currentThread().getState();
                while (currentThreadState == Thread.State.RUNNABLE) {
                    try {
                        //							Send a request for a list of objects
                        if (CommunicationData.IncludeDocumentsFilter || CommunicationData.OnlyObjectsInService) {
                            CommunicationQuestions.GetObjectList(CommunicationData.idPerson);
                        } else {
                            // The status request is skipped when no objects are on display.
                            if (ObjectData.objectsToDisplaySize() > 0) {
                                CommunicationQuestions.GetObjectStatusList(ObjectData.getObjectsToDisplay());
                            }
                        }

                        // The ping is sent only when idPerson is non-empty and idObject differs
                        // from the braced GUID literal compared here.
                        if (!CommunicationData.idPerson.equalsIgnoreCase("") && !CommunicationData.idObject.equalsIgnoreCase("{00000000-0000-0000-0000-000000000000}")) {
                            CommunicationQuestions.SendPingWithPosition();
                        }

                    } catch (Exception err) {
                        err.printStackTrace();
                    }

                    try {
                        try {
                            //Time after which queries are sent to the status of objects
                            Thread.sleep(30000L);	// 30 Seconds of waiting
                        } catch (InterruptedException e) {
                            // onDestroy's interrupt lands here. If it arrives during a request,
                            // the interrupt flag stays set and the next sleep throws at once.
                            e.printStackTrace();
                            Log.i("CS", String.valueOf(e.getMessage()));
                            // Interrupted by onDestroy, stop refreshing
                            return;
                        }

                    } catch (Exception err) {
                    }

                }
            }
        });
        this.refreshObjectStatus.start();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // False when there is no active network, and true while it is connected or still
        // connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service impossible to bind; it is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the process is killed, the system does not recreate the service.
        return Service.START_NOT_STICKY;
    }

    public void onDestroy() {
        try {
            // The catch lets cleanup continue when no tracker was created because the context was
            // null.
            GPSTracker.destroy();
            GPSTracker = null;
        }
        catch(Exception err) {
            err.printStackTrace();
        }

        if (CommunicationService.communicationThread != null) {
            CommunicationService.communicationThread = null;
        }

        refreshObjectStatus.interrupt();
        refreshObjectStatus = null;

        notificationManager.cancelAll();

        super.onDestroy();
    }

}
