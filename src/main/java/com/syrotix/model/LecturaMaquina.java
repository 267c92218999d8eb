/*
 * Mutable record of one reading taken from a machine: machine, user and row ids, a file name, a
 * reading date as text, a bag code and an int that marks whether it was sent to the server.
 */
package com.syrotix.model;

public class LecturaMaquina {
	private long idMaquina;
	private long id;
	private long idUsuario;
	private String nombreFichero;
	private String fechaLectura;

	/**
	 * Plain int flag that starts at 0; nothing here limits it to 0 or 1, so callers decide what
	 * each value means.
	 */
	private int enviadaServidor;
	private String codigoBolsa;


	public long getIdMaquina() {
		return idMaquina;
	}

	public void setIdMaquina(long idMaquina) {
		this.idMaquina = idMaquina;
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getNombreFichero() {
		return nombreFichero;
	}

	public void setNombreFichero(String nombreFichero) {
		this.nombreFichero = nombreFichero;
	}

	public String getFechaLectura() {
		return fechaLectura;
	}

	public void setFechaLectura(String fechaLectura) {
		this.fechaLectura = fechaLectura;
	}

	public int getEnviadaServidor() {
		return enviadaServidor;
	}

	public void setEnviadaServidor(int enviadaServidor) {
		this.enviadaServidor = enviadaServidor;
	}

	public String getCodigoBolsa() {
		return codigoBolsa;
	}

	public void setCodigoBolsa(String codigoBolsa) {
		this.codigoBolsa = codigoBolsa;
	}

	@Override
	public String toString() {
		return "";
	}

}
