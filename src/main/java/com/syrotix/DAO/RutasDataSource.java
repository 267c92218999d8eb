/*
 * Stores routes, each a codigo and a nombre, in the Rutas table. The class supports inserting,
 * deleting one route or all of them, and listing every route. open() must run first, because it
 * sets the database handle used by every other method.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.Ruta;

import java.util.ArrayList;

public class RutasDataSource {
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * cursorToRuta reads these columns by index, so the order must match.
	 */
	private String[] allColumns = { "id", "codigo", "nombre" };

	public RutasDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts a new row without checking for an existing codigo, then reads the stored row back by
	 * its generated id.
	 */
	public Ruta createRuta(Integer codigo, String nombre) {
		ContentValues values = new ContentValues();
		values.put("codigo", codigo);
		values.put("nombre", nombre);
		long insertId = database.insert("Rutas", null,
				values);
		Cursor cursor = database.query("Rutas", allColumns,
				"id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Ruta newRuta = cursorToRuta(cursor);
		cursor.close();
		return newRuta;
	}
	
	public void deleteRuta(Ruta ruta) {
		long id = ruta.getId();
		System.out.println("Ruta deleted with id: " + id);
		database.delete("Rutas", "id = " + id, null);
	}
	
	public void emptyDB() {		
		System.out.println("Ruta emptied");
		database.delete("Rutas", null, null);
	}
	
	public ArrayList<Ruta> getAllRutas() {
		ArrayList<Ruta> rutas = new ArrayList<Ruta>();
		// No ORDER BY is used, unlike getAllProductos, so routes come in the order SQLite returns
		// them.
		Cursor cursor = database.query("Rutas", allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Ruta ruta = cursorToRuta(cursor);
			rutas.add(ruta);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();		
		return rutas;
	}	
	
	/**
	 * Expects a cursor already on a row, with columns in allColumns order.
	 */
	private Ruta cursorToRuta(Cursor cursor) {
		Ruta ruta = new Ruta();
		ruta.setId(cursor.getInt(0));
		ruta.setCodigo(cursor.getInt(1));
		ruta.setNombre(cursor.getString(2));
		return ruta;
	}
}
