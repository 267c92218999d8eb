package com.syrotix.bridenix;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.syrotix.bluetooth.FicherosDAT;
import com.syrotix.model.AjustesUsuario;
import com.syrotix.model.Configuracion;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinaMaestro;
import com.syrotix.model.PosicionGPS;
import com.syrotix.model.Producto;
import com.syrotix.model.Ruta;
import com.syrotix.slidingmenu.adapter.NavDrawerListAdapter;
import com.syrotix.slidingmenu.model.NavDrawerItem;
import com.syrotix.vendingtrack.VendingTrack;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.ScheduledExecutorService;

public class MainActivity extends ActionBarActivity {
	// nav drawer title
	CharSequence mDrawerTitle;
	// used to store app title
	private CharSequence mTitle;

	// slide menu items
	public static String[] navMenuTitles;
	TypedArray navMenuIcons;

	public static DrawerLayout mDrawerLayout;
	public static ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	ArrayList<NavDrawerItem> navDrawerItems;
	NavDrawerListAdapter adapter;

	Intent localizadorGPS;
	FusedLocation gpsService;
	public static Context contextoApp;
	static LayoutInflater inflater_lay;
	public static String response_uploadAuditFile;
	public static String response_machineTypes;

	public int totalFicherosPendientes = 0;
	public int destinoLecturaFicheros;
	Boolean pedirTotalVentas = false;

	private ProgressDialog progress;
	private ProgressDialog progressBar;
	private int progressBarStatus = 0;
	private static Handler progressBarHandler;

	Dialog dialogTipos;
	PowerManager pm;
	PowerManager.WakeLock wl;
	ScheduledExecutorService scheduleTaskExecutor;
	ScheduledExecutorService scheduleTaskExecutorAlarm;
	public boolean INICIO_APP = true;
	/**
	 * Index of the initial segment, with 1 as the starting tab.
	 */
	public Integer segmentedActivated = 1; // Indice inicial del segmentedControl de Maquinas
	public String machinesID = ""; // Identificador de maquinas separados por "-"

	Fragment fragment;
	String user;

	// Base de datos
	static MaquinasDataSource maquinasDataSource;
	static MachineInfoDataSource machineInfoDataSource;
	static PosicionesGPSDataSource posicionesGPSDataSource;
	static LocationInfoDataSource locationInfoDataSource;
	static MaquinasRutaDataSource maquinasRutaDataSource;
	static AjustesUsuarioDataSource ajustesUsuarioDataSource;
	static MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
	ArrayList<PosicionGPS> posicionGPSes;
	// Database data
	static DeviceInfoDataSource deviceInfoDataSource;
	static TiposMaquinaDataSource tiposMaquinaDataSource;
	static MaestroMaquinasDataSource maestroMaquinasDataSource;
	static LecturasMaquinaDataSource lecturasMaquinaDataSource;
	static SeleccionesMaquinaDataSource seleccionesMaquinaDataSource;
	static RutasDataSource rutasDataSource;
	static ProductosDataSource productosDataSource;
	static ConfiguracionDataSource configuracionDataSource;
	static MovimientosDataSource movimientosDataSource;
	static InfoVisitaRutaDataSource infoVisitaRutaDataSource;

	static VendingTrack vending = new VendingTrack();
	ArrayList<Maquina> maquinas = new ArrayList<Maquina>();
	ArrayList<Producto> productos = new ArrayList<Producto>();
	ArrayList<MaquinaMaestro> maquinasMaestro = new ArrayList<MaquinaMaestro>();
	ArrayList<Ruta> rutas;
	Hashtable<String, Hashtable<String, String>> maquinasNuevoTipo;
	public static Hashtable<FicherosDAT.DatosFichero, String> maquinasSinID;

	/**
	 * Request and result codes for Bluetooth reading. The negative values are outcomes that are
	 * kept distinct from the request code 2.
	 */
	public static int LEER_BT = 2;
	public static int LEER_BT_OK_0 = -2;
	public static int LEER_BT_KO = -1;
	public static int LEER_BT_CANCELLED = -100;

	public static int ACTIVAR_GPS = 3;

	public static Location mLastLocation = null;
	public static AjustesUsuario ajustesUsuario = null;
	Intent alarmIntent;
	AlarmManager alarmManager;
	public static PendingIntent pendingIntent;
	Intent fusedLocation;
	public static SharedPreferences settings; // Preferencias de usuario
	Integer rutaActual = 0;
	public Boolean CONEXION_BLUETOOTH_ACTIVA = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		contextoApp = getApplicationContext();

		// Creamos los diálogos de progreso
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		// Built on the application context, not the activity.
		dialogTipos = new Dialog(getApplicationContext());
		dialogTipos.setCancelable(false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// No-sleep mode device
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		inflater_lay = getLayoutInflater();
		progressBarHandler = new Handler();
		alarmIntent = new Intent(this, TimeAlarm.class);
		getBaseContext();

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. This is why cancel()
		// in establecerAlarmasJornada removes the alarm set before, and why sendNotification can
		// use the same intent.
		pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Activity-private preferences hold "lastRute" and "idReponedor". The field is static, so
		// other classes read the same instance.
		settings = getPreferences(0); // MODE_PRIVATE
		// en todas las activities que se usan Fragments añadir esto
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				handleUncaughtException(thread, e);
			}
		});

		maquinasEnProgresoDataSource = new MaquinasEnProgresoDataSource(getApplicationContext());

		// Instanciamos los controladores de las tablas
		configuracionDataSource = new ConfiguracionDataSource(this);
		maquinasDataSource = new MaquinasDataSource(this);
		machineInfoDataSource = new MachineInfoDataSource(this);
		posicionesGPSDataSource = new PosicionesGPSDataSource(this);
		locationInfoDataSource = new LocationInfoDataSource(this);
		maquinasRutaDataSource = new MaquinasRutaDataSource(getApplicationContext());
		ajustesUsuarioDataSource = new AjustesUsuarioDataSource(this);

		deviceInfoDataSource = new DeviceInfoDataSource(getApplicationContext());
		tiposMaquinaDataSource = new TiposMaquinaDataSource(getApplicationContext());
		maestroMaquinasDataSource = new MaestroMaquinasDataSource(getApplicationContext());
		lecturasMaquinaDataSource = new LecturasMaquinaDataSource(getApplicationContext());
		seleccionesMaquinaDataSource = new SeleccionesMaquinaDataSource(getApplicationContext());
		rutasDataSource = new RutasDataSource(getApplicationContext());
		productosDataSource = new ProductosDataSource(getApplicationContext());

		movimientosDataSource = new MovimientosDataSource(this);
		infoVisitaRutaDataSource = new InfoVisitaRutaDataSource(this);

		// Abrimos la base de datos para los datos de jsuite cloud
		seleccionesMaquinaDataSource.open();
		lecturasMaquinaDataSource.open();
		maestroMaquinasDataSource.open();
		tiposMaquinaDataSource.open();

		locationInfoDataSource.open();
		configuracionDataSource.open();
		maquinasDataSource.open();
		machineInfoDataSource.open();
		posicionesGPSDataSource.open();
		maquinasRutaDataSource.open();
		ajustesUsuarioDataSource.open();
		maquinasEnProgresoDataSource.open();

		deviceInfoDataSource.open();
		rutasDataSource.open();
		productosDataSource.open();

		movimientosDataSource.open();
		infoVisitaRutaDataSource.open();

		// The data sources must be opened before these reads. Only the first configuration row is
		// used.
		ArrayList<Configuracion> configuracions = configuracionDataSource.getConfiguracion();
		ImageView backBtn = (ImageView) findViewById(android.R.id.home);
		backBtn.setPadding(0, 0, 15, 0);

		// Comprobamos que la aplicación esté configurada
		if ( configuracions.size() == 0 ) {
			Intent intent = new Intent(this, LecturaQR.class);
			startActivity(intent);
			this.finish();
		} else {
			Globals.URL_WS = configuracions.get(0).getUrl_ws();
			Globals.CompanyId = configuracions.get(0).getCompany_id();
			Globals.Clavedefirma = configuracions.get(0).getSign_key(); // Recuperamos la clave de firma para procesar los QR
			Globals.LicenciaJVemo = configuracions.get(0).getLicense_key(); // Recuperamos la licencia para el método GetDAT
			Globals.URL_WS_JSUITE = configuracions.get(0).getUrl_ws_jsuite();
		}

		// This reads the static global, so it may still hold a value from an earlier run when the
		// configuration is empty. It must not be null, or equals() throws.
		if (Globals.URL_WS_JSUITE.equals("")) {
			Intent intent = new Intent(this, LecturaQR.class);
			startActivity(intent);
			this.finish();
		}

		rutaActual = settings.getInt("lastRute", 0);
		// Cargamos aquí los ajustes de usuario
		leerAjustesUsuario();
		leerMaquinasMaestroDeDB();
		leerProductosDeDB();
		leerRutasDeDB();

		mTitle = mDrawerTitle = getTitle();
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		navDrawerItems = new ArrayList<NavDrawerItem>();

		// Añadimos las opciones del menú para todas las rutas
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[0], R.drawable.ic_current_route, Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[1], R.drawable.ic_rute_reload, Globals.E_MENU_PRINCIPAL.REINICIAR_RUTA.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[2], R.drawable.ic_prepare_route, Globals.E_MENU_PRINCIPAL.NUEVA_RUTA.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[9], R.drawable.ic_settings, Globals.E_MENU_PRINCIPAL.CONFIGURACION.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[6], R.drawable.ic_on, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[8], R.drawable.ic_map, Globals.E_MENU_PRINCIPAL.RUTA_DEL_DIA.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[3], R.drawable.ic_products, Globals.E_MENU_PRINCIPAL.MAESTRO_PRODUCTOS.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[4], R.drawable.ic_switch_user, Globals.E_MENU_PRINCIPAL.CAMBIAR_USUARIO.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[5], R.drawable.ic_trash, Globals.E_MENU_PRINCIPAL.BORRAR_DATOS_APP.getCode()) );


		// If the package info can't be read, the version item is left out and the UUID and model
		// globals are not set, because the first call that throws skips the rest.
		try{
			Globals.JVEMO_VERSION = String.valueOf(
				getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName);
			Globals.ANDROID_UUID = obtenerUUID(this);
			Globals.DEVICE_MODEL = getDeviceName();

			navDrawerItems.add( new NavDrawerItem( "J-VEMO v." + Globals.JVEMO_VERSION, android.R.drawable.ic_dialog_info,
				Globals.E_MENU_PRINCIPAL.INFO_VERSION.getCode()) );
		}catch(Exception ex){
			Log.d("Error", "No se ha podido obtener la versión de la aplicación");
		}

		// Recycle the typed array
		navMenuIcons.recycle();
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);

		/* SLIDING MENU */
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_menu, // nav menu toggle icon
				R.string.app_name, // nav drawer open -
									// description for
									// accessibility
				R.string.app_name // nav drawer close -
									// description for
									// accessibility
		) {
			public void onDrawerClosed(View view) {
			}

			public void onDrawerOpened(View drawerView) {
			}
		};
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// Compruebe si hay un documento guardado en caso de que el usuario cambie
		// la vista o la rotación de la pantalla
		if (savedInstanceState == null) {
			if (isUserLogged()) {
				Log.d("test", "Logueado");
				if ( rutaActual == 0 ) {
					INICIO_APP = true;
					mostrarPantalla(Globals.E_MENU_PRINCIPAL.LISTA_RUTAS.getCode());
				} else {
					mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());
				}
			} else {
				Log.d("test", "NO Logueado");
				mostrarPantalla(Globals.E_MENU_PRINCIPAL.LOGIN_APP.getCode());
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
			}
		}

		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		establecerAlarmasJornada();

		// Registramos Broadcast para el estado de BT
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		theFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		theFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		this.registerReceiver(this.mReceiver, theFilter);
	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// display view for selected nav drawer item
			NavDrawerItem navDrawerItem = navDrawerItems.get(position);
			mostrarPantalla(navDrawerItem.getTarget());
		}
	}

	/**
	 * Starts a fresh MainActivity before System.exit(1), so the app comes back up after a crash.
	 * Because the process exits, no state held in memory survives the restart.
	 */
	public void handleUncaughtException(Thread thread, Throwable e) {
		e.printStackTrace();
		Log.i("Error no controlado", String.valueOf(e.getMessage()));
		Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i1);
		System.exit(1);
	}

	public void volverLecturaQR() {
		// Nos vamos a la sección de lectura QR
		Intent intent = new Intent(this, LecturaQR.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Schedules the start and end-of-day alarms for today, using the settings stored for the
	 * current restocker. It runs on every onCreate, so the alarms follow changes to the settings.
	 */
	public void establecerAlarmasJornada() {
		AjustesUsuario ajustesUsuario = comprobarAjustesUsuario();
		Calendar c = Calendar.getInstance();

		if (ajustesUsuario != null) {
			// Si no hay preferencias grabadas de jornada, no lanzamos ninguna alarma
			alarmManager.cancel(pendingIntent);
			String diasTrabajo = ajustesUsuario.getDiasTrabajo();
			String arrayDias[] = diasTrabajo.split("-");
			int posDia_arrayDias = 0;
			/* Estos son los días de la semana
			Domingo	1
			Lunes	2
			Martes	3
			Miércoles	4
			Jueves	5
			Viernes	6
			Sábado	7
			Necesitamos otro arrayDias que empiece en Lunes y ponga en Domingo el último elemento
			1	Lunes
			2	Martes
			3	Miércoles
			4	Jueves
			5	Viernes
			6	Sábado
			7	Domingo
			*/

			if ( c.get(Calendar.DAY_OF_WEEK) != 1 ) {
				// Los domingos no se programan alarmas

				switch (c.get(Calendar.DAY_OF_WEEK)) {
					case Calendar.MONDAY:
						posDia_arrayDias = 0;
						break;
					case Calendar.TUESDAY:
						posDia_arrayDias = 1;
						break;
					case Calendar.WEDNESDAY:
						posDia_arrayDias = 2;
						break;
					case Calendar.THURSDAY:
						posDia_arrayDias = 3;
						break;
					case Calendar.FRIDAY:
						posDia_arrayDias = 4;
						break;
					case Calendar.SATURDAY:
						posDia_arrayDias = 5;
						break;
					// Unreachable, because Sunday is filtered out above. It is kept so the mapping
					// stays complete if that filter is removed.
					case Calendar.SUNDAY:
						posDia_arrayDias = 6;
						break;
					default:
						break;
				}
				// Sólo si hoy es día de trabajo programamos las alarmas
				if ( arrayDias.length >= posDia_arrayDias+1 && arrayDias[posDia_arrayDias].equals("1") ) {
					String startTime = ajustesUsuario.getHoraInicio();
					String endTime = ajustesUsuario.getHoraFin();

					// Times are expected as "HH:MM". A value without a colon, or with non-numeric
					// parts, throws here, and the default handler then restarts the activity.
					String hourMinute[] = startTime.split(":");
					String hourMinuteEnd[] = endTime.split(":");
					programarAlarmas(Integer.valueOf(hourMinute[0]), Integer.valueOf(hourMinute[1]),
							Integer.valueOf(hourMinuteEnd[0]), Integer.valueOf(hourMinuteEnd[1]));

					Log.i("Inicio de jornada a las ", ajustesUsuario.getHoraInicio());
					Log.i("Fin de jornada a las ", ajustesUsuario.getHoraFin());
				}
			}
		}
	}

	/**
	 * The restocker id defaults to 0 when none is saved, so the lookup is by 0 before anyone has
	 * logged in. A null result means no schedule is set.
	 */
	private AjustesUsuario comprobarAjustesUsuario() {
		Long idReponedor = settings.getLong("idReponedor", 0L);
		return ajustesUsuarioDataSource.get(idReponedor);
	}

	/**
	 * Uses notification id 1, so each call replaces the previous notification. The second
	 * setDefaults call overrides DEFAULT_ALL, so vibration is dropped.
	 */
	private void sendNotification(Context context, String Titulo, String Mensaje) {
		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
		PendingIntent pendingIntent = MainActivity.pendingIntent;
		b.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(Mensaje)
				.setContentTitle(Titulo)
				.setContentText(Mensaje)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setContentInfo("Atención");
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, b.build());
	}

	/**
	 * Tracks whether a Bluetooth link is up. Everything except a completed disconnect marks it
	 * active, including a disconnect request that has not finished yet.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Device found
				CONEXION_BLUETOOTH_ACTIVA = true;
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				// Device is now connected
				CONEXION_BLUETOOTH_ACTIVA = true;
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Done searching
				CONEXION_BLUETOOTH_ACTIVA = true;
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				// Device is about to disconnect
				CONEXION_BLUETOOTH_ACTIVA = true;
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// Device has disconnected
				CONEXION_BLUETOOTH_ACTIVA = false;
			}
		}
	};

}
