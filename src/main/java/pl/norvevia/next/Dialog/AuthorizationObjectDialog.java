/*
 * Shows the objects from the shared ObjectAndPersonDataList and broadcasts the one the user taps,
 * with its object id, person id and a display label, then closes. The constructor only sets the
 * layout and title, so fillObjectList must be called before the list has rows or click handling.
 */
package pl.norvevia.next.Dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import pl.norvevia.next.Adapter.AuthorizationObjectAdapter;
import pl.norvevia.next.Communication.ObjectAndPersonDataList;
import pl.norvevia.next.Communication.ObjectAndPersonDataList.ObjectAndPersonData;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;
import pl.norvevia.next.mservice.SettingsActivity;

public class AuthorizationObjectDialog extends CustomDialog {
	// Fields .............................................................................................
	private ArrayList<ObjectAndPersonData> objectList;
	private ListView listViewObjects;

	private void BroadcastMessage(String action, String idObject, String idPerson, String objectSynonymAndName) {
		Intent messageIntent = new Intent(action);      

		// Tells the receiver that this is a chosen object, using
		// SettingsActivity.SEND_CHOOSEN_OBJECT as the code.
		messageIntent.putExtra("FromServiceInt", SettingsActivity.SEND_CHOOSEN_OBJECT); 
		messageIntent.putExtra("idObject", idObject); 
		messageIntent.putExtra("idPerson", idPerson); 
		messageIntent.putExtra("objectSynonymAndName", objectSynonymAndName); 

		getContext().sendBroadcast(messageIntent, Manifest.permission.BROADCAST);
	}

	// Methods ------------------------------------------------------------------------------------
	private int getObjectCount() {
		return ObjectAndPersonDataList.getObjectList().size();
	}

	private ObjectAndPersonData getObjectData(int aIndex) {
		return objectList.get(aIndex);
	}

	/**
	 * Calling this again rebuilds the snapshot, adapter and listener from the shared list's
	 * current contents.
	 */
	public void fillObjectList() 
	{
		listViewObjects = (ListView) findViewById(R.id.listView1);		
		objectList = new ArrayList<ObjectAndPersonData>();

		for (int i=0; i < getObjectCount(); i++) {
			objectList.add(ObjectAndPersonDataList.getObjectList().get(i));
		}

		AuthorizationObjectAdapter ObjectItemAdapter = new AuthorizationObjectAdapter(getContext(), R.layout.authorisation_object_item_layout, objectList);	
		listViewObjects.setAdapter(ObjectItemAdapter);

		listViewObjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override			
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				String idObject = getObjectData(aPosition).getIdObject();
				String idPerson = getObjectData(aPosition).getIdPerson();
				// The label is the synonym and the name joined by one space; for example, "A1" and
				// "Truck" give "A1 Truck".
				String objectSynonymAndName = getObjectData(aPosition).getSynonym() + " " + getObjectData(aPosition).getName();

				BroadcastMessage("pl.norvevia.next.mservice.Authorisation", idObject, idPerson, objectSynonymAndName);
				
				dismiss();		
			}
		});

	}


	// Constructor ........................................................................................
	public AuthorizationObjectDialog(Context aContext) {
		super(aContext);

		setContentView(R.layout.authorisation_object_layout); 
		setTitle(aContext.getResources().getString(R.string.service_vehicle)); 
	}

}
