// A small replacement of the org.ksoap2 members that this app calls (BaseWebService): not the library itself.
package org.ksoap2;

import java.io.IOException;

/** A soap:Fault answer; its message is the fault's faultstring. */
public class SoapFault extends IOException {
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
