/*
 * Edits a notice attached to an object and sends the result out as a broadcast. The constructor
 * loads notice_dialog, wires the listeners in init, copies the notice into the widgets and
 * registers a receiver for this dialog's action. The from and to buttons call
 * CommonFunction.alertTimeDialog with that action and a TIME_BEGIN or TIME_END code. The receiver
 * handles intents on the same action, writes the carried time into the shared Notice and refreshes
 * the labels. OK copies the text and the permanent/temporary choice into Notice, broadcasts it as
 * XML to the object menu action and dismisses; onStop unregisters the receiver.
 */
package pl.norvevia.next.Dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.NoticeList;
import pl.norvevia.next.mservice.ConstBroadcastType.GeneralConst;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;

public class NoticeDialog extends Dialog
{
	
	/**
	 * The same string is the receiver's filter and the action handed to the time picker, so both
	 * uses change together.
	 */
	public static final String action = "pl.norvevia.next.mService.NoticeDialog";
	private RadioButton radioButtonPermanent;
	private RadioButton radioButtonTemporary;
	private TextView textViewFromValue;
	private TextView textViewToValue;
	private Button buttonSetFrom;
	private Button buttonSetTo;
	private EditText editTextNoticeContent;
	private LinearLayout linearLayoutFrom;
	private LinearLayout linearLayoutTo;
	private Button buttonOK;
	private Button buttonCancel;
	/**
	 * This is the caller's object, not a copy. Times, LastEditedBy and, on OK, Description and
	 * TimeValid are written into it in place, so the caller sees time and editor changes even
	 * after Cancel.
	 */
	private NoticeList.NoticeData Notice;
	private final String IdObject;
	private FragmentManager fragmentManager;
	private Context mContext;
	private pl.norvevia.next.Dialog.NoticeDialog.SampleReceiver sampleReceiver;
	
	
	/**
	 * Only a temporary notice has a validity window, so the from/to rows are shown for Temporary
	 * and removed from layout (GONE) otherwise.
	 */
	private void radioButtonCheck()
	{
		if (radioButtonTemporary.isChecked())
		{
			linearLayoutFrom.setVisibility(LinearLayout.VISIBLE);
			linearLayoutTo.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			linearLayoutFrom.setVisibility(LinearLayout.GONE);
			linearLayoutTo.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Must run after setContentView because every lookup searches the inflated layout. Both radio
	 * buttons get a listener that only re-evaluates row visibility.
	 */
	public void init()
	{
		radioButtonPermanent = (RadioButton) this.findViewById(R.id.radioButtonPermanent);
		radioButtonTemporary = (RadioButton) this.findViewById(R.id.radioButtonTemporary);

		textViewFromValue = (TextView) this.findViewById(R.id.textViewFromValue);
		textViewToValue = (TextView) this.findViewById(R.id.textViewToValue);

		buttonSetFrom = (Button) this.findViewById(R.id.buttonSetFrom);
		buttonSetTo = (Button) this.findViewById(R.id.buttonSetTo);
		editTextNoticeContent = (EditText) this.findViewById(R.id.editTextNoticeContent);
		linearLayoutFrom = (LinearLayout) this.findViewById(R.id.linearLayoutFrom);
		linearLayoutTo = (LinearLayout) this.findViewById(R.id.linearLayoutTo);
		buttonOK = (Button) this.findViewById(R.id.buttonOK);		
		buttonCancel = (Button) this.findViewById(R.id.buttonCancel);

		buttonOK.setOnClickListener(new OnButtonOKClickListener());		
		buttonCancel.setOnClickListener(new OnButtonCancelClickListener());
		buttonSetFrom.setOnClickListener(new OnButtonSetFromTimeClickListener());
		buttonSetTo.setOnClickListener(new OnButtonSetToTimeClickListener());
		radioButtonPermanent.setOnClickListener(new onRadioButtonClicked());
		radioButtonTemporary.setOnClickListener(new onRadioButtonClicked());
	}

	/**
	 * Converts the stored UTC times to local strings. It runs once at construction and again after
	 * every intent the receiver handles.
	 */
	private void refreshTime() {
		textViewFromValue.setText(TimeFunctions.UTCTimeToLocalString(Notice.BeginValidTime));

		textViewToValue.setText(TimeFunctions.UTCTimeToLocalString(Notice.EndValidTime));
	}
	
	public NoticeDialog(FragmentManager SupportFragmentManager, Context context, NoticeList.NoticeData NoticeIn, String IdObject) 
	{
		super(context,R.style.ServiceTheme);
		mContext=context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notice_dialog);
		init();
		fragmentManager=SupportFragmentManager;
		this.IdObject=IdObject;
		Notice=NoticeIn;
		// Both buttons are set explicitly from TimeValid, and radioButtonCheck then brings row
		// visibility in line with that initial state.
		radioButtonTemporary.setChecked(Notice.TimeValid);
		radioButtonPermanent.setChecked(!Notice.TimeValid);
		radioButtonCheck();
		editTextNoticeContent.setText(Notice.Description);
		refreshTime();
		// The editor name is stamped when the dialog opens, before any save.
		Notice.LastEditedBy=CommunicationData.fullPersonName;
		
		sampleReceiver=new SampleReceiver();
		// Only senders holding the BROADCAST permission reach the receiver. Each construction
		// registers once, matched by the single unregister in onStop.
		this.mContext.registerReceiver(sampleReceiver,new IntentFilter(NoticeDialog.action),Manifest.permission.BROADCAST,null);	
	}
		
	@Override
	protected void onStop()
	{
		mContext.unregisterReceiver(sampleReceiver);
		super.onStop();
	}
	
	private class SampleReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{			
			try
			{
				if(intent.getAction().equals(NoticeDialog.action))
				{
					// An intent without FromServiceInt yields -1 and falls to default, but
					// refreshTime still runs. A missing Time extra stores 0.
					switch(intent.getIntExtra("FromServiceInt", -1))
					{
						case GeneralConst.TIME_BEGIN:
							Notice.BeginValidTime = intent.getLongExtra("Time", 0);
							break;
						case GeneralConst.TIME_END:
							Notice.EndValidTime  = intent.getLongExtra("Time", 0);
							break;
						default: break;
					}
					refreshTime();
				}
			}
			catch (Exception e)
			{
				// Any failure, such as an intent with a null action, is printed and dropped, so
				// the times stay unchanged.
				e.printStackTrace();
			}
		}
	}	

	private class onRadioButtonClicked implements android.view.View.OnClickListener
	{
	
		@Override
		public void onClick(View arg0)
		{
			radioButtonCheck();
			
		}	
	
	}
	
	private class OnButtonSetToTimeClickListener implements android.view.View.OnClickListener 
	{

		@Override
		public void onClick(View v) 
		{	
			 CommonFunction.alertTimeDialog(mContext,Notice.EndValidTime,NoticeDialog.action,GeneralConst.TIME_END);			
		}
	}

	private class OnButtonSetFromTimeClickListener implements android.view.View.OnClickListener 
	{

		@Override
		public void onClick(View v) 
		{	
			CommonFunction.alertTimeDialog(mContext,Notice.BeginValidTime,NoticeDialog.action,GeneralConst.TIME_BEGIN);			
		}
	}

	private class OnButtonCancelClickListener implements android.view.View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			NoticeDialog.this.dismiss();
		}
	}

	public class OnButtonOKClickListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
				// Leading and trailing whitespace is trimmed before saving; for example, "  fix  "
				// becomes "fix".
				Notice.Description=editTextNoticeContent.getText().toString().trim();
				Notice.TimeValid=radioButtonTemporary.isChecked();
				
				Intent intent = new Intent("pl.norvevia.next.ObjectList.ObjectMenu");
		    	intent.putExtra("FromServiceInt",ObjectConst.EDIT_NOTICE);
		    	intent.putExtra("XML",Notice.ToXML(IdObject,false));
		    	// Receivers of the object menu action must hold the same BROADCAST permission to
		    	// get the edited notice.
		    	mContext.sendBroadcast(intent,Manifest.permission.BROADCAST);
				NoticeDialog.this.dismiss();		
		}
	}	
}
