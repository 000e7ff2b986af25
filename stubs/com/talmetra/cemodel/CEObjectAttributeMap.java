// Stand-in for the host's attribute map of a scene: the attributes of each object, in memory.
package com.talmetra.cemodel;

import com.esri.prt.clients.ce.IAttributeObject;
import com.talmetra.cemodel.attributes.AttributeStore;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CEObjectAttributeMap {
	private final Map<IAttributeObject, Map<String, Object>> attrs = new IdentityHashMap<>();

	/** @return the object's attributes by key (array entries under AttributeStore.arrayEntry), never null. */
	public Map<String, Object> getAttributes(IAttributeObject obj) {
		return attrs.computeIfAbsent(obj, o -> new LinkedHashMap<>());
	}

	public Object get(IAttributeObject obj, String key) {
		return getAttributes(obj).get(key);
	}

	public void putNoUpdate(IAttributeObject obj, String key, double value) {
		getAttributes(obj).put(key, value);
	}

	public void putNoUpdate(IAttributeObject obj, String key, boolean value) {
		getAttributes(obj).put(key, value);
	}

	public void putNoUpdate(IAttributeObject obj, String key, String value) {
		getAttributes(obj).put(key, value);
	}

	public void putNoUpdate(IAttributeObject obj, String key, int index, double value) {
		getAttributes(obj).put(AttributeStore.arrayEntry(key, index), value);
	}

	public void putNoUpdate(IAttributeObject obj, String key, int index, boolean value) {
		getAttributes(obj).put(AttributeStore.arrayEntry(key, index), value);
	}

	public void putNoUpdate(IAttributeObject obj, String key, int index, String value) {
		getAttributes(obj).put(AttributeStore.arrayEntry(key, index), value);
	}
}
