/*
 * Offers Edit and Delete as a list, broadcasts the choice with both a label and a numeric code,
 * then closes. The constructor wires the connection listener. connectionOption rebuilds the same
 * two-item list and switches to the non-connection listener when passed false. Clicks are matched
 * against SettingsActivity.editOptions ordinals, so the list positions and that enum's order must
 * agree.
 */
package pl.norvevia.next.Dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;
import pl.norvevia.next.mservice.SettingsActivity;

public class EditDialog extends CustomDialog {
	/**
	 * These values are sent as FromEditInt alongside the text label.
	 */
	public static final int EDIT = 0;
	public static final int DELETE = 1;
	public static final int SHOW = 2;

	// Variables ---------------------------------------------------------------------------------------
	private Context context;
	private ListView editList;
	// Methods ------------------------------------------------------------------------------------
	private void BroadcastMessage(String aAction, String fromEditStr, int fromEditInt) {
		Intent messageIntent = new Intent(aAction);
		messageIntent.putExtra("FromEditStr", fromEditStr);
		messageIntent.putExtra("FromEditInt", fromEditInt);
		context.sendBroadcast(messageIntent, Manifest.permission.BROADCAST);
	}

	/**
	 * Replaces the adapter and click listener set by the constructor. Both branches show the same
	 * Edit and Delete items and differ only in which listener is attached.
	 */
	public void connectionOption(boolean flag) {
		if (flag == false) {
			String[] editOptionList = new String[] {context.getResources().getString(R.string.edit_button),
					context.getResources().getString(R.string.delete_button)};
			ArrayAdapter<String> editItemAdapter = new ArrayAdapter<String>(context, R.layout.edit_list_layout, R.id.editTextView1, editOptionList);
			editList = (ListView) findViewById(R.id.editListView1);
			editList.setOnItemClickListener(new EditOptionsNonConnectionOnClickListener());
			editList.setAdapter(editItemAdapter);
		}
		else {
			String[] editOptionList = new String[] {context.getResources().getString(R.string.edit_button),
					context.getResources().getString(R.string.delete_button)};
			ArrayAdapter<String> editItemAdapter = new ArrayAdapter<String>(context, R.layout.edit_list_layout, R.id.editTextView1, editOptionList);
			editList = (ListView) findViewById(R.id.editListView1);
			editList.setOnItemClickListener(new EditOptionsConnectionOnClickListener());
			editList.setAdapter(editItemAdapter);
		}
	}
	// Constructor ------------------------------------------------------------------------------------
	public EditDialog(Context aContext) {
		super(aContext);
		context = aContext;
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove dialog title
		setContentView(R.layout.edit_layout); // set dialog layout

		String[] editOptionList = new String[] {context.getResources().getString(R.string.edit_button),
				context.getResources().getString(R.string.delete_button)};
		ArrayAdapter<String> editItemAdapter = new ArrayAdapter<String>(context, R.layout.edit_list_layout, R.id.editTextView1, editOptionList);
		editList = (ListView) findViewById(R.id.editListView1);		
		editList.setOnItemClickListener(new EditOptionsConnectionOnClickListener());
		editList.setAdapter(editItemAdapter);
	}

	class EditOptionsNonConnectionOnClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the first item, Edit, so this relies on EDIT being the enum's first
			// constant. A position that matches neither constant sends nothing and leaves the
			// dialog open.
			if (position == SettingsActivity.editOptions.EDIT.ordinal()) {
				BroadcastMessage("pl.norvevia.next.mservice.Edit", "Edit", EDIT);
				dismiss();
			} else if (position == SettingsActivity.editOptions.DELETE.ordinal()) {
				BroadcastMessage("pl.norvevia.next.mservice.Edit", "Delete", DELETE);
				dismiss();
			}
		}
	}

	/**
	 * Default listener from the constructor; its clicks produce the same broadcasts as the
	 * non-connection listener.
	 */
	class EditOptionsConnectionOnClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == SettingsActivity.editOptions.EDIT.ordinal()) {
				BroadcastMessage("pl.norvevia.next.mservice.Edit", "Edit", EDIT);
				dismiss();
			} else if (position == SettingsActivity.editOptions.DELETE.ordinal()) {
				BroadcastMessage("pl.norvevia.next.mservice.Edit", "Delete", DELETE);
				dismiss();
			}
		}
	}
}
