package com.syrotix.bridenix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Reads the audit files of the paired EasyFlash unit over Bluetooth (RFCOMM, serial port
 * profile) and saves each one, byte for byte, as a .dat file in the app's files folder.
 *
 * Framing with the unit: first one text line "id|version|jconta version" that identifies it, then
 * each audit file as a 4-byte big-endian length followed by that many bytes, until the unit
 * closes the connection.
 *
 * Result codes for MainActivity: LEER_BT_KO when the unit can't be reached or the read fails,
 * LEER_BT_CANCELLED when the user cancels (the files already saved are kept), RESULT_FIRST_USER
 * when every file was received.
 */
public class Bluetooth extends Activity {

    /**
     * The standard Serial Port Profile service UUID that RFCOMM connections to serial devices use.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private InputStream entrada;
    private Thread lector;
    /**
     * volatile because cancelar() sets it on the UI thread and the reader thread reads it.
     */
    private volatile boolean cancelado = false;
    private TextView txtEstado;

    /**
     * Decodes as US-ASCII; bytes above 127 become replacement characters.
     */
    public static String asciiBytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        txtEstado = (TextView) findViewById(R.id.txtEstado);
        Button botonCancelar = (Button) findViewById(R.id.botonCancelar);
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelar();
            }
        });

        // Looked up before the thread starts; with no unit the activity ends at once with
        // LEER_BT_KO.
        final BluetoothDevice unidad = buscarUnidad();
        if (unidad == null) {
            terminar(MainActivity.LEER_BT_KO);
            return;
        }
        txtEstado.setText("Leyendo " + unidad.getName() + "...");
        // Connecting and reading block, so they run off the UI thread; the result comes back
        // through runOnUiThread.
        lector = new Thread(new Runnable() {
            public void run() {
                leer(unidad);
            }
        });
        lector.start();
    }

    /**
     * Back cancels instead of finishing directly, so the socket is closed and the cancel code is
     * set.
     */
    @Override
    public void onBackPressed() {
        cancelar();
    }

    /** The paired EasyFlash unit, or null when Bluetooth is off or none is paired. */
    private BluetoothDevice buscarUnidad() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // Takes the first bonded device whose name starts with EASYFLASH in any case; devices
            // without a name are skipped.
            if (device.getName() != null && device.getName().toUpperCase().startsWith("EASYFLASH")) {
                return device;
            }
        }
        return null;
    }

    private void leer(BluetoothDevice unidad) {
        int resultado;
        try {
            socket = unidad.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            entrada = socket.getInputStream();
            DataInputStream in = new DataInputStream(entrada);
            // For example "ABC-1|2.0|1.5" gives id ABC-1, version 2.0 and JConta version 1.5;
            // missing fields become "".
            String[] identificacion = leerLinea(in).split("\\|");
            Globals.EASYFLASH_UUID = identificacion[0];
            Globals.EASYFLASH_VERSION = identificacion.length > 1 ? identificacion[1] : "";
            Globals.EASYFLASH_JCONTA_VERSION = identificacion.length > 2 ? identificacion[2] : "";
            // For example id ABC-1 gives ABC1_<millis>_1.dat, _2.dat and so on; the read's time
            // keeps later reads from overwriting earlier files.
            String prefijo = identificacion[0].replaceAll("[^A-Za-z0-9]", "") + "_" + System.currentTimeMillis();
            int numero = 0;
            while (true) {
                int longitud;
                try {
                    // End of stream exactly where a length is due is the normal end; an EOF inside
                    // readFully is a failed read.
                    longitud = in.readInt();
                } catch (EOFException fin) {
                    break;
                }
                // A negative length throws here and ends the read as failed.
                byte[] fichero = new byte[longitud];
                in.readFully(fichero);
                numero++;
                // A file is written only once it has been received whole, so a cut-off file is
                // never saved.
                FileOutputStream out = openFileOutput(prefijo + "_" + numero + ".dat", MODE_PRIVATE);
                out.write(fichero);
                out.close();
            }
            // Closing the socket from cancelar() can also end the stream, so cancelado chooses the
            // code here too.
            resultado = cancelado ? MainActivity.LEER_BT_CANCELLED : RESULT_FIRST_USER;
        } catch (Exception e) {
            Log.d("Bluetooth", "Lectura fallida: " + e);
            resultado = cancelado ? MainActivity.LEER_BT_CANCELLED : MainActivity.LEER_BT_KO;
        } finally {
            // Closes on every path, including after cancelar() has already closed.
            cerrar();
        }
        final int codigo = resultado;
        runOnUiThread(new Runnable() {
            public void run() {
                terminar(codigo);
            }
        });
    }

    /**
     * Reads byte by byte so that nothing past the newline, the start of the first length, is
     * consumed; \r is dropped so CRLF lines work.
     */
    private static String leerLinea(DataInputStream in) throws IOException {
        StringBuilder linea = new StringBuilder();
        int b;
        while ((b = in.read()) != '\n') {
            // read() gives -1 at end of stream; a connection closed before the newline is a failed
            // read.
            if (b < 0) throw new EOFException();
            if (b != '\r') linea.append((char) b);
        }
        return linea.toString();
    }

    private void cancelar() {
        cancelado = true;
        // With no socket yet, the activity finishes at once; the reader's later terminar call is
        // ignored by isFinishing().
        if (socket == null) {
            terminar(MainActivity.LEER_BT_CANCELLED);
        } else {
            cerrar();
            // A read waiting for the unit ends with the interrupt where closing alone does not.
            lector.interrupt();
        }
    }

    private void cerrar() {
        try {
            if (entrada != null) entrada.close();
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.d("Bluetooth", "Error al cerrar: " + e);
        }
    }

    private void terminar(int codigo) {
        // Only the first result counts; later calls, such as the reader's after a cancel, are
        // ignored.
        if (isFinishing()) return;
        setResult(codigo);
        finish();
    }
}
