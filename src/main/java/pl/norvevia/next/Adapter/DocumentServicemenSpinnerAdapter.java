/*
 * Feeds serviceman names into a spinner, with one centered layout for the closed selection and
 * another layout for dropdown rows. Both views take the name from the adapter's own copy of the
 * list by position and inflate a fresh row on every call.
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

import pl.norvevia.next.Communication.ServicemenList;
import pl.norvevia.next.mservice.R;

public class DocumentServicemenSpinnerAdapter extends ArrayAdapter<ServicemenList.Serviceman> {

    /* Odpowiada za wyświetlanie widoku osób serwisujących w oknie dialogowym */
    ArrayList<ServicemenList.Serviceman> Items;
    public DocumentServicemenSpinnerAdapter(Context context, int resource, ArrayList<ServicemenList.Serviceman> items) {
        super(context, resource, items);

        // Keeps its own copy that both view methods index, so positions must stay below its size.
        Items = new ArrayList<ServicemenList.Serviceman>(items);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false; the spinner adds the returned row itself.
        View view = mInflater.inflate(R.layout.spinner_documentstatus_dropitem, parent, false);

        TextView text = (TextView) view.findViewById(R.id.textViewDropDown);
        text.setText(Items.get(position).Name);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.spinner_documentstatus_item, parent, false);

        TextView text = (TextView) view.findViewById(R.id.textViewText);
        text.setText(Items.get(position).Name);
        // Centering applies only to the closed spinner; dropdown rows keep the layout's own
        // gravity.
        text.setGravity(Gravity.CENTER);

        return view;
    }
}
