/*
 * Shows each Ruta as a row with its name and a count of its machines. Inflated cell_rute rows are
 * reused through a holder kept in the view tag.
 */
package com.syrotix.bridenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrotix.model.Ruta;

import java.util.ArrayList;

public class Cell_Rute_Adapter extends ArrayAdapter<Ruta> {
    private final Context context;
    private final ArrayList<Ruta> values;

    public Cell_Rute_Adapter(Context context,ArrayList<Ruta> values) {
        super(context, R.layout.cell_rute, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderItem viewHolder; 
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cell_rute, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.name = (TextView) view.findViewById(R.id.labelNombre);
            viewHolder.description = (TextView) view.findViewById(R.id.labelStockDeseado);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) view.getTag();
        }

        Ruta ruta = values.get(position);

        if (ruta != null) {
            viewHolder.name.setText(ruta.getNombre());
            // The description is the machine count plus a fixed word, so a route with 4 machines
            // shows "4 máquinas". getMaquinas() must not return null, or this line throws.
            viewHolder.description.setText(ruta.getMaquinas().size() + " máquinas");
        }

        return view;
    }

    static class ViewHolderItem {
        TextView name;
        TextView description;
    }
}
