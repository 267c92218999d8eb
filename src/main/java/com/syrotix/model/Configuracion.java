/*
 * Mutable holder for one configuration record: a key, a company number, license and sign keys, two
 * web service URLs and a last-update value, all kept as plain strings except the numbers.
 */
package com.syrotix.model;

public class Configuracion {
	
	/**
	 * Boxed Long, so it stays null until set, while company_id is a primitive int that starts at
	 * 0.
	 */
	private Long id;  // idConfiguracion
	private int company_id;
	private String license_key;		
	private String sign_key;
	private String url_ws;	
	private String url_ws_jsuite;
	/**
	 * Stored as the text given; nothing here parses it or checks its format.
	 */
	private String last_update;
		
	
	public String getUrl_ws() {
		return url_ws;
	}
	public void setUrl_ws(String url_ws) {
		this.url_ws = url_ws;
	}
	public int getCompany_id() {
		return company_id;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public String getSign_key() {
		return sign_key;
	}
	public void setSign_key(String sign_key) {
		this.sign_key = sign_key;
	}
	public String getLicense_key() {
		return license_key;
	}
	public void setLicense_key(String license_key) {
		this.license_key = license_key;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getUrl_ws_jsuite() {
		return url_ws_jsuite;
	}
	public void setUrl_ws_jsuite(String url_ws_jsuite) {
		this.url_ws_jsuite = url_ws_jsuite;
	}
	public String getLast_update() {
		return last_update;
	}
	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}
	
	
	

}
