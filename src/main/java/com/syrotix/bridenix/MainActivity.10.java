package com.syrotix.bridenix;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import com.syrotix.DAO.ConfiguracionDataSource;
import com.syrotix.DAO.DeviceInfoDataSource;
import com.syrotix.DAO.LecturasMaquinaDataSource;
import com.syrotix.DAO.MaquinasDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.DAO.MaquinasRutaDataSource;
import com.syrotix.bluetooth.FicherosDAT;
import com.syrotix.model.Configuracion;
import com.syrotix.model.DeviceInfo;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinaEnProgreso;
import com.syrotix.model.MaquinasRuta;
import com.syrotix.slidingmenu.model.NavDrawerItem;
import com.syrotix.vendingtrack.VectorByte;
import com.syrotix.vendingtrack.VendingTrack;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Main activity. Among other things it sends the pending reading files to the server,
 * scans the stored DAT files into the app and handles the menu and dialog callbacks.
 */
public class MainActivity extends ActionBarActivity {

    //region Variables
    public static String response_uploadAuditFile;

    public static SharedPreferences settings;

    public static Hashtable<FicherosDAT.DatosFichero, String> maquinasSinID;

    static ConfiguracionDataSource configuracionDataSource;
    static DeviceInfoDataSource deviceInfoDataSource;
    static LecturasMaquinaDataSource lecturasMaquinaDataSource;
    static MaquinasDataSource maquinasDataSource;
    static MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
    static MaquinasRutaDataSource maquinasRutaDataSource;

    private ProgressDialog progressBar;
    private static Handler progressBarHandler;
    private int progressBarStatus = 0;

    public int destinoLecturaFicheros;
    Fragment fragment;
    ArrayList<NavDrawerItem> navDrawerItems;
    PowerManager pm;
    private ProgressDialog progress;
    public int totalFicherosPendientes;
    PowerManager.WakeLock wl;
    public boolean INICIO_APP = true;
    public Integer segmentedActivated = 1;
    //endregion

    static VendingTrack vending = new VendingTrack();

    private class EnviarFicheros extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            String resultado = "false";
            try {
                // The preferences read here are the activity's own private file, not the static
                // settings field; idReponedor falls back to 0 when unset.
                SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                Long idReponedor = settings.getLong("idReponedor", 0);
                // A local VendingTrack is used for the upload, shadowing the static instance on
                // the activity.
                VendingTrack vending = new VendingTrack();

                ArrayList<DeviceInfo> deviceInfoDB = deviceInfoDataSource.getConfiguracion();
                DeviceInfo deviceInfo;
                // The first stored DeviceInfo row wins; when the table is empty, a record is built
                // from the Globals values and the current OS release, and it is not saved.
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

                // The refiller id goes Long to String to Integer, so an id above Integer.MAX_VALUE
                // throws NumberFormatException, the outer catch turns it into "false", and nothing
                // is sent.
                ArrayList<LecturaMaquina> listaLecturas = lecturasMaquinaDataSource.obtenerTodasLecturasNoEnviadas(Integer.valueOf(String.valueOf(idReponedor)));
                if (listaLecturas.size() > 0) {
                    // Set before any upload so that onPostExecute can tell whether there was
                    // anything to send; it stays at its old value when the list is empty.
                    totalFicherosPendientes = listaLecturas.size();
                    // The progress dialog belongs to the UI thread, so its maximum and progress
                    // are posted through the handler rather than set from this background thread.
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setMax(totalFicherosPendientes);
                        }
                    });

                    // Counts only unsent readings. With three pending readings the bar moves 1, 2,
                    // 3 out of a maximum of 3.
                    progressBarStatus = 0;
                    for (LecturaMaquina LM : listaLecturas) {
                        if (LM.getEnviadaServidor() == 0) {
                            progressBarStatus++;
                            // A null result means the DAT file is gone. The reading is then marked
                            // as sent without uploading, as the else branch shows.
                            VectorByte bytesAEnviar = obtenerContenidoFicheroDAT(LM.getNombreFichero());
                            if (bytesAEnviar != null) {
                                String collection = "False";
                                // A non-blank bag code marks the reading as a collection.
                                // getCodigoBolsa must not return null here, or the exception ends
                                // the whole batch as "false".
                                if (!LM.getCodigoBolsa().trim().equals(""))
                                    collection = "True";

                                // Field values are joined in without XML escaping, so a name or
                                // bag code containing "<" or "&" yields XML the server may reject.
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

                                // The signature is a SHA-1 over company id, the exact request XML
                                // and the signing key. Any change to XML_UPLOAD after this line
                                // breaks the match.
                                String clave = Sha1.encryptPassword(Globals.CompanyId + XML_UPLOAD + Globals.Clavedefirma);
                                response_uploadAuditFile = vending.UploadAuditFile(clave, Globals.CompanyId, true, bytesAEnviar, XML_UPLOAD);


                                // An empty reply stops the batch at once. Readings already sent
                                // stay marked, and the rest are retried on the next run.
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
                                    // The reply is taken to hold a result element whose first
                                    // child is the status code and whose second is the
                                    // description. Any other shape throws and lands in the catch
                                    // below.
                                    NodeList elementList = doc.getElementsByTagName("result").item(0).getChildNodes();
                                    Node currentNode = elementList.item(0);
                                    Node descriptionNode = elementList.item(1);

                                    // Only status "0" counts as success. Any other code keeps the
                                    // file and the unsent mark, and the loop goes on to the next
                                    // reading.
                                    if (currentNode.getTextContent().equals("0"))
                                        response_uploadAuditFile = descriptionNode.getTextContent();
                                    else {
                                        response_uploadAuditFile = null;
                                        Log.d("EnviarFicheros", "Error al enviar el fichero: " + LM.getNombreFichero());
                                    }

                                    if (response_uploadAuditFile != null) {
                                        Log.d("EnviarFicheros", "Fichero: " + LM.getNombreFichero() + " enviado con éxito");
                                        // The file is deleted before the reading is marked as
                                        // sent. If the mark fails, the next run finds no file and
                                        // marks it anyway in the else branch.
                                        borrarFicheroDAT(LM.getNombreFichero());
                                        lecturasMaquinaDataSource.marcarLecturaComoEnviada(LM);
                                    }
                                    progressBarHandler.post(new Runnable() {
                                        public void run() {
                                            progressBar.setProgress(progressBarStatus);
                                        }
                                    });
                                } catch (Exception ex) {
                                    // A parse or storage error aborts the remaining uploads, just
                                    // as an empty reply does.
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
                // Reached when the loop completes, even if some readings got a non-zero status, so
                // "true" does not mean every file was accepted.
                resultado = "true";
            } catch (Exception ex) {
                resultado = "false";
            }
            return resultado;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressBar.hide();
                // Releases the wake lock taken in onPreExecute. Any path that skips this line
                // leaves the screen held on.
                wl.release();

                // destinoLecturaFicheros picks the follow-up: 0 refreshes the current screen, 1
                // works with a route reset, and 2 blocks a new route.
                if (result.equals("false")) {
                    if (destinoLecturaFicheros == 0)
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mostrarMensajeError("Envío de ficheros no completado. Vuelva a intentarlo");

                                // Detach and attach on the top back-stack fragment forces it to
                                // redraw. This throws if the back stack is empty, and the catch
                                // then only hides the bar.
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
                                            // Machines tagged "Fuera de ruta" are removed fully:
                                            // their route links and in-progress entries go first,
                                            // then the machine itself.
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
                                // totalFicherosPendientes keeps its value from an earlier run if
                                // this run found nothing.
                                if (totalFicherosPendientes > 0) {
                                    eliminarMaquinasConFicherosEnviados();
                                    mostrarMensajeError("Envío de ficheros finalizado");
                                    INICIO_APP = false;
                                    mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());

                                    //Actualizar máquinas de forma silenciosa
                                    Configuracion configuracion = (Configuracion) configuracionDataSource.getConfiguracion().get(0);
                                    long time = System.currentTimeMillis() - Long.valueOf(configuracion.getLast_update());
                                    // 2592000000 ms is 30 days (30 × 86,400,000). The float
                                    // literal compares well enough at this size, and the master
                                    // refresh runs quietly once that much time has passed.
                                    if (time >= 2592000000f ) {
                                        actualizaMaestroMaquinas(true);
                                    }

                                }
                            }
                        });

                    if (destinoLecturaFicheros == 1) {
                        eliminarMaquinasConFicherosEnviados();
                        actualizarDatosRutas(true);
                    }

                    if (destinoLecturaFicheros == 2)
                        actualizarDatosRutas(false);
                }
            } catch (Exception ex) {
                // Any failure above only hides the bar, so a throw before wl.release leaves the
                // wake lock held.
                progressBar.hide();
            }
        }

        @Override
        protected void onPreExecute() {
            pm = (PowerManager) getSystemService(POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK keeps the screen on so the upload is not cut off by sleep. The
            // new lock replaces the field, and it is released in onPostExecute.
            wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            wl.acquire();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                File f = getFilesDir();
                // listFiles returns null on an I/O error. The loop then throws, the catch logs it,
                // and no files are scanned.
                File[] files = f.listFiles();

                for (File file : files) {
                    if ((!file.isDirectory()) && (file.getName().toLowerCase().endsWith(".dat"))) {
                        FicherosDAT.DatosFichero DF = FicherosDAT.LeerFicheroBinario(getApplicationContext(), file.getName());
                        if (DF != null) {
                            // An id that is missing, empty or digits-only with value 0 counts as
                            // invalid. Integer.valueOf throws for digit strings longer than int
                            // range, which stops the whole scan.
                            if (!(DF.IdMaquina == null || DF.IdMaquina.equals("") || (TextUtils.isDigitsOnly(DF.IdMaquina) && Integer.valueOf(DF.IdMaquina) == 0))) {
                                if (TextUtils.isDigitsOnly(DF.IdMaquina)) {
                                    // The result of this check is used three ways: 0 means the
                                    // file is new and is processed, -1 means the file is deleted,
                                    // and any other value leaves it alone.
                                    int ficheroLeido = comporbarSiFicheroYaLeido(file.getName());
                                    if (ficheroLeido == 0) {
                                        // An unknown machine is created and added to the current
                                        // route before its reading is applied, so the update finds
                                        // it.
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
                                    int ficheroLeido = comporbarSiFicheroYaLeido(file.getName());
                                    if (ficheroLeido == 0) {
                                        // Hashtable.contains looks at values, the file names, not
                                        // at keys, so this test never matches a DatosFichero.
                                        // Repeated scans rely on put replacing equal keys.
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
                                int ficheroLeido = comporbarSiFicheroYaLeido(file.getName());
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
                            // A file that cannot be parsed is deleted.
                            File myDir = getApplicationContext().getFilesDir();
                            File fileBorrar = new File(myDir + "/" + file.getName());
                            if (!fileBorrar.delete()) {
                                Log.d("Error", "Error al borrar el fichero: " + file.getName());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("LongOperation", "Interrupted", ex);
            }
            // Always "Executed". A failed scan is only visible in the log.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progress.hide();
                // The type-change warnings are shown before the current-route fragment is rebuilt.
                // The back-stack name "tag" is what the detach and attach refresh above looks up.
                mostrarAvisosCambioTipo();
                segmentedActivated = 1;
                Fragment fragment = new CurrentRuteFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("tag").commit();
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

    private class SlideMenuClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The position indexes navDrawerItems directly, so the adapter must show the same list
            // in the same order.
            NavDrawerItem navDrawerItem = navDrawerItems.get(position);
            mostrarPantalla(navDrawerItem.getTarget());
        }
    }
}
