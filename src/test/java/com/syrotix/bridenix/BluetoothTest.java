/*
 * Checks that audit files from the unit reach the app through the Bluetooth read and end up as
 * stored readings, device data and list rows. Each test gets main from AppHarness.rutaAbierta for
 * this test's back end and a new UnidadEasyFlash. Files are queued with enviar before leer starts
 * the read. Toasts and stored readings are checked only after devolver hands the read activity's
 * result back to main, and the assertions read MainActivity's static data sources and
 * maquinasSinID directly.
 */
package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotix.model.DeviceInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BackEndRule;

/**
 * Reading audit files from the EasyFlash unit, played by Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    @Rule
    public BackEndRule backEnd = new BackEndRule();

    private MainActivity main;
    private UnidadEasyFlash unidad;

    @Before
    public void setUp() throws Exception {
        main = AppHarness.rutaAbierta(backEnd);
        unidad = new UnidadEasyFlash();
    }

    /**
     * Starts the read from main and returns the Bluetooth activity, whose finishing state and
     * result code the tests then inspect.
     */
    private Bluetooth leer() {
        return UnidadEasyFlash.leer(main);
    }

    /**
     * Passes the finished read's result back to main, after which the tests check toasts and
     * stored readings.
     */
    private void devolver(Bluetooth bluetooth) {
        UnidadEasyFlash.devolver(main, bluetooth);
    }

    @Test
    public void readAuditFilesBecomeReadingsOfTheirMachines() throws Exception {
        // Three files are queued: one for machine 101, one for 102 and one without a valid machine
        // id.
        unidad.enviar(true, UnidadEasyFlash.DAT_101, UnidadEasyFlash.DAT_102, UnidadEasyFlash.DAT_SIN_ID);
        Bluetooth bluetooth = leer();
        // idle runs the queued work so the read can finish on its own before the check below.
        AppHarness.idle();
        assertTrue(bluetooth.isFinishing());
        devolver(bluetooth);

        // Each identified file gives exactly one unsent reading for its machine, while the file
        // without an id goes to maquinasSinID.
        assertEquals(1, MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(101L, 5L).size());
        assertEquals(1, MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(102L, 5L).size());
        assertEquals(1, MainActivity.maquinasSinID.size());
        // The unit's id and software version land in the first stored DeviceInfo row.
        DeviceInfo unit = MainActivity.deviceInfoDataSource.getConfiguracion().get(0);
        assertEquals("EF-0042", unit.getEasyFlash_id());
        assertEquals("JCONTA 1.7", unit.getJConta_version());
        // Selections already stored take the file's prices in euros, as new ones do.
        assertEquals(1.2f, MainActivity.seleccionesMaquinaDataSource.getSeleccionesMaquina(101L, main).get(0).getPrecio(), 0.001f);
        // The second segment then lists both machines that were read.
        main.findViewById(R.id.segmentedButton2).performClick();
        AppHarness.idle();
        String enCurso = AppHarness.rows((ListView) main.findViewById(R.id.listview)).toString();
        assertTrue(enCurso, enCurso.contains("101") && enCurso.contains("102"));
    }

    @Test
    public void aFileWithoutAValidMachineIdIsAssignedToARouteMachine() throws Exception {
        // leerFicheros loads the file into main directly, without the Bluetooth screen, and no
        // reading is stored for 102 yet.
        unidad.leerFicheros(main, UnidadEasyFlash.DAT_SIN_ID);
        assertTrue(MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(102L, 5L).isEmpty());

        main.findViewById(R.id.segmentedButton2).performClick();
        AppHarness.idle();
        // Opens the list of files without an id, whose first row shows id 0000.
        main.findViewById(R.id.txtFicherosSinID).performClick();
        AppHarness.idle();
        ListView sinId = (ListView) main.findViewById(R.id.listview);
        assertTrue(AppHarness.rows(sinId).get(0), AppHarness.rows(sinId).get(0).contains("ID: 0000"));
        // Tapping the row opens a dialog naming the Snack machine type. Entering 102 assigns the
        // reading to that machine and empties maquinasSinID.
        sinId.performItemClick(sinId.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().endsWith(" de tipo Snack de la que se ha leído."));
        ((EditText) dialog.findViewById(R.id.editTextStockActual)).setText("102");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        AppHarness.idle();

        assertEquals(1, MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(102L, 5L).size());
        assertTrue(MainActivity.maquinasSinID.isEmpty());
    }

    @Test
    public void aCancelledReadKeepsTheFilesAlreadyReceived() throws Exception {
        unidad.enviar(false, UnidadEasyFlash.DAT_101);
        Bluetooth bluetooth = leer();
        // The pause lets the read receive the queued file before it is cancelled, which is why a
        // reading for 101 is still expected afterwards.
        Thread.sleep(300);
        bluetooth.findViewById(R.id.botonCancelar).performClick();
        AppHarness.idle();
        assertEquals(MainActivity.LEER_BT_CANCELLED, shadowOf(bluetooth).getResultCode());
        devolver(bluetooth);

        assertEquals("Conexión con EasyFlash cancelada por el usuario", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(101L, 5L).size());
    }

    @Test
    public void aFailedReadIsReported() {
        // With no bonded devices the read ends at once with LEER_BT_KO, so no idle is needed
        // before checking the result code.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        Bluetooth bluetooth = leer();
        assertEquals(MainActivity.LEER_BT_KO, shadowOf(bluetooth).getResultCode());
        devolver(bluetooth);

        assertEquals("Conexión con EasyFlash finalizada con errores", ShadowToast.getTextOfLatestToast());
    }
}
