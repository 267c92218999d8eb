/*
 * Maps a SOAP machine record onto public fields for ksoap2: address, code, location, postal code,
 * serial number and type, plus three Specified flags. The SoapObject constructor copies each named
 * element into its field. getProperty, getPropertyInfo and getPropertyCount expose those nine
 * fields by index 0 to 8 in one shared order. The indexed methods and the constructor are separate
 * code paths, so a new element must be added to both switches, to the count and to the
 * constructor.
 */
package com.syrotix.vendingtrack;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Machine implements KvmSerializable {

    public String address;

    /**
     * Code and serial number are long, so identifiers beyond the int range, up to
     * 9223372036854775807, fit.
     */
    public long code;

    public boolean codeSpecified;

    public String location;

    public int postalCode;

    public boolean postalCodeSpecified;

    public long serialNumber;

    public boolean serialNumberSpecified;

    public String type;

    /**
     * Longs, ints and booleans come back boxed; an index outside 0 to 8 returns null.
     */
    public java.lang.Object getProperty(int propertyIndex) {
        //According to propertyIndex parameter returns the corresponding property
        java.lang.Object toReturn = null;
        switch (propertyIndex) {
            case 0:
                toReturn = this.address;
                break;
            case 1:
                toReturn = this.code;
                break;
            case 2:
                toReturn = this.codeSpecified;
                break;
            case 3:
                toReturn = this.location;
                break;
            case 4:
                toReturn = this.postalCode;
                break;
            case 5:
                toReturn = this.postalCodeSpecified;
                break;
            case 6:
                toReturn = this.serialNumber;
                break;
            case 7:
                toReturn = this.serialNumberSpecified;
                break;
            case 8:
                toReturn = this.type;
                break;
        }
        return toReturn;
    }

    // Empty Constructor
    public Machine() {

    }

    public Machine(SoapObject o) {

        // A null record leaves strings null, numbers 0 and flags false.
        if (o == null) return;




        if (o.hasProperty("Address")) {
            java.lang.Object obj = o.getProperty("Address");
            if (obj != null) {
                // getClass().equals matches only the exact SoapPrimitive class, not subclasses;
                // such a value is taken as its element text.
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.address = j.toString();
                } else if (obj instanceof java.lang.String) {
                    this.address = (String) obj;
                }
            }
        }


        if (o.hasProperty("Code")) {
            java.lang.Object obj = o.getProperty("Code");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    // Parses the element text, e.g. "123456789012" gives 123456789012L;
                    // non-numeric text makes Long.parseLong throw NumberFormatException out of the
                    // constructor.
                    this.code = Long.parseLong(j.toString());
                } else if (obj instanceof java.lang.Number) {
                    // A Number of any type is converted through longValue, so an Integer 5 and a
                    // Double 5.9 both become 5.
                    this.code = ((Number) obj).longValue();
                }
            }
        }


        if (o.hasProperty("CodeSpecified")) {
            java.lang.Object obj = o.getProperty("CodeSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    // Boolean.parseBoolean gives true only for "true" in any case; "1" or "yes"
                    // give false.
                    this.codeSpecified = Boolean.parseBoolean(j.toString());
                } else if (obj instanceof java.lang.Boolean) {
                    this.codeSpecified = (boolean) obj;
                }
            }
        }


        if (o.hasProperty("Location")) {
            java.lang.Object obj = o.getProperty("Location");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.location = j.toString();
                } else if (obj instanceof java.lang.String) {
                    this.location = (String) obj;
                }
            }
        }


        if (o.hasProperty("PostalCode")) {
            java.lang.Object obj = o.getProperty("PostalCode");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    // Postal code is parsed as an int, so leading zeros are lost: "08001" becomes
                    // 8001.
                    this.postalCode = Integer.parseInt(j.toString());
                } else if (obj instanceof java.lang.Number) {
                    this.postalCode = (Integer) obj;
                }
            }
        }


        if (o.hasProperty("PostalCodeSpecified")) {
            java.lang.Object obj = o.getProperty("PostalCodeSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.postalCodeSpecified = Boolean.parseBoolean(j.toString());
                } else if (obj instanceof java.lang.Boolean) {
                    this.postalCodeSpecified = (boolean) obj;
                }
            }
        }


        if (o.hasProperty("SerialNumber")) {
            java.lang.Object obj = o.getProperty("SerialNumber");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    // Serial number follows the same two paths as code: text through
                    // Long.parseLong, a Number through longValue.
                    this.serialNumber = Long.parseLong(j.toString());
                } else if (obj instanceof java.lang.Number) {
                    this.serialNumber = ((Number) obj).longValue();
                }
            }
        }


        if (o.hasProperty("SerialNumberSpecified")) {
            java.lang.Object obj = o.getProperty("SerialNumberSpecified");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.serialNumberSpecified = Boolean.parseBoolean(j.toString());
                } else if (obj instanceof java.lang.Boolean) {
                    this.serialNumberSpecified = (boolean) obj;
                }
            }
        }


        if (o.hasProperty("Type")) {
            // Type is kept as free text; no check limits it to known values.
            java.lang.Object obj = o.getProperty("Type");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.type = j.toString();
                } else if (obj instanceof java.lang.String) {
                    this.type = (String) obj;
                }
            }
        }


    }

    /**
     * Must stay equal to the nine cases in getProperty and getPropertyInfo, as ksoap2 walks
     * indices 0 to count minus one.
     */
    public int getPropertyCount() {
        return (9);
    }

    /**
     * Discards its arguments; fields are filled only by the SoapObject constructor or by direct
     * assignment.
     */
    public void setProperty(int arg0, java.lang.Object arg1) {
    }

    /**
     * Order and names here must match getProperty and the names the constructor reads; an unknown
     * index leaves info unchanged.
     */
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Address";
                break;
            case 1:
                // The long fields are typed with Long.class directly, matching the boxed Long that
                // getProperty returns at the same index.
                info.type = Long.class;
                info.name = "Code";
                break;
            case 2:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "CodeSpecified";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Location";
                break;
            case 4:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "PostalCode";
                break;
            case 5:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "PostalCodeSpecified";
                break;
            case 6:
                info.type = Long.class;
                info.name = "SerialNumber";
                break;
            case 7:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "SerialNumberSpecified";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Type";
                break;
            default:
                break;
        }
    }

    /**
     * Inner text is unused: null is returned and setInnerText drops its argument.
     */
    public String getInnerText() {
        return null;
    }

    public void setInnerText(String s) {
    }


}
