/*
 * Lists stored Config entries in a ListView. Each row shows the entry's name and, when present, an
 * agency logo stored as Base64 text. The constructor copies the given list, so later changes to
 * the caller's list do not reach this adapter. Tapping a row's options icon broadcasts an Edit
 * intent carrying EditDialog.SHOW and the row position.
 */
package pl.norvevia.next.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.Database.Config;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;
import pl.norvevia.next.Dialog.EditDialog;

public class SettingAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Each instance keeps the copy made by its own constructor.
     */
    private ArrayList<Config> configs;

    public SettingAdapter(Context context, ArrayList<Config> results) {
        configs = new ArrayList<>(results);
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public int getCount() {
        return configs.size();
    }

    public Config getItem(int position) {
        return configs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's views in the row's tag so that recycled rows skip the view lookups.
     */
    private class ViewHolder {
        private LinearLayout background;
        private TextView txtName;
        private ImageView ivOptions;
        private ImageView ivLogoAgency;
    }

    private void BroadcastMessage(int position) {
        Intent intent = new Intent("pl.norvevia.next.mservice.Edit");
        intent.putExtra("FromEditInt", EditDialog.SHOW);
        intent.putExtra("position", position);
        mContext.sendBroadcast(intent, Manifest.permission.BROADCAST);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // the recycled view's tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.setting_item, null);
            holder = new ViewHolder();
            holder.background = (LinearLayout) convertView.findViewById(R.id.linearLayoutObjectItem);
            holder.txtName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.ivOptions = (ImageView) convertView.findViewById(R.id.imageViewOptions);
            holder.ivLogoAgency = (ImageView) convertView.findViewById(R.id.imageViewLogoAgency);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtName.setText(configs.get(position).name);
        try{
            // Every row shares the one file at LogoAgencyPath. It is deleted first, then rewritten
            // with this row's decoded logo and read back at once, so each row's drawable comes
            // from its own write before the next row overwrites the file.
            File file = new File(CommunicationData.LogoAgencyPath);
            if(file.exists())
                file.delete();
            if(configs.get(position).logoAgency.equals(""))
                holder.ivLogoAgency.setVisibility(View.GONE);
            else{
                holder.ivLogoAgency.setVisibility(View.VISIBLE);
                // Use a FileOutputStream to write to the file, closed whatever happens inside
                try (FileOutputStream fos = new FileOutputStream(file.getPath())) {
                    // Decode back the Photo
                    byte[] decode = Base64.decode(configs.get(position).logoAgency.getBytes(), Base64.DEFAULT);
                    // Save it to the file.
                    fos.write(decode);
                }

                Drawable d = Drawable.createFromPath(CommunicationData.LogoAgencyPath);
                holder.ivLogoAgency.setImageDrawable(d);
            }
        }
        catch (Exception e){
            // Any failure while deleting the file, decoding the logo, writing it or loading it
            // hides the logo instead of breaking the row.
            holder.ivLogoAgency.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // A new listener is set on each bind so the broadcast carries this row's current position.
        holder.ivOptions.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                BroadcastMessage(position);
            }
        });

        return convertView;
    }
}
