package com.syrotix.bridenix;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.bluetooth.FicherosDAT;
import com.syrotix.model.AjustesUsuario;
import com.syrotix.model.MaquinaMaestro;
import com.syrotix.model.Producto;
import com.syrotix.model.Ruta;
import com.syrotix.slidingmenu.adapter.NavDrawerListAdapter;
import com.syrotix.slidingmenu.model.NavDrawerItem;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Main screen with the side drawer. mostrarPantalla maps each drawer position to a screen, a
 * confirmation dialog or an action.
 */
public class MainActivity extends ActionBarActivity {
	
	public static DrawerLayout mDrawerLayout; //Contenedor del laterla
	public static ListView mDrawerList; //Layout para el laterla
	public static String[] navMenuTitles; //Array con los literales del laterla
	ArrayList<NavDrawerItem> navDrawerItems; //Array con las opcioens del laterla
	NavDrawerListAdapter adapter; //Adaptador del laterla
	public boolean INICIO_APP = true;
	Fragment fragment;
	public Integer segmentedActivated = 1;
	ArrayList<Ruta> rutas;
	public static Hashtable<FicherosDAT.DatosFichero,String> maquinasSinID;
	Hashtable<String, Hashtable<String,String>> maquinasNuevoTipo;
	ArrayList<Producto> productos = new ArrayList<Producto>(); //Almacena el maestro de productos
	ArrayList<MaquinaMaestro> maquinasMaestro = new ArrayList<MaquinaMaestro>(); ////Almacena el maestro de máquinas
	
	public static int ACTIVAR_GPS = 3; //Receptor para los mensajes de activación del GPS
	public static AjustesUsuario ajustesUsuario = null;
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		// The login menu is inflated only for a logged-in user. Returning true still shows an
		// empty menu otherwise.
		if (isUserLogged())
			getMenuInflater().inflate(R.menu.login, menu);
			
		return true;
	}
	
	/**
	 * Shows the screen for a drawer position. Every branch either sets fragment, which is
	 * committed at the end, or leaves it null and acts through a dialog or another activity. Some
	 * branches redirect by calling this method again with another position.
	 */
	public void mostrarPantalla(int position) {
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// 0 means no route has been stored yet. The RUTA_ACTUAL and REINICIAR_RUTA branches treat
		// it as "no current route".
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
        
        // Reset on every call, so a fragment from an earlier selection is never committed again.
        fragment = null;

		if (position == Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA.getCode()) {
			// The start/end-of-day toggle is driven by the text of drawer item 4, so this literal
			// must match the titles set below exactly. Changing one without the other leaves the
			// item stuck in one state, and the item must stay at index 4.
			if (navDrawerItems.get(4).getTitle().equals("INICIAR JORNADA")) {
				if (ajustesUsuario == null) {
					//No se puede iniciar la jornada
					mostrarMensajeError("No ha configurado la jornada laboral");
					//Redireccionamos a la pantalla de configuracion
					mostrarPantalla(Globals.E_MENU_PRINCIPAL.CONFIGURACION.getCode());
				}
				else {
					//Comprobamos que el GPS esté activado
					if (comprobarGPSActivo()) {
						// The item is switched to "FINALIZAR JORNADA" only once GPS is confirmed
						// on. If GPS is off, buildAlertMessageNoGps shows its dialog and the item
						// keeps the "INICIAR JORNADA" state, so the next tap tries again.
						navDrawerItems.get(4).setTitle("FINALIZAR JORNADA");
						navDrawerItems.get(4).setIcon(R.drawable.ic_off);
						//Iniciamos el rastreo GPS
						iniciarRastreoGPS();
					}
				}
			}
			else {
				navDrawerItems.get(4).setTitle("INICIAR JORNADA");
				navDrawerItems.get(4).setIcon(R.drawable.ic_on);
				finalizarRastreoGPS(false);
			}
			//Refrescamos el adaptador
			adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
			mDrawerList.setAdapter(adapter);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		
		if (position == Globals.E_MENU_PRINCIPAL.LOGIN_APP.getCode()) {//Inicio de sesión
			fragment = new LoginFragment();
		}
		
		if (position == Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode()) {//Ruta actual
			if (currentRute != 0) {
				// On the first entry after the app starts, the accounting files are processed
				// instead of showing CurrentRuteFragment. The two tables are recreated empty
				// first, so that pass never sees entries left over from an earlier one.
				if (INICIO_APP) {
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
					// currentRute was read when the menu option was chosen, not when OK is
					// pressed. A route change made while the dialog is open is not seen here.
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
		    					// This handler runs after mostrarPantalla has returned, so
		    					// clearing fragment only changes the field. Nothing is committed
		    					// from it.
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
		
		if (position == Globals.E_MENU_PRINCIPAL.LISTA_RUTAS.getCode()) {
			//Lista de rutas
			mDrawerLayout.closeDrawer(mDrawerList);
			actualizarDatosRutas(false);
			fragment = null;

		}
		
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
							// The commit at the end of mostrarPantalla has already run when this
							// button is pressed, so the handler commits the login fragment itself.
							fragment = new LoginFragment();
							FragmentManager fragmentManager = getFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.frame_container, fragment)
									.addToBackStack( "tag" )
									.commit();
							// Rebuilds the options menu, so onCreateOptionsMenu checks
							// isUserLogged again after logout.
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
				// fragment stays null on this path, so only the error message is shown.
				mostrarMensajeError("Hay máquinas en progreso en la ruta actual, finalícelas y vuelva a intentarlo.");
			}
		}
		
		if (position == Globals.E_MENU_PRINCIPAL.BORRAR_DATOS_APP.getCode()) {
			mDrawerLayout.closeDrawer(mDrawerList);
			//Creamos el cuadro de dialogo
			final Dialog dialog = new Dialog(this);
			// Window features must be requested before setContentView; calling them in the other
			// order throws.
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
			
			btnSup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skips an empty field, since substring(0, length - 1) would fail with a
					// length of 0. For "123" it leaves "12".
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
					     SharedPreferences.Editor ed = settings.edit();
					     ed.remove("lastRute");
					     ed.remove("idReponedor");
					     // apply() writes the preferences asynchronously. The activity is finished
					     // a few lines later, but the in-memory values are already updated.
					     ed.apply(); //Guardamos los cambios de forma asíncrona
					     
					     MySQLiteHelper mySQLiteHelper = MySQLiteHelper.getInstance(MainActivity.this);
					     SQLiteDatabase db = mySQLiteHelper.getWritableDatabase();
					     
					     // Rows are deleted and the tables are kept, so the schema survives and
					     // the app can refill them after LecturaQR.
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
						 // listFiles() lists only the top level of the files directory. A
						 // subdirectory is not recursed into, and File.delete fails on a non-empty
						 // directory, which is only logged here.
						 for (File file : f.listFiles()) {
							if (!file.delete())
								Log.d("Borrar fichero", "Error al borrar el fichero: " + file.getName());
						 }
						 
						 //Finalizamos el rastreo GPS
		            	 finalizarRastreoGPS(true);
						 
						 // Logout happens before LecturaQR starts. finish() removes this activity,
						 // so Back cannot return to the wiped screen.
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
					// Reached after both a correct and a wrong code. After a wrong code, the user
					// must reopen the dialog from the menu.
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
            
            // -1 means the screen does not match a drawer entry. Any other value is used as an
            // index into navMenuTitles and the drawer list, so it must be inside their range.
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
	 * Returns false and shows the enable-GPS dialog when the GPS provider is off. The caller must
	 * not start tracking in that case.
	 */
	private boolean comprobarGPSActivo() {
		LocationManager manager = (LocationManager) getSystemService( LOCATION_SERVICE );
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			buildAlertMessageNoGps();
	        return false;
	    }

	    return true;
	}
	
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
		        // The user's choice comes back in onActivityResult with the request code
		        // ACTIVAR_GPS. This method does not recheck the provider.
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
}
