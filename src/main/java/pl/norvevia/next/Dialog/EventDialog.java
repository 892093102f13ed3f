/*
 * Shows a read-only event detail dialog built from the event_info layout. A caller constructs it
 * with a title and then fills each field through the setters; each setter looks up its TextView by
 * id on every call and replaces its text. The close button dismisses the dialog.
 */
package pl.norvevia.next.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.norvevia.next.mservice.R;

public class EventDialog extends CustomDialog
{	

	
	public EventDialog(Context context,	String title) 
	{		
		super(context);
		
		// The layout must be set before any findViewById call, including the setters, or the
		// lookups find no views.
		setContentView(R.layout.event_info);
		
		Button buttonCloseEventInfo=(Button)this.findViewById(R.id.buttonCloseEventInfo);
		
		this.setTitle(title);
		
		buttonCloseEventInfo.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				EventDialog.this.dismiss();				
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
