/*
 * Tracks one in-progress entry for a machine: start and end dates, two bag ids with their float
 * amounts, finish and sent flags, a comment, the last reading, a pending file count and the
 * Maquina it refers to. Every field is set through a plain setter with no checks, so callers
 * decide the order in which an entry moves from started to finished to sent.
 */
package com.syrotix.model;

import java.util.Date;

public class MaquinaEnProgreso {

	
	private long id;
	/**
	 * Held apart from the maquina reference; setMaquina does not update this id, so callers must
	 * set both to keep them in step.
	 */
	private long idMaquina;
	/**
	 * The java.util.Date objects are stored as passed, so changing the caller's Date later also
	 * changes the value held here.
	 */
	private Date fechaInicio;
	private Date fechaFin;
	private long idBolsaMonedas;
	private long idBolsaBilletes;
	/**
	 * These are float amounts, so cent values may not be exact; for example, 0.1f is stored as
	 * about 0.100000001.
	 */
	private float importeBolsaMonedas;
	private float importeBolsaBilletes;
	private boolean finalizada = false;
	private boolean enviada = false ;
	private String comentario;
	private String ultimaLectura;
	private Maquina maquina;
	private int ficherosPendientes;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getIdMaquina() {
		return idMaquina;
	}
	public void setIdMaquina(long idMaquina) {
		this.idMaquina = idMaquina;
	}
	public Date getFechaInicio() {
		return fechaInicio;
	}
	public void setFechaInicio(Date fechaInicio) {
		this.fechaInicio = fechaInicio;
	}
	public Date getFechaFin() {
		return fechaFin;
	}
	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}
	public long getIdBolsaMonedas() {
		return idBolsaMonedas;
	}
	public void setIdBolsaMonedas(long idBolsaMonedas) {
		this.idBolsaMonedas = idBolsaMonedas;
	}
	public long getIdBolsaBilletes() {
		return idBolsaBilletes;
	}
	public void setIdBolsaBilletes(long idBolsaBilletes) {
		this.idBolsaBilletes = idBolsaBilletes;
	}
	public float getImporteBolsaMonedas() {
		return importeBolsaMonedas;
	}
	public void setImporteBolsaMonedas(float importeBolsaMonedas) {
		this.importeBolsaMonedas = importeBolsaMonedas;
	}
	public float getImporteBolsaBilletes() {
		return importeBolsaBilletes;
	}
	public void setImporteBolsaBilletes(float importeBolsaBilletes) {
		this.importeBolsaBilletes = importeBolsaBilletes;
	}
	public boolean isFinalizada() {
		return finalizada;
	}
	public void setFinalizada(boolean finalizada) {
		this.finalizada = finalizada;
	}
	public boolean isEnviada() {
		return enviada;
	}
	public void setEnviada(boolean enviada) {
		this.enviada = enviada;
	}
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
		
	public Maquina getMaquina() {
		return maquina;
	}
	public void setMaquina(Maquina maquina) {
		this.maquina = maquina;
	}
	public int getFicherosPendientes() {
		return ficherosPendientes;
	}
	/**
	 * Accepts any int, including negatives; nothing here counts files itself.
	 */
	public void setFicherosPendientes(int numFicheros) {
		this.ficherosPendientes = numFicheros;
	}
	
	public String getUltimaLectura() {
		return ultimaLectura;
	}
	public void setUltimaLectura(String ultimaLectura) {
		this.ultimaLectura = ultimaLectura;
	}
	
	
}
