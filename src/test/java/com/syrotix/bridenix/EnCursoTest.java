/*
 * Drives the in-progress tab of an opened route through its row buttons and dialogs, then checks
 * what the app stores in MainActivity's static data sources and shows in its lists. The helpers
 * build on one another: enCurso puts a pending machine in progress, and tocarEnFila switches to
 * the second segment and taps a row button. teclado touches a stock field to open the keypad
 * dialog, and anotar types a quantity and closes the keypad with OK then Salir. The helpers build
 * rows afresh from the list's adapter with a null convertView, so each tap goes to a new row view
 * rather than a child on screen. The Spanish speech shadow is installed for every test.
 */
package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.Movimiento;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.BackEndRule;

/**
 * The in-progress tab: refill with speech, inventory, machine detail, comments, coin bags,
 * required products and finishing machines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EnCursoTest.MotorDeVozEspanol.class)
public class EnCursoTest {

    /**
     * The device's speech engine, which has a Spanish voice. Robolectric's own shadow cannot match
     * a locale with a three-letter country code such as the app's ("spa", "ESP").
     */
    @Implements(TextToSpeech.class)
    public static class MotorDeVozEspanol extends ShadowTextToSpeech {
        @Implementation
        @Override
        protected int isLanguageAvailable(Locale locale) {
            // Only the language is checked. Any locale whose language is "spa" is reported
            // available with its country, whatever country it carries, and every other locale is
            // reported not supported.
            return "spa".equals(locale.getLanguage()) ? TextToSpeech.LANG_COUNTRY_AVAILABLE : TextToSpeech.LANG_NOT_SUPPORTED;
        }
    }

    @Rule
    public BackEndRule backEnd = new BackEndRule();

    /**
     * setUp assigns a new activity for each test, and the lists and buttons looked up below all
     * belong to it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppHarness.rutaAbierta(backEnd);
    }

    /** Puts the pending machine in the given row in progress with its "+" button. */
    private void enCurso(int fila) {
        ListView pendientes = (ListView) main.findViewById(R.id.listview);
        // Builds a new row view for that position, and its addButton click moves the row's machine
        // into progress. idle then runs the work the click queues before the next step.
        pendientes.getAdapter().getView(fila, null, pendientes).findViewById(R.id.addButton).performClick();
        AppHarness.idle();
    }

    /** Taps a button of the in-progress row of the first machine. */
    private void tocarEnFila(int boton) {
        tocarEnFila(0, boton);
    }

    /** Taps a button of the given in-progress row. */
    private void tocarEnFila(int fila, int boton) {
        // Switching to the second segment first makes listview hold the in-progress rows, so fila
        // indexes those rather than pending machines.
        main.findViewById(R.id.segmentedButton2).performClick();
        AppHarness.idle();
        ListView list = (ListView) main.findViewById(R.id.listview);
        list.getAdapter().getView(fila, null, list).findViewById(boton).performClick();
        AppHarness.idle();
    }

    /** Enters a quantity in the keypad dialog that a touch on the row's current stock opens. */
    private void anotar(int fila, String cantidad) {
        anotar(R.id.editTextStockActual, fila, cantidad);
    }

    /** Enters a quantity in the keypad dialog that a touch on the row's stock field opens. */
    private void anotar(int stock, int fila, String cantidad) {
        // The quantity always goes into the dialog's editTextRepuesto, whichever stock field
        // opened it. OK enters it and Salir closes the keypad.
        Dialog dialog = teclado(stock, fila);
        ((EditText) dialog.findViewById(R.id.editTextRepuesto)).setText(cantidad);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        dialog.findViewById(R.id.dialogButtonSalir).performClick();
        AppHarness.idle();
    }

    /** Touches the row's stock field and returns the latest dialog. */
    private Dialog teclado(int stock, int fila) {
        ListView list = (ListView) main.findViewById(R.id.listview);
        View campo = list.getAdapter().getView(fila, null, list).findViewById(stock);
        // A single ACTION_DOWN at (1, 1), with equal down and event times, is enough to open the
        // keypad. No ACTION_UP follows, and the dialog is read back at once.
        long t = SystemClock.uptimeMillis();
        campo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * These are all stored movements, and the tests expect the first quantity entered at index 0.
     */
    private List<Movimiento> movimientos() {
        return MainActivity.movimientosDataSource.getAllMovimientos();
    }

    @Test
    public void theRefillSheetStoresRefillsAndReadsTheSelectionsAloudOnCommand() {
        // Puts the machine of the first pending row in progress and opens its refill sheet.
        // Selection rows 0 and 1 then get 7 and 4.
        enCurso(0);
        tocarEnFila(R.id.reponerButton);
        anotar(0, "7");
        // A keypad closed with the back key lets the next touch open another.
        Dialog cerrado = teclado(R.id.editTextStockActual, 1);
        cerrado.cancel();
        AppHarness.idle();
        // assertNotSame compares instances, so a reused cancelled dialog would fail here.
        assertNotSame(cerrado, teclado(R.id.editTextStockActual, 1));
        // That new keypad is cancelled too, so anotar below opens its own.
        ShadowDialog.getLatestDialog().cancel();
        AppHarness.idle();
        anotar(1, "4");
        // Only the two quantities typed become movements, with 7 first; the cancelled keypads
        // store nothing.
        assertEquals(2, movimientos().size());
        assertEquals(7f, movimientos().get(0).getCantidad(), 0f);

        // The speech recogniser is another app.
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognize");
        ActivityInfo info = new ActivityInfo();
        info.packageName = recognizer.getPackageName();
        info.name = recognizer.getClassName();
        // The recogniser's activity and its ACTION_RECOGNIZE_SPEECH filter are registered so the
        // package manager has an activity that answers the intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(recognizer,
                new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        main.findViewById(R.id.botonIniciarAudio).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's init is reported by hand as SUCCESS. The MotorDeVozEspanol shadow makes the
        // Spanish locale count as available.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppHarness.idle();
        // The sheet is read in selection order with each refill quantity: 7 for 11, 4 for 12, and
        // 0 for 13, which had nothing entered.
        assertEquals("Selección 11, Agua 50cl, 7 unidades. Selección 12, Refresco cola, 4 unidades. "
                + "Selección 13, Chocolatina, 0 unidades. ", shadowOf(tts).getLastSpokenText());

        // After speaking, the app starts the recogniser for a result. Answering with the single
        // phrase Siguiente makes the next spoken text start at selection 14.
        ShadowActivity.IntentForResult escucha = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, escucha.intent.getAction());
        ArrayList<String> oido = new ArrayList<String>();
        oido.add("Siguiente");
        shadowOf(main).receiveResult(escucha.intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, oido));
        AppHarness.idle();
        assertEquals("Selección 14, Agua 50cl, 0 unidades. ", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void restartingTheRefillEmptiesTheSheet() {
        enCurso(0);
        tocarEnFila(R.id.reponerButton);
        anotar(0, "7");
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertEquals("7", repuesto(list, 0));

        // Restarting the refill deletes every movement, and a freshly built row shows an empty
        // refill field where 7 was.
        main.findViewById(R.id.botonReiniciarRecarga).performClick();
        assertTrue(movimientos().isEmpty());
        assertEquals("", repuesto(list, 0));
    }

    /**
     * Builds the row again from the adapter, so the value reflects the adapter's data and not a
     * view kept on screen.
     */
    private static String repuesto(ListView list, int fila) {
        return ((EditText) list.getAdapter().getView(fila, null, list).findViewById(R.id.editTextRepuesto)).getText().toString();
    }

    @Test
    public void theRefillSheetsCoinButtonScansTheBagOfTheMachinesReading() throws Exception {
        // Reading machine 101's file gives it an unsent reading, whose bag code the coin button on
        // the refill sheet then fills from the scan.
        new UnidadEasyFlash().leerFicheros(main, UnidadEasyFlash.DAT_101);
        tocarEnFila(R.id.reponerButton);
        main.findViewById(R.id.botonMonedas).performClick();
        AppHarness.idle();
        // answerScan answers the scan the coin button started, and OK then confirms the code.
        AppHarness.answerScan(main, "123456789012");
        main.findViewById(R.id.dialogButtonOK).performClick();
        AppHarness.idle();

        LecturaMaquina lectura = MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(101L, 5L).get(0);
        assertEquals("123456789012", lectura.getCodigoBolsa());
        assertNotNull(main.findViewById(R.id.botonVolver));
    }

    @Test
    public void theInventoryStoresCountsAndTheCommentIsKept() {
        enCurso(0);
        tocarEnFila(R.id.inventarioButton);
        // A count of 3 for the second selection row is stored as the first movement.
        anotar(1, "3");
        Movimiento conteo = movimientos().get(0);
        assertEquals(3f, conteo.getCantidad(), 0f);

        // The comment dialog stores its text on the machine in progress, which is read back by id
        // 101.
        main.findViewById(R.id.botonComentario).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextComentario)).setText("Falta cambio");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("Falta cambio", MainActivity.maquinasEnProgresoDataSource.getMaquinaEnProgreso(101).getComentario());
    }

    @Test
    public void theMachineDetailListsItsSelectionsAndGoesBack() {
        enCurso(0);
        // The detail of machine 101 has four rows, the second for Refresco cola. botonVolver
        // returns to the in-progress list with its finalizarButton.
        tocarEnFila(R.id.btnVisualizar);
        List<String> filas = AppHarness.rows((ListView) main.findViewById(R.id.listview));
        assertEquals(4, filas.size());
        assertTrue(filas.get(1), filas.get(1).contains("Refresco cola"));
        main.findViewById(R.id.botonVolver).performClick();
        AppHarness.idle();
        assertNotNull(main.findViewById(R.id.finalizarButton));
    }

    @Test
    public void theCoinBagOfAMachineWithOnlyAnotherUsersReadingDoesNothing() {
        enCurso(0);
        // A reading for 101 is created directly here with its own file name. Tapping the coin
        // image then leaves the in-progress list, with its finalizarButton, on screen.
        MainActivity.lecturasMaquinaDataSource.createLecturaMaquina(101, "101_otro.dat", "1700000000000", 0, 6, " ");
        tocarEnFila(R.id.imageMonedas);
        assertNotNull(main.findViewById(R.id.finalizarButton));
    }

    @Test
    public void aReadingsCoinBagIsScannedAndTheMachineFinished() throws Exception {
        new UnidadEasyFlash().leerFicheros(main, UnidadEasyFlash.DAT_101);
        tocarEnFila(R.id.imageMonedas);

        // A five-digit code is refused with a toast and leaves txtResult empty. btnCodigoBolsa
        // starts a new scan, and the twelve-digit code is accepted and stored as the reading's bag
        // code.
        AppHarness.answerScan(main, "12345");
        assertEquals("Se ha producido un error en la lectura de la bolsa", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) main.findViewById(R.id.txtResult)).getText().toString());
        main.findViewById(R.id.btnCodigoBolsa).performClick();
        AppHarness.answerScan(main, "123456789012");
        main.findViewById(R.id.dialogButtonOK).performClick();
        AppHarness.idle();

        LecturaMaquina lectura = MainActivity.lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(101L, 5L).get(0);
        assertEquals("123456789012", lectura.getCodigoBolsa());
        // Going back after the bag is stored leaves machine 101 marked finished.
        main.findViewById(R.id.botonVolver).performClick();
        AppHarness.idle();
        assertTrue(MainActivity.maquinasEnProgresoDataSource.getMaquinaEnProgreso(101).isFinalizada());
    }

    @Test
    public void requiredProductsAreGroupedByProductAndFinishAllEndsEveryMachine() {
        // enCurso(0) is called twice, so two machines are put in progress; the assertion at the
        // end counts both among the finished ones.
        enCurso(0);
        enCurso(0);
        main.findViewById(R.id.segmentedButton2).performClick();
        AppHarness.idle();
        // Current and desired stock of a selection of each machine: water 10 - 2 and 6 - 1.
        tocarEnFila(0, R.id.reponerButton);
        anotar(R.id.editTextStockActual, 0, "2");
        anotar(R.id.editTextStockDeseado, 0, "10");
        // The menu returns to the current route before the second machine's row is tapped.
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL);
        tocarEnFila(1, R.id.reponerButton);
        anotar(R.id.editTextStockActual, 1, "1");
        anotar(R.id.editTextStockDeseado, 1, "6");
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL);
        main.findViewById(R.id.segmentedButton2).performClick();
        AppHarness.idle();
        main.findViewById(R.id.productosButton).performClick();
        AppHarness.idle();
        ListView productos = (ListView) main.findViewById(R.id.listview);
        // Water totals 13, from (10 - 2) + (6 - 1) = 8 + 5. The other two products had no stock
        // entered here and total 0.
        assertEquals("[5 | Agua 50cl | 13, 6 | Refresco cola | 0, 7 | Chocolatina | 0]", AppHarness.rows(productos).toString());
        // Building the rows twice gives the same list, so reading the totals does not change them.
        assertEquals(AppHarness.rows(productos), AppHarness.rows(productos));
        List<String> totales = AppHarness.rows(productos);

        // Back from the route shows the same totals again.
        main.findViewById(R.id.volverButton).performClick();
        AppHarness.idle();
        // Pops fragments until a screen with volverButton shows or the back stack has nothing left
        // to pop.
        while (main.findViewById(R.id.volverButton) == null && main.getFragmentManager().popBackStackImmediate()) {
            AppHarness.idle();
        }
        assertEquals(totales, AppHarness.rows((ListView) main.findViewById(R.id.listview)));
        main.findViewById(R.id.volverButton).performClick();
        AppHarness.idle();
        // Finishing all moves both machines to the third segment, which becomes checked and lists
        // two rows.
        main.findViewById(R.id.finalizarTodasButton).performClick();
        AppHarness.idle();
        assertEquals(2, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.segmentedButton3)).isChecked());
    }
}
