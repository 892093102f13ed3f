/*
 * Shows and edits the cost part of a service document: work-time entries, additional costs and
 * travel kilometres, with running totals. onCreateView binds the views, setDocument hands in the
 * shared DocumentDetailsData, and onStart wires the buttons and the km field to it before drawing
 * everything through fillData. workCostDialog and addCostDialog edit a copy of one entry; OK or
 * Remove writes the result back into the document's lists, sets HasChanges and redraws through the
 * fill methods. calculateTotalPrice recomputes TotalPrice and the three sum labels from the lists,
 * the km value and the document's rates whenever anything changes.
 */
package pl.norvevia.next.DocumentFragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.text.DateFormat;
import java.util.Calendar;

import pl.norvevia.next.Adapter.DocumentAddCostAdapter;
import pl.norvevia.next.Adapter.DocumentServicemenSpinnerAdapter;
import pl.norvevia.next.Adapter.DocumentWorkCostAdapter;
import pl.norvevia.next.Communication.CommonFunctions;
import pl.norvevia.next.Communication.ServicemenList;
import pl.norvevia.next.DocumentClass.AddCost;
import pl.norvevia.next.DocumentClass.DocumentDetailsData;
import pl.norvevia.next.DocumentClass.WorkCost;
import pl.norvevia.next.mservice.R;

/**
 * Fragment showing the costs of the document held in documentDetailsData. Every edit is written
 * straight into that object, so whoever passed it in through setDocument sees the changes and the
 * HasChanges flag.
 */
public class DocumentCostsFragmentList extends Fragment {
    /**
     * Replaced by setDocument; until then the fragment works on this instance of its own.
     */
    private DocumentDetailsData documentDetailsData = new DocumentDetailsData();
    private EditText editTextTotalKmValue;
    private TextView textViewTotalValue;
    private TextView textViewWorkCostValue;
    private ListView listViewWorkCosts;
    private TextView textViewAddCostsValue;
    private ListView listViewAddCosts;
    private View fragmentView;
    private DocumentWorkCostAdapter listWorkCostAdapter;
    private DocumentAddCostAdapter listAddCostAdapter;
    private FloatingActionMenu floatingActionMenuAdd;
    private FloatingActionButton floatingActionButtonWorkCost, floatingActionButtonAddCost;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views found here are used by onStart and the dialogs, so they exist only after the
        // framework has called this method.
        fragmentView = inflater.inflate(R.layout.document_cost_list, container, false);
        editTextTotalKmValue = (EditText) fragmentView.findViewById(R.id.editTextTotalKmValue);
        textViewTotalValue = (TextView) fragmentView.findViewById(R.id.textViewTotalValue);
        textViewWorkCostValue = (TextView) fragmentView.findViewById(R.id.textViewWorkCostValue);
        listViewWorkCosts = (ListView) fragmentView.findViewById(R.id.listViewWorkCosts);
        textViewAddCostsValue = (TextView) fragmentView.findViewById(R.id.textViewAddCostsValue);
        listViewAddCosts = (ListView) fragmentView.findViewById(R.id.listViewAddCosts);
        floatingActionMenuAdd = (FloatingActionMenu) fragmentView.findViewById(R.id.floatingActionMenuAdd);
        floatingActionButtonWorkCost = (FloatingActionButton) fragmentView.findViewById(R.id.floatingActionButtonWorkCost);
        floatingActionButtonAddCost = (FloatingActionButton) fragmentView.findViewById(R.id.floatingActionButtonAddCost);
        return fragmentView;
    }

    /**
     * Stores the reference, not a copy, and draws nothing; the values appear on the next onStart
     * or fillData call.
     */
    public void setDocument(DocumentDetailsData documentDetailsData) {
        this.documentDetailsData = documentDetailsData;
    }

    @Override
    public void onStart() {
        super.onStart();

        // fillData below sets the km field's text, which fires the watcher added below and sets
        // HasChanges to true. The saved flag is put back afterwards so that just showing the
        // document does not mark it as changed.
        boolean hadChanges = documentDetailsData.HasChanges;

        floatingActionButtonWorkCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before the dialog opens so it does not stay expanded behind
                // it.
                floatingActionMenuAdd.close(true);
                workCostDialog(-1);
            }
        });

        floatingActionButtonAddCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionMenuAdd.close(true);
                addCostDialog(-1);
            }
        });

        editTextTotalKmValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and parses the whole field again, so TravelKm and the
                // totals always match the text shown.
                documentDetailsData.TravelKm = CommonFunctions.StrToDouble(editTextTotalKmValue.getText().toString());
                documentDetailsData.HasChanges = true;
                calculateTotalPrice();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // true also rebuilds both list adapters, which this first draw needs.
        fillData(true);

        documentDetailsData.HasChanges = hadChanges;
    }

    /**
     * position -1 opens an empty entry that OK appends; any other value is an index into
     * WorkCosts, whose entry is edited and gets an extra Remove button.
     */
    private void workCostDialog(final int position){
        boolean newWorkCost = position == -1;

        String title = getResources().getString(R.string.CostOfWork);

        // For an existing entry this is a copy of the stored one. OK puts it into WorkCosts, so
        // Cancel leaves the document as it was.
        final WorkCost selectedWorkCost;
        if(newWorkCost)
            selectedWorkCost = new WorkCost();
        else
            selectedWorkCost = documentDetailsData.WorkCosts.get(position).clone();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.document_workcost_item_dialog, null);

        final EditText editTextDate = (EditText) dialogView.findViewById(R.id.editTextDate);
        final EditText editTextDurationHour = (EditText) dialogView.findViewById(R.id.editTextDurationHour);
        final EditText editTextDurationMinute = (EditText) dialogView.findViewById(R.id.editTextDurationMinute);
        final EditText editTextDescription = (EditText) dialogView.findViewById(R.id.editTextDescription);
        final Spinner spinnerServiceman = (Spinner) dialogView.findViewById(R.id.spinnerServiceman);

        dialogBuilder.setView(dialogView);

        // Uses the default date style of the device locale for both the first text and later
        // picks.
        final DateFormat dateFormat = DateFormat.getDateInstance();
        final Calendar dateCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dateCalendar.set(Calendar.YEAR, year);
                dateCalendar.set(Calendar.MONTH, monthOfYear);
                dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                editTextDate.setText(dateFormat.format(dateCalendar.getTime()));

                // Date is kept in seconds
                selectedWorkCost.Date = dateCalendar.getTimeInMillis() / 1000;
            }
        };

        // Date is in seconds and Calendar wants milliseconds, so a Date of 86400 becomes 86400000
        // ms here.
        dateCalendar.setTimeInMillis(selectedWorkCost.Date * 1000);
        editTextDate.setText(dateFormat.format(dateCalendar.getTime()));

        // The picker opens on dateCalendar's current day, which is the stored date or the last one
        // picked in this dialog.
        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), datePicker, dateCalendar.get(Calendar.YEAR),
                        dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Shared by the hour and minute fields; each change reads both and recomputes Duration in
        // seconds. An empty field counts as 0, and text that does not parse is logged and also
        // counts as 0. For example, 1 hour and 30 minutes gives 3600 + 1800 = 5400.
        TextWatcher textWatcher =  new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int hour = 0, minute = 0;

                if(!editTextDurationHour.getText().toString().equalsIgnoreCase("")){
                    try {
                        hour = Integer.parseInt(editTextDurationHour.getText().toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                if(!editTextDurationMinute.getText().toString().equalsIgnoreCase("")){
                    try {
                        minute = Integer.parseInt(editTextDurationMinute.getText().toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                selectedWorkCost.Duration = hour * 3600 + minute * 60;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Splits Duration back into fields: 5400 s shows as 5400 / 3600 = 1 hour and (5400 % 3600)
        // / 60 = 30 minutes. The fields are filled before the watcher is added, so filling them
        // does not rewrite Duration.
        editTextDurationHour.setText(String.valueOf(selectedWorkCost.Duration / 3600));
        editTextDurationMinute.setText(String.valueOf((selectedWorkCost.Duration % 3600) / 60));
        editTextDurationHour.addTextChangedListener(textWatcher);
        editTextDurationMinute.addTextChangedListener(textWatcher);

        editTextDescription.setText(selectedWorkCost.Description);
        editTextDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedWorkCost.Description = editTextDescription.getText().toString();
                // The dialog object is not in scope here, so its positive button is found by id
                // from the root view and enabled only while the description has text.
                editTextDescription.getRootView().findViewById(android.R.id.button1).setEnabled(!selectedWorkCost.Description.equals(""));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Stays 0, the first serviceman, when no Id in ServicemenList matches the entry's
        // ServicemanId.
        int indexSelected = 0;

        for(int i = 0; i< ServicemenList.getList().size(); i++)
            if(ServicemenList.getList().get(i).Id.equalsIgnoreCase(selectedWorkCost.ServicemanId)){
                indexSelected = i;
                break;
            }

        // The adapter is built over the same ServicemenList, so spinner positions are indices into
        // that list.
        DocumentServicemenSpinnerAdapter servicemenAdapter = new DocumentServicemenSpinnerAdapter(getContext(),
                R.layout.spinner_item, ServicemenList.getList());
        spinnerServiceman.setAdapter(servicemenAdapter);
        spinnerServiceman.setSelection(indexSelected);
        spinnerServiceman.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Name and Id are both copied from the same list position, keeping them as a
                // matching pair on the entry.
                selectedWorkCost.Serviceman = ServicemenList.getList().get(position).Name;
                selectedWorkCost.ServicemanId = ServicemenList.getList().get(position).Id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The two branches differ only in how OK stores the entry and in the Remove button, which
        // exists only for an entry already in the list.
        if(newWorkCost)
            dialogBuilder.setMessage(title)
                    .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // With an empty description nothing is stored and the document stays
                            // unchanged.
                            if(selectedWorkCost.Description.equalsIgnoreCase(""))
                                editTextDescription.setFocusable(true);
                            else {
                                documentDetailsData.HasChanges = true;
                                // A new entry is appended at the end of WorkCosts.
                                documentDetailsData.WorkCosts.add(selectedWorkCost);

                                // fillWorkCostList rebuilds the list view; fillData(false) then
                                // recomputes the totals without rebuilding both lists again.
                                fillWorkCostList();
                                fillData(false);

                                dialog.cancel();
                            }
                        }
                    });
        else
            dialogBuilder.setMessage(title)
                    .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            if(selectedWorkCost.Description.equalsIgnoreCase(""))
                                editTextDescription.setFocusable(true);
                            else {
                                documentDetailsData.HasChanges = true;
                                // Removing then inserting at the same index replaces the entry in
                                // place, so the list keeps its order. position is the index
                                // captured when the dialog was opened.
                                documentDetailsData.WorkCosts.remove(position);
                                documentDetailsData.WorkCosts.add(position, selectedWorkCost);

                                fillWorkCostList();
                                fillData(false);

                                dialog.cancel();
                            }
                        }
                    })
                    .setNeutralButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            documentDetailsData.HasChanges = true;
                            // Later entries shift down one index; the adapter and click handler
                            // are rebuilt below, so row clicks map to the new indices.
                            documentDetailsData.WorkCosts.remove(position);

                            fillWorkCostList();
                            fillData(false);

                            dialog.cancel();
                        }
                    });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // Any button closes the dialog, so OK stays off while the description is empty.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!selectedWorkCost.Description.equals(""));
    }

    /**
     * Works like workCostDialog: -1 creates a new entry, any other value is an index into
     * AddCosts.
     */
    private void addCostDialog(final int position){
        boolean newAddCost = position == -1;

        String title = getResources().getString(R.string.additional_cost);

        // For an existing entry this is a copy of the stored one. OK puts it into AddCosts, so
        // Cancel leaves the document as it was.
        final AddCost selectedAddCost;
        if(newAddCost) {
            selectedAddCost = new AddCost();
            // A new cost takes the document's currency.
            selectedAddCost.Currency = documentDetailsData.CCurrency;
        }
        else
            selectedAddCost = documentDetailsData.AddCosts.get(position).clone();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.document_addcost_item_dialog, null);

        final EditText editTextName = (EditText) dialogView.findViewById(R.id.editTextName);
        final EditText editTextNetPrice = (EditText) dialogView.findViewById(R.id.editTextNetPrice);
        final TextView textViewCurrency = (TextView) dialogView.findViewById(R.id.textViewCurrency);
        final EditText editTextTax = (EditText) dialogView.findViewById(R.id.editTextTax);

        dialogBuilder.setView(dialogView);

        editTextName.setText(selectedAddCost.Description);
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedAddCost.Description = editTextName.getText().toString();
                editTextName.getRootView().findViewById(android.R.id.button1).setEnabled(!selectedAddCost.Description.equals(""));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The field shows NetValue formatted by DoubleToStr, and the watcher turns each edit back
        // into a number with StrToDouble.
        editTextNetPrice.setText(CommonFunctions.DoubleToStr(selectedAddCost.NetValue));
        editTextNetPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedAddCost.NetValue = CommonFunctions.StrToDouble(editTextNetPrice.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tax is stored on the entry only; calculateTotalPrice sums NetValue alone.
        editTextTax.setText(CommonFunctions.DoubleToStr(selectedAddCost.Tax));
        editTextTax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedAddCost.Tax = CommonFunctions.StrToDouble(editTextTax.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The label shows the document's CCurrency; an existing entry's own Currency field is left
        // as it was.
        textViewCurrency.setText(documentDetailsData.CCurrency);

        if(newAddCost)
            dialogBuilder.setMessage(title)
                    .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // With an empty name nothing is stored and the document stays
                            // unchanged.
                            if(selectedAddCost.Description.equalsIgnoreCase(""))
                                editTextName.setFocusable(true);
                            else {
                                documentDetailsData.HasChanges = true;
                                // A new cost is appended at the end of AddCosts.
                                documentDetailsData.AddCosts.add(selectedAddCost);

                                fillAddCostList();
                                fillData(false);

                                dialog.cancel();
                            }
                        }
                    });
        else
            dialogBuilder.setMessage(title)
                    .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            if(selectedAddCost.Description.equalsIgnoreCase(""))
                                editTextName.setFocusable(true);
                            else {
                                documentDetailsData.HasChanges = true;
                                // Remove then insert at the same index replaces the entry in place
                                // and keeps the list order.
                                documentDetailsData.AddCosts.remove(position);
                                documentDetailsData.AddCosts.add(position, selectedAddCost);

                                fillAddCostList();
                                fillData(false);

                                dialog.cancel();
                            }
                        }
                    })
                    .setNeutralButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            documentDetailsData.HasChanges = true;
                            // Later entries shift down one index; the list is rebuilt so row
                            // clicks use the new indices.
                            documentDetailsData.AddCosts.remove(position);

                            fillAddCostList();
                            fillData(false);

                            dialog.cancel();
                        }
                    });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // Any button closes the dialog, so OK stays off while the name is empty.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!selectedAddCost.Description.equals(""));
    }

    /**
     * TotalPrice = work seconds × ServiceHourValue / 3600 + the sum of NetValue + TravelKm ×
     * ServiceKmValue. Example: 5400 s and 1800 s at rate 50 give 7200 × 50 / 3600 = 100; costs of
     * 20 and 5 add 25; 12 km at 2 adds 24; the total is 149. The km part has no label of its own
     * and appears only in the total.
     */
    private void calculateTotalPrice(){
        long totalTime = 0;

        // Reset first so that repeated calls rebuild the sum instead of adding to the previous
        // one.
        documentDetailsData.TotalPrice = 0;

        for(WorkCost workCost : documentDetailsData.WorkCosts)
            totalTime+= workCost.Duration;

        // The cast keeps partial hours: 1800 s at rate 50 shows 25.
        textViewWorkCostValue.setText(CommonFunctions.DoubleToStr(((double)totalTime)
                * documentDetailsData.ServiceHourValue / 3600) + " " + documentDetailsData.CCurrency);

        // The same work value as the label is added, so the label and the total agree.
        documentDetailsData.TotalPrice+= ((double)totalTime) * documentDetailsData.ServiceHourValue / 3600;
        double totalAddCosts = 0;

        for(AddCost addCost : documentDetailsData.AddCosts)
            totalAddCosts+= addCost.NetValue;

        textViewAddCostsValue.setText(CommonFunctions.DoubleToStr(totalAddCosts) + " "
                + documentDetailsData.CCurrency);

        documentDetailsData.TotalPrice += totalAddCosts;

        documentDetailsData.TotalPrice += documentDetailsData.TravelKm
                * documentDetailsData.ServiceKmValue;

        textViewTotalValue.setText(CommonFunctions.DoubleToStr(documentDetailsData.TotalPrice)+ " "
                + documentDetailsData.CCurrency);
    }

    /**
     * Writes TravelKm back into the km field, which also fires that field's watcher once onStart
     * has added it, then recomputes totals. The dialogs pass false because they have already
     * rebuilt the one list they changed.
     */
    public void fillData(boolean refreshLists){
        editTextTotalKmValue.setText(String.valueOf(documentDetailsData.TravelKm));

        calculateTotalPrice();

        if(refreshLists) {
            fillWorkCostList();
            fillAddCostList();
        }
    }

    /**
     * A new adapter is made over the document's own WorkCosts list, so a row index is also the
     * list index the dialog edits.
     */
    private void fillWorkCostList(){
        listWorkCostAdapter = new DocumentWorkCostAdapter(getActivity(), documentDetailsData.WorkCosts);
        listViewWorkCosts.setAdapter(listWorkCostAdapter);
        listViewWorkCosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                workCostDialog(i);
            }
        });
    }

    /**
     * Same as fillWorkCostList for AddCosts; a clicked row's index opens that cost in
     * addCostDialog.
     */
    private void fillAddCostList(){
        listAddCostAdapter = new DocumentAddCostAdapter(getActivity(), documentDetailsData.AddCosts);
        listViewAddCosts.setAdapter(listAddCostAdapter);
        listViewAddCosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                addCostDialog(i);
            }
        });
    }
}
