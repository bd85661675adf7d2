/*
 * A lazily created single instance sends one SOAP 1.1 request per call with ksoap2. The method
 * name picks both the operation and its SOAPAction under a fixed namespace. The argument is sent
 * as the property sParam, and the parsed response object is returned.
 */
package cn.lanroren.base.soap;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SFAccessClient {
	private static SFAccessClient instance = null;
	private SFAccessClient() {
	}

	public static SFAccessClient getInstance() {
		if (instance == null) {
			instance = new SFAccessClient();
		}
		return instance;
	}

	public Object GetWebResult(String url, String method, String param)
			throws TimeoutException, IOException, XmlPullParserException {
		SoapObject soapObject = new SoapObject("http://tempuri.org/", method);
		soapObject.addProperty("sParam", param);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		// With dotNet set, ksoap2 qualifies the parameter with the namespace, as ASP.NET services
		// expect.
		envelope.dotNet = true;
		HttpTransportSE transportClient;
		// "Consulting" calls get a much longer timeout than other calls
		if (("Consulting").equals(method)) {
			// 720000 ms is twelve minutes, against 15000 ms (fifteen seconds) for every other
			// method.
			transportClient = new HttpTransportSE(url, 720000);
		} else {
			transportClient = new HttpTransportSE(url, 15000);
		}
		transportClient.call("http://tempuri.org/" + method, envelope);
		// getResponse returns the body's response value. A SOAP fault is thrown as SoapFault,
		// which is an IOException.
		return envelope.getResponse();
	}
}
