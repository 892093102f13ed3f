package pl.norvevia.next.mservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.w3c.dom.Element;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kronos.standin.KronosData;
import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.ObjectData;
import pl.norvevia.next.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Object edition, its map, the GPS position, QR scanning and TestActivity (J27-J31) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ObjectEditionTest extends StandInTest {

    private static final String OBJECT_1 = "{0B000000-0000-0000-0000-000000000001}";

    /**
     * Runs before each test, so no fix from an earlier test can leak through the static field or
     * satisfy a later RunUntil early.
     */
    @Before
    public void setUp() throws Exception {
        // a new process knows no position yet, and the device has a back camera
        CommunicationData.Location = null;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing in the shadow camera list; without it the QR
        // scanner in J30 would have no camera to open.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The device's GPS gives a fix, which Android's location service hands on to the app. */
    static void Move(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamping both wall-clock and elapsed-realtime time makes the fix look current, so a
        // listener that ignores stale fixes still accepts it.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Blocks until the app has stored the fix in its static field; only latitude is compared,
        // so two consecutive moves must differ in latitude or this would pass at once.
        assertTrue(AppHost.RunUntil(10000, () -> CommunicationData.Location != null && CommunicationData.Location.getLatitude() == latitude));
    }

    static <T extends Activity> T Wait(Class<T> activity) {
        // Polls up to 20 s for the given activity to be on top, then lets 300 ms run so its layout
        // and any posted work finish before the caller touches views.
        assertTrue(AppHost.RunUntil(20000, () -> activity.isInstance(AppHost.Top())));
        AppHost.Run(300);
        return activity.cast(AppHost.Top());
    }

    /** The card of the list that shows the object with the given synonym. */
    static View Card(ObjectList list, String synonym) {
        // Linear search over the displayed objects by synonym; the synonym must be present,
        // because the loop has no upper bound.
        int position = 0;
        while (!ObjectData.getObjectToDisplay(position).synonym.equals(synonym))
            position++;
        int card = position;
        RecyclerView cards = list.findViewById(R.id.objectsListRecyclerView);
        // scrolling to the end of a page loads the next one, which binds the cards anew
        assertTrue(AppHost.RunUntil(10000, () -> {
            // Scrolling is repeated inside the poll because reaching the end of a page loads and
            // rebinds cards, which can drop the holder that was found before.
            cards.scrollToPosition(card);
            return cards.findViewHolderForAdapterPosition(card) != null;
        }));
        return cards.findViewHolderForAdapterPosition(card).itemView;
    }

    static ObjectEditionActivity Edit(ObjectList list, String synonym) {
        Card(list, synonym).findViewById(R.id.buttonEditObjectMenu).performClick();
        return Wait(ObjectEditionActivity.class);
    }

    static ObjectDetail Open(ObjectList list) {
        Card(list, "0001").findViewById(R.id.llObject).performClick();
        return Wait(ObjectDetail.class);
    }

    /** Taps the item of the object's side menu that shows the given text. */
    static void SideMenu(ObjectDetail detail, int text) {
        // Each matching item is clicked, not only the first; the texts come from a fresh adapter
        // view (null convertView), so off-screen items are matched too.
        ListView items = detail.findViewById(R.id.listViewLeftItemsObject);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (Texts(items.getAdapter().getView(i, null, items)).contains(detail.getString(text)))
                items.performItemClick(null, i, i);
    }

    /** The texts of a view and its children. */
    static List<String> Texts(View view) {
        // Depth-first with the parent's own text before its children's, in child order; J31
        // compares the whole list, so this order is part of the expected result.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(Texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Shows the devices page of the edition and returns the row of the device at the given position. */
    static View DeviceRow(ObjectEditionActivity edit, int position) {
        ((BottomNavigationView) edit.findViewById(R.id.navigation_bottom_object_edit)).setSelectedItemId(R.id.object_edit_devices);
        // Waits after switching the bottom tab so the device list is laid out; getChildAt counts
        // visible rows, which equal adapter positions only while the list is not scrolled.
        AppHost.Run(300);
        return ((ListView) edit.findViewById(R.id.listViewDeviceList)).getChildAt(position);
    }

    /**
     * A person holds a QR code in front of the camera: the camera hands the scanner, its preview callback, a
     * preview frame (NV21: the luminance plane first) that shows the code inside the viewfinder.
     */
    static void Scan(String text) throws Exception {
        // The scanner view is the activity's only content child; its camera wrapper is a private
        // field, so reflection is used to reach the Camera that the preview callback expects.
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) Wait(QRCodeActivity.class).findViewById(android.R.id.content)).getChildAt(0);
        Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        wrapper.setAccessible(true);
        // the scanner opens the camera on its own thread
        for (int i = 0; i < 100 && wrapper.get(scanner) == null; i++)
            AppHost.Run(100);
        // After the loop the wrapper is expected to be set; if the camera never opened within
        // about 10 s this line fails with a NullPointerException.
        Camera camera = ((CameraWrapper) wrapper.get(scanner)).mCamera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect finder = scanner.getFramingRectInPreview(size.width, size.height);
        // The code is drawn at nine tenths of the finder's height so it fits inside the viewfinder
        // with a margin, e.g. a 200 px finder gives a 180 by 180 module matrix.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, finder.height() * 9 / 10, finder.height() * 9 / 10);
        // NV21 needs width times height luminance bytes plus half as many chroma bytes, e.g. 640
        // by 480 gives 460800; filling with 255 makes the whole picture white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Each dark module is written as 0 into the luminance plane at row times width plus
        // column, centred on the finder's centre.
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y))
                    frame[(finder.centerY() - code.getHeight() / 2 + y) * size.width + finder.centerX() - code.getWidth() / 2 + x] = 0;
        scanner.onPreviewFrame(frame, camera);
        // A successful decode finishes QRCodeActivity; waiting for it to leave the top proves the
        // scan was accepted before the caller checks the result.
        assertTrue(AppHost.RunUntil(10000, () -> !(AppHost.Top() instanceof QRCodeActivity)));
        AppHost.Run(300);
    }

    KronosData.Record Saved() {
        // Waits for at least one object-edit record and returns the first, so a test that saves
        // twice must check the count itself, as the GPS test does.
        assertTrue(AppHost.RunUntil(10000, () -> !server.getRecords(Consts.FrameType.ftObjectEdit).isEmpty()));
        return server.getRecords(Consts.FrameType.ftObjectEdit).get(0);
    }

    static String DeviceDigitalId(Element object, int position) {
        // Devices are taken in document order of the object's Device elements; the position must
        // match the device list order in the edition screen.
        return ((Element) object.getElementsByTagName("Device").item(position)).getAttribute("DigitalId");
    }

    @Test
    public void J27_editObjectFromItsCardWithPositionAndSave() throws Exception {
        ObjectList list = SessionTest.LogIn(server);
        Move(50.0625, 19.9375);
        ObjectEditionActivity edit = Edit(list, "0001");
        // The edition opens filled from the server's data: name, city, street, number and the
        // object's digital id.
        assertTrue(AppHost.VisibleTexts().containsAll(Arrays.asList("0001 Bank Pekao branch", "Krakow", "Rynek Glowny", "31", "QR-OBJ-0001")));
        Spinner city = edit.findViewById(R.id.objectCitySpinner);
        for (int i = 0; i < city.getCount(); i++)
            if (city.getItemAtPosition(i).equals("Wieliczka"))
                city.setSelection(i);
        ((EditText) edit.findViewById(R.id.objectStreetEditText)).setText("Dluga");
        ((EditText) edit.findViewById(R.id.objectStreetNumberEditText)).setText("7");
        ((EditText) edit.findViewById(R.id.editTextDigitalIdAccount)).setText("QR-OBJ-0001-B");
        // Row 0 is the first device, showing its name, serial number and digital id.
        assertTrue(Texts(DeviceRow(edit, 0)).containsAll(Arrays.asList("Control panel Integra 64", "SN-INT-6401", "QR-DEV-0101")));
        DeviceRow(edit, 0).findViewById(R.id.imageButtonDigitalIdDeviceEdit).performClick();
        AppHost.Run(300);
        AlertDialog dialog = (AlertDialog) SessionTest.ShownDialog();
        EditText digitalId = dialog.findViewById(R.id.editTextDigitalId);
        assertEquals("QR-DEV-0101", digitalId.getText().toString());
        digitalId.setText("QR-DEV-0101-B");
        // The positive button accepts the edited id; the row below must show it before the object
        // is saved.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.Run(300);
        assertTrue(Texts(DeviceRow(edit, 0)).contains("QR-DEV-0101-B"));
        ((BottomNavigationView) edit.findViewById(R.id.navigation_bottom_object_edit)).setSelectedItemId(R.id.object_edit_general);
        // On the general page button1 saves the object together with the current position, hence
        // IsPositionChange is true and the coordinates match the fix given by Move.
        edit.findViewById(R.id.button1).performClick();

        assertEquals("true", Saved().fields.get("IsPositionChange"));
        Element object = server.getData().object(OBJECT_1);
        assertEquals("Dluga", object.getAttribute("ObjectStreet"));
        assertEquals("7", object.getAttribute("ObjectNumber"));
        // The chosen city is stored by its list id, not by name.
        assertEquals("{C1000000-0000-0000-0000-000000000003}", object.getAttribute("IdObjectListCity"));
        assertEquals("QR-OBJ-0001-B", object.getAttribute("DigitalId"));
        assertEquals("QR-DEV-0101-B", DeviceDigitalId(object, 0));
        assertEquals("50.0625", object.getAttribute("Latitude"));
        assertEquals("19.9375", object.getAttribute("Longitude"));
        // back on the list, the object opened from it shows its new address
        Open(Wait(ObjectList.class));
        // The detail screen reads the object anew, so the new city, street and number show there.
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.VisibleTexts().contains("Wieliczka, Dluga 7")));
    }

    @Test
    public void J27_editFromTheSideMenuAsksOnBackOnlyWithChanges() throws Exception {
        ObjectDetail detail = Open(SessionTest.LogIn(server));
        SideMenu(detail, R.string.edit_object);
        // Going back with no changes returns to the same detail instance without any dialog.
        Wait(ObjectEditionActivity.class).onBackPressed();
        assertSame(detail, Wait(ObjectDetail.class));
        assertNull(SessionTest.ShownDialog());

        SideMenu(detail, R.string.edit_object);
        ObjectEditionActivity edit = Wait(ObjectEditionActivity.class);
        ((EditText) edit.findViewById(R.id.objectStreetNumberEditText)).setText("31A");
        edit.onBackPressed();
        AppHost.Run(300);
        // A change makes back ask first; the dialog offers a position-update checkbox and three
        // buttons, listed in the order they are laid out.
        assertEquals(Arrays.asList("Save the changes to the object?", "Also update the object position", "Cancel", "No", "OK"), AppHost.VisibleTexts());
        ((AlertDialog) SessionTest.ShownDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.Run(300);
        // The neutral button (Cancel) closes the question and keeps the edition open, so the test
        // can provide a fix and ask again.
        assertSame(edit, AppHost.Top());
        Move(49.97, 20.42);
        edit.onBackPressed();
        AppHost.Run(300);
        AlertDialog question = (AlertDialog) SessionTest.ShownDialog();
        ((CheckBox) question.findViewById(R.id.checkBoxUpdatePosition)).setChecked(true);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KronosData.Record saved = Saved();
        assertEquals("31A", saved.fields.get("Number"));
        assertEquals("true", saved.fields.get("IsPositionChange"));
        assertEquals("49.97", server.getData().object(OBJECT_1).getAttribute("Latitude"));
        assertSame(detail, Wait(ObjectDetail.class));
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.VisibleTexts().contains("Krakow, Rynek Glowny 31A")));
    }

    @Test
    public void J28_objectOnTheMapWithTheOwnPosition() throws Exception {
        ObjectList list = SessionTest.LogIn(server);
        Move(50.05, 19.95);
        ObjectDetail detail = Open(list);
        SideMenu(detail, R.string.map);
        ObjectMapActivity map = Wait(ObjectMapActivity.class);
        // Markers are created asynchronously, so the test waits for the object's marker before
        // reading either.
        assertTrue(AppHost.RunUntil(10000, () -> map.accountMarker != null));
        // The map screen shows only the object's name and address.
        assertEquals(Arrays.asList("0001 Bank Pekao branch", "Krakow, Rynek Glowny 31"), AppHost.VisibleTexts());
        assertEquals(new LatLng(50.0617, 19.9373), map.accountMarker.getPosition());
        assertEquals(new LatLng(50.05, 19.95), map.marker.getPosition());
        // five seconds later the device is elsewhere, and its blue marker slides there
        AppHost.Run(5000);
        Move(50.06, 19.96);
        // The device marker animates towards the new fix, so its position is compared with a
        // tolerance of 0.001 instead of exactly.
        assertTrue(AppHost.RunUntil(10000, () -> Math.abs(map.marker.getPosition().latitude - 50.06) < 0.001
                && Math.abs(map.marker.getPosition().longitude - 19.96) < 0.001));
        // The object's marker stays where the server placed it; only the device marker follows the
        // GPS.
        assertEquals(new LatLng(50.0617, 19.9373), map.accountMarker.getPosition());
        map.findViewById(R.id.imageViewBack).performClick();
        assertSame(detail, Wait(ObjectDetail.class));
    }

    @Test
    public void J29_positionGoesToTheServerWithThePing() throws Exception {
        SessionTest.LogIn(server);
        Move(50.0625, 19.9375);
        // the refresh loop pings every 30 s
        assertTrue(AppHost.RunUntil(45000, () -> !server.getRecords(Consts.FrameType.ftNewObjectPosition).isEmpty()));
        KronosData.Record ping = server.getRecords(Consts.FrameType.ftNewObjectPosition).get(0);
        assertEquals("serwis", ping.login);
        // The ping carries the coordinates as plain digits; the expected strings equal the fix
        // times 10^8, e.g. 50.0625 gives 5006250000.
        assertEquals("5006250000", ping.fields.get("Latitude"));
        assertEquals("1993750000", ping.fields.get("Longitude"));
        assertEquals("50.0625", server.getData().object(CommunicationData.idObject).getAttribute("Latitude"));
        // a tracker that is shut down ends its thread
        GPSTrackerThread tracker = new GPSTrackerThread(RuntimeEnvironment.getApplication(), null);
        tracker.start();
        tracker.destroy();
        tracker.join(5000);
        assertFalse(tracker.isAlive());
    }

    @Test
    public void J30_scannedCodesComeBackByResultAndByBroadcast() throws Exception {
        ObjectEditionActivity edit = Edit(SessionTest.LogIn(server), "0001");
        edit.findViewById(R.id.imageButtonDigitalIdAccount).performClick();
        // The scanned text comes back to the edition and replaces the object's digital id field.
        Scan("QR-OBJ-0001-C");
        assertSame(edit, AppHost.Top());
        assertEquals("QR-OBJ-0001-C", ((EditText) edit.findViewById(R.id.editTextDigitalIdAccount)).getText().toString());
        // Row 2's scan button targets only that device; the other two keep their ids when saved.
        DeviceRow(edit, 2).findViewById(R.id.imageButtonDigitalIdDevice).performClick();
        Scan("QR-DEV-0103-C");
        assertSame(edit, AppHost.Top());
        assertTrue(Texts(DeviceRow(edit, 2)).containsAll(Arrays.asList("Siren with flasher", "QR-DEV-0103-C")));
        edit.findViewById(R.id.buttonOK).performClick();
        // buttonOK saves without the position, so IsPositionChange is false and the stored
        // latitude stays at the server's value.
        assertEquals("false", Saved().fields.get("IsPositionChange"));
        Element object = server.getData().object(OBJECT_1);
        assertEquals("QR-OBJ-0001-C", object.getAttribute("DigitalId"));
        assertEquals(Arrays.asList("QR-DEV-0101", "QR-DEV-0102", "QR-DEV-0103-C"),
                Arrays.asList(DeviceDigitalId(object, 0), DeviceDigitalId(object, 1), DeviceDigitalId(object, 2)));
        assertEquals("50.0617", object.getAttribute("Latitude"));
    }

    /** Nothing in the app starts TestActivity: it is started as Android would start it. */
    @Test
    public void J31_testActivityShowsItsThreeDevices() {
        // Builds the activity through create, start, resume and visible, so its list is laid out
        // and can be read with Texts.
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().visible().get();
        assertEquals(Arrays.asList("Name1", "Serial number:", "SN1", "Digital ID:", "12345",
                "Name2", "Serial number:", "SN2", "Digital ID:", "123456",
                "Name2", "Serial number:", "SN3", "Digital ID:", "1234567"), Texts(test.findViewById(R.id.listViewTest)));
    }

    /** A GPS object has no address to edit; its button takes the device's position, and only a known one. */
    @Test
    public void gpsObjectTakesOnlyAKnownPosition() throws Exception {
        ObjectList list = SessionTest.LogIn(server);
        ObjectEditionActivity edit = Edit(list, "0010");
        // A GPS-type object shows its type label instead of the address fields.
        assertTrue(AppHost.VisibleTexts().contains(edit.getString(R.string.object_edit_gps_type)));
        assertFalse(AppHost.VisibleTexts().contains(edit.getString(R.string.object_edit_city)));
        Button position = edit.findViewById(R.id.button1);
        assertEquals(edit.getString(R.string.set_object_position2), position.getText().toString());
        // With no known fix, the position button returns to the list and sends nothing; the extra
        // second gives any late request time to reach the server.
        position.performClick();
        Wait(ObjectList.class);
        AppHost.Run(1000);
        assertTrue(server.getRecords(Consts.FrameType.ftObjectEdit).isEmpty());

        Move(50.0625, 19.9375);
        // Once a fix exists, the same button saves it with IsPositionChange true.
        Edit(list, "0010").findViewById(R.id.button1).performClick();
        assertEquals("true", Saved().fields.get("IsPositionChange"));
        assertEquals("50.0625", server.getData().object("{0B000000-0000-0000-0000-000000000010}").getAttribute("Latitude"));

        // its OK saves an edited digital id
        Wait(ObjectList.class);
        edit = Edit(list, "0010");
        ((EditText) edit.findViewById(R.id.editTextDigitalIdAccount)).setText("QR-OBJ-0010-B");
        edit.findViewById(R.id.buttonOK).performClick();
        // The second edit is the second object-edit record, so the count is checked instead of
        // using Saved.
        assertTrue(AppHost.RunUntil(10000, () -> server.getRecords(Consts.FrameType.ftObjectEdit).size() == 2));
        assertEquals("QR-OBJ-0010-B", server.getData().object("{0B000000-0000-0000-0000-000000000010}").getAttribute("DigitalId"));
    }
}
