package com.syrotix.vendingtrack;

import org.ksoap2.serialization.SoapObject;

/**
 * Reply of the products operations; only its outcome is read.
 */
public class GetProductsResponse extends GenericResponse {

    /**
     * Only Description and Result are read; the other fields of the reply are dropped.
     */
    public GetProductsResponse(SoapObject response) {
        super(response);
    }
}
