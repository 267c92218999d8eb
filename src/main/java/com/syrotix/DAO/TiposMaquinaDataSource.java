/*
 * Stores machine types in the TiposMaquina table, each pairing a type code (idTipo) with its name,
 * on the database that open obtains from MySQLiteHelper. open must be called before the other
 * methods. New rows are read back by row id, lookups go by idTipo, and every row is mapped by
 * column positions 0 to 2.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.TipoMaquina;

public class TiposMaquinaDataSource {
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * cursorToMachineType reads by position, and getMachineType uses SELECT *, so both this array
	 * and the table's own column order must be id, idTipo, tipo.
	 */
	private String[] allColumns = 
			{ 
				"id",
				"idTipo",
				"tipo" };

	public TiposMaquinaDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
	  }

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	public TipoMaquina createMachineType(
			Long codigo, 
			String nombre){

		ContentValues values = new ContentValues();
	    values.put("idTipo", codigo);
	    values.put("tipo", nombre);
	    long insertId = database.insert("TiposMaquina", null, values);
	    Cursor cursor = database.query("TiposMaquina",
	        allColumns, "id = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    TipoMaquina newTipoMaquina = cursorToMachineType(cursor);
	    cursor.close();
	    
	    return newTipoMaquina;
	}

	public void emptyDB() {
		System.out.println("TiposMaquina emptied");
		database.delete("TiposMaquina", null, null);
	}

	public TipoMaquina getMachineType(long idTipo) {
		TipoMaquina item = null;
	    TipoMaquina tipoMaquina = new TipoMaquina();
	    
	    Cursor cursor = database.rawQuery("SELECT * FROM TiposMaquina" + 
	    		" WHERE idTipo = "+idTipo, null);
	    cursor.moveToFirst();
	    
	    // When several rows share idTipo, the loop keeps overwriting tipoMaquina, so the last row
	    // returned wins. With no rows, item stays null.
	    if(!cursor.isAfterLast()) {
		    while (!cursor.isAfterLast()) {
		    	tipoMaquina = cursorToMachineType(cursor);
		      cursor.moveToNext();
		    }
		    item = tipoMaquina;
	    }
	    // make sure to close the cursor
	    cursor.close();
	    
	    return item;
	}
	
	public Boolean existMachineType(Long IdTipo) {
		Boolean exist;
		Cursor cursor = database.rawQuery("SELECT TiposMaquina.* FROM TiposMaquina"
		      + " WHERE idTipo = " + IdTipo, null);

	    cursor.moveToFirst();

	    // Returns true as soon as at least one row has this idTipo. The cursor is closed on both
	    // branches before returning.
	    if(!cursor.isAfterLast()) {
		    // make sure to close the cursor
		    cursor.close();
		    exist = true;
	    }else{
	    	// make sure to close the cursor
		    cursor.close();
	    	exist = false;
	    }
	    	    
	    return exist;
	}
	
	// convert cursor to model object
	private TipoMaquina cursorToMachineType(Cursor cursor) {
	    TipoMaquina tipoMaquina = new TipoMaquina();
	    tipoMaquina.setId(cursor.getLong(0));
	    tipoMaquina.setIdTipo(cursor.getLong(1));
	    tipoMaquina.setNombre(cursor.getString(2));
	    return tipoMaquina;
	}

}
