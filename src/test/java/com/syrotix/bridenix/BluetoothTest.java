package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.syrotix.model.DeviceInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.UUID;

import backend.BackEndRule;

/**
 * Reading audit files from the EasyFlash unit, which Robolectric's Bluetooth shadows play: a
 * paired device whose socket sends the identification line and the files.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    @Rule
    public BackEndRule backEnd = new BackEndRule();

    private MainActivity main;
    private PipedOutputStream unidad;

    /** An audit file of machine 101: type 2, 15/03/2024 09:30:45, selections 11 and 12. */
    static final String DAT_101 = "EC410102 EC4102150324093045 EC41040101 EC410556322E31"
            + " EC480B05 EC500B2001 EC480C06 EC500C5001";
    /** An audit file of machine 102, selections 21 and 22. */
    static final String DAT_102 = "EC410103 EC4102150324101500 EC41040201 EC410556322E31"
            + " EC481507 EC50151001 EC481605 EC50162001";
    /** An audit file whose machine id (0) is not valid. */
    static final String DAT_SIN_ID = "EC410103 EC4102150324111500 EC41040000 EC410556322E31"
            + " EC481507 EC50151001";

    static byte[] hex(String text) {
        String digits = text.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /** What the unit sends: its identification, then each file with its length. */
    static byte[] envio(String... ficheros) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write("EF-0042|2.3|1.7\n".getBytes("US-ASCII"));
        for (String fichero : ficheros) {
            out.writeInt(hex(fichero).length);
            out.write(hex(fichero));
        }
        return bytes.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.freshInstall();
        main = AppHarness.configure(backEnd);
        AppHarness.logIn(main, "ana", "ana123");
        ListView rutas = (ListView) main.findViewById(R.id.listview);
        rutas.performItemClick(rutas.getChildAt(0), 0, 0);
        AppHarness.idle();

        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("EasyFlash V2");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        unidad = shadowOf(socket).getInputStreamFeeder();
    }

    /** Taps read on the pending tab and runs the Bluetooth screen until it answers. */
    private Bluetooth leer() {
        main.findViewById(R.id.leerButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Bluetooth.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(Bluetooth.class, request.intent).setup().get();
    }

    private void devolver(Bluetooth bluetooth) {
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(bluetooth).getResultCode(), null);
        AppHarness.idle();
    }

    @Test
    public void readAuditFilesBecomeReadingsOfTheirMachines() throws Exception {
        unidad.write(envio(DAT_101, DAT_102, DAT_SIN_ID));
        unidad.close();
        Bluetooth bluetooth = leer();
        AppHarness.idle();
        assertTrue(bluetooth.isFinishing());
        devolver(bluetooth);

        assertEquals(1, MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(101L, 5L).size());
        assertEquals(1, MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(102L, 5L).size());
        assertEquals(1, MainActivity.maquinasSinID.size());
        DeviceInfo unit = MainActivity.deviceInfoDataSource.getConfiguracion().get(0);
        assertEquals("EF-0042", unit.getEasyFlash_id());
        assertEquals("JCONTA 1.7", unit.getJConta_version());
        main.findViewById(R.id.segmentedButton2).performClick();
        AppHarness.idle();
        String enCurso = AppHarness.rows((ListView) main.findViewById(R.id.listview)).toString();
        assertTrue(enCurso, enCurso.contains("101") && enCurso.contains("102"));
    }

    @Test
    public void aFileWithoutAValidMachineIdIsAssignedToARouteMachine() throws Exception {
        unidad.write(envio(DAT_SIN_ID));
        unidad.close();
        Bluetooth bluetooth = leer();
        AppHarness.idle();
        devolver(bluetooth);
        assertTrue(MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(102L, 5L).isEmpty());

        main.findViewById(R.id.segmentedButton2).performClick();
        AppHarness.idle();
        main.findViewById(R.id.txtFicherosSinID).performClick();
        AppHarness.idle();
        ListView sinId = (ListView) main.findViewById(R.id.listview);
        assertTrue(AppHarness.rows(sinId).get(0), AppHarness.rows(sinId).get(0).contains("ID: 0000"));
        sinId.performItemClick(sinId.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextStockActual)).setText("102");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        AppHarness.idle();

        assertEquals(1, MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(102L, 5L).size());
        assertTrue(MainActivity.maquinasSinID.isEmpty());
    }

    @Test
    public void aCancelledReadKeepsTheFilesAlreadyReceived() throws Exception {
        unidad.write(envio(DAT_101));
        Bluetooth bluetooth = leer();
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
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        Bluetooth bluetooth = leer();
        assertEquals(MainActivity.LEER_BT_KO, shadowOf(bluetooth).getResultCode());
        devolver(bluetooth);

        assertEquals("Conexión con EasyFlash finalizada con errores", ShadowToast.getTextOfLatestToast());
    }
}
