/*
 * Feeds a RecyclerView with notice cards for one object, whose id goes to every dialog and
 * broadcast. Binding fills in the author, the last editor, the validity times and the content,
 * then wires two clicks. The remove icon opens a yes/no dialog whose yes answer broadcasts the
 * notice as XML. Tapping the card opens a NoticeDialog. The notices are copied at construction, so
 * the cards show that snapshot.
 */
package pl.norvevia.next.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.NoticeList;
import pl.norvevia.next.Dialog.NoticeDialog;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;
import pl.norvevia.next.mservice.ConstBroadcastType.ObjectConst;

public class NoticeListCardViewAdapter extends RecyclerView.Adapter<NoticeListCardViewAdapter.NoticeHolder> {
    /**
     * Snapshot of the notices; the positions captured by the click handlers index into this list.
     */
    private ArrayList<NoticeList.NoticeData> Notices;

    private LayoutInflater mInflater;
    private Context mContext;
    private String IdObject;
    /**
     * Passed on to each NoticeDialog opened from a card.
     */
    private final FragmentManager fragmentManager;

    public static class NoticeHolder extends RecyclerView.ViewHolder{
        private TextView textViewAuthor;
        private TextView textViewEditedBy;
        private TextView textViewNoticeTime;
        private ImageView ibRemoveNotice;
        private TextView textViewNoticeContent;
        private LinearLayout linearLayoutNotice;

        public NoticeHolder(View v) {
            super(v);
            textViewAuthor = (TextView) v.findViewById(R.id.textViewAuthor);
            textViewEditedBy = (TextView) v.findViewById(R.id.textViewEditedBy);
            textViewNoticeTime = (TextView) v.findViewById(R.id.textViewNoticeTime);
            textViewNoticeContent = (TextView) v.findViewById(R.id.textViewNoticeContent);
            ibRemoveNotice = (ImageView) v.findViewById(R.id.imageButtonRemoveNotice);
            linearLayoutNotice = (LinearLayout) v.findViewById(R.id.linearLayoutNotice);
        }
    }

    @Override
    public NoticeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notice_cardview_item, viewGroup, false);
        return new NoticeHolder(view);
    }

    @Override
    public void onBindViewHolder(final NoticeHolder holder, final int position) {
        // Final so the card's click listener can capture this notice for its dialog.
        final NoticeList.NoticeData Notice = Notices.get(position);

        holder.textViewAuthor.setText(Notice.Author);
        holder.textViewEditedBy.setText(Notice.LastEditedBy);

        // The begin time is always shown, converted from UTC to local text.
        String noticeTimeText = TimeFunctions.UTCTimeToLocalString(Notice.BeginValidTime);
        // Only a notice with TimeValid set gets its end time, on a second line.
        if(Notice.TimeValid)
            noticeTimeText += "\n" + TimeFunctions.UTCTimeToLocalString(Notice.EndValidTime);

        holder.textViewNoticeTime.setText(noticeTimeText);

        holder.ibRemoveNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new confirmation dialog without a title bar is built on each tap of the remove
                // icon.
                AlertDialog OkCancelDialog = new AlertDialog.Builder(mContext).create();
                OkCancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                OkCancelDialog.setMessage(mContext.getResources().getString(R.string.question_remove_notice));

                OkCancelDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming only sends the broadcast; the list here is not changed, so
                        // the card stays until the adapter is rebuilt.
                        BroadcastMessage(position);
                    }
                });

                // The no button has an empty handler, so answering no just closes the dialog.
                OkCancelDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                if(!OkCancelDialog.isShowing()) {
                    OkCancelDialog.show();
                }
            }
        });

        holder.textViewNoticeContent.setText(Notice.Description);

        holder.linearLayoutNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the fragment manager, context, this notice and the object id to the
                // dialog.
                NoticeDialog dialog = new NoticeDialog(fragmentManager, mContext, Notice, IdObject);
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return Notices.size();
    }

    public NoticeListCardViewAdapter(FragmentManager fragmentManager, Context context, ArrayList<NoticeList.NoticeData> results, String idObject){
        IdObject = idObject;
        Notices = new ArrayList<NoticeList.NoticeData>(results);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.fragmentManager = fragmentManager;
    }

    private void BroadcastMessage(final int index){
        // The intent carries the EDIT_NOTICE type and the notice serialized by ToXML with the
        // object id and true. Sending it with the app's BROADCAST permission limits delivery to
        // receivers that hold that permission.
        Intent updateIntent = new Intent("pl.norvevia.next.ObjectList.ObjectMenu");
        updateIntent.putExtra("FromServiceInt", ObjectConst.EDIT_NOTICE);
        updateIntent.putExtra("XML", Notices.get(index).ToXML(IdObject, true));
        mContext.sendBroadcast(updateIntent, Manifest.permission.BROADCAST);
    }
}
