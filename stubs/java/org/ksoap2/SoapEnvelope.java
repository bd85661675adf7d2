// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (not served by a Maven registry).
// Only what cn.lanroren.base.soap.SFAccessClient uses: the SOAP 1.1 version constant, and
// writing and reading the envelope XML with the platform's XmlSerializer and XmlPullParser.
package org.ksoap2;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	protected SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes the body content inside soap:Body. */
	protected abstract void writeBody(XmlSerializer writer) throws IOException;

	/** Reads the first element inside soap:Body; the parser stands on its start tag. */
	protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

	public void write(OutputStream out) throws IOException {
		XmlSerializer writer = Xml.newSerializer();
		writer.setOutput(out, "UTF-8");
		writer.startDocument("UTF-8", null);
		writer.setPrefix("soap", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.endDocument();
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
					&& "Body".equals(parser.getName())) {
				parser.nextTag();
				parseBody(parser);
				return;
			}
		}
		throw new XmlPullParserException("no SOAP Body in the reply");
	}
}
