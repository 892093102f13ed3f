/*
 * Robolectric tests that drive the object list screen against `server`, checking both what the
 * cards show and the frames the server recorded. Each test logs in through LoadedList and then
 * acts through the toolbar menu, dialogs, card buttons or the side drawer. Shown reads synonyms
 * from the adapter, Card scrolls one card into view, and Texts collects visible text recursively,
 * so assertions follow the running UI. Edits to the server's objects or registration attributes
 * are made before LoadedList so that the login sees them; J9 alone edits data mid-run, under the
 * data object's lock.
 */
package pl.norvevia.next.mservice;

import android.app.AlertDialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pl.norvevia.next.Adapter.ObjectListDetailCardViewAdapter;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.CitiesList;
import pl.norvevia.next.Communication.CurrencyData;
import pl.norvevia.next.Communication.DocumentSubtypeList;
import pl.norvevia.next.Communication.ObjectData;
import pl.norvevia.next.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The object list's jobs (J9-J14) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ObjectListTest extends StandInTest {

    /** Logs in and waits until the whole list has come (the refresh button is back). */
    private ObjectList LoadedList() throws Exception {
        ObjectList list = SessionTest.LogIn(server);
        // The RunUntil result is asserted, so a list whose refresh button has not shown within
        // 20000 stops the test here instead of letting later helpers read a half-loaded adapter.
        assertTrue(AppHost.RunUntil(20000, () -> list.findViewById(R.id.imageViewRefresh).isShown()));
        return list;
    }

    /** The stand-in's object with this synonym. */
    private Element StandInObject(String synonym) {
        // A linear scan over the server's object elements that returns the first match, or null
        // when no synonym matches, so callers that chain getAttribute need a synonym that exists.
        for (Element object : server.getData().objects())
            if (object.getAttribute("Synonym").equals(synonym))
                return object;
        return null;
    }

    /** Sets what the stand-in tells the console when it registers. */
    private void Registration(String name, String value) {
        ((Element) server.getData().objects().get(0).getOwnerDocument().getElementsByTagName("Registration").item(0)).setAttribute(name, value);
    }

    private Map<String, String> LastRecord(int frameType) {
        // Returns the fields of the newest record of one frame type; with no record of that type,
        // get(-1) throws IndexOutOfBoundsException.
        List<kronos.standin.KronosData.Record> records = server.getRecords(frameType);
        return records.get(records.size() - 1).fields;
    }

    /** The synonyms of the objects the list holds, in order. */
    private static List<String> Shown(ObjectList list) {
        ObjectListDetailCardViewAdapter adapter = (ObjectListDetailCardViewAdapter) ((RecyclerView) list.findViewById(R.id.objectsListRecyclerView)).getAdapter();
        List<String> synonyms = new ArrayList<>();
        // Positions whose item is null add nothing, so the result can be shorter than getItemCount
        // and holds only real objects, in adapter order.
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItem(i) != null)
                synonyms.add(adapter.getItem(i).synonym);
        return synonyms;
    }

    /** The card of the object, scrolled into view. */
    private static View Card(ObjectList list, String synonym) {
        RecyclerView recycler = list.findViewById(R.id.objectsListRecyclerView);
        // The RecyclerView creates child views only for laid-out positions, so the card is
        // scrolled to first; a synonym not in Shown gives index -1 and no card is found.
        recycler.scrollToPosition(Shown(list).indexOf(synonym));
        // Lets the scroll and layout run before the children are read; without it the new
        // position's card may not be attached yet.
        AppHost.Run(50);
        // Only attached children are searched and matched by their synonym text, so a null return
        // means no attached card carries that synonym.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView shown = recycler.getChildAt(i).findViewById(R.id.textViewSynonym);
            if (shown != null && shown.getText().toString().equals(synonym))
                return recycler.getChildAt(i);
        }
        return null;
    }

    /** The texts a person sees in the view. */
    private static List<String> Texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown needs the view and every ancestor to be visible, so hidden buttons and labels on
        // a card never enter the list.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        // Depth-first over children in order, so the texts keep layout order; DocumentCounts and
        // the drawer check depend on that order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.addAll(Texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static Menu ListMenu(ObjectList list) {
        return ((Toolbar) list.findViewById(R.id.toolbarObjectsListMenu)).getMenu();
    }

    private static AlertDialog LatestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The search dialog of the newer protocol: the text typed and Search tapped. */
    private static void SearchOnServer(ObjectList list, String text) {
        // On the newer protocol this action opens an AlertDialog whose custom area holds the text
        // field as its first child.
        ListMenu(list).performIdentifierAction(R.id.action_search_simple, 0);
        AlertDialog dialog = LatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A tap on the QR code button; the scanner reads the code (the camera can't be had). */
    private static void ScanQrCode(ObjectList list, String code) {
        ListMenu(list).performIdentifierAction(R.id.action_qrcode, 0);
        // The scanner activity must be on top before its result handler is called directly with a
        // QR_CODE Result built from the given text.
        assertTrue(AppHost.RunUntil(5000, () -> AppHost.Top() instanceof QRCodeActivity));
        ((QRCodeActivity) AppHost.Top()).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /** Opens a multi-selection spinner of the dialog, taps the given items and OK. */
    private static void Tick(AlertDialog dialog, int spinner, int... items) {
        // Clicking the multi-selection spinner opens its own AlertDialog, which becomes the latest
        // dialog and is distinct from the filter dialog.
        dialog.findViewById(spinner).performClick();
        AlertDialog choice = LatestDialog();
        // Gives the choice list time to lay out before its rows are clicked.
        AppHost.Run(100);
        // Each index serves as both position and row id; each click toggles that row's tick before
        // OK is pressed.
        for (int item : items)
            choice.getListView().performItemClick(null, item, item);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Sets the dialog's date and time pickers to the given hours from now; returns that time in seconds. */
    private static long PickTime(AlertDialog dialog, int hours) {
        Calendar at = Calendar.getInstance();
        // Adding hours can roll the day, month or year, which is why the date picker is set from
        // the same Calendar.
        at.add(Calendar.HOUR_OF_DAY, hours);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(at.get(Calendar.MINUTE));
        // The pickers hold whole minutes, so seconds are dropped: 1,000,059,999 ms / 60000 = 16667
        // minutes, times 60 = 1,000,020 seconds, the value the service frame is expected to carry.
        return at.getTimeInMillis() / 60000 * 60;
    }

    private static List<String> DocumentCounts(List<String> cardTexts) {
        // The card lists its five document counts right after the "Documents" label; with the
        // label at index 7, texts 8 through 12 are returned. A missing label gives -1 and the
        // first five texts instead.
        int at = cardTexts.indexOf("Documents");
        return cardTexts.subList(at + 1, at + 6);
    }

    @Test
    public void J9_theListComesInPagesWithItsDictionaries_andTheStatusRefreshUpdatesTheCards() throws Exception {
        ObjectList list = LoadedList();
        assertEquals(Arrays.asList("PLN", "EUR", "USD"), CurrencyData.toArrayList());
        assertEquals(6, CitiesList.getCitiesList().size());
        assertEquals(8, DocumentSubtypeList.documentSubtypeList.size());
        assertEquals(10, Shown(list).size());
        // A second adapter built on a separate RecyclerView must leave the list's own adapter and
        // its count of 10 untouched.
        RecyclerView other = new RecyclerView(list);
        other.setLayoutManager(new LinearLayoutManager(list));
        new ObjectListDetailCardViewAdapter(list, new ArrayList<>(), other);
        assertEquals(10, Shown(list).size());
        assertTrue(AppHost.VisibleTexts().containsAll(Arrays.asList("0001", "Bank Pekao branch", "Alarm and CCTV", "Keys at the porter")));
        List<String> bank = Texts(Card(list, "0001"));
        assertEquals(Arrays.asList("1", "1", "0", "0", "0"), DocumentCounts(bank));
        assertTrue(bank.containsAll(Arrays.asList("Turn alarm on", "Turn service mode on")));
        // A card whose alarm is off offers only the turn-on buttons and shows no status labels.
        assertFalse(bank.contains("Alarm") || bank.contains("Service mode"));
        List<String> jeweller = Texts(Card(list, "0002"));
        assertTrue(jeweller.containsAll(Arrays.asList("Alarm", "Turn alarm off")));
        assertEquals(Arrays.asList("0", "0", "1", "1", "0"), DocumentCounts(jeweller));
        // The expected text runs the object's ServiceTime attribute through the same UTC-to-local
        // conversion the card uses.
        String until = TimeFunctions.UTCTimeToLocalString(Long.parseLong(StandInObject("0003").getAttribute("ServiceTime")));
        assertTrue(Texts(Card(list, "0003")).containsAll(Arrays.asList("Service mode", "Edit service mode\n" + until)));

        RecyclerView recycler = list.findViewById(R.id.objectsListRecyclerView);
        // Scrolling past the end loads the next page: 10, then 20, then 22 once the last partial
        // page of 2 arrives.
        recycler.scrollBy(0, 1000000);
        assertTrue(AppHost.RunUntil(10000, () -> Shown(list).size() == 20));
        recycler.scrollBy(0, 1000000);
        assertTrue(AppHost.RunUntil(10000, () -> Shown(list).size() == 22));

        // The edit holds the monitor of the data object, so it cannot interleave with other code
        // that locks the same object.
        synchronized (server.getData()) {
            StandInObject("0020").setAttribute("IsAlarm", "1");
        }
        // The long wait allows for the periodic status refresh, which changes the card without a
        // new page load.
        assertTrue(AppHost.RunUntil(45000, () -> Texts(Card(list, "0020")).contains("Alarm")));

        // Cut-off XML makes the currency refresh report failure.
        assertFalse(CurrencyData.RefreshData("<Data><ListCurrency>"));
    }

    @Test
    public void J10_theServerSearchesByTextAndByQrCode_andTheSearchIsCleared() throws Exception {
        ObjectList list = LoadedList();
        Toolbar bar = list.findViewById(R.id.toolbarObjectsListMenu);
        assertFalse(ListMenu(list).findItem(R.id.action_search).isVisible());
        SearchOnServer(list, "pharm");
        assertTrue(AppHost.RunUntil(10000, () -> Shown(list).equals(Arrays.asList("0003", "0017"))));
        assertEquals("pharm", bar.getTitle());

        SearchOnServer(list, "");
        assertTrue(AppHost.RunUntil(10000, () -> ObjectData.size() == 22 && Shown(list).size() == 10));
        assertEquals("Objects list", bar.getTitle());

        ScanQrCode(list, "QR-DEV-0202");
        assertTrue(AppHost.RunUntil(10000, () -> Shown(list).equals(Collections.singletonList("0002"))));
    }

    @Test
    public void J10_anOlderServerLeavesTheSearchHere_andAQrCodeWithOneHitOpensTheObject() throws Exception {
        // Set before login, so the console registers with protocol version 1 and the list filters
        // locally through the SearchView instead of the dialog.
        Registration("CommunicationVersion", "1");
        ObjectList list = LoadedList();
        assertFalse(ListMenu(list).findItem(R.id.action_search_simple).isVisible());
        SearchView search = (SearchView) ListMenu(list).findItem(R.id.action_search).getActionView();
        // Local filtering matches "PHARM" to the same two objects the server finds for "pharm".
        search.setQuery("PHARM", false);
        assertEquals(Arrays.asList("0003", "0017"), Shown(list));
        search.setQuery("", false);
        assertEquals(10, Shown(list).size());
        // Calling the filter directly gives the same count of 2 objects to display.
        ObjectData.filterObjects("", "PHARM", false);
        assertEquals(2, ObjectData.objectsToDisplaySize());
        ObjectData.filterObjects("", "", true);

        ScanQrCode(list, "QR-DEV-0202");
        // A QR code that matches one object opens its detail screen, passing the object's Id as
        // the intent extra.
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectDetail));
        assertEquals(StandInObject("0002").getAttribute("Id"), AppHost.Top().getIntent().getSerializableExtra("pl.norvevia.next.ObjectList"));
        AppHost.Top().finish();
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() == list));
        // After the detail screen closes, the list is left filtered to the scanned object.
        assertEquals(Collections.singletonList("0002"), Shown(list));

        // Another tap on the QR action while a QR result is shown brings back the first page of 10
        // at once, checked without waiting.
        ListMenu(list).performIdentifierAction(R.id.action_qrcode, 0);
        assertEquals(10, Shown(list).size());
    }

    @Test
    public void J11_theFilterDialogFiltersTheList_andKeepsTheChoice() throws Exception {
        ObjectList list = LoadedList();
        ListMenu(list).performIdentifierAction(R.id.action_filter, 0);
        AlertDialog filter = LatestDialog();
        ((Spinner) filter.findViewById(R.id.spinnerObjectFilter)).setSelection(Consts.ObjectFilter.ObjectOnlyWithDocument.ordinal());
        Tick(filter, R.id.multiSpinnerDocumentType, 1, 2, 3);
        Tick(filter, R.id.multiSpinnerDocumentStatus, 1, 2, 3);
        filter.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.Run(200);
        assertEquals(Collections.singletonList("0003"), Shown(list));

        // Reopening the dialog shows the kept choice as summary texts.
        ListMenu(list).performIdentifierAction(R.id.action_filter, 0);
        AppHost.Run(200);
        assertTrue(AppHost.VisibleTexts().containsAll(Arrays.asList("Only objects with documents", "Service, Uninstallation", "New")));
    }

    @Test
    public void J12_alarmOnAndOffFromACard() throws Exception {
        ObjectList list = LoadedList();
        Card(list, "0001").findViewById(R.id.buttonAlarmMenu).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Texts(Card(list, "0001")).containsAll(Arrays.asList("Alarm", "Turn alarm off"))));
        assertEquals("true", LastRecord(Consts.FrameType.ftSetAlarmOnObject).get("SetAlarm"));

        Card(list, "0001").findViewById(R.id.buttonAlarmMenu).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Texts(Card(list, "0001")).contains("Turn alarm on")));
        assertFalse(Texts(Card(list, "0001")).contains("Alarm"));
        assertEquals("false", LastRecord(Consts.FrameType.ftSetAlarmOnObject).get("SetAlarm"));
    }

    @Test
    public void J13_serviceModeOnWithATime_itsTimeEdited_andOff() throws Exception {
        ObjectList list = LoadedList();
        Card(list, "0001").findViewById(R.id.buttonServiceMenu).performClick();
        // The service dialog is recognised by its reported-by field; the progress bar must hide
        // before typing, so the entry is not overwritten by loading.
        assertTrue(AppHost.RunUntil(5000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.editSpinnerReportedBy) != null));
        AlertDialog dialog = LatestDialog();
        assertTrue(AppHost.RunUntil(10000, () -> !dialog.findViewById(R.id.progressBarrReportedBy).isShown()));
        ((EditText) dialog.findViewById(R.id.editSpinnerReportedBy)).setText("Anna Zielinska");
        long until = PickTime(dialog, 3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Texts(Card(list, "0001")).containsAll(
                Arrays.asList("Service mode", "Edit service mode\n" + TimeFunctions.UTCTimeToLocalString(until)))));
        Map<String, String> on = LastRecord(Consts.FrameType.ftSetServiceOnObject);
        // The frame carries the minute-rounded seconds from PickTime as Time, along with the
        // person typed in.
        assertEquals(Arrays.asList("true", String.valueOf(until), "Anna Zielinska"), Arrays.asList(on.get("SetService"), on.get("Time"), on.get("ReportedBy")));

        Card(list, "0001").findViewById(R.id.buttonServiceMenu).performClick();
        // A second tap on a card already in service mode opens a new dialog for editing the time.
        assertTrue(AppHost.RunUntil(5000, () -> LatestDialog() != dialog));
        AlertDialog edit = LatestDialog();
        // Characters 11 to 12 of the local string are compared with the picker's hour, checking
        // that the edit dialog starts at the stored time.
        assertEquals(TimeFunctions.UTCTimeToLocalString(until).substring(11, 13), String.format("%02d", ((TimePicker) edit.findViewById(R.id.timePicker)).getHour()));
        long later = PickTime(edit, 5);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Texts(Card(list, "0001")).contains("Edit service mode\n" + TimeFunctions.UTCTimeToLocalString(later))));
        assertEquals(String.valueOf(later), LastRecord(Consts.FrameType.ftSetServiceOnObject).get("Time"));

        // A separate button turns service mode off, sending SetService "false".
        Card(list, "0001").findViewById(R.id.buttonServiceMenu2).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Texts(Card(list, "0001")).contains("Turn service mode on")));
        assertFalse(Texts(Card(list, "0001")).contains("Service mode"));
        assertEquals("false", LastRecord(Consts.FrameType.ftSetServiceOnObject).get("SetService"));
    }

    @Test
    public void J14_servicemanWorkBeginsAndEndsFromTheSideMenu() throws Exception {
        ObjectList list = LoadedList();
        DrawerLayout drawer = list.findViewById(R.id.drawer_layout_object_list);
        ListView menu = list.findViewById(R.id.listViewLeftItemsObject);
        String[] events = {"Start of serviceman work", "End of serviceman work"};
        for (int i = 0; i < 2; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            AppHost.Run(500);
            assertEquals(Collections.singletonList(events[i]), Texts(menu));
            menu.performItemClick(menu.getChildAt(0), 0, 0);
            // A lambda can capture only effectively final locals, so the changing i is copied
            // first.
            int count = i + 1;
            assertTrue(AppHost.RunUntil(10000, () -> server.getRecords(Consts.FrameType.ftAddObjectEvent).size() == count));
            Map<String, String> event = LastRecord(Consts.FrameType.ftAddObjectEvent);
            assertEquals(Arrays.asList(String.valueOf(92 + i), events[i], "{0B000000-0000-0000-0000-000000000101}", "mService:Jan Nowak", "serwis"),
                    Arrays.asList(event.get("EventType"), event.get("Description"), event.get("IdObject"), event.get("Author"), event.get("AuthorId")));
        }
        drawer.openDrawer(GravityCompat.START, false);
        AppHost.Run(500);
        assertEquals(Collections.singletonList(events[0]), Texts(menu));
    }

    @Test
    public void aCardOffersOnlyWhatTheServicemansRightsAllow() throws Exception {
        StandInObject("0004").setAttribute("RightsServiceman", String.valueOf(Consts.Rights.ChangeAlarmState.getValue()));
        StandInObject("0005").setAttribute("RightsServiceman", "0");
        ObjectList list = LoadedList();
        List<String> school = Texts(Card(list, "0004"));
        assertTrue(school.contains("Turn alarm on"));
        assertFalse(school.contains("Turn service mode on") || school.contains("Edit object") || school.contains("Open"));
        View station = Card(list, "0005");
        assertFalse(Texts(station).contains("Turn alarm on"));
        station.findViewById(R.id.llObject).performClick();
        AppHost.Run(1000);
        assertSame(list, AppHost.Top());
    }

    @Test
    public void aListOfMoreThanAHundredObjectsIsCut_andThePersonIsTold() throws Exception {
        Element school = StandInObject("0004");
        for (int i = 0; i < 110; i++) {
            Element copy = (Element) school.cloneNode(false);
            copy.setAttribute("Id", String.format("{0B000000-0000-0000-0000-%012d}", 1000 + i));
            copy.setAttribute("Synonym", "C" + i);
            school.getParentNode().appendChild(copy);
        }
        ObjectList list = LoadedList();
        // Of the 132 objects, the list keeps 100.
        assertEquals(100, ObjectData.size());
        RecyclerView recycler = list.findViewById(R.id.objectsListRecyclerView);
        String told = list.getString(R.string.maxAccountInfo);
        // Scrolls page by page, up to 12 times with 1500 between, until the notice that the list
        // was cut appears at the end.
        for (int i = 0; i < 12 && !AppHost.VisibleTexts().contains(told); i++) {
            recycler.scrollBy(0, 1000000);
            AppHost.Run(1500);
        }
        assertTrue(AppHost.VisibleTexts().contains(told));
    }

    @Test
    public void aServerThatFiltersByDocumentsListsOnlyObjectsWithTheUsersDocuments() throws Exception {
        // Both registration attributes are set before login, so the list holds only objects with
        // documents assigned to the current user, here 0001.
        Registration("IncludeDocumentsFilter", "1");
        Registration("DocumentStatusFilter", String.valueOf(Consts.DocumentStatusFilter.AssignedToCurrentUser.ordinal()));
        ObjectList list = LoadedList();
        assertEquals(Collections.singletonList("0001"), Shown(list));
    }
}
