package pl.norvevia.next.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import kronos.standin.KronosServer;

/**
 * The app's start under Robolectric (README: "Start the app"): starts the stand-in Kronos server on
 * 127.0.0.1 (-Dkronos.port, default 5000), launches the app as Android would, runs it for a while
 * (-Dstart.seconds, default 5), then writes a picture of the screen to target/screen.png and prints
 * the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void Start() throws Exception {
        KronosServer server = KronosServer.start(Integer.getInteger("kronos.port", 5000), "stubs/server/kronos-data.xml");
        AppHost.Launch();
        AppHost.Run(1000L * Integer.getInteger("start.seconds", 5));

        File picture = new File("target/screen.png");
        AppHost.Screenshot(picture);
        System.out.println("Screen: " + picture.getAbsolutePath());
        for (String text : AppHost.VisibleTexts()) {
            System.out.println("  " + text);
        }
        server.stop();
    }
}
