/*
 * Shows the saved server connection configurations and drives connecting and logging in through a
 * bound communication service. onCreate resets the shared CommunicationData state, sets up the
 * language spinner, makes sure a persistent console id exists, builds the dialogs, registers one
 * receiver for four actions, asks for location permissions, then starts and binds the service. The
 * bound interface is kept in CommunicationData.mServiceCommunication for Connect and the receiver
 * to use. Clicking a row connects with that config. Broadcasts on actionAuthorisation then step
 * through login and object choice, while the other three actions carry user choices from the
 * dialogs. selectedConfig and selectedItemPosition are the state shared between list clicks, the
 * receiver and the save, edit and delete helpers.
 */
package pl.norvevia.next.mservice;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import pl.norvevia.next.Adapter.SettingAdapter;
import pl.norvevia.next.Common.SDLogging;
import pl.norvevia.next.Common.Settings;
import pl.norvevia.next.Communication.CommonFunctions;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.KronosQuestionBuffer;
import pl.norvevia.next.Communication.ObjectAndPersonDataList;
import pl.norvevia.next.Communication.QuestionFactory;
import pl.norvevia.next.Communication.mServiceCommunication;
import pl.norvevia.next.Database.Config;
import pl.norvevia.next.Database.DBHelper;
import pl.norvevia.next.Dialog.AuthorizationDialog;
import pl.norvevia.next.Dialog.AuthorizationObjectDialog;
import pl.norvevia.next.Dialog.ConfigDialog;
import pl.norvevia.next.Dialog.EditDialog;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Codes read from the "FromServiceInt" extra of actionAuthorisation broadcasts; together with
     * AUTHORISATION and two CommunicationQuestions constants they select the receiver's switch
     * case.
     */
    public static final int CHOOSE_OBJECT = 1;
    public static final int SEND_CHOOSEN_OBJECT = 2;
    public static final int LOGIN = 3;
    public static final int CONNECT = 4;
    public static final int PROTOCOL_VERSION_WRONG = 5;
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult has an empty body, so
     * the results are not acted on.
     */
    private static final int REQUEST_COARSE_LOCATION = 1005;
    private static final int REQUEST_FINE_LOCATION = 1004;

    /**
     * Guards bindService and unbindService so that each runs only once per binding.
     */
    boolean bound;
    /**
     * Set once startService succeeds; while it is non-null doStartService will not start again,
     * and doStopService clears it.
     */
    public ComponentName componentName;
    public final static int AUTHORISATION = 0;

    /**
     * Action names the receiver listens for; registration requires the sender to hold the app's
     * BROADCAST permission.
     */
    public static final String actionAuthorisation = "pl.norvevia.next.mservice.Authorisation";
    public static final String actionDialogConfig = "pl.norvevia.next.mservice.Config";
    public static final String actionDialogEdit = "pl.norvevia.next.mservice.Edit";
    public static final String actionDialogAuthorisation = "pl.norvevia.next.mservice.AuthorisationDialog";

    private SampleReceiver sampleReceiver;

    private ConfigDialog configDialog;
    private EditDialog editDialog;
    private AuthorizationDialog authorisationDialog;
    private AuthorizationObjectDialog authorisationObjectDialog;
    Context mContext;

    /**
     * Static and replaced wholesale by fillConfigList; list positions and selectedItemPosition
     * index into the current instance.
     */
    public static ArrayList<Config> configList = new ArrayList<>();
    public ListView configListView;

    /**
     * -1 means no row is chosen, so a save is treated as a new config with no logo data.
     */
    private int selectedItemPosition = -1;

    /**
     * The config of the row last clicked; the receiver reads its autologin and remember-object
     * settings and writes the new logo or remembered object id back through the database.
     */
    private Config selectedConfig = new Config();

    SharedPreferences sharedPrefs;
    String[] listLanguageValue;

    private DBHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_list);

        mContext = this;

        // Shared state is reset before any connection, so leftovers from an earlier session do not
        // reach the new login.
        CommunicationData.ResetUserInformation();
        CommunicationData.Questions = new KronosQuestionBuffer();
        CommunicationData.LogoAgencyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/agency.jpg";

        database = new DBHelper(this);
        database.open();

        CommunicationData.appContext = getApplicationContext();

        // MyLocale is filled only when still null, so it keeps the applied language across the
        // restart that SetLanguage triggers.
        if (Settings.MyLocale == null) {
            Settings.MyLocale = getResources().getConfiguration().locale.getLanguage();
        }

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // May finish and relaunch this activity if the stored language differs from MyLocale; the
        // rest of onCreate still runs on this instance.
        SetLanguage();

        Spinner spinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ListLanguage,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropitem);
        spinnerLanguage.setAdapter(adapter);

        // "0" is the stored value meaning follow the device locale.
        String language = "0";
        try {
            language = sharedPrefs.getString("language", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        listLanguageValue = getResources().getStringArray(R.array.ListLanguageValue);
        // Selects the spinner entry whose value matches the stored one; with no match the spinner
        // keeps its first entry.
        for (int i = 0; i < listLanguageValue.length; i++) {
            if (listLanguageValue[i].equals(language)) {
                spinnerLanguage.setSelection(i);
                break;
            }
        }

        // A Spinner usually reports its initial selection too; that only stores the same value
        // again, and SetLanguage restarts only when the language really changes.
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> parent, View v, int position, long id) {
                try {
                    // The value is stored before SetLanguage runs, because SetLanguage reads it
                    // back from the preferences.
                    sharedPrefs.edit().putString("language", listLanguageValue[position]).commit();
                    sharedPrefs.edit().commit();

                    SetLanguage();
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The console id is created once from a random UUID, converted by UUID2Guid, saved, and
        // reused on later launches; the About dialog shows it.
        CommunicationData.ConsoleId = sharedPrefs.getString("ConsoleId", "");

        if (CommunicationData.ConsoleId.length() == 0) {
            CommunicationData.ConsoleId = CommonFunctions.UUID2Guid(UUID.randomUUID());
            sharedPrefs.edit().putString("ConsoleId", CommunicationData.ConsoleId).commit();
            sharedPrefs.edit().commit();
        }

        // Dialogs are built before the receiver is registered, since its cases show and hide them;
        // initConfigList must run before onResume's fillConfigList sets the adapter.
        initConfigDialog();
        initEditDialog();
        initConfigList();
        initAuthorisationDialog();
        initAuthorisationObjectDialog();

        sampleReceiver = new SampleReceiver();
        IntentFilter filter = new IntentFilter(actionAuthorisation);
        filter.addAction(actionDialogConfig);
        filter.addAction(actionDialogEdit);
        filter.addAction(actionDialogAuthorisation);
        registerReceiver(sampleReceiver, filter, pl.norvevia.next.mservice.Manifest.permission.BROADCAST, null);

        // Both requests may be issued back to back; the return values are not used.
        checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, REQUEST_COARSE_LOCATION);
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_FINE_LOCATION);

        // Binds only when this call actually started the service; if componentName is already set,
        // neither start nor bind happens.
        if (doStartService())
            doBindService();
    }

    /**
     * Sends the credentials through CommunicationQuestions.Login; exceptions are only printed, and
     * a successful login is handled in the receiver's LOGIN case.
     */
    private void Authenticate(String login, String password) {

        try {
            CommunicationQuestions.Login(login, password);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like the other dialogs, it cannot be dismissed by touching outside, so the flow continues
     * only through its own buttons.
     */
    protected void initAuthorisationObjectDialog() {
        authorisationObjectDialog = new AuthorizationObjectDialog(this);
        authorisationObjectDialog.setCanceledOnTouchOutside(false);
    }

    protected void initAuthorisationDialog() {
        authorisationDialog = new AuthorizationDialog(this, getResources().getString(R.string.authorization));
        authorisationDialog.setCanceledOnTouchOutside(false);
    }

    public enum editOptions {
        EDIT, DELETE, DISCONNECT, CLOSE;
    }

    protected void initConfigDialog() {
        configDialog = new ConfigDialog(this);
        configDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Resetting the position makes the save path build a new config with logo date 0 and an empty
     * logo.
     */
    public void onClickConfigAdd(View v) {
        selectedItemPosition = -1;
        configDialog.setValues(new Config());
        configDialog.show();
    }

    protected void initEditDialog() {
        editDialog = new EditDialog(this);
        editDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A row click records selectedConfig before connecting so that later broadcasts act on that
     * config.
     */
    protected void initConfigList() {

        configListView = (ListView) findViewById(R.id.configListView1);

        configListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedConfig = configList.get(position);
                try {
                    Connect(configList.get(position));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Shown after Connect, because Connect sets the connectionName used in the
                // message.
                CommunicationData.ProgressDialogShow(SettingsActivity.this, getResources().getString(R.string.connectingTo) + CommunicationData.connectionName);
            }
        });
    }

    /**
     * Copies the config's logo fields into CommunicationData so the LOGIN case can see whether
     * they changed, then asks the service to connect, passing the stored logo date; a
     * RemoteException is only printed.
     */
    private void Connect(Config selectedConfig) {

        CommunicationData.LogoAgency = selectedConfig.logoAgency;
        CommunicationData.LogoAgencyDate = selectedConfig.logoAgencyDate;

        SDLogging.Save("Connect", "Connect");

        CommunicationData.connectionName = selectedConfig.name;
        try {
            CommunicationData.mServiceCommunication.Connect(selectedConfig.ipAddress,
                    selectedConfig.port,
                    selectedConfig.enableEncryption,
                    selectedConfig.encryptionKey,
                    selectedConfig.logoAgencyDate);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces configList with what database.GetAll returns and attaches a new adapter, so
     * positions from earlier clicks refer to the new list.
     */
    protected void fillConfigList() {
        configList.clear();
        configList = database.GetAll();
        SettingAdapter configListAdapter = new SettingAdapter(getApplicationContext(), configList);
        configListView.setAdapter(configListAdapter);
    }

    /**
     * Works out the wanted language ("0" means the default locale's language) and compares it,
     * ignoring case, with MyLocale. If they differ, it updates the resource configuration, records
     * the new MyLocale, finishes and relaunches with the same intent. For example, stored "pl"
     * against MyLocale "en" causes one restart; after it MyLocale is "pl", so the next call
     * changes nothing and the activity does not loop.
     */
    private void SetLanguage() {

        String languageToLoad = sharedPrefs.getString("language", "0"); // your language

        Locale locale;

        if (!languageToLoad.equalsIgnoreCase("0")) {
            locale = new Locale(languageToLoad);
        }else{
            locale = Locale.getDefault();
            languageToLoad = locale.getLanguage();
        }

        if (!languageToLoad.equalsIgnoreCase(Settings.MyLocale)) {


            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            Settings.MyLocale = config.locale.getLanguage();
            resources.updateConfiguration(config, resources.getDisplayMetrics());

            finish();

            startActivity(getIntent());
        }
    }

    /**
     * Runs on every return to the screen, so configs saved or deleted elsewhere show up and a new
     * login is required.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // odswiezenie listy polaczen
        fillConfigList();

        // zezwol na wlasciwy proces logowania
        CommunicationData.NeedLogin = true;

        // wylacz wszystkie okna dialogowe
        CommunicationData.ProgressDialogClose();

        // With no saved configs, the config dialog opens at once for a new entry.
        if (configList.size() == 0) {
            this.selectedItemPosition = -1;
            this.configDialog.setValues(new Config());
            this.configDialog.show();
        }
    }

    public void onClickAbout(View v) {
        about();
    }

    /**
     * Builds a fresh dialog each call showing the version name with the version code in brackets
     * (name 1.2 and code 12 give "1.2 (12)"), followed by the console id.
     */
    public void about() {
        final Dialog infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.about_dialog);

        Button buttonCloseAbout = (Button) infoDialog.findViewById(R.id.buttonCloseAbout);
        TextView aboutAppVersion = (TextView)  infoDialog.findViewById(R.id.textViewAboutAppVersion);

        try {
            // If the package lookup fails, the version text stays as in the layout.
            aboutAppVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " (" + String.valueOf((getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)) + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        TextView aboutAppConsole = (TextView)  infoDialog.findViewById(R.id.textViewAboutConsoleId);
        aboutAppConsole.setText(CommunicationData.ConsoleId);

        buttonCloseAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.cancel();
            }
        });
        if (!infoDialog.isShowing())
            infoDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.v("Settings", "onPause()");
    }

    // przypisanie wlasciwosci receiver
    // przekazuje komunikaty akcji
    private class SampleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each action carries its own integer extra; a missing extra reads as -1 and falls to
            // the default case, which does nothing.
            if (intent.getAction().equals(actionAuthorisation)) {

                switch (intent.getIntExtra("FromServiceInt", -1)) {
                    // The server asks for credentials; autologin needs the flag set and both
                    // stored login and password non-empty, otherwise the login dialog is shown
                    // once.
                    case AUTHORISATION:

                        CommunicationData.ProgressDialogDismiss();

                        if (selectedConfig.autologin && !selectedConfig.autologin_login.equals("") && !selectedConfig.autologin_password.equals("")) {
                            Authenticate(selectedConfig.autologin_login, selectedConfig.autologin_password);// zaloguj uzytkownika automatycznie
                        } else {
                            if (!authorisationDialog.isShowing()) {
                                authorisationDialog.show();
                            }
                        }

                        break;

                    case LOGIN:
                        Log.e("mService", "LOGIN");
                        // zamknij okno dialogowe komunikatu
                        CommunicationData.ProgressDialogDismiss();

                        CommunicationData.IsUserAuthorized = true;

                        // ObjectList.active stops a repeated LOGIN from opening a second object
                        // list; both dialogs are hidden before it starts.
                        if (!ObjectList.active) {
                            Log.e("mService", "LOGIN OPEN");
                            Intent intentAfterLogin = new Intent(SettingsActivity.this, ObjectList.class);

                            if (authorisationObjectDialog != null) {
                                authorisationObjectDialog.hide();
                            }

                            if (authorisationDialog != null) {
                                authorisationDialog.hide();
                            }

                            startActivity(intentAfterLogin); // poprostu wlacz liste obiektow
                        }

                        //nowe logo
                        if (selectedConfig.logoAgencyDate != CommunicationData.LogoAgencyDate) {
                            // The dates differ when the login delivered a new logo; saving it
                            // means the next Connect sends the newer date.
                            selectedConfig.logoAgencyDate = CommunicationData.LogoAgencyDate;
                            selectedConfig.logoAgency = CommunicationData.LogoAgency;
                            database.InserUpdate(selectedConfig);
                        }
                        break;

                    // Closes the progress dialog, shows the failure text and disconnects the
                    // service so a new attempt starts clean.
                    case CommunicationQuestions.CONNECTION_FAILED: // connection failed
                        // zamknij okno dialogowe komunikatu
                        CommunicationData.ProgressDialogDismiss();

                        CommunicationData.DialogTextShow(mContext, getResources().getString(R.string.connection_failed));

                        try {
                            CommunicationData.mServiceCommunication.Disconnect();

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;

                    // Shows the message and disconnects; the progress dialog is not dismissed
                    // here.
                    case PROTOCOL_VERSION_WRONG:
                        CommunicationData.ShowMessage("Wrong protocol version");

                        try {
                            CommunicationData.mServiceCommunication.Disconnect();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Only replaces the progress dialog with the encryption error text; the
                    // service is not disconnected in this case.
                    case CommunicationQuestions.CONNECTION_ERROR_ENCRYPTION: // encryption error
                        // zamknij okno dialogowe komunikatu
                        CommunicationData.ProgressDialogDismiss(getString(R.string.encryption_error));
                        break;

                    // With remembering on and a stored id, the object list is searched for that
                    // id; a match sends the object choice without asking the user.
                    case CHOOSE_OBJECT:
                        boolean _findDbObject = false;

                        if (selectedConfig.rememberSelectedObject && !selectedConfig.rememberSelectedObjectId.equals("")) {

                            for(int i =0; i < ObjectAndPersonDataList.getObjectList().size(); i++){

                                if (ObjectAndPersonDataList.getObjectList().get(i).getIdObject().equals(selectedConfig.rememberSelectedObjectId)){

                                    String _idObectTemp = ObjectAndPersonDataList.getObjectList().get(i).getIdObject();
                                    String _idPersonTemp = ObjectAndPersonDataList.getObjectList().get(i).getIdPerson();
                                    // Display name is synonym, a space, then name.
                                    String _objectNameTemp = ObjectAndPersonDataList.getObjectList().get(i).getSynonym() + " " + ObjectAndPersonDataList.getObjectList().get(i).getName();

                                    CommunicationData.ProgressDialogShow(SettingsActivity.this, getResources().getString(R.string.connectingTo) + CommunicationData.connectionName);

                                    try {
                                        CommunicationData.objectSynonymAndName = _objectNameTemp;
                                        CommunicationData.idObject = _idObectTemp;

                                        // wysli informacje o wyborze obiektu
                                        QuestionFactory.SendQuestionUserAuthObjectFrame(_idObectTemp, _idPersonTemp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    _findDbObject = true;
                                }
                            }
                        }

                        // Without a usable remembered object, the user picks from the object
                        // dialog, and the login dialog is hidden behind it.
                        if (!_findDbObject) {
                            CommunicationData.ProgressDialogDismiss();

                            // okno z wyborem obiektu
                            authorisationObjectDialog.fillObjectList();
                            authorisationObjectDialog.show();

                            if (authorisationDialog != null) {
                                if (authorisationDialog.isShowing()) {
                                    authorisationDialog.hide();
                                }
                            }
                        }

                        break;

                    // The object dialog's choice arrives as idObject, idPerson and
                    // objectSynonymAndName extras. It is stored in CommunicationData and sent to
                    // the server. With remembering on, the id is saved so the next CHOOSE_OBJECT
                    // can select it without asking.
                    case SEND_CHOOSEN_OBJECT:
                        CommunicationData.ProgressDialogShow(SettingsActivity.this, getResources().getString(R.string.connectingTo) + CommunicationData.connectionName);

                        try {
                            CommunicationData.objectSynonymAndName = intent.getStringExtra("objectSynonymAndName");
                            CommunicationData.idObject = intent.getStringExtra("idObject");

                            // wysli informacje o wyborze obiektu
                            QuestionFactory.SendQuestionUserAuthObjectFrame(intent.getStringExtra("idObject"), intent.getStringExtra("idPerson"));

                            if (selectedConfig.rememberSelectedObject) {
                                selectedConfig.rememberSelectedObjectId = intent.getStringExtra("idObject");
                                database.InserUpdate(selectedConfig);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            } else if (intent.getAction().equals(actionDialogConfig)) {
                switch (intent.getIntExtra("FromConfigInt", -1)) {
                    // When editing an existing row, its logo date and logo are carried over; a new
                    // config starts with date 0 and an empty logo.
                    case ConfigDialog.FILL_CONFIG_LIST: // save

                        if (selectedItemPosition > -1 && configList.get(selectedItemPosition) != null) {
                            addNewConfiguration(
                                    intent.getStringExtra("name"),
                                    intent.getStringExtra("ip"),
                                    intent.getIntExtra("port", 0),
                                    intent.getBooleanExtra("enableEnc", false),
                                    intent.getStringExtra("key"),
                                    intent.getIntExtra("id", -1),
                                    intent.getBooleanExtra("autologin", false),
                                    intent.getStringExtra("login"),
                                    intent.getStringExtra("password"),
                                    intent.getBooleanExtra("rememberSelectedObject", false),
                                    configList.get(selectedItemPosition).logoAgencyDate,
                                    configList.get(selectedItemPosition).logoAgency);
                        } else {

                            addNewConfiguration(
                                    intent.getStringExtra("name"),
                                    intent.getStringExtra("ip"),
                                    intent.getIntExtra("port", 0),
                                    intent.getBooleanExtra("enableEnc", false),
                                    intent.getStringExtra("key"),
                                    intent.getIntExtra("id", -1),
                                    intent.getBooleanExtra("autologin", false),
                                    intent.getStringExtra("login"),
                                    intent.getStringExtra("password"),
                                    intent.getBooleanExtra("rememberSelectedObject", false),
                                    0,
                                    "");
                        }

                        break;

                    case ConfigDialog.CLEAR_SELECTED_OBJECT: // clear remembered object
                        // Finds the config by id, clears its remembered object in the list entry
                        // and the database, and stops at the first match; an unknown id changes
                        // nothing.
                        int _configId = intent.getIntExtra("id", -1);
                        for (int i = 0; i < configList.size(); i++) {
                            if (configList.get(i).id == _configId) {
                                configList.get(i).rememberSelectedObjectId = "";
                                database.InserUpdate(configList.get(i));

                                Toast.makeText(mContext, mContext.getString(R.string.ClearedRememberChosenObject), Toast.LENGTH_LONG).show();

                                break;
                            }
                        }
                        break;

                    default:
                        break;
                }
            } else if (intent.getAction().equals(actionDialogEdit)) {
                //editDialog
                switch (intent.getIntExtra("FromEditInt", -1)) {
                    // EDIT and DELETE act on the row whose position SHOW stored earlier.
                    case EditDialog.EDIT:
                        editConfiguration();
                        break;
                    case EditDialog.DELETE:
                        deleteConfiguration();
                        break;
                    case EditDialog.SHOW:
                        // The row position comes from the broadcast; -1 means none was given, so
                        // the edit dialog stays closed.
                        selectedItemPosition = intent.getIntExtra("position", -1);
                        if (selectedItemPosition != -1) {
                            editDialog.show();
                        }
                        break;

                    default:
                        break;
                }
            } else if (intent.getAction().equals(actionDialogAuthorisation)) {
                switch (intent.getIntExtra("FromAuthorisationInt", -1)) {
                    case AuthorizationDialog.AUTHENTICATION: // comunikat o logowaniu uzytkownika
                        // Credentials are passed on, then blanked in this Intent object, and a
                        // progress dialog covers the wait for the answer.
                        Authenticate(intent.getStringExtra("login"), intent.getStringExtra("pass"));
                        intent.putExtra("login", "");
                        intent.putExtra("pass", "");

                        CommunicationData.ProgressDialogShow(SettingsActivity.this, getResources().getString(R.string.connectingTo) + CommunicationData.connectionName);
                        break;

                    case AuthorizationDialog.CANCEL_AUTHENTICATION:
                        CommunicationData.ProgressDialogDismiss();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Prefills the config dialog with the chosen row; saving then takes the FILL_CONFIG_LIST path
     * with selectedItemPosition set, which keeps that row's logo data.
     */
    private void editConfiguration() {
        configDialog.setValues(configList.get(selectedItemPosition));
        configDialog.show();

    }

    private void deleteConfiguration() {
        // Deletes the chosen row and reloads the list, so earlier positions no longer apply.
        database.Delete(configList.get(selectedItemPosition));
        fillConfigList();
    }

    /**
     * Builds a Config from the dialog's values and hands it to InserUpdate, which decides whether
     * to add or replace it by the id it carries. The remembered object id is cleared when
     * remembering is off, and copied from the row being edited when it is on. For a new config it
     * stays at Config's default. The list is reloaded afterwards.
     */
    private void addNewConfiguration(String name, String ip, int port, boolean enableEncryption, String encryptionKey, int id, boolean autologin, String autologin_login, String autologin_password, boolean rememberSelectedObject, long logoAgencyDate, String logoAgency) {

        Config config = new Config();

        config.id = id;
        config.name = name;
        config.ipAddress = ip;
        config.port = port;
        config.enableEncryption = enableEncryption;
        config.encryptionKey = encryptionKey;
        config.autologin = autologin;
        config.autologin_login = autologin_login;
        config.autologin_password = autologin_password;
        config.rememberSelectedObject = rememberSelectedObject;
        config.logoAgencyDate = logoAgencyDate;
        config.logoAgency = logoAgency;

        if(!rememberSelectedObject) {
            config.rememberSelectedObjectId = "";
        } else if (selectedItemPosition > -1) {
            config.rememberSelectedObjectId = configList.get(selectedItemPosition).rememberSelectedObjectId;
        }

        database.InserUpdate(config);
        fillConfigList();
    }

    /**
     * The receiver is removed before the service goes away so no broadcast reaches a
     * half-destroyed activity; unbinding must come before connection is nulled because
     * unbindService needs the same connection object.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(sampleReceiver);
        doUnbindService();
        doStopService();
        connection = null;
        database.close();
        super.onDestroy();
    }

    /**
     * Returns whether the permission is already granted; if not, it starts the request and returns
     * false without waiting for the answer.
     */
    private boolean checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        } else
            return true;
    }

    /**
     * Returns true only when this call started the service; startService returning null leaves
     * componentName null so a later call may retry.
     */
    public boolean doStartService() {
        if (componentName == null) {
            componentName = startService(new Intent(this, mServiceCommunication.class));
            return (componentName != null);
        }
        return false;
    }

    /**
     * Clears componentName first so a later doStartService can start the service again.
     */
    public boolean doStopService() {
        componentName = null;
        return stopService(new Intent(this, mServiceCommunication.class));
    }

    /**
     * The flag is set right after bindService is called, not when the connection arrives.
     */
    public void doBindService() {
        if (!bound) {
            bindService(new Intent(this, mServiceCommunication.class), connection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    public void doUnbindService() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    /**
     * The binder is wrapped with Stub.asInterface and stored in CommunicationData so Connect and
     * the receiver can reach the service; it is set to null when the service disconnects.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            CommunicationData.mServiceCommunication = ImServiceService.Stub.asInterface(iservice);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            CommunicationData.mServiceCommunication = null;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
