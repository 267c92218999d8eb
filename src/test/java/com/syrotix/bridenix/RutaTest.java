/*
 * Works the current route screen, opened on route Centro by AppHarness.rutaAbierta: tabs changed
 * by tap and by swipe, visits recorded by scanning machine and bag codes, machines put in
 * progress, and the pending list searched. Tests that need a running day call empezarJornada,
 * which saves settings, starts the tracking service, sends a first fix and returns to the route;
 * tearDown stops uploads and any service either way.
 */
package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.syrotix.model.PosicionGPS;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackEndRule;

/**
 * Working the current route (Centro: machines 101 and 102) through its three tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class RutaTest {

    @Rule
    public BackEndRule backEnd = new BackEndRule();

    private MainActivity main;
    private Jornada jornada;

    @Before
    public void setUp() throws Exception {
        main = AppHarness.rutaAbierta(backEnd);
        jornada = new Jornada(main);
    }

    @After
    public void tearDown() {
        jornada.terminar();
    }

    /**
     * True when the given segmented tab button is checked, which is how the selected tab is read.
     */
    private boolean marcado(int boton) {
        return ((RadioButton) main.findViewById(boton)).isChecked();
    }

    /** A horizontal swipe over the tab screen, where no list or button takes it. */
    private void deslizar(float desde, float hasta) {
        // The gesture goes to the parent of the tab control; a y of -1 sits above every child, so
        // the parent's own swipe handling gets it.
        View raiz = (View) main.findViewById(R.id.segmented).getParent();
        // Down, move and up share down time t and are 20 ms apart, with the move halfway;
        // deslizar(100, 600) moves through x 350.
        long t = SystemClock.uptimeMillis();
        raiz.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, desde, -1, 0));
        raiz.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (desde + hasta) / 2, -1, 0));
        raiz.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, hasta, -1, 0));
        AppHarness.idle();
    }

    @Test
    public void theTabsChangeByTapAndBySwipe() {
        // The route opens on the first tab; tapping the third shows its send button.
        assertTrue(marcado(R.id.segmentedButton1));
        main.findViewById(R.id.segmentedButton3).performClick();
        AppHarness.idle();
        assertTrue(marcado(R.id.segmentedButton3));
        assertTrue(main.findViewById(R.id.enviarServidor) != null);

        // A left-to-right swipe moves back one tab, from the third to the second with its finish
        // button; right-to-left moves forward again.
        deslizar(100, 600);
        assertTrue(marcado(R.id.segmentedButton2));
        assertTrue(main.findViewById(R.id.finalizarButton) != null);
        deslizar(600, 100);
        assertTrue(marcado(R.id.segmentedButton3));
    }

    /** Starts the working day and goes back to the current route. */
    private void empezarJornada() {
        jornada.empezar();
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL);
    }

    /** Scans a code on the visit form of the pending tab. */
    private void escanear(int boton, String texto) {
        AppHarness.scan(main, main.findViewById(boton), texto);
    }

    @Test
    public void aVisitedMachineIsMarkedGetsItsVisitPositionAndGoesInProgress() {
        empezarJornada();
        // A search narrows the list; the visit still finds the machine on the route.
        ((EditText) main.findViewById(R.id.inputSearch)).setText("Planta 2");
        escanear(R.id.btnVisitaMaquina, "maquina=101");
        escanear(R.id.btnCodigoBolsa, "bolsa=123456789012");
        assertEquals("101", ((EditText) main.findViewById(R.id.txtCodigoMaquina)).getText().toString());
        assertEquals("123456789012", ((EditText) main.findViewById(R.id.txtCodigoBolsa)).getText().toString());
        // OK opens a confirmation; its OK records the visit and puts the machine in progress.
        main.findViewById(R.id.btnVisitaOK).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogButtonOK).performClick();
        AppHarness.idle();

        assertEquals("Máquina marcada como visitada", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.maquinasEnProgresoDataSource.estaMaquinaEnProgreso(101));
        // The visit is the newest unsent position, typed as a machine visit with machine id 101;
        // the bag code is saved for route 3, user 5 and machine 101.
        ArrayList<PosicionGPS> posiciones = MainActivity.posicionesGPSDataSource.obtenerTodasPosicionesNoEnviadas(5L);
        PosicionGPS visita = posiciones.get(posiciones.size() - 1);
        assertEquals(Globals.E_TIPO_POSICION.VISITA_MAQUINA.getCode(), visita.getGPSPointsTypeId());
        assertEquals(101, visita.getMachineId());
        assertEquals("123456789012", MainActivity.infoVisitaRutaDataSource.getInfoVisitaRutaUsuarioMaquina(3, 5L, 101L).getCodBolsa());

        // Ending the day uploads the visit with the location of its machine.
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.INICIO_FIN_JORNADA);
        // Keeps the last uploaded point whose MachineId is 101 and expects location 7 on it.
        JsonObject subida = null;
        for (JsonObject punto : backEnd.server.gpsPoints) {
            if (punto.get("MachineId").getAsLong() == 101) subida = punto;
        }
        assertEquals(7, subida.get("LocationId").getAsLong());
    }

    @Test
    public void aMachineOffTheRouteIsLookedUpInTheMasterAndAdded() {
        empezarJornada();
        // Machine 104 is not on Centro, so the app finds it in the machine master, asks to confirm
        // and adds it to the current route.
        escanear(R.id.btnVisitaMaquina, "maquina=104");
        escanear(R.id.btnCodigoBolsa, "bolsa=210987654321");
        main.findViewById(R.id.btnVisitaOK).performClick();
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        confirmar.findViewById(R.id.dialogButtonOK).performClick();
        AppHarness.idle();

        assertEquals("Máquina fuera de ruta marcada como visitada", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.existeMaquinaEnRutaActual("104"));
        assertTrue(MainActivity.maquinasEnProgresoDataSource.estaMaquinaEnProgreso(104));
        assertEquals("210987654321", MainActivity.infoVisitaRutaDataSource.getInfoVisitaRutaUsuarioMaquina(3, 5L, 104L).getCodBolsa());
    }

    @Test
    public void plusPutsAMachineInProgressAndTheSearchFiltersThePendingList() {
        ((EditText) main.findViewById(R.id.inputSearch)).setText("Planta 2");
        ListView pendientes = (ListView) main.findViewById(R.id.listview);
        assertEquals(1, pendientes.getAdapter().getCount());
        ((EditText) main.findViewById(R.id.inputSearch)).setText("");

        // The first row is built straight from the adapter so its add button can be clicked
        // without laying out the list.
        View fila = pendientes.getAdapter().getView(0, null, pendientes);
        fila.findViewById(R.id.addButton).performClick();
        AppHarness.idle();
        assertTrue(MainActivity.maquinasEnProgresoDataSource.estaMaquinaEnProgreso(101));
    }

    @Test
    public void aMachineFoundBySearchOpensItsOwnDetail() {
        ((EditText) main.findViewById(R.id.inputSearch)).setText("Planta 2");
        ListView pendientes = (ListView) main.findViewById(R.id.listview);
        pendientes.performItemClick(null, 0, 0);
        AppHarness.idle();
        String titulo = main.getActionBar().getTitle().toString();
        assertTrue(titulo, titulo.startsWith("102 - "));
    }
}
