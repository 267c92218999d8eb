/*
 * Keeps a master list of machines in the MaestroMaquinas table of the database from
 * MySQLiteHelper, with create, delete, wipe and lookup operations. Apart from getMaquina, which
 * fetches its own writable handle, each method uses the handle set by open, so open must come
 * first. Rows become MaquinaMaestro objects through cursorToMaquina, which reads by column
 * position. getMaquina finds rows by the code column, while delete and the read after insert use
 * the id column.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.Maquina;
import com.syrotix.model.MaquinaMaestro;

import java.util.ArrayList;

public class MaestroMaquinasDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * These positions feed cursorToMaquina: code is index 0 and id is index 6, so the object's id
     * receives code and its autoId receives id.
     */
    private String[] allColumns = {"code","serialNumber","location","address","postalCode","type","id" };

    public MaestroMaquinasDataSource(Context context) {
        dbHelper = MySQLiteHelper.getInstance(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts without id so SQLite assigns it, then reads back the row whose id equals the
     * returned rowid. If insert returned -1, the cursor is empty and reading it throws.
     */
    public MaquinaMaestro createMaquina(long code, String serialNumber, String location, String address, String postalCode, String type) {
        ContentValues values = new ContentValues();
        values.put("code",code);
        values.put("serialNumber",serialNumber);
        values.put("location",location);
        values.put("address",address);
        values.put("postalCode",postalCode);
        values.put("type",type);

        long insertId = database.insert("MaestroMaquinas", null,
                values);
        Cursor cursor = database.query("MaestroMaquinas",
                allColumns, "id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        MaquinaMaestro newMaquina = cursorToMaquina(cursor);
        cursor.close();
        return newMaquina;
    }



    /**
     * Takes a Maquina, not a MaquinaMaestro, and deletes the row whose id column equals its
     * autoId.
     */
    public void deleteMaquina(Maquina maquina) {
        long id = maquina.getAutoId();
        System.out.println("Maquina deleted with id: " + id);
        database.delete("MaestroMaquinas", "id = " + id, null);

    }

    /**
     * A null where clause deletes every row in the table.
     */
    public void emptyDB(){
        System.out.println("Maquinas emptied");
        database.delete("MaestroMaquinas", null, null);
    }

    /**
     * Returns an empty list when the table has no rows.
     */
    public ArrayList<MaquinaMaestro> getAllMaquinas() {
        ArrayList<MaquinaMaestro> maquinas = new ArrayList<MaquinaMaestro>();

        Cursor cursor = database.query("MaestroMaquinas",
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MaquinaMaestro maquina = cursorToMaquina(cursor);
            maquinas.add(maquina);
            cursor.moveToNext();
        }

        cursor.close();
        return maquinas;
    }

    /**
     * Looks up by code. With no matching row the loop never runs, and the fresh empty
     * MaquinaMaestro is returned rather than null. Only an exception gives null. With several
     * matches, the last row read wins.
     */
    public MaquinaMaestro getMaquina(long idMaquina){
        MaquinaMaestro maquina = null;
        try{
            maquina = new MaquinaMaestro();
            database = dbHelper.getWritableDatabase();
            // SELECT * depends on the table's column order equalling allColumns, since
            // cursorToMaquina reads by position.
            Cursor cursor = database.rawQuery("SELECT * FROM MaestroMaquinas WHERE code = " + idMaquina, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                maquina = cursorToMaquina(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }catch(Exception e) {
            System.out.println("Error al elegir la máquina: " + idMaquina + " -> " + e.getMessage());
            maquina = null;
        }

        return maquina;
    }



    private MaquinaMaestro cursorToMaquina(Cursor cursor) {
        MaquinaMaestro maquina = new MaquinaMaestro();
        maquina.setId(cursor.getLong(0));
        maquina.setAutoId(cursor.getLong(6));
        maquina.setSerialNumber(cursor.getString(1));
        maquina.setLocation(cursor.getString(2));
        maquina.setAddress(cursor.getString(3));
        maquina.setPostalCode(cursor.getString(4));
        maquina.setType(cursor.getString(5));
        return maquina;
    }

}
