package pl.norvevia.next.mservice;

import org.junit.After;
import org.junit.Before;

import kronos.standin.KronosServer;
import pl.norvevia.next.host.AppHost;

/** A test of the app against the stand-in Kronos server, started afresh for each test on a free port. */
public abstract class StandInTest {

    protected KronosServer server;

    @Before
    public void startServer() throws Exception {
        server = KronosServer.start(0, "stubs/server/kronos-data.xml");
    }

    @After
    public void endApp() {
        AppHost.Finish();
        server.stop();
    }
}
