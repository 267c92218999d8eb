/*
 * Shows the machines still pending on the current route as a list grouped by location, and lets
 * the user record a visit by scanning or typing a machine code and a bag code. The list comes from
 * MaquinasDataSource for the route stored under "lastRute" in the activity preferences. A search
 * box re-queries it through the adapter's filter, and tapping a row opens ListadoFragment for that
 * machine. Scans go through FragmentIntentIntegrator, and onActivityResult writes each result into
 * the bag or machine field according to the static REQUEST_CODE set just before the scan.
 * Confirming a visit checks the bag for duplicates, then looks the machine up in the pending
 * cursor, the current route and the master table, in that order.
 */
package com.syrotix.bridenix;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotix.DAO.MaquinasDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinaMaestro;

import java.text.SimpleDateFormat;
import java.util.Date;

 public class PendingFragment extends Fragment implements View.OnClickListener, CurrentRuteFragmentListener {

	
    
	/**
	 * Panel holding the visit form; it becomes visible after any scan result or cancel, and is
	 * hidden again when the visit is confirmed or discarded.
	 */
	private LinearLayout lyVisitaMaquina;

	private ImageButton btnCodigoBolsa;
	private Button btnSinBolsa;
	private Button btnVisitaOK;
	private Button btnVisitaKO;
	
	private ImageButton btnCodigoMaquina;
	
	private EditText txtCodigoBolsa;
	public ListView list;
	Cursor cursor;
	MaquinasDataSource maquinasDataSource;
    
	private EditText txtCodigoMaquina;
	
	private CursorAdapter mAdapter;
	
	private LinearLayout lyListaPendientes;

	private FragmentManager fragmentManager;

	
	
	/**
	 * Static, so it is shared by every instance of this fragment. The bag button sets it to 1 and
	 * the machine button to 2 before scanning, and onActivityResult reads it to choose the target
	 * field and then resets it to -1.
	 */
	public static int REQUEST_CODE = -1;

    /**
     * Same values as Activity.RESULT_OK and Activity.RESULT_CANCELED, which onActivityResult
     * compares against the scan result code.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;
	/**
	 * Receives onSwitch calls both from this fragment and, through the static field of
	 * MessageAdapter, from each row's add button. It must be set before onCreateView builds the
	 * adapter.
	 */
	public CurrentRuteFragmentListener listener=null;
	
	
    public void setListener(CurrentRuteFragmentListener listener){ 
        this.listener = listener;

    }

    
    /**
     * Forwards straight to listener, so setListener must have been called first, or this call
     * fails on a null listener.
     */
    public void onSwitch(Integer pos){
        Log.d("test","onSwitch Pending");
        listener.onSwitch(pos);
    }

    public void setRequestCode(int requestCode){
        REQUEST_CODE = requestCode;
    }

    ImageButton btnVisitaMaquina;

	private EditText txtTotalVentas; 
	
	
	  /**
	   * Wires every control of the pending screen and builds the list adapter. The visit form only
	   * proceeds when both code fields are filled, so the scan buttons and the no-bag button exist
	   * to fill those fields.
	   */
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View rootView = inflater.inflate(
	                R.layout.activity_current_rute_pending, container, false);
	        
		    list = (ListView) rootView.findViewById(R.id.listview);
		    lyListaPendientes = (LinearLayout) rootView.findViewById(R.id.lyListaPendientes);
		    lyVisitaMaquina = (LinearLayout) rootView.findViewById(R.id.lyVisitaMaquina);
		    txtCodigoBolsa=(EditText) rootView.findViewById(R.id.txtCodigoBolsa);
		    txtTotalVentas=(EditText) rootView.findViewById(R.id.txtTotalVentas);
		    
		    txtCodigoMaquina=(EditText) rootView.findViewById(R.id.txtCodigoMaquina);

		    btnVisitaMaquina=(ImageButton) rootView.findViewById(R.id.btnVisitaMaquina);
		    btnVisitaMaquina.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
				// mLastLocation doubles as the "journey started" flag here: without it no scan is
				// launched and an error is shown instead. This button does not set REQUEST_CODE,
				// so its result goes to the machine field unless the code is still 1.
				if (MainActivity.mLastLocation!=null)
				{
	        		  FragmentIntentIntegrator integrator = new FragmentIntentIntegrator(PendingFragment.this);
	        		  integrator.initiateScan();
				}
				else
				{
					((MainActivity)getActivity()).mostrarMensajeError("No has iniciado la jormada.");
				}
					
				}
			});
		    btnCodigoBolsa=(ImageButton) rootView.findViewById(R.id.btnCodigoBolsa);
		    btnCodigoBolsa.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	        		  FragmentIntentIntegrator integrator = new FragmentIntentIntegrator(PendingFragment.this);
	        		  // Must be set before initiateScan, since onActivityResult uses this value to
	        		  // send the scanned text to the bag field.
	        		  setRequestCode(1);
	        		  integrator.initiateScan();
				}
			});
	       
		    btnSinBolsa=(Button) rootView.findViewById(R.id.btnSinBolsa);
		    btnSinBolsa.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
	        		  // A single space rather than an empty string, so the non-empty check in the
	        		  // OK handler passes for a visit without a bag. Disabling the field keeps
	        		  // that space from being edited; the KO handler and the scan result re-enable
	        		  // it.
	        		  txtCodigoBolsa.setText(" ");
	        		  txtCodigoBolsa.setEnabled(false);
				}
			});
	       
		    btnCodigoMaquina=(ImageButton) rootView.findViewById(R.id.btnCodigoMaquina);
		    btnCodigoMaquina.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	        		  FragmentIntentIntegrator integrator = new FragmentIntentIntegrator(PendingFragment.this);
	        		  setRequestCode(2);
	        		  integrator.initiateScan();
				}
			});
	       
	         
	        btnVisitaOK=(Button) rootView.findViewById(R.id.btnVisitaOK);
	        btnVisitaKO=(Button) rootView.findViewById(R.id.btnVisitaKO);
	          
	        btnVisitaKO.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        		  txtCodigoBolsa.setEnabled(true);
	        		  txtCodigoBolsa.setText("");
	        		  txtCodigoMaquina.setText("");
	        		  lyVisitaMaquina.setVisibility(View.GONE);
	        		  
				}
			});
	        
	        btnVisitaOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			      	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			      	
			        // Both fields must be non-empty; the machine code must also parse as a long
			        // and the sales total as a float, since both are converted directly further
			        // down.
			        if (txtCodigoBolsa.getText().toString().equals("")==false &&
			        		txtCodigoMaquina.getText().toString().equals("")==false)
			        {
			        	
			              // A bag code already present in the readings table is rejected and
			              // cleared, leaving the machine code in place so only the bag needs to be
			              // rescanned.
			              if(txtCodigoBolsa.getText().toString().equals("")==false 
			            		  && MainActivity.lecturasMaquinaDataSource.comprobarCodigoBolsaEnBD(txtCodigoBolsa.getText().toString()))
			              {
			            	  ((MainActivity)getActivity()).mostrarMensajeError("C\u00f3digo de bolsa repetido");
			            	  txtCodigoBolsa.setText("");
			              }
			              else 
			              {
			    			   // An empty result means the machine is not in the pending list for
			    			   // this route. Example: with the pending cursor holding id 1005,
			    			   // code "1005" returns its type and location, while code "2000"
			    			   // returns "".
			    			   String str_result = buscarCodigoMaquinaQR(Long.valueOf(txtCodigoMaquina.getText().toString()));
			    			   if (str_result.equals("")==false) 
			    			   {
									((MainActivity)getActivity()).mostrarInfoVisita(str_result,txtCodigoMaquina.getText().toString(),txtCodigoBolsa.getText().toString(),Float.valueOf(txtTotalVentas.getText().toString()),lyVisitaMaquina);
			    			   }
			    			   else
			    			   {
			    				   // Machine out of route (must check if it has been visited)

			    				   if (MainActivity.existeMaquinaEnRutaActual( txtCodigoMaquina.getText().toString()))
			    				   {
					            	  ((MainActivity)getActivity()).mostrarMensajeError("M\u00e1quina ya visitada");
							          
			    				   }
			    				   else
			    				   {
			    				      MaquinaMaestro MM = MainActivity.maestroMaquinasDataSource.getMaquina(Long.valueOf(txtCodigoMaquina.getText().toString()));
			    				      // The master lookup marks an unknown code with id 0 rather
			    				      // than null, so only a non-zero id opens the out-of-route
			    				      // confirmation.
			    				      if (MM.getId() != 0)
			    				      {
			 			    			   str_result = "Tipo: "+MM.getType()+", Emplazamiento: "+MM.getLocation();
											mostrarInfoVisitaFueraRuta(str_result,String.valueOf(MM.getId()),txtCodigoBolsa.getText().toString(), Float.valueOf(txtTotalVentas.getText().toString()), lyVisitaMaquina);
			 			   			  }
					    			   else
					    			   {
					            	     ((MainActivity)getActivity()).mostrarMensajeError("C\u00f3digo de m\u00e1quina no encontrado");
							            
			                          }
			    				   }
			    			   }					          
			              }
			        }
			        else
			        {
		            	  ((MainActivity)getActivity()).mostrarMensajeError("Debe introducir el c\u00f3digo de la m\u00e1quina");
				          
			        }
				}
			});
	        
	        
	        ((MainActivity) getActivity()).setTitle("RUTA ACTUAL");
	        ((MainActivity)getActivity()).getActionBar().setSubtitle("Máquinas pendientes");
	        ((MainActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
	 		  
	        ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
	        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        ((MainActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
	        ((MainActivity)getActivity()).getSupportActionBar().setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	        
	        // Shared data source owned by MainActivity; the filter provider, the item click
	        // handler and leerMaquinasPendientesDeDBToCursor all query through this reference.
	        maquinasDataSource = MainActivity.maquinasDataSource;
	        
	        // The field cursor is the unfiltered pending list that buscarCodigoMaquinaQR reads. The
	        // adapter gets a cursor of its own, which the search replaces and closes.
	        cursor = leerMaquinasPendientesDeDBToCursor();
	        mAdapter= new MessageAdapter(getActivity().getApplicationContext(), leerMaquinasPendientesDeDBToCursor(),listener );
	        			
	        EditText inputSearch = (EditText) rootView.findViewById(R.id.inputSearch);
	        
	        inputSearch.addTextChangedListener(new TextWatcher() {
	
	               @Override
	               public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
	                   // When user changed the Text

	                   
	                   if(cs.toString().length()>=4 || cs.toString().length()==0) {
	                       // Searches run only at 4 or more characters or when the box is cleared.
	                       // Typing "12" leaves the list alone, "1234" filters, and deleting
	                       // everything reloads the full pending list for the route.
	                       mAdapter.getFilter().filter(cs.toString());   
	                       mAdapter.notifyDataSetChanged();
	                   }
	               }
	
	               @Override
	               public void beforeTextChanged(CharSequence arg0, int arg1,
	                       int arg2, int arg3) {
	            
	               }
	
	               @Override
	               public void afterTextChanged(Editable arg0) {       
	                   
	               }
	        });
	        
	        list.setAdapter(mAdapter);
	        
	        // Enables text filtering on the ListView itself; the search box above drives the
	        // adapter filter directly.
	        list.setTextFilterEnabled(true);
	      
	        // ListView Item Click Listener
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	               @Override
	               public void onItemClick(AdapterView<?> adapterView, View view,
	                       int position, long id) {
		            // Built from the row the user tapped, then passed to ListadoFragment together
		            // with the other arguments below.
		            Maquina maquina;
		    	    fragmentManager = getFragmentManager();
			        Bundle bundle = new Bundle();
		    	    // The row is looked up by position in the adapter's (possibly filtered) cursor,
		    	    // and column 0 is read as the machine id.
		    	    mAdapter.getCursor().moveToPosition(position);
		            // Reads the full Maquina record for that id, so the bundle is built from the
		            // database row and not from the cursor columns.
		            maquina = maquinasDataSource.getMaquina(mAdapter.getCursor().getLong(0));
					Fragment fragment = null;
					    
			       	ListadoFragment listadoFragment = new ListadoFragment();
					fragment = listadoFragment;
					bundle.putLong("idMaquina", maquina.getId());
				    // Both keys get the same machine id, with an empty comment and segment 1, as
				    // the arguments ListadoFragment is opened with from this screen.
				    bundle.putLong("idMaquinaEnProgreso", maquina.getId());
				    bundle.putString("comentario", "");
				    bundle.putInt("segmento", 1);
				    listadoFragment.setArguments(bundle);
				    // Added to the back stack, so Back returns to this pending list.
				    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("tag").commit();
					    
				    
	               }
	        });
	        
	        
	        // Each filter run queries the route currently stored in the preferences. An empty
	        // constraint is still passed through to the query.
	        mAdapter.setFilterQueryProvider(new FilterQueryProvider(){
	
	               @Override
	               public Cursor runQuery(CharSequence constraint) {
	                       String strItemCode = constraint.toString();
	                       // Read again on every filter run, so a route changed after the view was
	                       // created is picked up by the next search. A missing key gives -1.
	                       Integer currentRute = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("lastRute", -1);
	                       return maquinasDataSource.getMaquinasPendientesToCursorWhere(currentRute,strItemCode);
	    
	               } 
	
	       });
	       
		   // These radio buttons live in the activity layout, not in rootView, so they are looked
		   // up through getActivity(). The first one is checked and highlighted to match this
		   // pending screen, and the other two are drawn with inverted colours.
		   RadioButton segmented1= (RadioButton)getActivity().findViewById(R.id.segmentedButton1);
	   	   RadioButton segmented2= (RadioButton)getActivity().findViewById(R.id.segmentedButton2);
	   	   RadioButton segmented3= (RadioButton)getActivity().findViewById(R.id.segmentedButton3);
	       
	       segmented1.setChecked(true);
	       segmented2.setChecked(false);
	       segmented3.setChecked(false);
	       segmented1.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
	       segmented1.setBackgroundColor(Color.parseColor("#00A2B1"));
	       segmented1.setTextColor(Color.parseColor("#FFFFFF"));
	       segmented2.setBackgroundColor(Color.parseColor("#FFFFFF"));
	       segmented2.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
	       segmented2.setTextColor(Color.parseColor("#00A2B1"));
	       segmented3.setBackgroundColor(Color.parseColor("#FFFFFF"));
	       segmented3.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
	       segmented3.setTextColor(Color.parseColor("#00A2B1"));
	       
	       
	        // Only this button is registered with the fragment's own onClick; the other controls
	        // have anonymous listeners.
	        ImageButton leerButton = (ImageButton) rootView.findViewById(R.id.leerButton);
	        leerButton.setOnClickListener(this);
	        
	        
	        return rootView;
	    }
    
	  
	  /**
	   * Decides whether the out-of-route dialog insists on a manual sales total before confirming.
	   * mostrarInfoVisitaFueraRuta sets it on every call.
	   */
	  Boolean pedirTotalVentas=false;
	  
			/**
			 * Confirmation dialog for visiting a machine that is not on the route. On confirm, the
			 * visit's bag and sales are stored, the visit is handed to
			 * MainActivity.obtenerDatosUbicacionMaquinas with type "Visita" and the form is reset.
			 * On cancel, only the form is reset and the panel stays visible.
			 */
			public void mostrarInfoVisitaFueraRuta(String machineDetails, final String machineCode, String bagCode, final Float salesAmount, LinearLayout lyVisitaMaquina)
			  {
			        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			         
			        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_alert_yesno_visita, null);
			        alertDialogBuilder.setView(dialogView);
			        
			        TextView texto = (TextView) dialogView.findViewById(R.id.text);
			        TextView titulo = (TextView) dialogView.findViewById(R.id.title);
			         
			        final AlertDialog alertDialog = alertDialogBuilder.create();
			        Button dialogButtonOK = (Button) dialogView.findViewById(R.id.dialogButtonOK);
			        Button dialogButtonKO = (Button) dialogView.findViewById(R.id.dialogButtonKO);

			        
			        LinearLayout lyTotalVentasPopup = (LinearLayout) dialogView.findViewById(R.id.lyTotalVentasPopup);

			        EditText txtTotalVentasPopup = (EditText) dialogView.findViewById(R.id.txtTotalVentasPopup);

			        // Whether or not the master record is found, both branches below set
			        // pedirTotalVentas to false and hide the sales field, so the OK button's check
			        // passes on the first press.
			        MaquinaMaestro MM = MainActivity.maestroMaquinasDataSource.getMaquina(Long.valueOf(machineCode));

			        if (MM != null)
			        {
			    		  pedirTotalVentas=false;
					      lyTotalVentasPopup.setVisibility(View.GONE);
			        }
			        else 
			        {
			    		  pedirTotalVentas=false;
					      lyTotalVentasPopup.setVisibility(View.GONE);
			        }
			        
			        texto.setText(machineDetails);
			        // The title embeds the machine code so the user can check which machine they
			        // are confirming.
			        titulo.setText("¿Confirmar máquina fuera de ruta "+machineCode+"?");
			        
			        
			        
			        dialogButtonOK.setOnClickListener(new View.OnClickListener() {

			            @Override
			            public void onClick(View v) {
			            	{

			    				// The popup total is required only when pedirTotalVentas is true;
			    				// otherwise the salesAmount parsed from the main form is what gets
			    				// stored.
			    				if (pedirTotalVentas==false || (pedirTotalVentas==true && txtTotalVentasPopup.getText().toString().equals("")==false))
			    				{
			    					alertDialog.dismiss();
			    					((MainActivity)getActivity()).guardarInfoVisita(bagCode, machineCode, salesAmount);
			    					// Called after guardarInfoVisita, so the visit is stored
			    					// before the location step for the same machine code runs.
			    					MainActivity.obtenerDatosUbicacionMaquinas(machineCode,"Visita");
			    				    txtCodigoBolsa.setEnabled(true);
			    				    
			    				    txtCodigoBolsa.setText("");
			    				    
			    				    txtCodigoMaquina.setText("");
			    	        		lyVisitaMaquina.setVisibility(View.GONE);
			    				}
			    				else
			    				{
				            	   ((MainActivity)getActivity()).mostrarMensajeError("Este tipo de máquina no conlleva lecturas. Deberá introducir el total de ventas manualmente.");

			    				}
			            	
			            	}
			            }
			        });
			        
			        dialogButtonKO.setOnClickListener(new View.OnClickListener() {

			            @Override
			            public void onClick(View v) {
			            	
			            	{
										    				    
			    				    // Re-enabled because the no-bag button may have disabled this
			    				    // field; clearing both codes forces a new scan or entry before
			    				    // the next visit.
			    				    txtCodigoBolsa.setEnabled(true);
			    				    
			    				    txtCodigoBolsa.setText("");
			    				    
			    				    txtCodigoMaquina.setText("");

			    				    
									alertDialog.dismiss();   
			            	}
			            }
			        });
			        
			        alertDialog.show();
			  }

		
		/**
		 * Linear scan of the unfiltered pending cursor kept in the cursor field, comparing column
		 * 0 with the code and reading the type from column 3 and the location from column 2. The
		 * cursor is left on the match or after the last row; each call starts again from the first
		 * row, so earlier positions do not matter.
		 */
		private String buscarCodigoMaquinaQR(Long qrCode) {
			
			String str_result = "";
			cursor.moveToFirst();
			
			while (cursor.isAfterLast() == false) 
			{
				 if (cursor.getLong(0)==qrCode)
				 {
	    			 // Uses the same "Tipo: …, Emplazamiento: …" layout as the out-of-route text
	    			 // built from the master record, so both paths show the same kind of details.
	    			 str_result = "Tipo: "+cursor.getString(3)+", Emplazamiento: "+cursor.getString(2);
	 			     break;
				 }
				 cursor.moveToNext();
			}
			
			
			return 	 str_result;
		}

		    
		    @Override
		    public void onStop() {
		        super.onStop();
		    }
		    
		    @Override
		    public void onClick(View v) {
		    Log.v("test", "onClick");
		    Fragment fragmentRequired;
		    FragmentManager fragmentManager = null;
		        // Dispatches on the clicked view's id. leerButton asks MainActivity to call
		        // iniciarLecturaBT, and productosButton opens RequiredProductsFragment on the back
		        // stack.
		        switch (v.getId()) {
		                case R.id.leerButton:
		                    ((MainActivity)getActivity()).iniciarLecturaBT();
		                   
		                    break;
		                case R.id.productosButton:
				    		fragmentManager = getFragmentManager();
		                	fragmentRequired = new RequiredProductsFragment();
		                	fragmentManager.beginTransaction().replace(R.id.frame_container, fragmentRequired).addToBackStack("tag").commit();
		                default:
		                    break;
		        }
		        
		    }
	    
		    @Override
		    public void onStart() {
		        super.onStart();

		    }

		    		    
		    /**
		     * Pending machines for the route saved under "lastRute" in the activity's private
		     * preferences, with -1 when none is stored. It is called twice in onCreateView, so the
		     * fragment field and the adapter each get their own cursor.
		     */
		    private Cursor leerMaquinasPendientesDeDBToCursor() {
		    	  
			        Integer currentRute = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("lastRute", -1);
			        
			        
			        return maquinasDataSource.getMaquinasPendientesToCursor(currentRute);

		    }
		    
		    /**
		     * Draws the pending machines as rows grouped by location. A row whose location differs
		     * from the previous row uses the header layout, which also shows the location and the
		     * address. Column indices are resolved once from the first cursor, so every filtered
		     * cursor must return the same columns in the same order.
		     */
		    private static final class MessageAdapter extends CursorAdapter {
		    	LayoutInflater mInflater;
		    	private int colVisitadaMaquina;
		    	private int colCodigoMaquina;
		    	private int colLocalizacionMaquina;
		    	private int colNombreMaquina;
		        /**
		         * Static, so every MessageAdapter shares one listener and each new adapter
		         * overwrites it. The add button handlers read it when tapped, not when bound.
		         */
		        static CurrentRuteFragmentListener listener;

		    	        MessageAdapter(Context context, Cursor cursor,  CurrentRuteFragmentListener listener) {
		    	            super(context, cursor);
		                    MessageAdapter.listener = listener;

		    	            mInflater = LayoutInflater.from(context);
		    	            colNombreMaquina = cursor.getColumnIndex("tipo");
		    	            colLocalizacionMaquina= cursor.getColumnIndex("localizacion");
		    	            colCodigoMaquina = cursor.getColumnIndex("id");
		    	            colVisitadaMaquina = cursor.getColumnIndex("visitada");

		    	        }
		    	       
		    	        private static final int VIEW_TYPE_GROUP_START = 0x00;
		    	        private static final int VIEW_TYPE_GROUP_CONT = 0x01;
		    	        /**
		    	         * Two view types so that recycled header rows and continuation rows are
		    	         * never swapped by the ListView.
		    	         */
		    	        private static final int VIEW_TYPE_COUNT = 2;

		    	        @Override
		    	        public int getViewTypeCount() {
		    	            return VIEW_TYPE_COUNT;
		    	        }

		    	        
		    	        @Override
		    	        public int getItemViewType(int position) {
		    	      
		    	            // Row 0 always starts a group; any other row starts one only when
		    	            // isNewGroup says its location differs from the previous row.
		    	            // Locations A, A, B give START, CONT, START.
		    	            int nRet = VIEW_TYPE_GROUP_START;

		    	            if (position != 0) 
		    	            {
		    	                Cursor c = getCursor();
		    	                // getItemViewType can be called for any position, so the cursor is
		    	                // moved there explicitly before reading its location.
		    	                c.moveToPosition(position);

		    	                boolean bGroup = isNewGroup(c, position);

		    	                if (bGroup == false) 
		    	                {
		    	                    // same location as the previous row
		    	                    nRet = VIEW_TYPE_GROUP_CONT;
		    	                }
		    	            }

		    	            return nRet;
		    	        }

		    	        
		    	        @Override
		    	        public View newView(Context context, Cursor cursor, ViewGroup parent) {
		    	            
		    	            View v;
		    	            
		    	            // Chooses the layout by the same grouping rule, so a header cell is
		    	            // created exactly for the rows that getItemViewType reports as group
		    	            // starts.
		    	            int nViewType = getItemViewType(cursor.getPosition());

		    	            
		    	            if (nViewType == VIEW_TYPE_GROUP_START) 
		    	            {
		    	                v = mInflater.inflate(
		    	                        R.layout.cell_machine_pending_header, parent,
		    	                        false);
		    	                View vHeader = v.findViewById(R.id.message_item_when_header);
		    	                // An empty listener still makes the header view clickable, so a
		    	                // tap on the location header is consumed and does not fire the
		    	                // list's item click.
		    	                vHeader.setOnClickListener(new View.OnClickListener() {

		    	                    @Override
		    	                    public void onClick(View v) {
		    	                    }
		    	                });
		    	            } else 
		    	            {
		    	                v = mInflater.inflate(
		    	                        R.layout.cell_machine_pending,
		    	                        parent, false);
		    	            }

		    	            return v;
		    	        }

		    	        
		    	        @Override
		    	        public void bindView(View view, final Context context, Cursor cursor) {
		    	            
		    	            TextView tv = (TextView) view.findViewById(R.id.labelNombre);
		    	            
		                    // Shows the row as "code - type", e.g. "1005 - Snack".
		                    tv.setText(cursor.getString(colCodigoMaquina)+ " - " + cursor.getString(colNombreMaquina));

		    	            
		    	            TextView tv1 = (TextView) view.findViewById(R.id.message_item_when_header);

		    	            
		    	            // Only the header layout contains this view, so continuation rows skip
		    	            // the location text.
		    	            if (tv1 != null) 
		    	            {
		    	                tv1.setText(cursor.getString(colLocalizacionMaquina));
		    	            }
		    	            
	   	                Button anadir = (Button) view.findViewById(R.id.addButton);
	    	                    // The listener is set on every bind, and the machine code is read
	    	                    // from the tag when tapped. Because the tag is reset below on each
	    	                    // bind, a recycled view always adds the machine it currently
	    	                    // shows.
	    	                    anadir.setOnClickListener(new View.OnClickListener() {
	    	                        @Override
	    	                        public void onClick(View view) {
	    	                            // The tag is parsed as an int here, while other lookups
	    	                            // parse the same code as a long, so codes beyond the int
	    	                            // range fail at this point.
	    	                            addMaquina(context,Integer.parseInt(view.getTag().toString()));
	    	                            
	    	                            listener.onSwitch(1);
	    	                        }
	    	                });
	    	                anadir.setTag(cursor.getString(colCodigoMaquina));
	    	                
	    	                MaquinaMaestro MM = null;
	    	                
	    	                if (cursor.getString(colCodigoMaquina) != null)
	    	                {
	    	                	// One master-table query per bound row; its address and postal
	    	                	// code fill the second header line when the record exists.
	    	                	MM = MainActivity.maestroMaquinasDataSource.getMaquina(Long.valueOf(cursor.getString(colCodigoMaquina)));
	    	                }

	    	                TextView direccion = (TextView) view.findViewById(R.id.labelDireccion);
								direccion.setVisibility(View.GONE);

	    	                TextView txtVisitada = (TextView) view.findViewById(R.id.txtVisitada);
	    	                
	    	            	// Both branches hide the visited label; the visited state is shown
	    	            	// only through the button icon below.
	    	            	if (cursor.getInt(colVisitadaMaquina)==1)
	    	            	{
	    					txtVisitada.setVisibility(View.GONE);
	    					}
	    	            	else
	    	            	{
			                txtVisitada.setVisibility(View.GONE);
	    	            	}


	    	            		if (MM != null)
	    						{
			    	                TextView tv2 = (TextView) view.findViewById(R.id.message_item_when_header2);
			    	                if (tv2 != null) 
			    	                {
			    	                    tv2.setText(MM.getAddress()+", "+MM.getPostalCode());
			    	                }
	    						}


	    	            		ImageButton btnVisitarMaquina = (ImageButton) view.findViewById(R.id.btnVisitarMaquina);
	    	            		
	    	            	// The icon switches on the visitada column: ic_visitada when it equals
	    	            	// 1, ic_novisitada for any other value.
	    	            	if (cursor.getInt(colVisitadaMaquina)==1)
	    	            	{
	    	            		btnVisitarMaquina.setImageDrawable(context.getResources().getDrawable( R.drawable.ic_visitada ));
	    					}
	    	            	else
	    	            	{
	    	            		btnVisitarMaquina.setImageDrawable(context.getResources().getDrawable( R.drawable.ic_novisitada ));
	    					}
	    	        }

	    	        /**
	    	         * Compares this row's location with the previous row's and then moves the
	    	         * cursor back, so the caller's position is unchanged. If either location is
	    	         * null the rows count as the same group. Precondition: position is at least 1,
	    	         * which getItemViewType ensures.
	    	         */
	    	        private boolean isNewGroup(Cursor cursor, int position) {
	    	            
	    	            String nWhenThis = cursor.getString(colLocalizacionMaquina);

	    	            cursor.moveToPosition(position - 1);

	    	            String nWhenPrev = cursor.getString(colLocalizacionMaquina);

	    	            cursor.moveToPosition(position);

	    	            return (nWhenThis != null && nWhenPrev != null &&
	    	                    !nWhenThis.equals(nWhenPrev));
    	
		    	        }
		    	    }
		    

			/**
			 * Records the machine as in progress with the current time, formatted by the pattern
			 * in R.string.formatoFecha. Any exception is logged and swallowed, so the caller still
			 * calls onSwitch(1) even when nothing was stored.
			 */
			private static void addMaquina(Context context, Integer idMaquina) 
			{
				MaquinasEnProgresoDataSource maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource;

				try
				{
					
				    SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.formatoFecha));
				    Date date = new Date();
				    String datetime = dateFormat.format(date);
				    Log.d("test","Current Date Time : " + datetime);
					maquinasEnProgresoDataSource.createMaquinaEnProgreso(idMaquina, datetime);
				}
				catch (Exception ex)
				{
					Log.d("Caught Exception: " + ex.getMessage(), ex.toString());
				}


			}

			
		    
    		
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        
        
            Log.d("test","onActivityResult - resultCode:" + resultCode);
            Log.d("test","onActivityResult - requestCode:" + requestCode);
            
            // The scan started from the bag button (REQUEST_CODE 1) fills the bag code; any other
            // fills the machine code.
            if (resultCode == RESULT_OK) 
            {
                // The scanner returns its text in the SCAN_RESULT extra; the format extra is only
                // logged.
                Log.d("test" , intent.getStringExtra("SCAN_RESULT_FORMAT"));
                Log.d("test" , intent.getStringExtra("SCAN_RESULT"));
                String temp = intent.getStringExtra("SCAN_RESULT");
                String resultScan = "";
                
                try
                {
					// Only the part after the first "=" is kept: "id=1005" gives "1005", and
					// "a=b=c" gives "b". Text without "=" throws an index error, which the catch
					// turns into an "invalid URL" toast.
					String[]dataqr = temp.split("=");
	    	        
					resultScan = dataqr[1];
					
	    			// REQUEST_CODE 1 means the bag button started the scan; any other value fills
	    			// the machine field. Resetting it to -1 makes the next scan target the machine
	    			// field unless a button sets the code again.
	    			EditText campo = REQUEST_CODE == 1 ? txtCodigoBolsa : txtCodigoMaquina;
	    			REQUEST_CODE = -1;
	    			// Re-enabled in case the no-bag button had disabled the bag field, so the
	    			// scanned value can replace its single space.
	    			campo.setEnabled(true);
	    			campo.setText(resultScan);
	    		        
	    		    lyVisitaMaquina.setVisibility(View.VISIBLE);
                } catch(Exception ex){
                	
                	ex.printStackTrace();
	    		        // The form is shown even when the scan text cannot be parsed, so the user
	    		        // can type the code by hand.
	    		        lyVisitaMaquina.setVisibility(View.VISIBLE);
	                	Toast.makeText(getActivity().getApplicationContext(), "URL no válida", Toast.LENGTH_SHORT).show();
	            }

            } 
            else if (resultCode == RESULT_CANCELED) 
            {
                Log.d("test", "Lectura cancelada por el usuario");
                Toast.makeText(getActivity().getApplicationContext(), "Se ha cancelado la lectura del código QR", Toast.LENGTH_SHORT).show();
	    		        // After a cancelled scan the form is still shown, so the code can be
	    		        // entered manually.
	    		        lyVisitaMaquina.setVisibility(View.VISIBLE);

            }
        }
    
}
