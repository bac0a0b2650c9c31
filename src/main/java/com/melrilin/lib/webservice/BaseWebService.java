/*
 * Builds SOAP 1.1 requests with the ksoap2 library, sends them over HTTP and turns the reply into
 * a WSResponse. A caller gives the namespace and endpoint at construction, may change the timeout
 * and debug logging, then calls callMethod or callMethodEx with ordered name/value pairs. The
 * object either method returns can be handed to parseResponse. Both call methods catch every
 * exception, log it and return null, so a null result means the call failed. The SOAP action is
 * the namespace string followed directly by the method name.
 */
package com.melrilin.lib.webservice;

import com.melrilin.lib.applib.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BaseWebService {
	protected String namespace;
	protected String url;
	/**
	 * Passed unchanged to each HttpTransportSE the call methods create, so setTimeout only affects
	 * calls made after it.
	 */
	protected int timeout = 20000; // 20 seconds
	/**
	 * When true, the transport records the raw request and response XML, and both are logged after
	 * a call and again on failure.
	 */
	protected boolean isDebug = false;
	
	public BaseWebService(String namespace, String url) {
		this.namespace = namespace;
		this.url = url;
	}
	
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Returns soapEnvelope.getResponse() on success or null on any exception. Parameters are added
	 * in WsParams index order, so the request carries them in the order they were added.
	 */
	public Object callMethod(String methodName, WsParams params) {
		Object ret = null;
		SoapObject request = null;
		SoapSerializationEnvelope soapEnvelope = null;
		String soapAction = namespace + methodName;
		HttpTransportSE transport = null;
		try {
			request = new SoapObject(namespace, methodName);
			if (params != null) {
				int num = params.size();
				for (int i = 0; i < num; i++) {
					request.addProperty(params.getKey(i), params.getValue(i));
				}
			}
			
			soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Switches ksoap2 to its .NET-compatible encoding of the request element and its
			// properties.
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);
			
			transport = new HttpTransportSE(url, timeout);
			
			List<HeaderProperty> headerProperties = new ArrayList<HeaderProperty>();
			// Asks the server to close the connection after replying rather than keep it alive.
			headerProperties.add(new HeaderProperty("Connection", "close"));
			
			// debug has to be set before call() for requestDump and responseDump to be filled.
			if (isDebug) {
				transport.debug = true;
			}
			transport.call(soapAction, soapEnvelope, headerProperties);
			if (isDebug) {
				LogUtils.logInfo("Request: " + transport.requestDump);
				LogUtils.logInfo("Response: " + transport.responseDump);
			}
			
			// getResponse throws a SoapFault when the body is a fault, which lands in the catch
			// below and leaves ret null.
			ret = soapEnvelope.getResponse();
			
			// Runs only after a successful call; it resets the transport and disconnects its
			// connection.
			closeTransportSE(transport);
		} catch (Exception e) {
			// Network errors, timeouts, parse errors and SOAP faults all end here with ret still
			// null.
			LogUtils.logError("Error when get data from webservice", e);
			if (isDebug && transport != null) {
				LogUtils.logInfo("Request: " + transport.requestDump);
				LogUtils.logInfo("Response: " + transport.responseDump);
			}
		}
		return ret;
	}
	
	/**
	 * Differs from callMethod in its envelope options and in returning the whole body: a
	 * SoapObject on success or a SoapFault when the server answered with a fault. parseResponse
	 * handles both. Exceptions still give null.
	 */
	public Object callMethodEx(String methodName, WsParams params) {
		Object ret = null;		
		SoapObject request = null;
		SoapSerializationEnvelope soapEnvelope = null;
		String soapAction = namespace + methodName;
		HttpTransportSE transport = null;
		try {
			request = new SoapObject(namespace, methodName);
			if (params != null) {
				int num = params.size();
				for (int i = 0; i < num; i++) {
					request.addProperty(params.getKey(i), params.getValue(i));
				}
			}
			
			soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			// implicitTypes leaves out xsi:type attributes on primitive values, and
			// setAddAdornments(false) leaves out the id and root attributes ksoap2 would otherwise
			// add.
			soapEnvelope.implicitTypes = true;
			soapEnvelope.setAddAdornments(false);
			soapEnvelope.setOutputSoapObject(request);
			
			transport = new HttpTransportSE(url, timeout);
			
			List<HeaderProperty> headerProperties = new ArrayList<HeaderProperty>();
			headerProperties.add(new HeaderProperty("Connection", "close"));
			
			if (isDebug) {
				transport.debug = true;
			}
			transport.call(soapAction, soapEnvelope, headerProperties);
			if (isDebug) {
				LogUtils.logInfo("Request: " + transport.requestDump);
				LogUtils.logInfo("Response: " + transport.responseDump);
			}
			
			// Read directly instead of through getResponse, so a fault body comes back as an
			// object rather than being thrown.
			ret = soapEnvelope.bodyIn;
			
			closeTransportSE(transport);		
		} catch (Exception e) {
			LogUtils.logError("Error when get data from webservice", e);
			if (isDebug && transport != null) {
				LogUtils.logInfo("Request: " + transport.requestDump);
				LogUtils.logInfo("Response: " + transport.responseDump);
			}
		}
		return ret;
	}
	
	/**
	 * reset() clears the transport state. An IOException from getting or disconnecting the
	 * connection is logged and swallowed, so this method never throws it.
	 */
	protected void closeTransportSE(HttpTransportSE transport) {
		if (transport != null) {
			transport.reset();
			try {
				transport.getServiceConnection().disconnect();
			} catch (IOException e) {
				LogUtils.logError("Error when closing HttpTransportSE", e);
			}
		}
	}
	
	/**
	 * Returns null only for null input. Otherwise the status starts as STATUS_UNKNOWN and is
	 * replaced by a "status" child, and a "data" child is stored as text. Other property names are
	 * ignored, and if a name repeats the later value wins.
	 */
	protected WSResponse parseResponse(Object obj) {
		WSResponse response = null;
		if (obj != null) {
			response = new WSResponse();
			response.setStatus(WSResponse.STATUS_UNKNOWN);
			
			if (obj instanceof SoapObject) {
				try {
					SoapObject soapResp = (SoapObject)obj;
					int num = soapResp.getPropertyCount();
					for (int i = 0; i < num; i++) {
						PropertyInfo propInfo = new PropertyInfo();
						soapResp.getPropertyInfo(i, propInfo);
			            String name = propInfo.getName();
			            if ("status".equals(name)) {
			            	// A missing or non-numeric value throws here and the whole response
			            	// becomes STATUS_INVALID_FORMAT, keeping any data read before.
			            	// Example: "3" gives STATUS_INVALID_TOKEN.
			            	response.setStatus(Integer.parseInt(propInfo.getValue().toString()));
			            } else if ("data".equals(name)) {
			            	Object data = propInfo.getValue();
			            	if (data != null) {
			            		response.setData(data.toString());
			            	}
			            }
					}
				} catch (Exception e) {
					response.setStatus(WSResponse.STATUS_INVALID_FORMAT);
				}
			} else if (obj instanceof SoapFault) {
				response.setStatus(WSResponse.STATUS_UNKNOWN);
				// The fault message becomes the description, so updateStatusDescription below
				// leaves it as is.
				response.setDescription(((SoapFault)obj).getMessage());
			} else {
				response.setStatus(WSResponse.STATUS_UNKNOWN);
				response.setDescription(obj.toString());
			}	
			
			// Only fills a description when none was set above.
			response.updateStatusDescription();
		} 
		return response;
	}
}
