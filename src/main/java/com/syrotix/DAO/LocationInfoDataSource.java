/*
 * Stores LocationInfo records in the LocationInfo SQLite table, and looks them up and updates them
 * by the external location code kept in the code column. insert and update replace each apostrophe
 * in name, address, city and province with an acute accent, so stored values of those fields never
 * contain that quote. Rows are mapped by cursorToLocationInfo using column positions in allColumns
 * order. get obtains its own writable handle, while insert and update use the one set by open().
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.LocationInfo;

public class LocationInfoDataSource
{
    private SQLiteDatabase database;
    /**
     * This order gives the indexes used by cursorToLocationInfo, so the SELECT * in get depends on
     * the table having its columns in the same order.
     */
    private String[] allColumns = { "id",
                                    "code",
                                    "name",
                                    "address",
                                    "city",
                                    "province",
                                    "postalCode",
                                    "gps"
                                };
    private MySQLiteHelper dbHelper;
    

    
    public LocationInfoDataSource(Context context)
    {
        dbHelper = MySQLiteHelper.getInstance(context);
    }



    public void open() throws SQLException
    {
        database = dbHelper.getWritableDatabase();
    }



    public void close()
    {
        dbHelper.close();
    }



    public LocationInfo insert(LocationInfo locationInfo)
    {
        ContentValues values = new ContentValues();
        values.put("code", locationInfo.getExternalLocationId());
        // The name, address, city and province getters must not return null, since replace is
        // called on each result.
        values.put("name", locationInfo.getName().replace("'", "´"));
        values.put("address", locationInfo.getAddress().replace("'", "´"));
        values.put("city", locationInfo.getCity().replace("'", "´"));
        values.put("province", locationInfo.getProvince().replace("'", "´"));
        values.put("postalCode", locationInfo.getPostalCode());
        values.put("gps", locationInfo.getGPSPosition());

        long insertId = database.insert("LocationInfo", null, values);
        // The new row is read back by its generated id, which is the first column in allColumns.
        Cursor cursor = database.query("LocationInfo", allColumns, "id = " + insertId, null, null, null, null);
        
        cursor.moveToFirst();
        LocationInfo newLocationInfo = cursorToLocationInfo(cursor);

        cursor.close();
        return newLocationInfo;
    }



    public LocationInfo get(long locationCode)
    {
        try
        {
            LocationInfo locationInfo = new LocationInfo();
            // get fetches its own handle and overwrites the database field, so it works without
            // open() and also leaves the field usable for later calls.
            database = dbHelper.getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM LocationInfo WHERE code = " + locationCode, null);
            cursor.moveToFirst();

            if (! cursor.isAfterLast())
            {
                // When several rows share the code, each one is mapped in turn and the last is
                // returned.
                while (!cursor.isAfterLast())
                {
                    locationInfo = cursorToLocationInfo(cursor);
                    cursor.moveToNext();
                }

                cursor.close();
            }
            else {
                cursor.close();
                // Null here means no row has this code. The catch below also returns null, so
                // callers cannot tell the two cases apart.
                locationInfo = null;
            }
            return locationInfo;
        }
        catch (Exception e)
        {
            System.out.println("Error al elegir la ubicación: " + locationCode + " -> " + e.getMessage());
            return null;
        }
    }



    private LocationInfo cursorToLocationInfo(Cursor cursor)
    {
        LocationInfo locationInfo = new LocationInfo();

        locationInfo.setId(cursor.getLong(0));
        locationInfo.setExternalLocationId(cursor.getLong(1));
        locationInfo.setName(cursor.getString(2));
        locationInfo.setAddress(cursor.getString(3));
        locationInfo.setCity(cursor.getString(4));
        locationInfo.setProvince(cursor.getString(5));
        locationInfo.setPostalCode(cursor.getLong(6));
        locationInfo.setGPSPosition(cursor.getString(7));

        return locationInfo;
    }



    public LocationInfo update(LocationInfo locationInfo)
    {
        try
        {
            // The external id is used in both SET and WHERE, so the row is found by its current
            // code and that code keeps its value. The text fields are inlined in quotes after the
            // apostrophe replacement. Only gps is bound, and String.valueOf turns a null position
            // into the text "null".
            Cursor cursor = database.rawQuery("UPDATE LocationInfo " +
                            "SET code = '" + locationInfo.getExternalLocationId() + "', " +
                            "name = '" + locationInfo.getName().replace("'", "´") + "',  " +
                            "address = '" + locationInfo.getAddress().replace("'", "´") + "', " +
                            "city = '" + locationInfo.getCity().replace("'", "´") + "', " +
                            "province = '" + locationInfo.getProvince().replace("'", "´") + "', " +
                            "postalCode = '" + locationInfo.getPostalCode() + "', " +
                            "gps = ? " +
                            "WHERE code = " + locationInfo.getExternalLocationId(),
                    new String[] { String.valueOf(locationInfo.getGPSPosition()) });
            cursor.moveToFirst();

            // A mapped row is returned only if the statement yields one; otherwise the result is
            // null.
            if (!cursor.isAfterLast()) {
                LocationInfo updated = cursorToLocationInfo(cursor);
                cursor.close();
                return updated;
            } else {
                cursor.close();
                return null;
            }
        }
        catch (Exception e)
        {
            Log.i("ERROR", e.getMessage());
            return null;
        }
    }
}
