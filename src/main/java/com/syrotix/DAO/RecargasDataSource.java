/*
 * Records refills in the Recargas table, each linking a machine-in-progress and a product to the
 * stock before the refill and the amount added. open() must run first, because it sets the handle
 * used by create, delete, empty and list. Rows are read back through cursorToRecarga, which maps
 * columns by their position in allColumns.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.Recarga;

import java.util.ArrayList;
import java.util.List;

public class RecargasDataSource {
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * The index-based reads in cursorToRecarga depend on this order.
	 */
	private String[] allColumns = { "id", "idMaquinaEnProgreso", "idProducto", "stockAnterior", "stockRecargado" };

	public RecargasDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}

	/**
	 * The idMaquina argument is stored in the idMaquinaEnProgreso column; a null boxed argument is
	 * stored as SQL NULL by ContentValues.
	 */
	public Recarga createRecarga(Integer idMaquina, Integer idProducto, Float anterior, Float recargado) {
		ContentValues values = new ContentValues();
		values.put("idMaquinaEnProgreso", idMaquina);
        values.put("idProducto", idProducto);
		values.put("stockAnterior", anterior);
		values.put("stockRecargado", recargado);
		// The new row is re-read by the returned id, so the result reflects what was stored.
		long insertId = database.insert("Recargas", null,
				values);
		Cursor cursor = database.query("Recargas", allColumns,
				"id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Recarga newRecarga = cursorToRecarga(cursor);
		cursor.close();
		return newRecarga;
	}
	
	/**
	 * Only the object's id selects the row to delete.
	 */
	public void deleteRecarga(Recarga recarga) {
		long id = recarga.getId();
		System.out.println("Recarga deleted with id: " + id);
		database.delete("Recargas", "id = " + id, null);
	}
	
	public void emptyDB() {		
		System.out.println("Recargas emptied");
		database.delete("Recargas", null, null);
	}
	
	public List<Recarga> getAllRecargas() {
		List<Recarga> recargas = new ArrayList<Recarga>();

		// All rows, in the order SQLite gives them; an empty list when the table has none.
		Cursor cursor = database.query("Recargas", allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Recarga recarga = cursorToRecarga(cursor);
			recargas.add(recarga);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return recargas;
	}	
	
	/**
	 * Expects a cursor already on a row, with columns in allColumns order.
	 */
	private Recarga cursorToRecarga(Cursor cursor) {
		Recarga recarga = new Recarga();
		recarga.setId(cursor.getLong(0));
		recarga.setIdMaquinaEnProgreso(cursor.getLong(1));
		recarga.setStockAnterior(cursor.getFloat(3));
		recarga.setStockRecargado(cursor.getFloat(4));
		return recarga;
	}
}
