/*
 * Bundles the data of one closing step for a machine: who did it, which machine, a list of
 * Movimiento entries, an end date, two bag ids, a comment and a raw file as bytes. Every setter
 * stores the reference it receives, so the list, the Date and the array stay shared with the
 * caller.
 */
package com.syrotix.model;

import java.util.Date;
import java.util.List;

public class Contabilidad {

	private long idReponedor;
	private long idMaquina;	
	private List<Movimiento> movimientos;
	private Date fechaFin;
	private long idBolsaBilletes;
	private long idBolsaMonedas;
	private String comentario;
	/**
	 * Raw bytes kept as one array; no length or encoding rule is applied here.
	 */
	private byte[] ficheroContabilidad;
	

	public long getIdReponedor() {
		return idReponedor;
	}

	public void setIdReponedor(long idReponedor) {
		this.idReponedor = idReponedor;
	}

	public long getIdMaquina() {
		return idMaquina;
	}

	public void setIdMaquina(long idMaquina) {
		this.idMaquina = idMaquina;
	}
	
	public long getIdBolsaBilletes() {
		return idBolsaBilletes;
	}

	public void setIdBolsaBilletes(long idBolsaBilletes) {
		this.idBolsaBilletes = idBolsaBilletes;
	}

	public long getIdBolsaMonedas() {
		return idBolsaMonedas;
	}

	public void setIdBolsaMonedas(long idBolsaMonedas) {
		this.idBolsaMonedas = idBolsaMonedas;
	}

	public Date getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public List<Movimiento> getMovimientos() {
		return movimientos;
	}

	/**
	 * The list is not copied, so later adds or removes by the caller show up in this object.
	 */
	public void setMovimientos(List<Movimiento> movimientos) {
		this.movimientos = movimientos;
	}

	public byte[] getFicheroContabilidad() {
		return ficheroContabilidad;
	}

	public void setFicheroContabilidad(byte[] ficheroContabilidad) {
		this.ficheroContabilidad = ficheroContabilidad;
	}

}
