package com.syrotix.bridenix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syrotix.DAO.ConfiguracionDataSource;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.StringTokenizer;

/**
 * Reads a QR code through the ZXing scanner and stores the decoded connection configuration, then
 * opens MainActivity.
 */
public class LecturaQR extends ActionBarActivity {
    Button LeerQR;
    ConfiguracionDataSource configuracionDataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lectura_qr);

        //Asignamos un Id al boton de la vista para poder referenciarlo
        LeerQR = (Button) findViewById(R.id.botonLeerQR);

        //Nos creamos un objeto OnClickListerner para poder pulsar el botón
        LeerQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(LecturaQR.this);
                //Ejecuta el action Intent de Zxing Barcode Scanner
                integrator.initiateScan();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {

        Log.d("test", "onActivityResult - resultCode:"+resultCode);
        Log.d("test", "onActivityResult - requestCode:"+requestCode);

        //Si la lectura del scanner ha terminado correctamente
        if (resultCode == RESULT_OK) {
            // SCAN_RESULT_FORMAT is only read on a successful result; Log.d with a null message
            // may throw outside the try block.
            Log.d("test", intent.getStringExtra("SCAN_RESULT_FORMAT"));
            String resultQR = intent.getStringExtra("SCAN_RESULT");
            try {
                // Decodificamos en base64 el texto
                byte[] datosDecodificadosBase64 = Base64.decode(resultQR.getBytes("UTF-8"), Base64.DEFAULT);
                String textoDecodificado = new String(datosDecodificadosBase64,"UTF-8");

                // Descomponemos los valores
                StringTokenizer st = new StringTokenizer(textoDecodificado, "|");
                // StringTokenizer skips empty fields, so "a||b|c|d|e" counts 5 tokens while a
                // payload with an empty field counts fewer and is rejected.
                if (st.countTokens() != 5) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Código QR no compatible con J-VEMO", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    //Asignamos los valores a las variables de entorno de la aplicación:
                    String urlWs = st.nextToken();
                    // A non-numeric company id throws NumberFormatException, caught below before
                    // any value has been overwritten.
                    Globals.CompanyId = Integer.valueOf(st.nextToken());
                    Globals.URL_WS = urlWs;
                    Globals.Clavedefirma = st.nextToken();
                    Globals.LicenciaJVemo = st.nextToken();
                    Globals.URL_WS_JSUITE = st.nextToken();

                    //Comprobamos si existe configuración en la base de datos y la borramos:
                    configuracionDataSource = MainActivity.configuracionDataSource;
                    // Only one configuration row is kept: any existing one is removed before the
                    // new one is inserted.
                    configuracionDataSource.open();
                    if (configuracionDataSource.getConfiguracion().size() > 0){
                        configuracionDataSource.emptyDB();
                    }

                    //Guardamos la configuración recibida por código QR en la base de datos:
                    configuracionDataSource.createConfiguracion(Globals.URL_WS, Globals.CompanyId,
                            Globals.Clavedefirma, Globals.LicenciaJVemo, Globals.URL_WS_JSUITE);

                    //Cerramos la base de datos antes de pasar a MainActivity:
                    configuracionDataSource.close();

                    //Cargamos la vista principal de la aplicación:
                    Intent intentInit = new Intent(this, MainActivity.class);
                    startActivity(intentInit);

                    //cerramos esta activity:
                    finish();
                }

            }
            catch(Exception e) {
                // Any decode, parse or database failure is printed and reported; the user stays on
                // this screen.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Código QR no compatible con J-VEMO", Toast.LENGTH_SHORT).show();
            }


        } else if(resultCode == RESULT_CANCELED) {
            Log.d("test", "Lectura cancelada por el usuario");
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Se ha cancelado la lectura del código QR", Toast.LENGTH_SHORT);
            toast.show();

        }
    }
}
