/*
 * Displays one monitored object and its related records as a five-page swipeable screen, with a
 * bottom navigation bar, a side drawer of object actions and a status header. onCreate looks the
 * object up in ObjectData by the id passed in the intent, builds the pager, drawer and fragments,
 * registers SampleReceiver for two broadcast actions, and sends the first requests through
 * CommunicationQuestions and QuestionFactory. Replies come back as broadcasts. The receiver reads
 * an integer code from "FromServiceInt" and then refills the matching fragment, rebuilds the
 * drawer or sends a follow-up request. The static list holders such as DocumentList and
 * PersonsList are cleared before reloading and again in onDestroy, so another screen does not see
 * this object's data.
 */
package pl.norvevia.next.mservice;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.norvevia.next.Adapter.LeftMenuAdapter;
import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.DocumentList;
import pl.norvevia.next.Communication.NoticeList;
import pl.norvevia.next.Communication.ObjectData;
import pl.norvevia.next.Communication.PersonsList;
import pl.norvevia.next.Communication.QuestionFactory;
import pl.norvevia.next.Communication.ServicemenList;
import pl.norvevia.next.Communication.SignalAndEventList;
import pl.norvevia.next.Communication.SignalGroupList;
import pl.norvevia.next.DocumentClass.DocEvent;
import pl.norvevia.next.DocumentClass.DocumentDetailsData;
import pl.norvevia.next.DocumentClass.DocumentHeaderData;
import pl.norvevia.next.KronosData.MenuLeftItem;
import pl.norvevia.next.ObjectFragment.DocumentFragmentList;
import pl.norvevia.next.ObjectFragment.NoticeFragment;
import pl.norvevia.next.ObjectFragment.PersonFragmentList;
import pl.norvevia.next.ObjectFragment.SignalGroupFragment;
import pl.norvevia.next.mservice.ConstBroadcastType.DocumentConst;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;

/**
 * Activity for one object. KronosObject is resolved once in onCreate and read by nearly every
 * method afterwards, so it must be set before the drawer, fragments or any request runs.
 */
public class ObjectDetail extends AppCompatActivityWithAnimation {

    /**
     * Broadcast action for document events (remove, removed, saved, select, log in again), handled
     * in the second branch of SampleReceiver.
     */
    public static final String actionDocumentMenu = "pl.norvevia.next.ObjectList.DocumentMenu";
    /**
     * Broadcast action for object events, handled in the first branch of SampleReceiver; it is
     * also handed to the signal/event fragment and to the service dialogs, so broadcasts they send
     * with it reach this screen.
     */
    public static final String actionObjectMenu = "pl.norvevia.next.ObjectList.ObjectMenu";
    /**
     * Intent extra name under which the caller passes the object id as a String.
     */
    public static final String Key = "pl.norvevia.next.ObjectList";
    final Context mContext = this;
    /**
     * Backing list of the drawer adapter. refreshListItemLeftMenu clears and refills this same
     * instance, which is why notifyDataSetChanged is enough to update the adapter.
     */
    private ArrayList<MenuLeftItem> listLeftItems = new ArrayList<MenuLeftItem>();
    private SampleReceiver sampleReceiver;
    private ListView listViewLeftItems;
    private BottomNavigationViewEx bottomNavigationViewEx;
    private LeftMenuAdapter leftMenuAdapter;
    /**
     * The object shown, taken from the ObjectData cache. The drawer, status icons, fragments and
     * all requests use its id and rights.
     */
    private ObjectData.Account KronosObject;
    private ViewPager viewPagerObjectDetail;
    private Toolbar toolbarObjectDetailMenu, toolbarLeftMenu;
    private PagerAdapter mPagerAdapter;
    /**
     * Toolbar title of the current page, kept so onResume can restore it.
     */
    private CharSequence LastTitle;
    private DocumentFragmentList documentFragmentList;
    private PersonFragmentList personFragmentList;
    private SignalAndEventFragmentList signalAndEventFragmentList;
    private SignalGroupFragment signalGroupsFragment;
    private NoticeFragment noticesFragment;
    /**
     * Time in seconds of the last manual signal-group refresh. It starts at 0, so the first
     * refresh is never throttled.
     */
    private long LastTimeRefreshSignalGroup = 0;
    private MenuItem menuItemDocumentFilter;
    /**
     * Range last used for the signal and event request, handed to the fragment whenever its page
     * is built or selected.
     */
    private long SignalAndEventTimeBegin, SignalAndEventTimeEnd;
    private ImageView imageViewAlarmStatus, imageViewBack, imageViewAccountStatus, imageViewServiceStatus;
    private TextView textViewTitle, textViewSubtitle;
    /**
     * Turns a bottom bar tap into a page change. The pager then reports the change back through
     * onPageSelected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Starts on Documents, so an unmatched item id falls back to page 0.
            ObjectDetailItem oid = ObjectDetailItem.odiDocuments;
            // Hides the filter first and shows it again only for Documents. menuItemDocumentFilter
            // is assigned in onCreateOptionsMenu, so this code needs the options menu to exist
            // already.
            menuItemDocumentFilter.setVisible(false);
            switch (item.getItemId()) {
                case R.id.navigation_documents:
                    oid = ObjectDetailItem.odiDocuments;
                    menuItemDocumentFilter.setVisible(true);
                    break;
                case R.id.navigation_persons:
                    oid = ObjectDetailItem.odiPersons;
                    break;
                case R.id.navigation_notices:
                    oid = ObjectDetailItem.odiNotices;
                    break;
                case R.id.navigation_signal_groups:
                    oid = ObjectDetailItem.odiSignalGroups;
                    break;
                case R.id.navigation_signals_and_events:
                    oid = ObjectDetailItem.odiSignalAndEvents;
                    break;
            }
            LastTitle = item.getTitle();
            toolbarObjectDetailMenu.setTitle(item.getTitle());
            // The enum ordinal is the page index, for example odiSignalGroups gives page 3. When
            // the page changes, onPageSelected runs and sets the title again from its own string
            // resources.
            viewPagerObjectDetail.setCurrentItem(oid.ordinal());
            // Returning false leaves the bar's selection to onPageSelected, which moves it with
            // setCurrentItem.
            return false;
        }
    };

    private void Close() {
        finish();
    }

    /**
     * Builds a new document for this object from the values sent with ADD_DOCUMENT_ON_OBJECT and
     * sends it to the server with SetDocumentDetails. The reply arrives as DOCUMENT_SAVED.
     */
    private void addDocument(int docType, String desc, boolean assignToMe) {
        int documentType = 0;
        // Maps the position received from the add-document form to a document type constant. Any
        // value outside 0 to 4 leaves documentType at 0.
        switch (docType) {
            case 0:
                documentType = Consts.DocumentType.Service;
                break;
            case 1:
                documentType = Consts.DocumentType.Maintenance;
                break;
            case 2:
                documentType = Consts.DocumentType.Installation;
                break;
            case 3:
                documentType = Consts.DocumentType.Modernization;
                break;
            case 4:
                documentType = Consts.DocumentType.Unistallation;
                break;
        }

        // One Calendar reading supplies the opening time, the estimated realization time and, when
        // assigned, the first carried-out time, so all three hold the same second.
        Calendar mydate = Calendar.getInstance();
        mydate.setTime(new Date());

        DocumentDetailsData ddd = new DocumentDetailsData();
        ddd.DocumentType = documentType;
        // Milliseconds become whole Unix seconds by integer division, for example 1700000000123
        // becomes 1700000000.
        ddd.OpeningTime = mydate.getTimeInMillis() / 1000;
        ddd.EstimatedDateOfRealization = mydate.getTimeInMillis() / 1000;
        ddd.OId = KronosObject.idObject;
        ddd.OAddress = KronosObject.objectCity + " " + KronosObject.objectStreet + " " + KronosObject.objectNumber;
        ddd.OSynonym = KronosObject.synonym;
        ddd.OName = KronosObject.name;
        ddd.CId = KronosObject.idClient;
        ddd.CAddress = KronosObject.clientCity + " " + KronosObject.clientStreet + " " + KronosObject.clientNumber;
        ddd.CName = KronosObject.clientName;
        ddd.Description = desc;
        // Search key is the user's name followed by a semicolon.
        ddd.SearchKey = CommunicationData.personName + ";";

        // Adds one history event marking creation by the current user, stamped with UTC time from
        // TimeFunctions.
        DocEvent event = new DocEvent();
        event.DocumentState = Consts.DocumentStatus.New;
        event.Operation = getResources().getString(R.string.document_created);
        event.Owner = CommunicationData.fullPersonName;
        event.ServicemanId = CommunicationData.idPerson;
        event.Time = TimeFunctions.GetUnixUTCTime();
        ddd.DocEvents.add(event);

        // With assignToMe the document starts Assigned to the current user. Otherwise it starts
        // New with empty assignee fields and a zero first time.
        if (assignToMe) {
            ddd.CarriedOutBy = CommunicationData.personName;
            ddd.CarriedOutById = CommunicationData.idPerson;
            ddd.CarriedOutByIsCompany = false;
            ddd.CarriedOutChanged = false;
            ddd.CarriedOutFirstDT = mydate.getTimeInMillis() / 1000;
            ddd.Status = Consts.DocumentStatus.Assigned;
        } else {
            ddd.CarriedOutBy = "";
            ddd.CarriedOutById = "";
            ddd.CarriedOutByIsCompany = false;
            ddd.CarriedOutChanged = false;
            ddd.CarriedOutFirstDT = 0L;
            ddd.Status = Consts.DocumentStatus.New;
        }

        // Only installation, modernization and uninstallation documents get a start and deadline
        // window, both set to now. Service and maintenance documents leave them unset.
        if (documentType == Consts.DocumentType.Installation ||
                documentType == Consts.DocumentType.Modernization ||
                documentType == Consts.DocumentType.Unistallation) {
            ddd.BeginAfter = TimeFunctions.GetUnixUTCTime();
            ddd.FinishBefore = TimeFunctions.GetUnixUTCTime();
        }

        // Send failures are only logged. No toast is shown, because the toast comes from the
        // DOCUMENT_SAVED reply.
        try {
            CommunicationQuestions.SetDocumentDetails(ddd, true);
        } catch (Exception ex) {
            Log.v("saveDocumentData", ex.getMessage());
        }
    }

    /**
     * Asks the server for fresh object data for this user. The reply is expected as an
     * actionObjectMenu broadcast, and FILL_OBJECT rebuilds the drawer.
     */
    public void getObject(String idPerson, String idObject) {
        try {
            CommunicationQuestions.GetObject(idPerson, idObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a delete request for the document with this id, once, if it is in the loaded
     * DocumentList.
     */
    private void removeDocument(final String idDocument) {
        // An empty id sends nothing.
        if (idDocument.equals("")) {
            return;
        }

        // Ids are compared ignoring case, and the loop stops at the first match. If no header
        // matches, no dialog is shown and no request is sent.
        for (DocumentHeaderData dhd : DocumentList.getDocumentsList()) {
            if (dhd.Id.equalsIgnoreCase(idDocument)) {
                // The progress dialog is dismissed by the REMOVED_DOCUMENT branch of the receiver,
                // whether the removal succeeded or failed.
                CommunicationData.ProgressDialogShow(this, getString(R.string.RemovingDocument) + dhd.DocumentName);
                try {
                    CommunicationQuestions.DeleteDocument(idDocument);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Rebuilds the drawer header, the action list and the status icons from KronosObject's current
     * flags and rights. It is called from onCreate and again when the object or alarm state
     * broadcasts arrive.
     */
    public void refreshListItemLeftMenu() {
        textViewTitle.setText(KronosObject.synonym + " " + KronosObject.name);
        textViewSubtitle.setText(KronosObject.getAddress());
        toolbarLeftMenu.setTitle(KronosObject.synonym + " " + KronosObject.name);
        toolbarLeftMenu.setSubtitle(KronosObject.getAddress());
        // The list is emptied and refilled in place, so drawer positions always match the entries
        // added below, in the same order.
        listLeftItems.clear();

        //Map
        MenuLeftItem.MyMethod myMap = new MenuLeftItem.MyMethod() {
            @Override
            public void method() {
                Intent myIntent = new Intent(ObjectDetail.this, ObjectMapActivity.class);
                Bundle objectbundle = new Bundle();
                objectbundle.putSerializable("pl.norvevia.next.ObjectMapActivity", KronosObject.idObject);
                myIntent.putExtras(objectbundle);
                startActivity(myIntent);
            }
        };
        // The map entry is added for everyone, regardless of rights.
        listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.map), R.drawable.map, myMap));
        // A user with the alarm right sees exactly one of two entries: alarm off while the object
        // is in alarm, alarm on otherwise.
        if(CommonFunction.CheckRights(KronosObject.rights, Consts.Rights.ChangeAlarmState)) {
            if (KronosObject.isAlarm) {
                MenuLeftItem.MyMethod alarmOff = new MenuLeftItem.MyMethod() {
                    @Override
                    public void method() {
                        CommunicationQuestions.AlarmMode(false, KronosObject.idObject);
                    }
                };
                listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.alarm_off), R.drawable.alarm_off, alarmOff, mContext.getResources().getColor(R.color.app_red)));
            } else {
                MenuLeftItem.MyMethod alarmOn = new MenuLeftItem.MyMethod() {
                    @Override
                    public void method() {
                        CommunicationQuestions.AlarmMode(true, KronosObject.idObject);
                    }
                };
                listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.alarm_on), R.drawable.alarm_on, alarmOn, mContext.getResources().getColor(R.color.app_red)));
            }
        }

        //Edit Object
        if (CommonFunction.CheckRights(KronosObject.rights, Consts.Rights.EditObjectData)) {
            MenuLeftItem.MyMethod edit = new MenuLeftItem.MyMethod() {
                @Override
                public void method() {
                    Intent myIntent = new Intent(ObjectDetail.this, ObjectEditionActivity.class);
                    Bundle objectbundle = new Bundle();
                    objectbundle.putSerializable("pl.norvevia.next.ObjectEditionActivity", KronosObject.idObject);
                    myIntent.putExtras(objectbundle);
                    startActivity(myIntent);
                }
            };
            listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.edit_object), R.drawable.object_edit, edit, mContext.getResources().getColor(R.color.object_edit_color)));
        }

        //Service Mode
        if (CommonFunction.CheckRights(KronosObject.rights, Consts.Rights.ChangeServiceState)) {
            // Service counts as active only while the flag is set and the end time in seconds has
            // not passed. For example, serviceTime 1000 with now at 999 offers edit and end, while
            // with now at 1001 it offers service on.
            if (KronosObject.isServiceMode && KronosObject.serviceTime >= System.currentTimeMillis() / 1000l) {
                MenuLeftItem.MyMethod changeService = new MenuLeftItem.MyMethod() {
                    @Override
                    public void method() {
                        // Passes actionObjectMenu and GENERATE_SERVICE, the same action and code
                        // that the receiver turns into a ServiceMode(true, ...) request.
                        CommonFunction.alertTimeDialog(mContext, KronosObject.serviceTime,
                                actionObjectMenu, ObjectConst.GENERATE_SERVICE, KronosObject.idObject);

                    }
                };
                listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.service_edit) +
                        "\n" + TimeFunctions.UTCTimeToLocalString(KronosObject.serviceTime),
                        R.drawable.service_edit, changeService,
                        mContext.getResources().getColor(R.color.color_service)));

                MenuLeftItem.MyMethod serviceEnd = new MenuLeftItem.MyMethod() {
                    @Override
                    public void method() {
                        // Ends service mode at once with a zero time and an empty reporter.
                        CommunicationQuestions.ServiceMode(false, KronosObject.idObject, 0L, "");
                    }
                };
                listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.service_end),
                        R.drawable.service_off, serviceEnd,
                        mContext.getResources().getColor(R.color.color_service)));
            } else {
                MenuLeftItem.MyMethod serviceOn = new MenuLeftItem.MyMethod() {
                    @Override
                    public void method() {
                        // Opens the service dialog with now, in seconds, as its starting time.
                        CommonFunction.setServiceDialog(mContext, System.currentTimeMillis() / 1000l,
                                actionObjectMenu, KronosObject.idObject);
                    }
                };
                listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.service_on),
                        R.drawable.service_on, serviceOn,
                        mContext.getResources().getColor(R.color.color_service)));
            }
        }

        //OnItsWay
        MenuLeftItem.MyMethod onItsWay = new MenuLeftItem.MyMethod() {
            @Override
            public void method() {
                // Each status entry sends an event with the current time in seconds, the object
                // id, the user's full name and login, a fixed event code and a localized
                // description.
                CommunicationQuestions.SendEvent(System.currentTimeMillis() / 1000l,
                        KronosObject.idObject,
                        CommunicationData.fullPersonName,
                        CommunicationData.userLogin,
                        74,
                        getResources().getString(R.string.serviceman_departure_to_object),
                        false);
            }
        };
        listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.on_its_way),
                R.drawable.alarm_onitsway, onItsWay,
                mContext.getResources().getColor(R.color.alarm_onitsway_atplace)));

        //AtPlace
        MenuLeftItem.MyMethod atPlace = new MenuLeftItem.MyMethod() {
            @Override
            public void method() {
                CommunicationQuestions.SendEvent(System.currentTimeMillis() / 1000l,
                        KronosObject.idObject,
                        CommunicationData.fullPersonName,
                        CommunicationData.userLogin,
                        75,
                        getResources().getString(R.string.serviceman_at_place),
                        false);
            }
        };
        listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.at_place),
                R.drawable.alarm_atplace, atPlace,
                mContext.getResources().getColor(R.color.alarm_onitsway_atplace)));

        //Work on object begin
        MenuLeftItem.MyMethod workBegin = new MenuLeftItem.MyMethod() {
            @Override
            public void method() {
                CommunicationQuestions.SendEvent(System.currentTimeMillis() / 1000l,
                        KronosObject.idObject,
                        CommunicationData.fullPersonName,
                        CommunicationData.userLogin,
                        71,
                        getResources().getString(R.string.serviceman_work_on_object_begin),
                        false);
            }
        };
        listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.serviceman_work_on_object_begin),
                R.drawable.object_work_on, workBegin,
                mContext.getResources().getColor(R.color.object_work_on_off)));

        //Work on object end
        MenuLeftItem.MyMethod workEnd = new MenuLeftItem.MyMethod() {
            @Override
            public void method() {
                CommunicationQuestions.SendEvent(System.currentTimeMillis() / 1000l,
                        KronosObject.idObject,
                        CommunicationData.fullPersonName,
                        CommunicationData.userLogin,
                        72,
                        getResources().getString(R.string.serviceman_work_on_object_end),
                        false);
            }
        };
        listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.serviceman_work_on_object_end),
                R.drawable.object_work_off, workEnd,
                mContext.getResources().getColor(R.color.object_work_on_off)));


        if (!CommunicationData.idObject.equalsIgnoreCase("{00000000-0000-0000-0000-000000000000}")) {

            // Offers start while the shared state is STOP and stop while it is START. Any other
            // state adds no entry.
            switch (CommunicationData.servicemanState) {
                case STOP:
                    MenuLeftItem.MyMethod workStart = new MenuLeftItem.MyMethod() {
                        @Override
                        public void method() {
                            // The event uses CommunicationData.idObject, not the id of the object
                            // shown.
                            CommunicationQuestions.SendEvent(System.currentTimeMillis() / 1000l,
                                    CommunicationData.idObject,
                                    CommunicationData.fullPersonName,
                                    CommunicationData.userLogin,
                                    92,
                                    getResources().getString(R.string.serviceman_work_begin),
                                    false);
                            // The state flips locally right after sending. The drawer shows the
                            // opposite entry only after the next refreshListItemLeftMenu call.
                            CommunicationData.servicemanState = CommunicationData.ServicemanState.START;
                        }
                    };
                    listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.serviceman_work_begin),
                            R.drawable.serviceman_work_start, workStart,
                            mContext.getResources().getColor(R.color.serviceman_work)));

                    break;
                case START:
                    MenuLeftItem.MyMethod workStop = new MenuLeftItem.MyMethod() {
                        @Override
                        public void method() {
                            CommunicationQuestions.SendEvent(System.currentTimeMillis() / 1000l,
                                    CommunicationData.idObject,
                                    CommunicationData.fullPersonName,
                                    CommunicationData.userLogin,
                                    93,
                                    getResources().getString(R.string.serviceman_work_end),
                                    false);
                            CommunicationData.servicemanState = CommunicationData.ServicemanState.STOP;
                        }
                    };
                    listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.serviceman_work_end),
                            R.drawable.serviceman_work_stop, workStop,
                            mContext.getResources().getColor(R.color.serviceman_work)));
                    break;
            }
        }

        // The adapter and click listener are created once, on the first call. Later calls only
        // notify, since the adapter holds the same list instance.
        if (leftMenuAdapter == null) {
            this.leftMenuAdapter = new LeftMenuAdapter(getApplicationContext(), listLeftItems);
            listViewLeftItems.setAdapter(leftMenuAdapter);

            listViewLeftItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes listLeftItems directly, which holds because the adapter
                    // was built on that list.
                    MenuLeftItem lm = listLeftItems.get(position);
                    lm.onClick();
                    DrawerLayout drawer = findViewById(R.id.drawer_layout_object);
                    // The drawer closes after the entry's action has run.
                    drawer.closeDrawer(Gravity.START);
                }
            });
        } else {
            leftMenuAdapter.notifyDataSetChanged();
        }

        // The alarm and service icons are hidden with GONE when the flag is off, and the lock icon
        // shows whether the object is armed.
        if (KronosObject.isAlarm) {
            imageViewAlarmStatus.setVisibility(View.VISIBLE);
        } else {
            imageViewAlarmStatus.setVisibility(View.GONE);
        }

        if (KronosObject.isServiceMode) {
            imageViewServiceStatus.setVisibility(View.VISIBLE);
        } else {
            imageViewServiceStatus.setVisibility(View.GONE);
        }

        if (KronosObject.isArmedObject) {
            imageViewAccountStatus.setImageDrawable(getResources().getDrawable(R.drawable.lock_close_color));
        } else {
            imageViewAccountStatus.setImageDrawable(getResources().getDrawable(R.drawable.lock_open_color));
        }
    }

    /**
     * Restores the title of the last page, since the toolbar title is otherwise set only on page
     * or tab changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        toolbarObjectDetailMenu.setTitle(LastTitle);
    }

    /**
     * Wires the screen for the object whose id arrives under Key. Any exception is logged with
     * SaveLog, and the activity stays open with whatever was set up before the failure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The id is read as a serializable extra and cast to String.
            String IdObject = (String) getIntent().getSerializableExtra(Key);

            this.setContentView(R.layout.navigation_drawer_object_detail);
            // Takes the object from the ObjectData cache rather than loading it. Fresh data is
            // requested later by getObject.
            KronosObject = ObjectData.getObject(IdObject);

            toolbarObjectDetailMenu = findViewById(R.id.toolbarObjectDetailMenu);

            viewPagerObjectDetail = findViewById(R.id.viewPagerObjectDetail);
            // The adapter's getItem returns the fragment fields assigned further down in this same
            // method, so they must be set before the pager first asks for its pages.
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            viewPagerObjectDetail.setAdapter(mPagerAdapter);

            // Keeps the bottom bar, title and document filter in step when the user swipes between
            // pages.
            viewPagerObjectDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The bar's listener is detached while its selection is moved, so the bar does
                    // not call setCurrentItem on the pager again. It is reattached at the end.
                    bottomNavigationViewEx.setOnNavigationItemSelectedListener(null);
                    bottomNavigationViewEx.setCurrentItem(position);

                    if (menuItemDocumentFilter != null) {
                        menuItemDocumentFilter.setVisible(false);
                    }

                    // Cases follow the enum order, where index 2 is signals and events and index 3
                    // is signal groups.
                    switch (position) {
                        case 0:
                            if (menuItemDocumentFilter != null) {
                                menuItemDocumentFilter.setVisible(true);
                            }
                            LastTitle = getResources().getString(R.string.documents);
                            break;
                        case 1:
                            LastTitle = getResources().getString(R.string.persons);
                            break;
                        case 2:
                            LastTitle = getResources().getString(R.string.signals_and_events_list);
                            // Selecting the signal page hands it the last requested range. The
                            // false flag is passed here, and true is passed after a new request in
                            // GET_SIGNAL_AND_EVENT_LIST.
                            signalAndEventFragmentList.setTime(SignalAndEventTimeBegin,
                                    SignalAndEventTimeEnd,
                                    false);
                            break;
                        case 3:
                            LastTitle = getResources().getString(R.string.signal_groups);
                            break;
                        case 4:
                            LastTitle = getResources().getString(R.string.notices);
                            break;
                    }

                    toolbarObjectDetailMenu.setTitle(LastTitle);
                    bottomNavigationViewEx.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            //Ustawienie płynnego scrollowania w ekranie
            try {
                Field mScroller;
                // Swaps the pager's private scroller field for a FixedSpeedScroller with an
                // accelerating interpolator, using reflection. If the field is missing or
                // inaccessible, the exception is swallowed and the default scroller stays.
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                android.view.animation.Interpolator sInterpolator = new AccelerateInterpolator();
                FixedSpeedScroller scroller = new FixedSpeedScroller(viewPagerObjectDetail.getContext(), sInterpolator);
                mScroller.set(viewPagerObjectDetail, scroller);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ex) {
            }

            // The bottom bar is looked up after the page listener is registered. This works
            // because that listener reads the field only when a page is selected.
            bottomNavigationViewEx = findViewById(R.id.navigation_bottom_documents_list);
            listViewLeftItems = findViewById(R.id.listViewLeftItemsObject);
            toolbarLeftMenu = findViewById(R.id.toolbarLeftMenu);


            // Documents is the starting page, so its title is the initial one for onResume.
            LastTitle = getResources().getString(R.string.documents);

            setSupportActionBar(toolbarObjectDetailMenu);
            DrawerLayout drawer = findViewById(R.id.drawer_layout_object);
            // The toggle puts the drawer button on the toolbar and keeps its icon in step with the
            // drawer's open state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbarObjectDetailMenu, R.string.navigation, R.string.navigation);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            imageViewBack = findViewById(R.id.imageViewBack);
            imageViewAlarmStatus = findViewById(R.id.imageViewAlarmStatus);
            imageViewServiceStatus = findViewById(R.id.imageViewServiceStatus);
            imageViewAccountStatus = findViewById(R.id.imageViewAccountStatus);
            textViewTitle = findViewById(R.id.textViewTitle);
            textViewSubtitle = findViewById(R.id.textViewSubtitle);

            imageViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Close();
                }
            });

            // Fills the drawer before the left toolbar title is replaced with the connection name
            // below. Later refreshes set the object name back.
            refreshListItemLeftMenu();
            CommonFunction.DisplayLogoAgency(toolbarLeftMenu);
            toolbarLeftMenu.setTitle(CommunicationData.connectionName);
            // The bar listener is attached only after the views it touches exist.
            // menuItemDocumentFilter still depends on the options menu.
            bottomNavigationViewEx.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

            // Requests up-to-date object data. Its broadcast reply rebuilds the drawer.
            getObject(CommunicationData.idPerson, KronosObject.idObject);

            IntentFilter filterObject = new IntentFilter(actionDocumentMenu);
            filterObject.addAction(actionObjectMenu);
            sampleReceiver = new SampleReceiver();
            // Only senders holding the app's BROADCAST permission can deliver the two actions to
            // this receiver.
            this.registerReceiver(sampleReceiver, filterObject, Manifest.permission.BROADCAST, null);

            // Each fragment gets the object id, and the document list also gets the rights. The
            // signal and event fragment gets the broadcast action instead, so its range requests
            // come back here as GET_SIGNAL_AND_EVENT_LIST.
            documentFragmentList = new DocumentFragmentList();
            documentFragmentList.setIdObject(KronosObject.idObject);
            documentFragmentList.setRights(KronosObject.rights);

            personFragmentList = new PersonFragmentList();
            personFragmentList.setIdObject(KronosObject.idObject);

            signalAndEventFragmentList = new SignalAndEventFragmentList();
            signalAndEventFragmentList.setAction(actionObjectMenu);

            signalGroupsFragment = new SignalGroupFragment();
            signalGroupsFragment.setIdObject(KronosObject.idObject);

            noticesFragment = new NoticeFragment();
            noticesFragment.setIdObject(KronosObject.idObject);

            // First loads: servicemen, documents, persons and notices. Signal groups are only
            // cleared here and are requested later by a refresh or a GET_SIGNAL_GROUP_LIST
            // broadcast.
            CommunicationQuestions.GetServicemenList(KronosObject.idObject);
            getDocumentsList();
            getPersonsList();
            SignalGroupList.clear();
            getNoticesList();
        } catch (Exception ex) {
            CommonFunction.SaveLog(ex, "Create");
        }
    }

    /**
     * Back closes the screen directly, the same as the back icon.
     */
    @Override
    public void onBackPressed() {
        Close();
    }

    /**
     * Requests this object's documents with an empty filter. The progress dialog shown first is
     * dismissed when FILL_DOCUMENTS_LIST arrives.
     */
    private void getDocumentsList() {
        CommunicationData.ProgressDialogShow(this, getString(R.string.loading_documentslist));
        String filter = "";
        try {
            CommunicationQuestions.GetDocumentsList(filter, KronosObject.idObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the person list before asking again, so stale entries are gone before the
     * FILL_PERSON_LIST reply.
     */
    private void getPersonsList() {
        try {
            PersonsList.clear();
            CommunicationQuestions.GetPersonList(KronosObject.idObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the range unchanged for later setTime calls, empties the list, and sends the bounds
     * divided by 1000. For example, 1700000000000 is sent as 1700000000.
     */
    private void getSignalsAndEvents(long timeBegin, long timeEnd) {

        try {
            SignalAndEventTimeBegin = timeBegin;
            SignalAndEventTimeEnd = timeEnd;
            SignalAndEventList.clear();
            CommunicationQuestions.GetSignalAndEventList(KronosObject.idObject, timeBegin / 1000, timeEnd / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the signal groups. Only a manual refresh (byButton) empties the cached list, after
     * the request is sent; the GET_SIGNAL_GROUP_LIST path keeps it.
     */
    private void getSignalGroups(boolean byButton) {
        try {
            QuestionFactory.SendQuestionObjectSignalGroups(CommunicationData.idPerson, KronosObject.idObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (byButton) {
            SignalGroupList.clear();
        }
    }

    /**
     * Empties the notice list and asks again. The reply arrives as FILL_NOTICE_LIST.
     */
    private void getNoticesList() {
        try {
            NoticeList.clear();
            QuestionFactory.SendQuestionObjectNotices(CommunicationData.idPerson, KronosObject.idObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears every shared list this screen filled, then unregisters the receiver. Because all
     * steps share one try block, an exception in an earlier step skips the ones after it.
     */
    @Override
    public void onDestroy() {
        Log.v("ObjectDetail", "onDestroy()");
        try {
            DocumentList.clear();
            SignalAndEventList.clear();
            PersonsList.clear();
            SignalGroupList.clear();
            NoticeList.clear();
            ServicemenList.clear();
            this.unregisterReceiver(this.sampleReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Inflates the filter and refresh items and stores the filter item for the page logic. The
     * filter's SearchView takes this activity's searchable configuration.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_documents_filter, menu);

        MenuItem refreshObjectDetail = menu.findItem(R.id.refreshObjectDetail);
        menuItemDocumentFilter = menu.findItem(R.id.documentFilter);

        // Set up the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        // The SearchView is bound only if the filter item exists and has an action view.
        if (menuItemDocumentFilter != null) {
            searchView = (SearchView) menuItemDocumentFilter.getActionView();
        }

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // Refresh reloads only the page currently shown, chosen by pager index in enum order.
        refreshObjectDetail.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (viewPagerObjectDetail.getCurrentItem()) {
                    case 0:
                        getDocumentsList();
                        break;
                    case 1:
                        getPersonsList();
                        break;
                    case 2:
                        // The signal page refreshes through its own fragment, which keeps its
                        // current range.
                        signalAndEventFragmentList.refreshData();
                        break;
                    case 3:
                        // Signal groups are refreshed at most once every 15 seconds
                        if (LastTimeRefreshSignalGroup + 15 < System.currentTimeMillis() / 1000L) {
                            getSignalGroups(true);
                            LastTimeRefreshSignalGroup = System.currentTimeMillis() / 1000L;
                        }
                        break;
                    case 4:
                        getNoticesList();
                        break;
                }
                // Returning false leaves the click to normal menu handling after the refresh.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The declaration order is the contract for page positions, bar indexes and fragment tag
     * suffixes; getCount returns its length, 5. Reordering it moves pages.
     */
    public enum ObjectDetailItem {
        odiDocuments,
        odiPersons,
        odiSignalAndEvents,
        odiSignalGroups,
        odiNotices
    }

    /**
     * Handles every broadcast for this screen. It switches on the action first, then on the
     * "FromServiceInt" code, with -1 when that code is absent. Any exception is printed and the
     * broadcast is dropped.
     */
    private class SampleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Fragment fragment;

                if (intent.getAction().equals(actionObjectMenu)) {
                    switch (intent.getIntExtra("FromServiceInt", -1)) {
                        case ObjectConst.GENERATE_SERVICE: //ServiceTimeCompleted
                            // A missing Time extra defaults to now in seconds.
                            long time = intent.getLongExtra("Time",
                                    System.currentTimeMillis() / 1000l);
                            String reportedBy = intent.getStringExtra("ReportedBy");
                            CommunicationQuestions.ServiceMode(true,
                                    intent.getStringExtra("IdObject"),
                                    time,
                                    reportedBy);
                            break;
                        case ObjectConst.FILL_OBJECT_STATUS_LIST: //AlarmModeChanged
                            refreshListItemLeftMenu();
                            break;
                        case ObjectConst.FILL_OBJECT: //ServiceChanged
                            refreshListItemLeftMenu();
                            break;
                        case ObjectConst.FILL_PERSON_LIST: //GetPersons
                            // The pager's fragment is found by the "android:switcher:<pager
                            // id>:<position>" tag that FragmentPagerAdapter assigns. If that page
                            // has not been created yet, nothing is filled.
                            fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerObjectDetail + ":" + ObjectDetailItem.odiPersons.ordinal());
                            if (fragment != null) {
                                ((PersonFragmentList) fragment).fillPersons();
                            }
                            break;
                        case ObjectConst.GET_SIGNAL_AND_EVENT_LIST:
                            long timeBegin = intent.getLongExtra("timeFrom", System.currentTimeMillis() / 1000l);
                            long timeEnd = intent.getLongExtra("timeTo", System.currentTimeMillis() / 1000l);
                            getSignalsAndEvents(timeBegin, timeEnd);
                            // Passes the stored range with true, after the new request has been
                            // sent.
                            signalAndEventFragmentList.setTime(SignalAndEventTimeBegin, SignalAndEventTimeEnd, true);
                            break;
                        case ObjectConst.FILL_SIGNAL_AND_EVENT_LIST:
                            fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerObjectDetail + ":" + ObjectDetailItem.odiSignalAndEvents.ordinal());
                            if (fragment != null) {
                                ((SignalAndEventFragmentList) fragment).fillSignalAndEventsList();
                            }
                            break;
                        case ObjectConst.FILL_DOCUMENTS_LIST: //GetDocumentsList
                            fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerObjectDetail + ":" + ObjectDetailItem.odiDocuments.ordinal());
                            if (fragment != null) {
                                ((DocumentFragmentList) fragment).fillDocumentsList();
                            }
                            // Closes the dialog opened by getDocumentsList, even if the documents
                            // fragment is not yet attached.
                            CommunicationData.ProgressDialogDismiss();
                            break;
                        case ObjectConst.ADD_DOCUMENT_ON_OBJECT: //AddDocument
                            String desc = intent.getStringExtra("description");
                            int docType = intent.getIntExtra("docType", 0);
                            // Missing extras default to document type 0 and assigning to the
                            // current user.
                            boolean assignTo = intent.getBooleanExtra("assignToMe", true);
                            addDocument(docType, desc, assignTo);
                            break;
                        case ObjectConst.FILL_SIGNAL_GROUP_LIST: //GetSignalGroups
                            fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerObjectDetail + ":" + ObjectDetailItem.odiSignalGroups.ordinal());
                            if (fragment != null) {
                                ((SignalGroupFragment) fragment).fillSignalGroups();
                            }

                            break;
                        case ObjectConst.FILL_NOTICE_LIST: //GetNoticeList
                            fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerObjectDetail + ":" + ObjectDetailItem.odiNotices.ordinal());
                            if (fragment != null) {
                                ((NoticeFragment) fragment).fillNotices();
                            }
                            break;
                        case ObjectConst.EDIT_NOTICE: //ReadNoticeEditFrame
                            // Forwards the notice XML from the extra unchanged.
                            QuestionFactory.SendQuestionNoticeEditFrame(intent.getStringExtra("XML"));
                            break;
                        case ObjectConst.GET_SIGNAL_GROUP_LIST: //RefreshSignalGroup
                            getSignalGroups(false);
                            break;
                    }
                } else if (intent.getAction().equals(actionDocumentMenu)) {
                    switch (intent.getIntExtra("FromServiceInt", -1)) {
                        case DocumentConst.REMOVING_DOCUMENT://usunięcie dokumentu
                            if (intent.getStringExtra("idDocument") != null) {
                                removeDocument(intent.getStringExtra("idDocument"));
                            }
                            break;
                        case DocumentConst.REMOVED_DOCUMENT://Odpowiedź na usunięcie dokumentu
                            // On success the list is refilled through the documentFragmentList
                            // field, not by tag lookup. Either way the dialog opened in
                            // removeDocument is closed.
                            if (intent.getBooleanExtra("FromServiceBool", false)) {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.RemovedDocumentSuccessfully),
                                        Toast.LENGTH_LONG).show();
                                documentFragmentList.fillDocumentsList();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.RemovedDocumentIncorrectly),
                                        Toast.LENGTH_LONG).show();
                            }
                            CommunicationData.ProgressDialogDismiss();
                            break;
                        case DocumentConst.DOCUMENT_SAVED: //Odpowiedź zapisania dokumentu
                            String errorNumber = intent.getStringExtra("FromServiceStr");
                            // The string "0" means saved. Success then reloads the document list,
                            // and any other value only shows the failure toast.
                            if (errorNumber.equalsIgnoreCase("0")) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved_correctly), Toast.LENGTH_LONG).show();
                                getDocumentsList();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved_failed), Toast.LENGTH_LONG).show();
                            }

                            break;
                        case DocumentConst.SELECT_DOCUMENT: //Przejście do edycji dokumentu
                            int Position;
                            // Opening a document needs the service document edit right. Without it
                            // the selection is ignored.
                            if (CommonFunction.CheckRights(KronosObject.rights, Consts.Rights.ServiceDocumentEdit)) {
                                Position = intent.getIntExtra("Position", 0);
                                Intent myIntent = new Intent(ObjectDetail.this, Document.class);
                                Bundle objectbundle = new Bundle();
                                ArrayList<DocumentHeaderData> documentHeaderDatas = DocumentList.getDocumentsList();
                                // Position indexes DocumentList's current list, so it must match
                                // the order the fragment was filled from. The header is passed to
                                // the Document activity.
                                objectbundle.putSerializable("pl.norvevia.next.mservice.Document", documentHeaderDatas.get(Position));
                                myIntent.putExtras(objectbundle);
                                startActivity(myIntent);
                            }
                            break;
                        case CommunicationQuestions.LOGINAGAIN://Rozłączenie się z serwerem
                            CommunicationData.ShowMessage(getString(R.string.connection_error_log_in_again));
                            // After a lost connection the user is told to log in again, and the
                            // screen closes.
                            finish();
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Hands the pager the fragments created in onCreate instead of building new ones, so the
     * fields and the pager pages are the same instances.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return documentFragmentList;
                case 1:
                    return personFragmentList;
                case 2:
                    // Each time the signal page is built, the fragment is given the last stored
                    // range with the false flag.
                    signalAndEventFragmentList.setTime(SignalAndEventTimeBegin,
                            SignalAndEventTimeEnd,
                            false);
                    return signalAndEventFragmentList;
                case 3:
                    return signalGroupsFragment;
                case 4:
                    return noticesFragment;
            }
            // Positions outside 0 to 4 return null, since getCount limits the pager to five pages.
            return null;
        }

        @Override
        public int getCount() {
            // The page count follows the enum, so adding a constant needs a matching case in
            // getItem.
            return ObjectDetailItem.values().length;
        }
    }
}
