package pl.norvevia.next.mservice;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kronos.standin.KronosServer;
import pl.norvevia.next.Dialog.AuthorizationDialog;
import pl.norvevia.next.Dialog.AuthorizationObjectDialog;
import pl.norvevia.next.host.AppHost;

import static org.junit.Assert.assertTrue;

/** Connect, login, vehicle choice and session (J6-J8) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SessionTest {

    private KronosServer server;

    @Before
    public void setUp() throws Exception {
        server = KronosServer.start(0, "stubs/server/kronos-data.xml");
    }

    @After
    public void tearDown() {
        AppHost.Finish();
        server.stop();
    }

    static Dialog ShownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * A person's way in: a config that points at the stand-in, a tap on it, user serwis, the first
     * vehicle; returns the object list.
     */
    public static ObjectList LogIn(KronosServer server) throws Exception {
        SettingsActivityTest.SaveConfig("Stand-in", server.getPort());
        Activity activity = AppHost.Launch();
        ((ListView) activity.findViewById(R.id.configListView1)).performItemClick(null, 0, 0);
        assertTrue(AppHost.RunUntil(10000, () -> ShownDialog() instanceof AuthorizationDialog));
        Dialog login = ShownDialog();
        ((EditText) login.findViewById(R.id.editTextLogin)).setText("serwis");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("serwis123");
        login.findViewById(R.id.buttonOK).performClick();
        assertTrue(AppHost.RunUntil(10000, () -> ShownDialog() instanceof AuthorizationObjectDialog));
        ((ListView) ShownDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        assertTrue(AppHost.RunUntil(10000, () -> AppHost.Top() instanceof ObjectList));
        return (ObjectList) AppHost.Top();
    }

    @Test
    public void J6_connectAndLogIn() throws Exception {
        LogIn(server);
        AppHost.Run(3000);
        AppHost.Screenshot(new java.io.File("target/objectlist.png"));
    }
}
