// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (not served by a Maven
// registry): a named request element with ordered text properties, as SFAccessClient builds it.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.add(new String[] { name, value == null ? null : value.toString() });
		return this;
	}
}
