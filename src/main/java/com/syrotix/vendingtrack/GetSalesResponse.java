/*
 * Maps a SOAP sales reply onto public fields: a description, a result code with its Specified
 * flag, and the sales data. The SoapObject constructor reads each element by name. getProperty,
 * getPropertyInfo and getPropertyCount expose the same fields at indices 0 to 3, which must be
 * kept in the same order.
 */
package com.syrotix.vendingtrack;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class GetSalesResponse implements KvmSerializable {

    public String description; // Descripción del resultado.

    public int result;

    public boolean resultSpecified;

    /**
     * Sales arrives as one string and is stored unparsed; splitting or decoding it is left to the
     * caller.
     */
    public String sales;

    /**
     * Returns directly from each case; any index other than 0 to 3 returns null, and result and
     * resultSpecified come back boxed.
     */
    public java.lang.Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
            case 0:
                return this.description;
            case 1:
                return this.result;
            case 2:
                return this.resultSpecified;
            case 3:
                return this.sales;
        }
        return null;
    }

    // Empty Constructor
    public GetSalesResponse() {

    }

    public GetSalesResponse(SoapObject response) {

        // With a null response every field keeps its default: null strings, result 0, flag false.
        if (response == null) return;


        if (response.hasProperty("Description")) {
            java.lang.Object o = response.getProperty("Description");
            if (o != null) {
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
                    this.description = j.toString();
                } else if (o instanceof java.lang.String) {
                    this.description = (String) o;
                }
            }
        }


        if (response.hasProperty("Result")) {
            java.lang.Object o = response.getProperty("Result");
            if (o != null) {
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
                    // Integer.parseInt turns "-1" into -1 but throws NumberFormatException on text
                    // such as "abc" or "7.0", and that exception escapes the constructor.
                    this.result = Integer.parseInt(j.toString());
                } else if (o instanceof java.lang.Number) {
                    this.result = (Integer) o;
                }
            }
        }


        if (response.hasProperty("ResultSpecified")) {
            java.lang.Object o = response.getProperty("ResultSpecified");
            if (o != null) {
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
                    // Only text equal to "true" ignoring case gives true; anything else gives
                    // false without an exception.
                    this.resultSpecified = Boolean.parseBoolean(j.toString());
                } else if (o instanceof java.lang.Boolean) {
                    this.resultSpecified = (boolean) o;
                }
            }
        }


        if (response.hasProperty("Sales")) {
            java.lang.Object o = response.getProperty("Sales");
            if (o != null) {
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
                    this.sales = j.toString();
                } else if (o instanceof java.lang.String) {
                    this.sales = (String) o;
                }
            }
        }
    }

    public int getPropertyCount() {
        return (4);
    }

    /**
     * Values passed here are dropped; fields are filled only by the SoapObject constructor or by
     * direct assignment.
     */
    public void setProperty(int arg0, java.lang.Object arg1) {
    }

    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Description";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Result";
                break;
            case 2:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "ResultSpecified";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Sales";
                break;
            default:
                break;
        }
    }

    /**
     * Carries no inner text: returns null, and setInnerText discards its value.
     */
    public String getInnerText() {
        return null;
    }

    public void setInnerText(String s) {
    }


}
