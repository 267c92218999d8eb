/*
 * Reads the outcome through GenericResponse, then turns each child of the Machines property into a
 * Machine in the vector.
 */
package com.syrotix.vendingtrack;

import org.ksoap2.serialization.SoapObject;

import java.util.Vector;

/**
 * Reply of GetMachines: the outcome and the company's machines.
 */
public class GetMachinesResponse extends GenericResponse {

    public Vector<Machine> machines = new Vector<Machine>();

    public GetMachinesResponse(SoapObject response) {
        super(response);
        if (response == null) return;
        Object list = response.getProperty("Machines");
        // A non-object Machines value leaves the vector empty, never null.
        if (list instanceof SoapObject) {
            SoapObject items = (SoapObject) list;
            for (int i = 0; i < items.getPropertyCount(); i++) {
                machines.add(new Machine((SoapObject) items.getProperty(i)));
            }
        }
    }
}
