package pl.norvevia.next.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.DocumentClass.DocEvent;
import pl.norvevia.next.mservice.R;

/**
 *
 * Adapter służący do wyświetlania historii dokumentu. Wyświetla tabelkę,
 * która na osi X zawiera kolejne zdarzenia, a na osi Y trzy pod-kategorie:
 * data i czas zdarzenia, opis zdarzenia oraz osoba, która to zdarzenie wywołała.
 *
 */
public class DocumentHistoryAdapter extends BaseAdapter {

    private ArrayList<DocEvent> items;
    private LayoutInflater mInflater;
    private Context mContext;

    public DocumentHistoryAdapter(Context context, ArrayList<DocEvent> events) {
        super();

        // The list is copied, so later changes to the caller's list do not change the rows. An
        // empty list gives zero rows.
        items = new ArrayList<>(events);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DocEvent getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the item id.
        return i;
    }

    /* Odpowiada za wyświetlanie historii dokumentu */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the ViewHolder in the tag, so all three texts are set on every
        // call. In the converted time every space is replaced with a line break. This puts date
        // and time on separate lines of the narrow time cell.
        ViewHolder holder;
        if (convertView == null) {
            // Jeśli wiersz jest jeszcze nie załadowany, to wczytaj go
            convertView = mInflater.inflate(R.layout.document_documenthistory_item, null);

            // Przypisz zmiennym odpowiednie widoki dla danego wiersza
            holder = new ViewHolder();
            holder.txtTime = (TextView)convertView.findViewById(R.id.textViewDocumentHistoryTime);
            holder.txtDescription = (TextView)convertView.findViewById(R.id.textViewDocumentHistoryDescription);
            holder.txtAuthor = (TextView)convertView.findViewById(R.id.textViewDocumentHistoryAuthor);

            // Zapisz widoki we wierszu
            convertView.setTag(holder);
        } else {
            // Jeśli wiersz załadowany był już wcześniej, to pobierz widoki z wiersza
            holder = (ViewHolder)convertView.getTag();
        }

        // Prześlij do widoków informacje pobrane przez serwer dotyczące konkretnego momentu z historii dokumentu
        //    Czas wystąpienia zdarzenia
        holder.txtTime.setText(TimeFunctions.convertTime(items.get(position).Time).replace(' ','\n'));
        //    Opis zdarzenia
        holder.txtDescription.setText(items.get(position).Operation);
        //    Osoba, która to zdarzenie wywołała
        holder.txtAuthor.setText(items.get(position).Owner);

        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row, not on every bind.
     */
    private class ViewHolder {
        private TextView txtTime;
        private TextView txtDescription;
        private TextView txtAuthor;
    }
}
