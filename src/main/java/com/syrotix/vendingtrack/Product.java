/*
 * Maps a SOAP product record onto public fields for ksoap2: code, description, price and provider
 * code, with Specified flags for code and price. The SoapObject constructor copies each named
 * element into its field. getProperty, getPropertyInfo and getPropertyCount expose the same six
 * fields at indices 0 to 5, which must stay in one order across all three.
 */
package com.syrotix.vendingtrack;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Product implements KvmSerializable {

    public long code;

    public boolean codeSpecified;

    public String description;

    /**
     * Price is a double, so decimal prices such as 1.35 are kept only to binary floating-point
     * precision.
     */
    public double price;

    public boolean priceSpecified;

    public String providerCode;

    /**
     * Returns code and price boxed as Long and Double and flags as Boolean; an index outside 0 to
     * 5 returns null.
     */
    public java.lang.Object getProperty(int propertyIndex) {
        //According to propertyIndex parameter returns the corresponding property
        java.lang.Object toReturn = null;
        switch (propertyIndex) {
            case 0:
                toReturn = this.code;
                break;
            case 1:
                toReturn = this.codeSpecified;
                break;
            case 2:
                toReturn = this.description;
                break;
            case 3:
                toReturn = this.price;
                break;
            case 4:
                toReturn = this.priceSpecified;
                break;
            case 5:
                toReturn = this.providerCode;
                break;
        }
        return toReturn;
    }

    // Empty Constructor
    public Product() {

    }

    public Product(SoapObject o) {

        // A null record leaves code and price 0, flags false and both strings null.
        if (o == null) return;





        if (o.hasProperty("Code")) {
            java.lang.Object obj = o.getProperty("Code");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    // Element text is parsed, e.g. "1024" gives 1024L; non-numeric text makes
                    // Long.parseLong throw NumberFormatException out of the constructor.
                    this.code = Long.parseLong(j.toString());
                } else if (obj instanceof java.lang.Number) {
                    // Any Number is converted through longValue, so an Integer or a Long both
                    // work.
                    this.code = ((Number) obj).longValue();
                }
            }
        }


        if (o.hasProperty("CodeSpecified")) {
            java.lang.Object obj = o.getProperty("CodeSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.codeSpecified = Boolean.parseBoolean(j.toString());
                } else if (obj instanceof java.lang.Boolean) {
                    this.codeSpecified = (boolean) obj;
                }
            }
        }


        if (o.hasProperty("Description")) {
            java.lang.Object obj = o.getProperty("Description");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.description = j.toString();
                } else if (obj instanceof java.lang.String) {
                    this.description = (String) obj;
                }
            }
        }


        if (o.hasProperty("Price")) {
            java.lang.Object obj = o.getProperty("Price");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    // Double.parseDouble takes a point as the decimal separator, so "1.35" gives
                    // 1.35, while "1,35" throws NumberFormatException.
                    this.price = Double.parseDouble(j.toString());
                } else if (obj instanceof java.lang.Number) {
                    // A numeric object of any type is converted through doubleValue, e.g. an
                    // Integer 2 becomes 2.0.
                    this.price = ((Number) obj).doubleValue();
                }
            }
        }


        if (o.hasProperty("PriceSpecified")) {
            java.lang.Object obj = o.getProperty("PriceSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    // Only "true", in any case, sets the flag; other text sets it to false.
                    this.priceSpecified = Boolean.parseBoolean(j.toString());
                } else if (obj instanceof java.lang.Boolean) {
                    this.priceSpecified = (boolean) obj;
                }
            }
        }


        if (o.hasProperty("ProviderCode")) {
            java.lang.Object obj = o.getProperty("ProviderCode");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.providerCode = j.toString();
                } else if (obj instanceof java.lang.String) {
                    this.providerCode = (String) obj;
                }
            }
        }


    }

    public int getPropertyCount() {
        return (6);
    }

    /**
     * Values passed here are dropped; only the SoapObject constructor or direct assignment fills
     * the fields.
     */
    public void setProperty(int arg0, java.lang.Object arg1) {
    }

    /**
     * Describes each index for ksoap2 with the element names the constructor reads; code and price
     * use Long.class and Double.class, and an unknown index leaves info unchanged.
     */
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = Long.class;
                info.name = "Code";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "CodeSpecified";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Description";
                break;
            case 3:
                info.type = Double.class;
                info.name = "Price";
                break;
            case 4:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "PriceSpecified";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ProviderCode";
                break;
            default:
                break;
        }
    }

    /**
     * No inner text: returns null, and setInnerText ignores its argument.
     */
    public String getInnerText() {
        return null;
    }

    public void setInnerText(String s) {
    }


}
