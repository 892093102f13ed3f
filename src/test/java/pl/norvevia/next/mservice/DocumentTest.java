/*
 * Drives the document screen end to end under Robolectric through AppHost, against the server
 * field that the test inherits. Each test logs in, opens an object and then a document, edits the
 * general, devices, costs, history and signature screens, saves through the side menu, and reads
 * back what the server stored through server.getData(). The static helpers wrap taps and then run
 * the main looper with AppHost.Run or RunUntil, so that answers posted from the connection thread
 * reach the UI; assertions read the trimmed texts of the top window. Some tests first edit the
 * server's data under a lock on it, to hold values the app's lists do not offer or to remove a
 * document.
 */
package pl.norvevia.next.mservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import kronos.standin.KronosServer;
import pl.norvevia.next.Adapter.DocumentWorkCostAdapter;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.DocumentClass.Device;
import pl.norvevia.next.DocumentClass.DocumentDetailsData;
import pl.norvevia.next.KronosData.MenuLeftItem;
import pl.norvevia.next.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The document screen and its tabs (J21-J26) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DocumentTest extends StandInTest {

    /**
     * Id of the service document listed as SRV/0001 in the server's data; Stored uses it to read
     * back what a save wrote.
     */
    static final String SRV = "{D0C00000-0000-0000-0000-000000000001}";

    /**
     * Expected texts are built from the app's own string resources, with format arguments, so that
     * they match the locale the app runs in.
     */
    static String S(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Only the top window counts, so while a dialog is open the texts of the screen beneath it are
     * not included.
     */
    static List<String> Texts() {
        return AppHost.VisibleTexts();
    }

    /** Logs in and opens the object with this synonym from the list, as a tap on its card does. */
    static ObjectDetail OpenObject(KronosServer server, String synonym) throws Exception {
        // The one-element array carries the card found inside the RunUntil condition out of the
        // lambda; RunUntil polls for up to 20 s while the object list loads from the server.
        RecyclerView objects = SessionTest.LogIn(server).findViewById(R.id.objectsListRecyclerView);
        View[] card = new View[1];
        assertTrue(AppHost.RunUntil(20000, () -> (card[0] = Card(objects, R.id.textViewSynonym, synonym)) != null));
        card[0].findViewById(R.id.llObject).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectDetail));
        return (ObjectDetail) AppHost.Top();
    }

    /**
     * Only the RecyclerView's attached children are searched, so a card that is not laid out yet,
     * or is scrolled away, gives null and the caller keeps polling.
     */
    static View Card(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the document's card on the documents tab and waits until the document has loaded. */
    static Document OpenDocument(ObjectDetail detail, String name) {
        RecyclerView documents = detail.findViewById(R.id.documentsListRecyclerView);
        View[] card = new View[1];
        // The document opens in three waits: its card appears, a Document activity comes on top,
        // and the details layout turns visible once the server's answer has been applied. The last
        // 500 ms lets the pages settle.
        assertTrue(AppHost.RunUntil(20000, () -> (card[0] = Card(documents, R.id.textViewDocumentName, name)) != null));
        card[0].findViewById(R.id.linearLayoutDocument).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof Document));
        Document document = (Document) AppHost.Top();
        assertTrue(AppHost.RunUntil(20000, () -> document.findViewById(R.id.linearLayoutDocumentDetails).getVisibility() == View.VISIBLE));
        AppHost.Run(500);
        return document;
    }

    /** Back to the object, and the document opened again from its card. */
    static Document Reopen(Document document, String name) {
        // The back arrow closes the Document. AppHost then restarts the ObjectDetail below it, and
        // the document's card is tapped again, so the data is loaded fresh from the server.
        document.findViewById(R.id.imageViewBack).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectDetail));
        return OpenDocument((ObjectDetail) AppHost.Top(), name);
    }

    static void Tab(Document document, int id) {
        ((BottomNavigationViewEx) document.findViewById(R.id.navigation_bottom_document)).setSelectedItemId(id);
        AppHost.Run(500);
    }

    /** Taps the entry with this caption in the side menu. */
    static void Side(Document document, int caption) {
        // Entries are matched on the resolved caption, so a renamed string resource still matches.
        // The click passes a null view, and a caption not on the menu fails with an
        // AssertionError.
        ListView side = document.findViewById(R.id.listViewLeftItemsDocument);
        for (int i = 0; i < side.getAdapter().getCount(); i++) {
            if (((MenuLeftItem) side.getAdapter().getItem(i)).Name.equals(S(caption))) {
                side.performItemClick(null, i, i);
                AppHost.Run(300);
                return;
            }
        }
        throw new AssertionError("no " + S(caption));
    }

    static void Save(Document document) {
        // Clears earlier toasts so that a saved_correctly toast left over from a previous save
        // cannot satisfy the wait.
        ShadowToast.reset();
        Side(document, R.string.save_document);
        assertTrue(AppHost.RunUntil(10000, () -> S(R.string.saved_correctly).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The dialog that has just opened, once it is on the screen. */
    static AlertDialog Shown() {
        // Runs the looper first because the dialog is shown from a posted task; the cast assumes
        // the latest dialog is an AlertDialog.
        AppHost.Run(300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The spinner's selection listener runs from the looper, so the looper is run after
     * setSelection.
     */
    static void Select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        AppHost.Run(300);
    }

    /**
     * Text watchers fire inside setText, so no looper run follows.
     */
    static void Type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void Press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.Run(300);
    }

    /** Picks a day (and time) in the app's date-and-time dialog and confirms it. */
    static void PickTime(int year, int month, int day, int hour, int minute) {
        // The month is zero-based, as in Calendar and DatePicker, so PickTime(2027, 0, 15, ...)
        // picks 15 January.
        AlertDialog dialog = Shown();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, day);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(minute);
        Press(dialog, Dialog.BUTTON_POSITIVE);
    }

    static long Time(int year, int month, int day, int hour, int minute) {
        // Seconds since the epoch in the local time zone, the unit the server stores; for display
        // checks the value is multiplied by 1000 back to milliseconds for DateFormat.
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis() / 1000;
    }

    String Stored(String id, String tag) {
        // Reads the text of the first element with this tag inside the stored document; a missing
        // tag throws a NullPointerException in Field.
        return Field(server.getData().document(id), tag);
    }

    static void Touch(View view, int action, float x, float y) {
        // Down time 0 and event time now; the event is recycled once the view has handled it.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void J21_generalTabShowsAndEditsTheDocument() throws Exception {
        Document document = OpenDocument(OpenObject(server, "0001"), "SRV/0001");
        assertTrue(Texts().containsAll(Arrays.asList("SRV/0001", "Assigned", "Failure", "2", "Jan Nowak", "Anna Zielinska",
                S(R.string.defect_description), S(R.string.repair_description), "The detector in the hall gives false alarms.",
                "Control panel Integra 64")));
        // another copy reads the document's XML into itself, with the contacts as they were, and keeps lists of its own
        DocumentDetailsData active = CommunicationData.activeDocument, copy = new DocumentDetailsData(), other = new DocumentDetailsData();
        // The active document's XML, written by toXML(false), must be readable by both fromXML and
        // parseObjectDeviceList; the copy yields the name and the first person's contacts joined
        // with commas.
        String xml = active.toXML(false).toString();
        assertTrue(copy.fromXML(xml) && other.parseObjectDeviceList(xml));
        assertEquals("SRV/0001 +48600100200,+48124220011", copy.Name + " " + String.join(",", copy.ObjectPersons.get(0).Contacts));
        assertEquals(active.Devices.size(), other.ObjectDevices.size());
        // The clone owns its lists, so clearing it must leave the active document's ObjectDevices
        // filled.
        active.clone().Clear();
        assertFalse(active.ObjectDevices.isEmpty());
        Spinner status = document.findViewById(R.id.spinnerDocumentStatus);
        // The status spinner's drop-down row at position 2 must show its textViewDropDown.
        assertEquals(View.VISIBLE, status.getAdapter().getDropDownView(2, null, status).findViewById(R.id.textViewDropDown).getVisibility());
        View general = document.findViewById(R.id.spinnerDocumentStatus).getRootView();
        // The positions index into each spinner's list; after the save, status position 4 is
        // stored as "4", shown as "Carried out".
        Select(general, R.id.spinnerDocumentStatus, 4);
        Select(general, R.id.spinnerDocumentSubtype, 2);
        Select(general, R.id.spinnerCarriedOutBy, 3);
        Select(general, R.id.spinnerReportedBy, 2);
        EditText priority = document.findViewById(R.id.editTextDocumentPriority);
        // Focus moves off the priority field before the next edit, and the typed 300 is expected
        // to be stored as 255.
        priority.requestFocus();
        priority.setText("300");
        document.findViewById(R.id.editTextDescription).requestFocus();
        ((SeekBar) document.findViewById(R.id.seekBarDocumentProgress)).setProgress(40);
        Type(general, R.id.editTextDescription, "Detector replaced.");
        // The button opens the app's date-and-time dialog, which PickTime fills in and confirms.
        document.findViewById(R.id.buttonEstimatedDateOfRealization).performClick();
        PickTime(2027, 0, 15, 10, 30);
        // The dialog's picked moment is shown formatted with the default date-time format and
        // stored as Time(...) seconds.
        assertTrue(Texts().containsAll(Arrays.asList("Carried out", "Warranty repair", "Adam Kowalski", "Marek Lis", "40",
                DateFormat.getDateTimeInstance().format(Time(2027, 0, 15, 10, 30) * 1000))));

        Save(document);
        assertEquals("4", Stored(SRV, "Status"));
        assertEquals("Warranty repair", Stored(SRV, "DocumentSubtypeName"));
        assertEquals("255", Stored(SRV, "Priority"));
        assertEquals("40", Stored(SRV, "Progress"));
        assertEquals("Adam Kowalski", Stored(SRV, "CarriedOutBy"));
        assertEquals("Marek Lis", Stored(SRV, "ReportedBy"));
        assertEquals("Detector replaced.", Stored(SRV, "DefectDescription"));
        assertEquals(String.valueOf(Time(2027, 0, 15, 10, 30)), Stored(SRV, "EstimatedDateOfRealization"));

        // turned, the screen loads again, and a picked time reaches the page shown
        document.recreate();
        AppHost.Run(300);
        Document turned = (Document) AppHost.Top();
        assertTrue(AppHost.RunUntil(20000, () -> turned.findViewById(R.id.linearLayoutDocumentDetails).getVisibility() == View.VISIBLE));
        AppHost.Run(500);
        turned.findViewById(R.id.buttonEstimatedDateOfRealization).performClick();
        PickTime(2027, 0, 16, 9, 0);
        assertTrue(Texts().contains(DateFormat.getDateTimeInstance().format(Time(2027, 0, 16, 9, 0) * 1000)));
    }

    /** Opens the store search from the device dialog; the first time, the camera permission is asked and given. */
    static AlertDialog Search(AlertDialog deviceDialog) {
        // The search button in the device dialog opens the store search dialog.
        deviceDialog.findViewById(R.id.imageButtonDeviceSearch).performClick();
        return Shown();
    }

    static void Choose(AlertDialog search) {
        ListView found = search.findViewById(R.id.listViewSearchDeviceList);
        // Waits until exactly one match is both in the adapter and laid out as a child, because
        // the click passes child 0 as the view.
        assertTrue(AppHost.RunUntil(10000, () -> found.getAdapter() != null && found.getAdapter().getCount() == 1 && found.getChildCount() == 1));
        found.performItemClick(found.getChildAt(0), 0, 0);
        AppHost.Run(300);
    }

    @Test
    public void J22_devicesAddEditRemoveAndStoreSearch() throws Exception {
        Document document = OpenDocument(OpenObject(server, "0001"), "SRV/0001");
        Tab(document, R.id.navigation_document_devices);
        ListView devices = document.findViewById(R.id.listViewDevices);
        // Four devices are listed before any change.
        assertEquals(4, devices.getAdapter().getCount());
        assertTrue(Texts().containsAll(Arrays.asList("Motion detector PIR", "Sale", "Control panel Integra 64", "None")));

        // by text: OK waits for a device from the store
        document.findViewById(R.id.floatingActionButtonAdd).performClick();
        AlertDialog device = Shown();
        // OK stays disabled until a device has been chosen from the store.
        assertFalse(device.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        AlertDialog search = Search(device);
        // The button that scans a QR code is visible in the search dialog.
        assertEquals(View.VISIBLE, search.findViewById(R.id.imageButtonDeviceSearchDigitalId).getVisibility());
        Type(search.getWindow().getDecorView(), R.id.editTextFilter, "smoke");
        search.findViewById(R.id.imageButtonDeviceSearch).performClick();
        Choose(search);
        assertTrue(Texts().containsAll(Arrays.asList("Smoke detector", "SN-SMK-0301", "65.0", "23.0", "PLN", "Optical smoke detector")));
        // Sets the kind of work for the chosen device before OK.
        Select(device.getWindow().getDecorView(), R.id.spinnerSubOperation, 4);
        Press(device, Dialog.BUTTON_POSITIVE);

        // by QR code, in another currency
        document.findViewById(R.id.floatingActionButtonAdd).performClick();
        device = Shown();
        search = Search(device);
        search.findViewById(R.id.imageButtonDeviceSearchDigitalId).performClick();
        // handleResult hands the scanned code to the app as the QR screen would after a scan.
        assertTrue(AppHost.RunUntil(5000, () -> AppHost.Top() instanceof QRCodeActivity));
        ((QRCodeActivity) AppHost.Top()).handleResult(new Result("QR-STORE-0006", null, null, BarcodeFormat.QR_CODE));
        // a quick server: the store's answer comes before the document is back on the screen
        ListView found = search.findViewById(R.id.listViewSearchDeviceList);
        // The looper is idled directly for up to 500 rounds of 20 ms, without AppHost's Follow, so
        // the store's answer is handled while the QR screen is still on top. Only then does
        // RunUntil let AppHost bring the document back.
        for (int i = 0; i < 500 && found.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(AppHost.RunUntil(5000, () -> AppHost.Top() == document));
        Choose(search);
        Press(device, Dialog.BUTTON_POSITIVE);
        // The device priced in euro carries the warning that its currency is not PLN.
        assertTrue(Texts().containsAll(Arrays.asList("Warranty", "65.00 PLN", "GSM module", "75.00 EUR", S(R.string.WrongDeviceCurrencyInfo, "PLN"))));

        // the one in euro: currency, price and tax; the other keeps its kind of work, and goes
        devices.performItemClick(null, 3, 3);
        device = Shown();
        Select(device.getWindow().getDecorView(), R.id.spinnerCurrency, 0);
        Type(device.getWindow().getDecorView(), R.id.editTextDeviceNetPrice, "70.5");
        Type(device.getWindow().getDecorView(), R.id.editTextDeviceTax, "8");
        Press(device, Dialog.BUTTON_POSITIVE);
        assertTrue(Texts().contains("70.50 PLN"));
        assertFalse(Texts().contains(S(R.string.WrongDeviceCurrencyInfo, "PLN")));
        // Row 2 is the smoke detector added earlier; its neutral button takes it off the list.
        devices.performItemClick(null, 2, 2);
        device = Shown();
        assertTrue(Texts().containsAll(Arrays.asList("Smoke detector", "Warranty")));
        Press(device, Dialog.BUTTON_NEUTRAL);
        assertFalse(Texts().contains("Smoke detector"));

        // a device of the object is taken away
        devices.performItemClick(null, 4, 4);
        device = Shown();
        device.findViewById(R.id.radioButtonOperationRemove).performClick();
        Press(device, Dialog.BUTTON_POSITIVE);

        // changes only: the object's devices that the document leaves alone are hidden
        document.findViewById(R.id.switchShowChangesOnlyDevices).performClick();
        AppHost.Run(300);
        assertEquals(4, devices.getAdapter().getCount());
        assertEquals("Siren with flasher", ((Device) devices.getAdapter().getItem(3)).Name);
        assertFalse(Texts().contains("Control panel Integra 64"));

        // the changed devices make back ask; Yes saves them
        document.findViewById(R.id.imageViewBack).performClick();
        // Back asks because devices changed; the positive button saves, and exactly one body-save
        // frame must reach the server.
        Press(Shown(), Dialog.BUTTON_POSITIVE);
        assertTrue(AppHost.RunUntil(10000, () -> server.getRecords(Consts.FrameType.ftDocumentBodySave).size() == 1));
        // The stored Device elements at index 2 and 3 are the edited GSM module and the removed
        // siren; prices come back as Java doubles, so tax 8 reads "8.0".
        Element gsm = (Element) server.getData().document(SRV).getElementsByTagName("Device").item(2);
        Element siren = (Element) server.getData().document(SRV).getElementsByTagName("Device").item(3);
        assertEquals("GSM module PLN 70.5 8.0", Field(gsm, "Name") + " " + Field(gsm, "SaleCurrency") + " " + Field(gsm, "SaleValue")
                + " " + Field(gsm, "SaleTax"));
        assertEquals("Siren with flasher 2 5", Field(siren, "Name") + " " + Field(siren, "Operation") + " " + Field(siren, "SubOperation"));
    }

    /**
     * Takes the first descendant with the tag.
     */
    static String Field(Element element, String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }

    @Test
    public void J23_costsAndTheirTotals() throws Exception {
        Document document = OpenDocument(OpenObject(server, "0001"), "SRV/0001");
        Tab(document, R.id.navigation_document_costs);
        // Before edits: one work cost of 1 h 30 min and one additional cost, with the totals the
        // server's data gives.
        assertTrue(Texts().containsAll(Arrays.asList("12.5", "180.00 PLN", "15.00 PLN", "213.75 PLN", "1 h 30 min", "Parking")));

        document.findViewById(R.id.floatingActionButtonWorkCost).performClick();
        AlertDialog work = Shown();
        Type(work.getWindow().getDecorView(), R.id.editTextDurationHour, "2");
        Type(work.getWindow().getDecorView(), R.id.editTextDurationMinute, "15");
        // Hours and minutes alone leave OK disabled; it is enabled only once a description is
        // typed.
        assertFalse(work.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        Type(work.getWindow().getDecorView(), R.id.editTextDescription, "Cabling");
        assertTrue(work.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        Select(work.getWindow().getDecorView(), R.id.spinnerServiceman, 3);
        Press(work, Dialog.BUTTON_POSITIVE);
        ListView workCosts = document.findViewById(R.id.listViewWorkCosts);
        new DocumentWorkCostAdapter(document, new ArrayList<>());
        // The existing work cost plus the new one.
        assertEquals(2, workCosts.getAdapter().getCount());
        workCosts.performItemClick(workCosts.getChildAt(0), 0, 0);
        Type(Shown().getWindow().getDecorView(), R.id.editTextDurationHour, "4");
        // Cancel discards the hour typed as 4; the next edit sets minutes to 0, so that entry ends
        // as "1 h 0 min", not 4 h.
        Press(Shown(), Dialog.BUTTON_NEGATIVE);
        workCosts.performItemClick(workCosts.getChildAt(0), 0, 0);
        work = Shown();
        Type(work.getWindow().getDecorView(), R.id.editTextDurationMinute, "0");
        Press(work, Dialog.BUTTON_POSITIVE);

        ListView addCosts = document.findViewById(R.id.listViewAddCosts);
        // The first additional cost is deleted with the neutral button, so "Parking" is gone
        // before "Cable" is added.
        addCosts.performItemClick(addCosts.getChildAt(0), 0, 0);
        Press(Shown(), Dialog.BUTTON_NEUTRAL);
        document.findViewById(R.id.floatingActionButtonAddCost).performClick();
        AlertDialog add = Shown();
        Type(add.getWindow().getDecorView(), R.id.editTextName, "Cable");
        Type(add.getWindow().getDecorView(), R.id.editTextNetPrice, "40");
        Press(add, Dialog.BUTTON_POSITIVE);
        addCosts.performItemClick(addCosts.getChildAt(0), 0, 0);
        Type(Shown().getWindow().getDecorView(), R.id.editTextNetPrice, "99");
        // Cancel keeps the price 40 rather than the 99 typed.
        Press(Shown(), Dialog.BUTTON_NEGATIVE);
        Type(document.getWindow().getDecorView(), R.id.editTextTotalKmValue, "20");
        AppHost.Run(300);
        // 1 h and 2 h 15 min at 120, 40 of additional costs, 20 km at 1.5
        assertTrue(Texts().containsAll(Arrays.asList("1 h 0 min", "2 h 15 min", "Adam Kowalski", "Cabling", "Cable",
                "390.00 PLN", "40.00 PLN", "460.00 PLN")));
        assertFalse(Texts().contains("Parking"));

        Save(document);
        // Totals and kilometres are stored as doubles, so 460 reads "460.0" and 20 reads "20.0".
        assertEquals("460.0", Stored(SRV, "TotalPrice"));
        assertEquals("20.0", Stored(SRV, "TravelKm"));
        assertEquals(2, server.getData().document(SRV).getElementsByTagName("WorkCost").getLength());
        // The added cost takes PLN as its currency.
        assertEquals("PLN", Field((Element) server.getData().document(SRV).getElementsByTagName("AddCost").item(0), "Currency"));
    }

    @Test
    public void J24_historyShowsTheEventsAndTheSavedChanges() throws Exception {
        Document document = OpenDocument(OpenObject(server, "0001"), "SRV/0001");
        Tab(document, R.id.navigation_document_history);
        // History lists the events stored with the document.
        assertTrue(Texts().containsAll(Arrays.asList("Document created", "Assigned to Jan Nowak", "Operator Ewa")));

        // nobody carries it out any more: the assigned document goes back to accepted
        Tab(document, R.id.navigation_document_general);
        // Position 0 leaves nobody carrying out the document, which sends an assigned document
        // back to Accepted.
        Select(document.getWindow().getDecorView(), R.id.spinnerCarriedOutBy, 0);
        assertTrue(Texts().contains("Accepted"));
        Save(document);
        Save(document);
        // After two saves in a row the server is expected to hold four DocEvent elements.
        assertEquals(4, server.getData().document(SRV).getElementsByTagName("DocEvent").getLength());
        document = Reopen(document, "SRV/0001");
        Tab(document, R.id.navigation_document_history);
        // Read fresh from the server, history shows the status change and the carried-out change,
        // the latter formatted with an empty new name and trimmed of the trailing blank, with the
        // author prefixed "mService:".
        assertTrue(Texts().containsAll(Arrays.asList("Document created", S(R.string.DocumentStatusChange, "Accepted"),
                S(R.string.CarriedOutByIsChanged, "Jan Nowak", "").trim(), "mService:Jan Nowak")));
    }

    @Test
    public void J25_saveUndoAndTheQuestionOnBack() throws Exception {
        Document document = OpenDocument(OpenObject(server, "0001"), "SRV/0001");
        Type(document.getWindow().getDecorView(), R.id.editTextDescription, "Wrong text");
        // Undo reloads the document from the server, so the typed text gives way to the stored
        // description.
        Side(document, R.string.document_undo);
        assertTrue(AppHost.RunUntil(10000, () -> Texts().contains("The detector in the hall gives false alarms.")));

        // back asks about a change; Cancel stays, Yes saves and leaves
        Type(document.getWindow().getDecorView(), R.id.editTextDescription2, "Detector cleaned.");
        document.findViewById(R.id.imageViewBack).performClick();
        AlertDialog question = Shown();
        assertTrue(Texts().contains(S(R.string.question_document_save)));
        // The neutral button cancels: the document stays on top and is not finishing.
        Press(question, Dialog.BUTTON_NEUTRAL);
        assertTrue(AppHost.Top() == document && !document.isFinishing());
        document.findViewById(R.id.imageViewBack).performClick();
        Press(Shown(), Dialog.BUTTON_POSITIVE);
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectDetail));
        // The positive button saves and leaves; one body-save frame reaches the server.
        assertTrue(AppHost.RunUntil(10000, () -> server.getRecords(Consts.FrameType.ftDocumentBodySave).size() == 1));
        assertEquals("Detector cleaned.", Stored(SRV, "RepairDescription"));

        // reopening shows it; a km change asks too, and No leaves without saving
        document = OpenDocument((ObjectDetail) AppHost.Top(), "SRV/0001");
        assertTrue(Texts().contains("Detector cleaned."));
        Tab(document, R.id.navigation_document_costs);
        Type(document.getWindow().getDecorView(), R.id.editTextTotalKmValue, "99");
        document.findViewById(R.id.imageViewBack).performClick();
        question = Shown();
        assertTrue(Texts().contains(S(R.string.question_document_save)));
        // The negative button leaves without saving; after a further second the server still holds
        // only one body-save record.
        Press(question, Dialog.BUTTON_NEGATIVE);
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectDetail));
        AppHost.Run(1000);
        assertEquals(1, server.getRecords(Consts.FrameType.ftDocumentBodySave).size());
    }

    /** The list in a window: the one that the name field drops down is a popup window of its own. */
    static ListView Find(View view) {
        // Depth-first search that returns the first ListView met, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = Find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The persons that the name field drops down when it is tapped. */
    static ListView Persons(EditText name) {
        // A down and an up at (10, 10) tap the name field. The drop-down is taken as the last
        // window in WindowManagerGlobal's list, not from AppHost.Windows.
        Touch(name, MotionEvent.ACTION_DOWN, 10, 10);
        Touch(name, MotionEvent.ACTION_UP, 10, 10);
        AppHost.Run(300);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return Find(windows.get(windows.size() - 1));
    }

    static SignatureActivity Signature(Document document) {
        ((Toolbar) document.findViewById(R.id.toolbarDocumentDetailMenu)).getMenu().performIdentifierAction(R.id.action_signature, 0);
        assertTrue(AppHost.RunUntil(5000, () -> AppHost.Top() instanceof SignatureActivity));
        AppHost.Run(300);
        return (SignatureActivity) AppHost.Top();
    }

    @Test
    public void J26_signatureWithTheSignersNameIsSaved() throws Exception {
        // a signer named before any signature is offered on the blank pad
        synchronized (server.getData()) {
            // Edited under the data's lock because the server's thread reads the same data while
            // answering. Appending the signer's name before any signature exists makes the blank
            // pad offer that name.
            Element stored = server.getData().document(SRV);
            stored.appendChild(stored.getOwnerDocument().createElement("SignaturePersonName")).setTextContent("Anna Zielinska");
        }
        Document document = OpenDocument(OpenObject(server, "0001"), "SRV/0001");
        SignatureActivity sign = Signature(document);
        assertEquals("Anna Zielinska", ((EditText) sign.findViewById(R.id.editSpinnerPersonName)).getText().toString());
        View pad = sign.findViewById(R.id.imageViewSignature);
        // One stroke of three touches draws something on the pad, so there is a signature to save.
        Touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        Touch(pad, MotionEvent.ACTION_MOVE, 100, 60);
        Touch(pad, MotionEvent.ACTION_UP, 200, 80);
        EditText name = sign.findViewById(R.id.editSpinnerPersonName);
        ListView persons = Persons(name);
        // Three persons are offered; row 1 replaces the offered name.
        assertEquals(3, persons.getAdapter().getCount());
        persons.performItemClick(persons.getChildAt(1), 1, 1);
        assertEquals("Marek Lis", name.getText().toString());
        sign.findViewById(R.id.buttonOK).performClick();
        assertTrue(AppHost.RunUntil(5000, () -> AppHost.Top() == document));
        Save(document);
        assertEquals("Marek Lis", Stored(SRV, "SignaturePersonName"));
        // a PNG picture, its longer side scaled to 800
        byte[] png = Base64.decode(Stored(SRV, "Signature"), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(800, Math.max(picture.getWidth(), picture.getHeight()));

        // the signature screen shows the saved one, with its signer chosen
        sign = Signature(Reopen(document, "SRV/0001"));
        // Reopened, the pad shows the saved picture, the name field holds the saved signer with
        // the cursor at its end, and the same three persons are offered.
        assertTrue(((ImageView) sign.findViewById(R.id.imageViewSignature)).getDrawable() != null);
        name = sign.findViewById(R.id.editSpinnerPersonName);
        assertEquals("Marek Lis", name.getText().toString());
        assertEquals(name.length(), name.getSelectionStart());
        assertEquals(3, Persons(name).getAdapter().getCount());
    }

    @Test
    public void aSubtypeServicemanAndReporterThatTheListsDoNotOfferAreKept() throws Exception {
        synchronized (server.getData()) {
            Element stored = server.getData().document(SRV);
            // Subtype, carried-out id and reporter are set to values that the app's lists do not
            // contain.
            stored.getElementsByTagName("DocumentSubtype").item(0).setTextContent("{5B000000-0000-0000-0000-000000000099}");
            stored.getElementsByTagName("CarriedOutById").item(0).setTextContent("{5E000000-0000-0000-0000-000000000099}");
            stored.getElementsByTagName("ReportedBy").item(0).setTextContent("Ewa Nowicka");
        }
        Save(OpenDocument(OpenObject(server, "0001"), "SRV/0001"));
        // A save without edits must write those values back unchanged, with status 3.
        assertEquals("{5B000000-0000-0000-0000-000000000099} {5E000000-0000-0000-0000-000000000099} Ewa Nowicka 3", Stored(SRV, "DocumentSubtype")
                + " " + Stored(SRV, "CarriedOutById") + " " + Stored(SRV, "ReportedBy") + " " + Stored(SRV, "Status"));
    }

    @Test
    public void maintenanceDocumentHasNoDevicesTabAndLeavesUnchangedAtOnce() throws Exception {
        Document document = OpenDocument(OpenObject(server, "0001"), "MNT/0002");
        BottomNavigationViewEx tabs = document.findViewById(R.id.navigation_bottom_document);
        // The maintenance document's bottom bar has four items and no devices tab.
        assertEquals(4, tabs.getMenu().size());
        assertTrue(tabs.getMenu().findItem(R.id.navigation_document_devices) == null);
        assertTrue(Texts().containsAll(Arrays.asList(S(R.string.description), S(R.string.maintenance_result), "Periodic inspection",
                "Quarterly inspection of the alarm system.")));
        assertEquals(View.GONE, document.findViewById(R.id.linearLayoutReportedBy).getVisibility());
        ViewPager pages = document.findViewById(R.id.viewPagerDocument);
        Tab(document, R.id.navigation_document_costs);
        // Without a devices page, costs is page 1 and history page 2.
        assertEquals(1, pages.getCurrentItem());
        assertTrue(Texts().contains("0.00 PLN"));
        Tab(document, R.id.navigation_document_history);
        assertEquals(2, pages.getCurrentItem());
        assertTrue(Texts().contains("Document created"));
        Tab(document, R.id.navigation_document_general);

        // only looking changes nothing: back leaves without a question
        document.findViewById(R.id.imageViewBack).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectDetail));
    }

    @Test
    public void installationDocumentSetsItsDatesAndAssigningMovesItToAssigned() throws Exception {
        Document document = OpenDocument(OpenObject(server, "0002"), "INS/0003");
        assertTrue(Texts().containsAll(Arrays.asList(S(R.string.demands), S(R.string.result), "New",
                "Four cameras: entrance, counter, safe room, back door.")));
        assertEquals(View.GONE, document.findViewById(R.id.linearLayoutReportedBy).getVisibility());
        document.findViewById(R.id.buttonBeginAfterSet).performClick();
        // Month 1 is February. Only the days are kept: the 10:30 picked is stored as midnight,
        // Time(2027, 1, 3, 0, 0).
        PickTime(2027, 1, 3, 10, 30);
        document.findViewById(R.id.buttonFinishBeforeSet).performClick();
        PickTime(2027, 1, 9, 10, 30);
        assertTrue(Texts().containsAll(Arrays.asList(DateFormat.getDateInstance().format(Time(2027, 1, 3, 0, 0) * 1000),
                DateFormat.getDateInstance().format(Time(2027, 1, 9, 0, 0) * 1000))));
        // Choosing a person to carry it out moves the new document to Assigned, stored as "3", and
        // sets CarriedOutFirstDT to a non-zero value.
        Select(document.getWindow().getDecorView(), R.id.spinnerCarriedOutBy, 2);
        assertTrue(Texts().containsAll(Arrays.asList("Jan Nowak", "Assigned")));

        Save(document);
        String id = "{D0C00000-0000-0000-0000-000000000003}";
        assertEquals(String.valueOf(Time(2027, 1, 3, 0, 0)), Stored(id, "BeginAfter"));
        assertEquals(String.valueOf(Time(2027, 1, 9, 0, 0)), Stored(id, "FinishBefore"));
        assertEquals("3", Stored(id, "Status"));
        assertFalse(Stored(id, "CarriedOutFirstDT").equals("0"));
    }

    @Test
    public void savingAndLoadingADocumentTheServerNoLongerHasAreReported() throws Exception {
        Document document = OpenDocument(OpenObject(server, "0001"), "SRV/0001");
        // someone else removes the document meanwhile
        synchronized (server.getData()) {
            Element stored = server.getData().document(SRV);
            // The document is removed from the server's data while it is open, so the save fails
            // with saved_failed and undo fails with error_while_loading_document.
            stored.getParentNode().removeChild(stored);
        }
        Type(document.getWindow().getDecorView(), R.id.editTextDescription, "Detector replaced.");
        Side(document, R.string.save_document);
        assertTrue(AppHost.RunUntil(10000, () -> S(R.string.saved_failed).equals(ShadowToast.getTextOfLatestToast())));
        Side(document, R.string.document_undo);
        assertTrue(AppHost.RunUntil(10000, () -> S(R.string.error_while_loading_document).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aDocumentThatFailsToLoadOffersUndoAndNoSignature() throws Exception {
        RecyclerView documents = OpenObject(server, "0001").findViewById(R.id.documentsListRecyclerView);
        View[] card = new View[1];
        assertTrue(AppHost.RunUntil(20000, () -> (card[0] = Card(documents, R.id.textViewDocumentName, "SRV/0001")) != null));
        synchronized (server.getData()) {
            Element stored = server.getData().document(SRV);
            // Removed after its card has appeared but before the tap, so the load itself fails.
            stored.getParentNode().removeChild(stored);
        }
        card[0].findViewById(R.id.linearLayoutDocument).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> S(R.string.error_while_loading_document).equals(ShadowToast.getTextOfLatestToast())));
        Document document = (Document) AppHost.Top();
        // Undo is still on the side menu (Side would throw otherwise), and the signature action
        // leaves the document on top.
        Side(document, R.string.document_undo);
        ((Toolbar) document.findViewById(R.id.toolbarDocumentDetailMenu)).getMenu().performIdentifierAction(R.id.action_signature, 0);
        AppHost.Run(300);
        assertTrue(AppHost.Top() == document);
    }
}
