/*
 * Covers login and what follows it against the BackEndRule's server: masters downloaded into
 * MainActivity's static data sources, each user's routes, refused logins, picking a route,
 * searching the product master and logging out. Every test starts from a fresh install and a
 * configured MainActivity, logs in through AppHarness.logIn and reads refusals from the text view
 * of the latest alert dialog.
 */
package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackEndRule;
import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public BackEndRule backEnd = new BackEndRule();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHarness.freshInstall();
        main = AppHarness.configure(backEnd);
    }

    @Test
    public void loggingInDownloadsTheMastersAndListsTheUsersRoutes() {
        // A successful login stores ana's id, 5, in the activity preferences and fills the
        // machine, product and machine-type tables from the server.
        AppHarness.logIn(main, "ana", "ana123");

        assertTrue(main.isUserLogged());
        assertEquals(5L, main.getPreferences(0).getLong("idReponedor", 0));
        assertEquals(4, MainActivity.maestroMaquinasDataSource.getAllMaquinas().size());
        assertEquals(3, MainActivity.productosDataSource.getAllProductos().size());
        assertEquals("Snack", MainActivity.tiposMaquinaDataSource.getMachineType(3).getNombre());
        // Route rows begin with the route name, a bar and the machine count; ana's first route,
        // Centro, has two machines.
        List<String> rutas = AppHarness.rows((ListView) main.findViewById(R.id.listview));
        assertEquals(2, rutas.size());
        assertTrue(rutas.get(0), rutas.get(0).startsWith("Centro | 2 máquinas"));
    }

    /**
     * Returns the message text of the dialog shown most recently, so each check must follow the
     * action that raised it.
     */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void anEmptyProductMasterIsReported() throws Exception {
        // The server's data is private, so reflection empties its product list before login; the
        // download then brings no products and the app reports it.
        Field datos = StandInServer.class.getDeclaredField("data");
        datos.setAccessible(true);
        ((StandInServer.Data) datos.get(backEnd.server)).products.clear();
        AppHarness.logIn(main, "ana", "ana123");
        assertEquals("No se han obtenido productos del servidor", latestMessage());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() {
        // An empty password is refused on the device, and the server records no audits.
        AppHarness.logIn(main, "ana", "");
        assertEquals("Introduzca el usuario y la contraseña", latestMessage());
        assertTrue(backEnd.server.audits.isEmpty());

        // A wrong password shows the server's message and leaves the login screen, with its enter
        // button, in place.
        AppHarness.logIn(main, "ana", "mal");
        assertEquals("Usuario o contraseña incorrectos", latestMessage());
        assertFalse(main.isUserLogged());
        assertNotNull(main.findViewById(R.id.botonEntrar));
    }

    @Test
    public void pickingARouteStoresItsMachinesSendsTheLocationsAndOpensThePendingTab() {
        AppHarness.logIn(main, "ana", "ana123");
        ListView rutas = (ListView) main.findViewById(R.id.listview);
        // The first row is route 3; choosing it saves it as lastRute, stores four selections for
        // machine 101 and sends one external-data upload listing the route's two machines.
        rutas.performItemClick(rutas.getChildAt(0), 0, 0);
        AppHarness.idle();

        assertEquals(3, main.getPreferences(0).getInt("lastRute", 0));
        assertEquals(4, MainActivity.seleccionesMaquinaDataSource.getSeleccionesMaquina(101, main).size());
        assertEquals(1, backEnd.server.externalData.size());
        assertEquals(2, backEnd.server.externalData.get(0).getAsJsonArray("Machines").size());
        // The segmented tab control shows the route screen opened, its pending list holding both
        // machines with 101 first.
        assertNotNull(main.findViewById(R.id.segmented));
        List<String> pendientes = AppHarness.rows((ListView) main.findViewById(R.id.listview));
        assertEquals(2, pendientes.size());
        assertTrue(pendientes.toString(), pendientes.get(0).contains("101"));
    }

    @Test
    public void theProductMasterIsBrowsedAndSearched() {
        AppHarness.logIn(main, "ana", "ana123");
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.MAESTRO_PRODUCTOS);

        ListView productos = (ListView) main.findViewById(R.id.listview);
        assertEquals(3, productos.getAdapter().getCount());
        ((EditText) main.findViewById(R.id.inputSearch)).setText("refresco");
        assertEquals(1, productos.getAdapter().getCount());
        assertTrue(AppHarness.rows(productos).get(0).contains("Refresco cola"));
    }

    @Test
    public void loggingOutLeadsBackToTheLoginWhereAnotherUserSeesTheirRoutes() {
        AppHarness.logIn(main, "ana", "ana123");
        // Changing user asks for confirmation; after OK the session ends and a different user sees
        // only their own single route.
        AppHarness.menu(main, Globals.E_MENU_PRINCIPAL.CAMBIAR_USUARIO);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogButtonOK).performClick();
        AppHarness.idle();

        assertFalse(main.isUserLogged());
        AppHarness.logIn(main, "luis", "luis123");
        List<String> rutas = AppHarness.rows((ListView) main.findViewById(R.id.listview));
        assertEquals(1, rutas.size());
        assertTrue(rutas.get(0).startsWith("Polígono"));
    }
}
