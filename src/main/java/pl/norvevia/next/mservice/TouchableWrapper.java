/*
 * A FrameLayout whose touch dispatch is overridden only to pass each event unchanged to the
 * default FrameLayout handling.
 */
package pl.norvevia.next.mservice;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout
{
    public TouchableWrapper(Context context)
    {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        return super.dispatchTouchEvent(event);
    }
}
