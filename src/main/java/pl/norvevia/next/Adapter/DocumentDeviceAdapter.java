package pl.norvevia.next.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.Common.CommonFunction;
import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Communication.CommonFunctions;
import pl.norvevia.next.DocumentClass.Device;
import pl.norvevia.next.mservice.R;

/**
 * Implementuje adapter do wyświetlania wszystkich materiałów, które
 * obecnie są przypisane do dokumentu.
 *
 */
public class DocumentDeviceAdapter extends BaseAdapter {

    private ArrayList<Device> items;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Reference currency. Materials sold in any other currency are shown in red.
     */
    private String CCurrency;

    public DocumentDeviceAdapter(Context context, ArrayList<Device> devs, String currency) {
        super();

        // The list is copied, so later changes to the caller's list do not change the rows. An
        // empty list gives zero rows.
        items = new ArrayList<>(devs);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        CCurrency = currency;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Device getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /* Wyświetlanie materiałów,  kolor, grafika */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the ViewHolder in the tag. Text and colour are set on every
        // call, so a reused row does not keep values from the row shown there before.
        ViewHolder holder;
        if (convertView == null) {
            // Jeśli wiersz jest jeszcze nie załadowany, to wczytaj go
            convertView = mInflater.inflate(R.layout.document_device_item, null);

            // Przypisz zmiennym odpowiednie widoki dla danego wiersza
            holder = new ViewHolder();
            holder.txtName = (TextView)convertView.findViewById(R.id.textViewMaterialName);
            holder.txtSerialNumber = (TextView)convertView.findViewById(R.id.textViewMaterialSerialNumber);
            holder.txtPrice = (TextView)convertView.findViewById(R.id.textViewMaterialPrice);
            holder.txtSubOperation = (TextView)convertView.findViewById(R.id.textViewMaterialSubOperation);
            holder.ivDeviceStatus = (ImageView)convertView.findViewById(R.id.imageViewDeviceStatus);

            // Zapisz widoki we wierszu
            convertView.setTag(holder);
        } else {
            // Jeśli wiersz załadowany był już wcześniej, to pobierz widoki z wiersza
            holder = (ViewHolder)convertView.getTag();
        }

        // Prześlij do widoków informacje pobrane przez serwer dotyczące konkretnego materiału w dokumencie
        //    Nazwa materiału
        holder.txtName.setText(items.get(position).Name);
        //    Numer seryjny
        holder.txtSerialNumber.setText(items.get(position).SerialNumber);
        //    Cena sprzedaży materiału w danej walucie
        holder.txtPrice.setText(CommonFunctions.DoubleToStr(items.get(position).SaleValue)+" "+items.get(position).SaleCurrency);
        //    Rodzaj czynności na urządzeniu
        holder.txtSubOperation.setText(CommonFunction.ServiceAddOperationToStr(items.get(position).SubOperation));

        // Zależnie od waluty tekst zmienia kolor z białego na czerwony
        int color= Color.WHITE;
        // Currencies are compared without regard to case, so "eur" and "EUR" match and stay white.
        // SaleCurrency must not be null, or this call throws.
        if (!items.get(position).SaleCurrency.equalsIgnoreCase(CCurrency))
            color = mContext.getResources().getColor(R.color.app_red);
        // All four texts get the same colour. It starts as white on every call, so a recycled row
        // that was red is reset.
        holder.txtName.setTextColor(color);
        holder.txtSerialNumber.setTextColor(color);
        holder.txtPrice.setTextColor(color);
        holder.txtSubOperation.setTextColor(color);

        // Zależnie od rodzaju czynności na urządzeniu, umieść plus lub minus
        switch(items.get(position).Operation) {
            // Operation 1 shows the plus icon and 2 shows the minus icon.
            case Consts.ServiceOperation.Add:
                holder.ivDeviceStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.plus));
                break;
            case Consts.ServiceOperation.Delete:
                holder.ivDeviceStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.minus));
                break;
        }

        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row, not on every bind.
     */
    private class ViewHolder {
        private TextView txtName;
        private TextView txtSerialNumber;
        private TextView txtPrice;
        private TextView txtSubOperation;
        private ImageView ivDeviceStatus;
    }
}
