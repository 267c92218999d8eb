/*
 * Fragment driven by its arguments: idMaquina selects the machine and its selections,
 * idMaquinaEnProgreso goes to the row adapter, and segmento is kept for the back button. It reads
 * through MainActivity's static data sources and sets the action bar title and subtitle.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.syrotix.model.Maquina;

/**
 * Detail of one machine: its selections with product and prices. Back returns to the current
 * route on the tab it was opened from.
 */
public class ListadoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_lecturas_maquina, container, false);
        // Bundle getters return 0 for absent keys. getArguments itself must have been set by the
        // code that created the fragment.
        long idMaquina = getArguments().getLong("idMaquina");
        final int segmento = getArguments().getInt("segmento");

        Maquina maquina = MainActivity.maquinasDataSource.getMaquina(idMaquina);
        // When no machine has that id, the title is left unchanged and the selections list still
        // loads.
        if (maquina != null) {
            getActivity().setTitle(maquina.getId() + " - " + maquina.getTipo());
        }
        getActivity().getActionBar().setSubtitle("Detalle de la máquina");

        ListView list = (ListView) rootView.findViewById(R.id.listview);
        Cell_Product_Listado adapter = new Cell_Product_Listado(getActivity(),
                MainActivity.seleccionesMaquinaDataSource.getSeleccionesMaquina(idMaquina, getActivity()));
        adapter.setIdMaquinaEnProgreso(getArguments().getLong("idMaquinaEnProgreso"));
        list.setAdapter(adapter);

        ImageButton botonVolver = (ImageButton) rootView.findViewById(R.id.botonVolver);
        botonVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).segmentedActivated = segmento;
                // A new route fragment is pushed rather than the back stack popped, so each visit
                // to a detail and back adds entries.
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, new CurrentRuteFragment()).addToBackStack("tag").commit();
            }
        });
        return rootView;
    }
}
