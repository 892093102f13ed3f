/*
 * Stand-in for reginald's EditSpinner library, because no repository here serves it: an edit
 * field that drops down its adapter's items when tapped and takes the chosen one as its text.
 */
package com.reginald.editspinner;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public class EditSpinner extends AppCompatEditText {

    private final ListPopupWindow mPopup;
    private ListAdapter mAdapter;

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(String.valueOf(mAdapter.getItem(position)));
                setSelection(length());
                mPopup.dismiss();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mPopup.setAdapter(adapter);
    }

    /** Takes the adapter's item at index as the text, as choosing it from the list does. */
    public void selectItem(int index) {
        setText(String.valueOf(mAdapter.getItem(index)));
        setSelection(length());
    }

    /**
     * A tap still places the cursor as in any edit field, and also opens the list when there is
     * something in it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && mAdapter != null && !mAdapter.isEmpty()) {
            mPopup.show();
        }
        return handled;
    }
}
