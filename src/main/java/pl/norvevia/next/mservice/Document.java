/*
 * Shows one document of an object in a pager of tabbed fragments, with a drawer menu of object
 * actions, and sends edits back through CommunicationQuestions. Loading runs through broadcasts:
 * openDocument requests the details, FILL_DOCUMENT_DETAILS leads to a device list request, and
 * FILL_OBJECTDEVICES makes FillDocumentData clone CommunicationData.activeDocument into
 * documentDetailsData and hand it to the general, devices, costs and history fragments. That clone
 * is the working copy. activeDocument stays the baseline that saveDocumentDetailsData compares
 * against to log status and carrier changes. Maintenance documents get a four-page pager and menu,
 * other documents a five-page one, and the enum ordinals serve as page positions.
 */
package pl.norvevia.next.mservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.norvevia.next.Adapter.LeftMenuAdapter;
import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.ObjectData;
import pl.norvevia.next.Communication.QuestionFactory;
import pl.norvevia.next.Communication.SignalAndEventList;
import pl.norvevia.next.DocumentClass.DocEvent;
import pl.norvevia.next.DocumentClass.DocumentDetailsData;
import pl.norvevia.next.DocumentClass.DocumentHeaderData;
import pl.norvevia.next.DocumentFragment.DocumentCostsFragmentList;
import pl.norvevia.next.DocumentFragment.DocumentDevicesFragmentList;
import pl.norvevia.next.DocumentFragment.DocumentGeneralFragment;
import pl.norvevia.next.DocumentFragment.DocumentHistoryFragmentList;
import pl.norvevia.next.KronosData.MenuLeftItem;
import pl.norvevia.next.mservice.ConstBroadcastType.DocumentConst;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;

public class Document extends AppCompatActivityWithAnimation {
    /**
     * Alias of the activity. Drawer entries and dialogs use it to read resources and to open
     * dialogs from inside anonymous classes.
     */
    Context mContext = this;

    /**
     * Handles the three actions registered in onCreate, each with its case code in the int extra
     * FromServiceInt. It is registered without a handler, so onReceive runs on the main thread. It
     * therefore never overlaps onCreate, the menu callbacks or the pager listeners.
     */
    private class SampleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An exception while handling any broadcast is printed and that broadcast is dropped,
            // so the screen keeps its previous state.
            try {
                if (intent.getAction().equals(actionObjectMenu)) {
                    switch (intent.getIntExtra("FromServiceInt", -1)) {
                        case ObjectConst.GENERATE_SERVICE:
                            // The start time and reason come from the intent. A missing Time falls
                            // back to now in seconds by integer division, e.g. 1,000,500 ms gives
                            // 1000.
                            long ActionTime = intent.getLongExtra("Time", (System.currentTimeMillis()) / 1000L);
                            String ActionReason = intent.getStringExtra("ReportedBy");
                            CommunicationQuestions.ServiceMode(true, intent.getStringExtra("IdObject"), ActionTime, ActionReason);
                            break;
                        case ObjectConst.FILL_OBJECT_STATUS_LIST:
                            // The object's status or data changed, so the drawer entries, header
                            // texts and status icons are rebuilt from KronosObject.
                            refreshListItemLeftMenu();
                            break;
                        case ObjectConst.FILL_OBJECT:
                            refreshListItemLeftMenu();
                            break;
                        case ObjectConst.GET_SIGNAL_AND_EVENT_LIST:
                            // Fetches the requested window. It then pushes the stored bounds to
                            // the signals fragment with the flag true, whereas showing the page
                            // passes false.
                            long timeFrom = intent.getLongExtra("timeFrom", (System.currentTimeMillis()) / 1000L);
                            long timeTo = intent.getLongExtra("timeTo", (System.currentTimeMillis()) / 1000L);
                            getSignalsAndEvents(timeFrom, timeTo);
                            signalAndEventFragmentList.setTime(SignalAndEventTimeBegin, SignalAndEventTimeEnd, true);
                            break;
                        case ObjectConst.FILL_SIGNAL_AND_EVENT_LIST:
                            // FragmentPagerAdapter tags its fragments android:switcher:<pager
                            // id>:<position>. This tab sits at 4 in the normal layout and 3 in the
                            // maintenance one, so both tags are tried. Only a fragment the pager
                            // has already created is refilled.
                            Fragment fragmentSignalsAndEvents = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerDocument + ":" + Document.DocumentDetailItem.ddiSignalsAndEvents.ordinal());
                            if (fragmentSignalsAndEvents != null)
                                ((SignalAndEventFragmentList) fragmentSignalsAndEvents).fillSignalAndEventsList();
                            Fragment fragmentMaintenanceSignalsAndEvents = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerDocument + ":" + Document.DocumentMaintenanceDetailItem.ddiSignalsAndEvents.ordinal());
                            if (fragmentMaintenanceSignalsAndEvents != null)
                                ((SignalAndEventFragmentList) fragmentMaintenanceSignalsAndEvents).fillSignalAndEventsList();
                            break;
                    }
                } else if (intent.getAction().equals(actionDocumentMenu)) {
                    switch (intent.getIntExtra("FromServiceInt", -1)) {
                        case DocumentConst.FILL_OBJECTDEVICES:
                            // Device list reply: the working copy is rebuilt from activeDocument
                            // and the fragments are refreshed. A fresh load carries no edits, so
                            // HasChanges ends up false.
                            FillDocumentData();
                            documentDetailsData.HasChanges = false;
                            break;
                        case DocumentConst.DOCUMENT_ERROR:
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_loading_document), Toast.LENGTH_LONG).show();
                            break;
                        // On a session error the screen closes at once. finish does not go through
                        // onBackPressed, so no save prompt appears.
                        case CommunicationQuestions.LOGINAGAIN:
                            CommunicationData.ShowMessage(getString(R.string.connection_error_log_in_again));
                            finish();
                            break;
                        case DocumentConst.FILL_DOCUMENT_DETAILS:
                            // The details are in. The device list of the document's object is
                            // requested next, and the screen is filled only when
                            // FILL_OBJECTDEVICES arrives.
                            QuestionFactory.SendQuestionGetObjectDeviceList(KronosObject.idObject);
                            break;
                        case DocumentConst.DOCUMENT_SAVED:
                            // FromServiceStr "0" is read as success. Any other value shows the
                            // failure toast and leaves activeDocument as it was, so the next save
                            // compares against the old baseline.
                            if (intent.getStringExtra("FromServiceStr").equalsIgnoreCase("0")) {
                                // The next save compares Status and CarriedOutBy with what was saved.
                                CommunicationData.activeDocument.Status = documentDetailsData.Status;
                                CommunicationData.activeDocument.CarriedOutById = documentDetailsData.CarriedOutById;
                                CommunicationData.activeDocument.CarriedOutBy = documentDetailsData.CarriedOutBy;
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved_correctly), Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved_failed), Toast.LENGTH_LONG).show();
                            break;
                    }
                } else if (intent.getAction().equals(actionDocumentTime)) {
                    // Time picked for one of the general page's time fields, with focusID telling
                    // the fragment which field. A missing Time defaults to now in seconds.
                    long Time = intent.getLongExtra("Time", (System.currentTimeMillis()) / 1000L);
                    int focusID = intent.getIntExtra("FromServiceInt", -1);
                    documentGeneralFragment.setDocumentTime(Time, focusID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Broadcast actions this screen listens on. Senders put the case code in FromServiceInt and
     * the payload in named extras.
     */
    public static final String actionObjectMenu = "pl.norvevia.next.mservice.Document.ObjectMenu";
    public static final String actionDocumentMenu = "pl.norvevia.next.mservice.Document.DocumentMenu";
    public static final String actionDocumentTime = "pl.norvevia.next.mservice.Document.DocumentTime";
    /**
     * Object the document belongs to, looked up by the header's IdObject in onCreate. The drawer
     * titles, entries and status icons all read it.
     */
    private ObjectData.Account KronosObject;
    private ListView listViewLeftItems;
    private LeftMenuAdapter leftMenuAdapter;
    /**
     * True between onStart and onStop. It is static, so it is one flag shared by every instance of
     * this screen.
     */
    public static boolean active = false;
    private ViewPager viewPagerDocument;
    private PagerAdapter mPagerAdapter;
    /**
     * Bounds last passed to getSignalsAndEvents, in the caller's unit (milliseconds from
     * onCreate). Every setTime call on the signals fragment passes these two.
     */
    private long SignalAndEventTimeBegin;
    private long SignalAndEventTimeEnd;
    private SampleReceiver sampleReceiver;
    /**
     * Working copy cloned from CommunicationData.activeDocument. It stays null until the first
     * FillDocumentData, which is why the drawer, the back handler and the signature menu check it.
     */
    private DocumentDetailsData documentDetailsData;
    private TextView textViewTitle;
    private TextView textViewSubtitle;
    private ImageView imageViewAlarmStatus;
    private ImageView imageViewServiceStatus;
    private ImageView imageViewAccountStatus;
    private ImageView imageViewBack;
    private Toolbar toolbarDocumentDetailMenu;
    private Toolbar toolbarLeftMenu;
    private FrameLayout frameLayoutProgressBar;
    /**
     * Static, so it is shared by all instances. Each onCreate overwrites it with its own view,
     * which openDocument and FillDocumentData then toggle.
     */
    private static LinearLayout linearLayoutDocumentDetails;
    /**
     * Signature kept outside documentDetailsData between saves. FillDocumentData moves it here, an
     * accepted signature screen replaces it, and saveDocumentDetailsData attaches it only for the
     * send.
     */
    private String Signature;

    private BottomNavigationViewEx bottomNavigationViewEx;
    /**
     * Request code for SignatureActivity, matched in onActivityResult.
     */
    static final int SIGNATURE_REQUEST = 1000;
    /**
     * Fragment instances served by the pager adapters and given the working copy by
     * FillDocumentData. They are created near the end of onCreate, before any broadcast can be
     * handled.
     */
    private DocumentGeneralFragment documentGeneralFragment;
    private DocumentDevicesFragmentList documentDevicesFragmentList;
    private DocumentCostsFragmentList documentCostsFragmentList;
    private DocumentHistoryFragmentList documentHistoryFragmentList;
    private SignalAndEventFragmentList signalAndEventFragmentList;

    /**
     * Backing list of the drawer adapter. refreshListItemLeftMenu clears and refills this same
     * list, so the adapter only needs notifyDataSetChanged.
     */
    private ArrayList<MenuLeftItem> listLeftItems = new ArrayList<MenuLeftItem>();
    /**
     * Header passed in the intent under Key. Its Id and OpenTime request the details, its IdObject
     * picks KronosObject and its DocumentType picks the layout.
     */
    private DocumentHeaderData document;
    /**
     * Intent extra key under which the caller passes the DocumentHeaderData that opens this
     * screen.
     */
    public static final String Key = "pl.norvevia.next.mservice.Document";

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            this.onBackPressed();
        else
            super.onKeyUp(keyCode, event);

        return false;
    }

    /**
     * Sends the working copy, first appending a history event for each tracked field that differs
     * from the baseline in activeDocument. Example: if both status and carrier changed, two
     * DocEvents are added, each stamped with now, the new status and the current user. The
     * baseline only moves when DOCUMENT_SAVED reports success.
     */
    private void saveDocumentDetailsData() {
        try {
            // The signature rides on the details object only for this send. It is blanked again
            // afterwards, restoring the state FillDocumentData leaves.
            documentDetailsData.Signature = Signature;
            if (documentDetailsData.Status != CommunicationData.activeDocument.Status) {
                DocEvent docEvent = new DocEvent();
                docEvent.Time = TimeFunctions.GetUnixUTCTime();
                docEvent.DocumentState = documentDetailsData.Status;
                docEvent.Owner = CommunicationData.fullPersonName;
                docEvent.ServicemanId = CommunicationData.idPerson;
                docEvent.Operation = getString(R.string.DocumentStatusChange, CommonFunction.ServiceStatusToStr(documentDetailsData.Status));
                documentDetailsData.DocEvents.add(docEvent);
            }
            // The carrier is compared by id, while the event text shows the old and new names
            // taken from the baseline and the copy.
            if (documentDetailsData.CarriedOutById != CommunicationData.activeDocument.CarriedOutById) {
                DocEvent docEvent = new DocEvent();
                docEvent.Time = TimeFunctions.GetUnixUTCTime();
                docEvent.DocumentState = documentDetailsData.Status;
                docEvent.Owner = CommunicationData.fullPersonName;
                docEvent.ServicemanId = CommunicationData.idPerson;
                docEvent.Operation = getString(R.string.CarriedOutByIsChanged, CommunicationData.activeDocument.CarriedOutBy, documentDetailsData.CarriedOutBy);
                documentDetailsData.DocEvents.add(docEvent);
            }

            // The save is asynchronous; its outcome arrives through the receiver as DOCUMENT_SAVED
            // with a status string.
            CommunicationQuestions.SetDocumentDetails(documentDetailsData, false);
            documentDetailsData.Signature = "";
        } catch (Exception e) {
            // A failure here is only logged. Every caller still clears HasChanges after this
            // returns.
            Log.v("saveDocumentData", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Undo discards the working copy by loading the document from the server again. The reload
     * ends in FillDocumentData, which replaces documentDetailsData.
     */
    private void restoreDocumentDetailsData() {
        openDocument();
    }

    /**
     * Three-way prompt shown by onBackPressed for an unlocked copy with changes. Yes saves and No
     * reloads; both clear HasChanges before calling onBackPressed again, which lets that second
     * call leave the screen instead of showing this prompt again. Cancel only closes the dialog
     * and keeps the edits.
     */
    private void questionDocumentSave() {
        final AlertDialog dialogQuestionDocumentSave = new AlertDialog.Builder(this).create();
        dialogQuestionDocumentSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogQuestionDocumentSave.setMessage(getString(R.string.question_document_save));
        dialogQuestionDocumentSave.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveDocumentDetailsData();
                dialogQuestionDocumentSave.dismiss();
                documentDetailsData.HasChanges = false;
                onBackPressed();
            }
        });
        dialogQuestionDocumentSave.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reload is only requested here. The screen exits right after without waiting
                // for the reply.
                restoreDocumentDetailsData();
                dialogQuestionDocumentSave.dismiss();
                documentDetailsData.HasChanges = false;
                onBackPressed();
            }
        });
        dialogQuestionDocumentSave.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogQuestionDocumentSave.dismiss();
            }
        });
        if (!dialogQuestionDocumentSave.isShowing()) {
            dialogQuestionDocumentSave.show();
        }
    }

    /**
     * Builds the working copy and pushes it to the UI. Cloning keeps activeDocument untouched as
     * the save baseline, and the signature is moved out into the Signature field. Every fragment
     * instance gets the copy through setDocument. Those the pager has already created are
     * refreshed at once by looking them up under their switcher tags and positions.
     */
    private void FillDocumentData() {
        documentDetailsData = CommunicationData.activeDocument.clone();
        Signature = documentDetailsData.Signature;
        documentDetailsData.Signature = "";

        setTitle(documentDetailsData.Name);
        // Locked documents only change the subtitle here. refreshListItemLeftMenu drops the save
        // entry for them, and onBackPressed skips the prompt.
        if (documentDetailsData.Locked) {
            toolbarDocumentDetailMenu.setSubtitle(getResources().getString(R.string.lockedDocument));
        } else {
            toolbarDocumentDetailMenu.setSubtitle("");
        }
        // setDocument reaches all four instances, including the devices list that the maintenance
        // pager never shows.
        documentGeneralFragment.setDocument(documentDetailsData);
        documentDevicesFragmentList.setDocument(documentDetailsData);
        documentCostsFragmentList.setDocument(documentDetailsData);
        documentHistoryFragmentList.setDocument(documentDetailsData);
        // Document type 2 uses the maintenance page layout
        if (documentDetailsData.DocumentType == Consts.DocumentType.Maintenance) {
            Fragment fragmentMaintenanceGeneral = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerDocument + ":" + Document.DocumentMaintenanceDetailItem.ddiGeneral.ordinal());
            if (fragmentMaintenanceGeneral != null)
                ((DocumentGeneralFragment) fragmentMaintenanceGeneral).fillData();
            Fragment fragmentMaintenanceCosts = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerDocument + ":" + Document.DocumentMaintenanceDetailItem.ddiCosts.ordinal());
            if (fragmentMaintenanceCosts != null)
                ((DocumentCostsFragmentList) fragmentMaintenanceCosts).fillData(true);
            Fragment fragmentMaintenanceHistory = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerDocument + ":" + Document.DocumentMaintenanceDetailItem.ddiHistory.ordinal());
            if (fragmentMaintenanceHistory != null)
                ((DocumentHistoryFragmentList) fragmentMaintenanceHistory).fillList();
        } else {
            Fragment fragmentGeneral = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerDocument + ":" + Document.DocumentDetailItem.ddiGeneral.ordinal());
            if (fragmentGeneral != null)
                ((DocumentGeneralFragment) fragmentGeneral).fillData();
            Fragment fragmentDevices = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerDocument + ":" + Document.DocumentDetailItem.ddiDevices.ordinal());
            if (fragmentDevices != null)
                ((DocumentDevicesFragmentList) fragmentDevices).fillList();
            Fragment fragmentCosts = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerDocument + ":" + Document.DocumentDetailItem.ddiCosts.ordinal());
            if (fragmentCosts != null)
                ((DocumentCostsFragmentList) fragmentCosts).fillData(true);
            Fragment fragmentHistory = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerDocument + ":" + Document.DocumentDetailItem.ddiHistory.ordinal());
            if (fragmentHistory != null)
                ((DocumentHistoryFragmentList) fragmentHistory).fillList();
        }

        // The progress overlay shown by openDocument is hidden only here. A load that ends in
        // DOCUMENT_ERROR keeps the overlay up and only shows a toast.
        frameLayoutProgressBar.setVisibility(View.GONE);
        linearLayoutDocumentDetails.setVisibility(View.VISIBLE);
        documentDetailsData.HasChanges = false;
        // Rebuilt here because the save entry depends on a loaded, unlocked copy.
        refreshListItemLeftMenu();
    }


    /**
     * Shows the progress overlay, hides the details, and asks the server for the header's document
     * by Id and OpenTime. The reply comes back through the receiver.
     */
    private void openDocument() {
        try {
            frameLayoutProgressBar.setVisibility(View.VISIBLE);
            linearLayoutDocumentDetails.setVisibility(View.GONE);
            CommunicationQuestions.GetDocumentDetails(document.Id, document.OpenTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        Log.v("Settigs", "onDestroy()");
        // Removes the registration made in onCreate so that no broadcast reaches a destroyed
        // screen.
        unregisterReceiver(sampleReceiver);

        super.onDestroy();

    }

    /**
     * Rebuilds the drawer from KronosObject, documentDetailsData and the shared serviceman state,
     * and updates the header texts and status icons. Entries come in this order: save (loaded,
     * unlocked copy only), undo, alarm toggle, service entries (each of these two only with the
     * matching right), four object event entries, then serviceman start or stop. Each entry wraps
     * its action in a MyMethod that the item click listener runs.
     */
    public void refreshListItemLeftMenu() {
        textViewTitle.setText(KronosObject.synonym + " " + KronosObject.name);
        textViewSubtitle.setText(KronosObject.getAddress());
        toolbarLeftMenu.setTitle(KronosObject.synonym + " " + KronosObject.name);
        toolbarLeftMenu.setSubtitle(KronosObject.getAddress());

        listLeftItems.clear();
        // During onCreate documentDetailsData is still null, so the first build never has a save
        // entry.
        if ((documentDetailsData != null) && (!documentDetailsData.Locked)) {
            MenuLeftItem.MyMethod MethodSaveDocument = new MenuLeftItem.MyMethod() {
                public void method() {
                    saveDocumentDetailsData();
                    documentDetailsData.HasChanges = false;
                }

            };
            listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.save_document), R.drawable.document_save_ok, MethodSaveDocument, mContext.getResources().getColor(R.color.document_save)));
        }
        MenuLeftItem.MyMethod MethodRestoreDocument = new MenuLeftItem.MyMethod() {
            public void method() {
                restoreDocumentDetailsData();
                if (documentDetailsData != null)
                    documentDetailsData.HasChanges = false;
            }
        };
        listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.document_undo), R.drawable.document_save_undo, MethodRestoreDocument, mContext.getResources().getColor(R.color.document_save)));

        // The alarm entry offers the opposite of KronosObject.isAlarm: alarm off when it is on,
        // alarm on when it is off.
        if (CommonFunction.CheckRights(KronosObject.rights, Consts.Rights.ChangeAlarmState)) {
            if (KronosObject.isAlarm) {
                MenuLeftItem.MyMethod MethodAlarmOff = new MenuLeftItem.MyMethod() {
                    public void method() {
                        CommunicationQuestions.AlarmMode(false, KronosObject.idObject);
                    }

                };
                listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.alarm_off), R.drawable.alarm_off, MethodAlarmOff, mContext.getResources().getColor(R.color.app_red)));
            } else {
                MenuLeftItem.MyMethod MethodAlarmOn = new MenuLeftItem.MyMethod() {
                    public void method() {
                        CommunicationQuestions.AlarmMode(true, KronosObject.idObject);
                    }

                };
                listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.alarm_on), R.drawable.alarm_on, MethodAlarmOn, mContext.getResources().getColor(R.color.app_red)));
            }
        }

        if (CommonFunction.CheckRights(KronosObject.rights, Consts.Rights.ChangeServiceState)) {
            // Service counts as active only while serviceTime (seconds) is not yet past. With
            // serviceTime 5000 and now 4999 s the edit and end entries appear. At 5001 s the start
            // entry appears even if isServiceMode is still true.
            if (KronosObject.isServiceMode && KronosObject.serviceTime >= System.currentTimeMillis() / 1000L) {
                MenuLeftItem.MyMethod MethodEditService = new MenuLeftItem.MyMethod() {
                    public void method() {
                        // The dialog is given actionObjectMenu and GENERATE_SERVICE, the pair this
                        // screen's receiver handles by calling ServiceMode.
                        CommonFunction.alertTimeDialog(mContext, KronosObject.serviceTime, actionObjectMenu, ObjectConst.GENERATE_SERVICE, KronosObject.idObject);
                    }

                };
                listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.service_edit) + "\n" + TimeFunctions.UTCTimeToLocalString(KronosObject.serviceTime), R.drawable.service_edit, MethodEditService, mContext.getResources().getColor(R.color.color_service)));

                MenuLeftItem.MyMethod MethodServiceMode = new MenuLeftItem.MyMethod() {
                    public void method() {
                        // Ending service passes a zero time and an empty reason.
                        CommunicationQuestions.ServiceMode(false, KronosObject.idObject, 0L, "");
                    }

                };
                listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.service_end), R.drawable.service_off, MethodServiceMode, mContext.getResources().getColor(R.color.color_service)));
            } else {
                MenuLeftItem.MyMethod MethodServiceON = new MenuLeftItem.MyMethod() {
                    public void method() {
                        // Starting service goes through a dialog seeded with now in seconds and
                        // actionObjectMenu; nothing is sent from here directly.
                        CommonFunction.setServiceDialog(mContext, (System.currentTimeMillis()) / 1000L, actionObjectMenu, KronosObject.idObject);
                    }

                };
                listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.service_on), R.drawable.service_on, MethodServiceON, mContext.getResources().getColor(R.color.color_service)));
            }
        }

        // This entry and the three below each send one fixed event code for this object. Each
        // carries the current time in seconds, the user's full name and login, and the matching
        // string resource as text.
        MenuLeftItem.MyMethod MethodOnitsWay = new MenuLeftItem.MyMethod() {
            public void method() {
                CommunicationQuestions.SendEvent((System.currentTimeMillis()) / 1000L, KronosObject.idObject, CommunicationData.fullPersonName, CommunicationData.userLogin, 74, getResources().getString(R.string.serviceman_departure_to_object), false);
            }
        };
        listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.on_its_way), R.drawable.alarm_onitsway, MethodOnitsWay, mContext.getResources().getColor(R.color.alarm_onitsway_atplace)));

        MenuLeftItem.MyMethod MethodAtPlace = new MenuLeftItem.MyMethod() {
            public void method() {
                CommunicationQuestions.SendEvent((System.currentTimeMillis()) / 1000L, KronosObject.idObject, CommunicationData.fullPersonName, CommunicationData.userLogin, 75, getResources().getString(R.string.serviceman_at_place), false);
            }
        };
        listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.at_place), R.drawable.alarm_atplace, MethodAtPlace, mContext.getResources().getColor(R.color.alarm_onitsway_atplace)));

        MenuLeftItem.MyMethod MethodWorkBegin = new MenuLeftItem.MyMethod() {
            public void method() {
                CommunicationQuestions.SendEvent((System.currentTimeMillis()) / 1000L, KronosObject.idObject, CommunicationData.fullPersonName, CommunicationData.userLogin, 71, getResources().getString(R.string.serviceman_work_on_object_begin), false);
            }
        };
        listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.serviceman_work_on_object_begin), R.drawable.object_work_on, MethodWorkBegin, mContext.getResources().getColor(R.color.object_work_on_off)));

        MenuLeftItem.MyMethod MethodWorkEnd = new MenuLeftItem.MyMethod() {
            public void method() {
                CommunicationQuestions.SendEvent((System.currentTimeMillis()) / 1000L, KronosObject.idObject, CommunicationData.fullPersonName, CommunicationData.userLogin, 72, getResources().getString(R.string.serviceman_work_on_object_end), false);
            }
        };
        listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.serviceman_work_on_object_end), R.drawable.object_work_off, MethodWorkEnd, mContext.getResources().getColor(R.color.object_work_on_off)));

        if (!CommunicationData.idObject.equalsIgnoreCase("{00000000-0000-0000-0000-000000000000}")) {
            // Only one of start or stop is listed, depending on the shared serviceman state. Its
            // action sends the event for CommunicationData.idObject rather than this document's
            // object and flips the state locally, so the next rebuild lists the other entry.
            switch (CommunicationData.servicemanState) {

                case STOP:
                    MenuLeftItem.MyMethod MethodWorkBeginSerwisman = new MenuLeftItem.MyMethod() {
                        public void method() {
                            CommunicationQuestions.SendEvent((System.currentTimeMillis()) / 1000L, CommunicationData.idObject, CommunicationData.fullPersonName, CommunicationData.userLogin, 92, getResources().getString(R.string.serviceman_work_begin), false);
                            CommunicationData.servicemanState = CommunicationData.ServicemanState.START;
                        }
                    };
                    listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.serviceman_work_begin), R.drawable.serviceman_work_start, MethodWorkBeginSerwisman, mContext.getResources().getColor(R.color.serviceman_work)));
                    break;
                case START:
                    MenuLeftItem.MyMethod MethodWorkEndSerwisman = new MenuLeftItem.MyMethod() {
                        public void method() {
                            CommunicationQuestions.SendEvent((System.currentTimeMillis()) / 1000L, CommunicationData.idObject, CommunicationData.fullPersonName, CommunicationData.userLogin, 93, getResources().getString(R.string.serviceman_work_end), false);
                            CommunicationData.servicemanState = CommunicationData.ServicemanState.STOP;
                        }
                    };
                    listLeftItems.add(new MenuLeftItem(mContext.getResources().getString(R.string.serviceman_work_end), R.drawable.serviceman_work_stop, MethodWorkEndSerwisman, mContext.getResources().getColor(R.color.serviceman_work)));
                    break;
            }
        }


        // Initialize the left menu adapter
        if (leftMenuAdapter == null) {
            // The adapter is created once over listLeftItems. Later rebuilds reuse it and only
            // notify, since the list object itself never changes.
            leftMenuAdapter = new LeftMenuAdapter(getApplicationContext(), listLeftItems);
            listViewLeftItems.setAdapter(leftMenuAdapter);
            listViewLeftItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions index listLeftItems directly because the adapter shows that list.
                    // The drawer closes after the action has run.
                    listLeftItems.get(position).onClick();
                    ((DrawerLayout) findViewById(R.id.drawer_layout_document)).closeDrawer(Gravity.START);
                }
            });
        } else {
            leftMenuAdapter.notifyDataSetChanged();
        }

        // Alarm and service icons are hidden when their flag is off, and the lock icon shows
        // closed or open from isArmedObject.
        if (KronosObject.isAlarm)
            imageViewAlarmStatus.setVisibility(View.VISIBLE);
        else
            imageViewAlarmStatus.setVisibility(View.GONE);

        if (KronosObject.isServiceMode)
            imageViewServiceStatus.setVisibility(View.VISIBLE);
        else
            imageViewServiceStatus.setVisibility(View.GONE);

        if (KronosObject.isArmedObject)
            imageViewAccountStatus.setImageDrawable(getResources().getDrawable(R.drawable.lock_close_color));
        else
            imageViewAccountStatus.setImageDrawable(getResources().getDrawable(R.drawable.lock_open_color));
    }

    /**
     * Sets up the screen in a fixed order. It reads the header and object from the intent, builds
     * the pager and bottom menu for the document type, replaces the scroller, registers the
     * receiver and requests the details. Then come the toolbars, drawer and header views, the
     * drawer entries, the fragment instances and today's signal window. Requesting the details
     * before the fragments exist works because the receiver runs on the main thread and cannot
     * handle the reply until onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No pages are restored: the pager must show the page fields below, and the document is
        // loaded again anyway.
        super.onCreate(null);

        // The intent must carry a DocumentHeaderData under Key; every later step reads it.
        document = (DocumentHeaderData) getIntent().getSerializableExtra(Key);

        setContentView(R.layout.navigation_drawer_document_detail);

        KronosObject = ObjectData.getObject(document.IdObject);

        viewPagerDocument = (ViewPager) findViewById(R.id.viewPagerDocument);
        bottomNavigationViewEx = (BottomNavigationViewEx) findViewById(R.id.navigation_bottom_document);

        // The document type fixes both the bottom menu and the adapter, so tabs and pages keep
        // matching positions for the life of the screen.
        if (document.DocumentType == Consts.DocumentType.Maintenance) {
            bottomNavigationViewEx.inflateMenu(R.menu.document_maintenance_bottom_menu);

            mPagerAdapter = new ScreenSlidePagerMaintenanceAdapter(getSupportFragmentManager());
            // Clearing first leaves exactly one page listener on the pager.
            viewPagerDocument.clearOnPageChangeListeners();
            viewPagerDocument.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The tab listener is detached while the tab is moved, so the selection made
                    // from here is not sent back to the pager as a new page request. It is
                    // attached again right after.
                    bottomNavigationViewEx.setOnNavigationItemSelectedListener(null);
                    bottomNavigationViewEx.setCurrentItem(position);
                    bottomNavigationViewEx.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerMaintenance);
                    // Opening the signals page reapplies the stored window to its fragment with
                    // the flag false.
                    if (position == DocumentMaintenanceDetailItem.ddiSignalsAndEvents.ordinal()) {
                        signalAndEventFragmentList.setTime(SignalAndEventTimeBegin, SignalAndEventTimeEnd, false);
                    }
                }
            });
            bottomNavigationViewEx.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerMaintenance);
        } else {
            bottomNavigationViewEx.inflateMenu(R.menu.document_bottom_menu);

            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

            viewPagerDocument.clearOnPageChangeListeners();
            viewPagerDocument.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Same detach-move-attach sequence as the maintenance listener, here with the
                    // five-page tab listener.
                    bottomNavigationViewEx.setOnNavigationItemSelectedListener(null);
                    bottomNavigationViewEx.setCurrentItem(position);
                    bottomNavigationViewEx.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                    if (position == DocumentDetailItem.ddiSignalsAndEvents.ordinal()) {
                        signalAndEventFragmentList.setTime(SignalAndEventTimeBegin, SignalAndEventTimeEnd, false);
                    }
                }
            });
            bottomNavigationViewEx.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        }

        viewPagerDocument.setAdapter(mPagerAdapter);

        // Replace the pager's scroller to control the page switch speed
        try {
            Field mScroller;
            // The pager's private mScroller field is replaced through reflection. If it cannot be
            // found or set, the exceptions are ignored and the pager keeps its default scroller
            // and speed.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPagerDocument.getContext(),
                    sInterpolator);
            mScroller.set(viewPagerDocument, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        frameLayoutProgressBar = (FrameLayout) findViewById(R.id.frameLayoutProgressBar);
        linearLayoutDocumentDetails = (LinearLayout) findViewById(R.id.linearLayoutDocumentDetails);

        // The receiver is registered before openDocument, so the details reply cannot arrive
        // unheard.
        sampleReceiver = new SampleReceiver();
        IntentFilter iff = new IntentFilter(actionDocumentMenu);
        iff.addAction(actionObjectMenu);
        iff.addAction(actionDocumentTime);
        // RECEIVER_NOT_EXPORTED exists only from API 33. From that level on, the receiver gets
        // only this app's broadcasts; below it, only senders holding the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(sampleReceiver, iff, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sampleReceiver, iff, Manifest.permission.BROADCAST, null);
        }
        openDocument();

        toolbarDocumentDetailMenu = (Toolbar) findViewById(R.id.toolbarDocumentDetailMenu);
        listViewLeftItems = (ListView) findViewById(R.id.listViewLeftItemsDocument);
        toolbarLeftMenu = (Toolbar) findViewById(R.id.toolbarLeftMenu);

        setSupportActionBar(toolbarDocumentDetailMenu);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_document);
        // The toggle ties the toolbar's navigation icon to the drawer's open and closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbarDocumentDetailMenu, R.string.navigation, R.string.navigation);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewAlarmStatus = (ImageView) findViewById(R.id.imageViewAlarmStatus);
        imageViewServiceStatus = (ImageView) findViewById(R.id.imageViewServiceStatus);
        imageViewAccountStatus = (ImageView) findViewById(R.id.imageViewAccountStatus);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewSubtitle = (TextView) findViewById(R.id.textViewSubtitle);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // INITIALIZE LEFT MENU
        refreshListItemLeftMenu();

        CommonFunction.DisplayLogoAgency(toolbarLeftMenu);
        // This replaces the object title that refreshListItemLeftMenu just set on the drawer
        // toolbar. The next refresh puts the object title back.
        toolbarLeftMenu.setTitle(CommunicationData.connectionName);

        // getItem reads these fields when the pager asks for a page, so they must be set before
        // the first page is built.
        documentGeneralFragment = new DocumentGeneralFragment();
        documentDevicesFragmentList = new DocumentDevicesFragmentList();
        documentCostsFragmentList = new DocumentCostsFragmentList();
        documentHistoryFragmentList = new DocumentHistoryFragmentList();
        signalAndEventFragmentList = new SignalAndEventFragmentList();
        // The signals fragment is given actionObjectMenu, the action this screen's receiver
        // listens on.
        signalAndEventFragmentList.setAction(actionObjectMenu);

        // Today's window in local time, from 00:00:00 to 23:59:59, passed in milliseconds.
        // getSignalsAndEvents divides both bounds by 1000 for the request.
        Calendar now = GregorianCalendar.getInstance();
        Calendar dateFrom = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
        Calendar dateTo = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 23, 59, 59);
        getSignalsAndEvents(dateFrom.getTime().getTime(), dateTo.getTime().getTime());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_document, menu);
        menu.findItem(R.id.action_signature).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Nothing to sign until the document has loaded.
                if (documentDetailsData == null)
                    return true;
                // The current signature and signer name prefill the signature screen. Its result
                // comes back in onActivityResult under SIGNATURE_REQUEST.
                Intent geninfo = new Intent(Document.this, SignatureActivity.class);
                geninfo.putExtra("Signature", Signature);
                geninfo.putExtra("SignaturePersonName", documentDetailsData.SignaturePersonName);
                startActivityForResult(geninfo, SIGNATURE_REQUEST);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An accepted signature only replaces the local fields and marks changes, so it reaches
        // the server on the next save. Any other result changes nothing.
        if (requestCode == SIGNATURE_REQUEST) {
            if (resultCode == RESULT_OK) {
                Signature = data.getStringExtra("Signature");
                documentDetailsData.SignaturePersonName = data.getStringExtra("SignaturePersonName");
                documentDetailsData.HasChanges = true;
            }
        }
    }

    /**
     * Stores the window, empties the shared signal and event list, and requests the object's list.
     * The bounds are converted from milliseconds to seconds by integer division, e.g. 86,399,999
     * ms becomes 86,399 s.
     */
    private void getSignalsAndEvents(long UnixTimeFrom, long UnixTimeTo) {
        try {
            SignalAndEventTimeBegin = UnixTimeFrom;
            SignalAndEventTimeEnd = UnixTimeTo;

            SignalAndEventList.clear();
            CommunicationQuestions.GetSignalAndEventList(KronosObject.idObject, UnixTimeFrom / 1000, UnixTimeTo / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (documentDetailsData != null)
            if (documentDetailsData.HasChanges && (!documentDetailsData.Locked)) {
                questionDocumentSave();
            } else {
                super.onBackPressed();
            }
        else {
            super.onBackPressed();
        }

    }

    /**
     * Maps a tab of the five-page menu to its DocumentDetailItem and moves the pager to that
     * ordinal. An id outside the cases falls back to the general page. Returning true lets the tab
     * show as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            DocumentDetailItem selectedItem = DocumentDetailItem.ddiGeneral;
            switch (item.getItemId()) {
                case R.id.navigation_document_general:
                    selectedItem = DocumentDetailItem.ddiGeneral;
                    break;
                case R.id.navigation_document_devices:
                    selectedItem = DocumentDetailItem.ddiDevices;
                    break;
                case R.id.navigation_document_costs:
                    selectedItem = DocumentDetailItem.ddiCosts;
                    break;
                case R.id.navigation_document_history:
                    selectedItem = DocumentDetailItem.ddiHistory;
                    break;
                case R.id.navigation_document_signals_and_events:
                    selectedItem = DocumentDetailItem.ddiSignalsAndEvents;
                    break;
            }
            viewPagerDocument.setCurrentItem(selectedItem.ordinal());
            return true;
        }

    };

    /**
     * Same mapping for the four-page maintenance menu. It has no devices tab, so costs is 1,
     * history 2 and signals 3.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListenerMaintenance = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            DocumentMaintenanceDetailItem selectedItem = DocumentMaintenanceDetailItem.ddiGeneral;
            switch (item.getItemId()) {
                case R.id.navigation_document_general:
                    selectedItem = DocumentMaintenanceDetailItem.ddiGeneral;
                    break;
                case R.id.navigation_document_costs:
                    selectedItem = DocumentMaintenanceDetailItem.ddiCosts;
                    break;
                case R.id.navigation_document_history:
                    selectedItem = DocumentMaintenanceDetailItem.ddiHistory;
                    break;
                case R.id.navigation_document_signals_and_events:
                    selectedItem = DocumentMaintenanceDetailItem.ddiSignalsAndEvents;
                    break;
            }
            viewPagerDocument.setCurrentItem(selectedItem.ordinal());
            return true;
        }

    };

    /**
     * Serves the activity's own fragment instances by position, in DocumentDetailItem order. The
     * signals page gets the stored window before it is returned. getCount comes from the enum, so
     * a value without a case here makes getItem return null for it.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return documentGeneralFragment;
                case 1:
                    return documentDevicesFragmentList;
                case 2:
                    return documentCostsFragmentList;
                case 3:
                    return documentHistoryFragmentList;
                case 4:
                    signalAndEventFragmentList.setTime(SignalAndEventTimeBegin, SignalAndEventTimeEnd, false);
                    return signalAndEventFragmentList;
            }
            return null;

        }

        @Override
        public int getCount() {
            return DocumentDetailItem.values().length;
        }
    }

    /**
     * Maintenance counterpart with four pages in DocumentMaintenanceDetailItem order; the devices
     * fragment is never served.
     */
    private class ScreenSlidePagerMaintenanceAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerMaintenanceAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return documentGeneralFragment;
                case 1:
                    return documentCostsFragmentList;
                case 2:
                    return documentHistoryFragmentList;
                case 3:
                    signalAndEventFragmentList.setTime(SignalAndEventTimeBegin, SignalAndEventTimeEnd, false);
                    return signalAndEventFragmentList;

            }
            return null;

        }

        @Override
        public int getCount() {
            return DocumentMaintenanceDetailItem.values().length;
        }
    }

    /**
     * Order is the maintenance pager position. It is used for tabs, adapter cases and switcher
     * tags, so reordering would desynchronise them.
     */
    public enum DocumentMaintenanceDetailItem {ddiGeneral, ddiCosts, ddiHistory, ddiSignalsAndEvents}


    /**
     * Order is the normal pager position. The tab listener, getItem and the fragment lookups in
     * the receiver and FillDocumentData all rely on these ordinals.
     */
    public enum DocumentDetailItem {ddiGeneral, ddiDevices, ddiCosts, ddiHistory, ddiSignalsAndEvents}
}
