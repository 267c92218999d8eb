package com.syrotix.bridenix;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.syrotix.DAO.LecturasMaquinaDataSource;
import com.syrotix.DAO.MaestroMaquinasDataSource;
import com.syrotix.DAO.MaquinasDataSource;
import com.syrotix.DAO.TiposMaquinaDataSource;
import com.syrotix.bluetooth.FicherosDAT;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinaMaestro;
import com.syrotix.model.TipoMaquina;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Main screen. It holds the data sources and the queue of read files whose machine ID was invalid,
 * and asks the user for an ID for each one.
 */
public class MainActivity extends ActionBarActivity {
	public Integer segmentedActivated = 1;
	/**
	 * Maps each pending file's parsed data to its file name inside the app files directory. The
	 * file name is used to delete the file and to update the app data.
	 */
	public static Hashtable<FicherosDAT.DatosFichero, String> maquinasSinID;

	static MaestroMaquinasDataSource maestroMaquinasDataSource;
	public static String response_machineTypes;
	static MaquinasDataSource maquinasDataSource;
	static LecturasMaquinaDataSource lecturasMaquinaDataSource;
	static TiposMaquinaDataSource tiposMaquinaDataSource;
	public static SharedPreferences settings;
	Fragment fragment;

	// Pide un ID para cada fichero pendiente con ID inválido y después muestra la ruta actual
	@SuppressWarnings({ "unchecked" })
	public void comprobarMaquinasSinID(){
		try {
			// If the map is null, the exception lands in the outer catch and is only logged, so no
			// route view is shown.
			if(maquinasSinID.size() > 0){

				// The iterator is created outside the Runnable and read inside it on the UI
				// thread.
				Iterator<?> IT = maquinasSinID.keySet().iterator();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// show() does not block, so this loop builds and stacks one dialog per
						// pending file in a single pass. It does not wait for the user between
						// them.
						while(IT.hasNext()){
							final FicherosDAT.DatosFichero DF = (FicherosDAT.DatosFichero) IT.next();

							//Creamos nuevo dialogo 
							final Dialog dialog = new Dialog(MainActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.dialog_codigomaquina);
							// Not cancelable, so the dialog can only close through its own
							// buttons.
							dialog.setCancelable(false);
							dialog.setTitle("Fichero con ID inválido");

							TipoMaquina TP = tiposMaquinaDataSource.getMachineType(
									Long.valueOf(DF.TipoMaquina));
							if(TP!=null){
								// This is a static field that the search button reads when it is
								// clicked, not when the dialog is built. With several stacked
								// dialogs it holds the type of the last dialog built.
								response_machineTypes = TP.getNombre();
							}else{
								// With no known type for the code, the version string read from
								// the file is used as the type name.
								response_machineTypes = DF.VersionMaquina;
							}

							TextView text = (TextView) dialog.findViewById(R.id.text);
							text.setText(String.format("%s%s%s", 
									getString(R.string.errorCodigoMaquina0Uno),
									response_machineTypes,
									getString(R.string.errorCodigoMaquina0Dos)));

							/* INICIO DESCRIPCION MAQUINA SEGUN LECTURA PROXIMA */
							TextView txtFechaLectura = (TextView) dialog.findViewById(R.id.txtFechaLectura);
							TextView txtLecturaAnterior = (TextView) dialog.findViewById(R.id.txtLecturaAnterior);
							TextView txtLecturaPosterior = (TextView) dialog.findViewById(R.id.txtLecturaPosterior);

							// The pattern expects an eight-digit date, a space, then a six-digit
							// time. Hours use kk, so they run from 1 to 24.
							java.text.DateFormat formatter = new SimpleDateFormat("yyyyMMdd kkmmss");
							Date date = new Date();

							try {
								date = (Date)formatter.parse(DF.FechaMaquina + " " + DF.HoraMaquina); 
							}catch (Exception e) {
								// If the file's date or time does not parse, now is used as the
								// reference for nearby readings.
								date = new Date();
							}

							//Obtenemos el id del reponedor actual
							SharedPreferences settings = getPreferences(0);
							// Defaults to 0 when no repositor ID has been stored.
							final Long idReponedor = settings.getLong("idReponedor", 0);

							// The reference time is passed as epoch milliseconds in text form. The
							// previous and next readings of this repositor frame the unknown file.
							LecturaMaquina lecturaAnterior = lecturasMaquinaDataSource.buscarLecturaAnterior(String.valueOf(date.getTime()), idReponedor);
							LecturaMaquina lecturaPosterior = lecturasMaquinaDataSource.buscarLecturaPosterior(String.valueOf(date.getTime()), idReponedor);

							// Fecha de la lectura
							txtFechaLectura.setText(txtFechaLectura.getText().toString() + getDate(date.getTime()));

							// Datos lectura anterior
							if (lecturaAnterior != null){
								MaquinaMaestro maquinaAnterior = maestroMaquinasDataSource.getMaquina(lecturaAnterior.getIdMaquina());

								txtLecturaAnterior.setText("Realizada el " +
										getDate(Long.valueOf(lecturaAnterior.getFechaLectura())) +
										" en " +
										maquinaAnterior.getLocation() +
										" a la máquina " +
										lecturaAnterior.getIdMaquina() +
										" de tipo " +
										maquinaAnterior.getType());
							}

							//Datos lectura posterior
							if (lecturaPosterior != null){
								MaquinaMaestro maquinaPosterior = maestroMaquinasDataSource.getMaquina(lecturaPosterior.getIdMaquina());

								txtLecturaPosterior.setText("Realizada el " +
										getDate(Long.valueOf(lecturaPosterior.getFechaLectura())) +
										" en " +
										maquinaPosterior.getLocation() +
										" a la máquina " +
										lecturaPosterior.getIdMaquina() +
										" de tipo " +
										maquinaPosterior.getType());
							}
							/* FIN DESCRIPCION MAQUINA SEGUN LECTURA PROXIMA */

							final EditText actual = (EditText) dialog.findViewById(R.id.editTextStockActual);
							actual.setText("");

							//Asignamos el valor de la búsqueda manual
							ImageButton btnBuscarMaquina = (ImageButton) dialog.findViewById(R.id.btnBuscarMaquina);
							btnBuscarMaquina.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View view) {
									//Obtenemos la ruta actual
									SharedPreferences settings = getPreferences(0);
									// Defaults to -1 when no route has been saved.
									Integer currentRute = settings.getInt("lastRute", -1);
									ArrayList<Maquina> listaMaquinasTipo = maquinasDataSource.getMaquinasMismoTipo(currentRute, response_machineTypes, idReponedor);
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
									LayoutInflater inflater = getLayoutInflater();
									View dialogView = inflater.inflate(R.layout.dialog_alert_list, null);
									alertDialogBuilder.setView(dialogView);
									TextView view1 = (TextView) dialogView.findViewById(R.id.text);
									TextView titulo = (TextView) dialogView.findViewById(R.id.title);
									final AlertDialog alertDialog = alertDialogBuilder.create();
									Button dialogButtonKO = (Button) dialogView.findViewById(R.id.dialogButtonKO);
									ListView list = (ListView) dialogView.findViewById(R.id.list);
									titulo.setText("Elija una máquina");

									final Cell_Machine_Pending arrayAdapter;

									// Picking a row only fills in the ID field. The ID is applied
									// when OK is pressed.
									arrayAdapter = new Cell_Machine_Pending(MainActivity.this, null, listaMaquinasTipo);
									list.setAdapter(arrayAdapter);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											//Si se hace click en cualquier item del array adapter, se cierra el alertDialog
											Long idMaquina = ((Maquina) arrayAdapter.getItem(position)).getId();
											actual.setText(String.valueOf(idMaquina));
											alertDialog.dismiss();
										}
									});
									dialogButtonKO.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});
									// The list opens only when the current route has machines of
									// this type. Otherwise the user must type the code.
									if(listaMaquinasTipo.size() > 0){
										alertDialog.show();
									}else{
										mostrarMensajeError("Este tipo de máquina no pertenece a la ruta actual. Deberá introducir el código manualmente.");
									}
								}
							});

							Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
							dialogButtonOK.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									// The dialog closes before validation. On an empty ID the file
									// stays in the map and is not processed.
									dialog.dismiss();									

									//Si no se deja en blanco el editTextView
									if(!actual.getText().toString().equals("")){
										DF.IdMaquina = actual.getText().toString();

										//Buscamos la máquina en la ruta actual
										if(!existeMaquinaEnRutaActual(DF.IdMaquina)){
											//Creamos una nueva máquina
											crearNuevaMaquina(DF);
											anadirMaquinaARutaActual(Integer.valueOf(DF.IdMaquina));
										}
										// The file name is looked up by DF, so this must run while
										// DF is still a key in the map.
										actualizarDatosEnAPP(DF, getApplicationContext(), MainActivity.maquinasSinID.get(DF));
									}else{
										mostrarMensajeError("Error. Id de máquina no introducido / seleccionado");
									}
								}	
							});

							final Button dialogButtonKO = (Button) dialog.findViewById(R.id.dialogButtonSalir);
							dialogButtonKO.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									dialog.dismiss();

									// Se borra el fichero del almacenamiento del dispositivo
									File myDir = getApplicationContext().getFilesDir();
									// The file is addressed as files directory + "/" + stored
									// name. A failed delete is only logged.
									File fileBorrar = new File (myDir + "/" + MainActivity.maquinasSinID.get(DF));
									if(!fileBorrar.delete()){
										Log.d("Error", "Error al borrar el fichero: " + MainActivity.maquinasSinID.get(DF));
									}
								}	
							});

							dialog.show();			
						}

						//Tras mostrar los diálogos de todas las máquinas sin id,
						//se cambia a la vista ruta actual
						if(!IT.hasNext()){
							segmentedActivated = 1;
							Fragment fragment = new CurrentRuteFragment();
							getFragmentManager()
							.beginTransaction()
							.replace(R.id.frame_container, fragment)
							.addToBackStack("tag")
							.commit();

						}
					}
				});
			}else{
				// Si no hay máquinas sin id para completar, mostramos la ruta actual
				segmentedActivated = 1;
				// Nothing is pending, so the current route opens directly on segment 1.
				Fragment fragment = new CurrentRuteFragment();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
				.replace(R.id.frame_container, fragment)
				.addToBackStack("tag")
				.commit();
			}	
		}catch(Exception e){
			// Exceptions thrown later inside the click listeners are not caught here. They run
			// after this method has returned.
			Log.d("TAG", "Error al procesar máquinas con id = 0");
		}
	}

	/**
	 * Shows the ID dialog for a single pending file. Unlike the batch version, OK and Discard
	 * remove the file from the map and navigate afterwards.
	 */
	public void asignarIDAFichero(final FicherosDAT.DatosFichero DF){

		try{
		
		//Creamos nuevo dialogo 
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_codigomaquina);
		// Not cancelable, so only OK, Discard or Exit close it.
		dialog.setCancelable(false);
		dialog.setTitle("Fichero con ID inválido");

		TipoMaquina TP = tiposMaquinaDataSource.getMachineType(
				Long.valueOf(DF.TipoMaquina));
		if(TP!=null){
			response_machineTypes = TP.getNombre();
		}else{
			response_machineTypes = DF.VersionMaquina;
		}

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(String.format("%s%s%s", 
				getString(R.string.errorCodigoMaquina0Uno), 
				response_machineTypes,
				getString(R.string.errorCodigoMaquina0Dos)));

		/* INICIO DESCRIPCION MAQUINA SEGUN LECTURA PROXIMA */
		TextView txtFechaLectura = (TextView) dialog.findViewById(R.id.txtFechaLectura);
		TextView txtLecturaAnterior = (TextView) dialog.findViewById(R.id.txtLecturaAnterior);
		TextView txtLecturaPosterior = (TextView) dialog.findViewById(R.id.txtLecturaPosterior);

		java.text.DateFormat formatter = new SimpleDateFormat("yyyyMMdd kkmmss");
		Date date = new Date();

		try {
			// If the date does not parse, the current time is used as the reference for nearby
			// readings.
			date = (Date)formatter.parse(DF.FechaMaquina + " " + DF.HoraMaquina); 
		}catch (Exception e) {
			date = new Date();
		}

		//Obtenemos el id del reponedor actual
		SharedPreferences settings = getPreferences(0);
		// Defaults to 0 when no repositor ID is stored.
		final Long idReponedor = settings.getLong("idReponedor", 0);

		LecturaMaquina lecturaAnterior = lecturasMaquinaDataSource.buscarLecturaAnterior(String.valueOf(date.getTime()), idReponedor);
		LecturaMaquina lecturaPosterior = lecturasMaquinaDataSource.buscarLecturaPosterior(String.valueOf(date.getTime()), idReponedor);

		// Fecha de la lectura
		txtFechaLectura.setText(txtFechaLectura.getText().toString() + getDate(date.getTime()));

		// Datos lectura anterior
		if (lecturaAnterior != null){
			MaquinaMaestro maquinaAnterior = maestroMaquinasDataSource.getMaquina(lecturaAnterior.getIdMaquina());

			txtLecturaAnterior.setText("Realizada el " +
					getDate(Long.valueOf(lecturaAnterior.getFechaLectura())) +
					" en " +
					maquinaAnterior.getLocation() +
					" a la máquina " +
					lecturaAnterior.getIdMaquina() +
					" de tipo " +
					maquinaAnterior.getType());
		}

		//Datos lectura posterior
		if (lecturaPosterior != null){
			MaquinaMaestro maquinaPosterior = maestroMaquinasDataSource.getMaquina(lecturaPosterior.getIdMaquina());

			txtLecturaPosterior.setText("Realizada el " +
					getDate(Long.valueOf(lecturaPosterior.getFechaLectura())) +
					" en " +
					maquinaPosterior.getLocation() +
					" a la máquina " +
					lecturaPosterior.getIdMaquina() +
					" de tipo " +
					maquinaPosterior.getType());
		}
		/* FIN DESCRIPCION MAQUINA SEGUN LECTURA PROXIMA */

		final EditText actual = (EditText) dialog.findViewById(R.id.editTextStockActual);
		actual.setText("");

		//Asignamos el valor de la búsqueda manual
		ImageButton btnBuscarMaquina = (ImageButton) dialog.findViewById(R.id.btnBuscarMaquina);
		btnBuscarMaquina.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				//Obtenemos la ruta actual
				SharedPreferences settings = getPreferences(0);
				// Defaults to -1 when no route is saved.
				Integer currentRute = settings.getInt("lastRute", -1);
				ArrayList<Maquina> listaMaquinasTipo = maquinasDataSource.getMaquinasMismoTipo(currentRute, response_machineTypes, idReponedor);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
				LayoutInflater inflater = getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.dialog_alert_list, null);
				alertDialogBuilder.setView(dialogView);
				TextView view1 = (TextView) dialogView.findViewById(R.id.text);
				TextView titulo = (TextView) dialogView.findViewById(R.id.title);
				final AlertDialog alertDialog = alertDialogBuilder.create();
				Button dialogButtonKO = (Button) dialogView.findViewById(R.id.dialogButtonKO);
				ListView list = (ListView) dialogView.findViewById(R.id.list);
				titulo.setText("Elija una máquina");

				final Cell_Machine_Pending arrayAdapter;

				arrayAdapter = new Cell_Machine_Pending(MainActivity.this, null, listaMaquinasTipo);
				list.setAdapter(arrayAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						//Si se hace click en cualquier item del array adapter, se cierra el alertDialog
						Long idMaquina = ((Maquina) arrayAdapter.getItem(position)).getId();
						actual.setText(String.valueOf(idMaquina));
						alertDialog.dismiss();
					}
				});
				dialogButtonKO.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				// The list opens only when machines of this type exist in the current route.
				if(listaMaquinasTipo.size() > 0){
					alertDialog.show();
				}else{
					mostrarMensajeError("Este tipo de máquina no pertenece a la ruta actual. Deberá introducir el código manualmente.");
				}
			}
		});

		Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButtonOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();									

				//Si no se deja en blanco el editTextView
				if(!actual.getText().toString().equals("")){
					// The typed or picked ID overwrites the file's invalid ID on the shared DF
					// object.
					DF.IdMaquina = actual.getText().toString();

					//Buscamos la máquina en la ruta actual
					if(!existeMaquinaEnRutaActual(DF.IdMaquina)){
						//Creamos una nueva máquina
						crearNuevaMaquina(DF);
						// Integer.valueOf requires the ID text to be a whole number within int
						// range.
						anadirMaquinaARutaActual(Integer.valueOf(DF.IdMaquina));
					}
					// The file name lookup needs DF still in the map, so this comes before the
					// remove below.
					actualizarDatosEnAPP(DF, getApplicationContext(), MainActivity.maquinasSinID.get(DF));
					mostrarAvisosCambioTipo();
					// The remove happens only after the data update and the type-change warnings.
					maquinasSinID.remove(DF);

					// Volvemos a la ruta actual en el segmento 2
					fragment = new CurrentRuteFragment();
					// Segment 2 is set both on the activity field and in the fragment arguments,
					// so the route view opens on that segment.
					segmentedActivated = 2;
					FragmentManager fragmentManager = getFragmentManager();
					Bundle args = new Bundle();
					args.putInt("segmento", 2);
					fragment.setArguments(args);
					fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment)
					.addToBackStack("tag")
					.commit();
				}else{
					mostrarMensajeError("Error. Id de máquina no introducido / seleccionado");
				}
			}	
		});

		final Button dialogButtonDescartar = (Button) dialog.findViewById(R.id.dialogButtonDescartar);
		dialogButtonDescartar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Se borra el fichero del almacenamiento del dispositivo
				File myDir = getApplicationContext().getFilesDir();
				// The path is built from the stored name, so the remove must come after the
				// delete.
				File fileBorrar = new File (myDir + "/" + MainActivity.maquinasSinID.get(DF));
				if(!fileBorrar.delete()){
					// A failed delete is only logged. The entry is still removed below.
					Log.d("Error", "Error al borrar el fichero: " + MainActivity.maquinasSinID.get(DF));
				}

				// Eliminamos la máquina de la lista de máquinas pendientes de asignar máquina.
				maquinasSinID.remove(DF);

				// Discard returns to the list of readings without ID rather than to the route.
				LecturasSinIDFragment fragment = new LecturasSinIDFragment();
				FragmentManager fragmentManager = getFragmentManager();
				Bundle args = new Bundle();
				args.putInt("segmento", 2);
				fragment.setArguments(args);
				fragmentManager.beginTransaction()
				.replace(R.id.frame_container, fragment)
				.addToBackStack("tag")
				.commit();
			}	
		});

		// Exit only closes the dialog. The file stays in the map and on disk, so it can be
		// assigned later.
		final Button dialogButtonKO = (Button) dialog.findViewById(R.id.dialogButtonSalir);
		dialogButtonKO.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}	
		});

		dialog.show();			
		} catch(Exception e){
			Log.d("TAG", "Error al procesar un fichero con id = 0");
		}
	}

}
