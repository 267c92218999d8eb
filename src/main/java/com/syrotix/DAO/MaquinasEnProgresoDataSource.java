package com.syrotix.DAO;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.bridenix.R;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinaEnProgreso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MaquinasEnProgresoDataSource extends Application {
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private Context context;
	private String[] allColumns = {"id", "idMaquina", "fechaInicio",
			"fechaFin", "codigoBolsaMonedas", "codigoBolsaBilletes",
			"importeBolsaMonedas", "importeBolsaBilletes", "comentario", "finalizada", "enviada"};
	
	/**
	 * Constructor
	 * @param context
	 */
	public MaquinasEnProgresoDataSource(Context context) {
		// Kept so the date format can be read from resources when rows are converted or end dates
		// are written.
		this.context = context;
	    // The helper comes from getInstance, so every data source built with it shares the same
	    // instance.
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
	 * Tiene dos parámetros y devuelve un objeto de tipo MaquinaEnProgreso que se acaba de crear y se ha insertado en BD)
	 * @param - idMaquina , fechaInicio
	 * @return - Nuevo objeto MaquinasEnProgreso creado y ha sido insertado en la BD
	 */
	public MaquinaEnProgreso createMaquinaEnProgreso(Integer idMaquina, String fechaInicio) {
		// A new row starts not finished, not sent and with an empty comment; the end date and bag
		// columns are left unset.
		ContentValues values = new ContentValues();
		values.put("idMaquina", idMaquina);
		values.put("fechaInicio", fechaInicio);
		values.put("comentario", "");
		values.put("finalizada", false);
		values.put("enviada", false);
		long insertId = database.insert("MaquinasEnProgreso", null,
				values);
		// Reads the row back by the id returned from insert, so the result reflects the values as
		// stored.
		Cursor cursor = database.query("MaquinasEnProgreso",
			allColumns, "id = " + insertId, null,
			null, null, null);
		cursor.moveToFirst();
		MaquinaEnProgreso newMaquinaEnProgreso = cursorToMaquinaEnProgreso(cursor);
		cursor.close();
		return newMaquinaEnProgreso;
	}
	
	/**
	 * Actualiza el comentario de la máquina en progreso no finalizada y devuelve un objeto de tipo MaquinaEnProgreso leído del resultado (null si el resultado no tiene filas)
	 * @param codigoMaquina
	 * @param comentario
	 * @return - MaquinaEnProgreso
	 */
	public MaquinaEnProgreso actualizarComentario(long codigoMaquina, String comentario) {
		MaquinaEnProgreso maquinaEnProgreso = null;
		
		// The UPDATE is sent through rawQuery, and the statement only runs once the cursor is
		// moved, which is why moveToFirst follows. Only unfinished rows for this machine are
		// changed.
		Cursor cursor = database.rawQuery("UPDATE MaquinasEnProgreso SET " 
				+ "comentario=? " 
				+ "WHERE idMaquina = " + codigoMaquina+ " and finalizada = 0" 
				, new String[]{String.valueOf(comentario)});
		// Moving the cursor is what makes the UPDATE run; dropping this call leaves the row
		// unchanged.
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			maquinaEnProgreso = cursorToMaquinaEnProgreso(cursor);
			cursor.close();
		}else{
			cursor.close();
		}
			
		return maquinaEnProgreso;	
		
	}
	
	/**
	 * Actualiza el código y el importe de la bolsa de monedas y devuelve un objeto de tipo MaquinaEnProgreso leído del resultado (null si el resultado no tiene filas). El parámetro codigoMaquina es el id de la máquina.
	 * @param codigoMaquina
	 * @param codigoBolsa
	 * @param importeBolsa
	 * @return - MaquinaEnProgreso
	 */
	public MaquinaEnProgreso actualizarCodigoBolsaMonedas(long codigoMaquina, String codigoBolsa, float importeBolsa) {
		MaquinaEnProgreso maquinaEnProgreso = null;
		
		// The code is bound as a parameter, while the amount is concatenated into the SQL as the
		// float's text form.
		Cursor cursor = database.rawQuery("UPDATE MaquinasEnProgreso SET " 
				+ "codigoBolsaMonedas= ?, " 
				+ "importeBolsaMonedas=" + importeBolsa + " " 
				+ "WHERE idMaquina = " + codigoMaquina + " and finalizada = 0" 
				, new String[]{String.valueOf(codigoBolsa)});
		// Moving the cursor makes the UPDATE run.
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			maquinaEnProgreso = cursorToMaquinaEnProgreso(cursor);
			cursor.close();
		}else{
			cursor.close();
		}
			
		return maquinaEnProgreso;				

	}
	
	/**
	 * Actualiza el código y el importe de la bolsa de billetes y devuelve un objeto de tipo MaquinaEnProgreso leído del resultado (null si el resultado no tiene filas). El parámetro codigoMaquina es el id de la máquina.
	 * @param codigoMaquina
	 * @param codigoBolsa
	 * @param importeBolsa
	 * @return - MaquinaEnProgreso
	 */
	public MaquinaEnProgreso actualizarCodigoBolsaBilletes(long codigoMaquina, String codigoBolsa, float importeBolsa) {
		MaquinaEnProgreso maquinaEnProgreso = null;
		
		// Same pattern as the coin bag, applied to the banknote columns.
		Cursor cursor = database.rawQuery("UPDATE MaquinasEnProgreso SET " 
				+ "codigoBolsaBilletes= ?, " 
				+ "importeBolsaBilletes=" + importeBolsa + " " 
				+ "WHERE idMaquina = " + codigoMaquina + " and finalizada = 0" 
				, new String[]{String.valueOf(codigoBolsa)});
		// Moving the cursor makes the UPDATE run.
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			maquinaEnProgreso = cursorToMaquinaEnProgreso(cursor);
			cursor.close();
		}else{
			cursor.close();
		}
			
		return maquinaEnProgreso;			

	}
	
	/**
	 * Elimina de la BD el objeto de tipo MaquinaEnProgreso introducido como parámetro.
	 * @param maquina
	 */
	public void deleteMaquinaEnProgreso(MaquinaEnProgreso maquina) {
		long id = maquina.getId();
		System.out.println("MaquinaEnProgreso deleted with id: " + id);
		database.delete("MaquinasEnProgreso", "id"
				+ " = " + id, null);
	}
	
	/**
	 * Elimina todas las máquinas en progreso de la base de datos.
	 */
	public void emptyDB() {	
		System.out.println("MaquinasEnProgreso emptied");
		database.delete("MaquinasEnProgreso", null , null);
	}
	
	/**
	 * Consulta a la BD y devuelve un arrayList con todas las máquinas en progreso de la BD
	 * @return - ArrayList de máquinas en progreso
	 */
	public ArrayList<MaquinaEnProgreso> getAllMaquinasEnProgreso() {
		ArrayList<MaquinaEnProgreso> maquinas = new ArrayList<MaquinaEnProgreso>();
		Cursor cursor = database.query("MaquinasEnProgreso",
				allColumns, null, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MaquinaEnProgreso maquina = cursorToMaquinaEnProgreso(cursor);
			maquinas.add(maquina);
			cursor.moveToNext();
		}

		cursor.close();		
		return maquinas;
	}
	
	
	/**
	 * Actualiza todas las máquinas no finalizadas de una ruta para ponerlas como finalizadas, con la fecha actual como fecha de fin
	 * @param idRuta - Id de la ruta cuyas máquinas se finalizan
	 * @return MaquinaEnProgreso - Objeto máquina en progreso leído del resultado (null si no tiene filas)
	 */
	public MaquinaEnProgreso ponerTodosFinalizados(Integer idRuta) {
		MaquinaEnProgreso maquinaEnProgreso = null;
		// Uses the same resource format that the cursor converters parse with, so fechaFin can be
		// read back; changing one without the other breaks parsing.
		SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.formatoFecha));
		Date date = new Date();
		String datetime = sdf.format(date);
		
		// Finishes only the unfinished rows whose machine belongs to the route through
		// MaquinasRuta; already finished rows keep their earlier end date.
		Cursor cursor = database.rawQuery("UPDATE MaquinasEnProgreso SET " 
				+ "finalizada = 1 ," 
				+ "fechaFin = '" + datetime +"' "
				+ " WHERE MaquinasEnProgreso.finalizada = 0 " 
				+ " AND MaquinasEnProgreso.idMaquina IN " 
				+ "(SELECT idMaquina" 
				+ " FROM MaquinasRuta WHERE MaquinasRuta.idRuta = " + idRuta + ")" 
				, null);
		// Moving the cursor makes the UPDATE run.
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			maquinaEnProgreso = cursorToMaquinaEnProgreso(cursor);
			cursor.close();
		}else{
			cursor.close();
		}
		return maquinaEnProgreso;
	}
	
	
	
	/**
	 * Consulta a la BD y devuelve un arrayList con las máquinas en progreso de una ruta, finalizadas o no según el parámetro (null si se produce alguna excepción)
	 * @param finalizadas
	 * @param IdRuta
	 * @return - ArrayList de máquinas en progreso
	 */
	public ArrayList<MaquinaEnProgreso> getMaquinasEnProgreso(Integer finalizadas, Integer IdRuta) {
		ArrayList<MaquinaEnProgreso> maquinas = new ArrayList<MaquinaEnProgreso>();
		Cursor cursor;
		try {
			// Joins each row with its Maquinas row and adds two computed columns: the count of
			// readings not yet sent and the highest reading date taken as an integer. finalizadas
			// is compared directly with the stored flag, so 0 or 1 is expected.
			cursor = database
					.rawQuery(
							"SELECT MaquinasEnProgreso.*, Maquinas.* , (SELECT count(*) FROM LecturasMaquina " +
							"WHERE LecturasMaquina.idMaquina = MaquinasEnProgreso.idMaquina"
							+ " AND LecturasMaquina.enviadaServidor = 0) AS pendientesLectura,"
							+ " (SELECT MAX(CAST(LecturasMaquina.fechaLectura as int)) FROM LecturasMaquina"
							+ " WHERE LecturasMaquina.idMaquina = MaquinasEnProgreso.idMaquina) AS ultimaLectura "
							+ "FROM Maquinas, MaquinasEnProgreso "
							+ "WHERE finalizada = "+ finalizadas +" "
							+ "AND Maquinas.id=MaquinasEnProgreso.idMaquina AND " 
							+ "Maquinas.id IN " 
							+ "(SELECT idMaquina" 
							+ " FROM MaquinasRuta WHERE MaquinasRuta.idRuta = "+IdRuta+") "
							+ "ORDER BY MaquinasEnProgreso.idMaquina ASC", null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The converter reads by position, so the column order of this SELECT must match
				// it.
				MaquinaEnProgreso maquina = cursorToMaquinaEnProgresoWithMaquina(cursor);
				maquinas.add(maquina);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.d("TAG", e.getMessage());
			// Any failure returns null instead of a partial list, so callers must check for null.
			maquinas = null;
		}
		return maquinas;
	}
	
	
	/**
	 * Consulta a la BD y devuelve un arrayList con todas las máquinas en progreso (finalizadas o no) de una ruta, ordenadas por la última lectura (null si se produce alguna excepción)
	 * @param IdRuta
	 * @return - ArrayList de máquinas en progreso
	 */
	public ArrayList<MaquinaEnProgreso> getMaquinasEnProgresoConLecturas(Integer IdRuta) {
		ArrayList<MaquinaEnProgreso> maquinas = new ArrayList<MaquinaEnProgreso>();
		Cursor cursor;
		try {
			// Same query without the finalizada filter. Machines with no readings get a NULL
			// ultimaLectura, which SQLite sorts last in DESC order.
			cursor = database
					.rawQuery(
							"SELECT MaquinasEnProgreso.*, Maquinas.* , (SELECT count(*) FROM LecturasMaquina " +
							"WHERE LecturasMaquina.idMaquina = MaquinasEnProgreso.idMaquina"
							+ " AND LecturasMaquina.enviadaServidor = 0) AS pendientesLectura,"
							+ " (SELECT MAX(CAST(LecturasMaquina.fechaLectura as int)) FROM LecturasMaquina"
							+ " WHERE LecturasMaquina.idMaquina = MaquinasEnProgreso.idMaquina) AS ultimaLectura "
							+ "FROM Maquinas, MaquinasEnProgreso "
							+ "WHERE Maquinas.id=MaquinasEnProgreso.idMaquina AND " 
							+ "Maquinas.id IN " 
							+ "(SELECT idMaquina" 
							+ " FROM MaquinasRuta WHERE MaquinasRuta.idRuta = "+IdRuta+") "
							+ "ORDER BY ultimaLectura DESC", null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MaquinaEnProgreso maquina = cursorToMaquinaEnProgresoWithMaquina(cursor);
				maquinas.add(maquina);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.d("TAG", e.getMessage());
			maquinas = null;
		}
		return maquinas;
	}
	
	/**
	 * Consulta a la BD y devuelve la máquina en progreso con el id de máquina introducido (un objeto vacío si no existe)
	 * @param idMaquina
	 * @return -  máquina en progreso
	 */
	public MaquinaEnProgreso getMaquinaEnProgreso(long idMaquina) {
		// If there is no row, an empty object is returned, not null. If there are several rows,
		// the last one read wins.
		MaquinaEnProgreso maquinaEnProgreso = new MaquinaEnProgreso();
		Cursor cursor = database.rawQuery("SELECT * FROM MaquinasEnProgreso WHERE idMaquina = " + idMaquina, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			maquinaEnProgreso = cursorToMaquinaEnProgreso(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return maquinaEnProgreso;
	}
	
	/**
	 * Devuelve si la máquina está o no en progreso; si lo está, la vuelve a marcar como no finalizada
	 * @param idMaquina
	 * @return - si la máquina está o no en progreso
	 */
	public boolean estaMaquinaEnProgreso(long idMaquina) {
		// This is not a pure check: when a row exists, the machine is also set back to unfinished.
		boolean result = false; 
		Cursor cursor = database.rawQuery("SELECT * FROM MaquinasEnProgreso WHERE idMaquina = " + idMaquina, null);
		
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			devolverMaquinaAProgreso(idMaquina);
			cursor.close();
			result = true;
		}else{
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Método para actualizar la máquina y pasarla a no finalizada, y por lo tanto estará en progreso
	 * @param codigoMaquina
	 */
	public void devolverMaquinaAProgreso(long codigoMaquina) {	
		// Clears finalizada for every row of this machine; moving the cursor below is what makes
		// the UPDATE run.
		Cursor cursor = database.rawQuery("UPDATE MaquinasEnProgreso SET finalizada=0 "
			+ "WHERE idMaquina = "+codigoMaquina
			, null);
		
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			cursor.close();
		}else{
			cursor.close();
		}	
	}
	
	/**
	 * Método para actualizar la máquina y pasarla a finalizada, y por lo tanto dejará de estar en progreso
	 * @param codigoMaquina
	 */
	public void finalizarMaquina(long codigoMaquina) {	
		// Sets finalizada for every row of this machine; moving the cursor below is what makes the
		// UPDATE run.
		Cursor cursor = database.rawQuery("UPDATE MaquinasEnProgreso SET finalizada=1 "
			+ "WHERE idMaquina = "+codigoMaquina
			, null);
		
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			cursor.close();
		}else{
			cursor.close();
		}	
	}
	
	/**
	 * Convierte un cursor a objeto de tipo MaquinaEnProgreso
	 * @param cursor
	 * @return - objeto de tipo MaquinaEnProgreso generado a partir de la consulta
	 */
	private MaquinaEnProgreso cursorToMaquinaEnProgreso(Cursor cursor) {
		// Reads columns by position, so the column order of the result must match these indexes.
		MaquinaEnProgreso maquina = new MaquinaEnProgreso();
		maquina.setId(cursor.getLong(0));
		maquina.setIdMaquina(cursor.getInt(1));
		
		Date fechaInicio = null;
		Date fechaFin = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.formatoFecha));
			String fechaIni = cursor.getString(2);
			String fechaFn = cursor.getString(3);
			// A null date is allowed and leaves the field unset. If the start date fails to parse,
			// the end date is not parsed either.
			if(fechaIni != null) fechaInicio = sdf.parse(fechaIni);
			if(fechaFn != null) fechaFin = sdf.parse(fechaFn);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(fechaInicio != null) maquina.setFechaInicio(fechaInicio); 
		if(fechaFin != null) maquina.setFechaFin(fechaFin); 
		maquina.setIdBolsaMonedas(cursor.getInt(4));
		maquina.setIdBolsaBilletes(cursor.getInt(5));
		maquina.setImporteBolsaMonedas(cursor.getFloat(6));
		maquina.setImporteBolsaBilletes(cursor.getFloat(7));
		// A null or empty comment is stored as an empty string, so getComentario never returns
		// null here.
		if(cursor.getString(8) == null || cursor.getString(8).isEmpty()) {
			maquina.setComentario("");
		} else {
			maquina.setComentario(cursor.getString(8));
		}
		// Flags are stored as integers; any nonzero value counts as true.
		maquina.setFinalizada(cursor.getInt(9) != 0);
		maquina.setEnviada(cursor.getInt(10) != 0);
		
		return maquina;
	}
	
	/**
	 * Convierte un cursor a objeto de tipo MaquinaEnProgreso, es como el anterior, pero para objeto que tiene atributo Maquina
	 * @param cursor
	 * @return - objeto de tipo MaquinaEnProgreso generado a partir de la consulta
	 */
	private MaquinaEnProgreso cursorToMaquinaEnProgresoWithMaquina(Cursor cursor) {
		MaquinaEnProgreso maquina = new MaquinaEnProgreso();
		maquina.setId(cursor.getLong(0));
		maquina.setIdMaquina(cursor.getInt(1));
		
		Date fechaInicio = null;
		Date fechaFin = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.formatoFecha));
			String fechaIni = cursor.getString(2);
			String fechaFn = cursor.getString(3);
			if(fechaIni != null) fechaInicio = sdf.parse(fechaIni);
			if(fechaFn != null) fechaFin = sdf.parse(fechaFn);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(fechaInicio != null) maquina.setFechaInicio(fechaInicio); 
		if(fechaFin != null) maquina.setFechaFin(fechaFin); 
		maquina.setIdBolsaMonedas(cursor.getInt(4));
		maquina.setIdBolsaBilletes(cursor.getInt(5));
		maquina.setImporteBolsaMonedas(cursor.getFloat(6));
		maquina.setImporteBolsaBilletes(cursor.getFloat(7));
		if(cursor.getString(8) == null || cursor.getString(8).isEmpty()) {
			maquina.setComentario("");
		} else {
			maquina.setComentario(cursor.getString(8));
		}
		maquina.setFinalizada(cursor.getInt(9) != 0);
		maquina.setEnviada(cursor.getInt(10) != 0);
		// MaquinasEnProgreso has 11 columns and Maquinas 8, so computed column 19 is
		// pendientesLectura and 20 is ultimaLectura.
		maquina.setFicherosPendientes(cursor.getInt(19));
		
		// A machine with no readings gets an empty string instead of null.
		if(cursor.getString(20) != null) {
			maquina.setUltimaLectura(cursor.getString(20));
		} else {
			maquina.setUltimaLectura("");
		}
		Maquina maq = new Maquina();
		// The Maquinas columns start at index 11, right after the 11 columns of
		// MaquinasEnProgreso.
		maq.setId(cursor.getLong(11));
		maq.setEmplazamiento(cursor.getString(12));
		maq.setLocalizacion(cursor.getString(13));
		maq.setTipo(cursor.getString(14));
		maq.setNombrePC(cursor.getString(15));
		maq.setTelefonoPC(cursor.getString(16));
		maq.setAutoId(cursor.getLong(17));
		maquina.setMaquina(maq);

		return maquina;
	}
	

}
