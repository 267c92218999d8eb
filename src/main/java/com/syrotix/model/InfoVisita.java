/*
 * Mutable record of one visit: ids for route, user and machine, a bag code, a date kept as text,
 * an int flag and a sales total.
 */
package com.syrotix.model;

public class InfoVisita {

	private long id;
	private long idRuta;
	private long idUsuario;
	private String codBolsa;
	private long codMaquina;
	private String fecha;
	/**
	 * Stored as an int, not a boolean; isAsociada returns the number as it is, so callers compare
	 * it themselves.
	 */
	private int asociada;
	/**
	 * Boxed Float, so it is null until set, and unboxing it then throws NullPointerException.
	 */
	private Float totalVentas;
	
	
	public Float getTotalVentas() {
		return totalVentas;
	}
	public void setTotalVentas(Float totalVentas) {
		this.totalVentas = totalVentas;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getIdRuta() {
		return idRuta;
	}
	public void setIdRuta(long idRuta) {
		this.idRuta = idRuta;
	}
	public long getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(long idUsuario) {
		this.idUsuario = idUsuario;
	}
	public String getCodBolsa() {
		return codBolsa;
	}
	public void setCodBolsa(String codBolsa) {
		this.codBolsa = codBolsa;
	}
	public long getCodMaquina() {
		return codMaquina;
	}
	public void setCodMaquina(long codMaquina) {
		this.codMaquina = codMaquina;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public int isAsociada() {
		return asociada;
	}
	public void setAsociada(int asociada) {
		this.asociada = asociada;
	}

	

}
