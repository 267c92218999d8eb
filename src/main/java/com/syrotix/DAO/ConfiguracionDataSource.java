/*
 * Keeps the server settings taken from the company QR code and hands them back as Configuracion
 * objects. open() sets the database field that every other method reads. createConfiguracion
 * inserts and re-reads the row by its new id, so the returned object carries that id.
 * actualizarFecha later fills lastUpdate, and emptyDB clears the table so a fresh row can be
 * stored.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.Configuracion;

import java.util.ArrayList;

/**
 * Data access for the Configuracion table, which holds the one row read from the company QR code.
 * open() must precede any other call.
 */
public class ConfiguracionDataSource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Read by name order, not the table's: the ALTERs put lastUpdate and urlWSJSuite at its end.
	 */
	private String[] allColumns = { "id", "urlWS", "companyID", "signKEY", "licenseKEY", "lastUpdate", "urlWSJSuite" };

	public ConfiguracionDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Configuracion createConfiguracion(String urlWs, int companyId, String signKey, String licenseKey, String urlWsJsuite) {
		ContentValues values = new ContentValues();
		values.put("urlWS", urlWs);
		values.put("companyID", companyId);
		values.put("signKEY", signKey);
		values.put("licenseKEY", licenseKey);
		values.put("urlWSJSuite", urlWsJsuite);
		// lastUpdate is not put here, so the row read back below has a null last_update until
		// actualizarFecha runs.
		long insertId = database.insert("Configuracion", null, values);
		Cursor cursor = database.query("Configuracion", allColumns, "id = ?",
				new String[] { String.valueOf(insertId) }, null, null, null);
		cursor.moveToFirst();
		Configuracion configuracion = cursorToConfiguracion(cursor);
		cursor.close();
		return configuracion;
	}

	public void emptyDB() {
		// A null where clause removes every row, so getConfiguracion returns an empty list until
		// createConfiguracion runs again.
		database.delete("Configuracion", null, null);
	}

	/**
	 * Stores the time of the last machine-master download; the table holds a single row.
	 */
	public void actualizarFecha(String fecha) {
		ContentValues values = new ContentValues();
		values.put("lastUpdate", fecha);
		// No where clause, so every row gets the date. On an empty table nothing is written and no
		// row is created.
		database.update("Configuracion", values, null, null);
	}

	public ArrayList<Configuracion> getConfiguracion() {
		ArrayList<Configuracion> configuraciones = new ArrayList<Configuracion>();
		Cursor cursor = database.query("Configuracion", allColumns, null, null, null, null, null);
		// An empty table gives an empty list, not null.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			configuraciones.add(cursorToConfiguracion(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return configuraciones;
	}

	private Configuracion cursorToConfiguracion(Cursor cursor) {
		Configuracion configuracion = new Configuracion();
		// Positions 0 to 6 follow allColumns, not the table's own column order; companyID is read
		// back as an int.
		configuracion.setId(cursor.getLong(0));
		configuracion.setUrl_ws(cursor.getString(1));
		configuracion.setCompany_id(cursor.getInt(2));
		configuracion.setSign_key(cursor.getString(3));
		configuracion.setLicense_key(cursor.getString(4));
		configuracion.setLast_update(cursor.getString(5));
		configuracion.setUrl_ws_jsuite(cursor.getString(6));
		return configuracion;
	}
}
