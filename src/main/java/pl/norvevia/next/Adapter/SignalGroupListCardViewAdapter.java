/*
 * Binds each SignalGroupData record to one list card, tinting the card by signal state and then,
 * by group type, showing a fixed status icon, a switch or button, or a picture drawn at bind time
 * on a fresh 120 dp bitmap (timer pie, temperature or liquid bar, needle gauge). RecyclerView
 * calls onCreateViewHolder to inflate cards, whose SignalGroupHolder caches the child views, and
 * onBindViewHolder to fill them from the list given to the constructor. Switch and button clicks
 * go through BroadcastMessage, which sends a set-command question, shows a toast and records the
 * command under the adapter's object id.
 */
package pl.norvevia.next.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Communication.QuestionFactory;
import pl.norvevia.next.Communication.SignalGroupData;
import pl.norvevia.next.mservice.R;

/**
 * Every row uses the same layout, so viewType is never consulted and holders are interchangeable
 * between rows of any group type.
 */
public class SignalGroupListCardViewAdapter extends RecyclerView.Adapter<SignalGroupListCardViewAdapter.SignalGroupHolder> {
    /**
     * Each instance keeps its own list, so a new adapter leaves the data of earlier ones as it is.
     */
    private ArrayList<SignalGroupData> items;
    private LayoutInflater mInflater;
    /**
     * Source of every string, colour, drawable, font asset, dp conversion and toast used while
     * binding and sending commands.
     */
    private Context mContext;
    private ReentrantLock Lock;

    /**
     * Object id passed with every command that BroadcastMessage records, fixed for the adapter's
     * lifetime.
     */
    private final String mIdObject;

    @Override
    public SignalGroupHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflating with the parent but attachToRoot false lets the layout's own parameters apply
        // while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.signal_group_item, parent, false);

        return new SignalGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(SignalGroupHolder holder, int position) {
        try {
            // Any exception from here on, such as a position past the list's end or a null string
            // compared below, is caught at the end and leaves the card partly bound.
            SignalGroupData item = items.get(position);

            // LastSignalReceiveTime is treated as seconds; zero or a negative value shows the
            // "none" text instead of a converted time.
            if (item.LastSignalReceiveTime > 0)
                holder.textViewLastSignal.setText(mContext.getString(R.string.LastSignalColon) + " " + TimeFunctions.convertTime(item.LastSignalReceiveTime));
            else
                holder.textViewLastSignal.setText(mContext.getString(R.string.LastSignalColon) + " " + mContext.getResources().getString(R.string.none));

            holder.textViewName.setText(item.Name);

            // The card background follows the state: the configured high or low colour, or the
            // default signal group colour for unknown and any other state.
            switch (item.State) {
                case sUnknown:
                    holder.frameLayoutSignalGroup.setBackgroundColor(mContext.getResources().getColor(R.color.signalGroupColor));
                    break;
                case sHigh:
                    // The colour int keeps red in the lowest byte and blue in bits 16 to 23, and
                    // its top byte is ignored since alpha is forced to 255: 0x00FF8000 gives blue
                    // 255, green 128, red 0.
                    int highBlue = (item.HighStateColor & 0x00FF0000) >> 16;
                    int highGreen = (item.HighStateColor & 0x0000FF00) >> 8;
                    int highRed = (item.HighStateColor & 0x000000FF) >> 0;

                    holder.frameLayoutSignalGroup.setBackgroundColor(Color.argb(255, highRed, highGreen, highBlue));
                    break;
                case sLow:
                    int lowBlue = (item.LowStateColor & 0x00FF0000) >> 16;
                    int lowGreen = (item.LowStateColor & 0x0000FF00) >> 8;
                    int lowRed = (item.LowStateColor & 0x000000FF) >> 0;

                    holder.frameLayoutSignalGroup.setBackgroundColor(Color.argb(255, lowRed, lowGreen, lowBlue));
                    break;
                default:
                    holder.frameLayoutSignalGroup.setBackgroundColor(mContext.getResources().getColor(R.color.signalGroupColor));
                    break;
            }

            // Holders are recycled, so every optional widget is first put back to its default
            // visibility; the type branches below switch on only what they need.
            holder.switchCompatOnOff.setVisibility(View.INVISIBLE);
            holder.buttonRun.setVisibility(View.GONE);
            holder.textViewDigitalValue.setVisibility(View.GONE);
            holder.textViewDigitalValueSmall.setVisibility(View.GONE);
            holder.imageViewStatus.setVisibility(View.VISIBLE);

            final SignalGroupData currentSignal;

            Bitmap bitmap, mutableBitmap;
            Canvas canvas;
            Paint paint;
            float max, span, centerX, centerY, maxValueLeft, minValueLeft, value, pivotY, pivotX, needleLength;

            // Both centres are half the bitmap side in pixels, found by int division, so an odd
            // side such as 315 px gives 157.
            centerX = CommonFunction.dpToPx(120, mContext) / 2;
            centerY = CommonFunction.dpToPx(120, mContext) / 2;

            // A new square bitmap is made on every bind; only the drawing types below place it in
            // the image view, the others replace it with a drawable.
            bitmap = Bitmap.createBitmap(CommonFunction.dpToPx(120, mContext), CommonFunction.dpToPx(120, mContext), Bitmap.Config.ARGB_8888);
            mutableBitmap = bitmap.copy(bitmap.getConfig(), true);

            canvas = new Canvas(mutableBitmap);

            // White anti-aliased paint shared by all drawing branches; its 8 dp text size is for
            // the scale labels.
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);
            paint.setTextSize(CommonFunction.dpToPx(8, mContext));

            // Resets the background that the drawing types replace with a dial or scale picture,
            // so a recycled view does not keep it.
            holder.imageViewStatus.setBackgroundColor(mContext.getResources().getColor(R.color.signalGroupColor));
            holder.imageViewStatus.invalidate();

            // A group type with no case here keeps the reset widgets and whatever image the
            // recycled view showed before.
            switch (item.GroupType) {
                case sgUnknown:
                    currentSignal = item;

                    // The state text comes from getStateStr on the record itself, after the
                    // localised "State:" prefix.
                    holder.textViewValue.setText(mContext.getString(R.string.StateColon) + " " + currentSignal.getStateStr());

                    holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.undefined));
                    break;

                case sgInfo:
                    currentSignal = item;

                    holder.textViewValue.setText(mContext.getString(R.string.StateColon) + " " + currentSignal.getStateStr());

                    // Info groups show a light icon for high or low and the unknown icon for any
                    // other state.
                    switch (currentSignal.State) {
                        case sUnknown:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unknown));
                            break;
                        case sHigh:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.light_high));
                            break;
                        case sLow:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.light_low));
                            break;
                        default:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unknown));
                            break;
                    }
                    break;

                case sgAlarm:
                    currentSignal = item;

                    holder.textViewValue.setText(mContext.getString(R.string.StateColon) + " " + currentSignal.getStateStr());

                    switch (currentSignal.State) {
                        case sUnknown:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unknown));
                            break;
                        case sHigh:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.alarm_high));
                            break;
                        case sLow:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.alarm_low));
                            break;
                        default:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unknown));
                            break;
                    }
                    break;

                case sgObjectState:
                    currentSignal = item;

                    holder.textViewValue.setText(mContext.getString(R.string.StateColon) + " " + currentSignal.getStateStr());

                    // The switch starts unchecked with the low-state command; the high-state case
                    // below overrides checked state, enablement and listener.
                    holder.switchCompatOnOff.setVisibility(View.VISIBLE);
                    holder.switchCompatOnOff.setChecked(false);

                    // An empty command id disables the switch, so nothing can be sent for that
                    // state.
                    holder.switchCompatOnOff.setEnabled(!currentSignal.IdLowStateCommand.equals(""));

                    // The listener is set on every bind because a recycled switch would otherwise
                    // still send the command of the row it showed before.
                    holder.switchCompatOnOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BroadcastMessage(currentSignal.IdLowStateCommand);
                        }
                    });

                    switch (currentSignal.State) {
                        case sUnknown:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unknown));
                            break;
                        case sHigh:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_group_lock_close));
                            // setChecked is called before the high-state listener is attached, and
                            // an OnClickListener is not fired by setChecked, so binding sends no
                            // command.
                            holder.switchCompatOnOff.setChecked(true);
                            holder.switchCompatOnOff.setEnabled(!currentSignal.IdHighStateCommand.equals(""));

                            holder.switchCompatOnOff.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BroadcastMessage(currentSignal.IdHighStateCommand);
                                }
                            });
                            break;
                        case sLow:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_group_lock_open));
                            break;
                        default:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unknown));
                            break;
                    }
                    break;

                case sgTest:
                    currentSignal = item;

                    // Test groups show the raw counter in the text, but the pie is driven by
                    // elapsed minutes, not by Counter.
                    holder.textViewValue.setText(currentSignal.HighStateName + ": " + currentSignal.Counter);

                    // minutes since the last signal, clamped to the counter range
                    long difference = ((System.currentTimeMillis() / 1000) - currentSignal.LastSignalReceiveTime) / 60;
                    // The minute count is clamped to MinCounterValue..MaxCounterValue; with
                    // LastSignalReceiveTime 0 the difference is huge and clamps to the maximum.
                    long counter;

                    if (difference > currentSignal.MaxCounterValue)
                        counter = (long) currentSignal.MaxCounterValue;
                    else if (difference < currentSignal.MinCounterValue)
                        counter = (long) currentSignal.MinCounterValue;
                    else
                        counter = difference;

                    // The counter range is cut into eight equal steps of MaxCounterValue / 8,
                    // measured from zero, not from the minimum.
                    double levelIntervals = (double) currentSignal.MaxCounterValue / 8;

                    int level;

                    // Searches downward for the highest step the counter reaches; if none is
                    // reached the loop ends with level 0. With maximum 80 the step is 10, so 25
                    // minutes stops at level 2.
                    for (level = 8; level >= 1; level--)
                        if (counter >= (double) level * levelIntervals)
                            break;

                    // The drawn bitmap is the foreground and the test dial resource sits behind it
                    // as the background.
                    holder.imageViewStatus.setImageBitmap(mutableBitmap);
                    holder.imageViewStatus.setBackgroundResource(R.drawable.signal_group_test0);

                    // The pie leaves a 15 dp margin to the bitmap edge: at 120 px with centre 60
                    // and 15 px margin the radius is 45, oval 15..105.
                    float radius = centerY - CommonFunction.dpToPx(15, mContext);

                    RectF oval = new RectF();

                    oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                    // Canvas angles run clockwise from three o'clock, so 270 starts at twelve;
                    // each level adds 45 degrees, level 2 gives a quarter and level 8 a full disc,
                    // level 0 draws nothing.
                    canvas.drawArc(oval, 270, level * 45, true, paint);

                    holder.imageViewStatus.invalidate();
                    break;

                case sgTemperature:
                    currentSignal = item;

                    // The text shows the unclamped counter while the bar below uses the clamped
                    // value.
                    holder.textViewValue.setText(currentSignal.HighStateName + ": " + currentSignal.Counter);

                    // Up to the span calculation below, max holds the maximum and span
                    // the minimum; the counter is clamped between them.
                    max = (float) currentSignal.MaxCounterValue;
                    span = (float) currentSignal.MinCounterValue;

                    maxValueLeft = max;
                    minValueLeft = span;

                    value = (float) currentSignal.Counter;

                    if (value > max)
                        value = max;

                    if (value < span)
                        value = span;

                    //text
                    float leftCoordinate = (float) (centerX * 1.39);

                    // Label heights are fixed fractions of centerY so the minimum, middle and
                    // maximum labels line up with the temperature picture's scale.
                    float textDestHeight1 = (float) (centerY * 1.36);
                    float textDestHeight2 = (float) (centerY * 0.81);
                    float textDestHeight3 = (float) (centerY * 0.25);

                    // span now holds max minus min, and must be nonzero for the
                    // bar height to be finite.
                    span = max - span;

                    // Middle label is halfway between minimum and maximum: min 0 and max 40 give
                    // 20.0.
                    float avg = span / 2 + minValueLeft;

                    // String.valueOf on floats always prints a decimal part, so a minimum of 0 is
                    // labelled "0.0".
                    canvas.drawText(String.valueOf(minValueLeft), leftCoordinate, textDestHeight1, paint);
                    canvas.drawText(String.valueOf(avg), leftCoordinate, textDestHeight2, paint);
                    canvas.drawText(String.valueOf(maxValueLeft), leftCoordinate, textDestHeight3, paint);
                    //end of text

                    float scaleFormBottomPoint = (float) (centerX * 1.33);

                    holder.imageViewStatus.setImageBitmap(mutableBitmap);
                    holder.imageViewStatus.setBackgroundResource(R.drawable.temperature);

                    RectF temperatureBar = new RectF();

                    // Left and right edges are fixed around the centre; one vertical edge sits at
                    // 1.444 centerY and the other moves from 1.33 centerX at the minimum to 0.222
                    // centerY at the maximum. With centre 60, min 0, max 40, value 20: 79.8 -
                    // 66.48 * 0.5 = 46.56.
                    temperatureBar.set((float) (centerX * 0.927), (float) (centerY * 1.444), (float) (centerX * 1.01), scaleFormBottomPoint - (scaleFormBottomPoint - (float) (centerY * 0.222)) * ((value - minValueLeft) / span));
                    canvas.drawRect(temperatureBar, paint);

                    holder.imageViewStatus.invalidate();
                    break;

                case sgLiquidLevelDisplay:
                    currentSignal = item;

                    // Same scheme as the temperature bar, with label and bar positions fitted to
                    // the liquid picture.
                    holder.textViewValue.setText(currentSignal.HighStateName + ": " + currentSignal.Counter);

                    max = (float) currentSignal.MaxCounterValue;
                    span = (float) currentSignal.MinCounterValue;

                    maxValueLeft = max;
                    minValueLeft = span;

                    value = (float) currentSignal.Counter;

                    if (value > max)
                        value = max;

                    if (value < span)
                        value = span;

                    //text
                    float leftCoordinate2 = (float) (centerX * 1.39);

                    // textDestHeight5 puts the middle label exactly at the centre height.
                    float textDestHeight4 = (float) (centerY * 1.765);
                    float textDestHeight5 = (float) (centerY * 1);
                    float textDestHeight6 = (float) (centerY * 0.245);

                    span = max - span;

                    float avg2 = span / 2 + minValueLeft;

                    canvas.drawText(String.valueOf(minValueLeft), leftCoordinate2, textDestHeight4, paint);
                    canvas.drawText(String.valueOf(avg2), leftCoordinate2, textDestHeight5, paint);
                    canvas.drawText(String.valueOf(maxValueLeft), leftCoordinate2, textDestHeight6, paint);
                    //end of text

                    float scaleFormBottomPoint2 = (float) (centerX * 1.765);

                    holder.imageViewStatus.setImageBitmap(mutableBitmap);
                    holder.imageViewStatus.setBackgroundResource(R.drawable.liquid);

                    RectF liquidBar = new RectF();

                    // Both vertical edges sit at 1.765 centerY for the minimum, so a value at the
                    // minimum draws an empty bar; at the maximum the bar reaches 0.225 centerY.
                    liquidBar.set((float) (centerX * 0.927), (float) (centerY * 1.765), (float) (centerX * 1.01), scaleFormBottomPoint2 - (scaleFormBottomPoint2 - (float) (centerY * 0.225)) * ((value - minValueLeft) / span));
                    canvas.drawRect(liquidBar, paint);

                    holder.imageViewStatus.invalidate();
                    break;

                case sgDigitalDisplay:
                case sgGauge:
                case sgGaugeAndDigitalDisplay:
                    // The LED font is loaded from assets on every bind of these three types and
                    // applied to both digital text views.
                    Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/led.ttf");
                    holder.textViewDigitalValueSmall.setTypeface(typeface);
                    holder.textViewDigitalValue.setTypeface(typeface);

                    currentSignal = item;

                    // Digital display hides the image and shows the counter with two decimals in
                    // the large text view; the gauge below is still drawn on the hidden bitmap.
                    if (currentSignal.GroupType == SignalGroupData.TypeEnum.sgDigitalDisplay) {
                        holder.textViewValue.setText(currentSignal.HighStateName + ": " + currentSignal.Counter);

                        holder.imageViewStatus.setVisibility(View.GONE);
                        holder.textViewDigitalValue.setVisibility(View.VISIBLE);
                        holder.textViewDigitalValue.setText(String.format("%.2f", (float) currentSignal.Counter));
                    } else if (currentSignal.GroupType == SignalGroupData.TypeEnum.sgGauge) {
                        holder.textViewValue.setText(currentSignal.HighStateName + ": " + currentSignal.Counter);

                        holder.imageViewStatus.setVisibility(View.VISIBLE);
                        holder.textViewDigitalValue.setVisibility(View.GONE);
                    } else {
                        // Gauge-and-digital cards show two lines of text, the counter and the
                        // additional counter, plus the small digital readout beside the visible
                        // gauge.
                        holder.switchCompatOnOff.setVisibility(View.GONE);
                        holder.buttonRun.setVisibility(View.GONE);

                        holder.textViewValue.setText(currentSignal.HighStateName + ": " + currentSignal.Counter + "\n" + currentSignal.LowStateName + ": " + currentSignal.CounterAdditional);

                        holder.imageViewStatus.setVisibility(View.VISIBLE);
                        holder.textViewDigitalValueSmall.setVisibility(View.VISIBLE);
                        holder.textViewDigitalValueSmall.setText(String.format("%.2f", (float) currentSignal.Counter));
                    }

                    max = (float) currentSignal.MaxCounterValue;
                    span = (float) currentSignal.MinCounterValue;

                    maxValueLeft = max;
                    minValueLeft = span;

                    value = (float) currentSignal.Counter;

                    // pivotX and pivotY are the needle's pivot, and needleLength holds its length,
                    // 0.517 of centerX.
                    pivotX = (float) (centerX * 0.997);
                    pivotY = (float) (centerY * 1.3976);

                    needleLength = pivotX - (float) (centerX * 0.48);

                    //text
                    float leftCoordinate3 = 0;

                    // Labels go at the left end, the top middle and the right end of the dial: the
                    // minimum at (0, 1.35 centerY), the middle at (0.92 centerX, 0.53 centerY),
                    // the maximum at (1.75 centerX, 1.35 centerY).
                    float textDestHeight7 = (float) (centerY * 1.35);
                    float textDestHeight8 = (float) (centerX * 0.92);
                    float textDestHeight9 = (float) (centerY * 0.53);
                    float textDestHeight10 = (float) (centerX * 1.75);
                    float textDestHeight11 = (float) (centerY * 1.35);

                    // span now holds max minus min; here the counter is not clamped.
                    span = max - span;

                    // avg4 is the midpoint and avg5 equals the maximum: min 0, max 100 give 50.0
                    // and 100.0.
                    float avg4 = 3 * span / 6 + minValueLeft;
                    float avg5 = span * 6 / 6 + minValueLeft;

                    // String.format without a Locale uses the device default, so the decimal
                    // separator may be a comma.
                    canvas.drawText(String.format("%.1f", minValueLeft), leftCoordinate3, textDestHeight7, paint);

                    canvas.drawText(String.format("%.1f", avg4), textDestHeight8, textDestHeight9, paint);
                    canvas.drawText(String.format("%.1f", avg5), textDestHeight10, textDestHeight11, paint);
                    //end of text

                    holder.imageViewStatus.setImageBitmap(mutableBitmap);
                    holder.imageViewStatus.setBackgroundResource(R.drawable.gauge);

                    // Stroke width and round cap are set after the labels are drawn, so only the
                    // needle is thick.
                    paint.setStrokeWidth(4);
                    paint.setStrokeCap(Paint.Cap.ROUND);

                    // save and restore bracket the rotation so the canvas matrix is back to normal
                    // after the needle is drawn.
                    canvas.save();
                    // The needle is drawn pointing right, then rotated about the pivot by -180 +
                    // (counter - min) * 180 / span degrees, truncated to an int: with min 0 and max
                    // 100, a counter of 0 points left, 50 straight up and 100 right.
                    canvas.rotate(-180 + (int) (((value - minValueLeft) * 180) / span), pivotX, pivotY);
                    // Unclamped counters can swing the needle past either end: with 0 to 100, a
                    // counter of 150 gives -180 + 270 = 90 degrees, pointing down.
                    canvas.drawLine(pivotX, pivotY, pivotX + needleLength, pivotY, paint); //pointer line
                    canvas.restore();

                    holder.imageViewStatus.invalidate();
                    break;

                // Works like the object state switch, but unknown, low and any other state all
                // show the off icon.
                case sgSwitch:
                    currentSignal = item;
                    holder.textViewValue.setText(mContext.getString(R.string.StateColon) + " " + currentSignal.getStateStr());

                    holder.switchCompatOnOff.setVisibility(View.VISIBLE);
                    holder.switchCompatOnOff.setChecked(false);

                    holder.switchCompatOnOff.setEnabled(!currentSignal.IdLowStateCommand.equals(""));

                    holder.switchCompatOnOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BroadcastMessage(currentSignal.IdLowStateCommand);
                        }
                    });

                    switch (currentSignal.State) {
                        case sUnknown:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.switch_off));
                            break;
                        case sHigh:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.switch_on));
                            holder.switchCompatOnOff.setChecked(true);
                            holder.switchCompatOnOff.setEnabled(!currentSignal.IdHighStateCommand.equals(""));

                            holder.switchCompatOnOff.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BroadcastMessage(currentSignal.IdHighStateCommand);
                                }
                            });
                            break;
                        case sLow:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.switch_off));
                            break;
                        default:
                            holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.switch_off));
                            break;
                    }
                    break;

                // The button always sends the high-state command and is disabled when that id is
                // empty; the icon does not depend on state.
                case sgButton:
                    currentSignal = item;
                    holder.textViewValue.setText(mContext.getString(R.string.StateColon) + " " + currentSignal.getStateStr());

                    holder.buttonRun.setVisibility(View.VISIBLE);

                    holder.imageViewStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.button));

                    holder.buttonRun.setEnabled(!currentSignal.IdHighStateCommand.equals(""));
                    holder.buttonRun.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BroadcastMessage(currentSignal.IdHighStateCommand);
                        }
                    });
                    break;
            }

            // NoSent hides the command icon; every other result shows it, and an unrecognised
            // result value hides it again below.
            if (item.CommandResult == Consts.CommandResult.NoSent)
                holder.imageViewCommandStatus.setVisibility(View.GONE);
            else {
                holder.imageViewCommandStatus.setVisibility(View.VISIBLE);

                // Unknown, executed, not executed and timed out map to the c3, c2, c1 and c0 icons
                // respectively.
                switch (item.CommandResult) {
                    case Consts.CommandResult.Unknown:
                        holder.imageViewCommandStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.c3));
                        break;
                    case Consts.CommandResult.Executed:
                        holder.imageViewCommandStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.c2));
                        break;
                    case Consts.CommandResult.NotExecuted:
                        holder.imageViewCommandStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.c1));
                        break;
                    case Consts.CommandResult.Timeouted:
                        holder.imageViewCommandStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.c0));
                        break;
                    default:
                        holder.imageViewCommandStatus.setVisibility(View.GONE);
                        break;
                }
            }

        } catch (Exception e) {
            // Errors are only printed, so one bad record leaves its card partly bound instead of
            // stopping the list.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Count and bind read the same list, so its size must not change without the adapter being
        // notified.
        return items.size();
    }

    /**
     * Stores the given list itself, so changes made to it by the caller appear after the adapter
     * is notified.
     */
    public SignalGroupListCardViewAdapter(Context context, ArrayList<SignalGroupData> data, String idObject) {
        Log.i("Adapter", "CONSTRUCTOR");
        items = data;
        mInflater = LayoutInflater.from(context);
        mContext = context;

        mIdObject = idObject;
    }

    /**
     * Sends the command question first; if that throws IOException, the toast and the command
     * record are both skipped.
     */
    private void BroadcastMessage(String command) {
        try {
            QuestionFactory.SendQuestionSetCommand(command);
            Toast.makeText(mContext, mContext.getResources().getString(R.string.sendingCommand), Toast.LENGTH_SHORT).show();

            // Records the command with the current Unix time and this adapter's object id.
            CommunicationData.Commands.AddCommand(command, TimeFunctions.GetUnixNowTime(), mIdObject);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each child view once per inflated card so binding does not search the view tree;
     * the casts require the layout to use these widget types.
     */
    public static class SignalGroupHolder extends RecyclerView.ViewHolder {
        private TextView textViewValue, textViewLastSignal, textViewName, textViewDigitalValue, textViewDigitalValueSmall;
        private FrameLayout frameLayoutSignalGroup;
        private Button buttonRun;
        private ImageView imageViewStatus, imageViewCommandStatus;
        private android.support.v7.widget.SwitchCompat switchCompatOnOff;

        public SignalGroupHolder(View itemView) {
            super(itemView);
            textViewValue = (TextView) itemView.findViewById(R.id.textViewValue);
            textViewLastSignal = (TextView) itemView.findViewById(R.id.textViewLastSignal);
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);

            frameLayoutSignalGroup = (FrameLayout) itemView.findViewById(R.id.frameLayoutSignalGroup);

            buttonRun = (Button) itemView.findViewById(R.id.buttonRun);
            imageViewStatus = (ImageView) itemView.findViewById(R.id.imageViewStatus);
            switchCompatOnOff = (android.support.v7.widget.SwitchCompat) itemView.findViewById(R.id.switchCompatOnOff);
            textViewDigitalValue = (TextView) itemView.findViewById(R.id.textViewDigitalValue);
            textViewDigitalValueSmall = (TextView) itemView.findViewById(R.id.textViewDigitalValueSmall);
            imageViewCommandStatus = (ImageView) itemView.findViewById(R.id.imageViewCommandStatus);
        }
    }
}
