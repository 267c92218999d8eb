package com.syrotix.vendingtrack;

import org.ksoap2.serialization.SoapObject;

/**
 * Reply of the recommended load operations; only its outcome is read.
 */
public class GetRecommendedLoadResponse extends GenericResponse {

    /**
     * Only Description and Result are read; the other fields of the reply are dropped.
     */
    public GetRecommendedLoadResponse(SoapObject response) {
        super(response);
    }
}
