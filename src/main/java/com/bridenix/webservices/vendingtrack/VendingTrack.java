/*
 * Wraps each operation of a SOAP web service in a blocking form and a background-thread form,
 * using ksoap2 to build the request, post it over HTTP and unwrap the first property of the reply.
 * Every operation has a blocking method with an optional list of HTTP headers, plus an Async pair
 * that runs that blocking method inside an AsyncTask and reports start, end and result to the
 * shared eventHandler. The url and timeOut fields are read again by each call, so changing them
 * affects only later requests. Operations with a response-object result return null on failure and
 * pass the error to eventHandler when one is set, while string operations return "" and report
 * nothing.
 */
package com.bridenix.webservices.vendingtrack;

import android.os.AsyncTask;

import com.syrotix.bridenix.Globals;
import com.syrotix.vendingtrack.*;

import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One instance holds the endpoint, the timeout and the handler used by all of its calls. The Async
 * methods read url and timeOut on the worker thread when the task actually runs, so changing them
 * while a task is still pending changes that task's request.
 */
public class VendingTrack {
        public String NAMESPACE = "http://tempuri.org/";

        /**
         * Starts as Globals.URL_WS when the object is built; the constructors that take a URL and
         * setUrl replace it. Each blocking call passes its current value to a new HttpTransportSE.
         */
        public String url = Globals.URL_WS;
        public WS_Enums.SoapProtocolVersion soapVersion;
        /**
         * Held in milliseconds and handed unchanged to HttpTransportSE; the default 180000 is 180
         * seconds. Writing this public field directly skips the seconds-to-milliseconds conversion
         * that setTimeOut performs.
         */
        public int timeOut = 180000;
        /**
         * Receives the callbacks of every call made through this instance. The Async methods need
         * it to be set. The blocking methods accept null, and then report failures only through
         * their return value, plus a printed stack trace for object results.
         */
        public IWsdl2CodeEvents eventHandler;
        /**
         * Keeps all field defaults: the URL from Globals, 180000 ms and no handler. The Async
         * methods can't report anything until eventHandler is assigned.
         */
        public VendingTrack() {
        }

        /**
         * Sets only the handler, so the URL and the 180000 ms timeout keep their defaults.
         */
        public VendingTrack(IWsdl2CodeEvents eventHandler) {
                this.eventHandler = eventHandler;
        }

        /**
         * Replaces the default URL; the timeout stays at 180000 ms.
         */
        public VendingTrack(IWsdl2CodeEvents eventHandler, String urlWebService) {
                this.eventHandler = eventHandler;
                this.url = urlWebService;
        }

        /**
         * Unlike the URL and the handler, timeOut goes through setTimeOut, so this argument is in
         * seconds: passing 30 gives 30000 ms.
         */
        public VendingTrack(IWsdl2CodeEvents eventHandler, String urlWebService, int timeOut) {
                this.eventHandler = eventHandler;
                this.url = urlWebService;
                setTimeOut(timeOut);
        }

        /** Timeout in seconds! */
        public void setTimeOut(int seconds) {
                // Example: 30 becomes 30000. The int product overflows above 2147483 seconds;
                // 2147484 gives -2147483296.
                this.timeOut = seconds * 1000;
        }

        /**
         * Takes effect from the next call, because each call builds its transport from url when it
         * starts.
         */
        public void setUrl(String url) {
                this.url = url;
        }

        /**
         * Only this headerless overload checks for a missing handler and throws before any work
         * starts. The headers overload it delegates to dereferences eventHandler in onPreExecute
         * without a check, so callers of that overload must set the handler first.
         */
        public void GetMachinesAsync(final String signature, final int companyId, final boolean companyIdSpecified) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetMachinesAsync(signature, companyId, companyIdSpecified, null);
        }

        public void GetMachinesAsync(final String signature, final int companyId, final boolean companyIdSpecified, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                // A new AsyncTask is created for each call and executed at once. AsyncTask is
                // meant to be started from the main thread, where onPreExecute and onPostExecute
                // then run; doInBackground runs on a worker thread.
                new AsyncTask<Void, Void, GetMachinesResponse>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected GetMachinesResponse doInBackground(Void... voids) {
                                // A fault or exception inside GetMachines reaches
                                // Wsdl2CodeFinishedWithException from this worker thread, not from
                                // the main thread, and the call then returns null.
                                return GetMachines(signature, companyId, companyIdSpecified, headers);
                        }

                        @Override
                        protected void onPostExecute(GetMachinesResponse result) {
                                // Ended is signalled on success and on failure alike, and Finished
                                // follows only for a non-null result. Trace for a network error:
                                // Started, FinishedWithException (worker thread), Ended, and no
                                // Finished.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                      eventHandler.Wsdl2CodeFinished( "GetMachines", result);
                        }

                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers. It does network I/O on the calling thread and
         * can block until the transport times out.
         */
        public GetMachinesResponse GetMachines(String signature, int companyId, boolean companyIdSpecified) {
                return GetMachines(signature, companyId, companyIdSpecified, null);
        }


        /**
         * Sends signature, companyId and companyIdSpecified, then wraps the first property of the
         * reply in a GetMachinesResponse. Returns null on a SOAP fault, on any exception, or when
         * the reply body has no properties; only the first two cases notify the handler.
         */
        public GetMachinesResponse GetMachines(String signature, int companyId, boolean companyIdSpecified, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetMachines";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                // Every method here sets up the envelope the same way. It uses version 110;
                // implicitTypes tells ksoap2 not to write type attributes on the properties, and
                // dotNet selects the encoding ksoap2 uses for .NET services.
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                // Properties are written in the order they are added. Each Specified flag travels
                // as its own element next to its value, so companyId is sent even when
                // companyIdSpecified is false.
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                soapEnvelope.setOutputSoapObject(soapReq);

                // A new transport is built for each call from the current url and timeOut.
                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                SoapObject pii;
                try {
                        // A non-null header list, even an empty one, takes the three-argument
                        // call. In both branches the SOAP action is the service interface path
                        // followed by METHOD_NAME, ending here in
                        // /IServWebVendingTrack/GetMachines.
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        // After the call, bodyIn holds the parsed reply body: a SoapFault when the
                        // server faulted, otherwise the response element.
                        Object retObj = soapEnvelope.bodyIn;
                        if (retObj instanceof SoapFault) {
                                SoapFault fault = (SoapFault) retObj;
                                // Only the fault string is carried into the exception; the fault
                                // code and the detail are dropped.
                                Exception ex = new Exception(fault.faultstring);
                                if (eventHandler != null)
                                       eventHandler.Wsdl2CodeFinishedWithException(ex);
                        } else {
                                // A null body or one that is not a SoapObject makes this line or
                                // the next one throw. That lands in the catch below, which
                                // notifies the handler.
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        // Only property 0 is read. A first property that is a
                                        // SoapPrimitive rather than a SoapObject fails the cast on
                                        // the next line and is reported through the catch.
                                        Object obj = result.getProperty(0);
                                        pii = (SoapObject) obj;
                                        return new GetMachinesResponse(pii);
                                }
                        }
                } catch (Exception e) {
                        // Errors from the transport, from parsing and from the casts above all end
                        // here. The handler receives the original exception, and the method falls
                        // through to null.
                        if (eventHandler != null)
                              eventHandler.Wsdl2CodeFinishedWithException(e);
                          e.printStackTrace();
                }
                // Reached after a fault, after an exception, or for an empty reply. From the
                // return value alone, callers can't tell these three cases apart.
                return null;
        }



        /**
         * Headerless Async entry point. Like the other headerless Async methods, it throws before
         * creating the task when no handler is set.
         */
        public void SetProductAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int productCode, final boolean productCodeSpecified, final String description, final double price, final boolean priceSpecified) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                SetProductAsync(signature, companyId, companyIdSpecified, productCode, productCodeSpecified, description, price, priceSpecified, null);
        }


        public void SetProductAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int productCode, final boolean productCodeSpecified, final String description, final double price, final boolean priceSpecified, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                // The task's result type is GenericResponse, the same type SetRecommendedLoad
                // produces; the name passed to Wsdl2CodeFinished tells the two apart.
                new AsyncTask<Void, Void, GenericResponse>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected GenericResponse doInBackground(Void... voids) {
                                // All eight request values are captured as final parameters, so
                                // the worker thread sends exactly what was passed when the task
                                // was created.
                                return SetProduct(signature, companyId, companyIdSpecified, productCode, productCodeSpecified, description, price, priceSpecified, headers);
                        }

                        @Override
                        protected void onPostExecute(GenericResponse result) {
                                // A null result, caused by a fault, an exception or an empty
                                // reply, produces only Ended here; any error was already reported
                                // from the worker thread.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("SetProduct", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers; it delegates with a null header list.
         */
        public GenericResponse SetProduct(String signature, int companyId, boolean companyIdSpecified, int productCode, boolean productCodeSpecified, String description, double price, boolean priceSpecified) {
                return SetProduct(signature, companyId, companyIdSpecified, productCode, productCodeSpecified, description, price, priceSpecified, null);
        }


        /**
         * Sends the company, the product code, the description and the price, each numeric value
         * with its Specified flag, and wraps the reply's first property in a GenericResponse. It
         * returns null under the same three conditions as GetMachines.
         */
        public GenericResponse SetProduct(String signature, int companyId, boolean companyIdSpecified, int productCode, boolean productCodeSpecified, String description, double price, boolean priceSpecified, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "SetProduct";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                    // Registers MarshalFloat on this envelope only, because ksoap2 has no built-in
                    // mapping for the double price. Without it, writing price would throw inside
                    // httpTransport.call, be caught, be passed to the handler, and make the method
                    // return null.
                    MarshalFloat __md = new MarshalFloat(); __md.register(soapEnvelope);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                // productCode and its flag follow the company fields. Both are sent regardless of
                // the flag's value.
                soapReq.addProperty("productCode", productCode);
                soapReq.addProperty("productCodeSpecified", productCodeSpecified);
                soapReq.addProperty("description", description);
                // price is autoboxed to Double here, which is the type the MarshalFloat registered
                // above writes.
                soapReq.addProperty("price", price);
                soapReq.addProperty("priceSpecified", priceSpecified);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                SoapObject pii;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        if (retObj instanceof SoapFault) {
                                SoapFault fault = (SoapFault) retObj;
                                Exception ex = new Exception(fault.faultstring);
                                if (eventHandler != null)
                                       eventHandler.Wsdl2CodeFinishedWithException(ex);
                        } else {
                                result = (SoapObject) retObj;
                                // An empty response element gives null with no handler callback,
                                // unlike a fault or an exception.
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        pii = (SoapObject) obj;
                                        return new GenericResponse(pii);
                                }
                        }
                } catch (Exception e) {
                        // Serialization errors for price or for any other property also arrive
                        // here, because ksoap2 writes the envelope inside the call.
                        if (eventHandler != null)
                              eventHandler.Wsdl2CodeFinishedWithException(e);
                          e.printStackTrace();
                }
                // The same null covers a fault, an exception and an empty reply.
                return null;
        }



        /**
         * Headerless Async entry point for sales over a date range. The handler check here is the
         * only guard before the task dereferences eventHandler.
         */
        public void GetSalesByDateAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified, final String startDate, final boolean startDateSpecified, final String finishDate, final boolean finishDateSpecified) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetSalesByDateAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, startDate, startDateSpecified, finishDate, finishDateSpecified, null);
        }


        /**
         * Reports under the name GetSalesByDate, but the result type is the same GetSalesResponse
         * that GetSales produces, so handlers must branch on the name to tell the two apart.
         */
        public void GetSalesByDateAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified, final String startDate, final boolean startDateSpecified, final String finishDate, final boolean finishDateSpecified, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, GetSalesResponse>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected GetSalesResponse doInBackground(Void... voids) {
                                return GetSalesByDate(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, startDate, startDateSpecified, finishDate, finishDateSpecified, headers);
                        }

                        @Override
                        protected void onPostExecute(GetSalesResponse result) {
                                // Runs on the main thread after doInBackground returns. Ended
                                // comes first, then Finished only for a non-null response.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetSalesByDate", result);
                        }


                }.execute();
        }


        /**
         * Headerless Async entry point for an operation whose result is a plain string.
         */
        public void GetXMLMachinesTypesAsync(final String signature, final int companyId, final boolean companyIdSpecified, final String xMLData) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetXMLMachinesTypesAsync(signature, companyId, companyIdSpecified, xMLData, null);
        }


        /**
         * The task's result type is String. Because GetXMLMachinesTypes returns "" and never null,
         * onPostExecute always reaches Wsdl2CodeFinished, even after a failed request.
         */
        public void GetXMLMachinesTypesAsync(final String signature, final int companyId, final boolean companyIdSpecified, final String xMLData, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, String>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected String doInBackground(Void... voids) {
                                // Runs on the worker thread. Nothing from this method reaches
                                // Wsdl2CodeFinishedWithException, because faults and exceptions
                                // are absorbed inside it.
                                return GetXMLMachinesTypes(signature, companyId, companyIdSpecified, xMLData, headers);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                                // The handler should treat an empty string as a failed or empty
                                // answer, since a fault, a network error and an empty reply all
                                // arrive here as "".
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetXMLMachinesTypes", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public String GetXMLMachinesTypes(String signature, int companyId, boolean companyIdSpecified, String xMLData) {
                return GetXMLMachinesTypes(signature, companyId, companyIdSpecified, xMLData, null);
        }


        /**
         * Sends the company fields plus an XML payload and returns the text of the reply's first
         * property. It returns "" for a fault, an exception, an empty body, or a first property
         * that is neither a plain SoapPrimitive nor a String.
         */
        public String GetXMLMachinesTypes(String signature, int companyId, boolean companyIdSpecified, String xMLData, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetXMLMachinesTypes";
                SoapSerializationEnvelope soapEnvelope =new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                // The element name is XMLData, while the parameter is xMLData. The XML travels as
                // string content, and the serializer escapes its markup characters.
                soapReq.addProperty("XMLData", xMLData);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        // A fault is not passed to the handler and not thrown. The method returns "".
                        if (!(retObj instanceof SoapFault)) {
                                // A body that is not a SoapObject throws ClassCastException here,
                                // which the empty catch swallows, giving "".
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        // getClass().equals matches SoapPrimitive exactly, so a
                                        // subclass instance skips this branch and is then tested
                                        // only against String. toString returns the primitive's
                                        // text.
                                        if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                                                SoapPrimitive j =(SoapPrimitive) obj;
                                                return j.toString();
                                        } else if (obj != null && obj instanceof String) {
                                                // The branch for a reply property already decoded as
                                                // a Java String; the value is returned unchanged.
                                                String j =(String) obj;
                                                return j;
                                        }
                                }
                        }
                } catch (Exception e) {}
                // Also the result after any swallowed exception. There is no handler callback and
                // no stack trace, so a failure shows only as an empty string.
                return "";
        }


        /**
         * Blocking form without extra HTTP headers.
         */
        public GetSalesResponse GetSalesByDate(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified, String startDate, boolean startDateSpecified, String finishDate, boolean finishDateSpecified) {
                return GetSalesByDate(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, startDate, startDateSpecified, finishDate, finishDateSpecified, null);
        }


        /**
         * Adds machineCode and the two date bounds, each with its Specified flag, to the company
         * fields. The result is wrapped exactly as in GetSales.
         */
        public GetSalesResponse GetSalesByDate(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified, String startDate, boolean startDateSpecified, String finishDate, boolean finishDateSpecified, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetSalesByDate";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                soapReq.addProperty("machineCode", machineCode);
                soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
                // The dates are sent as the caller's strings, with no parsing or formatting, so
                // their text must already be in the form the service accepts.
                soapReq.addProperty("startDate", startDate);
                soapReq.addProperty("startDateSpecified", startDateSpecified);
                soapReq.addProperty("finishDate", finishDate);
                soapReq.addProperty("finishDateSpecified", finishDateSpecified);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                SoapObject pii;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        // The fault branch reports through the handler, the same as the other
                        // operations with object results.
                        Object retObj = soapEnvelope.bodyIn;
                        if (retObj instanceof SoapFault) {
                                SoapFault fault = (SoapFault) retObj;
                                Exception ex = new Exception(fault.faultstring);
                                if (eventHandler != null)
                                       eventHandler.Wsdl2CodeFinishedWithException(ex);
                        } else {
                                result = (SoapObject) retObj;
                                // With zero properties the method skips the wrap and returns null
                                // without any callback.
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        pii = (SoapObject) obj;
                                        return new GetSalesResponse(pii);
                                }
                        }
                } catch (Exception e) {
                        if (eventHandler != null)
                              eventHandler.Wsdl2CodeFinishedWithException(e);
                          e.printStackTrace();
                }
                // Also the result after a caught exception, which has already been passed to the
                // handler and printed.
                return null;
        }



        /**
         * Headerless Async entry point for sales of one machine without a date range.
         */
        public void GetSalesAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetSalesAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
        }


        public void GetSalesAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                // Produces a GetSalesResponse, the same type as GetSalesByDate; the name GetSales
                // in the Finished callback identifies it.
                new AsyncTask<Void, Void, GetSalesResponse>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected GetSalesResponse doInBackground(Void... voids) {
                                return GetSales(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, headers);
                        }

                        @Override
                        protected void onPostExecute(GetSalesResponse result) {
                                eventHandler.Wsdl2CodeEndedRequest();
                                // Finished fires only when GetSales returned a response object.
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetSales", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public GetSalesResponse GetSales(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified) {
                return GetSales(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
        }


        /**
         * The request has the same shape as those of GetStock, GetMoneyAmount and
         * GetRecommendedLoad: the company fields and machineCode with their flags. Only the method
         * name and the wrapping result type differ.
         */
        public GetSalesResponse GetSales(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetSales";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                // machineCode is sent even when machineCodeSpecified is false; the flag is a
                // separate element.
                soapReq.addProperty("machineCode", machineCode);
                soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                SoapObject pii;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        if (retObj instanceof SoapFault) {
                                SoapFault fault = (SoapFault) retObj;
                                Exception ex = new Exception(fault.faultstring);
                                if (eventHandler != null)
                                       eventHandler.Wsdl2CodeFinishedWithException(ex);
                        } else {
                                result = (SoapObject) retObj;
                                // Only the first property is wrapped. Any further properties in
                                // the reply are ignored.
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        pii = (SoapObject) obj;
                                        return new GetSalesResponse(pii);
                                }
                        }
                } catch (Exception e) {
                        if (eventHandler != null)
                              eventHandler.Wsdl2CodeFinishedWithException(e);
                          e.printStackTrace();
                }
                // Null here covers a fault, an exception and an empty reply; only the first two
                // have been reported.
                return null;
        }



        /**
         * Headerless Async entry point; it requires a handler before the task starts.
         */
        public void GetProductsAsync(final String signature, final int companyId, final boolean companyIdSpecified) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetProductsAsync(signature, companyId, companyIdSpecified, null);
        }


        /**
         * Reports a GetProductsResponse under the name GetProducts. GetProductsInMachines yields
         * the same type under its own name.
         */
        public void GetProductsAsync(final String signature, final int companyId, final boolean companyIdSpecified, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, GetProductsResponse>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected GetProductsResponse doInBackground(Void... voids) {
                                return GetProducts(signature, companyId, companyIdSpecified, headers);
                        }

                        @Override
                        protected void onPostExecute(GetProductsResponse result) {
                                // A failed request produces Ended alone here; its error callback
                                // came earlier from the worker thread.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetProducts", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public GetProductsResponse GetProducts(String signature, int companyId, boolean companyIdSpecified) {
                return GetProducts(signature, companyId, companyIdSpecified, null);
        }


        /**
         * Sends only the signature and the company fields, and wraps the reply's first property in
         * a GetProductsResponse. It returns null after a fault, an exception or an empty reply.
         */
        public GetProductsResponse GetProducts(String signature, int companyId, boolean companyIdSpecified, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetProducts";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                // The signature goes first, as in every request built here. Its value is passed
                // through untouched.
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                SoapObject pii;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        if (retObj instanceof SoapFault) {
                                SoapFault fault = (SoapFault) retObj;
                                Exception ex = new Exception(fault.faultstring);
                                if (eventHandler != null)
                                       eventHandler.Wsdl2CodeFinishedWithException(ex);
                        } else {
                                result = (SoapObject) retObj;
                                // An empty response element is not an error here. The method
                                // returns null and raises no callback.
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        pii = (SoapObject) obj;
                                        return new GetProductsResponse(pii);
                                }
                        }
                } catch (Exception e) {
                        if (eventHandler != null)
                              eventHandler.Wsdl2CodeFinishedWithException(e);
                          e.printStackTrace();
                }
                // Reached after the catch as well as after a fault.
                return null;
        }



        /**
         * Headerless Async entry point with the same handler check as the others.
         */
        public void GetProductsInMachinesAsync(final String signature, final int companyId, final boolean companyIdSpecified) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetProductsInMachinesAsync(signature, companyId, companyIdSpecified, null);
        }


        /**
         * Shares the GetProductsResponse result type with GetProducts, so the Finished name is the
         * only way to tell which request answered.
         */
        public void GetProductsInMachinesAsync(final String signature, final int companyId, final boolean companyIdSpecified, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, GetProductsResponse>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected GetProductsResponse doInBackground(Void... voids) {
                                return GetProductsInMachines(signature, companyId, companyIdSpecified, headers);
                        }

                        @Override
                        protected void onPostExecute(GetProductsResponse result) {
                                // Called on the main thread. Finished is skipped for a null
                                // response.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetProductsInMachines", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public GetProductsResponse GetProductsInMachines(String signature, int companyId, boolean companyIdSpecified) {
                return GetProductsInMachines(signature, companyId, companyIdSpecified, null);
        }


        /**
         * It takes the same parameters as GetProducts and returns the same result type; only the
         * SOAP method name, and with it the SOAP action, differs.
         */
        public GetProductsResponse GetProductsInMachines(String signature, int companyId, boolean companyIdSpecified, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetProductsInMachines";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                SoapObject pii;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        if (retObj instanceof SoapFault) {
                                SoapFault fault = (SoapFault) retObj;
                                Exception ex = new Exception(fault.faultstring);
                                if (eventHandler != null)
                                       eventHandler.Wsdl2CodeFinishedWithException(ex);
                        } else {
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        // A non-SoapObject first property fails this cast and is
                                        // reported through the catch as a ClassCastException.
                                        pii = (SoapObject) obj;
                                        return new GetProductsResponse(pii);
                                }
                        }
                } catch (Exception e) {
                        if (eventHandler != null)
                              eventHandler.Wsdl2CodeFinishedWithException(e);
                          e.printStackTrace();
                }
                // The null result carries no reason; a reason is only available through the
                // handler.
                return null;
        }



        /**
         * Headerless Async entry point for one machine's stock.
         */
        public void GetStockAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetStockAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
        }


        /**
         * Runs GetStock on a worker thread and reports a GetStockResponse under the name GetStock.
         */
        public void GetStockAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, GetStockResponse>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected GetStockResponse doInBackground(Void... voids) {
                                return GetStock(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, headers);
                        }

                        @Override
                        protected void onPostExecute(GetStockResponse result) {
                                // With a null response only Ended is signalled.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetStock", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public GetStockResponse GetStock(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified) {
                return GetStock(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
        }


        /**
         * Sends the company fields and machineCode with their flags, and wraps the first reply
         * property in a GetStockResponse. It returns null under the same rules as GetMachines.
         */
        public GetStockResponse GetStock(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetStock";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                // The machine fields are added after the company fields, in the same order as in
                // GetSales.
                soapReq.addProperty("machineCode", machineCode);
                soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                SoapObject pii;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        if (retObj instanceof SoapFault) {
                                SoapFault fault = (SoapFault) retObj;
                                Exception ex = new Exception(fault.faultstring);
                                if (eventHandler != null)
                                       eventHandler.Wsdl2CodeFinishedWithException(ex);
                        } else {
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        // The first property must be a SoapObject for the
                                        // GetStockResponse constructor to receive it.
                                        pii = (SoapObject) obj;
                                        return new GetStockResponse(pii);
                                }
                        }
                } catch (Exception e) {
                        if (eventHandler != null)
                              eventHandler.Wsdl2CodeFinishedWithException(e);
                          e.printStackTrace();
                }
                // Returned after a fault, after an exception or for an empty body.
                return null;
        }



        /**
         * Headerless Async entry point for a machine's money amount.
         */
        public void GetMoneyAmountAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetMoneyAmountAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
        }


        /**
         * Reports a GetMoneyAmountResponse under the name GetMoneyAmount.
         */
        public void GetMoneyAmountAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, GetMoneyAmountResponse>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected GetMoneyAmountResponse doInBackground(Void... voids) {
                                return GetMoneyAmount(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, headers);
                        }

                        @Override
                        protected void onPostExecute(GetMoneyAmountResponse result) {
                                // Finished follows Ended only when a response object came back.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetMoneyAmount", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public GetMoneyAmountResponse GetMoneyAmount(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified) {
                return GetMoneyAmount(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
        }


        /**
         * Its request shape matches GetStock; the reply's first property is wrapped in a
         * GetMoneyAmountResponse.
         */
        public GetMoneyAmountResponse GetMoneyAmount(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetMoneyAmount";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                soapReq.addProperty("machineCode", machineCode);
                soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                SoapObject pii;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        if (retObj instanceof SoapFault) {
                                SoapFault fault = (SoapFault) retObj;
                                Exception ex = new Exception(fault.faultstring);
                                if (eventHandler != null)
                                       eventHandler.Wsdl2CodeFinishedWithException(ex);
                        } else {
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        // No conversion happens here; interpreting the amount is
                                        // left to GetMoneyAmountResponse.
                                        pii = (SoapObject) obj;
                                        return new GetMoneyAmountResponse(pii);
                                }
                        }
                } catch (Exception e) {
                        if (eventHandler != null)
                              eventHandler.Wsdl2CodeFinishedWithException(e);
                          e.printStackTrace();
                }
                // The same null as the other operations with object results, with the same three
                // causes.
                return null;
        }



        /**
         * Headerless Async entry point for a login check whose answer is a string.
         */
        public void CheckUserLoginAsync(final String signature, final int companyId, final boolean companyIdSpecified, final String xMLData) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                CheckUserLoginAsync(signature, companyId, companyIdSpecified, xMLData, null);
        }


        /**
         * The String result is never null, so Finished fires on every completion; a failed request
         * is delivered as "".
         */
        public void CheckUserLoginAsync(final String signature, final int companyId, final boolean companyIdSpecified, final String xMLData, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, String>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected String doInBackground(Void... voids) {
                                return CheckUserLogin(signature, companyId, companyIdSpecified, xMLData, headers);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                                // The handler receives "" both for a server fault and for a
                                // network error, and it gets no exception callback for either.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("CheckUserLogin", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public String CheckUserLogin(String signature, int companyId, boolean companyIdSpecified, String xMLData) {
                return CheckUserLogin(signature, companyId, companyIdSpecified, xMLData, null);
        }


        /**
         * Sends the company fields with the login details as XMLData and returns the first reply
         * property as text. It handles faults, exceptions and empty replies the same way as
         * GetXMLMachinesTypes, and returns "" in each case.
         */
        public String CheckUserLogin(String signature, int companyId, boolean companyIdSpecified, String xMLData, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "CheckUserLogin";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                // The XML payload is sent as escaped string content, not as child elements.
                soapReq.addProperty("XMLData", xMLData);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        // A fault skips straight to the final return, and no handler call is made.
                        if (!(retObj instanceof SoapFault)) {
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        // Only an exact SoapPrimitive or a String counts as an
                                        // answer; a nested SoapObject gives "".
                                        if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                                                SoapPrimitive j =(SoapPrimitive) obj;
                                                return j.toString();
                                        } else if (obj != null && obj instanceof String) {
                                                String j =(String) obj;
                                                return j;
                                        }
                                }
                        }
                } catch (Exception e) {}
                // Callers get "" for every failure, so they must decide what an empty answer
                // means.
                return "";
        }


        /**
         * Headerless Async entry point for route data returned as a string.
         */
        public void GetXMLUserRoutesAsync(final String signature, final int companyId, final boolean companyIdSpecified, final String xMLData) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetXMLUserRoutesAsync(signature, companyId, companyIdSpecified, xMLData, null);
        }


        /**
         * The task always ends in Wsdl2CodeFinished, because GetXMLUserRoutes never returns null.
         */
        public void GetXMLUserRoutesAsync(final String signature, final int companyId, final boolean companyIdSpecified, final String xMLData, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, String>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected String doInBackground(Void... voids) {
                                return GetXMLUserRoutes(signature, companyId, companyIdSpecified, xMLData, headers);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                                // An empty string here is the only sign that the request failed.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetXMLUserRoutes", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public String GetXMLUserRoutes(String signature, int companyId, boolean companyIdSpecified, String xMLData) {
                return GetXMLUserRoutes(signature, companyId, companyIdSpecified, xMLData, null);
        }


        /**
         * Sends the company fields and XMLData and returns the reply's first property as text, or
         * "" when the request fails or the answer has no usable first property.
         */
        public String GetXMLUserRoutes(String signature, int companyId, boolean companyIdSpecified, String xMLData, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetXMLUserRoutes";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                soapReq.addProperty("XMLData", xMLData);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        // The fault is neither thrown nor reported, and the method falls to the
                        // final return.
                        if (!(retObj instanceof SoapFault)) {
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        // Only the first property is read; the rest of the reply
                                        // is ignored.
                                        Object obj = result.getProperty(0);
                                        if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                                                SoapPrimitive j =(SoapPrimitive) obj;
                                                return j.toString();
                                        } else if (obj != null && obj instanceof String) {
                                                String j =(String) obj;
                                                return j;
                                        }
                                }
                        }
                } catch (Exception e) {}
                // Also returned after a swallowed exception, without a stack trace.
                return "";
        }


        /**
         * Headerless Async entry point for machine information returned as a string.
         */
        public void GetXMLUserMachinesInfoAsync(final String signature, final int companyId, final boolean companyIdSpecified, final String xMLData) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetXMLUserMachinesInfoAsync(signature, companyId, companyIdSpecified, xMLData, null);
        }


        /**
         * Runs GetXMLUserMachinesInfo on the worker thread, which never reports errors, so the
         * handler gets Started, Ended and Finished in that order.
         */
        public void GetXMLUserMachinesInfoAsync(final String signature, final int companyId, final boolean companyIdSpecified, final String xMLData, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, String>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected String doInBackground(Void... voids) {
                                return GetXMLUserMachinesInfo(signature, companyId, companyIdSpecified, xMLData, headers);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                                // The result is always a string, empty on failure.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetXMLUserMachinesInfo", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public String GetXMLUserMachinesInfo(String signature, int companyId, boolean companyIdSpecified, String xMLData) {
                return GetXMLUserMachinesInfo(signature, companyId, companyIdSpecified, xMLData, null);
        }


        /**
         * It is built the same way as GetXMLUserRoutes, with only a different method name and SOAP
         * action.
         */
        public String GetXMLUserMachinesInfo(String signature, int companyId, boolean companyIdSpecified, String xMLData, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetXMLUserMachinesInfo";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                soapReq.addProperty("XMLData", xMLData);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        if (!(retObj instanceof SoapFault)) {
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        // An exact SoapPrimitive is turned into its text with
                                        // toString.
                                        if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                                                SoapPrimitive j =(SoapPrimitive) obj;
                                                return j.toString();
                                        } else if (obj != null && obj instanceof String) {
                                                String j =(String) obj;
                                                return j;
                                        }
                                }
                        }
                } catch (Exception e) {}
                // An empty string after a fault, an exception or an unusable reply.
                return "";
        }


        /**
         * Headerless Async entry point for the product list as a string.
         */
        public void GetXMLProductsAsync(final String signature, final int companyId, final boolean companyIdSpecified) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetXMLProductsAsync(signature, companyId, companyIdSpecified, null);
        }


        /**
         * Because the result is a non-null String, Wsdl2CodeFinished is reached even when the
         * request failed.
         */
        public void GetXMLProductsAsync(final String signature, final int companyId, final boolean companyIdSpecified, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, String>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected String doInBackground(Void... voids) {
                                return GetXMLProducts(signature, companyId, companyIdSpecified, headers);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                                // Main-thread completion: Ended, then Finished with the text or
                                // "".
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetXMLProducts", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public String GetXMLProducts(String signature, int companyId, boolean companyIdSpecified) {
                return GetXMLProducts(signature, companyId, companyIdSpecified, null);
        }


        /**
         * Unlike the other string operations, this one sends no XMLData, only the signature and
         * the company fields. The reply is unwrapped the same way.
         */
        public String GetXMLProducts(String signature, int companyId, boolean companyIdSpecified, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetXMLProducts";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                // The request ends with companyIdSpecified, and the request object is attached to
                // the envelope before the transport is built.
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        if (!(retObj instanceof SoapFault)) {
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        // The exact class test means only plain SoapPrimitive
                                        // values are read this way.
                                        if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                                                SoapPrimitive j =(SoapPrimitive) obj;
                                                return j.toString();
                                        } else if (obj != null && obj instanceof String) {
                                                String j =(String) obj;
                                                return j;
                                        }
                                }
                        }
                } catch (Exception e) {}
                // Returned whenever no text could be taken from the reply.
                return "";
        }


        /**
         * Headerless Async entry point for sending an audit file together with its name.
         */
        public void UploadAuditFileAsync(final String signature, final int companyId, final boolean companyIdSpecified, final VectorByte f, final String fileName) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                UploadAuditFileAsync(signature, companyId, companyIdSpecified, f, fileName, null);
        }


        /**
         * The String result is never null, so the handler gets Finished even when the upload
         * failed.
         */
        public void UploadAuditFileAsync(final String signature, final int companyId, final boolean companyIdSpecified, final VectorByte f, final String fileName, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, String>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected String doInBackground(Void... voids) {
                                return UploadAuditFile(signature, companyId, companyIdSpecified, f, fileName, headers);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                                // A "" result means the upload gave no readable answer, whatever
                                // the cause.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("UploadAuditFile", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public String UploadAuditFile(String signature, int companyId, boolean companyIdSpecified, VectorByte f, String fileName) {
                return UploadAuditFile(signature, companyId, companyIdSpecified, f, fileName, null);
        }


        /**
         * Sends the company fields, the file content f and fileName, and returns the first reply
         * property as text or "". Unlike the other string operations, a null f throws before the
         * try block.
         */
        public String UploadAuditFile(String signature, int companyId, boolean companyIdSpecified, VectorByte f, String fileName, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "UploadAuditFile";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                // f.toString() runs outside the try, so a null f throws NullPointerException to
                // the caller. In the Async form it escapes doInBackground instead of reaching the
                // handler. The value sent is the String from toString, not the VectorByte object.
                soapReq.addProperty("f", f.toString());
                // fileName is sent as given, after the file content.
                soapReq.addProperty("fileName", fileName);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        if (!(retObj instanceof SoapFault)) {
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        // An exact SoapPrimitive or a String answer is returned as
                                        // text; anything else gives "".
                                        Object obj = result.getProperty(0);
                                        if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                                                SoapPrimitive j =(SoapPrimitive) obj;
                                                return j.toString();
                                        } else if (obj != null && obj instanceof String) {
                                                String j =(String) obj;
                                                return j;
                                        }
                                }
                        }
                } catch (Exception e) {}
                // Covers a fault, an exception inside the try, and an empty or unusable reply.
                return "";
        }


        /**
         * Headerless Async entry point for a machine's recommended load.
         */
        public void GetRecommendedLoadAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                GetRecommendedLoadAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
        }


        /**
         * Reports a GetRecommendedLoadResponse under the name GetRecommendedLoad.
         */
        public void GetRecommendedLoadAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, GetRecommendedLoadResponse>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected GetRecommendedLoadResponse doInBackground(Void... voids) {
                                return GetRecommendedLoad(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, headers);
                        }

                        @Override
                        protected void onPostExecute(GetRecommendedLoadResponse result) {
                                // Finished only for a non-null response, after Ended.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("GetRecommendedLoad", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public GetRecommendedLoadResponse GetRecommendedLoad(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified) {
                return GetRecommendedLoad(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
        }


        /**
         * It sends the same company and machine fields as GetStock and wraps the reply's first
         * property in a GetRecommendedLoadResponse. It returns null after a fault, an exception or
         * an empty reply.
         */
        public GetRecommendedLoadResponse GetRecommendedLoad(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "GetRecommendedLoad";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                // machineCode and its flag complete the request, in the same order as in GetStock.
                soapReq.addProperty("machineCode", machineCode);
                soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                SoapObject pii;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        if (retObj instanceof SoapFault) {
                                SoapFault fault = (SoapFault) retObj;
                                Exception ex = new Exception(fault.faultstring);
                                if (eventHandler != null)
                                       eventHandler.Wsdl2CodeFinishedWithException(ex);
                        } else {
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        // A non-SoapObject first property fails this cast and is
                                        // reported through the catch.
                                        pii = (SoapObject) obj;
                                        return new GetRecommendedLoadResponse(pii);
                                }
                        }
                } catch (Exception e) {
                        if (eventHandler != null)
                              eventHandler.Wsdl2CodeFinishedWithException(e);
                          e.printStackTrace();
                }
                // The null result has three possible causes, and only the handler can tell them
                // apart.
                return null;
        }



        /**
         * Headerless Async entry point that sends load amounts for one machine.
         */
        public void SetRecommendedLoadAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified, final VectorArrayOfKeyValueOfintintKeyValueOfintint loadAmount) throws Exception {
                if (eventHandler == null)
                        throw new Exception("Async Methods Requires IWsdl2CodeEvents");

                SetRecommendedLoadAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, loadAmount, null);
        }


        /**
         * The loadAmount object is captured by reference, so changes made to it before the task
         * runs are included in the request.
         */
        public void SetRecommendedLoadAsync(final String signature, final int companyId, final boolean companyIdSpecified, final int machineCode, final boolean machineCodeSpecified, final VectorArrayOfKeyValueOfintintKeyValueOfintint loadAmount, final List<org.ksoap2.HeaderProperty> headers) throws Exception {
                new AsyncTask<Void, Void, GenericResponse>() {
                        @Override
                        protected void onPreExecute() {
                                eventHandler.Wsdl2CodeStartedRequest();
                        }
                        @Override
                        protected GenericResponse doInBackground(Void... voids) {
                                return SetRecommendedLoad(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, loadAmount, headers);
                        }

                        @Override
                        protected void onPostExecute(GenericResponse result) {
                                // A GenericResponse is reported under the name SetRecommendedLoad,
                                // which tells it apart from SetProduct.
                                eventHandler.Wsdl2CodeEndedRequest();
                                if (result != null)
                                          eventHandler.Wsdl2CodeFinished("SetRecommendedLoad", result);
                        }


                }.execute();
        }

        /**
         * Blocking form without extra HTTP headers.
         */
        public GenericResponse SetRecommendedLoad(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified, VectorArrayOfKeyValueOfintintKeyValueOfintint loadAmount) {
                return SetRecommendedLoad(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, loadAmount, null);
        }


        /**
         * Sends the company and machine fields plus loadAmount, and wraps the reply's first
         * property in a GenericResponse. It returns null under the same rules as SetProduct.
         */
        public GenericResponse SetRecommendedLoad(String signature, int companyId, boolean companyIdSpecified, int machineCode, boolean machineCodeSpecified, VectorArrayOfKeyValueOfintintKeyValueOfintint loadAmount, final List<org.ksoap2.HeaderProperty> headers) {
                String METHOD_NAME = "SetRecommendedLoad";
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.implicitTypes = true;
                soapEnvelope.dotNet = true;
                SoapObject soapReq = new SoapObject("http://tempuri.org/", METHOD_NAME);
                soapReq.addProperty("signature", signature);
                soapReq.addProperty("companyId", companyId);
                soapReq.addProperty("companyIdSpecified", companyIdSpecified);
                soapReq.addProperty("machineCode", machineCode);
                soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
                // loadAmount is added as the object itself, not as a string, so ksoap2 must be
                // able to serialize its type. If it can't, the exception is raised during the call
                // below, is caught and is passed to the handler.
                soapReq.addProperty("loadAmount", loadAmount);
                soapEnvelope.setOutputSoapObject(soapReq);

                HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
                SoapObject result;
                SoapObject pii;
                try {
                        if (headers != null) {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope, headers);
                        } else {
                                httpTransport.call("http://tempuri.org/IServWebVendingTrack/" + METHOD_NAME, soapEnvelope);
                        }
                        Object retObj = soapEnvelope.bodyIn;
                        // A fault reply becomes an Exception that holds only the fault string.
                        if (retObj instanceof SoapFault) {
                                SoapFault fault = (SoapFault) retObj;
                                Exception ex = new Exception(fault.faultstring);
                                if (eventHandler != null)
                                       eventHandler.Wsdl2CodeFinishedWithException(ex);
                        } else {
                                result = (SoapObject) retObj;
                                if (result.getPropertyCount() > 0) {
                                        Object obj = result.getProperty(0);
                                        // The first property must be a SoapObject; GenericResponse
                                        // receives it unchanged.
                                        pii = (SoapObject) obj;
                                        return new GenericResponse(pii);
                                }
                        }
                } catch (Exception e) {
                        if (eventHandler != null)
                              eventHandler.Wsdl2CodeFinishedWithException(e);
                          e.printStackTrace();
                }
                // Returned after a fault, after an exception or for an empty reply.
                return null;
        }



}
