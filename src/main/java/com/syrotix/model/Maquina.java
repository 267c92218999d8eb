/*
 * Mutable description of one machine: numeric ids, type, placement and location text, a PC name
 * and phone, an int visit flag and its list of SeleccionMaquina entries. toString returns the
 * emplazamiento text, so any display that calls toString shows that value.
 */
package com.syrotix.model;

import java.util.ArrayList;

public class Maquina {

	private long id;
	/**
	 * Kept apart from id; nothing here links the two or derives one from the other.
	 */
	private long autoId;
	private long idTipo;
	private String emplazamiento;
	private String localizacion;
	private String tipo;
	private String nombrePC;
	private String telefonoPC;
	/**
	 * Int flag that starts at 0; no range is checked here.
	 */
	private int visitada;
	/**
	 * Set by reference, so the list is shared with whoever passed it in, and it is null until set.
	 */
	private ArrayList<SeleccionMaquina> selecciones;
	
	
	
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public ArrayList<SeleccionMaquina> getSelecciones() {
		return selecciones;
	}
	public void setSelecciones(ArrayList<SeleccionMaquina> selecciones) {
		this.selecciones = selecciones;
	}
	public long getAutoId() {
		return autoId;
	}
	public void setAutoId(long autoId) {
		this.autoId = autoId;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getIdTipo() {
		return idTipo;
	}
	public void setIdTipo(long idTipo) {
		this.idTipo = idTipo;
	}
	public String getEmplazamiento() {
		return emplazamiento;
	}
	public void setEmplazamiento(String emplazamiento) {
		this.emplazamiento = emplazamiento;
	}
	public String getLocalizacion() {
		return localizacion;
	}
	public void setLocalizacion(String localizacion) {
		this.localizacion = localizacion;
	}
	public String getNombrePC() {
		return nombrePC;
	}
	public void setNombrePC(String nombrePC) {
		this.nombrePC = nombrePC;
	}
	public String getTelefonoPC() {
		return telefonoPC;
	}
	public void setTelefonoPC(String telefonoPC) {
		this.telefonoPC = telefonoPC;
	}
	
	@Override
	public String toString() {
		return emplazamiento;
	}
	public int getVisitada() {
		return visitada;
	}
	public void setVisitada(int visitada) {
		this.visitada = visitada;
	}	
	
}
