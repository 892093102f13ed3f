/*
 * Base for the app's dialogs: on creation it colours the platform title text and title divider,
 * where they exist, with the app's red.
 */
package pl.norvevia.next.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pl.norvevia.next.mservice.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getContext().getResources();
        int habicomRed = res.getColor(R.color.app_red);

        // These platform view ids may not exist in a given layout or theme, and the null checks
        // skip any view that is missing.
        int titleId = res.getIdentifier("alertTitle", "id", "android");
        View title = findViewById(titleId);
        if (title != null)
            ((TextView) title).setTextColor(habicomRed);

        int dividerId = res.getIdentifier("titleDivider", "id", "android");
        View divider = findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(habicomRed);
    }
}
