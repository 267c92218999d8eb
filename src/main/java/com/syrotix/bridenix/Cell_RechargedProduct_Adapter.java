/*
 * Lists Movimiento rows, each showing the product name, the quantity narrowed to an int, and the
 * product id, and filters them in place by text. The constructor keeps a private snapshot of the
 * starting rows. filter rebuilds the shown list from that snapshot and then notifies the list, so
 * getView redraws from the new contents.
 */
package com.syrotix.bridenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrotix.model.Movimiento;

import java.util.ArrayList;
import java.util.Locale;

public class Cell_RechargedProduct_Adapter extends ArrayAdapter<Movimiento> {
    private final Context context;
    /**
     * This is the caller's own list, also handed to the superclass. filter clears and refills this
     * same object, so the caller's list changes too.
     */
    private final ArrayList<Movimiento> values;
    /**
     * Snapshot of the rows at construction, used as the source for every filter call. Rows added
     * to the caller's list later are dropped on the next filter call.
     */
    private ArrayList<Movimiento> arraylist = new ArrayList<Movimiento>();

    public Cell_RechargedProduct_Adapter(Context context,ArrayList<Movimiento> values) {
        super(context, R.layout.cell_rute, values);
        this.context = context;
        this.values = values;
        this.arraylist.addAll(values);


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolderItem viewHolder; // view lookup cache stored in tag
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row layout is inflated only when there is no recycled row. Recycled rows reuse
            // the holder stored in their tag, so the findViewById lookups run once per row view.
            view = inflater.inflate(R.layout.cell_producto_recargado, parent, false);
            // set up the ViewHolder
            viewHolder = new ViewHolderItem();
            viewHolder.name = (TextView) view.findViewById(R.id.labelNombre);
            viewHolder.description = (TextView) view.findViewById(R.id.labelStockDeseado);
            viewHolder.productID = (TextView)view.findViewById(R.id.labelID);

            // store the holder with the view.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) view.getTag();
        }

        // object item based on the position
        Movimiento movimiento = values.get(position);
        // assign values if the object is not null
        if (movimiento != null) {
            // units still needed for the product, as computed by RequiredProductsFragment
            int stockDeseado = (int) movimiento.getCantidad();
            viewHolder.name.setText(movimiento.getNombreProducto());
            viewHolder.description.setText(String.valueOf(stockDeseado));
            viewHolder.productID.setText(String.valueOf(movimiento.getIdProducto()));
        }

        return view;
    }

    public void filter(String charText) {

        // Matching ignores case using the default locale, and an empty query restores the whole
        // snapshot. Example: "12" keeps a row whose id is 112 or whose name contains "12". A null
        // query or a row with a null name throws.
        charText = charText.toLowerCase(Locale.getDefault());
        values.clear();
        if (charText.length() == 0) {
            values.addAll(arraylist);
        } else {
            for (Movimiento movimiento : arraylist) {
                if (movimiento.getNombreProducto().toLowerCase(Locale.getDefault()).contains(charText) || String.valueOf(movimiento.getIdProducto()).toLowerCase(Locale.getDefault()).contains(charText)) {
                    values.add(movimiento);
                }
            }
        }
        notifyDataSetChanged();
    }

    static class ViewHolderItem {
        TextView name;
        TextView description;
        TextView productID;
    }
}
