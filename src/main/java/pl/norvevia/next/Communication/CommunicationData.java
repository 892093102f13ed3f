/*
 * Keeps the app's shared static state: console and user authorization flags, the logged-in
 * identity, filters, command and question buffers, the last location and the active document. It
 * also gives UI helpers, including one progress dialog shared by every caller. ProgressDialogShow
 * shows or reuses that dialog and starts a thread that counts down in half-second steps. When the
 * countdown runs out with the dialog still wanted, the thread shows an error and broadcasts
 * ERROR_MESSAGE. ProgressDialogDismiss ends the countdown quietly, and a newer ProgressDialogShow
 * call supersedes an older countdown. ResetUserInformation clears the identity fields to empty
 * strings.
 */
package pl.norvevia.next.Communication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.HashSet;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.DocumentClass.DocumentDetailsData;
import pl.norvevia.next.mservice.CommunicationQuestions;
import pl.norvevia.next.mservice.ImServiceService;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;

public class CommunicationData {

    //	Refresh progessDialog
    private static boolean showProgressDialog = false;
    //	Display progessDialog
    private static ProgressDialog progressDialog = null;
    /** Counts ProgressDialogShow calls; a countdown ends when a later call has taken over. */
    private static volatile int progressDialogShowCount = 0;

    public static ImServiceService mServiceCommunication = null;

    //	Information about the console
    public static String ConsoleId = "";

    //	Information about the user
    public static boolean IsConsoleAuthorized = false;
    public static boolean IsUserAuthorized = false;
    public static boolean NeedLogin = false;
    public static String userLogin;
    public static String personName;
    public static String idPerson;
    public static String idObject;

    //	Information about the enterpris
    public static String connectionName;
    public static String objectSynonymAndName;

    //	Towar Info
    public static String LogoAgency = "";
    public static long LogoAgencyDate = 0;
    public static String LogoAgencyPath = "";

    //	Runtime Data
    public static boolean IncludeDocumentsFilter = false;
    public static boolean OnlyObjectsInService = false;
    public static boolean Logging = false;

    //	List of commands and questions to be sent
    public static KronosCommandBuffer Commands;
    public static KronosQuestionBuffer Questions;

    //	KRONOS - Version Supported by the Driver
    public static int DriverCommunicationProtocol = -1;

    //	PesonData
    //	TMP - temporary variables assigned in a place that has no property
    public static String TMPuserLogin;
    public static String TMPidPerson;
    public static String TMPpersonName;

    //	PesonData
    public static String fullPersonName;
    /**
     * Starts at STOP, and ResetUserInformation puts it back to STOP.
     */
    public static ServicemanState servicemanState = ServicemanState.STOP;

    //	Filtercall document
    public static Consts.DocumentStatusFilter DocumentStatusFilter = Consts.DocumentStatusFilter.AnyStep;

    /**
     * Both preference sets start empty and are filled by other code.
     */
    public static HashSet<String> DocumentTypeFilterPreferences = new HashSet<>();
    public static HashSet<String> DocumentStatusFilterPreferences = new HashSet<>();
    public static Consts.ObjectFilter ObjectFilterPreferences = Consts.ObjectFilter.AllObject;

    //	User's last position
    public static Location Location;
    public static long lastSendPingWithPosition = 0;

    //	User's active document
    public static DocumentDetailsData activeDocument = new DocumentDetailsData();

    //	Context of the application
    public static Context appContext = null;

    public static enum ServicemanState {
        START,
        PAUSE,
        STOP
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Alert dialog with an OK button. Context.class needed.
     * @param context
     * @param message
     */
    public static void DialogTextShow(final Context context, final String message)
    {
        // The dialog cannot be cancelled with Back or an outside touch, so only OK closes it. The
        // OK listener is empty because an AlertDialog button dismisses the dialog by itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });


        final AlertDialog alert = builder.create();
        alert.show();
    }

    //----------------------------------------------------------------------------------------------
    public static void ProgressDialogShow(final Context context, final String message) {
        // Uses a 10-second timeout, shows error messages on timeout, and sends no follow-up
        // intent.
        ProgressDialogShow(context , message, 10, true, null);
    }

    /**
     * The countdown ticks every 500 ms, so the tick count is seconds times two: 10 s gives 20
     * ticks. A zero or negative timeout also falls back to 20 ticks, which is 10 s.
     */
    public static void ProgressDialogShow(final Context context, final String message, int waitingForResponseInSeconds, final boolean displayErrorMessages, final Intent intent) {
        // A one-element array holds the counter because the anonymous Runnable can only capture
        // effectively final locals but must decrement the value.
        final int[] progressCount = {0};
        // Each call takes a new sequence number. A countdown thread whose number no longer matches
        // progressDialogShowCount knows a later call owns the dialog, so it exits without
        // dismissing it.
        final int showCount = ++progressDialogShowCount;

        if(waitingForResponseInSeconds > 0) {
            progressCount[0] = waitingForResponseInSeconds * 2;
        }
        else {
            progressCount[0] = 20;
        }

        Log.i("mService","ProgressDialogShow progressCount: " + String.valueOf(progressCount[0]));

        // If the dialog is already visible and wanted, its title and message are updated instead
        // of stacking a second dialog.
        if (showProgressDialog && progressDialog != null && progressDialog.isShowing()) {
            showProgressDialog = true;
            progressDialog.setTitle(context.getResources().getString(R.string.please_wait));
            progressDialog.setMessage(message);
        } else {
            showProgressDialog = true;
            progressDialog = ProgressDialog.show(context,
                    context.getResources().getString(R.string.please_wait),
                    message, true);
        }

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                Log.i("mService","onKey: " + String.valueOf(keyCode));
                // Back closes the dialog and clears the flag. The countdown loop then exits, and
                // no error is shown because the flag is false. Returning false leaves the key to
                // the dialog's normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showProgressDialog = false;
                }

                return false;
            }
        });


        new Thread(new Runnable() {
            @Override
            public void run() {
                // The background thread needs its own Looper so that the Toast and the Handler
                // below can be created on it.
                Looper.prepare();
                try {
                    // The loop stops on whichever comes first: the ticks run out, the flag is
                    // cleared by a dismiss or by Back, or a newer call takes over.
                    while (progressCount[0] > 0 && showProgressDialog && showCount == progressDialogShowCount) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.i("CD", e.getMessage());
                        }
                        progressCount[0] -= 1;

                        Log.i("mService","Run progressCount: " + String.valueOf(progressCount[0]));
                    }
                    // A later call shows the dialog now and counts down on its own
                    if (showCount != progressDialogShowCount)
                        return;
                    // This is reached on timeout, after ProgressDialogDismiss, or after Back, and
                    // in each case the dialog is closed.
                    progressDialog.dismiss();
                    // A flag that is still set means the time ran out without anyone dismissing
                    // the dialog. An error toast is shown and ERROR_MESSAGE is sent to two
                    // document-menu actions.
                    if (showProgressDialog && displayErrorMessages) {
                        Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent("pl.norvevia.next.ObjectList.DocumentMenu");
                        intent.putExtra("FromServiceInt", CommunicationQuestions.ERROR_MESSAGE);
                        // Sent with the app's BROADCAST permission, so only receivers holding it
                        // get the message.
                        context.sendBroadcast(intent, Manifest.permission.BROADCAST);

                        intent = new Intent("pl.norvevia.next.mservice.Document.DocumentMenu");
                        intent.putExtra("FromServiceInt", CommunicationQuestions.ERROR_MESSAGE);
                        context.sendBroadcast(intent, Manifest.permission.BROADCAST);
                    }

                    // This is the caller's intent, because the local intent above lives only
                    // inside the error branch. It is broadcast whenever the countdown ends,
                    // whether by timeout or by dismiss, but not when a newer call has taken over.
                    if(intent != null)
                    {
                        Log.i("mService","Intent");
                        context.sendBroadcast(intent, Manifest.permission.BROADCAST);
                    }
                } catch (Exception err) {
                    // Any failure while finishing still closes the dialog.
                    progressDialog.dismiss();
                    err.printStackTrace();
                }
                // loop() blocks until the Looper is quit: it quits once a long toast (3.5 s) is
                // over, so the thread ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quitSafely();
                    }
                }, 4000);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Only clears the flag. The countdown thread notices within 500 ms, closes the dialog without
     * an error, and still sends the caller's intent.
     */
    public static void ProgressDialogDismiss(){
        showProgressDialog = false;
    }

    /**
     * Closes the dialog at once, and does nothing when no dialog has been created. It leaves
     * showProgressDialog as it is, so a running countdown continues to its end.
     */
    public static void ProgressDialogClose(){
        try{
            if(progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void ShowMessage(String message){
        try {
            // Uses appContext, so that field has to be set before a message can be shown.
            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Expects a dialog already created by ProgressDialogShow. The message is shown only while that
     * dialog is visible, and the flag is cleared in every case.
     */
    public static void ProgressDialogDismiss(String message){
        if (progressDialog.isShowing()) {
            ShowMessage(message);
        }
        showProgressDialog = false;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Method reset the communication data.
     */
    public static void ResetCommunication() {
        //	Data initialization
        IsConsoleAuthorized = false;
    }

    /**
     * Method reset information about logon user.
     */
    public static void ResetUserInformation() {
        // Empty strings rather than null keep string calls on these fields working; for example,
        // the refresh loop in CommunicationService calls equalsIgnoreCase on idPerson.
        idPerson = "";
        idObject = "";
        personName = "";
        userLogin = "";
        servicemanState = ServicemanState.STOP;

        TMPuserLogin = "";
        TMPidPerson = "";
        TMPpersonName = "";

        fullPersonName = "";
    }
}
