/*
 * Keeps the product catalogue in Productos: it inserts products, deletes one or all of them, and
 * lists them in numeric code order. open() must run first, because it sets the handle every other
 * method uses. MovimientosDataSource joins this table on codigo to get product names, so codigo
 * values are what movements refer to.
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.Producto;

import java.util.ArrayList;

public class ProductosDataSource {
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * cursorToProducto reads these by index, and the SELECT * in getAllProductos relies on the
	 * table having the same order.
	 */
	private String[] allColumns = { "id", "codigo", "nombre", "precio" };

	public ProductosDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}

	/**
	 * No lookup by codigo happens before the insert, unlike createMovimiento; the stored row is
	 * re-read by its new id and returned.
	 */
	public Producto createProducto(Integer codigo, String nombre, float precio) {
		ContentValues values = new ContentValues();
		values.put("codigo", codigo);
		values.put("nombre", nombre);
		values.put("precio",precio);
		long insertId = database.insert("Productos", null,
				values);
		Cursor cursor = database.query("Productos", allColumns,
				"id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Producto newProducto = cursorToProducto(cursor);
		cursor.close();
		return newProducto;
	}
	
	public void deleteProducto(Producto producto) {
		long id = producto.getId();
		System.out.println("Producto deleted with id: " + id);
		database.delete("Productos", "id = " + id, null);
	}
	
	public void emptyDB() {		
		System.out.println("Productos emptied");
		database.delete("Productos", null, null);
	}
	
	public ArrayList<Producto> getAllProductos() {
		ArrayList<Producto> productos = new ArrayList<Producto>();

		// Casting to integer sorts codes numerically, so 2 comes before 10, while text order would
		// put 10 first.
		String consulta = "SELECT * FROM Productos ORDER BY CAST(codigo as integer) ASC";
		Cursor cursor = database.rawQuery(consulta, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Producto producto = cursorToProducto(cursor);
			productos.add(producto);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return productos;
	}
	
	/**
	 * Callers must pass a cursor already on a row, with columns in allColumns order.
	 */
	private Producto cursorToProducto(Cursor cursor) {
		Producto producto = new Producto();
		producto.setId(cursor.getLong(0));
		producto.setCodigo(cursor.getInt(1));
        producto.setNombre(cursor.getString(2));
		producto.setPrecio(cursor.getFloat(3));
		return producto;
	}
}
