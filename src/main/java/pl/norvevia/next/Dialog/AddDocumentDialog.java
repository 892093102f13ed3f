/*
 * Builds a dialog that lets the user choose a document type, enter a description and optionally
 * assign the document to themselves, then broadcasts that choice to the object menu's receiver.
 * The spinner listener keeps documentType in step with the selection. The constructor decides
 * whether the assign-to-me box is offered. The OK handler reads the description and the box state
 * at click time and sends them with the type, while Cancel dismisses without sending anything.
 */
package pl.norvevia.next.Dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.ServicemenList;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;

public class AddDocumentDialog extends CustomDialog {

	/**
	 * Holds the spinner position, 0 to 4 in the order of typePickerData. It starts at 0, which
	 * matches the first entry, so OK sends a valid type even before any selection event.
	 */
	private int documentType = 0;

	private String idObject;

	private Spinner spin;

	public AddDocumentDialog(Context context, String idObject) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_document_layout);

		spin = (Spinner) findViewById(R.id.spinner1);
		this.idObject = idObject;

		// Order matters: the receiver gets the position, so 0 is service and 4 is uninstallation,
		// and reordering this array changes what each number means.
		String[] typePickerData = new String[] { context.getResources().getString(R.string.service),
				context.getResources().getString(R.string.maintenance), context.getResources().getString(R.string.instalation),
				context.getResources().getString(R.string.modernization), context.getResources().getString(R.string.uninstalation) };

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, typePickerData);
		arrayAdapter.setDropDownViewResource(R.layout.spinner_dropitem);
		spin.setAdapter(arrayAdapter);
		spin.setOnItemSelectedListener(new SpinnerOnItemSelected());

		Button okButton = (Button) findViewById(R.id.buttonOK);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BroadcastMessage("pl.norvevia.next.ObjectList.ObjectMenu", documentType, ObjectConst.ADD_DOCUMENT_ON_OBJECT);
				dismiss();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		CheckBox checkBoxAssignToMe = (CheckBox) findViewById(R.id.checkBoxAssignToMe);

		// Looks for the signed-in person in the servicemen list by a case-insensitive id match; a
		// null idPerson never matches.
		int i = 0;
		int index = -1;
		for (i = 0; i < ServicemenList.getList().size(); i++) {
			if (ServicemenList.getList().get(i).Id.equalsIgnoreCase(CommunicationData.idPerson)) {
				index = i;
				break;
			}
		}

		// With no match the box is hidden and unchecked, so assignToMe goes out as false; with a
		// match it starts checked.
		if (index == -1) {
			checkBoxAssignToMe.setVisibility(View.GONE);
			checkBoxAssignToMe.setChecked(false);
		} else {
			checkBoxAssignToMe.setVisibility(View.VISIBLE);
			checkBoxAssignToMe.setChecked(true);
		}
	}

	public class SpinnerOnItemSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> spinner, View vie, int position, long id) {

			documentType = position;

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * Views are looked up again on each call, and the broadcast reaches only receivers holding the
	 * app's BROADCAST permission.
	 */
	private void BroadcastMessage(String Action, int docType, int fromServiceInt) {
		EditText et = (EditText) findViewById(R.id.editTextDescription);
		CheckBox cb = (CheckBox) findViewById(R.id.checkBoxAssignToMe);
		
		
		Intent messageIntent = new Intent(Action);

		messageIntent.putExtra("FromServiceInt", fromServiceInt);
		messageIntent.putExtra("docType", docType);
		messageIntent.putExtra("description", et.getText().toString());
		messageIntent.putExtra("assignToMe", cb.isChecked());
		
		
		getContext().sendBroadcast(messageIntent, Manifest.permission.BROADCAST);
	}

}
