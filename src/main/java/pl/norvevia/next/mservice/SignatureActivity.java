/*
 * Lets the user draw a signature with a finger and pick or type the signer's name, then returns
 * both to the caller. An existing signature and name arrive as intent extras. On first window
 * focus the saved image is either decoded and shown, with drawing left off, or a blank white pad
 * is made and drawing is turned on. clearCanvas creates the pad's bitmap and is also called by the
 * Clear button, and touches draw black lines onto it. OK returns the picture as a one-line base64
 * PNG plus the name; Cancel returns a canceled result.
 */
package pl.norvevia.next.mservice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.reginald.editspinner.EditSpinner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.norvevia.next.Communication.PersonsList;

public class SignatureActivity extends AppCompatActivity
{
    EditSpinner mEditSpinner;
    Button buttonOk, buttonCancel, buttonClear;
    String signature;
    String signaturePersonName;
    private ImageView imageViewSignature;
    Canvas canvas;
    Paint paint;
    Bitmap bitmap;
    /**
     * Last touch point. Each move draws from it to the new point, which then becomes the start of
     * the next segment, so a stroke is a chain of short lines.
     */
    float downx = 0, downy = 0, upx = 0, upy = 0;
    private View.OnTouchListener touchDraw;
    /**
     * onWindowFocusChanged fires on every focus change, so this flag limits the pad setup to the
     * first one.
     */
    boolean loadedSignature = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        signature = getIntent().getStringExtra("Signature");
        signaturePersonName = getIntent().getStringExtra("SignaturePersonName");

        imageViewSignature = (ImageView) findViewById(R.id.imageViewSignature);
        buttonOk = (Button) findViewById(R.id.buttonOK);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonClear = (Button) findViewById(R.id.buttonClear);

        buttonClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearCanvas();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Fits the image into an 800 by 800 box before encoding; the PNG quality value has
                // no effect because PNG is lossless.
                bitmap = scaleDown(bitmap, 800, false);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                Intent intent = new Intent();
                // Default base64 output contains line breaks, which are removed so the result is
                // one line.
                intent.putExtra("Signature", Base64.encodeToString(byteArray, Base64.DEFAULT).replace("\n", ""));
                intent.putExtra("SignaturePersonName", mEditSpinner.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        touchDraw = new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        downx = event.getX();
                        downy = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        upx = event.getX();
                        upy = event.getY();
                        canvas.drawLine(downx, downy, upx, upy, paint);
                        imageViewSignature.invalidate();

                        downx = upx;
                        downy = upy;
                        break;

                    case MotionEvent.ACTION_UP:
                        upx = event.getX();
                        upy = event.getY();
                        canvas.drawLine(downx, downy, upx, upy, paint);
                        imageViewSignature.invalidate();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;

                    default:
                        break;
                }
                // Consuming the down event is what makes the view deliver the later move and up
                // events.
                return true;
            }
        };
        // Drawing stays off until clearCanvas makes a blank pad, so a loaded signature is shown
        // but cannot be drawn over.
        imageViewSignature.setOnTouchListener(null);

        List<String> data = new ArrayList<String>();
        int pos = -1;
        // Collects every person's name. pos ends at the last index whose name matches the passed
        // name, ignoring case, or stays -1 if none matches.
        for (int i = 0; i < PersonsList.getPersonList().size(); i++)
        {
            data.add(PersonsList.getPersonList().get(i).Name);
            if (PersonsList.getPersonList().get(i).Name.equalsIgnoreCase(signaturePersonName))
            {
                pos = i;
            }
        }

        mEditSpinner = (EditSpinner) findViewById(R.id.editSpinnerPersonName);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.spinner_dropitem,
                data
        );
        mEditSpinner.setAdapter(adapter);
        // The field shows the passed name even when no list entry matches it.
        mEditSpinner.setText(signaturePersonName);
        if (pos > -1)
            mEditSpinner.selectItem(pos);
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter)
    {
        // Takes the smaller of the two factors so the result keeps its aspect ratio and fits the
        // box. For 1080x540 the factor is 0.74, giving 800x400; a 400x200 image is enlarged by 2
        // to 800x400.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    public void clearCanvas()
    {
        // Uses the view's current size, so this needs a finished layout; before layout the width
        // and height are 0, and createBitmap throws.
        bitmap = Bitmap.createBitmap(imageViewSignature.getWidth(), imageViewSignature.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        imageViewSignature.setImageBitmap(bitmap);

        // Fills the pad with white so the saved PNG has a white background instead of transparent
        // pixels.
        canvas.drawColor(Color.WHITE);
        imageViewSignature.setOnTouchListener(touchDraw);

        mEditSpinner.setText("");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Waiting for focus ensures the view has been measured, which clearCanvas needs.
        if (!loadedSignature)
        {
            if (signature != null && !signature.equalsIgnoreCase(""))
            {
                byte[] decodedString = Base64.decode(signature, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                imageViewSignature.setImageBitmap(bitmap);
            }
            else
            {
                clearCanvas();
                // The blank pad keeps the name that was passed in.
                mEditSpinner.setText(signaturePersonName);
            }
            loadedSignature = true;
        }
    }
}
