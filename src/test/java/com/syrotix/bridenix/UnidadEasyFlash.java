package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * The EasyFlash audit unit, played by Robolectric's Bluetooth shadows: a paired device whose
 * socket sends its identification line and then each audit file with its length.
 */
public class UnidadEasyFlash {

    /** An audit file of machine 101: type 2, 15/03/2024 09:30:45, selections 11 and 12. */
    static final String DAT_101 = "EC410102 EC4102150324093045 EC41040101 EC410556322E31"
            + " EC480B05 EC500B2001 EC480C06 EC500C5001";
    /** An audit file of machine 102, selections 21 and 22. */
    static final String DAT_102 = "EC410103 EC4102150324101500 EC41040201 EC410556322E31"
            + " EC481507 EC50151001 EC481605 EC50162001";
    /** An audit file whose machine id (0) is not valid. */
    static final String DAT_SIN_ID = "EC410103 EC4102150324111500 EC41040000 EC410556322E31"
            + " EC481507 EC50151001";

    final PipedOutputStream salida;

    public UnidadEasyFlash() throws IOException {
        // The app finds the unit among the bonded devices, so the adapter must be on and hold this
        // device.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("EasyFlash V2");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Bytes written to this feeder are what a read from the socket returns.
        salida = shadowOf(socket).getInputStreamFeeder();
    }

    /**
     * Spaces are dropped and each pair of hex digits becomes one byte. "EC41" gives two bytes. An
     * odd last digit is ignored.
     */
    static byte[] hex(String text) {
        String digits = text.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /** Sends the identification and the files, then closes the connection when told to. */
    void enviar(boolean cerrar, String... ficheros) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The identification is one ASCII line ending in \n, sent before any file.
        out.write("EF-0042|2.3|1.7\n".getBytes("US-ASCII"));
        for (String fichero : ficheros) {
            // Each file is framed by its length as a 4-byte big-endian int (DataOutputStream),
            // then its bytes.
            out.writeInt(hex(fichero).length);
            out.write(hex(fichero));
        }
        // Everything goes in one write, so the reader finds the whole exchange waiting.
        salida.write(bytes.toByteArray());
        // With cerrar false the stream stays open and the reader sees no end of data.
        if (cerrar) salida.close();
    }

    /** Taps read on the pending tab and runs the Bluetooth screen that it starts. */
    static Bluetooth leer(MainActivity main) {
        main.findViewById(R.id.leerButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Bluetooth.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(Bluetooth.class, request.intent).setup().get();
    }

    /** Hands the Bluetooth screen's result back to the app, as Android does when it finishes. */
    static void devolver(MainActivity main, Bluetooth bluetooth) {
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(bluetooth).getResultCode(), null);
        AppHarness.idle();
    }

    /** A whole read of the given files from the pending tab. */
    void leerFicheros(MainActivity main, String... ficheros) throws IOException {
        // The data is written before the Bluetooth screen starts, so its first read finds it.
        enviar(true, ficheros);
        Bluetooth bluetooth = leer(main);
        AppHarness.idle();
        devolver(main, bluetooth);
    }
}
