/*
 * Stores and reads machine detail rows in the MachineInfo table of the database obtained from
 * MySQLiteHelper. Callers call open first so that insert and update have a database handle, while
 * get fetches its own writable handle and works without it. Every read turns a row into a
 * MachineInfo through cursorToMachineInfo, which reads columns by position. Lookups and updates
 * match rows by the external code column, while insert reads the new row back by its internal id.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.MachineInfo;

public class MachineInfoDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Order matters: cursorToMachineInfo reads by position, so index 0 is id and index 9 is
     * installationDate, and reordering this array shifts every field.
     */
    private String[] allColumns = {"id","code","locationCode","serialNumber","typeCode","typeName","subtypeCode","subtypeName","channelsNumber","installationDate" };

    public MachineInfoDataSource(Context context) {
        dbHelper = MySQLiteHelper.getInstance(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Requires open to have run first. The id column is never put, so SQLite assigns it, and
     * insert returns the new rowid, or -1 on failure.
     */
    public MachineInfo insert(MachineInfo machineInfo) {
        ContentValues values = new ContentValues();
        values.put("code", machineInfo.getExternalMachineId());
        values.put("locationCode", machineInfo.getExternalMachineLocationId());
        values.put("serialNumber", machineInfo.getSerialNumber());
        values.put("typeCode", machineInfo.getExternalMachineTypeId());
        values.put("typeName", machineInfo.getExternalMachineTypeName());
        values.put("subtypeCode", machineInfo.getExternalMachineSubTypeId());
        values.put("subtypeName", machineInfo.getExternalMachineSubTypeName());
        values.put("channelsNumber", machineInfo.getChannelAmmount());
        values.put("installationDate",machineInfo.getInstallationDate());



        long insertId = database.insert("MachineInfo", null,
                values);
        // Reads the stored row back where id equals the returned rowid, so the result carries the
        // generated id. If insert returned -1, no row matches and reading the empty cursor throws.
        Cursor cursor = database.query("MachineInfo",
                allColumns, "id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        MachineInfo newMachineInfo = cursorToMachineInfo(cursor);
        cursor.close();
        return newMachineInfo;
    }



    /**
     * Matches on the external code column, not on id, and fetches its own handle, so open is not
     * needed first. With several rows sharing the code, the last row the cursor yields is kept.
     * With no row, or on any exception, which is printed, the result is null.
     */
    public MachineInfo get(long idMaquina){
        MachineInfo maquina = null;
        try{
            maquina = new MachineInfo();
            database = dbHelper.getWritableDatabase();
            // SELECT * relies on the table's own column order matching the positions that
            // cursorToMachineInfo reads.
            Cursor cursor = database.rawQuery("SELECT * FROM MachineInfo WHERE code = " + idMaquina, null);
            cursor.moveToFirst();
            if(!cursor.isAfterLast()){
                while (!cursor.isAfterLast()) {
                    maquina = cursorToMachineInfo(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
            }else
            {
                cursor.close();
                maquina = null;
            }

        }catch(Exception e) {
            System.out.println("Error al elegir la máquina: " + idMaquina + " -> " + e.getMessage());
            maquina = null;
        }

        return maquina;
    }

    /**
     * Maps by index: 0 id, 1 code, 2 locationCode, 3 serialNumber, 4 and 5 type code and name, 6
     * and 7 subtype code and name, 8 channelsNumber, 9 installationDate.
     */
    private MachineInfo cursorToMachineInfo(Cursor cursor) {
        MachineInfo maquina = new MachineInfo();
        maquina.setId(cursor.getLong(0));
        maquina.setExternalMachineId(cursor.getLong(1));
        maquina.setExternalMachineLocationId(cursor.getLong(2));

        maquina.setSerialNumber(cursor.getString(3));
        maquina.setExternalMachineTypeId(cursor.getLong(4));
        maquina.setExternalMachineTypeName(cursor.getString(5));
        maquina.setExternalMachineSubTypeId(cursor.getLong(6));
        maquina.setExternalMachineSubTypeName(cursor.getString(7));
        maquina.setChannelAmmount(cursor.getInt(8));
        maquina.setInstallationDate(cursor.getString(9));

        return maquina;
    }

    /**
     * Rewrites every column except id on rows whose code equals the machine's external id, so code
     * is set to the value it already matched. Numbers are inlined as quoted literals. The four
     * text fields go through placeholders, bound in the order serialNumber, typeName, subtypeName,
     * installationDate.
     */
    public MachineInfo update(MachineInfo machineInfo){
        MachineInfo maquina = null;

        Cursor cursor = database.rawQuery("UPDATE MachineInfo SET code = '" + machineInfo.getExternalMachineId() + "', " +
                "locationCode = '" + machineInfo.getExternalMachineLocationId() + "', " +
                " serialNumber = ?, " +
                "typeCode = '" + machineInfo.getExternalMachineTypeId() + "', " +
                "typeName = ?, " +
                "subtypeCode = '" + machineInfo.getExternalMachineSubTypeId() + "', " +
                "subtypeName = ?, " +
                "installationDate = ?, " +
                "channelsNumber = '" + machineInfo.getChannelAmmount() + "' " +
                "WHERE code = " + machineInfo.getExternalMachineId(),
                new String[]{String.valueOf(machineInfo.getSerialNumber()),
                        String.valueOf(machineInfo.getExternalMachineTypeName()),
                        String.valueOf(machineInfo.getExternalMachineSubTypeName()),
                        String.valueOf(machineInfo.getInstallationDate())});
        // Stepping the cursor is what makes SQLite execute the statement. When the cursor yields
        // no row, null is returned.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            maquina = cursorToMachineInfo(cursor);
            cursor.close();
        }else{
            cursor.close();
        }
        return maquina;
    }

}
