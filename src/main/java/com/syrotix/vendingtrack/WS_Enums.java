/*
 * Groups the SOAP protocol version choices in one nested enum.
 */
package com.syrotix.vendingtrack;

public class WS_Enums {
    public enum SoapProtocolVersion { Default, Soap11, Soap12 }
}
