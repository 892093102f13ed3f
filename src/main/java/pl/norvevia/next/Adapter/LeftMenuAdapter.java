/*
 * Backs the left navigation menu, turning each MenuLeftItem into a row with its name, an icon and
 * a background colour. Rows are recycled with a ViewHolder held in the view's tag. All three
 * values are set again on every bind, so a reused row never keeps another item's look.
 */
package pl.norvevia.next.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.KronosData.MenuLeftItem;
import pl.norvevia.next.mservice.R;

public class LeftMenuAdapter extends BaseAdapter {
    private ArrayList<MenuLeftItem> items;

    private LayoutInflater mInflater;
    private Context mContext;

    public LeftMenuAdapter(Context context, ArrayList<MenuLeftItem> results){
        // Holds the caller's list itself rather than a copy, so additions or removals there show
        // once notifyDataSetChanged is called.
        items = results;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuLeftItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row runs the lookups; a recycled one returns its holder through
        // getTag.
        if(convertView==null){
            convertView  = mInflater.inflate(R.layout.list_item, null);

            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.textViewItemName);
            holder.image= (ImageView) convertView.findViewById(R.id.imageViewLeftMenuIcon);
            holder.frameLayoutLeftMenu = (FrameLayout) convertView.findViewById(R.id.frameLayoutLeftMenu);
            convertView.setTag(holder);

        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtName.setText(items.get(position).Name);
        // Image is used as a drawable resource id and resolved through the context's resources on
        // every bind.
        holder.image.setImageDrawable(mContext.getResources().getDrawable(items.get(position).Image));
        // ColorItem goes straight to setBackgroundColor, so it must already be a packed ARGB color
        // value, not a color resource id.
        holder.frameLayoutLeftMenu.setBackgroundColor(items.get(position).ColorItem);

        return convertView;
    }

    private class ViewHolder{
        private ImageView image;
        private TextView txtName;
        private FrameLayout frameLayoutLeftMenu;
    }
}
