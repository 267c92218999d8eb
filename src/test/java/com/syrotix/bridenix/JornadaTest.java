/*
 * Drives the working day end to end: each test starts from a fresh install logged in as "ana"
 * against the BackEndRule's server, acts through the menu and a Jornada helper, then checks the
 * local data sources, what the server received, notifications and started or stopped services. The
 * helper feeds GPS fixes and advances the main looper by the same minutes, so the app's distance
 * and time rules see real gaps. tearDown runs after every test and ends uploads and the tracking
 * service, so scheduled work does not carry into the next test. posicionesDeHoy reads back what
 * tracking stored for user 5 today.
 */
package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.syrotix.model.AjustesUsuario;
import com.syrotix.model.PosicionGPS;
import com.syrotix.slidingmenu.model.NavDrawerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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

    /**
     * Supplies the server the app talks to; tests read backEnd.server afterwards to see what was
     * uploaded.
     */
    @Rule
    public BackEndRule backEnd = new BackEndRule();

    private MainActivity main;
    private Jornada jornada;

    @Before
    public void setUp() throws Exception {
        // State is wiped before configure points the app at the rule's server, so no earlier
        // test's user, settings or positions remain.
        AppHarness.freshInstall();
        main = AppHarness.configure(backEnd);
        // Logging in first gives every test the session of user 5, the id the data-source queries
        // below pass.
        AppHarness.logIn(main, "ana", "ana123");
        jornada = new Jornada(main);
    }

    @After
    public void tearDown() {
        // Stops the scheduled uploads and destroys the service when iniciar created one; terminar
        // skips the service when it is still null, as in tests that never start the day.
        jornada.terminar();
    }

    /**
     * Returns user 5's positions whose time falls in a one-day window starting at today's
     * midnight.
     */
    private ArrayList<PosicionGPS> posicionesDeHoy() {
        Calendar dia = Calendar.getInstance();
        // Only hour and minute are reset, so the window starts at 00:00 with the current seconds
        // and milliseconds; at 14:37:12.500 it runs from 00:00:12.500 to the same time tomorrow,
        // as millisecond strings.
        dia.set(Calendar.HOUR_OF_DAY, 0);
        dia.set(Calendar.MINUTE, 0);
        return MainActivity.posicionesGPSDataSource.obtenerPosicionesPorFecha(5L, String.valueOf(dia.getTimeInMillis()),
                String.valueOf(dia.getTimeInMillis() + 86400000L));
    }

    @Test
    public void settingsAreSavedForTheUserAndTheDaysRemindersScheduled() {
        jornada.guardarAjustes();

        // Settings are stored per user; guardarAjustes ticks all seven day boxes, which is saved
        // as seven 1s joined by dashes.
        AjustesUsuario ajustes = MainActivity.ajustesUsuarioDataSource.get(5L);
        assertEquals("00:00", ajustes.getHoraInicio());
        assertEquals("23:59", ajustes.getHoraFin());
        assertEquals("1-1-1-1-1-1-1", ajustes.getDiasTrabajo());
        // Reopening the settings screen shows the saved days are loaded back into the form.
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.CONFIGURACION);
        assertTrue(((CheckBox) main.findViewById(R.id.chkDomingo)).isChecked());

        // Inside working hours with no day started, the restocker is reminded at once; the app
        // schedules nothing on Sundays.
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 carries the start-of-day reminder; the branch follows the real weekday
        // because the test runs on the current date.
        Notification aviso = shadowOf(notifications).getNotification(1);
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            assertNull(aviso);
        } else {
            assertEquals("Inicio de jornada", shadowOf(aviso).getContentTitle().toString());
        }
    }

    @Test
    public void theDayStartsOnlyWithSettingsAndGpsAndEndsWithOneTap() {
        // Without saved settings the day is refused with a message and the app moves to the screen
        // holding tmPkInicio.
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA);
        assertEquals("No ha configurado la jornada laboral",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text)).getText().toString());
        assertNotNull(main.findViewById(R.id.tmPkInicio));

        jornada.guardarAjustes();
        // With settings but GPS off, no service starts; the dialog's OK opens the system location
        // settings for a result.
        shadowOf(jornada.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogButtonOK).performClick();
        ShadowActivity.IntentForResult ajustesGps = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, ajustesGps.intent.getAction());

        // GPS is turned on in the settings screen, which answers "cancelled" on the way back.
        shadowOf(jornada.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings screen answers cancelled, yet the app checks the provider again on return
        // and starts the tracking service because GPS is now on.
        shadowOf(main).receiveResult(ajustesGps.intent, Activity.RESULT_CANCELED, null);
        AppHarness.idle();
        assertEquals(FusedLocation.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Item 4 of the drawer is the start/end entry; its title flips to the ending action once
        // the day runs.
        ListView menu = (ListView) main.findViewById(R.id.list_slidermenu);
        assertEquals("FINALIZAR JORNADA", ((NavDrawerItem) menu.getAdapter().getItem(4)).getTitle());
        // A second tap ends the day: nothing new is started, the service is stopped and the title
        // flips back.
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertEquals("INICIAR JORNADA", ((NavDrawerItem) menu.getAdapter().getItem(4)).getTitle());
    }

    @Test
    public void aTrackedDayStoresItsPositionsByTheRulesAndUploadsThem() {
        jornada.guardarAjustes();
        jornada.iniciar();

        jornada.posicion(0, 0);      // start of the day
        jornada.posicion(100, 2);    // under 200 m: not stored
        jornada.posicion(300, 5);    // 300 m within 20 minutes: on the route
        jornada.posicion(600, 45);   // 300 m after 40 minutes: a stop
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA);

        ArrayList<PosicionGPS> posiciones = posicionesDeHoy();
        int[] tipos = new int[posiciones.size()];
        for (int i = 0; i < tipos.length; i++) tipos[i] = posiciones.get(i).getGPSPointsTypeId();
        // Types are read in stored order; the 100 m fix adds none, and the same four records
        // reached the server with none left marked unsent.
        assertEquals("[1, 5, 3, 2]", java.util.Arrays.toString(tipos));
        assertEquals(4, backEnd.server.gpsPoints.size());
        assertTrue(MainActivity.posicionesGPSDataSource.obtenerTodasPosicionesNoEnviadas(5L).isEmpty());
        // Ending the day from the menu also stopped the tracking service.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
    }

    @Test
    public void theRouteOfTheDayShowsTodaysPositions() {
        jornada.guardarAjustes();
        jornada.iniciar();
        jornada.posicion(0, 0);
        // 400 m ten minutes after the start is kept, so the map gets two markers, the first titled
        // as the day's start, and one polyline through both points.
        jornada.posicion(400, 10);
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.RUTA_DEL_DIA);

        GoogleMaps mapa = AppHarness.follow(main, GoogleMaps.class);
        GoogleMap map = mapaDe(mapa);
        assertEquals(2, map.getMarkers().size());
        assertEquals("Inicio de jornada", map.getMarkers().get(0).getTitle());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
    }

    /**
     * Reads the map fragment's private map field, since the activity exposes no GoogleMap; a
     * missing field becomes an AssertionError so the test fails with the cause.
     */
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
