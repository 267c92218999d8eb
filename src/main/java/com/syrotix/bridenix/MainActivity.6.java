package com.syrotix.bridenix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.syrotix.DAO.DeviceInfoDataSource;
import com.syrotix.DAO.MachineInfoDataSource;
import com.syrotix.DAO.MaestroMaquinasDataSource;
import com.syrotix.DAO.MaquinasDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.DAO.MaquinasRutaDataSource;
import com.syrotix.DAO.TiposMaquinaDataSource;
import com.syrotix.bluetooth.FicherosDAT;
import com.syrotix.model.DeviceInfo;
import com.syrotix.model.MachineInfo;
import com.syrotix.model.MaquinaMaestro;
import com.syrotix.model.MaquinasRuta;
import com.syrotix.model.Producto;
import com.syrotix.model.Ruta;
import com.syrotix.model.TipoMaquina;
import com.syrotix.vendingtrack.VendingTrack;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainActivity extends ActionBarActivity  {

    /** Códigos que devolverá la actividad que obtiene los datos de contabilidad por Bluetooth */
    public static int LEER_BT = 2;
    public static int LEER_BT_OK_0 = -2;
    public static int LEER_BT_KO   = -1;
    public static int LEER_BT_CANCELLED   = -100;
    
    public static int ACTIVAR_GPS = 3;
    
	private ProgressDialog progress;
    
    String    user;
    
    ArrayList<Ruta> rutas;
    
	static DeviceInfoDataSource deviceInfoDataSource;
	
	public static DrawerLayout mDrawerLayout;
	public static ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    
    public static SharedPreferences settings;
    
	static VendingTrack vending = new VendingTrack();
	public static Location mLastLocation = null;
	
	static TiposMaquinaDataSource tiposMaquinaDataSource;
	static MaestroMaquinasDataSource maestroMaquinasDataSource;
	static MachineInfoDataSource machineInfoDataSource;
	static MaquinasRutaDataSource maquinasRutaDataSource;
	static MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
	static MaquinasDataSource maquinasDataSource;
	
	public static Hashtable<FicherosDAT.DatosFichero, String> maquinasSinID;
	Hashtable<String,Hashtable<String,String>> maquinasNuevoTipo;
	
    Boolean pedirTotalVentas = false;
    ArrayList<Producto> productos = new ArrayList<Producto>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        Log.d("Test",Integer.toString(item.getItemId()));
        switch(item.getItemId()) {
            case R.id.actionLogout:
                mostrarPantalla(4);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (isUserLogged()) {
            user = getPreferences(0).getString("login", "");
            menu.findItem(R.id.actionUserName).setTitle(user);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occured.
        mDrawerToggle.syncState();    
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    public boolean isUserLogged() {
		SharedPreferences settings = getPreferences(0);
    	user = settings.getString("login", "");
		return settings.getBoolean("logueado", false);
	}
    
    public void logout(){
		SharedPreferences settings = getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("logueado", false);
		editor.putInt("lastRute", 0);
		editor.apply();
		productos = new ArrayList<Producto>();
		rutas = new ArrayList<Ruta>();
    }
    
    @Override
    public void onBackPressed() {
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
		
		// Long.valueOf throws NumberFormatException here if machineCode is not a plain decimal
		// number, before any dialog is built.
		MaquinaMaestro MM = maestroMaquinasDataSource.getMaquina(Long.valueOf(machineCode));
		
		if(MM != null){
			// With or without a master record the sales-total field stays hidden and
			// pedirTotalVentas stays false; a non-null MM is not yet treated differently.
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
		    		// Marking the machine visited comes before the GPS record and the in-progress
		    		// entry, so a failure in the later calls still leaves the machine marked
		    		// visited.
		    		maquinasDataSource.marcarMaquinaVisitada(Long.valueOf(machineCode));
		    		maquinasDataSource.getMaquina(Long.valueOf(machineCode));
		    		
		    		// Stays 0 when no MachineInfo exists for this code, so the GPS record is saved
		    		// with location id 0 rather than skipped.
		    		long externalMachineLocationId = 0;
					MachineInfo machineInfo = machineInfoDataSource.get(Long.valueOf(machineCode));

					if( machineInfo != null ){
						externalMachineLocationId = machineInfo.getExternalMachineLocationId();
					}
		    		
		    		guardarPosicionGPS(mLastLocation, Globals.E_TIPO_POSICION.VISITA_MAQUINA.getCode(), Long.valueOf(machineCode), externalMachineLocationId);
		    		// Integer.valueOf narrows the code; a machine code above Integer.MAX_VALUE,
		    		// which Long.valueOf accepted above, throws here and the toast and screen
		    		// change are not reached.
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
		
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.formatoFecha));
			Date date = new Date();
			String datetime = dateFormat.format(date);
			Log.d("test", "Current Date Time : " + datetime);
			
			// Guards against duplicates: a machine already in progress keeps its first start time,
			// so visiting it twice does not reset the timestamp.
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
        
        if (requestCode == LEER_BT) {
	    	
	     	// Runs for every Bluetooth result, cancelled or not, so device and EasyFlash versions
	     	// are stored even when the read did not finish.
	     	guardarInformacionDispositivos();
	     	
	    	// A cancelled read still processes whatever accounting files were already received,
	    	// but unlike the error and success paths it keeps the existing maquinasSinID and
	    	// maquinasNuevoTipo tables.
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
	    		// Both tables are recreated before processing so results from an earlier read do
	    		// not mix with this one; crearNuevaMaquina writes into maquinasNuevoTipo and would
	    		// fail if it were still null.
	    		maquinasSinID = new Hashtable<FicherosDAT.DatosFichero,String>();
	    		maquinasNuevoTipo = new Hashtable<String,Hashtable<String,String>>();
	    		procesarFicherosContabilidad();
	    	}
	    	else{
		        // Any result code not handled above, RESULT_OK included, counts as a successful
		        // read and unlocks the drawer and home button again.
		        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		        getSupportActionBar().setHomeButtonEnabled(true);
		        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	    		maquinasSinID = new Hashtable<FicherosDAT.DatosFichero,String>();
	    		maquinasNuevoTipo = new Hashtable<String,Hashtable<String,String>>();
	    		procesarFicherosContabilidad();
	    	}
	    }
        
        if (requestCode == ACTIVAR_GPS) {
        	// The GPS settings screen usually returns RESULT_CANCELED even when the user turned
        	// GPS on, so the provider list is checked again instead of trusting the result code.
        	if (resultCode == RESULT_CANCELED) {
        		String provider = 
        		        Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        		// Settings.Secure.getString can return null, which would make contains() throw
        		// here.
        		if (provider.contains("gps")){ //if gps is enabled
        		   iniciarRastreoGPS();
        		}else{
        		  Toast.makeText(this, "No has activado el servicio GPS. Jornada no iniciada", Toast.LENGTH_LONG).show();
        		}
        	}
        }
    }
    
    private void guardarInformacionDispositivos(){
    	
    	try {
        	ArrayList<DeviceInfo> deviceInfos = deviceInfoDataSource.getConfiguracion();
    		 
    		 // Only the first stored DeviceInfo row is updated; one row per device is assumed.
    		 if(deviceInfos.size() > 0){
    			
    			 // Nothing is written unless all three EasyFlash values are set, so a partial
    			 // Bluetooth handshake never overwrites stored data with empty fields.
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
    
    public void procesarFicherosContabilidad() {

        // Shows the spinner before the background task starts; setCancelable(false) keeps the user
        // from leaving while files are processed, so LongOperation must dismiss it.
        progress.setMessage(getResources().getString(R.string.procesandoFicherosContabilidad));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();
    	LongOperation MyTask = new LongOperation();
		// THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
		// queuing behind them on the serial executor.
		MyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean existeMaquinaEnRutaActual(String idMaquina){
    	boolean z = false;
    	// Route 0 is the value after logout or when no route is selected; with it the lookup
    	// normally finds no machines.
    	Integer currentRute = settings.getInt("lastRute", 0);
    	
		ArrayList<MaquinasRuta> maquinasRuta = maquinasRutaDataSource.getAllMaquinasRuta(currentRute);
		
		for (MaquinasRuta MR : maquinasRuta){
			// Integer.valueOf throws NumberFormatException for a non-numeric id, and the
			// comparison uses equals so boxed values compare by value.
			if(MR.getIdMaquina().equals(Integer.valueOf(idMaquina))){
				z = true;
				break;
			}
				
		}
		
		return z;
    }
    
    public static void anadirMaquinaARutaActual(Integer idMaquina){
    	Integer currentRute = settings.getInt("lastRute", 0);
    	maquinasRutaDataSource.createMaquinasRuta(Long.valueOf(idMaquina), Long.valueOf(currentRute));
    }
    
    /**
     * Crea la máquina leída del fichero DAT como máquina fuera de ruta y la marca en progreso.
     * @param df datos del fichero DAT
     */
    public void crearNuevaMaquina(FicherosDAT.DatosFichero df){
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
		// The empty key is the only entry; readers of maquinasNuevoTipo must look the type up
		// under "".
		HT.put("", tipoMaquinaFueraRuta);
		maquinasNuevoTipo.put(df.IdMaquina,HT);
		
		// kk is the 1-24 hour field, so "20240131 240000" parses as midnight; a date or time that
		// does not parse skips the in-progress entry and is only logged.
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd kkmmss");
		Date date;
		try {
			date = (Date)formatter.parse(df.FechaMaquina + " " + df.HoraMaquina);
			if(!maquinasEnProgresoDataSource.estaMaquinaEnProgreso(Long.valueOf(df.IdMaquina))){
				// The start time is stored as Date.toString(), which differs from the formatoFecha
				// format that addMaquina uses for the same column.
				maquinasEnProgresoDataSource.createMaquinaEnProgreso(Integer.valueOf(df.IdMaquina), date.toString());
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
    	String tipoMaquinaFueraRuta;
    	
    	//tipoMaquinaFuera de ruta.
		MaquinaMaestro MM = maestroMaquinasDataSource.getMaquina(idMaquina);
		
		if(MM != null && MM.getType() != null){
			tipoMaquinaFueraRuta = MM.getType();
		}
		else{
			// Unlike crearNuevaMaquina, this looks up the type catalogue by the machine id rather
			// than by a type code, and falls back to "DESCONOCIDO".
			TipoMaquina TP = tiposMaquinaDataSource.getMachineType(idMaquina);
	    	if(TP != null)
	    		tipoMaquinaFueraRuta = TP.getNombre();
	    	else
	    		tipoMaquinaFueraRuta = "DESCONOCIDO";
		}
    	
    	
		maquinasDataSource.createMaquina(idMaquina, "Fuera de ruta", "Fuera de ruta", tipoMaquinaFueraRuta, "Fuera de ruta", "Fuera de ruta");
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd kkmmss");
		Date date;
		try {
			// The visit time is the current time, so the formatter above is never used.
			Calendar cal = Calendar.getInstance();
		    date = cal.getTime();
			if(!maquinasEnProgresoDataSource.estaMaquinaEnProgreso(idMaquina)){
				maquinasEnProgresoDataSource.createMaquinaEnProgreso(Integer.valueOf(String.valueOf(idMaquina)), date.toString());
			}
		} catch (Exception e) {
			Log.d("Error", "Error al parsear el crear la máquina al visitarla");
		}

    }
    
    /**
     * Actualiza la información de los tipos de máquina en la base de datos
     */
    private void actualizarTiposMaquina(){
    	String XML_UPLOAD = "";
    	
    	XML_UPLOAD = "<data><machinesTypes></machinesTypes></data>";
    	
    	Log.d("Descarga de tipos: ", XML_UPLOAD);
    	
    	
    	// The signature is SHA-1 of company id, request body and signing key concatenated in that
    	// order; a change to XML_UPLOAD must be made before this call so the signed body matches
    	// the one sent.
    	String response_uploadAuditFile = vending.GetXMLMachinesTypes(Sha1.encryptPassword(Globals.CompanyId + XML_UPLOAD + Globals.Clavedefirma), Globals.CompanyId, true, XML_UPLOAD);
    	
    	if(!response_uploadAuditFile.equals("")){
    		try {
    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	        DocumentBuilder builder = factory.newDocumentBuilder();
    	        InputStream is = new ByteArrayInputStream(response_uploadAuditFile.getBytes("UTF-8"));
    	        
    	        Document dom = builder.parse(is);
    	        
    	        // A response without a result or content element throws NullPointerException here;
    	        // the catch below only prints it, so no types are updated.
    	        NodeList result = dom.getElementsByTagName("result").item(0).getChildNodes();
    	        
    	        Node code = result.item(0);
    	        
    	        NodeList content = dom.getElementsByTagName("content").item(0).getChildNodes();
    	        
    	        // A result code of "0" means success; any other code, or an empty content list,
    	        // leaves the stored types untouched.
    	        if(code.getTextContent().equals("0") && content.getLength() > 0){
    	        	//Procesamos los tipos de máquina
    	        	for (int i=0; i<content.getLength(); i++){
    	        		// The attributes are read by position, not by name: the first must be the
    	        		// numeric id and the second the type name, otherwise parsing fails or the
    	        		// values are swapped.
    	        		long idType = Long.valueOf(content.item(i).getAttributes().item(0).getTextContent());
    	        		String type = String.valueOf(content.item(i).getAttributes().item(1).getTextContent());
    	        		
    	        		// Existing types are never renamed; only ids not yet stored are inserted.
    	        		if(!tiposMaquinaDataSource.existMachineType(idType))
    	        			tiposMaquinaDataSource.createMachineType(idType, type);
    	        	}
    	        }
    	        
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
}
