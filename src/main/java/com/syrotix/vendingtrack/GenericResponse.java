package com.syrotix.vendingtrack;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Result of an operation that answers only its outcome: a description and a result code.
 */
public class GenericResponse {

    public String description; // Descripción del resultado.

    public int result;

    public GenericResponse(SoapObject response) {
        // A null reply leaves description null and result 0.
        if (response == null) return;
        Object o = response.getProperty("Description");
        if (o instanceof SoapPrimitive) this.description = o.toString();
        o = response.getProperty("Result");
        // A missing or non-primitive Result leaves 0, and non-numeric text throws
        // NumberFormatException.
        if (o instanceof SoapPrimitive) this.result = Integer.parseInt(o.toString());
    }
}
