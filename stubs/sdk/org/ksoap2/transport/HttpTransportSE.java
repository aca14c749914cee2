// Stand-in for ksoap2-android's HttpTransportSE (not served on Maven Central): POSTs the
// envelope's SOAP 1.1 request to the URL over HttpURLConnection and reads the reply into it.
// A reply other than HTTP 200 is an IOException (a SoapFault when it carries a SOAP Fault).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException,
			XmlPullParserException {
		byte[] request = envelope.createRequestData();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			// A null soapAction is passed on unchanged here, where ksoap2 sends an empty quoted
			// action instead.
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				try {
					envelope.parseBody(in);
				} finally {
					in.close();
				}
				return;
			}
			InputStream error = connection.getErrorStream();
			if (error != null) {
				try {
					// throws the SoapFault when the reply is one
					envelope.parseBody(error);
				} catch (XmlPullParserException e) {
					// not a SOAP reply
				} finally {
					error.close();
				}
			}
			envelope.bodyIn = null;
			throw new IOException("HTTP request failed, HTTP status: " + status);
		} finally {
			connection.disconnect();
		}
	}
}
