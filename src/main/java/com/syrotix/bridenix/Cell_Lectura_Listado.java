/*
 * ArrayAdapter over a machine's LecturaMaquina list. Each row shows the reading's time and file
 * name, plus a label for the state of its bag code. A click replaces the main frame with a
 * ScannerFragment, told which reading the bag belongs to, that the scan is of type "monedas", and
 * which segment it came from.
 */
package com.syrotix.bridenix;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrotix.model.LecturaMaquina;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of a machine's unsent audit readings with the state of their coin bag; tapping one opens
 * the scanner for its bag.
 */
public class Cell_Lectura_Listado extends ArrayAdapter<LecturaMaquina> {
    private final Activity context;
    private final ArrayList<LecturaMaquina> values;
    private final FragmentManager fragmentManager;
    private final int segmento;
    private long idMaquinaEnProgreso;

    public Cell_Lectura_Listado(Activity context, ArrayList<LecturaMaquina> values, FragmentManager fragmentManager, int segmento) {
        super(context, R.layout.cell_rute, values);
        this.context = context;
        this.values = values;
        this.fragmentManager = fragmentManager;
        this.segmento = segmento;
    }

    public void setIdMaquinaEnProgreso(long idMaquinaEnProgreso) {
        this.idMaquinaEnProgreso = idMaquinaEnProgreso;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Rows are recycled, so every label and the click listener are set again for the
            // current position.
            view = LayoutInflater.from(context).inflate(R.layout.cell_rute, parent, false);
        }
        final LecturaMaquina lectura = values.get(position);
        // getFechaLectura holds epoch milliseconds as text, which Long.valueOf parses; a
        // non-numeric value throws here. In UTC, "86400000" becomes "02/01/1970 00:00"; the device
        // time zone shifts this.
        String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(Long.valueOf(lectura.getFechaLectura())));
        ((TextView) view.findViewById(R.id.labelNombre)).setText(fecha + " - " + lectura.getNombreFichero());
        // "" means the bag was not read yet, " " that the machine had no bag.
        String bolsa = lectura.getCodigoBolsa();
        ((TextView) view.findViewById(R.id.labelStockDeseado)).setText(
                bolsa == null || bolsa.equals("") ? "Bolsa sin leer" : bolsa.equals(" ") ? "Sin bolsa" : "Bolsa " + bolsa);
        // A new listener on each call makes a recycled view open the reading now shown, not the
        // one it held before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScannerFragment f = new ScannerFragment();
                Bundle args = new Bundle();
                args.putLong("idLectura", lectura.getId());
                args.putString("tipo", "monedas");
                // segmento is passed along unchanged from the constructor.
                args.putInt("segmento", segmento);
                f.setArguments(args);
                // addToBackStack lets back return to this list; commit only schedules the
                // transaction.
                fragmentManager.beginTransaction().replace(R.id.frame_container, f).addToBackStack("tag").commit();
            }
        });
        return view;
    }
}
