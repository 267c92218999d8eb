/*
 * Holds a route's id, code, name and machine list; getMaquinas hands back the stored list itself,
 * so changes made through it show in the route, and it is null until setMaquinas is called.
 */
package com.syrotix.model;

import java.util.ArrayList;

/**
 * A route of the restocker with the machines it visits.
 */
public class Ruta {

	private long id;
	private Integer codigo;
	private String nombre;
	private ArrayList<Maquina> maquinas;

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

	public ArrayList<Maquina> getMaquinas() {
		return maquinas;
	}

	public void setMaquinas(ArrayList<Maquina> maquinas) {
		this.maquinas = maquinas;
	}
}
