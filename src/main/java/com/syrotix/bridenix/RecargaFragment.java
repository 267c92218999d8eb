/*
 * Runs a screen for refilling one machine in progress: it lists the machine's selections with
 * their refill quantities and reads them aloud in Spanish in batches of three. After each batch a
 * voice prompt waits for "siguiente" or "continuar" before the next batch; any other answer ends
 * the dictation. The shared dictation state is POS_ACTUAL_DICTADO, the speech engine mTts and the
 * Passer flag. talknowES rebuilds the engine, onInit starts dictarSelecciones, the utterance
 * listener's onDone opens voice recognition, and onActivityResult either dictates the next batch
 * or cancels. Buttons also clear the entered refills, edit the machine comment, go back to the
 * list, or open bag readings.
 */
package com.syrotix.bridenix;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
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
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.Movimiento;
import com.syrotix.model.SeleccionMaquina;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Activity lifecycle, the button listeners and the speech engine's callbacks all drive one shared
 * dictation position.
 */
public class RecargaFragment  extends Fragment 
    implements TextToSpeech.OnInitListener {

	public ListView 					list;
	private ProgressDialog				progress;
	/**
	 * False until talknowES runs; onInit uses it to choose plain English setup or Spanish with
	 * dictation.
	 */
	public  boolean 					Passer = false;
	HashMap<String, String> 			params = null;
	/**
	 * Index of the next selection to speak. dictarSelecciones advances it, and the start and
	 * restart buttons reset it to 0.
	 */
	public int		 					POS_ACTUAL_DICTADO = 0;
	public long 						idMaquinaEnProgreso;
	public long							idMaquina;
	public String						comentario;
	MaquinasEnProgresoDataSource		maquinasEnProgresoDataSource;
    ArrayList<SeleccionMaquina> 			selecciones = new ArrayList<SeleccionMaquina>();
    SeleccionesMaquinaDataSource 		seleccionesMaquinaDataSource;
    private static final String TAG = "TextToSpeechDemo";
    /**
     * Captured from a static when the fragment is constructed, so the engine below is created
     * before any view exists; its first onInit sees Passer false and only sets US English.
     */
    Context _context = MainActivity.contextoApp;
    private  TextToSpeech mTts = new TextToSpeech(_context, this);
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

    public UtteranceProgressListener Uttlistener = new UtteranceProgressListener() {
		
		@Override
		public void onStart(String utteranceId) {
		}
		
		@Override
		public void onError(String utteranceId) {			
		}
		
		// Fires when a batch has been spoken. While unspoken selections remain it asks for a voice
		// command; once the position reaches the list size the dictation simply ends.
		@Override
		public void onDone(String utteranceId) {
			if (POS_ACTUAL_DICTADO < selecciones.size())
				inicializarReconocimiento();
		}
	};
    
	
    
	@Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container,    
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(
            R.layout.activity_reponer_maquina, 
            container, 
            false);       
       
        progress = new ProgressDialog(getActivity());
    	progress.setMessage( getResources().getString(R.string.cargandoProductos));
    	((MainActivity)getActivity()).getActionBar().setSubtitle("Recarga de producto");
    	progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progress.show();
    	  
    	// Expects these argument keys; a missing long reads as 0 and a missing comment as null.
    	idMaquinaEnProgreso = getArguments().getLong("idMaquinaEnProgreso");
    	idMaquina = getArguments().getLong("idMaquina");
    	comentario = getArguments().getString("comentario");
    	Log.d("test", "-"+comentario+"-");
    	// The read is synchronous, so the spinner shown above is dismissed again before the view is
    	// returned.
    	leerSeleccionesDeDB(idMaquinaEnProgreso, idMaquina);
    	
        progress.dismiss();
        
        list = (ListView)rootView.findViewById(R.id.listview);
	        
        // The adapter gets the machine in progress id as well as the selections read above.
        final Cell_Product_Recarga adapter = new Cell_Product_Recarga(getActivity(), selecciones);
        adapter.setIdMaquinaEnProgreso(idMaquinaEnProgreso);
        list.setAdapter(adapter);
        list.setClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
        
        ImageButton botonVolver = (ImageButton) rootView.findViewById(R.id.botonVolver);
		// Capture button clicks
        botonVolver.setClickable(true);
		botonVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	        	Bundle bundle = new Bundle();
	        	ListadoFragment listadoFragment = new ListadoFragment();
	        	
	        	bundle.putLong("idMaquina", idMaquina);
	        	bundle.putInt("segmento", 2);
	        	bundle.putLong("idMaquinaEnProgreso", idMaquinaEnProgreso);
	        	bundle.putString("comentario", "");
	        	listadoFragment.setArguments(bundle);
								
	        	Fragment fragment = listadoFragment;
	        	
				// Stops any ongoing speech before leaving the screen.
				if (mTts != null){
		            mTts.shutdown();
		         }
				if (fragment != null) {
					// Added to the back stack, so Back returns to this refill screen.
					getActivity().getFragmentManager().beginTransaction()
			        				.replace(R.id.frame_container, fragment).addToBackStack("tag").commit(); 
				     
					
				 } 
			}
		});
		
		ImageButton botonIniciarAudio = (ImageButton) rootView.findViewById(R.id.botonIniciarAudio);
		// Capture button clicks
        botonIniciarAudio.setClickable(true);
		botonIniciarAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Restarts from the first selection; talknowES builds a new engine whose onInit
				// starts speaking.
				POS_ACTUAL_DICTADO = 0;
				talknowES(); 
			}
		});
		
		ImageButton botonReiniciarRecarga = (ImageButton) rootView.findViewById(R.id.botonReiniciarRecarga);
		// Capture button clicks
		botonReiniciarRecarga.setClickable(true);
		botonReiniciarRecarga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The refills entered for this machine in progress are removed and the dictation
				// starts again from the first selection.
				String tipoRecarga = adapter.tipoMovimiento();
				// Goes over every movement of this machine in progress and deletes only those
				// whose type matches the adapter's refill type.
				for (Movimiento movimiento : MainActivity.movimientosDataSource.getAllMovimientosMaquina(idMaquinaEnProgreso, idMaquina))
					if (movimiento.getTipo().equals(tipoRecarga))
						MainActivity.movimientosDataSource.deleteMovimiento(movimiento);
				for (SeleccionMaquina seleccion : selecciones)
					seleccion.setCantidadMovimiento(0F);
				adapter.notifyDataSetChanged();
				POS_ACTUAL_DICTADO = 0;
			}
		});
		
		Button codigoMonedasButton = (Button) rootView.findViewById(R.id.botonMonedas);
        codigoMonedasButton.setClickable(true);
        codigoMonedasButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				leerBolsa("monedas");
			}
		});
        
        Button codigoBilletesButton = (Button) rootView.findViewById(R.id.botonBilletes);
        codigoBilletesButton.setClickable(true);
        codigoBilletesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				leerBolsa("billetes");
			}
		});
		
		ImageButton botonComentario = (ImageButton) rootView.findViewById(R.id.botonComentario);
		// Capture button clicks
        botonComentario.setClickable(true);
		botonComentario.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog_comentario);
				dialog.setTitle(getActivity().getApplicationContext().getResources().getString(R.string.dialogoComentarioTitulo));
	  
				// set the custom dialog components - text, edit field and button
				TextView text = (TextView) dialog.findViewById(R.id.text);
				text.setText(getActivity().getApplicationContext().getResources().getString(R.string.dialogoComentarioTexto));
				final EditText comentarioEdit = (EditText) dialog.findViewById(R.id.editTextComentario);
				// A null comment, for example from missing arguments, is shown as an empty field.
				Log.d("test", "-"+comentario+"-");
				if (comentario == null)
					comentarioEdit.setText("");
				else
					comentarioEdit.setText(comentario);
								 
				Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
				// if button is clicked, update the comment of the current machine in the DB
				dialogButtonOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Saves the text under idMaquina and keeps it in comentario, so
							// reopening the dialog shows the latest text.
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
	
	/**
	 * Opens the list of the machine's unsent readings when it has several, or the bag scanner for
	 * its one reading, as the coin-bag button of the in-progress tab does.
	 */
	private void leerBolsa(String tipo){
		// The user id comes from the activity's private preferences, and 0 when it was never
		// stored.
		Long userId = ((MainActivity) getActivity()).getPreferences(Context.MODE_PRIVATE).getLong("idReponedor", 0);
		ArrayList<LecturaMaquina> lecturas = MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(idMaquina, userId);
		Fragment fragment;
		Bundle args = new Bundle();
		// Several readings open the list, exactly one opens the scanner with the bag type, and
		// none leaves the screen unchanged.
		if (lecturas.size() > 1) {
			fragment = new LecturasFragment();
			args.putLong("idMaquina", idMaquina);
		} else if (lecturas.size() == 1) {
			fragment = new ScannerFragment();
			args.putLong("idLectura", lecturas.get(0).getId());
			args.putString("tipo", tipo);
		} else
			return;
		args.putInt("segmento", 2);
		fragment.setArguments(args);
		// Unlike the back button, this replacement is not added to the back stack.
		getActivity().getFragmentManager().beginTransaction()
		        				.replace(R.id.frame_container, fragment).commit();
	}

	private void dictarSelecciones(){
		// Speaks at most three selections per batch. With 5 selections, a call at position 0
		// speaks 0 to 2 and leaves the position at 3. The next call clamps pos_final from 5 to 4,
		// speaks 3 and 4, and leaves the position at 5.
		int pos_final = POS_ACTUAL_DICTADO+2; 		
		HashMap<String, String> map = new HashMap<String, String>();
		// The utterance id is what makes the engine report progress, so without it onDone would
		// never continue the dictation.
		map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
		String frase = "";
		
		if ((selecciones.size()-1) <= pos_final)
			pos_final = selecciones.size()-1;
		
		for (int i=POS_ACTUAL_DICTADO; i<=pos_final; i++){
			frase = frase + "Selección " + selecciones.get(i).getIdSeleccion() +", ";
			frase = frase + selecciones.get(i).getNombreProducto()+", ";
			// The quantity is truncated to whole units, so 2.7 is spoken as 2.
			int unidades = (int)(selecciones.get(i).getCantidadMovimiento());
			frase = frase + String.valueOf(unidades)+" unidades. ";
			POS_ACTUAL_DICTADO++;
			
		}
			
		mTts.speak(frase,       
		        TextToSpeech.QUEUE_ADD,  // Append to the playback queue.
		        map);  
	}
	


    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }    
      
    /**
     * Reads the selections together with their movement of the refill type named by a string
     * resource.
     */
    private void leerSeleccionesDeDB(long idMaquinaEnProgreso, long idMaquina){
    	
        seleccionesMaquinaDataSource = MainActivity.seleccionesMaquinaDataSource;        
        selecciones = seleccionesMaquinaDataSource.getSeleccionesMaquinaYMovimiento(
        		idMaquinaEnProgreso, idMaquina, getActivity().getApplicationContext(), 
        		getActivity().getApplicationContext().getResources().getString(R.string.tipoMovimientoRecarga));
    }
	
	@Override
	public void onDestroy() {
        // Don't forget to shutdown tts!
        super.onDestroy();
        // Releases the engine when the fragment is destroyed.
        mTts.shutdown();
     }

	/**
	 * Builds a fresh engine and sets Passer, so the coming onInit selects Spanish and starts
	 * dictating. The old engine is shut down before it is replaced.
	 */
	public boolean talknowES() {
		// The old engine is released before a new one is created. The new onInit arrives later,
		// asynchronously.
		mTts.shutdown();
		mTts = new  TextToSpeech(_context, this);
		mTts.setOnUtteranceProgressListener(Uttlistener);
		params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceId");
		Passer = true;
	    return true;
	 }

	@Override
	public void onInit(int status) {
		 if (status == TextToSpeech.SUCCESS) {
			 if (!Passer)
	             mTts.setLanguage(Locale.US);
			 else{
				 mTts.setOnUtteranceProgressListener(Uttlistener);
				 // Spanish locale; dictation starts only if the engine accepts it, otherwise only
				 // an error is logged.
				 Locale loc = new Locale("spa", "ESP");
				 int result = mTts.setLanguage(loc);
				 if (result != TextToSpeech.LANG_MISSING_DATA
						 && result != TextToSpeech.LANG_NOT_SUPPORTED) {
					 dictarSelecciones();
				 }
	             else {
	                 Log.e(TAG, "Language is not available");
	             }
			 }
		           
	     } else {
	         Log.e(TAG, "Could not initialize TextToSpeech");
	     }
	}
	
	private void inicializarReconocimiento(){
		   PackageManager pm = _context.getPackageManager();
		   // Voice recognition starts only if some activity handles the recognition intent;
		   // otherwise the dictation stops silently after the batch.
		   List<ResolveInfo> activities = pm.queryIntentActivities(
		     new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		   if (activities.size() != 0) {
			   startVoiceRecognitionActivity();
		   }
	}
	
	private void startVoiceRecognitionActivity()
    {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
        // The result comes back to onActivityResult under request code 1234.
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }
	 
	 
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	         // A cancelled or failed recognition, or any other request code, ends the dictation.
	         // QUEUE_FLUSH drops anything still queued before speaking the cancel message.
	         if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) 
	         {
	             // Candidate phrases the recognition engine thought it heard
	             ArrayList<String> matches = data.getStringArrayListExtra(
	                     RecognizerIntent.EXTRA_RESULTS);         
	             int coincidencias = 0;
	             int i;
	             // Each candidate must equal a keyword exactly after lowercasing, so "Siguiente"
	             // counts but "siguiente por favor" does not.
	             for (i=0; i<matches.size();i++)
	            	 if (matches.get(i).toLowerCase().equals("siguiente") || matches.get(i).toLowerCase().equals("continuar")){
	            		 coincidencias++;
	            	 }
	             
	             if (coincidencias>0)
	            	 dictarSelecciones();
	             else mTts.speak("Dictado cancelado", TextToSpeech.QUEUE_FLUSH, null); 
	             
	         }
	         else
	        	 mTts.speak("Dictado cancelado", TextToSpeech.QUEUE_FLUSH, null);
	         super.onActivityResult(requestCode, resultCode, data);
	 }
	
}
