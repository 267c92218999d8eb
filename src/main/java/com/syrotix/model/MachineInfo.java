/*
 * Gson-mapped description of one external machine: its ids, location id, serial number,
 * installation date, type and subtype ids and names, and a channel count. Every field except id is
 * marked @Expose, so a Gson built to exclude unmarked fields maps exactly those and uses the
 * capitalized field names as keys.
 */
package com.syrotix.model;

import com.google.gson.annotations.Expose;

public class MachineInfo {

	private Long id;
	@Expose private Long ExternalMachineId;
	@Expose private Long ExternalMachineLocationId;
	@Expose private String SerialNumber;
	/**
	 * Kept as the text received; it is not parsed into a date here.
	 */
	@Expose private String InstallationDate;
	@Expose private Long ExternalMachineTypeId;
	@Expose private String ExternalMachineTypeName;
	@Expose private Long ExternalMachineSubTypeId;
	@Expose private String ExternalMachineSubTypeName;
	/**
	 * Primitive int, so a payload without this key leaves it at 0, while the Long fields stay null
	 * when their keys are missing.
	 */
	@Expose private int ChannelAmmount;
	
	
	public String getInstallationDate() {
		return InstallationDate;
	}

	public void setInstallationDate(String installationDate) {
		InstallationDate = installationDate;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getExternalMachineId() {
		return ExternalMachineId;
	}

	public void setExternalMachineId(Long externalMachineId) {
		ExternalMachineId = externalMachineId;
	}

	public Long getExternalMachineLocationId() {
		return ExternalMachineLocationId;
	}

	public void setExternalMachineLocationId(Long externalMachineLocationId) {
		ExternalMachineLocationId = externalMachineLocationId;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}
	
	

	public Long getExternalMachineTypeId() {
		return ExternalMachineTypeId;
	}

	public void setExternalMachineTypeId(Long externalMachineTypeId) {
		ExternalMachineTypeId = externalMachineTypeId;
	}

	public String getExternalMachineTypeName() {
		return ExternalMachineTypeName;
	}

	public void setExternalMachineTypeName(String externalMachineTypeName) {
		ExternalMachineTypeName = externalMachineTypeName;
	}

	public Long getExternalMachineSubTypeId() {
		return ExternalMachineSubTypeId;
	}

	public void setExternalMachineSubTypeId(Long externalMachineSubTypeId) {
		ExternalMachineSubTypeId = externalMachineSubTypeId;
	}

	public String getExternalMachineSubTypeName() {
		return ExternalMachineSubTypeName;
	}

	public void setExternalMachineSubTypeName(String externalMachineSubTypeName) {
		ExternalMachineSubTypeName = externalMachineSubTypeName;
	}
	
	

	public int getChannelAmmount() {
		return ChannelAmmount;
	}

	public void setChannelAmmount(int channelAmmount) {
		ChannelAmmount = channelAmmount;
	}

}
