/*
 * Drives the app through Robolectric against a KronosServer that StandInTest starts afresh for
 * each test, covering connecting, logging in, choosing a vehicle and keeping the session. Each
 * test first saves a config into the app's database through SettingsActivityTest.SaveConfig, then
 * calls Connect, then EnterLogin unless autologin is set, then ChooseVehicle unless a remembered
 * vehicle is taken. Every helper waits on AppHost.RunUntil and asserts, so a screen that never
 * appears fails the test where it is awaited. With NAME_ASCENDING ordering, "J6_an…" sorts before
 * "J6_au…" and "J6_co…", which puts the unreachable-server test first.
 */
package pl.norvevia.next.mservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kronos.standin.KronosServer;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.CommunicationThread;
import pl.norvevia.next.Database.Config;
import pl.norvevia.next.Database.DBHelper;
import pl.norvevia.next.Dialog.AuthorizationDialog;
import pl.norvevia.next.Dialog.AuthorizationObjectDialog;
import pl.norvevia.next.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Connect, login, vehicle choice and session (J6-J8) against the stand-in server. The app keeps its
 * session in static fields, which live as long as the test JVM: the unreachable server comes first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest extends StandInTest {

    /** The live threads that run code of the given class. */
    static Set<Thread> Threads(String className) {
        // Takes one snapshot of every live thread's stack and keeps a thread if any frame's class
        // name starts with the given name, so nested classes such as Name$1 count as well; threads
        // that start or end afterwards are not reflected.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> Arrays.stream(thread.getValue())
                .anyMatch(frame -> frame.getClassName().startsWith(className))).map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    /**
     * Returns the latest dialog only while it is showing, so an instanceof check on the result
     * stays false until a new dialog is actually up.
     */
    static Dialog ShownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Saves a config that points at the stand-in, changed as the test needs. */
    static Config StandInConfig(KronosServer server, java.util.function.Consumer<Config> change) {
        return SettingsActivityTest.SaveConfig("Stand-in", server.getPort(), change);
    }

    /** Launches the app and taps the first config. */
    static void Connect() throws Exception {
        // Position 0 is the first row in the list's order, so the tests keep a single config saved
        // before connecting.
        Activity activity = AppHost.Launch();
        ((ListView) activity.findViewById(R.id.configListView1)).performItemClick(null, 0, 0);
    }

    /** Fills the login dialog, once it shows, and taps OK. */
    static void EnterLogin(String login, String password) {
        // Asserting the wait means a dialog that never shows fails the test here instead of
        // causing a null dialog below.
        assertTrue(AppHost.RunUntil(20000, () -> ShownDialog() instanceof AuthorizationDialog));
        // Read again because the lambda's result is not kept.
        Dialog dialog = ShownDialog();
        ((EditText) dialog.findViewById(R.id.editTextLogin)).setText(login);
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText(password);
        dialog.findViewById(R.id.buttonOK).performClick();
    }

    /** Chooses the vehicle at the given place in the list, once the dialog shows. */
    static void ChooseVehicle(int position) {
        assertTrue(AppHost.RunUntil(20000, () -> ShownDialog() instanceof AuthorizationObjectDialog));
        ((ListView) ShownDialog().findViewById(R.id.listView1)).performItemClick(null, position, 0);
        // Returns only once an ObjectList is the top activity, which LogIn relies on for its cast.
        assertTrue(AppHost.RunUntil(20000, () -> AppHost.Top() instanceof ObjectList));
    }

    /**
     * A person's way in: a config that points at the stand-in, a tap on it, user serwis, the first
     * vehicle; returns the object list.
     */
    public static ObjectList LogIn(KronosServer server) throws Exception {
        SettingsActivityTest.SaveConfig("Stand-in", server.getPort());
        Connect();
        EnterLogin("serwis", "serwis123");
        ChooseVehicle(0);
        return (ObjectList) AppHost.Top();
    }

    @Test
    public void J6_connectAndLogIn_withEncryption() throws Exception {
        // a wrong key is reported as such
        int id = StandInConfig(server, config -> {
            config.enableEncryption = true;
            config.encryptionKey = "wrong key";
        }).id;
        Connect();
        // Taken from the top activity's resources so the check follows the app's current language.
        String error = AppHost.Top().getString(R.string.encryption_error);
        assertTrue(AppHost.RunUntil(20000, () -> error.equals(ShadowToast.getTextOfLatestToast())));
        // Ends the app so the next Connect launches it anew.
        AppHost.Finish();

        StandInConfig(server, config -> {
            config.id = id;
            config.enableEncryption = true;
            config.encryptionKey = "mService2024";
        });
        Connect();
        EnterLogin("serwis", "serwis123");
        ChooseVehicle(0);
    }

    @Test
    public void J6_autologin_andAWrongPassword() throws Exception {
        // With autologin, Connect leads straight to the vehicle dialog, so EnterLogin is not
        // called.
        StandInConfig(server, config -> {
            config.autologin = true;
            config.autologin_login = "serwis";
            config.autologin_password = "serwis123";
        });
        Connect();
        ChooseVehicle(0);
        AppHost.Finish();

        // Removes the autologin row, the only one, so the plain config saved next is the one at
        // position 0.
        DBHelper database = new DBHelper(RuntimeEnvironment.getApplication());
        database.open();
        database.Delete(database.GetAll().get(0));
        database.close();
        SettingsActivityTest.SaveConfig("Stand-in", server.getPort());
        Connect();
        EnterLogin("serwis", "wrong");
        assertTrue(AppHost.RunUntil(20000, () -> AppHost.Top().getString(R.string.no_access).equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the login dialog is expected to show again, and the object list must
        // not be opened.
        assertTrue(AppHost.RunUntil(20000, () -> ShownDialog() instanceof AuthorizationDialog));
        assertFalse(AppHost.Top() instanceof ObjectList);
    }

    @Test
    public void J6_anUnreachableServerIsReported() throws Exception {
        // The port is read before the server stops, so the config points at a port where nothing
        // listens.
        int port = server.getPort();
        server.stop();
        SettingsActivityTest.SaveConfig("Nobody", port);
        Connect();
        String failed = AppHost.Top().getString(R.string.connection_failed);
        // The failure is looked for among the visible texts on screen, not in a toast.
        assertTrue(AppHost.RunUntil(15000, () -> AppHost.VisibleTexts().contains(failed)));
    }

    @Test
    public void J7_theRememberedVehicleIsTakenWithoutTheDialog() throws Exception {
        StandInConfig(server, config -> config.rememberSelectedObject = true);
        Connect();
        // tapped twice: the new connection takes the place of the first
        ((ListView) AppHost.Top().findViewById(R.id.configListView1)).performItemClick(null, 0, 0);
        assertTrue(AppHost.RunUntil(10000, () -> Threads(CommunicationThread.class.getName()).size() == 1));
        EnterLogin("serwis", "serwis123");
        // Position 1 is chosen, and the id saved for it must come back on the next run without the
        // dialog.
        ChooseVehicle(1);
        String remembered = SettingsActivityTest.SavedConfigs().get(0).rememberSelectedObjectId;
        assertTrue(remembered.length() > 0);
        AppHost.Finish();

        Connect();
        EnterLogin("serwis", "serwis123");
        // No ChooseVehicle here: the object list must open straight after login.
        assertTrue(AppHost.RunUntil(20000, () -> AppHost.Top() instanceof ObjectList));
        assertEquals(remembered, CommunicationData.idObject);
    }

    @Test
    public void J8_theSessionStaysUp_andBackLogsOut() throws Exception {
        // Threads already running CommunicationData code before the login are set aside, so only
        // threads started by this session are counted afterwards.
        Set<Thread> earlier = Threads(CommunicationData.class.getName());
        ObjectList list = LogIn(server);
        // Runs the app for 40000 with nothing to do; the same list must still be in front and the
        // user still authorized.
        AppHost.Run(40000);
        assertTrue(AppHost.Top() == list);
        assertTrue(CommunicationData.IsUserAuthorized);
        Set<Thread> left = Threads(CommunicationData.class.getName());
        left.removeAll(earlier);
        // Every thread this session started in CommunicationData code must have ended.
        assertEquals(Collections.emptySet(), left);

        // a wait shown again right after one ended keeps its own time
        CommunicationData.ProgressDialogShow(list, "1", 1, true, null);
        // The first wait is dismissed at once; its shorter time must not close the second wait,
        // which is checked after running 3000.
        CommunicationData.ProgressDialogDismiss();
        CommunicationData.ProgressDialogShow(list, "2", 10, true, null);
        Dialog wait = ShownDialog();
        AppHost.Run(3000);
        assertTrue(wait.isShowing());
        CommunicationData.ProgressDialogDismiss();

        list.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the object list is expected to ask a question first; its positive button
        // confirms leaving.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.RunUntil(20000, () -> AppHost.Top() instanceof SettingsActivity));
        assertTrue(AppHost.RunUntil(20000, () -> !server.getRecords(Consts.FrameType.ftUserLogout).isEmpty()));
    }
}
