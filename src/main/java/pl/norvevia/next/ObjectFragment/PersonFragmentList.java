/*
 * Lists person names from the shared PersonsList. Tapping a name opens a dialog with that person's
 * contact entries. Tapping a non-empty entry starts a phone call, but only if CALL_PHONE is
 * already granted. The permission is requested when the dialog is shown, so a call only becomes
 * possible on a later tap. The list position is the link between rows and data: fillPersons adds
 * names in PersonsList order, so a row position indexes the same person.
 */
package pl.norvevia.next.ObjectFragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.PersonsList;
import pl.norvevia.next.mservice.R;

public class PersonFragmentList extends ListFragment {

    private View fragmentView;
    private String idObject;

    /**
     * Request code for the CALL_PHONE prompt; PHONE_CALL is the request code used when starting
     * the call activity.
     */
    private static final int REQUEST_CALL_PHONE = 1;
    private final static int PHONE_CALL = 1000;

    //region OVERRIDES

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.person_list_layout, container, false);
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        fillPersons();
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        // position indexes PersonsList directly, which works because fillPersons built the rows in
        // the same order.
        final Dialog listDialog = new Dialog(getContext());

        listDialog.setTitle(R.string.contactsList);
        listDialog.setContentView(R.layout.person_contacts);

        final ListView ContactList = (ListView) listDialog.findViewById(R.id.listViewPersonContactList);

        ArrayAdapter<String> ContactListAdapter = null;
        // With no contacts, the else branch shows one placeholder row and sets no click listener,
        // so tapping that row does nothing.
        if (PersonsList.getPersonList().get(position).ContactList.size() > 0) {
            // The adapter reads the person's ContactList itself; each row gets 20sp white text.
            ContactListAdapter = new ArrayAdapter<String>(CommunicationData.appContext, android.R.layout.simple_list_item_1, PersonsList.getPersonList().get(position).ContactList) {
                public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                    android.view.View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setTextSize(20);
                    tv.setTextColor(getContext().getResources().getColor(R.color.white));
                    return view;
                }
            };
            ContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int contactPosition, long id) {
                    // Empty entries are skipped; an entry such as "123" becomes the URI tel:123.
                    if (!PersonsList.getPersonList().get(position).ContactList.get(contactPosition).equals("")) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + PersonsList.getPersonList().get(position).ContactList.get(contactPosition)));
                        // Without the permission the tap does nothing; the request is made each
                        // time a person's dialog is opened.
                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                            startActivityForResult(intent, PHONE_CALL);
                    }
                }
            });
        } else {
            ContactListAdapter = new ArrayAdapter<String>(CommunicationData.appContext, android.R.layout.simple_list_item_1) {
                public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                    android.view.View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setTextSize(20);
                    return view;
                }
            };
            // The placeholder keeps the default text color, unlike the white contact rows.
            ContactListAdapter.add(getResources().getString(R.string.emptyContactsList));
        }

        ContactList.setAdapter(ContactListAdapter);

        listDialog.show();

        // The request is made after show, so the system prompt appears over the dialog; the
        // returned flag is not used.
        checkPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PHONE);
    }

    //endregion

    //region PRIVATE METHODS

    private boolean checkPermission(String permission, int requestCode) {
        // Returns true if the permission is already granted. Otherwise it starts the asynchronous
        // request and returns false without waiting for the user's answer.
        boolean granted = true;

        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            //wir initiieren einen Dialog, in welchem der User die Berechtigung erteilen können soll
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
            granted = false;
        }

        return granted;
    }

    //endregion

    //region PUBLIC METHODS

    public void setIdObject(String idObject) {
        this.idObject = idObject;
    }

    public void fillPersons() {
        // Names are copied in PersonsList order so that ListView positions match PersonsList
        // indices.
        ArrayList<String> PersonNames = new ArrayList<String>();
        PersonNames.clear();
        for (int i = 0; i < PersonsList.getPersonList().size(); i++)
            PersonNames.add(PersonsList.getPersonList().get(i).Name);

        ArrayAdapter<String> namesAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, PersonNames) {
            public View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                android.view.View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextSize(20);
                return view;
            }
        };
        // ListFragment.getListView needs the inflated layout to contain a ListView with id
        // android.R.id.list; onStart calls this on every start, which refreshes the rows from
        // PersonsList.
        getListView().setAdapter(namesAdapter);
    }

    //endregion
}
