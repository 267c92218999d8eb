package com.syrotix.bridenix;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.syrotix.DAO.AjustesUsuarioDataSource;
import com.syrotix.DAO.ConfiguracionDataSource;
import com.syrotix.DAO.DeviceInfoDataSource;
import com.syrotix.DAO.InfoVisitaRutaDataSource;
import com.syrotix.DAO.LecturasMaquinaDataSource;
import com.syrotix.DAO.LocationInfoDataSource;
import com.syrotix.DAO.MachineInfoDataSource;
import com.syrotix.DAO.MaestroMaquinasDataSource;
import com.syrotix.DAO.MaquinasDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.DAO.MaquinasRutaDataSource;
import com.syrotix.DAO.MovimientosDataSource;
import com.syrotix.DAO.PosicionesGPSDataSource;
import com.syrotix.DAO.ProductosDataSource;
import com.syrotix.DAO.RutasDataSource;
import com.syrotix.DAO.SeleccionesMaquinaDataSource;
import com.syrotix.DAO.TiposMaquinaDataSource;
import com.syrotix.model.AjustesUsuario;
import com.syrotix.model.PosicionGPS;
import com.syrotix.slidingmenu.model.NavDrawerItem;
import com.google.android.gms.maps.model.LatLng;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends ActionBarActivity {

	
	public Boolean CONEXION_BLUETOOTH_ACTIVA = false;
	
	public static SharedPreferences settings;
	
	//gestion de la informaci\u00f3n
	static ConfiguracionDataSource configuracionDataSource;
	static MaquinasDataSource maquinasDataSource;
	static SeleccionesMaquinaDataSource seleccionesMaquinaDataSource;
	static TiposMaquinaDataSource tiposMaquinaDataSource;
	static LecturasMaquinaDataSource lecturasMaquinaDataSource;
	static MaestroMaquinasDataSource maestroMaquinasDataSource;
	static LocationInfoDataSource locationInfoDataSource;
	static MachineInfoDataSource machineInfoDataSource;
	static PosicionesGPSDataSource posicionesGPSDataSource;
	static MaquinasRutaDataSource maquinasRutaDataSource;
	static AjustesUsuarioDataSource ajustesUsuarioDataSource;
	static MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
	static DeviceInfoDataSource deviceInfoDataSource;
	static RutasDataSource rutasDataSource;
	static ProductosDataSource productosDataSource;
	static MovimientosDataSource movimientosDataSource;
	static InfoVisitaRutaDataSource infoVisitaRutaDataSource;
	
	
	
	public static Location mLastLocation = null;
	
	public static AjustesUsuario ajustesUsuario = null;
	
	ArrayList<PosicionGPS> posicionGPSes;
	
	ScheduledExecutorService scheduleTaskExecutorAlarm;
	
	ArrayList<NavDrawerItem> navDrawerItems;
	
	private void programarAlarmas(int hora_inicio, int minutos_inicio, int hora_fin, int minutos_fin)
	{
		Calendar x = Calendar.getInstance();
		Calendar cInicio = Calendar.getInstance();
		cInicio.set(cInicio.get(Calendar.YEAR), cInicio.get(Calendar.MONTH), cInicio.get(Calendar.DAY_OF_MONTH), hora_inicio, minutos_inicio, 0);
		Calendar cFin = Calendar.getInstance();
		cFin.set(cFin.get(Calendar.YEAR), cFin.get(Calendar.MONTH), cFin.get(Calendar.DAY_OF_MONTH), hora_fin, minutos_fin, 0);
		
		// The three adjustments handle a shift whose end time is at or before its start, i.e. one
		// that crosses midnight. Example: 22:00-06:00 at 23:00 moves the end to tomorrow 06:00; at
		// 03:00 it moves the start back to yesterday 22:00.
		if (cFin.getTimeInMillis() <= cInicio.getTimeInMillis())
		{
			if (x.get(Calendar.HOUR_OF_DAY) >= cInicio.get(Calendar.HOUR_OF_DAY) && x.get(Calendar.HOUR_OF_DAY) <= 23)
				cFin.add(Calendar.DAY_OF_MONTH, 1);
		}
		if (cFin.getTimeInMillis() <= cInicio.getTimeInMillis())
			if (x.get(Calendar.HOUR_OF_DAY) >=0 && x.get(Calendar.HOUR_OF_DAY) < cFin.get(Calendar.HOUR_OF_DAY))
				cInicio.add(Calendar.DAY_OF_MONTH, -1);
		// Covers the hours between the end and the start of an overnight shift. Example:
		// 22:00-06:00 at 10:00 keeps the start at today 22:00 and moves the end to tomorrow 06:00,
		// so the next shift is the one evaluated.
		if (cFin.getTimeInMillis() <= cInicio.getTimeInMillis())
			if (x.get(Calendar.HOUR_OF_DAY) >= cFin.get(Calendar.HOUR_OF_DAY) && x.get(Calendar.HOUR_OF_DAY) < cInicio.get(Calendar.HOUR_OF_DAY))
				cFin.add(Calendar.DAY_OF_MONTH, 1);
		
		// Derived from the clock and truncated to int, so successive calls get different IDs.
		int notificationID = (int) System.currentTimeMillis();
		
		//Solo si no se han superado ya la hora de inicio y la de fin de jornada
		if ((System.currentTimeMillis() <= cInicio.getTimeInMillis()) || (System.currentTimeMillis() <= cFin.getTimeInMillis()))
		{
			// Inside the shift: tracking is resumed only if a shift was already opened today and
			// not closed. Otherwise the user is reminded to start one.
			if (System.currentTimeMillis() > cInicio.getTimeInMillis())
			{
				if (!hayPosicionesGuardadasHoy())
				{
					//Mandar notificacion para que el usuario inicie la jornada
					sendNotification(getApplicationContext(), "Inicio de jornada", "Deber\u00eda haber iniciado la jornada en J-VEMO");
				}
				else
				{
					if (comprobarGPSActivo())
					{
						//Si el gps es true, iniciar jornada
						navDrawerItems.get(4).setTitle("FINALIZAR JORNADA");
						navDrawerItems.get(4).setIcon(R.drawable.ic_off);
						iniciarRastreoGPS();
					}
				}
			}
			
			notificarInicioYFinJornada(cInicio, cFin);
		}
		
		
	}
	
	private void notificarInicioYFinJornada(final Calendar cInicio, final Calendar cFin)
	{
		// Shuts down the previous executor so that repeated scheduling does not leave several
		// one-minute timers running at once.
		if (scheduleTaskExecutorAlarm!=null)
			scheduleTaskExecutorAlarm.shutdown();
		
		scheduleTaskExecutorAlarm=Executors.newScheduledThreadPool(5);
		scheduleTaskExecutorAlarm.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				final Calendar x = Calendar.getInstance();
				runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						Log.i("Fecha hora actuaL: ", x.getTime().toString());
					}
				});
				
				// Only hour and minute are compared, so with the one-minute period each reminder
				// can fire at most once per day. A tick delayed past that minute skips the
				// reminder.
				if (x.get(Calendar.HOUR_OF_DAY) == cInicio.get(Calendar.HOUR_OF_DAY) && x.get(Calendar.MINUTE) == cInicio.get(Calendar.MINUTE))
				{
					runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							if (mLastLocation == null)
							{
								sendNotification(getApplicationContext(), "Inicio de jornada", "Es el momento de iniciar la jornada en J-VEMO");
							}
						}
					});
				}
				if (x.get(Calendar.HOUR_OF_DAY) == cFin.get(Calendar.HOUR_OF_DAY) && x.get(Calendar.MINUTE) == cFin.get(Calendar.MINUTE))
				{
					runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							if (mLastLocation != null)
							{
								sendNotification(getApplicationContext(), "Final de jornada", "Es el momento de finalizar la jornada en J-VEMO");
							}
						}
					});
				}

				// Minutes after the adjusted end time. Example: end 18:00, now 20:00 gives 7 200
				// 000 ms, 7200 s, 2 h, which triggers the automatic close. A value before the end
				// is negative and never reaches 2.
				long tiempo_transcurrido = x.getTimeInMillis() - cFin.getTimeInMillis();
				//1 segundo: 1000 ms
				//1 minuto: 60000 ms
				//1 hora: 3600000 ms
				long segundos = tiempo_transcurrido / 1000;
				long horas = segundos/60/60;
				if (horas>=2)
				{
					// Stops further ticks so the automatic close and the upload run only once for
					// this schedule.
					scheduleTaskExecutorAlarm.shutdown();
					runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							
							Log.i("Env\u00edo de contabilidades tras fin de jornada + 2 horas: ", x.getTime().toString());
							//Si la hora del sistema es mayor que la hora fin, puede que se haya superado el horario de final de jornada
							//Y hayan pasado 2 horas mas
							if (mLastLocation != null)
							{
								//Ha pasado 2 hora mas tras finalizar jornada, finalizar proceso GPS
								mostrarMensajeError("Jornada no finalizada de forma manual. Se finalizar\u00e1 autom\u00e1ticamente.");
								finalizarRastreoGPS(false);
							}
							//Realizar envio de contabilidades al servidor
							enviarFinalizadasAlServidor(0);
						}
					});
				}
				
			}
		}, 0, 1, TimeUnit.MINUTES);
		
	}
	
	//Inicia el proceso de rastreo GPS
	private void iniciarRastreoGPS()
	{
		// Starting a shift clears the visited mark on machines, so each shift begins with none
		// visited.
		maquinasDataSource.desmarcarMaquinasVisitadas();
		
		//Iniciar el servicio
		fusedLocation = new Intent(this, FusedLocation.class);
		fusedLocation.putExtra("logName", "MAIN_ACTIVITY");
		fusedLocation.putExtra("listener", new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				if (resultCode == Activity.RESULT_OK) {
					Location location = (Location)resultData.getParcelable("location");
					if (location != null) {
						
						String mensajeDistancia = null;
						Float tiempo_ultima_lectura = 0.0f;
						
						float[] distancia = new float[200];
						
						// The first fix after starting has no previous point, so it gets distance
						// 0. It also starts the position upload process here, only once per
						// tracking session.
						if (mLastLocation == null)
						{
							mensajeDistancia = "Distancia recorrida: " + 0.0f + "m\n";
							tiempo_ultima_lectura = 0.0f;
							
							iniciarProcesoEnvioPosiciones();
						}
						else
						{
							Location.distanceBetween(location.getLatitude(), location.getLongitude(), mLastLocation.getLatitude(), mLastLocation.getLongitude(), distancia);
							
							mensajeDistancia = "Distancia recorrida: " + distancia[0] + "m\n";
							// Elapsed time in whole minutes. The long division truncates first:
							// 119 s gives 1.0.
							tiempo_ultima_lectura = (float)((((long)(location.getTime() - mLastLocation.getTime())/1000)/60));
						}
						
						String tiempoParada = "\u00daltima posici\u00f3n v\u00e1lida hace: " + tiempo_ultima_lectura + " minutos\n";
						String precision = "Precisi\u00f3n: " + location.getAccuracy()+ " metros\n";
						String longitud = "Longitud: "+ location.getLongitude() + "\u00ba\n";
						String latitud = "Latitud: "+ location.getLatitude() + "\u00ba\n";
						
				
						
						// The toast is shown for the first fix or for any movement greater than 0
						// m.
						if (mLastLocation == null || (mLastLocation != null && distancia[0] > 0))
						{
							Toast.makeText(MainActivity.this, mensajeDistancia + tiempoParada + precision, Toast.LENGTH_LONG).show();
						}
						
						
						// The first fix is stored as the shift start only when no open shift
						// exists today. After a restart inside an open shift it is stored as a
						// route point instead.
						if (mLastLocation == null)
						{
							//Si no hay posiciones logueadas, marcar posicion como inicio de jornada
							if (!hayPosicionesGuardadasHoy())
							{
								guardarPosicionGPS(location, Globals.E_TIPO_POSICION.INICIO_JORNADA.getCode(), 0L, null);
							}
							else //Si hay posiciones, marcarla como ruta
							{
								guardarPosicionGPS(location, Globals.E_TIPO_POSICION.RUTA.getCode(), 0L, null);
							}
							mLastLocation=location;
						}
						else
						{
							//Obtener la distancia
							Double distancia2 = CalculationByDistance(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
							//Si es superior a filtro, guardar tipo posicion
							if (distancia2 >= 200.0)
							{
								//Transcurridos mas de 20 minutos, se considera parada
								if(tiempo_ultima_lectura <= 20.0f)
								{
									guardarPosicionGPS(location, Globals.E_TIPO_POSICION.RUTA.getCode(), 0L, null);
								}
								else
								{
									guardarPosicionGPS(location, Globals.E_TIPO_POSICION.PARADA.getCode(), 0L, null);
								}
								
								mLastLocation = location;
							}
						}
											
					}
				}
			}
		});
		
		// The Intent is built and its receiver replaced on every call, but the service is started
		// only if it is not running already.
		if (!isMyServiceRunning(fusedLocation.getClass()))
			startService(fusedLocation);
	}
	
	
	
	//Comprueba si un servicio concreto se esta ejecutando
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
	    {
	        if (serviceClass.getName().equals(service.service.getClassName()))
	        {
	            Log.i("isMyServiceRunning?", "true");
	            return true;
	        }
	    }
	    Log.i("isMyServiceRunning?", "false");
	    return false;
	}
	
	//Comprueba si hay posiciones gps guardadas en la jornada actual y la \u00faltima no es de fin de jornada
	private Boolean hayPosicionesGuardadasHoy()
	{
		Long id_reponedor = settings.getLong("idReponedor", 0L);
		
		
		// Expects "H:mm" strings. A missing colon throws ArrayIndexOutOfBoundsException and a
		// non-numeric part throws NumberFormatException.
		String[] hora_inicio = ajustesUsuario.getHoraInicio().split(":");
		String[] hora_fin = ajustesUsuario.getHoraFin().split(":");
		
		Calendar x = Calendar.getInstance();
		Calendar cInicio = Calendar.getInstance();
		cInicio.set(cInicio.get(Calendar.YEAR), cInicio.get(Calendar.MONTH), cInicio.get(Calendar.DAY_OF_MONTH), Integer.valueOf(hora_inicio[0]), Integer.valueOf(hora_inicio[1]), 0);
		Calendar cFin = Calendar.getInstance();
		cFin.set(cFin.get(Calendar.YEAR), cFin.get(Calendar.MONTH), cFin.get(Calendar.DAY_OF_MONTH), Integer.valueOf(hora_fin[0]), Integer.valueOf(hora_fin[1]), 0);
		
		Boolean ret = false;
		// Same midnight-crossing adjustment as programarAlarmas; the query window below depends on
		// it, so both copies must stay in step.
		if (cFin.getTimeInMillis() <= cInicio.getTimeInMillis())
		{
			if (x.get(Calendar.HOUR_OF_DAY) >= cInicio.get(Calendar.HOUR_OF_DAY) && x.get(Calendar.HOUR_OF_DAY) <= 23)
				cFin.add(Calendar.DAY_OF_MONTH, 1);
		}
		if (cFin.getTimeInMillis() <= cInicio.getTimeInMillis())
			if (x.get(Calendar.HOUR_OF_DAY) >=0 && x.get(Calendar.HOUR_OF_DAY) < cFin.get(Calendar.HOUR_OF_DAY))
				cInicio.add(Calendar.DAY_OF_MONTH, -1);
		if (cFin.getTimeInMillis() <= cInicio.getTimeInMillis())
			if (x.get(Calendar.HOUR_OF_DAY) >= cFin.get(Calendar.HOUR_OF_DAY) && x.get(Calendar.HOUR_OF_DAY) < cInicio.get(Calendar.HOUR_OF_DAY))
				cFin.add(Calendar.DAY_OF_MONTH, 1);
		
		ArrayList<PosicionGPS> posicionGPSes = posicionesGPSDataSource.obtenerPosicionesPorFecha(id_reponedor, String.valueOf(cInicio.getTimeInMillis()), String.valueOf(cFin.getTimeInMillis()));
		// True only when positions exist in the shift window and the latest is not a shift-end
		// point. A closed shift therefore counts as having none.
		if (posicionGPSes.size() > 0)
		{
			ret = true;
			//Consultar si la ultima posicion es de fin de jornada
			if (posicionGPSes.get(posicionGPSes.size() - 1).getGPSPointsTypeId() == Globals.E_TIPO_POSICION.FIN_JORNADA.getCode())
				ret = false;
		}
		
		return ret;
	}
	
	//Comprueba si ya se ha superado la hora final de la jornada
	private Boolean esFinaldeJornada()
	{
		Long id_reponedor = settings.getLong("idReponedor", 0L);
		
		
		String[] hora_inicio = ajustesUsuario.getHoraInicio().split(":");
		String[] hora_fin = ajustesUsuario.getHoraFin().split(":");
		
		Calendar x = Calendar.getInstance();
		Calendar cInicio = Calendar.getInstance();
		cInicio.set(cInicio.get(Calendar.YEAR), cInicio.get(Calendar.MONTH), cInicio.get(Calendar.DAY_OF_MONTH), Integer.valueOf(hora_inicio[0]), Integer.valueOf(hora_inicio[1]), 0);
		Calendar cFin = Calendar.getInstance();
		cFin.set(cFin.get(Calendar.YEAR), cFin.get(Calendar.MONTH), cFin.get(Calendar.DAY_OF_MONTH), Integer.valueOf(hora_fin[0]), Integer.valueOf(hora_fin[1]), 0);
		
		Boolean ret = false;
		// Same midnight-crossing adjustment as programarAlarmas. Without it, an overnight shift
		// would count as finished as soon as today's end hour has passed.
		if (cFin.getTimeInMillis() <= cInicio.getTimeInMillis())
		{
			if (x.get(Calendar.HOUR_OF_DAY) >= cInicio.get(Calendar.HOUR_OF_DAY) && x.get(Calendar.HOUR_OF_DAY) <= 23)
				cFin.add(Calendar.DAY_OF_MONTH, 1);
		}
		if (cFin.getTimeInMillis() <= cInicio.getTimeInMillis())
			if (x.get(Calendar.HOUR_OF_DAY) >=0 && x.get(Calendar.HOUR_OF_DAY) < cFin.get(Calendar.HOUR_OF_DAY))
				cInicio.add(Calendar.DAY_OF_MONTH, -1);
		if (cFin.getTimeInMillis() <= cInicio.getTimeInMillis())
			if (x.get(Calendar.HOUR_OF_DAY) >= cFin.get(Calendar.HOUR_OF_DAY) && x.get(Calendar.HOUR_OF_DAY) < cInicio.get(Calendar.HOUR_OF_DAY))
				cFin.add(Calendar.DAY_OF_MONTH, 1);
		
		// True from the adjusted end instant onward, including the exact end millisecond.
		if (System.currentTimeMillis() >= cFin.getTimeInMillis())
			ret = true;
		
		return ret;
	}
	
	public double CalculationByDistance(LatLng StartP, LatLng EndP) {
	    int Radius = 6371;// radius of earth in Km
	    double lat1 = StartP.latitude;
	    double lat2 = EndP.latitude;
	    double lon1 = StartP.longitude;
	    double lon2 = EndP.longitude;
	    double dLat = Math.toRadians(lat2 - lat1);
	    double dLon = Math.toRadians(lon2 - lon1);
	    // Haversine formula. The result is in km; meter scales it by 1000 and is what the method
	    // returns.
	    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
	            * Math.sin(dLon / 2) * Math.sin(dLon / 2);
	    double c = 2 * Math.asin(Math.sqrt(a));
	    double valueResult = Radius * c;
	    double km = valueResult / 1;
	    DecimalFormat newFormat = new DecimalFormat("####");
	    // The kmInDec and meterInDec values are only computed; the method returns meter, not these
	    // rounded values.
	    int kmInDec = Integer.valueOf(newFormat.format(km));
	    double meter = valueResult * 1000;

	    int meterInDec = Integer.valueOf(newFormat.format(meter));
	    Log.i("Radius Value", "KM: " + valueResult
	            + " M: " + meter);

	    return meter;
	}
	
	public float getDistance(float latitude1, float longitude1,
	        float latitude2, float longitude2) {
	    /** earth's radius in meters */
	    final double R = 6371000;

	    double dLat = Math.toRadians(latitude2-latitude1);
        double dLng = Math.toRadians(longitude2-longitude1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double va1 = sindLat * sindLat + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * sindLng * sindLng;
        // Same haversine computation using atan2 on a radius in meters, so the result is already
        // in meters.
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1-va1));

	    float resultDistance = (float) (R * va2);

	    Log.i("getDistance", "Distancia real entre posiciones: " + resultDistance + "ms");
	    return resultDistance;
	}
	
	private void borrarPosicionesGPS()
	{
		posicionesGPSDataSource.emptyDB();
	}
	
	/**
	 * Static so that other classes can store points. It reads settings and
	 * posicionesGPSDataSource, so both must be initialized first. Position time is the device
	 * clock at save time, not the fix time.
	 */
	public static void guardarPosicionGPS(Location mLastLocation, int tipo, Long idMaquina, Long idPosicion)
	{
		//Obtener el id reponedor de settings
		Long idReponedor = settings.getLong("idReponedor", 0L);
		
		//Obtener la fecha del sistema
		Calendar c = Calendar.getInstance(); 
		
		PosicionGPS posicionGPS = new PosicionGPS();
		posicionGPS.setMachineId(idMaquina);
		posicionGPS.setEmployeeId(idReponedor);
		posicionGPS.setGPSPointsTypeId(tipo);
		posicionGPS.setDateTimePoint(String.valueOf(c.getTime().getTime()));
		posicionGPS.setLatitud((float)mLastLocation.getLatitude());
		posicionGPS.setLongitud((float)mLastLocation.getLongitude());
		posicionGPS.setGPSPosition();
		posicionGPS.setEnviadaServidor(0);
		
		// A null position id is stored as 0.
		if (idPosicion != null)
			posicionGPS.setLocationId(idPosicion);
		else
			posicionGPS.setLocationId(0L);
		
		posicionesGPSDataSource.create(posicionGPS);
	}
	
	/**
	 * If validar is true, the shift-end point is written only when the end time has passed.
	 * mLastLocation is cleared either way, so the next fix starts a new session.
	 */
	private void finalizarRastreoGPS(boolean validar)
	{
		//Guardar la ultima posicion como fin de jornada
		if (mLastLocation != null)
		{
			if (validar)
			{
				if (esFinaldeJornada())
					MainActivity.guardarPosicionGPS(mLastLocation, Globals.E_TIPO_POSICION.FIN_JORNADA.getCode(), 0L, null);
			}
			else
				MainActivity.guardarPosicionGPS(mLastLocation, Globals.E_TIPO_POSICION.FIN_JORNADA.getCode(), 0L, null);
			mLastLocation = null;
		}
		//Finalizar servicio gps
		
		try {
			// Can be reached before iniciarRastreoGPS ever set fusedLocation; any exception is
			// logged and cleanup continues.
			stopService(fusedLocation);
		} catch (Exception e) {
			Log.i("Finalizar rastreo", e.getMessage());
		}
		
		
		maquinasDataSource.desmarcarMaquinasVisitadas();
		
		finalizarProcesoEnvioPosiciones();
		
		// Uploading runs off the UI thread. It is skipped while a Bluetooth connection is active.
		new Thread(new Runnable(){
			public void run() {
				if(!CONEXION_BLUETOOTH_ACTIVA)
				{
					Log.i("Bluetooth", "No hay conexi\u00f3n: enviar posiciones");
					enviarPosicionesJsuite();
				}
				else
					Log.i("Bluetooth", "Hay conexi\u00f3n: no enviar posiciones");
				
				navDrawerItems.get(4).setTitle("INICIAR JORNADA");
				navDrawerItems.get(4).setIcon(R.drawable.ic_on);
			}
		}).start();
	}
	
	Intent fusedLocation;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses validar=true, so closing the activity before the shift end stops tracking without
		// writing a shift-end point.
		finalizarRastreoGPS(true);
		
		if (fusedLocation != null)
			stopService(fusedLocation);
		// The data sources are static and shared, so closing them here affects every user of these
		// fields.
		seleccionesMaquinaDataSource.close();
		lecturasMaquinaDataSource.close();
		maestroMaquinasDataSource.close();
		tiposMaquinaDataSource.close();
		locationInfoDataSource.close();
		configuracionDataSource.close();
		maquinasDataSource.close();
		machineInfoDataSource.close();
		posicionesGPSDataSource.close();
		maquinasRutaDataSource.close();
		ajustesUsuarioDataSource.close();
		maquinasEnProgresoDataSource.close();
		deviceInfoDataSource.close();
		rutasDataSource.close();
		productosDataSource.close();
		movimientosDataSource.close();
		infoVisitaRutaDataSource.close();
	}
		

	
}
