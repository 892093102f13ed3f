/*
 * Lists account devices, each row showing name, serial number and digital id, with two ways to set
 * the id. The edit button opens a dialog pre-filled with the shown id. On OK it broadcasts the
 * typed text with the row index on the ObjectEditionActivity action. The scan button is shown only
 * while the camera permission is granted, and it starts QRCodeActivity with the same index and
 * action string. Rows are recycled through a ViewHolder, and listeners are set again on every
 * bind, so a reused row acts on its current position.
 */
package pl.norvevia.next.Adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.Communication.AccountDevice;
import pl.norvevia.next.mservice.QRCodeActivity;
import pl.norvevia.next.mservice.R;
import pl.norvevia.next.mservice.ConstBroadcastType.GeneralConst;

public class ObjectDeviceAdapter extends BaseAdapter {
    private ArrayList<AccountDevice> items;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Supplies the layout inflater for the edit dialog's content.
     */
    private Activity mActivity;

    public ObjectDeviceAdapter(Context context, ArrayList<AccountDevice> results, Activity activity){
        // Holds the caller's list itself, so changes to it appear after notifyDataSetChanged.
        items = results;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AccountDevice getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView  = mInflater.inflate(R.layout.object_device_item, null);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.textViewAccountDeviceName);
            holder.txtSerialNumber = (TextView) convertView.findViewById(R.id.textViewAccountDeviceSerialNumber);
            holder.txtDigitalId = (TextView) convertView.findViewById(R.id.textViewAccountDeviceDigitalId);
            holder.ibDigitalIdEdit = (ImageButton) convertView.findViewById(R.id.imageButtonDigitalIdDeviceEdit);
            holder.ibDigitalId = (ImageButton) convertView.findViewById(R.id.imageButtonDigitalIdDevice);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        final AccountDevice device = items.get(position);

        holder.txtName.setText(device.Name);
        holder.txtSerialNumber.setText(device.SerialNumber);
        holder.txtDigitalId.setText(device.DigitalId);

        // QR scanning is only offered when the camera permission is granted
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The permission is checked on every bind, so a permission granted later shows the
            // scan button the next time the row is bound.
            holder.ibDigitalId.setVisibility(View.VISIBLE);
        }
        else{
            holder.ibDigitalId.setVisibility(View.GONE);
        }

        // Final alias of the holder so the click listener can read the row's current digital id
        // text.
        final ViewHolder holder_final = holder;

        holder.ibDigitalIdEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                LayoutInflater inflater = mActivity.getLayoutInflater();
                // Inflated without a parent because the dialog places the view itself through
                // setView.
                View digitalIdEdit = inflater.inflate(R.layout.device_digitalid_edit, null);

                final EditText editTextDigitalId = (EditText) digitalIdEdit.findViewById(R.id.editTextDigitalId);
                // Starts from the text in the row, which equals device.DigitalId as bound above.
                editTextDigitalId.setText(holder_final.txtDigitalId.getText().toString());

                builder.setView(digitalIdEdit);

                builder.setMessage(device.Name)
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(mContext.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                intent.setAction("pl.norvevia.next.ObjectEditionActivity.Action");
                                // QRCODE type plus the typed code and the row index, so a receiver
                                // of this action can tell which device row the code belongs to.
                                intent.putExtra("FromServiceInt", GeneralConst.QRCODE);
                                intent.putExtra("QrCode", editTextDigitalId.getText().toString());
                                intent.putExtra("Index", position);
                                // Sent with the app's BROADCAST permission, so only receivers
                                // holding it get the intent; the dialog is then closed.
                                mContext.sendBroadcast(intent, pl.norvevia.next.mservice.Manifest.permission.BROADCAST);
                                dialog.cancel();
                            }
                        });

                builder.create().show();
            }
        });

        holder.ibDigitalId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row index and the same action string the manual edit broadcasts on,
                // so both paths carry the same pair of values.
                Intent intent = new Intent(mContext, QRCodeActivity.class);
                intent.putExtra("Index", position);
                intent.putExtra("Action", "pl.norvevia.next.ObjectEditionActivity.Action");
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }


    /**
     * Cached child views of one row, stored as the row's tag and reused when the row is recycled.
     */
    private class ViewHolder{
        private TextView txtName;
        private TextView txtSerialNumber;
        private TextView txtDigitalId;
        private ImageButton ibDigitalId;
        private ImageButton ibDigitalIdEdit;
    }
}
