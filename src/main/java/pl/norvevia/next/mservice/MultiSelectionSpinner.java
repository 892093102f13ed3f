package pl.norvevia.next.mservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Spinner that lets the user tick several items in a dialog. It shows the ticked items joined by
 * commas; selections go in and out as item indexes written as strings ("0", "2").
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {
    private String[] Items = new String[0];
    private boolean[] Selection = new boolean[0];
    private ArrayAdapter<String> TextAdapter;

    public MultiSelectionSpinner(Context context) {
        super(context);
        TextAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item);
        setAdapter(TextAdapter);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item);
        setAdapter(TextAdapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        Selection[which] = isChecked;
        refreshText();
    }

    /**
     * Opens the dialog with a check box for each item instead of the usual drop-down.
     */
    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(Items, Selection, this);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
        return true;
    }

    /**
     * Sets the items and clears the selection.
     */
    public void setItems(List<String> items) {
        Items = items.toArray(new String[items.size()]);
        Selection = new boolean[Items.length];
        refreshText();
    }

    /**
     * Ticks exactly the items whose indexes are given.
     */
    public void setSelection(Set<String> indices) {
        for (int i = 0; i < Selection.length; i++)
            Selection[i] = false;
        for (String index : indices)
            Selection[Integer.parseInt(index)] = true;
        refreshText();
    }

    /**
     * Indexes of the ticked items, in item order.
     */
    public List<String> getSelectedIndicies() {
        List<String> selected = new ArrayList<String>();
        for (int i = 0; i < Selection.length; i++)
            if (Selection[i])
                selected.add(String.valueOf(i));
        return selected;
    }

    private void refreshText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < Items.length; i++) {
            if (Selection[i]) {
                if (text.length() > 0)
                    text.append(", ");
                text.append(Items[i]);
            }
        }
        TextAdapter.clear();
        TextAdapter.add(text.toString());
    }
}
