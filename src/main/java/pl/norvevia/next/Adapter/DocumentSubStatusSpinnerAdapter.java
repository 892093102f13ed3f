/*
 * Backs a spinner with DocumentSubtype objects and shows each entry's Name, both in the drop-down
 * and centered in the closed spinner. Every call inflates a fresh row from its layout rather than
 * reusing convertView.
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

import pl.norvevia.next.Communication.DocumentSubtypeList;
import pl.norvevia.next.mservice.R;

public class DocumentSubStatusSpinnerAdapter extends ArrayAdapter<DocumentSubtypeList.DocumentSubtype>{

    /**
     * Copy of the subtypes taken at construction; labels are read from here by position,
     * separately from the list given to super.
     */
    ArrayList<DocumentSubtypeList.DocumentSubtype> Items;

    public DocumentSubStatusSpinnerAdapter(Context context, int resource, ArrayList<DocumentSubtypeList.DocumentSubtype> objects) {
        super(context, resource ,objects);
        Items = new ArrayList<DocumentSubtypeList.DocumentSubtype>(objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_documentstatus_dropitem, parent, false);

        TextView textViewDropDown = (TextView) view.findViewById(R.id.textViewDropDown);
        // Only the Name is displayed, but getItem still returns the whole DocumentSubtype from the
        // adapter's own list for the selected position.
        textViewDropDown.setText(Items.get(position).Name);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_documentstatus_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.textViewText);
        text.setText(Items.get(position).Name);
        text.setGravity(Gravity.CENTER);

        return view;
    }
}
