/*
 * Records, updates and searches machine readings in the LecturasMaquina table. Each reading is
 * tied to a machine, a user, a file name, a reading date string, a sent flag (enviadaServidor 0 or
 * 1) and a bag code. Every result is turned into a LecturaMaquina by cursorToLecturaMaquina, which
 * reads by column position, so the raw SELECT * queries depend on the table's columns having the
 * same order as allColumns. Queries over a machine and user sort by the date cast to an integer,
 * while buscarLecturaAnterior and buscarLecturaPosterior compare it as text.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.LecturaMaquina;

import java.util.ArrayList;

/**
 * Data access for the LecturasMaquina table. open() must be called first, except for
 * comprobarSiFicheroYaLeido, which reopens the handle itself.
 */
public class LecturasMaquinaDataSource
{
    private SQLiteDatabase database;
    /**
     * This order gives the indexes read by cursorToLecturaMaquina: 0 id, 1 idMaquina, 2
     * fechaLectura, 3 nombreFichero, 4 enviadaServidor, 5 idUsuario, 6 codigoBolsa.
     */
    private String[] allColumns = { "id",
            "idMaquina",
            "fechaLectura",
            "nombreFichero",
            "enviadaServidor",
            "idUsuario",
            "codigoBolsa"
    };
    private MySQLiteHelper dbHelper;



    public LecturasMaquinaDataSource(Context context)
    {
        dbHelper = MySQLiteHelper.getInstance(context);
    }



    public void open() throws SQLException
    {
        database = dbHelper.getWritableDatabase();
    }



    public void close()
    {
        // Closes through the helper. After this, every call except comprobarSiFicheroYaLeido needs
        // open() again.
        dbHelper.close();
    }



    public LecturaMaquina createLecturaMaquina(Integer idMaquina, String nombreFichero, String fechaLectura, Integer enviadaServidor, Integer idUsuario, String codBolsa)
    {
        ContentValues values = new ContentValues();
        values.put("idMaquina", idMaquina);
        values.put("nombreFichero", nombreFichero);
        values.put("fechaLectura", fechaLectura);
        values.put("enviadaServidor", enviadaServidor);
        values.put("idUsuario", idUsuario);
        values.put("codigoBolsa", codBolsa);

        // The generated row id is used to read the stored row back, so the returned object has its
        // database id and the values exactly as SQLite stored them.
        long insertId = database.insert("LecturasMaquina", null, values);
        Cursor cursor = database.query("LecturasMaquina", allColumns, "id = " + insertId, null, null, null, null);
        
        cursor.moveToFirst();

        LecturaMaquina newLecturaMaquina = cursorToLecturaMaquina(cursor);

        cursor.close();
        return newLecturaMaquina;
    }



    public LecturaMaquina marcarLecturaComoEnviada(LecturaMaquina lecturaMaquina)
    {
        LecturaMaquina lecturaMaquinaEnviada = null;
        long id = lecturaMaquina.getId();

        // The statement is run through rawQuery, whose cursor executes on first access, so the
        // moveToFirst call below is what carries out the update.
        Cursor cursor = database.rawQuery("UPDATE LecturasMaquina SET enviadaServidor = 1 WHERE id = " + id, null);

        cursor.moveToFirst();

        // A mapped object is returned only if the statement yields a row; otherwise the result is
        // null.
        if (! cursor.isAfterLast())
        {
            lecturaMaquinaEnviada = cursorToLecturaMaquina(cursor);
            cursor.close();
        }
        else
            cursor.close();

        return lecturaMaquinaEnviada;
    }



    public LecturaMaquina actualizarCodigoBolsa(LecturaMaquina lecturaMaquina)
    {
        LecturaMaquina lecturaMaquinaEnviada = null;
        long id = lecturaMaquina.getId();
        // Only the id and codigoBolsa of the argument are used. The code is bound as a parameter,
        // and String.valueOf turns a null code into the text "null".
        String codigoBolsa = lecturaMaquina.getCodigoBolsa();

        Cursor cursor = database.rawQuery("UPDATE LecturasMaquina SET codigoBolsa = ? WHERE id = " + id,
                                        new String[] { String.valueOf(codigoBolsa) });

        cursor.moveToFirst();

        if (! cursor.isAfterLast())
        {
            lecturaMaquinaEnviada = cursorToLecturaMaquina(cursor);
            cursor.close();
        }
        else
            cursor.close();

        return lecturaMaquinaEnviada;
    }



    public void emptyDB()
    {
        System.out.println("LecturasMaquina emptied");
        // Deletes every row with no condition; the table itself stays.
        database.delete("LecturasMaquina", null, null);
    }



    public ArrayList<LecturaMaquina> buscarLecturaMaquina(Integer idMaquina, String fechaLectura, Integer idUsuario)
    {
        ArrayList<LecturaMaquina> lecturasMaquina = new ArrayList<>();

        // The machine and user ids are concatenated into the SQL, while the date is bound, so a
        // match needs exactly the same date string. The result is empty when nothing matches.
        Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                                            "WHERE idMaquina = " + idMaquina + " " +
                                            "AND idUsuario = " + idUsuario + " " +
                                            "AND fechaLectura = ?",
                                        new String[] { String.valueOf(fechaLectura) });
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            LecturaMaquina lecturaMaquina = cursorToLecturaMaquina(cursor);
            lecturasMaquina.add(lecturaMaquina);
            cursor.moveToNext();
        }

        cursor.close();

        return lecturasMaquina;
    }



    public boolean comprobarFechaLecturaEnBD(Integer idMaquina, String fechaLectura, Integer idUsuario)
    {
        // Returns true when no reading for this machine and user has a date greater than
        // fechaLectura once both are cast to integers. Example: a stored "15" with argument "12"
        // gives 15 > 12, so a row is found and the method returns false. With argument "20",
        // nothing matches and it returns true.
        Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                                                "WHERE idMaquina = " + idMaquina + " " +
                                                "AND idUsuario = " + idUsuario + " " +
                                                "AND CAST(fechaLectura AS int) > CAST(? AS int)",
                                            new String[] { String.valueOf(fechaLectura) });

        cursor.moveToFirst();
        if (! cursor.isAfterLast()) {
            cursor.close();
            return false;
        }
        else {
            cursor.close();
            return true;
        }
    }



    public boolean comprobarCodigoBolsaEnBD(String codigoBolsa)
    {
        // An empty code returns false without querying, and a null code throws
        // NullPointerException at equals.
        if (!codigoBolsa.equals(""))
        {
            Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                            "WHERE codigoBolsa = ?",
                    new String[] { codigoBolsa });

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                cursor.close();
                return true;
            }
            else {
                cursor.close();
                return false;
            }
        }
        else
            return false;
    }



    public LecturaMaquina obtenerLectura(Long idLectura)
    {
        LecturaMaquina lecturaMaquina = null;
        Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                                            "WHERE id = '" + idLectura + "'",
                                        null);
        cursor.moveToFirst();

        // Returns null when no row has this id.
        if (! cursor.isAfterLast())
        {
            lecturaMaquina = cursorToLecturaMaquina(cursor);
            cursor.close();
        }
        else
            cursor.close();

        return lecturaMaquina;
    }



    public ArrayList<LecturaMaquina> comprobarSiFicheroYaLeido(String fileName)
    {
        // This method opens the handle if it is missing or closed, so it works before open() and after close().
        if (database == null || ! database.isOpen())
        {
            database = dbHelper.getWritableDatabase();
        }

        ArrayList<LecturaMaquina> lecturasMaquina = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                                                "WHERE nombreFichero = ?",
                                            new String[] { String.valueOf(fileName) });
        cursor.moveToFirst();
        // Only the first matching row is mapped, so the list holds zero or one reading even when
        // several rows share the file name.
        if (!cursor.isAfterLast())
        {
            LecturaMaquina lecturaMaquina = cursorToLecturaMaquina(cursor);
            lecturasMaquina.add(lecturaMaquina);
            cursor.close();
        }

        cursor.close();
        return lecturasMaquina;
    }



    public ArrayList<LecturaMaquina> obtenerLecturasMaquina(Long idMaquina, Long idUsuario)
    {
        ArrayList<LecturaMaquina> lecturasMaquina = new ArrayList<>();

        // Rows come back oldest first by the numeric value of fechaLectura. An empty list means
        // this machine and user pair has no readings.
        Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                                            "WHERE idMaquina = " + idMaquina + " " +
                                            "AND idUsuario = " + idUsuario + " " +
                                            "ORDER BY CAST(fechaLectura as int) ASC",
                                        null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            LecturaMaquina lecturaMaquina = cursorToLecturaMaquina(cursor);
            lecturasMaquina.add(lecturaMaquina);
            cursor.moveToNext();
        }

        cursor.close();

        return lecturasMaquina;
    }



    public ArrayList<LecturaMaquina> obtenerLecturasNoEnviadasMaquina(Long idMaquina, Long idUsuario)
    {
        ArrayList<LecturaMaquina> lecturasMaquina = new ArrayList<>();

        // Same as obtenerLecturasMaquina, but limited to rows with enviadaServidor = 0.
        Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                                            "WHERE idMaquina = " + idMaquina + " " +
                                            "AND idUsuario = " + idUsuario + " " +
                                            "AND enviadaServidor = 0 " +
                                            "ORDER BY CAST(fechaLectura as int) ASC",
                                         null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            LecturaMaquina lecturaMaquina = cursorToLecturaMaquina(cursor);
            lecturasMaquina.add(lecturaMaquina);
            cursor.moveToNext();
        }

        cursor.close();

        return lecturasMaquina;
    }



    public int obtenerNumeroCodigosLecturasLeidasYNoEnviadasMaquina(Long idMaquina, Long idUsuario)
    {
        int total = 0;

        // Counts unsent rows whose bag code is neither empty nor a single space. Rows with a NULL
        // code are also left out, because a comparison with NULL using <> is never true.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM LecturasMaquina " +
                                                "WHERE idMaquina = " + idMaquina + " " +
                                                "AND idUsuario = " + idUsuario + " " +
                                                "AND enviadaServidor = 0 " +
                                                "AND codigoBolsa <> '' " +
                                                "AND codigoBolsa <> ' '",
                                            null);

        cursor.moveToFirst();
        // count(*) yields exactly one row, so this loop reads it once; total stays 0 only when the
        // count is 0.
        while (!cursor.isAfterLast()) {
            total = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();

        return total;
    }



    public int obtenerNumeroCodigosLecturasDisponiblesYNoEnviadasMaquina(Long idMaquina, Long idUsuario)
    {
        int total = 0;

        // Unlike the method above, only a single space is excluded here, so rows with an empty
        // code are counted. Example: three unsent rows with codes "A1", "" and " " give 2 here and
        // 1 above.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM LecturasMaquina " +
                                                "WHERE idMaquina = " + idMaquina + " " +
                                                "AND idUsuario = " + idUsuario + " " +
                                                "AND enviadaServidor = 0 " +
                                                "AND codigoBolsa <> ' '",
                                            null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            total = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();

        return total;
    }



    public ArrayList<LecturaMaquina> obtenerTodasLecturasNoEnviadas(Integer idUsuario)
    {
        ArrayList<LecturaMaquina> lecturasMaquina = new ArrayList<>();

        // Keeps only unsent rows with a non-empty code whose machine has at least one
        // MaquinasEnProgreso row with finalizada = 1.
        Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                                                "WHERE enviadaServidor = 0 " +
                                                "AND idUsuario = " + idUsuario + " " +
                                                "AND codigoBolsa <> '' " +
                                                "AND idMaquina IN (SELECT DISTINCT idMaquina " +
                                                                    "FROM MaquinasEnProgreso " +
                                                                    "WHERE finalizada = 1) " +
                                                "ORDER BY CAST(fechaLectura as int) ASC",
                                            null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            LecturaMaquina lecturaMaquina = cursorToLecturaMaquina(cursor);
            lecturasMaquina.add(lecturaMaquina);
            cursor.moveToNext();
        }

        cursor.close();

        return lecturasMaquina;
    }



    public ArrayList<LecturaMaquina> obtenerTodasLecturasNoProcesadas(Integer idUsuario)
    {
        ArrayList<LecturaMaquina> lecturasMaquina = new ArrayList<>();

        // This is the opposite split on the code: unsent rows whose code is exactly empty, which
        // excludes NULL and a single space.
        Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                                            "WHERE enviadaServidor = 0 " +
                                            "AND idUsuario = " + idUsuario + " " +
                                            "AND codigoBolsa = '' " +
                                            "ORDER BY CAST(fechaLectura as int) ASC",
                                        null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            LecturaMaquina lecturaMaquina = cursorToLecturaMaquina(cursor);
            lecturasMaquina.add(lecturaMaquina);
            cursor.moveToNext();
        }

        cursor.close();

        return lecturasMaquina;
    }

    

    private LecturaMaquina cursorToLecturaMaquina(Cursor cursor)
    {
        LecturaMaquina lecturaMaquina = new LecturaMaquina();
        // Reads by position. fechaLectura sits at index 2 and nombreFichero at 3, so the indexes
        // follow the column order, not the order of the setter calls.
        lecturaMaquina.setId(cursor.getLong(0));
        lecturaMaquina.setIdMaquina(cursor.getLong(1));
        lecturaMaquina.setNombreFichero(cursor.getString(3));
        lecturaMaquina.setFechaLectura(cursor.getString(2));
        lecturaMaquina.setEnviadaServidor(cursor.getInt(4));
        lecturaMaquina.setIdUsuario(cursor.getLong(5));
        lecturaMaquina.setCodigoBolsa(cursor.getString(6));

        return lecturaMaquina;
    }
    
    
    
    public LecturaMaquina buscarLecturaAnterior(String fechaLectura, Long idUsuario)
    {
        LecturaMaquina lecturaMaquina = null;

        // The search covers all machines of this user. fechaLectura is compared and ordered as
        // text, with no cast, so the nearest earlier reading follows character order; for example,
        // "10" sorts before "9". Returns null when there is none.
        Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                                                "WHERE idUsuario = " + idUsuario + " " +
                                                "AND fechaLectura < ? " +
                                                "ORDER BY fechaLectura DESC",
                                          new String[] { String.valueOf(fechaLectura) });
        cursor.moveToFirst();

        if (! cursor.isAfterLast())
        {
            lecturaMaquina = cursorToLecturaMaquina(cursor);
            cursor.close();
        }
        else
            cursor.close();

        return lecturaMaquina;
    }



    public LecturaMaquina buscarLecturaPosterior(String fechaLectura, Long idUsuario)
    {
        LecturaMaquina lecturaMaquina = null;

        // This mirrors buscarLecturaAnterior: it returns the first reading after the date in text
        // order, or null.
        Cursor cursor = database.rawQuery("SELECT * FROM LecturasMaquina " +
                                                "WHERE idUsuario = " + idUsuario + " " +
                                                "AND fechaLectura > ? " +
                                                "ORDER BY fechaLectura ASC",
                                            new String[] { String.valueOf(fechaLectura) });
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            lecturaMaquina = cursorToLecturaMaquina(cursor);
            cursor.close();
        } else
            cursor.close();

        return lecturaMaquina;
    }
}
