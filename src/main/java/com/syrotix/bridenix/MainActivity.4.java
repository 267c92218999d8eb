package com.syrotix.bridenix;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ListView;
import com.syrotix.DAO.InfoVisitaRutaDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.DAO.MaquinasRutaDataSource;
import com.syrotix.model.InfoVisita;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinaEnProgreso;
import com.syrotix.model.MaquinasRuta;
import com.syrotix.model.Ruta;
import com.syrotix.model.SeleccionMaquina;
import com.syrotix.vendingtrack.IWsdl2CodeEvents;
import com.syrotix.vendingtrack.VendingTrack;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainActivity extends ActionBarActivity {
	
	public static SharedPreferences settings;
	public static DrawerLayout mDrawerLayout;
	public static ListView mDrawerList;
	ArrayList<Ruta> rutas;
	static MaquinasRutaDataSource maquinasRutaDataSource;
	static MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
	static InfoVisitaRutaDataSource infoVisitaRutaDataSource;
	public Integer segmentedActivated = 1;
	public String machinesID = "";
	Fragment fragment;
	ArrayList<Maquina> maquinas = new ArrayList<Maquina>();

    static VendingTrack vending = new VendingTrack();

	private int progressBarStatus = 0;
	private ProgressDialog progress;
	private ProgressDialog progressBar;
	
	private static Handler progressBarHandler;

	public void actualizarDatosRutas(final Boolean desatendida) {
		try {
			SharedPreferences settings = getPreferences(0);
			final Long userId = settings.getLong("idReponedor", 0);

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
										machinesID="";

										if (content.getLength()>0){

											if (methodName.equals("GetXMLUserRoutes")) {
									            for (int i=0;i<routes.getLength();i++) {
									        		// Update the progress bar
									                    progressBarStatus=progressBarStatus+1;
									                    
												Ruta nRuta=new Ruta();
												Node route = routes.item(i);
												rutas=new ArrayList<Ruta>();
												nRuta.setCodigo(Integer.valueOf(route.getAttributes().item(0).getTextContent()));
												nRuta.setNombre(route.getAttributes().item(1).getTextContent());
												ArrayList<Maquina> Maquinas=new ArrayList<Maquina>();
												NodeList machines = route.getChildNodes();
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
														if (!desatendida){

															Fragment FRRutas = new RutesFragment();
															FragmentManager fragmentManager2 = getFragmentManager();
															fragmentManager2.beginTransaction()
																	.replace(R.id.frame_container,
																			FRRutas).addToBackStack("tag").commit();

														}else{

															leerRutasDeDB();
															Integer posList = getPreferences(0).getInt("posList",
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
									
									runOnUiThread(new Runnable() {

								        @Override
								        public void run() {

											if (!desatendida){
												SharedPreferences settings = getPreferences(0);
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

							mostrarMensajeError("Error al conectar con el servidor. Compruebe la conexión a internet. No es posible completar la operación.");

						}
						}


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

				vending.GetXMLUserRoutesAsync(Sha1.encryptPassword(Globals.CompanyId+XML_RUTAS+Globals.Clavedefirma),Globals.CompanyId,true,XML_RUTAS);
					
		} catch (Exception e) {
			
			if (progress!=null)
				progress.hide();

			mostrarMensajeError("Error al conectar con el servidor. Compruebe la conexión a internet.");
		}

	}

	public void ActualizarDatosMaquinas(final int idRuta){
		final SharedPreferences settings = getPreferences(0);
		Long userId = settings.getLong("idReponedor", 0);
		machinesID="";
		ArrayList<MaquinasRuta> maquinasRutas = maquinasRutaDataSource.getAllMaquinasRuta(idRuta);
		
		for (MaquinasRuta MR: maquinasRutas){
			if (machinesID.equals(""))
				machinesID=MR.getIdMaquina().toString();
			else
				machinesID=machinesID+","+MR.getIdMaquina().toString();
		}
		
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
						                    

						                    maquinas=new ArrayList<Maquina>();
											Maquina maq=new Maquina();
						                    Node dMaquina=content.item(i);
						                    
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
					        		    obtenerDatosUbicacionMaquinas(machinesID,"JSuite");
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

	public void guardarInfoVisita(String codBolsa,String codMaquina,Float totalVentas){
		SharedPreferences settings = getPreferences(0);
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
	
}
