/*
 * Mutable holder of one movement row; several fields (machine ids, selection, date, losses,
 * expired) have setters only, so readers use just the id, product, type, quantity and product
 * name.
 */
package com.syrotix.model;

import java.util.Date;

/**
 * One stock movement (refill or inventory) of a selection of a machine in progress.
 */
public class Movimiento {

	private long id;
	private long idMaquinaEnProgreso;
	private long idMaquina;
	private long idProducto;
	/**
	 * Selection id kept as text, such as "11".
	 */
	private String idSeleccion;
	private String tipo;
	private Date fecha;
	/**
	 * Float quantity; in per-type summaries it holds the sum, so 4 and 6 of one product read back
	 * as 10.
	 */
	private float cantidad;
	private int mermas;
	private int caducados;
	/**
	 * Filled when movements are read together with their product's name, as the per-type summary
	 * does.
	 */
	private String nombreProducto;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIdMaquinaEnProgreso(long idMaquinaEnProgreso) {
		this.idMaquinaEnProgreso = idMaquinaEnProgreso;
	}

	public void setIdMaquina(long idMaquina) {
		this.idMaquina = idMaquina;
	}

	public long getIdProducto() {
		return idProducto;
	}

	public void setIdProducto(long idProducto) {
		this.idProducto = idProducto;
	}

	public void setIdSeleccion(String idSeleccion) {
		this.idSeleccion = idSeleccion;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public float getCantidad() {
		return cantidad;
	}

	public void setCantidad(float cantidad) {
		this.cantidad = cantidad;
	}

	public void setMermas(int mermas) {
		this.mermas = mermas;
	}

	public void setCaducados(int caducados) {
		this.caducados = caducados;
	}

	public String getNombreProducto() {
		return nombreProducto;
	}

	public void setNombreProducto(String nombreProducto) {
		this.nombreProducto = nombreProducto;
	}
}
