/*
 * Stand-in for ksoap2's MarshalFloat (ksoap2 is not served by any reachable registry). The
 * envelope here writes every Number as its decimal text, so registering changes nothing.
 */
package org.ksoap2.serialization;

public class MarshalFloat {
    public void register(SoapSerializationEnvelope envelope) {
    }
}
