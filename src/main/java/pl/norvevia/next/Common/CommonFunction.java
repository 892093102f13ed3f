/*
 * Static helpers shared by the app's screens: address text, stack-trace logging through SDLogging,
 * bitmask rights checks, the agency logo, date/time picker dialogs, grid spacing for RecyclerView,
 * dp-to-pixel conversion and lookup of status names in string arrays. The two picker dialogs take
 * a start time in Unix seconds and, on OK, send the chosen moment back as a broadcast `Intent`
 * carrying Unix seconds. setServiceDialog keeps its builder, dialog, spinner and progress bar in
 * static TemporaryDialogs fields. setPersonsToSetServiceDialog works on those fields, so
 * setServiceDialog must have run before it is called.
 */
package pl.norvevia.next.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TimePicker;

import com.reginald.editspinner.EditSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.mservice.CommunicationQuestions;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;

public class CommonFunction {
    /**
     * Builds "Street HouseNumber, City" and leaves out whichever side is empty. For example,
     * ("Oslo", "Main", "5") gives "Main 5, Oslo", and ("Oslo", "", "") gives "Oslo".
     */
    public static String getAddress(String City, String Street, String HouseNumber)
    {
        String Address = "";

        // The trim removes the lone joining space when Street or HouseNumber is empty, so "" + " "
        // + "5" becomes "5". This keeps a comma from being added after a blank street part.
        Address = (Street + " " + HouseNumber).trim();
        if (!"".equals(City))
        {
            if (!Address.isEmpty()) Address = Address + ", ";
            Address = Address + City;
        }
        return Address.trim();
    }
    /**
     * Writes one entry to SDLogging, with "MCC_LOG" as its first argument. The entry is the
     * caller's header, the exception message and the full stack trace, which is captured through a
     * `StringWriter`.
     */
    public static void SaveLog(Exception ex, String Header)
    {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter( writer );
        ex.printStackTrace( printWriter );
        SDLogging.Save("MCC_LOG", Header + ": " + ex.getMessage() + "\n" + writer.toString());
    }
    /**
     * True only when every bit of the requested right is set in the mask. With Rights = 9 (1 | 8),
     * ChangeAlarmState (8) gives 9 & 8 = 8, which is true, and ServiceDocumentEdit (2) gives 9 & 2
     * = 0, which is false.
     */
    public static boolean CheckRights(long Rights, Consts.Rights rightToCheck)
    {
        return (Rights & rightToCheck.getValue()) == rightToCheck.getValue();
    }


    /**
     * Shows the agency logo on the toolbar. It first deletes any old file at LogoAgencyPath. An
     * empty LogoAgency gives the launcher icon. Otherwise the Base64 text is decoded, written to
     * that path and loaded back as a `Drawable`. Any exception, for example from bad Base64 or a
     * write failure, also falls back to the launcher icon.
     */
    public static void DisplayLogoAgency(Toolbar toolbar)
    {
        try {
            File imgFile = new File(CommunicationData.LogoAgencyPath);
            // The delete happens before the empty check, so a cleared logo leaves no earlier image
            // file behind.
            if (imgFile.exists()) imgFile.delete();
            if (CommunicationData.LogoAgency.equals(""))
            {
                toolbar.setLogo(R.mipmap.ic_launcher);
            }
            else
            {
                try (FileOutputStream fos = new FileOutputStream(imgFile.getPath())) //open stream, closed also on a failure
                {
                    byte[] decodedString = Base64.decode(CommunicationData.LogoAgency.getBytes(), Base64.DEFAULT);
                    fos.write(decodedString);  //writes bytes to destination
                }
                // The file is read back only after the try-with-resources block has closed the
                // stream, so every decoded byte has been written to disk first.
                Drawable drawableAgency = Drawable.createFromPath(CommunicationData.LogoAgencyPath);
                toolbar.setLogo(drawableAgency);
            }
        }
        catch (Exception ex)
        {
            toolbar.setLogo(R.mipmap.ic_launcher);
            ex.printStackTrace();
        }
    }
    /**
     * Same steps as the toolbar variant, but the result goes into an `ImageView`. The `Context` is
     * needed to load the launcher drawable for the empty and failure cases.
     */
    public static void DisplayLogoAgency(ImageView imageView, Context context)
    {
        try {
            File imgFile = new File(CommunicationData.LogoAgencyPath);
            if (imgFile.exists()) imgFile.delete();
            if (CommunicationData.LogoAgency.equals(""))
            {
                imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
            }
            else
            {
                try (FileOutputStream fos = new FileOutputStream(imgFile.getPath())) //open stream, closed also on a failure
                {
                    byte[] decodedString = Base64.decode(CommunicationData.LogoAgency.getBytes(), Base64.DEFAULT);
                    fos.write(decodedString);  //writes bytes to destination
                }
                Drawable drawableAgency = Drawable.createFromPath(CommunicationData.LogoAgencyPath);
                imageView.setImageDrawable(drawableAgency);
            }
        }
        catch (Exception ex)
        {
            imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
            ex.printStackTrace();
        }
    }

    /**
     * Overload that passes no object id ("").
     */
    public static void alertTimeDialog(Context context, long TimeFromAlarm, final String action, final int type, boolean OnlyDate)
    {
        alertTimeDialog(context, TimeFromAlarm, action, type, "", OnlyDate);
    }
    /**
     * Overload that passes no object id and shows both the date and the time pickers.
     */
    public static void alertTimeDialog(Context context, long TimeFromAlarm, final String action, final int type)
    {
        alertTimeDialog(context, TimeFromAlarm, action, type,"", false);
    }
    /**
     * Overload that shows both pickers and adds the object id to the broadcast when it is
     * non-empty.
     */
    public static void alertTimeDialog(Context context, long TimeFromAlarm, final String action, final int type, final String IdObject)
    {
        alertTimeDialog(context, TimeFromAlarm, action, type, IdObject, false);
    }
    /**
     * Opens a dialog with date and time pickers preset to TimeFromAlarm, given in Unix seconds. On
     * OK it broadcasts `action` with FromServiceInt = type and Time in Unix seconds, and adds
     * IdObject only when it is non-empty. Only receivers holding `Manifest.permission.BROADCAST`
     * receive it. Cancel just closes the dialog.
     */
    public static void alertTimeDialog(final Context context, long TimeFromAlarm, final String action, final int type, final String IdObject, final boolean OnlyDate)
    {
        Date AlarmTime = new Date();
        // `Date` works in milliseconds, so the seconds are multiplied by 1000; for example, 60 s
        // becomes 60000 ms.
        AlarmTime.setTime(TimeFromAlarm * 1000);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.date_time_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        if (OnlyDate) timePicker.setVisibility(View.GONE);
        // Hides the calendar view so the spinner-style date picker is the only date input.
        datePicker.setCalendarViewShown(false);
        timePicker.setIs24HourView(true);

        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTime(AlarmTime);

        datePicker.updateDate(alarmCalendar.get(Calendar.YEAR), alarmCalendar.get(Calendar.MONTH), alarmCalendar.get(Calendar.DAY_OF_MONTH));
        // API 23 and above (anything past LOLLIPOP_MR1) has `setHour`/`setMinute`; older releases
        // only offer `setCurrentHour`/`setCurrentMinute`. The hour and minute come from `Date` in
        // local time, which matches the `Calendar` built from the picked values.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            timePicker.setHour(AlarmTime.getHours());
            timePicker.setMinute(AlarmTime.getMinutes());
        }
        else {
            timePicker.setCurrentHour(AlarmTime.getHours());
            timePicker.setCurrentMinute(AlarmTime.getMinutes());
        }

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok_button),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int hour, minute;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();
                        int second = 0;

                        // Add operations get second 59, so a pick of 14:30 is sent as 14:30:59.
                        // All other types are sent with second 0.
                        if (type == Consts.ServiceOperation.Add) second = 59;
                        // OnlyDate overrides the previous step, including the 59 seconds, so the
                        // result is always midnight of the picked day.
                        if (OnlyDate) {
                            hour = 0;
                            minute = 0;
                            second = 0;
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, day, hour, minute, second);
                        Intent intent = new Intent(action);
                        intent.putExtra("FromServiceInt", type);
                        // `Calendar.set` leaves the milliseconds taken from `getInstance`, and the
                        // integer division by 1000 drops them. For example, ...:59.734 is sent as
                        // ...:59.
                        intent.putExtra("Time", calendar.getTime().getTime() / 1000);
                        if (!IdObject.equals(""))
                            intent.putExtra("IdObject", IdObject);
                        context.sendBroadcast(intent, Manifest.permission.BROADCAST);
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Like alertTimeDialog, but the dialog also has a ReportedBy spinner. FromServiceInt is fixed,
     * IdObject is always added and the seconds are always zero. The builder, the dialog and the
     * spinner widgets are kept in TemporaryDialogs so the person list can be filled in later.
     */
    public static void setServiceDialog(final Context context, long TimeFromAlarm, final String action, final String IdObject)
    {
        Date AlarmTime = new Date();
        AlarmTime.setTime(TimeFromAlarm * 1000);

        TemporaryDialogs.alertDialogBuilderSetService = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.set_service, null);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        TemporaryDialogs.editSpinnerReportedBy = (EditSpinner) view.findViewById(R.id.editSpinnerReportedBy);
        TemporaryDialogs.progressBarReportedBy = (ProgressBar) view.findViewById(R.id.progressBarrReportedBy);
        LinearLayout linearLayoutReportedBy = (LinearLayout) view.findViewById(R.id.linearLayoutReportedBy);

        // The ReportedBy section is shown, and the person and servicemen list requested, only when
        // the driver protocol is at least MobileCommunicationProtocol (1) and an object id is
        // given. In that case the progress bar stays visible until setPersonsToSetServiceDialog
        // hides it.
        if ((CommunicationData.DriverCommunicationProtocol >= Consts.MobileCommunicationProtocol) && !IdObject.equals(""))
        {
            CommunicationQuestions.GetPersonListAndServicemen(IdObject);
            linearLayoutReportedBy.setVisibility(View.VISIBLE);
            TemporaryDialogs.progressBarReportedBy.setVisibility(View.VISIBLE);
        }
        else
        {
            linearLayoutReportedBy.setVisibility(View.GONE);
            TemporaryDialogs.progressBarReportedBy.setVisibility(View.GONE);
        }

        datePicker.setCalendarViewShown(false);
        timePicker.setIs24HourView(true);

        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTime(AlarmTime);

        // Presets the pickers the same way as alertTimeDialog: Unix seconds become milliseconds,
        // then the fields are read in local time.
        datePicker.updateDate(alarmCalendar.get(Calendar.YEAR), alarmCalendar.get(Calendar.MONTH),alarmCalendar.get(Calendar.DAY_OF_MONTH));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            timePicker.setHour(AlarmTime.getHours());
            timePicker.setMinute(AlarmTime.getMinutes());
        }
        else
        {
            timePicker.setCurrentHour(AlarmTime.getHours());
            timePicker.setCurrentMinute(AlarmTime.getMinutes());
        }

        TemporaryDialogs.alertDialogBuilderSetService.setView(view);
        TemporaryDialogs.alertDialogBuilderSetService.setPositiveButton(context.getResources().getString(R.string.ok_button),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int hour,minute;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();

                        Calendar calendar = Calendar.getInstance();
                        // The seconds are always 0 here, with no Add special case.
                        calendar.set(year, month, day, hour, minute, 0);
                        Intent intent = new Intent(action);
                        // FromServiceInt is always GENERATE_SERVICE for this dialog, whatever the caller.
                        intent.putExtra("FromServiceInt", ObjectConst.GENERATE_SERVICE);
                        intent.putExtra("Time", calendar.getTime().getTime() / 1000);
                        intent.putExtra("IdObject", IdObject);
                        // Whatever text the ReportedBy spinner holds is sent as-is, including when
                        // its section is hidden.
                        intent.putExtra("ReportedBy", TemporaryDialogs.editSpinnerReportedBy.getText().toString());
                        context.sendBroadcast(intent, Manifest.permission.BROADCAST);
                        dialog.cancel();
                    }
                });
        TemporaryDialogs.alertDialogBuilderSetService.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        TemporaryDialogs.alertDialogSetService = TemporaryDialogs.alertDialogBuilderSetService.create();
        TemporaryDialogs.alertDialogSetService.show();
    }
    /**
     * Fills the ReportedBy spinner of the dialog last built by setServiceDialog and hides its
     * progress bar. It uses the static TemporaryDialogs fields, so setServiceDialog must have run
     * first. Each call replaces the adapter, so a later list replaces an earlier one.
     */
    public static void setPersonsToSetServiceDialog(Context context, ArrayList<String> PersonList)
    {
        TemporaryDialogs.progressBarReportedBy.setVisibility(View.GONE);
        ArrayAdapter<String> ReportedByAdapter = new ArrayAdapter(context,R.layout.spinner_dropitem, PersonList);
        TemporaryDialogs.editSpinnerReportedBy.setAdapter(ReportedByAdapter);
    }

    /**
     * Splits `spacing` among the columns so that every cell loses the same width and every gap
     * between cells is exactly `spacing`. With includeEdge, the outer left, right, top and bottom
     * edges also get the full spacing.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Items fill the rows left to right, so the column is the adapter position modulo
            // spanCount; position 7 with 3 columns is column 1.
            int column = position % spanCount;

            if (includeEdge) {
                // Example with spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
                // column 1 gets 20 and 20, and column 2 gets 10 and 30. Each inner gap is 10 + 20
                // = 30, and every column gives up 40 in total.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing. Every row gets bottom spacing, and that
                // bottom spacing also separates it from the row below.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Example with spanCount 3 and spacing 30: column 0 gets left 0 and right 20,
                // column 1 gets 10 and 10, and column 2 gets 20 and 0. Inner gaps are 30, the
                // outer edges get nothing, and every column gives up 20.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first are separated by top spacing, and no bottom offset is set,
                // so there is no margin above the first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
    /**
     * Scales by the display density and rounds to the nearest pixel. For example, 16 dp is 32 px
     * at density 2.0 and 24 px at density 1.5.
     */
    public static int dpToPx(int dp, Context context)
    {
        Resources r = context.getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }


    /**
     * Returns entry ServiceAddOperation of the SubOperation string array, read through the
     * application context. An index out of range, or any other exception, gives "".
     */
    public static String ServiceAddOperationToStr(int ServiceAddOperation)
    {
        String Status = "";
        try
        {
            Status = CommunicationData.appContext.getResources().getStringArray(R.array.SubOperation)[ServiceAddOperation];
        }
        catch (Exception ex)
        {
            Status = "";
            ex.printStackTrace();
        }
        return Status;
    }
    /**
     * Returns entry ServiceStatus of document_status_array. An out-of-range index, or any other
     * exception, gives "".
     */
    public static String ServiceStatusToStr(int ServiceStatus)
    {
        String Status = "";
        try
        {
            Status = CommunicationData.appContext.getResources().getStringArray(R.array.document_status_array)[ServiceStatus];
        }
        catch (Exception ex)
        {
            Status = "";
            ex.printStackTrace();
        }
        return Status;
    }
}
