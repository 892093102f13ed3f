/*
 * Lets the user pick a from date and a to date, prefilled from two calendars, and broadcasts the
 * range as epoch milliseconds. The broadcast uses the caller's action and
 * GET_SIGNAL_AND_EVENT_LIST as its code. Only OK sends; Cancel just dismisses.
 */
package pl.norvevia.next.Dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;

public class ChangePeriodDialog extends CustomDialog {

	private DatePicker datePickerFrom;
	private DatePicker datePickerTo;

	private void BroadcastMessage(String action, long timeFrom, long timeTo) {
		Intent messageIntent = new Intent(action);      

		messageIntent.putExtra("FromServiceInt", ObjectConst.GET_SIGNAL_AND_EVENT_LIST); 
		messageIntent.putExtra("timeFrom", timeFrom); 
		messageIntent.putExtra("timeTo", timeTo); 

		getContext().sendBroadcast(messageIntent, Manifest.permission.BROADCAST);
	}

	public ChangePeriodDialog(final String action, Context aContext, Calendar aCalendarFrom, Calendar aCalendarTo) {
		super(aContext);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.change_period);

		datePickerFrom = (DatePicker) findViewById(R.id.datePickerPeriodFrom);
		datePickerTo = (DatePicker) findViewById(R.id.datePickerPeriodTo);


		// Calendar and DatePicker both number months from 0, so MONTH passes straight through;
		// DATE is the day of the month.
		datePickerFrom.updateDate(aCalendarFrom.get(Calendar.YEAR), aCalendarFrom.get(Calendar.MONTH), aCalendarFrom.get(Calendar.DATE));
		datePickerTo.updateDate(aCalendarTo.get(Calendar.YEAR), aCalendarTo.get(Calendar.MONTH), aCalendarTo.get(Calendar.DATE));


		Button OkButton = (Button) findViewById(R.id.buttonOK);
		OkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// getInstance uses the device's default time zone, so the bounds are local
				// midnights. For example, picking the 3rd to the 5th sends the start of the 3rd
				// and the last millisecond of the 5th.
				Calendar dateFrom = Calendar.getInstance();
				// From starts at 00:00:00.000 and To ends at 23:59:59.999, so the range covers
				// both whole days. set() leaves MILLISECOND untouched, so it is set on its own.
				dateFrom.set(datePickerFrom.getYear(), datePickerFrom.getMonth(), datePickerFrom.getDayOfMonth(), 0, 0, 0);
				dateFrom.set(Calendar.MILLISECOND, 0);

				Calendar dateTo = Calendar.getInstance();
				dateTo.set(datePickerTo.getYear(), datePickerTo.getMonth(), datePickerTo.getDayOfMonth(), 23, 59, 59);
				dateTo.set(Calendar.MILLISECOND, 999);

				BroadcastMessage(action, dateFrom.getTimeInMillis(), dateTo.getTimeInMillis());

				dismiss();
			}
		});

		Button CancelButton = (Button) findViewById(R.id.buttonCancel);
		CancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				dismiss();
			}
		});

	}
}
