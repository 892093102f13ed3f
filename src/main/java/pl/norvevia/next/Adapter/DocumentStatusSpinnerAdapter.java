/*
 * Backs a document-status spinner with string labels and inflates a new row on every call instead
 * of reusing convertView. The drop-down and the closed spinner use separate layouts. The drop-down
 * hides the Discarded row unless ShowClosed was passed as true.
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

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.mservice.R;

public class DocumentStatusSpinnerAdapter extends ArrayAdapter<String>{

    /**
     * Copy of the labels taken at construction; both views read their text from here by position,
     * not from the list handed to super.
     */
    ArrayList<String> Items;
    boolean ShowClosed;

    public DocumentStatusSpinnerAdapter(Context context, int resource, ArrayList<String> objects, boolean showClosed) {
        super(context, resource ,objects);

        ShowClosed = showClosed;
        Items = new ArrayList<String>(objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_documentstatus_dropitem, parent, false);

        TextView textViewDropDown = (TextView) view.findViewById(R.id.textViewDropDown);
        // Positions double as status codes, so the label list must be ordered by the
        // Consts.DocumentStatus values for the Discarded check to hit the right row.
        textViewDropDown.setText(Items.get(position));

        // the third status is offered in the drop-down only with ShowClosed
        if(position == Consts.DocumentStatus.Discarded && !ShowClosed)
            textViewDropDown.setVisibility(View.GONE);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // The closed spinner shows the text of any selected position, so a Discarded selection
        // still displays here even while its drop-down row is hidden.
        View view = inflater.inflate(R.layout.spinner_documentstatus_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.textViewText);
        text.setText(Items.get(position));
        text.setGravity(Gravity.CENTER);

        return view;
    }
}
