/*
 * Holds one product record; codigo is boxed and null until set, and precio is a float, so 1.2 is
 * kept as the nearest float rather than exactly.
 */
package com.syrotix.model;

/**
 * A product of the company's product master.
 */
public class Producto {

	private long id;
	private Integer codigo;
	private String nombre;
	private float precio;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public float getPrecio() {
		return precio;
	}

	public void setPrecio(float precio) {
		this.precio = precio;
	}
}
