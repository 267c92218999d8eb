package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.AjustesUsuario;

/**
 * Data access for the AjustesUsuario table: one row of working days and hours per user, keyed by
 * idUsuario. open() must run before create or update.
 */
public class AjustesUsuarioDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Column order read by cursorToAjustesUsuario.
     */
    private String[] allColumns = {"id", "idUsuario", "horaInicial", "horaFinal", "diasTrabajo"};

    /**
     * Keeps the helper that open() and get() take the database from; close() closes that helper,
     * not only this object.
     */
    public AjustesUsuarioDataSource(Context context) {
        dbHelper = MySQLiteHelper.getInstance(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public AjustesUsuario create(AjustesUsuario ajustesUsuario) {
        // Reads the row back after insert, so the returned object carries the id SQLite assigned.
        long insertId = database.insert("AjustesUsuario", null, toValues(ajustesUsuario));
        Cursor cursor = database.query("AjustesUsuario", allColumns, "id = ?",
                new String[]{String.valueOf(insertId)}, null, null, null);
        cursor.moveToFirst();
        AjustesUsuario nuevo = cursorToAjustesUsuario(cursor);
        cursor.close();
        return nuevo;
    }

    /**
     * Updates the row of the settings' user; the settings screen keeps its own object, which has
     * no row id.
     */
    public void update(AjustesUsuario ajustesUsuario) {
        // Matches by idUsuario, not id, so every row of that user is overwritten; a user with no
        // row yet gets nothing stored, and create is needed first.
        database.update("AjustesUsuario", toValues(ajustesUsuario), "idUsuario = ?",
                new String[]{String.valueOf(ajustesUsuario.getIdUsuario())});
    }

    /**
     * Returns the settings of the user, or null when the user has none. Reopens the database, so
     * it works without a prior open().
     */
    public AjustesUsuario get(Long idUsuario) {
        AjustesUsuario ajustesUsuario = null;
        // Also replaces the field, so later create or update calls use this handle.
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("AjustesUsuario", allColumns, "idUsuario = ?",
                new String[]{String.valueOf(idUsuario)}, null, null, null);
        // Only the first matching row is read when a user has several.
        if (cursor.moveToFirst()) {
            ajustesUsuario = cursorToAjustesUsuario(cursor);
        }
        cursor.close();
        return ajustesUsuario;
    }

    /**
     * Leaves out id, so insert lets SQLite assign it and update keeps it.
     */
    private ContentValues toValues(AjustesUsuario ajustesUsuario) {
        ContentValues values = new ContentValues();
        values.put("idUsuario", ajustesUsuario.getIdUsuario());
        values.put("horaInicial", ajustesUsuario.getHoraInicio());
        values.put("horaFinal", ajustesUsuario.getHoraFin());
        values.put("diasTrabajo", ajustesUsuario.getDiasTrabajo());
        return values;
    }

    /**
     * Indexes follow allColumns; change both together.
     */
    private AjustesUsuario cursorToAjustesUsuario(Cursor cursor) {
        AjustesUsuario ajustesUsuario = new AjustesUsuario();
        ajustesUsuario.setId(cursor.getLong(0));
        ajustesUsuario.setIdUsuario(cursor.getLong(1));
        ajustesUsuario.setHoraInicio(cursor.getString(2));
        ajustesUsuario.setHoraFin(cursor.getString(3));
        ajustesUsuario.setDiasTrabajo(cursor.getString(4));
        return ajustesUsuario;
    }
}
