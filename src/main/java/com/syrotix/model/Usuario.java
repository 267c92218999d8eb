/*
 * Holds the user built from a login answer; only the id has a getter, so the name, surnames,
 * company fields and web-service address are set here but cannot be read back from this class.
 */
package com.syrotix.model;

/**
 * The user that the login service answers with.
 */
public class Usuario {

	private long id;
	private String nombre;
	private String apellidos;
	private long idEmpresa;
	private String empresa;
	private String url_ws;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}

	public void setIdEmpresa(long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public void setUrl_ws(String url_ws) {
		this.url_ws = url_ws;
	}
}
