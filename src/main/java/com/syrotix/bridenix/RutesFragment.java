/*
 * Lists the user's routes stored in the local database; each route carries Maquina objects that
 * hold only the machine ids assigned to it. Tapping a route stores its code and list position in
 * the activity's preferences, then asks the main activity to update machine data for that route. A
 * helper rewrites the machines and selections tables from the maquinas field.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrotix.DAO.MaquinasDataSource;
import com.syrotix.DAO.MaquinasRutaDataSource;
import com.syrotix.DAO.RutasDataSource;
import com.syrotix.DAO.SeleccionesMaquinaDataSource;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinasRuta;
import com.syrotix.model.Ruta;
import com.syrotix.model.SeleccionMaquina;
import com.syrotix.vendingtrack.VendingTrack;

import java.util.ArrayList;

public class RutesFragment  extends Fragment {
	
	public ListView 				list;
	MaquinasDataSource 				maquinasDataSource;
	MaquinasRutaDataSource 			maquinasRutasDataSource;
	RutasDataSource 				rutasDataSource;
	SeleccionesMaquinaDataSource 	seleccionesMaquinaDataSource;
	VendingTrack					vending = new VendingTrack();
	public String					machinesID = "";
	ArrayList<Maquina> 				maquinas = new ArrayList<Maquina>();
    ArrayList<Ruta>					rutas = new ArrayList<Ruta>();
    private ProgressDialog 			progress;

    
	@Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container,    
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(
            R.layout.activity_rutes, 
            container, 
            false);       
			
		list = (ListView)rootView.findViewById(R.id.listview);
			
		progress = new ProgressDialog(getActivity().getApplicationContext());
		
		((MainActivity)getActivity()).setTitle("RUTAS DEL USUARIO");
		((MainActivity)getActivity()).getActionBar().setSubtitle("Seleccione una de la lista");
		
		((MainActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
		((MainActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			
		// The routes must be loaded before the adapter is built, because the adapter receives this
		// list.
		leerRutasDeDB();

        Cell_Rute_Adapter adapter = new Cell_Rute_Adapter(getActivity().getApplicationContext(), rutas);
        
        list.setAdapter(adapter);
        list.setClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				//Guardamos la última ruta seleccionada
			    SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();
			    // The tapped row's route code and position are saved; apply writes them
			    // asynchronously.
			    editor.putInt("lastRute", rutas.get(arg2).getCodigo());
			    editor.putInt("posList", arg2);
			    editor.apply();

				((MainActivity)getActivity()).ActualizarDatosMaquinas(rutas.get(arg2).getCodigo());
			
					
			}
		});

		return rootView;
    }
	
    /**
     * Empties the selections table, then the machines table. It then recreates each machine in
     * maquinas and, when present, its selections, passing 0 for the seventh value of every
     * selection.
     */
    private void saveMaquinasToDB(){
    	
    	maquinasDataSource = MainActivity.maquinasDataSource;
    	seleccionesMaquinaDataSource = MainActivity.seleccionesMaquinaDataSource;
    	seleccionesMaquinaDataSource.emptyDB();
    	maquinasDataSource.emptyDB();
    	    	
    	for (Maquina mq: maquinas){
    		maquinasDataSource.createMaquina(mq.getId(), mq.getEmplazamiento(), mq.getLocalizacion(), mq.getTipo(), 
    		mq.getNombrePC(), mq.getTelefonoPC());
    		if (mq.getSelecciones() != null)
    			for (SeleccionMaquina sel:mq.getSelecciones())
    				seleccionesMaquinaDataSource.createSeleccionesMaquina(sel.getIdProducto(), mq.getId(), sel.getIdSeleccion(), sel.getPrecio(), 
    					sel.getUltimoStock(), sel.getUltimoTotal(), 0, sel.getPrecioTarjeta());

    	}
    }

	
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }    
      
    /**
     * For each route, reads its machine assignments and attaches new Maquina objects that carry
     * only the id, with the long id narrowed to int.
     */
    private void leerRutasDeDB(){
    	
    	ArrayList<Maquina> maquinasRuta;
        rutasDataSource = MainActivity.rutasDataSource;
        rutas = rutasDataSource.getAllRutas();
        
        
       	for (Ruta ruta: rutas){
       		maquinasRuta	 = new ArrayList<Maquina>();
       		maquinasRutasDataSource = MainActivity.maquinasRutaDataSource;
       		ArrayList<MaquinasRuta> IdsMaquinasRuta = maquinasRutasDataSource.getAllMaquinasRuta(ruta.getCodigo());
       		for (MaquinasRuta mqR : IdsMaquinasRuta){
       			Maquina mq = new Maquina();
       			mq.setId(mqR.getIdMaquina().intValue());
       			maquinasRuta.add(mq);
       		}
       		ruta.setMaquinas(maquinasRuta);
    	}
    }
       
}
