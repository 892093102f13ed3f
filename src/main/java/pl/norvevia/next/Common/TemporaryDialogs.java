/*
 * Static slots through which separate code shares one alert dialog, its builder, an edit spinner
 * and a progress bar.
 */
package pl.norvevia.next.Common;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import com.reginald.editspinner.EditSpinner;

public class TemporaryDialogs {
	public static AlertDialog alertDialogSetService;
	public static AlertDialog.Builder alertDialogBuilderSetService;
	public static EditSpinner editSpinnerReportedBy;
	public static ProgressBar progressBarReportedBy;
	
	
}
