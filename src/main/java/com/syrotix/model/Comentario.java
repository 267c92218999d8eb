/*
 * Plain holder for one comment text linked to a record by idMaquinaEnProgreso.
 */
package com.syrotix.model;

public class Comentario {
	
	private long id;
	private long idMaquinaEnProgreso;	
	private String comentario;
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getIdMaquinaEnProgreso() {
		return idMaquinaEnProgreso;
	}
	public void setIdMaquinaEnProgreso(long idMaquinaEnProgreso) {
		this.idMaquinaEnProgreso = idMaquinaEnProgreso;
	}
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	@Override
	public String toString() {
		return comentario;
	}
	
	

}
