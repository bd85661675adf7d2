// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not served by
// a Maven registry). Writes bodyOut as the method element with one child per property (in the
// method's namespace when dotNet is set, as .NET services expect) and reads back the text of the
// first child of the reply's response element. A soap:Fault body becomes an IOException.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public Object bodyOut;
	public boolean dotNet;
	private Object response;
	private String fault;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		String childNs = dotNet ? request.namespace : "";
		if (dotNet) {
			writer.setPrefix("", request.namespace);
		}
		writer.startTag(request.namespace, request.name);
		for (String[] p : request.properties) {
			writer.startTag(childNs, p[0]);
			if (p[1] != null) {
				writer.text(p[1]);
			}
			writer.endTag(childNs, p[0]);
		}
		writer.endTag(request.namespace, request.name);
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		if ("Fault".equals(parser.getName())) {
			StringBuilder sb = new StringBuilder();
			while (!(parser.next() == XmlPullParser.END_TAG && "Fault".equals(parser.getName()))) {
				if (parser.getEventType() == XmlPullParser.TEXT) {
					sb.append(parser.getText());
				}
			}
			fault = sb.toString().trim();
			return;
		}
		// <MethodResponse><MethodResult>text</MethodResult></MethodResponse>
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			boolean nil = "true".equals(parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil"));
			String text = parser.nextText();
			response = nil ? null : text;
		}
	}

	/** The text result of the call, or null when the reply carried none. */
	public Object getResponse() throws IOException {
		if (fault != null) {
			throw new IOException("SOAP fault: " + fault);
		}
		return response;
	}
}
