package pl.norvevia.next.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.Communication.CommonFunctions;
import pl.norvevia.next.DocumentClass.AddCost;
import pl.norvevia.next.mservice.R;

/**
 *
 * Implementuje adapter mający wyświetlać informacje o wszystkich kosztach dodatkowych
 * w dokumencie. Wyświetla nazwę kosztu oraz jego cenę netto.
 *
 */
public class DocumentAddCostAdapter extends BaseAdapter {

    private ArrayList<AddCost> items;
    private LayoutInflater mInflater;
    private Context mContext;

    public DocumentAddCostAdapter(Context context, ArrayList<AddCost> adds) {
        super();

        // The list is copied, so later changes to the caller's list do not change the rows. An
        // empty list gives zero rows.
        items = new ArrayList<>(adds);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AddCost getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the item id.
        return i;
    }

    /* Odpowiada za wyświetlanie danych kosztów dodatkowych w dokumencie */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A view and ViewHolder are created only when convertView is null;
        // otherwise the holder stored in the tag is reused. Because of this, every field must be
        // set on each call, or a row keeps the text of the row shown there before.
        ViewHolder holder;
        if (convertView == null) {
            // Jeśli wiersz jest jeszcze nie załadowany, to wczytaj go
            convertView = mInflater.inflate(R.layout.document_addcost_item, null);

            // Przypisz zmiennym odpowiednie widoki dla danego wiersza
            holder = new ViewHolder();
            holder.txtName = (TextView)convertView.findViewById(R.id.textViewAddCostName);
            holder.txtNetPrice = (TextView)convertView.findViewById(R.id.textViewAddCostNetPrice);

            // Zapisz widoki we wierszu
            convertView.setTag(holder);
        } else {
            // Jeśli wiersz załadowany był już wcześniej, to pobierz widoki z wiersza
            holder = (ViewHolder)convertView.getTag();
        }

        // Prześlij do widoków informacje pobrane przez serwer dotyczące konkretnego kosztu dodatkowego
        //    Nazwa kosztu dodatkowego
        holder.txtName.setText(items.get(position).Description);
        //    Cena netto w jego walucie
        holder.txtNetPrice.setText(CommonFunctions.DoubleToStr(items.get(position).NetValue)+" "+items.get(position).Currency);

        return convertView;
    }

    /**
     * Holds the row's TextViews so findViewById runs once per inflated row, not on every bind.
     */
    private class ViewHolder {
        private TextView txtName;
        private TextView txtNetPrice;
    }
}
