/*
 * Maps a SOAP money-amount reply onto public fields so the ksoap2 serializer can both read it from
 * a SoapObject and walk it by index. The SoapObject constructor looks up each element by name and
 * copies it into the matching field. getProperty, getPropertyInfo and getPropertyCount describe
 * the same nine fields by position 0 to 8, and those three must stay in step, so adding a field
 * means a new name lookup, a new case in both switches and a higher count. setProperty ignores its
 * arguments, so fields change only through that constructor or by direct assignment.
 */
package com.syrotix.vendingtrack;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class GetMoneyAmountResponse implements KvmSerializable {

    /**
     * Each numeric field is followed by a boolean read from the element of the same name with a
     * Specified suffix; the two are parsed independently, so a value can be set while its flag
     * stays false.
     */
    public int banknotes;

    public boolean banknotesSpecified;

    public int cashbox;

    public boolean cashboxSpecified;

    public String description; // Descripción del resultado.

    public int result;

    public boolean resultSpecified;

    public int tubes;

    public boolean tubesSpecified;

    /**
     * Returns primitive fields boxed as Integer or Boolean; an index outside 0 to 8 falls through
     * the switch and yields null.
     */
    public java.lang.Object getProperty(int propertyIndex) {
        //According to propertyIndex parameter returns the corresponding property
        java.lang.Object toReturn = null;
        switch (propertyIndex) {
            case 0:
                toReturn = this.banknotes;
                break;
            case 1:
                toReturn = this.banknotesSpecified;
                break;
            case 2:
                toReturn = this.cashbox;
                break;
            case 3:
                toReturn = this.cashboxSpecified;
                break;
            case 4:
                toReturn = this.description;
                break;
            case 5:
                toReturn = this.result;
                break;
            case 6:
                toReturn = this.resultSpecified;
                break;
            case 7:
                toReturn = this.tubes;
                break;
            case 8:
                toReturn = this.tubesSpecified;
                break;
        }
        return toReturn;
    }

    // Empty Constructor
    public GetMoneyAmountResponse() {

    }

    public GetMoneyAmountResponse(SoapObject response) {

        // A null response leaves every int at 0, every flag false and the description null, the
        // same state as the empty constructor.
        if (response == null) return;




        if (response.hasProperty("Banknotes")) {
            java.lang.Object o = response.getProperty("Banknotes");
            if (o != null) {
                // Exact class comparison rather than instanceof, so only a plain SoapPrimitive
                // takes this branch. Its text is parsed, e.g. "42" gives 42, while text such as
                // "abc" or "4.5" makes Integer.parseInt throw NumberFormatException out of the
                // constructor, leaving no object.
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
                    this.banknotes = Integer.parseInt(j.toString());
                } else if (o instanceof java.lang.Number) {
                    this.banknotes = (Integer) o;
                }
            }
        }


        if (response.hasProperty("BanknotesSpecified")) {
            java.lang.Object o = response.getProperty("BanknotesSpecified");
            if (o != null) {
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
                    // Boolean.parseBoolean is case-insensitive and never throws: "true" or "TRUE"
                    // give true, while "1", "yes" or any other text give false.
                    this.banknotesSpecified = Boolean.parseBoolean(j.toString());
                } else if (o instanceof java.lang.Boolean) {
                    this.banknotesSpecified = (boolean) o;
                }
            }
        }


        if (response.hasProperty("Cashbox")) {
            java.lang.Object o = response.getProperty("Cashbox");
            if (o != null) {
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
                    this.cashbox = Integer.parseInt(j.toString());
                } else if (o instanceof java.lang.Number) {
                    this.cashbox = (Integer) o;
                }
            }
        }


        if (response.hasProperty("CashboxSpecified")) {
            java.lang.Object o = response.getProperty("CashboxSpecified");
            if (o != null) {
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
                    this.cashboxSpecified = Boolean.parseBoolean(j.toString());
                } else if (o instanceof java.lang.Boolean) {
                    this.cashboxSpecified = (boolean) o;
                }
            }
        }


        // Text fields need no parsing: a SoapPrimitive's toString is the element text and a String
        // is taken as is; any other object type leaves description unchanged.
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


        // Result is read like the other numbers; when the element is absent or null, result stays
        // at 0, which cannot be told apart from a reply that sent 0.
        if (response.hasProperty("Result")) {
            java.lang.Object o = response.getProperty("Result");
            if (o != null) {
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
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
                    this.resultSpecified = Boolean.parseBoolean(j.toString());
                } else if (o instanceof java.lang.Boolean) {
                    this.resultSpecified = (boolean) o;
                }
            }
        }


        if (response.hasProperty("Tubes")) {
            java.lang.Object o = response.getProperty("Tubes");
            if (o != null) {
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
                    this.tubes = Integer.parseInt(j.toString());
                } else if (o instanceof java.lang.Number) {
                    this.tubes = (Integer) o;
                }
            }
        }


        if (response.hasProperty("TubesSpecified")) {
            java.lang.Object o = response.getProperty("TubesSpecified");
            if (o != null) {
                if (o.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) o;
                    this.tubesSpecified = Boolean.parseBoolean(j.toString());
                } else if (o instanceof java.lang.Boolean) {
                    this.tubesSpecified = (boolean) o;
                }
            }
        }


    }

    /**
     * Must equal the number of cases in getProperty and getPropertyInfo, because ksoap2 iterates
     * indices from 0 up to this count.
     */
    public int getPropertyCount() {
        return (9);
    }

    public void setProperty(int arg0, java.lang.Object arg1) {
    }

    /**
     * Names and types each index for ksoap2 in the same order as getProperty; the element names
     * here match the ones the constructor looks up. An unknown index leaves info untouched.
     */
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Banknotes";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "BanknotesSpecified";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Cashbox";
                break;
            case 3:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "CashboxSpecified";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Description";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Result";
                break;
            case 6:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "ResultSpecified";
                break;
            case 7:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Tubes";
                break;
            case 8:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "TubesSpecified";
                break;
            default:
                break;
        }
    }

    /**
     * No inner text is carried: the getter always returns null and the setter discards its
     * argument.
     */
    public String getInnerText() {
        return null;
    }

    public void setInnerText(String s) {
    }


}
