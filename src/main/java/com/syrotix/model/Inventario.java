/*
 * Holds one stock figure for a product within the record named by idMaquinaEnProgreso, with its
 * own id.
 */
package com.syrotix.model;

public class Inventario {

	private long id;
	/**
	 * Being a float, it accepts fractional quantities and starts at 0.0 when unset.
	 */
	private float stockActual;
	private long idMaquinaEnProgreso;
	private long idProducto;

	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getIdMaquinaEnProgreso() {
		return idMaquinaEnProgreso;
	}
	public void setIdMaquinaEnProgreso(long idMaquinaEnProgreso) {
		this.idMaquinaEnProgreso = idMaquinaEnProgreso;
	}
	public long getIdProducto() {
		return idProducto;
	}
	public void setIdProducto(long idProducto) {
		this.idProducto = idProducto;
	}

	
	public float getStockActual() {
		return stockActual;
	}
	public void setStockActual(float stockActual) {
		this.stockActual = stockActual;
	}
	

}
