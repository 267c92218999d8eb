/*
 * Header block for Gson payloads, carrying company, device, license, employee and app details.
 * setDate is not a plain setter: it takes epoch milliseconds as text and stores a formatted date
 * string, which getDate() then returns.
 */
package com.syrotix.model;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Head {

	@Expose private Long CompanyIdentifier;
	@Expose private String Date;
	@Expose private String DeviceModel;
	@Expose private String DeviceUuid;
	@Expose private String VersionSODevice;
	@Expose private String License;
	@Expose private Long EmployeeIdentifier;
	@Expose private String EmployeeName;
	@Expose private String VersionApp;

	public Long getCompanyIdentifier() {
		return CompanyIdentifier;
	}
	public void setCompanyIdentifier(Long companyIdentifier) {
		CompanyIdentifier = companyIdentifier;
	}
	public String getDate() {
		return Date;
	}
	/**
	 * Long.valueOf throws NumberFormatException for null or non-numeric text, and nothing here
	 * catches it, so the field keeps its old value in that case. Gson fills fields directly and
	 * does not call this setter.
	 */
	public void setDate(String dateString) {

		long tiempoEnMilis = Long.valueOf(dateString);
		Date = getDate(tiempoEnMilis);

	}


	/**
	 * getDate funcion que convierte milisegundos en una cadena de fecha y hora
	 * @param milisegundos
	 * @return fecha en formato yyyy-MM-dd HH:mm:ss.SSS, o "xx" si falla
	 */
	private String getDate(long milisegundos) {
		// Formats in the JVM's default time zone. For example, 1500 milliseconds gives a string
		// ending in "01.500" wherever the zone offset is a whole number of minutes. A new
		// SimpleDateFormat is built on each call, so no instance is shared between threads.
		SimpleDateFormat sdf;
		String date = "xx";

		try {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			// Here Date names the java.util type, not the String field of the same name.
			Date sdate = new Date(milisegundos);
			date = sdf.format(sdate);
		} catch (Exception e) {
		}

		return date;
	}


	public String getDeviceModel() {
		return DeviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		DeviceModel = deviceModel;
	}
	public String getDeviceUuid() {
		return DeviceUuid;
	}
	public void setDeviceUuid(String deviceUuid) {
		DeviceUuid = deviceUuid;
	}
	public String getVersionSODevice() {
		return VersionSODevice;
	}
	public void setVersionSODevice(String versionSODevice) {
		VersionSODevice = versionSODevice;
	}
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
	public String getEmployeeName() {
		return EmployeeName;
	}
	public void setEmployeeName(String employeeName) {
		EmployeeName = employeeName;
	}
	public String getVersionApp() {
		return VersionApp;
	}
	public void setVersionApp(String versionApp) {
		VersionApp = versionApp;
	}


}
