/*
 * Holds one route–machine link row; the machine and route ids are boxed and stay null until set.
 */
package com.syrotix.model;

/**
 * Links a machine of the master to a route.
 */
public class MaquinasRuta {

	private long id;
	private Integer idMaquina;
	/**
	 * The data-layer test reads links back by this value.
	 */
	private Integer idRuta;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Integer getIdMaquina() {
		return idMaquina;
	}

	public void setIdMaquina(Integer idMaquina) {
		this.idMaquina = idMaquina;
	}

	public Integer getIdRuta() {
		return idRuta;
	}

	public void setIdRuta(Integer idRuta) {
		this.idRuta = idRuta;
	}
}
