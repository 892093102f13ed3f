/*
 * Shows one account on a Google map, with a pushpin at the account's stored position and a blue
 * marker for the device location kept in CommunicationData.Location. onCreate looks up the account
 * from the id passed in the intent, fills the title and address views, requests the map
 * asynchronously and registers a receiver. Once the map arrives, onMapReady places the markers and
 * centres the camera. After that, each REFRESH_POSITION broadcast on this activity's action calls
 * refreshPosition, which slides the blue marker to the newest location. The receiver is registered
 * with a broadcast permission in onCreate and unregistered in onDestroy.
 */
package pl.norvevia.next.mservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.ObjectData;
import pl.norvevia.next.mservice.ConstBroadcastType.GeneralConst;

public class ObjectMapActivity  extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Intent extra name under which callers pass the account id that onCreate resolves.
     */
    public static final String Key = "pl.norvevia.next.ObjectMapActivity";
    /**
     * Broadcast action the receiver listens for; senders must hold the broadcast permission given
     * at registration.
     */
    public static final String action = "pl.norvevia.next.ObjectMapActivity.Action";

    GoogleMap mGoogleMap;
    SupportMapFragment mMapFragment;
    /**
     * Resolved in onCreate and dereferenced there and in onMapReady without a null check, so the
     * passed id must resolve to an account.
     */
    ObjectData.Account mKronosObject;
    /**
     * marker is the blue device-location marker; accountMarker is the account pushpin, and while
     * it stays null refreshPosition keeps centring the camera on the device.
     */
    Marker marker, accountMarker;
    private SampleReceiver sampleReceiver;
    private String idObject;

    /**
     * Moves the marker in a straight line from its current position to toPosition over 500 ms. It
     * does this by re-posting one runnable on this thread's handler about every 16 ms, then shows
     * or hides the marker according to hideMarker. The start point is taken through the current
     * map projection, to screen coordinates and back.
     */
    private void animateMarker(final Marker marker, final LatLng toPosition,
                               final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mGoogleMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        // If either end is missing, nothing is scheduled and the marker stays where it is.
        if(toPosition != null && startLatLng != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // t is the fraction of the 500 ms already elapsed; for example, at 250 ms t is
                    // 0.5, so lat and lng below are the midpoint between the start and the target.
                    float t = interpolator.getInterpolation((float) elapsed
                            / duration);
                    double lng = t * toPosition.longitude + (1 - t)
                            * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t)
                            * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));

                    // The loop ends on the first frame where t reaches 1.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        if (hideMarker) {
                            marker.setVisible(false);
                        } else {
                            marker.setVisible(true);
                        }
                    }
                }
            });

        }
    }

    /**
     * Runs on each REFRESH_POSITION broadcast and does nothing until a device location exists. The
     * first location creates the blue marker, and later ones animate it to the new spot.
     */
    private void refreshPosition() {
        if(CommunicationData.Location != null) {
            LatLng myPos = new LatLng(CommunicationData.Location.getLatitude(), CommunicationData.Location.getLongitude());
            if (marker != null) {
                animateMarker(marker, myPos, false);
            } else {
                marker = mGoogleMap.addMarker(new MarkerOptions().position(myPos).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            }

            // The camera follows the device at zoom 12 only when no account pushpin is shown;
            // otherwise the view stays on the account.
            if (accountMarker == null) {
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(myPos, 12);
                mGoogleMap.animateCamera(center);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read as a String id and used as the lookup key for the account.
        mKronosObject = ObjectData.getObject((String) getIntent().getSerializableExtra(Key));

        setContentView(R.layout.object_map);
        ((ImageView) findViewById(R.id.imageViewBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The field is null on creation, so the map is requested here; onMapReady later receives
        // the GoogleMap instance.
        if (mGoogleMap == null) {
            mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mMapFragment.getMapAsync(this);
        }

        TextView textTitle = (TextView) findViewById(R.id.textViewTitle);
        TextView textSubtitle = (TextView) findViewById(R.id.textViewSubtitle);

        textTitle.setText(mKronosObject.synonym + " " + mKronosObject.name);
        textSubtitle.setText(mKronosObject.getAddress());
        // A position of exactly 0,0 is treated as no position, so no pushpin is placed for it.
        if((mKronosObject.position.latitude != 0 || mKronosObject.position.longitude != 0) && mGoogleMap != null && accountMarker == null) {
            accountMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(mKronosObject.position)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pushpin)));
        }
        sampleReceiver = new SampleReceiver();
        IntentFilter intentFilter = new IntentFilter(action);
        // Only senders holding this permission can reach the receiver; QRCodeActivity sends its
        // broadcasts with the same permission.
        registerReceiver(sampleReceiver, intentFilter, Manifest.permission.BROADCAST, null);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept for refreshPosition and animateMarker, which use the map after this point.
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setCompassEnabled(false);

        // If a device location is already known, the blue marker is created here; otherwise
        // refreshPosition creates it on the first broadcast.
        if(CommunicationData.Location!=null) {
            LatLng myPos = new LatLng(CommunicationData.Location.getLatitude(), CommunicationData.Location.getLongitude());
            marker = mGoogleMap.addMarker(new MarkerOptions().position(myPos).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        }

        // If the account has a position, its pushpin is added once and the camera centres on it at
        // zoom 12. If not, the camera centres on the device location when one is known, and stays
        // at the map default when neither exists.
        if((mKronosObject.position.latitude != 0 || mKronosObject.position.longitude != 0) && mGoogleMap != null && accountMarker == null) {
            accountMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(mKronosObject.position)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pushpin)));
            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(mKronosObject.position, 12);
            mGoogleMap.animateCamera(center);
        }else {
            if(CommunicationData.Location != null) {
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(CommunicationData.Location.getLatitude(), CommunicationData.Location.getLongitude()), 12);
                mGoogleMap.animateCamera(center);
            }
        }
    }


    /**
     * Reads the type from the "FromServiceInt" extra, defaulting to -1, and acts only on
     * REFRESH_POSITION, ignoring other types. Any exception, including one from an intent with no
     * action, is printed and swallowed.
     */
    private class SampleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(action)) {
                    int type = intent.getIntExtra("FromServiceInt", -1);
                    switch (type) {
                        case GeneralConst.REFRESH_POSITION:
                            refreshPosition();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so broadcasts stop reaching the activity once
        // it is destroyed.
        unregisterReceiver(sampleReceiver);
        super.onDestroy();
    }
}
