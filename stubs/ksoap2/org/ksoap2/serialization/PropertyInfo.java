// A small replacement of the org.ksoap2 members that this app calls (BaseWebService): not the library itself.
package org.ksoap2.serialization;

/** Name and value of one property of a SoapObject (SoapObject.getPropertyInfo fills it). */
public class PropertyInfo {
	String name;
	Object value;

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
