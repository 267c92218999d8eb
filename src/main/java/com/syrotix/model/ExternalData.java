/*
 * Gson payload holding a Head plus lists of LocationInfo and MachineInfo entries; the @Expose
 * marks let a Gson built to exclude unmarked fields read and write all three.
 */
package com.syrotix.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ExternalData {
	
	
	/**
	 * The field has the same name as its type; Java resolves each use by context.
	 */
	@Expose private Head Head;
	@Expose private ArrayList<LocationInfo> Locations;
	@Expose private ArrayList<MachineInfo> Machines;
	
	
		
	public ArrayList<LocationInfo> getLocations() {
		return Locations;
	}
	public void setLocations(ArrayList<LocationInfo> locations) {
		Locations = locations;
	}
	public Head getHead() {
		return Head;
	}
	public void setHead(Head head) {
		Head = head;
	}
	public ArrayList<MachineInfo> getMachines() {
		return Machines;
	}
	public void setMachines(ArrayList<MachineInfo> machines) {
		Machines = machines;
	}
	
	

}
