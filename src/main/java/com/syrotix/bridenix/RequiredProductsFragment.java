/*
 * Builds a refill proposal for the current route: for every machine in progress it reads the
 * selections and adds up, per product, how many units are missing. The result is one Movimiento
 * per product, shown in a list that filters as the user types in the search field. The back button
 * returns to the current route screen with its second segment selected.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.DAO.SeleccionesMaquinaDataSource;
import com.syrotix.model.MaquinaEnProgreso;
import com.syrotix.model.Movimiento;
import com.syrotix.model.SeleccionMaquina;

import java.util.ArrayList;
import java.util.Locale;

public class RequiredProductsFragment  extends Fragment {
	
	public ListView 				list;
	EditText 						inputSearch;
	/**
	 * One entry per product id; its quantity is the sum over all machines and selections.
	 */
	ArrayList<Movimiento> 			movimientos = new ArrayList<Movimiento>();
	ArrayList<MaquinaEnProgreso> 	maquinas = new ArrayList<MaquinaEnProgreso>();
	MaquinasEnProgresoDataSource 	maquinasEnProgresoDataSource;
    ArrayList<SeleccionMaquina> 	selecciones = new ArrayList<SeleccionMaquina>();
    SeleccionesMaquinaDataSource 	seleccionesMaquinaDataSource;
	private ProgressDialog			progress;

    
	@Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container,    
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(
            R.layout.activity_recharged_products, 
            container, 
            false);       
        
        leerMaquinasDeDB();
        
        ((MainActivity)getActivity()).setTitle("RUTA ACTUAL");     
	  	((MainActivity)getActivity()).getActionBar().setSubtitle("Propuesta de recarga");
	  	
  		((MainActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
  		((MainActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
  		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  		((MainActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
  		((MainActivity)getActivity()).getSupportActionBar().setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        
        // A view created again from the back stack starts its totals afresh.
        movimientos.clear();
        // Machine rows are read first; each machine's selections are then loaded into the shared
        // selecciones field.
        for (MaquinaEnProgreso mq:maquinas){
        	// Reset so that a null result skips this machine instead of reusing the previous
        	// machine's selections.
        	selecciones = null;
        	leerSeleccionesDeDB(mq.getIdMaquina());        
	        if (selecciones != null)
	        	for (SeleccionMaquina sm:selecciones){
	        		
	        		// Selections with product id 0 are skipped.
	        		if (sm.getIdProducto() != 0){

	        			Movimiento mv = new Movimiento();
	        			mv.setIdMaquina(mq.getId());
	        			mv.setNombreProducto(sm.getNombreProducto());
	        			mv.setIdProducto(sm.getIdProducto());
	        			// Missing units are the last total minus the last stock, truncated: a
	        			// total of 10.0 and a stock of 4.0 give 6.
	        			mv.setCantidad(sm.getUltimoTotal().intValue()-sm.getUltimoStock().intValue());
	        			
	        			// An already listed product keeps its first machine id and gains this
	        			// quantity. For example, product 7 with 6 missing in one machine and 3 in
	        			// another becomes a single row of 9.
	        			int pos = buscarProductoRecargado(sm.getIdProducto());
	        			if (pos == -1)
	        				movimientos.add(mv);
	        			else 
	        				movimientos.get(pos).setCantidad(movimientos.get(pos).getCantidad() 
	        												+ (sm.getUltimoTotal().intValue()-sm.getUltimoStock().intValue()));    
	        			
	        		}
	        		
	            }
      }
        
        list = (ListView)rootView.findViewById(R.id.listview);
	        
        Cell_RechargedProduct_Adapter adapter = new Cell_RechargedProduct_Adapter(getActivity().getApplicationContext(), movimientos);
        ImageButton botonVolver = (ImageButton) rootView.findViewById(R.id.volverButton);
        botonVolver.setClickable(true);
        botonVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		
				Fragment fragment = new CurrentRuteFragment();
				((MainActivity)getActivity()).segmentedActivated = 2; //Seleccionamos el segundo botón
				getActivity().getFragmentManager().beginTransaction()
		       				.replace(R.id.frame_container, fragment).addToBackStack("tag").commit(); 
			}
		});
       
         
		list.setAdapter(adapter);
		inputSearch = (EditText) rootView.findViewById(R.id.inputSearch);
		
		inputSearch.addTextChangedListener(new TextWatcher() {
		            
		    @Override 
		    public void onTextChanged(CharSequence s, int start, int before, int count) {            
		    }
		    
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
		    }
		     
		    @Override
		    public void afterTextChanged(Editable s) {
		        // The query is lowercased in the default locale before being passed to the
		        // adapter's filter.
		        String text = inputSearch.getText().toString().toLowerCase(Locale.getDefault());
		        adapter.filter(text);
		    }
		});
		
		
		
		
        return rootView;
    }
	
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }    
      
	private void leerMaquinasDeDB(){
		maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource;        
		maquinas = maquinasEnProgresoDataSource.getAllMaquinasEnProgreso();
    }
	
	private void leerSeleccionesDeDB(long idMaquina){
    	
        seleccionesMaquinaDataSource = MainActivity.seleccionesMaquinaDataSource;        
        selecciones = seleccionesMaquinaDataSource.getSeleccionesMaquina(idMaquina, getActivity().getApplicationContext());
    }
	
	
	/**
	 * Linear search returning the first index whose product id equals idProducto, or -1 for a null
	 * or empty list or no match. The ids are compared through their decimal strings.
	 */
	private int buscarProductoRecargado(long idProducto){
		int posicion = -1;
		
		if (movimientos != null){
			if (movimientos.size() == 0)
				return posicion;
		} else
			return posicion;
		
		for (int i=0;i<movimientos.size();i++){
			if (String.valueOf(movimientos.get(i).getIdProducto()).equals(String.valueOf(idProducto))){
				posicion = i;
				break;
			}	
		}
		return posicion;
	}
	
}
