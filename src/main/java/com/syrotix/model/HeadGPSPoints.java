/*
 * Small Gson header for GPS uploads that holds only an employee identifier and a license string,
 * both marked @Expose and written under their field names.
 */
package com.syrotix.model;

import com.google.gson.annotations.Expose;

public class HeadGPSPoints {


	@Expose private Long EmployeeIdentifier;
	@Expose private String License;

	public String getLicense() {
		return License;
	}
	public void setLicense(String license) {
		License = license;
	}
	public Long getEmployeeIdentifier() {
		return EmployeeIdentifier;
	}
	public void setEmployeeIdentifier(Long employeeIdentifier) {
		EmployeeIdentifier = employeeIdentifier;
	}

}
