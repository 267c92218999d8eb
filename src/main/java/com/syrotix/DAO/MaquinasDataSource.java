/*
 * Manages the Maquinas table of machines, including a visitada flag, and answers route queries
 * that combine it with the MaquinasRuta and MaquinasEnProgreso tables. Machines are found by id,
 * while autoid is the row key used after insert and for deletion. Most methods use the handle set
 * by open. The two cursor-returning methods fetch their own handle, and desmarcarMaquinasVisitadas
 * reopens it when closed. List methods convert rows through cursorToMaquina, while the cursor
 * methods hand an open cursor with an _id alias to the caller.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.Maquina;

import java.util.ArrayList;

public class MaquinasDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * cursorToMaquina reads these by index: id 0, emplazamiento through telefonoPC 1 to 5, autoid
	 * 6 and visitada 7.
	 */
	private String[] allColumns = {"id","emplazamiento","localizacion","tipo","nombrePC","telefonoPC","autoid","visitada" };

	public MaquinasDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	} 

	/**
	 * The direccionPC argument is stored in the nombrePC column. visitada is not put, so it is
	 * left to the table's default. The new row is read back by autoid equal to the returned rowid.
	 */
	public Maquina createMaquina(long idMaquina, String emplazamiento, String localizacion, String tipo, String direccionPC, String telefonoPC) {
		ContentValues values = new ContentValues();
		values.put("id",idMaquina);
		values.put("emplazamiento",emplazamiento);
		values.put("localizacion",localizacion);
		values.put("tipo",tipo);
		values.put("nombrePC",direccionPC);
		values.put("telefonoPC",telefonoPC);

		long insertId = database.insert("Maquinas", null,
				values);
		Cursor cursor = database.query("Maquinas",
				allColumns, "autoid = " + insertId, null, 
				null, null, null);
		cursor.moveToFirst();
		Maquina newMaquina = cursorToMaquina(cursor);
		cursor.close();
		return newMaquina;
	}

	

	/**
	 * Deletes by autoid, so only that one row goes even if other rows share the machine id.
	 */
	public void deleteMaquina(Maquina maquina) {
	    long id = maquina.getAutoId();
	    System.out.println("Maquina deleted with id: " + id);
	    database.delete("Maquinas", "autoid = " + id, null);

	}

	public void emptyDB(){
		System.out.println("Maquinas emptied");
		database.delete("Maquinas", null, null);
	} 

	public ArrayList<Maquina> getAllMaquinas() {
		ArrayList<Maquina> maquinas = new ArrayList<Maquina>();

		Cursor cursor = database.query("Maquinas",
				allColumns, null, null, null, null, null);
 
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) { 
			Maquina maquina = cursorToMaquina(cursor);
			maquinas.add(maquina);
			cursor.moveToNext();
		}

		cursor.close();
		return maquinas;
	}

	/**
	 * Returns an empty Maquina, not null, when no row has this id. With several rows for the id,
	 * the last one read is kept.
	 */
	public Maquina getMaquina(long idMaquina){
		Maquina maquina = new Maquina();

		Cursor cursor = database.rawQuery("SELECT * FROM Maquinas WHERE id = " + idMaquina, null);
        cursor.moveToFirst();
  
        while (!cursor.isAfterLast()) {
            maquina = cursorToMaquina(cursor);
            cursor.moveToNext();
        }
        cursor.close();

		return maquina;
	}


	/**
	 * Sets tipo on every row with this machine id, binding the type through the placeholder.
	 */
	public Maquina actualizaTipoMaquina(Integer idMaquina, String Tipo){
   		Maquina maquina = null;
   		
   		Cursor cursor = database.rawQuery("UPDATE Maquinas SET tipo = ? WHERE id = " + idMaquina,
   				new String[]{String.valueOf(Tipo)});
   		// Stepping the cursor is what makes SQLite execute the UPDATE. When it yields no row, null
   		// is returned.
   		cursor.moveToFirst();

	        if (!cursor.isAfterLast()) {
        	        maquina = cursorToMaquina(cursor);
        		cursor.close();
        	}else{
        		cursor.close();
		}
        		
        return maquina;
    }

	
	/**
	 * Returns machines on the given route that are not in MaquinasEnProgreso, ordered by autoid.
	 * Example: route 2 lists machines 10 and 11, and 11 is in progress, so only machine 10 is
	 * returned.
	 */
	public ArrayList<Maquina> getMaquinasPendientes(int IdRuta){
		ArrayList<Maquina> maquinas = new ArrayList<Maquina>();		

	     Cursor cursor = database.rawQuery("SELECT * FROM Maquinas WHERE Maquinas.id NOT IN (SELECT " +
	     		"idMaquina FROM MaquinasEnProgreso) AND Maquinas.id IN (SELECT idMaquina FROM MaquinasRuta " +
	     		"WHERE MaquinasRuta.idRuta = " + IdRuta	+ ") ORDER BY Maquinas.autoid ASC", null);
	     cursor.moveToFirst();

	     while (!cursor.isAfterLast()) {
                    Maquina maquina = cursorToMaquina(cursor);
                    maquinas.add(maquina);
                    cursor.moveToNext();
	     }

	    cursor.close();
	    return maquinas;
	}

	/**
	 * Applies the same filter as getMaquinasPendientes but orders by MaquinasRuta.id, the route's
	 * own order. It returns an open cursor that the caller must close, or null if the query
	 * throws. autoid is aliased as _id, the column Android's CursorAdapter requires.
	 */
	public Cursor getMaquinasPendientesToCursor(int IdRuta){
		Cursor cursor = null;
		try{
			database = dbHelper.getWritableDatabase();

			cursor = database.rawQuery("SELECT Maquinas.*,Maquinas.autoid as _id FROM MaquinasRuta " +
	    			"LEFT JOIN Maquinas ON Maquinas.id = MaquinasRuta.idMaquina WHERE Maquinas.id NOT IN (SELECT " +
					"idMaquina FROM MaquinasEnProgreso) AND MaquinasRuta.idRuta = " + IdRuta
					+ " ORDER BY MaquinasRuta.id ASC", null);
		}catch (Exception e) {
			e.getMessage();
		}

		return cursor;
	}

	public Cursor getMaquinasPendientesToCursorWhere(int IdRuta, String Where){
		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();

			// Wraps the search text in % so it matches anywhere, and binds that pattern to all
			// three placeholders. Example: "12" matches id 3120, or any tipo or localizacion
			// containing 12. On an exception the cursor stays null.
			String pattern = "%" + Where + "%";
			cursor = database.rawQuery("SELECT Maquinas.*,Maquinas.autoid as _id FROM MaquinasRuta " +
					"LEFT JOIN Maquinas ON Maquinas.id = MaquinasRuta.idMaquina WHERE Maquinas.id NOT IN (SELECT " +
					"idMaquina FROM MaquinasEnProgreso) AND MaquinasRuta.idRuta = " + IdRuta
					+ " AND (Maquinas.id LIKE ?"
					+ " OR Maquinas.tipo LIKE ?"
					+ " OR Maquinas.localizacion LIKE ?)"
					+ " ORDER BY MaquinasRuta.id ASC", new String[]{pattern, pattern, pattern});
		}
		catch (Exception e)
		{

		}

		return cursor;
	}


	/**
	 * Returns machines on the route whose tipo equals Tipo, in route order, including those
	 * already in progress. The result is null instead of a list if the query throws.
	 */
	public ArrayList<Maquina> getMaquinasMismoTipo(int IdRuta, String Tipo, long idUsuario){
		ArrayList<Maquina> maquinas = null;
		try {
			maquinas = new ArrayList<Maquina>();
			// The _id alias comes after the table's own columns, so the positional reads in
			// cursorToMaquina still line up.
			Cursor cursor = database.rawQuery("SELECT Maquinas.*,Maquinas.autoid as _id FROM MaquinasRuta " +
	        			"LEFT JOIN Maquinas ON Maquinas.id = MaquinasRuta.idMaquina WHERE MaquinasRuta.idRuta = "
					+ IdRuta	+ " AND Maquinas.tipo = ? ORDER BY MaquinasRuta.id ASC",
					new String[]{String.valueOf(Tipo)});
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Maquina maquina = cursorToMaquina(cursor);
				maquinas.add(maquina);
				cursor.moveToNext();
			}
			cursor.close();
	   	}catch(Exception e) {
			maquinas = null;
		}
 		
		return maquinas;
	}


	/**
	 * Sets visitada to 0 on every row with this id. Null is returned when the cursor yields no
	 * row.
	 */
	public Maquina desmarcarMaquinaVisitada(long idMaquina){
		Maquina maquina = null;

		Cursor cursor = database.rawQuery("UPDATE Maquinas SET visitada = 0  WHERE id = " + idMaquina,null);
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			maquina = cursorToMaquina(cursor);
			cursor.close();
		}else{
			cursor.close();
		}

		return maquina;
	}
 
	/**
	 * Sets visitada to 1 on every row with this id. Null is returned when the cursor yields no
	 * row.
	 */
	public Maquina marcarMaquinaVisitada(long idMaquina){
		Maquina maquina = null;

		Cursor cursor = database.rawQuery("UPDATE Maquinas SET visitada = 1  WHERE id = " + idMaquina,null);
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			maquina = cursorToMaquina(cursor);
			cursor.close();
		}else{
			cursor.close();
		}

		return maquina;
	}

	/**
	 * Clears the flag on all rows. It reopens only when the current handle reports closed, so open
	 * must have run once, since isOpen on a null field throws.
	 */
	public Maquina desmarcarMaquinasVisitadas(){
		Maquina maquina = null;
		if(!database.isOpen())
		{
			database = dbHelper.getWritableDatabase();
		}

		Cursor cursor = database.rawQuery("UPDATE Maquinas SET visitada = 0 " ,null);
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			maquina = cursorToMaquina(cursor);
			cursor.close();
		}else{
			cursor.close();
		}

		return maquina;
	}

	/**
	 * Index 6 holds autoid and index 7 holds visitada. These must match the column order of the
	 * SELECT * and Maquinas.* queries that feed this method.
	 */
	private Maquina cursorToMaquina(Cursor cursor) {
		Maquina maquina = new Maquina();
		maquina.setId(cursor.getLong(0));
		maquina.setAutoId(cursor.getLong(6));
		maquina.setEmplazamiento(cursor.getString(1));
		maquina.setLocalizacion(cursor.getString(2));
		maquina.setTipo(cursor.getString(3));
		maquina.setNombrePC(cursor.getString(4));
		maquina.setTelefonoPC(cursor.getString(5));
		maquina.setVisitada(cursor.getInt(7));
		return maquina;
	}

}
