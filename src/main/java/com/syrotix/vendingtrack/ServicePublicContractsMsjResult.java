package com.syrotix.vendingtrack;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * One message of a ServicePublic reply: its type (1 is success) and its text.
 */
public class ServicePublicContractsMsjResult {

    public long typeId;

    public String detail;

    public ServicePublicContractsMsjResult(SoapObject o) {
        Object obj = o.getProperty("TypeId");
        // A missing TypeId leaves 0, not 1, so an absent type never reads as success.
        if (obj instanceof SoapPrimitive) this.typeId = Long.parseLong(obj.toString());
        obj = o.getProperty("Detail");
        if (obj instanceof SoapPrimitive) this.detail = obj.toString();
    }
}
