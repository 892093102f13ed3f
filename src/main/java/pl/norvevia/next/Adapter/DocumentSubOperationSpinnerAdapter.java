/*
 * Backs a sub-operation spinner with string labels whose positions are compared against
 * Consts.ServiceSubOperation codes. The drop-down filters rows by the Operation fixed at
 * construction. None keeps only the None row. Add keeps Sale, Rent, Bonus and Warranty. Delete
 * keeps RemoveFromObject and Scrapped. The closed spinner shows every label centered, and both
 * views inflate a fresh row on each call.
 */
package pl.norvevia.next.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.mservice.R;

public class DocumentSubOperationSpinnerAdapter extends ArrayAdapter<String>{

    ArrayList<String> Items;
    /**
     * Consts.ServiceOperation code that decides which drop-down rows stay visible; it cannot
     * change after construction.
     */
    int Operation;

    public DocumentSubOperationSpinnerAdapter(Context context, int resource, String objects[], int operation) {
        super(context, resource ,objects);

        Operation = operation;
        Items = new ArrayList<String>();
        // Own copy of the labels; both views take their text from this list by position.
        Items.addAll(Arrays.asList(objects));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_documentstatus_dropitem, parent, false);

        TextView textViewDropDown = (TextView) view.findViewById(R.id.textViewDropDown);
        textViewDropDown.setText(Items.get(position));

        // each operation shows only its own range of sub-operations
        switch (Operation){
            case Consts.ServiceOperation.None:
                // Each position stands for a sub-operation code, so the labels array must be
                // ordered by those code values or the wrong rows are shown.
                if(position == Consts.ServiceSubOperation.None)
                    textViewDropDown.setVisibility(View.VISIBLE);
                else
                    textViewDropDown.setVisibility(View.GONE);
                break;
            case Consts.ServiceOperation.Add:
                if(position == Consts.ServiceSubOperation.Sale || position == Consts.ServiceSubOperation.Rent || position == Consts.ServiceSubOperation.Bonus || position == Consts.ServiceSubOperation.Warranty)
                    textViewDropDown.setVisibility(View.VISIBLE);
                else
                    textViewDropDown.setVisibility(View.GONE);
                break;
            case Consts.ServiceOperation.Delete:
                if(position == Consts.ServiceSubOperation.RemoveFromObject || position == Consts.ServiceSubOperation.Scrapped)
                    textViewDropDown.setVisibility(View.VISIBLE);
                else
                    textViewDropDown.setVisibility(View.GONE);
                break;
        }
        // An Operation outside the three cases sets no visibility, so every row keeps the
        // visibility of the freshly inflated layout.
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // The selected label is always shown here, even when its row is hidden in the drop-down
        // for the current Operation.
        View view = inflater.inflate(R.layout.spinner_documentstatus_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.textViewText);
        text.setText(Items.get(position));
        text.setGravity(Gravity.CENTER);

        return view;
    }
}
