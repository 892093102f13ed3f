/*
 * Turns each object-and-person entry into a list row whose three text views show its synonym, its
 * name and its person name. The constructor hands the list to ArrayAdapter and also keeps a
 * separate copy. getView reads each row from that copy by position and inflates the given layout
 * afresh on every call.
 */
package pl.norvevia.next.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.Communication.ObjectAndPersonDataList;
import pl.norvevia.next.mservice.R;

/**
 * Implementuje adapter do wyświetlania przypisanych użytkownikowi
 * obiektów po zalogowaniu.
 *
 */
public class AuthorizationObjectAdapter extends ArrayAdapter<ObjectAndPersonDataList.ObjectAndPersonData> {

    private int layoutResourceId;
    /**
     * Copy taken in the constructor that getView indexes directly, so every requested position has
     * to be below its size.
     */
    private ArrayList<ObjectAndPersonDataList.ObjectAndPersonData> objectsList = new ArrayList<>();
    private Context context;

    public AuthorizationObjectAdapter(Context context, int layoutResourceId, ArrayList<ObjectAndPersonDataList.ObjectAndPersonData> data) {
        super(context, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        objectsList = new ArrayList<>(data);
        this.context = context;
    }

    /* Odpowiada za wyświetlanie danych obiektów w oknie dialogowym */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the parent only supplies layout parameters and the list itself
        // adds the returned row.
        View view = mInflater.inflate(layoutResourceId, parent, false);

        TextView textViewItem1 = (TextView) view.findViewById(R.id.authTextView1);
        TextView textViewItem2 = (TextView) view.findViewById(R.id.authTextView2);
        TextView textViewItem3 = (TextView) view.findViewById(R.id.authTextView3);

        if (objectsList != null) {
            textViewItem1.setText(String.valueOf(objectsList.get(position).getSynonym()));
            textViewItem2.setText(objectsList.get(position).getName());
            textViewItem3.setText(objectsList.get(position).getPersonName());
        }
        return view;
    }
}
