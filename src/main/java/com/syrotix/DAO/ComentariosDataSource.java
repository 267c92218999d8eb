/*
 * Stores free-text comments, each tied to a machine in progress, in a local SQLite table. The
 * shared helper supplies the database. open() both fetches it and runs a create-if-missing
 * statement, so the table exists before the other methods use the database field that open() sets.
 * A new row is read back by its generated id, so the caller gets an object that carries its key.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.Comentario;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the Comentarios table, which MySQLiteHelper no longer creates: open() creates it
 * when it is missing.
 */
public class ComentariosDataSource {

    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    private String[] allColumns = {"id", "idMaquinaEnProgreso", "comentario"};

    public ComentariosDataSource(Context context) {
        dbHelper = MySQLiteHelper.getInstance(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        // "if not exists" makes a second open() a no-op for the schema; without it, the statement
        // would fail once the table is there.
        database.execSQL("create table if not exists Comentarios(id integer primary key autoincrement, "
                + "idMaquinaEnProgreso integer not null, comentario text not null);");
    }

    public void close() {
        dbHelper.close();
    }

    public Comentario createComentarioInventario(int idMaquinaEnProgreso, String comentario) {
        ContentValues values = new ContentValues();
        values.put("idMaquinaEnProgreso", idMaquinaEnProgreso);
        values.put("comentario", comentario);
        // SQLiteDatabase.insert returns -1 when the row can't be added, and the query by id below
        // then matches no row.
        long insertId = database.insert("Comentarios", null, values);
        Cursor cursor = database.query("Comentarios", allColumns, "id = ?",
                new String[]{String.valueOf(insertId)}, null, null, null);
        cursor.moveToFirst();
        Comentario nuevo = cursorToComentario(cursor);
        cursor.close();
        return nuevo;
    }

    public void deleteComentarioInventario(Comentario comentario) {
        // Matches on id alone, so the object needs the id it got from create or a list read; an id
        // with no row deletes nothing.
        database.delete("Comentarios", "id = ?", new String[]{String.valueOf(comentario.getId())});
    }

    public List<Comentario> getAllComentariosInventarios() {
        List<Comentario> comentarios = new ArrayList<>();
        Cursor cursor = database.query("Comentarios", allColumns, null, null, null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            comentarios.add(cursorToComentario(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return comentarios;
    }

    private Comentario cursorToComentario(Cursor cursor) {
        Comentario comentario = new Comentario();
        // Indexes follow allColumns: 0 is id, 1 is idMaquinaEnProgreso, 2 is the text.
        comentario.setId(cursor.getLong(0));
        comentario.setIdMaquinaEnProgreso(cursor.getLong(1));
        comentario.setComentario(cursor.getString(2));
        return comentario;
    }
}
