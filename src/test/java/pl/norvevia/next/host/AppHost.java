package pl.norvevia.next.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.norvevia.next.Communication.CommunicationService;
import pl.norvevia.next.Communication.CommunicationThread;
import pl.norvevia.next.Communication.mServiceCommunication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android plays for the app, under Robolectric: starts the launcher activity
 * that the manifest names, creates the communication service and hands its binder to bindService,
 * and runs the main looper in step with real time, so that what the app's threads post is delivered.
 */
public class AppHost {

    /** The activities, bottom first, with the request code each was started for (-1: no result asked). */
    private static final List<ActivityController<? extends Activity>> Stack = new ArrayList<>();
    private static final List<Integer> RequestCodes = new ArrayList<>();
    private static final List<Intent> Intents = new ArrayList<>();

    /** The activities that were started, and the finished ones waiting to be destroyed, with since when. */
    private static final List<Activity> Started = new ArrayList<>();
    private static final java.util.Map<Activity, Long> FinishedAt = new java.util.HashMap<>();
    private static boolean Ending;

    /** The service, made before the app binds to it so that bindService hands over its binder; created when started. */
    private static ServiceController<mServiceCommunication> Service;
    private static boolean ServiceCreated;

    /** Launches the launcher activity that the manifest names, as Android does, and runs it for a moment. */
    public static Activity Launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PrepareService();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        Start(main, -1);
        Run(700);
        return Top();
    }

    /** The activity on top. */
    public static Activity Top() {
        for (int i = Stack.size() - 1; i >= 0; i--) {
            if (!FinishedAt.containsKey(Stack.get(i).get())) {
                return Stack.get(i).get();
            }
        }
        return null;
    }

    private static ActivityController<? extends Activity> ControllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : Stack) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** Ends every activity, top first, and the service, as the end of the app's process would. */
    public static void Finish() {
        // the end of the process ends the app's connection thread too, which would outlive its service here
        CommunicationThread connection = CommunicationService.communicationThread;
        Ending = true;
        while (!Stack.isEmpty()) {
            Stack.get(Stack.size() - 1).get().finish();
            Follow();
        }
        Outside.clear();
        Ending = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        if (ServiceCreated) {
            Service.destroy();
            ServiceCreated = false;
        }
        if (connection != null) {
            connection.Stop();
            connection.interrupt();
            // the ended process posts nothing more: a thread left running would reset the shared
            // question buffer or post to the next test's looper
            try {
                connection.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The intents for other apps (a call, say), which no activity here takes. */
    public static final List<Intent> Outside = new ArrayList<>();

    /** A person allows what the app asks for in Android's permission dialog. */
    private static void Grant(Intent request, int requestCode) {
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Top().onRequestPermissionsResult(requestCode, permissions, results);
    }

    private static void PrepareService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent serviceIntent = new Intent(app, mServiceCommunication.class);
        Service = Robolectric.buildService(mServiceCommunication.class, serviceIntent);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, mServiceCommunication.class), Service.get().onBind(serviceIntent));
    }

    private static void Start(Intent intent, int requestCode) {
        Activity previous = Top();
        if (previous != null && !previous.isFinishing()) {
            ControllerOf(previous).pause().stop();
        }
        try {
            Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent);
            Stack.add(controller);
            RequestCodes.add(requestCode);
            Intents.add(intent);
            controller.create();
            Follow();
            if (!controller.get().isFinishing()) {
                // the window shown gets the focus, as Android gives it
                controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
                Started.add(controller.get());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Does what Android does after the app asked it: starts and stops the service, starts activities, ends finished ones. */
    private static void Follow() {
        Application app = RuntimeEnvironment.getApplication();
        if (shadowOf(app).getNextStoppedService() != null && ServiceCreated) {
            Service.destroy();
            ServiceCreated = false;
            PrepareService();
        }
        if (shadowOf(app).getNextStartedService() != null && !ServiceCreated) {
            Service.create().startCommand(0, 1);
            ServiceCreated = true;
        }
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null && !Stack.isEmpty();
                started = shadowOf(app).getNextStartedActivity()) {
            // the same start stands in a second list, with its request code (-1 where no result is asked)
            ShadowActivity.IntentForResult forResult = shadowOf(Top()).getNextStartedActivityForResult();
            int requestCode = forResult != null && forResult.intent == started ? forResult.requestCode : -1;
            ComponentName component = started.resolveActivity(app.getPackageManager());
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                Grant(started, requestCode);
            } else if (component != null && component.getPackageName().equals(app.getPackageName())) {
                started.setComponent(component);
                Start(started, requestCode);
            } else {
                Outside.add(started);
            }
        }
        for (int i = Stack.size() - 1; i >= 0; i--) {
            Activity activity = Stack.get(i).get();
            if (activity.isFinishing() && !FinishedAt.containsKey(activity)) {
                boolean top = activity == Top();
                FinishedAt.put(activity, System.currentTimeMillis());
                if (Started.contains(activity)) {
                    Stack.get(i).pause();
                }
                // the one below comes back at once, with the result it asked for
                if (top && Top() != null) {
                    if (RequestCodes.get(i) >= 0) {
                        shadowOf(Top()).receiveResult(Intents.get(i), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                    ControllerOf(Top()).restart().resume();
                }
            }
        }
        for (int i = Stack.size() - 1; i >= 0; i--) {
            Activity activity = Stack.get(i).get();
            // Android destroys a finished activity once the one shown instead has settled
            if (FinishedAt.containsKey(activity) && (Ending || System.currentTimeMillis() - FinishedAt.get(activity) >= 500)) {
                FinishedAt.remove(activity);
                RequestCodes.remove(i);
                Intents.remove(i);
                ActivityController<? extends Activity> controller = Stack.remove(i);
                if (Started.remove(activity)) {
                    controller.stop();
                }
                controller.destroy();
            }
        }
    }

    /** Runs the main looper for the given real time, its clock moving with it, doing Android's part as it goes. */
    public static void Run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        Follow();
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
        // a stopped activity's windows are hidden: only the top activity's ones are on the screen
        IBinder token = Top().getWindow().getAttributes().token;
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.isShown() && view.getWidth() > 0 && ((WindowManager.LayoutParams) view.getLayoutParams()).token == token) {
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
