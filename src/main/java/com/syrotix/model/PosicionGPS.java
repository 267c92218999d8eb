/*
 * One GPS point for Gson upload, plus local bookkeeping. Only LocationId, MachineId,
 * DateTimePoint, GPSPointsTypeId and GPSPosition carry @Expose, so id, EmployeeId, the raw
 * coordinates and enviadaServidor stay local when Gson excludes unmarked fields. The two derived
 * setters must run after their inputs: setGPSPosition after latitud and longitud are set, and
 * setDateTimePointFormat after DateTimePoint holds epoch milliseconds.
 */
package com.syrotix.model;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PosicionGPS {

	private long id;
	@Expose private long LocationId;
	@Expose private long MachineId;
	private long EmployeeId;
	@Expose private String DateTimePoint;
	private float latitud;
	private float longitud;  
	@Expose private int GPSPointsTypeId;
	@Expose private String GPSPosition;  

	private int enviadaServidor;
	
	public String getGPSPosition() {
		return GPSPosition;
	}
	/**
	 * Builds the text from the float getters: latitud 40.5 and longitud -3.25 give "40.5, -3.25",
	 * and before either is set the result is "0.0, 0.0".
	 */
	public void setGPSPosition() {
		GPSPosition = getLatitud() + ", " + getLongitud();
	
	}
	public float getLongitud() {
		return longitud;
	}
	public long getLocationId() {
		return LocationId;
	}
	public void setLocationId(long locationId) {
		LocationId = locationId;
	}
	public void setLongitud(float longitud) {
		this.longitud = longitud;
	}

	public int getGPSPointsTypeId() {
		return GPSPointsTypeId;
	}
	public void setGPSPointsTypeId(int gPSPointsTypeId) {
		GPSPointsTypeId = gPSPointsTypeId;
	}
	public long getMachineId() {
		return MachineId;
	}
	public float getLatitud() {
		return latitud;
	}
	public void setLatitud(float latitud) {
		this.latitud = latitud;
	}
	public void setMachineId(long machineId) {
		MachineId = machineId;
	}
	public long getId() {
		return id;
	}
	public long getEmployeeId() {
		return EmployeeId;
	}
	public void setEmployeeId(long employeeId) {
		EmployeeId = employeeId;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getEnviadaServidor() {
		return enviadaServidor;
	}
	public void setEnviadaServidor(int enviadaServidor) {
		this.enviadaServidor = enviadaServidor;
	}

	public String getDateTimePoint() {
		return DateTimePoint;
	}
	public void setDateTimePoint(String dateTimePoint) {
		DateTimePoint = dateTimePoint;
	}

	/**
	 * Replaces the millisecond text with a yyyy-MM-dd HH:mm:ss.SSS string in the default time
	 * zone. If parsing fails, as it does for null or already formatted text, the field keeps its
	 * value, so a second call changes nothing.
	 */
	public void setDateTimePointFormat() {
		SimpleDateFormat sdf;
		Date sdate;
		try {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			sdate = new Date(Long.valueOf(DateTimePoint));
			DateTimePoint = sdf.format(sdate);
		} catch (Exception e) {
			DateTimePoint = DateTimePoint;
		}
	}

	@Override
	public String toString() {
		return "";
	}



}
