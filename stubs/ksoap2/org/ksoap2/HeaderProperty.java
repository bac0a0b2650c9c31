// A small replacement of the org.ksoap2 members that this app calls (BaseWebService): not the library itself.
package org.ksoap2;

/** One HTTP request header sent with a SOAP call. */
public class HeaderProperty {
	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
