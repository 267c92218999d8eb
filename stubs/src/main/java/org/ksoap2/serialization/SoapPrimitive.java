/*
 * Stand-in for ksoap2's SoapPrimitive (ksoap2 is not served by any reachable registry): the text
 * of a leaf element of a reply.
 */
package org.ksoap2.serialization;

public final class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String name, String value) {
        // The name is dropped; ksoap2's SoapPrimitive keeps it.
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
