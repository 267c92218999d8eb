package com.syrotix.bridenix;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;
import com.syrotix.DAO.LocationInfoDataSource;
import com.syrotix.DAO.MachineInfoDataSource;
import com.syrotix.bluetooth.FicherosDAT;
import com.syrotix.model.ExternalData;
import com.syrotix.model.Head;
import com.syrotix.model.LocationInfo;
import com.syrotix.model.MachineInfo;
import com.syrotix.model.Producto;
import com.syrotix.vendingtrack.IWsdl2CodeEvents;
import com.syrotix.vendingtrack.ServicePublicContractsMsjResult;
import com.syrotix.vendingtrack.VectorServicePublicContractsMsjResult;
import com.syrotix.vendingtrack.VendingTrack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainActivity extends ActionBarActivity {
    static VendingTrack vending = new VendingTrack();							//Objeto de la conexión de datos con el servidor
    private ProgressDialog progress;
    public static DrawerLayout mDrawerLayout;
    public static SharedPreferences settings;

    public static Context contextoApp;
    private ProgressDialog progressBar;
    private int progressBarStatus = 0;
    public boolean INICIO_APP = true;
    public static Hashtable<FicherosDAT.DatosFichero, String> maquinasSinID;
    ArrayList<Producto> productos = new ArrayList<Producto>();
    Integer rutaActual = 0;
    public static Location mLastLocation = null;
    Hashtable<String, Hashtable<String, String>> maquinasNuevoTipo;
    static MachineInfoDataSource machineInfoDataSource;
    static LocationInfoDataSource locationInfoDataSource;
    //      Handler para gestionar la barra d eprogreso con hilos
    private static Handler progressBarHandler;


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

    public static void obtenerDatosUbicacionMaquinas(final String machinesID, final String target) {
        final String XML_PRODUCTOS = "<data><machines>" + machinesID + "</machines></data>";
        vending.eventHandler = new IWsdl2CodeEvents() {

            @Override
            public void Wsdl2CodeStartedRequest() {
            }

            @Override
            public void Wsdl2CodeFinished(String methodName, Object Data) {
                if (!Data.toString().equals("")) {
                    try {
                        String Data2 = Data.toString().replace("&", "&amp;");
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(Data2.getBytes("UTF-8"));
                        final Document doc = builder.parse(is);
                        NodeList listaCursos = doc.getElementsByTagName("content");
                        final NodeList content = listaCursos.item(0).getChildNodes();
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
                                            machineInfo.setExternalMachineId(Long.valueOf(node.getAttributes().getNamedItem("code").getNodeValue()));
                                            machineInfo.setExternalMachineLocationId(Long.valueOf(node.getAttributes().getNamedItem("locationCode").getNodeValue()));
                                            machineInfo.setSerialNumber(node.getChildNodes().item(0).getTextContent());
                                            machineInfo.setExternalMachineTypeId(Long.valueOf(node.getChildNodes().item(1).getAttributes().getNamedItem("code").getNodeValue()));
                                            machineInfo.setExternalMachineTypeName(node.getChildNodes().item(1).getAttributes().getNamedItem("name").getNodeValue());
                                            machineInfo.setExternalMachineSubTypeId(Long.valueOf(node.getChildNodes().item(2).getAttributes().getNamedItem("code").getNodeValue()));
                                            machineInfo.setExternalMachineSubTypeName(node.getChildNodes().item(2).getAttributes().getNamedItem("name").getNodeValue());
                                            machineInfo.setChannelAmmount(Integer.valueOf(node.getChildNodes().item(3).getTextContent()));
                                            machineInfo.setInstallationDate(node.getChildNodes().item(4).getTextContent());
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

                                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                        final String EXTERNAL_DATA = gson.toJson(externalData);
                                        vending.eventHandler = new IWsdl2CodeEvents() {

                                            @Override
                                            public void Wsdl2CodeStartedRequest() {
                                            }

                                            @Override
                                            public void Wsdl2CodeFinished(String methodName, Object Data) {
                                                VectorServicePublicContractsMsjResult vectorPublicContracsMsjResult = (VectorServicePublicContractsMsjResult) Data;
                                                Log.d("WCF_JSuite", "Tamaño de la respuesta: " + vectorPublicContracsMsjResult.size());
                                                if (vectorPublicContracsMsjResult != null && vectorPublicContracsMsjResult.size() > 0) {
                                                    //Solo tomamos el primer objeto, que es el utilizado por el webService para informar sobre su estado
                                                    ServicePublicContractsMsjResult servicePublicContractsMsjResult = vectorPublicContracsMsjResult.get(0);
                                                    if (servicePublicContractsMsjResult.typeId == 1L) {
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

                                        progressBarHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                crearNuevaMaquinaVisita(Long.valueOf(machinesID));
                                                anadirMaquinaARutaActual(Integer.valueOf(machinesID));
                                                guardarPosicionGPS(mLastLocation, Globals.E_TIPO_POSICION.VISITA_MAQUINA.getCode(),
                                                        Long.valueOf(machinesID), machineInfoDataSource.get(Long.valueOf(machinesID)).getExternalMachineLocationId());
                                                Toast.makeText(contextoApp, "Máquina fuera de ruta marcada como visitada", 0).show();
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
            vending.GetXMLMachinesLocationInfoAsync(Sha1.encryptPassword(Globals.CompanyId + XML_PRODUCTOS + Globals.Clavedefirma), Globals.CompanyId, true, XML_PRODUCTOS);
        } catch (Exception e1) {


        }

    }

    public void actualizaMaestroProductos(final int destino) {
        vending.eventHandler = new IWsdl2CodeEvents() {

            @Override
            public void Wsdl2CodeStartedRequest() {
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
                    final ProgressDialog progressBar = new ProgressDialog(MainActivity.this);
                    try {
                        String Data2 = Data.toString().replace("&", "&amp;");
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(Data2.getBytes("UTF-8"));
                        final Document doc = builder.parse(is);
                        NodeList listaCursos = doc.getElementsByTagName("content");
                        final NodeList content = listaCursos.item(0).getChildNodes();
                        progressBar.setCancelable(false);
                        progressBar.setMessage("Guardando productos");
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        progressBar.setMax(content.getLength());
                        progressBar.show();
                        progressBarStatus = 0;
                        new Thread(new Runnable() {
                            public void run() {
                                if (content.getLength() > 0) {
                                    if (methodName.equals("GetXMLProducts")) {
                                        progressBarStatus = 0;
                                        for (int j = 0; j < content.getLength(); j++) {
                                            progressBarStatus++;
                                            productos = new ArrayList<Producto>();
                                            final Node product = content.item(j);
                                            Producto nProducto = new Producto();
                                            nProducto.setCodigo(Integer.valueOf(product.getAttributes().item(0).getTextContent()));
                                            nProducto.setPrecio(Float.valueOf(product.getAttributes().item(1).getTextContent().replace(",", ".")));
                                            nProducto.setNombre(product.getTextContent());
                                            productos.add(nProducto);
                                            if (productos.size() > 0) {
                                                if (progressBarStatus == 1)
                                                    saveProductoaToDB(true);
                                                else
                                                    saveProductoaToDB(false);
                                            }
                                            progressBarHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressBar.setProgress(progressBarStatus);
                                                }
                                            });
                                        }

                                        actualizarTiposMaquina();
                                        progressBar.dismiss();
                                        Thread.currentThread().interrupt();
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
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
                                    mostrarMensajeError("No se han obtenido productos del servidor");
                                }
                            }
                        }).start();

                    } catch (Exception e) {
                        progressBar.dismiss();
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                } else {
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
            if (productos.size() > 0 && destino != 3) {
                if (rutaActual == 0) {
                    INICIO_APP = false;
                    mostrarPantalla(Globals.E_MENU_PRINCIPAL.LISTA_RUTAS.getCode());
                } else if (destino == 2)
                    mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());
            } else
                vending.GetXMLProductsAsync(Sha1.encryptPassword(Globals.CompanyId + Globals.Clavedefirma), Globals.CompanyId, true);

        } catch (Exception e1) {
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

}
