/*
 * Shows signal details from the signal_info layout: device, hardware number, description and alarm
 * fields. A caller constructs it with a title and then fills each field through the setters, which
 * look up their TextView by id on every call. The close button dismisses the dialog.
 */
package pl.norvevia.next.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.norvevia.next.mservice.R;

public class SignalDialog extends CustomDialog
{	
	public SignalDialog(Context context,String title) 
	{		
		super(context);
		
		// The layout must be set before the close button and setter lookups, or they find no
		// views.
		setContentView(R.layout.signal_info);
		
		Button buttonCloseEventInfo=(Button)this.findViewById(R.id.buttonCloseEventInfo);
		
		this.setTitle(title);
		
		buttonCloseEventInfo.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				SignalDialog.this.dismiss();				
			}
		});	
	}
	
	public void setTimeObjectValue(String value)
	{
		((TextView)findViewById(R.id.textViewTimeObjectValue)).setText(value);
	}
	
	public void setHardwareNumberValue(String value)
	{
		((TextView)findViewById(R.id.textViewHardwareNumberValue)).setText(value);
	}
	
	public void setDeviceNameValue(String value)
	{
		((TextView)findViewById(R.id.textViewDeviceNameValue)).setText(value);
	}
	
	public void setDescriptionValue(String value)
	{
		((TextView)findViewById(R.id.textViewDescriptionValue)).setText(value);
	}
	
	public void setAlarmValue(String value)
	{
		((TextView)findViewById(R.id.textViewAlarmValue)).setText(value);
	}
	
	public void setAlarmNameValue(String value)
	{
		((TextView)findViewById(R.id.textViewAlarmNameValue)).setText(value);
	}
}
