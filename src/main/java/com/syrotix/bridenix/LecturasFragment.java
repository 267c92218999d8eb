/*
 * Lists the unsent readings of one machine for the reader id kept in the activity's preferences,
 * using a Cell_Lectura_Listado adapter and the machine's id and type as the activity title. The
 * arguments idMaquina, segmento and idMaquinaEnProgreso come from the bundle. segmento is passed
 * to the adapter and written to MainActivity.segmentedActivated when leaving. The back button
 * marks the machine as finished only when every listed reading has a bag code, then shows
 * CurrentRuteFragment.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.syrotix.DAO.LecturasMaquinaDataSource;
import com.syrotix.DAO.MaquinasDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.Maquina;

import java.util.ArrayList;

public class LecturasFragment extends Fragment {


    private Maquina maquina;

    public ListView list;

    /**
     * Replaced in leerLecturasDeDB before the adapter is built; the back button checks this same
     * list.
     */
    ArrayList<LecturaMaquina> lecturas = new ArrayList<LecturaMaquina>();
    LecturasMaquinaDataSource lecturasMaquinaDataSource;
    MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
    private MaquinasDataSource maquinasDataSource;
    public long idMaquina;
    private int segmentoPantalla;
    public long idMaquinaEnProgreso;


    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_lecturas_maquina, container, false);

        // Iniciamos el dialog:
        progress = new ProgressDialog(getActivity());
        progress.setMessage(getResources().getString(R.string.cargandoProductos));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Mostramos el progress
        progress.show();

        idMaquina = this.getArguments().getLong("idMaquina");

        // getInt gives 0 when segmento is missing; the value is passed to the adapter and later
        // stored in MainActivity.segmentedActivated.
        segmentoPantalla =(this.getArguments().getInt("segmento"));

        idMaquinaEnProgreso = (this.getArguments().getLong("idMaquinaEnProgreso"));

        SharedPreferences prefs = ((MainActivity) getActivity()).getPreferences(Context.MODE_PRIVATE);
        // The reader id lives under idReponedor in the activity's private preferences, with 0 when
        // none is saved, and is passed with the machine id to the readings query.
        Long userId = prefs.getLong("idReponedor", 0);

        this.leerLecturasDeDB(idMaquina,userId);
        progress.dismiss();


        ((MainActivity) getActivity()).getActionBar().setSubtitle("Contabilidades recibidas");

        maquinasDataSource = MainActivity.maquinasDataSource;
        // getMaquina's result is used without a null check, so the title line needs a machine
        // stored under idMaquina.
        maquina = maquinasDataSource.getMaquina(idMaquina);
        getActivity().setTitle(maquina.getId() + " - " + maquina.getTipo());

        list = (ListView) rootView.findViewById(R.id.listview);

        final Cell_Lectura_Listado adapter = new Cell_Lectura_Listado(getActivity(), lecturas,getFragmentManager(),segmentoPantalla);


        adapter.setIdMaquinaEnProgreso(idMaquinaEnProgreso);

        list.setAdapter(adapter);


        list.setClickable(true);
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1,
                                    int position, long arg3) {

            }
        });

        final ImageButton botonVolver = (ImageButton) rootView.findViewById(R.id.botonVolver);
        botonVolver.setClickable(true);
        botonVolver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource;

                // An empty list counts as all processed, so a machine with no unsent readings is
                // finished as well; finalizarMaquina receives idMaquina, not idMaquinaEnProgreso.
                if (todasLecturasProcesadas(lecturas)){
                    maquinasEnProgresoDataSource.finalizarMaquina(idMaquina);
                }

                //clase Receptora:
                Fragment fragment = new CurrentRuteFragment();

                ((MainActivity) getActivity()).segmentedActivated = segmentoPantalla;

                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity()
                            .getFragmentManager();

                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_container, fragment).addToBackStack("tag")
                            .commit();
                }




            }

        });

        return rootView;

    }

    /**
     * Returns false at the first reading whose getCodigoBolsa is the empty string, otherwise true.
     * For example, codes "A1", "", "B2" return false at the second element. A null code throws
     * NullPointerException from equals.
     */
    private boolean todasLecturasProcesadas(
            ArrayList<LecturaMaquina> lecturasMaquinas) {
        boolean todasProcesadas = true;
        for (LecturaMaquina LM : lecturasMaquinas) {
            if (LM.getCodigoBolsa().equals("")) {
                todasProcesadas = false;
                return todasProcesadas;
            }else {
                todasProcesadas = true;
            }
        }
        return todasProcesadas;
    }



    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    private void leerLecturasDeDB(long idMaquina,long userId){
        // Takes the shared data source from MainActivity and replaces lecturas with the unsent
        // readings for this machine and user.
        lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource;
        lecturas = lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(idMaquina, userId);
    }

}
