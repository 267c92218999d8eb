/*
 * Gson payload pairing a HeadGPSPoints header with a list of PosicionGPS points; both are marked
 * @Expose and are written under the keys Head and GPSPoints.
 */
package com.syrotix.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GPSPoints {

	@Expose private HeadGPSPoints Head;	
	@Expose private ArrayList<PosicionGPS> GPSPoints;


	public HeadGPSPoints getHead() {
		return Head;
	}

	public void setHead(HeadGPSPoints head) {
		Head = head;
	}

	public ArrayList<PosicionGPS> getGPSPoints() {
		return GPSPoints;
	}

	public void setGPSPoints(ArrayList<PosicionGPS> gPSPoints) {
		GPSPoints = gPSPoints;
	}

}
