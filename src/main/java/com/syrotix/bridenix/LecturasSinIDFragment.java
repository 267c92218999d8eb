/*
 * Shows the data files received without a machine id, taken from the keys of
 * MainActivity.maquinasSinID, in a Cell_LecturaSinID_Listado list. Tapping a row hands that file
 * to MainActivity.asignarIDAFichero. The screen reuses the readings layout and set-up: it reads
 * segmento from the arguments and queries unsent readings and a machine through MainActivity's
 * shared data sources. It also sets the action bar title, subtitle and up button. The back button
 * stores segmento in MainActivity.segmentedActivated and replaces the content with
 * CurrentRuteFragment, adding the change to the back stack.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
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
import com.syrotix.bluetooth.FicherosDAT;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.Maquina;

import java.util.ArrayList;
import java.util.Iterator;

public class LecturasSinIDFragment extends Fragment {

    private Maquina maquina;

    public ListView list;

    ArrayList<LecturaMaquina> lecturas = new ArrayList<LecturaMaquina>();
    LecturasMaquinaDataSource lecturasMaquinaDataSource;
    MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
    private MaquinasDataSource maquinasDataSource;
    public long idMaquina;
    private int segmentoPantalla;
    public long idMaquinaEnProgreso;
    /**
     * Built in onCreateView from the maquinasSinID keys; list positions index into it, so it must
     * stay in the same order as the adapter's rows.
     */
    ArrayList<FicherosDAT.DatosFichero> datosFicherosSinID;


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

        // getInt gives 0 when segmento is missing; the value goes to the adapter and back to
        // MainActivity when leaving.
        segmentoPantalla =(this.getArguments().getInt("segmento"));

        SharedPreferences prefs = ((MainActivity) getActivity()).getPreferences(Context.MODE_PRIVATE);
        // The reader id comes from idReponedor in the activity's private preferences, 0 when none
        // is saved.
        Long userId = prefs.getLong("idReponedor", 0);

        this.leerLecturasDeDB(idMaquina,userId);
        progress.dismiss();


        ((MainActivity) getActivity()).getActionBar().setSubtitle("Contabilidades recibidas");

        // After this lookup, the action bar gets the route title and the subtitle Ficheros con ID
        // 0, which replaces the one set just above. The up button is enabled and the logo is a
        // transparent ColorDrawable. setDisplayUseLogoEnabled is called with false and then true,
        // so the logo ends up enabled.
        maquinasDataSource = MainActivity.maquinasDataSource;
        maquina = maquinasDataSource.getMaquina(idMaquina);
        ((MainActivity) getActivity()).setTitle("RUTA ACTUAL");
        ((MainActivity) getActivity()).getActionBar().setSubtitle("Ficheros con ID 0");
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        list = (ListView) rootView.findViewById(R.id.listview);



        // Rebuilt on every onCreateView, so returning to this screen shows the current keys of
        // maquinasSinID, in that key set's iteration order.
        datosFicherosSinID = new ArrayList<FicherosDAT.DatosFichero>();

        // Ficheros recibidos sin ID de máquina asignado
        Iterator<FicherosDAT.DatosFichero> IT = MainActivity.maquinasSinID.keySet().iterator();

        // Each map key becomes one row; the map's values are not read here.
        while (IT.hasNext()) {
            FicherosDAT.DatosFichero DF = IT.next();

                datosFicherosSinID.add(DF);


        }

        // The adapter gets the same datosFicherosSinID list, so a clicked position maps to the
        // file shown in that row.
        final Cell_LecturaSinID_Listado adapter = new Cell_LecturaSinID_Listado(getActivity(), datosFicherosSinID,getFragmentManager(),segmentoPantalla);

        list.setAdapter(adapter);

        list.setClickable(true);
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1,
                                    int position, long arg3) {
                // The clicked row's file is looked up by position and passed to MainActivity,
                // which handles assigning its id.
                FicherosDAT.DatosFichero DF = datosFicherosSinID.get(position);
                ((MainActivity) getActivity()).asignarIDAFichero(DF);


            }
        });

        final ImageButton botonVolver = (ImageButton) rootView.findViewById(R.id.botonVolver);
        botonVolver.setClickable(true);
        botonVolver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {



                // Unlike the readings screen, leaving here finishes no machine; it only records
                // the segment and switches to CurrentRuteFragment.
                Fragment fragment = new CurrentRuteFragment();

                ((MainActivity) getActivity()).segmentedActivated = segmentoPantalla;

                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity()
                            .getFragmentManager();

                    // addToBackStack lets the system back button return to this list of files.
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_container, fragment).addToBackStack("tag")
                            .commit();
                }




            }

        });

        return rootView;

    }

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

    /**
     * Replaces lecturas with the unsent readings that MainActivity's shared data source returns
     * for the given machine id and user id.
     */
    private void leerLecturasDeDB(long idMaquina,long userId){
        lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource;
        lecturas = lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(idMaquina, userId);
    }

}
