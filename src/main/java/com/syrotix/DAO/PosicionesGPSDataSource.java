/*
 * Saves GPS positions in PosicionesGPS and reads back one employee's positions in time order,
 * using the enviadaServidor flag to track which have been sent to the server. open() sets the
 * database handle. create, marcarPosicionComoEnviada and both queries reopen a writable database
 * if that handle has been closed, but they call isOpen on it, so open() must have run once first.
 * emptyDB does not reopen. Rows are mapped by position in cursorToPosicionGPS.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.PosicionGPS;

import java.util.ArrayList;

public class PosicionesGPSDataSource {
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * cursorToPosicionGPS reads these columns by index, and the SELECT * queries use the same
	 * mapping, so the table's column order must match this list.
	 */
	private String[] allColumns = { "id", "idReponedor", "idMaquina", "tipoPosicion", "fecha", "latitud", "longitud", "infoPosicion", "enviadaServidor"};

	public PosicionesGPSDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns a new object read back from the stored row, not the argument; insertId is -1 if the
	 * insert fails.
	 */
	public PosicionGPS create(PosicionGPS posicionGPS) {
        if(!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
		ContentValues values = new ContentValues();
		values.put("idReponedor", posicionGPS.getEmployeeId());
		values.put("idMaquina", posicionGPS.getMachineId());
		values.put("tipoPosicion", posicionGPS.getGPSPointsTypeId());
		values.put("fecha", posicionGPS.getDateTimePoint());
		values.put("latitud", posicionGPS.getLatitud());
		values.put("longitud", posicionGPS.getLongitud());
        values.put("enviadaServidor", posicionGPS.getEnviadaServidor());
        // The infoPosicion column holds the value of getLocationId.
        values.put("infoPosicion", posicionGPS.getLocationId());
        long insertId = database.insert("PosicionesGPS", null,
                values);
		System.out.println("Creada Posición GPS con ID "+insertId);
		Cursor cursor = database.query("PosicionesGPS", allColumns, "id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
        PosicionGPS nuevaPosicionGPS = cursorToPosicionGPS(cursor);
		cursor.close();
        return nuevaPosicionGPS;
	}

    /**
     * Sets the flag to 1 for the row with the object's id, so obtenerTodasPosicionesNoEnviadas,
     * which selects enviadaServidor = 0, skips that row afterwards.
     */
    public PosicionGPS marcarPosicionComoEnviada(PosicionGPS posicionGPS) {
        PosicionGPS posicionEnviada = null;
        if(!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        long id = posicionGPS.getId();
        Cursor cursor = database.rawQuery("UPDATE PosicionesGPS SET enviadaServidor = 1 WHERE id = " + id, null);
        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            posicionEnviada = cursorToPosicionGPS(cursor);
            cursor.close();
        }
        else {
            cursor.close();
        }
        return posicionEnviada;
    }

    public void emptyDB() {
        System.out.println("PosicionesGPS emptied");
        database.delete("PosicionesGPS", null, null);
    }

    public ArrayList<PosicionGPS> obtenerPosicionesPorFecha(Long idUsuario, String TIMESTAMP_START, String TIMESTAMP_END) {
        if(!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        ArrayList<PosicionGPS> posicionGPSes = new ArrayList<PosicionGPS>();
        // fecha and both bounds are cast to integers, so comparisons are numeric: "900" falls
        // between "100" and "1000" here, though as text it sorts after "1000". BETWEEN includes
        // both ends, and the bounds are pasted into the SQL, so they must be numeric text.
        Cursor cursor = database.rawQuery("SELECT * FROM PosicionesGPS WHERE idReponedor = "+idUsuario+" AND CAST(fecha AS int) BETWEEN CAST("+TIMESTAMP_START+" AS int) AND CAST("+TIMESTAMP_END+" AS int) ORDER BY CAST(fecha as int) ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PosicionGPS posicionGPS = cursorToPosicionGPS(cursor);
            posicionGPSes.add(posicionGPS);
            cursor.moveToNext();
        }
        cursor.close();
        return posicionGPSes;
    }

    public ArrayList<PosicionGPS> obtenerTodasPosicionesNoEnviadas(Long idUsuario) {
        if(!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        ArrayList<PosicionGPS> posicionGPSes = new ArrayList<PosicionGPS>();
        // Returns only unsent rows for this user, oldest first by numeric fecha; an empty list if
        // there are none.
        Cursor cursor = database.rawQuery("SELECT * FROM PosicionesGPS WHERE enviadaServidor = 0 AND idReponedor = "+idUsuario+" ORDER BY CAST(fecha as int) ASC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PosicionGPS posicionGPS = cursorToPosicionGPS(cursor);
            posicionGPSes.add(posicionGPS);
            cursor.moveToNext();
        }
        cursor.close();
        return posicionGPSes;
    }

	/**
	 * Field indexes follow allColumns; setGPSPosition runs last, after all values, including
	 * latitude and longitude, are set.
	 */
	private PosicionGPS cursorToPosicionGPS(Cursor cursor) {
		PosicionGPS posicionGPS = new PosicionGPS();
		posicionGPS.setId(cursor.getLong(0));
		posicionGPS.setEmployeeId(cursor.getLong(1));
        posicionGPS.setMachineId(cursor.getLong(2));
		posicionGPS.setGPSPointsTypeId(cursor.getInt(3));
        posicionGPS.setDateTimePoint(cursor.getString(4));
		posicionGPS.setLatitud(cursor.getFloat(5));
		posicionGPS.setLongitud(cursor.getFloat(6));
        posicionGPS.setLocationId(cursor.getLong(7));
		posicionGPS.setEnviadaServidor(cursor.getInt(8));
		posicionGPS.setGPSPosition();
		return posicionGPS;
	}

}
