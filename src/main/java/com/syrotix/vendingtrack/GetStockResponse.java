package com.syrotix.vendingtrack;

import org.ksoap2.serialization.SoapObject;

/**
 * Reply of the stock operations; only its outcome is read.
 */
public class GetStockResponse extends GenericResponse {

    /**
     * Only Description and Result are read; the other fields of the reply are dropped.
     */
    public GetStockResponse(SoapObject response) {
        super(response);
    }
}
