package pl.norvevia.next.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.norvevia.next.Communication.mServiceCommunication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android plays for the app, under Robolectric: starts the launcher activity
 * that the manifest names, creates the communication service and hands its binder to bindService,
 * and runs the main looper in step with real time, so that what the app's threads post is delivered.
 */
public class AppHost {

    /**
     * Launches the launcher activity; the service that it starts is created after its onCreate, as
     * Android does, and its binder is what the app's bindService gets.
     */
    public static ActivityController<? extends Activity> Launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent serviceIntent = new Intent(app, mServiceCommunication.class);
        ServiceController<mServiceCommunication> service = Robolectric.buildService(mServiceCommunication.class, serviceIntent);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, mServiceCommunication.class), service.get().onBind(serviceIntent));

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, main).create();
        if (shadowOf(app).getNextStartedService() != null) {
            service.create().startCommand(0, 1);
        }
        controller.start().postCreate(null).resume().visible();
        Run(200);
        return controller;
    }

    /** Runs the main looper for the given real time, its clock moving with it. */
    public static void Run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or the time is out; tells whether it holds. */
    public static boolean RunUntil(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Run(50);
        }
        return true;
    }

    /** The windows on the screen, bottom first: the activities' and the dialogs'. */
    public static List<View> Windows() {
        List<View> windows = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.isShown() && view.getWidth() > 0) {
                windows.add(view);
            }
        }
        // the activity's window (base application type) under the dialogs' ones
        windows.sort((a, b) -> Integer.compare(((WindowManager.LayoutParams) a.getLayoutParams()).type,
                ((WindowManager.LayoutParams) b.getLayoutParams()).type));
        return windows;
    }

    /** The texts that a person sees in the top window. */
    public static List<String> VisibleTexts() {
        List<String> texts = new ArrayList<>();
        List<View> windows = Windows();
        if (!windows.isEmpty()) {
            CollectTexts(windows.get(windows.size() - 1), texts);
        }
        return texts;
    }

    private static void CollectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CollectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws every window, bottom first, into one picture the size of the bottom one, and writes it as PNG. */
    public static void Screenshot(File file) throws Exception {
        List<View> windows = Windows();
        View bottom = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int[] location = new int[2];
            window.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
