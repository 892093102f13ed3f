/*
 * Shows one DocumentDetailsData on a form and writes the user's edits back into it. The host
 * passes the document in with setDocument. onCreateView binds the widgets, and onStart runs
 * fillData, which copies the document into them, picks labels and sections by document type, and
 * attaches the listeners. Every listener changes the shared document object in place and sets its
 * HasChanges flag, so no separate copy is kept. The date buttons open a time dialog with a request
 * code, and setDocumentTime stores and shows a time for one of those same codes.
 */
package pl.norvevia.next.DocumentFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pl.norvevia.next.Adapter.DocumentPersonsSpinnerAdapter;
import pl.norvevia.next.Adapter.DocumentServicemenSpinnerAdapter;
import pl.norvevia.next.Adapter.DocumentStatusSpinnerAdapter;
import pl.norvevia.next.Adapter.DocumentSubStatusSpinnerAdapter;
import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.DocumentSubtypeList;
import pl.norvevia.next.Communication.PersonsList;
import pl.norvevia.next.Communication.ServicemenList;
import pl.norvevia.next.DocumentClass.DocumentDetailsData;
import pl.norvevia.next.mservice.R;
import pl.norvevia.next.mservice.ConstBroadcastType.GeneralConst;

public class DocumentGeneralFragment extends Fragment {

    View fragmentView;
    TextView textViewDocumentProgressValue, textViewCreatedByValue, TextViewEstimatedDateOfRealizationValue, textViewBeginAfterValue, textViewFinishBeforeValue,
            description, description2;
    SeekBar seekBarDocumentProgress;
    Button buttonEstimatedDateOfRealization, buttonBeginAfterSet, buttonFinishBeforeSet;
    Spinner spinnerDocumentStatus, spinnerDocumentSubtype, spinnerCarriedOutBy, spinnerReportedBy;
    EditText editTextDocumentPriority, editTextDescription, editTextDescription2;
    LinearLayout linearLayoutReportedBy, linearLayoutDescription2, linearLayoutBeginFinish;
    /**
     * Starts as a default-constructed document, so onStart has an object to read even when
     * setDocument was never called; setDocument replaces it.
     */
    DocumentDetailsData documentDetailsData = new DocumentDetailsData();
    /**
     * The description watchers are kept so the next fillData can remove them before adding new
     * ones; without this, every onStart would stack another watcher on each field.
     */
    TextWatcher descriptionWatcher, description2Watcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is the one the fragment
        // manager places, and every widget field below is looked up in it.
        fragmentView = inflater.inflate(R.layout.document_general_layout, container, false);

        description = (TextView)fragmentView.findViewById(R.id.textViewDescription);
        description2 = (TextView)fragmentView.findViewById(R.id.textViewDescription2);
        linearLayoutReportedBy = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutReportedBy);
        linearLayoutDescription2 = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutDescription2);
        linearLayoutBeginFinish = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutBeginFinish);
        spinnerDocumentStatus = (Spinner)fragmentView.findViewById(R.id.spinnerDocumentStatus);
        spinnerDocumentSubtype = (Spinner)fragmentView.findViewById(R.id.spinnerDocumentSubtype);
        editTextDocumentPriority = (EditText)fragmentView.findViewById(R.id.editTextDocumentPriority);
        seekBarDocumentProgress = (SeekBar)fragmentView.findViewById(R.id.seekBarDocumentProgress);
        textViewDocumentProgressValue = (TextView)fragmentView.findViewById(R.id.textViewDocumentProgressValue);

        textViewCreatedByValue = (TextView)fragmentView.findViewById(R.id.textViewCreatedByValue);
        TextViewEstimatedDateOfRealizationValue = (TextView)fragmentView.findViewById(R.id.TextViewEstimatedDateOfRealizationValue);
        buttonEstimatedDateOfRealization = (Button)fragmentView.findViewById(R.id.buttonEstimatedDateOfRealization);

        spinnerCarriedOutBy = (Spinner)fragmentView.findViewById(R.id.spinnerCarriedOutBy);

        spinnerReportedBy = (Spinner)fragmentView.findViewById(R.id.spinnerReportedBy);
        editTextDescription = (EditText)fragmentView.findViewById(R.id.editTextDescription);

        editTextDescription2 = (EditText)fragmentView.findViewById(R.id.editTextDescription2);
        textViewBeginAfterValue = (TextView)fragmentView.findViewById(R.id.textViewBeginAfterValue);
        textViewFinishBeforeValue = (TextView)fragmentView.findViewById(R.id.textViewFinishBeforeValue);
        buttonBeginAfterSet = (Button)fragmentView.findViewById(R.id.buttonBeginAfterSet);
        buttonFinishBeforeSet = (Button)fragmentView.findViewById(R.id.buttonFinishBeforeSet);

        return fragmentView;
    }

    /**
     * The listeners set up in fillData read this field on every call, so after a swap they write
     * into the new document; the widgets keep the old values until fillData runs again.
     */
    public void setDocument(DocumentDetailsData d){
        documentDetailsData = d;
    }

    @Override
    public void onStart() {
        super.onStart();
        // fillData's setText and setProgress calls can fire listeners left over from an earlier
        // fillData, and those listeners set HasChanges; saving and restoring the flag keeps merely
        // showing the document from counting as an edit.
        boolean hadChanges = documentDetailsData.HasChanges;
        fillData();
        documentDetailsData.HasChanges = hadChanges;
    }

    public void fillData(){
        // Only these two sections are reset before the switch; each case shows again the ones its
        // type uses, while the labels of a type with no case stay as they were.
        linearLayoutReportedBy.setVisibility(View.GONE);
        linearLayoutBeginFinish.setVisibility(View.GONE);
        switch (documentDetailsData.DocumentType) {
            case Consts.DocumentType.Service:
                linearLayoutReportedBy.setVisibility(View.VISIBLE);
                description.setText(getResources().getString(R.string.defect_description));
                description2.setText(getResources().getString(R.string.repair_description));
                break;
            case Consts.DocumentType.Maintenance:
                description.setText(getResources().getString(R.string.description));
                description2.setText(getResources().getString(R.string.maintenance_result));
                break;
            case Consts.DocumentType.Installation:
                description.setText(getResources().getString(R.string.demands));
                description2.setText(getResources().getString(R.string.result));
                linearLayoutBeginFinish.setVisibility(View.VISIBLE);
                break;
            case Consts.DocumentType.Modernization:
                description.setText(getResources().getString(R.string.needs));
                description2.setText(getResources().getString(R.string.result));
                linearLayoutBeginFinish.setVisibility(View.VISIBLE);
                break;
            case Consts.DocumentType.Unistallation:
                description.setText(getResources().getString(R.string.reason));
                // This type has a single description, so the second description section is hidden.
                linearLayoutDescription2.setVisibility(View.GONE);
                linearLayoutBeginFinish.setVisibility(View.VISIBLE);
                break;
        }

        final ArrayList<String> documentStatusList = new ArrayList<String>();
        documentStatusList.addAll(Arrays.asList(getResources().getStringArray(R.array.document_status_array)));
        spinnerDocumentStatus.setAdapter(new DocumentStatusSpinnerAdapter(getContext(), R.layout.spinner_item, documentStatusList, true));
        // Status is used directly as a position in document_status_array, so status codes must
        // follow the order of that array.
        spinnerDocumentStatus.setSelection(documentDetailsData.Status);
        spinnerDocumentStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void  onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its selection after layout; comparing with the stored
                // Status keeps that report, and the setSelection calls made when the serviceman
                // changes, from marking the document as changed.
                if(documentDetailsData.Status != position) {
                    documentDetailsData.Status = position;
                    documentDetailsData.HasChanges = true;
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /*--- SUBSTATUS ---*/
        final ArrayList<DocumentSubtypeList.DocumentSubtype> documentSubtypes = DocumentSubtypeList.getDocumentSubtypes(documentDetailsData.DocumentType);
        // If no subtype Id matches, the first entry is shown. DocumentSubtype is not rewritten
        // until the user picks one; the listener passes over the shown entry, which the spinner
        // reports on layout as well.
        int selection = 0;
        for(int i = 0; i < documentSubtypes.size(); i++){
            if(documentSubtypes.get(i).Id.equalsIgnoreCase(documentDetailsData.DocumentSubtype)){
                selection = i;
                break;
            }
        }
        spinnerDocumentSubtype.setAdapter(new DocumentSubStatusSpinnerAdapter(getContext(), R.layout.spinner_item, documentSubtypes));
        spinnerDocumentSubtype.setSelection(selection);
        final int subtypeShown = selection;
        spinnerDocumentSubtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each listener keeps its own last-shown position, starting from the one chosen above.
            int shown = subtypeShown;
            public void  onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The Id check adds to the position check: picking a different entry whose Id
                // equals the stored one, ignoring case, changes nothing.
                if(position != shown && !documentDetailsData.DocumentSubtype.equalsIgnoreCase(documentSubtypes.get(position).Id)) {
                    documentDetailsData.DocumentSubtype = documentSubtypes.get(position).Id;
                    documentDetailsData.DocumentSubtypeName = documentSubtypes.get(position).Name;
                    documentDetailsData.HasChanges = true;
                }
                // Updated on every call so later picks are compared with what is on screen; for
                // example, shown is 0 and the user picks 2 (written), then picks 0 again, which is
                // written back if its Id differs.
                shown = position;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /*--- PRIORITY ---*/
        try {
            editTextDocumentPriority.setText(String.valueOf(documentDetailsData.Priority));
        }catch (Exception e){
            editTextDocumentPriority.setText("0");
        }
        editTextDocumentPriority.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs both on gaining and on losing focus. Text that is empty or not a whole
                // number fails to parse and leaves value at 0; parsed numbers are clamped to
                // 0..255, so "300" becomes 255 and "-5" becomes 0.
                int value = 0;
                try{
                    value = Integer.valueOf(editTextDocumentPriority.getText().toString());
                    if(value < 0) value = 0;
                    if(value > 255) value = 255;
                }catch (Exception e){e.printStackTrace();}
                // The value is written and HasChanges is set on every focus change, even when the
                // number is unchanged.
                documentDetailsData.Priority = value;
                documentDetailsData.HasChanges = true;
            }
        });

        /*--- PROGRESS ---*/
        seekBarDocumentProgress.setProgress(documentDetailsData.Progress);
        textViewDocumentProgressValue.setText(String.valueOf(documentDetailsData.Progress));
        // Attached after the initial setProgress, so on the first fillData that call fires no
        // listener here; onProgressChanged writes every change into Progress, whether it comes
        // from the user or from code.
        seekBarDocumentProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewDocumentProgressValue.setText(String.valueOf(progress));
                documentDetailsData.Progress = progress;
                documentDetailsData.HasChanges = true;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        DateFormat df = DateFormat.getDateTimeInstance();
        Calendar calendar = Calendar.getInstance();
        // OpeningTime holds seconds, so it is multiplied into the milliseconds that Calendar
        // takes: 1500000000 becomes 1500000000000.
        calendar.setTimeInMillis(documentDetailsData.OpeningTime * 1000L);
        textViewCreatedByValue.setText(documentDetailsData.OpenedBy +" " + df.format(calendar.getTime()));

        // Same seconds-to-milliseconds step; the one calendar object is reused for each timestamp
        // shown below.
        calendar.setTimeInMillis(documentDetailsData.EstimatedDateOfRealization * 1000);
        TextViewEstimatedDateOfRealizationValue.setText(df.format(calendar.getTime()));
        buttonEstimatedDateOfRealization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code tells which field the picked time is for; setDocumentTime
                // handles this same code by storing the value and refreshing this label.
                CommonFunction.alertTimeDialog(getContext(), documentDetailsData.EstimatedDateOfRealization, "pl.norvevia.next.mservice.Document.DocumentTime", GeneralConst.ESTIMATED_DATE_OF_REALIZATION);
            }
        });

        // If CarriedOutById matches no serviceman, position 0 is selected, and only a pick of
        // the user changes the document.
        int selectedPosition = 0;
        for(int i = 0; i < ServicemenList.getList().size(); i++){
            if(ServicemenList.getList().get(i).Id.equalsIgnoreCase(documentDetailsData.CarriedOutById)) {
                selectedPosition = i;
                break;
            }
        }
        spinnerCarriedOutBy.setAdapter(new DocumentServicemenSpinnerAdapter(getContext(), R.layout.spinner_item, ServicemenList.getList()));
        spinnerCarriedOutBy.setSelection(selectedPosition);
        final int carriedOutByShown = selectedPosition;
        spinnerCarriedOutBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Same shown-position guard as the subtype spinner, so the layout report of the
            // initially selected serviceman changes nothing.
            int shown = carriedOutByShown;
            public void  onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new serviceman copies name, Id and company flag into the document; the
                // branches below then adjust the first-assignment time and the status.
                if(position != shown && !documentDetailsData.CarriedOutById.equalsIgnoreCase(ServicemenList.getList().get(position).Id)) {
                    documentDetailsData.CarriedOutBy = ServicemenList.getList().get(position).Name;
                    documentDetailsData.CarriedOutById = ServicemenList.getList().get(position).Id;
                    documentDetailsData.CarriedOutByIsCompany = ServicemenList.getList().get(position).IsCompany;
                    // An empty Id is handled as clearing the assignment: the first-assignment time
                    // goes back to 0, and an Assigned or CarriedOut document falls back to
                    // Accepted.
                    if(documentDetailsData.CarriedOutById.equalsIgnoreCase("")){
                        documentDetailsData.CarriedOutChanged = true;
                        documentDetailsData.CarriedOutFirstDT = 0;
                        if(documentDetailsData.Status == Consts.DocumentStatus.Assigned || documentDetailsData.Status == Consts.DocumentStatus.CarriedOut) {
                            documentDetailsData.Status = Consts.DocumentStatus.Accepted;
                            // Moving the status spinner keeps it in step with the document; the
                            // status listener then finds the position equal to Status and changes
                            // nothing more.
                            spinnerDocumentStatus.setSelection(documentDetailsData.Status);
                        }
                    }
                    else {
                        documentDetailsData.CarriedOutChanged = true;
                        // Set only while 0, so switching from one serviceman to another keeps the
                        // earlier first-assignment time, while clearing the serviceman resets it.
                        if(documentDetailsData.CarriedOutFirstDT == 0)
                            documentDetailsData.CarriedOutFirstDT = TimeFunctions.GetUnixUTCTime();
                        // Example: a New document given a serviceman becomes Assigned, while one
                        // already CarriedOut keeps its status.
                        if(documentDetailsData.Status == Consts.DocumentStatus.Accepted || documentDetailsData.Status == Consts.DocumentStatus.New) {
                            documentDetailsData.Status = Consts.DocumentStatus.Assigned;
                            spinnerDocumentStatus.setSelection(documentDetailsData.Status);
                        }
                    }
                    documentDetailsData.HasChanges = true;
                }
                shown = position;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final ArrayList<PersonsList.Person> personList = new ArrayList<>();
        // The extra Person at position 0 provides the blank choice, so PersonsList entry k sits at
        // spinner position k + 1.
        personList.add(new PersonsList.Person());
        personList.addAll(PersonsList.getPersonList());
        selectedPosition = 0;
        for(int i = 0; i < personList.size(); i++){
            // Persons are matched by Name, not by Id. With no match, the blank entry at 0 stays
            // selected, and ReportedBy stays until the user picks a person.
            if(personList.get(i).Name.equalsIgnoreCase(documentDetailsData.ReportedBy)) {
                selectedPosition = i;
                break;
            }
        }
        spinnerReportedBy.setAdapter(new DocumentPersonsSpinnerAdapter(getContext(), R.layout.spinner_item, personList));
        spinnerReportedBy.setSelection(selectedPosition);
        final int reportedByShown = selectedPosition;
        spinnerReportedBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int shown = reportedByShown;
            public void  onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same guard as the other spinners; picking entry 0 writes that extra Person's
                // Name into ReportedBy.
                if(position != shown && !documentDetailsData.ReportedBy.equalsIgnoreCase(personList.get(position).Name)) {
                    documentDetailsData.ReportedBy = personList.get(position).Name;
                    documentDetailsData.HasChanges = true;
                }
                shown = position;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // setText runs before the old watcher is removed, so on a repeat fillData that watcher
        // fires and sets HasChanges, which onStart then restores.
        editTextDescription.setText(documentDetailsData.Description);
        editTextDescription.removeTextChangedListener(descriptionWatcher);
        // The new watcher is stored in the field within the same expression, ready to be removed
        // on the next fill.
        editTextDescription.addTextChangedListener(descriptionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit copies the whole text into Description, not just the changed range,
                // and marks the document changed.
                documentDetailsData.Description = editTextDescription.getText().toString();
                documentDetailsData.HasChanges = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextDescription2.setText(documentDetailsData.Description2);
        editTextDescription2.removeTextChangedListener(description2Watcher);
        editTextDescription2.addTextChangedListener(description2Watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                documentDetailsData.Description2 = editTextDescription2.getText().toString();
                documentDetailsData.HasChanges = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        DateFormat df2 = DateFormat.getDateInstance();
        // Begin and finish are shown date-only, after the same seconds-to-milliseconds step.
        calendar.setTimeInMillis(documentDetailsData.BeginAfter * 1000);
        textViewBeginAfterValue.setText(df2.format(calendar.getTime()));
        calendar.setTimeInMillis(documentDetailsData.FinishBefore * 1000);
        textViewFinishBeforeValue.setText(df2.format(calendar.getTime()));
        buttonBeginAfterSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as for the estimated date, with BEGIN_AFTER as the request code and
                // an extra true argument.
                CommonFunction.alertTimeDialog(getContext(), documentDetailsData.BeginAfter, "pl.norvevia.next.mservice.Document.DocumentTime", GeneralConst.BEGIN_AFTER, true);
            }
        });

        buttonFinishBeforeSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFunction.alertTimeDialog(getContext(), documentDetailsData.FinishBefore, "pl.norvevia.next.mservice.Document.DocumentTime", GeneralConst.FINISH_BEFORE, true);
            }
        });
    }

    /**
     * Takes a time in seconds, as the document fields hold it, for one of the three request codes
     * that the date buttons send. It stores the time in the matching field and refreshes that
     * label with the same format fillData used.
     */
    public void setDocumentTime(long UTCTime, int requestCode){
        DateFormat df = DateFormat.getDateTimeInstance();
        Calendar calendar = Calendar.getInstance();
        DateFormat df2 = DateFormat.getDateInstance();

        switch (requestCode){
            case GeneralConst.ESTIMATED_DATE_OF_REALIZATION:
                documentDetailsData.EstimatedDateOfRealization = UTCTime;
                calendar.setTimeInMillis(documentDetailsData.EstimatedDateOfRealization * 1000);
                TextViewEstimatedDateOfRealizationValue.setText(df.format(calendar.getTime()));
                break;
            case GeneralConst.BEGIN_AFTER:
                documentDetailsData.BeginAfter = UTCTime;
                calendar.setTimeInMillis(documentDetailsData.BeginAfter * 1000);
                textViewBeginAfterValue.setText(df2.format(calendar.getTime()));
                break;
            case GeneralConst.FINISH_BEFORE:
                documentDetailsData.FinishBefore = UTCTime;
                calendar.setTimeInMillis(documentDetailsData.FinishBefore * 1000);
                textViewFinishBeforeValue.setText(df2.format(calendar.getTime()));
                break;
        }
        // Set outside the switch, so it runs for any request code.
        documentDetailsData.HasChanges = true;
    }
}
