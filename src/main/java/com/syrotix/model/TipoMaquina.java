/*
 * Holds a machine type; both ids can be set but only the name can be read back.
 */
package com.syrotix.model;

/**
 * A machine type of the company.
 */
public class TipoMaquina {

	private long id;
	private long idTipo;
	private String nombre;

	public void setId(long id) {
		this.id = id;
	}

	public void setIdTipo(long idTipo) {
		this.idTipo = idTipo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
