/*
 * Shows document headers as cards in a RecyclerView and turns taps on them into broadcasts.
 * onBindViewHolder fills each card from the adapter's own copy of the headers: the name, a
 * localized type label, the status text, the estimated date, and a red background once the
 * realization time has passed. A tap on the card broadcasts the row position for selection. The
 * delete icon is shown only when removal is allowed; it first asks for confirmation and then
 * broadcasts the document id. Both broadcasts use the same action and reach only receivers holding
 * the app's broadcast permission.
 */
package pl.norvevia.next.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Communication.CommunicationData;
import pl.norvevia.next.DocumentClass.DocumentHeaderData;
import pl.norvevia.next.mservice.Manifest;
import pl.norvevia.next.mservice.R;
import pl.norvevia.next.mservice.ConstBroadcastType.DocumentConst;

/**
 *
 * Adapter, który wyświetlana listę dokumentów z historii w postaci kart.
 * Wyświetlane jest m.in. status dokumentu, jego data, nazwa oraz
 * ikona usuwania (zależnie czy pracownik ma taką możliwość).
 *
 */
public class DocumentListCardViewAdapter extends RecyclerView.Adapter<DocumentListCardViewAdapter.DocumentHolder> {

    /**
     * Copy of the list passed in, read by position during binding and in both broadcasts.
     */
    private ArrayList<DocumentHeaderData> documents;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Fixed for the adapter's lifetime; it decides for every card whether the delete icon is shown
     * and active.
     */
    private boolean mCanRemoveDocument;

    public DocumentListCardViewAdapter(Context context, ArrayList<DocumentHeaderData> docs, boolean CanRemoveDocument) {
        super();

        documents = new ArrayList<>(docs);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCanRemoveDocument = CanRemoveDocument;
    }

    @Override
    public DocumentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the parent's context with attachToRoot false, because RecyclerView
        // attaches the card itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_cardview_item, parent, false);
        return new DocumentHolder(v);
    }

    /* Odpowiada za wyświetlanie danych dokumentu w widoku
    kart (CardView) oraz wstawianie w nim ikony usuwania oraz
    wysyłanie wiadomości broadcastowej o czynności na tej karcie. */
    @Override
    public void onBindViewHolder(DocumentHolder holder, final int position) {
        /* Prześlij do widoków informacje pobrane przez serwer dotyczące konkretnego dokumentu */
        final DocumentHeaderData hd = documents.get(position);

        //    Nazwa dokumentu
        holder.txtDocumentName.setText(hd.DocumentName);
        //    Rodzaj dokumentu
        String DocumentType="";
        // A type that matches none of the cases leaves the label as an empty string.
        switch(hd.DocumentType) {
            case Consts.DocumentType.Service:
                DocumentType = mContext.getResources().getString(R.string.doc_type_1);
                break;
            case Consts.DocumentType.Maintenance:
                DocumentType = mContext.getResources().getString(R.string.doc_type_2);
                break;
            case Consts.DocumentType.Installation:
                DocumentType = mContext.getResources().getString(R.string.doc_type_4);
                break;
            case Consts.DocumentType.Modernization:
                DocumentType = mContext.getResources().getString(R.string.doc_type_8);
                break;
            case Consts.DocumentType.Unistallation:
                DocumentType = mContext.getResources().getString(R.string.doc_type_16);
                break;
        }
        holder.txtDocumentType.setText(DocumentType);
        //    Status dokumentu
        holder.txtDocumentStatus.setText(CommunicationData.appContext.getResources().getStringArray(R.array.document_status_array)[hd.DocumentStatus]);
        //    Data wykonania dokumentu
        DateFormat f = DateFormat.getDateInstance();
        Calendar c = Calendar.getInstance();
        // The header stores seconds while Calendar takes milliseconds, so 90 becomes 90000. The l
        // suffix makes the product a long, so large timestamps do not overflow int.
        c.setTimeInMillis(hd.EstimatedDateOfRealization*1000l);
        holder.txtDocumentDate.setText(f.format(c.getTime()));
        //    Ikona usuwania
        if (mCanRemoveDocument) {
            holder.ibRemoveDocument.setVisibility(View.VISIBLE);
            holder.ibRemoveDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pokaż AlertDialog zadający pytanie
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    // Removes the title bar; this feature has to be requested before the dialog is
                    // shown.
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setMessage(mContext.getResources().getString(R.string.question_remove_document));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the position captured when this card was bound, so the document
                            // id comes from that row of the copy.
                            BroadcastMessage(position);
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}
                    });
                    // Each tap builds a new dialog, which is not yet showing, so show is called.
                    if (!alertDialog.isShowing())
                        alertDialog.show();
                }
            });
        } else {
            holder.ibRemoveDocument.setVisibility(View.GONE);
            // Replaces any removal listener left from an earlier bind, since RecyclerView reuses
            // holders between rows.
            holder.ibRemoveDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });
        }

        //    Czy czas dokumentu został przekroczony czy nie (czerwone tło)
        if (hd.TimeRealization > 0 && hd.TimeRealization < TimeFunctions.getTimestampNow()) {
            // Both branches set the background and the label, so a recycled card does not keep the
            // red state of another row. A time of zero or less never counts as exceeded.
            holder.llDocument.setBackgroundResource(R.color.app_red);
            holder.txtExceededTime.setVisibility(View.VISIBLE);
        } else {
            holder.llDocument.setBackgroundResource(R.color.documentItem);
            holder.txtExceededTime.setVisibility(View.GONE);
        }

        // Przypisz akcję kliknięcia karty dokumentu (szczegóły dokumentu)
        holder.llDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection sends the row position, while removal sends the document id.
                BroadcastMessage(position,DocumentConst.SELECT_DOCUMENT);
            }
        });
    }

    /* Zwraca ilość dokumentów */
    @Override
    public int getItemCount() {
        // Reports the size of the copy, so later changes to the caller's list do not change the
        // card count.
        return documents.size();
    }

    // Wysyłanie wiadomości broadcastowej o akcji usuwania
    private void BroadcastMessage(int position) {
        // Uses the same action as the selection broadcast; the FromServiceInt extra tells the two
        // apart.
        Intent intent = new Intent("pl.norvevia.next.ObjectList.DocumentMenu");
        intent.putExtra("FromServiceInt", DocumentConst.REMOVING_DOCUMENT);
        intent.putExtra("idDocument", documents.get(position).Id);
        // The permission argument limits delivery to receivers that hold it.
        mContext.sendBroadcast(intent, Manifest.permission.BROADCAST);
    }

    // Wysyłanie wiadomości broadcastowej o akcji zdefiniowanej przez drugi parametr
    private void BroadcastMessage(int position, int fromServiceInt) {
        Intent intent = new Intent("pl.norvevia.next.ObjectList.DocumentMenu");
        intent.putExtra("FromServiceInt", fromServiceInt);
        intent.putExtra("Position", position);
        mContext.sendBroadcast(intent, Manifest.permission.BROADCAST);
    }

    /**
     * Looks up the card's views once when the holder is created, so binding only has to set their
     * content.
     */
    public static class DocumentHolder extends RecyclerView.ViewHolder {

        private TextView txtDocumentName,txtDocumentType,txtDocumentStatus,txtDocumentDate;
        private TextView txtExceededTime;
        private ImageView ibRemoveDocument;
        private LinearLayout llDocument;

        public DocumentHolder(View itemView) {
            super(itemView);
            txtDocumentName = (TextView)itemView.findViewById(R.id.textViewDocumentName);
            txtDocumentType = (TextView)itemView.findViewById(R.id.textViewDocumentType);
            txtDocumentStatus = (TextView)itemView.findViewById(R.id.textViewDocumentStatus);
            txtDocumentDate = (TextView)itemView.findViewById(R.id.textViewDocumentDate);
            // The delete control is held as an ImageView, so only its visibility and click
            // listener are set on it.
            ibRemoveDocument = (ImageView)itemView.findViewById(R.id.imageButtonRemoveDocument);

            llDocument = (LinearLayout)itemView.findViewById(R.id.linearLayoutDocument);
            txtExceededTime = (TextView)itemView.findViewById(R.id.textViewExceededExecutionTime);
        }
    }
}
