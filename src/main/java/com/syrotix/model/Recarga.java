/*
 * Records one reload of a product within an idMaquinaEnProgreso record, keeping the earlier stock
 * and the amount reloaded as floats; nothing here sums them or checks either for negative values.
 */
package com.syrotix.model;

public class Recarga {

	private long id;
	private long idMaquinaEnProgreso;
	private long idProducto;
	private float stockRecargado;
	private float stockAnterior;
	
	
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
	public float getStockRecargado() {
		return stockRecargado;
	}
	public void setStockRecargado(float stockRecargado) {
		this.stockRecargado = stockRecargado;
	}
	
	
	public float getStockAnterior() {
		return stockAnterior;
	}
	public void setStockAnterior(float stockAnterior) {
		this.stockAnterior = stockAnterior;
	}	
	
}
