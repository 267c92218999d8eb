package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.syrotix.model.AjustesUsuario;
import com.syrotix.model.PosicionGPS;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import backend.BackEndRule;

/**
 * The working day: settings and reminders, GPS tracking with its position rules and upload, and
 * the route of the day. Positions are fed through Robolectric's location shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class JornadaTest {

    @Rule
    public BackEndRule backEnd = new BackEndRule();

    private MainActivity main;
    private LocationManager locationManager;
    private ServiceController<FusedLocation> servicio;
    private long inicio;
    private long reloj;

    @Before
    public void setUp() throws Exception {
        AppHarness.freshInstall();
        main = AppHarness.configure(backEnd);
        AppHarness.logIn(main, "ana", "ana123");
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        inicio = System.currentTimeMillis();
        reloj = inicio;
    }

    @After
    public void tearDown() {
        main.finalizarProcesoEnvioPosiciones();
    }

    /** Saves working hours 00:00-23:59 on every day through the settings screen. */
    private void guardarAjustes() {
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.CONFIGURACION);
        for (int id : new int[]{R.id.chkLunes, R.id.ckhMartes, R.id.chkMiercoles, R.id.chkJueves, R.id.chkViernes, R.id.chkSabado, R.id.chkDomingo}) {
            ((CheckBox) main.findViewById(id)).setChecked(true);
        }
        main.findViewById(R.id.botonGuardar).performClick();
        AppHarness.idle();
    }

    /** Starts the day from the menu and runs the tracking service as Android would. */
    private void iniciarJornada() {
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FusedLocation.class.getName(), intent.getComponent().getClassName());
        servicio = Robolectric.buildService(FusedLocation.class, intent).create().startCommand(0, 1);
    }

    /** A GPS fix the given metres north of the start, the given minutes after it. */
    private void posicion(double metrosNorte, int minutos) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.4168 + metrosNorte / 111195.0);
        location.setLongitude(-3.7038);
        location.setAccuracy(10f);
        location.setTime(inicio + minutos * 60000L);
        // The device's clock moves on with the fixes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(inicio + minutos * 60000L - reloj));
        reloj = inicio + minutos * 60000L;
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        AppHarness.idle();
    }

    private ArrayList<PosicionGPS> posicionesDeHoy() {
        Calendar dia = Calendar.getInstance();
        dia.set(Calendar.HOUR_OF_DAY, 0);
        dia.set(Calendar.MINUTE, 0);
        return MainActivity.posicionesGPSDataSource.obtenerPosicionesPorFecha(5L, String.valueOf(dia.getTimeInMillis()),
                String.valueOf(dia.getTimeInMillis() + 86400000L));
    }

    @Test
    public void settingsAreSavedForTheUserAndTheDaysRemindersScheduled() {
        guardarAjustes();

        AjustesUsuario ajustes = MainActivity.ajustesUsuarioDataSource.get(5L);
        assertEquals("00:00", ajustes.getHoraInicio());
        assertEquals("23:59", ajustes.getHoraFin());
        assertEquals("1-1-1-1-1-1-1", ajustes.getDiasTrabajo());
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.CONFIGURACION);
        assertTrue(((CheckBox) main.findViewById(R.id.chkDomingo)).isChecked());

        // Inside working hours with no day started, the restocker is reminded at once; the app
        // schedules nothing on Sundays.
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification aviso = shadowOf(notifications).getNotification(1);
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            assertNull(aviso);
        } else {
            assertEquals("Inicio de jornada", shadowOf(aviso).getContentTitle().toString());
        }
    }

    @Test
    public void startingTheDayWithoutSettingsOrWithoutGpsIsRefused() {
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA);
        assertEquals("No ha configurado la jornada laboral",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text)).getText().toString());
        assertNotNull(main.findViewById(R.id.tmPkInicio));

        guardarAjustes();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aTrackedDayStoresItsPositionsByTheRulesAndUploadsThem() {
        guardarAjustes();
        iniciarJornada();

        posicion(0, 0);      // start of the day
        posicion(100, 2);    // under 200 m: not stored
        posicion(300, 5);    // 300 m within 20 minutes: on the route
        posicion(600, 45);   // 300 m after 40 minutes: a stop
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA);

        ArrayList<PosicionGPS> posiciones = posicionesDeHoy();
        int[] tipos = new int[posiciones.size()];
        for (int i = 0; i < tipos.length; i++) tipos[i] = posiciones.get(i).getGPSPointsTypeId();
        assertEquals("[1, 5, 3, 2]", java.util.Arrays.toString(tipos));
        assertEquals(4, backEnd.server.gpsPoints.size());
        assertTrue(MainActivity.posicionesGPSDataSource.obtenerTodasPosicionesNoEnvidadas(5L).isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
        servicio.destroy();
    }

    @Test
    public void theRouteOfTheDayShowsTodaysPositions() {
        guardarAjustes();
        iniciarJornada();
        posicion(0, 0);
        posicion(400, 10);
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.RUTA_DEL_DIA);

        GoogleMaps mapa = AppHarness.follow(main, GoogleMaps.class);
        GoogleMap map = mapaDe(mapa);
        assertEquals(2, map.getMarkers().size());
        assertEquals("Inicio de jornada", map.getMarkers().get(0).getTitle());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        servicio.destroy();
    }

    private static GoogleMap mapaDe(GoogleMaps activity) {
        try {
            Object fragment = activity.getFragmentManager().findFragmentById(R.id.map);
            Field map = fragment.getClass().getDeclaredField("map");
            map.setAccessible(true);
            return (GoogleMap) map.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
