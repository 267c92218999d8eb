/*
 * ArrayAdapter that shows the route's finished machines in the cell_rute layout. For each row it
 * binds, it looks up the machine master through MainActivity's static data source to add the
 * location. Every row sets both labels, so recycled views keep no stale text.
 */
package com.syrotix.bridenix;

import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrotix.model.MaquinaEnProgreso;
import com.syrotix.model.MaquinaMaestro;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of the finished machines of the route: the machine, where it stands and when it was
 * finished. The list itself opens a machine's detail.
 */
public class Cell_Machine_Ended extends ArrayAdapter<MaquinaEnProgreso> {
    private final Context context;
    private final ArrayList<MaquinaEnProgreso> values;

    public Cell_Machine_Ended(Context context, FragmentManager fragmentManager, CurrentRuteFragmentListener listener,
                              ArrayList<MaquinaEnProgreso> values, long idUsuario) {
        super(context, R.layout.cell_rute, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cell_rute, parent, false);
        }
        MaquinaEnProgreso maquina = values.get(position);
        // Returns null when the machine is not in the master; the row then shows only the id.
        MaquinaMaestro maestro = MainActivity.maestroMaquinasDataSource.getMaquina(maquina.getIdMaquina());
        // Example: id 1234 with location "Hall" gives "1234 - Hall"; with no master or no location
        // it gives "1234".
        String ubicacion = maestro == null || maestro.getLocation() == null ? "" : " - " + maestro.getLocation();
        ((TextView) view.findViewById(R.id.labelNombre)).setText(maquina.getIdMaquina() + ubicacion);
        ((TextView) view.findViewById(R.id.labelStockDeseado)).setText(maquina.getFechaFin() == null ? ""
                : "Finalizada " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(maquina.getFechaFin()));
        return view;
    }
}
