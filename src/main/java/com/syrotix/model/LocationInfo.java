/*
 * Holds one location record for Gson: @Expose marks the fields that a Gson built to honour it will
 * write, and with default naming the capitalised field names become the JSON keys, so renaming a
 * field changes what is sent.
 */
package com.syrotix.model;

import com.google.gson.annotations.Expose;

/**
 * Where a group of machines stands, as the server describes it; the exposed fields are sent
 * to JSuite in the external data.
 */
public class LocationInfo {

	private Long id;
	@Expose private Long ExternalLocationId;
	@Expose private String Name;
	@Expose private String Address;
	@Expose private String City;
	@Expose private String Province;
	/**
	 * A number, so a postal code with leading zeros such as 08001 is held as 8001.
	 */
	@Expose private Long PostalCode;
	@Expose private String GPSPosition;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getExternalLocationId() {
		return ExternalLocationId;
	}

	public void setExternalLocationId(Long externalLocationId) {
		ExternalLocationId = externalLocationId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public Long getPostalCode() {
		return PostalCode;
	}

	public void setPostalCode(Long postalCode) {
		PostalCode = postalCode;
	}

	public String getGPSPosition() {
		return GPSPosition;
	}

	public void setGPSPosition(String gPSPosition) {
		GPSPosition = gPSPosition;
	}
}
