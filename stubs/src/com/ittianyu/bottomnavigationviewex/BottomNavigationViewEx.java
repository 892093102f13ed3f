/*
 * Stand-in for ittianyu's BottomNavigationViewEx library, because no repository here serves it:
 * the design library's BottomNavigationView with the one extra member the app calls.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selects the menu item at index, as a tap on it would: the selection listener, if one is
     * set, is told and may refuse it; with none set the item is simply checked.
     */
    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }
}
