/*
 * Stores and reads movement rows in the Movimientos SQLite table, turning each row into a
 * Movimiento. open() must run before any other method, because it sets the database handle they
 * all use. createMovimiento looks up an existing row with the same machine-in-progress, machine,
 * product, selection and type through existMovimiento, and then either updates that row or inserts
 * a new one and reads it back by its generated id. Every read goes through cursorToMovimiento,
 * which maps columns by position. getAllMovimientosTipo also takes product names from Productos
 * and sums quantities per name.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.bridenix.R;
import com.syrotix.model.Movimiento;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MovimientosDataSource {
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * cursorToMovimiento reads columns by index, so the order here must match indexes 0 to 9
	 * there; the SELECT * queries use the same mapping, so the table's own column order must match
	 * as well.
	 */
	private String[] allColumns = { "id", "idMaquinaEnProgreso", "idMaquina", "idProducto", "idSeleccion", "tipo", "fecha", "cantidad", "mermas", "caducados"};
	/**
	 * Needed for resources: the date pattern used to parse fecha and the label shown for products
	 * that are not found.
	 */
	private Context context;
	
	public MovimientosDataSource(Context context) {
		this.context = context;
		dbHelper = MySQLiteHelper.getInstance(context);
	}
	
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	public Movimiento createMovimiento(long codigoMaquinaEnProgreso, long codigoMaquina, long codigoProducto, String idSeleccion, String tipo, 
            String fecha, float cantidad, int mermas, int caducados) {
		ContentValues values = new ContentValues();
		values.put("idMaquinaEnProgreso", codigoMaquinaEnProgreso);
		values.put("idMaquina", codigoMaquina);
		values.put("idProducto", codigoProducto);
		values.put("idSeleccion", idSeleccion);
		values.put("tipo", tipo);
		values.put("fecha", fecha);
		values.put("cantidad", cantidad);
		values.put("mermas", mermas);
		values.put("caducados", caducados);
		// The five key fields identify one movement, so repeating a key replaces the stored date,
		// quantity, mermas and caducados instead of adding a row; for example, calls with cantidad
		// 3 and then 5 for the same key leave one row with cantidad 5.
		Movimiento newMovimiento = existMovimiento(codigoMaquinaEnProgreso, codigoMaquina, codigoProducto, idSeleccion, tipo);
		if (newMovimiento != null) {
			newMovimiento = actualizarMovimiento(codigoMaquinaEnProgreso, codigoMaquina, codigoProducto, idSeleccion, tipo, 
					fecha, cantidad, mermas, caducados);		
		}
		else {
			// insert returns the new row id, or -1 if it fails; the row is re-read so the result
			// holds the stored values, with fecha parsed back into a Date.
			long insertId = database.insert("Movimientos", null, values);
			Cursor cursor = database.query("Movimientos", allColumns, "id = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			newMovimiento = cursorToMovimiento(cursor);
			cursor.close();
		}
		return newMovimiento;
	}
	
	/**
	 * Returns the first row that matches all five key fields, or null when none does; idSeleccion
	 * and tipo are bound arguments, and String.valueOf turns a null into the text "null".
	 */
	public Movimiento existMovimiento(long idMaquinaEnProgreso, long idMaquina, long idProducto, String idSeleccion, String tipo) {
		Movimiento movimiento = null;
		Cursor cursor = database.rawQuery("SELECT * FROM Movimientos WHERE idProducto = "+idProducto+" and idSeleccion = ? and tipo = ? and idMaquinaEnProgreso = "+idMaquinaEnProgreso+" and idMaquina = "+idMaquina,
				new String[] { String.valueOf(idSeleccion), String.valueOf(tipo) });
		// On an empty result moveToFirst leaves the cursor after the last row, which is how the
		// no-match case is detected; both branches close the cursor.
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			movimiento = cursorToMovimiento(cursor);
			cursor.close();
		}
		else {
			cursor.close();
		}
		return movimiento;
	}
		
	/**
	 * Targets the row with the same five-field key; fecha, idSeleccion and tipo are bound as
	 * arguments, while mermas, caducados and cantidad are written into the SQL text.
	 */
	public Movimiento actualizarMovimiento(long codigoMaquinaEnProgreso, long codigoMaquina, long codigoProducto, String idSeleccion, String tipo, 
            String fecha, float cantidad, int mermas, int caducados) {
		Movimiento movimiento = null;
		Cursor cursor = database.rawQuery("UPDATE Movimientos SET fecha=?, mermas='"+mermas+"', caducados='"+caducados+"', cantidad="+cantidad+" WHERE idProducto = "+codigoProducto
            +" and idSeleccion = ? and tipo = ? and idMaquinaEnProgreso = "+codigoMaquinaEnProgreso+" and idMaquina = "+codigoMaquina,
				new String[] { String.valueOf(fecha), String.valueOf(idSeleccion), String.valueOf(tipo) });
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			movimiento = cursorToMovimiento(cursor);
			cursor.close();
		}
		else {
			cursor.close();
		}
		return movimiento;
	}
	
	/**
	 * Only the object's id selects the row; its other fields are ignored.
	 */
	public void deleteMovimiento(Movimiento movimiento) {
		long id = movimiento.getId();
		System.out.println("Movimiento deleted with id: " + id);
		database.delete("Movimientos", "id = " + id, null);
	}
	
	/**
	 * Removes every row but keeps the table.
	 */
	public void emptyDB() {		
		System.out.println("Movimiento emptied");
		database.delete("Movimientos", null, null);
	}
	
	/**
	 * Returns all rows in the order SQLite gives them, or an empty list when the table has none.
	 */
	public List<Movimiento> getAllMovimientos() {
		List<Movimiento> movimientos = new ArrayList<Movimiento>();

		Cursor cursor = database.query("Movimientos", allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Movimiento movimiento = cursorToMovimiento(cursor);
			movimientos.add(movimiento);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return movimientos;
	}	
	
	public List<Movimiento> getAllMovimientosMaquina(Long idMaquinaEnProgreso, Long idMaquina) {
		List<Movimiento> movimientos = new ArrayList<Movimiento>();		
		// The boxed ids are pasted into the SQL, so a null becomes "= null", which matches no row.
		Cursor cursor = database.rawQuery("SELECT * FROM Movimientos WHERE idMaquinaEnProgreso = "+idMaquinaEnProgreso+" and idMaquina = "+idMaquina, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Movimiento movimiento = cursorToMovimiento(cursor);
			movimientos.add(movimiento);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return movimientos;
	}	
	
	public ArrayList<Movimiento> getAllMovimientosTipo(String tipo) {
		ArrayList<Movimiento> movimientos = new ArrayList<Movimiento>();
		// Produces one result per product name: the base columns come from one row of each group,
		// and the sum holds the group's total cantidad. For example, two rows for the same product
		// with cantidad 2 and 3 give one Movimiento with cantidad 5. Rows with no matching product
		// have a null nombre and fall into a single group.
		String consulta = "SELECT Movimientos.*, Productos.nombre, "
				+ "sum(Movimientos.cantidad) FROM "
				+ "Movimientos LEFT JOIN Productos ON "
				+ "(Movimientos.idProducto = Productos.codigo) "
				+ "WHERE tipo = ? "
				+ "group by Productos.nombre";
		Cursor cursor = database.rawQuery(consulta, new String[] { String.valueOf(tipo) });
		cursor.moveToFirst();
		while (!cursor.isAfterLast() ) {
			Movimiento movimiento = cursorToMovimiento(cursor);
			// Movimientos.* takes indexes 0 to 9; the join appends nombre (10) and the sum (11)
			// after the ten table columns.
			String nombreDeProducto = cursor.getString(10);
			// A null name means the LEFT JOIN found no product with that code, so the localized
			// not-found text is shown instead.
			if(nombreDeProducto == null) {
				movimiento.setNombreProducto(context.getResources().getString(R.string.productoNoEncontrado));
			}
			else {

				movimiento.setNombreProducto(nombreDeProducto);
			}
			// Replaces the single-row cantidad set by cursorToMovimiento with the group total.
			movimiento.setCantidad(cursor.getFloat(11));
			movimientos.add(movimiento);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
		return movimientos;
	}
	
	/**
	 * Callers must pass a cursor already on a row whose first ten columns follow the allColumns
	 * order.
	 */
	private Movimiento cursorToMovimiento(Cursor cursor) {
		Movimiento movimiento = new Movimiento();
		movimiento.setId(cursor.getLong(0));
		movimiento.setIdMaquinaEnProgreso(cursor.getLong(1));
		movimiento.setIdMaquina(cursor.getLong(2));
		movimiento.setIdProducto(cursor.getLong(3));
		movimiento.setIdSeleccion(cursor.getString(4));
		movimiento.setTipo(cursor.getString(5));
		
        Date fecha = null;
        try {
                // Stored fecha text must follow the pattern in R.string.formatoFecha. A value that
                // fails to parse is logged, and both that case and a null column leave the
                // Movimiento's date unset.
                SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.formatoFecha));
                String fe = cursor.getString(6);
                if(fe != null) {
                	fecha = format.parse(fe);
                }                        
        } catch (ParseException e) {
                e.printStackTrace();
        }
        if (fecha != null) {
        	movimiento.setFecha(fecha);
        }
		movimiento.setCantidad(cursor.getFloat(7));
		movimiento.setMermas(cursor.getInt(8));
		movimiento.setCaducados(cursor.getInt(9));
		return movimiento;
	}
}
