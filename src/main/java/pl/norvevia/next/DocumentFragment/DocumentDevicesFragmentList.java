/*
 * Shows a document's devices in a list and lets the user add, edit, move or remove them through
 * dialogs, writing every change into the held DocumentDetailsData. The displayed list puts Devices
 * first and, unless the switch is checked, ObjectDevices after them, so a list position maps to
 * one of the two lists by comparing it with Devices.size(). The edit dialog works on a Device held
 * in selectedDevice, which field listeners update as the user types, and OK stores it and sets
 * HasChanges. A nested search dialog sends a device query, and the receiver registered in onCreate
 * fills the search list from a device-list broadcast or sends a new query for an id from a QrCode
 * extra. setDocument should be called before onStart, because onStart fills the list from whatever
 * document is held at that moment.
 */
package pl.norvevia.next.DocumentFragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.norvevia.next.Adapter.DocumentDeviceAdapter;
import pl.norvevia.next.Adapter.DocumentSubOperationSpinnerAdapter;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.XmlDomParser;
import pl.norvevia.next.Communication.CommonFunctions;
import pl.norvevia.next.Communication.CurrencyData;
import pl.norvevia.next.Communication.QuestionFactory;
import pl.norvevia.next.DocumentClass.Device;
import pl.norvevia.next.DocumentClass.DocumentDetailsData;
import pl.norvevia.next.mservice.QRCodeActivity;
import pl.norvevia.next.mservice.R;

/**
 * Fragment listy urządzeń
 */

public class DocumentDevicesFragmentList extends Fragment {

    private ListView listViewDevices;
    private DocumentDeviceAdapter listAdapter;
    private FloatingActionButton floatingActionButtonAdd;
    /**
     * Starts as an empty document so the fragment can run before setDocument; setDocument replaces
     * it with the caller's object, and every edit below mutates that object.
     */
    private DocumentDetailsData documentDetailsData = new DocumentDetailsData();
    /**
     * When checked, fillList leaves ObjectDevices out, so only positions below Devices.size() can
     * reach the edit dialog.
     */
    private SwitchCompat switchShowChangesOnlyDevices;
    /**
     * Shown by fillList only when a displayed device's currency differs from the document's
     * currency.
     */
    private TextView textViewWrongDeviceCurrencyInfo;

    /**
     * Lista wyświetlanych urządzeń
     */
    private ArrayList<Device> displayDevices = new ArrayList<Device>();

    /**
     * Rebuilt by each operation radio button, since the adapter is constructed with the Operation
     * current at that moment.
     */
    private DocumentSubOperationSpinnerAdapter adapterSubOperation;

    /**
     * The device being edited: a fresh Device, a clone of a listed one, or a picked search result;
     * listeners write into whatever this field holds when they fire.
     */
    private Device selectedDevice;

    /**
     * Intent action the receiver filters on; the same string is handed to QRCodeActivity under the
     * Action extra.
     */
    public static String action = "pl.norvevia.next.DocumentDevicesFragmentList";

    private SampleReceiver sampleReceiver;
    /**
     * Kept so a search-result click can close the search dialog and the receiver can reach its
     * context.
     */
    private AlertDialog alertDialogDeviceSearch;
    private ListView listViewSearchDeviceList;
    private ImageButton imageButtonDeviceSearchDigitalId;
    /**
     * Filled by the receiver from a device-list broadcast; its indices match the rows of
     * listViewSearchDeviceList.
     */
    private ArrayList<Device> searchDevices;

    /**
     * The open device dialog; a search-result click enables its OK button.
     */
    private AlertDialog alertDialogDevice;
    static final int QRCODE_REQUEST = 1001;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    static final int CAMERA_PERMISSION = 1002;
    private ProgressBar progressBarDeviceSearch;

    private View fragmentView;
    /**
     * These dialog views are reassigned each time deviceDialog runs, and searchDeviceDialog writes
     * into them, so the search dialog must only be opened from within an open device dialog.
     */
    private EditText editTextDeviceName;
    private EditText editTextDeviceNetPrice;
    private EditText editTextDeviceTax;
    private EditText editTextDescription;
    private TextView textViewSerialNumber;
    private Spinner spinnerCurrency;
    private Spinner spinnerSubOperation;
    private AlertDialog.Builder dialogBuilderSearchDevice;
    private RadioButton radioButtonOperationAdd;
    private RadioButton radioButtonOperationRemove;
    private RadioButton radioButtonOperationNone;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views here; listeners are attached in onStart, after the document has been
        // set.
        fragmentView = inflater.inflate(R.layout.document_device_list, container, false);
        textViewWrongDeviceCurrencyInfo = (TextView) fragmentView.findViewById(R.id.textViewWrongDeviceCurrencyInfo);
        floatingActionButtonAdd = (FloatingActionButton) fragmentView.findViewById(R.id.floatingActionButtonAdd);
        listViewDevices = (ListView) fragmentView.findViewById(R.id.listViewDevices);
        switchShowChangesOnlyDevices = (SwitchCompat) fragmentView.findViewById(R.id.switchShowChangesOnlyDevices);

        return fragmentView;
    }

    /**
     * Keeps the reference itself, so edits made in this fragment appear in the caller's object;
     * call it before onStart so the first fillList uses it.
     */
    public void setDocument(DocumentDetailsData document) {
        documentDetailsData = document;
    }

    @Override
    public void onStart() {
        super.onStart();
        // HasChanges is captured before wiring listeners and the first fillList and put back
        // after, so this initial display leaves the document's change flag as it was.
        boolean wasChange = documentDetailsData.HasChanges;
        // Listeners are attached again on every onStart, replacing the previous ones on the same
        // views.
        floatingActionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 tells deviceDialog to create a new device instead of editing a listed one.
                deviceDialog(-1);
            }
        });
        listViewDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes displayDevices, which deviceDialog maps back to Devices or
                // ObjectDevices.
                deviceDialog(position);
            }
        });
        switchShowChangesOnlyDevices.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Redrawing on each toggle keeps displayDevices, and so the positions passed to
                // deviceDialog, in line with the filter.
                fillList();
            }
        });
        fillList();
        documentDetailsData.HasChanges = wasChange;
    }

    /**
     * The receiver stays registered while the scanner is on top, as its result comes then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sampleReceiver = new SampleReceiver();
        IntentFilter filter = new IntentFilter(action);
        // Passing the app's BROADCAST permission means only senders holding it are delivered to
        // this receiver; the null scheduler runs onReceive on the main thread.
        getActivity().registerReceiver(sampleReceiver, filter, pl.norvevia.next.mservice.Manifest.permission.BROADCAST, null);
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // past the fragment.
        getActivity().unregisterReceiver(sampleReceiver);
        super.onDestroy();
    }

    private void searchDeviceDialog() {
        // Asks for the camera permission if missing; the return value is not used, and the scan
        // button's visibility is updated again in onRequestPermissionsResult.
        checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION);
        // IdListStoreDevices of every device already in Devices, sent along with each query;
        // ObjectDevices are not included.
        final ArrayList<String> deviceList = new ArrayList<String>();
        for (Device device : documentDetailsData.Devices) {
            deviceList.add(device.IdListStoreDevices);
        }
        dialogBuilderSearchDevice = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.device_search, null);
        final EditText editTextFilter = (EditText) layout.findViewById(R.id.editTextFilter);
        // Stored in a field so onRequestPermissionsResult can show or hide it after the user
        // answers.
        imageButtonDeviceSearchDigitalId = (ImageButton) layout.findViewById(R.id.imageButtonDeviceSearchDigitalId);
        ImageButton imageButtonDeviceSearch = (ImageButton) layout.findViewById(R.id.imageButtonDeviceSearch);
        listViewSearchDeviceList = (ListView) layout.findViewById(R.id.listViewSearchDeviceList);
        progressBarDeviceSearch = (ProgressBar) layout.findViewById(R.id.progressBarDeviceSearch);
        // Hidden while the camera permission is missing, so the scanner can be started only once
        // it is granted.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            imageButtonDeviceSearchDigitalId.setVisibility(View.GONE);
        } else {
            imageButtonDeviceSearchDigitalId.setVisibility(ImageButton.VISIBLE);
        }
        dialogBuilderSearchDevice.setView(layout);
        imageButtonDeviceSearchDigitalId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action string is passed under the Action extra; case 3 in the receiver reads
                // a QrCode extra from broadcasts on that same action.
                Intent i = new Intent(getContext(), QRCodeActivity.class);
                i.putExtra("Action", action);
                getContext().startActivity(i);
            }
        });
        imageButtonDeviceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty first argument with the typed filter text; the receiver's case 3 does
                    // the reverse, an id with an empty filter.
                    QuestionFactory.SendQuestionGetDeviceList("", editTextFilter.getText().toString(), deviceList);
                    // Shown only after the send returns without an exception; case 20 in the
                    // receiver hides it again.
                    progressBarDeviceSearch.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        dialogBuilderSearchDevice.setMessage(getResources().getString(R.string.devices))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Redraws the main list only; no document data is changed by cancelling
                        // the search.
                        fillList();
                    }
                });
        listViewSearchDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId) {
                // searchDevices keeps the row order of the adapter built in case 20, so
                // itemPosition indexes it directly.
                selectedDevice = searchDevices.get(itemPosition);
                // This replaces the clone or new Device outright, so the device dialog's OK stores
                // this search result, marked Add whatever radio button is checked.
                selectedDevice.Operation=Consts.ServiceOperation.Add; // dodawanie
                // Filling the fields after the reassignment matters: the text watchers fire and
                // write the parsed values into the new selectedDevice.
                editTextDeviceName.setText(selectedDevice.Name);
                textViewSerialNumber.setText(selectedDevice.SerialNumber);
                // getPosition gives -1 for a currency not in CurrencyData, in which case the
                // spinner keeps its current item.
                int position=CurrencyData.getPosition(selectedDevice.SaleCurrency);
                if (position>-1)
                    spinnerCurrency.setSelection(position);
                editTextDeviceNetPrice.setText(String.valueOf(selectedDevice.SaleValue));
                editTextDeviceTax.setText(String.valueOf(selectedDevice.SaleTax));
                editTextDescription.setText(selectedDevice.Description);
                // Re-enables OK, which deviceDialog disables for new devices, so a new device can
                // only be saved after a search result is picked.
                alertDialogDevice.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                alertDialogDeviceSearch.cancel();
            }
        });
        // Stored so the item click and the receiver can reach this dialog.
        alertDialogDeviceSearch = dialogBuilderSearchDevice.create();
        alertDialogDeviceSearch.show();
    }

    /**
     * Builds the add or edit dialog; position is -1 for a new device, otherwise an index into
     * displayDevices.
     */
    private void deviceDialog(final int position) {
        boolean isNew = position == -1;

        String title;
        if (isNew) {
            selectedDevice = new Device();
            title = getResources().getString(R.string.AddDevice);
        } else {
            // edycja
            selectedDevice = displayDevices.get(position);
            title = getResources().getString(R.string.EditDevice);
            // Editing a clone means Cancel discards every change, since the listeners touch only
            // the copy until OK stores it.
            selectedDevice = selectedDevice.clone();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.document_device_item_dialog, null);
        editTextDeviceName = (EditText) layout.findViewById(R.id.editTextDeviceName);
        editTextDeviceNetPrice = (EditText) layout.findViewById(R.id.editTextDeviceNetPrice);
        editTextDeviceTax = (EditText) layout.findViewById(R.id.editTextDeviceTax);
        editTextDescription = (EditText) layout.findViewById(R.id.editTextDescription);
        textViewSerialNumber=(TextView) layout.findViewById(R.id.textViewSerialNumber);
        spinnerCurrency = (Spinner) layout.findViewById(R.id.spinnerCurrency);
        spinnerSubOperation = (Spinner) layout.findViewById(R.id.spinnerSubOperation);
        radioButtonOperationAdd=(RadioButton)layout.findViewById(R.id.radioButtonOperationAdd);
        radioButtonOperationRemove=(RadioButton)layout.findViewById(R.id.radioButtonOperationRemove);
        radioButtonOperationNone=(RadioButton)layout.findViewById(R.id.radioButtonOperationNone);

        ImageButton imageButtonDeviceSearch = (ImageButton) layout.findViewById(R.id.imageButtonDeviceSearch);
        // Opens the search dialog on top of this one; a picked result replaces selectedDevice and
        // refills these fields.
        imageButtonDeviceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDeviceDialog();
            }
        });
        dialogBuilder.setView(layout);
        // Fields are filled before the text watchers are attached, so this initial fill does not
        // write back into selectedDevice.
        editTextDeviceName.setText(selectedDevice.Name);
        textViewSerialNumber.setText(selectedDevice.SerialNumber);
        editTextDeviceNetPrice.setText(String.valueOf(selectedDevice.SaleValue));
        editTextDeviceTax.setText(String.valueOf(selectedDevice.SaleTax));
        editTextDescription.setText(selectedDevice.Description);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, CurrencyData.toArrayList());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(dataAdapter);
        // A currency missing from CurrencyData gives -1 and leaves the spinner on its default
        // item.
        int currencyPosition=CurrencyData.getPosition(selectedDevice.SaleCurrency);
        if (currencyPosition>-1)
            spinnerCurrency.setSelection(currencyPosition);

        // rodzaj operacji
        adapterSubOperation =
                new DocumentSubOperationSpinnerAdapter(getContext(), R.layout.spinner_item, getResources()
                        .getStringArray(R.array.SubOperation), selectedDevice.Operation);
        spinnerSubOperation.setAdapter(adapterSubOperation);

        // The three radio listeners are attached before any setChecked call below, so checking a
        // button sets Operation, rebuilds the sub-operation adapter for it and selects that
        // operation's default sub-operation.
        radioButtonOperationNone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedDevice.Operation = Consts.ServiceOperation.None;
                    adapterSubOperation =
                            new DocumentSubOperationSpinnerAdapter(getContext(), R.layout.spinner_item, getResources()
                                    .getStringArray(R.array.SubOperation), selectedDevice.Operation);
                    spinnerSubOperation.setAdapter(adapterSubOperation);
                    spinnerSubOperation.setSelection(Consts.ServiceSubOperation.None);
                }
            }
        });
        radioButtonOperationAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedDevice.Operation = Consts.ServiceOperation.Add;
                    adapterSubOperation =
                            new DocumentSubOperationSpinnerAdapter(getContext(), R.layout.spinner_item, getResources()
                                    .getStringArray(R.array.SubOperation), selectedDevice.Operation);
                    spinnerSubOperation.setAdapter(adapterSubOperation);
                    spinnerSubOperation.setSelection(Consts.ServiceSubOperation.Sale);
                }
            }
        });
        radioButtonOperationRemove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedDevice.Operation = Consts.ServiceOperation.Delete;
                    adapterSubOperation =
                            new DocumentSubOperationSpinnerAdapter(getContext(), R.layout.spinner_item, getResources()
                                    .getStringArray(R.array.SubOperation), selectedDevice.Operation);
                    spinnerSubOperation.setAdapter(adapterSubOperation);
                    spinnerSubOperation.setSelection(Consts.ServiceSubOperation.RemoveFromObject);
                }
            }
        });

        // Example: a device with Operation Delete and an empty IdObject first gets Remove checked
        // here, then Add below, so its Operation ends up Add.
        if (selectedDevice.Operation==Consts.ServiceOperation.Delete)
            radioButtonOperationRemove.setChecked(true);

        radioButtonOperationAdd.setEnabled(true);
        // An empty IdObject leaves Add as the only enabled choice and checks it, which through its
        // listener sets Operation to Add.
        if(selectedDevice.IdObject.equals("")){
            radioButtonOperationRemove.setEnabled(false);
            radioButtonOperationNone.setEnabled(false);
            radioButtonOperationAdd.setChecked(true);
        }
        else{
            radioButtonOperationRemove.setEnabled(true);
            radioButtonOperationNone.setEnabled(true);

            // An Operation outside these three cases checks no button and keeps the adapter built
            // above.
            switch (selectedDevice.Operation){
                case Consts.ServiceOperation.None:
                    radioButtonOperationNone.setChecked(true);
                    break;
                case Consts.ServiceOperation.Add:
                    radioButtonOperationAdd.setChecked(true);
                    break;
                case Consts.ServiceOperation.Delete:
                    radioButtonOperationRemove.setChecked(true);
                    break;
            }
        }
        // after the radio buttons, whose listeners put in the first kind of work of their operation
        spinnerSubOperation.setSelection(selectedDevice.SubOperation);
        /*
        waluta

         */
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Maps pos back through the same list the adapter was built from, so the index
                // stays aligned with the shown rows.
                selectedDevice.SaleCurrency = CurrencyData.toArrayList().get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spinnerSubOperation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the row index itself as SubOperation, matching how
                // setSelection(selectedDevice.SubOperation) reads it back.
                selectedDevice.SubOperation = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        /*
        opis

         */
        editTextDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range, so the stored description
                // is the full current text.
                selectedDevice.Description = editTextDescription.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextDeviceNetPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reparsed on each change; whatever StrToDouble returns for partial input becomes
                // SaleValue.
                selectedDevice.SaleValue = CommonFunctions.StrToDouble(editTextDeviceNetPrice.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextDeviceTax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // As with the price, each change reparses the whole field into SaleTax.
                selectedDevice.SaleTax = CommonFunctions.StrToDouble(editTextDeviceTax.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // For a new device, OK appends it to Devices, the part of the list always shown first.
        if (isNew) {
            dialogBuilder.setMessage(title)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel redraws the list without touching the document.
                            fillList();
                            dialog.cancel();
                        }
                    }).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //nowy element w urządzeniach
                            documentDetailsData.Devices.add(selectedDevice);
                            documentDetailsData.HasChanges = true;
                            fillList();
                            dialog.cancel();

                        }
                    });
        } else {
           // edycja
            if(selectedDevice.IdObject.equals("")) {
                // This branch treats position as an index into Devices: OK replaces that entry and
                // Remove deletes it.
                dialogBuilder.setMessage(title)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                fillList();
                                dialog.cancel();
                            }
                        }).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                documentDetailsData.Devices.set(position, selectedDevice);
                                documentDetailsData.HasChanges = true;
                                fillList();
                                dialog.cancel();
                            }
                        })
                        .setNeutralButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the document list changes; the clone in selectedDevice is
                                // dropped.
                                documentDetailsData.Devices.remove(position);
                                documentDetailsData.HasChanges = true;
                                fillList();
                            }
                        });
            }else {
                // Here OK keeps devices with an operation in Devices and those set to Operation
                // None in ObjectDevices, moving the edited one between the lists when needed.
                dialogBuilder.setMessage(title)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No redraw on cancel, since nothing in the document was touched.
                                dialog.cancel();
                            }
                        }).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Positions from Devices.size() on come from ObjectDevices.
                                // Example: with Devices of size 2, position 4 gives ObjectDevices
                                // index 2.
                                if(position>=documentDetailsData.Devices.size()){
                                    if (selectedDevice.Operation == Consts.ServiceOperation.None) {
                                        documentDetailsData.ObjectDevices.set(position - documentDetailsData.Devices.size(), selectedDevice);
                                    } else {
                                        // The device moves to the end of Devices, so its row
                                        // shifts when the list is redrawn.
                                        documentDetailsData.ObjectDevices.remove(position - documentDetailsData.Devices.size());
                                        documentDetailsData.Devices.add(selectedDevice);
                                    }
                                }
                                else {
                                    if (selectedDevice.Operation == Consts.ServiceOperation.None){
                                        // A device set back to Operation None moves out of Devices
                                        // into ObjectDevices.
                                        documentDetailsData.Devices.remove(position);
                                        documentDetailsData.ObjectDevices.add(selectedDevice);
                                    }
                                    else {
                                        documentDetailsData.Devices.set(position, selectedDevice);
                                    }
                                }
                                // Set for all four outcomes, even when an entry is only replaced
                                // by an equal copy.
                                documentDetailsData.HasChanges = true;
                                fillList();
                                dialog.cancel();
                            }
                        });
            }
        }
        // Create the AlertDialog object
        alertDialogDevice = dialogBuilder.create();
        alertDialogDevice.show();
        // Disabling must follow show(), because the dialog's buttons are only available once it is
        // shown.
        if (isNew)
            try {
                alertDialogDevice.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Rebuilds displayDevices and a new adapter on each call; it reads the switch and list views,
     * so onCreateView must have run first.
     */
    public void fillList() {


        displayDevices.clear();
        displayDevices.addAll(documentDetailsData.Devices);
        // Devices are added first so positions below Devices.size() map to Devices, as
        // deviceDialog relies on.
        if (!switchShowChangesOnlyDevices.isChecked()) {
            displayDevices.addAll(documentDetailsData.ObjectDevices);
        }
        listAdapter = new DocumentDeviceAdapter(getActivity(), displayDevices, documentDetailsData.CCurrency);
        listViewDevices.setAdapter(listAdapter);

        boolean showTextViewWrongDeviceCurrencyInfo = false;
        // Example: with document currency PLN and one displayed device in EUR the warning shows;
        // an empty list leaves it hidden.
        for(Device item: displayDevices){
            if(!item.SaleCurrency.equals(documentDetailsData.CCurrency)) {
                showTextViewWrongDeviceCurrencyInfo = true;
                break;
            }
        }

        if(showTextViewWrongDeviceCurrencyInfo){
            textViewWrongDeviceCurrencyInfo.setVisibility(View.VISIBLE);
            // The message is formatted with the document currency.
            textViewWrongDeviceCurrencyInfo.setText (this.getString(R.string.WrongDeviceCurrencyInfo, documentDetailsData.CCurrency));
        }else{
            textViewWrongDeviceCurrencyInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the FromServiceInt extra of broadcasts on action; it uses the search dialog's
     * views, so searchDeviceDialog must have created them, and any exception is caught and
     * printed.
     */
    private class SampleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(action)) {
                    // -1 when the extra is absent, which matches no case and is ignored.
                    int intRes = intent.getIntExtra("FromServiceInt", -1);
                    switch (intRes) {
                        case 3: {
                            String id = intent.getStringExtra("QrCode");
                            // do sprawdzenia czy na liście jest takie urządzenie
                            final ArrayList<String> deviceList = new ArrayList<String>();
                            // Builds the same list of IdListStoreDevices values that
                            // searchDeviceDialog sends with its query.
                            for (Device device : documentDetailsData.Devices) {
                                deviceList.add(device.IdListStoreDevices);
                            }
                            try {
                                // The id from the QrCode extra goes in the first argument, with an
                                // empty filter.
                                QuestionFactory.SendQuestionGetDeviceList(id, "", deviceList);
                                progressBarDeviceSearch.setVisibility(View.VISIBLE);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 20: {
                            String strDeviceList = intent.getStringExtra("FromServiceStr");
                            // A new list each time, so an empty or unparsable string shows no
                            // results.
                            searchDevices = new ArrayList<Device>();
                            if (strDeviceList.length() > 0) {
                                XmlDomParser xmlDomParser = new XmlDomParser();
                                try {
                                    if (xmlDomParser.ReadFromString(strDeviceList)) {
                                        // Only direct children of the root element are read, and
                                        // of those only nodes named StoreDevice.
                                        NodeList nodelist = xmlDomParser.getXmlDoc().getDocumentElement().getChildNodes();
                                        if (nodelist != null) {
                                            for (int i = 0; i < nodelist.getLength(); i++) {
                                                if (nodelist.item(i).getNodeName().equals("StoreDevice")) {
                                                    final Device device = new Device();
                                                    // A device is kept only if fromNode returns true for
                                                    // its child nodes.
                                                    if (device.fromNode(nodelist.item(i).getChildNodes()))
                                                        searchDevices.add(device);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A parse failure keeps the devices added before it and still
                                    // shows them below.
                                    e.printStackTrace();
                                }
                            }


                            // Hides the spinner shown when the query was sent and reveals the
                            // result list.
                            progressBarDeviceSearch.setVisibility(View.GONE);
                            listViewSearchDeviceList.setVisibility(View.VISIBLE);
                            // Passes the document currency to the adapter, as fillList does for
                            // the main list.
                            DocumentDeviceAdapter itemsAdapter = new DocumentDeviceAdapter(alertDialogDeviceSearch.getContext(), searchDevices, documentDetailsData.CCurrency);
                            listViewSearchDeviceList.setAdapter(itemsAdapter);
                            Log.e("Dialog Context",alertDialogDeviceSearch.getContext().toString());
                            Log.e("Context",getContext().toString());
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true if already granted; otherwise asks and returns false, with the answer delivered
     * to onRequestPermissionsResult under permissionId.
     */
    private boolean checkPermission(String permission, int permissionId) {
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Fragment.requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{permission}, permissionId);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // Null until a search dialog has been opened; the button then follows the current
                // permission state rather than grantResults.
                if (imageButtonDeviceSearchDigitalId != null) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        imageButtonDeviceSearchDigitalId.setVisibility(View.GONE);
                    } else {
                        imageButtonDeviceSearchDigitalId.setVisibility(ImageButton.VISIBLE);
                    }
                }
            }

        }
    }
}
