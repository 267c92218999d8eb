/*
 * Holds one user's working-time settings row with no checks: times and days are free text as the
 * caller sets them, such as "08:00" and "1-1-1-1-1-0-0" in the data-layer test.
 */
package com.syrotix.model;

/**
 * Working days and hours of one restocker, kept by the settings screen.
 */
public class AjustesUsuario {

	private long id;
	/**
	 * Boxed, so it is null until set; the data source finds a user's settings by this id.
	 */
	private Long idUsuario;
	private String horaInicio;
	private String horaFin;
	private String diasTrabajo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getHoraInicio() {
		return horaInicio;
	}

	public void setHoraInicio(String horaInicio) {
		this.horaInicio = horaInicio;
	}

	public String getHoraFin() {
		return horaFin;
	}

	public void setHoraFin(String horaFin) {
		this.horaFin = horaFin;
	}

	public String getDiasTrabajo() {
		return diasTrabajo;
	}

	public void setDiasTrabajo(String diasTrabajo) {
		this.diasTrabajo = diasTrabajo;
	}
}
