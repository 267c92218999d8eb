/*
 * ArrayAdapter that shows each parsed audit file of the given list as one row of the cell_rute
 * layout. It only displays data and sets no click action on its rows.
 */
package com.syrotix.bridenix;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrotix.bluetooth.FicherosDAT;

import java.util.ArrayList;

/**
 * Rows of the audit files whose machine id is not valid: the machine's date and time, its type
 * and version, and the id it gave.
 */
public class Cell_LecturaSinID_Listado extends ArrayAdapter<FicherosDAT.DatosFichero> {
    private final Activity context;
    private final ArrayList<FicherosDAT.DatosFichero> values;

    public Cell_LecturaSinID_Listado(Activity context, ArrayList<FicherosDAT.DatosFichero> values, FragmentManager fragmentManager, int segmento) {
        super(context, R.layout.cell_rute, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means there is no recycled row to reuse. Otherwise the old row is
        // refilled, so both labels are set on every call.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cell_rute, parent, false);
        }
        // values is the same list given to super, so position indexes it directly.
        FicherosDAT.DatosFichero df = values.get(position);
        ((TextView) view.findViewById(R.id.labelNombre)).setText(df.FechaMaquina + " " + df.HoraMaquina
                + " - " + df.TipoMaquina + " v" + df.VersionMaquina);
        ((TextView) view.findViewById(R.id.labelStockDeseado)).setText("ID: " + df.IdMaquina);
        return view;
    }
}
