/*
 * Lets the user attach a coin-bag code to one machine reading, either by scanning it or by typing
 * it, or mark the reading as closed without a bag. onCreateView reads the reading id, type and
 * screen segment from the arguments and wires the buttons. It then pre-fills the stored code and
 * starts a scan at once. The scan result comes back through onActivityResult, which only fills the
 * text field. The OK, Cancel and "sin bolsa" actions each write the code through the static
 * MainActivity.lecturasMaquinaDataSource and then return to a LecturasFragment built with the
 * machine id and segment.
 */
package com.syrotix.bridenix;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotix.DAO.LecturasMaquinaDataSource;
import com.syrotix.model.LecturaMaquina;

import java.util.regex.Pattern;

public class ScannerFragment extends Fragment {
	
	/**
	 * Holds the code that OK saves. It is filled by a valid scan, by typing, or pre-filled from
	 * the stored reading.
	 */
	private EditText txtResult;
	private TextView txtTitle;
	private EditText editTextImporte;
	private ImageButton btnCodigoBolsa;
	/**
	 * Id of the reading being edited. Every lookup in this fragment uses it, and it is set only
	 * when the arguments bundle has entries.
	 */
	private Long _idLectura;
	private String _tipo;
	private Button btnOK;
	private Button btnSinBolsa;
	private Button btnCancel;
	/**
	 * Passed back unchanged as the "segmento" argument of every LecturasFragment this screen
	 * returns to.
	 */
	private int segmentoPantalla;
	

	
	LecturasMaquinaDataSource lecturasMaquinaDataSource;
	
	

		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.activity_code_scanner, container, false);
        
         // When the bundle is empty, _idLectura and _tipo stay null and segmentoPantalla stays 0.
         if(getArguments().size() > 0){
        	 _idLectura = getArguments().getLong("idLectura");
        	 _tipo = getArguments().getString("tipo");
        	 segmentoPantalla = getArguments().getInt("segmento");
         }
        
        ((MainActivity) this.getActivity()).getActionBar().setSubtitle("Leer bolsa de monedas");
		
        
        txtResult = (EditText) rootView.findViewById(R.id.txtResult);
        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        // Appends the reading type to the title text from the layout; a null _tipo is concatenated
        // as the text "null".
        txtTitle.setText(txtTitle.getText().toString() + _tipo);
        editTextImporte = (EditText) rootView.findViewById(R.id.editTextImporte);
        
        
        btnCodigoBolsa = (ImageButton) rootView.findViewById(R.id.btnCodigoBolsa);
        // Lets the user start the scanner again; the result arrives in onActivityResult, not in
        // this listener.
        btnCodigoBolsa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// FragmentIntentIntegrator permite lanzar un Intent desde un fragment
            	FragmentIntentIntegrator intentIntegrator = new FragmentIntentIntegrator(ScannerFragment.this);
        		intentIntegrator.initiateScan();
            }
 
        });
        
        btnOK = (Button) rootView.findViewById(R.id.dialogButtonOK);
        btnSinBolsa = (Button) rootView.findViewById(R.id.btnSinBolsa);
        btnCancel = (Button) rootView.findViewById(R.id.goBack);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Input that is blank after trimming is handled like Cancel: the stored code is
                // cleared to "" and the screen is left.
                if(!txtResult.getText().toString().trim().equals("")) {
        				lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource;
        				LecturaMaquina lecturaMaquina = lecturasMaquinaDataSource.obtenerLectura(_idLectura);
        				// If the text equals the stored code, nothing is written and the screen
        				// just navigates back. This also keeps a re-confirmed own code from being
        				// rejected as a duplicate.
        				if(!lecturaMaquina.getCodigoBolsa().equals(txtResult.getText().toString())){
	        				// Si el código ya está registrado en BBDD, no se admite
	        				if(!lecturasMaquinaDataSource.comprobarCodigoBolsaEnBD(txtResult.getText().toString())){
		        				if(lecturaMaquina!=null) {
		        					lecturaMaquina.setCodigoBolsa(txtResult.getText().toString());
		        					lecturasMaquinaDataSource.actualizarCodigoBolsa(lecturaMaquina);
		        					Log.d("test", "Lectura de código finalizada");
		        					Toast.makeText(getActivity().getApplicationContext(), "Actualizado código de la bolsa para la máquina", Toast.LENGTH_SHORT).show();
		        					
		        					// Ocultamos el teclado virtual
		        					((MainActivity) ScannerFragment.this.getActivity()).ocultarTeclado();
		       						        					
		        					// Volvemos a la pantalla de lectura de máquina
		        					LecturasFragment f = new LecturasFragment();
		        					Bundle args = new Bundle();
		        					// LecturasFragment is reopened for the machine the reading
		        					// belongs to, not for the reading itself.
		        					args.putLong("idMaquina", lecturaMaquina.getIdMaquina());
		        					args.putInt("segmento", segmentoPantalla);
		        				    f.setArguments(args);
		        					if (f != null){
		        						getActivity().getFragmentManager().beginTransaction().replace(R.id.frame_container, f).addToBackStack("tag").commit();
		        					}
		        				}
	        				}else{
	        					((MainActivity) getActivity()).mostrarMensajeError("Código de bolsa ya registrado. Introduzca o escanee otro.");
	        				}
        				}else{
        					// Ocultamos el teclado virtual
       						((MainActivity) ScannerFragment.this.getActivity()).ocultarTeclado();
        					
        					LecturasFragment f = new LecturasFragment();
        					Bundle args = new Bundle();
        					args.putLong("idMaquina", lecturaMaquina.getIdMaquina());
        					args.putInt("segmento", segmentoPantalla);
        				    f.setArguments(args);
        					if (f != null){
        						getActivity().getFragmentManager().beginTransaction().replace(R.id.frame_container, f).addToBackStack("tag").commit();
        					}
        				}
        		}else{
        			borrarCodigoBolsa();
        		}
            }
 
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	borrarCodigoBolsa();
            }
        });
        
        btnSinBolsa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Marcamos la lectura con un espacio que indica que se ha cerrado sin bolsa
            	anularCodigoBolsa();
            }
        });
        
            

        // Trimming the stored code makes the single-space "no bag" marker show as an empty field.
        lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource;
		LecturaMaquina lecturaMaquina = lecturasMaquinaDataSource.obtenerLectura(_idLectura);
		if(lecturaMaquina!=null) {
			txtResult.setText(lecturaMaquina.getCodigoBolsa().trim());
		}
        
        
        // FragmentIntentIntegrator permite lanzar un intent desde un fragment
		FragmentIntentIntegrator intentIntegrator = new FragmentIntentIntegrator(this);
		// Starts a scan every time the view is created, so the screen opens straight into the
		// scanner. The user can still type a code after cancelling the scan.
		intentIntegrator.initiateScan();
        
        
        return rootView;
 
    }
	
	/**
	 * Stores "" as the bag code, hides the keyboard and goes back to LecturasFragment with the
	 * same arguments as the OK path.
	 */
	private void borrarCodigoBolsa(){
		Log.d("test", "Borramos el código de la bolsa");
		lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource;
		LecturaMaquina lecturaMaquina = lecturasMaquinaDataSource.obtenerLectura(_idLectura);
		lecturaMaquina.setCodigoBolsa("");
		lecturasMaquinaDataSource.actualizarCodigoBolsa(lecturaMaquina);
		// Ocultamos el teclado virtual
		((MainActivity) ScannerFragment.this.getActivity()).ocultarTeclado();
		// Volvemos a la pantalla de lectura de máquina
		LecturasFragment f = new LecturasFragment();
		Bundle args = new Bundle();
		args.putLong("idMaquina", lecturaMaquina.getIdMaquina());
		args.putInt("segmento", segmentoPantalla);
	    f.setArguments(args);
		if (f != null){
			getActivity().getFragmentManager().beginTransaction().replace(R.id.frame_container, f).addToBackStack("tag").commit();
		}
	}
	
	/**
	 * Stores a single space rather than "", so a reading closed without a bag differs from one
	 * that has no code yet. The pre-fill trims it, so it shows as empty.
	 */
	private void anularCodigoBolsa(){
		Log.d("test", "Marcamos la lectura con SIN BOLSA");
		lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource;
		LecturaMaquina lecturaMaquina = lecturasMaquinaDataSource.obtenerLectura(_idLectura);
		lecturaMaquina.setCodigoBolsa(" "); // Un espacio
		lecturasMaquinaDataSource.actualizarCodigoBolsa(lecturaMaquina);
		// Ocultamos el teclado virtual
		((MainActivity) ScannerFragment.this.getActivity()).ocultarTeclado();
		// Volvemos a la pantalla de lectura de máquina
		LecturasFragment f = new LecturasFragment();
		Bundle args = new Bundle();
		args.putLong("idMaquina", lecturaMaquina.getIdMaquina());
		args.putInt("segmento", segmentoPantalla);
	    f.setArguments(args);
		if (f != null){
			getActivity().getFragmentManager().beginTransaction().replace(R.id.frame_container, f).addToBackStack("tag").commit();
		}
	}
 

	
	
		/**
		 * Only validates the scan and fills txtResult. Nothing is saved until the user presses OK.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		    
			if (resultCode == Activity.RESULT_OK) {
			    // Handle successful scan
				Log.d("test", intent.getStringExtra("SCAN_RESULT_FORMAT"));
				// con la propiedad SCAN_RESULT recogemos el código
				Log.d("test", intent.getStringExtra("SCAN_RESULT"));
				// Validamos el código leido.
				Pattern sPattern = Pattern.compile("^(\\d{12})$");
				// Accepts exactly 12 digits: "123456789012" passes, while an 11-digit code or one
				// with letters is rejected. String.valueOf turns a missing extra into "null",
				// which fails the match instead of throwing.
				if(sPattern.matcher(String.valueOf(intent.getStringExtra("SCAN_RESULT"))).matches()){
					txtResult.setText(intent.getStringExtra("SCAN_RESULT"));
				}else{
					Log.d("test", "Código inválido o leído con errores");
					Toast.makeText(getActivity().getApplicationContext(), "Se ha producido un error en la lectura de la bolsa", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
			    // Handle cancel
				Log.d("test", "Lectura cancelada por el usuario");
				// Result codes other than OK and CANCELED are ignored without feedback.
				Toast.makeText(getActivity().getApplicationContext(), "Se ha cancelado la lectura de la bolsa", Toast.LENGTH_SHORT).show();
			}
	        
	    }

}
