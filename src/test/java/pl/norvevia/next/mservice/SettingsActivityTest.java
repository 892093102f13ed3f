/*
 * Robolectric tests of the start screen: listing, adding, editing and deleting configs, the config
 * dialog's checks, the port field, clearing a remembered object, the language choice and the about
 * dialog. Helpers write configs straight to DBHelper, opening and closing it on each call, and
 * read them back the same way, so SessionTest reuses SaveConfig and SavedConfigs too. Each test
 * launches the app through AppHost.Launch, drives dialogs found with ShadowDialog, and calls
 * AppHost.Run after a click so posted work gets done before anything is checked. tearDown finishes
 * the app so the next test starts from a fresh launch.
 */
package pl.norvevia.next.mservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.Consumer;

import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Database.Config;
import pl.norvevia.next.Database.DBHelper;
import pl.norvevia.next.Dialog.ConfigDialog;
import pl.norvevia.next.Dialog.EditDialog;
import pl.norvevia.next.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen's jobs (J1-J5), through SettingsActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        AppHost.Finish();
    }

    static Config SaveConfig(String name, int port) {
        // The same as the three-argument form with a change that does nothing.
        return SaveConfig(name, port, config -> { });
    }

    /** Saves a config as the dialog would, changed as the test needs, and returns it as saved. */
    static Config SaveConfig(String name, int port, Consumer<Config> change) {
        Config config = new Config();
        // The id is -1 unless the change sets one; SessionTest passes the id of a saved row so
        // that its second save writes over that row.
        config.id = -1;
        config.name = name;
        config.ipAddress = "127.0.0.1";
        config.port = port;
        // Every text field gets a value, empty unless the change sets it.
        config.encryptionKey = "";
        config.autologin_login = "";
        config.autologin_password = "";
        config.rememberSelectedObjectId = "";
        config.logoAgency = "";
        // The change runs last, so it can override any default set above.
        change.accept(config);
        DBHelper database = new DBHelper(RuntimeEnvironment.getApplication());
        database.open();
        database.InserUpdate(config);
        ArrayList<Config> all = database.GetAll();
        database.close();
        // The saved config is found again by name; with duplicate names the first one GetAll
        // returns wins, and null comes back if none matches.
        for (Config saved : all) {
            if (saved.name.equals(name)) {
                return saved;
            }
        }
        return null;
    }

    static ArrayList<Config> SavedConfigs() {
        // Opens and closes the database on every call, so each read sees the writes made since.
        DBHelper database = new DBHelper(RuntimeEnvironment.getApplication());
        database.open();
        ArrayList<Config> all = database.GetAll();
        database.close();
        return all;
    }

    private static Dialog ShownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The port is always written as "5000" whatever the test wants, which J2 checks.
     */
    private static void Fill(Dialog dialog, String name, String ip, boolean encryption, String key) {
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextAddress)).setText(ip);
        ((EditText) dialog.findViewById(R.id.editTextPort)).setText("5000");
        ((CheckBox) dialog.findViewById(R.id.checkBoxEncryption)).setChecked(encryption);
        ((EditText) dialog.findViewById(R.id.editTextEncryptionKey)).setText(key);
        dialog.findViewById(R.id.buttonOK).performClick();
        // Lets the work posted by the OK click run before the caller checks the outcome.
        AppHost.Run(100);
    }

    private static TextView ListItem(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.configListView1);
        // Builds the row view from the adapter, so it shows the adapter's current data whether or
        // not the list has been laid out.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textViewName);
    }

    private static void OpenOptions(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.configListView1);
        // Taps the options icon of that row's view, then lets the options dialog open.
        list.getAdapter().getView(position, null, list).findViewById(R.id.imageViewOptions).performClick();
        AppHost.Run(100);
    }

    @Test
    public void J1_configsAreListed_andTheDialogOpensWhenThereAreNone() throws Exception {
        AppHost.Launch();
        // With no configs saved, the config dialog is expected to open at launch.
        assertTrue(ShownDialog() instanceof ConfigDialog);
        AppHost.Finish();

        // A config with a logo value, which the row must show as a visible image with a drawable.
        SaveConfig("Kronos office", 5000, config -> config.logoAgency
                = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mP4z8AAAAMBAQD3A0FDAAAAAElFTkSuQmCC");
        Activity activity = AppHost.Launch();
        assertFalse(ShownDialog() instanceof ConfigDialog);
        ListView list = activity.findViewById(R.id.configListView1);
        assertEquals(1, list.getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Kronos office", ((TextView) item.findViewById(R.id.textViewName)).getText().toString());
        ImageView logo = item.findViewById(R.id.imageViewLogoAgency);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertTrue(logo.getDrawable() != null);
    }

    @Test
    public void J2_addEditAndDeleteAConfig() throws Exception {
        Activity activity = AppHost.Launch();
        // Fills the dialog that opened by itself on the empty list.
        Fill(ShownDialog(), "Office", "10.0.0.1", false, "");
        assertEquals(1, SavedConfigs().size());
        assertEquals("10.0.0.1", SavedConfigs().get(0).ipAddress);
        assertEquals(5000, SavedConfigs().get(0).port);

        OpenOptions(activity, 0);
        assertTrue(ShownDialog() instanceof EditDialog);
        ListView options = ShownDialog().findViewById(R.id.editListView1);
        // EDIT is the row index of the edit entry in the options list.
        options.performItemClick(null, EditDialog.EDIT, 0);
        AppHost.Run(100);
        // The config dialog opened by EDIT is now the latest showing dialog, and it must come
        // filled with the saved name.
        Dialog config = ShownDialog();
        assertEquals("Office", ((EditText) config.findViewById(R.id.editTextName)).getText().toString());
        Fill(config, "Office 2", "10.0.0.2", true, "secret");
        // Still one config, so the edit changed the saved row rather than adding one.
        assertEquals(1, SavedConfigs().size());
        assertEquals("Office 2", SavedConfigs().get(0).name);
        assertTrue(SavedConfigs().get(0).enableEncryption);
        assertEquals("secret", SavedConfigs().get(0).encryptionKey);
        // The list row must show the new name without relaunching.
        assertEquals("Office 2", ListItem(activity, 0).getText().toString());

        OpenOptions(activity, 0);
        ((ListView) ShownDialog().findViewById(R.id.editListView1)).performItemClick(null, EditDialog.DELETE, 0);
        AppHost.Run(100);
        assertEquals(0, SavedConfigs().size());
        assertEquals(0, ((ListView) activity.findViewById(R.id.configListView1)).getCount());
    }

    @Test
    public void J2_theDialogsChecksShowTheirMessageAndSaveNothing() throws Exception {
        AppHost.Launch();
        Dialog dialog = ShownDialog();
        // The same dialog is filled three times, each time with a single field wrong: an empty
        // name, an empty address, then encryption on with an empty key.
        Fill(dialog, "", "10.0.0.1", false, "");
        assertEquals("Connection name can not be empty !!", ShadowToast.getTextOfLatestToast());
        Fill(dialog, "Office", "", false, "");
        assertEquals("IP address can not be empty !!", ShadowToast.getTextOfLatestToast());
        Fill(dialog, "Office", "10.0.0.1", true, "");
        assertEquals("If encryption is enable key can not be empty !!", ShadowToast.getTextOfLatestToast());
        // After each refusal the dialog stays open and nothing is written.
        assertTrue(dialog.isShowing());
        assertEquals(0, SavedConfigs().size());
    }

    @Test
    public void J1_theListIsSortedByNameWhateverItsCase() throws Exception {
        // Saved in the order beta, Alpha, gamma; the list must show Alpha, beta, gamma.
        SaveConfig("beta", 5000);
        SaveConfig("Alpha", 5000);
        SaveConfig("gamma", 5000);
        Activity activity = AppHost.Launch();
        assertEquals("Alpha", ListItem(activity, 0).getText().toString());
        assertEquals("beta", ListItem(activity, 1).getText().toString());
        assertEquals("gamma", ListItem(activity, 2).getText().toString());
    }

    @Test
    public void J2_thePortIsKeptWithinItsRangeWhenItsFieldLosesFocus() throws Exception {
        AppHost.Launch();
        EditText port = ShownDialog().findViewById(R.id.editTextPort);
        port.setText("70000");
        // The focus listener is called directly with hasFocus false, as when the field loses
        // focus: 70000 must become 65535, and text that is not a number must become "0".
        port.getOnFocusChangeListener().onFocusChange(port, false);
        assertEquals("65535", port.getText().toString());
        port.setText("port");
        port.getOnFocusChangeListener().onFocusChange(port, false);
        assertEquals("0", port.getText().toString());
    }

    @Test
    public void J3_clearTheRememberedObjectOfAConfig() throws Exception {
        SaveConfig("Office", 5000, config -> {
            config.rememberSelectedObject = true;
            config.rememberSelectedObjectId = "{11111111-2222-3333-4444-555555555555}";
        });

        // OK on the edit dialog with nothing changed must keep the remembered id.
        Activity activity = AppHost.Launch();
        // OK with nothing changed keeps it
        OpenOptions(activity, 0);
        ((ListView) ShownDialog().findViewById(R.id.editListView1)).performItemClick(null, EditDialog.EDIT, 0);
        AppHost.Run(100);
        ShownDialog().findViewById(R.id.buttonOK).performClick();
        AppHost.Run(100);
        assertEquals("{11111111-2222-3333-4444-555555555555}", SavedConfigs().get(0).rememberSelectedObjectId);
        OpenOptions(activity, 0);
        ((ListView) ShownDialog().findViewById(R.id.editListView1)).performItemClick(null, EditDialog.EDIT, 0);
        AppHost.Run(100);
        // The clear button must be shown for a config that remembers an object; clicking it must
        // empty the saved id and show a toast.
        Button clear = ShownDialog().findViewById(R.id.buttonRememberSelectedObjectClear);
        assertTrue(clear.isShown());
        clear.performClick();
        AppHost.Run(100);

        assertEquals("", SavedConfigs().get(0).rememberSelectedObjectId);
        assertEquals(activity.getString(R.string.ClearedRememberChosenObject), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void J4_chooseTheLanguage() throws Exception {
        SaveConfig("Office", 5000);
        Activity activity = AppHost.Launch();
        Spinner languages = activity.findViewById(R.id.spinnerLanguage);
        String[] values = activity.getResources().getStringArray(R.array.ListLanguageValue);
        // The position is looked up from the value array, so the test does not depend on the order
        // of the languages.
        int polish = java.util.Arrays.asList(values).indexOf("pl");
        languages.setSelection(polish);
        AppHost.Run(300);

        Activity restarted = AppHost.Top();
        // Choosing a language is expected to replace the screen with a new activity instance.
        assertTrue(restarted != activity);
        Context context = RuntimeEnvironment.getApplication();
        // The choice is kept in the default shared preferences under "language"; "0" is only what
        // getString returns when the key is missing.
        assertEquals("pl", PreferenceManager.getDefaultSharedPreferences(context).getString("language", "0"));
        // The new activity must load the Polish strings and select Polish in its spinner.
        assertEquals("Edytuj", restarted.getString(R.string.edit_button));
        assertEquals(polish, ((Spinner) restarted.findViewById(R.id.spinnerLanguage)).getSelectedItemPosition());
        // once the old screen has gone, the new one still holds the service
        AppHost.Run(700);
        // After a further 700 the old screen has gone, and exactly one service connection must
        // remain bound.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void J5_theAboutDialogShowsTheVersionAndTheConsoleId() throws Exception {
        SaveConfig("Office", 5000);
        Activity activity = AppHost.Launch();
        activity.findViewById(R.id.buttonAbout).performClick();
        AppHost.Run(100);
        Dialog about = ShownDialog();
        // The version text the about dialog is expected to show for the test build.
        assertEquals("1.0 (1)", ((TextView) about.findViewById(R.id.textViewAboutAppVersion)).getText().toString());
        assertEquals(CommunicationData.ConsoleId, ((TextView) about.findViewById(R.id.textViewAboutConsoleId)).getText().toString());
        // The console id must not be empty, so the equality check above cannot pass with two empty
        // strings.
        assertTrue(CommunicationData.ConsoleId.length() > 0);
    }
}
