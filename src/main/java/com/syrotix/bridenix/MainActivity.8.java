package com.syrotix.bridenix;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import com.syrotix.DAO.ConfiguracionDataSource;
import com.syrotix.DAO.LecturasMaquinaDataSource;
import com.syrotix.DAO.MaestroMaquinasDataSource;
import com.syrotix.DAO.MaquinasDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.DAO.MaquinasRutaDataSource;
import com.syrotix.DAO.ProductosDataSource;
import com.syrotix.DAO.RutasDataSource;
import com.syrotix.DAO.SeleccionesMaquinaDataSource;
import com.syrotix.DAO.TiposMaquinaDataSource;
import com.syrotix.bluetooth.FicherosDAT;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinaEnProgreso;
import com.syrotix.model.MaquinaMaestro;
import com.syrotix.model.Producto;
import com.syrotix.model.Ruta;
import com.syrotix.model.SeleccionMaquina;
import com.syrotix.model.TipoMaquina;
import com.syrotix.vendingtrack.GetMachinesResponse;
import com.syrotix.vendingtrack.IWsdl2CodeEvents;
import com.syrotix.vendingtrack.Machine;
import com.syrotix.vendingtrack.VectorByte;
import com.syrotix.vendingtrack.VendingTrack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class MainActivity extends ActionBarActivity {
	
	private ProgressDialog progress;
	private ProgressDialog progressBar;
	private int progressBarStatus = 0;
	private static Handler progressBarHandler;
	public int destinoLecturaFicheros;
	ArrayList<Maquina> maquinas = new ArrayList<Maquina>();
	ArrayList<Producto> productos = new ArrayList<Producto>();
	ArrayList<MaquinaMaestro> maquinasMaestro = new ArrayList<MaquinaMaestro>();
	public static String response_machineTypes;
	ArrayList<Ruta> rutas;
	static VendingTrack vending = new VendingTrack();
	
	Hashtable<String, Hashtable<String,String>> maquinasNuevoTipo;
	private void mostrarAvisosCambioTipo() {
		if (maquinasNuevoTipo.size()>0) {			
			Iterator<String> IT = maquinasNuevoTipo.keySet().iterator();
			
			while (IT.hasNext()) {
				String idMaquina = IT.next();
				Hashtable<String,String> HT = maquinasNuevoTipo.get(idMaquina);
				
				Iterator<String> IT2 = HT.keySet().iterator();
				// Each inner map is built with exactly one entry, so the first key is the old type
				// and its value is the new one.
				String tipoOld = IT2.next();
				
				String tipoNew = HT.get(tipoOld);
				
				if (!tipoOld.equals("")) {
					mostrarMensajeError("El tipo de la máquina: " + idMaquina + " (" + tipoOld + ") ha sido actualizado durante el proceso al tipo: " + tipoNew);
				} else {
					mostrarMensajeError("La máquina: " + idMaquina + " (" + tipoNew + ") ha sido incluída en la ruta actual");
				}					
				
				// Removing through the iterator empties maquinasNuevoTipo as each notice is shown,
				// so the same change is never reported twice.
				IT.remove();				
			}
		}
    }
	
	/* Comprueba si el fichero ya se ha leído: 0 si es nuevo, 1 si ya se leyó y no se ha enviado, -1 si ya se envió al servidor */
	public Integer comporbarSiFicheroYaLeido(String fileName) {
		ArrayList<LecturaMaquina> lecturasMaquina;
    	
    	lecturasMaquina = lecturasMaquinaDataSource.comporbarSiFicheroYaLeido(fileName);
    	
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
    	  DateFormat formatter; 
    	  Date date = null; 
    	  // kk is the 1-24 hour field. For example "20240131 143005" parses as 31 January at
    	  // 14:30:05.
    	  formatter = new SimpleDateFormat("yyyyMMdd kkmmss");    	 
    	  MaquinaMaestro MM;
    	  
	      try {
		      // Any parse or number-format failure ends up in the catch below, so a bad DAT file
		      // is only logged and nothing is stored for it.
		      date = (Date)formatter.parse(df.FechaMaquina + " " + df.HoraMaquina);
	      
		      // This registers the machine as in progress the first time one of its readings is
		      // seen; later files for the same machine do not add it again.
		      if (maquinasEnProgresoDataSource.estaMaquinaEnProgreso(Long.valueOf(df.IdMaquina))==false) {
		    	  maquinasEnProgresoDataSource.createMaquinaEnProgreso(Integer.valueOf(df.IdMaquina), date.toString());
		      }
		      
		      MM = maestroMaquinasDataSource.getMaquina(Long.valueOf(df.IdMaquina));
		      TipoMaquina TP;
		      // If the type code is unknown, the machine version from the file is used as the type
		      // name.
		      TP = tiposMaquinaDataSource.getMachineType(Long.valueOf(df.TipoMaquina));
		      if (TP!=null) {
		    	  response_machineTypes=TP.getNombre();
		      } else {
		    	  response_machineTypes=df.VersionMaquina;
		      }
		      
		      if (MM.getType()==null) {
		    	  MM.setType("");
		      }
		      
		      // A type that differs from the stored master type (null counts as "") is written
		      // first, and the change is queued for notice only when the reading was new; a
		      // repeated file updates the type but raises no notice.
		      if (!response_machineTypes.equals(MM.getType())) {	    	  
		    	  actualizarTipoMaquina(Integer.valueOf(df.IdMaquina),response_machineTypes);
		    	  if (procesarLecturas(df,context,nombreFichero,date)) {
		    		  Hashtable<String,String> HT = new Hashtable<String,String>();
		    		  // The map holds a single entry from old type to new type; an empty old type
		    		  // means the machine had no type before and is shown as newly added to the
		    		  // route.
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
	
	public boolean procesarLecturas(FicherosDAT.DatosFichero df, Context context,String nombreFichero,Date date) {
		Long idReponedor;	      
	      boolean procesado; 
	      ArrayList<LecturaMaquina> lecturasMaquina;
	      
	      SharedPreferences settings;
		  settings = this.getPreferences(Context.MODE_PRIVATE);
	     
	      idReponedor = settings.getLong("idReponedor",0);
	      int currentRute = settings.getInt("lastRute",-1);
	      
	      // A reading is identified by machine, reading time in epoch milliseconds, and route
	      // operator; if the operator was never saved, 0 is used.
	      lecturasMaquina = lecturasMaquinaDataSource.buscarLecturaMaquina(Integer.valueOf(df.IdMaquina), String.valueOf(date.getTime()), Integer.valueOf(String.valueOf(idReponedor)));	      	   		   
    	  
    	  // ############################ NUEVA LECTURA ####################################  				    		  
	      String codBolsa = "";
				  
    	  if (lecturasMaquina.size()==0) {    		    		  
    		  procesado = true;	    				    		 
    		  
    		  lecturasMaquinaDataSource.createLecturaMaquina(Integer.valueOf(df.IdMaquina),nombreFichero, String.valueOf(date.getTime()), 0, Integer.valueOf(String.valueOf(idReponedor)), codBolsa);
    		  // Selections are touched only once the new reading can be read back from the
    		  // database.
    		  if (lecturasMaquinaDataSource.comprobarFechaLecturaEnBD(Integer.valueOf(df.IdMaquina), String.valueOf(date.getTime()), Integer.valueOf(String.valueOf(idReponedor)))) {
    			  ArrayList<SeleccionMaquina> seleccionesMaquina = seleccionesMaquinaDataSource.getSeleccionesMaquina(Long.valueOf(df.IdMaquina),context.getApplicationContext());
	    			  
	    		  for (SeleccionMaquina SM : seleccionesMaquina) {
	    			  FicherosDAT.DatosFichero.DatosCanales DC = buscarSeleccionEnFicheroDat(SM.getIdSeleccion(),df.getListaCanales());
	    			  
	    			  if (DC!=null) {  
	    				  // State 1 marks a selection found in the DAT. Here the prices are stored
	    				  // as given in the file, while new selections below divide them by 100.
	    				  seleccionesMaquinaDataSource.cambiarDatosSeleccionMaquina(Long.valueOf(df.IdMaquina), SM.getIdProducto(), SM.getIdSeleccion(),1, Long.valueOf(DC.IdentificadorProducto), Float.valueOf(DC.Precio),(DC.PrecioTarjeta.equals("") ? (float) 0.0 : Float.valueOf(DC.PrecioTarjeta)));
	    			  } else { // no existe en el DAT		    					  
	    				  // State 3 marks a selection that is in the database but missing from the
	    				  // DAT file.
	    				  seleccionesMaquinaDataSource.cambiarEstadoSeleccionMaquina(Long.valueOf(df.IdMaquina), SM.getIdProducto(), SM.getIdSeleccion(), 3);	    				    					
	    			  }
	    		  }
	    			  
	    		  // Damos de alta las selecciones del DAT que no existen en la BD
	    		  for (FicherosDAT.DatosFichero.DatosCanales DFC : df.getListaCanales()) {
	    			  SeleccionMaquina nuevaSelección = buscarNuevaSeleccionEnBBDD(DFC.getNumero(),seleccionesMaquina);
	    			  if (nuevaSelección==null) {
	    				  // State 2 marks a selection taken from the DAT that was not already
	    				  // stored. Prices are divided by 100; for example 150 becomes 1.5. An
	    				  // empty card price becomes 0.
	    				  seleccionesMaquinaDataSource.createSeleccionesMaquina(Long.valueOf(DFC.IdentificadorProducto), Long.valueOf((df.IdMaquina)), DFC.getNumero(), Float.valueOf(DFC.Precio)/(float) 100.0, 0, 0 ,2, (DFC.PrecioTarjeta.equals("") ? (float) 0.0 : Float.valueOf(DFC.PrecioTarjeta)/(float) 100.0)); 
	    			  }
	    		  }
    		  }					    			
    	  } else {
    		  procesado = false;
    		  // ############################ LECTURA EXISTENTE ####################################
    		  if (!lecturasMaquina.get(0).getNombreFichero().equals(nombreFichero) || //es una lectura nueva
	  					(lecturasMaquina.get(0).getNombreFichero().equals(nombreFichero) && lecturasMaquina.get(0).getEnviadaServidor()==1)) { // No lo hemos leído antes o ya lo hemos enviado al servidor aunque ambos sean iguales
	  						File myDir = context.getApplicationContext().getFilesDir(); 
	  						File file = new File (myDir + "/" + nombreFichero);
						       	 if (file.delete()==false) {	  
			     	    	  			Log.d("Error", "Error al borrar el fichero: " + nombreFichero);
			     	     }
	  		}	    		  
    	  }
		  // True only when a new reading row was created for this file.
		  return procesado;
	}
	
	/**
	 * Linear match on selection id; returns null when no stored selection has it.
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
	 * Linear match on DAT channel number; returns null when the selection is not in the file.
	 */
	public static FicherosDAT.DatosFichero.DatosCanales buscarSeleccionEnFicheroDat(String idSeleccion,ArrayList<FicherosDAT.DatosFichero.DatosCanales> ListaCanales) {
		for (FicherosDAT.DatosFichero.DatosCanales DC : ListaCanales) {
    		if (DC.getNumero().equals(idSeleccion)) return DC;
    	}
		
		return null;
	}
		
	/**
	 * Both route tables are emptied together so no route links are left without a route. Machines
	 * that do not resolve to a master entry (id 0) are skipped.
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
				
				// A master lookup that finds nothing is expected to give id 0 instead of null.
				if (MM.getId()!=0) maquinasRutaDataSource.createMaquinasRuta(maq.getId(), ruta.getCodigo().intValue());
			}
		}
	}		
	
	public void actualizaMaestroMaquinas(final boolean desatendida) {
		// Descarga el maestro de máquinas del servidor y lo guarda en la BD
		vending.eventHandler = new IWsdl2CodeEvents()          
		{
      @Override
      public void Wsdl2CodeStartedRequest()
      {
        progress.setMessage(getResources().getString(R.string.actualizandoMaestroMaquinas));
		    progress.setProgressStyle(0);
		    progress.setCancelable(false);
		    progress.show();            
      }

      @Override
      public void Wsdl2CodeFinished(String methodName, Object Data)
      {
        if (progress != null) progress.dismiss();
		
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
				 
				    		// Runs off the UI thread, so dialog updates go through
				    		// progressBarHandler and runOnUiThread; the counter is read later on
				    		// the UI thread, so it may run ahead of the value that gets shown.
				    		public void run() {
				    			progressBarStatus = 0;
				    			for (int j=0;j<GMR.machines.size();j++) {
				    				progressBarStatus++;
				    			
					    			// The list is rebuilt for each machine, so every save writes
					    			// exactly one record; the table is emptied only on the first
					    			// pass (progressBarStatus == 1), and later passes append to
					    			// it.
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
					    				// With an empty response this loop never runs, so the old
					    				// master stays in place; that case is caught earlier by
					    				// the size check.
					    				if (progressBarStatus==1) { // vaciar primera vez
					    					saveMaestroMaquinaaToDB(true);
					    				} else {
					    					saveMaestroMaquinaaToDB(false);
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
          // Both branches make the same request; desatendida only changes what runs after the
          // master is saved.
          vending.GetMachinesAsync(Sha1.encryptPassword(Globals.CompanyId + Globals.Clavedefirma),Globals.CompanyId,true);		    	
        }else{
          vending.GetMachinesAsync(Sha1.encryptPassword(Globals.CompanyId + Globals.Clavedefirma),Globals.CompanyId,true);       
        }
		} catch (Exception e1) {
	    // The request did not start, so the dialog shown in Wsdl2CodeStartedRequest may still be
	    // up and is hidden here.
	    if (progress!=null) progress.hide();    
		  mostrarMensajeError("Error al conectar con el servidor. Compruebe la conexión a internet.");
		}			
	}

	public void enviarFinalizadasAlServidor(int destino) {
	// Enviar al servidor	
		progressBar.setMessage("Enviando ficheros al servidor");
	  progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	  
    progressBar.setProgress(0);    
    progressBar.setCancelable(false);
    // Max starts at 0; the real count is unknown until the EnviarFicheros task runs.
    progressBar.setMax(0);
    progressBar.show();
		
		destinoLecturaFicheros = destino;
		EnviarFicheros MyTask = new EnviarFicheros();
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// waiting in the serial queue.
		MyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	    	    				    	 
	}
		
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
	
	private VectorByte obtenerContenidoFicheroDAT(String fileName) {				        	   
	    BufferedInputStream buf;			    	    	   	    	   			    	    	   
	    File myDir = getApplicationContext().getFilesDir(); 
	    File file = new File (myDir + "/" + fileName);			        	    	   
	    VectorByte vb;
	    
	    // The buffer is sized from the file length, and one read fills it. A file that does not
	    // exist has length 0, which gives the "empty" path.
	    byte[] ContenidoFicheroDAT = new byte[(int)file.length()];

	    try {
    	    buf = new BufferedInputStream(new FileInputStream(file));
    		int read = buf.read(ContenidoFicheroDAT, 0, ContenidoFicheroDAT.length);
			
			// Returns null when the file is empty or unreadable; otherwise it returns the bytes
			// one by one in file order.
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
	
	public boolean hayMaquinasPendientes() {
		SharedPreferences settings;
		settings = this.getPreferences(Context.MODE_PRIVATE);
	
		Integer  currentRute = settings.getInt("lastRute",-1);
		
		// An unset route reads as -1, and the lookup is done against that value.
		ArrayList<MaquinaEnProgreso> maquinasPendientes = maquinasEnProgresoDataSource.getMaquinasEnProgreso(0,currentRute);
		return (maquinasPendientes!=null && maquinasPendientes.size()!=0);
	}	
	
	/**
	 * Selections are emptied along with machines so no selections are left for machines that were
	 * removed. Machines with no selections are stored without any.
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
	
	private void saveProductoaToDB(boolean vaciar) {
		if (vaciar) {
			productosDataSource.emptyDB();			
		}
		
		for(Producto pro:productos) {
			productosDataSource.createProducto(pro.getCodigo(),pro.getNombre(),pro.getPrecio());
		}		
	}
	
	private void saveMaestroMaquinaaToDB(boolean vaciar) {
		if (vaciar) maestroMaquinasDataSource.emptyDB();			
		
		for(MaquinaMaestro pro:maquinasMaestro) {
			maestroMaquinasDataSource.createMaquina(pro.getId(),pro.getSerialNumber(),pro.getLocation(),pro.getAddress(),pro.getPostalCode(),pro.getType());
		}	
		
		// Every call, including each single-machine save, refreshes the stored update time.
		configuracionDataSource.actualizarFecha(String.valueOf(System.currentTimeMillis())); 
	}	
   
	static RutasDataSource rutasDataSource;
	static MaquinasRutaDataSource maquinasRutaDataSource;
	static MaestroMaquinasDataSource maestroMaquinasDataSource;
	static LecturasMaquinaDataSource lecturasMaquinaDataSource;
	static TiposMaquinaDataSource tiposMaquinaDataSource;
	static MaquinasDataSource maquinasDataSource;
	static MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
	static SeleccionesMaquinaDataSource seleccionesMaquinaDataSource;
	static ProductosDataSource productosDataSource;
	static ConfiguracionDataSource configuracionDataSource;
}
