/*
 * Mutable holder of one machine master record: every field is set by callers, a never-set id stays
 * 0 and unset strings stay null.
 */
package com.syrotix.model;

/**
 * A machine of the company's machine master; the id is the machine's code, 0 when not found.
 */
public class MaquinaMaestro {

	private long id;
	/**
	 * Write-only here: there is no getter for autoId.
	 */
	private long autoId;
	private String serialNumber;
	private String location;
	private String address;
	/**
	 * Text here, unlike the numeric PostalCode of LocationInfo, so leading zeros survive.
	 */
	private String postalCode;
	private String type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setAutoId(long autoId) {
		this.autoId = autoId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
