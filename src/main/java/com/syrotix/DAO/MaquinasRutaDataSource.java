package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.MaquinasRuta;

import java.util.ArrayList;

public class MaquinasRutaDataSource {
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = {"id", "idMaquina" ,"idRuta"};
	
	/**
	 * Constructor
	 * @param context
	 */
	public MaquinasRutaDataSource(Context context) {
	    // The helper comes from getInstance, so it is shared with the other data sources.
	    dbHelper = MySQLiteHelper.getInstance(context);
	}
	
	/**
	 * Open db
	 * @throws SQLException
	 */
	public void open() throws SQLException {
	    // Must run before any other method; until then database is null.
	    database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Close db
	 */
	public void close() {
	    // Closes the shared helper, which also affects other data sources that got the same
	    // instance.
	    dbHelper.close();
	}
	
	/**
	 * Tiene dos parámetros y devuelve un objeto de tipo MaquinasRuta que se acaba de crear y se ha insertado en BD)
	 * @param - idMaquina , idRuta
	 * @return - Nuevo objeto MaquinasRuta creado y ha sido insertado en la BD
	 */
	public MaquinasRuta createMaquinasRuta(long idMaquina, long idRuta) {
		ContentValues values = new ContentValues();
		values.put("idMaquina", idMaquina);
		values.put("idRuta", idRuta);
		long insertId = database.insert("MaquinasRuta", null,
				values);
		// Reads the row back by the id returned from insert.
		Cursor cursor = database.query("MaquinasRuta",
			allColumns, "id = " + insertId, null,
			null, null, null);
		cursor.moveToFirst();
		MaquinasRuta newMaquinasRuta = cursorToMaquinasRuta(cursor);
		cursor.close();
		return newMaquinasRuta;
	}
	
	/**
	 * Elimina de la BD el objeto de tipo MaquinasRuta introducido como parámetro.
	 * @param maquinasRuta
	 */
	public void deleteMaquinasRuta(MaquinasRuta maquinasRuta) {
		long id = maquinasRuta.getId();
		System.out.println("MaquinasRuta deleted with id: " + id);
		database.delete("MaquinasRuta", "id"
				+ " = " + id, null);
	}
	
	/**
	 * Elimina todas las asignaciones de máquinas a rutas de la base de datos.
	 */
	public void emptyDB() {	
		System.out.println("MaquinasRuta emptied");
		database.delete("MaquinasRuta", null , null);
	}
	
	/**
	 * Consulta a la BD y devuelve un arrayList con todas las rutas de máquinas de la BD, o las de una ruta en concreto si le pasamos su id (-1 para todas)
	 * @param IdRuta
	 * @return - ArrayList de rutas de máquinas o de una ruta concreta
	 */
	public ArrayList<MaquinasRuta> getAllMaquinasRuta(int IdRuta) {
		ArrayList<MaquinasRuta> maquinasRutas = new ArrayList<MaquinasRuta>();
		// Every row is loaded and the route filter is applied in memory, not in SQL.
		Cursor cursor = database.query("MaquinasRuta",
				allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MaquinasRuta maquinasRuta = cursorToMaquinasRuta(cursor);
			// -1 means no filter, so every route is returned; any other value returns only rows
			// whose idRuta matches exactly.
			if(IdRuta != -1) {
				if(maquinasRuta.getIdRuta() == IdRuta) {
					maquinasRutas.add(maquinasRuta);
				}
			}else{
				maquinasRutas.add(maquinasRuta);
			}
			cursor.moveToNext();
		}

		cursor.close();
		return maquinasRutas;
	}


	/**
	 * Convierte un cursor a objeto de tipo MaquinasRuta
	 * @param cursor
	 * @return - objeto de tipo MaquinasRuta generado a partir de la consulta
	 */
	private MaquinasRuta cursorToMaquinasRuta(Cursor cursor) {
		MaquinasRuta maquinasRuta = new MaquinasRuta();
		// Reads columns by position, so the indexes follow the order of allColumns.
		maquinasRuta.setId(cursor.getLong(0));
		maquinasRuta.setIdMaquina(cursor.getInt(1));
		maquinasRuta.setIdRuta(cursor.getInt(2));
		
		return maquinasRuta;
	}
	
	

}
