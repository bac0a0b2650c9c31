// A small replacement of the org.ksoap2 members that this app calls (BaseWebService): not the library itself.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Posts a SOAP 1.1 envelope over HTTP (HttpURLConnection) and reads the answer into the envelope. */
public class HttpTransportSE {
	/** Keep requestDump and responseDump of the last call. */
	public boolean debug;
	public String requestDump;
	public String responseDump;
	private final String url;
	private final int timeout;
	private HttpURLConnection connection;

	/** The connection of the last call. */
	public interface ServiceConnection {
		void disconnect() throws IOException;
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Sends the envelope's request with the SOAPAction and headers given; a soap:Fault answer ends in envelope.bodyIn. */
	public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers) throws IOException {
		byte[] request = envelope.createRequestData();
		requestDump = debug ? new String(request, StandardCharsets.UTF_8) : null;
		responseDump = null;
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		if (headers != null) {
			for (HeaderProperty h : headers) {
				connection.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request);
		}
		int code = connection.getResponseCode();
		InputStream in = (code >= 400) ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + code + " without a body");
		}
		byte[] response;
		try {
			response = in.readAllBytes();
		} finally {
			in.close();
		}
		if (debug) {
			responseDump = new String(response, StandardCharsets.UTF_8);
		}
		envelope.parseResponse(new ByteArrayInputStream(response));
	}

	/** Forgets the dumps of the last call. */
	public void reset() {
		requestDump = null;
		responseDump = null;
	}

	public ServiceConnection getServiceConnection() throws IOException {
		final HttpURLConnection last = connection;
		return new ServiceConnection() {
			@Override
			public void disconnect() {
				if (last != null) {
					last.disconnect();
				}
			}
		};
	}
}
