/*
 * Tests what happens to finished machines and readings: their upload to the back end, a refused
 * upload, and the drawer's restart, new route, data deletion and exit confirmation. Three tests
 * start from terminarMaquinaConBolsa, which reads machine 101's file, scans a bag, finishes the
 * machine and opens the third segment. Results are checked in backEnd.server.audits, in the .dat
 * files of the app's files directory, and in the messages of the latest alert dialog.
 */
package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackEndRule;

/**
 * Finished machines and their upload, and the drawer's restart, new route, data deletion and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalizadasTest {

    @Rule
    public BackEndRule backEnd = new BackEndRule();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppHarness.rutaAbierta(backEnd);
    }

    private void tab(int boton) {
        main.findViewById(boton).performClick();
        AppHarness.idle();
    }

    /** Reads machine 101's audit file, gives its reading a bag and finishes the machine. */
    private void terminarMaquinaConBolsa() throws Exception {
        new UnidadEasyFlash().leerFicheros(main, UnidadEasyFlash.DAT_101);
        tab(R.id.segmentedButton2);
        ListView list = (ListView) main.findViewById(R.id.listview);
        // The coin image of the first in-progress row starts the bag scan. The twelve-digit answer
        // is confirmed with OK, and botonVolver leaves the machine finished.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageMonedas).performClick();
        AppHarness.idle();
        AppHarness.answerScan(main, "123456789012");
        main.findViewById(R.id.dialogButtonOK).performClick();
        AppHarness.idle();
        main.findViewById(R.id.botonVolver).performClick();
        AppHarness.idle();
        tab(R.id.segmentedButton3);
    }

    private String mensaje() {
        // Returns the text of the R.id.text view inside the latest alert dialog, where the app's
        // messages appear.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text)).getText().toString();
    }

    private File[] ficherosDat() {
        // Keeps only names ending in .dat, compared in lower case, so upper-case extensions count
        // too.
        return main.getFilesDir().listFiles((dir, name) -> name.toLowerCase().endsWith(".dat"));
    }

    @Test
    public void finishedReadingsAreUploadedMarkedSentAndTheirFilesDeleted() throws Exception {
        terminarMaquinaConBolsa();
        assertEquals(1, ficherosDat().length);
        // The file's bytes are kept before the upload, because the file is gone afterwards, and
        // are compared with what the server received.
        byte[] enviado = java.nio.file.Files.readAllBytes(ficherosDat()[0].toPath());
        main.findViewById(R.id.enviarFinalizadasServidor).performClick();
        AppHarness.idle();

        assertEquals(1, backEnd.server.audits.size());
        assertTrue(java.util.Arrays.equals(enviado, backEnd.server.audits.get(0).content));
        // The upload's metadata carries machine 101 and the scanned bag code.
        assertEquals("101", backEnd.server.audits.get(0).metadata.get("machine"));
        assertEquals("123456789012", backEnd.server.audits.get(0).metadata.get("collectionBagId"));
        assertTrue(MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(101L, 5L).isEmpty());
        assertEquals(0, ficherosDat().length);
    }

    @Test
    public void aRefusedUploadLeavesTheReadingPending() throws Exception {
        terminarMaquinaConBolsa();
        // With Clavedefirma changed, the server records no audit and the retry message shows. The
        // reading and its file both stay.
        Globals.Clavedefirma = "otra";
        main.findViewById(R.id.enviarFinalizadasServidor).performClick();
        AppHarness.idle();

        assertEquals("Envío de ficheros no completado. Vuelva a intentarlo", mensaje());
        assertTrue(backEnd.server.audits.isEmpty());
        assertEquals(1, MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(101L, 5L).size());
        assertEquals(1, ficherosDat().length);
    }

    @Test
    public void aRestartIsRefusedWhileMachinesAreInProgressOrReadingsLackABag() throws Exception {
        new UnidadEasyFlash().leerFicheros(main, UnidadEasyFlash.DAT_101);
        // The refusal reasons come one at a time. The machine in progress blocks the restart
        // first, and once finalizarTodas ends it, the reading without a bag blocks it.
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.REINICIAR_RUTA);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("Hay máquinas en progreso en la ruta actual, finalícelas y vuelva a intentarlo", mensaje());

        tab(R.id.segmentedButton2);
        main.findViewById(R.id.finalizarTodasButton).performClick();
        AppHarness.idle();
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.REINICIAR_RUTA);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("Hay contabilidades pendientes de procesar. No se puede reiniciar la ruta actual", mensaje());
    }

    @Test
    public void aNewRouteUploadsTheFinishedReadingsAndListsTheRoutes() throws Exception {
        terminarMaquinaConBolsa();
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.NUEVA_RUTA);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogButtonOK).performClick();
        AppHarness.idle();

        assertEquals(1, backEnd.server.audits.size());
        // After the upload, the new route leaves lastRute at 0 in main's preferences and lists two
        // routes.
        assertEquals(0, main.getPreferences(0).getInt("lastRute", -1));
        assertEquals(2, AppHarness.rows((ListView) main.findViewById(R.id.listview)).size());
    }

    @Test
    public void deletingTheDataNeedsThePasswordAndLeadsBackToTheQrScreen() {
        // The password goes into editTextStockActual. 1234 is refused and the single configuration
        // row remains, while 200684 clears it, logs the user out and leads to LecturaQR.
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.BORRAR_DATOS_APP);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextStockActual)).setText("1234");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(1, MainActivity.configuracionDataSource.getConfiguracion().size());

        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.BORRAR_DATOS_APP);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextStockActual)).setText("200684");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        AppHarness.idle();

        assertNotNull(AppHarness.follow(main, LecturaQR.class));
        assertTrue(MainActivity.configuracionDataSource.getConfiguracion().isEmpty());
        assertFalse(main.isUserLogged());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back opens a confirmation, and its KO button keeps the activity open.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Está seguro que desa cerrar la aplicación?", mensaje());
        dialog.findViewById(R.id.dialogButtonKO).performClick();
        assertFalse(main.isFinishing());
    }
}
