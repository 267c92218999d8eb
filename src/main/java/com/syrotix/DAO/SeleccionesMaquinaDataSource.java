/*
 * Reads and writes the SeleccionMaquina table, one row per selection slot of a machine, on an
 * SQLite database taken from MySQLiteHelper. open must run before any other method, because every
 * query uses the database field and only open assigns it. Inserts are read back into a
 * SeleccionMaquina. Updates match a row either by product, selection and machine or by its id. The
 * two list queries join Productos, and in the second case Movimientos, so each selection also gets
 * a product name and its movement counts. Every row becomes a model object through mapping of
 * columns by fixed position.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.bridenix.R;
import com.syrotix.model.SeleccionMaquina;

import java.util.ArrayList;

public class SeleccionesMaquinaDataSource {
	// Database fields
	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  /**
	   * Order matters: cursorToSeleccionesMaquina reads these by position 0 to 8, and the list
	   * queries' SELECT SeleccionMaquina.* needs the table to keep the same column order.
	   */
	  private String[] allColumns = { "id", 
			  "idProducto",
			  "idMaquina",
			  "idSeleccion",
			  "precio",
			  "ultimoStock",
			  "ultimoTotal",
			  "estado",
			  "precioTarjeta"};

	  public SeleccionesMaquinaDataSource(Context context) {
	    dbHelper = MySQLiteHelper.getInstance(context);
	  }

	  public void open() throws SQLException {
	    // Every other method uses this field, so calling them before open fails on a null
	    // database.
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }
	  
	  public SeleccionMaquina createSeleccionesMaquina(long idProducto, 
			  long idMaquina,
			  String idSeleccion,
			  float precio,
			  Integer ultimoStock,
			  Integer ultimoTotal,
			  Integer estado,
			  float precioTarjeta){
		    ContentValues values = new ContentValues();
		    values.put("idProducto", idProducto);
		    values.put("idMaquina", idMaquina);
		    values.put("idSeleccion", idSeleccion);
		    values.put("precio", precio);
		    values.put("ultimoStock", ultimoStock);
		    values.put("ultimoTotal", ultimoTotal);
		    values.put("estado", estado);
		    values.put("precioTarjeta", precioTarjeta);
		    // insert returns the row id of the new row, and the row is then queried again by that
		    // id, so the returned object reflects the values as stored.
		    long insertId = database.insert("SeleccionMaquina", null, values);
		    Cursor cursor = database.query("SeleccionMaquina",
		        allColumns, "id = " + insertId, null,
		        null, null, null);
		    cursor.moveToFirst();
		    SeleccionMaquina newSeleccionMaquina = cursorToSeleccionesMaquina(cursor);
		    cursor.close();
		    return newSeleccionMaquina;
		  }
	  
	  /**
	   * Metodo que cambia el producto, el estado, el precio y el precio con tarjeta de una seleccion
	   * @param idMaquina
	   * @param idSeleccion
	   * @param estado
	   */
	  public SeleccionMaquina cambiarDatosSeleccionMaquina(long idMaquina, long idProducto, String idSeleccion, Integer estado, long nuevoProducto, Float nuevoPrecio, Float nuevoPrecioTarjeta){
		  SeleccionMaquina item = null;
		    // Prices arrive scaled by 100 and are stored divided back: a nuevoPrecio of 150 is
		    // stored as a precio of 1.5, because Float divided by int is float division.
		    // nuevoPrecio and nuevoPrecioTarjeta must not be null, since the division unboxes
		    // them. Only idSeleccion is bound as a parameter; the other values are concatenated
		    // into the SQL.
		    Cursor cursor = database.rawQuery("UPDATE SeleccionMaquina SET "
		    		+"estado = " + estado 
		    		+", idProducto = " + nuevoProducto
		    		+", precio = " + nuevoPrecio/100
		    		+", precioTarjeta = " + nuevoPrecioTarjeta/100
		    		+" WHERE idProducto = "+idProducto+" and "
		    		+"idSeleccion = ? and "
		    		+"idMaquina = "+idMaquina, new String[] { String.valueOf(idSeleccion) });
		    // An UPDATE run through rawQuery returns no rows, so item stays null
		    // and callers must not rely on the return value.
		    cursor.moveToFirst();

		    if (!cursor.isAfterLast()) {
		    	item = cursorToSeleccionesMaquina(cursor);
		    }
		    // make sure to close the cursor
		    cursor.close();
		    
		    return item;
	  }
	  
	  /**
	   * Metodo que guarda el stock actual y el stock deseado de una seleccion
	   * @param id
	   * @param ultimoStock
	   * @param ultimoTotal
	   */
	  public void actualizarStockSeleccionMaquina(long id, Integer ultimoStock, Integer ultimoTotal){
		    ContentValues values = new ContentValues();
		    values.put("ultimoStock", ultimoStock);
		    values.put("ultimoTotal", ultimoTotal);
		    // The row is matched by its primary id. An id that matches nothing changes no row and
		    // raises no error.
		    database.update("SeleccionMaquina", values, "id = ?", new String[] { String.valueOf(id) });
	  }
	  
	  /**
	   * Metodo que modifica el estado de una seleccion en la base de datos
	   * @param idMaquina
	   * @param idProducto
	   * @param idSeleccion
	   * @param estado
	   */
	  public SeleccionMaquina cambiarEstadoSeleccionMaquina(long idMaquina, long idProducto, String idSeleccion, Integer estado){
		  SeleccionMaquina item = null;
		    // This follows the same pattern as cambiarDatosSeleccionMaquina but changes only
		    // estado. A row matches only when product, selection and machine all agree, and the
		    // moveToFirst below is what runs the UPDATE.
		    Cursor cursor = database.rawQuery("UPDATE SeleccionMaquina SET "
		    		+"estado = " + estado 
		    		+" WHERE idProducto = "+idProducto+" and "
		    		+"idSeleccion = ? and "
		    		+"idMaquina = "+idMaquina, new String[] { String.valueOf(idSeleccion) });
		    cursor.moveToFirst();

		    if (!cursor.isAfterLast()) {
		    	item = cursorToSeleccionesMaquina(cursor);
		    }
		    // make sure to close the cursor
		    cursor.close();
		    
		    return item;
	  }

	  public void emptyDB(){
		  System.out.println("SeleccionMaquina emptied");
		  // A null where clause deletes every row of the table.
		  database.delete("SeleccionMaquina", null, null);
	  }

	  public ArrayList<SeleccionMaquina> getSeleccionesMaquina(long idMaquina, Context context) {
		    ArrayList<SeleccionMaquina> selecciones = new ArrayList<SeleccionMaquina>();

		    // The LEFT JOIN keeps selections whose product code has no Productos row, giving them
		    // a null nombre. idSeleccion*1 makes SQLite sort numerically, so "2" comes before "10"
		    // instead of after it as in text order.
		    Cursor cursor = database.rawQuery("SELECT SeleccionMaquina.*, "
		    		+ "Productos.nombre"
		    		+" FROM SeleccionMaquina"
		    		+" LEFT JOIN Productos"
		    		+" ON (SeleccionMaquina.idProducto = Productos.codigo)"
		    		+" WHERE SeleccionMaquina.idMaquina = "+idMaquina
		    		+" ORDER BY SeleccionMaquina.idSeleccion*1 ASC", null);

		    cursor.moveToFirst();

		    while (!cursor.isAfterLast()) {
		    	SeleccionMaquina seleccion = cursorToSeleccionesMaquina(cursor);
		    	// Column 9 is Productos.nombre, right after the nine SeleccionMaquina columns. A
		    	// null here means no product matched, so the productoNoEncontrado string resource
		    	// is shown instead.
		    	String nombreDeProducto = cursor.getString(9);
		    	if(nombreDeProducto == null){
		    		seleccion.setNombreProducto(context.getResources().getString(R.string.productoNoEncontrado));
		    	}else{
		    		seleccion.setNombreProducto(nombreDeProducto);
		    	}
		      	selecciones.add(seleccion);
		      	cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return selecciones;
		  }

	public ArrayList<SeleccionMaquina> getSeleccionesMaquinaYMovimiento(
			long idMaquinaEnProgreso,
			long idMaquina,
			Context context, String tipo) {
		ArrayList<SeleccionMaquina> selecciones = new ArrayList<SeleccionMaquina>();

		// A Movimientos row joins only when product, machine, selection, idMaquinaEnProgreso and
		// the bound tipo all match. A selection with no such movement still appears, with null
		// movement columns. One with several matching movements appears once per movement.
		Cursor cursor = database.rawQuery("SELECT SeleccionMaquina.*, "
				+ "Productos.nombre, "
				+ "Movimientos.cantidad, "
				+ "Movimientos.mermas, "
				+ "Movimientos.caducados"
				+" FROM SeleccionMaquina"

				+" LEFT JOIN Productos"
				+" ON (SeleccionMaquina.idProducto = Productos.codigo)"

				+" LEFT JOIN Movimientos"
				+" ON (SeleccionMaquina.idProducto = Movimientos.idProducto"
				+" and SeleccionMaquina.idMaquina = Movimientos.idMaquina"
				+" and Movimientos.idMaquinaEnProgreso = "+idMaquinaEnProgreso
				+" and SeleccionMaquina.idSeleccion = Movimientos.idSeleccion"
				+" and Movimientos.tipo = ?)"

				+" WHERE SeleccionMaquina.idMaquina = "+idMaquina
				+" ORDER BY SeleccionMaquina.idSeleccion*1 ASC", new String[] { String.valueOf(tipo) });

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			// The mapper already sets the name from column 9, so the check below only replaces a
			// null name with the fallback string.
			SeleccionMaquina seleccion = cursorToSeleccionesMaquinaConMovimientos(cursor);
			String nombreDeProducto = cursor.getString(9);
			if(nombreDeProducto == null){
				seleccion.setNombreProducto(context.getResources().getString(R.string.productoNoEncontrado));
			}else{
				seleccion.setNombreProducto(nombreDeProducto);
			}
			selecciones.add(seleccion);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return selecciones;
	}

	  /**
	   * Reads by position only, so the cursor's first nine columns must be the SeleccionMaquina
	   * columns in allColumns order.
	   */
	  private SeleccionMaquina cursorToSeleccionesMaquina(Cursor cursor) {
		  SeleccionMaquina seleccionMaquina = new SeleccionMaquina();
		  seleccionMaquina.setId(cursor.getLong(0));
		  seleccionMaquina.setIdProducto(cursor.getLong(1));
		  seleccionMaquina.setIdMaquina(cursor.getLong(2));
		  seleccionMaquina.setIdSeleccion(cursor.getString(3));
		  seleccionMaquina.setPrecio(cursor.getFloat(4));
		  seleccionMaquina.setUltimoStock(cursor.getInt(5));
		  seleccionMaquina.setUltimoTotal(cursor.getInt(6));
		  seleccionMaquina.setEstado(cursor.getInt(7));
		  seleccionMaquina.setPrecioTarjeta(cursor.getFloat(8));
		  return seleccionMaquina;
		}

	private SeleccionMaquina cursorToSeleccionesMaquinaConMovimientos(Cursor cursor) {
		SeleccionMaquina seleccionMaquina = new SeleccionMaquina();
		seleccionMaquina.setId(cursor.getLong(0));
		seleccionMaquina.setIdProducto(cursor.getLong(1));
		seleccionMaquina.setIdMaquina(cursor.getLong(2));
		seleccionMaquina.setIdSeleccion(cursor.getString(3));
		seleccionMaquina.setPrecio(cursor.getFloat(4));
		seleccionMaquina.setUltimoStock(cursor.getInt(5));
		seleccionMaquina.setUltimoTotal(cursor.getInt(6));
		seleccionMaquina.setEstado(cursor.getInt(7));
		seleccionMaquina.setPrecioTarjeta(cursor.getFloat(8));
		seleccionMaquina.setNombreProducto(cursor.getString(9));
		// Columns 10 to 12 are Movimientos.cantidad, mermas and caducados from the join. cantidad
		// is read as a float and the other two as ints.
		seleccionMaquina.setCantidadMovimiento(cursor.getFloat(10));
		seleccionMaquina.setCantidadMermas(cursor.getInt(11));
		seleccionMaquina.setCantidadCaducados(cursor.getInt(12));
		return seleccionMaquina;
	}

}
