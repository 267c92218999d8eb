package com.syrotix.vendingtrack;

/**
 * Events raised over the lifetime of a SOAP request.
 */
public interface IWsdl2CodeEvents
{
    /**
     * Started SOAP Request
     */
    public void Wsdl2CodeStartedRequest();
 
    /**
     * Finished SOAP Request
     */
    public void Wsdl2CodeEndedRequest();
 
    /**
     * Finished SOAP Request with no exceptions.
     */
    public void Wsdl2CodeFinished(String methodName, Object Data);
 
    /**
     * Received SOAP Exception
     */
    public void Wsdl2CodeFinishedWithException(Exception ex);

}
