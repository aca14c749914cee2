// Stand-in for ksoap2-android's SoapSerializationEnvelope (not served on Maven Central): writes a
// SOAP 1.1 request from bodyOut and reads the reply's first body element into bodyIn, a SoapObject
// whose properties are the element's children (text as String, nested elements as SoapObject,
// an empty element as "anyType{}", nil as null). A Fault reply is thrown as SoapFault.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;
	public Object bodyOut;
	public Object bodyIn;
	/**
	 * dotNet is never read in this stub, while in ksoap2 it changes how the request's elements are
	 * written for .NET services.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first child of the reply's body element, or null when it has none. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	public byte[] createRequestData() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header /><v:Body>");
		sb.append("<n0:").append(body.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
				.append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			if (value == null) {
				sb.append("<").append(name).append(" i:null=\"true\" />");
			} else {
				sb.append("<").append(name).append(" i:type=\"d:").append(typeOf(value)).append("\">")
						.append(escape(String.valueOf(value))).append("</").append(name).append(">");
			}
		}
		sb.append("</n0:").append(body.getName()).append(">");
		sb.append("</v:Body></v:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	public void parseBody(InputStream in) throws IOException, XmlPullParserException {
		bodyIn = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "Envelope");
		parser.nextTag();
		if ("Header".equals(parser.getName())) {
			readElement(parser, true);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, null, "Body");
		if (parser.nextTag() == XmlPullParser.END_TAG) {
			return;
		}
		boolean fault = "Fault".equals(parser.getName());
		SoapObject element = (SoapObject) readElement(parser, true);
		if (fault) {
			SoapFault soapFault = new SoapFault(textOf(element, "faultcode"), textOf(element, "faultstring"));
			bodyIn = soapFault;
			throw soapFault;
		}
		bodyIn = element;
	}

	// Reads the element the parser stands on, up to its end tag.
	private Object readElement(XmlPullParser parser, boolean asObject) throws IOException,
			XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		boolean nil = false;
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attribute = parser.getAttributeName(i);
			if (("nil".equals(attribute) || "null".equals(attribute))
					&& "true".equals(parser.getAttributeValue(i))) {
				nil = true;
			}
		}
		SoapObject object = asObject ? new SoapObject(namespace, name) : null;
		boolean hasChildren = false;
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				hasChildren = true;
				object.addProperty(parser.getName(), readElement(parser, false));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		if (asObject || hasChildren) {
			return object;
		}
		if (nil) {
			return null;
		}
		if (text.length() == 0) {
			return new SoapObject(namespace, "anyType");
		}
		// A text value comes back as a plain String here, where ksoap2 gives a SoapPrimitive whose
		// toString() is that text.
		return text.toString();
	}

	private static String textOf(SoapObject object, String name) {
		for (int i = 0; i < object.getPropertyCount(); i++) {
			if (name.equals(object.getPropertyName(i))) {
				return String.valueOf(object.getProperty(i));
			}
		}
		return null;
	}

	private static String typeOf(Object value) {
		if (value instanceof Integer) {
			return "int";
		} else if (value instanceof Long) {
			return "long";
		} else if (value instanceof Double) {
			return "double";
		} else if (value instanceof Float) {
			return "float";
		} else if (value instanceof Boolean) {
			return "boolean";
		}
		return "string";
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
