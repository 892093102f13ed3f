/*
 * Scans a QR code with the camera and hands its text back. The camera runs only between onResume
 * and onPause. On the first decoded result the activity stops the camera and finishes. If no
 * "Action" extra was given, the text is returned as the activity result. Otherwise it is broadcast
 * under that action with the QRCODE type and the caller's "Index".
 */
package pl.norvevia.next.mservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import pl.norvevia.next.mservice.ConstBroadcastType.GeneralConst;

public class QRCodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    private String action;
    private int index;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        action = getIntent().getStringExtra("Action");
        // Defaults to -1 when absent and is only echoed back in the broadcast.
        index = getIntent().getIntExtra("Index", -1);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mScannerView != null)
            mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // The camera is stopped before finishing, so no further frames are decoded after the first
        // result.
        mScannerView.stopCameraPreview();
        mScannerView.stopCamera();
        Intent data = new Intent();
        data.putExtra("QrCode", rawResult.getText());
        if(action==null)
            setResult(RESULT_OK, data);
        else
        {
            data.setAction(action);
            data.putExtra("FromServiceInt", GeneralConst.QRCODE);
            data.putExtra("Index", index);
            // Only receivers holding this permission get the code, so the caller must register
            // under the passed action with it.
            sendBroadcast(data, Manifest.permission.BROADCAST);
        }
        finish();
    }
}
