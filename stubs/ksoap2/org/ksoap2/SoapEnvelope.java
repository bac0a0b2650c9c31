// A small replacement of the org.ksoap2 members that this app calls (BaseWebService): not the library itself.
package org.ksoap2;

/** A SOAP envelope; only SOAP 1.1 is written and read. */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public SoapEnvelope(int version) {
	}
}
