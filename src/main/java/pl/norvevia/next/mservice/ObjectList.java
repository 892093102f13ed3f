/*
 * Activity that shows a filterable list of objects in a RecyclerView, with a navigation drawer and
 * search, QR-code and filter actions in the toolbar. onCreate binds the views, loads the saved
 * filter choices from the default SharedPreferences into static CommunicationData fields,
 * registers SampleReceiver and asks CommunicationQuestions for the object list. Replies arrive
 * later as broadcasts on the action string, and they drive refreshObjectList, which passes both
 * filters to ObjectData.filterObjects and then calls fillObjectList to show ObjectData's displayed
 * items. Taps on list cards come back as broadcasts on actionObjectMenu with a Position that
 * indexes that displayed list. The searchFilter, qrCodeFilter and listItemCount fields are shared
 * state that every refresh path reads or resets.
 */
package pl.norvevia.next.mservice;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import pl.norvevia.next.Adapter.LeftMenuAdapter;
import pl.norvevia.next.Adapter.ObjectListDetailCardViewAdapter;
import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.ObjectData;
import pl.norvevia.next.KronosData.MenuLeftItem;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;

public class ObjectList extends AppCompatActivity
{
    //region Variables
    final Context context = this;
    private Toolbar toolbarObjectsListTop, toolbarObjectsListMenu, toolbarLeftMenu;
    private ImageView imageViewRefresh, imageViewInfo;
    /**
     * Static flag that other classes can read without an instance; onCreate sets it to true and
     * onDestroy sets it back to false.
     */
    static boolean active = false;
    private ListView listViewLeftItems;
    private ArrayList<MenuLeftItem> listLeftItems = new ArrayList<>();
    private LeftMenuAdapter leftMenuAdapter;
    /**
     * Text filter passed to every ObjectData.filterObjects call; it is also shown as the toolbar
     * title whenever it is not empty.
     */
    private String searchFilter="";
    /**
     * QR-code filter passed with searchFilter to ObjectData.filterObjects; while it is empty, the
     * QR menu item starts a scan instead of clearing the filter.
     */
    private String qrCodeFilter="";
    private SearchView searchViewFilter;
    /**
     * Broadcast action for list-level events from the communication layer (list filled, statuses
     * filled, log in again).
     */
    public static final String action = "pl.norvevia.next.mservice.ObjectList";
    /**
     * Broadcast action for per-object menu commands; the Position extra indexes the currently
     * displayed objects.
     */
    public static final String actionObjectMenu = "pl.norvevia.next.mservice.ObjectList.ObjectMenu";
    private SampleReceiver sampleReceiver;
    private FrameLayout frameLayoutLoadingObjects;
    private TextView textViewLoadingObjectList;
    /**
     * Request codes that tell the scanner result and the camera-permission result apart in their
     * callbacks.
     */
    static final int QRCODE_REQUEST = 1001;
    static final int CAMERA_PERMISSION = 1002;
    private MenuItem menuItemQrCode, menuItemFilterObject;
    private RecyclerView objectsListRecyclerView;
    private LinearLayout linearLayoutObjectListInfo;
    private TextView textViewObjectListInfo;
    private ObjectListDetailCardViewAdapter adapterObjectList;
    /**
     * Number of objects asked from ObjectData for paging: it starts at 10, grows by 10 on each
     * load-more (three load-mores give 40) and goes back to 10 whenever the search changes or a
     * full list arrives.
     */
    private int listItemCount=10;
    private SharedPreferences sharedPrefs;
    //endregion

    //region Naciśnięcie "Back"
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Releasing Back opens the logout confirmation in Close instead of the default finish;
        // every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            Close();
        else
            super.onKeyUp(keyCode, event);
        return false;
    }
    //endregion

    //region Metoda wywoływana podczas uruchamiania
    @Override
    public void onResume()
    {
        super.onResume();
        Log.e("mService", "ObjectList onResume");

        // Puts the active text search back as the toolbar title when the activity returns to the
        // front, or the default list title if there is none.
        if(!searchFilter.isEmpty())
            toolbarObjectsListMenu.setTitle(searchFilter);
        else
            toolbarObjectsListMenu.setTitle(R.string.objects_list);
    }
    //endregion

    //region Dialog FIltra obiektów
    private void dialogObjectFilter()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View layout = getLayoutInflater().inflate(R.layout.dialog_object_filter, null);
        final Spinner spinnerObjectFilter = (Spinner) layout.findViewById(R.id.spinnerObjectFilter);
        final MultiSelectionSpinner multiSpinnerDocumentType = (MultiSelectionSpinner) layout.findViewById(R.id.multiSpinnerDocumentType);
        final MultiSelectionSpinner multiSpinnerDocumentStatus = (MultiSelectionSpinner) layout.findViewById(R.id.multiSpinnerDocumentStatus);

        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, Arrays.asList(getResources().getStringArray(R.array.ObjectFilterArray)));
        stringArrayAdapter.setDropDownViewResource(R.layout.spinner_dropitem);
        spinnerObjectFilter.setAdapter(stringArrayAdapter);

        try
        {
            // The stored enum ordinal is used directly as the spinner index, so the entries of
            // ObjectFilterArray must follow the order of Consts.ObjectFilter; if the selection
            // throws, the first entry is used.
            spinnerObjectFilter.setSelection(CommunicationData.ObjectFilterPreferences.ordinal());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            spinnerObjectFilter.setSelection(0);
        }

        List<String> strings = new ArrayList<>();
        strings.add(getResources().getString(R.string.service));
        strings.add(getResources().getString(R.string.maintenance));
        strings.add(getResources().getString(R.string.instalation));
        strings.add(getResources().getString(R.string.modernization));
        strings.add(getResources().getString(R.string.uninstalation));
        multiSpinnerDocumentType.setItems(strings);

        // Turns the stored document-type codes into spinner indices: for each position i of
        // Consts.DocumentTypeArray, if any stored string parses to the code at i, "i" is added
        // once; for example, a stored code that equals DocumentTypeArray[2] selects the third
        // item.
        HashSet<String> DocumentTypeIndex = new HashSet<>();

        for(int i=0; i<Consts.DocumentTypeArray.length; i++)
        {
            for(String documentType:CommunicationData.DocumentTypeFilterPreferences)
            {
                if(Consts.DocumentTypeArray[i]==Integer.valueOf(documentType))
                {
                    DocumentTypeIndex.add(String.valueOf(i));
                    break;
                }
            }
        }
        multiSpinnerDocumentType.setSelection(DocumentTypeIndex);

        // Status items come from document_status_array_filter, and the stored status strings are
        // used as their indices without any mapping.
        multiSpinnerDocumentStatus.setItems(Arrays.asList(getResources().getStringArray(R.array.document_status_array_filter)));
        multiSpinnerDocumentStatus.setSelection(CommunicationData.DocumentStatusFilterPreferences);

        builder.setView(layout);
        // On OK the three filters are written back to CommunicationData, then saved, then applied
        // to the list, in that order.
        builder.setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Maps the spinner position back to the enum by ordinal, the reverse of the
                // preselection above.
                CommunicationData.ObjectFilterPreferences = Consts.ObjectFilter.values()[spinnerObjectFilter.getSelectedItemPosition()];
                CommunicationData.DocumentTypeFilterPreferences.clear();

                HashSet<String> documentTypes = new HashSet<>();

                // Reverse of the mapping above: each selected index is turned back into the code
                // at that index of Consts.DocumentTypeArray, so the stored set holds codes and not
                // positions.
                for(String docType:multiSpinnerDocumentType.getSelectedIndicies())
                    documentTypes.add(String.valueOf(Consts.DocumentTypeArray[Integer.valueOf(docType)]));

                CommunicationData.DocumentTypeFilterPreferences.addAll(documentTypes);
                CommunicationData.DocumentStatusFilterPreferences.clear();

                CommunicationData.DocumentStatusFilterPreferences.addAll(multiSpinnerDocumentStatus.getSelectedIndicies());

                // Each key is removed and then written again with commit(), which writes at once,
                // so onCreate reads the new choices on the next start.
                sharedPrefs.edit().remove("ObjectFilterPreferences").commit();
                sharedPrefs.edit().remove("DocumentTypeFilterPreferences").commit();
                sharedPrefs.edit().remove("DocumentStatusFilterPreferences").commit();
                sharedPrefs.edit().commit();
                sharedPrefs.edit().apply();

                sharedPrefs.edit().putInt("ObjectFilterPreferences", CommunicationData.ObjectFilterPreferences.ordinal()).commit();
                sharedPrefs.edit().putStringSet("DocumentTypeFilterPreferences", CommunicationData.DocumentTypeFilterPreferences).commit();
                sharedPrefs.edit().putStringSet("DocumentStatusFilterPreferences", CommunicationData.DocumentStatusFilterPreferences).commit();
                sharedPrefs.edit().commit();
                sharedPrefs.edit().apply();

                // A forced re-filter with the current QR and text filters, then a redraw, makes
                // the new preferences take effect at once.
                ObjectData.filterObjects(qrCodeFilter, searchFilter, true);
                fillObjectList();
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion

    //region Zamknięcie okna
    public void Close()
    {
        // Confirms closing; the dialog cannot be cancelled by Back or an outside touch, so the
        // user must pick yes or no.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.questionCloseApp);

        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Clears the authorization and the ping timestamp, logs the person out and resets
                // the user data; any exception is only printed, so finish() still runs.
                try
                {
                    CommunicationData.IsUserAuthorized = false;
                    CommunicationData.lastSendPingWithPosition = 0;
                    CommunicationQuestions.logout(CommunicationData.idPerson);
                    CommunicationData.ResetUserInformation();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finish();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion

    //region Metoda odświeżająca listę pozycji lewego menu
    public void refreshListItemLeftMenu()
    {
        listLeftItems.clear();

        // The work start/stop entry is added only when CommunicationData.idObject differs from the
        // constant GUID compared here; otherwise the menu stays empty.
        if(!CommunicationData.idObject.equalsIgnoreCase("{00000000-0000-0000-0000-000000000000}"))
        {
            //region Rozpoczęcie lub zakończenie pracy serwisanta
            switch (CommunicationData.servicemanState)
            {
                // When the serviceman is stopped, the menu offers "begin work"; its action sends
                // an event stamped with the current time in seconds and switches the state to
                // START, so the next rebuild offers "end work".
                case STOP:
                {
                    MenuLeftItem.MyMethod method = new MenuLeftItem.MyMethod()
                    {
                        public void method()
                        {
                            CommunicationQuestions.SendEvent(System.currentTimeMillis() / 1000, CommunicationData.idObject, CommunicationData.fullPersonName, CommunicationData.userLogin, 92, getResources().getString(R.string.serviceman_work_begin), false);
                            CommunicationData.servicemanState = CommunicationData.ServicemanState.START;
                        }
                    };
                    listLeftItems.add(new MenuLeftItem(context.getResources().getString(R.string.serviceman_work_begin), R.drawable.serviceman_work_start, method, context.getResources().getColor(R.color.serviceman_work)));
                    break;
                }
                // Mirror of the STOP case: it sends the end-of-work event and sets the state back
                // to STOP.
                case START:
                {
                    MenuLeftItem.MyMethod method = new MenuLeftItem.MyMethod()
                    {
                        public void method()
                        {
                            CommunicationQuestions.SendEvent(System.currentTimeMillis() / 1000, CommunicationData.idObject, CommunicationData.fullPersonName, CommunicationData.userLogin, 93, getResources().getString(R.string.serviceman_work_end), false);
                            CommunicationData.servicemanState = CommunicationData.ServicemanState.STOP;
                        }
                    };
                    listLeftItems.add(new MenuLeftItem(context.getResources().getString(R.string.serviceman_work_end), R.drawable.serviceman_work_stop, method, context.getResources().getColor(R.color.serviceman_work)));
                    break;
                }

            }
            //endregion
        }
        // The adapter is created only on the first call and keeps the listLeftItems instance,
        // which later calls clear and refill in place; that is why notifying it is enough
        // afterwards.
        if (leftMenuAdapter == null)
        {
            leftMenuAdapter = new LeftMenuAdapter(getApplicationContext(), listLeftItems);
            listViewLeftItems.setAdapter(leftMenuAdapter);

            listViewLeftItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The position is checked before indexing; after an entry's action runs, the
                    // menu is rebuilt so a start entry becomes a stop entry, and the drawer closes
                    // whether or not an entry ran.
                    if(position<listLeftItems.size())
                    {
                        try
                        {
                            listLeftItems.get(position).onClick();
                            refreshListItemLeftMenu();
                        }
                        catch(
                                Exception e
                                )
                        {
                            e.printStackTrace();
                        }
                    }
                    final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_object_list);
                    drawer.closeDrawer(Gravity.START);
                }
            });
        }
        else
            leftMenuAdapter.notifyDataSetChanged();
    }
    //endregion

    //region Dodanie/usunięcie zgłoszenia serwisowego
    private void generateService(long date, String idObject, String CallFrom)
    {
        // Turns service mode on for the given object id at the given time in seconds, with the
        // caller's name; failures are only printed.
        try
        {
            CommunicationQuestions.ServiceMode(true, idObject, date, CallFrom);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns service mode off for the displayed object at position; positions outside the displayed
     * list are ignored.
     */
    private void cancelService(int position)
    {
        try
        {
            if(position>=0 && position<ObjectData.objectsToDisplaySize())
                CommunicationQuestions.ServiceMode(false, ObjectData.getObjectToDisplay(position).idObject, 0, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the edit screen for the displayed object at position, passing its idObject under the
     * edit activity's key; out-of-range positions do nothing.
     */
    private void editObjectData(int position)
    {
        if(position>=0 && position<ObjectData.objectsToDisplaySize())
        {
            Log.e("mService", "editObjectData");
            Intent intent = new Intent(this,ObjectEditionActivity.class);

            Bundle b = new Bundle();
            b.putSerializable("pl.norvevia.next.ObjectEditionActivity", ObjectData.getObjectToDisplay(position).idObject);
            intent.putExtras(b);

            startActivity(intent);
        }
    }
    //endregion

    //region Dodanie/usunięcie alarmu
    private void generateAlarm(int position)
    {
        // Turns alarm mode on for the displayed object at position; out-of-range positions are
        // ignored and exceptions are only printed.
        try
        {
            if(position>=0 && position<ObjectData.objectsToDisplaySize())
                CommunicationQuestions.AlarmMode(true, ObjectData.getObjectToDisplay(position).idObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void removeAlarm(int position)
    {
        // Same as generateAlarm but turns alarm mode off.
        try
        {
            if(position>=0 && position<ObjectData.objectsToDisplaySize())
                CommunicationQuestions.AlarmMode(false, ObjectData.getObjectToDisplay(position).idObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    //endregion

    //region Odroczenie zgłoszenia serwisowego
    private void setService(int position,long datetime)
    {
        // A datetime of 0 means no time was given, so the service dialog opens with the current
        // time in seconds; otherwise the time dialog gets actionObjectMenu and GENERATE_SERVICE,
        // the action and command that SampleReceiver handles below.
        if(position>=0 && position<ObjectData.objectsToDisplaySize())
        {
            if(datetime==0)
                CommonFunction.setServiceDialog(context, (System.currentTimeMillis() / 1000), actionObjectMenu, ObjectData.getObjectToDisplay(position).idObject);
            else
                CommonFunction.alertTimeDialog(context, datetime, actionObjectMenu, ObjectConst.GENERATE_SERVICE, ObjectData.getObjectToDisplay(position).idObject);
        }
    }
    //endregion

    //region Wypełnienie listy obiektów

    private void fillObjectList()
    {
        // Plain refresh that never opens an object on its own.
        fillObjectList(false);
    }

    private void fillObjectList(boolean refreshAdapter)
    {
        // Shows the RecyclerView when there is at least one displayed object, and otherwise hides
        // it and shows the no-results text.
        textViewLoadingObjectList.setVisibility(View.GONE);

        if(ObjectData.objectsToDisplaySize()>0)
        {
            objectsListRecyclerView.setVisibility(View.VISIBLE);
            linearLayoutObjectListInfo.setVisibility(View.GONE);

            // The card adapter is built once, on the first non-empty fill, with the list from
            // ObjectData.getObjectsToDisplay(); later calls only notify it and never give it a new
            // list.
            if(adapterObjectList!=null)
            {
                adapterObjectList.notifyDataSetChanged();
                adapterObjectList.setLoaded();
            }
            else
            {
                adapterObjectList = new ObjectListDetailCardViewAdapter(CommunicationData.appContext, ObjectData.getObjectsToDisplay(), objectsListRecyclerView);
                objectsListRecyclerView.setAdapter(adapterObjectList);

                adapterObjectList.setOnLoadMoreListener(new OnLoadMoreListener()
                {
                    @Override
                    public void onLoadMore()
                    {
                        // Load-more appends a null entry to the displayed list and announces it at
                        // its index as a loading row; with 10 items the null goes to index 10 and
                        // the size becomes 11.
                        if(ObjectData.canLoadingMore())
                        {
                            ObjectData.getObjectsToDisplay().add(null);
                            adapterObjectList.notifyItemInserted(ObjectData.objectsToDisplaySize() - 1);

                            //Load more data for reyclerview
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run() {
                                    //Remove loading item
                                    ObjectData.getObjectsToDisplay().remove(ObjectData.objectsToDisplaySize() - 1);
                                    adapterObjectList.notifyItemRemoved(ObjectData.objectsToDisplaySize());

                                    // The requested count grows by 10 before ObjectData loads that
                                    // many, so it goes 10, 20, 30 and so on.
                                    listItemCount=listItemCount+10;
                                    ObjectData.loadingMoreObjects(listItemCount);
                                    fillObjectList();
                                    // Only when the protocol is above 1: once the count reaches
                                    // 100 (after nine load-mores) and ObjectData reports more
                                    // objects, the max-account message is shown under the list.
                                    if(CommunicationData.DriverCommunicationProtocol > 1)
                                        if(listItemCount>=100 && ObjectData.isMoreObject)
                                        {
                                            textViewLoadingObjectList.setVisibility(View.VISIBLE);
                                            textViewLoadingObjectList.setText(context.getResources().getString(R.string.maxAccountInfo));
                                        }
                                    adapterObjectList.notifyDataSetChanged();
                                    adapterObjectList.setLoaded();
                                }
                            }, 1000);
                        }
                    }
                });
            }

            // refreshAdapter is true only on the local QR path; a scan that matches exactly one
            // object opens its detail at once.
            if(refreshAdapter && ObjectData.objectsToDisplaySize()==1)
                SelectObject(0);
        }
        else
        {
            objectsListRecyclerView.setVisibility(View.GONE);
            linearLayoutObjectListInfo.setVisibility(View.VISIBLE);
            textViewObjectListInfo.setText(context.getResources().getString(R.string.NoSearchResults));
        }
    }
    //endregion

    //region Wybór obiektu
    private void SelectObject(int position)
    {
        // Opens ObjectDetail for the displayed object at position, passing its idObject under this
        // activity's action string as the key.
        Intent intent = new Intent(this, ObjectDetail.class);
        Bundle b = new Bundle();
        b.putSerializable("pl.norvevia.next.ObjectList", ObjectData.getObjectToDisplay(position).idObject);
        intent.putExtras(b);

        startActivity(intent);
    }
    //endregion

    //region  Metoda odświeżająca listę obiektów po QR Code'Ie
    private void refreshQrCodeObjectList(String qrCode)
    {
        // A scan clears the text search, so only the QR code filters the list, and the refresh is
        // forced.
        searchFilter="";
        qrCodeFilter = qrCode;
        ObjectData.filterObjects(qrCodeFilter, searchFilter, true);
        fillObjectList(true);
    }

    private void clearQrCodeObjectList()
    {
        // Clearing the QR filter keeps the current text search and filters the list again.
        qrCodeFilter = "";
        ObjectData.filterObjects(qrCodeFilter, searchFilter, true);
        fillObjectList();
    }
    //endregion

    //region  Metoda odświeżająca listę obiektów
    private void refreshObjectList(String filter, boolean forceRefresh)
    {
        // The filter is stored so that later broadcast-driven refreshes use the same text.
        searchFilter = filter;
        ObjectData.filterObjects(qrCodeFilter, searchFilter, forceRefresh);
        fillObjectList();
    }
    //endregion

    private void getDataList()
    {
        // Shows the loading overlay and hides the refresh button; they swap back only when a
        // FILL_OBJECT_LIST broadcast arrives, and the button only when that broadcast has isEnd
        // set.
        frameLayoutLoadingObjects.setVisibility(View.VISIBLE);
        imageViewRefresh.setVisibility(View.GONE);

        try
        {
            // Asks for the list with the current text search and an empty QR code, then for the
            // currency list.
            CommunicationQuestions.GetObjectList(CommunicationData.idPerson, searchFilter, "");
            CommunicationQuestions.GetCurrenciesList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setToolbarTop()
    {
        ImageView imageViewLogoAgency = (ImageView) findViewById(R.id.imageViewLogoAgency);
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        textViewTitle.setText(CommunicationData.connectionName);

        CommonFunction.DisplayLogoAgency(imageViewLogoAgency, context);
    }

    //region Metoda wywoływana podczas tworzenia okna
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views are looked up before they are used, and the receiver is registered before
        // getDataList sends its request, so the reply broadcasts have a listener; any exception is
        // saved to the log through CommonFunction.SaveLog.
        super.onCreate(savedInstanceState);

        try
        {
            active = true;
            setContentView(R.layout.navigation_drawer_object_list);
            Log.e("mService", "ObjectList onCreate");

            toolbarObjectsListTop = (Toolbar) findViewById(R.id.toolbarObjectsListTop);
            toolbarObjectsListMenu = (Toolbar) findViewById(R.id.toolbarObjectsListMenu);
            imageViewRefresh = (ImageView) findViewById(R.id.imageViewRefresh);
            imageViewInfo = (ImageView) findViewById(R.id.imageViewInfo);
            listViewLeftItems = (ListView) findViewById(R.id.listViewLeftItemsObject);
            toolbarLeftMenu = (Toolbar) findViewById(R.id.toolbarLeftMenu);
            frameLayoutLoadingObjects = (FrameLayout) findViewById(R.id.frameLayoutLoadingObjects);

            setSupportActionBar(toolbarObjectsListMenu);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_object_list);
            // Links the drawer to the toolbar's navigation button; syncState shows the indicator
            // that matches the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbarObjectsListMenu, R.string.navigation, R.string.navigation);

            drawer.setDrawerListener(toggle);
            toggle.syncState();

            setToolbarTop();

            CommonFunction.DisplayLogoAgency(toolbarLeftMenu);
            toolbarLeftMenu.setTitle(CommunicationData.connectionName);

            CommunicationQuestions.GetCityList();
            CommunicationQuestions.GetDocumentSubTypes();

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored ordinal becomes the enum value; when the key is missing, 0 selects the
            // first constant.
            CommunicationData.ObjectFilterPreferences = Consts.ObjectFilter.values()[sharedPrefs.getInt("ObjectFilterPreferences", 0)];
            // When nothing is stored, all five document types are selected; these are codes, the
            // same form the filter dialog stores.
            CommunicationData.DocumentTypeFilterPreferences = (HashSet<String>) sharedPrefs.getStringSet("DocumentTypeFilterPreferences", new HashSet<String>()
            {
                {
                    add(String.valueOf(Consts.DocumentType.Service));
                    add(String.valueOf(Consts.DocumentType.Maintenance));
                    add(String.valueOf(Consts.DocumentType.Installation));
                    add(String.valueOf(Consts.DocumentType.Modernization));
                    add(String.valueOf(Consts.DocumentType.Unistallation));
                }

            });

            // When nothing is stored, statuses "0" to "3" are selected; they are indices into
            // document_status_array_filter, as in the filter dialog.
            CommunicationData.DocumentStatusFilterPreferences = (HashSet<String>) sharedPrefs.getStringSet("DocumentStatusFilterPreferences", new HashSet<String>()
            {
                {
                    add("0");
                    add("1");
                    add("2");
                    add("3");
                }
            });

            objectsListRecyclerView = (RecyclerView) findViewById(R.id.objectsListRecyclerView);
            linearLayoutObjectListInfo =  (LinearLayout) findViewById(R.id.linearLayoutObjectListInfo);
            textViewObjectListInfo = (TextView) findViewById(R.id.textViewObjectListInfo);
            textViewLoadingObjectList = (TextView) findViewById(R.id.textViewLoadingObjectList);

            // A one-column grid, spaced 5 dp converted to pixels, lays the cards out as a vertical
            // list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
            objectsListRecyclerView.setLayoutManager(gridLayoutManager);
            objectsListRecyclerView.addItemDecoration(new CommonFunction.GridSpacingItemDecoration(1, CommonFunction.dpToPx(5, context), true));
            objectsListRecyclerView.setItemAnimator(new DefaultItemAnimator());

            sampleReceiver = new SampleReceiver();
            IntentFilter filter = new IntentFilter(action);
            filter.addAction(actionObjectMenu);
            // Passing the app's BROADCAST permission means only senders that hold it can reach
            // this receiver for either action.
            registerReceiver(sampleReceiver, filter, pl.norvevia.next.mservice.Manifest.permission.BROADCAST, null);

            // First fetch of the list and first build of the drawer menu.
            getDataList();
            refreshListItemLeftMenu();

            imageViewRefresh.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    getDataList();
                }
            });

            // The info icon opens dialogObjectInfo.
            imageViewInfo.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialogObjectInfo();
                }
            });
        }
        catch (Exception e)
        {
            CommonFunction.SaveLog(e, "Create");
        }
    }
    //endregion

    //region Dialog okna informacji
    private void dialogObjectInfo()
    {
        // Shows the about layout with values set into its five counters; OK only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View layout = getLayoutInflater().inflate(R.layout.object_list_about, null);

        TextView textViewDocumentsFilter1 = (TextView) layout.findViewById(R.id.textViewDocumentsFilter1);
        TextView textViewDocumentsFilter2 = (TextView) layout.findViewById(R.id.textViewDocumentsFilter2);
        TextView textViewDocumentsFilter3 = (TextView) layout.findViewById(R.id.textViewDocumentsFilter3);
        TextView textViewDocumentsFilter4 = (TextView) layout.findViewById(R.id.textViewDocumentsFilter4);
        TextView textViewDocumentsFilter5 = (TextView) layout.findViewById(R.id.textViewDocumentsFilter5);

        textViewDocumentsFilter1.setText(String.valueOf(2));
        textViewDocumentsFilter2.setText(String.valueOf(1));
        textViewDocumentsFilter3.setText(String.valueOf(1));
        textViewDocumentsFilter4.setText(String.valueOf(0));
        textViewDocumentsFilter5.setText(String.valueOf(0));

        builder.setView(layout);
        builder.setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion

    //region Metoda tworząca menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_objects_list, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem searchSimpleItem = menu.findItem(R.id.action_search_simple);
        menuItemQrCode = menu.findItem(R.id.action_qrcode);
        menuItemFilterObject = menu.findItem(R.id.action_filter);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The SearchView reference is taken anew from the search item each time the menu is built.
        searchViewFilter = null;

        if (searchItem != null)
            searchViewFilter = (SearchView) searchItem.getActionView();

        if (searchViewFilter != null)
            searchViewFilter.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Both submitting and each change of the text reset paging to 10 and force a local
        // re-filter; returning false leaves SearchView's default handling in place.
        searchViewFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                listItemCount=10;
                refreshObjectList(query, true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                listItemCount=10;
                refreshObjectList(newText, true);
                return false;
            }
        });

        // Dialog search for protocols above 1: the typed text is sent to the server with
        // GetObjectList instead of filtering locally, and the later FILL_OBJECT_LIST broadcast
        // filters again with the same searchFilter.
        searchSimpleItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.search));

                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                input.setText(searchFilter);

                builder.setPositiveButton(context.getResources().getString(R.string.search), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        searchFilter = input.getText().toString();
                        frameLayoutLoadingObjects.setVisibility(View.VISIBLE);
                        imageViewRefresh.setVisibility(View.GONE);

                        try
                        {
                            CommunicationQuestions.GetObjectList(CommunicationData.idPerson, searchFilter, "");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if(!searchFilter.isEmpty())
                            toolbarObjectsListMenu.setTitle(searchFilter);
                        else
                            toolbarObjectsListMenu.setTitle(R.string.objects_list);
                    }
                });

                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

                builder.show();
                return false;
            }
        });

        // Exactly one of the two search items is visible: the inline SearchView for protocol 1 or
        // lower, the dialog search otherwise.
        searchItem.setVisible(CommunicationData.DriverCommunicationProtocol<=1);
        searchSimpleItem.setVisible(CommunicationData.DriverCommunicationProtocol>1);

        menuItemQrCode.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // The QR item toggles: with no QR filter it starts a scan, and with one it puts
                // back the normal icon and clears the filter.
                if(qrCodeFilter.equals(""))
                {
                    // If the camera permission is missing, checkPermission asks for it and the
                    // check below fails, so the scan starts later from onRequestPermissionsResult;
                    // if it is already granted, the scan starts here.
                    checkPermission(Manifest.permission.CAMERA,CAMERA_PERMISSION);

                    if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED)
                    {
                        Intent intent = new Intent(getApplicationContext(),QRCodeActivity.class);
                        startActivityForResult(intent,QRCODE_REQUEST);
                    }
                }
                else
                {
                    menuItemQrCode.setIcon(R.drawable.qrcode);
                    clearQrCodeObjectList();
                }
                return false;
            }
        });

        menuItemFilterObject.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                dialogObjectFilter();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true when the permission is already granted; otherwise it starts the system request
     * and returns false.
     */
    private boolean checkPermission(String permission, int request)
    {
        if(ContextCompat.checkSelfPermission(getApplicationContext(),permission)!= PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{permission},request);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case CAMERA_PERMISSION:
                // Starts the scanner only when the first result is a grant; a denial or an empty
                // result array does nothing.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(getApplicationContext(),QRCodeActivity.class);
                    startActivityForResult(intent,QRCODE_REQUEST);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==QRCODE_REQUEST)
        {
            if(resultCode==RESULT_OK)
            {
                // Empties the search box; false means the empty query is not submitted.
                searchViewFilter.setQuery("",false);

                // Protocol 1 or lower filters the loaded list by the code and switches the icon to
                // cancel; higher protocols clear the text search and send the code to the server,
                // and the results come back as a broadcast.
                if(CommunicationData.DriverCommunicationProtocol<=1)
                {
                    refreshQrCodeObjectList(data.getStringExtra("QrCode"));
                    menuItemQrCode.setIcon(R.drawable.qrcode_cancel);
                }
                else
                {
                    frameLayoutLoadingObjects.setVisibility(View.VISIBLE);
                    imageViewRefresh.setVisibility(View.GONE);
                    searchFilter="";

                    try
                    {
                        CommunicationQuestions.GetObjectList(CommunicationData.idPerson, searchFilter, data.getStringExtra("QrCode"));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    //endregion

    //region Metoda wywoływana podczas niszczenia listy obiektów
    @Override
    public void onDestroy()
    {
        // Unregisters the receiver, disconnects the communication service and clears the active
        // flag; only RemoteException is caught here.
        Log.v("Settings", "onDestroy()");

        try
        {
            unregisterReceiver(sampleReceiver);
            CommunicationData.mServiceCommunication.Disconnect();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        active = false;
        super.onDestroy();
    }
    //endregion

    //region Klasa odbierająca broadcast'y
    private class SampleReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if(intent.getAction().equals(action))
                {
                    // A missing extra yields -1, which matches no case, so the broadcast is
                    // ignored.
                    int fromService = intent.getIntExtra("FromServiceInt", -1);
                    switch (fromService)
                    {
                        case ObjectConst.FILL_OBJECT_LIST:
                        {
                            // A new list resets paging to 10, forces a re-filter and hides the
                            // overlay; when isEnd is false, more batches follow and the count
                            // received so far is shown, and when it is true, the refresh button
                            // comes back.
                            listItemCount=10;
                            refreshObjectList(searchFilter, true);
                            frameLayoutLoadingObjects.setVisibility(View.GONE);

                            if(intent.getBooleanExtra("isEnd", false))
                            {
                                textViewLoadingObjectList.setVisibility(View.GONE);
                                imageViewRefresh.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                textViewLoadingObjectList.setVisibility(View.VISIBLE);
                                textViewLoadingObjectList.setText(context.getResources().getString(R.string.loading_objectslist) + " (" + String.valueOf(ObjectData.size()) + ")");
                            }
                            break;
                        }
                        case ObjectConst.FILL_OBJECT_STATUS_LIST:
                        {
                            // A status update filters again without forcing.
                            refreshObjectList(searchFilter, false);
                            break;
                        }
                        case CommunicationQuestions.LOGINAGAIN:
                        {
                            // The server asks for a new login, so a message is shown and the
                            // activity closes.
                            CommunicationData.ShowMessage(getString(R.string.connection_error_log_in_again));
                            finish();
                            break;
                        }
                    }
                }
                else if(intent.getAction().equals(actionObjectMenu))
                {
                    // Position defaults to 0 when the extra is missing and indexes the displayed
                    // objects; the handlers below ignore out-of-range values, except
                    // SELECT_OBJECT.
                    int position = intent.getIntExtra("Position", 0);

                    switch (intent.getIntExtra("FromServiceInt", -1))
                    {
                        case ObjectConst.SELECT_OBJECT:
                        {
                            SelectObject(position);
                            break;
                        }
                        case ObjectConst.GENERATE_ALARM:
                        {
                            generateAlarm(position);
                            break;
                        }
                        case ObjectConst.REMOVE_ALARM:
                        {
                            removeAlarm(position);
                            break;
                        }
                        case ObjectConst.SET_SERVICE:
                        {
                            // A missing Time gives 0, which makes setService open the service
                            // dialog instead of the time dialog.
                            long datetime = intent.getLongExtra("Time", 0);
                            setService(position, datetime);
                            refreshObjectList(searchFilter, false);
                            break;
                        }
                        case ObjectConst.CANCEL_SERVICE:
                        {
                            cancelService(position);
                            refreshObjectList(searchFilter, false);
                            break;
                        }
                        case ObjectConst.GENERATE_SERVICE:
                        {
                            // This command carries its own IdObject and caller name instead of a
                            // position; a missing Time defaults to now in seconds.
                            long datetime = intent.getLongExtra("Time", (System.currentTimeMillis() / 1000));
                            String callFrom = intent.getStringExtra("ReportedBy");
                            String idObject = intent.getStringExtra("IdObject");
                            generateService(datetime,idObject, callFrom);
                            refreshObjectList(searchFilter, false);
                            break;
                        }

                        case ObjectConst.EDIT_OBJECT:
                        {
                            editObjectData(position);
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception while handling a broadcast is printed and dropped, so one bad
                // intent does not stop the activity.
                e.printStackTrace();
            }
        }
    }
    //endregion
}
