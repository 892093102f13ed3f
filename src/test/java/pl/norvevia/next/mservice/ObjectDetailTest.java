/*
 * Robolectric tests drive the object detail screen end to end: each test logs in against a
 * KronosServer, opens the first object card through Open, then taps tabs, side-menu entries, cards
 * and dialog buttons and checks what the views show and what the server recorded or still holds in
 * its XML data. Static helpers read the UI back as plain strings: Texts walks a view tree, Page
 * finds a tab's fragment by its pager tag, Card picks the list child that shows a text, and Rows
 * and SideMenuCaptions read adapter items. Replies arrive after the tap, so most checks poll with
 * AppHost.RunUntil instead of asserting at once.
 */
package pl.norvevia.next.mservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kronos.standin.KronosServer;
import pl.norvevia.next.Adapter.DocumentListCardViewAdapter;
import pl.norvevia.next.Adapter.NoticeListCardViewAdapter;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Communication.NoticeList;
import pl.norvevia.next.Communication.SignalAndEventList;
import pl.norvevia.next.DocumentClass.DocumentHeaderData;
import pl.norvevia.next.KronosData.MenuLeftItem;
import pl.norvevia.next.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The object detail's jobs (J15-J20), from the object list's card, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectDetailTest extends StandInTest {

    /**
     * Id of the object behind the first card; tests use it to reach that object's element in the
     * server data and to match the ids the app sends.
     */
    private static final String BANK = "{0B000000-0000-0000-0000-000000000001}";

    /** Logs in and taps the first card of the object list (0001, the bank). */
    static ObjectDetail Open(KronosServer server) throws Exception {
        // Login returns the object list screen; its cards are bound only after the server answers,
        // so the wait below must come before any child is read.
        ObjectList list = SessionTest.LogIn(server);
        RecyclerView cards = list.findViewById(R.id.objectsListRecyclerView);
        // RunUntil keeps running the app until the condition holds or the limit of 10000 passes,
        // and returns whether it held; asserting on it turns a timeout into a test failure.
        assertTrue(AppHost.RunUntil(10000, () -> cards.getChildCount() > 0));
        cards.getChildAt(0).findViewById(R.id.llObject).performClick();
        // The click starts ObjectDetail, and it is only on top of AppHost's stack once the app has
        // run.
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectDetail));
        ObjectDetail detail = (ObjectDetail) AppHost.Top();
        // Page 0 is the documents tab; seeing the document number SRV/0001 means the document list
        // has arrived, so callers may read cards at once. Page returns null before the fragment
        // exists, and Texts(null) is empty, so the poll simply waits.
        assertTrue(AppHost.RunUntil(10000, () -> Texts(Page(detail, 0)).contains("SRV/0001")));
        return detail;
    }

    /**
     * Robolectric remembers the latest dialog even after it is dismissed, so the isShowing check
     * gives null for a closed one instead of a stale dialog.
     */
    static Dialog ShownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts shown in a view and the views in it. */
    static List<String> Texts(View view) {
        // Collects texts depth first, parent before children, in child order; a hidden or gone
        // view drops its whole subtree, and empty TextViews add nothing.
        List<String> texts = new ArrayList<>();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            // The instanceof test sits in the loop condition, so a leaf view ends the loop before
            // getChildCount is called on it.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(Texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The view of the tab page at the given place (ObjectDetail.ObjectDetailItem). */
    static View Page(ObjectDetail detail, int position) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:" plus pager id plus item
        // id, and here the item id is taken to be the position; a page not yet created gives null.
        android.support.v4.app.Fragment page = detail.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPagerObjectDetail + ":" + position);
        return page == null ? null : page.getView();
    }

    /** The card (or row) of a list that shows the text. */
    static View Card(ViewGroup list, String text) {
        // Only children the list has laid out are searched, so a card scrolled out of a
        // RecyclerView is not found; the tests scroll to it first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads captions from the adapter items rather than from views, so entries off screen are
     * still listed.
     */
    static List<String> SideMenuCaptions(ObjectDetail detail) {
        ListView menu = detail.findViewById(R.id.listViewLeftItemsObject);
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            captions.add(((MenuLeftItem) menu.getItemAtPosition(i)).Name);
        }
        return captions;
    }

    /** Opens the side menu and taps its entry whose caption starts so. */
    static void SideMenu(ObjectDetail detail, String caption) {
        ((DrawerLayout) detail.findViewById(R.id.drawer_layout_object)).openDrawer(Gravity.START);
        // Lets the drawer open and the list lay out; performItemClick below needs the child view
        // at the entry's index.
        AppHost.Run(300);
        ListView menu = detail.findViewById(R.id.listViewLeftItemsObject);
        List<String> captions = SideMenuCaptions(detail);
        // The first caption that starts with the given prefix wins, so "Turn alarm on" matches
        // whether or not a longer caption follows; getChildAt(i) equals position i only while the
        // menu shows its entries from the top.
        for (int i = 0; i < captions.size(); i++) {
            if (captions.get(i).startsWith(caption)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                // Gives the click time to take effect before the caller checks the result.
                AppHost.Run(300);
                return;
            }
        }
        // A missing entry fails the test here instead of letting a later wait time out.
        throw new AssertionError("no side menu entry " + caption);
    }

    /** The descriptions of the signals and events that the list holds, top first. */
    static List<String> Rows(ListView list) {
        // Reads the adapter's items, not the rows on screen, so every loaded signal counts; a list
        // without an adapter yields an empty list.
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((SignalAndEventList.SignalAndEvent) list.getAdapter().getItem(i)).description);
        }
        return rows;
    }

    /**
     * Runs the toolbar's refresh item as if it were tapped, without opening any menu.
     */
    static void Refresh(ObjectDetail detail) {
        ((Toolbar) detail.findViewById(R.id.toolbarObjectDetailMenu)).getMenu().performIdentifierAction(R.id.refreshObjectDetail, 0);
    }

    static int DrawableId(ImageView image) {
        // Robolectric's shadow keeps the resource id a drawable was inflated from, which lets
        // tests compare an ImageView's icon with R.drawable ids; no drawable gives 0.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void J15_theObjectsData_itsTabs_refresh_andItsSideMenu() throws Exception {
        ObjectDetail detail = Open(server);
        Toolbar toolbar = detail.findViewById(R.id.toolbarObjectDetailMenu);
        assertEquals("Documents", toolbar.getTitle().toString());
        assertEquals("0001 Bank Pekao branch", ((TextView) detail.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Krakow, Rynek Glowny 31", ((TextView) detail.findViewById(R.id.textViewSubtitle)).getText().toString());
        Toolbar side = detail.findViewById(R.id.toolbarLeftMenu);
        assertTrue(AppHost.RunUntil(10000, () -> "0001 Bank Pekao branch".equals(side.getTitle().toString())));

        // the bottom navigation, and a swipe back
        ViewPager pager = detail.findViewById(R.id.viewPagerObjectDetail);
        // The four bottom items in order; page 0 is the documents page, so item i opens page i +
        // 1, as the assertion below checks.
        int[] items = {R.id.navigation_persons, R.id.navigation_signals_and_events, R.id.navigation_signal_groups, R.id.navigation_notices};
        String[] titles = {"Persons", "Signals and events", "Signal groups", "Notices"};
        for (int i = 0; i < items.length; i++) {
            detail.findViewById(items[i]).performClick();
            AppHost.Run(300);
            assertEquals(i + 1, pager.getCurrentItem());
            assertEquals(titles[i], toolbar.getTitle().toString());
        }
        // After the loop the pager shows page 4; a fake drag by three quarters of the width to the
        // right passes the halfway point, so it settles on page 3, and the title and the bottom
        // selection must follow the swipe.
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 3 / 4);
        pager.endFakeDrag();
        AppHost.Run(1000);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Signal groups", toolbar.getTitle().toString());
        assertEquals(R.id.navigation_signal_groups, ((BottomNavigationView) detail.findViewById(R.id.navigation_bottom_documents_list)).getSelectedItemId());

        // refresh asks the server again for the current tab
        detail.findViewById(R.id.navigation_persons).performClick();
        // Waits for page 1 to show the persons loaded from the server before the data is changed
        // underneath.
        assertTrue(AppHost.RunUntil(10000, () -> Texts(Page(detail, 1)).contains("Marek Lis")));
        // The server data is edited while holding its monitor, the same lock used where a document
        // is removed later, so the edit cannot interleave with other code that locks it.
        synchronized (server.getData()) {
            ((Element) server.getData().object(BANK).getElementsByTagName("Person").item(1)).setAttribute("Name", "Marek Lisowski");
        }
        Refresh(detail);
        assertTrue(AppHost.RunUntil(10000, () -> Texts(Page(detail, 1)).contains("Marek Lisowski")));

        // the side menu
        SideMenu(detail, "Map");
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectMapActivity));
        // The map screen must be opened for this object, so the intent carries BANK under
        // ObjectMapActivity.Key.
        assertEquals(BANK, AppHost.Top().getIntent().getSerializableExtra(ObjectMapActivity.Key));
        AppHost.Top().finish();
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() == detail));
        SideMenu(detail, "Edit object");
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectEditionActivity));
        AppHost.Top().finish();
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() == detail));

        SideMenu(detail, "Turn alarm on");
        assertTrue(AppHost.RunUntil(10000, () -> detail.findViewById(R.id.imageViewAlarmStatus).getVisibility() == View.VISIBLE));
        // The first alarm record the server got must carry SetAlarm "true"; the menu caption then
        // turns into its opposite.
        assertEquals("true", server.getRecords(Consts.FrameType.ftSetAlarmOnObject).get(0).fields.get("SetAlarm"));
        assertTrue(SideMenuCaptions(detail).contains("Turn alarm off"));

        SideMenu(detail, "Turn service mode on");
        assertTrue(AppHost.RunUntil(10000, () -> ShownDialog() instanceof AlertDialog));
        AlertDialog service = (AlertDialog) ShownDialog();
        DatePicker date = service.findViewById(R.id.datePicker);
        // Moves the picker a year ahead to day 1, so the chosen end of service mode lies in the
        // future whatever today is.
        date.updateDate(date.getYear() + 1, date.getMonth(), 1);
        service.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> detail.findViewById(R.id.imageViewServiceStatus).getVisibility() == View.VISIBLE));
        assertTrue(SideMenuCaptions(detail).contains("End service mode"));

        // Each caption is tapped once through SideMenu, which reopens the drawer every time.
        for (String event : new String[] {"On its way", "At place", "Start of work on the object", "End of work on the object"}) {
            SideMenu(detail, event);
        }
        // Four taps must give exactly four event records; an extra or lost send changes the count.
        assertTrue(AppHost.RunUntil(10000, () -> server.getRecords(Consts.FrameType.ftAddObjectEvent).size() == 4));
        List<String> types = new ArrayList<>();
        for (kronos.standin.KronosData.Record record : server.getRecords(Consts.FrameType.ftAddObjectEvent)) {
            assertEquals(BANK, record.fields.get("IdObject"));
            types.add(record.fields.get("EventType"));
        }
        // The event types must arrive in the order of the taps, each tied to BANK by IdObject.
        assertEquals(Arrays.asList("74", "75", "71", "72"), types);
    }

    @Test
    public void J16_theDocuments_addOne_deleteOne_andOpenOne() throws Exception {
        ObjectDetail detail = Open(server);
        RecyclerView cards = detail.findViewById(R.id.documentsListRecyclerView);
        // Card returns the whole card, so its texts include the document type and status shown
        // beside the number.
        List<String> service = Texts(Card(cards, "SRV/0001"));
        assertTrue(service.containsAll(Arrays.asList("Service", "Assigned")));
        assertFalse(service.contains("Execution time exceeded"));
        // its finish-before time is past
        assertTrue(Texts(Card(cards, "MNT/0002")).containsAll(Arrays.asList("Maintenance", "Accepted", "Execution time exceeded")));
        int documents = cards.getAdapter().getItemCount();
        // A second adapter built over an empty list must leave the count of the adapter already
        // shown unchanged.
        new DocumentListCardViewAdapter(detail, new ArrayList<>(), false);
        assertEquals(documents, cards.getAdapter().getItemCount());

        detail.findViewById(R.id.floatingActionButtonAddDocument).performClick();
        Dialog add = ShownDialog();
        ((Spinner) add.findViewById(R.id.spinner1)).setSelection(1);
        ((EditText) add.findViewById(R.id.editTextDescription)).setText("Detector check");
        AppHost.Run(300);
        // The assign-to-me box must be checked by default, which gives the new document the status
        // "Assigned".
        assertTrue(((CheckBox) add.findViewById(R.id.checkBoxAssignToMe)).isChecked());
        add.findViewById(R.id.buttonOK).performClick();
        // The server numbers the new document 0006, after the documents already present.
        assertTrue(AppHost.RunUntil(10000, () -> Card(cards, "MNT/0006") != null));
        assertTrue(Texts(Card(cards, "MNT/0006")).containsAll(Arrays.asList("Maintenance", "Assigned")));
        Element added = null;
        // The loop leaves added on the last Document child of the object, which the test takes to
        // be the one just created.
        for (Element document : ChildElements(server.getData().object(BANK), "Document")) {
            added = document;
        }
        assertEquals("Detector check", Text(added, "Description"));
        // With assign-to-me checked, the created element must carry this carrier id.
        assertEquals("{5E000000-0000-0000-0000-000000000001}", Text(added, "CarriedOutById"));

        Card(cards, "MNT/0006").findViewById(R.id.imageButtonRemoveDocument).performClick();
        AlertDialog question = (AlertDialog) ShownDialog();
        // The question's text lies in the dialog's window, so Texts reads from its decor view.
        assertTrue(Texts(question.getWindow().getDecorView()).contains("Do you want to remove this document?"));
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Card(cards, "MNT/0006") == null));
        assertEquals("The document has been removed", ShadowToast.getTextOfLatestToast());
        // The document element must be gone from the server data, not only from the list.
        assertNull(server.getData().document(Text(added, "Id")));

        Card(cards, "SRV/0001").findViewById(R.id.linearLayoutDocument).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof Document));
        // Tapping a card's body opens Document with the card's header data, whose DocumentName
        // must match the card tapped.
        assertEquals("SRV/0001", ((DocumentHeaderData) AppHost.Top().getIntent().getSerializableExtra(Document.Key)).DocumentName);
    }

    @Test
    public void J17_thePersons_andACallToAContact() throws Exception {
        ObjectDetail detail = Open(server);
        detail.findViewById(R.id.navigation_persons).performClick();
        ListView persons = Page(detail, 1).findViewById(android.R.id.list);
        // Page 1's list must show exactly these three names in this order; equals also fails on an
        // extra row.
        assertTrue(AppHost.RunUntil(10000, () -> Texts(persons).equals(Arrays.asList("Anna Zielinska", "Marek Lis", "Tomasz Wrobel"))));
        persons.performItemClick(persons.getChildAt(0), 0, 0);
        AppHost.Run(500);
        ListView contacts = ShownDialog().findViewById(R.id.listViewPersonContactList);
        assertEquals(Arrays.asList("+48600100200", "+48124220011"), Texts(contacts));
        // The second contact is tapped, so the dial intent must carry the second number.
        contacts.performItemClick(contacts.getChildAt(1), 1, 1);
        // AppHost.Outside gathers intents aimed outside the app; waiting for it to fill shows the
        // call left the app.
        assertTrue(AppHost.RunUntil(5000, () -> !AppHost.Outside.isEmpty()));
        Intent call = AppHost.Outside.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+48124220011", call.getData().toString());
    }

    @Test
    public void J18_signalsAndEvents_ofTheLastHour_theDay_theWeek_andAPeriod() throws Exception {
        ObjectDetail detail = Open(server);
        detail.findViewById(R.id.navigation_signals_and_events).performClick();
        View page = Page(detail, 2);
        ListView list = page.findViewById(android.R.id.list);
        // The default view is the last hour: three recent entries show, an older one does not.
        assertTrue(AppHost.RunUntil(10000, () -> Rows(list).containsAll(Arrays.asList("Zone 3 violation - hall", "Serviceman at place", "Arming - user 2"))));
        assertFalse(Rows(list).contains("Disarming - user 1"));

        // the last hour refreshes by itself: an event that comes in shows without a tap
        SideMenu(detail, "On its way");
        ((DrawerLayout) detail.findViewById(R.id.drawer_layout_object)).closeDrawers();
        // Nothing is tapped after the menu event, so only the list's own refresh can bring the new
        // row in; the limit is longer than elsewhere for that reason.
        assertTrue(AppHost.RunUntil(40000, () -> Rows(list).contains("Serviceman departed to the object")));

        page.findViewById(R.id.buttonDay).performClick();
        Calendar today = Calendar.getInstance();
        // Builds the zero-padded year/month/day string the period label uses, from the same clock
        // as the app.
        String day = String.format("%1$tY/%1$tm/%1$td", today);
        assertTrue(AppHost.RunUntil(10000, () -> Texts(page).contains("Period: " + day + " 00:00 - " + day + " 23:59")));
        // The day view keeps the fresh event but drops an entry older than today.
        assertTrue(AppHost.RunUntil(10000, () -> Rows(list).contains("Serviceman departed to the object") && !Rows(list).contains("Test transmission")));

        page.findViewById(R.id.buttonWeek).performClick();
        // The week view brings the older entry back, but one older than a week stays out.
        assertTrue(AppHost.RunUntil(10000, () -> Rows(list).contains("Test transmission")));
        assertFalse(Rows(list).contains("Low battery"));

        page.findViewById(R.id.buttonAny).performClick();
        Dialog period = ShownDialog();
        Calendar from = Calendar.getInstance();
        // The period starts 14 days back; the end picker is left as it opens, which the label
        // below shows to be today, ending at 23:59.
        from.add(Calendar.DATE, -14);
        ((DatePicker) period.findViewById(R.id.datePickerPeriodFrom)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        period.findViewById(R.id.buttonOK).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Rows(list).contains("Low battery")));
        // The period label must show both chosen ends with the fixed times 00:00 and 23:59.
        assertTrue(Texts(page).contains("Period: " + String.format("%1$tY/%1$tm/%1$td", from) + " 00:00 - " + day + " 23:59"));

        // a signal, then an event: their info dialogs
        int signal = -1, event = -1;
        // Looks up positions in the static list the page shows; each variable keeps the last
        // matching index, or -1 if none matches.
        for (int i = 0; i < SignalAndEventList.getList().size(); i++) {
            String description = SignalAndEventList.getList().get(i).description;
            signal = description.equals("Zone 3 violation - hall") ? i : signal;
            event = description.equals("Customer reports false alarms in the hall") ? i : event;
        }
        // A null view is enough; the list's listener acts on the position.
        list.performItemClick(null, signal, signal);
        // The signal's info dialog lists its number, panel, description, a flag and its kind as
        // separate texts.
        assertTrue(Texts(ShownDialog().getWindow().getDecorView()).containsAll(Arrays.asList("3", "Integra 64", "Zone 3 violation - hall", "true", "Burglary")));
        ShownDialog().findViewById(R.id.buttonCloseEventInfo).performClick();
        list.performItemClick(null, event, event);
        assertTrue(Texts(ShownDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Operator Ewa", "Customer reports false alarms in the hall", "0", "true")));
    }

    @Test
    public void J19_signalGroups_drawnByTheirType_andACommandWithItsResult() throws Exception {
        ObjectDetail detail = Open(server);
        detail.findViewById(R.id.navigation_signal_groups).performClick();
        RecyclerView groups = Page(detail, 3).findViewById(R.id.recyclerViewSignalGroups);
        // All 13 groups must be loaded before any card is read; Card sees only laid out cards,
        // hence the scrolls below.
        assertTrue(AppHost.RunUntil(15000, () -> groups.getAdapter().getItemCount() == 13));
        View door = Card(groups, "Entrance door");
        assertTrue(Texts(door).contains("State: Closed"));
        // A closed door is drawn on opaque green and the violated burglary zone on opaque red,
        // read as ColorDrawable backgrounds.
        assertEquals(0xFF00FF00, ((ColorDrawable) door.findViewById(R.id.frameLayoutSignalGroup).getBackground()).getColor());
        assertEquals(0xFFFF0000, ((ColorDrawable) Card(groups, "Burglary zone hall").findViewById(R.id.frameLayoutSignalGroup).getBackground()).getColor());
        groups.scrollToPosition(5);
        AppHost.Run(500);
        View thermometer = Card(groups, "Server room");
        assertTrue(Texts(thermometer).contains("Temperature: 22.5"));
        // The thermometer card's status image is a bitmap, not a color.
        assertTrue(((ImageView) thermometer.findViewById(R.id.imageViewStatus)).getDrawable() instanceof BitmapDrawable);
        groups.scrollToPosition(6);
        AppHost.Run(500);
        // The value is formatted in the default locale so the expected text uses the same decimal
        // separator as the card.
        assertTrue(Texts(Card(groups, "Energy meter")).containsAll(Arrays.asList(String.format("%.2f", 1532.75f), "kWh: 1532.75")));

        groups.scrollToPosition(3);
        AppHost.Run(500);
        View partition = Card(groups, "Partition 1");
        assertTrue(Texts(partition).contains("State: Armed"));
        partition.findViewById(R.id.switchCompatOnOff).performClick();
        // The toast appears at once on the switch tap, before any reply from the server.
        assertEquals("Sending command…", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.RunUntil(10000, () -> !server.getRecords(Consts.FrameType.ftObjectDeviceControlSet).isEmpty()));
        assertEquals("{CD000000-0000-0000-0000-000000000001}", server.getRecords(Consts.FrameType.ftObjectDeviceControlSet).get(0).fields.get("IdCommand"));
        // The state text changes only after the command's result comes back; the armed partition
        // must end disarmed.
        assertTrue(AppHost.RunUntil(15000, () -> Texts(Card(groups, "Partition 1")).contains("State: Disarmed")));
        ImageView result = Card(groups, "Partition 1").findViewById(R.id.imageViewCommandStatus);
        assertEquals(View.VISIBLE, result.getVisibility());
        // A command the device carried out ends with the c2 icon; compare the Heating command
        // below, which ends with c1.
        assertEquals(R.drawable.c2, DrawableId(result));

        // back from another screen, the cards keep their spacing
        SideMenu(detail, "Map");
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectMapActivity));
        AppHost.Top().finish();
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() == detail));
        // Coming back must not add a second item decoration to either list; a duplicate would
        // double the spacing between cards.
        assertEquals(1, groups.getItemDecorationCount());
        assertEquals(1, ((RecyclerView) Page(detail, 4).findViewById(R.id.recyclerViewNotices)).getItemDecorationCount());
    }

    @Test
    public void J20_notices_addEditAndRemove() throws Exception {
        ObjectDetail detail = Open(server);
        detail.findViewById(R.id.navigation_notices).performClick();
        RecyclerView notices = Page(detail, 4).findViewById(R.id.recyclerViewNotices);
        assertTrue(AppHost.RunUntil(10000, () -> Card(notices, "Renovation on the first floor: detectors covered.") != null));
        assertTrue(Texts(Card(notices, "Service code of the control panel: ask the manager.")).contains("mService:Jan Nowak"));
        int shown = notices.getAdapter().getItemCount();
        // As with the documents, a new adapter over an empty list must not change what the shown
        // one counts.
        new NoticeListCardViewAdapter(detail.getSupportFragmentManager(), detail, new ArrayList<>(), BANK);
        assertEquals(shown, notices.getAdapter().getItemCount());

        // a temporary one, until a chosen day
        Page(detail, 4).findViewById(R.id.floatingActionButtonAddNotice).performClick();
        Dialog notice = ShownDialog();
        // The end-date row stays gone until the temporary kind is chosen.
        assertEquals(View.GONE, notice.findViewById(R.id.linearLayoutTo).getVisibility());
        // the screens' and the dialog's receivers take only what holders of the app's permission send
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertEquals(Manifest.permission.BROADCAST, receiver.broadcastPermission);
        notice.findViewById(R.id.radioButtonTemporary).performClick();
        ((EditText) notice.findViewById(R.id.editTextNoticeContent)).setText("Ladder in the basement");
        notice.findViewById(R.id.buttonSetTo).performClick();
        AlertDialog to = (AlertDialog) ShownDialog();
        ((DatePicker) to.findViewById(R.id.datePicker)).updateDate(2030, 0, 31);
        to.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.Run(300);
        // startsWith allows text after the date, such as a time.
        assertTrue(((TextView) notice.findViewById(R.id.textViewToValue)).getText().toString().startsWith("2030-01-31"));
        notice.findViewById(R.id.buttonOK).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Card(notices, "Ladder in the basement") != null));
        // The card's first text puts the end date on its own line after the content.
        assertTrue(Texts(Card(notices, "Ladder in the basement")).get(0).contains("\n2030-01-31"));
        // A temporary notice is sent with TimeValid "1".
        assertEquals("1", server.getRecords(Consts.FrameType.ftObjectNoticeEdit).get(0).fields.get("TimeValid"));

        Card(notices, "Service code of the control panel: ask the manager.").findViewById(R.id.linearLayoutNotice).performClick();
        notice = ShownDialog();
        ((EditText) notice.findViewById(R.id.editTextNoticeContent)).setText("Service code: ask the porter.");
        notice.findViewById(R.id.buttonOK).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Card(notices, "Service code: ask the porter.") != null));
        // Editing replaces the old text on its card instead of adding a second card.
        assertNull(Card(notices, "Service code of the control panel: ask the manager."));

        Card(notices, "Service code: ask the porter.").findViewById(R.id.imageButtonRemoveNotice).performClick();
        AlertDialog question = (AlertDialog) ShownDialog();
        assertTrue(Texts(question.getWindow().getDecorView()).contains("Do you want to remove this notice?"));
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Card(notices, "Service code: ask the porter.") == null));
        // Counts only direct Notice children of the object element after one add and one removal.
        assertEquals(2, ChildElements(server.getData().object(BANK), "Notice").size());

        // Clears the static list so the parse result can be counted on its own; two Notice
        // elements must give two entries and a true result.
        NoticeList.clear();
        assertTrue(NoticeList.FromXML("<Data>\n  <Notice><Id>1</Id></Notice>\n  <Notice><Id>2</Id></Notice>\n</Data>"));
        assertEquals(2, NoticeList.getList().size());
    }

    @Test
    public void Rights_withOnlyTheRightToSeeTheDetails_nothingOfTheObjectCanBeChanged() throws Exception {
        // Sets the serviceman's rights to the single ShowObjectDetails value before Open, so the
        // screen is built with only that right.
        server.getData().object(BANK).setAttribute("RightsServiceman", String.valueOf(Consts.Rights.ShowObjectDetails.getValue()));
        ObjectDetail detail = Open(server);
        List<String> captions = SideMenuCaptions(detail);
        // Map and the arrival events stay, while every entry that changes the object is left out
        // of the menu.
        assertTrue(captions.containsAll(Arrays.asList("Map", "On its way", "At place")));
        for (String forbidden : new String[] {"Turn alarm on", "Edit object", "Turn service mode on"}) {
            assertFalse(captions.contains(forbidden));
        }
        assertEquals(View.GONE, detail.findViewById(R.id.floatingActionButtonAddDocument).getVisibility());
        RecyclerView cards = detail.findViewById(R.id.documentsListRecyclerView);
        assertEquals(View.GONE, Card(cards, "SRV/0001").findViewById(R.id.imageButtonRemoveDocument).getVisibility());
        Card(cards, "SRV/0001").findViewById(R.id.linearLayoutDocument).performClick();
        // With this right a tap on a document opens nothing; after running, ObjectDetail must
        // still be on top.
        AppHost.Run(1500);
        assertTrue(AppHost.Top() == detail);
    }

    @Test
    public void Documents_anUnassignedOne_aNoToTheQuestion_andARemovalTheServerRefuses() throws Exception {
        ObjectDetail detail = Open(server);
        RecyclerView cards = detail.findViewById(R.id.documentsListRecyclerView);
        detail.findViewById(R.id.floatingActionButtonAddDocument).performClick();
        Dialog add = ShownDialog();
        ((Spinner) add.findViewById(R.id.spinner1)).setSelection(4);
        ((CheckBox) add.findViewById(R.id.checkBoxAssignToMe)).setChecked(false);
        AppHost.Run(300);
        add.findViewById(R.id.buttonOK).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> Card(cards, "UNI/0006") != null));
        // With assign-to-me unchecked the new document's status is "New" instead of "Assigned".
        assertTrue(Texts(Card(cards, "UNI/0006")).containsAll(Arrays.asList("Uninstallation", "New")));

        Card(cards, "MNT/0002").findViewById(R.id.imageButtonRemoveDocument).performClick();
        ((AlertDialog) ShownDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.Run(1500);
        // A no to the question must send no delete request at all.
        assertTrue(server.getRecords(Consts.FrameType.ftDeleteDocument).isEmpty());

        // someone else removed it meanwhile
        Element gone = server.getData().document("{D0C00000-0000-0000-0000-000000000002}");
        synchronized (server.getData()) {
            gone.getParentNode().removeChild(gone);
        }
        Card(cards, "MNT/0002").findViewById(R.id.imageButtonRemoveDocument).performClick();
        ((AlertDialog) ShownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refused removal must end with this toast, and the card must stay on the list.
        assertTrue(AppHost.RunUntil(10000, () -> "The document could not be removed".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Card(cards, "MNT/0002") != null);
    }

    @Test
    public void Commands_oneTheDeviceDoesNotCarryOut_andAButton() throws Exception {
        ObjectDetail detail = Open(server);
        detail.findViewById(R.id.navigation_signal_groups).performClick();
        RecyclerView groups = Page(detail, 3).findViewById(R.id.recyclerViewSignalGroups);
        assertTrue(AppHost.RunUntil(15000, () -> groups.getAdapter().getItemCount() == 13));
        // Heating and Gate sit at the end of the 13 groups, so the list is scrolled to its last
        // position first.
        groups.scrollToPosition(12);
        AppHost.Run(500);
        Card(groups, "Heating").findViewById(R.id.switchCompatOnOff).performClick();
        // The device does not carry out this switch command, so the status icon turns to c1 and
        // the state stays "Off".
        assertTrue(AppHost.RunUntil(15000, () -> R.drawable.c1 == DrawableId(Card(groups, "Heating").findViewById(R.id.imageViewCommandStatus))));
        assertTrue(Texts(Card(groups, "Heating")).contains("State: Off"));
        Card(groups, "Gate").findViewById(R.id.buttonRun).performClick();
        assertTrue(AppHost.RunUntil(15000, () -> R.drawable.c2 == DrawableId(Card(groups, "Gate").findViewById(R.id.imageViewCommandStatus))));
        List<String> sent = new ArrayList<>();
        for (kronos.standin.KronosData.Record record : server.getRecords(Consts.FrameType.ftObjectDeviceControlSet)) {
            sent.add(record.fields.get("IdCommand"));
        }
        // Both commands are recorded in the order tapped, the switch before the button.
        assertEquals(Arrays.asList("{CD000000-0000-0000-0000-000000000007}", "{CD000000-0000-0000-0000-000000000005}"), sent);
        assertTrue(Texts(Card(groups, "Gate")).contains("State: Closed"));
    }

    @Test
    public void Empty_aPersonWithoutContacts_andAPeriodWithoutSignals() throws Exception {
        ObjectDetail detail = Open(server);
        detail.findViewById(R.id.navigation_persons).performClick();
        ListView persons = Page(detail, 1).findViewById(android.R.id.list);
        assertTrue(AppHost.RunUntil(10000, () -> persons.getChildCount() == 3));
        // The third person has no contacts.
        persons.performItemClick(persons.getChildAt(2), 2, 2);
        AppHost.Run(500);
        ListView contacts = ShownDialog().findViewById(R.id.listViewPersonContactList);
        // The dialog then shows a single "No contacts" row; tapping it must start no call.
        assertEquals(Arrays.asList("No contacts"), Texts(contacts));
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        AppHost.Run(1000);
        assertTrue(AppHost.Outside.isEmpty());
        ShownDialog().dismiss();

        detail.findViewById(R.id.navigation_signals_and_events).performClick();
        View page = Page(detail, 2);
        assertTrue(AppHost.RunUntil(10000, () -> !Rows(page.findViewById(android.R.id.list)).isEmpty()));
        page.findViewById(R.id.buttonAny).performClick();
        Dialog period = ShownDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Both ends set to tomorrow give a period that holds no signals yet.
        for (int picker : new int[] {R.id.datePickerPeriodFrom, R.id.datePickerPeriodTo}) {
            ((DatePicker) period.findViewById(picker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        }
        period.findViewById(R.id.buttonOK).performClick();
        // An empty period shows "No data" and leaves the adapter without rows.
        assertTrue(AppHost.RunUntil(10000, () -> Texts(page).contains("No data")));
        assertTrue(Rows(page.findViewById(android.R.id.list)).isEmpty());
    }

    /**
     * Only direct children named so are returned, in document order, unlike getElementsByTagName,
     * which also returns deeper descendants.
     */
    static List<Element> ChildElements(Element parent, String name) {
        List<Element> children = new ArrayList<>();
        for (org.w3c.dom.Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(name)) {
                children.add((Element) node);
            }
        }
        return children;
    }

    /**
     * Returns the text content of the first direct child with that name, or an empty string when
     * there is none.
     */
    static String Text(Element parent, String name) {
        List<Element> children = ChildElements(parent, name);
        return children.isEmpty() ? "" : children.get(0).getTextContent();
    }
}
