/*
 * Shows one machine visit's product selections for setting initial stock and loads them from the
 * database on the UI thread through the data source held statically by MainActivity. onCreateView
 * reads the visit id, machine id and comment from its arguments, loads the list, binds it to the
 * adapter and wires the buttons. The selecciones list and comentario field are shared by the load
 * step, the copy button and the comment dialog, so each click sees the latest values.
 */
package com.syrotix.bridenix;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.DAO.SeleccionesMaquinaDataSource;
import com.syrotix.model.SeleccionMaquina;

import java.util.ArrayList;

public class StockInicialFragment extends Fragment {
	
	/**
	 * Starts empty and is replaced by the list the data source returns, so the adapter must be
	 * built after the load to see the rows.
	 */
	ArrayList<SeleccionMaquina> selecciones = new ArrayList<SeleccionMaquina>();
	SeleccionesMaquinaDataSource seleccionesMaquinaDataSource;
	MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
    
    public ListView list;
	Cell_Product_StockInicial adapter = null;
    public long idMaquinaEnProgreso;
	public long idMaquina;
	/**
	 * Comment text for the visit; null when the arguments carry no "comentario" key, which the
	 * comment dialog shows as an empty field.
	 */
	public String comentario;
	private ProgressDialog progress;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	View rootView = inflater.inflate(R.layout.activity_stock_inicial_maquina, container, false);
    	 
    	progress = new ProgressDialog(getActivity());
    	progress.setMessage(getResources().getString(R.string.cargandoProductos)); 	
    	((MainActivity) getActivity()).getActionBar().setSubtitle("Configuración de stock inicial");
    	progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		
    	// getArguments() is used directly, so the fragment must be created with an arguments
    	// Bundle; a missing id reads as 0.
    	idMaquinaEnProgreso = getArguments().getLong("idMaquinaEnProgreso");
    	idMaquina = getArguments().getLong("idMaquina");
    	comentario = getArguments().getString("comentario");
    	
    	Log.d("test", "-"+comentario+"-");
    	
    	// Must run before the adapter is built, because it assigns a new list to selecciones
    	// rather than filling the existing one.
    	leerSeleccionesDeDB(idMaquinaEnProgreso, idMaquina);


    	// Loading runs synchronously on the UI thread, so the spinner is shown and dismissed within
    	// the same call.
    	progress.dismiss();
		
    	list=(ListView)rootView.findViewById(R.id.listview);
    	   	
    	adapter = new Cell_Product_StockInicial(getActivity(), selecciones);
    	// The adapter gets the visit id separately from the rows it displays.
    	adapter.setIdMaquinaEnProgreso(idMaquinaEnProgreso);
    	list.setAdapter(adapter);
		
    	list.setClickable(true);

    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
								
			}

    	});

    	/**
    	 * Botón que copia el stock deseado en los campos de stock actuales
    	 */

    	final ImageButton botonCopiarDeseado = (ImageButton) rootView.findViewById(R.id.btonCopiarDeseado);
        botonCopiarDeseado.setOnClickListener(new View.OnClickListener() {
        	@Override  
        	public void onClick(View view) {
        		
    			// Copies each row's getUltimoStock value into its ultimoTotal: a row with stock 12
    			// and total 5 ends with total 12. These are the same objects the adapter holds, so
    			// notifying it redraws the new values.
    			for (SeleccionMaquina SM : selecciones)
    			{
    				SM.setUltimoTotal(SM.getUltimoStock());
    			}
        		
       			adapter.notifyDataSetChanged();
        		
        	}
        });
                	
            	
    	/**
    	 * El botón volver regresa al listado de la máquina en el segmento 2.
    	 */
    	
		final ImageButton botonVolver = (ImageButton) rootView.findViewById(R.id.botonVolver);
		
		botonVolver.setClickable(true);
    	
    	botonVolver.setOnClickListener(new View.OnClickListener() {
    		
    		@Override  
    		public void onClick(View v) {

    			// Goes back to the machine listing at segment 2 with an empty comment. The
    			// transaction is added to the back stack under "tag".
    			Bundle bundle = new Bundle();
    			Fragment fragment = new ListadoFragment();

    			bundle.putLong("idMaquina", idMaquina);
    			bundle.putLong("idMaquinaEnProgreso", idMaquinaEnProgreso);
    			bundle.putString("comentario", "");
    			bundle.putInt("segmento", 2);
    			
    			fragment.setArguments(bundle);
        			
        		if (fragment != null) {
        			getActivity().getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
        			.addToBackStack("tag").commit();

        		}
        		
    		}
    	});
    	
       	Button codigoMonedasButton = (Button) rootView.findViewById(R.id.botonMonedas);
    	
    	codigoMonedasButton.setClickable(true);
    	
    	codigoMonedasButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override  
    		public void onClick(View v) {
    		
	    		// Opens the scanner in coins mode for this machine. Unlike the return button, this
	    		// replacement is not added to the back stack.
	    		Fragment fragment = new ScannerFragment();
	    		
	    		Bundle args = new Bundle();
	    		args.putLong("idMaquina", idMaquina);
	    		args.putString("tipo", "monedas");
	    		fragment.setArguments(args);
	    		
	    		getActivity().getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    		}
    	});
    	
    	Button codigoBilletesButton = (Button) rootView.findViewById(R.id.botonBilletes);
    	
    	codigoBilletesButton.setClickable(true);
    	
    	codigoBilletesButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override  
    		public void onClick(View v) {
    		
	    		// Same as the coins button, but with tipo "billetes".
	    		Fragment fragment = new ScannerFragment();
	    		
	    		Bundle args = new Bundle();
	    		args.putLong("idMaquina", idMaquina);
	    		args.putString("tipo", "billetes");
	    		fragment.setArguments(args);
	    		
	    		getActivity().getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    			
    		}
    	});
    	
    	ImageButton botonComentario = (ImageButton) rootView.findViewById(R.id.botonComentario);
    	
    	botonComentario.setClickable(true);
    	
    	botonComentario.setOnClickListener(new View.OnClickListener() {
				
				@Override  
				public void onClick(View v) {
					final Dialog dialog = new Dialog(getActivity());

					dialog.setContentView(R.layout.dialog_comentario);
					dialog.setTitle(getActivity().getApplicationContext().getResources().getString(R.string.dialogoComentarioTitulo));

					TextView text = (TextView) dialog.findViewById(R.id.text);
					text.setText(getActivity().getApplicationContext().getResources().getString(R.string.dialogoComentarioTexto));
					
					final EditText comentarioEdit = (EditText) dialog.findViewById(R.id.editTextComentario);
					
					Log.d("test", "-"+comentario+"-");
					
					// Prefills the field with the current comment, or leaves it empty when none
					// was passed.
					if (comentario==null)
					{
						comentarioEdit.setText("");
					}
					else
					{
						comentarioEdit.setText(comentario);
					}

					Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
					// if button is clicked, save the comment and close the custom dialog
					dialogButtonOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Saves the comment under idMaquina and also updates the comentario
							// field, so reopening the dialog shows the saved text rather than the
							// original argument.
							maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource;
							comentario = comentarioEdit.getText().toString();
							maquinasEnProgresoDataSource.actualizarComentario(idMaquina, comentario);
							dialog.dismiss();
						}
					});

					dialog.show();
				}
    	});

    	return rootView;     
    }

    @Override
    public void onCreate(Bundle icicle) {
    	
    	super.onCreate(icicle);
    	
    }
    
    /**
     * 
     * @param idMaquinaEnProgreso
     * Lee de la DB todas las selecciones referentes a una máquina y añade a un ArrayList con ello en formato SM
     */
    
    private void leerSeleccionesDeDB(long idMaquinaEnProgreso, long idMaquina){
    	// Replaces selecciones with the rows for this visit and machine. The movement type passed
    	// to the data source is the tipoMovimientoRecarga string resource.
    	seleccionesMaquinaDataSource = MainActivity.seleccionesMaquinaDataSource;
    	selecciones = seleccionesMaquinaDataSource.getSeleccionesMaquinaYMovimiento(idMaquinaEnProgreso, idMaquina, getActivity().getApplicationContext(), getActivity().getApplicationContext().getResources().getString(R.string.tipoMovimientoRecarga));
    }


}
