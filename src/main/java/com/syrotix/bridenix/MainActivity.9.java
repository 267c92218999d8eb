package com.syrotix.bridenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotix.DAO.AjustesUsuarioDataSource;
import com.syrotix.DAO.LecturasMaquinaDataSource;
import com.syrotix.DAO.MaestroMaquinasDataSource;
import com.syrotix.DAO.MaquinasDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.DAO.MaquinasRutaDataSource;
import com.syrotix.DAO.PosicionesGPSDataSource;
import com.syrotix.DAO.ProductosDataSource;
import com.syrotix.DAO.RutasDataSource;
import com.syrotix.model.AjustesUsuario;
import com.syrotix.model.GPSPoints;
import com.syrotix.model.HeadGPSPoints;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinaEnProgreso;
import com.syrotix.model.MaquinaMaestro;
import com.syrotix.model.MaquinasRuta;
import com.syrotix.model.PosicionGPS;
import com.syrotix.model.Producto;
import com.syrotix.model.Ruta;
import com.syrotix.vendingtrack.IWsdl2CodeEvents;
import com.syrotix.vendingtrack.ServicePublicContractsMsjResult;
import com.syrotix.vendingtrack.VectorServicePublicContractsMsjResult;
import com.syrotix.vendingtrack.VendingTrack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends ActionBarActivity {

	ArrayList<Producto> productos = new ArrayList<Producto>();
	ArrayList<MaquinaMaestro> maquinasMaestro= new ArrayList<MaquinaMaestro>();
	ArrayList<Ruta> rutas;


	static ProductosDataSource productosDataSource;
	static RutasDataSource rutasDataSource;
	static MaquinasDataSource maquinasDataSource;
	static MaquinasRutaDataSource maquinasRutaDataSource;
	static MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
	static LecturasMaquinaDataSource lecturasMaquinaDataSource;
	static MaestroMaquinasDataSource maestroMaquinasDataSource;
	static PosicionesGPSDataSource posicionesGPSDataSource;
	static AjustesUsuarioDataSource ajustesUsuarioDataSource;
	static VendingTrack vending = new VendingTrack();




	/**
	 * Este método se encarga de obtener las rutas de la Base de datos, pasandoles a cada una de ellas las máquinas que la componen en forma de Array<Maquina></Maquina>
	 */
	private void leerRutasDeDB() {
		maquinasDataSource = maquinasDataSource;
		rutasDataSource = rutasDataSource;
		rutas=rutasDataSource.getAllRutas();
		for(Ruta ruta : rutas) {
			ArrayList<Maquina> maquinasRuta = new ArrayList<Maquina>();
			// Machines built here carry only their id. Other fields stay at their defaults.
			ArrayList<MaquinasRuta> IdsMaquinasRuta = maquinasRutaDataSource.getAllMaquinasRuta(ruta.getCodigo());
			for(MaquinasRuta mqR : IdsMaquinasRuta) {
				Maquina mq = new Maquina();
				mq.setId(mqR.getIdMaquina().intValue());
				maquinasRuta.add(mq);
			}
			ruta.setMaquinas(maquinasRuta);
		}
	}

	private void leerMaquinasMaestroDeDB() {
		maquinasMaestro=maestroMaquinasDataSource.getAllMaquinas();
	}

	private void actualizarTipoMaquina(Integer idMaquina,String Tipo) {
		maquinasDataSource = maquinasDataSource;
		maquinasDataSource.actualizaTipoMaquina(idMaquina,Tipo);
	}

	private void leerAjustesUsuario() {
		// When no id is stored, user 0 is looked up.
		Long userId= getPreferences(MODE_PRIVATE).getLong("idReponedor", 0);
		ajustesUsuarioDataSource = ajustesUsuarioDataSource;
		ajustesUsuario= ajustesUsuarioDataSource.get(userId);
	}


	private void leerProductosDeDB() {
		productos = productosDataSource.getAllProductos();

	}


	private void eliminarMaquinasConFicherosEnviados(){
		SharedPreferences settings = getPreferences(0);
		Integer currentRute = settings.getInt("lastRute", -1);
		Long userId= getPreferences(MODE_PRIVATE).getLong("idReponedor", 0);
		// Only machines of the last route stored in "lastRute" are checked. When no route was
		// stored, -1 is passed as the route.
		ArrayList<MaquinaEnProgreso> maquinasEnProgreso = maquinasEnProgresoDataSource.getMaquinasEnProgreso(1, currentRute);
		for (MaquinaEnProgreso MQP:maquinasEnProgreso) {
			// A machine is finished and removed only when every reading of the current user has
			// been sent to the server.
			Boolean eliminar=todasLecturasProcesadas(leerLecturasDeDB(MQP.getIdMaquina(),userId));
			if(eliminar==true) {
				maquinasEnProgresoDataSource.finalizarMaquina(MQP.getIdMaquina());
				maquinasEnProgresoDataSource.deleteMaquinaEnProgreso(MQP);
			}
		}



	}

	/**
	 * An empty list counts as fully processed, so a machine with no readings is also finished and
	 * removed by the caller.
	 */
	private boolean todasLecturasProcesadas(ArrayList<LecturaMaquina> lecturasMaquinas) {
		boolean todasProcesadas=true;
		if(lecturasMaquinas.size()>0) {
			for (LecturaMaquina LM :lecturasMaquinas) {
				if(LM.getEnviadaServidor()==0) {
					todasProcesadas=false;
					break;
				}
			}
		}

		return todasProcesadas;
	}


	private ArrayList<LecturaMaquina> leerLecturasDeDB(long idMaquina, long userId) {
		lecturasMaquinaDataSource = lecturasMaquinaDataSource;
		return lecturasMaquinaDataSource.obtenerLecturasMaquina(idMaquina,userId);
	}



	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// When the model already starts with the manufacturer, only the model is used. Example:
		// manufacturer "acme" and model "acme x1" give "Acme X1". Otherwise the model is appended
		// without capitalization, as in "Acme x1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	// Pone en mayúscula la primera letra de cada palabra
	private static String capitalize(String s) {
		// Null or empty input is returned unchanged.
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		StringBuilder phrase = new StringBuilder();
		for (char c : arr) {
			// Only the first letter after whitespace is raised. Non-letters keep the flag set, so
			// "2nd" becomes "2Nd".
			if (capitalizeNext && Character.isLetter(c)) {
				phrase.append(Character.toUpperCase(c));
				capitalizeNext = false;
			} else {
				if (Character.isWhitespace(c)) {
					capitalizeNext = true;
				}
				phrase.append(c);
			}
		}
		return phrase.toString();
	}


	private String getDate(long timeStamp){

		try{
			// The timestamp is formatted in the device's default time zone. "xx" is returned if
			// formatting fails.
			DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date netDate = (new Date(timeStamp));
			return sdf.format(netDate);
		}
		catch(Exception ex){
			return "xx";
		}
	}

	public static AjustesUsuario ajustesUsuario=null;

	public Boolean CONEXION_BLUETOOTH_ACTIVA = false;

	// FUNCIONES PARA EL ENVIO DE LAS POSICIONES GPS A JSUITE

	ArrayList<PosicionGPS> posicionGPSes;


	//Hilo que se encarga de controlar el envio de las posiciones GPS
	ScheduledExecutorService scheduleTaskExecutor ;


	/**
	 * Este método oculta el teclado desplegado por el sistema operativo
	 */
	public void ocultarTeclado(){
		// Solo si alguna vista tiene el foco
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding the keyboard requires a window token, which is why this runs only when a view
			// has focus.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Esta función muestra la una caja de diálogo emergente con un mensaje pasado por parámetro
	 * @param texto El texto que se desea mostrar
	 */
	public void mostrarMensajeError(String texto){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled with Back, so the OK button is the only way to close it.
		View dialogView= this.getLayoutInflater().inflate(R.layout.dialog_alert, null);
		alertDialogBuilder.setView(dialogView);
		TextView editText = (TextView) dialogView.findViewById(R.id.text);
		editText.setText(texto);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCancelable(false);
		Button dialogButtonOK = (Button) dialogView.findViewById(R.id.dialogButtonOK);

		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	public boolean hayLecturasSinBolsa(){
		Long idReponedor= getPreferences(MODE_PRIVATE).getLong("idReponedor", 0);
		// The Long id is converted through its text form. An id outside the int range makes
		// Integer.valueOf throw NumberFormatException.
		ArrayList<LecturaMaquina> lecturasPendientes = lecturasMaquinaDataSource.obtenerTodasLecturasNoProcesadas(Integer.valueOf(String.valueOf(idReponedor)));
		if(lecturasPendientes.size() > 0){
			return true;
		}else{
			return false;
		}
	}

	public void iniciarProcesoEnvioPosiciones(){

		// The first send starts at once (delay 0), then repeats every 2 minutes at a fixed rate.
		// Each call creates a new executor, so calling this twice leaves the earlier one running.
		scheduleTaskExecutor = Executors.newScheduledThreadPool(5);

		// Programa el envío de posiciones cada 2 minutos
		scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
			public void run() {
				// Sending is skipped for a tick while a Bluetooth connection is marked active. The
				// flag is read from the executor thread.
				if(CONEXION_BLUETOOTH_ACTIVA == false) {
					Log.i("Bluetooth","No hay conexión: enviar posiciones");
					enviarPosicionesJsuite();
				}else{
					Log.i("Bluetooth","Hay conexión: no enviar posiciones");
				}
			}
		}, 0, 2, TimeUnit.MINUTES);
	}


	public void finalizarProcesoEnvioPosiciones(){
		if(scheduleTaskExecutor!=null){
			// shutdown() stops future runs but lets a send already in progress finish. The toast
			// appears only if sending was ever started.
			scheduleTaskExecutor.shutdown();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, "Envío de posiciones a JSuite finalizado", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}


	/**
	 * This runs on the executor thread. Every UI change is posted through runOnUiThread.
	 */
	public void enviarPosicionesJsuite(){

		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, "Envío de posiciones a JSuite iniciado", Toast.LENGTH_SHORT).show();
			}
		});

		//obtenemos el Identificador realmente, el employee
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		Long idReponedor= settings.getLong("idReponedor", 0);
		posicionGPSes= new ArrayList<PosicionGPS>();

		// Only positions not yet sent for this employee are read. Positions that failed earlier
		// are picked up again on the next tick.
		posicionGPSes = posicionesGPSDataSource.obtenerTodasPosicionesNoEnvidadas(idReponedor);
		if(posicionGPSes.size()>0){
			HeadGPSPoints headInfo = new HeadGPSPoints();
			headInfo.setEmployeeIdentifier(settings.getLong("idReponedor", 0));
			headInfo.setLicense(Globals.LicenciaJVemo);
			GPSPoints gpsPoints = new GPSPoints();
			gpsPoints.setHead(headInfo);
			for (PosicionGPS PGPS : posicionGPSes) {
				// Each point's date field is formatted before serializing, so the JSON carries the
				// formatted value.
				PGPS.setDateTimePointFormat();
			}
			gpsPoints.setGPSPoints(posicionGPSes);
			// Only fields annotated with @Expose are written to the JSON.
			Gson gson= new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			String GPSPOINTS = gson.toJson(gpsPoints);
			//**** LOG DEL JSON *****
			Log.d("SetGPSPoints", "JSON a enviar: "+GPSPOINTS);
			vending.eventHandler = new IWsdl2CodeEvents() {
				@Override
				public void Wsdl2CodeStartedRequest() {
				}

				@Override
				public void Wsdl2CodeFinished(String methodName, Object Data) {
				}

				@Override
				public void Wsdl2CodeFinishedWithException(Exception ex) {

				}

				@Override
				public void Wsdl2CodeEndedRequest() {
				}
			};

			try {
				// The signature is the SHA-1 of the exact JSON text plus the signing key. The same
				// string must be sent as the payload, or the signature will not match.
				VectorServicePublicContractsMsjResult msjResults = vending.SetGPSPoints(Sha1.encryptPassword(GPSPOINTS+Globals.Clavedefirma), GPSPOINTS);
				// A null or empty result marks nothing and shows nothing, so the positions stay
				// pending.
				if(msjResults != null && msjResults.size()>0){
					final ServicePublicContractsMsjResult msjResult = msjResults.get(0);
					// Only typeId 1 counts as success. Positions are marked as sent on the UI
					// thread, using the list held in posicionGPSes when the runnable executes.
					if(msjResult.typeId == 1){
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(MainActivity.this,
										"Envío de posiciones GPS a JSuite realizado con éxito", Toast.LENGTH_LONG)
										.show();
								for (PosicionGPS PGPS : posicionGPSes) {
									posicionesGPSDataSource.marcarPosicionComoEnviada(PGPS);
								}
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(MainActivity.this,
										"Error durante el envío a JSuite: "+msjResult.detail, Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				}
			} catch (Exception e1) {

				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MainActivity.this, "Error de comunicación con JSuite"
								, Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		}
	}




}
