/*
 * Shows the same event_info layout as EventDialog, with the same title handling, close button and
 * setters. Each setter looks up its TextView by id on every call and overwrites that field's text.
 * The dialog can therefore be filled in any order after construction.
 */
package pl.norvevia.next.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.norvevia.next.mservice.R;

public class EventSignalDialog extends CustomDialog 
{
	public EventSignalDialog(Context context,String title) 
	{
		super(context);
		
		// Shares its layout and view ids with EventDialog, so a change to event_info affects both
		// dialogs.
		setContentView(R.layout.event_info);
		
		Button buttonCloseEventInfo=(Button)this.findViewById(R.id.buttonCloseEventInfo);
		
		this.setTitle(title);
		
		buttonCloseEventInfo.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				EventSignalDialog.this.dismiss();				
			}
		});	
	}
	
	public void setTimeInValue(String value)
	{
		((TextView)findViewById(R.id.textViewTimeIn)).setText(value);
	}
	
	public void setTimeObjectValue(String value)
	{
		((TextView)findViewById(R.id.textViewTimeObjectValue)).setText(value);
	}
	
	public void setEventTypeValue(String value)
	{
		((TextView)findViewById(R.id.textViewEventTypeValue)).setText(value);
	}
	
	public void setAuthorValue(String value)
	{
		((TextView)findViewById(R.id.textViewAuthorValue)).setText(value);
	}

	public void setDescriptionValue(String value)
	{
		((TextView)findViewById(R.id.textViewDescriptionValue)).setText(value);
	}
	
	public void setAlarmValue(String value)
	{
		((TextView)findViewById(R.id.textViewAlarmValue)).setText(value);
	}
}
