/*
 * Drives the app's main screen. On create it opens every local table helper and checks the stored
 * configuration and login. It then builds the navigation drawer, and mostrarPantalla turns each
 * drawer code into a fragment, a dialog or a background job. Remote data such as products, routes,
 * machines, machine types and locations comes through the shared static vending client. Its single
 * eventHandler is replaced before each asynchronous call, the XML reply is parsed, and the rows
 * are written to the tables one item at a time while a progress bar advances. Audit files in the
 * app files directory are parsed by LongOperation, which matches them to route machines or queues
 * them in maquinasSinID for a manual ID; EnviarFicheros later uploads them, and its follow-up
 * depends on destinoLecturaFicheros. A minute timer and a location service record GPS points
 * between the configured workday start and end, and unsent points are pushed every two minutes
 * while tracking runs.
 */
package com.syrotix.bridenix;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.bluetooth.FicherosDAT;
import com.syrotix.model.AjustesUsuario;
import com.syrotix.model.Configuracion;
import com.syrotix.model.DeviceInfo;
import com.syrotix.model.ExternalData;
import com.syrotix.model.GPSPoints;
import com.syrotix.model.Head;
import com.syrotix.model.HeadGPSPoints;
import com.syrotix.model.InfoVisita;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.LocationInfo;
import com.syrotix.model.MachineInfo;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinaEnProgreso;
import com.syrotix.model.MaquinaMaestro;
import com.syrotix.model.MaquinasRuta;
import com.syrotix.model.PosicionGPS;
import com.syrotix.model.Producto;
import com.syrotix.model.Ruta;
import com.syrotix.model.SeleccionMaquina;
import com.syrotix.model.TipoMaquina;
import com.syrotix.slidingmenu.adapter.NavDrawerListAdapter;
import com.syrotix.slidingmenu.model.NavDrawerItem;
import com.syrotix.vendingtrack.GetMachinesResponse;
import com.syrotix.vendingtrack.IWsdl2CodeEvents;
import com.syrotix.vendingtrack.Machine;
import com.syrotix.vendingtrack.ServicePublicContractsMsjResult;
import com.syrotix.vendingtrack.VectorByte;
import com.syrotix.vendingtrack.VectorServicePublicContractsMsjResult;
import com.syrotix.vendingtrack.VendingTrack;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainActivity extends ActionBarActivity {
	// nav drawer title
	CharSequence mDrawerTitle;
	// used to store app title
	private CharSequence mTitle;

	// slide menu items
	public static String[] navMenuTitles;
	TypedArray navMenuIcons;

	/**
	 * Public and static so any class can open, close or lock the drawer; it is assigned from the
	 * layout in onCreate and is null before that.
	 */
	public static DrawerLayout mDrawerLayout;
	public static ListView mDrawerList;
	/**
	 * Links the action bar home button to the drawer; onPostCreate syncs its indicator and
	 * onConfigurationChanged forwards new configurations to it.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * The order of items matters: index 4 is the start/end workday entry, and mostrarPantalla,
	 * programarAlarmas and finalizarRastreoGPS read or rewrite its title text and icon by that
	 * index.
	 */
	ArrayList<NavDrawerItem> navDrawerItems;
	NavDrawerListAdapter adapter;

	Intent localizadorGPS;
	FusedLocation gpsService;
	/**
	 * Application context kept statically so the static helpers, such as
	 * obtenerDatosUbicacionMaquinas and crearNuevaMaquinaVisita, can show toasts and read string
	 * resources without an activity reference.
	 */
	public static Context contextoApp;
	static LayoutInflater inflater_lay;
	/**
	 * Holds the last upload reply in EnviarFicheros: the description text when the server's result
	 * code is "0", otherwise null.
	 */
	public static String response_uploadAuditFile;
	/**
	 * Shared scratch value for a machine type name, resolved from the type table or, failing that,
	 * from the audit file's version text. actualizarDatosEnAPP and both ID dialogs overwrite it,
	 * so a later read sees the last writer's value.
	 */
	public static String response_machineTypes;

	/**
	 * Count of unsent readings found by the last EnviarFicheros run; onPostExecute runs the
	 * follow-up steps for destination 0 only when it is above zero.
	 */
	public int totalFicherosPendientes = 0;
	/**
	 * Chooses the follow-up after an upload: 0 comes from the end-of-workday timer, 1 from
	 * restarting the route and 2 from preparing a new route, as passed to
	 * enviarFinalizadasAlServidor.
	 */
	public int destinoLecturaFicheros;
	Boolean pedirTotalVentas = false;

	private ProgressDialog progress;
	private ProgressDialog progressBar;
	/**
	 * Shared item counter written by the download and upload threads and read by runnables posted
	 * to the main thread. When it equals 1 the batch save helpers empty their tables first.
	 */
	private int progressBarStatus = 0;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from worker threads update
	 * dialogs and toasts on the main thread.
	 */
	private static Handler progressBarHandler;

	Dialog dialogTipos;
	PowerManager pm;
	PowerManager.WakeLock wl;
	/**
	 * Runs the position upload every two minutes while tracking; iniciarRastreoGPS creates it on
	 * the first fix of a session and finalizarProcesoEnvioPosiciones shuts it down.
	 */
	ScheduledExecutorService scheduleTaskExecutor;
	/**
	 * Minute timer for the workday start and end notices and the automatic close-out;
	 * notificarInicioYFinJornada replaces it each time it is called.
	 */
	ScheduledExecutorService scheduleTaskExecutorAlarm;
	/**
	 * When true, asking for the current route first reprocesses the stored audit files, and
	 * LongOperation shows the fragment afterwards; when false the fragment is shown directly.
	 */
	public boolean INICIO_APP = true;
	public Integer segmentedActivated = 1; // Indice inicial del segmentedControl de Maquinas
	/**
	 * actualizarDatosRutas and ActualizarDatosMaquinas rebuild this value with commas between the
	 * ids before sending it inside the machines element of a request.
	 */
	public String machinesID = ""; // Identificador de maquinas separados por "-"

	/**
	 * The fragment mostrarPantalla will place in the frame container; each call sets it to null
	 * first, and only branches that assign it cause a replacement.
	 */
	Fragment fragment;
	String user;

	// Base de datos
	static MaquinasDataSource maquinasDataSource;
	/**
	 * The static data sources are created and opened once in onCreate and closed in onDestroy.
	 * Static methods such as guardarPosicionGPS use them directly, so they only work between those
	 * two points.
	 */
	static MachineInfoDataSource machineInfoDataSource;
	static PosicionesGPSDataSource posicionesGPSDataSource;
	static LocationInfoDataSource locationInfoDataSource;
	static MaquinasRutaDataSource maquinasRutaDataSource;
	static AjustesUsuarioDataSource ajustesUsuarioDataSource;
	static MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
	/**
	 * The batch of unsent points read by enviarPosicionesJsuite. Its success runnable marks the
	 * points held here as sent, so this field must still hold the uploaded list when that runnable
	 * runs.
	 */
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

	/**
	 * One client shared by most requests; EnviarFicheros uses its own. Every asynchronous request
	 * installs its own eventHandler just before the call, so a request started before another
	 * finishes replaces the earlier callbacks.
	 */
	static VendingTrack vending = new VendingTrack();
	/**
	 * These lists serve as one-item batches while downloads run and as caches read from the tables
	 * at start-up.
	 */
	ArrayList<Maquina> maquinas = new ArrayList<Maquina>();
	ArrayList<Producto> productos = new ArrayList<Producto>();
	ArrayList<MaquinaMaestro> maquinasMaestro = new ArrayList<MaquinaMaestro>();
	ArrayList<Ruta> rutas;
	/**
	 * Machine id mapped to a one-entry table from the old type name to the new one; an empty old
	 * name means the machine was added to the route. mostrarAvisosCambioTipo turns each entry into
	 * a message and removes it.
	 */
	Hashtable<String, Hashtable<String, String>> maquinasNuevoTipo;
	/**
	 * Audit files whose machine id is missing, zero or not numeric, mapped to their file name in
	 * the files directory. LongOperation fills it, and the ID dialogs remove an entry once the
	 * user assigns an id or discards the file.
	 */
	public static Hashtable<FicherosDAT.DatosFichero, String> maquinasSinID;

	/**
	 * Request code for the Bluetooth read activity; the three negative constants below are result
	 * codes that onActivityResult expects back from it.
	 */
	public static int LEER_BT = 2;
	public static int LEER_BT_OK_0 = -2;
	public static int LEER_BT_KO = -1;
	public static int LEER_BT_CANCELLED = -100;

	/**
	 * Request code used when opening the system location settings from buildAlertMessageNoGps.
	 */
	public static int ACTIVAR_GPS = 3;

	/**
	 * The last point that was saved, not the last fix received. Null means no point has been
	 * stored in the current tracking session; the workday timer reads null as not started and
	 * non-null as in progress.
	 */
	public static Location mLastLocation = null;
	/**
	 * Loaded from the table by leerAjustesUsuario; null means the user has no workday set up, and
	 * starting the workday is then refused.
	 */
	public static AjustesUsuario ajustesUsuario = null;
	Intent alarmIntent;
	AlarmManager alarmManager;
	/**
	 * Broadcast intent aimed at TimeAlarm; establecerAlarmasJornada cancels it before working out
	 * today's schedule.
	 */
	public static PendingIntent pendingIntent;
	Intent fusedLocation;
	/**
	 * Preferences of this activity. Keys used in this class are idReponedor, lastRute, login,
	 * logueado and posList, and the many local getPreferences(MODE_PRIVATE) calls read the same
	 * file.
	 */
	public static SharedPreferences settings; // Preferencias de usuario
	/**
	 * The lastRute value read at create time; 0 means no route has been chosen yet.
	 */
	Integer rutaActual = 0;
	/**
	 * Set by mReceiver from Bluetooth link events; while it is true, the periodic and
	 * end-of-session position uploads are skipped.
	 */
	public Boolean CONEXION_BLUETOOTH_ACTIVA = false;

	/**
	 * The order matters here: dialogs, handler, preferences and every data source must exist
	 * before the configuration check and the cache loads that read them.
	 */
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
		dialogTipos = new Dialog(getApplicationContext());
		dialogTipos.setCancelable(false);
		// Keeps the screen on and dismisses the keyguard while this window is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// No-sleep mode device
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		inflater_lay = getLayoutInflater();
		progressBarHandler = new Handler();
		alarmIntent = new Intent(this, TimeAlarm.class);

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every creation,
		// so the cancel in establecerAlarmasJornada matches it.
		pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// getPreferences returns the file tied to this activity, so every
		// getPreferences(MODE_PRIVATE) call elsewhere in the class reads these same values.
		settings = getPreferences(MODE_PRIVATE);
		// en todas las activities que se usan Fragments añadir esto
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				// The handler is installed for all threads of the process: any uncaught exception
				// is logged, relaunches this activity and ends the process with exit status 1.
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

		// Only row 0 of the configuration is used; an empty list means the app has not been set up
		// yet.
		ArrayList<Configuracion> configuracions = configuracionDataSource.getConfiguracion();
		ImageView backBtn = (ImageView) findViewById(android.R.id.home);
		backBtn.setPadding(0, 0, 15, 0);

		// Comprobamos que la aplicación esté configurada
		if ( configuracions.size() == 0 ) {
			// finish() does not return early, so the rest of onCreate still runs after the QR
			// screen is started.
			Intent intent = new Intent(this, LecturaQR.class);
			startActivity(intent);
			this.finish();
		} else {
			// Copies the stored settings into Globals; every request signature below combines
			// CompanyId and Clavedefirma with the payload.
			Globals.URL_WS = configuracions.get(0).getUrl_ws();
			Globals.CompanyId = configuracions.get(0).getCompany_id();
			Globals.Clavedefirma = configuracions.get(0).getSign_key(); // Recuperamos la clave de firma para procesar los QR
			Globals.LicenciaJVemo = configuracions.get(0).getLicense_key(); // Recuperamos la licencia para el método GetDAT
			Globals.URL_WS_JSUITE = configuracions.get(0).getUrl_ws_jsuite();
		}

		// A stored configuration whose URL_WS_JSUITE is empty also sends the user back to the QR
		// screen.
		if (Globals.URL_WS_JSUITE.equals("")) {
			Intent intent = new Intent(this, LecturaQR.class);
			startActivity(intent);
			this.finish();
		}

		// Defaults to 0 when no route has ever been saved, which later routes start-up to the
		// route list.
		rutaActual = settings.getInt("lastRute", 0);
		// Cargamos aquí los ajustes de usuario
		leerAjustesUsuario();
		// Caches the master machines, products and routes from the tables so the screens can use
		// them without a network call.
		leerMaquinasMaestroDeDB();
		leerProductosDeDB();
		leerRutasDeDB();

		mTitle = mDrawerTitle = getTitle();
		// The title indices do not follow the drawer order (9, 6, 8 and so on), so a drawer
		// position is not a title index.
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
		// This item sits at index 4, the position every navDrawerItems.get(4) call relies on when
		// it toggles the workday title and icon.
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[6], R.drawable.ic_on, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[8], R.drawable.ic_map, Globals.E_MENU_PRINCIPAL.RUTA_DEL_DIA.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[3], R.drawable.ic_products, Globals.E_MENU_PRINCIPAL.MAESTRO_PRODUCTOS.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[4], R.drawable.ic_switch_user, Globals.E_MENU_PRINCIPAL.CAMBIAR_USUARIO.getCode()) );
		navDrawerItems.add( new NavDrawerItem(navMenuTitles[5], R.drawable.ic_trash, Globals.E_MENU_PRINCIPAL.BORRAR_DATOS_APP.getCode()) );


		try{
			// Fills the version, device id and model used in request headers; if this fails it is
			// only logged, and the version entry is left out of the drawer.
			Globals.JVEMO_VERSION = String.valueOf(
				getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName);
			Globals.ANDROID_UUID = obtenerUUID(this);
			Globals.DEVICE_MODEL = getDeviceName();

			// Added last, so it only appears when the version lookup above succeeded.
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
		// Shows the drawer indicator so the home button opens and closes the drawer through
		// mDrawerToggle.
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Each item click is routed to mostrarPantalla with the item's target code.
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// Compruebe si hay un documento guardado en caso de que el usuario cambie
		// la vista o la rotación de la pantalla
		if (savedInstanceState == null) {
			// Runs only on a fresh start; after recreation the fragment manager restores the
			// previous screen. A logged-in user with no saved route gets the route list, which
			// downloads routes, and one with a route gets the current route.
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

		// Replaces the logo with a transparent drawable so only the title and drawer indicator
		// show.
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		// Runs after the drawer is built, because programarAlarmas may rename drawer item 4 and
		// start tracking.
		establecerAlarmasJornada();

		// Registramos Broadcast para el estado de BT
		final IntentFilter theFilter = new IntentFilter();
		// The receiver registered with these ACL actions is unregistered in onDestroy.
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
		/**
		 * The clicked position indexes navDrawerItems, and the item's target code, not the
		 * position, decides which screen opens.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// display view for selected nav drawer item
			NavDrawerItem navDrawerItem = navDrawerItems.get(position);
			mostrarPantalla(navDrawerItem.getTarget());
		}
	}

	/**
	 * Relaunches this activity from the application context and then exits with status 1, so the
	 * failing process ends right after the new start request.
	 */
	public void handleUncaughtException(Thread thread, Throwable e) {
		e.printStackTrace();
		Log.i("Error no controlado", String.valueOf(e.getMessage()));
		Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i1);
		System.exit(1);
	}

	/**
	 * Leaves for the QR configuration screen and finishes this activity.
	 */
	public void volverLecturaQR() {
		// Nos vamos a la sección de lectura QR
		Intent intent = new Intent(this, LecturaQR.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Schedules today's workday reminders from the saved settings. The days string is split on "-"
	 * into Monday-first flags, for example "1-1-1-1-1-0-0" for Monday to Friday. Today's Calendar
	 * day is mapped to index 0 to 5, and alarms are set only when that flag is "1". Sundays are
	 * skipped before the lookup, and nothing happens when no settings row exists.
	 */
	public void establecerAlarmasJornada() {
		AjustesUsuario ajustesUsuario = comprobarAjustesUsuario();
		Calendar c = Calendar.getInstance();

		if (ajustesUsuario != null) {
			// Si no hay preferencias grabadas de jornada, no lanzamos ninguna alarma
			alarmManager.cancel(pendingIntent);
			// The alarm was cancelled just above, so a day that is not a workday ends with no
			// alarm pending.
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

			if ( c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY ) {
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
					case Calendar.SUNDAY:
						posDia_arrayDias = 6;
						break;
					default:
						break;
				}
				// Sólo si hoy es día de trabajo programamos las alarmas
				if ( arrayDias.length >= posDia_arrayDias+1 && arrayDias[posDia_arrayDias].equals("1") ) {
					// Start and end are "HH:mm" strings; for example "08:30" splits into hour 8
					// and minute 30 after Integer.valueOf.
					String startTime = ajustesUsuario.getHoraInicio();
					String endTime = ajustesUsuario.getHoraFin();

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
	 * Reads the settings row afresh for the stored idReponedor, with 0 when none is saved, unlike
	 * the cached static ajustesUsuario field.
	 */
	private AjustesUsuario comprobarAjustesUsuario() {
		Long idReponedor = settings.getLong("idReponedor", 0L);
		return ajustesUsuarioDataSource.get(idReponedor);
	}

	/**
	 * Posts with notification id 1, so each new notice replaces the previous one. The second
	 * setDefaults call overrides the first, leaving sound and lights only.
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
	 * Tracks whether a Bluetooth link is up: only ACL_DISCONNECTED clears the flag, and every
	 * other matched action sets it.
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


	
	/**
	 * Builds today's start and end times, then adjusts the dates for a shift that crosses
	 * midnight, then starts tracking or notifies as needed. For example, with start 22:00 and end
	 * 06:00, at 23:00 the end moves to tomorrow, at 03:00 the start moves to yesterday, and at
	 * 10:00 the end moves to tomorrow.
	 */
	private void programarAlarmas(int hora_inicio, int minutos_inicio, int hora_fin, int minutos_fin)
	{
		Calendar x = Calendar.getInstance();
		Calendar cInicio = Calendar.getInstance();
		cInicio.set(cInicio.get(Calendar.YEAR), cInicio.get(Calendar.MONTH), cInicio.get(Calendar.DAY_OF_MONTH), hora_inicio, minutos_inicio, 0);
		Calendar cFin = Calendar.getInstance();
		cFin.set(cFin.get(Calendar.YEAR), cFin.get(Calendar.MONTH), cFin.get(Calendar.DAY_OF_MONTH), hora_fin, minutos_fin, 0);
		
		// End not after start means a night shift; the three checks that follow pick which day
		// each bound belongs to from the current hour.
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
		
		//Solo si no se han superado ya la hora de inicio y la de fin de jornada
		if ((System.currentTimeMillis() <= cInicio.getTimeInMillis()) || (System.currentTimeMillis() <= cFin.getTimeInMillis()))
		{
			// Reached while the current time precedes the start or the end. If the start has
			// already passed, having no saved point in this window triggers a reminder, while
			// saved points resume tracking if GPS is on.
			if (System.currentTimeMillis() > cInicio.getTimeInMillis())
			{
				// Reads the static ajustesUsuario, not the settings row loaded by
				// establecerAlarmasJornada, so both must describe the same user.
				if (!hayPosicionesGuardadasHoy())
				{
					//Mandar notificacion para que el usuario inicie la jornada
					sendNotification(getApplicationContext(), "Inicio de jornada", "Deber\u00eda haber iniciado la jornada en J-VEMO");
				}
				else
				{
					// When GPS is off, comprobarGPSActivo shows a dialog instead, and
					// onActivityResult may start tracking after the settings screen.
					if (comprobarGPSActivo())
					{
						//Si el gps es true, iniciar jornada
						navDrawerItems.get(4).setTitle("FINALIZAR JORNADA");
						navDrawerItems.get(4).setIcon(R.drawable.ic_off);
						iniciarRastreoGPS();
					}
				}
			}
			
			// The minute timer is started whenever the window has not fully passed, whether or not
			// tracking was resumed above.
			notificarInicioYFinJornada(cInicio, cFin);
		}
		
		
	}

	
	/**
	 * Starts a one-minute ticker that sends the start and end reminders and, two hours after the
	 * end, closes the workday and uploads pending files.
	 */
	private void notificarInicioYFinJornada(final Calendar cInicio, final Calendar cFin)
	{
		// Only one ticker may run: any previous one is shut down before its replacement is
		// created.
		if (scheduleTaskExecutorAlarm!=null)
			scheduleTaskExecutorAlarm.shutdown();
		
		scheduleTaskExecutorAlarm=Executors.newScheduledThreadPool(5);
		// Starts at once and repeats every minute on a pool thread; UI work is therefore posted
		// with runOnUiThread.
		scheduleTaskExecutorAlarm.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				final Calendar x = Calendar.getInstance();
				runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						Log.i("Fecha hora actual: ", x.getTime().toString());
					}
				});
				
				// Only the hour and minute are compared, so the date adjustments of cInicio do not
				// matter here; the reminder fires only while no point has been saved.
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
				// The end reminder only appears while a session has a saved point, that is while
				// mLastLocation is not null.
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

				// Milliseconds after the adjusted end time. Example: end 18:00, now 20:00 gives
				// 7200000 ms, 7200 s, 2 h, which triggers the automatic close. A value before the
				// end is negative and never reaches 2.
				long tiempo_transcurrido = x.getTimeInMillis() - cFin.getTimeInMillis();
				//1 segundo: 1000 ms
				//1 minuto: 60000 ms
				//1 hora: 3600000 ms
				long segundos = tiempo_transcurrido / 1000;
				// Integer division truncates: 7 199 000 ms gives 7199 s and 1 hour, so the
				// close-out waits for two full hours.
				long horas = segundos/60/60;
				if (horas>=2)
				{
					// The ticker is stopped first so the close-out runs once; the running task
					// still finishes.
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
								// false skips the schedule check and always stores the
								// end-of-workday point. The upload that follows uses destination
								// 0.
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
		// Clears the visited marks, then starts the location service with a receiver that turns
		// each fix into a stored point. The first fix of a session also starts the two-minute
		// upload, and later fixes are kept only when they are far enough from the last saved
		// point.
		maquinasDataSource.desmarcarMaquinasVisitadas();
		
		//Iniciar el servicio
		fusedLocation = new Intent(this, FusedLocation.class);
		// The logName extra goes to the service with the value "MAIN_ACTIVITY".
		fusedLocation.putExtra("logName", "MAIN_ACTIVITY");
		// The ResultReceiver's Handler is created on this thread, so each onReceiveResult runs on
		// the main thread when tracking starts from the UI.
		fusedLocation.putExtra(FusedLocation.BUNDLED_LISTENER, new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				// Results other than RESULT_OK, or a result with no location, are ignored.
				if (resultCode == Activity.RESULT_OK) {
					Location location = (Location)resultData.getParcelable("location");
					if (location != null) {
						
						String mensajeDistancia = null;
						Float tiempo_ultima_lectura = 0.0f;
						
						// distanceBetween writes the distance in metres to element 0, which is the
						// only element read.
						float[] distancia = new float[200];
						
						// The first fix of a session starts the periodic upload, so calling this a
						// second time in a session starts a second executor.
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
							// Long division of the millisecond gap, so 150 000 ms gives 2 minutes,
							// not 2.5.
							tiempo_ultima_lectura = (float)((location.getTime() - mLastLocation.getTime())/1000/60);
						}
						
						String tiempoParada = "\u00daltima posici\u00f3n v\u00e1lida hace: " + tiempo_ultima_lectura + " minutos\n";
						String precision = "Precisi\u00f3n: " + location.getAccuracy()+ " metros\n";
						String longitud = "Longitud: "+ location.getLongitude() + "\u00ba\n";
						String latitud = "Latitud: "+ location.getLatitude() + "\u00ba\n";
						
				
						
						// The toast shows only for the first fix or when the position has changed.
						if (mLastLocation == null || (mLastLocation != null && distancia[0] > 0))
						{
							Toast.makeText(MainActivity.this, mensajeDistancia + tiempoParada + precision, Toast.LENGTH_LONG).show();
						}
						
						
						// The first fix is stored as the workday start unless this workday window
						// already has points, in which case it is stored as a route point so a
						// resumed session keeps its original start.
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
							// From here on mLastLocation is the last saved point, against which
							// later fixes are measured.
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
									// Fixes closer than 200 m, measured with the haversine formula
									// in CalculationByDistance, are dropped. A far fix is a route
									// point when the last saved point is at most 20 minutes old
									// and a stop otherwise; for example, 250 m after 25 minutes is
									// saved as PARADA.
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
		
		// The service is started only when it is not already running.
		if (!isMyServiceRunning(FusedLocation.class))
			startService(fusedLocation);
	}

	
	
	
	//Comprueba si un servicio concreto se esta ejecutando
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    // Matches by fully qualified class name against the services the activity manager reports
	    // as running.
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

	
	//Comprueba si hay posiciones gps guardadas en la jornada actual y la última no es de fin de jornada
	private Boolean hayPosicionesGuardadasHoy()
	{
		// Recomputes the workday window as programarAlarmas does, then asks for this user's points
		// inside it. The result is true when there is at least one point and the last one is not
		// an end-of-workday point, so a closed workday counts as having none.
		Long id_reponedor = settings.getLong("idReponedor", 0L);
		
		
		// Needs the static ajustesUsuario to be loaded, with times in "HH:mm" form.
		String[] hora_inicio = ajustesUsuario.getHoraInicio().split(":");
		String[] hora_fin = ajustesUsuario.getHoraFin().split(":");
		
		Calendar x = Calendar.getInstance();
		Calendar cInicio = Calendar.getInstance();
		cInicio.set(cInicio.get(Calendar.YEAR), cInicio.get(Calendar.MONTH), cInicio.get(Calendar.DAY_OF_MONTH), Integer.valueOf(hora_inicio[0]), Integer.valueOf(hora_inicio[1]), 0);
		Calendar cFin = Calendar.getInstance();
		cFin.set(cFin.get(Calendar.YEAR), cFin.get(Calendar.MONTH), cFin.get(Calendar.DAY_OF_MONTH), Integer.valueOf(hora_fin[0]), Integer.valueOf(hora_fin[1]), 0);
		
		Boolean ret = false;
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
		
		// The bounds are millisecond timestamps as strings, the same form guardarPosicionGPS
		// stores.
		ArrayList<PosicionGPS> posicionGPSes = posicionesGPSDataSource.obtenerPosicionesPorFecha(id_reponedor, String.valueOf(cInicio.getTimeInMillis()), String.valueOf(cFin.getTimeInMillis()));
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
		// Same window computation; the result is true once now reaches the adjusted end. For 22:00
		// to 06:00 at 07:00, the third adjustment moves the end to tomorrow 06:00, so the result
		// is false; for 08:00 to 18:00 at 19:00 it is true.
		Long id_reponedor = settings.getLong("idReponedor", 0L);
		
		
		String[] hora_inicio = ajustesUsuario.getHoraInicio().split(":");
		String[] hora_fin = ajustesUsuario.getHoraFin().split(":");
		
		Calendar x = Calendar.getInstance();
		Calendar cInicio = Calendar.getInstance();
		cInicio.set(cInicio.get(Calendar.YEAR), cInicio.get(Calendar.MONTH), cInicio.get(Calendar.DAY_OF_MONTH), Integer.valueOf(hora_inicio[0]), Integer.valueOf(hora_inicio[1]), 0);
		Calendar cFin = Calendar.getInstance();
		cFin.set(cFin.get(Calendar.YEAR), cFin.get(Calendar.MONTH), cFin.get(Calendar.DAY_OF_MONTH), Integer.valueOf(hora_fin[0]), Integer.valueOf(hora_fin[1]), 0);
		
		Boolean ret = false;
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
		
		if (System.currentTimeMillis() >= cFin.getTimeInMillis())
			ret = true;
		
		return ret;
	}

	
	/**
	 * Haversine distance on a sphere of radius 6371 km, returned in metres; for example, 0.001
	 * degrees of latitude apart gives about 111 m.
	 */
	public double CalculationByDistance(LatLng StartP, LatLng EndP) {
	    int Radius = 6371;// radius of earth in Km
	    double lat1 = StartP.latitude;
	    double lat2 = EndP.latitude;
	    double lon1 = StartP.longitude;
	    double lon2 = EndP.longitude;
	    double dLat = Math.toRadians(lat2 - lat1);
	    double dLon = Math.toRadians(lon2 - lon1);
	    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
	            * Math.sin(dLon / 2) * Math.sin(dLon / 2);
	    double c = 2 * Math.asin(Math.sqrt(a));
	    double valueResult = Radius * c;
	    double km = valueResult / 1;
	    DecimalFormat newFormat = new DecimalFormat("####");
	    int kmInDec = Integer.valueOf(newFormat.format(km));
	    double meter = valueResult * 1000;

	    int meterInDec = Integer.valueOf(newFormat.format(meter));
	    Log.i("Radius Value", "KM: " + valueResult
	            + " M: " + meter);

	    return meter;
	}

	
	/**
	 * Haversine with atan2 and an earth radius in metres, returned as a float in metres.
	 */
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
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1-va1));

	    float resultDistance = (float) (R * va2);

	    Log.i("getDistance", "Distancia real entre posiciones: " + resultDistance + "ms");
	    return resultDistance;
	}

	
	/**
	 * Removes every stored point through emptyDB.
	 */
	private void borrarPosicionesGPS()
	{
		posicionesGPSDataSource.emptyDB();
	}

	
	/**
	 * Stores one point for the saved user, timestamped with the current time in milliseconds as a
	 * string. The location argument must not be null, and a null idPosicion is stored as 0.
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
		// 0 marks the point as unsent, which is what enviarPosicionesJsuite selects.
		posicionGPS.setEnviadaServidor(0);
		
		if (idPosicion != null)
			posicionGPS.setLocationId(idPosicion);
		else
			posicionGPS.setLocationId(0L);
		
		posicionesGPSDataSource.create(posicionGPS);
	}

	
	/**
	 * Closes a tracking session. If a point was saved, an end-of-workday point is written, either
	 * only once the schedule end has passed (validar true) or unconditionally. mLastLocation is
	 * then cleared so the next fix opens a new session. The service, visited marks and periodic
	 * upload are stopped, and a last upload runs on a new thread.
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
			// Clearing it makes the next fix count as the first of a session, which also restarts
			// the periodic upload.
			mLastLocation = null;
		}
		//Finalizar servicio gps
		
		try {
			// Any exception from stopping the service is logged and ignored.
			stopService(fusedLocation);
		} catch (Exception e) {
			Log.i("Finalizar rastreo", e.getMessage());
		}
		
		
		maquinasDataSource.desmarcarMaquinasVisitadas();
		
		finalizarProcesoEnvioPosiciones();
		
		// enviarPosicionesJsuite makes a blocking network call, so the final upload runs on a
		// separate thread; it is skipped while a Bluetooth link is up.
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

	/**
	 * The end point is written only when the schedule end has passed. Afterwards the data sources
	 * are closed, so static helpers that use them will not work once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finalizarRastreoGPS(true);
		
		if (fusedLocation != null)
			stopService(fusedLocation);
		if (scheduleTaskExecutorAlarm != null)
			scheduleTaskExecutorAlarm.shutdown();
		unregisterReceiver(mReceiver);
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



    /**
     * Uses the telephony device id and falls back to Settings.Secure.ANDROID_ID when that is null.
     */
    public static String obtenerUUID(Context pContexto){

        final TelephonyManager mTelephony = (TelephonyManager) pContexto.getSystemService(Context.TELEPHONY_SERVICE);
        String myAndroidDeviceId;

        if (mTelephony.getDeviceId() != null) {
            myAndroidDeviceId = mTelephony.getDeviceId();

        } else {
            myAndroidDeviceId = Settings.Secure.getString(pContexto.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return myAndroidDeviceId;

    }


    /**
     * Requests machine and location details for the given ids and upserts them by external id.
     * With the sync target the collected data is then sent back as signed JSON; with any other
     * target machinesID must be a single id, which is recorded as an out-of-route visit. Parsing
     * runs on the callback, and the table writes on a new thread.
     */
    public static void obtenerDatosUbicacionMaquinas(final String machinesID, final String target) {
        final String XML_PRODUCTOS = "<data><machines>" + machinesID + "</machines></data>";
        // Replaces the shared handler, so this request's reply is handled here.
        vending.eventHandler = new IWsdl2CodeEvents() {

            @Override
            public void Wsdl2CodeStartedRequest() {
            }

            @Override
            public void Wsdl2CodeFinished(String methodName, Object Data) {
                // An empty reply is ignored without any message.
                if (!Data.toString().equals("")) {
                    try {
                        // Every & is escaped before parsing so a bare ampersand in text, as in "A
                        // & B", does not break the XML parser.
                        String Data2 = Data.toString().replace("&", "&amp;");
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(Data2.getBytes("UTF-8"));
                        final Document doc = builder.parse(is);
                        NodeList listaContenido = doc.getElementsByTagName("content");
                        // The first content element holds two children read by position: index 0
                        // lists machines and index 1 lists locations.
                        final NodeList content = listaContenido.item(0).getChildNodes();
                        if (content.getLength() > 0) {
                            new Thread(new Runnable() {
                                public void run() {
                                    ArrayList<MachineInfo> machineInfos = new ArrayList<MachineInfo>();
                                    ArrayList<LocationInfo> locationInfos = new ArrayList<>();
                                    NodeList machines = content.item(0).getChildNodes();
                                    if (machines.getLength() > 0) {
                                        for (int i = 0; i < machines.getLength(); i++) {
                                            final Node node = machines.item(i);
                                            MachineInfo machineInfo = new MachineInfo();
                                            // Here attributes are read by name, while the other
                                            // parsers in this class read them by index.
                                            machineInfo.setExternalMachineId(Long.valueOf(node.getAttributes().getNamedItem("code").getNodeValue()));
                                            machineInfo.setExternalMachineLocationId(Long.valueOf(node.getAttributes().getNamedItem("locationCode").getNodeValue()));
                                            // A machine's children are read by position: 0 serial,
                                            // 1 type (code and name), 2 subtype, 3 channel count,
                                            // 4 installation date.
                                            machineInfo.setSerialNumber(node.getChildNodes().item(0).getTextContent());
                                            machineInfo.setExternalMachineTypeId(Long.valueOf(node.getChildNodes().item(1).getAttributes().getNamedItem("code").getNodeValue()));
                                            machineInfo.setExternalMachineTypeName(node.getChildNodes().item(1).getAttributes().getNamedItem("name").getNodeValue());
                                            machineInfo.setExternalMachineSubTypeId(Long.valueOf(node.getChildNodes().item(2).getAttributes().getNamedItem("code").getNodeValue()));
                                            machineInfo.setExternalMachineSubTypeName(node.getChildNodes().item(2).getAttributes().getNamedItem("name").getNodeValue());
                                            machineInfo.setChannelAmmount(Integer.valueOf(node.getChildNodes().item(3).getTextContent()));
                                            machineInfo.setInstallationDate(node.getChildNodes().item(4).getTextContent());
                                            // Update when a row with this external id exists,
                                            // insert otherwise.
                                            if (machineInfoDataSource.get(machineInfo.getExternalMachineId()) != null) {
                                                machineInfoDataSource.update(machineInfo);
                                            } else {
                                                machineInfoDataSource.insert(machineInfo);
                                            }
                                            machineInfos.add(machineInfo);
                                        }
                                    }

                                    NodeList locations = content.item(1).getChildNodes();
                                    if (locations.getLength() > 0) {
                                        for (int i = 0; i < locations.getLength(); i++) {
                                            final Node node = locations.item(i);
                                            LocationInfo locationInfo = new LocationInfo();
                                            locationInfo.setExternalLocationId(Long.valueOf(node.getAttributes().getNamedItem("code").getNodeValue()));
                                            locationInfo.setName(node.getChildNodes().item(0).getTextContent());
                                            locationInfo.setAddress(node.getChildNodes().item(1).getTextContent());
                                            locationInfo.setCity(node.getChildNodes().item(2).getTextContent());
                                            locationInfo.setProvince(node.getChildNodes().item(3).getTextContent());
                                            // The postal code is parsed as a Long, so leading
                                            // zeros are lost; for example, "08001" is stored as
                                            // 8001.
                                            locationInfo.setPostalCode(Long.valueOf(node.getChildNodes().item(4).getTextContent()));
                                            locationInfo.setGPSPosition(node.getChildNodes().item(5).getTextContent());
                                            if (locationInfoDataSource.get(locationInfo.getExternalLocationId()) != null) {
                                                locationInfoDataSource.update(locationInfo);
                                            } else {
                                                locationInfoDataSource.insert(locationInfo);
                                            }
                                            locationInfos.add(locationInfo);
                                        }
                                    }

                                    // This branch runs for the target string
                                    // ActualizarDatosMaquinas passes after a machine download.
                                    if (target.equals("JSuite")) {
                                        Log.d("GetXMLMachinesLocationInfo", "Recibida lista de ubicaciones y máquinas");

                                        Calendar calendar = Calendar.getInstance();
                                        Head headInfo = new Head();
                                        headInfo.setEmployeeIdentifier(settings.getLong("idReponedor", 0));
                                        headInfo.setCompanyIdentifier(Long.valueOf(Globals.CompanyId));
                                        headInfo.setEmployeeName(settings.getString("login", ""));
                                        headInfo.setLicense(Globals.LicenciaJVemo);
                                        headInfo.setVersionApp(Globals.JVEMO_VERSION);
                                        headInfo.setVersionSODevice(Build.VERSION.RELEASE);
                                        headInfo.setDeviceUuid(Globals.ANDROID_UUID);
                                        headInfo.setDeviceModel(Globals.DEVICE_MODEL);
                                        headInfo.setDate(calendar.getTime().getTime() + "");

                                        ExternalData externalData = new ExternalData();
                                        externalData.setHead(headInfo);
                                        externalData.setLocations(locationInfos);
                                        externalData.setMachines(machineInfos);

                                        // Only fields annotated with @Expose are written to the
                                        // JSON.
                                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                        final String EXTERNAL_DATA = gson.toJson(externalData);
                                        // Installs a second handler from inside the first
                                        // callback; the next request made here reports through it.
                                        vending.eventHandler = new IWsdl2CodeEvents() {

                                            @Override
                                            public void Wsdl2CodeStartedRequest() {
                                            }

                                            @Override
                                            public void Wsdl2CodeFinished(String methodName, Object Data) {
                                                // Only the first result counts; typeId 1 is success,
                                                // and any other value shows its detail text.
                                                VectorServicePublicContractsMsjResult vectorPublicContractsMsjResult = (VectorServicePublicContractsMsjResult) Data;
                                                Log.d("WCF_JSuite", "Tamaño de la respuesta: " + vectorPublicContractsMsjResult.size());
                                                if (vectorPublicContractsMsjResult != null && vectorPublicContractsMsjResult.size() > 0) {
                                                    //Solo tomamos el primer objeto, que es el utilizado por el webService para informar sobre su estado
                                                    ServicePublicContractsMsjResult servicePublicContractsMsjResult = vectorPublicContractsMsjResult.get(0);
                                                    if (servicePublicContractsMsjResult.typeId == 1L) {
                                                        // This runs on the worker thread, so toasts go
                                                        // through the main-thread handler.
                                                        progressBarHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(contextoApp,
                                                                        "Sincronización con JSuite realizada con éxito",
                                                                        Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    } else {
                                                        progressBarHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(contextoApp,
                                                                        "Error durante la sincronización con JSuite: " + servicePublicContractsMsjResult.detail,
                                                                        Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    }

                                                }
                                            }

                                            @Override
                                            public void Wsdl2CodeFinishedWithException(Exception ex) {

                                            }

                                            @Override
                                            public void Wsdl2CodeEndedRequest() {

                                            }
                                        };

                                        try {
                                            // The signature is Sha1.encryptPassword over the JSON
                                            // followed by the signing key and is sent with the
                                            // payload.
                                            String signature = Sha1.encryptPassword(EXTERNAL_DATA + Globals.Clavedefirma);
                                            Log.d("SHA1", signature);
                                            Log.d("SetExternalDataAsync", "Sincronización con JSuite iniciada");
                                            progressBarHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(contextoApp, "Sincronización con JSuite iniciada", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            vending.SetExternalDataAsync(signature, EXTERNAL_DATA);
                                        } catch (Exception e) {
                                            Log.d("SetExternalDataAsync", "Error de comunicación con JSuite: " + e.getMessage());
                                            progressBarHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(contextoApp, "Error de comunicación con JSuite: " + e.getMessage(), Toast.LENGTH_LONG).show();

                                                }
                                            });
                                        }

                                    } else {

                                        // Runs on the main thread: creates the machine as out of
                                        // route, adds it to the current route and stores a visit
                                        // point at its location. mLastLocation must be set and the
                                        // machine info row must have been saved above.
                                        progressBarHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                crearNuevaMaquinaVisita(Long.valueOf(machinesID));
                                                anadirMaquinaARutaActual(Integer.valueOf(machinesID));
                                                guardarPosicionGPS(mLastLocation, Globals.E_TIPO_POSICION.VISITA_MAQUINA.getCode(),
                                                        Long.valueOf(machinesID), machineInfoDataSource.get(Long.valueOf(machinesID)).getExternalMachineLocationId());
                                                Toast.makeText(contextoApp, "Máquina fuera de ruta marcada como visitada", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).start();

                        } else {
                            Log.d("GetXMLMachinesLocationInfo", "Vacía la lista de ubicaciones y máquinas");
                        }

                    } catch (Exception e) {
                        Log.d("GetXMLMachinesLocationInfo", "Error: " + e.getMessage());
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void Wsdl2CodeFinishedWithException(Exception ex) {
            }

            @Override
            public void Wsdl2CodeEndedRequest() {
            }
        };

        try {
            // The signature covers CompanyId, the request XML and the key in that order; an
            // exception here is swallowed.
            vending.GetXMLMachinesLocationInfoAsync(Sha1.encryptPassword(Globals.CompanyId + XML_PRODUCTOS + Globals.Clavedefirma), Globals.CompanyId, true, XML_PRODUCTOS);
        } catch (Exception e1) {


        }

    }


    /**
     * Downloads the product master. destino 2 follows start-up or a machine master download and
     * ends on the route list, and destino 3 comes from the product screen. Each product is saved
     * as its own batch, with the first emptying the table; machine types are then fetched on the
     * same thread before navigating.
     */
    public void actualizaMaestroProductos(final int destino) {
        vending.eventHandler = new IWsdl2CodeEvents() {

            @Override
            public void Wsdl2CodeStartedRequest() {
                // The spinner shown while the request runs is dismissed when the reply arrives.
                progress.setMessage(MainActivity.this.getResources().getString(R.string.actualizandoMaestroProductos));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                progress.show();
            }

            @Override
            public void Wsdl2CodeFinished(String methodName, Object Data) {
                if (progress != null)
                    progress.dismiss();
                if (!Data.toString().equals("")) {
                    // This local bar shadows the progressBar field and exists only for this save.
                    final ProgressDialog progressBar = new ProgressDialog(MainActivity.this);
                    try {
                        String Data2 = Data.toString().replace("&", "&amp;");
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(Data2.getBytes("UTF-8"));
                        final Document doc = builder.parse(is);
                        NodeList listaContenido = doc.getElementsByTagName("content");
                        final NodeList content = listaContenido.item(0).getChildNodes();
                        progressBar.setCancelable(false);
                        progressBar.setMessage("Guardando productos");
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        // The bar's maximum is the number of content children, one per product.
                        progressBar.setMax(content.getLength());
                        progressBar.show();
                        progressBarStatus = 0;
                        new Thread(new Runnable() {
                            public void run() {
                                if (content.getLength() > 0) {
                                    // Only a GetXMLProducts reply is saved; any other method name
                                    // leaves the bar open.
                                    if (methodName.equals("GetXMLProducts")) {
                                        progressBarStatus = 0;
                                        for (int j = 0; j < content.getLength(); j++) {
                                            progressBarStatus++;
                                            // A new one-item list each pass makes
                                            // saveProductosToDB write only this product, and the
                                            // first pass empties the table; for three products
                                            // that is empty and save A, then save B, then save C.
                                            productos = new ArrayList<Producto>();
                                            final Node product = content.item(j);
                                            Producto nProducto = new Producto();
                                            // Attribute 0 is the code and attribute 1 the price
                                            // with a decimal comma, so "1,50" is stored as 1.5.
                                            nProducto.setCodigo(Integer.valueOf(product.getAttributes().item(0).getTextContent()));
                                            nProducto.setPrecio(Float.valueOf(product.getAttributes().item(1).getTextContent().replace(",", ".")));
                                            nProducto.setNombre(product.getTextContent());
                                            productos.add(nProducto);
                                            if (productos.size() > 0) {
                                                if (progressBarStatus == 1)
                                                    saveProductosToDB(true);
                                                else
                                                    saveProductosToDB(false);
                                            }
                                            progressBarHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressBar.setProgress(progressBarStatus);
                                                }
                                            });
                                        }

                                        // actualizarTiposMaquina blocks on a network call, which
                                        // is why it runs here on the worker thread.
                                        actualizarTiposMaquina();
                                        progressBar.dismiss();
                                        // Only sets this thread's interrupt flag; run ends right
                                        // after.
                                        Thread.currentThread().interrupt();
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // destino 2 opens the route list and destino 3 the
                                                // product master; other values only unlock the
                                                // drawer.
                                                if (destino == 2)
                                                    mostrarPantalla(Globals.E_MENU_PRINCIPAL.LISTA_RUTAS.getCode());
                                                if (destino == 3)
                                                    mostrarPantalla(Globals.E_MENU_PRINCIPAL.MAESTRO_PRODUCTOS.getCode());
                                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                                getSupportActionBar().setHomeButtonEnabled(true);
                                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                            }

                                        });
                                    }
                                } else {
                                    // An empty content list closes the bar and reports that no
                                    // products came back.
                                    progressBarHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.dismiss();
                                            mostrarMensajeError("No se han obtenido productos del servidor");
                                        }
                                    });
                                }
                            }
                        }).start();

                    } catch (Exception e) {
                        progressBar.dismiss();
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                } else {
                    // On an empty reply, destino 3 returns to the product screen; otherwise no
                    // route leads to the route list, and destino 2 with a route reopens it and
                    // reprocesses the stored files.
                    mostrarMensajeError(MainActivity.this.getResources().getString(R.string.ErrorProductos));
                    if (destino != 3) {
                        if (rutaActual == 0) {
                            INICIO_APP = false;
                            mostrarPantalla(Globals.E_MENU_PRINCIPAL.LISTA_RUTAS.getCode());
                        } else if (destino == 2) {
                            mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());
                            maquinasSinID = new Hashtable<FicherosDAT.DatosFichero, String>();
                            maquinasNuevoTipo = new Hashtable<String, Hashtable<String, String>>();
                            procesarFicherosContabilidad();
                        }
                    } else {
                        mostrarPantalla(Globals.E_MENU_PRINCIPAL.MAESTRO_PRODUCTOS.getCode());
                    }
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }

            }

            @Override
            public void Wsdl2CodeFinishedWithException(Exception ex) {

            }

            @Override
            public void Wsdl2CodeEndedRequest() {
            }
        };
        try {
            // With products already cached, and when not called from the product screen, no
            // download happens and only navigation runs; destino 3 always downloads.
            if (productos.size() > 0 && destino != 3) {
                if (rutaActual == 0) {
                    INICIO_APP = false;
                    mostrarPantalla(Globals.E_MENU_PRINCIPAL.LISTA_RUTAS.getCode());
                } else if (destino == 2)
                    mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());
            } else
                vending.GetXMLProductsAsync(Sha1.encryptPassword(Globals.CompanyId + Globals.Clavedefirma), Globals.CompanyId, true);

        } catch (Exception e1) {
            // If the request cannot be started, the screen is picked as in the empty-reply case
            // and the drawer is unlocked.
            if (progress != null)
                progress.hide();
            mostrarMensajeError(this.getResources().getString(R.string.ErrorProductos));
            e1.printStackTrace();
            if (rutaActual == 0) {
                INICIO_APP = true;
                mostrarPantalla(Globals.E_MENU_PRINCIPAL.LISTA_RUTAS.getCode());
            } else if (destino != 3)
                mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());
            else
                mostrarPantalla(Globals.E_MENU_PRINCIPAL.MAESTRO_PRODUCTOS.getCode());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }


	/**
	 * Downloads the user's routes and rewrites the route tables one route at a time. desatendida
	 * false shows the route list and clears lastRute. true reloads the routes and downloads
	 * machines for the route at the saved posList. Either way all in-progress machines are deleted
	 * afterwards.
	 */
	public void actualizarDatosRutas(final Boolean desatendida) {
		try {
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			final Long userId = settings.getLong("idReponedor", 0);

			 // The request names only the user id.
			 final String XML_RUTAS="<data><userId>"+userId+"</userId></data>";

				vending.eventHandler = new IWsdl2CodeEvents() {
					
					@Override
					public void Wsdl2CodeFinishedWithException(Exception ex) {

					}
					
					@Override
					public void Wsdl2CodeFinished(final String methodName, Object Data) {

						if (!Data.toString().equals("")){
							if (progress!=null)
								progress.dismiss();
							try {
								String Data2 = Data.toString().replace("&","&amp;");
					            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					            DocumentBuilder builder = factory.newDocumentBuilder();
					            InputStream is = new ByteArrayInputStream(Data2.getBytes("UTF-8"));         
					            Document doc = builder.parse(is);
					            // The reply's first content element holds the routes as its first
					            // child.
					            final NodeList content = doc.getElementsByTagName("content").item(0).getChildNodes();
					            
					            final NodeList routes = content.item(0).getChildNodes(); 
								
					            final ProgressDialog progressBar=new ProgressDialog(MainActivity.this);
					            progressBar.setCancelable(false);
								progressBar.setMessage("Guardando rutas");
					            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					            progressBar.setProgress(0);
					            progressBar.setMax(routes.getLength());
					            progressBar.show();
		        		        progressBarStatus=0;
					            
					            new Thread(new Runnable() {
						            public void run() {
										// Rebuilt with commas while parsing, e.g. "12,15,31", from
										// every machine of every route.
										machinesID="";

										if (content.getLength()>0){

											if (methodName.equals("GetXMLUserRoutes")) {
									            for (int i=0;i<routes.getLength();i++) {
									        		// Update the progress bar
									                    progressBarStatus=progressBarStatus+1;
									                    
												Ruta nRuta=new Ruta();
												Node route = routes.item(i);
												// A one-item list per route, so the first pass
												// empties the route and route-machine tables before
												// saving.
												rutas=new ArrayList<Ruta>();
												// Route attribute 0 is the code and attribute 1 the
												// name.
												nRuta.setCodigo(Integer.valueOf(route.getAttributes().item(0).getTextContent()));
												nRuta.setNombre(route.getAttributes().item(1).getTextContent());
												ArrayList<Maquina> Maquinas=new ArrayList<Maquina>();
												NodeList machines = route.getChildNodes();
												// Machines sit two levels below a route: each route
												// child holds machine nodes whose attribute 0 is the
												// id.
												for (int j=0;j<machines.getLength();j++){
							            				for (int k = 0; k < machines.item(j).getChildNodes().getLength(); k++) {

									                    	Maquina nMaquina = new Maquina();
									                        Node machine = machines.item(j).getChildNodes().item(k);
									                        
									                        nMaquina.setId(Integer.valueOf(machine.getAttributes().item(0).getTextContent()));

									                        //añadimos el ultimo codigo de máquina a la cadena de texto
									                        if (machinesID.equals(""))
									                        	machinesID=machine.getAttributes().item(0).getTextContent();
									                        else
									                    		machinesID=machinesID+","+machine.getAttributes().item(0).getTextContent();
									                        
									                        Maquinas.add(nMaquina);
												}
											}
												nRuta.setMaquinas(Maquinas);
											
												rutas.add(nRuta);
												
												if (rutas.size()>0) {
													if (progressBarStatus==1)
														saveRutasToDB(true);
													else
														saveRutasToDB(false);
												}
												 // Update the progress bar
								                progressBarHandler.post(new Runnable() {
								                    public void run() {
								                        progressBar.setProgress(progressBarStatus);
								                    }
								              });
								            }
											progressBar.dismiss();
						        		    Thread.currentThread().interrupt();
											runOnUiThread(new Runnable() {
		
											        @Override
											        public void run() {
														// Interactive runs show the route list; unattended
														// runs go straight to the machines of the saved
														// route.
														if (!desatendida){

															Fragment FRRutas = new RutesFragment();
															FragmentManager fragmentManager2 = getFragmentManager();
															fragmentManager2.beginTransaction()
																	.replace(R.id.frame_container,
																			FRRutas).addToBackStack("tag").commit();

														}else{

															// Reloads all routes from the tables, since rutas
															// holds only the last batch; posList, saved when a
															// route was picked, indexes this reloaded list.
															leerRutasDeDB();
															Integer posList = getPreferences(MODE_PRIVATE).getInt("posList",
																	-1);
															ActualizarDatosMaquinas(rutas.get(posList)
																	.getCodigo());
														}

														mDrawerLayout.closeDrawer(mDrawerList);
														
													}
												});
											}
										}else{
						            		mostrarMensajeError("No se ha encontrado ninguna ruta para el usuario");
										}
									
									// Runs after every processed reply: interactive runs reset
									// lastRute to 0, and all in-progress machines are deleted.
									runOnUiThread(new Runnable() {

								        @Override
								        public void run() {

											if (!desatendida){
												SharedPreferences settings = getPreferences(MODE_PRIVATE);
												SharedPreferences.Editor editor = settings.edit();
												editor.putInt("lastRute", 0);
												editor.apply();
											}
				
											for (MaquinaEnProgreso MPG : maquinasEnProgresoDataSource.getAllMaquinasEnProgreso()){
												maquinasEnProgresoDataSource.deleteMaquinaEnProgreso(MPG);
					            			}
											
										}
									});
						            }
					        	}).start();
							
					           } 
							catch (Exception e) {
								mostrarMensajeError("Se ha producido un error al procesar las rutas del usuario");
							}
						}else{
							
							if (progress!=null)
								progress.hide();

							// An empty reply only hides the spinner and reports a connection
							// problem.
							mostrarMensajeError("Error al conectar con el servidor. Compruebe la conexión a internet. No es posible completar la operación.");

						}
						}


					// Shows the download spinner; the reply callback dismisses it.
					public void Wsdl2CodeStartedRequest()
					{
						progress.setMessage(getResources().getString(R.string.descargandoRutas));
						progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progress.setCancelable(false);
						progress.show();
					}
					
					
					public void Wsdl2CodeEndedRequest()
					{
					}
					
				};

				// The signature covers CompanyId, the request XML and the key.
				vending.GetXMLUserRoutesAsync(Sha1.encryptPassword(Globals.CompanyId+XML_RUTAS+Globals.Clavedefirma),Globals.CompanyId,true,XML_RUTAS);
					
		} catch (Exception e) {
			
			if (progress!=null)
				progress.hide();

			mostrarMensajeError("Error al conectar con el servidor. Compruebe la conexión a internet.");
		}

	}


	/**
	 * Downloads machine details and selections for every machine linked to route idRuta. Each
	 * machine and its selections are saved as one batch, the first emptying both tables.
	 * Afterwards the location data sync starts and the current route is shown.
	 */
	public void ActualizarDatosMaquinas(final int idRuta){
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		Long userId = settings.getLong("idReponedor", 0);
		machinesID="";
		// The ids come from the route-machine table, not from the cached rutas list.
		ArrayList<MaquinasRuta> maquinasRutas = maquinasRutaDataSource.getAllMaquinasRuta(idRuta);
		
		for (MaquinasRuta MR: maquinasRutas){
			if (machinesID.equals(""))
				machinesID=MR.getIdMaquina().toString();
			else
				machinesID=machinesID+","+MR.getIdMaquina().toString();
		}
		
		// Sends the user id and the comma-separated machine ids.
		final String XML_PRODUCTOS="<data><userId>"+userId+"</userId><machines>"+machinesID+"</machines></data>";
		
		vending.eventHandler = new IWsdl2CodeEvents() {

			public void Wsdl2CodeFinishedWithException(Exception ex) {

			}

			public void Wsdl2CodeFinished(final String methodName, Object Data) {

				if (!Data.toString().equals("")) {
					
					final ProgressDialog progressBar=new ProgressDialog(MainActivity.this);
					
					if (progress!=null)
						progress.dismiss(); 
					try {
						String Data2 = Data.toString().replace("&","&amp;");
			            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			            DocumentBuilder builder = factory.newDocumentBuilder();
			            InputStream is = new ByteArrayInputStream(Data2.getBytes("UTF-8"));         
			            Document doc = builder.parse(is);
			            final NodeList content = doc.getElementsByTagName("content").item(0).getChildNodes();

			            progressBar.setCancelable(false);
						progressBar.setMessage("Guardando selecciones");
			            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			            progressBar.setProgress(0);
			            progressBar.setMax(content.getLength());
			            progressBar.show();
        		        progressBarStatus=0;
			            
			            new Thread(new Runnable() {
				            public void run() {
								if (methodName.equals("GetXMLUserMachinesInfo")) {
						            for (int i=0;i<content.getLength();i++) {
						        		// Update the progress bar
						                    progressBarStatus=progressBarStatus+1;
						                    

						                    // A one-item list per machine so saveMaquinasToDB
						                    // writes only this one; the first pass empties
						                    // selections and machines first.
						                    maquinas=new ArrayList<Maquina>();
											Maquina maq=new Maquina();
						                    Node dMaquina=content.item(i);
						                    
						                    // Machine attributes by index: 0 id, 1 site, 2
						                    // location, 3 name, 4 type name, 5 type id; the phone
						                    // field is left empty.
						                    maq.setId(Integer.valueOf(dMaquina.getAttributes().item(0).getTextContent()));
						                    maq.setEmplazamiento(dMaquina.getAttributes().item(1).getTextContent());
						                    maq.setLocalizacion(dMaquina.getAttributes().item(2).getTextContent());
						                    maq.setNombrePC(dMaquina.getAttributes().item(3).getTextContent());
						                    maq.setTelefonoPC("");
						                    maq.setTipo(dMaquina.getAttributes().item(4).getTextContent());
						                    maq.setIdTipo(Long.valueOf(dMaquina.getAttributes().item(5).getTextContent()));
						                    
											NodeList selecciones = dMaquina.getChildNodes();
											ArrayList<SeleccionMaquina> nSelecs=new ArrayList<SeleccionMaquina>();
											
											for (int j=0;j<selecciones.getLength();j++){
												Node dSeleccion = selecciones.item(j);
												SeleccionMaquina nSM=new SeleccionMaquina();
												nSM.setIdMaquina(maq.getId());
												// Selection attributes by index: 0 selection id, 1
												// product, 2 price with a decimal comma, 3 product
												// name; the last total and stock start at 0.
												nSM.setIdSeleccion(dSeleccion.getAttributes().item(0).getTextContent());
												nSM.setIdProducto(Integer.valueOf(dSeleccion.getAttributes().item(1).getTextContent()));
												nSM.setPrecio(Float.valueOf(dSeleccion.getAttributes().item(2).getTextContent().replace(",", ".")));
												nSM.setNombreProducto(dSeleccion.getAttributes().item(3).getTextContent());
												nSM.setUltimoTotal(0);
												nSM.setUltimoStock(0);
												nSelecs.add(nSM);
											}
											
											maq.setSelecciones(nSelecs);
											maquinas.add(maq);
											
											if (maquinas.size()>0){
												if (progressBarStatus==1)
													saveMaquinasToDB(true);
												else
													saveMaquinasToDB(false);
											}
											
											// Update the progress bar
							                progressBarHandler.post(new Runnable() {
							                    public void run() {
							                        progressBar.setProgress(progressBarStatus);
							                    }
							              });
							            }
										progressBar.dismiss();
					        		    Thread.currentThread().interrupt();
					        		    // Starts the location sync for the same ids with the sync
					        		    // target, which sends the collected data back afterwards.
					        		    obtenerDatosUbicacionMaquinas(machinesID,"JSuite");
										// Segment 1 is the starting tab when the current route
										// opens.
										segmentedActivated = 1;
										// Show current rute fragment
										Fragment fragment = new CurrentRuteFragment();
										FragmentManager fragmentManager = getFragmentManager();
										fragmentManager.beginTransaction()
												.replace(R.id.frame_container, fragment)
												.addToBackStack("tag").commit();
										
									}
								}
				            }
			            ).start();
					}
					catch (Exception e) {
				    		progressBar.dismiss();
		        		    Thread.currentThread().interrupt();
					}
				
				}
				else
				{
					if (progress!=null)
						progress.hide();

					mostrarMensajeError(getResources().getString(R.string.ErrorMaquinas));
				}
				}


			public void Wsdl2CodeStartedRequest()
			{
				progress.setMessage(getResources().getString(R.string.descargandoMaquinas));
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setCancelable(false);
				progress.show();
			}


			public void Wsdl2CodeEndedRequest()
			{
			}

		};

			try {

				// If the request cannot be started, the route list is shown again.
				vending.GetXMLUserMachinesInfoAsync(Sha1.encryptPassword(Globals.CompanyId+XML_PRODUCTOS+Globals.Clavedefirma),Globals.CompanyId,true,XML_PRODUCTOS);

			} catch (Exception e) {

				if (progress!=null)
					progress.hide();

				Fragment fragment = new RutesFragment();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, fragment).addToBackStack("tag").commit();

				Log.d("TAG", e.getMessage());
			}

	}


	/**
	 * Stores one visit with the bag code, the current route, the user, the current time in
	 * milliseconds and the sales total; codMaquina must be numeric, and the entry starts
	 * unassociated (0).
	 */
	public void guardarInfoVisita(String codBolsa,String codMaquina,Float totalVentas){
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		Long idReponedor = settings.getLong("idReponedor", 0);
		Integer currentRute = settings.getInt("lastRute", 0);
		InfoVisita infovisita = new InfoVisita();
		
		infovisita.setCodBolsa(codBolsa);
		infovisita.setCodMaquina(Integer.valueOf(codMaquina));
		infovisita.setIdRuta(currentRute);
		infovisita.setIdUsuario(idReponedor);
		infovisita.setFecha(String.valueOf(System.currentTimeMillis()));
		infovisita.setTotalVentas(totalVentas);
		infovisita.setAsociada(0);				
		infoVisitaRutaDataSource.insert(infovisita);
	}

	
	/**
	 * The login menu, which carries the user name and logout items, is inflated only for a
	 * logged-in user.
	 */
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		if (isUserLogged())
			getMenuInflater().inflate(R.menu.login, menu);
			
		return true;
	}

	
	/**
	 * Dispatches a drawer or program code. Each branch checks the code separately; branches that
	 * set fragment have it shown at the end, while others open dialogs, activities or background
	 * jobs. The yes/no dialog is built up front and only the branches that need confirmation show
	 * it.
	 */
	public void mostrarPantalla(int position) {
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		Integer currentRute = settings.getInt("lastRute", 0);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
		LayoutInflater inflater = getLayoutInflater();     
        View dialogView = inflater.inflate(R.layout.dialog_alert_yesno, null);
        
        alertDialogBuilder.setView(dialogView);
        
        TextView texto = (TextView)dialogView.findViewById(R.id.text);
        TextView titulo = (TextView)dialogView.findViewById(R.id.title);
        
        final AlertDialog alertDialog = alertDialogBuilder.create();
        
        Button dialogButtonOK = (Button) dialogView.findViewById(R.id.dialogButtonOK);
        Button dialogButtonKO = (Button) dialogView.findViewById(R.id.dialogButtonKO);
        
        // Reset so a branch that assigns nothing does not show a fragment left by an earlier call.
        fragment = null;

		// Start or end is chosen by comparing item 4's title with the exact text "INICIAR
		// JORNADA", so changing that text changes the outcome.
		if (position == Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA.getCode()) {
			if (navDrawerItems.get(4).getTitle().equals("INICIAR JORNADA")) {
				if (ajustesUsuario == null) {
					//No se puede iniciar la jornada
					mostrarMensajeError("No ha configurado la jornada laboral");
					//Redireccionamos a la pantalla de configuracion
					mostrarPantalla(Globals.E_MENU_PRINCIPAL.CONFIGURACION.getCode());
					// That call already showed the settings screen.
					fragment = null;
				}
				else {
					//Comprobamos que el GPS esté activado
					if (comprobarGPSActivo()) {
						// The title becomes "FINALIZAR JORNADA" only when GPS is on; otherwise
						// onActivityResult may start the workday after the settings screen.
						navDrawerItems.get(4).setTitle("FINALIZAR JORNADA");
						navDrawerItems.get(4).setIcon(R.drawable.ic_off);
						//Iniciamos el rastreo GPS
						iniciarRastreoGPS();
					}
				}
			}
			else {
				// Ending the workday does not check the schedule: the end point is always written.
				navDrawerItems.get(4).setTitle("INICIAR JORNADA");
				navDrawerItems.get(4).setIcon(R.drawable.ic_on);
				finalizarRastreoGPS(false);
			}
			//Refrescamos el adaptador
			adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
			// A new adapter makes the changed title and icon appear.
			mDrawerList.setAdapter(adapter);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		
		if (position == Globals.E_MENU_PRINCIPAL.LOGIN_APP.getCode()) {//Inicio de sesión
			fragment = new LoginFragment();
		}
		
		// Needs a saved route. When INICIO_APP is true the audit files are reprocessed and
		// LongOperation shows the screen; otherwise the fragment is shown here. With no route, the
		// user is sent to prepare a new route.
		if (position == Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode()) {//Ruta actual
			if (currentRute != 0) {
				if (INICIO_APP) {
					// Fresh tables so this processing pass starts with no queued files or type
					// changes.
					maquinasSinID = new Hashtable<FicherosDAT.DatosFichero,String>();
					maquinasNuevoTipo = new Hashtable<String, Hashtable<String,String>>();

					//Hay ruta actual. Accedemos directamente sin más comprobaciones
					procesarFicherosContabilidad();
					
					mDrawerLayout.closeDrawer(mDrawerList);
				}
				
				else {
					//Comprobacion de si se proviene del escaner o se carga la pantalla inicial 
					segmentedActivated = 1;
					fragment = new CurrentRuteFragment();
					mDrawerLayout.closeDrawer(mDrawerList);	
				}
					
			}
			else {
				//No tiene asignada una ruta aún. Le llevamos hacia "Nueva Ruta"
				mostrarPantalla(Globals.E_MENU_PRINCIPAL.NUEVA_RUTA.getCode());
			}
		}
		
		// Asks for confirmation, then refuses while machines are in progress or readings are
		// unprocessed; if not, it uploads with destination 1, whose follow-up refreshes the routes
		// unattended.
		if (position == Globals.E_MENU_PRINCIPAL.REINICIAR_RUTA.getCode()) {
			//Comprobamos que no haya máquinas en preparación y que no haya lecturas sin procesar
			mDrawerLayout.closeDrawer(mDrawerList);
			texto.setText("¿Está seguro que desea reiniciar la actual?");
			titulo.setText("Reiniciar ruta actual");
			//Creamos los botones de OK y KO para el cuadro de dialogo
			
			dialogButtonOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// currentRute was read when mostrarPantalla ran, not when the button is
					// pressed.
					if (currentRute != 0) {
		        		//Hay ruta actual
		    			if (!hayMaquinasPendientes()) {
		    				if (!hayLecturasSinBolsa()) {
		    					//Todo OK. Se envian las finalizadas al servidor
		    					enviarFinalizadasAlServidor(1);
		    				}
		    				else {
		    					//Se avisa de que hay lecturas que no se han procesado
		    					mostrarMensajeError("Hay contabilidades pendientes de procesar. No se puede reiniciar la ruta actual");
		    					fragment = null;
		    				}
		    			}
		    			else {
		    				//Se avisa de que hay máquinas que no están finalizadas
		    				mostrarMensajeError("Hay máquinas en progreso en la ruta actual, finalícelas y vuelva a intentarlo");
		    				fragment = null;
		    			}
		        	}
		        	else {
		        		//No hay ruta actual, le llevamos a la lista de rutas
		        		mostrarPantalla(Globals.E_MENU_PRINCIPAL.LISTA_RUTAS.getCode());
		        		}
				}});
			
			//Al pulsar el botón KO cerramos el cuadro de dialogo
			dialogButtonKO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}});
			//Mostramos alerta de confirmación
			alertDialog.show();
		}
		
		// The download shows the route list itself, so fragment stays null here.
		if (position == Globals.E_MENU_PRINCIPAL.LISTA_RUTAS.getCode()) {
			//Lista de rutas
			mDrawerLayout.closeDrawer(mDrawerList);
			actualizarDatosRutas(false);
			fragment = null;

		}
		
		// After confirmation and the same checks as restarting, the upload uses destination 2,
		// whose success path downloads the routes.
		if (position == Globals.E_MENU_PRINCIPAL.NUEVA_RUTA.getCode()) {
			//Si hay máquinas pendientes o lecturas sin procesar avisamos.
			mDrawerLayout.closeDrawer(mDrawerList);
        	texto.setText("¿Está seguro que desa preparar una nueva ruta?");
        	titulo.setText("Preparar nueva ruta");
        	dialogButtonOK.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						if (!hayMaquinasPendientes()) {
		    				if (!hayLecturasSinBolsa()) {
		    					//Todo OK. Se envian las finalizadas al servidor
		    					enviarFinalizadasAlServidor(2);
		    				}
		    				else {
		    					//Se avisa de que hay lecturas que no se han procesado
		    					mostrarMensajeError("Hay contabilidades pendientes de procesar. No se puede preparar una nueva ruta");
		    					fragment = null;
		    				}
		    			}
		    			else {
		    				//Se avisa de que hay máquinas que no están finalizadas
		    				mostrarMensajeError("Hay máquinas en progreso en la ruta actual, finalícelas y vuelva a intentarlo.");
		    				fragment = null;
		    			}
					}
			});
        	//Al pulsar el botón KO cerramos el cuadro de dialogo
			dialogButtonKO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}});
			alertDialog.show();
		}
		
		if (position == Globals.E_MENU_PRINCIPAL.MAESTRO_PRODUCTOS.getCode()) {
			//Maestro de productos
			mDrawerLayout.closeDrawer(mDrawerList);
			fragment = new ProductsFragment();
		}
		
		// The checks run before the dialog. Confirming logs out, shows the login screen and
		// rebuilds the options menu so the user items disappear.
		if (position == Globals.E_MENU_PRINCIPAL.CAMBIAR_USUARIO.getCode()) {
			mDrawerLayout.closeDrawer(mDrawerList);
			if (!hayMaquinasPendientes()) {
				if (!hayLecturasSinBolsa()) {
					texto.setText("¿Desea finalizar la sesión?");
					titulo.setText("Usuario actual: " + settings.getString("login", ""));
					
					dialogButtonOK.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							logout();
							fragment = new LoginFragment();
							FragmentManager fragmentManager = getFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.frame_container, fragment)
									.addToBackStack( "tag" )
									.commit();
							invalidateOptionsMenu();
						}
					});
					
					dialogButtonKO.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					
					alertDialog.show();
				}
				else {
					//Se avisa de que hay lecturas que no se han procesado
					mostrarMensajeError("Hay contabilidades pendientes de procesar. No se puede cambiar de usuario");
					fragment = null;
				}
			}
			else {
				mostrarMensajeError("Hay máquinas en progreso en la ruta actual, finalícelas y vuelva a intentarlo.");
			}
		}
		
		// Opens a keypad dialog; a matching code wipes preferences, tables and files, ends
		// tracking, logs out and returns to the QR screen. The dialog closes whether or not the
		// code matches.
		if (position == Globals.E_MENU_PRINCIPAL.BORRAR_DATOS_APP.getCode()) {
			mDrawerLayout.closeDrawer(mDrawerList);
			//Creamos el cuadro de dialogo
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_reiniciar_app);
			dialog.setTitle(getString(R.string.reiniciarApp));
			TextView text = (TextView) dialog.findViewById(R.id.text);
			text.setTextAppearance(MainActivity.this, android.R.style.TextAppearance_Medium);
			text.setText(getString(R.string.introducirContrasenaReinicio));
			final EditText comentarioEdit = (EditText) dialog.findViewById(R.id.editTextStockActual);
			//Gestionamos el teclado para la contraseña
			Button btn1 = (Button) dialog.findViewById(R.id.btn1);
			Button btn2 = (Button) dialog.findViewById(R.id.btn2);
			Button btn3 = (Button) dialog.findViewById(R.id.btn3);
			Button btn4 = (Button) dialog.findViewById(R.id.btn4);
			Button btn5 = (Button) dialog.findViewById(R.id.btn5);
			Button btn6 = (Button) dialog.findViewById(R.id.btn6);
			Button btn7 = (Button) dialog.findViewById(R.id.btn7);
			Button btn8 = (Button) dialog.findViewById(R.id.btn8);
			Button btn9 = (Button) dialog.findViewById(R.id.btn9);
			Button btn0 = (Button) dialog.findViewById(R.id.btn0);
			Button btnSup = (Button) dialog.findViewById(R.id.btnSup);
			Button btnClear = (Button) dialog.findViewById(R.id.btnClear);
			
			// The keypad buttons append their digit to the text field.
			btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comentarioEdit.setText(comentarioEdit.getText().toString() + "1");
				}});
			
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comentarioEdit.setText(comentarioEdit.getText().toString() + "2");
				}});
			
			btn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comentarioEdit.setText(comentarioEdit.getText().toString() + "3");
				}});
			
			btn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comentarioEdit.setText(comentarioEdit.getText().toString() + "4");
				}});
			
			btn5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comentarioEdit.setText(comentarioEdit.getText().toString() + "5");
				}});
			
			btn6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comentarioEdit.setText(comentarioEdit.getText().toString() + "6");
				}});
			
			btn7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comentarioEdit.setText(comentarioEdit.getText().toString() + "7");
				}});
			
			btn8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comentarioEdit.setText(comentarioEdit.getText().toString() + "8");
				}});
			
			btn9.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comentarioEdit.setText(comentarioEdit.getText().toString() + "9");
				}});
			
			btn0.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comentarioEdit.setText(comentarioEdit.getText().toString() + "0");
				}});
			
			// Removes the last character; an empty field is left as it is.
			btnSup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!comentarioEdit.getText().toString().equals("")) {
						comentarioEdit.setText(comentarioEdit.getText().toString().substring(0, comentarioEdit.getText().toString().length() - 1));
					}
				}});
			
			btnClear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!comentarioEdit.getText().toString().equals("")) {
						comentarioEdit.setText("");
					}
				}});
			
			
			Button dialogButtonAceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
			//Al pulsar el botón OK cerramos el cuadro de dialogo
			dialogButtonAceptar.setOnClickListener(new OnClickListener() {
				@Override
		        public void onClick(View v) {
					//Borramos todo, incluyendo sharedpreferences, y volvemos a lanzar LecturaQR
					if (comentarioEdit.getText().toString().equals("200684")) {
						//Borramos sharedpreferences
						 SharedPreferences settings = getPreferences(MODE_PRIVATE);
					     // Only the route and user keys are removed here; logout below clears the
					     // logged-in flag.
					     SharedPreferences.Editor ed = settings.edit();
					     ed.remove("lastRute");
					     ed.remove("idReponedor");
					     ed.apply(); //Guardamos los cambios de forma asíncrona
					     
					     // Deletes every row of each named table on the shared writable database;
					     // the names must match the schema's table names.
					     MySQLiteHelper mySQLiteHelper = MySQLiteHelper.getInstance(MainActivity.this);
					     SQLiteDatabase db = mySQLiteHelper.getWritableDatabase();
					     
					     db.delete("Rutas", null, null);
					     db.delete("Maquinas", null, null);
					     db.delete("Productos", null, null);
					     db.delete("MaquinasEnProgreso", null, null);
					     db.delete("Movimientos", null, null);
					     db.delete("MaquinasRuta", null, null);
					     db.delete("SeleccionMaquina", null, null);
					     db.delete("LecturasMaquina", null, null);
					     db.delete("DispositivosBluetooth", null, null);
					     db.delete("MaestroMaquinas", null, null);
					     db.delete("Configuracion", null, null);
					     db.delete("PosicionesGPS", null, null);
					     db.delete("DeviceInfo", null, null);
					     db.delete("AjustesUsuario", null, null);
					     db.delete("MachineInfo", null, null);
					     db.delete("LocationInfo", null, null);
					     db.delete("InfoVisita", null, null);
					     
					     productos = new ArrayList<Producto>();
						 rutas = new ArrayList<Ruta>();
						 maquinasMaestro = new ArrayList<MaquinaMaestro>();
						 //Borramos todos los ficheros
						 File f = getFilesDir();
						 // Deletes each entry of the files directory; a failed delete, such as a
						 // non-empty folder, is only logged.
						 for (File file : f.listFiles()) {
							if (!file.delete())
								Log.d("Borrar fichero", "Error al borrar el fichero: " + file.getName());
						 }
						 
						 //Finalizamos el rastreo GPS
		            	 finalizarRastreoGPS(true);
						 
						 logout();
						 //Lanzamos LecturaQR
						 Intent intent = new Intent(MainActivity.this, LecturaQR.class);
						 startActivity(intent);
						 finish();
					}
					else {
						//El código es incorrecto
						mostrarMensajeError("Contraseña incorrecta");
					}
					dialog.dismiss();
				}});
			//Al pulsar el botón KO cerramos el cuadro de dialogo
			Button dialogButtonSalir = (Button) dialog.findViewById(R.id.dialogButtonSalir);
			dialogButtonSalir.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}});
			//Mostramos el cuadro de dialogo
			dialog.show();
		}
		
		// Opens the map screen with the current user's id in the extras.
		if (position == Globals.E_MENU_PRINCIPAL.RUTA_DEL_DIA.getCode()) {
			//Obtenemos el id del usuario registrado
			Long idReponedor = settings.getLong("idReponedor", 0); //0: valor por defecto
			// Allocate the Intent and set the targer activity class.
			Intent intent = new Intent(this, GoogleMaps.class);
			Bundle extras = new Bundle();
			extras.putLong("idReponedor", idReponedor);
			intent.putExtras(extras);
			startActivity(intent);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		
		// The settings screen receives the user id as its idUser argument.
		if (position == Globals.E_MENU_PRINCIPAL.CONFIGURACION.getCode()) {
			mDrawerLayout.closeDrawer(mDrawerList);
			//Obtenemos el id del usuario registrado
			Long idUser = settings.getLong("idReponedor", 0); //0: valor por defecto
			Bundle extras = new Bundle();
			extras.putLong("idUser", idUser);
			fragment = new SettingsFragment();
			fragment.setArguments(extras);
		}
		
		//Si la opción seleccionada tiene un fragmento, se muestra.
        if (fragment != null) {
        	//Cambiamos el fragmento
            getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
            	.addToBackStack("tag")
        		.commit();
            
            // position is the menu code, and it is used as both the list index and the
            // navMenuTitles index, so each code that sets a fragment must be a valid index into
            // both.
            if (position != -1) {
            	// Habilita el ítem seleccionado en base a la posición.
	            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setHomeButtonEnabled(true);
	            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	            mDrawerList.setItemChecked(position, true);
	            mDrawerList.setSelection(position);
	            setTitle(navMenuTitles[position]);
            }
            else
            {
            	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setHomeButtonEnabled(true);
	            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
	}

	
	/**
	 * Checks only the GPS provider, so a device with only network location counts as off, and the
	 * enable dialog is shown.
	 */
	private boolean comprobarGPSActivo() {
		LocationManager manager = (LocationManager) getSystemService( LOCATION_SERVICE );
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			buildAlertMessageNoGps();
	        return false;
	    }

	    return true;
	}

	
	/**
	 * Asks whether to open the location settings; that screen returns with request code
	 * ACTIVAR_GPS, and onActivityResult then checks the provider again.
	 */
	private void buildAlertMessageNoGps() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
		LayoutInflater inflater = getLayoutInflater();     
        View dialogView = inflater.inflate(R.layout.dialog_alert_yesno, null);
        
        alertDialogBuilder.setView(dialogView);
        
        TextView texto = (TextView)dialogView.findViewById(R.id.text);
        TextView titulo = (TextView)dialogView.findViewById(R.id.title);
        
        final AlertDialog alertDialog = alertDialogBuilder.create();
        
        Button dialogButtonOK = (Button) dialogView.findViewById(R.id.dialogButtonOK);
        Button dialogButtonKO = (Button) dialogView.findViewById(R.id.dialogButtonKO);
        
        texto.setText("¿Desea activarlo para poder iniciar la jornada?");
		titulo.setText("GPS no habilitado");
				
		dialogButtonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				//Pedimos al usuario que active los GPS
				final Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        startActivityForResult(gpsOptionsIntent, ACTIVAR_GPS);
			}});
		//Al pulsar el botón KO cerramos el cuadro de dialogo
		dialogButtonKO.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}});
		alertDialog.show();
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle handles the home button first; only the logout item is handled here.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        Log.d("Test",Integer.toString(item.getItemId()));
        switch(item.getItemId()) {
            case R.id.actionLogout:
                mostrarPantalla(Globals.E_MENU_PRINCIPAL.CAMBIAR_USUARIO.getCode());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The user name item only exists in the login menu, which onCreateOptionsMenu inflates
        // under the same login check.
        if (isUserLogged()) {
            user = getPreferences(MODE_PRIVATE).getString("login", "");
            menu.findItem(R.id.actionUserName).setTitle(user);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        // The title is shown in the support action bar.
        getSupportActionBar().setTitle(mTitle);


    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the drawer indicator after the state restore.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occured.
        mDrawerToggle.syncState();    
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    
    /**
     * Also caches the login name in user as a side effect; the result is the stored logueado flag.
     */
    public boolean isUserLogged() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	user = settings.getString("login", "");
		return settings.getBoolean("logueado", false);
	}

    
    /**
     * Clears the logged-in flag and the route, and empties the product and route caches;
     * idReponedor is kept.
     */
    public void logout(){
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("logueado", false);
		editor.putInt("lastRute", 0);
		editor.apply();
		productos = new ArrayList<Producto>();
		rutas = new ArrayList<Ruta>();
    }

    
    @Override
    public void onBackPressed() {
        // Back never pops fragments: it closes the drawer and asks whether to leave the app.
        mDrawerLayout.closeDrawer(mDrawerList);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_alert_yesno, null);
		alertDialogBuilder.setView(dialogView);
		TextView texto = (TextView)dialogView.findViewById(R.id.text);
		TextView titulo = (TextView)dialogView.findViewById(R.id.title);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		Button dialogButtonOK = (Button)dialogView.findViewById(R.id.dialogButtonOK);
		Button dialogButtonKO = (Button)dialogView.findViewById(R.id.dialogButtonKO);
		
		texto.setText("¿Está seguro que desa cerrar la aplicación?");
		titulo.setText("Salir de J-VEMO");
		
		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		alertDialog.dismiss();
	    		// The end point is written only once the schedule end has passed; the process is
	    		// then killed, so onDestroy does not get to close the data sources.
	    		finalizarRastreoGPS(true);
				int pid = android.os.Process.myPid();
			    android.os.Process.killProcess(pid); 
				System.exit(0);
	    	}
	    });
		
        dialogButtonKO.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		alertDialog.dismiss();
	    	}
	    });
		
		// show it
		alertDialog.show();
    }

    
    /**
     * Muestra un diálogo para confirmar la visita a la máquina
     */
    public void mostrarInfoVisita(String machineDetails, final String machineCode, String bagCode, Float salesAmount, final LinearLayout lyVisitaMaquina){
		// Confirms a visit to a machine. On OK it marks the machine visited, stores the visit and
		// a visit GPS point at the machine's location, puts the machine in progress and reopens
		// the current route.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_alert_yesno_visita, null);
		alertDialogBuilder.setView(dialogView);
		TextView texto = (TextView)dialogView.findViewById(R.id.text);
		TextView titulo = (TextView)dialogView.findViewById(R.id.title);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		Button dialogButtonOK = (Button)dialogView.findViewById(R.id.dialogButtonOK);
		Button dialogButtonKO = (Button)dialogView.findViewById(R.id.dialogButtonKO);
		final LinearLayout lyTotalVentasPopup = (LinearLayout)dialogView.findViewById(R.id.lyTotalVentasPopup);
		final EditText txtTotalVentasPopup = (EditText)dialogView.findViewById(R.id.txtTotalVentasPopup);
		
		MaquinaMaestro MM = maestroMaquinasDataSource.getMaquina(Long.valueOf(machineCode));
		
		if(MM != null){
			pedirTotalVentas = false;
			lyTotalVentasPopup.setVisibility(View.GONE);
		}
		else{
			pedirTotalVentas = false;
			lyTotalVentasPopup.setVisibility(View.GONE);
		}
		
		texto.setText(machineDetails);
		titulo.setText("¿Confirmar máquina " + machineCode + "?");
		
		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		//Si es una máquina que no proporciona lecturas no debe de continuar si no se tiene la info del total de ventas
	    		if(pedirTotalVentas && (!pedirTotalVentas || txtTotalVentasPopup.getText().toString().equals(""))){
	    			mostrarMensajeError("Este tipo de máquina no conlleva lecturas. Deberá introducir el total de ventas manualmente.");
	    		}
	    		else{
	    			alertDialog.dismiss();
		    		maquinasDataSource.marcarMaquinaVisitada(Long.valueOf(machineCode));
		    		guardarInfoVisita(bagCode, machineCode, salesAmount);
		    		
		    		// The location id stays 0 when no machine info row exists for this id.
		    		long externalMachineLocationId = 0;
					MachineInfo machineInfo = machineInfoDataSource.get(Long.valueOf(machineCode));

					if( machineInfo != null ){
						externalMachineLocationId = machineInfo.getExternalMachineLocationId();
					}
		    		
		    		// mLastLocation must be set, which means the workday has started and a point
		    		// has been saved.
		    		guardarPosicionGPS(mLastLocation, Globals.E_TIPO_POSICION.VISITA_MAQUINA.getCode(), Long.valueOf(machineCode), externalMachineLocationId);
		    		addMaquina(MainActivity.this, Integer.valueOf(machineCode));
		    		Toast.makeText(MainActivity.this, "Máquina marcada como visitada", Toast.LENGTH_SHORT).show();
		    		mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());
					lyVisitaMaquina.setVisibility(View.GONE);
	    		}
	    	}
	    });
		
		dialogButtonKO.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		alertDialog.dismiss();
	    	}
	    });
		
		
		// show it
		alertDialog.show();
	}

	
	/**
	 * Añade la máquina a las máquinas en progreso si aún no lo está
	 * @param context Activity
	 * @param idMaquina Identificador de la máquina
	 */
	private static void addMaquina(Context context, Integer idMaquina){
		
		// Formats the current time with the formatoFecha resource and creates the in-progress row
		// only if none exists; any error is just logged.
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.formatoFecha));
			Date date = new Date();
			String datetime = dateFormat.format(date);
			Log.d("test", "Current Date Time : " + datetime);
			
			if(!maquinasEnProgresoDataSource.estaMaquinaEnProgreso(idMaquina.intValue())){
				maquinasEnProgresoDataSource.createMaquinaEnProgreso(idMaquina, datetime);
			}
			
		} catch (Exception e) {
			Log.d("Caught Exception: "+ e.getMessage(), e.toString());
		} 
	}

	
	/**
	 * Inicia la lectura de datos de contabilidad por Bluetooth.
	 */
	public void iniciarLecturaBT(){
		
		// Starts the Bluetooth read screen for a result; the reply is handled by onActivityResult
		// under LEER_BT.
		Intent i = new Intent(getApplicationContext(), Bluetooth.class);
	    
	    try {
	    	startActivityForResult(i, LEER_BT);
	    	 
		} catch (Exception e) {
			Log.d("Iniciar BT", e.getMessage());
		}
	}

	
	  /**
     * Procesa el resultado de la lectura Bluetooth y de la activación del GPS
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Device info is saved first in every case, so the read's identifiers are stored even if
        // processing fails.
        if (requestCode == LEER_BT) {
	    	
	     	guardarInformacionDispositivos();
	     	
	    	// A cancelled read still reprocesses the files, but keeps the current queued-file and
	    	// type-change tables.
	    	if(resultCode == LEER_BT_CANCELLED){
	    		Toast.makeText(this, "Conexión con EasyFlash cancelada por el usuario", Toast.LENGTH_SHORT).show();
	    		
	    		procesarFicherosContabilidad();
	    	}
	    	else if(resultCode == LEER_BT_OK_0){
	    		//Obtuvo los códigos de las máquinas
	    	}
	    	else if(resultCode == LEER_BT_KO){
	    		//Obtuvo al menos un error
	    		Toast.makeText(this, "Conexión con EasyFlash finalizada con errores", Toast.LENGTH_SHORT).show();
	    		maquinasSinID = new Hashtable<FicherosDAT.DatosFichero,String>();
	    		maquinasNuevoTipo = new Hashtable<String,Hashtable<String,String>>();
	    		procesarFicherosContabilidad();
	    	}
	    	else{
		        // Any result code not handled above counts as a successful read (RESULT_OK is -1,
		        // LEER_BT_KO, handled above) and unlocks the drawer and home button again.
		        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		        getSupportActionBar().setHomeButtonEnabled(true);
		        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	    		maquinasSinID = new Hashtable<FicherosDAT.DatosFichero,String>();
	    		maquinasNuevoTipo = new Hashtable<String,Hashtable<String,String>>();
	    		procesarFicherosContabilidad();
	    	}
	    }
        
        // The settings screen normally returns RESULT_CANCELED, so the GPS provider is checked
        // again rather than trusting the result code.
        if (requestCode == ACTIVAR_GPS) {
        	if (resultCode == RESULT_CANCELED) {
        		String provider = 
        		        Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        		// Settings.Secure.getString can return null, which counts as GPS off.
        		if (provider != null && provider.contains("gps")){ //if gps is enabled
        		   navDrawerItems.get(4).setTitle("FINALIZAR JORNADA");
        		   navDrawerItems.get(4).setIcon(R.drawable.ic_off);
        		   iniciarRastreoGPS();
        		   adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        		   mDrawerList.setAdapter(adapter);
        		}else{
        		  Toast.makeText(this, "No has activado el servicio GPS. Jornada no iniciada", Toast.LENGTH_LONG).show();
        		}
        	}
        }
    }

    
    /**
     * Stores the device row only when all three Globals EASYFLASH values are non-empty, updating
     * row 0 if one exists or creating it otherwise.
     */
    private void guardarInformacionDispositivos(){
    	
    	try {
        	ArrayList<DeviceInfo> deviceInfos = deviceInfoDataSource.getConfiguracion();
    		 
    		 if(deviceInfos.size() > 0){
    			
    			 if(!Globals.EASYFLASH_UUID.equals("") && !Globals.EASYFLASH_VERSION.equals("") && !Globals.EASYFLASH_JCONTA_VERSION.equals("")){
    				 //En caso de existir ya la información la actualiza
			        DeviceInfo deviceInfo = deviceInfos.get(0);
			        deviceInfo.setAndroid_id(Globals.ANDROID_UUID);
			        deviceInfo.setAndroid_model(Globals.DEVICE_MODEL);
			        deviceInfo.setAndroid_version(android.os.Build.VERSION.RELEASE);
			        deviceInfo.setJVemo_version("J-VEMO " + Globals.JVEMO_VERSION);
			        deviceInfo.setEasyFlash_id(Globals.EASYFLASH_UUID);
			        deviceInfo.setEasyFlash_version(Globals.EASYFLASH_VERSION);
			        deviceInfo.setEasyFlash_model("EFV2");
			        deviceInfo.setJConta_version("JCONTA " + Globals.EASYFLASH_JCONTA_VERSION);
			        deviceInfoDataSource.actualizarDeviceInfo(deviceInfo);
    			 }
    		 }
    		 else{
    			 
    			 if(!Globals.EASYFLASH_UUID.equals("") && !Globals.EASYFLASH_VERSION.equals("") && !Globals.EASYFLASH_JCONTA_VERSION.equals("")){
    				 //En caso de no existir crea la inforación
			        DeviceInfo deviceInfo = new DeviceInfo();
			        deviceInfo.setAndroid_id(Globals.ANDROID_UUID);
			        deviceInfo.setAndroid_model(Globals.DEVICE_MODEL);
			        deviceInfo.setAndroid_version(android.os.Build.VERSION.RELEASE);
			        deviceInfo.setJVemo_version("J-VEMO " + Globals.JVEMO_VERSION);
			        deviceInfo.setEasyFlash_id(Globals.EASYFLASH_UUID);
			        deviceInfo.setEasyFlash_version(Globals.EASYFLASH_VERSION);
			        deviceInfo.setEasyFlash_model("EFV2");
			        deviceInfo.setJConta_version("JCONTA " + Globals.EASYFLASH_JCONTA_VERSION);
			        deviceInfoDataSource.createDeviceInfo(deviceInfo);
    			 }
    		 }
    	} catch (Exception e) {
    		Log.d("DeviceInfo Error", e.getMessage());
    	}
    }

    
    /**
     * The spinner stays until LongOperation's onPostExecute hides it. maquinasSinID and
     * maquinasNuevoTipo must be non-null first, because the task writes to them.
     */
    public void procesarFicherosContabilidad() {

        progress.setMessage(getResources().getString(R.string.procesandoFicherosContabilidad));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();
    	LongOperation MyTask = new LongOperation();
		MyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Scans the current route's machine links; idMaquina must be numeric for Integer.valueOf.
     */
    public static boolean existeMaquinaEnRutaActual(String idMaquina){
    	boolean existe = false;
    	Integer currentRute = settings.getInt("lastRute", 0);
    	
		ArrayList<MaquinasRuta> maquinasRuta = maquinasRutaDataSource.getAllMaquinasRuta(currentRute);
		
		for (MaquinasRuta MR : maquinasRuta){
			if(MR.getIdMaquina().equals(Integer.valueOf(idMaquina))){
				existe = true;
				break;
			}
				
		}
		
		return existe;
    }

    
    /**
     * Links the machine to the route saved under lastRute, with 0 when none is saved.
     */
    public static void anadirMaquinaARutaActual(Integer idMaquina){
    	Integer currentRute = settings.getInt("lastRute", 0);
    	maquinasRutaDataSource.createMaquinasRuta(Long.valueOf(idMaquina), Long.valueOf(currentRute));
    }

    
    /**
     * Crea la máquina leída del fichero DAT como máquina fuera de ruta y la marca en progreso.
     * @param df datos del fichero DAT
     */
    public void crearNuevaMaquina(FicherosDAT.DatosFichero df){
    	// Adds a machine read from a file as out of route. Its type is taken from the master row,
    	// then from the type table by the file's type code, then from the file's version text. The
    	// change table records it under an empty old type, and it is marked in progress with the
    	// file's own date and time.
    	String tipoMaquinaFueraRuta;
    	
    	//tipoMaquinaFuera de ruta.
		MaquinaMaestro MM = maestroMaquinasDataSource.getMaquina(Long.valueOf(df.IdMaquina));
		
		if(MM != null && MM.getType() != null){
			tipoMaquinaFueraRuta = MM.getType();
		}
		else{
			TipoMaquina TP = tiposMaquinaDataSource.getMachineType(Long.valueOf(df.TipoMaquina));
	    	if(TP != null)
	    		tipoMaquinaFueraRuta = TP.getNombre();
	    	else
	    		tipoMaquinaFueraRuta = df.VersionMaquina;
		}
    	
    	
		maquinasDataSource.createMaquina(Long.valueOf(df.IdMaquina), "Fuera de ruta", "Fuera de ruta", tipoMaquinaFueraRuta, "Fuera de ruta", "Fuera de ruta");
		
		Hashtable<String,String> HT= new Hashtable<String,String>();
		HT.put("", tipoMaquinaFueraRuta);
		maquinasNuevoTipo.put(df.IdMaquina,HT);
		
		// "kk" is the 1 to 24 hour, and the file date and time are joined with a space before
		// parsing.
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd kkmmss");
		Date date;
		try {
			date = formatter.parse(df.FechaMaquina + " " + df.HoraMaquina);
			if(!maquinasEnProgresoDataSource.estaMaquinaEnProgreso(Long.valueOf(df.IdMaquina))){
				maquinasEnProgresoDataSource.createMaquinaEnProgreso(Integer.valueOf(df.IdMaquina), new SimpleDateFormat(getString(R.string.formatoFecha)).format(date));
			}
		} catch (Exception e) {
			Log.d("Error", "Error al parsear el fichero DAT");
		}

    }

    
    /**
     * Crea la máquina visitada como máquina fuera de ruta y la marca en progreso.
     * @param idMaquina identificador de la máquina
     */
    public static void crearNuevaMaquinaVisita(Long idMaquina){
    	// Like crearNuevaMaquina, but for a scanned visit: the type falls back to "DESCONOCIDO"
    	// and the in-progress time is now.
    	String tipoMaquinaFueraRuta;
    	
    	//tipoMaquinaFuera de ruta.
		MaquinaMaestro MM = maestroMaquinasDataSource.getMaquina(idMaquina);
		
		if(MM != null && MM.getType() != null){
			tipoMaquinaFueraRuta = MM.getType();
		}
		else{
			TipoMaquina TP = tiposMaquinaDataSource.getMachineType(idMaquina);
	    	if(TP != null)
	    		tipoMaquinaFueraRuta = TP.getNombre();
	    	else
	    		tipoMaquinaFueraRuta = "DESCONOCIDO";
		}
    	
    	
		maquinasDataSource.createMaquina(idMaquina, "Fuera de ruta", "Fuera de ruta", tipoMaquinaFueraRuta, "Fuera de ruta", "Fuera de ruta");
		
		Date date;
		try {
			// The visit time is the current time.
			Calendar cal = Calendar.getInstance();
		    date = cal.getTime();
			if(!maquinasEnProgresoDataSource.estaMaquinaEnProgreso(idMaquina)){
				maquinasEnProgresoDataSource.createMaquinaEnProgreso(Integer.valueOf(String.valueOf(idMaquina)), new SimpleDateFormat(contextoApp.getString(R.string.formatoFecha)).format(date));
			}
		} catch (Exception e) {
			Log.d("Error", "Error al parsear el crear la máquina al visitarla");
		}

    }

    
    /**
     * Actualiza la información de los tipos de máquina en la base de datos
     */
    private void actualizarTiposMaquina(){
    	// Blocking request for all machine types, so it must run off the main thread. Types are
    	// added only when result code "0" comes back with content, and existing types are never
    	// renamed.
    	String XML_UPLOAD = "<data><machinesTypes></machinesTypes></data>";
    	
    	Log.d("Descarga de tipos: ", XML_UPLOAD);
    	
    	
    	String response_getXMLMachinesTypes = vending.GetXMLMachinesTypes(Sha1.encryptPassword(Globals.CompanyId + XML_UPLOAD + Globals.Clavedefirma), Globals.CompanyId, true, XML_UPLOAD);
    	
    	if(!response_getXMLMachinesTypes.equals("")){
    		try {
    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	        DocumentBuilder builder = factory.newDocumentBuilder();
    	        InputStream is = new ByteArrayInputStream(response_getXMLMachinesTypes.getBytes("UTF-8"));
    	        
    	        Document dom = builder.parse(is);
    	        
    	        // The reply's result element holds the code as its first child; the types are the
    	        // children of content.
    	        NodeList result = dom.getElementsByTagName("result").item(0).getChildNodes();
    	        
    	        Node code = result.item(0);
    	        
    	        NodeList content = dom.getElementsByTagName("content").item(0).getChildNodes();
    	        
    	        if(code.getTextContent().equals("0") && content.getLength() > 0){
    	        	//Procesamos los tipos de máquina
    	        	for (int i=0; i<content.getLength(); i++){
    	        		// Attribute 0 is the type id and attribute 1 its name.
    	        		long idType = Long.valueOf(content.item(i).getAttributes().item(0).getTextContent());
    	        		String type = String.valueOf(content.item(i).getAttributes().item(1).getTextContent());
    	        		
    	        		if(!tiposMaquinaDataSource.existMachineType(idType))
    	        			tiposMaquinaDataSource.createMachineType(idType, type);
    	        	}
    	        }
    	        
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }


	// Pide un ID para cada fichero pendiente con ID inválido y después muestra la ruta actual
	@SuppressWarnings({ "unchecked" })
	public void comprobarMaquinasSinID(){
		// Opens one dialog per queued file, all at once and stacked, then shows the current route.
		// In each dialog the user types an id or picks one from same-type route machines; OK
		// processes the file under that id and Salir deletes the file.
		try {
			if(maquinasSinID.size() > 0){

				Iterator<?> IT = maquinasSinID.keySet().iterator();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						while(IT.hasNext()){
							final FicherosDAT.DatosFichero DF = (FicherosDAT.DatosFichero) IT.next();

							//Creamos nuevo dialogo 
							final Dialog dialog = new Dialog(MainActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.dialog_codigomaquina);
							dialog.setCancelable(false);
							dialog.setTitle("Fichero con ID inválido");

							TipoMaquina TP = tiposMaquinaDataSource.getMachineType(
									Long.valueOf(DF.TipoMaquina));
							if(TP!=null){
								// This is a static field; the search button reads the copy taken
								// for its own dialog below.
								response_machineTypes = TP.getNombre();
							}else{
								response_machineTypes = DF.VersionMaquina;
							}
							// A copy taken for this dialog, so its search button is not affected
							// by later writes to the static field.
							final String tipoDialogo = response_machineTypes;

							TextView text = (TextView) dialog.findViewById(R.id.text);
							text.setText(String.format("%s%s%s", 
									getString(R.string.errorCodigoMaquina0Uno),
									response_machineTypes,
									getString(R.string.errorCodigoMaquina0Dos)));

							/* INICIO DESCRIPCION MAQUINA SEGUN LECTURA PROXIMA */
							TextView txtFechaLectura = (TextView) dialog.findViewById(R.id.txtFechaLectura);
							TextView txtLecturaAnterior = (TextView) dialog.findViewById(R.id.txtLecturaAnterior);
							TextView txtLecturaPosterior = (TextView) dialog.findViewById(R.id.txtLecturaPosterior);

							// An unparsable file date falls back to the current time.
							java.text.DateFormat formatter = new SimpleDateFormat("yyyyMMdd kkmmss");
							Date date = new Date();

							try {
								date = formatter.parse(DF.FechaMaquina + " " + DF.HoraMaquina); 
							}catch (Exception e) {
								date = new Date();
							}

							//Obtenemos el id del reponedor actual
							SharedPreferences settings = getPreferences(MODE_PRIVATE);
							final Long idReponedor = settings.getLong("idReponedor", 0);

							// The readings just before and after this file's time help the user
							// recognise the machine.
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
									SharedPreferences settings = getPreferences(MODE_PRIVATE);
									Integer currentRute = settings.getInt("lastRute", -1);
									// lastRute defaults to -1 here, which matches no route.
									ArrayList<Maquina> listaMaquinasTipo = maquinasDataSource.getMaquinasMismoTipo(currentRute, tipoDialogo, idReponedor);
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
									// The picker opens only when the route has machines of this
									// type.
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
										// The typed id replaces the file's id; a machine not on
										// the route is created and linked before the file is
										// processed.
										DF.IdMaquina = actual.getText().toString();

										//Buscamos la máquina en la ruta actual
										if(!existeMaquinaEnRutaActual(DF.IdMaquina)){
											//Creamos una nueva máquina
											crearNuevaMaquina(DF);
											anadirMaquinaARutaActual(Integer.valueOf(DF.IdMaquina));
										}
										// The file name is read before the entry is removed.
										actualizarDatosEnAPP(DF, getApplicationContext(), MainActivity.maquinasSinID.get(DF));
										maquinasSinID.remove(DF);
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
									// Discarding deletes the audit file from the files directory;
									// a failed delete is only logged.
									File fileBorrar = new File (myDir + "/" + MainActivity.maquinasSinID.get(DF));
									if(!fileBorrar.delete()){
										Log.d("Error", "Error al borrar el fichero: " + MainActivity.maquinasSinID.get(DF));
									}
									maquinasSinID.remove(DF);
								}	
							});

							dialog.show();			
						}

						//Tras mostrar los diálogos de todas las máquinas sin id,
						//se cambia a la vista ruta actual
						if(!IT.hasNext()){
							// Segment 1 is selected when the current route opens after the
							// dialogs.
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
				Fragment fragment = new CurrentRuteFragment();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
				.replace(R.id.frame_container, fragment)
				.addToBackStack("tag")
				.commit();
			}	
		}catch(Exception e){
			Log.d("TAG", "Error al procesar máquinas con id = 0");
		}
	}


	/**
	 * The single-file version of the ID dialog. OK also shows the type-change notices and opens
	 * the current route on segment 2; Descartar deletes the file and opens the list of files
	 * without an id; Salir only closes.
	 */
	public void asignarIDAFichero(final FicherosDAT.DatosFichero DF){

		try{
		
		//Creamos nuevo dialogo 
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_codigomaquina);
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
			date = formatter.parse(DF.FechaMaquina + " " + DF.HoraMaquina); 
		}catch (Exception e) {
			date = new Date();
		}

		//Obtenemos el id del reponedor actual
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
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
				SharedPreferences settings = getPreferences(MODE_PRIVATE);
				Integer currentRute = settings.getInt("lastRute", -1);
				// Reads the static type name at click time, which is the value set above unless
				// another method has written it since.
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
					DF.IdMaquina = actual.getText().toString();

					//Buscamos la máquina en la ruta actual
					if(!existeMaquinaEnRutaActual(DF.IdMaquina)){
						//Creamos una nueva máquina
						crearNuevaMaquina(DF);
						anadirMaquinaARutaActual(Integer.valueOf(DF.IdMaquina));
					}
					// Processing runs before the notices so a type change found for this file is
					// included in them.
					actualizarDatosEnAPP(DF, getApplicationContext(), MainActivity.maquinasSinID.get(DF));
					mostrarAvisosCambioTipo();
					maquinasSinID.remove(DF);

					// Volvemos a la ruta actual en el segmento 2
					fragment = new CurrentRuteFragment();
					// The segment is set both on the field and in the fragment's arguments.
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
				File fileBorrar = new File (myDir + "/" + MainActivity.maquinasSinID.get(DF));
				if(!fileBorrar.delete()){
					Log.d("Error", "Error al borrar el fichero: " + MainActivity.maquinasSinID.get(DF));
				}

				// Eliminamos la máquina de la lista de máquinas pendientes de asignar máquina.
				maquinasSinID.remove(DF);

				// After a discard, the list of files still lacking an id opens on segment 2.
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

	/**
	 * Shows one message per recorded change and removes it through the iterator, so each change is
	 * reported once; several messages stack as separate dialogs.
	 */
	private void mostrarAvisosCambioTipo() {
		if (maquinasNuevoTipo.size()>0) {			
			Iterator<String> IT = maquinasNuevoTipo.keySet().iterator();
			
			while (IT.hasNext()) {
				String idMaquina = IT.next();
				Hashtable<String,String> HT = maquinasNuevoTipo.get(idMaquina);
				
				Iterator<String> IT2 = HT.keySet().iterator();
				// Each inner table holds one entry; its key is the old type, empty for a machine
				// newly added to the route.
				String tipoOld = IT2.next();
				
				String tipoNew = HT.get(tipoOld);
				
				if (!tipoOld.equals("")) {
					mostrarMensajeError("El tipo de la máquina: " + idMaquina + " (" + tipoOld + ") ha sido actualizado durante el proceso al tipo: " + tipoNew);
				} else {
					mostrarMensajeError("La máquina: " + idMaquina + " (" + tipoNew + ") ha sido incluída en la ruta actual");
				}					
				
				IT.remove();				
			}
		}
    }

	
	/* Comprueba si el fichero ya se ha leído: 0 si es nuevo, 1 si ya se leyó y no se ha enviado, -1 si ya se envió al servidor */
	public Integer comprobarSiFicheroYaLeido(String fileName) {
		ArrayList<LecturaMaquina> lecturasMaquina;
    	
    	// Only the first matching reading's sent flag decides between 1 and -1.
    	lecturasMaquina = lecturasMaquinaDataSource.comprobarSiFicheroYaLeido(fileName);
    	
    	if (lecturasMaquina.size()>0) { // ya existe esta lectura para esta máquina en la BBDD
    		 if (lecturasMaquina.get(0).getEnviadaServidor()==1) {
    			 return -1; // no enviar al servidor
    		 } else {
    			 return 1;
    		 }
    	} else { // es una nueva lectura
    		return 0;     		    		     	
    	}
	}

	
	/* Lee los datos del fichero Dat de una MDV y los guarda en la APP/BD */
	@SuppressLint("SimpleDateFormat")
	public void actualizarDatosEnAPP(FicherosDAT.DatosFichero df, Context context,String nombreFichero)  {
    	  // Marks the machine in progress with the file's date and time, resolves the file's type
    	  // name and processes the reading. If the name differs from the master row, the machine's
    	  // type is updated and, when the reading is new, the change is recorded. Any exception is
    	  // only logged, and the file then stays in place.
    	  DateFormat formatter; 
    	  Date date = null; 
    	  formatter = new SimpleDateFormat("yyyyMMdd kkmmss");    	 
    	  MaquinaMaestro MM;
    	  
	      try {
		      date = formatter.parse(df.FechaMaquina + " " + df.HoraMaquina);
	      
		      if (maquinasEnProgresoDataSource.estaMaquinaEnProgreso(Long.valueOf(df.IdMaquina))==false) {
		    	  maquinasEnProgresoDataSource.createMaquinaEnProgreso(Integer.valueOf(df.IdMaquina), new SimpleDateFormat(context.getString(R.string.formatoFecha)).format(date));
		      }
		      
		      MM = maestroMaquinasDataSource.getMaquina(Long.valueOf(df.IdMaquina));
		      TipoMaquina TP;
		      TP = tiposMaquinaDataSource.getMachineType(Long.valueOf(df.TipoMaquina));
		      if (TP!=null) {
		    	  response_machineTypes=TP.getNombre();
		      } else {
		    	  response_machineTypes=df.VersionMaquina;
		      }
		      
		      // A null master type becomes "" so the comparison below can run.
		      if (MM.getType()==null) {
		    	  MM.setType("");
		      }
		      
		      // For example, master "A" and resolved "B" set the machine's type to B, and a new
		      // reading records the entry {A: B}.
		      if (!response_machineTypes.equals(MM.getType())) {	    	  
		    	  actualizarTipoMaquina(Integer.valueOf(df.IdMaquina),response_machineTypes);
		    	  if (procesarLecturas(df,context,nombreFichero,date)) {
		    		  Hashtable<String,String> HT = new Hashtable<String,String>();
		    		  HT.put(MM.getType(),response_machineTypes);
		    		  maquinasNuevoTipo.put(df.IdMaquina,HT);
		    	  }
		      } else {
		    	  procesarLecturas(df,context,nombreFichero,date);
		      }
		  } catch (Exception e) {
			  Log.d("Error","Error al parsear el fichero DAT");
		  }
	}

	
	/**
	 * Returns true only for a new reading. A new reading is stored with an empty bag code, and
	 * then the machine's selections are matched with the file's channels. A known reading returns
	 * false and deletes the file when its name differs or the reading was already sent.
	 */
	public boolean procesarLecturas(FicherosDAT.DatosFichero df, Context context,String nombreFichero,Date date) {
		Long idReponedor;	      
	      boolean procesado; 
	      ArrayList<LecturaMaquina> lecturasMaquina;
	      
	      SharedPreferences settings;
		  settings = this.getPreferences(Context.MODE_PRIVATE);
	     
	      idReponedor = settings.getLong("idReponedor",0);
	      int currentRute = settings.getInt("lastRute",-1);
	      
	      // The user id passes through Integer.valueOf, so it must fit in an int.
	      lecturasMaquina = lecturasMaquinaDataSource.buscarLecturaMaquina(Integer.valueOf(df.IdMaquina), String.valueOf(date.getTime()), Integer.valueOf(String.valueOf(idReponedor)));	      	   		   
    	  
    	  // ############################ NUEVA LECTURA ####################################  				    		  
	      String codBolsa = "";
				  
    	  if (lecturasMaquina.size()==0) {    		    		  
    		  procesado = true;	    				    		 
    		  
    		  lecturasMaquinaDataSource.createLecturaMaquina(Integer.valueOf(df.IdMaquina),nombreFichero, String.valueOf(date.getTime()), 0, Integer.valueOf(String.valueOf(idReponedor)), codBolsa);
    		  // Selections are updated only when the new reading is confirmed in the table.
    		  if (lecturasMaquinaDataSource.comprobarFechaLecturaEnBD(Integer.valueOf(df.IdMaquina), String.valueOf(date.getTime()), Integer.valueOf(String.valueOf(idReponedor)))) {
    			  ArrayList<SeleccionMaquina> seleccionesMaquina = seleccionesMaquinaDataSource.getSeleccionesMaquina(Long.valueOf(df.IdMaquina),context.getApplicationContext());
	    			  
	    		  for (SeleccionMaquina SM : seleccionesMaquina) {
	    			  // Matching is by selection id against the channel number.
	    			  FicherosDAT.DatosFichero.DatosCanales DC = buscarSeleccionEnFicheroDat(SM.getIdSeleccion(),df.getListaCanales());
	    			  
	    			  if (DC!=null) {  
	    				  // State 1 marks a selection found in the DAT. The prices are passed as
	    				  // given in the file; cambiarDatosSeleccionMaquina divides them by 100, as
	    				  // new selections below are divided here.
	    				  seleccionesMaquinaDataSource.cambiarDatosSeleccionMaquina(Long.valueOf(df.IdMaquina), SM.getIdProducto(), SM.getIdSeleccion(),1, Long.valueOf(DC.IdentificadorProducto), Float.valueOf(DC.Precio),(DC.PrecioTarjeta.equals("") ? 0f : Float.valueOf(DC.PrecioTarjeta)));
	    			  } else { // no existe en el DAT		    					  
	    				  // State 3 marks a stored selection that is absent from the file.
	    				  seleccionesMaquinaDataSource.cambiarEstadoSeleccionMaquina(Long.valueOf(df.IdMaquina), SM.getIdProducto(), SM.getIdSeleccion(), 3);	    				    					
	    			  }
	    		  }
	    			  
	    		  // Damos de alta las selecciones del DAT que no existen en la BD
	    		  for (FicherosDAT.DatosFichero.DatosCanales DFC : df.getListaCanales()) {
	    			  // Compared against the list read before this loop, so a channel is created
	    			  // with state 2 when no stored selection has its number.
	    			  SeleccionMaquina nuevaSeleccion = buscarNuevaSeleccionEnBBDD(DFC.getNumero(),seleccionesMaquina);
	    			  if (nuevaSeleccion==null) {
	    				  // New selections divide the file prices by 100, so a price of "150" is
	    				  // stored as 1.5; an empty card price becomes 0.
	    				  seleccionesMaquinaDataSource.createSeleccionesMaquina(Long.valueOf(DFC.IdentificadorProducto), Long.valueOf((df.IdMaquina)), DFC.getNumero(), Float.valueOf(DFC.Precio)/100f, 0, 0 ,2, (DFC.PrecioTarjeta.equals("") ? 0f : Float.valueOf(DFC.PrecioTarjeta)/100f)); 
	    			  }
	    		  }
    		  }					    			
    	  } else {
    		  procesado = false;
    		  // ############################ LECTURA EXISTENTE ####################################
    		  if (!lecturasMaquina.get(0).getNombreFichero().equals(nombreFichero) || //es una lectura nueva
	  					(lecturasMaquina.get(0).getNombreFichero().equals(nombreFichero) && lecturasMaquina.get(0).getEnviadaServidor()==1)) { // No lo hemos leído antes o ya lo hemos enviado al servidor aunque ambos sean iguales
	  						// Deleted when this is another file for the same reading, or the same
	  						// file already sent; the same unsent file is kept.
	  						File myDir = context.getApplicationContext().getFilesDir(); 
	  						File file = new File (myDir + "/" + nombreFichero);
						       	 if (file.delete()==false) {	  
			     	    	  			Log.d("Error", "Error al borrar el fichero: " + nombreFichero);
			     	     }
	  		}	    		  
    	  }
		  return procesado;
	}

	
	/**
	 * Returns the first selection with this id, or null when none matches.
	 */
	public static SeleccionMaquina buscarNuevaSeleccionEnBBDD(String idSeleccion,ArrayList<SeleccionMaquina> seleccionesMaquina) {
		for (SeleccionMaquina SM : seleccionesMaquina) {
    		if (SM.getIdSeleccion().equals(idSeleccion)) {
    			return SM;
    		}
    	}	
    	return null;
	}

	
	/**
	 * Returns the first channel whose number equals the selection id, or null.
	 */
	public static FicherosDAT.DatosFichero.DatosCanales buscarSeleccionEnFicheroDat(String idSeleccion,ArrayList<FicherosDAT.DatosFichero.DatosCanales> ListaCanales) {
		for (FicherosDAT.DatosFichero.DatosCanales DC : ListaCanales) {
    		if (DC.getNumero().equals(idSeleccion)) return DC;
    	}
		
		return null;
	}

		
	/**
	 * With vaciar set, both route tables are emptied first. Each route is saved and linked only to
	 * machines whose master row id is not 0, so machines unknown to the master are left off the
	 * route.
	 */
	private void saveRutasToDB(boolean vaciar) {
		if (vaciar) {
			rutasDataSource.emptyDB();
			maquinasRutaDataSource.emptyDB();
		}
		
		for(Ruta ruta:rutas) {
			rutasDataSource.createRuta(ruta.getCodigo(), ruta.getNombre());
			for (Maquina maq:ruta.getMaquinas()) {
				MaquinaMaestro MM = maestroMaquinasDataSource.getMaquina(maq.getId());
				
				if (MM.getId()!=0) maquinasRutaDataSource.createMaquinasRuta(maq.getId(), ruta.getCodigo().intValue());
			}
		}
	}		

	
	/**
	 * Downloads the machine master and saves it one machine at a time, emptying the table on the
	 * first. Afterwards an interactive run downloads products with destino 2 and an unattended run
	 * shows the current route.
	 */
	public void actualizaMaestroMaquinas(final boolean desatendida) {
		// Descarga el maestro de máquinas del servidor y lo guarda en la BD
		vending.eventHandler = new IWsdl2CodeEvents()          
		{
      @Override
      public void Wsdl2CodeStartedRequest()
      {
        progress.setMessage(getResources().getString(R.string.actualizandoMaestroMaquinas));
		    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progress.setCancelable(false);
		    progress.show();            
      }

      @Override
      public void Wsdl2CodeFinished(String methodName, Object Data)
      {
        if (progress != null) progress.dismiss();
		
        // The reply arrives as a typed response object, not XML, and a null reply is reported as a
        // connection error.
        final GetMachinesResponse GMR  = (GetMachinesResponse)Data;
        if (GMR !=null) {         
      			if (GMR.machines.size()>0) {
	      			// Procesa el maestro de máquinas
	      			try {
				    	final ProgressDialog progressBar = new ProgressDialog(MainActivity.this);				    				    	
				    	progressBar.setCancelable(false);
				    	
				    	progressBar.setMessage("Guardando maestro de máquinas");
				    	progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				    	progressBar.setProgress(0);
				    	progressBar.setMax(GMR.machines.size());
				 
				    	progressBar.show();  
				    	progressBarStatus = 0;				    	
				    	
				    	new Thread(new Runnable() {
				 
				    		public void run() {
				    			progressBarStatus = 0;
				    			for (int j=0;j<GMR.machines.size();j++) {
				    				progressBarStatus++;
				    			
					    			// A one-item list per machine; the first pass empties the
					    			// master table before saving.
					    			maquinasMaestro = new ArrayList<MaquinaMaestro>();
					    			final Machine machine = GMR.machines.get(j);
					    		    					    	
					    			MaquinaMaestro nMachine = new MaquinaMaestro();
					    			nMachine.setId(machine.code);
					    			nMachine.setSerialNumber(String.valueOf(machine.serialNumber));
					    			nMachine.setLocation(machine.location);
					    			nMachine.setAddress(machine.address);
					    			nMachine.setPostalCode(String.valueOf(machine.postalCode));
					    			nMachine.setType(machine.type);
					    			maquinasMaestro.add(nMachine);
					    			if (maquinasMaestro.size()>0) {
					    				if (progressBarStatus==1) { // vaciar primera vez
					    					saveMaestroMaquinasToDB(true);
					    				} else {
					    					saveMaestroMaquinasToDB(false);
					    				}
					    			}
					    			
					    			progressBarHandler.post(new Runnable() {					    				 
					    				public void run() {
					    					progressBar.setProgress(progressBarStatus);
					    				}
					    			});			    			
				    			}
				    			
				    			progressBar.dismiss();
				    			Thread.currentThread().interrupt();
				    			
				    			runOnUiThread(new Runnable() {
				    				public void run() {
				    						if (!desatendida) {
				    							actualizaMaestroProductos(2);					    						
				    						} else {
				    							mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());
				    						}
				    				}
				    			});				    			
				    		}
				    	}).start();		
	    			} catch (Exception e) {
	    				mostrarMensajeError("Error al procesar el maestro de máquinas");
	    			}
      			} else {
      				mostrarMensajeError("No se ha recibido ninguna máquina del servidor");
      			}
        } else {
          mostrarMensajeError("Error al conectar con el servidor. Compruebe la conexión a internet.");
        }
      }

      @Override
      public void Wsdl2CodeFinishedWithException(Exception ex)
      {       

      }

      @Override
      public void Wsdl2CodeEndedRequest()
      {
		  }
		};

		try {  
		    if (!desatendida) {
          // Both branches send the same request; desatendida only changes what happens after the
          // save.
          vending.GetMachinesAsync(Sha1.encryptPassword(Globals.CompanyId + Globals.Clavedefirma),Globals.CompanyId,true);		    	
        }else{
          vending.GetMachinesAsync(Sha1.encryptPassword(Globals.CompanyId + Globals.Clavedefirma),Globals.CompanyId,true);       
        }
		} catch (Exception e1) {
	    if (progress!=null) progress.hide();    
		  mostrarMensajeError("Error al conectar con el servidor. Compruebe la conexión a internet.");
		}			
	}


	/**
	 * Shows the upload bar with a maximum of 0 until EnviarFicheros sets the real count, stores
	 * the destination and starts the task on the thread pool.
	 */
	public void enviarFinalizadasAlServidor(int destino) {
	// Enviar al servidor	
		progressBar.setMessage("Enviando ficheros al servidor");
	  progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	  
    progressBar.setProgress(0);    
    progressBar.setCancelable(false);
    progressBar.setMax(0);
    progressBar.show();
		
		destinoLecturaFicheros = destino;
		EnviarFicheros MyTask = new EnviarFicheros();
		MyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	    	    				    	 
	}

		
	/**
	 * Returns false and logs when the file cannot be deleted.
	 */
	private boolean borrarFicheroDAT(String fileName) {
		boolean borrado = true;
		File myDir = getApplicationContext().getFilesDir(); 
		File file = new File (myDir + "/" + fileName);
       if (file.delete()==false) {	  
    	  Log.d("Error", "Error al borrar el fichero: " + fileName);
    	  borrado = false;
     }
		
	  return borrado;
	}

	
	/**
	 * Reads the whole file into one array with a single read call and boxes each byte into a
	 * VectorByte. An empty or unreadable file gives null, and EnviarFicheros then marks the
	 * reading as sent.
	 */
	private VectorByte obtenerContenidoFicheroDAT(String fileName) {				        	   
	    BufferedInputStream buf;			    	    	   	    	   			    	    	   
	    File myDir = getApplicationContext().getFilesDir(); 
	    File file = new File (myDir + "/" + fileName);			        	    	   
	    VectorByte vb;
	    
	    byte[] ContenidoFicheroDAT = new byte[(int)file.length()];

	    try {
    	    buf = new BufferedInputStream(new FileInputStream(file));
    		int read = buf.read(ContenidoFicheroDAT, 0, ContenidoFicheroDAT.length);
			
			if (read > 0) {
				buf.close();
			    vb = new VectorByte();
						
				for(byte b : ContenidoFicheroDAT) vb.add(b);
				return vb;     	    		    			    			        	   
			} else {
				buf.close();
				Log.d("Error", "Fichero DAT vacío");			
			}

	    }  catch (Exception e) {
	  	    Log.d("Error", "Error al obtener el contenido del fichero DAT");
	    }
	    
	    return null;
	}	

	
	/**
	 * True when the current route has machines in state 0; lastRute defaults to -1.
	 */
	public boolean hayMaquinasPendientes() {
		SharedPreferences settings;
		settings = this.getPreferences(Context.MODE_PRIVATE);
	
		Integer  currentRute = settings.getInt("lastRute",-1);
		
		ArrayList<MaquinaEnProgreso> maquinasPendientes = maquinasEnProgresoDataSource.getMaquinasEnProgreso(0,currentRute);
		return (maquinasPendientes!=null && maquinasPendientes.size()!=0);
	}	

	
	/**
	 * Selections are stored with state 0 and the stock and totals parsed earlier.
	 */
	private void saveMaquinasToDB(boolean vaciar) {
		if (vaciar) {
			seleccionesMaquinaDataSource.emptyDB();
			maquinasDataSource.emptyDB();
		}
		
		for(Maquina mq:maquinas) {
			maquinasDataSource.createMaquina(mq.getId(),mq.getEmplazamiento(),mq.getLocalizacion(),mq.getTipo(),mq.getNombrePC(),mq.getTelefonoPC());
			if (mq.getSelecciones()!=null)  {
				for (SeleccionMaquina sel:mq.getSelecciones()) {
					seleccionesMaquinaDataSource.createSeleccionesMaquina(sel.getIdProducto(),mq.getId(),sel.getIdSeleccion(),sel.getPrecio(),sel.getUltimoStock(),sel.getUltimoTotal(),0,sel.getPrecioTarjeta());
				}
			}
		}		
	}	

	
	private void saveProductosToDB(boolean vaciar) {
		if (vaciar) {
			productosDataSource.emptyDB();			
		}
		
		for(Producto pro:productos) {
			productosDataSource.createProducto(pro.getCodigo(),pro.getNombre(),pro.getPrecio());
		}		
	}

	
	/**
	 * Also stamps the configuration's last update time after every batch; EnviarFicheros reads it
	 * for the 30-day refresh.
	 */
	private void saveMaestroMaquinasToDB(boolean vaciar) {
		if (vaciar) maestroMaquinasDataSource.emptyDB();			
		
		for(MaquinaMaestro maquina:maquinasMaestro) {
			maestroMaquinasDataSource.createMaquina(maquina.getId(),maquina.getSerialNumber(),maquina.getLocation(),maquina.getAddress(),maquina.getPostalCode(),maquina.getType());
		}	
		
		configuracionDataSource.actualizarFecha(String.valueOf(System.currentTimeMillis())); 
	}	





	/**
	 * Este método se encarga de obtener las rutas de la Base de datos, pasandoles a cada una de ellas las máquinas que la componen en forma de Array<Maquina></Maquina>
	 */
	private void leerRutasDeDB() {
		// Rebuilds each route's machine list from the link table, with machine objects that carry
		// only their id.
		rutas=rutasDataSource.getAllRutas();
		for(Ruta ruta : rutas) {
			ArrayList<Maquina> maquinasRuta = new ArrayList<Maquina>();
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
		maquinasDataSource.actualizaTipoMaquina(idMaquina,Tipo);
	}


	/**
	 * Fills the static settings; they stay null when the stored user has no row.
	 */
	private void leerAjustesUsuario() {
		Long userId= getPreferences(MODE_PRIVATE).getLong("idReponedor", 0);
		ajustesUsuario= ajustesUsuarioDataSource.get(userId);
	}



	private void leerProductosDeDB() {
		productos = productosDataSource.getAllProductos();

	}



	/**
	 * For state-1 machines on the current route, finalises and removes those whose readings have
	 * all been sent, or that have none.
	 */
	private void eliminarMaquinasConFicherosEnviados(){
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		Integer currentRute = settings.getInt("lastRute", -1);
		Long userId= getPreferences(MODE_PRIVATE).getLong("idReponedor", 0);
		ArrayList<MaquinaEnProgreso> maquinasEnProgreso = maquinasEnProgresoDataSource.getMaquinasEnProgreso(1, currentRute);
		for (MaquinaEnProgreso MQP:maquinasEnProgreso) {
			Boolean eliminar=todasLecturasProcesadas(leerLecturasDeDB(MQP.getIdMaquina(),userId));
			if(eliminar==true) {
				maquinasEnProgresoDataSource.finalizarMaquina(MQP.getIdMaquina());
				maquinasEnProgresoDataSource.deleteMaquinaEnProgreso(MQP);
			}
		}



	}


	/**
	 * An empty list counts as all processed, as does one where every reading has a sent flag other
	 * than 0.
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
		return lecturasMaquinaDataSource.obtenerLecturasMaquina(idMaquina,userId);
	}




	/**
	 * Avoids repeating the maker: for maker "abc" and model "abc z1" it returns "Abc Z1",
	 * otherwise "Abc" followed by the model as is.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}



	// Pone en mayúscula la primera letra de cada palabra
	private static String capitalize(String s) {
		// Uppercases the first letter after whitespace; a digit keeps the flag set, so "2nd floor"
		// becomes "2Nd Floor".
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		StringBuilder phrase = new StringBuilder();
		for (char c : arr) {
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
			// Formats a millisecond time in the device time zone, for example as "yyyy/MM/dd
			// HH:mm:ss"; any exception returns "xx".
			DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date netDate = (new Date(timeStamp));
			return sdf.format(netDate);
		}
		catch(Exception ex){
			return "xx";
		}
	}



	/**
	 * Este método oculta el teclado desplegado por el sistema operativo
	 */
	public void ocultarTeclado(){
		// Solo si alguna vista tiene el foco
		View view = this.getCurrentFocus();
		// Without a focused view there is no window token, so nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}


	/**
	 * Esta función muestra la una caja de diálogo emergente con un mensaje pasado por parámetro
	 * @param texto El texto que se desea mostrar
	 */
	public void mostrarMensajeError(String texto){
		// Shows a dialog that can only be closed with its OK button, since it cannot be cancelled.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		View dialogView= this.getLayoutInflater().inflate(R.layout.dialog_alert, null);
		alertDialogBuilder.setView(dialogView);
		TextView mensaje = (TextView) dialogView.findViewById(R.id.text);
		mensaje.setText(texto);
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
		// The user id passes through Integer.valueOf, so it must fit in an int.
		ArrayList<LecturaMaquina> lecturasPendientes = lecturasMaquinaDataSource.obtenerTodasLecturasNoProcesadas(Integer.valueOf(String.valueOf(idReponedor)));
		if(lecturasPendientes.size() > 0){
			return true;
		}else{
			return false;
		}
	}


	public void iniciarProcesoEnvioPosiciones(){

		// Each call creates a new executor and overwrites the field; tracking calls it once per
		// session, on the first fix.
		scheduleTaskExecutor = Executors.newScheduledThreadPool(5);

		// Programa el envío de posiciones cada 2 minutos
		scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
			// Starts at once and repeats every two minutes; uploads are skipped while a Bluetooth
			// link is up.
			public void run() {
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
		// shutdown lets a running upload finish; the field is not cleared, so later calls show the
		// toast again.
		if(scheduleTaskExecutor!=null){
			scheduleTaskExecutor.shutdown();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, "Envío de posiciones a JSuite finalizado", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}



	/**
	 * Runs synchronously on the calling thread: it reads this user's unsent points, serialises
	 * them with a header, signs them and calls SetGPSPoints. On typeId 1 the points are marked
	 * sent on the main thread; nothing happens when no point is unsent.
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
		posicionGPSes = posicionesGPSDataSource.obtenerTodasPosicionesNoEnviadas(idReponedor);
		if(posicionGPSes.size()>0){
			HeadGPSPoints headInfo = new HeadGPSPoints();
			headInfo.setEmployeeIdentifier(settings.getLong("idReponedor", 0));
			headInfo.setLicense(Globals.LicenciaJVemo);
			GPSPoints gpsPoints = new GPSPoints();
			gpsPoints.setHead(headInfo);
			for (PosicionGPS PGPS : posicionGPSes) {
				PGPS.setDateTimePointFormat();
			}
			gpsPoints.setGPSPoints(posicionGPSes);
			Gson gson= new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			String GPSPOINTS = gson.toJson(gpsPoints);
			//**** LOG DEL JSON *****
			Log.d("SetGPSPoints", "JSON a enviar: "+GPSPOINTS);
			// Installing empty callbacks replaces whatever handler a pending asynchronous request
			// had set.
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
				// The signature covers the JSON followed by the key.
				VectorServicePublicContractsMsjResult msjResults = vending.SetGPSPoints(Sha1.encryptPassword(GPSPOINTS+Globals.Clavedefirma), GPSPOINTS);
				if(msjResults != null && msjResults.size()>0){
					final ServicePublicContractsMsjResult msjResult = msjResults.get(0);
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


    /**
     * Uploads every unsent reading for the user, in table order. A reading whose file is missing
     * or empty is marked sent. The task stops with "false" on an empty reply or a parse error. A
     * non-zero result code is only logged, and the loop goes on to the next reading.
     */
    private class EnviarFicheros extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            String resultado = "false";
            try {
                SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                Long idReponedor = settings.getLong("idReponedor", 0);
                // A separate client, so this upload does not touch the shared client's
                // eventHandler.
                VendingTrack vending = new VendingTrack();

                ArrayList<DeviceInfo> deviceInfoDB = deviceInfoDataSource.getConfiguracion();
                DeviceInfo deviceInfo;
                if (deviceInfoDB.size() > 0)
                    deviceInfo = deviceInfoDB.get(0);
                else {
                    deviceInfo = new DeviceInfo();
                    deviceInfo.setAndroid_id(Globals.ANDROID_UUID);
                    deviceInfo.setAndroid_model(Globals.DEVICE_MODEL);
                    deviceInfo.setAndroid_version(Build.VERSION.RELEASE);
                    deviceInfo.setJVemo_version("J-VEMO " + Globals.JVEMO_VERSION);

                    deviceInfo.setEasyFlash_id(Globals.EASYFLASH_UUID);
                    deviceInfo.setEasyFlash_version(Globals.EASYFLASH_VERSION);
                    deviceInfo.setEasyFlash_model("EFV2");
                    deviceInfo.setJConta_version("JCONTA " + Globals.EASYFLASH_JCONTA_VERSION);
                }

                ArrayList<LecturaMaquina> listaLecturas = lecturasMaquinaDataSource.obtenerTodasLecturasNoEnviadas(Integer.valueOf(String.valueOf(idReponedor)));
                // Set before any upload so that onPostExecute can tell whether there was
                // anything to send; it is 0 when the list is empty.
                totalFicherosPendientes = listaLecturas.size();
                if (listaLecturas.size() > 0) {
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setMax(totalFicherosPendientes);
                        }
                    });

                    progressBarStatus = 0;
                    for (LecturaMaquina LM : listaLecturas) {
                        // Only readings with flag 0 are sent and counted.
                        if (LM.getEnviadaServidor() == 0) {
                            progressBarStatus++;
                            VectorByte bytesAEnviar = obtenerContenidoFicheroDAT(LM.getNombreFichero());
                            if (bytesAEnviar != null) {
                                // collection is "True" when the reading has a non-blank bag code.
                                String collection = "False";
                                if (!LM.getCodigoBolsa().trim().equals(""))
                                    collection = "True";

                                // The metadata XML is built by string joining, and the same string
                                // is signed below, so the two must match exactly.
                                String XML_UPLOAD = "<data><filename>" + LM.getNombreFichero() + "</filename>" +
                                        "<date>" + getDate(Long.valueOf(LM.getFechaLectura())) + "</date>" +
                                        "<refillerId>" + idReponedor + "</refillerId>" +
                                        "<machine>" + LM.getIdMaquina() + "</machine>" +
                                        "<license>" + Globals.LicenciaJVemo + "-" + LM.getIdMaquina() + "</license>" +
                                        "<collection>" + collection + "</collection>" +
                                        "<companyId>" + Globals.CompanyId + "</companyId>" +
                                        "<collectionBagId>" + LM.getCodigoBolsa().trim() + "</collectionBagId>" +
                                        "<deviceInfo type=\"Android\">" +
                                        "<deviceId>" + deviceInfo.getAndroid_id() + "</deviceId>" +
                                        "<deviceModel>" + deviceInfo.getAndroid_model() + "</deviceModel>" +
                                        "<deviceFirmware>" + deviceInfo.getAndroid_version() + "</deviceFirmware>" +
                                        "<deviceSoftwareVersion>" + deviceInfo.getJVemo_version() + "</deviceSoftwareVersion>" +
                                        "</deviceInfo>" +
                                        "<deviceInfo type=\"EasyFlash\">" +
                                        "<deviceId>" + deviceInfo.getEasyFlash_id() + "</deviceId>" +
                                        "<deviceModel>" + deviceInfo.getEasyFlash_model() + "</deviceModel>" +
                                        "<deviceFirmware>" + deviceInfo.getEasyFlash_version() + "</deviceFirmware>" +
                                        "<deviceSoftwareVersion>" + deviceInfo.getJConta_version() + "</deviceSoftwareVersion>" +
                                        "</deviceInfo></data>";

                                Log.d("Envio de fichero: ", XML_UPLOAD);

                                String clave = Sha1.encryptPassword(Globals.CompanyId + XML_UPLOAD + Globals.Clavedefirma);
                                response_uploadAuditFile = vending.UploadAuditFile(clave, Globals.CompanyId, true, bytesAEnviar, XML_UPLOAD);


                                // An empty reply stops the whole run, leaving the remaining
                                // readings unsent for a later attempt.
                                if (response_uploadAuditFile.equals("")) {
                                    response_uploadAuditFile = null;
                                    Log.d("EnviarFicheros", "Error al enviar el fichero: " + LM.getNombreFichero());
                                    resultado = "false";
                                    return resultado;
                                }

                                try {
                                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); //Creamos una nueva instancia de factoria
                                    DocumentBuilder db = dbf.newDocumentBuilder(); //Creamos el parseador
                                    InputStream is = new ByteArrayInputStream(response_uploadAuditFile.getBytes("UTF-8")); //Creamos el input
                                    Document doc = db.parse(is);//Creamos el objeto de salida, que será un árbol DOM
                                    // The result element's first child is the code and its second
                                    // the description; code "0" means the file was accepted.
                                    NodeList elementList = doc.getElementsByTagName("result").item(0).getChildNodes();
                                    Node currentNode = elementList.item(0);
                                    Node descriptionNode = elementList.item(1);

                                    if (currentNode.getTextContent().equals("0"))
                                        response_uploadAuditFile = descriptionNode.getTextContent();
                                    else {
                                        response_uploadAuditFile = null;
                                        Log.d("EnviarFicheros", "Error al enviar el fichero: " + LM.getNombreFichero());
                                    }

                                    if (response_uploadAuditFile != null) {
                                        Log.d("EnviarFicheros", "Fichero: " + LM.getNombreFichero() + " enviado con éxito");
                                        // Only an accepted file is deleted and marked sent.
                                        borrarFicheroDAT(LM.getNombreFichero());
                                        lecturasMaquinaDataSource.marcarLecturaComoEnviada(LM);
                                    }
                                    progressBarHandler.post(new Runnable() {
                                        public void run() {
                                            progressBar.setProgress(progressBarStatus);
                                        }
                                    });
                                } catch (Exception ex) {
                                    response_uploadAuditFile = null;
                                    Log.d("EnviarFicheros", "Error al enviar el fichero: " + LM.getNombreFichero());
                                    ex.printStackTrace();
                                    resultado = "false";
                                    return resultado;
                                }

                            } else {
                                lecturasMaquinaDataSource.marcarLecturaComoEnviada(LM);
                                Log.d("EnviarFicheros", "Error al enviar el fichero: " + LM.getNombreFichero() + " -> ya ha sido enviado anteriormente");
                            }
                        }
                    }
                } else Log.d("Aviso", "No hay ficheros pendientes de enviar al servidor");
                // Reaching here means every reading was tried, even if some got a non-zero code.
                resultado = "true";
            } catch (Exception ex) {
                resultado = "false";
            }
            return resultado;
        }

        /**
         * Releases the wake lock from onPreExecute, then acts on the destination: 0 retries or
         * refreshes the current route, 1 resets the route, and 2 reports or downloads new routes.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                progressBar.hide();
                wl.release();

                if (result.equals("false")) {
                    if (destinoLecturaFicheros == 0)
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mostrarMensajeError("Envío de ficheros no completado. Vuelva a intentarlo");

                                // Reattaches the fragment found by the top back-stack entry's
                                // name; only LongOperation adds a fragment under that tag, so the
                                // refresh reaches the fragment it showed.
                                FragmentManager.BackStackEntry backEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
                                String str = backEntry.getName();
                                Fragment frg = getFragmentManager().findFragmentByTag(str);
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.detach(frg);
                                ft.attach(frg);
                                ft.commit();
                            }
                        });

                    if (destinoLecturaFicheros == 2)
                        mostrarMensajeError("Error al enviar los ficheros al servidor. No es posible iniciar una nueva ruta");

                    // Even on failure the route is reset: out-of-route machines are removed from
                    // the route, the in-progress list and the machine table, and all in-progress
                    // entries are cleared.
                    if (destinoLecturaFicheros == 1) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                        alertDialogBuilder.setTitle("Error");
                        alertDialogBuilder
                                .setMessage("No ha sido posible enviar los ficheros al servidor. La ruta se reiniciará y se intentarán enviar nuevamente al finalizarla.")
                                .setCancelable(false)
                                .setIcon(getResources().getDrawable(R.drawable.ic_launcher))
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Recupera la última ruta
                                        Integer currentRute = getPreferences(Context.MODE_PRIVATE).getInt("lastRute", 0);

                                        ArrayList<MaquinasRuta> MQRS;
                                        for (Maquina MQ : maquinasDataSource.getAllMaquinas()) {
                                            if (MQ.getLocalizacion().equals("Fuera de ruta")) {
                                                MQRS = maquinasRutaDataSource.getAllMaquinasRuta(currentRute);
                                                for (MaquinasRuta MQR : MQRS) {
                                                    if (MQR.getIdMaquina() == MQ.getId())
                                                        maquinasRutaDataSource.deleteMaquinasRuta(MQR);
                                                }

                                                ArrayList<MaquinaEnProgreso> MEPS = maquinasEnProgresoDataSource.getAllMaquinasEnProgreso();
                                                for (MaquinaEnProgreso MPG : MEPS) {
                                                    if (MPG.getIdMaquina() == MQ.getId())
                                                        maquinasEnProgresoDataSource.deleteMaquinaEnProgreso(MPG);
                                                }
                                                maquinasDataSource.deleteMaquina(MQ);
                                            }
                                        }

                                        //Borrar resto de máquinas en progreso
                                        for (MaquinaEnProgreso MPG : maquinasEnProgresoDataSource.getAllMaquinasEnProgreso()) {
                                            maquinasEnProgresoDataSource.deleteMaquinaEnProgreso(MPG);
                                        }

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                mostrarMensajeError("La ruta ha sido reiniciada");
                                                mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());
                                            }
                                        });
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } else {
                    if (destinoLecturaFicheros == 0)
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The post-send steps run only when there was something to send.
                                if (totalFicherosPendientes > 0) {
                                    eliminarMaquinasConFicherosEnviados();
                                    mostrarMensajeError("Envío de ficheros finalizado");
                                    INICIO_APP = false;
                                    mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());

                                    //Actualizar máquinas de forma silenciosa
                                    Configuracion configuracion = configuracionDataSource.getConfiguracion().get(0);
                                    // 2592000000 ms is 30 days (30 × 86 400 000). For example, a
                                    // last update 31 days ago gives 2 678 400 000 ms and triggers
                                    // the silent master refresh.
                                    long time = System.currentTimeMillis() - Long.valueOf(configuracion.getLast_update());
                                    if (time >= 2592000000f ) {
                                        actualizaMaestroMaquinas(true);
                                    }

                                }
                            }
                        });

                    // On success a route restart finalises fully sent machines and refreshes the
                    // routes unattended.
                    if (destinoLecturaFicheros == 1) {
                        eliminarMaquinasConFicherosEnviados();
                        actualizarDatosRutas(true);
                    }

                    if (destinoLecturaFicheros == 2)
                        actualizarDatosRutas(false);
                }
            } catch (Exception ex) {
                progressBar.hide();
            }
        }

        @Override
        protected void onPreExecute() {
            pm = (PowerManager) getSystemService(POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, during the upload until
            // onPostExecute releases it.
            wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            wl.acquire();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Scans the files directory for audit files and sorts each by its machine id and read status,
     * then shows the type notices and the current route.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                File f = getFilesDir();
                File[] files = f.listFiles();

                for (File file : files) {
                    // Only plain files whose name ends in ".dat", in any letter case, are parsed.
                    if ((!file.isDirectory()) && (file.getName().toLowerCase().endsWith(".dat"))) {
                        FicherosDAT.DatosFichero DF = FicherosDAT.LeerFicheroBinario(getApplicationContext(), file.getName());
                        // A file that cannot be parsed is deleted.
                        if (DF != null) {
                            // An id that is null, empty or all digits equal to zero, e.g. "000",
                            // is invalid and goes to the branch below; a non-digit id such as
                            // "12A" goes to the queue branch.
                            if (!(DF.IdMaquina == null || DF.IdMaquina.equals("") || (TextUtils.isDigitsOnly(DF.IdMaquina) && Integer.valueOf(DF.IdMaquina) == 0))) {
                                if (TextUtils.isDigitsOnly(DF.IdMaquina)) {
                                    int ficheroLeido = comprobarSiFicheroYaLeido(file.getName());
                                    // A new file is processed, creating the machine if it is not
                                    // on the route; an already-sent file is deleted; a read but
                                    // unsent file is left alone.
                                    if (ficheroLeido == 0) {
                                        if (!existeMaquinaEnRutaActual(DF.IdMaquina)) {
                                            crearNuevaMaquina(DF);
                                            anadirMaquinaARutaActual(Integer.valueOf(DF.IdMaquina));
                                        }
                                        actualizarDatosEnAPP(DF, getApplicationContext(), file.getName());
                                    } else if (ficheroLeido == -1) {
                                        File myDir = getApplicationContext().getFilesDir();
                                        File fileBorrar = new File(myDir + "/" + file.getName());
                                        if (!fileBorrar.delete()) {
                                            Log.d("Error", "Error al borrar el fichero: " + file.getName());
                                        }
                                    }
                                } else {
                                    // Non-numeric ids cannot be processed, so new files are queued
                                    // for a manual id.
                                    int ficheroLeido = comprobarSiFicheroYaLeido(file.getName());
                                    if (ficheroLeido == 0) {
                                        if (!maquinasSinID.contains(DF)) {
                                            maquinasSinID.put(DF, file.getName());
                                        }
                                    }
                                    else if (ficheroLeido == -1) {
                                        File myDir = getApplicationContext().getFilesDir();
                                        File fileBorrar = new File(myDir + "/" + file.getName());
                                        if (!fileBorrar.delete()) {
                                            Log.d("Error", "Error al borrar el fichero: " + file.getName());
                                        }
                                    }
                                }
                            } else {
                                //region Máquinas sin ID válido
                                int ficheroLeido = comprobarSiFicheroYaLeido(file.getName());
                                if (ficheroLeido == 0) {
                                    if (!maquinasSinID.contains(DF))
                                        maquinasSinID.put(DF, file.getName());
                                } else if (ficheroLeido == -1) {
                                    File myDir = getApplicationContext().getFilesDir();
                                    File fileBorrar = new File(myDir + "/" + file.getName());
                                    if (!fileBorrar.delete()) {
                                        Log.d("Error", "Error al borrar el fichero: " + file.getName());
                                    }
                                }
                                //endregion
                            }
                        } else {
                            File myDir = getApplicationContext().getFilesDir();
                            File fileBorrar = new File(myDir + "/" + file.getName());
                            if (!fileBorrar.delete()) {
                                Log.d("Error", "Error al borrar el fichero: " + file.getName());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception ends the scan; the files not reached stay for the next pass.
                Log.e("LongOperation", "Interrupted", ex);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Shows the notices gathered during the scan, then the current route on segment 1,
                // added under the tag "tag" so EnviarFicheros can find it.
                progress.hide();
                mostrarAvisosCambioTipo();
                segmentedActivated = 1;
                Fragment fragment = new CurrentRuteFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, "tag").addToBackStack("tag").commit();
            } catch (Exception ex) {
                progress.hide();
            }
        }

        @Override
        protected void onPreExecute() {
            Log.d("TEST", "LongOperation start");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
