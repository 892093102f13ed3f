/*
 * Follows the device position through the Google Play services fused location client. The
 * constructor builds the client and a high-accuracy request. start() connects and then tries to
 * request updates; because connecting is asynchronous, onConnected and the once-a-second loop in
 * run() retry until the request goes through. Every new fix, including the last known one fetched
 * on connect, goes through sendPosition. That method stores the fix in CommunicationData.Location,
 * stamps the time and posts a message to the handler given to the constructor. destroy() removes
 * the updates, disconnects and interrupts the polling loop.
 */
package pl.norvevia.next.mservice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.CommunicationData;

public class GPSTrackerThread extends Thread implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    protected static final String TAG = "mService_GPS";

    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    /**
     * 5000 / 2 gives 2500 ms, the shortest gap allowed between delivered fixes.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    protected Context mContext;
    private Handler EventHandler;
    /**
     * Set only after requestLocationUpdates succeeds and never cleared, so one instance requests
     * updates at most once.
     */
    private boolean Started = false;
    private boolean isGPSEnabled = true;

    /**
     * Records that updates are wanted. start() sets it and destroy() clears it, and onConnected
     * checks it before requesting.
     */
    protected Boolean mRequestingLocationUpdates = false;

    protected long mLastUpdateTime = 0;

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected Location mCurrentLocation;
    protected Location mLastSendLocation;

    public GPSTrackerThread(Context mContext, Handler handler) {
        this.mContext = mContext;
        this.EventHandler = handler;
        // The client is built here so that start() can connect it at once.
        buildGoogleApiClient();
    }

    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this.mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Even if the fused provider has faster fixes for other apps, this request gets at most
        // one every 2.5 s.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // A max wait equal to the interval keeps batched delivery from holding fixes back for more
        // than 5 s.
        mLocationRequest.setMaxWaitTime(UPDATE_INTERVAL_IN_MILLISECONDS);
        // A fix less than 5 metres from the last delivered one is not delivered.
        mLocationRequest.setSmallestDisplacement(5);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        // Returns without action while the client is still connecting, and after updates have
        // started, which makes repeated calls from run() and onConnected harmless.
        if (mGoogleApiClient.isConnected() == true && Started == false) {
            // Either fine or coarse permission is enough. The request is skipped only when both
            // are missing.
            if (ActivityCompat.checkSelfPermission(CommunicationData.appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CommunicationData.appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // No location permission granted; updates cannot be requested
                return;
            }

            // Callbacks go to the main looper because this thread never prepares a Looper of its
            // own, so onLocationChanged runs on the main thread.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this, Looper.getMainLooper());
            Started = true;
        }
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void start() {
        // connect() returns before the connection is made, so the startLocationUpdates call below
        // usually does nothing. The run loop or onConnected issues the request later.
        mGoogleApiClient.connect();
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;
            startLocationUpdates();
        }
        // Calls Thread.start, which runs run() on the new thread.
        super.start();
    }

    public void destroy() {
        if (mRequestingLocationUpdates) {
            mRequestingLocationUpdates = false;
            stopLocationUpdates();
        }
        mGoogleApiClient.disconnect();
        // Interrupting wakes the sleep in run(), which then returns and ends the thread.
        interrupt();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Connected to GoogleApiClient");
        try {
            if (mCurrentLocation == null) {
                CommunicationData.Location = mCurrentLocation;
                // Without a known location, start from the last one the fused provider has
                if (ActivityCompat.checkSelfPermission(CommunicationData.appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CommunicationData.appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // No location permission granted
                    return;
                }
                // getLastLocation can return null when no fix is known, and sendPosition then does
                // nothing.
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                sendPosition();
            }

            // The client is connected at this point, so this is the first moment the update
            // request can succeed.
            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendPosition()
    {
        if(mCurrentLocation != null) {
            CommunicationData.Location = mCurrentLocation;
            mLastUpdateTime = TimeFunctions.GetUnixNowTime();
            mLastSendLocation = mCurrentLocation;
            // The message has what = 12 and no object, so receivers read the position from
            // CommunicationData.Location.
            SendConsoleStateToUI(12, null);
        }
    }

    /**
     * Returns the handler's sendMessage result, or false when no handler was given.
     */
    private boolean SendConsoleStateToUI(int type, Object object)
    {
        Message msg = new Message();
        msg.what = type;
        msg.obj = object;
        if (EventHandler != null) {
            return EventHandler.sendMessage(msg);
        }
        else
            return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        try {
            sendPosition();
        }
        catch (Exception ex) {
            // ignored
        }
    }

    @Override
    public void run() {
        // Polls once a second until the connection and permission allow the request; an interrupt
        // (from destroy) ends it.
        super.run();
        State threadState;
        try {
            threadState = Thread.currentThread().getState();
            // The thread reads its own state, which is RUNNABLE while it executes, so only the
            // interrupt handled below ends the loop.
            while (threadState == State.RUNNABLE) {
                try {
                    startLocationUpdates();
                    try {
                        // Once Started is true, startLocationUpdates does nothing and each pass
                        // only sleeps.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.i("GPS", e.getMessage());
                        return;
                    }
                    threadState = Thread.currentThread().getState();
                } catch (Exception e) {
                    // ignored, keep polling
                }
            }
        } catch (Exception ex) {
            Thread.yield();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        // Reconnects at once, and the next onConnected runs the seed and request logic again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs the failure. Nothing reconnects here, so updates never start unless something
        // else calls connect again.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }


}
