/*
 * An Android screen for editing one object's record. It works on a clone of the stored object: a
 * city spinner, street and number fields, a digital id field and a device list all write into that
 * clone. A map shows the device's current location as a blue marker and the object's stored
 * position as a pushpin. The OK button, the position button and the back-key dialog all send the
 * clone through CommunicationQuestions.UpdateObjectData, with flags saying whether the position
 * and the address changed, and then finish. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, feeds in location refreshes and QR codes scanned for devices.
 */
package pl.norvevia.next.mservice;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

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
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import pl.norvevia.next.Adapter.ObjectDeviceAdapter;
import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Communication.CitiesList;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.ObjectData;
import pl.norvevia.next.mservice.ConstBroadcastType.GeneralConst;

public class ObjectEditionActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Intent extra key for the object id; onCreate reads it with getSerializableExtra and looks
     * the object up through ObjectData.getObject.
     */
    public final static String Key = "pl.norvevia.next.ObjectEditionActivity";
    private String idObject;
    private Spinner objectCitySpin;
    /**
     * Working copy returned by clone(); every form edit lands here, and onBackPressed compares it
     * with a fresh clone of the stored object to detect unsaved changes.
     */
    ObjectData.Account mKronosObject;
    GoogleMap mGoogleMap;
    private SupportMapFragment mMapFragment;
    /**
     * Blue marker at CommunicationData.Location; accountMarker below is the pushpin at the
     * object's stored position.
     */
    Marker marker;
    Marker accountMarker;
    /**
     * Broadcast action that SampleReceiver is registered for.
     */
    public static final String action = "pl.norvevia.next.ObjectEditionActivity.Action";
    private SampleReceiver sampleReceiver;
    /**
     * Request codes that tell the QR scan result and the camera permission result apart in their
     * callbacks.
     */
    static final int QRCODE_REQUEST = 1001;
    static final int CAMERA_PERMISSION = 1002;
    EditText editTextDigitalId;
    ImageButton imageButtonDigitalId;
    ObjectDeviceAdapter listAdapter;
    ListView listViewDeviceList;
    private BottomNavigationViewEx bottomNavigationViewEx;
    ViewFlipper viewFlipperObjectEdit;



    /**
     * Exceptions are printed and swallowed, so every caller goes on to finish() even when the send
     * fails.
     */
    private void updateObjectData(boolean positionChanged, boolean addressChanged) {
        try {
            CommunicationQuestions.UpdateObjectData(mKronosObject, positionChanged, addressChanged);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the spinner with city names in CitiesList order, so a spinner position equals a
     * CitiesList index; the save paths rely on this to map the selection back to a city id. A
     * linear scan selects the first city whose id equals idCity; with no match the spinner keeps
     * its default selection.
     */
    public void setObjectCity(String idCity) {
        String[] Items = new String[CitiesList.getCitiesList().size()];
        for (int i = 0; i < Items.length; i++) Items[i] = CitiesList.getCitiesList().get(i).getCityName();
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, Items);
        adapter.setDropDownViewResource(R.layout.spinner_dropitem);
        objectCitySpin.setAdapter(adapter);
        for (int i = 0, l = CitiesList.getCitiesList().size(); i < l; i++)
            if (CitiesList.getCitiesList().get(i).getIdCity().equals(idCity)) {
                objectCitySpin.setSelection(i);
                break;
            }
    }

    public void setObjectStreet(String street) {
        EditText stText = (EditText) findViewById(R.id.objectStreetEditText);
        stText.setText(street);
    }

    public void setObjectNumber(String number) {
        EditText numText = (EditText) findViewById(R.id.objectStreetNumberEditText);
        numText.setText(number);
    }

    /**
     * objectType 1 shows the address panel, and button1 then saves the edited address plus the
     * current location. Any other value hides that panel, and button1 saves only the current
     * location. The OK button gets the same listener in both branches.
     */
    public void setObjectType(int objectType) {
        Button objectPositionButton = (Button) findViewById(R.id.button1);
        Button objectGPSButton = (Button) findViewById(R.id.buttonOK);
        if (objectType == 1) {  //ADRES
            findViewById(R.id.textViewObjectType).setVisibility(View.GONE);
            findViewById(R.id.linearlayoutChangeAddress).setVisibility(View.VISIBLE);
            objectPositionButton.setText(R.string.set_object_position);
            objectPositionButton.setOnClickListener(new GetGPSPositionWithAddressOnClickListener());
            objectGPSButton.setOnClickListener( new OkButtonOnClickListener());
        } else                  //GPS
            {
            findViewById(R.id.textViewObjectType).setVisibility(View.VISIBLE);
            findViewById(R.id.linearlayoutChangeAddress).setVisibility(View.GONE);
            objectPositionButton.setText(R.string.set_object_position2);
            objectPositionButton.setOnClickListener(new GetGPSPositionOnClickListener());
            objectGPSButton.setOnClickListener(new OkButtonOnClickListener());
        }
    }


    /**
     * Moves the marker linearly toward toPosition over 500 ms, reposting itself every 16 ms. Each
     * frame uses t = elapsed / duration; at 250 ms, t = 0.5, so the marker sits halfway between
     * start and target. Once t reaches 1, reposting stops and the marker's visibility is set from
     * hideMarker.
     */
    private void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker) {
        // The Handler binds to the calling thread's looper, so the frames run on the UI thread
        // when called from the receiver.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mGoogleMap.getProjection();
        // The start point goes through the map projection to screen pixels and back, so it is the
        // marker's position as drawn at the current zoom.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;
        final Interpolator interpolator = new LinearInterpolator();
        if(toPosition != null && startLatLng != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));

                    if (t < 1.0) {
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
     * Handles a position broadcast: it animates the existing blue marker or creates one on first
     * use. The camera recenters at zoom 12 only when no pushpin exists, so a stored position keeps
     * the map's focus.
     */
    private void refreshPosition() {
        if (CommunicationData.Location != null) {
            LatLng latLng = new LatLng(CommunicationData.Location.getLatitude(), CommunicationData.Location.getLongitude());
            if (marker != null) {
                animateMarker(marker, latLng, false);
            } else
                marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            if (accountMarker == null) {
                CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(latLng, 12);
                mGoogleMap.animateCamera(cameraPosition);
            }
        }
    }

    /**
     * Back-key release goes through onBackPressed so the unsaved-changes check runs; the method
     * returns false in every case.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("mService", "onKeyUp " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) onBackPressed();
        else super.onKeyUp(keyCode, event);
        return false;
    }

    /**
     * Copies the visible form fields into the working copy, then compares it with a fresh clone of
     * the stored object. Any difference, including digitalId and device changes made earlier,
     * opens the save dialog instead of closing.
     */
    @Override
    public void onBackPressed() {
        // Actions to do before saving object //
        int selectedCity = objectCitySpin.getSelectedItemPosition();
        // The spinner position indexes CitiesList directly, which holds because setObjectCity
        // built the adapter in the same order.
        mKronosObject.idObjectListCity = CitiesList.getCitiesList().get(selectedCity).getIdCity();
        mKronosObject.objectStreet = ((EditText) findViewById(R.id.objectStreetEditText)).getText().toString();
        mKronosObject.objectNumber = ((EditText) findViewById(R.id.objectStreetNumberEditText)).getText().toString();
        if(!ObjectData.getObject(idObject).clone().TheSameAccount(mKronosObject)) {
            questionSave();
        }
        else
            super.onBackPressed();
    }

    /**
     * The dialog has three buttons. No discards the edits and finishes. OK saves, first replacing
     * the position with the current location if the checkbox is ticked and a location is known.
     * Cancel only dismisses the dialog and leaves the screen open.
     */
    private void questionSave(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.question_save_object, null);
        final CheckBox checkBoxUpdatePosition = (CheckBox) view.findViewById(R.id.checkBoxUpdatePosition);
        dialogBuilder.setView(view);

        dialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
                dialog.cancel();
            }
        })
                .setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Both conditions must hold. For example, if the box is ticked but
                        // Location is null, the position is left as is and the data is sent with
                        // positionChanged false and addressChanged true.
                        boolean result = checkBoxUpdatePosition.isChecked() && CommunicationData.Location != null;
                        if (result)
                            mKronosObject.position = new LatLng(CommunicationData.Location.getLatitude(), CommunicationData.Location.getLongitude());
                        updateObjectData(result, true);
                        finish();
                        dialog.cancel();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The object id arrives in the intent; the working copy below is built from it before any
        // form is filled.
        idObject = (String) getIntent().getSerializableExtra(Key);
        setContentView(R.layout.object_edit_item_layout);
        objectCitySpin = (Spinner) findViewById(R.id.objectCitySpinner);
        mKronosObject = ObjectData.getObject(idObject).clone();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarObjectEdition);
        ((Button) findViewById(R.id.button1)).setEnabled(CommonFunction.CheckRights(mKronosObject.rights, Consts.Rights.EditObjectPosition));
        ((Button) findViewById(R.id.buttonOK)).setOnClickListener(new OkButtonOnClickListener());
        ((Button) findViewById(R.id.buttonCancel)).setOnClickListener(new CancelButtonOnClickListener());
        // The map arrives asynchronously in onMapReady, which draws the markers and moves the
        // camera.
        if (mGoogleMap == null) {
            mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mMapFragment.getMapAsync(this);
        }
        toolbar.setTitle(mKronosObject.synonym + " " + mKronosObject.name);
        // Fills the form from the working copy; setObjectType then picks the layout and rebinds
        // the two buttons.
        setObjectCity(mKronosObject.idObjectListCity);
        setObjectStreet(mKronosObject.objectStreet);
        setObjectNumber(mKronosObject.objectNumber);
        setObjectType(mKronosObject.objectType);

        if ((mKronosObject.position.latitude != 0 || mKronosObject.position.longitude != 0) &&
                mGoogleMap != null && accountMarker == null) {
            accountMarker = mGoogleMap.addMarker(new MarkerOptions().position(mKronosObject.position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin)));
        }
        // Registered with the app's BROADCAST permission, so only senders holding it reach the
        // receiver; onDestroy must unregister it.
        sampleReceiver = new SampleReceiver();
        IntentFilter intentFilter = new IntentFilter(action);
        registerReceiver(sampleReceiver, intentFilter, pl.norvevia.next.mservice.Manifest.permission.BROADCAST, null);

        // Asks for the camera permission at start-up. The QR button is shown only when the
        // permission is granted, and onRequestPermissionsResult updates it once the user answers.
        checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION);
        editTextDigitalId = (EditText) findViewById(R.id.editTextDigitalIdAccount);
        editTextDigitalId.setText(mKronosObject.digitalId);
        imageButtonDigitalId = (ImageButton) findViewById(R.id.imageButtonDigitalIdAccount);
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            imageButtonDigitalId.setVisibility(View.VISIBLE);
        } else
            imageButtonDigitalId.setVisibility(View.GONE);
        // Launches a scan for a result; onActivityResult writes the code into editTextDigitalId,
        // and the text watcher copies it into the working copy.
        imageButtonDigitalId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), QRCodeActivity.class);
                startActivityForResult(intent, QRCODE_REQUEST);
            }
        });
        listViewDeviceList = (ListView) findViewById(R.id.listViewDeviceList);
        // Must run after listViewDeviceList is looked up, since the first call attaches the
        // adapter to it.
        refreshDeviceList();
        viewFlipperObjectEdit = (ViewFlipper) findViewById(R.id.viewFlipperObjectEdit);
        bottomNavigationViewEx = (BottomNavigationViewEx) findViewById(R.id.navigation_bottom_object_edit);
        bottomNavigationViewEx.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The watcher is added after the initial setText, so only later edits, typed or scanned,
        // flow through it.
        editTextDigitalId.addTextChangedListener(textWatcherEditTextDigitalId);
    }

    /**
     * Keeps mKronosObject.digitalId equal to the field's text after every change.
     */
    TextWatcher textWatcherEditTextDigitalId  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable){
            mKronosObject.digitalId = editTextDigitalId.getText().toString();
        }
    };

    /**
     * GPS-type save: when a location is known, it stores it as the position and sends with both
     * flags true. Without a location nothing is sent, but the screen still closes.
     */
    class GetGPSPositionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (CommunicationData.Location != null) {
                mKronosObject.position = new LatLng(CommunicationData.Location.getLatitude(), CommunicationData.Location.getLongitude());
                updateObjectData(true, true);
            }
            Log.e("mService", "GetGPSPositionOnClickListener");
            finish();
        }
    }

    /**
     * Address-type save: copies city, street and number from the form, then sends with
     * positionChanged true only if a current location was available to store. The screen closes
     * either way.
     */
    class GetGPSPositionWithAddressOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int selectedCity = objectCitySpin.getSelectedItemPosition();
            mKronosObject.idObjectListCity  = CitiesList.getCitiesList().get(selectedCity).getIdCity();
            mKronosObject.objectStreet      = ((EditText) findViewById(R.id.objectStreetEditText)).getText().toString();
            mKronosObject.objectNumber      = ((EditText) findViewById(R.id.objectStreetNumberEditText)).getText().toString();
            if (CommunicationData.Location != null) {
                mKronosObject.position = new LatLng(CommunicationData.Location.getLatitude(), CommunicationData.Location.getLongitude());
                updateObjectData(true, true);
            } else updateObjectData(false, true);
            Log.e("mService", "GetGPSPositionWithAddressOnClickListener");
            finish();
        }
    }

    /**
     * Saves the form's address and leaves the position alone, so positionChanged is false and
     * addressChanged is true.
     */
    class OkButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int selectedCity = objectCitySpin.getSelectedItemPosition();
            mKronosObject.idObjectListCity = CitiesList.getCitiesList().get(selectedCity).getIdCity();
            mKronosObject.objectStreet = ((EditText) findViewById(R.id.objectStreetEditText)).getText().toString();
            mKronosObject.objectNumber = ((EditText) findViewById(R.id.objectStreetNumberEditText)).getText().toString();
                updateObjectData(false, true);
            Log.e("mService", "OkButtonOnClickListener");
            finish();
        }
    }


    /**
     * Closes without the comparison or prompt that the back key triggers, so any edits are
     * dropped.
     */
    class CancelButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.e("mService", "CancelButtonOnClickListener");
            finish();
        }
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {
        Log.e("mService", "onDestroy ");
        unregisterReceiver(sampleReceiver);
        super.onDestroy();
    }

    /**
     * Once the map is ready, it adds the blue marker if a location is known. A stored position
     * other than (0, 0) counts as set: it gets the pushpin and the camera centres on it at zoom
     * 12. Otherwise the camera centres on the current location, if one exists.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e("mService", "onMapReady ");
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setCompassEnabled(false);

        if (CommunicationData.Location != null) {
            LatLng latLng = new LatLng(CommunicationData.Location.getLatitude(), CommunicationData.Location.getLongitude());
            marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        }
        if ((mKronosObject.position.latitude != 0 || mKronosObject.position.longitude != 0) &&
                mGoogleMap != null && accountMarker == null) {
            accountMarker = mGoogleMap.addMarker(new MarkerOptions().position(mKronosObject.position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin)));
            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(mKronosObject.position, 12);
            mGoogleMap.animateCamera(cameraPosition);
        } else if (CommunicationData.Location != null) {
            LatLng latLng2 = new LatLng(CommunicationData.Location.getLatitude(), CommunicationData.Location.getLongitude());
            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(latLng2, 12);
            mGoogleMap.animateCamera(cameraPosition);
        }
    }

    /**
     * The first call creates an adapter over mKronosObject.devices. Later calls only notify it,
     * because the receiver edits that same list in place.
     */
    private void refreshDeviceList(){
        if(listAdapter == null) {
            listAdapter = new ObjectDeviceAdapter(this, mKronosObject.devices, this);
            listViewDeviceList.setAdapter(listAdapter);
        }
        else{
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On a successful QR scan, the "QrCode" extra goes into the digital id field, and the text
     * watcher then stores it on the working copy.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QRCODE_REQUEST) {
            if (resultCode == RESULT_OK) {
                editTextDigitalId.setText(data.getStringExtra("QrCode"));
            }
        }

    }

    /**
     * Returns true if the permission is already granted. Otherwise it requests it and returns
     * false, and the answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkPermission(String permission, int permissionCode) {
        int hasPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
            return false;
        }
        return true;
    }

    /**
     * Re-reads the actual camera permission state instead of grantResults, and shows or hides the
     * QR button to match.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    imageButtonDigitalId.setVisibility(View.VISIBLE);
                else
                    imageButtonDigitalId.setVisibility(View.GONE);
                break;
            }

        }
        return;
    }


    /**
     * Dispatches on the "FromServiceInt" extra: REFRESH_POSITION moves the location marker, and
     * QRCODE stores a scanned code on one device. A missing extra gives -1, which matches no case.
     * Any exception is printed and ignored.
     */
    private class SampleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(ObjectEditionActivity.action)) {
                    switch (intent.getIntExtra("FromServiceInt", -1)) {
                        case GeneralConst.REFRESH_POSITION: { // position update
                            refreshPosition();
                            break;
                        }
                        case GeneralConst.QRCODE: { // QR code scanned for a device
                            // "Index" selects the device in mKronosObject.devices; a missing index
                            // gives -1 and the message is ignored.
                            int index = intent.getIntExtra("Index", -1);
                            if(index > -1){
                                mKronosObject.devices.get(index).DigitalId = intent.getStringExtra("QrCode");
                                refreshDeviceList();
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The general tab slides page 0 in from the left, and the devices tab slides page 1 in from
     * the right. Returning true marks the tapped item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.object_edit_general:
                    switchLayoutStateToLeft(0);
                    break;
                case R.id.object_edit_devices:
                    switchLayoutStateToRigth(1);
                    break;
            }
            return true;
        }
    };

    /**
     * Offsets are fractions of the parent's width: +1.0 starts one full width to the right and 0.0
     * ends in place. The slide lasts 200 ms and speeds up as it goes; the three methods that
     * follow differ only in direction.
     */
    protected Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(200);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    protected Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoLeft.setDuration(200);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    protected Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(200);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    protected Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoRight.setDuration(200);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Pairs an in-from-right with an out-to-left slide, then shows the child at index page.
     */
    public void switchLayoutStateToRigth(int page) {
        viewFlipperObjectEdit.setInAnimation(inFromRightAnimation());
        viewFlipperObjectEdit.setOutAnimation(outToLeftAnimation());
        viewFlipperObjectEdit.setDisplayedChild(page);
    }

    /**
     * Mirror of switchLayoutStateToRigth, used when going back to the general page.
     */
    public void switchLayoutStateToLeft(int page) {
        viewFlipperObjectEdit.setInAnimation(inFromLeftAnimation());
        viewFlipperObjectEdit.setOutAnimation(outToRightAnimation());
        viewFlipperObjectEdit.setDisplayedChild(page);
    }

}
