/*
 * Gives an app blocking and background access to a set of remote SOAP 1.1 operations through the
 * ksoap2 library, one operation per method group. Each group has a blocking method that builds a
 * request envelope, posts it over HTTP, and turns the first property of the response body into a
 * result object or a string. It also has a pair of async methods that run that same blocking call
 * inside an Android AsyncTask and report progress through the shared eventHandler. The fields
 * eventHandler and timeOut are shared by every call. The async methods need eventHandler to be set
 * before they are called.
 */
package com.syrotix.vendingtrack;

import android.os.AsyncTask;

import com.syrotix.bridenix.Globals;

import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Keeps only settings between calls: the callback handler, the default endpoint and the timeout.
 * Every operation builds a fresh envelope and transport, so no request or response state is
 * carried from one call to the next. Fields are public and are read again on the background
 * threads started by the async methods, so changing them while a call is in flight affects only
 * calls that read them afterwards.
 */
public class VendingTrack
{
	/**
	 * Receives start, end, success and failure callbacks. The async methods need it. The blocking
	 * methods also work when it is null; faults and exceptions are then dropped silently and only
	 * the null or empty return value shows that something failed.
	 */
	public IWsdl2CodeEvents eventHandler;
	/**
	 * Default namespace value; each request builder below passes the same namespace as a literal
	 * when it creates its SoapObject.
	 */
	public String NAMESPACE = "http://tempuri.org/";
	/**
	 * Starts from Globals.URL_WS and is replaced only by the two longer constructors and setUrl;
	 * the transport in each operation is built from a Globals constant directly.
	 */
	public String url = Globals.URL_WS;
	/**
	 * Timeout in milliseconds handed to every HttpTransportSE; the default 180000 is 180 seconds,
	 * and setTimeOut overwrites it with seconds times 1000.
	 */
	public int timeOut = 180000;
	public WS_Enums.SoapProtocolVersion soapVersion;

	/**
	 * Leaves eventHandler null. With this constructor only the blocking methods can be used,
	 * because every short async overload throws when no handler is set.
	 */
	public VendingTrack()
	{
	}

	/**
	 * Supplies the handler that async calls report to; url and timeOut keep their defaults.
	 */
	public VendingTrack(IWsdl2CodeEvents eventHandler)
	{
		this.eventHandler = eventHandler;
	}

	/**
	 * Same as the handler constructor, but also replaces the url field with the given value.
	 */
	public VendingTrack(IWsdl2CodeEvents eventHandler, String url)
	{
		this.eventHandler = eventHandler;
		this.url = url;
	}

	/**
	 * Takes the timeout in seconds and routes it through setTimeOut, so passing 60 stores 60000 in
	 * timeOut.
	 */
	public VendingTrack(IWsdl2CodeEvents eventHandler, String url, int	timeOutInSeconds)
	{
		this.eventHandler = eventHandler;
		this.url = url;
		this.setTimeOut(timeOutInSeconds);
	}

	/**
	 * Converts seconds to milliseconds by multiplying by 1000, for example 45 becomes 45000. The
	 * product is an int, so inputs above 2147483 seconds wrap around to a wrong or negative value.
	 */
	public void setTimeOut(int seconds)
	{
		this.timeOut = seconds * 1000;
	}

	/**
	 * Overwrites the url field only; calls already running are not affected.
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Checks for a handler before any task is created, so a missing handler fails fast with a
	 * checked Exception and no callback fires. It then delegates with null headers, which selects
	 * the header-less transport call.
	 */
	public void GetMachinesAsync(String signature,int companyId,boolean companyIdSpecified) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetMachinesAsync(signature, companyId, companyIdSpecified, null);
	}

	/**
	 * Runs GetMachines on a background thread. Because it is an AsyncTask, execute must be called
	 * from the main thread. This overload does not check eventHandler itself and dereferences it
	 * in onPreExecute, so callers that pass headers must have set the handler first.
	 */
	public void GetMachinesAsync(String signature,int companyId,boolean companyIdSpecified,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, GetMachinesResponse>() 
		{
			// Runs on the main thread before the request starts, so the handler can show progress
			// before any network work begins.
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			// Runs off the main thread. Faults and exceptions are reported to the handler from
			// here, inside GetMachines, so the failure callback arrives on this background thread
			// before onPostExecute runs.
			protected GetMachinesResponse doInBackground(Void... params)
			{
				return GetMachines(signature, companyId, companyIdSpecified, headers);
			};

			// Runs on the main thread with the value returned by doInBackground.
			protected void onPostExecute(GetMachinesResponse result)
			{
				// Called on every completion, success or failure, so it can close any progress
				// state opened in onPreExecute. The success callback follows only for a non-null
				// result and is tagged with the operation name, which lets a single handler tell
				// operations apart.
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetMachines", result);
			};
		}.execute();
	}

	/**
	 * Blocking convenience overload that sends no extra HTTP headers.
	 */
	public com.syrotix.vendingtrack.GetMachinesResponse GetMachines(String signature,int companyId,boolean companyIdSpecified)
	{
		return this.GetMachines(signature, companyId, companyIdSpecified, null);
	}

	/**
	 * Performs the GetMachines call on the calling thread, so it must not run on the Android main
	 * thread. It returns the parsed response, or null on a SOAP fault, an exception, or a body
	 * with no properties.
	 */
	public com.syrotix.vendingtrack.GetMachinesResponse GetMachines(String signature,int companyId,boolean companyIdSpecified,List<HeaderProperty> headers)
	{
		// A new envelope is created per call, which keeps concurrent calls from sharing serializer
		// state. implicitTypes omits xsi:type attributes, and dotNet switches ksoap2 to the
		// encoding style that .NET services expect.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		// The element name and namespace must match what the service expects for this operation,
		// or the server will not route the request.
		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetMachines");
		soapReq.addProperty("signature", signature);
		// Each value is sent together with its own Specified flag as a separate property, in this
		// order: signature, companyId, companyIdSpecified.
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapEnvelope.setOutputSoapObject(soapReq);

		// Posts to Globals.URL_WS and waits up to timeOut milliseconds.
		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			// A null headers list selects the two-argument call. A non-null list sends those extra
			// HTTP headers, and the response headers that ksoap2 returns are not used.
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetMachines", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetMachines", soapEnvelope);
			// After call returns, ksoap2 has parsed the response body into bodyIn, either as a
			// SoapObject or, for a SOAP fault, as a SoapFault.
			Object retObj = soapEnvelope.bodyIn;
			// A fault is turned into an Exception that carries the server's faultstring and is
			// handed to the handler. Execution then falls through to the final return null.
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				// Casting a non-fault body to SoapObject relies on ksoap2 parsing a normal
				// response into that type. Any ClassCastException is handled by the catch below.
				SoapObject result = (SoapObject)retObj;
				// An empty response body skips construction and leads to the final null return.
				if (result.getPropertyCount() > 0)
				{
					// Only property 0, the operation's result element, is read. It is cast to
					// SoapObject, and GetMachinesResponse is built from it.
					Object obj = result.getProperty(0);
					return new com.syrotix.vendingtrack.GetMachinesResponse((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			// Transport, parsing and cast errors all end here. The handler is told, the stack
			// trace is printed, and null is returned, so async callers receive only the failure
			// callback.
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		// Reached after a fault or an empty response.
		return null;
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void SetProductAsync(String signature,int companyId,boolean companyIdSpecified,int productCode,boolean productCodeSpecified,String description,double price,boolean priceSpecified) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.SetProductAsync(signature, companyId, companyIdSpecified, productCode, productCodeSpecified, description, price, priceSpecified, null);
	}

	/**
	 * Same task pattern as the other async methods. The success callback is tagged "SetProduct"
	 * and receives a GenericResponse.
	 */
	public void SetProductAsync(String signature,int companyId,boolean companyIdSpecified,int productCode,boolean productCodeSpecified,String description,double price,boolean priceSpecified,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, GenericResponse>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected GenericResponse doInBackground(Void... params)
			{
				// Passes all eight values through unchanged. The price stays a double until the
				// blocking call serializes it.
				return SetProduct(signature, companyId, companyIdSpecified, productCode, productCodeSpecified, description, price, priceSpecified, headers);
			};

			protected void onPostExecute(GenericResponse result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("SetProduct", result);
			};
		}.execute();
	}

	/**
	 * Blocking overload without extra headers.
	 */
	public com.syrotix.vendingtrack.GenericResponse SetProduct(String signature,int companyId,boolean companyIdSpecified,int productCode,boolean productCodeSpecified,String description,double price,boolean priceSpecified)
	{
		return this.SetProduct(signature, companyId, companyIdSpecified, productCode, productCodeSpecified, description, price, priceSpecified, null);
	}

	/**
	 * Sends one product's code, description and price to the service and returns its
	 * GenericResponse. It returns null on fault, exception or empty body.
	 */
	public com.syrotix.vendingtrack.GenericResponse SetProduct(String signature,int companyId,boolean companyIdSpecified,int productCode,boolean productCodeSpecified,String description,double price,boolean priceSpecified,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "SetProduct");
		// ksoap2 cannot write double values by default. Registering MarshalFloat on this envelope
		// lets the price property serialize, and without it the call would fail while the request
		// is being written.
		MarshalFloat marshalFloat = new MarshalFloat();
		marshalFloat.register(soapEnvelope);
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapReq.addProperty("productCode", productCode);
		soapReq.addProperty("productCodeSpecified", productCodeSpecified);
		soapReq.addProperty("description", description);
		// Added as a double, for example 2.5, and written by the MarshalFloat registered above.
		soapReq.addProperty("price", price);
		soapReq.addProperty("priceSpecified", priceSpecified);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/SetProduct", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/SetProduct", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					// The first response property is read as a SoapObject and wrapped as a
					// GenericResponse.
					return new com.syrotix.vendingtrack.GenericResponse((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Guards against a missing handler before delegating. The blocking GetSalesByDate it ends up
	 * calling is defined further down.
	 */
	public void GetSalesByDateAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,String startDate,boolean startDateSpecified,String finishDate,boolean finishDateSpecified) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetSalesByDateAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, startDate, startDateSpecified, finishDate, finishDateSpecified, null);
	}

	/**
	 * Runs GetSalesByDate off the main thread. The success callback is tagged "GetSalesByDate" and
	 * receives a GetSalesResponse, the same type GetSales returns.
	 */
	public void GetSalesByDateAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,String startDate,boolean startDateSpecified,String finishDate,boolean finishDateSpecified,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, GetSalesResponse>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected GetSalesResponse doInBackground(Void... params)
			{
				// Dates are passed on as strings, so any format the service requires must already
				// be applied by the caller.
				return GetSalesByDate(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, startDate, startDateSpecified, finishDate, finishDateSpecified, headers);
			};

			protected void onPostExecute(GetSalesResponse result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetSalesByDate", result);
			};
		}.execute();
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetXMLMachinesTypesAsync(String signature,int companyId,boolean companyIdSpecified,String xMLData) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetXMLMachinesTypesAsync(signature, companyId, companyIdSpecified, xMLData, null);
	}

	/**
	 * Result type is String. The blocking method returns the empty string instead of null on
	 * faults and errors, so the success callback fires for those outcomes too, carrying "".
	 */
	public void GetXMLMachinesTypesAsync(String signature,int companyId,boolean companyIdSpecified,String xMLData,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, String>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected String doInBackground(Void... params)
			{
				return GetXMLMachinesTypes(signature, companyId, companyIdSpecified, xMLData, headers);
			};

			// A failed GetXMLMachinesTypes usually arrives here as "" rather than null, so the
			// handler must treat an empty string as a failure.
			protected void onPostExecute(String result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetXMLMachinesTypes", result);
			};
		}.execute();
	}

	/**
	 * Blocking overload without extra headers.
	 */
	public String GetXMLMachinesTypes(String signature,int companyId,boolean companyIdSpecified,String xMLData)
	{
		return this.GetXMLMachinesTypes(signature, companyId, companyIdSpecified, xMLData, null);
	}

	/**
	 * Sends an XML string as the XMLData property and returns the service's string result. Unlike
	 * the object-returning methods, it never informs the handler of faults or exceptions.
	 */
	public String GetXMLMachinesTypes(String signature,int companyId,boolean companyIdSpecified,String xMLData,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetXMLMachinesTypes");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		// The wire name is XMLData, while the Java parameter is xMLData.
		soapReq.addProperty("XMLData", xMLData);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetXMLMachinesTypes", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetXMLMachinesTypes", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			// A SOAP fault is not reported here. The empty branch leads straight to the final
			// return "".
			if (retObj instanceof org.ksoap2.SoapFault)
			{
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
				    // The class is compared exactly, so only a plain SoapPrimitive matches. Its
				    // string value is returned, for example the text content of the result
				    // element.
				    if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				        SoapPrimitive j =(SoapPrimitive) obj;
				        return j.toString();
				    }
				    else if (obj != null && obj instanceof String){
				        return (String) obj;
				    }
				}
			}
		}
		catch(Exception e)
		{
			// errors are ignored; an empty string is returned
		}
		// Reached on fault, exception, empty body, or a first property that is neither a
		// SoapPrimitive nor a String, such as a nested SoapObject.
		return "";
	}

	/**
	 * Blocking overload without extra headers.
	 */
	public com.syrotix.vendingtrack.GetSalesResponse GetSalesByDate(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,String startDate,boolean startDateSpecified,String finishDate,boolean finishDateSpecified)
	{
		return this.GetSalesByDate(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, startDate, startDateSpecified, finishDate, finishDateSpecified, null);
	}

	/**
	 * Asks for sales of one machine between two dates and returns a GetSalesResponse. It returns
	 * null on fault, exception or empty body.
	 */
	public com.syrotix.vendingtrack.GetSalesResponse GetSalesByDate(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,String startDate,boolean startDateSpecified,String finishDate,boolean finishDateSpecified,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetSalesByDate");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		// machineCode and its Specified flag follow the company pair, giving nine properties in
		// total.
		soapReq.addProperty("machineCode", machineCode);
		soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
		// startDate and finishDate are sent as plain strings, each followed by its Specified flag.
		soapReq.addProperty("startDate", startDate);
		soapReq.addProperty("startDateSpecified", startDateSpecified);
		soapReq.addProperty("finishDate", finishDate);
		soapReq.addProperty("finishDateSpecified", finishDateSpecified);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetSalesByDate", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetSalesByDate", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					// Reads the first response property as a SoapObject and wraps it.
					return new com.syrotix.vendingtrack.GetSalesResponse((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetSalesAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetSalesAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
	}

	/**
	 * The success callback is tagged "GetSales"; a null result yields only the end callback.
	 */
	public void GetSalesAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, GetSalesResponse>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected GetSalesResponse doInBackground(Void... params)
			{
				return GetSales(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, headers);
			};

			protected void onPostExecute(GetSalesResponse result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetSales", result);
			};
		}.execute();
	}

	public com.syrotix.vendingtrack.GetSalesResponse GetSales(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified)
	{
		return this.GetSales(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
	}

	/**
	 * Same five-property request as GetStock and GetMoneyAmount, but sent to the GetSales
	 * operation and action. The result is a GetSalesResponse, or null on fault, exception or empty
	 * body.
	 */
	public com.syrotix.vendingtrack.GetSalesResponse GetSales(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetSales");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapReq.addProperty("machineCode", machineCode);
		soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			// Headers are optional here exactly as in the other operations.
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetSales", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetSales", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					return new com.syrotix.vendingtrack.GetSalesResponse((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetProductsAsync(String signature,int companyId,boolean companyIdSpecified) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetProductsAsync(signature, companyId, companyIdSpecified, null);
	}

	/**
	 * The success callback is tagged "GetProducts" with a GetProductsResponse.
	 */
	public void GetProductsAsync(String signature,int companyId,boolean companyIdSpecified,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, GetProductsResponse>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected GetProductsResponse doInBackground(Void... params)
			{
				return GetProducts(signature, companyId, companyIdSpecified, headers);
			};

			protected void onPostExecute(GetProductsResponse result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetProducts", result);
			};
		}.execute();
	}

	public com.syrotix.vendingtrack.GetProductsResponse GetProducts(String signature,int companyId,boolean companyIdSpecified)
	{
		return this.GetProducts(signature, companyId, companyIdSpecified, null);
	}

	/**
	 * Sends only the signature and the company pair, and returns a GetProductsResponse or null.
	 */
	public com.syrotix.vendingtrack.GetProductsResponse GetProducts(String signature,int companyId,boolean companyIdSpecified,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetProducts");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetProducts", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetProducts", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					// GetProductsInMachines builds this same response type, so handler code must
					// use the tag string to tell the two apart.
					return new com.syrotix.vendingtrack.GetProductsResponse((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetProductsInMachinesAsync(String signature,int companyId,boolean companyIdSpecified) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetProductsInMachinesAsync(signature, companyId, companyIdSpecified, null);
	}

	/**
	 * The success callback is tagged "GetProductsInMachines" but carries a GetProductsResponse,
	 * the same type as "GetProducts".
	 */
	public void GetProductsInMachinesAsync(String signature,int companyId,boolean companyIdSpecified,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, GetProductsResponse>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected GetProductsResponse doInBackground(Void... params)
			{
				return GetProductsInMachines(signature, companyId, companyIdSpecified, headers);
			};

			protected void onPostExecute(GetProductsResponse result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetProductsInMachines", result);
			};
		}.execute();
	}

	public com.syrotix.vendingtrack.GetProductsResponse GetProductsInMachines(String signature,int companyId,boolean companyIdSpecified)
	{
		return this.GetProductsInMachines(signature, companyId, companyIdSpecified, null);
	}

	/**
	 * Identical request shape to GetProducts. Only the operation name and SOAP action differ.
	 */
	public com.syrotix.vendingtrack.GetProductsResponse GetProductsInMachines(String signature,int companyId,boolean companyIdSpecified,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetProductsInMachines");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			// The SOAP action must name this operation, or the server dispatches the request to a
			// different one.
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetProductsInMachines", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetProductsInMachines", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					return new com.syrotix.vendingtrack.GetProductsResponse((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetStockAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetStockAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
	}

	/**
	 * The success callback is tagged "GetStock" with a GetStockResponse.
	 */
	public void GetStockAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, GetStockResponse>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected GetStockResponse doInBackground(Void... params)
			{
				return GetStock(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, headers);
			};

			protected void onPostExecute(GetStockResponse result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetStock", result);
			};
		}.execute();
	}

	public com.syrotix.vendingtrack.GetStockResponse GetStock(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified)
	{
		return this.GetStock(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
	}

	/**
	 * Requests data for one machine, identified by machineCode, and returns a GetStockResponse or
	 * null.
	 */
	public com.syrotix.vendingtrack.GetStockResponse GetStock(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetStock");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapReq.addProperty("machineCode", machineCode);
		soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetStock", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetStock", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					// The cast to SoapObject fails if the service returns a primitive here. That
					// lands in the catch, and null is returned.
					return new com.syrotix.vendingtrack.GetStockResponse((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetMoneyAmountAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetMoneyAmountAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
	}

	/**
	 * The success callback is tagged "GetMoneyAmount" with a GetMoneyAmountResponse.
	 */
	public void GetMoneyAmountAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, GetMoneyAmountResponse>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected GetMoneyAmountResponse doInBackground(Void... params)
			{
				return GetMoneyAmount(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, headers);
			};

			protected void onPostExecute(GetMoneyAmountResponse result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetMoneyAmount", result);
			};
		}.execute();
	}

	public com.syrotix.vendingtrack.GetMoneyAmountResponse GetMoneyAmount(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified)
	{
		return this.GetMoneyAmount(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
	}

	/**
	 * Same five properties as GetStock. The result is a GetMoneyAmountResponse, or null on fault,
	 * exception or empty body.
	 */
	public com.syrotix.vendingtrack.GetMoneyAmountResponse GetMoneyAmount(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetMoneyAmount");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapReq.addProperty("machineCode", machineCode);
		soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetMoneyAmount", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetMoneyAmount", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				// Without a handler, a fault here is dropped and the method simply returns null.
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					return new com.syrotix.vendingtrack.GetMoneyAmountResponse((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void CheckUserLoginAsync(String signature,int companyId,boolean companyIdSpecified,String xMLData) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.CheckUserLoginAsync(signature, companyId, companyIdSpecified, xMLData, null);
	}

	/**
	 * The result is a String, so the "CheckUserLogin" success callback also fires with "" when the
	 * call fails.
	 */
	public void CheckUserLoginAsync(String signature,int companyId,boolean companyIdSpecified,String xMLData,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, String>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected String doInBackground(Void... params)
			{
				return CheckUserLogin(signature, companyId, companyIdSpecified, xMLData, headers);
			};

			protected void onPostExecute(String result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				// Only a null string is filtered out, so an empty string still reaches the success
				// callback.
				if (result != null)
					eventHandler.Wsdl2CodeFinished("CheckUserLogin", result);
			};
		}.execute();
	}

	public String CheckUserLogin(String signature,int companyId,boolean companyIdSpecified,String xMLData)
	{
		return this.CheckUserLogin(signature, companyId, companyIdSpecified, xMLData, null);
	}

	/**
	 * Posts an XML payload and returns the service's reply as text, or "" on fault, exception or
	 * an unrecognised first property. The handler is never told about failures.
	 */
	public String CheckUserLogin(String signature,int companyId,boolean companyIdSpecified,String xMLData,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "CheckUserLogin");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		// The XML goes out as an ordinary string property, so ksoap2 escapes its markup as element
		// text.
		soapReq.addProperty("XMLData", xMLData);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/CheckUserLogin", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/CheckUserLogin", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			// Faults are absorbed here and yield "" at the end.
			if (retObj instanceof org.ksoap2.SoapFault)
			{
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
				    // The same two-step extraction as the other string operations: exact
				    // SoapPrimitive first, then String.
				    if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				        SoapPrimitive j =(SoapPrimitive) obj;
				        return j.toString();
				    }
				    else if (obj != null && obj instanceof String){
				        return (String) obj;
				    }
				}
			}
		}
		catch(Exception e)
		{
			// errors are ignored; an empty string is returned
		}
		return "";
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetXMLUserRoutesAsync(String signature,int companyId,boolean companyIdSpecified,String xMLData) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetXMLUserRoutesAsync(signature, companyId, companyIdSpecified, xMLData, null);
	}

	/**
	 * The success callback is tagged "GetXMLUserRoutes" and always receives a non-null string in
	 * the failure cases, usually "".
	 */
	public void GetXMLUserRoutesAsync(String signature,int companyId,boolean companyIdSpecified,String xMLData,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, String>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected String doInBackground(Void... params)
			{
				return GetXMLUserRoutes(signature, companyId, companyIdSpecified, xMLData, headers);
			};

			protected void onPostExecute(String result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetXMLUserRoutes", result);
			};
		}.execute();
	}

	public String GetXMLUserRoutes(String signature,int companyId,boolean companyIdSpecified,String xMLData)
	{
		return this.GetXMLUserRoutes(signature, companyId, companyIdSpecified, xMLData, null);
	}

	/**
	 * Sends the XML payload and returns the string result. Faults and exceptions collapse to ""
	 * without telling the handler.
	 */
	public String GetXMLUserRoutes(String signature,int companyId,boolean companyIdSpecified,String xMLData,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetXMLUserRoutes");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapReq.addProperty("XMLData", xMLData);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetXMLUserRoutes", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetXMLUserRoutes", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
				    // A first property of any other type, such as a SoapObject, falls through to
				    // the empty-string return.
				    if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				        SoapPrimitive j =(SoapPrimitive) obj;
				        return j.toString();
				    }
				    else if (obj != null && obj instanceof String){
				        return (String) obj;
				    }
				}
			}
		}
		catch(Exception e)
		{
			// errors are ignored; an empty string is returned
		}
		return "";
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetXMLUserMachinesInfoAsync(String signature,int companyId,boolean companyIdSpecified,String xMLData) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetXMLUserMachinesInfoAsync(signature, companyId, companyIdSpecified, xMLData, null);
	}

	/**
	 * The success callback is tagged "GetXMLUserMachinesInfo" with the string result.
	 */
	public void GetXMLUserMachinesInfoAsync(String signature,int companyId,boolean companyIdSpecified,String xMLData,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, String>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected String doInBackground(Void... params)
			{
				return GetXMLUserMachinesInfo(signature, companyId, companyIdSpecified, xMLData, headers);
			};

			protected void onPostExecute(String result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetXMLUserMachinesInfo", result);
			};
		}.execute();
	}

	public String GetXMLUserMachinesInfo(String signature,int companyId,boolean companyIdSpecified,String xMLData)
	{
		return this.GetXMLUserMachinesInfo(signature, companyId, companyIdSpecified, xMLData, null);
	}

	/**
	 * Same four-property XML request as GetXMLUserRoutes, sent to a different operation. It
	 * returns "" on any failure.
	 */
	public String GetXMLUserMachinesInfo(String signature,int companyId,boolean companyIdSpecified,String xMLData,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetXMLUserMachinesInfo");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapReq.addProperty("XMLData", xMLData);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetXMLUserMachinesInfo", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetXMLUserMachinesInfo", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			// Faults are not surfaced; the empty branch leads to return "".
			if (retObj instanceof org.ksoap2.SoapFault)
			{
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
				    if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				        SoapPrimitive j =(SoapPrimitive) obj;
				        return j.toString();
				    }
				    else if (obj != null && obj instanceof String){
				        return (String) obj;
				    }
				}
			}
		}
		catch(Exception e)
		{
			// errors are ignored; an empty string is returned
		}
		return "";
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetXMLProductsAsync(String signature,int companyId,boolean companyIdSpecified) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetXMLProductsAsync(signature, companyId, companyIdSpecified, null);
	}

	/**
	 * The success callback is tagged "GetXMLProducts". Like the other string operations, failures
	 * reach the handler as "".
	 */
	public void GetXMLProductsAsync(String signature,int companyId,boolean companyIdSpecified,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, String>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected String doInBackground(Void... params)
			{
				return GetXMLProducts(signature, companyId, companyIdSpecified, headers);
			};

			protected void onPostExecute(String result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetXMLProducts", result);
			};
		}.execute();
	}

	public String GetXMLProducts(String signature,int companyId,boolean companyIdSpecified)
	{
		return this.GetXMLProducts(signature, companyId, companyIdSpecified, null);
	}

	/**
	 * Takes no XMLData, only the signature and the company pair, and returns the string result or
	 * "".
	 */
	public String GetXMLProducts(String signature,int companyId,boolean companyIdSpecified,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetXMLProducts");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetXMLProducts", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetXMLProducts", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
				    // Returns the primitive's text when the first property is exactly a
				    // SoapPrimitive.
				    if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				        SoapPrimitive j =(SoapPrimitive) obj;
				        return j.toString();
				    }
				    else if (obj != null && obj instanceof String){
				        return (String) obj;
				    }
				}
			}
		}
		catch(Exception e)
		{
			// errors are ignored; an empty string is returned
		}
		return "";
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void UploadAuditFileAsync(String signature,int companyId,boolean companyIdSpecified,VectorByte file,String fileName) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.UploadAuditFileAsync(signature, companyId, companyIdSpecified, file, fileName, null);
	}

	/**
	 * The success callback is tagged "UploadAuditFile" with the string reply.
	 */
	public void UploadAuditFileAsync(String signature,int companyId,boolean companyIdSpecified,VectorByte file,String fileName,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, String>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected String doInBackground(Void... params)
			{
				return UploadAuditFile(signature, companyId, companyIdSpecified, file, fileName, headers);
			};

			protected void onPostExecute(String result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("UploadAuditFile", result);
			};
		}.execute();
	}

	public String UploadAuditFile(String signature,int companyId,boolean companyIdSpecified,VectorByte file,String fileName)
	{
		return this.UploadAuditFile(signature, companyId, companyIdSpecified, file, fileName, null);
	}

	/**
	 * Sends the file contents together with a file name and returns the service's string reply, or
	 * "" on fault, exception or unrecognised result.
	 */
	public String UploadAuditFile(String signature,int companyId,boolean companyIdSpecified,VectorByte file,String fileName,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "UploadAuditFile");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		// The file travels as the text from VectorByte.toString under the wire name "f". This line
		// runs before the try block, so a null file throws straight out to the caller instead of
		// producing "".
		soapReq.addProperty("f", file.toString());
		// fileName is sent as given, after the file property.
		soapReq.addProperty("fileName", fileName);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/UploadAuditFile", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/UploadAuditFile", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			// A fault during upload is not reported and yields "".
			if (retObj instanceof org.ksoap2.SoapFault)
			{
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
				    if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				        SoapPrimitive j =(SoapPrimitive) obj;
				        return j.toString();
				    }
				    else if (obj != null && obj instanceof String){
				        return (String) obj;
				    }
				}
			}
		}
		catch(Exception e)
		{
			// errors are ignored; an empty string is returned
		}
		return "";
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetRecommendedLoadAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetRecommendedLoadAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
	}

	/**
	 * The success callback is tagged "GetRecommendedLoad" with a GetRecommendedLoadResponse.
	 */
	public void GetRecommendedLoadAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, GetRecommendedLoadResponse>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected GetRecommendedLoadResponse doInBackground(Void... params)
			{
				return GetRecommendedLoad(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, headers);
			};

			protected void onPostExecute(GetRecommendedLoadResponse result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetRecommendedLoad", result);
			};
		}.execute();
	}

	public com.syrotix.vendingtrack.GetRecommendedLoadResponse GetRecommendedLoad(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified)
	{
		return this.GetRecommendedLoad(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, null);
	}

	/**
	 * Requests data for one machine and returns a GetRecommendedLoadResponse, or null on fault,
	 * exception or empty body.
	 */
	public com.syrotix.vendingtrack.GetRecommendedLoadResponse GetRecommendedLoad(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetRecommendedLoad");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapReq.addProperty("machineCode", machineCode);
		soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetRecommendedLoad", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetRecommendedLoad", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					// Wraps the first response property, which is cast to SoapObject.
					return new com.syrotix.vendingtrack.GetRecommendedLoadResponse((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void SetRecommendedLoadAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,VectorArrayOfKeyValueOfintintKeyValueOfintint loadAmount) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.SetRecommendedLoadAsync(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, loadAmount, null);
	}

	/**
	 * The success callback is tagged "SetRecommendedLoad" with a GenericResponse.
	 */
	public void SetRecommendedLoadAsync(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,VectorArrayOfKeyValueOfintintKeyValueOfintint loadAmount,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, GenericResponse>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected GenericResponse doInBackground(Void... params)
			{
				return SetRecommendedLoad(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, loadAmount, headers);
			};

			protected void onPostExecute(GenericResponse result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("SetRecommendedLoad", result);
			};
		}.execute();
	}

	public com.syrotix.vendingtrack.GenericResponse SetRecommendedLoad(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,VectorArrayOfKeyValueOfintintKeyValueOfintint loadAmount)
	{
		return this.SetRecommendedLoad(signature, companyId, companyIdSpecified, machineCode, machineCodeSpecified, loadAmount, null);
	}

	/**
	 * Sends a machine together with its load amounts and returns a GenericResponse or null.
	 */
	public com.syrotix.vendingtrack.GenericResponse SetRecommendedLoad(String signature,int companyId,boolean companyIdSpecified,int machineCode,boolean machineCodeSpecified,VectorArrayOfKeyValueOfintintKeyValueOfintint loadAmount,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "SetRecommendedLoad");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapReq.addProperty("machineCode", machineCode);
		soapReq.addProperty("machineCodeSpecified", machineCodeSpecified);
		// The collection object is added as it is, so ksoap2 must be able to serialize its type.
		// If it cannot, the failure surfaces in the catch as a reported exception and null.
		soapReq.addProperty("loadAmount", loadAmount);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/SetRecommendedLoad", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/SetRecommendedLoad", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					// Wraps the first response property as a GenericResponse, the same type
					// SetProduct returns.
					return new com.syrotix.vendingtrack.GenericResponse((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void GetXMLMachinesLocationInfoAsync(String signature,int companyId,boolean companyIdSpecified,String xMLData) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.GetXMLMachinesLocationInfoAsync(signature, companyId, companyIdSpecified, xMLData, null);
	}

	/**
	 * The success callback is tagged "GetXMLMachinesLocationInfo". On a failure the handler first
	 * gets the exception callback, then the end callback, then the success callback with "".
	 */
	public void GetXMLMachinesLocationInfoAsync(String signature,int companyId,boolean companyIdSpecified,String xMLData,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, String>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected String doInBackground(Void... params)
			{
				return GetXMLMachinesLocationInfo(signature, companyId, companyIdSpecified, xMLData, headers);
			};

			protected void onPostExecute(String result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetXMLMachinesLocationInfo", result);
			};
		}.execute();
	}

	public String GetXMLMachinesLocationInfo(String signature,int companyId,boolean companyIdSpecified,String xMLData)
	{
		return this.GetXMLMachinesLocationInfo(signature, companyId, companyIdSpecified, xMLData, null);
	}

	/**
	 * Unlike the other string operations, this one reports faults and exceptions to the handler.
	 * It still returns "" instead of null.
	 */
	public String GetXMLMachinesLocationInfo(String signature,int companyId,boolean companyIdSpecified,String xMLData,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "GetXMLMachinesLocationInfo");
		soapReq.addProperty("signature", signature);
		soapReq.addProperty("companyId", companyId);
		soapReq.addProperty("companyIdSpecified", companyIdSpecified);
		soapReq.addProperty("XMLData", xMLData);
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS, this.timeOut);

		try
		{
			if (headers != null)
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetXMLMachinesLocationInfo", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/IServWebVendingTrack/GetXMLMachinesLocationInfo", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				// The fault becomes an Exception carrying the faultstring, and execution falls
				// through to return "".
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
				    // Extraction matches the other string operations: an exact SoapPrimitive
				    // first, then a String.
				    if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				        SoapPrimitive j =(SoapPrimitive) obj;
				        return j.toString();
				    }
				    else if (obj != null && obj instanceof String){
				        return (String) obj;
				    }
				}
			}
		}
		catch(Exception e)
		{
			// The exception is reported and printed, but there is no return here, so control
			// continues to the final "".
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
		}
		// The shared exit for fault, exception, empty body and unrecognised result types.
		return "";
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void SetExternalDataAsync(String pSignature,String pExternalData) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.SetExternalDataAsync(pSignature, pExternalData, null);
	}

	/**
	 * The success callback is tagged "SetExternalData" with a
	 * VectorServicePublicContractsMsjResult.
	 */
	public void SetExternalDataAsync(String pSignature,String pExternalData,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, VectorServicePublicContractsMsjResult>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected VectorServicePublicContractsMsjResult doInBackground(Void... params)
			{
				return SetExternalData(pSignature, pExternalData, headers);
			};

			protected void onPostExecute(VectorServicePublicContractsMsjResult result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("SetExternalData", result);
			};
		}.execute();
	}

	public com.syrotix.vendingtrack.VectorServicePublicContractsMsjResult SetExternalData(String pSignature,String pExternalData)
	{
		return this.SetExternalData(pSignature, pExternalData, null);
	}

	/**
	 * Talks to a second endpoint, with its own parameter names and its own action prefix. Returns
	 * the parsed result or null on fault, exception or empty body.
	 */
	public com.syrotix.vendingtrack.VectorServicePublicContractsMsjResult SetExternalData(String pSignature,String pExternalData,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "SetExternalData");
		// These parameter names carry a p prefix and are not accompanied by Specified flags or a
		// company id.
		soapReq.addProperty("pSignature", pSignature);
		soapReq.addProperty("pExternalData", pExternalData);
		soapEnvelope.setOutputSoapObject(soapReq);

		// The target is Globals.URL_WS_JSUITE rather than Globals.URL_WS, with the same timeOut.
		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS_JSUITE, this.timeOut);
		// With debug on, ksoap2 keeps the raw request and response text in requestDump and
		// responseDump on this transport object, which is discarded when the method returns.
		httpTransport.debug = true;

		try
		{
			// The action uses the ServicePublic prefix and must match what the second endpoint
			// expects.
			if (headers != null)
				httpTransport.call("http://tempuri.org/ServicePublic/SetExternalData", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/ServicePublic/SetExternalData", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					// Wraps the first response property as a
					// VectorServicePublicContractsMsjResult.
					return new com.syrotix.vendingtrack.VectorServicePublicContractsMsjResult((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Guards against a missing handler before delegating with null headers.
	 */
	public void SetGPSPointsAsync(String pSignature,String pGPSPoints) throws Exception
	{
		if (this.eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");

		this.SetGPSPointsAsync(pSignature, pGPSPoints, null);
	}

	/**
	 * The success callback is tagged "SetGPSPoints" with a VectorServicePublicContractsMsjResult.
	 */
	public void SetGPSPointsAsync(String pSignature,String pGPSPoints,List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, VectorServicePublicContractsMsjResult>() 
		{
			protected void onPreExecute()
			{
				eventHandler.Wsdl2CodeStartedRequest();
			};

			protected VectorServicePublicContractsMsjResult doInBackground(Void... params)
			{
				return SetGPSPoints(pSignature, pGPSPoints, headers);
			};

			protected void onPostExecute(VectorServicePublicContractsMsjResult result)
			{
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("SetGPSPoints", result);
			};
		}.execute();
	}

	public com.syrotix.vendingtrack.VectorServicePublicContractsMsjResult SetGPSPoints(String pSignature,String pGPSPoints)
	{
		return this.SetGPSPoints(pSignature, pGPSPoints, null);
	}

	/**
	 * Sends the GPS points string to the second endpoint. It uses the same envelope, transport and
	 * fault handling as SetExternalData, with a different operation and action.
	 */
	public com.syrotix.vendingtrack.VectorServicePublicContractsMsjResult SetGPSPoints(String pSignature,String pGPSPoints,List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;

		SoapObject soapReq = new SoapObject("http://tempuri.org/", "SetGPSPoints");
		soapReq.addProperty("pSignature", pSignature);
		// The points go out as a single string, so any encoding of several points must already be
		// applied by the caller.
		soapReq.addProperty("pGPSPoints", pGPSPoints);
		soapEnvelope.setOutputSoapObject(soapReq);

		// Uses Globals.URL_WS_JSUITE with debug dumps enabled, as SetExternalData does.
		HttpTransportSE httpTransport = new HttpTransportSE(Globals.URL_WS_JSUITE, this.timeOut);
		httpTransport.debug = true;

		try
		{
			// The action shares the ServicePublic prefix with SetExternalData.
			if (headers != null)
				httpTransport.call("http://tempuri.org/ServicePublic/SetGPSPoints", soapEnvelope, headers);
			else
				httpTransport.call("http://tempuri.org/ServicePublic/SetGPSPoints", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof org.ksoap2.SoapFault)
			{
				org.ksoap2.SoapFault fault =(org.ksoap2.SoapFault)retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					// Wraps the first response property. If it is not a SoapObject, the cast fails
					// and the catch reports the error and returns null.
					return new com.syrotix.vendingtrack.VectorServicePublicContractsMsjResult((SoapObject)obj);
				}
			}
		}
		catch(Exception e)
		{
			if (this.eventHandler != null)
				this.eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		// Reached after a fault or an empty response.
		return null;
	}

}
