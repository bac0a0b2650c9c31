// A small replacement of the org.ksoap2 members that this app calls (BaseWebService): not the library itself.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the request (setOutputSoapObject) as a SOAP 1.1 envelope and reads the answer into bodyIn:
 * the body's first element as a SoapObject, or a SoapFault for a soap:Fault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** The request's properties are in the method's namespace (else unqualified). */
	public boolean dotNet;
	/** No xsi:type on the request's properties. */
	public boolean implicitTypes;
	public Object bodyIn;
	private SoapObject bodyOut;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** This replacement writes no id/root adornments, so there is nothing to switch off. */
	public void setAddAdornments(boolean addAdornments) {
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The first property of the answer; throws the answer if it is a fault. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		return (body == null || body.properties.isEmpty()) ? null : body.properties.get(0).value;
	}

	/** The request envelope (called by HttpTransportSE). */
	public byte[] createRequestData() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		b.append("<v:Envelope xmlns:v=\"" + ENV + "\" xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD + "\"><v:Body>");
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		b.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (PropertyInfo p : bodyOut.properties) {
			b.append('<').append(p.name);
			if (p.value == null) {
				b.append(" i:nil=\"true\"/>");
			} else {
				b.append(implicitTypes ? ">" : " i:type=\"d:string\">");
				b.append(escape(p.value.toString())).append("</").append(p.name).append('>');
			}
		}
		b.append("</").append(tag).append("></v:Body></v:Envelope>");
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Reads an answer envelope into bodyIn (called by HttpTransportSE). */
	public void parseResponse(InputStream in) throws IOException {
		Element envelope;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Invalid SOAP answer: " + e.getMessage(), e);
		}
		Element body = child(envelope, "Body");
		List<Element> content = (body == null) ? null : children(body);
		if (!ENV.equals(envelope.getNamespaceURI()) || content == null || content.isEmpty()) {
			throw new IOException("Invalid SOAP answer: no SOAP 1.1 body");
		}
		Element first = content.get(0);
		if (ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
			bodyIn = new SoapFault(text(child(first, "faultstring")));
		} else {
			bodyIn = read(first);
		}
	}

	private static SoapObject read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Element c : children(element)) {
			boolean nil = "true".equals(c.getAttributeNS(XSI, "nil"));
			object.addProperty(c.getLocalName(), nil ? null : children(c).isEmpty() ? c.getTextContent() : read(c));
		}
		return object;
	}

	private static List<Element> children(Element element) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element child(Element element, String localName) {
		for (Element c : children(element)) {
			if (localName.equals(c.getLocalName())) {
				return c;
			}
		}
		return null;
	}

	private static String text(Element element) {
		return (element == null) ? null : element.getTextContent();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
