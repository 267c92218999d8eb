/*
 * Robolectric tests of the SQLite data sources: each test drops the database helper singleton,
 * then creates rows through one or more data sources and reads them back. Every source is opened
 * before use except the machine-readings source. The asserts pin down when a write replaces a row
 * rather than adding one, reads per route and per type, and that each column returns to its own
 * field.
 */
package com.syrotix.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.AjustesUsuario;
import com.syrotix.model.Configuracion;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.LocationInfo;
import com.syrotix.model.MachineInfo;
import com.syrotix.model.MaquinaEnProgreso;
import com.syrotix.model.MaquinasRuta;
import com.syrotix.model.Movimiento;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context context;

    @Before
    public void freshDatabase() throws Exception {
        // The helper is a process-wide singleton; each test has its own application and files.
        Field instance = MySQLiteHelper.class.getDeclaredField("objMySQLiteHelper");
        // Reflection reaches the static field whatever its access.
        instance.setAccessible(true);
        // The target is null because the field is static; clearing it drops the previous test's
        // helper so this test starts on its own database.
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void configurationKeepsOneRowAsTheQrGaveIt() {
        ConfiguracionDataSource source = new ConfiguracionDataSource(context);
        source.open();
        // A first row is written and then emptyDB runs, so the single row read back below proves
        // the earlier row was removed.
        source.createConfiguracion("http://old", 9, "k", "L", "http://old");
        source.emptyDB();
        source.createConfiguracion("http://127.0.0.1:1/vt", 7, "key", "LIC-7", "http://127.0.0.1:1/js");
        // The update time is passed as text and read back as text, parsed below to 1234.
        source.actualizarFecha("1234");

        ArrayList<Configuracion> rows = source.getConfiguracion();
        assertEquals(1, rows.size());
        Configuracion row = rows.get(0);
        assertEquals("http://127.0.0.1:1/vt", row.getUrl_ws());
        assertEquals(7, row.getCompany_id());
        assertEquals("key", row.getSign_key());
        assertEquals("LIC-7", row.getLicense_key());
        assertEquals("http://127.0.0.1:1/js", row.getUrl_ws_jsuite());
        assertEquals(1234L, (long) Long.valueOf(row.getLast_update()));
    }

    @Test
    public void userSettingsAreNullUntilSavedAndASecondSaveUpdatesTheRow() {
        AjustesUsuarioDataSource source = new AjustesUsuarioDataSource(context);
        source.open();
        // Nothing is saved yet for user 5, so get answers null rather than an empty object.
        assertNull(source.get(5L));

        AjustesUsuario ajustes = new AjustesUsuario();
        ajustes.setIdUsuario(5L);
        ajustes.setHoraInicio("08:00");
        ajustes.setHoraFin("15:00");
        ajustes.setDiasTrabajo("1-1-1-1-1-0-0");
        source.create(ajustes);
        // The same object is changed and saved through update; reading back 17:30, not 15:00,
        // shows the existing row was overwritten.
        ajustes.setHoraFin("17:30");
        source.update(ajustes);

        AjustesUsuario leidos = source.get(5L);
        assertEquals("08:00", leidos.getHoraInicio());
        assertEquals("17:30", leidos.getHoraFin());
        assertEquals("1-1-1-1-1-0-0", leidos.getDiasTrabajo());
        assertNull(source.get(6L));
    }

    @Test
    public void routeMachinesAreReadBackPerRoute() {
        MaquinasRutaDataSource source = new MaquinasRutaDataSource(context);
        source.open();
        // Three links, two on route 3 and one on route 4.
        source.createMaquinasRuta(101, 3);
        source.createMaquinasRuta(102, 3);
        source.createMaquinasRuta(201, 4);

        ArrayList<MaquinasRuta> ruta3 = source.getAllMaquinasRuta(3);
        assertEquals(2, ruta3.size());
        // The first link of route 3 is 101, the first one inserted.
        assertEquals(Integer.valueOf(101), ruta3.get(0).getIdMaquina());
        // -1 reads the links of every route: all three.
        assertEquals(3, source.getAllMaquinasRuta(-1).size());
    }

    @Test
    public void aMovementForTheSameSelectionAndTypeUpdatesItsRow() {
        MovimientosDataSource source = new MovimientosDataSource(context);
        source.open();
        // The three rows share machine in progress 1, machine 101, product 5 and selection "11";
        // only the type and amounts differ.
        source.createMovimiento(1, 101, 5, "11", "RECARGA", "2026-12-13 10:00:00", 4, 0, 0);
        source.createMovimiento(1, 101, 5, "11", "RECARGA", "2026-12-13 10:05:00", 6, 1, 0);
        source.createMovimiento(1, 101, 5, "11", "INVENTARIO", "2026-12-13 10:06:00", 9, 0, 0);

        List<Movimiento> movimientos = source.getAllMovimientosMaquina(1L, 101L);
        assertEquals(2, movimientos.size());
        // The second RECARGA replaced the first, so its quantity is 6, not 4 + 6 = 10; the
        // INVENTARIO row with 9 follows.
        assertEquals(6f, movimientos.get(0).getCantidad(), 0f);
        assertEquals(9f, movimientos.get(1).getCantidad(), 0f);
    }

    @Test
    public void insertedRowsAreReadBackIntoTheirOwnFields() {
        LecturasMaquinaDataSource lecturas = new LecturasMaquinaDataSource(context);
        // The file check opens the handle itself.
        assertTrue(lecturas.comprobarSiFicheroYaLeido("101_1.dat").isEmpty());
        // The returned reading holds the file name and reading time just stored.
        LecturaMaquina lectura = lecturas.createLecturaMaquina(101, "101_1.dat", "1700000000000", 0, 5, " ");
        assertEquals("101_1.dat", lectura.getNombreFichero());
        assertEquals("1700000000000", lectura.getFechaLectura());

        LocationInfoDataSource ubicaciones = new LocationInfoDataSource(context);
        ubicaciones.open();
        LocationInfo ubicacion = new LocationInfo();
        ubicacion.setExternalLocationId(7L);
        ubicacion.setName("Oficinas");
        ubicacion.setAddress("Calle Mayor 1");
        ubicacion.setCity("Madrid");
        ubicacion.setProvince("Madrid");
        ubicacion.setPostalCode(28001L);
        ubicacion.setGPSPosition("40.4,-3.7");
        // insert returns the location read back, so each assert checks that a value landed in its
        // own column.
        LocationInfo leida = ubicaciones.insert(ubicacion);
        assertEquals(7L, (long) leida.getExternalLocationId());
        assertEquals("Oficinas", leida.getName());
        assertEquals("40.4,-3.7", leida.getGPSPosition());

        MachineInfoDataSource maquinas = new MachineInfoDataSource(context);
        maquinas.open();
        MachineInfo maquina = new MachineInfo();
        maquina.setExternalMachineId(101L);
        maquina.setExternalMachineLocationId(7L);
        maquina.setSerialNumber("900101");
        maquina.setExternalMachineTypeId(2L);
        maquina.setExternalMachineTypeName("Snack");
        maquina.setExternalMachineSubTypeId(0L);
        maquina.setExternalMachineSubTypeName("");
        maquina.setChannelAmmount(30);
        maquina.setInstallationDate("2020-01-01");
        // Same read-back check for a machine, including text fields such as the serial number and
        // installation date.
        MachineInfo leido = maquinas.insert(maquina);
        assertEquals(101L, (long) leido.getExternalMachineId());
        assertEquals("900101", leido.getSerialNumber());
        assertEquals("2020-01-01", leido.getInstallationDate());

        MaquinasEnProgresoDataSource enProgreso = new MaquinasEnProgresoDataSource(context);
        enProgreso.open();
        // A new machine in progress starts with an empty comment and marked as not sent.
        MaquinaEnProgreso nueva = enProgreso.createMaquinaEnProgreso(101, "2026-12-13 10:00:00");
        assertEquals("", nueva.getComentario());
        assertFalse(nueva.isEnviada());
    }

    @Test
    public void movementsOfATypeAreSummedPerProductWithItsName() {
        ProductosDataSource productos = new ProductosDataSource(context);
        productos.open();
        // The product created with 5 supplies the name that the summary attaches to movements of
        // product 5.
        productos.createProducto(5, "Agua 50cl", 1.2f);
        MovimientosDataSource source = new MovimientosDataSource(context);
        source.open();
        source.createMovimiento(1, 101, 5, "11", "RECARGA", "2026-12-13 10:00:00", 4, 0, 0);
        // Two RECARGA movements of product 5 on different machines and selections, so neither
        // replaces the other.
        source.createMovimiento(2, 102, 5, "21", "RECARGA", "2026-12-13 10:05:00", 6, 0, 0);

        List<Movimiento> movimientos = source.getAllMovimientosTipo("RECARGA");
        assertEquals(1, movimientos.size());
        assertEquals("Agua 50cl", movimientos.get(0).getNombreProducto());
        // Movements of one type are grouped by product: 4 + 6 gives one row of 10.
        assertEquals(10f, movimientos.get(0).getCantidad(), 0f);
    }
}
