/*
 * Collects the messages of a reply: each child that is a SoapObject becomes one
 * ServicePublicContractsMsjResult, other children are skipped, and a null envelope gives an empty
 * vector.
 */
package com.syrotix.vendingtrack;

import org.ksoap2.serialization.SoapObject;

import java.util.Vector;

/**
 * The messages of a ServicePublic reply, in document order.
 */
public class VectorServicePublicContractsMsjResult extends Vector<ServicePublicContractsMsjResult> {

    public VectorServicePublicContractsMsjResult(SoapObject envelope) {
        if (envelope == null) return;
        for (int i = 0; i < envelope.getPropertyCount(); i++) {
            Object obj = envelope.getProperty(i);
            if (obj instanceof SoapObject) {
                add(new ServicePublicContractsMsjResult((SoapObject) obj));
            }
        }
    }
}
