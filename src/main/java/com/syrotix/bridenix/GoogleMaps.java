/*
 * Activity that waits for the map fragment's map, then draws one restocker's positions for the
 * current local day. The restocker id comes from the "idReponedor" intent extra, which defaults to
 * 0. Each position becomes a marker titled by its point type and a vertex of one polyline, and the
 * window title shows the count.
 */
package com.syrotix.bridenix;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrotix.model.PosicionGPS;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Route of the day: the restocker's positions stored today, as points on the map joined by a line
 * in the order they were taken.
 */
public class GoogleMaps extends Activity implements OnMapReadyCallback {

    /**
     * Indexed by getGPSPointsTypeId: ids 1 to 5 have names, and 0 gives an empty title.
     */
    private static final String[] TIPOS = {"", "Inicio de jornada", "Fin de jornada", "Parada", "Visita a máquina", "Ruta"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps);
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Runs once getMapAsync delivers the map, so the query and drawing happen only after the map
     * exists.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        long idReponedor = getIntent().getLongExtra("idReponedor", 0);
        // Clearing hour to millisecond gives today's local midnight. Adding one day and taking 1
        // ms off bounds the day inclusively: with midnight at T, the range is T to T+86,399,999 on
        // a day with no clock change.
        Calendar inicio = Calendar.getInstance();
        inicio.set(Calendar.HOUR_OF_DAY, 0);
        inicio.set(Calendar.MINUTE, 0);
        inicio.set(Calendar.SECOND, 0);
        inicio.set(Calendar.MILLISECOND, 0);
        Calendar fin = (Calendar) inicio.clone();
        fin.add(Calendar.DAY_OF_MONTH, 1);
        // Bounds are passed as decimal strings of epoch ms. The list's order is the order the line
        // joins the points.
        ArrayList<PosicionGPS> posiciones = MainActivity.posicionesGPSDataSource.obtenerPosicionesPorFecha(idReponedor,
                String.valueOf(inicio.getTimeInMillis()), String.valueOf(fin.getTimeInMillis() - 1));
        PolylineOptions linea = new PolylineOptions();
        for (PosicionGPS posicion : posiciones) {
            LatLng punto = new LatLng(posicion.getLatitud(), posicion.getLongitud());
            map.addMarker(new MarkerOptions().position(punto).title(TIPOS[posicion.getGPSPointsTypeId()]));
            linea.add(punto);
        }
        // With no positions the polyline has no points, nothing is drawn and the title reads 0.
        map.addPolyline(linea);
        setTitle("Ruta del día: " + posiciones.size() + " posiciones");
    }
}
