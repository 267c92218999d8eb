package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * The restocker's working day as a test plays it: settings saved on the screen, the day started
 * from the menu with Android running the tracking service, and GPS fixes fed through Robolectric's
 * location shadow as the device's clock moves on.
 */
public class Jornada {

    /**
     * The shadow of this manager is where posicion feeds fixes and where tests switch GPS on or
     * off.
     */
    final LocationManager locationManager;
    ServiceController<FusedLocation> servicio;
    private final MainActivity main;
    /**
     * Fix times count from here. posicion(x, 45) stamps inicio + 2,700,000 ms.
     */
    private final long inicio = System.currentTimeMillis();
    /**
     * Tracks how far the looper clock has been moved, so each fix idles only the gap since the
     * previous one.
     */
    private long reloj = inicio;

    public Jornada(MainActivity main) {
        this.main = main;
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled so a day can begin. A test that needs it off switches it off itself.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Saves working hours 00:00-23:59 on every day through the settings screen. */
    public void guardarAjustes() {
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.CONFIGURACION);
        for (int id : new int[]{R.id.chkLunes, R.id.ckhMartes, R.id.chkMiercoles, R.id.chkJueves, R.id.chkViernes, R.id.chkSabado, R.id.chkDomingo}) {
            ((CheckBox) main.findViewById(id)).setChecked(true);
        }
        main.findViewById(R.id.botonGuardar).performClick();
        AppHarness.idle();
    }

    /** Starts the day from the menu and runs the tracking service as Android would. */
    public void iniciar() {
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA);
        // Robolectric records startService without running it, so the service is built and started
        // here by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FusedLocation.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1, as for the first start of the service.
        servicio = Robolectric.buildService(FusedLocation.class, intent).create().startCommand(0, 1);
    }

    /** Settings, start, and a first fix: the day is under way. */
    public void empezar() {
        guardarAjustes();
        iniciar();
        posicion(0, 0);
    }

    /** A GPS fix the given metres north of the start, the given minutes after it. */
    public void posicion(double metrosNorte, int minutos) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // 111195 m per degree of latitude. 300 m north adds about 0.0027 degrees. Longitude is
        // fixed, so the distance is only ever north.
        location.setLatitude(40.4168 + metrosNorte / 111195.0);
        location.setLongitude(-3.7038);
        location.setAccuracy(10f);
        // int minutes times a long gives a long, so large values do not overflow int.
        location.setTime(inicio + minutos * 60000L);
        // Minutes must not decrease between calls. The looper is idled by the difference, which
        // would be negative, and scheduled work runs during this gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(inicio + minutos * 60000L - reloj));
        reloj = inicio + minutos * 60000L;
        // Read after the idle, so the fix's elapsed time matches the clock it arrives at.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        AppHarness.idle();
    }

    /** Stops the position uploads that the day scheduled, and the service. */
    public void terminar() {
        main.finalizarProcesoEnvioPosiciones();
        // Null when the test never started a day. tearDown runs this for every test.
        if (servicio != null) servicio.destroy();
    }
}
