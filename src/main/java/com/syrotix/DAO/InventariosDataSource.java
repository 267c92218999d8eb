/*
 * Maps rows of the Inventarios SQLite table to Inventario objects and back. A caller builds it
 * with a Context and calls open() to put a writable handle in the database field. It then uses the
 * create, delete, empty and list methods, and ends with close(). Every read goes through
 * cursorToInventario, which reads columns by position in the order of allColumns.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.Inventario;

import java.util.ArrayList;
import java.util.List;

public class InventariosDataSource
{
    private SQLiteDatabase database;
    /**
     * This order fixes the indexes read in cursorToInventario, so reordering it breaks the
     * mapping.
     */
    private String[] allColumns = { "id",
                                        "idMaquinaEnProgreso",
                                        "idProducto",
                                        "stockActual"};
    private MySQLiteHelper dbHelper;



    public InventariosDataSource(Context context)
    {
        dbHelper = MySQLiteHelper.getInstance(context);
    }



    public void open() throws SQLException
    {
        database = dbHelper.getWritableDatabase();
    }



    public void close()
    {
        // Closes through the helper and leaves the database field set, so open() must run again
        // before any further call.
        dbHelper.close();
    }



    public Inventario createInventario(Integer codigoMaquina, Integer codigoProducto, Integer stockActual)
    {
        ContentValues values = new ContentValues();
        values.put("idMaquinaEnProgreso", codigoMaquina);
        values.put("idProducto", codigoProducto);
        values.put("stockActual", stockActual);

        // The id returned by insert is used to read the stored row back, so the returned object
        // carries its database id.
        long insertId = database.insert("Inventarios", null, values);
        Cursor cursor = database.query("Inventarios", allColumns, "id = " + insertId, null, null, null, null);
        
        cursor.moveToFirst();

        Inventario newInventario = cursorToInventario(cursor);

        cursor.close();
        return newInventario;
    }



    public void deleteInventario(Inventario inventario)
    {
        long id = inventario.getId();
        System.out.println("Inventario deleted with id: " + id);
        database.delete("Inventarios", "id = " + id, null);
    }



    public void emptyDB()
    {
        System.out.println("Inventarios emptied");
        database.delete("Inventarios", null, null);
    }



    public List<Inventario> getAllInventarios()
    {
        List<Inventario> inventarios = new ArrayList<>();

        Cursor cursor = database.query("Inventarios", allColumns, null, null, null, null, null);
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Inventario inventario = cursorToInventario(cursor);
            inventarios.add(inventario);
            cursor.moveToNext();
        }

        cursor.close();
        return inventarios;
    }



    private Inventario cursorToInventario(Cursor cursor)
    {
        Inventario inventario = new Inventario();
        inventario.setId(cursor.getLong(0));
        inventario.setIdMaquinaEnProgreso(cursor.getLong(1));
        inventario.setIdProducto(cursor.getLong(2));
        // Stock is read as a float even though createInventario stores an Integer, so a stored 5
        // comes back as 5.0.
        inventario.setStockActual(cursor.getFloat(3));

        return inventario;
    }
}
